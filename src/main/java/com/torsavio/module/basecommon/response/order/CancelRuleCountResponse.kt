package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/** Cancels left under a rule: [category] 0 per day, else per week. */
@JsonClass(generateAdapter = true)
class CancelRuleCountResponse(var count: Int? = null, var category: Int? = null)
