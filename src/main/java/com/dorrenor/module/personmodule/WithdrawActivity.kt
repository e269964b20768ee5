/*
 * Checks a typed amount in yuan against the withdrawable amount from the intent, asks the server
 * how many withdrawals remain and confirms through WithdrawDialog. It then sends the amount in fen
 * and replaces the input panel with a three-step status view. dealIntent fills canDraw, and
 * confirmWithdraw reads it, so the intent must be handled before the button is clicked. Every
 * server result posts an EventMarker, whatever its status. maskAccount depends on no instance
 * state.
 */
package com.dorrenor.module.personmodule

import android.content.Context
import android.content.Intent
import android.view.View
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.base.OnSingleClickListener
import com.dorrenor.module.personmodule.view.WithdrawDialog
import com.dorrenor.module.personmodule.view.WithdrawErrorDialog
import com.dorrenor.module.personmodule.view.WithdrawStatusView.STATUS
import com.dorrenor.widget.dialog.base.BaseDialog
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.event.EventMarker
import com.torsavio.module.basecommon.response.wallet.AccountData
import com.torsavio.module.basecommon.response.wallet.WithdrawResult
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal

/**
 * Withdraws wallet money (amounts in fen on the wire, yuan on screen) to the bound Alipay account,
 * then shows the withdrawal's progress and makes the wallet reload.
 */
class WithdrawActivity : BaseKoinActivity() {

    /** Withdrawable amount in yuan. */
    private var canDraw: BigDecimal = BigDecimal.ZERO

    override fun getLayoutId(): Int = R.layout.activity_withdraw

    override fun getBarTitle(): String? = "提现"

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener() = fun() { closeActivity() }

    override fun registerListener() {
        btn_withdraw_confirm.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                confirmWithdraw()
            }
        })
    }

    override fun dealIntent(intent: Intent) {
        // The extra carries fen, as openWithdraw passes AccountData.canDraw. Every check in
        // confirmWithdraw compares against the converted yuan value.
        canDraw = ConvertHelper.fen2yuanDec(intent.getStringExtra(KEY_CAN_DRAW))
        tv_withdraw_account.text = maskAccount(intent.getStringExtra(KEY_ACCOUNT))
        tv_can_draw.text = "可提现金额 ¥${ConvertHelper.formatMoneySplite(canDraw.toPlainString())}"
        // The field starts at the full withdrawable amount, so confirming without editing
        // withdraws all of it.
        et_withdraw_amount.setText(canDraw.toPlainString())
    }

    private fun confirmWithdraw() {
        // Blank or non-numeric text gives null and is rejected below.
        val yuan = et_withdraw_amount.text.toString().trim().toBigDecimalOrNull()
        // Rejected cases include "0" (signum 0), "-5", "1.234" (scale 3, finer than one fen) and
        // anything above canDraw. With canDraw at 20.00, "10.5" passes, because > uses compareTo,
        // which ignores scale.
        if (yuan == null || yuan.signum() <= 0 || yuan.scale() > 2 || yuan > canDraw) {
            ToastUtil.show(this, "请输入正确的提现金额")
            return
        }
        // The remaining withdrawal count is fetched first so the dialog can show it. Nothing is
        // sent until the driver confirms.
        LxHttpUtil.exec(lxApi.getWithdrawTimes(), this, true, { count ->
            WithdrawDialog.Builder(this)
                .setAmount("¥${yuan.toPlainString()}")
                .setRemainingCount(count)
                .setListener(object : WithdrawDialog.OnConfirmListener {
                    override fun onConfirm(amount: String?, dialog: BaseDialog?) {
                        // The yuan value checked above is sent, not the dialog's amount argument.
                        withdraw(yuan)
                    }
                }).build().show()
        }, { ToastUtil.show(this, it.msg) }, { ToastUtil.show(this, it.msg) })
    }

    private fun withdraw(yuan: BigDecimal) {
        // Converts yuan to fen: 10.5 becomes 1050.0, toBigInteger gives 1050, and "1050" is sent.
        // The scale was already limited to 2, so no fraction is dropped here.
        LxHttpUtil.exec(lxApi.withdraw(mapOf("amount" to yuan.movePointRight(2).toBigInteger().toString())), this, true,
            { showStatus(it) },
            { ToastUtil.show(this, it.msg) },
            // The server refused the withdrawal (daily count used up, amount too large...).
            { WithdrawErrorDialog(this).apply { message = it.msg }.show() })
    }

    private fun showStatus(result: WithdrawResult?) {
        // Posted before any view change and even for a null result, so the wallet is told to
        // reload whatever the status.
        EventBus.getDefault().post(EventMarker())
        ll_withdraw_input.visibility = View.GONE
        ll_withdraw_status.visibility = View.VISIBLE
        // The first two steps always show as done, and only the third follows the result. A null
        // result or any other status falls to the waiting state.
        when (result?.status) {
            WithdrawResult.STATUS_ARRIVED -> {
                withdraw_status_view.setStatus(STATUS.successed, STATUS.successed, STATUS.successed)
                tv_status_3.text = "提现成功，已到账"
            }
            WithdrawResult.STATUS_FAILED -> {
                withdraw_status_view.setStatus(STATUS.successed, STATUS.successed, STATUS.error)
                // When the server gives a remark, it is appended to the failure text.
                tv_status_3.text = result.remark?.let { "提现失败：$it" } ?: "提现失败"
            }
            else -> {
                withdraw_status_view.setStatus(STATUS.successed, STATUS.successed, STATUS.unknow)
                tv_status_3.text = "等待到账"
            }
        }
    }

    companion object {
        private const val KEY_CAN_DRAW = "KEY_CAN_DRAW"
        private const val KEY_ACCOUNT = "KEY_ACCOUNT"

        /** Opens the withdraw screen for the account's withdrawable amount (fen) and Alipay login id. */
        @JvmStatic
        fun openWithdraw(context: Context, data: AccountData?) {
            context.startActivity(Intent(context, WithdrawActivity::class.java)
                .putExtra(KEY_CAN_DRAW, data?.canDraw)
                .putExtra(KEY_ACCOUNT, data?.alipayLoginId))
        }

        /**
         * Hides the middle of an account: "13812345678" -> "138****5678", "alice@mail.com" ->
         * "ali****@mail.com" (up to 3 characters, half the name before '@' rounded up, stay), "" for none.
         */
        @JvmStatic
        fun maskAccount(account: String?): String {
            if (account.isNullOrEmpty()) return ""
            val at = account.indexOf('@')
            return when {
                at > 0 -> account.take(minOf(3, (at + 1) / 2)) + "****" + account.substring(at)
                // An account shorter than 7 characters with no '@' before it keeps only its first
                // character, so "12345" becomes "1****".
                account.length >= 7 -> account.take(3) + "****" + account.takeLast(4)
                else -> account.take(1) + "****"
            }
        }
    }
}
