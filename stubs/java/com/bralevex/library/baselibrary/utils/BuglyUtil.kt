// Stand-in for the crash-reporting SDK: a caught exception is written to the log instead of being uploaded.
package com.bralevex.library.baselibrary.utils

import android.util.Log

object BuglyUtil {
    @JvmStatic
    fun postCatchedException(throwable: Throwable) {
        Log.e("BuglyUtil", "caught exception report", throwable)
    }
}
