/*
 * Supplies the driver guard's label and a help message that names the order being served.
 */
package com.torsavio.safetyguard.ui.driver

import com.fenrano.api.GuardImpl
import com.torsavio.safetyguard.api.SafetyGuardView

/** The driver's guard. */
class DriverGuardImpl(host: SafetyGuardView) : GuardImpl(host) {

    override fun label() = "安全"

    override fun helpMessage(orderId: String) = "司机在服务订单${orderId}时发起安全求助"
}
