package com.torsavio.module.basecommon.response.home

import com.squareup.moshi.JsonClass

/** A message's full text; [content] is HTML. */
@JsonClass(generateAdapter = true)
class MessageDetail(
    var messageNo: String? = null,
    var title: String? = null,
    var content: String? = null
)
