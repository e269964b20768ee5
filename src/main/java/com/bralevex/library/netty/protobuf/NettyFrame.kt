/*
 * A JSON frame of the push link, mapped by a Moshi-generated adapter; the constants are the
 * possible values of kind.
 */
package com.bralevex.library.netty.protobuf

import com.squareup.moshi.JsonClass

/** One JSON frame of the wire format described on [NettyProtoBufClient]. */
@JsonClass(generateAdapter = true)
data class NettyFrame(
    val kind: String,
    val msgId: String? = null,
    val content: String? = null,
    val msgType: Int = 0,
    val confirm: Boolean = false,
    val time: Long = 0,
    val code: Int = 0
) {
    /**
     * These values must match the server exactly; the client's frame handler skips any kind it
     * does not handle.
     */
    companion object {
        const val AUTH = "auth"
        const val AUTH_RESULT = "authResult"
        const val HEARTBEAT = "heartbeat"
        const val ACK = "ack"
        const val MSG = "msg"
    }
}
