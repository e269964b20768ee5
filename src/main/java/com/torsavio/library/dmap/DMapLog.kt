package com.torsavio.library.dmap

import com.bralevex.library.log.LogUtil

object DMapLog {
    private const val TAG = "DMap"

    @JvmStatic
    fun debug(msg: String) = LogUtil.d(TAG, msg)
}
