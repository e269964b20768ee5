// Stand-in for the navigation SDK's guidance engine: one session per instance that starts and stops guidance along a planned route and reports the remaining distance and time.
package com.navkit.nav

import com.navkit.map.GeoPoint

class Navigator {

    interface Listener {
        fun onNavStart()
        fun onNavStop()
        fun onProgress(remainMeters: Int, remainSeconds: Int)
    }

    var listener: Listener? = null
    var isReady = false
        private set
    var isNavigating = false
        private set
    var route: PlannedRoute? = null
    var orderId: String? = null
        private set
    var mode = 0
        private set

    /** Road the driver says he is on, per kind (main/side road, on/under bridge); this stand-in only records it. */
    val roadHints = mutableMapOf<Int, Int>()

    /** A session needs the driver's account; it fails without one. */
    fun init(account: String?, orderId: String?, mode: Int): Boolean {
        this.orderId = orderId
        this.mode = mode
        isReady = !account.isNullOrEmpty()
        return isReady
    }

    fun reset() {
        stop()
        isReady = false
        route = null
        roadHints.clear()
    }

    fun start(): Boolean {
        val r = route
        if (!isReady || r == null) return false
        isNavigating = true
        listener?.onNavStart()
        listener?.onProgress(r.distanceMeters, r.durationSeconds)
        return true
    }

    fun stop() {
        if (!isNavigating) return
        isNavigating = false
        listener?.onNavStop()
    }

    fun switchRoad(kind: Int, state: Int) { roadHints[kind] = state }

    /** Reports the straight remaining distance to the route's end; arriving within 30 m stops guidance. */
    fun updateLocation(point: GeoPoint) {
        val end = route?.points?.lastOrNull() ?: return
        if (!isNavigating) return
        val remain = RoutePlanner.distance(point, end)
        listener?.onProgress(remain.toInt(), (remain / RoutePlanner.AVERAGE_SPEED).toInt())
        if (remain < 30) stop()
    }
}
