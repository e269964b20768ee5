/*
 * Converts meter distances to kilometer BigDecimals and labels them in meters or kilometers, and
 * turns a count of seconds into mm:ss or hh:mm:ss text. The distance label calls the BigDecimal
 * overload, and the clock text uses the private zero-padding helper.
 */
package com.bralevex.library.util.base

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import java.math.BigDecimal

object ConvertUtil {

    /**
     * 将米转换为千米
     */
    @NonNull
    fun convertMeter2Km(@Nullable meter: String?): BigDecimal {
        if (meter != null) {
            // BigDecimal parses the text, so non-numeric input throws NumberFormatException;
            // "1234" becomes 1.234, then rounds up to 1.24.
            return BigDecimal(meter).divide(BigDecimal(1000)).setScale(2, BigDecimal.ROUND_UP)
        }
        return BigDecimal.ZERO
    }

    /**
     * 将米转换为千米
     * 1位小数点
     */
    @NonNull
    fun convertMeter2Km(@Nullable meter: BigDecimal?): BigDecimal {
        if (meter != null) {
            // Half-up at one decimal, e.g. 1250 becomes 1.25, then 1.3.
            return meter.divide(BigDecimal(1000)).setScale(1, BigDecimal.ROUND_HALF_UP)
        }
        return BigDecimal.ZERO
    }

    /**
     * 将米转换长度距离
     * ?xx米
     * 或?x.x公里
     */
    @Nullable
    fun convertMeter2String(@Nullable meter: BigDecimal?): String? {
        return if (meter != null) {
            // Below 500 the meters are truncated, e.g. 499.9 gives 499米; from 500 the one-decimal
            // overload gives 0.5公里. Null input yields an empty string.
            if (meter < BigDecimal(500)) {
                "${meter.toInt()}米"
            } else {
                val km = convertMeter2Km(meter)
                "${km}公里"
            }
        } else {
            ""
        }
    }


    /**
     * 秒转换成时间格式
     * xx:xx:xx
     */
    @Nullable
    fun secToTime(time: Int): String? {
        var timeStr: String? = null
        var hour = 0
        var minute = 0
        var second = 0
        if (time <= 0) return "00:00" else {
            minute = time / 60
            // Under an hour the hour field is left out, e.g. 125 gives 02:05.
            if (minute < 60) {
                second = time % 60
                timeStr = unitFormat(minute) + ":" + unitFormat(second)
            } else {
                hour = minute / 60
                // A value of 360000 seconds, which is 100 hours, is capped to 99:59:59; 3725 gives
                // 01:02:05.
                if (hour > 99) return "99:59:59"
                minute %= 60
                second = time - hour * 3600 - minute * 60
                timeStr =
                    unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second)
            }
        }
        return timeStr
    }

    private fun unitFormat(i: Int): String {
        var retStr: StringBuilder? = null
        // Only 0 to 9 get a leading zero; larger and negative values are appended unpadded.
        if (i < 0 || 9 < i)
            retStr = StringBuilder().append("")
        else
            retStr = StringBuilder().append("0")
        return retStr!!.append(i).toString()
    }
}
