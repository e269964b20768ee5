/*
 * Copies the launch intent's extras into a WalletDetailActivity; "is_income" falls back to the
 * field's current value when absent, and "ID" becomes null when missing.
 */
package com.dorrenor.module.personmodule

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WalletDetailActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: com.alibaba.android.arouter.facade.service.SerializationService? =
        null

    override fun inject(`object`: Any?) {
        serializationService =
            ARouter.getInstance().navigation(com.alibaba.android.arouter.facade.service.SerializationService::class.java)
        // Any other kind of object makes this cast throw ClassCastException.
        val target = `object` as WalletDetailActivity
        target.isIncome = target.intent.getBooleanExtra("is_income", target.isIncome)
        target.billId = target.intent.getStringExtra("ID")
    }
}
