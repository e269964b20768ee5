/*
 * Navigation preferences with a Moshi-generated adapter, defaulting to built-in navigation without
 * auto-opening.
 */
package com.torsavio.module.basecommon.config

import com.squareup.moshi.JsonClass

/**
 Description：导航配置
 */
@JsonClass(generateAdapter = true)
class NavSettingConfig {
    var navType = NavType.INSIDE
    var isAutoOpenNavigation = false
}
