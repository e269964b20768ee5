/*
 * Application entry point that first gives non-main processes their own WebView data directory and
 * then runs a fixed set of startup tasks through TaskDispatcher. onCreate waits on the dispatcher,
 * so it returns only after await comes back.
 */
package com.talrivan.driver

import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import com.fenrano.api.LocationTriggerInitTask
import com.fenrano.api.EnvConfigInitTask
import com.fenrano.api.KoinInitTask
import com.fenrano.api.ARouterInitTask
import com.fenrano.api.ActivityStackInitTask
import com.fenrano.api.AppLifecycleInitTask
import com.fenrano.api.PrerequisiteTask
import com.fenrano.api.PushInitTask
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.init.TaskDispatcher
import com.bralevex.library.util.app.AppHelper

open class MarsApplication : BaseApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

    }

    override fun onCreate() {
        super.onCreate()
        // Runs before the startup tasks, because Android rejects a data directory suffix once a
        // WebView has been used in the process.
        initWebViewDataDirectory()
        initTasks()
    }


    private fun initTasks() {
        // The dispatcher is given the application before any instance is created from it.
        TaskDispatcher.init(this)
        val dispatcher = TaskDispatcher.createInstance()
            .addTask(EnvConfigInitTask())
            .addTask(PrerequisiteTask())
            .addTask(KoinInitTask())
            .addTask(ARouterInitTask())
            .addTask(PushInitTask())
            .addTask(ActivityStackInitTask())
            .addTask(AppLifecycleInitTask())
            .addTask(LocationTriggerInitTask())
        dispatcher.start()
        // Called right after start, so onCreate waits here for the dispatcher.
        dispatcher.await()
    }

    // WebView data directories may not be shared between processes, so each non-main process gets its own suffix
    private fun initWebViewDataDirectory() {
        val isMainProcess = AppHelper.isMainProcess(this)
        // Application.getProcessName exists only from API 28 (P), which this check also guards,
        // and the main process keeps the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !isMainProcess) {
            val processName: String = Application.getProcessName()
            WebView.setDataDirectorySuffix(processName)
        }
    }

}
