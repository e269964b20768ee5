package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass

/** A system message; [msgDate] in epoch millis; [contextType]/[context] route it like an [EventMessage]. */
@JsonClass(generateAdapter = true)
class SystemMessage(
    var messageNo: String? = null,
    var title: String? = null,
    var msgContent: String? = null,
    var msgDate: Long? = null,
    var isRead: Boolean = false,
    var contextType: Int? = null,
    var context: String? = null
)
