package com.bralevex.library.http.entity

/** The request did not get an envelope back: HTTP status [code] (-1 without one), [msg] why. */
class VenusHttpError(val code: Int, val msg: String?) : RuntimeException(msg)
