package com.fenrano.api

import android.content.Context
import android.view.View

/** dp to whole pixels for this context's screen density, rounded to nearest. */
fun Context.dp2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/** Sets [action] as this view's click listener. */
fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}
