package com.torsavio.module.basecommon.tcp

import com.squareup.moshi.JsonClass

/** Stored form of a NettyMsgEntity whose send failed (see [TcpMsgCacheModel]). */
@JsonClass(generateAdapter = true)
data class TcpMsgJson(
    val id: String?,
    val confirm: Boolean,
    val type: Int,
    val body: String?,
    val time: Long
)
