package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass

/** A home-grid tool: [appCode] says how it opens, [skipId] what (page code or URL). */
@JsonClass(generateAdapter = true)
class QueryToolsResponse(
    var name: String? = null,
    var icon: String? = null,
    var appCode: Int? = null,
    var skipId: String? = null
)
