package com.bralevex.library.tts.config

/**
 * The speech engine's account (app id, key, secret, serial number) as the build info stores it.
 * The platform engine needs no account; [debug] turns on logging of every utterance.
 */
data class TtsConfig(
    val appId: String?,
    val appKey: String?,
    val appSecret: String?,
    val sn: String?,
    val debug: Boolean = false
)
