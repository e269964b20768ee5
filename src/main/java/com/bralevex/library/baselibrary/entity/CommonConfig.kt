package com.bralevex.library.baselibrary.entity

import com.squareup.moshi.JsonClass

/** Settings the back end gives every driver: customer service phone, help centre page. */
@JsonClass(generateAdapter = true)
class CommonConfig(
    var supportPhone: String? = null,
    var helpCenterUrl: String? = null
)
