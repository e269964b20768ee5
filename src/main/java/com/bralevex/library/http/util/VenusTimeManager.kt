package com.bralevex.library.http.util

/**
 * Server time: the device clock corrected by the offset learnt from the server's Date headers,
 * so times compared with the server's hold even when the device clock is off.
 */
class VenusTimeManager private constructor() {

    @Volatile
    private var offset = 0L

    val serverTime: Long
        get() = System.currentTimeMillis() + offset

    /** The server said it is [serverMillis] now. */
    fun syncServerTime(serverMillis: Long) {
        // Example: the server says 1_000_000 while the device reads 999_400, so the offset becomes
        // 600 and serverTime runs 600 ms ahead of the device. Each sync replaces the offset.
        offset = serverMillis - System.currentTimeMillis()
    }

    companion object {
        val INSTANCE = VenusTimeManager()
    }
}
