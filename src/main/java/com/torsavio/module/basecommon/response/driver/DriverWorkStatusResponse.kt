package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass

/** queryDriverWorkStatus: status 1 online, 0 offline, 2 serving [orderNo] in [orderStatus]. */
@JsonClass(generateAdapter = true)
class DriverWorkStatusResponse(
    var status: Int? = null,
    var orderNo: String? = null,
    var orderStatus: Int? = null
)
