// Stand-in for the map renderer SDK's map view: a blank canvas that projects its visible region onto the view and draws markers and polylines plainly.
package com.navkit.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import kotlin.math.max

class GeoPoint(val lat: Double, val lon: Double)

class MapCanvasView(context: Context) : View(context) {

    class Marker(val position: GeoPoint, val bitmap: Bitmap?, var label: String? = null)

    /** [colors] holds one colour per segment; the last one repeats for the rest. */
    class Polyline(val points: List<GeoPoint>, val width: Float, val colors: List<Int>)

    private val markers = mutableListOf<Marker>()
    private val polylines = mutableListOf<Polyline>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 28f }
    private var centerLat = 0.0
    private var centerLon = 0.0
    private var spanLat = 0.05
    private var spanLon = 0.05
    private val padding = Rect()
    private var loadedListener: (() -> Unit)? = null

    var isLoaded = false
        private set

    var trafficEnabled = false
        set(value) { field = value; invalidate() }

    init { setBackgroundColor(Color.rgb(236, 240, 232)) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isLoaded) post { isLoaded = true; loadedListener?.invoke() }
    }

    fun setOnMapLoadedListener(listener: (() -> Unit)?) {
        loadedListener = listener
        if (isLoaded) listener?.invoke()
    }

    fun addMarker(marker: Marker): Marker = marker.also { markers.add(it); invalidate() }

    fun removeMarker(marker: Marker?) { if (markers.remove(marker)) invalidate() }

    fun addPolyline(line: Polyline): Polyline = line.also { polylines.add(it); invalidate() }

    fun removePolyline(line: Polyline?) { if (polylines.remove(line)) invalidate() }

    fun clear() { markers.clear(); polylines.clear(); invalidate() }

    fun setMapPadding(rect: Rect?) { padding.set(rect ?: Rect()); invalidate() }

    fun moveTo(point: GeoPoint) { centerLat = point.lat; centerLon = point.lon; invalidate() }

    /** Shows every point, keeping [rect] (or the current padding) free at the edges. */
    fun fitBounds(points: List<GeoPoint>, rect: Rect?) {
        if (points.isEmpty()) return
        rect?.let { padding.set(it) }
        val south = points.minOf { it.lat }
        val north = points.maxOf { it.lat }
        val west = points.minOf { it.lon }
        val east = points.maxOf { it.lon }
        centerLat = (south + north) / 2
        centerLon = (west + east) / 2
        spanLat = max(north - south, MIN_SPAN)
        spanLon = max(east - west, MIN_SPAN)
        invalidate()
    }

    fun onDestroy() { loadedListener = null; clear() }

    private fun x(p: GeoPoint): Float {
        val w = width - padding.left - padding.right
        return (padding.left + (p.lon - centerLon + spanLon / 2) / spanLon * w).toFloat()
    }

    private fun y(p: GeoPoint): Float {
        val h = height - padding.top - padding.bottom
        return (padding.top + (centerLat + spanLat / 2 - p.lat) / spanLat * h).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.STROKE
        for (line in polylines) {
            paint.strokeWidth = line.width
            for (i in 1 until line.points.size) {
                paint.color = line.colors.getOrElse(i - 1) { line.colors.lastOrNull() ?: Color.BLUE }
                val a = line.points[i - 1]
                val b = line.points[i]
                canvas.drawLine(x(a), y(a), x(b), y(b), paint)
            }
        }
        paint.style = Paint.Style.FILL
        paint.color = Color.DKGRAY
        for (m in markers) {
            val px = x(m.position)
            val py = y(m.position)
            m.bitmap?.let { canvas.drawBitmap(it, px - it.width / 2f, py - it.height.toFloat(), paint) }
            m.label?.let { canvas.drawText(it, px, py + paint.textSize, paint) }
        }
        if (trafficEnabled) canvas.drawText("traffic", 16f, height - 16f, paint)
    }

    private companion object {
        const val MIN_SPAN = 0.002
    }
}
