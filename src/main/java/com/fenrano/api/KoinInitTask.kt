package com.fenrano.api

import com.bralevex.library.baselibrary.init.task.Task
import com.talrivan.driver.defaultModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Starts dependency injection with the app's modules; the API module reads the hosts EnvConfigInitTask set. */
class KoinInitTask : Task() {
    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(EnvConfigInitTask::class.java)

    override fun run() {
        // No androidLogger(): at INFO it breaks on the Kotlin 1.7 stdlib.
        startKoin {
            androidContext(mContext)
            modules(defaultModules)
        }
    }
}
