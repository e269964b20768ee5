package com.dorrenor.widget.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Bottom panel that can be pulled down by up to its content height (the part that may be folded
 * away) and, when let go, springs to fully open or folded, whichever is nearer.
 */
class ReBoundFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * 0 disables pulling: touches then go to the children and the plain FrameLayout handling.
     */
    private var contentHeight = 0f
    private var downY = 0f
    private var lastY = 0f

    fun setContentHeight(height: Float) {
        // A negative height counts as 0. Shrinking pulls the panel up so it never sits further
        // down than its foldable part.
        contentHeight = height.coerceAtLeast(0f)
        if (translationY > contentHeight) translationY = contentHeight
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates, because translationY moves this view, and local
                // coordinates would shift with it.
                downY = ev.rawY
                lastY = ev.rawY
            }
            // A vertical pull past the touch slop takes the gesture from the children.
            MotionEvent.ACTION_MOVE -> if (contentHeight > 0 && abs(ev.rawY - downY) > touchSlop) {
                // Dragging starts from here, so the panel doesn't jump by the slop.
                lastY = ev.rawY
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (contentHeight <= 0) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops a running spring, so the drag starts where the panel is.
                animate().cancel()
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // 0 is fully open and contentHeight is folded.
                translationY = (translationY + event.rawY - lastY).coerceIn(0f, contentHeight)
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Snaps to the nearer end. With contentHeight 300, letting go at 160 folds to 300
                // and at 150 opens to 0.
                val target = if (translationY > contentHeight / 2) contentHeight else 0f
                animate().translationY(target).setDuration(200).start()
            }
        }
        // Returning true keeps the rest of the gesture coming here.
        return true
    }
}
