package com.torsavio.module.basecommon.entity

import com.squareup.moshi.JsonClass

/** A message pushed to the driver (push intent extra or TCP), routed by MessageRouter. */
@JsonClass(generateAdapter = true)
class MessageEntity(
    var messageNo: String? = null,
    var title: String? = null,
    var summary: String? = null,
    var coverPicture: String? = null,
    var contextType: Int? = null,
    var context: String? = null,
    var messageTime: Long? = null
)
