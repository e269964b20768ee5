package com.bralevex.library.util.base

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/** Money and number conversions; amounts from the server are in fen (1/100 yuan). */
object ConvertHelper {

    /** Parses [value] as a Long; null or non-numeric text gives [default]. */
    @JvmStatic
    fun str2Long(value: String?, default: Long): Long = value?.trim()?.toLongOrNull() ?: default

    /** Fen to yuan with two decimals: "12345" gives 123.45; null or non-numeric gives 0.00. */
    @JvmStatic
    fun fen2yuanDec(fen: String?): BigDecimal {
        val value = fen?.trim()?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        return value.movePointLeft(2).setScale(2, RoundingMode.HALF_UP)
    }

    /**
     * Fen to a yuan string with two decimals; with [withSign] a positive amount gets a leading
     * "+" ("+1.50"), a negative one keeps its "-".
     */
    @JvmStatic
    fun fen2yuan(fen: String?, withSign: Boolean): String {
        val yuan = fen2yuanDec(fen)
        val text = yuan.toPlainString()
        return if (withSign && yuan.signum() > 0) "+$text" else text
    }

    /**
     * Groups the integer part in thousands with two decimals: "12345.6" gives "12,345.60".
     * Text that is not a number is returned unchanged.
     */
    @JvmStatic
    fun formatMoneySplite(amount: String): String {
        val value = amount.trim().toBigDecimalOrNull() ?: return amount
        val format = DecimalFormat("#,##0.00")
        format.roundingMode = RoundingMode.HALF_UP
        return format.format(value)
    }
}
