/*
 * Shows bills as a pager of three BillListFragment pages: all bills, income and expense. Each page
 * is built from its type constant and gets the tab title at the same position. The screen is
 * opened through its route or through start(), and it needs no extras.
 */
package com.dorrenor.module.personmodule

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.dorrenor.module.personmodule.adapter.WalletFragmentPagerAdapter
import com.dorrenor.module.personmodule.fragments.BillListFragment
import com.torsavio.module.basecommon.base.BaseKoinActivity
import kotlinx.android.synthetic.main.activity_wallet_list.*

/**
 * Bill list: one page each for all bills, income and expense.
 */
@Route(path = "/person/walletlist")
class WalletListActivity : BaseKoinActivity() {

    override fun getLayoutId(): Int = R.layout.activity_wallet_list

    override fun getBarTitle(): String? = "账单明细"

    override fun getNavigationIcon(): Int? = R.drawable.ic_white_back

    override fun getNavigationListener() = fun() { closeActivity() }

    override fun initView() {
        // Fragments and titles are paired by position: page 0 is TYPE_ALL with "全部", page 1 is
        // TYPE_INCOME with "收入", and page 2 is TYPE_EXPENSE with "支出".
        val adapter = WalletFragmentPagerAdapter(supportFragmentManager)
        // Titles are set before the pager asks for them.
        adapter.setData(listOf(BillListFragment.TYPE_ALL, BillListFragment.TYPE_INCOME, BillListFragment.TYPE_EXPENSE)
            .map { BillListFragment.newInstance(it) }, arrayOf("全部", "收入", "支出"))
        vp_bill.adapter = adapter
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Nothing is put in the intent, because each page reads its type from its own fragment
            // arguments.
            context.startActivity(Intent(context, WalletListActivity::class.java))
        }
    }
}
