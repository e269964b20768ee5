package com.bralevex.library.http.entity

/** The server answered with envelope code [code] != 0 and message [msg]. */
class VenusApiException(val code: Int, val msg: String?) : RuntimeException(msg)
