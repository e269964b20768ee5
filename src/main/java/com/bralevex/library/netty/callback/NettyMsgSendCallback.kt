package com.bralevex.library.netty.callback

/**
 * Result of one send: `onResult { isSuccess, errorMsg -> }`. Delivered once, on a client thread.
 */
class NettyMsgSendCallback {
    private var result: ((Boolean, String?) -> Unit)? = null

    fun onResult(block: (isSuccess: Boolean, errorMsg: String?) -> Unit) {
        result = block
    }

    /**
     * Without an onResult block the result is dropped.
     */
    fun deliver(isSuccess: Boolean, errorMsg: String?) {
        result?.invoke(isSuccess, errorMsg)
    }
}
