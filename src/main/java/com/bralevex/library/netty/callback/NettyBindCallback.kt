package com.bralevex.library.netty.callback

import com.bralevex.library.netty.data.NettyMsgEntity

/**
 * Link events of [com.bralevex.library.netty.protobuf.NettyProtoBufClient.bind], called on the
 * client's reader thread.
 */
class NettyBindCallback {
    /**
     * No-ops by default, so an event without a block is ignored. Calling a setter again replaces
     * its block.
     */
    internal var onBindSuccess: () -> Unit = {}
    internal var onBindFail: () -> Unit = {}
    internal var onAuthError: () -> Unit = {}
    /**
     * Runs inside the read loop: nothing more is read until it returns.
     */
    internal var onMessage: (NettyMsgEntity) -> Unit = {}
    internal var onClose: () -> Unit = {}

    /** The server accepted the auth content; the link is usable. */
    fun bindSuccess(block: () -> Unit) { onBindSuccess = block }

    /** Connecting failed, or the link dropped before the auth result. The client retries. */
    fun bindFail(block: () -> Unit) { onBindFail = block }

    /** The server refused the auth content. The client closes and stops retrying. */
    fun authError(block: () -> Unit) { onAuthError = block }

    /** A message pushed by the server. */
    fun messageReceived(block: (NettyMsgEntity) -> Unit) { onMessage = block }

    /** An authenticated link dropped. The client retries unless unbound. */
    fun close(block: () -> Unit) { onClose = block }
}
