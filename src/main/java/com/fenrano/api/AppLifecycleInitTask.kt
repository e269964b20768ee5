package com.fenrano.api

import android.app.Application
import com.bralevex.library.baselibrary.init.task.Task
import com.torsavio.module.business.toptip.AppLifecycleMonitor

/** Starts the foreground/background events of the app as a whole. */
class AppLifecycleInitTask : Task() {
    override fun run() {
        // Needs the Application as context. Changes before this runs go unseen.
        AppLifecycleMonitor.register(mContext as Application)
    }
}
