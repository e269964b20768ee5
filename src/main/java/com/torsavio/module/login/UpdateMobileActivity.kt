package com.torsavio.module.login

import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.base.BaseFullScreenActivity
import com.fenrano.api.DriverStateManager
import com.torsavio.module.business.R
import kotlinx.android.synthetic.main.activity_update_mobile.*

/**
 * Shows the driver's mobile number, masked, with the way to change it.
 */
@Route(path = "/login/updateMobile")
class UpdateMobileActivity : BaseFullScreenActivity() {

    override fun getLayoutId(): Int = R.layout.activity_update_mobile

    override fun getBarTitle(): String? = getString(R.string.home_update_mobile)

    override fun registerListener() {
        // The change screen saves the new number and closes itself on success.
        tv_change_mobile.setOnClickListener(ChangeMobileClickListener(this))
    }

    override fun onResume() {
        // Read in onResume, so a number changed on the next screen shows once the driver comes
        // back.
        super.onResume()
        // "13812345678" shows as "138****5678"; a short or missing number shows as it is.
        val mobile = DriverStateManager.getInstance().getUser().mobile ?: ""
        tv_current_mobile.text =
            if (mobile.length == 11) mobile.replaceRange(3, 7, "****") else mobile
    }
}
