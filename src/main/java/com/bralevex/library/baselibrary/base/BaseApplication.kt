package com.bralevex.library.baselibrary.base

import android.app.Application
import android.content.Context

open class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set this before anything calls getAppContext. Reading it earlier throws
        // UninitializedPropertyAccessException.
        appContext = this
    }

    companion object {
        /** The application; set in onCreate, before any init task runs. */
        @get:JvmName("appContextValue")
        lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
