package com.torsavio.module.basecommon.response.wallet

import com.squareup.moshi.JsonClass

/**
 * One wallet transaction. [funds] in fen, negative for an expense; [createdAt] epoch millis;
 * [sourceNo] the order it came from, if any.
 */
@JsonClass(generateAdapter = true)
class Bill(
    var transactionsNo: String? = null,
    var funds: String? = null,
    var typeName: String? = null,
    var frozenStatusShow: String? = null,
    var createdAt: String? = null,
    var sourceNo: String? = null,
    var remark: String? = null
)
