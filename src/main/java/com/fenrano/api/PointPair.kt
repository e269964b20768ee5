package com.fenrano.api

import com.torsavio.library.map.entity.LatLon

/** A route's start ([first]) and end ([second]). */
data class PointPair(val first: LatLon, val second: LatLon)
