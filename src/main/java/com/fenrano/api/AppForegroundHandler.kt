package com.fenrano.api

import com.torsavio.module.basecommon.utils.location.LocationHelper

/** What the app does when it comes back from the background. */
object AppForegroundHandler {
    /** Location is throttled in the background: a fix older than this is restarted at once. */
    private const val STALE_AFTER_BACKGROUND_MS = 10_000L

    @JvmStatic
    fun onForeground() {
        // 10,000 ms is 10 s. A fix newer than that is left running.
        LocationHelper.getInstance().restartIfStaleAfter(STALE_AFTER_BACKGROUND_MS)
    }
}
