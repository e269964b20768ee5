package com.bralevex.library.activity.tianpeng.ui.http

import com.squareup.moshi.JsonClass

/** The driver's entry to the points mall. */
@JsonClass(generateAdapter = true)
class IntegralDriverInfo(var pointsStoreUrl: String? = null)
