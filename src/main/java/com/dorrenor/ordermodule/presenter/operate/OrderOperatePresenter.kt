package com.dorrenor.ordermodule.presenter.operate

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.dorrenor.ordermodule.R
import com.fenrano.api.formatDistance
import com.fenrano.api.setOnSingleClick
import com.torsavio.library.map.entity.MapLocation
import com.torsavio.module.basecommon.response.order.OrderDetail
import java.math.BigDecimal
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The order panel over the operation map (inside [root]): shows the order and the route, and
 * hands its clicks and toggles to [listener].
 */
class OrderOperatePresenter(private val context: Context, private val root: View) {

    /**
     * onToggleChecked gets 1 for checked and 0 for unchecked.
     */
    interface OperateListener {
        fun onClick(v: View)
        fun onToggleChecked(v: View, state: Int)
    }

    /**
     * Read at click time, so it can be set after construction. While it is null, clicks and
     * toggles are dropped.
     */
    var listener: OperateListener? = null

    private var orderDetail: OrderDetail? = null
    /**
     * requireViewById throws when an id is missing from root, so a layout without one of these
     * views fails at construction.
     */
    private val panel: View = ViewCompat.requireViewById(root, R.id.ll_order_panel)
    private val mapTools: View = ViewCompat.requireViewById(root, R.id.ll_map_tools)
    private val navBar: View = ViewCompat.requireViewById(root, R.id.ll_nav_bar)
    private val startNav: View = ViewCompat.requireViewById(root, R.id.rl_start_nav)
    private val routeInfo: TextView = ViewCompat.requireViewById(root, R.id.tv_route_info)
    private val distance: TextView = ViewCompat.requireViewById(root, R.id.tv_target_distance)

    init {
        // These clicks go through setOnSingleClick. The check boxes below bypass it.
        for (id in intArrayOf(R.id.iv_call, R.id.iv_call_fll_nav, R.id.tv_menu, R.id.gps_point, R.id.rl_start_nav)) {
            ViewCompat.requireViewById<View>(root, id).setOnSingleClick { listener?.onClick(it) }
        }
        // Check boxes flip on every click, so their clicks are not debounced.
        for (id in intArrayOf(R.id.toggle_nav_route, R.id.toggle_traffic)) {
            ViewCompat.requireViewById<View>(root, id).setOnClickListener { listener?.onClick(it) }
        }
        for (id in intArrayOf(R.id.toggle_road_type, R.id.toggle_bridge)) {
            // A checked-change listener also fires when the state is changed from code, not only
            // by a tap.
            ViewCompat.requireViewById<CheckBox>(root, id).setOnCheckedChangeListener { v, checked ->
                listener?.onToggleChecked(v, if (checked) 1 else 0)
            }
        }
    }

    /** Shows the order: what to do now, the addresses and the passenger. */
    fun update(detail: OrderDetail) {
        orderDetail = detail
        // Statuses 1, 2 and 3 get a local title. Any other status shows the server's
        // orderStatusShow text.
        ViewCompat.requireViewById<TextView>(root, R.id.tv_operate_title).text = when (detail.orderStatus) {
            1 -> context.getString(R.string.str_operate_to_pickup)
            2 -> context.getString(R.string.str_operate_waiting)
            3 -> context.getString(R.string.str_operate_in_trip)
            else -> detail.orderStatusShow
        }
        ViewCompat.requireViewById<TextView>(root, R.id.tv_operate_start).text = detail.startAddr
        ViewCompat.requireViewById<TextView>(root, R.id.tv_operate_end).text = detail.endAddr
        ViewCompat.requireViewById<TextView>(root, R.id.tv_operate_passenger).text = detail.passengerName
        // Route and distance only mean something on the way to pickup (1) or in trip (3). This
        // never shows them again; updateRoute and onLocationChanged do that.
        if (detail.orderStatus != 1 && detail.orderStatus != 3) {
            routeInfo.visibility = View.GONE
            distance.visibility = View.GONE
        }
    }

    /** Remaining route text from the route or the guidance; null hides it. */
    fun updateRoute(text: String?) {
        routeInfo.text = text
        routeInfo.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /** The map tools only work on a loaded map. */
    fun onMapReady() {
        mapTools.visibility = View.VISIBLE
    }

    /** Guidance has opened on the current route: no second start. */
    fun onRouteReady() {
        startNav.visibility = View.GONE
    }

    /** The panel hides while guidance runs; its bar then keeps the call button at hand. */
    fun setPanelVisible(visible: Boolean) {
        panel.visibility = if (visible) View.VISIBLE else View.GONE
        navBar.visibility = if (visible) View.GONE else View.VISIBLE
        if (visible) startNav.visibility = View.VISIBLE
    }

    /** Straight distance from [location] to the pickup point (status 1) or the destination (status 3). */
    fun onLocationChanged(location: MapLocation) {
        // No order yet means no distance.
        val detail = orderDetail ?: return
        val toPickup = detail.orderStatus == 1
        if (!toPickup && detail.orderStatus != 3) return
        // Coordinates come as strings. A missing or unparsable one leaves the distance text as it
        // was.
        val lat = (if (toPickup) detail.startLat else detail.endLat)?.toDoubleOrNull() ?: return
        val lon = (if (toPickup) detail.startLon else detail.endLon)?.toDoubleOrNull() ?: return
        // Argument order is longitude before latitude.
        val meters = calculateDistance(lon, lat, location.longitude, location.latitude)
        distance.text = context.getString(
            if (toPickup) R.string.placeholder_distance_pickup else R.string.placeholder_distance_end,
            formatDistance(BigDecimal(meters))
        )
        distance.visibility = View.VISIBLE
    }

    companion object {
        /** Great-circle distance in metres between two points given as longitude, latitude. */
        @JvmStatic
        fun calculateDistance(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
            // Haversine formula on a sphere of radius 6,371,000 m. For example, one degree of
            // latitude apart gives 6371000 × π / 180 ≈ 111,195 m.
            val rad = Math.PI / 180
            val h = sin((lat2 - lat1) * rad / 2).pow(2) +
                    cos(lat1 * rad) * cos(lat2 * rad) * sin((lon2 - lon1) * rad / 2).pow(2)
            return 2 * 6371000.0 * asin(sqrt(h))
        }
    }
}
