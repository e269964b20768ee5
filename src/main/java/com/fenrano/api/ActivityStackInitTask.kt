package com.fenrano.api

import android.app.Application
import com.bralevex.library.baselibrary.init.task.Task
import com.bralevex.library.util.app.ActivityLifecycleManager

/** Starts keeping the activity stack and the foreground activity. */
class ActivityStackInitTask : Task() {
    /**
     * Only activities created after this runs are tracked, so it must run before the first one
     * starts.
     */
    override fun run() {
        (mContext as Application).registerActivityLifecycleCallbacks(ActivityLifecycleManager)
    }
}
