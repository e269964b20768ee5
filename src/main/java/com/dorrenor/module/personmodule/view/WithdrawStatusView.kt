/*
 * Draws a vertical three-step indicator: status icons at the top, middle and bottom, joined by
 * four vertical line segments coloured by the steps' states. setStatus swaps each icon's bitmap
 * and colour, then requests a redraw. onMeasure sizes the view from the current icons plus four
 * gaps. onDraw splits whatever height it receives into icon slots and four equal segments. Until
 * setStatus is called, every icon shows the unknown image and every segment uses the unknown
 * colour.
 */
package com.dorrenor.module.personmodule.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.dorrenor.module.personmodule.R
import kotlin.math.min

class WithdrawStatusView : View {
    private var icon1: Bitmap? = null
    private var icon2: Bitmap? = null
    private var icon3: Bitmap? = null
    /**
     * measureHeight adds four of these, so under wrap-content each segment comes out exactly one
     * gap long.
     */
    private val gap: Int = SizeUtils.dp2px(20f)
    private var paint: Paint? = null
    private val strokeWidth: Int = SizeUtils.dp2px(1.5f)
    /**
     * Colours both segments above the middle icon. While null, onDraw falls back to unknownColor.
     */
    private var firstColor: Int? = null

    /**
     * color2 colours the segment just below the middle icon and color3 the last segment above the
     * bottom icon. Both fall back to unknownColor while null.
     */
    private var color2: Int? = null
    private var color3: Int? = null
    private var unknownColor: Int? = null
    private var successColor: Int? = null
    private var errorColor: Int? = null
    /**
     * Used by setStatus to decode bitmaps. Both constructors set it through initResources, which
     * keeps the non-null assertions there valid.
     */
    private var context: Context? = null

