package com.dorrenor.ordermodule.presenter.operate

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorrenor.ordermodule.R
import com.dorrenor.ordermodule.contract.OrderMapListener
import com.dorrenor.widget.view.MapOverlayView
import com.fenrano.api.MapLoadListener
import com.fenrano.api.OnRouteSearchListener
import com.fenrano.api.showTipDialog
import com.fenrano.api.timeFormat
import com.navkit.map.MapCanvasView
import com.navkit.nav.Navigator
import com.torsavio.library.dmap.DMapLog
import com.torsavio.library.dmap.MapManager
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.MapLocation
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.PolylineStyle
import com.torsavio.module.basecommon.event.IntPair
import com.torsavio.module.basecommon.utils.location.LocationLiveData
import org.greenrobot.eventbus.EventBus
import kotlin.math.ceil

/**
 * The operation map: draws the order's route, follows the driver's location and runs guidance.
 * Remaining route (metres, minutes) goes out as an [IntPair] event.
 */
class OrderMapControl(private val context: Context, mapRoot: ViewGroup) : LifecycleEventObserver, OrderMapListener {

    /**
     * Callbacks to the hosting screen. Each one is skipped while listener is null.
     */
    interface ControlListener {
        fun onMapLoaded()
        fun onError()
        fun setPanelVisible(visible: Boolean)
        fun onRouteCalculated(navRoute: NavRoute?)
        fun onLocationChanged(location: MapLocation)
    }

    var listener: ControlListener? = null

    private val map = MapManager(context, mapRoot)
    private var routeGuard: OrderMapListener.RouteGuard? = null
    private var route: NavRoute? = null
    private var routeType = 0
    /**
     * Kept so that onRouteEvent can redraw to the same end from the driver's new location.
     */
    private var routeEnd: LatLon? = null
    private var routeLine: MapCanvasView.Polyline? = null
    private var endMarker: MapCanvasView.Marker? = null
    private var carMarker: MapCanvasView.Marker? = null
    private var arrivalMarker: MapCanvasView.Marker? = null
    /**
     * Null until the first fix. recenter and onRouteEvent do nothing without it.
     */
    private var lastLocation: LatLon? = null
    /**
     * Kept so that a later recenter fits the route inside the same free area.
     */
    private var padding: Rect? = null
    /** The driver's location marker: the car over the blue location dot, drawn by a [MapOverlayView]. */
    private val carIcon: Bitmap by lazy {
        val view = MapOverlayView(context).apply { mBitmapOverlayRes = R.drawable.ic_location_car }
        // UNSPECIFIED lets the view take its own size. Measure and layout must come before draw,
        // or the size is 0 and createBitmap throws.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }
    /** true shows the whole route, false follows the driver. */
    private var overview = true

    fun init() {
        // The map is set up before any listener is attached to it.
        map.setup()
        map.setOnMapLoadedListener(object : MapLoadListener {
            override fun onMapLoaded() {
                listener?.onMapLoaded()
            }
        })
        map.setNavListener(object : Navigator.Listener {
            override fun onNavStart() { listener?.setPanelVisible(false) }
            override fun onNavStop() { listener?.setPanelVisible(true) }
            // Seconds are rounded up to minutes: 61 s gives 2, 60 s gives 1, and 0 gives 0.
            override fun onProgress(remainMeters: Int, remainSeconds: Int) = postRemain(remainMeters, ceil(remainSeconds / 60.0).toInt())
        })
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE ->
                LocationLiveData.getInstance().locationLiveData.observe(source) { it?.let { onFix(LatLon(it.latitude, it.longitude)) } }
            Lifecycle.Event.ON_DESTROY -> {
                // The observer is removed before the map is destroyed, so no further events reach
                // a dead map.
                source.lifecycle.removeObserver(this)
                map.onDestroy()
            }
            else -> Unit
        }
    }

    private fun onFix(point: LatLon) {
        lastLocation = point
        // The old car marker is removed first, so only one car is ever on the map.
        map.removeMarker(carMarker)
        carMarker = map.addMarker(point, carIcon)
        map.updateLocation(point)
        // The camera follows the driver only while guiding and out of overview.
        if (map.isNavigating && !overview) map.moveCamera(point)
        listener?.onLocationChanged(MapLocation(point.latitude, point.longitude))
    }

    fun isMapLoaded() = map.isMapLoaded

    fun isRouteReady() = route != null

    fun isNavigating() = map.isNavigating

    /** Opens a navigation session for the order; [callback] says whether it opened. */
    fun startNav(bundle: Bundle, callback: (Boolean) -> Unit) = callback(map.initNavigation(bundle))

    /** Closes the current session before another is opened. */
    fun prepareNav() = map.resetNavigation()

