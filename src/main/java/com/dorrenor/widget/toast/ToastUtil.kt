package com.dorrenor.widget.toast

import android.content.Context
import android.widget.Toast
import com.bralevex.library.baselibrary.base.BaseApplication

/**
 * Short toasts; an empty or null message shows nothing. Call on the main thread.
 */
object ToastUtil {

    /**
     * Uses the application context, so it works with no activity at hand.
     */
    @JvmStatic
    fun show(msg: String?) = show(BaseApplication.getAppContext(), msg)

    @JvmStatic
    fun show(context: Context, msg: String?) {
        if (msg.isNullOrEmpty()) return
        // The application context keeps the toast from holding on to an activity.
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Same as show.
     */
    @JvmStatic
    fun showText(text: String?) = show(text)

    /**
     * Same as show.
     */
    @JvmStatic
    fun showMessage(msg: String?) = show(msg)
}
