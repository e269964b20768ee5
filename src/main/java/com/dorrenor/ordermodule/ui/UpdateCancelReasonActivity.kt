/*
 * Lets the driver pick one reason for a cancelled order and sends it with the order number.
 * Starting it through start() puts the order number in the intent, initView fills the radio group
 * with one button per reason, and the submit click reads the checked button's text before posting
 * it. Success opens the main activity and closes this one.
 */
package com.dorrenor.ordermodule.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.toast.ToastUtil
import com.fenrano.api.setOnSingleClick
import com.torsavio.module.basecommon.base.BaseKoinActivity

/** After cancelling an order the driver says why; then he is back home. */
class UpdateCancelReasonActivity : BaseKoinActivity() {

    companion object {
        /**
         * The same key is used to put the order number in and to read it back when submitting.
         */
        private const val EXTRA_ORDER_NO = "ORDER_NO_EXTRA"

        @JvmStatic
        fun start(context: Context, orderNo: String?) {
            context.startActivity(Intent(context, UpdateCancelReasonActivity::class.java).putExtra(EXTRA_ORDER_NO, orderNo))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_update_cancel_reason

    override fun getBarTitle() = getString(R.string.str_cancel_reason_title)

    override fun initView() {
        // A layout without this group gets no reason buttons.
        val group = findViewById<RadioGroup>(R.id.rg_cancel_reason) ?: return
        resources.getStringArray(R.array.order_cancel_reasons).forEach { reason ->
            group.addView(RadioButton(this).apply { text = reason })
        }
    }

    override fun registerListener() {
        findViewById<View>(R.id.btn_submit_reason)?.setOnSingleClick {
            val group = findViewById<RadioGroup>(R.id.rg_cancel_reason)
            // With nothing checked the id is -1, no button matches, and the reason comes out null.
            val reason = group?.findViewById<RadioButton>(group.checkedRadioButtonId)?.text?.toString()
            if (reason == null) {
                ToastUtil.show(getString(R.string.str_cancel_reason_empty))
                return@setOnSingleClick
            }
            // A missing order number is sent as an empty string.
            val body = mapOf("orderNo" to (intent.getStringExtra(EXTRA_ORDER_NO) ?: ""), "reason" to reason)
            // Both failure callbacks only toast the message, leaving the screen open for another
            // try.
            LxHttpUtil.exec(lxApi.updateCancelReason(body), this, true, {
                JumpUtil.gotoMainActivity()
                finish()
            }, { ToastUtil.show(it.msg) }, { ToastUtil.show(it.msg) })
        }
    }
}
