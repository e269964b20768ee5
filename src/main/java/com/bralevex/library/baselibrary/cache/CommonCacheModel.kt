/*
 * Keeps the config in memory and falls back to the JSON stored in preferences. saveCommonConfig
 * updates both copies, and a successful load fills the memory copy so later reads skip parsing.
 */
package com.bralevex.library.baselibrary.cache

import com.bralevex.library.baselibrary.entity.CommonConfig
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.json.MoshiFactory
import com.bralevex.library.util.storage.SPUtil

/** The back end's common config, kept in preferences between runs. */
class CommonCacheModel private constructor() {

    /**
     * Volatile, so a save on one thread is seen by readers on other threads.
     */
    @Volatile
    private var config: CommonConfig? = null

    /** The stored config; an empty one before the first fetch. */
    fun getCommonConfig(): CommonConfig = config ?: load() ?: CommonConfig()

    fun hasLocalConfig(): Boolean = (config ?: load()) != null

    fun saveCommonConfig(commonConfig: CommonConfig) {
        config = commonConfig
        SPUtil.putString(KEY, MoshiFactory.build().adapter(CommonConfig::class.java).toJson(commonConfig))
    }

    private fun load(): CommonConfig? {
        val json = SPUtil.getString(KEY, "")
        // Empty or missing stored JSON means there is no local config, so hasLocalConfig returns
        // false.
        if (json.isNullOrEmpty()) return null
        // JSON that cannot be parsed is logged and treated as absent.
        return try {
            MoshiFactory.build().adapter(CommonConfig::class.java).fromJson(json).also { config = it }
        } catch (e: Exception) {
            LogUtil.e(e)
            null
        }
    }

    companion object {
        private const val KEY = "common_config"
        private val holder by lazy { CommonCacheModel() }

        @JvmStatic
        fun getInstance(): CommonCacheModel = holder
    }
}
