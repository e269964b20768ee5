package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass

/** Whether the driver must file a health report. */
@JsonClass(generateAdapter = true)
class HealthReportRuleResponse(var enable: Boolean? = null)
