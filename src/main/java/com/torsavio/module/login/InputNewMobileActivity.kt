package com.torsavio.module.login

import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.widget.toast.ToastUtil
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.business.R
import kotlinx.android.synthetic.main.activity_input_new_mobile.*

/**
 * Takes the new mobile number and sends it to the server.
 */
@Route(path = "/login/inputNewMobile")
class InputNewMobileActivity : BaseKoinActivity() {

    override fun getLayoutId(): Int = R.layout.activity_input_new_mobile

    override fun getBarTitle(): String? = getString(R.string.home_update_mobile)

    override fun registerListener() {
        // The listener checks the number before it calls updateMobile.
        tv_submit_mobile.setOnClickListener(NewMobileSubmitListener(this))
    }

    /** Changes the number on the server; on success the stored user takes it and the screen closes. */
    fun updateMobile(mobile: String) {
        LxHttpUtil.exec(lxApi.updateMobile(mapOf("mobile" to mobile)), this, true, {
            val state = DriverStateManager.getInstance()
            // The stored user changes only after the server accepts the number.
            state.saveUser(state.getUser().apply { this.mobile = mobile }, false)
            ToastUtil.show(getString(R.string.home_update_mobile_done))
            // Closes only on success; on failure the screen stays so the number can be corrected.
            finish()
        }, { ToastUtil.show(it.msg) }, { ToastUtil.show(it.msg) })
    }
}
