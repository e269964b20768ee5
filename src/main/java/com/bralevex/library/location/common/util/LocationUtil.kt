/*
 * Helpers that report whether GPS is switched on and list the runtime permissions that locating
 * has to check or request.
 */
package com.bralevex.library.location.common.util

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Build

object LocationUtil {

    /** Whether the GPS provider is switched on. */
    fun gpsIsOpen(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // A missing service gives false instead of throwing.
        return manager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
    }

    /** The runtime permissions locating needs; [background] adds background location (API 29+). */
    fun setupPermissions(background: Boolean): Array<String> {
        val permissions = mutableListOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Before API 29, background location is not a separate permission, so
        // setupPermissions(true) returns the same two permissions as false.
        if (background && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        return permissions.toTypedArray()
    }
}
