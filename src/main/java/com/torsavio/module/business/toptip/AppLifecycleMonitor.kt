package com.torsavio.module.business.toptip

import android.app.Activity
import android.app.Application
import android.os.Bundle
import org.greenrobot.eventbus.EventBus

/**
 * Follows the started activities of the app and posts [ForegroundEvent] on EventBus each time the
 * app as a whole goes to the background (last one stopped) or comes back (first one started).
 */
object AppLifecycleMonitor : Application.ActivityLifecycleCallbacks {

    class ForegroundEvent(val foreground: Boolean)

    /**
     * Callbacks come on the main thread, so the count needs no locking.
     */
    private var started = 0
    private var registered = false

    /**
     * Makes events alternate: two true or two false never follow each other.
     */
    private var isForeground = false

    @JvmStatic
    fun register(application: Application) {
        // A second registration would count every start and stop twice.
        if (registered) return
        registered = true
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * The post-increment compares the count before this start: 0 means the first visible activity.
     */
    override fun onActivityStarted(activity: Activity) {
        // A configuration change stops and restarts the same activity: not a trip to the background.
        if (started++ == 0 && !isForeground) {
            isForeground = true
            EventBus.getDefault().post(ForegroundEvent(true))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped at 0: a stop without a counted start cannot drive the count negative.
        if (started > 0) started--
        if (started == 0 && !activity.isChangingConfigurations && isForeground) {
            // During a configuration change the count reaches 0 but isForeground stays true, so
            // the restart posts nothing either.
            isForeground = false
            EventBus.getDefault().post(ForegroundEvent(false))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
