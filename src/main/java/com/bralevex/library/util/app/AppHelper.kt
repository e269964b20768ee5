package com.bralevex.library.util.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Process

object AppHelper {

    /**
     * The main process is the one named after the package; push or web processes carry a
     * ":suffix".
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        return context.packageName == currentProcessName(context)
    }

    private fun currentProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val pid = Process.myPid()
        am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { return it.processName }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null
    }

    /**
     * Opens the dialer with the number filled in; the driver still confirms the call. An empty
     * number opens nothing.
     */
    @JvmStatic
    fun callPage(context: Context, phone: String?) {
        if (phone.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** Whether the GPS location provider is switched on. */
    @JvmStatic
    fun getGpsState(context: Context): Boolean = isProviderEnabled(context, LocationManager.GPS_PROVIDER)

    /** Whether the network (cell/Wi-Fi) location provider is switched on. */
    @JvmStatic
    fun getNetLocationState(context: Context): Boolean =
        isProviderEnabled(context, LocationManager.NETWORK_PROVIDER)

    private fun isProviderEnabled(context: Context, provider: String): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return lm.isProviderEnabled(provider)
    }
}
