/*
 * Pins ConvertHelper's money formatting: fen strings become two-decimal yuan, signed only when
 * asked, and yuan strings gain comma thousand separators.
 */
package com.bralevex.library.util.base

import org.junit.Assert.assertEquals
import org.junit.Test

class ConvertHelperTest {
    @Test
    fun fenBecomesYuanWithTwoDecimalsAndASignForIncome() {
        assertEquals("123.45", ConvertHelper.fen2yuanDec("12345").toString())
        assertEquals("0.05", ConvertHelper.fen2yuan("5", false))
        assertEquals("+85.40", ConvertHelper.fen2yuan("8540", true))
        assertEquals("-200.00", ConvertHelper.fen2yuan("-20000", true))
        // A null amount yields an unsigned zero even with the sign flag on.
        assertEquals("0.00", ConvertHelper.fen2yuan(null, true))
    }

    @Test
    fun moneyIsSplitInThousands() {
        assertEquals("1,234,567.80", ConvertHelper.formatMoneySplite("1234567.8"))
        assertEquals("999.00", ConvertHelper.formatMoneySplite("999"))
        assertEquals("-12,000.00", ConvertHelper.formatMoneySplite("-12000"))
    }
}
