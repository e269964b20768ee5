package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/** status 1: cancelled; otherwise refused with [msg]. */
@JsonClass(generateAdapter = true)
class CancelOrderResponse(var status: Int? = null, var msg: String? = null)
