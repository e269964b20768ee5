/*
 * Lists bills of the type stored in its arguments. Page 1 is fetched when the view is created, and
 * the next page each time the adapter's load-more module asks for it. page only advances on a
 * successful answer, so after a failure the next load-more requests the same page number. Page 1
 * replaces the list and sets the empty view, while later pages are appended. The sign of funds
 * decides income: it colours the amount and is passed to the detail screen.
 */
package com.dorrenor.module.personmodule.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.TimeUtils
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.util.base.ConvertHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.wallet.Bill
import kotlinx.android.synthetic.main.fragment_bill_list.*
import org.koin.android.ext.android.inject

/**
 * One page of bills of one type, loaded PAGE_SIZE at a time as the list scrolls; a bill opens
 * /person/walletdetail with its transaction number (ID) and direction (is_income).
 */
class BillListFragment : Fragment() {

    private val lxApi: LxApi by inject()
    private val adapter = BillAdapter()
    /**
     * Last page number answered successfully. Load-more always asks for page + 1.
     */
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bill_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rv_bill.layoutManager = LinearLayoutManager(context)
        rv_bill.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> openDetail(adapter.getItem(position)) }
        adapter.loadMoreModule.setOnLoadMoreListener { load(page + 1) }
        load(1)
    }

    private fun load(pageNo: Int) {
        // Missing arguments fall back to TYPE_ALL.
        val type = arguments?.getInt(KEY_TYPE) ?: TYPE_ALL
        LxHttpUtil.exec(lxApi.getBillList(type, pageNo, PAGE_SIZE), viewLifecycleOwner, { list ->
            page = pageNo
            // Page 1 replaces everything, a null list included. The empty view is set only here,
            // so it cannot appear before the first answer.
            if (pageNo == 1) {
                adapter.setList(list)
                adapter.setEmptyView(TextView(context).apply { text = "暂无账单"; gravity = Gravity.CENTER })
            } else {
                adapter.addData(list.orEmpty())
            }
            // A short page is the last one.
            if ((list?.size ?: 0) < PAGE_SIZE) adapter.loadMoreModule.loadMoreEnd() else adapter.loadMoreModule.loadMoreComplete()
        }, { showError(it.msg) }, { showError(it.msg) })
    }

    private fun showError(msg: String?) {
        ToastUtil.show(msg)
        // Both error callbacks end here, for page 1 as well as for later pages, and page is left
        // unchanged.
        adapter.loadMoreModule.loadMoreFail()
    }

    /**
     * transactionsNo is passed as it is, even when null.
     */
    private fun openDetail(bill: Bill) {
        ARouter.getInstance().build("/person/walletdetail")
            .withString("ID", bill.transactionsNo)
            .withBoolean("is_income", isIncome(bill))
            .navigation(context)
    }

    /**
     * Implementing LoadMoreModule is what provides the adapter.loadMoreModule that load and
     * showError use.
     */
    private class BillAdapter : BaseQuickAdapter<Bill, BaseViewHolder>(R.layout.item_bill), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: Bill) {
            // createdAt is read as epoch milliseconds. A missing or non-numeric value sets the
            // time text to null.
            holder.setText(R.id.tv_bill_type, item.typeName)
                .setText(R.id.tv_bill_time, item.createdAt?.toLongOrNull()?.let { TimeUtils.millis2String(it, "yyyy-MM-dd HH:mm") })
                .setText(R.id.tv_bill_amount, ConvertHelper.fen2yuan(item.funds, true))
                .setTextColor(R.id.tv_bill_amount, ContextCompat.getColor(context,
                    if (isIncome(item)) R.color.color_withdraw_done else R.color.color_text_person))
        }
    }

    companion object {
        /**
         * These codes go straight to getBillList as its type argument. They are also what
         * newInstance stores under KEY_TYPE.
         */
        const val TYPE_ALL = 0
        const val TYPE_INCOME = 1
        const val TYPE_EXPENSE = 2
        private const val KEY_TYPE = "KEY_TYPE"
        /**
         * With 20 per page, a full answer of 20 keeps load-more on, and 19 or fewer (or a null
         * list) ends it.
         */
        private const val PAGE_SIZE = 20

        /** Zero or positive funds is income, as in the bill detail. */
        private fun isIncome(bill: Bill) = (bill.funds?.toBigDecimalOrNull()?.signum() ?: 0) >= 0

        /**
         * The type is kept in the arguments Bundle rather than a field, so it survives the
         * framework recreating the fragment.
         */
        @JvmStatic
        fun newInstance(type: Int) = BillListFragment().apply { arguments = Bundle().apply { putInt(KEY_TYPE, type) } }
    }
}
