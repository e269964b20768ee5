package com.bralevex.library.aop.aspect

import android.os.SystemClock
import org.aspectj.lang.ProceedingJoinPoint

/**
 * Around advice of the woven click listeners: a click that comes within [CLICK_INTERVAL_MS] of
 * the last one that ran is dropped, any other runs the listener's body.
 */
class ViewClickAspect private constructor() {
    /**
     * One instance is shared by every woven listener, so a click on one view also blocks clicks on
     * other views for the interval.
     */
    private var lastClickAt: Long? = null

    /**
     * [joinPoint] is the listener's closure linked to its join point
     * (`closure.linkClosureAndJoinPoint(flags)`); proceed() runs `closure.run(closure.state)`.
     */
    fun checkDelay(joinPoint: ProceedingJoinPoint) {
        if (pass()) joinPoint.proceed()
    }

    @Synchronized
    private fun pass(): Boolean {
        // elapsedRealtime is monotonic, so changing the wall clock cannot block or release clicks.
        val now = SystemClock.elapsedRealtime()
        val last = lastClickAt
        // Example: clicks at 0, 300 and 600 ms. The 300 is dropped, and the 600 runs because it is
        // measured from 0, the last click that ran.
        if (last != null && now - last < CLICK_INTERVAL_MS) return false
        lastClickAt = now
        return true
    }

    companion object {
        const val CLICK_INTERVAL_MS = 500L
        private val instance = ViewClickAspect()

        @JvmStatic
        fun aspectOf(): ViewClickAspect = instance
    }
}
