package com.torsavio.module.basecommon.response.home

import com.squareup.moshi.JsonClass
import com.torsavio.module.basecommon.response.driver.EventMessage

/** One page of events (activities) for the driver. */
@JsonClass(generateAdapter = true)
class EventListResponse(
    var total: Int = 0,
    var list: List<EventMessage>? = null
)
