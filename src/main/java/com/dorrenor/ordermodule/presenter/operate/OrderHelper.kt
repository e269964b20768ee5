package com.dorrenor.ordermodule.presenter.operate

import android.app.Activity
import android.content.Context
import android.view.View
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.util.app.AppHelper
import com.dorrenor.ordermodule.R
import com.dorrenor.widget.dialog.BottomDialog
import com.fenrano.api.formatDistance
import com.torsavio.module.basecommon.event.IntPair
import com.torsavio.module.basecommon.response.order.OrderDetail
import java.math.BigDecimal

/** Order facts the operation map needs: which route to draw, route text, calls and the menu. */
class OrderHelper(private val context: Context) {

    /** The route leads to the pickup point (1) on the way there (status 1), else to the destination (3), as the map's route points do. */
    fun getRouteType(orderDetail: OrderDetail): Int = if (orderDetail.orderStatus == 1) ROUTE_PICKUP else ROUTE_TRIP

    /**
     * The remaining route ([pair]: metres, minutes) as panel text, or null when the order is not
     * being driven to the pickup point (1) or the destination (3).
     */
    fun buildRouteArgs(orderDetail: OrderDetail?, pair: IntPair): String? {
        // A null order gives a null status and therefore no text.
        val status = orderDetail?.orderStatus
        if (status != 1 && status != 3) return null
        // For example, pair (2500, 8) gives formatDistance of 2500 metres and "8" minutes.
        return context.getString(
            R.string.placeholder_remain_route_info,
            formatDistance(BigDecimal(pair.first)), pair.second.toString()
        )
    }

    fun callPassenger(activity: Activity, orderDetail: OrderDetail?) {
        // With no order, nothing happens.
        orderDetail?.let { AppHelper.callPage(activity, it.passengerMobile) }
    }

    /** Bottom menu: call support, or open the order's detail screen (cancel, report, copy live there). */
    fun showMenu(activity: Activity, orderDetail: OrderDetail?) {
        val dialog = BottomDialog(activity)
        val view = View.inflate(activity, R.layout.dialog_order_operate_menu, null)
        view.findViewById<View>(R.id.ll_contact_customer_service)?.setOnClickListener {
            // The support number comes from the cached common config.
            AppHelper.callPage(activity, CommonCacheModel.getInstance().getCommonConfig().supportPhone)
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.ll_order_detail)?.setOnClickListener {
            // Without an order number, the menu just closes.
            orderDetail?.orderNo?.let {
                JumpUtil.gotoPath("/order/detail", extraParams = mapOf("ORDER_NO_EXTRA" to it))
            }
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.tv_menu_cancel)?.setOnClickListener { dialog.dismiss() }
        dialog.setContentLayout(view)
        dialog.show()
    }

    companion object {
        /**
         * These match orderStatus 1 (going to the pickup point) and 3 (to the destination), as
         * used by getRouteType and buildRouteArgs.
         */
        const val ROUTE_PICKUP = 1
        const val ROUTE_TRIP = 3
    }
}
