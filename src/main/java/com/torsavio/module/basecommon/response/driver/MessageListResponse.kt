package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass

/** One page of system messages. */
@JsonClass(generateAdapter = true)
class MessageListResponse(
    var total: Int = 0,
    var list: List<SystemMessage>? = null
)
