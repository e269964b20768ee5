/*
 * Shows a fixed-width, non-cancelable message dialog whose single button closes it. The text comes
 * from message, which must be assigned before bindViews fills the view.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import com.bralevex.library.util.base.OnSingleClickListener

/**
 * 提现错误对话框
 */
class WithdrawErrorDialog(context: Context) : BaseDialog(context) {
    /**
     * Read in bindViews. Assigning it afterwards does not change the shown text unless bindViews
     * runs again.
     */
    var message: String? = null

    init {
        if (context is Activity) {
            setOwnerActivity(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window!!
        val wm = window.windowManager
        val defaultDisplay = wm.defaultDisplay
        val params = window.attributes
        // Uses the same sizing as the confirmation dialog: 72% of the default display width,
        // truncated to whole pixels.
        params.width = (defaultDisplay.width * 0.72).toInt()
        window.attributes = params
        setCancelable(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_withdraw_error
    }

    override fun bindViews() {
        // No callback is offered here. Pressing the button only dismisses the dialog.
        findViewById<LinearLayout>(R.id.ll_positive)!!.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                dismiss()
            }
        })
        val tvWithdraw = findViewById<TextView>(R.id.tv_withdraw_warning)!!
        tvWithdraw.text = message
    }
}
