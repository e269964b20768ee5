package com.torsavio.library.map.entity

/**
 * A planned route: its points, [distance] in metres and [time] in minutes.
 */
class NavRoute(val points: List<LatLon>?, val distance: Int, val time: Int)
