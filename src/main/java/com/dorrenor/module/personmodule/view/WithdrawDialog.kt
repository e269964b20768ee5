/*
 * Shows a fixed-width, non-cancelable dialog that asks the user to confirm a withdrawal amount,
 * with a coloured line giving how many withdrawals remain today. Callers set the amount, remaining
 * count and listener through Builder, which copies them onto one dialog instance. bindViews then
 * reads those fields into the layout, so they must be set before the views are bound.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import com.bralevex.library.util.base.OnSingleClickListener

/**
 * 提现对话框
 */
class WithdrawDialog(context: Context) : BaseDialog(context) {

    /**
     * Set only through Builder. A null value is shown as 1 in the warning text.
     */
    private var remainingCount: Int? = null

    var amount: String? = null
    var listener: OnConfirmListener? = null

    interface OnConfirmListener {
        fun onConfirm(amount: String?, dialog: BaseDialog?)
    }

    class Builder(context: Context) {
        /**
         * Created together with the Builder, so every build() call on one Builder returns this
         * same instance, carrying the latest values.
         */
        private val dialog: WithdrawDialog = WithdrawDialog(context)
        private var amount: String? = null
        private var remainingCount: Int? = null
        private var listener: OnConfirmListener? = null

        fun setAmount(amount: String?): Builder {
            this.amount = amount
            return this
        }

        fun setRemainingCount(remainingCount: Int?): Builder {
            this.remainingCount = remainingCount
            return this
        }

        fun setListener(listener: OnConfirmListener?): Builder {
            this.listener = listener
            return this
        }

        fun build(): WithdrawDialog {
            dialog.listener = listener
            dialog.amount = amount
            dialog.remainingCount = remainingCount
            return dialog
        }
    }

    /**
     * Builds three spans, each coloured by the setForegroundColor call after its append: the
     * leading and trailing text in gray2 and the count in colorPrimary. Does nothing if the layout
     * has no such view.
     */
    private fun updateWarningText() {
        findViewById<TextView>(R.id.tv_withdraw_warning)?.let {
            it.text = SpanUtils()
                .append("今日还剩")
                .setForegroundColor(ContextCompat.getColor(context, R.color.gray2))
                .append("${this.remainingCount ?: 1}")
                .setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .append("次，本次提现")
                .setForegroundColor(ContextCompat.getColor(context, R.color.gray2))
                .create()
        }
    }


    init {
        if (context is Activity) {
            setOwnerActivity(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The width becomes 72% of the default display width, truncated by toInt: for example,
        // 1080 px gives 777 px.
        val window = window!!
        val wm = window.windowManager
        val defaultDisplay = wm.defaultDisplay
        val params = window.attributes
        params.width = (defaultDisplay.width * 0.72).toInt()
        window.attributes = params
        // The back key and outside touches do not dismiss it, so the user closes it with the
        // buttons.
        setCancelable(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_withdraw
    }

    override fun bindViews() {
        updateWarningText()
        // The cancel path closes the dialog without calling the listener.
        findViewById<LinearLayout>(R.id.ll_negative)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })
        findViewById<LinearLayout>(R.id.ll_positive)!!.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The listener runs before dismiss and receives this dialog. With no listener set,
                // the dialog still closes.
                listener?.onConfirm(amount, this@WithdrawDialog)
                dismiss()
            }
        })
        val tvWithdraw = findViewById<TextView>(R.id.tv_withdraw_amount)!!
        tvWithdraw.text = amount
    }

}
