package com.dorrenor.module.personmodule.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.dorrenor.module.personmodule.R

/**
 * One label/value row: the title on the left (android:text in the layout, or setTitle), the value on
 * the right.
 */
class ItemRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val tvTitle = TextView(context)
    private val tvSubTitle = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The title comes from android:text in the layout; without that attribute it is null.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        tvTitle.text = a.getText(0)
        // The TypedArray must be recycled once it has been read.
        a.recycle()
        tvTitle.setTextColor(ContextCompat.getColor(context, R.color.gray2))
        tvSubTitle.setTextColor(ContextCompat.getColor(context, R.color.color_text_person))
        tvSubTitle.gravity = Gravity.END
        addView(tvTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Zero width with weight 1 gives the value the rest of the row, and END gravity keeps its
        // text at the right.
        addView(tvSubTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    /** Sets the value; [color] changes its text colour when given. */
    fun setSubTitle(subTitle: String?, @ColorInt color: Int? = null) {
        tvSubTitle.text = subTitle
        // A null colour keeps the previous one, so a colour once set stays until another is
        // passed.
        color?.let { tvSubTitle.setTextColor(it) }
    }
}
