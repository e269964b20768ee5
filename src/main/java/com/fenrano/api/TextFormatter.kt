package com.fenrano.api

/**
 * Text shaping for logs, uploads and speech.
 */
object TextFormatter {

    /** [text], or "" for null. */
    @JvmStatic
    fun safeText(text: String?): String = text ?: ""

    /**
     * Spells out the four digits after "尾号" one by one ("尾号1234" becomes "尾号1 2 3 4"), so
     * speech reads the phone tail as digits rather than as a number.
     */
    @JvmStatic
    fun forSpeech(text: String): String =
        Regex("尾号(\\d{4})").replace(text) { "尾号" + it.groupValues[1].toList().joinToString(" ") }
}
