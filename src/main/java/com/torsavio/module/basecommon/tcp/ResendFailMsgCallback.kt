package com.torsavio.module.basecommon.tcp

/**
 * Result of [TcpMsgCacheModel.resendFailMsg]: true when no cached message failed again.
 */
interface ResendFailMsgCallback : StateChangeListener {
    fun onResult(isSuccess: Boolean)

    /**
     * Maps the generic listener onto onResult, so implementers write only onResult.
     */
    override fun onStateChanged(isSuccess: Boolean) = onResult(isSuccess)
}
