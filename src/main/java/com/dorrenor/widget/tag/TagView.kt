package com.dorrenor.widget.tag

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A small text label (e.g. an order's tag) framed by a rounded outline in its text colour, unless
 * the layout gives it a background of its own.
 */
class TagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // A background from the layout or a style wins, and then neither the outline nor the
        // padding is applied.
        if (background == null) {
            val density = resources.displayMetrics.density
            background = GradientDrawable().apply {
                cornerRadius = 2 * density
                // Stroke is 1 dp truncated to whole pixels, at least 1 (density 2.75 gives 2 px).
                // The colour is read once, so a later setTextColor leaves the outline unchanged.
                setStroke(density.toInt().coerceAtLeast(1), currentTextColor)
            }
            // Padding is added only when none is given. At density 3 that is 12 px sideways and 3
            // px vertically.
            if (paddingLeft == 0 && paddingTop == 0) {
                val h = (4 * density).toInt()
                setPadding(h, h / 4, h, h / 4)
            }
        }
    }
}
