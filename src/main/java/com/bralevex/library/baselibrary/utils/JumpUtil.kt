package com.bralevex.library.baselibrary.utils

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.alibaba.android.arouter.launcher.ARouter
import com.bralevex.library.log.LogUtil
import java.io.Serializable

/** Opens screens by their route path through ARouter. */
object JumpUtil {
    private const val TAG = "JumpUtil"
    private const val PATH_MAIN = "/app/home"

    /**
     * Navigates to [path] with [bundle] as extras, each [extra] entry added by its type (String,
     * Parcelable or Serializable; null values are left out) and every flag in [flags].
     */
    fun gotoPath(
        path: String,
        bundle: Bundle? = null,
        extra: Map<String, Any?>? = null,
        flags: List<Int>? = null
    ) {
        val postcard = ARouter.getInstance().build(path)
        bundle?.let { postcard.with(it) }
        // Extras go in after the bundle, so an extra wins over a bundle entry with the same key.
        // String is tested before Serializable because a String is also Serializable. An object
        // that is both Parcelable and Serializable goes as Parcelable.
        extra?.forEach { (key, value) ->
            when (value) {
                null -> {}
                is String -> postcard.withString(key, value)
                is Parcelable -> postcard.withParcelable(key, value)
                is Serializable -> postcard.withSerializable(key, value)
                else -> LogUtil.w(TAG, "extra ", key, " of ", value.javaClass.name, " cannot be passed")
            }
        }
        flags?.forEach { postcard.addFlags(it) }
        postcard.navigation()
    }

    /** Same as gotoPath(path, extra = extraParams). */
    fun gotoPath(path: String, extraParams: Map<String, Any?>) = gotoPath(path, extra = extraParams)

    /** Brings the home screen back to the top, closing the screens above it. */
    fun gotoMainActivity() {
        // With both flags an existing home screen receives the intent in place instead of being
        // created again.
        gotoPath(PATH_MAIN, flags = listOf(Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }
}
