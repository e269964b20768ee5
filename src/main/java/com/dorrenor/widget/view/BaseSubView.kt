package com.dorrenor.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Base of the self-drawn views: reads the subclass's attributes while constructing and keeps the
 * current size and centre for drawing.
 */
abstract class BaseSubView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * All four stay 0 until the first layout.
     */
    var mWidth = 0f
    var mHeight = 0f
    var centerX = 0f
    var centerY = 0f

    /**
     * A value that initAttributes puts in a subclass property with its own initialiser is
     * overwritten when that initialiser runs afterwards.
     */
    init {
        initAttributes(context, attrs)
    }

    /** Runs from the base constructor, before the subclass's own initialisers. */
    abstract fun initAttributes(context: Context, attrs: AttributeSet?)

    abstract fun findCachedView(id: Int): View?

    abstract fun clearCachedViews()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        mHeight = h.toFloat()
        // An odd size centres on a half pixel: a width of 101 gives 50.5.
        centerX = w / 2f
        centerY = h / 2f
    }
}
