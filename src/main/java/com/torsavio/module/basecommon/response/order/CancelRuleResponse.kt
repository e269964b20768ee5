package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/**
 * The driver's cancel rule. [enable] 1 lets him cancel; [unaccountable] 1 lets a long wait near
 * the pickup point cancel without counting against him ([unaccountableRule]).
 */
@JsonClass(generateAdapter = true)
class CancelRuleResponse(
    var ruleId: Long? = null,
    var enable: Int? = null,
    var unaccountable: Int? = null,
    var unaccountableRule: UnaccountableRule? = null
) {
    /** Minutes waited at least, within metres of the pickup point. */
    @JsonClass(generateAdapter = true)
    class UnaccountableRule(var maxWaitingTime: Int? = null, var maxWaitingDistance: Int? = null)
}
