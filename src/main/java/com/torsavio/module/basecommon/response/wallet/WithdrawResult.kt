package com.torsavio.module.basecommon.response.wallet

import com.squareup.moshi.JsonClass

/**
 * A withdrawal the server accepted: [status] is one of the STATUS_
 * constants, [remark] the reason when it failed.
 */
@JsonClass(generateAdapter = true)
data class WithdrawResult(val status: Int? = null, val remark: String? = null) {
    /**
     * status is nullable: a missing status matches none of these.
     */
    companion object {
        const val STATUS_PROCESSING = 0
        const val STATUS_ARRIVED = 1
        const val STATUS_FAILED = 2
    }
}
