package com.torsavio.library.map.entity

/**
 * A line through [points], [width] pixels wide; [styles] holds a colour index per segment
 * (0 route, 1 slow, 2 jammed), the last one repeating for the remaining segments.
 */
class PolylineStyle(val points: List<LatLon>, val width: Double, val styles: List<Int>)
