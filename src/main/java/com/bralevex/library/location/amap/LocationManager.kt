package com.bralevex.library.location.amap

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.location.common.util.LocationUtil
import android.location.LocationManager as PlatformLocationManager

/**
 * Periodic location on Android's location service (GPS, network as fallback), delivered on the
 * main thread. Error codes of the callback:
 * 0 a fix; -1 GPS is off; -2 the service refused the request (permission withdrawn), retry;
 * -3 the location permission is not granted; 1 no fix for two intervals; 2 a mock fix refused.
 * On -1, -2 and -3 locating has stopped.
 */
class LocationManager private constructor() {
    /**
     * The listener and the watchdog both run on the main looper. With calls made on the main
     * thread, every field is touched on one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var allowMock = true
    private var platform: PlatformLocationManager? = null
    private var callback: LocationCallback? = null
    private var intervalMs = 0L
    /**
     * Uses elapsedRealtime, so changes to the device clock never skew the two-interval checks.
     */
    private var lastFixAt = 0L
    private var lastGpsFixAt = 0L

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) = onFix(location)

        override fun onProviderDisabled(provider: String) {
            if (provider == PlatformLocationManager.GPS_PROVIDER) {
                // Read before stopLocation clears it.
                val cb = callback
                stopLocation()
                cb?.deliver(ERROR_GPS_OFF, null)
            }
        }

        // Abstract before API 30; nothing to do.
        override fun onProviderEnabled(provider: String) {}

        @Deprecated("Deprecated in API 29")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }

    private val watchdog = object : Runnable {
        override fun run() {
            // Example: with a 5 s interval and no fix for 10 s, error 1 is delivered, then again
            // every 5 s until a fix arrives.
            if (SystemClock.elapsedRealtime() - lastFixAt >= 2 * intervalMs) {
                callback?.deliver(ERROR_NO_FIX, null)
            }
            // The loop ends once stopLocation has cleared the callback.
            if (callback != null) handler.postDelayed(this, intervalMs)
        }
    }

    /** Whether fixes from a mock provider are passed on; refused ones give error 2. */
    fun mockEnable(enable: Boolean): LocationManager = apply { allowMock = enable }

    /** Starts (or restarts) locating every [intervalMs]; call on the main thread. */
    fun requestLocationInterval(context: Context, intervalMs: Long, block: LocationCallback.() -> Unit) {
        // Drops the previous listener, callback and watchdog, so a restart never leaves two
        // running.
        stopLocation()
        val cb = LocationCallback().apply(block)
        val lm = context.applicationContext
            .getSystemService(Context.LOCATION_SERVICE) as PlatformLocationManager
        if (!lm.isProviderEnabled(PlatformLocationManager.GPS_PROVIDER)) {
            cb.deliver(ERROR_GPS_OFF, null)
            return
        }
        if (LocationUtil.setupPermissions(false).any {
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }) {
            cb.deliver(ERROR_NO_LOCATION_PERMISSION, null)
            return
        }
        // Permission can be withdrawn after the check. removeUpdates undoes a GPS registration
        // made before the network one failed.
        try {
            lm.requestLocationUpdates(PlatformLocationManager.GPS_PROVIDER, intervalMs, 0f, listener, Looper.getMainLooper())
            if (lm.isProviderEnabled(PlatformLocationManager.NETWORK_PROVIDER)) {
                lm.requestLocationUpdates(PlatformLocationManager.NETWORK_PROVIDER, intervalMs, 0f, listener, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            lm.removeUpdates(listener)
            cb.deliver(ERROR_PERMISSION, null)
            return
        }
        platform = lm
        callback = cb
        this.intervalMs = intervalMs
        // Counted from the start, so the first error 1 comes two intervals after it.
        lastFixAt = SystemClock.elapsedRealtime()
        handler.postDelayed(watchdog, intervalMs)
    }

    fun stopLocation() {
        platform?.removeUpdates(listener)
        platform = null
        callback = null
        handler.removeCallbacks(watchdog)
    }

    private fun onFix(location: Location) {
        val cb = callback ?: return
        if (!allowMock && location.isFromMockProvider) {
            cb.deliver(ERROR_MOCK, null)
            return
        }
        val now = SystemClock.elapsedRealtime()
        // Example: interval 5 s and the last GPS fix 8 s ago; 8 < 10, so a network fix is dropped.
        // Until a GPS fix has arrived, network fixes pass.
        if (location.provider == PlatformLocationManager.GPS_PROVIDER) {
            lastGpsFixAt = now
        } else if (lastGpsFixAt != 0L && now - lastGpsFixAt < 2 * intervalMs) {
            return // GPS is delivering: the coarser network fix is not needed
        }
        // Refused mock fixes leave this unchanged, so the watchdog also reports error 1 while only
        // those arrive.
        lastFixAt = now
        cb.deliver(0, VenusLocation(
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = location.accuracy,
            speed = location.speed,
            bearing = location.bearing,
            altitude = location.altitude,
            provider = location.provider,
            locationTime = location.time,
            deviceTime = System.currentTimeMillis(),
            gpsAccuracyBad = !location.hasAccuracy() || location.accuracy > BAD_ACCURACY_METERS
        ))
    }

    companion object {
        const val ERROR_GPS_OFF = -1
        const val ERROR_PERMISSION = -2
        const val ERROR_NO_LOCATION_PERMISSION = -3
        const val ERROR_NO_FIX = 1
        const val ERROR_MOCK = 2
        /** A fix less precise than this counts as a bad GPS signal. */
        private const val BAD_ACCURACY_METERS = 50f
        private val lazyInstance by lazy { LocationManager() }

        @JvmStatic
        fun getInstance(): LocationManager = lazyInstance
    }
}
