package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/** The home card: today's finished orders, amount (yuan) and online hours. */
@JsonClass(generateAdapter = true)
class TodaySummary(
    var orderCount: Int = 0,
    var amount: BigDecimal? = null,
    var time: BigDecimal? = null
)
