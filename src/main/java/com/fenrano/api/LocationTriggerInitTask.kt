package com.fenrano.api

import com.bralevex.library.baselibrary.init.task.Task
import com.torsavio.module.basecommon.utils.location.LocationLiveData
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Feeds LocationLiveData's start trigger from the foreground events, so location is retried each
 * time the app comes back (after the driver has switched GPS or the permission on).
 */
class LocationTriggerInitTask : Task() {
    override fun dependsOn(): MutableList<Class<out Task>> = mutableListOf(AppLifecycleInitTask::class.java)

    override fun run() {
        if (!EventBus.getDefault().isRegistered(LocationTrigger)) {
            EventBus.getDefault().register(LocationTrigger)
        }
    }

    internal object LocationTrigger {
        @Subscribe
        fun onForegroundChanged(event: AppLifecycleMonitor.ForegroundEvent) {
            val trigger = LocationLiveData.getInstance().stateLiveData
            // Only a live location helper listens; before it exists there is nothing to restart,
            // and a kept value would fire into the helper while it is still being constructed.
            if (event.foreground && trigger.hasObservers()) {
                trigger.postValue(true)
            }
        }
    }
}
