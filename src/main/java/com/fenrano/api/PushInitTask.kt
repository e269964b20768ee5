/*
 * Startup task that sets up the push service with the task's context, declared to depend on
 * PrerequisiteTask so it runs after it.
 */
package com.fenrano.api

import com.bralevex.library.baselibrary.init.task.Task
import com.bralevex.library.baselibrary.utils.BuglyUtil
import com.bralevex.library.pushservice.AppPushManager

class PushInitTask : Task() {

    override fun dependsOn(): MutableList<Class<out Task>> {
        return mutableListOf<Class<out Task>>().also {
            it.add(PrerequisiteTask::class.java)
        }
    }

    /**
     * Any Throwable is wrapped and reported, so a setup failure never propagates to the task
     * runner.
     */
    override fun run() {
        try {
            AppPushManager.initializeGeTuiPush(this.mContext)
        } catch (e: Throwable) {
            BuglyUtil.postCatchedException(Throwable("PushInitTask => ", e))
        }
    }
}
