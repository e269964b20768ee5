package com.bralevex.library.location.common.entity

import com.squareup.moshi.JsonClass

/**
 * One location fix. [locationTime] is the provider's fix time, [deviceTime] the device clock when
 * it arrived; [mark] is the filter's score and [gpsAccuracyBad] says the fix is too coarse.
 */
@JsonClass(generateAdapter = true)
class VenusLocation(
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var accuracy: Float = 0f,
    var speed: Float = 0f,
    var bearing: Float = 0f,
    var altitude: Double = 0.0,
    var provider: String? = null,
    var locationTime: Long = 0,
    var deviceTime: Long = 0,
    var cityCode: String? = null,
    var mark: Int = 0,
    var gpsAccuracyBad: Boolean = false
)
