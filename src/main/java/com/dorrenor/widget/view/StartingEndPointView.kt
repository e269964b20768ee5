/*
 * Draws a vertical route marker: a blue circle at the top, a column of small gray dots and a red
 * circle below them. initAttributes picks the circle radius, dot radius and dot count from
 * isBigSize and reads showEllipsis. onMeasure sizes the view from those values and stores centerX,
 * which onDraw uses to centre every circle. These fields are read with !!, so initAttributes must
 * run before the first measure.
 */
package com.dorrenor.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.fenrano.api.dp2px
import com.dorrenor.widget.R
import java.util.HashMap
import kotlin.jvm.JvmOverloads

class StartingEndPointView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSubView(mContext, attrs, defStyleAttr) {

    private var paint: Paint? = null
    private var dotCount: Int? = null //实心点的数量
    private var isBigSize: Boolean? = null
    private var showEllipsis: Boolean? = null // 是否显示省略号
    private var spacing: Int //实心点的间隙
    private var radius: Int? = null //圆的半径
    private var dotRadius: Int? = null //省略号小圆点的半径

    init {
        spacing = mContext.dp2px(4f)
    }

    private fun initPaint() {
        paint = Paint().apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawing walks down the canvas with cumulative translations, each moving to the next
        // centre; save lets restore undo them all.
        canvas?.save()

        paint?.color = ContextCompat.getColor(context, R.color.blue4)
        canvas?.translate(0f, radius!! + paddingTop.toFloat())
        canvas?.drawCircle(centerX, 0f, radius!!.toFloat(), paint!!)

        // Moves from the blue centre to the first dot centre: one radius, one gap, then one dot
        // radius.
        canvas?.translate(0f, (radius!! + spacing).toFloat() + dotRadius!!)
        paint?.color = ContextCompat.getColor(context, R.color.light_gray)

        var i = 0
        // The translations run for every dot even when showEllipsis is false, so the positions
        // stay the same and only the dots are skipped.
        while (i < dotCount!!) {
            if (i != 0) {
                canvas?.translate(0f, (spacing + 2 * dotRadius!!).toFloat())
            }
            if (showEllipsis == true) {
                canvas?.drawCircle(centerX, 0f, dotRadius!!.toFloat(), paint!!)
            }
            i++
        }

        paint?.color = ContextCompat.getColor(context, R.color.red2)
        // With the ellipsis shown, the red circle follows the last dot, then the canvas is
        // restored. Otherwise the canvas is restored and the circle is pinned to the bottom edge
        // through mHeight.
        if (showEllipsis == true) {
            // From the last dot centre it moves a dot radius, a gap and the red circle's radius.
            // With radius 3, dotRadius 1, spacing 4, four dots and no top padding, the centres
            // fall at 3, 11, 17, 23, 29 and 37.
            canvas?.translate(0f, (radius!! + spacing + dotRadius!!).toFloat())
            canvas?.drawCircle(centerX, 0f, radius!!.toFloat(), paint!!)
            canvas?.restore()
        } else {
            canvas?.restore()
            canvas?.drawCircle(centerX, mHeight - radius!!.toFloat(), radius!!.toFloat(), paint!!)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width is one circle's diameter. Height holds two circles, dotCount dots and dotCount + 1
        // gaps, so the small size at density 1 measures 6 by 12 + 8 + 20 = 40, which matches the
        // red circle's bottom at 37 + 3.
        val w = radius!! * 2
        val h = radius!! * 2 * 2 + dotCount!! * (dotRadius!! * 2) + (dotCount!!.inc() * spacing)
        setMeasuredDimension(w, h)
        centerX = w / 2f
        centerY = h / 2f
    }

    override fun initAttributes(context: Context, attrs: AttributeSet?) {
        initPaint()
        val ra = context.obtainStyledAttributes(attrs, R.styleable.StartingEndPointView)
        isBigSize = ra.getBoolean(R.styleable.StartingEndPointView_isBigSize, false)
        // showEllipsis defaults to true when the attribute is absent.
        showEllipsis = ra.getBoolean(R.styleable.StartingEndPointView_showEllipsis, true)
        if (isBigSize == true) {
            radius = context.dp2px(4f)
            dotRadius = context.dp2px(1f)
            dotCount = 6
        } else {
            radius = context.dp2px(3f)
            dotRadius = context.dp2px(1f)
            dotCount = 4
        }
        ra.recycle()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created lazily. A missing id is cached as null and looked up again on the next
     * call.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

}
