package com.torsavio.library.map.entity

/** A location fix as the map reports it. */
data class MapLocation(val latitude: Double, val longitude: Double) {
    fun toLatLon() = LatLon(latitude, longitude)
}
