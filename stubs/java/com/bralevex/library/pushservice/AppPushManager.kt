// Stand-in for the push SDK: initialisation only records that push was set up for this process; no push channel is opened.
package com.bralevex.library.pushservice

import android.content.Context
import android.util.Log

object AppPushManager {
    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun initializeGeTuiPush(context: Context) {
        initialized = true
        Log.i("AppPushManager", "push initialised for " + context.packageName)
    }
}
