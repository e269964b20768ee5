package com.torsavio.module.basecommon.response.order

import com.squareup.moshi.JsonClass

/** What the driver earns on one order: the total and its parts (amounts in yuan). */
@JsonClass(generateAdapter = true)
class BillDetail(
    var orderNo: String? = null,
    var totalAmount: String? = null,
    var items: List<Item>? = null
) {
    /**
     * Moshi codegen makes adapters only for annotated classes, so the nested class needs its own
     * annotation.
     */
    @JsonClass(generateAdapter = true)
    class Item(var name: String? = null, var amount: String? = null)
}
