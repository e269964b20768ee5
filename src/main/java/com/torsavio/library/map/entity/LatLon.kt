package com.torsavio.library.map.entity

import java.io.Serializable

data class LatLon(val latitude: Double, val longitude: Double) : Serializable {
    /** A zero in either coordinate marks a missing or unparsable point. */
    fun isZero(): Boolean = latitude == 0.0 || longitude == 0.0
}
