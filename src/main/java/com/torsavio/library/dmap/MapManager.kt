package com.torsavio.library.dmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import com.fenrano.api.MapLoadListener
import com.fenrano.api.OnRouteSearchListener
import com.navkit.map.GeoPoint
import com.navkit.map.MapCanvasView
import com.navkit.nav.Navigator
import com.navkit.nav.PlannedRoute
import com.navkit.nav.RoutePlanner
import com.torsavio.library.dmap.entity.DDNavInfo
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.PolylineStyle
import kotlin.math.ceil

/**
 * The project's face of the map and navigation SDK: one map view inside [container] and one
 * navigation session, spoken to in the project's own types.
 */
class MapManager(private val context: Context, private val container: ViewGroup) {

    private var mapView: MapCanvasView? = null
    private val navigator = Navigator()
    private var loadListener: MapLoadListener? = null
    /** The SDK's form of the last route found, which guidance follows. */
    private var plannedRoute: PlannedRoute? = null

    val isMapLoaded get() = mapView?.isLoaded == true
    val isNavReady get() = navigator.isReady
    val isNavigating get() = navigator.isNavigating

    /** Puts the map view under everything else in the container, filling it. Runs once. */
    fun setup() {
        if (mapView != null) return
        mapView = MapCanvasView(context).also {
            container.addView(it, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.setOnMapLoadedListener { loadListener?.onMapLoaded() }
        }
    }

    /** Opens a navigation session from a [DDNavInfo] bundle; false when it is missing or refused. */
    fun initNavigation(bundle: Bundle?): Boolean {
        val info = DDNavInfo.from(bundle) ?: return false
        val ok = navigator.init(info.driverId, info.orderNo, info.mode)
        DMapLog.debug("initNavigation order=${info.orderNo} mode=${info.mode} type=${info.navType} ok=$ok")
        return ok
    }

    fun setOnMapLoadedListener(listener: MapLoadListener?) {
        loadListener = listener
        if (isMapLoaded) listener?.onMapLoaded()
    }

    fun showBounds(points: List<LatLon>, padding: Rect?) {
        mapView?.fitBounds(points.map { it.toGeo() }, padding)
    }

    fun addMarker(point: LatLon, bitmap: Bitmap?, label: String? = null): MapCanvasView.Marker? =
        mapView?.addMarker(MapCanvasView.Marker(point.toGeo(), bitmap, label))

    fun removeMarker(marker: MapCanvasView.Marker?) = mapView?.removeMarker(marker)

    fun moveCamera(point: LatLon) {
        mapView?.moveTo(point.toGeo())
    }

    fun drawPolyline(style: PolylineStyle): MapCanvasView.Polyline? =
        mapView?.addPolyline(
            MapCanvasView.Polyline(style.points.map { it.toGeo() }, style.width.toFloat(),
                style.styles.map { STYLE_COLORS.getOrElse(it) { STYLE_COLORS[0] } })
        )

    fun removePolyline(line: MapCanvasView.Polyline?) = mapView?.removePolyline(line)

    fun setPadding(padding: Rect?) = mapView?.setMapPadding(padding)

    fun setTrafficEnabled(enabled: Boolean) {
        mapView?.trafficEnabled = enabled
    }

    fun refresh() = mapView?.invalidate()

    /** Plans a route; the answer comes on the main thread and becomes the route guidance follows. */
    fun searchRoute(start: LatLon, end: LatLon, listener: OnRouteSearchListener) {
        RoutePlanner.plan(start.toGeo(), end.toGeo()) { route, reason ->
            if (route == null) {
                listener.onFail(reason)
            } else {
                plannedRoute = route
                listener.onRouteInfo(route.toNavRoute())
            }
        }
    }

    fun setNavListener(listener: Navigator.Listener?) {
        navigator.listener = listener
    }

    /** Starts guidance along the last route found; false without a session or a route. */
    fun startNavigation(): Boolean {
        navigator.route = plannedRoute
        return navigator.start()
    }

    fun stopNavigation() = navigator.stop()

    /** Ends the session so it can be opened again for a new order state. */
    fun resetNavigation() = navigator.reset()

    fun switchRoad(kind: Int, state: Int) = navigator.switchRoad(kind, state)

    fun updateLocation(point: LatLon) = navigator.updateLocation(point.toGeo())

    fun onDestroy() {
        navigator.reset()
        navigator.listener = null
        mapView?.onDestroy()
        mapView?.let { container.removeView(it) }
        mapView = null
        loadListener = null
    }

    private fun LatLon.toGeo() = GeoPoint(latitude, longitude)

    private fun PlannedRoute.toNavRoute() = NavRoute(
        points.map { LatLon(it.lat, it.lon) }, distanceMeters, ceil(durationSeconds / 60.0).toInt()
    )

    companion object {
        const val ROAD_TYPE = 1
        const val ROAD_BRIDGE = 2
        private val STYLE_COLORS = listOf(Color.rgb(0x2F, 0x80, 0xED), Color.rgb(0xF5, 0xA6, 0x23), Color.RED)
    }
}
