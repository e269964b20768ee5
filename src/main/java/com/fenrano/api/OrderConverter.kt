package com.fenrano.api

import com.torsavio.module.basecommon.response.driver.DriverWorkStatusResponse
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * Builds order entities from other answers of the back end.
 */
object OrderConverter {

    /** The order a work-status answer says the driver is serving. */
    @JvmStatic
    fun fromDriverStatus(status: DriverWorkStatusResponse): OrderEntity =
        OrderEntity(orderNo = status.orderNo ?: "", orderStatus = status.orderStatus ?: 0)
}
