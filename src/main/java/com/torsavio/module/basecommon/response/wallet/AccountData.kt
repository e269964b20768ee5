package com.torsavio.module.basecommon.response.wallet

import com.squareup.moshi.JsonClass

/**
 * The driver's wallet: balance, frozen and withdrawable amounts in fen, the days income stays
 * frozen ([freeze]), and the bound Alipay account.
 */
@JsonClass(generateAdapter = true)
class AccountData(
    var amount: String? = null,
    var frozenAmount: String? = null,
    var canDraw: String? = null,
    var freeze: Int? = null,
    var isBindAccount: Boolean? = null,
    var alipayLoginId: String? = null
)
