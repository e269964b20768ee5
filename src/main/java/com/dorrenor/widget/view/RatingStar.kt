/*
 * Draws a row of starCount star drawables and fills the first starNumber of them, recomputing star
 * size and horizontal offset on every measure. Styled attributes supply the gap, the count, three
 * drawables and whether touches may change the rating. When touches are allowed, a touch down is
 * mapped by its x position to a star number through getStarNumberAt, clamped to 1..starCount and
 * stored in starNumber, whose setter notifies the listener and redraws. A lookup cache for views
 * by id is kept alongside.
 */
package com.dorrenor.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fenrano.api.dp2px
import com.dorrenor.widget.R
import java.util.HashMap
import kotlin.math.min

class RatingStar : View {
    private var starCount: Int = 5
    private var emptyDrawable: Drawable? = null
    private var notBadDrawable: Drawable? = null
    private var badDrawable: Drawable? = null
    private var leftOffset: Int = 0
    private val isInit: Boolean = true

    var canClick: Boolean = false

    var starNumber: Int = 0
        set(starNumber) {
            field = starNumber
            // Every assignment calls the listener before the redraw, even one that repeats the
            // current value.
            if (onChangeListener != null) {
                onChangeListener!!.onStarChanged(starNumber)
            }
            invalidate()
        }

    private var starSize: Int = 0
    private var starDistance: Int = 0

    var onChangeListener: OnStarChangeListener? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initAttributes(context, attrs)
    }

    /**
     * Boundaries fall at the midpoints of the gaps between stars. For example, with leftOffset 0,
     * starSize 40 and starDistance 10, x ≤ 45 gives 1 and x ≤ 95 gives 2. An x past the fifth
     * range gives the star under it; the caller keeps the result within starCount.
     */
    private fun getStarNumberAt(positionX: Int): Int {
        if (positionX <= leftOffset + starSize + starDistance / 2) {
            return 1
        } else if (positionX > leftOffset + starSize + starDistance / 2
            && positionX <= leftOffset + starSize * 2 + starDistance / 2 * 3
        ) {
            return 2
        } else if (positionX > leftOffset + (starSize) * 2 + starDistance / 2 * 3
            && positionX <= leftOffset + (starSize) * 3 + starDistance / 2 * 5
        ) {
            return 3
        } else if (positionX > leftOffset + starSize * 3 + starDistance / 2 * 5
            && positionX <= leftOffset + (starSize) * 4 + starDistance / 2 * 7
        ) {
            return 4
        } else if (positionX > leftOffset + starSize * 4 + starDistance / 2 * 7
            && positionX <= leftOffset + (starSize) * 5 + starDistance / 2 * 8
        ) {
            return 5
        } else {
            return (positionX - leftOffset + starDistance / 2) / (starSize + starDistance).coerceAtLeast(1) + 1
        }
    }

    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        isClickable = true
        // The !! throws if a null context reached the constructors. The typed array is recycled
        // once all values are read.
        val ra = context!!.obtainStyledAttributes(attrs, R.styleable.RatingStar)
        // The gap dimension is truncated to whole pixels.
        starDistance =
            ra.getDimension(R.styleable.RatingStar_starDistance, 0f).toInt()
        starCount = ra.getInteger(R.styleable.RatingStar_starCount, 5)
        this.emptyDrawable = ra.getDrawable(R.styleable.RatingStar_starEmpty)
        this.notBadDrawable = ra.getDrawable(R.styleable.RatingStar_starNotBad)
        this.badDrawable = ra.getDrawable(R.styleable.RatingStar_starBad)
        canClick = ra.getBoolean(R.styleable.RatingStar_clickAble, false)
        ra.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // All three drawables must be present for anything to be drawn, though only the empty and
        // filled ones are painted.
        if (notBadDrawable == null || emptyDrawable == null || badDrawable == null) {
            return
        }

        // Star i spans starSize pixels from leftOffset + (starDistance + starSize) * i, starting
        // at the top edge: with leftOffset 0, starSize 40 and starDistance 10, the third star
        // covers x 100 to 140.
        for (i in 0 until starCount) {
            emptyDrawable!!.setBounds(
                leftOffset + (starDistance + starSize) * i, 0,
                leftOffset + (starDistance + starSize) * i + starSize, starSize
            )
            emptyDrawable!!.draw(canvas)
        }

        // Filled stars are painted over the empty outlines at the same bounds, so the first
        // starNumber slots show filled.
        if (starNumber > 0) {
            notBadDrawable!!.setBounds(
                leftOffset + (starDistance + starSize) * 0, 0,
                leftOffset + (starDistance + starSize) * 0 + starSize, starSize
            )
            notBadDrawable!!.draw(canvas)

            for (i in 1 until starNumber) {
                notBadDrawable!!.setBounds(
                    leftOffset + (starDistance + starSize) * i, 0,
                    leftOffset + (starDistance + starSize) * i + starSize, starSize
                )
                notBadDrawable!!.draw(canvas)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default measurement sets the view's size. The code below only derives starSize and
        // leftOffset from the spec sizes, and onDraw and getStarNumberAt read both.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)

        // The stars are fitted into a band 302 dp wide, centred when the view is wider. At density
        // 3 the band is 906 px: a 1000 px view with starDistance 30 and five stars gives starSize
        // min(height, (906 - 120) / 5) = 157 and leftOffset 47.
        val bandWidth = context.dp2px(302f)
        if (specWidth - bandWidth > 0) {
            starSize = min(
                specHeight,
                (bandWidth - starDistance * (starCount - 1)) / starCount
            )
            leftOffset = (specWidth - bandWidth) / 2
        } else {
            // A narrower view spreads the stars over its full width, from its left edge.
            leftOffset = 0
            starSize = min(
                specHeight,
                (specWidth - starDistance * (starCount - 1)) / starCount
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without canClick the event goes to the default handling. initAttributes made the view
        // clickable, so that handling still treats the touch as a click.
        if (!canClick) {
            return super.onTouchEvent(event)
        }

        var posX = event.x.toInt()

        // Clamping keeps x within the view, so a press outside it maps to the first or the last
        // star range.
        if (posX < 0) {
            posX = 0
        }

        if (posX > measuredWidth) {
            posX = measuredWidth
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only ACTION_DOWN sets the rating; moves and ups are consumed without changing
                // it. The result is capped at starCount and a zero becomes 1, so a touch always
                // selects at least one star.
                var starNumber = min(getStarNumberAt(posX), starCount)
                if (starNumber > starCount || starNumber < 0) {
                    return true
                }
                starNumber = if (starNumber <= 0) 1 else starNumber
                this.starNumber = starNumber
            }
        }

        return true
    }

    /**
     * Receives each value assigned to starNumber, whether it came from a touch or from code.
     */
    interface OnStarChangeListener {
        fun onStarChanged(starNumber: Int)
    }


    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created lazily. An id with no view is cached as null, which counts as a miss and
     * is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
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

    fun clearCachedViews() {
        viewCache?.clear()
    }

}
