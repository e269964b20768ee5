package com.fenrano.api

import com.torsavio.safetyguard.api.SafetyGuardView

/** The passenger's guard. */
class PassengerGuardImpl(host: SafetyGuardView) : GuardImpl(host) {

    override fun label() = "安全中心"

    override fun helpMessage(orderId: String) = "乘客在订单${orderId}中发起安全求助"
}
