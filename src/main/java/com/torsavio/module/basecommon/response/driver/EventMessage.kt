package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass

/**
 * A routable message: [contextType] 0 opens detail [messageNo], 1 opens URL [context],
 * 2 opens page number [context].
 */
@JsonClass(generateAdapter = true)
class EventMessage(
    var messageNo: String? = null,
    var title: String? = null,
    var summary: String? = null,
    var coverPicture: String? = null,
    var contextType: Int? = null,
    var context: String? = null,
    var messageTime: Long? = null
)