    fun stopNav() = map.stopNavigation()

    /** Starts guidance on the planned route; when it cannot open the driver is told why. */
    fun checkRouteStatus(activity: Activity, callback: (Boolean) -> Unit) {
        // With no route, startNavigation is never called, and the driver sees the failure tip.
        val open = route != null && map.startNavigation()
        if (!open) showTipDialog(activity, activity.getString(R.string.str_nav_open_failed))
        callback(open)
    }

    /** Draws the route of [type] (1 to the pickup point, 3 to the destination) from [start] to [finish]. */
    fun drawRoute(type: Int, start: LatLon, finish: LatLon) {
        // Cleared first, so isRouteReady is false and recenter ignores the old route until the new
        // one arrives.
        route = null
        routeType = type
        routeEnd = finish
        // Removes the previous line and end marker before drawing new ones.
        map.removePolyline(routeLine)
        map.removeMarker(endMarker)
        // The pickup type gets the passenger icon; any other type gets the destination icon.
        val icon = if (type == OrderHelper.ROUTE_PICKUP) R.drawable.ic_location_passenger_point else R.drawable.ic_location_ending_point
        endMarker = map.addMarker(finish, BitmapFactory.decodeResource(context.resources, icon))
        map.searchRoute(start, finish, object : OnRouteSearchListener {
            override fun onRouteInfo(navRoute: NavRoute?) {
                val points = navRoute?.points
                // An answer without points leaves route null. The listener is still told, with
                // null.
                if (points != null) {
                    route = navRoute
                    routeLine = map.drawPolyline(PolylineStyle(points, 30.0, listOf(0)))
                    // The planned totals go out as the first remaining-route event.
                    postRemain(navRoute.distance, navRoute.time)
                }
                listener?.onRouteCalculated(route)
            }

            override fun onFail(msg: String?) {
                DMapLog.debug("route search failed: $msg")
                // On failure the route stays null, and the screen gets onError.
                listener?.onError()
            }
        })
    }

    private fun postRemain(meters: Int, minutes: Int) = EventBus.getDefault().post(IntPair(meters, minutes))

    /** Marks the pickup point with the driver's arrival time. */
    fun showArrival(point: LatLon, driverArriveTime: String?) {
        clearArrival()
        // A null or non-numeric time shows the plain "arrived" text.
        val label = driverArriveTime?.toLongOrNull()?.let { context.getString(R.string.placeholder_arrive_time, timeFormat(it)) }
            ?: context.getString(R.string.str_arrived)
        // clearArrival runs first, so there is at most one arrival marker.
        arrivalMarker = map.addMarker(point, null, label)
    }

    fun clearArrival() {
        map.removeMarker(arrivalMarker)
        arrivalMarker = null
    }

    fun fitBounds(start: LatLon, end: LatLon, padding: Rect?) = map.showBounds(listOf(start, end), padding)

    /** Keeps [rect] free and recentres: on the route in overview, else on the driver. */
    fun setPadding(rect: Rect?) {
        padding = rect
        map.setPadding(rect)
        // Applied at once: the camera is refitted to the new padding.
        recenter()
    }

    private fun recenter() {
        val points = route?.points
        // In overview with a route, the whole route is fitted in the padding. Otherwise the camera
        // goes to the last fix, or stays put if there is none.
        if (overview && points != null) map.showBounds(points, padding) else lastLocation?.let { map.moveCamera(it) }
    }

    fun toggleNavRoute() {
        // Switches between showing the whole route and following the driver, then moves the
        // camera.
        overview = !overview
        recenter()
    }

    fun refresh() = map.refresh()

    fun setTrafficEnabled(enabled: Boolean) = map.setTrafficEnabled(enabled)

    fun setTraffic(enabled: Boolean) = setTrafficEnabled(enabled)

    /** Main road (0) or side road (1) under the driver. */
    fun toggleRoadType(state: Int) = map.switchRoad(MapManager.ROAD_TYPE, state)

    /** On (0) or under (1) the bridge. */
    fun toggleBridge(state: Int) = map.switchRoad(MapManager.ROAD_BRIDGE, state)

    fun setRouteGuard(guard: OrderMapListener.RouteGuard?) {
        routeGuard = guard
    }

    /** A route event asks for the route of [type] again from where the driver is, unless the guard refuses. */
    override fun onRouteEvent(type: Int, code: Int) {
        // A null guard allows the event; only an explicit false refuses it.
        if (routeGuard?.isRouteAllowed(type, code) == false) return
        // Without a fix, or without a previous route end, nothing is redrawn.
        val from = lastLocation ?: return
        // The new route starts at the driver and keeps the old end point.
        drawRoute(type, from, routeEnd ?: return)
    }
}