    constructor (context: Context) : super(context) {
        initResources(context)
    }

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initResources(context)
    }

    /**
     * Wrap-content and unspecified add horizontal padding to the widest icon, wrap-content within
     * the spec's size; an exact spec is used as given.
     */
    private fun measureWidth(defaultWidth: Int, measureSpec: Int): Int {
        var result = defaultWidth
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        when (specMode) {
            MeasureSpec.UNSPECIFIED -> {
                result = defaultWidth + paddingLeft + paddingRight
            }
            MeasureSpec.AT_MOST -> {
                result = min(defaultWidth + paddingLeft + paddingRight, specSize)
            }
            MeasureSpec.EXACTLY -> {
                result = specSize
            }
        }
        return result
    }

    /**
     * Non-exact specs add vertical padding plus four gaps to the summed icon heights, leaving room
     * for the four line segments; wrap-content stays within the spec's size.
     */
    private fun measureHeight(defaultHeight: Int, measureSpec: Int): Int {
        var result = defaultHeight
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        when (specMode) {
            MeasureSpec.UNSPECIFIED -> {
                result = defaultHeight + paddingTop + paddingBottom + gap * 4
            }
            MeasureSpec.AT_MOST -> {
                result = min(defaultHeight + paddingTop + paddingBottom + gap * 4, specSize)
            }
            MeasureSpec.EXACTLY -> {
                result = specSize
            }
        }
        return result
    }

    /**
     * Must run before measuring or drawing, since onMeasure and onDraw assert that the icons and
     * unknownColor are non-null.
     */
    private fun initResources(context: Context) {
        paint = Paint()
        this.context = context
        icon1 = BitmapFactory.decodeResource(context.resources, R.drawable.withdraw_status_unknow)
        icon2 = BitmapFactory.decodeResource(context.resources, R.drawable.withdraw_status_unknow)
        icon3 = BitmapFactory.decodeResource(context.resources, R.drawable.withdraw_status_unknow)
        unknownColor = ContextCompat.getColor(context, R.color.color_divider2)
        successColor = ContextCompat.getColor(context, R.color.color_withdraw_done)
        errorColor = ContextCompat.getColor(context, R.color.color_withdraw_fail)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = measuredWidth
        val height = measuredHeight

        // Icons are drawn at x = 0 regardless of padding. icon2 is centred on half the height, and
        // icon3 rests on the bottom edge.
        canvas.drawBitmap(icon1!!, 0f, 0f, paint)
        canvas.drawBitmap(icon2!!, 0f, (height / 2).toFloat() - icon2!!.height / 2f, paint)
        canvas.drawBitmap(icon3!!, 0f, height.toFloat() - icon3!!.height, paint)
        // The free height is split into four equal segments: two between icon1 and icon2, two after icon2
        val totalLineSpaceHeight = height - (icon1!!.height + icon2!!.height + icon3!!.height)
        // Integer division leaves up to 3 pixels with no line. Example: with 48 px icons and a
        // height of 384, the free space is 240 and each segment is 60. That gives segments 48 to
        // 108 and 108 to 168, icon2 at 168 to 216, segments 216 to 276 and 276 to 336, and icon3
        // at 336 to 384.
        val eachHeight = totalLineSpaceHeight / 4
        val line1Top = icon1!!.height + eachHeight
        val line1Bottom = line1Top + eachHeight
        val line2Top = line1Bottom + icon2!!.height

        // All four segments share this x, taken from the centre of the measured width rather than
        // from the icons' drawn position.
        val lineLeft = (width / 2 - strokeWidth / 2)
        paint?.strokeWidth = strokeWidth.toFloat()

        paint?.color = firstColor ?: unknownColor!!
        // Runs from icon1's bottom down one eachHeight and ends where line1Top begins. Together
        // with the next segment, it fills the space above icon2.
        canvas.drawLine(
            lineLeft.toFloat(),
            icon1!!.height.toFloat(),
            lineLeft.toFloat(),
            icon1!!.height.toFloat() + eachHeight,
            paint!!
        )

        paint?.color = firstColor ?: unknownColor!!
        canvas.drawLine(
            lineLeft.toFloat(),
            line1Top.toFloat(),
            lineLeft.toFloat(),
            line1Top.toFloat() + eachHeight,
            paint!!
        )

        // Starts at line2Top, below the middle icon, in the second step's colour.
        paint?.color = color2 ?: unknownColor!!
        canvas.drawLine(
            lineLeft.toFloat(),
            line2Top.toFloat(),
            lineLeft.toFloat(),
            line2Top.toFloat() + eachHeight,
            paint!!
        )

        // Continues straight on from the third segment, in the third step's colour.
        paint?.color = color3 ?: unknownColor!!
        canvas.drawLine(
            lineLeft.toFloat(),
            (line2Top + eachHeight).toFloat(),
            lineLeft.toFloat(),
            (line2Top + eachHeight).toFloat() + eachHeight,
            paint!!
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // setMeasuredDimension replaces the size from the super call. The result comes from the
        // current bitmaps: the widest icon sets the width, and the summed icon heights set the
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var iconWidth =
            maxOf(icon1!!.width, icon2!!.width, icon3!!.width)
        var iconsHeight = icon1!!.height + icon2!!.height + icon3!!.height
        val width: Int = measureWidth(iconWidth, widthMeasureSpec)
        val height: Int = measureHeight(iconsHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * Each argument picks one icon's bitmap and colour, and status1 also colours both segments
     * above icon2. A fresh bitmap is decoded on every call, even when a state is unchanged.
     */
    fun setStatus(status1: STATUS, status2: STATUS, status3: STATUS) {
        when (status1) {
            STATUS.unknow -> {
                icon1 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_unknow)
                firstColor = unknownColor
            }
            STATUS.error -> {
                icon1 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_error)
                firstColor = errorColor
            }
            STATUS.successed -> {
                icon1 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_ok)
                firstColor = successColor
            }
        }
        when (status2) {
            STATUS.unknow -> {
                icon2 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_unknow)
                color2 = unknownColor
            }
            STATUS.error -> {
                icon2 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_error)
                color2 = errorColor
            }
            STATUS.successed -> {
                icon2 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_ok)
                color2 = successColor
            }
        }
        when (status3) {
            STATUS.unknow -> {
                icon3 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_unknow)
                color3 = unknownColor
            }
            STATUS.error -> {
                icon3 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_error)
                color3 = errorColor
            }
            STATUS.successed -> {
                icon3 = BitmapFactory.decodeResource(context!!.resources, R.drawable.withdraw_status_ok)
                color3 = successColor
            }
        }

        // This schedules a redraw but not a re-measure, so a size change from the new bitmaps
        // appears only after the next layout pass.
        postInvalidate()
    }

    /**
     * Each state maps in setStatus to one drawable and one of the colours loaded in initResources.
     */
    enum class STATUS {
        unknow,
        successed,
        error
    }
}
