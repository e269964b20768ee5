/*
 * Holds the single listener set in the caller's block; LocationManager calls deliver to pass on an
 * error code and an optional fix.
 */
package com.bralevex.library.location.amap

import com.bralevex.library.location.common.entity.VenusLocation

/** Results of [LocationManager.requestLocationInterval]: `onLocationChanged { errorCode, location -> }`. */
class LocationCallback {
    private var listener: ((Int, VenusLocation?) -> Unit)? = null

    fun onLocationChanged(block: (errorCode: Int, location: VenusLocation?) -> Unit) {
        // A later call replaces the earlier listener.
        listener = block
    }

    internal fun deliver(errorCode: Int, location: VenusLocation?) {
        // With no listener set, the result is dropped.
        listener?.invoke(errorCode, location)
    }
}
