package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/** The order the driver is serving (currentOrders); status 1..4 active, 0/9 ended or cancelled. */
@JsonClass(generateAdapter = true)
class OrderEntity(
    var orderNo: String = "",
    var orderStatus: Int = 0
)
