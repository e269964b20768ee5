// Stand-in for the navigation SDK's route planner: plans a straight route between two points and reports its length and an estimated duration.
package com.navkit.nav

import android.os.Handler
import android.os.Looper
import com.navkit.map.GeoPoint
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class PlannedRoute(val points: List<GeoPoint>, val distanceMeters: Int, val durationSeconds: Int)

object RoutePlanner {
    /** Average urban speed used for every estimate, in metres per second (30 km/h). */
    const val AVERAGE_SPEED = 30000.0 / 3600
    private const val SEGMENTS = 10
    private val handler = Handler(Looper.getMainLooper())

    /** Answers on the main thread, like the SDK: a route, or null with a reason. */
    fun plan(from: GeoPoint, to: GeoPoint, callback: (PlannedRoute?, String?) -> Unit) {
        handler.post {
            if (!valid(from) || !valid(to)) {
                callback(null, "invalid coordinate")
                return@post
            }
            val points = (0..SEGMENTS).map {
                val f = it.toDouble() / SEGMENTS
                GeoPoint(from.lat + (to.lat - from.lat) * f, from.lon + (to.lon - from.lon) * f)
            }
            val meters = distance(from, to)
            callback(PlannedRoute(points, meters.toInt(), (meters / AVERAGE_SPEED).toInt()), null)
        }
    }

    /** Great-circle distance in metres. */
    fun distance(a: GeoPoint, b: GeoPoint): Double {
        val rad = Math.PI / 180
        val h = sin((b.lat - a.lat) * rad / 2).pow(2) +
                cos(a.lat * rad) * cos(b.lat * rad) * sin((b.lon - a.lon) * rad / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }

    private fun valid(p: GeoPoint) = p.lat in -90.0..90.0 && p.lon in -180.0..180.0
}
