package com.bralevex.library.http.entity

import com.squareup.moshi.JsonClass

/** The back end's envelope: [code] 0 is success, then [data] holds the answer; else [msg] says why. */
@JsonClass(generateAdapter = true)
class BaseResponse<T>(
    val code: Int = 0,
    val msg: String? = null,
    val data: T? = null
)
