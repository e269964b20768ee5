/*
 * Shows the details of one wallet bill. ARouter fills billId and isIncome from the launch extras
 * before the base onCreate runs. initData asks BillDetailPresenter to load the bill by billId.
 * bindBill then fills the rows from the Bill it is given, and it sets income or expense again from
 * the sign of the amount, so the titles follow the bill rather than the extra.
 */
package com.dorrenor.module.personmodule

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.TimeUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.response.wallet.Bill
import com.dorrenor.module.personmodule.presenter.BillDetailPresenter
import com.bralevex.library.util.base.ConvertHelper

import java.math.BigDecimal
import java.text.SimpleDateFormat

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_wallet_detail.*

@Route(path = "/person/walletdetail")
class WalletDetailActivity : BaseKoinActivity() {

    // Taken from the "ID" extra and passed unchanged to the presenter, so it is null when the
    // extra is missing.
    @Autowired(name = "ID")
    @JvmField
    var billId : String?= null

    // Stays true when the extra is absent, and bindBill overwrites it from the bill's funds.
    @Autowired(name = "is_income")
    @JvmField
    var isIncome : Boolean = true

    override fun getLayoutId(): Int  = R.layout.activity_wallet_detail

    override fun getBarTitle(): String?  = if (isIncome) "收入明细" else "支出明细"

    override fun registerListener() {

    }

    override fun getNavigationIcon(): Int?  = R.drawable.ic_white_back

    override fun getNavigationListener() = fun() { finish() }

    override fun initView() {
        // bindBill runs this again, so these labels follow the isIncome value it derives.
        ll_bill_type?.setTitle(if(isIncome) "收入类型" else "支出类型")
        ll_bill_account?.setTitle(if(isIncome) "收入账户" else "支出账户")

        // Sets the toolbar title directly, so a title read earlier through getBarTitle is replaced
        // when bindBill changes isIncome.
        mToolbar?.setTitle(if(isIncome) "收入明细" else "支出明细")
    }

    override fun initData(savedInstanceState: Bundle?) {
        BillDetailPresenter(lxApi)
            .loadBillDetail(billId, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come before super.onCreate so the injected fields are set before any
        // base-class work in onCreate.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    fun bindBill(bill: Bill?){
        bill?.let {
            // Zero counts as income, so funds "-500" gives expense and "0" gives income;
            // BigDecimal throws on text that is not a number.
            isIncome = BigDecimal(it.funds).compareTo(BigDecimal.ZERO) >= 0
            initView()

            tv_bill_amount?.text = ConvertHelper.fen2yuan(it.funds,true)
            ll_bill_type?.setSubTitle(bill.typeName)
            ll_bill_account?.setSubTitle("司机钱包-${bill.frozenStatusShow}")
            bill.createdAt?.let {
                // createdAt is read as epoch milliseconds and shown as year-month-day hour:minute;
                // toLong throws on text that is not a number.
                val createTime = it.toLong()
                ll_create_time?.setSubTitle(TimeUtils.millis2String(createTime,SimpleDateFormat("yyyy-MM-dd HH:mm")))
            }
            val sourceNo = bill.sourceNo
            if (sourceNo != null) {
                ll_related_order_number?.setSubTitle(sourceNo)
            } else {
                ll_related_order_number.visibility = View.GONE
            }
            ll_transaction_serial_number?.setSubTitle(bill.transactionsNo)

            // A null or empty remark hides the row; otherwise it is filled and made visible again.
            if (TextUtils.isEmpty(bill.remark)) {
                ll_transaction_desc?.visibility = View.GONE
            } else {
                ll_transaction_desc?.setSubTitle(bill.remark)
                ll_transaction_desc?.visibility = View.VISIBLE
            }
        }
    }

}
