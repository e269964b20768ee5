/*
 * Static logcat helpers, one per level. The tagged overloads join their parts; the untagged e
 * overloads log under DEFAULT_TAG.
 */
package com.bralevex.library.log

import android.util.Log

/**
 * Logcat wrapper: the message parts are joined without separators, so
 * `i(TAG, "size = ", 5)` logs "size = 5".
 */
object LogUtil {
    private const val DEFAULT_TAG = "LogUtil"

    @JvmStatic
    fun d(tag: String, vararg msg: Any?) {
        // joinToString prints null parts as "null", so d(TAG, "x=", null) logs "x=null".
        Log.d(tag, msg.joinToString(""))
    }

    @JvmStatic
    fun i(tag: String, vararg msg: Any?) {
        Log.i(tag, msg.joinToString(""))
    }

    @JvmStatic
    fun w(tag: String, vararg msg: Any?) {
        Log.w(tag, msg.joinToString(""))
    }

    @JvmStatic
    fun e(tag: String, vararg msg: Any?) {
        Log.e(tag, msg.joinToString(""))
    }

    /**
     * The untagged e overloads all log under DEFAULT_TAG.
     */
    @JvmStatic
    fun e(msg: String) {
        Log.e(DEFAULT_TAG, msg)
    }

    @JvmStatic
    fun e(msg: String, throwable: Throwable) {
        Log.e(DEFAULT_TAG, msg, throwable)
    }

    @JvmStatic
    fun e(throwable: Throwable) {
        Log.e(DEFAULT_TAG, throwable.message, throwable)
    }
}
