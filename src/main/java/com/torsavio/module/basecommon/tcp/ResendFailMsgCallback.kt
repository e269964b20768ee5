package com.torsavio.module.basecommon.tcp

/**
 * Result of [TcpMsgCacheModel.resentFailMsg]: true when no cached message failed again.
 */
interface ResendFailMsgCallback : StateChangeListener {
    fun onResult(isSuccess: Boolean)

    override fun onStateChanged(isReconnecting: Boolean) = onResult(isReconnecting)
}
