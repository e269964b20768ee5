/*
 * When ARouter injects an OrderOperationActivity, copies its ORDER_NO_EXTRA intent extra into
 * orderNo.
 */
package com.dorrenor.ordermodule

import com.alibaba.android.arouter.facade.template.ISyringe

class `OrderOperationActivity$$ARouter$$Autowired` : ISyringe {

    override fun inject(`object`: Any?) {
        val target = `object` as OrderOperationActivity
        target.orderNo = target.intent.getStringExtra("ORDER_NO_EXTRA")
    }
}
