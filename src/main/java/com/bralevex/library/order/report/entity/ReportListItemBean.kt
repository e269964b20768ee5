package com.bralevex.library.order.report.entity

import java.io.Serializable

/** The order a report is made for, handed to the report editor. */
data class ReportListItemBean(
    val orderNo: String? = null,
    val orderCreateTime: String? = null,
    val originAddress: String? = null,
    val destinationAddress: String? = null
) : Serializable
