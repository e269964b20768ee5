package com.bralevex.library.baselibrary.cache

import android.content.pm.PackageManager
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil

/**
 * Values given to the build (SDK keys, brand): the application's manifest meta-data, read once.
 */
class BuildInfoCacheModel private constructor() {

    /**
     * Read on first use. Any failure leaves an empty map, so every key then reads as empty.
     */
    private val info: Map<String, String> by lazy {
        try {
            val context = BaseApplication.getAppContext()
            val meta = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // Values of any type are kept as strings, e.g. an integer 5 becomes "5". A null value
            // becomes empty.
            meta?.keySet()?.associateWith { meta.get(it)?.toString().orEmpty() }.orEmpty()
        } catch (e: Exception) {
            LogUtil.e(e)
            emptyMap()
        }
    }

    /** The value for [key], empty when the build has none. */
    fun getBuildInfo(key: String): String = info[key].orEmpty()

    companion object {
        private val holder by lazy { BuildInfoCacheModel() }

        @JvmStatic
        fun getInstance(): BuildInfoCacheModel = holder
    }
}
