package com.bralevex.library.util.device

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    /** Whether an active network connection exists. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
