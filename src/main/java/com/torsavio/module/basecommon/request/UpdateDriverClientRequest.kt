package com.torsavio.module.basecommon.request

import com.squareup.moshi.JsonClass

/** Registers the push client id of this device. */
@JsonClass(generateAdapter = true)
class UpdateDriverClientRequest(val clientId: String)
