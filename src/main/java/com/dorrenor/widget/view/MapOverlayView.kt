/*
 * Draws a location marker: an icon bitmap at the view's origin and, 5 dp below it, a second bitmap
 * rendered from a shape drawable and centred under the icon. initAttributes decodes a default icon
 * and the shape, and setting mBitmapOverlayRes replaces the icon. Both bitmaps are recycled on
 * detach and rebuilt on the next attach. The measured size comes from the bitmaps' dimensions plus
 * padding.
 */
package com.dorrenor.widget.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.fenrano.api.dp2px
import com.dorrenor.widget.R
import java.util.HashMap
import kotlin.jvm.JvmOverloads
import kotlin.math.max

class MapOverlayView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSubView(mContext, attrs, defStyleAttr) {

    private var spacing: Int
    private var paint: Paint? = null
    private var iconBitmap: Bitmap? = null
    private var shapeBitmap: Bitmap? = null

    init {
        spacing = context.dp2px(5f)
    }

    private fun initPaint() {
        paint = Paint().apply {
            isAntiAlias = true
        }
    }

    @DrawableRes
    var mBitmapOverlayRes: Int? = null
        set(value) {
            field = value
            // Only a non-null resource decodes a new icon and redraws; assigning null keeps the
            // current icon bitmap.
            value?.let {
                iconBitmap = BitmapFactory.decodeResource(resources, it)
                invalidate()
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A detach recycled the bitmaps: a view attached again decodes them anew.
        if (shapeBitmap?.isRecycled == true) {
            initAttributes(context, null)
            // Assigning the property to itself reruns its setter, so a custom icon is decoded over
            // the default one that initAttributes just loaded; with no resource set, the default
            // stays.
            mBitmapOverlayRes = mBitmapOverlayRes
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycled bitmaps cannot be drawn again, so onAttachedToWindow checks shapeBitmap to know
        // it must rebuild both.
        iconBitmap?.recycle()
        shapeBitmap?.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        iconBitmap?.let {
            canvas?.drawBitmap(it, 0f, 0f, paint)
        }
        shapeBitmap?.let {
            // The shape is centred horizontally on the icon and placed spacing pixels below it: an
            // icon 40 px wide and 60 px high, a 20 px shape and spacing 15 give x = 10, y = 75.
            canvas?.drawBitmap(
                it,
                ((iconBitmap!!.width - shapeBitmap!!.width) / 2).toFloat(),
                ((iconBitmap!!.height + spacing).toFloat()),
                paint
            )
        }
    }

    /**
     * spacing is counted even when either bitmap is null, so an empty view is still spacing plus
     * padding tall.
     */
    private val contentHeight: Int
        get() = (iconBitmap?.height ?: 0) + spacing + (shapeBitmap?.height ?: 0) + paddingTop +
                paddingBottom

    private val contentWidth: Int
        get() = (iconBitmap?.width ?: 0) + paddingStart + paddingEnd

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val modeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val modeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)

        when (modeWidth) {
            // Width follows the icon alone. An EXACTLY spec smaller than the content is widened:
            // an exact 50 px against a 60 px icon with no padding measures 60.
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> mWidth = contentWidth.toFloat()
            MeasureSpec.EXACTLY -> mWidth = max(specWidth, contentWidth).toFloat()
        }

        when (modeHeight) {
            MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> mHeight = contentHeight.toFloat()
            MeasureSpec.EXACTLY -> mHeight = max(specHeight, contentHeight).toFloat()
        }

        // mWidth and mHeight are kept as floats on the view and truncated to whole pixels here.
        setMeasuredDimension(mWidth.toInt(), mHeight.toInt())
    }

    override fun initAttributes(context: Context, attrs: AttributeSet?) {
        initPaint()
        iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_location_starting_point)
        shapeBitmap = createBitmapFromDrawable(ContextCompat.getDrawable(context, R.drawable.shape_blue_location)!!)
    }

    private fun createBitmapFromDrawable(drawable: Drawable): Bitmap {
        // A drawable that reports itself opaque is rendered to RGB_565, which has no alpha
        // channel; any other opacity keeps alpha in ARGB_8888. Intrinsic width and height must be
        // positive, since Bitmap.createBitmap rejects zero or negative sizes.
        val bitmap = if (drawable.opacity != PixelFormat.OPAQUE)
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        else
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.RGB_565
            )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on the first lookup. A missing id stores null, which reads back as a
     * miss, so findViewById runs again on every later call for that id.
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
