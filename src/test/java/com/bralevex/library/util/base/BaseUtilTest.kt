/*
 * Pins the formatting rules of the color, distance, time and regex helpers with boundary values.
 */
package com.bralevex.library.util.base

import android.graphics.Color
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class BaseUtilTest {
    @Test
    fun colorDarknessFollowsPerceivedLuminanceAndHexDropsAlpha() {
        assertTrue(ColorUtil.isColorDark(Color.RED))
        // Gray 127 counts as dark and gray 128 does not, so the darkness threshold sits between
        // them.
        assertTrue(ColorUtil.isColorDark(Color.rgb(127, 127, 127)))
        assertFalse(ColorUtil.isColorDark(Color.rgb(128, 128, 128)))
        assertFalse(ColorUtil.isColorDark(Color.YELLOW))
        // The alpha byte 0x80 is dropped and the digits come out lower case.
        assertEquals("#0a0b0c", ColorUtil.color2HexColor(0x800A0B0C.toInt()))
    }

    @Test
    fun metersRoundUpToTwoPlacesOrHalfUpToOneAndBelow500StayMeters() {
        // 1234 m is 1.234 km, rounded up to 1.24; a null string gives 0.
        assertEquals(BigDecimal("1.24"), ConvertUtil.convertMeter2Km("1234"))
        assertEquals(BigDecimal("0"), ConvertUtil.convertMeter2Km(null as String?))
        // BigDecimal input rounds half up to one place: 1.25 becomes 1.3, 1.249 becomes 1.2.
        assertEquals(BigDecimal("1.3"), ConvertUtil.convertMeter2Km(BigDecimal(1250)))
        assertEquals(BigDecimal("1.2"), ConvertUtil.convertMeter2Km(BigDecimal(1249)))
        // Below 500 the value stays in meters with the fraction cut off.
        assertEquals("499米", ConvertUtil.convertMeter2String(BigDecimal("499.9")))
        assertEquals("0.5公里", ConvertUtil.convertMeter2String(BigDecimal(500)))
        assertEquals("", ConvertUtil.convertMeter2String(null))
    }

    @Test
    fun secToTimeShowsMinutesUnderAnHourAndCapsAt100Hours() {
        assertEquals("00:00", ConvertUtil.secToTime(0))
        assertEquals("02:05", ConvertUtil.secToTime(125))
        assertEquals("59:59", ConvertUtil.secToTime(3599))
        assertEquals("01:00:00", ConvertUtil.secToTime(3600))
        assertEquals("99:59:59", ConvertUtil.secToTime(359999))
        // 359999 s is 99:59:59, and larger values stay there.
        assertEquals("99:59:59", ConvertUtil.secToTime(360000))
    }

    @Test
    fun firstNumberSkipsLoneZerosAndMatchesAreCollectedInOrder() {
        assertEquals("12.5", RegexUtil.findFirstNumber("距离12.5公里"))
        assertEquals("0.05", RegexUtil.findFirstNumber("0 到 0.0 之后 0.05"))
        // Lone zeros like 0 and 0.0 are skipped, and a leading zero is dropped from 0305.
        assertEquals("305", RegexUtil.findFirstNumber("0305室"))
        assertNull(RegexUtil.findFirstNumber("0 和 0.0"))
        assertEquals(listOf("12", "7"), RegexUtil.getMatches("\\d+", "订单12共7人"))
        assertEquals(emptyList<String>(), RegexUtil.getMatches(null, "12"))
    }
}
