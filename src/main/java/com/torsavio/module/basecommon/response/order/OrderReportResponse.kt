package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/** The driver's report on an order; empty [reportNo] when none was filed. */
@JsonClass(generateAdapter = true)
class OrderReportResponse(var reportNo: String? = null)
