package com.bralevex.library.util.storage

import android.content.Context
import android.content.SharedPreferences
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil
import com.bralevex.library.util.json.MoshiFactory

/** Key-value settings of the app, in one SharedPreferences file. */
object SPUtil {
    private const val FILE_NAME = "app_settings"

    private val sp: SharedPreferences
        get() = BaseApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

    @JvmStatic
    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    @JvmStatic
    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, default: String? = null): String? = sp.getString(key, default)

    @JvmStatic
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /** Reads a value stored as JSON; a missing key or unreadable JSON gives null. */
    @JvmStatic
    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val json = getString(key) ?: return null
        return try {
            MoshiFactory.build().adapter(clazz).fromJson(json)
        } catch (e: Exception) {
            LogUtil.e("SPUtil", "cannot read ", key, ": ", e.message)
            null
        }
    }
}
