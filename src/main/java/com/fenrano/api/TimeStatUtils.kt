package com.fenrano.api

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

/**
 * Start-up timing: named spans measured from [mark] to [getCost], plus the cold start's cost.
 */
object TimeStatUtils {

    private val marks = ConcurrentHashMap<String, Long>()

    /** Milliseconds the cold start took (process start to first screen); 0 until measured. */
    @JvmStatic
    var coldStartCost: Long = 0L

    /** Starts the span named [key]. */
    @JvmStatic
    fun mark(key: String) {
        marks[key] = SystemClock.elapsedRealtime()
    }

    /** Milliseconds since [mark] of [key], or 0 when the span was never started. */
    @JvmStatic
    fun getCost(key: String): Long = marks[key]?.let { SystemClock.elapsedRealtime() - it } ?: 0L
}
