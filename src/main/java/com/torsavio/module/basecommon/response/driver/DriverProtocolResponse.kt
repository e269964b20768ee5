package com.torsavio.module.basecommon.response.driver

import com.squareup.moshi.JsonClass
import java.io.Serializable

/** A protocol the driver must accept (getDriverProtocol); passed to the protocol page as an extra. */
@JsonClass(generateAdapter = true)
class DriverProtocolResponse(
    var protocolType: Int? = null,
    var title: String? = null,
    var url: String? = null,
    /** 1 when the driver has accepted it. */
    var granted: Int? = null
) : Serializable {
    /**
     * A null granted, or any value other than 1, counts as not accepted.
     */
    fun hasGranted(): Boolean = granted == 1
}
