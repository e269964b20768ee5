package com.fenrano.api

/** Told once the map has loaded and can draw. */
interface MapLoadListener {
    fun onMapLoaded()
}
