package com.torsavio.module.basecommon.config

/**
 Description：导航配置
 */
class NavSettingConfig {
    /**
     * Defaults to the built-in navigation with auto-open disabled.
     */
    var navType = NavType.INSIDE
    var isAutoOpenNavigation = false
}
