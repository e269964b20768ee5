/*
 * Fetches one order's bill by the order number in the intent. It shows the total and inflates one
 * row per bill item into a container. A null answer and both error callbacks clear the total and
 * the rows, so a failed load leaves nothing from an earlier bill.
 */
package com.dorrenor.ordermodule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.ordermodule.contract.BillView
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.response.order.BillDetail

/** What the driver earns on one order: its total and the parts of it. */
class BillDetailActivity : BaseKoinActivity(), BillView {

    companion object {
        private const val EXTRA_ORDER_NO = "ORDER_NO_EXTRA"

        @JvmStatic
        fun start(context: Context, orderNo: String?) {
            // orderNo may be null, and it reaches getOrderBill unchanged.
            context.startActivity(Intent(context, BillDetailActivity::class.java).putExtra(EXTRA_ORDER_NO, orderNo))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bill_detail

    override fun getBarTitle() = getString(R.string.str_bill_detail)

    override fun getNavigationIcon(): Int = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit)? = { closeActivity() }

    override fun initData(savedInstanceState: Bundle?) {
        LxHttpUtil.exec(lxApi.getOrderBill(intent.getStringExtra(EXTRA_ORDER_NO)), this, true, { bill ->
            if (bill == null) clearBill() else showBill(bill)
        }, { clearBill(); ToastUtil.show(it.msg) }, { clearBill(); ToastUtil.show(it.msg) })
    }

    override fun showBill(billDetail: BillDetail) {
        findViewById<TextView>(R.id.tv_bill_total)?.text = billDetail.totalAmount
        // Without the items container the total is still shown, but no rows are built.
        val items = findViewById<LinearLayout>(R.id.ll_bill_items) ?: return
        // The container is emptied first, so a repeated call replaces the rows rather than adding
        // to them.
        items.removeAllViews()
        // Each item gets its own row, inflated without a parent. A null items list leaves the
        // container empty.
        billDetail.items?.forEach { item ->
            val row = View.inflate(this, R.layout.item_bill_detail_row, null)
            row.findViewById<TextView>(R.id.tv_bill_item_name)?.text = item.name
            row.findViewById<TextView>(R.id.tv_bill_item_amount)?.text = item.amount
            items.addView(row)
        }
    }

    /**
     * Runs for a null answer and for both error callbacks.
     */
    override fun clearBill() {
        findViewById<TextView>(R.id.tv_bill_total)?.text = null
        findViewById<LinearLayout>(R.id.ll_bill_items)?.removeAllViews()
    }
}
