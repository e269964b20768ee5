// Stand-in for the statistics SDK: a click event (its id is a string resource) is written to the log instead of being sent.
package com.bralevex.library.baselibrary.utils

import android.util.Log
import androidx.annotation.StringRes
import com.bralevex.library.baselibrary.base.BaseApplication

object UmengUtil {
    @JvmStatic
    fun stat(@StringRes eventId: Int) {
        Log.i("UmengUtil", "event " + BaseApplication.getAppContext().getString(eventId))
    }
}
