package com.torsavio.library.dmap.entity

import android.os.Bundle

object NavBundleFactory {
    fun create(
        driverId: String?, accountId: String?, providerOrderNo: String?, orderNo: String?,
        mode: Int, source: OrderSource, navType: NavType
    ): Bundle = DDNavInfo.buildBundle(driverId, accountId, providerOrderNo, orderNo, mode, source, navType)
}
