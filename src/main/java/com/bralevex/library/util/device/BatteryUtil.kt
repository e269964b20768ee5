package com.bralevex.library.util.device

import android.content.Context
import android.os.Build
import android.os.PowerManager

object BatteryUtil {

    /**
     * Whether the app is exempt from battery optimisation (doze), so location and the push
     * connection keep running in the background. Before Android 6 there is no such optimisation.
     */
    @JvmStatic
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }
}
