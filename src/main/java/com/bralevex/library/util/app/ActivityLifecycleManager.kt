package com.bralevex.library.util.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

/**
 * The app's activity stack: activities are pushed when created, moved to the top when resumed
 * and removed when destroyed. Registered with the application at start-up.
 */
object ActivityLifecycleManager : Application.ActivityLifecycleCallbacks {

    /** peek() on an empty stack gives null instead of throwing. */
    private val activityStack: Stack<Activity> = object : Stack<Activity>() {
        @Synchronized
        override fun peek(): Activity? = if (isEmpty()) null else super.peek()
    }

    /** The resumed activity, or null while none is resumed (app in the background). */
    var foregroundActivity: Activity? = null
        private set

    @JvmStatic
    fun getActivityStack(): Stack<Activity> = activityStack

    /** Finishes every activity in the stack whose class is not in [keep]. */
    @JvmStatic
    fun clearStackExcept(keep: List<Class<out Activity>>) {
        val toFinish = synchronized(activityStack) { activityStack.filter { it.javaClass !in keep } }
        toFinish.forEach { if (!it.isFinishing) it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.push(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        foregroundActivity = activity
        synchronized(activityStack) {
            activityStack.remove(activity)
            activityStack.push(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (foregroundActivity === activity) foregroundActivity = null
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
        if (foregroundActivity === activity) foregroundActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
