/*
 * Navigation providers, each carrying a Chinese display name in value.
 */
package com.torsavio.module.basecommon.config

/**
 * desc   :导航类型
 */
enum class NavType(var value:String) {
    INSIDE("内置导航"),
    BAIDU("百度地图"),
    GAODE("高德地图")
}
