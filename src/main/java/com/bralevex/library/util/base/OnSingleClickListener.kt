package com.bralevex.library.util.base

import android.os.SystemClock
import android.view.View

/**
 * Click listener that drops a click arriving within [INTERVAL_MS] of the last accepted one of
 * the same listener.
 */
abstract class OnSingleClickListener : View.OnClickListener {
    private var lastClickAt: Long? = null

    abstract fun onSingleClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickAt
        if (last != null && now - last < INTERVAL_MS) return
        lastClickAt = now
        onSingleClick(v)
    }

    companion object {
        const val INTERVAL_MS = 500L
    }
}
