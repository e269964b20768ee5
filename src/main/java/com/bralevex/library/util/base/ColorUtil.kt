/*
 * Classifies a color as dark or light by weighted luminance and formats its red, green and blue
 * channels as a #rrggbb string, ignoring alpha.
 */
package com.bralevex.library.util.base

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.NonNull

object ColorUtil {

    /**
     * 判断一个颜色值是浅色还是深色
     */
    fun isColorDark(@ColorInt color: Int): Boolean {
        // Luminance weights sum to 1, so the value is dark when luminance is at most half of 255;
        // pure red gives 1 - 0.299 = 0.701, which counts as dark.
        return 1 - (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255 >= 0.5
    }

    @NonNull
    fun color2HexColor(@ColorInt color: Int): String {
        val red = Integer.toHexString(Color.red(color))
        val green = Integer.toHexString(Color.green(color))
        val blue = Integer.toHexString(Color.blue(color))

        // Padding one-digit channels keeps the result at seven characters, e.g. red 10 becomes 0a.
        return String.format("#%s%s%s", if (red.length == 1) "0$red" else red,
            if (green.length == 1) "0$green" else green,
            if (blue.length == 1) "0$blue" else blue)
    }

}
