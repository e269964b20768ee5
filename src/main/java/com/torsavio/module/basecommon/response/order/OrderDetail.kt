package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/**
 * One order as the detail and operation screens show it. Coordinates are decimal strings,
 * times epoch millis as strings, amounts in yuan. Status 0..3 before and on the trip, 4 collecting
 * payment, 5 unpaid, 6..7 complete, 9 cancelled; [orderStatusShow] names it.
 */
@JsonClass(generateAdapter = true)
class OrderDetail(
    var orderNo: String? = null,
    var providerOrderNo: String? = null,
    var orderStatus: Int? = null,
    var orderStatusShow: String? = null,
    /** 1: the ride platform's own order, else a third party's. */
    var source: Int? = null,
    var passengerName: String? = null,
    var passengerMobile: String? = null,
    var startAddr: String? = null,
    var startLat: String? = null,
    var startLon: String? = null,
    var endAddr: String? = null,
    var endLat: String? = null,
    var endLon: String? = null,
    /** Where the trip really ended. */
    var tripEndAddr: String? = null,
    var orderBelongTime: String? = null,
    var driverArriveTime: String? = null,
    var driverTotalAmount: String? = null,
    var isOneTimePrice: Boolean = false,
    /** An empty-run (no-load) deduction applies. */
    var isDeduct: Boolean = false
)
