/*
 * Groups fixed constants in nested objects: preference keys, broadcast action names, mode, request
 * and signal codes, package names and a log tag. Nothing here holds state. Values that name stored
 * entries or broadcasts must stay exactly as written.
 */
package com.fenrano.api

object NaviConstants {

    /**
     * Renaming any value here stops existing entries stored under the old key from being read.
     */
    object PreferenceKeys {
        const val USER = "user"
        const val COMMON_CONFIG = "common_config"
        const val NAV_SETTING_CONFIG = "nav_setting_config"
        const val BILL_CONFIG = "bill_config"
        const val NEW_MESSAGE = "new_message"
        const val ENV = "env"
        /**
         * These five keys are upper case, unlike the rest, so each must be kept exactly as written
         * to read existing entries.
         */
        const val HEALTH_COMMITMENT_PROMPT = "PROMPT_HEALTH_COMMITMENT"
        const val HEALTH_REPORT_PROMPT = "PROMPT_HEALTH_REPORT"
        const val WINDOW_TIP_DATE = "WINDOW_TIP_DATE"
        const val WINDOW_X = "WINDOW_X"
        const val WINDOW_Y = "WINDOW_Y"
        const val PREF_P_S = "p_s"

        const val PREF_N_S = "n_s"
        const val PREF_B_B = "b_b"
        const val PREF_B_A = "b_a"
        /**
         * These are getter properties rather than const, so they cannot be used where a
         * compile-time constant is required.
         */
        val HOME_ADDRESS: String
            get() = "homeAddress"

        val LOCATION: String
            get() = "location"

    }

    /**
     * The first value is the platform's volume-change action, and the other two are app-defined,
     * so senders and receivers must match these strings exactly.
     */
    object BroadcastActions {
        const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
        const val MEDIA_VOLUME_CHANGED_ACTION = "cn.skio.ldcx.driver.action.media_volume_changed"
        const val GPS_SIGNAL_CHANGED_ACTION = "cn.skio.ldcx.driver.action.gps_signal_changed"
    }

    object ModeCodes {
        const val MODE_0 = 0
        const val MODE_1 = 1
        const val MODE_2 = 2
    }

    /**
     * The four values are distinct, so each can identify its own request.
     */
    object RequestCodes {
        const val REQUEST_1101 = 1101
        const val REQUEST_1102 = 1102
        const val REQUEST_1103 = 1103
        const val REQUEST_1104 = 1104
    }

    object MapPackages {
        const val BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap"
        const val AMAP_PACKAGE = "com.autonavi.minimap"
    }

    object SignalCodes {
        const val CODE_1 = 1
        const val CODE_2 = 2
        const val CODE_3 = 3
        const val CODE_4 = 4
        const val CODE_5 = 5
        const val CODE_6 = 6
        const val CODE_7 = 7

        const val GPS = "gps"
        const val VOLUME = "volume"
    }

    object TagConstants {
        const val TAG = "NAVI_TAG"
    }
}
