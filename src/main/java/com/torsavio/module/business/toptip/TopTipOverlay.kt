package com.torsavio.module.business.toptip

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import java.lang.ref.WeakReference

/** A one-line tip laid over the top of the current screen; one at a time. */
class TopTipOverlay private constructor() {

    private var tipView: WeakReference<View>? = null

    /** Shows [text] at the top of [activity], replacing a tip shown before. */
    fun show(activity: Activity, text: CharSequence) {
        hide()
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val view = TextView(activity).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC333333.toInt())
            gravity = Gravity.CENTER
            val pad = (8 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener { hide() }
        }
        root.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        tipView = WeakReference(view)
    }

    fun hide() {
        val view = tipView?.get()
        tipView = null
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    companion object {
        private val lazyInstance by lazy { TopTipOverlay() }

        @JvmStatic
        fun getInstance(): TopTipOverlay = lazyInstance
    }
}
