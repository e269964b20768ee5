package com.torsavio.module.basecommon.entity

/** A message pushed over TCP, posted on EventBus: business type, body and send time. */
data class PushMsgEntity(val type: Int, val body: String?, val time: Long)
