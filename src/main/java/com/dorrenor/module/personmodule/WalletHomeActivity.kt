/*
 * Wallet home screen. initData loads the account through WalletHomePresenter, and refreshAccount
 * stores the AccountData and fills the balance, frozen, withdrawable and Alipay views. The click
 * handlers read only the stored accountData. Until it arrives, the frozen-info tap does nothing
 * and the withdraw and account taps treat the wallet as unbound. The screen registers with
 * EventBus in initView and unregisters in onDestroy, and any EventMarker it receives while
 * registered reloads the account.
 */
package com.dorrenor.module.personmodule

import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.event.EventMarker
import com.torsavio.module.basecommon.response.wallet.AccountData
import com.dorrenor.module.personmodule.presenter.WalletHomePresenter
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.util.base.ColorUtil
import com.bralevex.library.util.base.ConvertHelper

import kotlinx.android.synthetic.main.activity_wallet_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/person/wallethome")
class WalletHomeActivity : BaseKoinActivity() {

    /**
     * Only the first load in initData goes through this field; onAccountChanged builds a fresh
     * presenter.
     */
    private var presenter: WalletHomePresenter?= null
    /**
     * Holds the last value given to refreshAccount; it is null until then, and every click handler
     * checks it.
     */
    private var accountData: AccountData?= null

    override fun getLayoutId(): Int = R.layout.activity_wallet_home

    override fun getBarTitle(): String? = getString(R.string.str_wallet)

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener() = fun() { closeActivity() }

    override fun registerListener() {
        iv_frozen_cash_desc?.setOnClickListener {
            // The freeze value goes into both places of the HTML message as a day count, and the
            // label is coloured with colorPrimary as a hex string.
            accountData?.let {
                val colorHex = ColorUtil.color2HexColor(ContextCompat.getColor(this, R.color.colorPrimary))
                val descStr = "<font color='$colorHex'>冻结金额</font>指<br/>最近${it.freeze}天的所有的订单和活动及补贴收入之和，当日收入于${it.freeze}天后可提现。"
                SkioAlertDialog.SkioAlertDialogBuilder(this)
                    .setMessage(descStr)
                    .hideNegativeButton()
                    .setCancelable(true)
                    .setPositiveText("知道了")
                    .build().show()
                // This stat is recorded only when the dialog is actually shown.
                UmengUtil.stat(R.string.umeng_click_money_frozen)
            }
        }

        btn_withdraw?.setOnClickListener {
            // isBindAccount is nullable, and comparing with true treats null like false, so a
            // missing account or an unknown binding leads to the bind prompt.
            if (accountData != null
                && true == accountData?.isBindAccount) {
                WithdrawActivity.openWithdraw(this,  accountData)
            } else {
                SkioAlertDialog.SkioAlertDialogBuilder(this)
                    .setMessage("尚未绑定支付宝")
                    .setPositiveText("绑定")
                    .setNegativeText("取消")
                    .setOnPositiveClickListener(object : SkioAlertDialog.OnPositiveClickListener {
                        // Type 1 starts binding with no current account.
                        override fun onClick(text: String?, dialog: SkioAlertDialog?) { gotoBindAlipay(1) }
                    }).build().show()
            }
            // This stat is recorded in both branches.
            UmengUtil.stat(R.string.umeng_click_money_take)
        }

        ll_bill_detail?.setOnClickListener {
            WalletListActivity.start(this)
            UmengUtil.stat(R.string.umeng_click_bill_detail)
        }

        ll_alipay_account?.setOnClickListener {
            if (accountData != null
                && true == accountData?.isBindAccount) {
                // Type 2 passes the current Alipay login id along with the request.
                gotoBindAlipay(2, accountData?.alipayLoginId)
            } else {
                gotoBindAlipay(1)
            }
            UmengUtil.stat(R.string.umeng_click_money_account)
        }
    }

    override fun initData(savedInstanceState: Bundle?){
        presenter = WalletHomePresenter(lxApi)
        presenter?.loadAccount(this)
    }

    override fun initView() {
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The event's content is ignored; any EventMarker, even null, reloads the account on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChanged(event: EventMarker?) {
        WalletHomePresenter(lxApi).loadAccount(this)
    }

    /**
     * The type always goes into the bundle, and the account key is added only when aliAccount is
     * not null.
     */
    private fun gotoBindAlipay(type: Int, aliAccount: String? = null){
        val bundle = Bundle()
        bundle.putInt("KEY_ALIPAY_TYPE", type)
        aliAccount?.let {
            bundle.putString("KEY_ALIPAY_ACCOUNT", it)
        }
        JumpUtil.gotoPath("/person/bindAlipay", bundle = bundle)
    }

    fun refreshAccount(data: AccountData?) {
        accountData = data
        accountData?.apply {

            //设置金额
            if (TextUtils.isEmpty(accountData?.amount )) {
                tv_amount.text = ConvertHelper.formatMoneySplite("0")
            } else {
                tv_amount.text = ConvertHelper.formatMoneySplite(ConvertHelper.fen2yuanDec(accountData?.amount).toString())
            }

            //冻结额度
            if (!TextUtils.isEmpty(accountData?.frozenAmount)){
                tv_frozen_cash.text = ConvertHelper.formatMoneySplite(ConvertHelper.fen2yuanDec(accountData?.frozenAmount).toString())
            }else{
                tv_frozen_cash.text = ConvertHelper.formatMoneySplite("0")
            }

            //设置可提现额度
            if (!TextUtils.isEmpty(accountData?.canDraw)) {
                tv_withdraw_cash.text = ConvertHelper.formatMoneySplite(ConvertHelper.fen2yuanDec(accountData?.canDraw).toString())
            } else {
                tv_withdraw_cash.text = ConvertHelper.formatMoneySplite("0")
            }

            // Inside apply, isBindAccount is the receiver's flag; a bound account shows the
            // maskAccount result of its login id.
            if (true == isBindAccount) {
                tv_alipay_account?.text = WithdrawActivity.maskAccount(accountData?.alipayLoginId)
            } else {
                tv_alipay_account.text = "未绑定"
            }
        }
    }
}
