package com.bralevex.library.util.device

import android.os.Build

/** Which maker's ROM the device runs. */
object RomUtil {

    @JvmStatic
    fun isHuawei(): Boolean =
        listOf(Build.MANUFACTURER, Build.BRAND).any { it.equals("huawei", true) || it.equals("honor", true) }
}
