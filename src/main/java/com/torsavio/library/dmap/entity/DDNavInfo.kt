package com.torsavio.library.dmap.entity

import android.os.Bundle
import java.io.Serializable

/**
 * What a navigation session is opened with; travels in a Bundle under [KEY].
 * [mode] is 4 while the passenger is on board, else 1.
 */
data class DDNavInfo(
    val driverId: String?,
    val accountId: String?,
    val providerOrderNo: String?,
    val orderNo: String?,
    val mode: Int,
    val source: OrderSource,
    val navType: NavType
) : Serializable {

    companion object {
        const val KEY = "dd_nav_info"

        @JvmStatic
        fun buildBundle(
            driverId: String?, accountId: String?, providerOrderNo: String?, orderNo: String?,
            mode: Int, source: OrderSource, navType: NavType
        ): Bundle = Bundle().apply {
            putSerializable(KEY, DDNavInfo(driverId, accountId, providerOrderNo, orderNo, mode, source, navType))
        }

        @JvmStatic
        fun from(bundle: Bundle?): DDNavInfo? = bundle?.getSerializable(KEY) as? DDNavInfo
    }
}
