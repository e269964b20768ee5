package com.dorrenor.ordermodule

import com.alibaba.android.arouter.facade.template.ISyringe

class `OrderDetailActivity$$ARouter$$Autowired` : ISyringe {

    override fun inject(`object`: Any?) {
        // Only for OrderDetailActivity; any other object throws a ClassCastException here.
        val target = `object` as OrderDetailActivity
        // Absent extra leaves orderNo null, which dealIntent turns into a toast and close.
        target.orderNo = target.intent.getStringExtra("ORDER_NO_EXTRA")
    }
}
