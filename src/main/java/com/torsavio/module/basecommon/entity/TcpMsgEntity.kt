package com.torsavio.module.basecommon.entity

/**
 * A location message whose send failed, kept until it is resent: the message as JSON, the fix's
 * time (its key) and the fix as "lat,lon".
 */
data class TcpMsgEntity(val msg: String, val locationTime: Long, val location: String)
