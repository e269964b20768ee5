package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/** The driven track of an order and where the trip started and ended. */
@JsonClass(generateAdapter = true)
class OrderTrackResponse(
    var tripStartLat: String? = null,
    var tripStartLon: String? = null,
    var tripEndLat: String? = null,
    var tripEndLon: String? = null,
    var location: List<TrackPoint>? = null
) {
    /**
     * Annotated separately: Moshi codegen does not cover nested classes through their outer class.
     */
    @JsonClass(generateAdapter = true)
    class TrackPoint(var lat: String? = null, var lon: String? = null)
}
