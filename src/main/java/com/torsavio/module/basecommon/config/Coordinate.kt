package com.torsavio.module.basecommon.config

/**
 *地图坐标类型
 *
 * @property value
 * GCJ02：国测局坐标系
 * WGS84:美国地理坐标系
 * BD09LL：百度经纬度坐标系
 * BD09MC：百度米制坐标系
 * BD09LL加密算法(加密后的经纬度)
 */
enum class Coordinate(val value: String) {
    /**
     * The value strings are the lowercase form of each constant name, e.g. GCJ02 maps to "gcj02".
     */
    GCJ02("gcj02"),
    WGS84("wgs84"),
    BD09LL("bd09ll"),
    BD09MC("bd09mc"),
}
