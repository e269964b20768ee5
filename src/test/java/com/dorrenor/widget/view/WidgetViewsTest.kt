/*
 * Tests custom widgets by laying them out at xhdpi, drawing them into bitmaps and sampling pixels,
 * or by driving them with touch events and real screens. `sized` measures a view, exactly where a
 * size is given and otherwise unconstrained, then lays it out at the origin; `drawn` paints it
 * into a bitmap of that size. `findMap` searches the view tree for the map canvas. The tests cover
 * the start and end point marker, the car location marker, the rating stars, the map overlay and
 * the home bar's work buttons.
 */
package com.dorrenor.widget.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.location.common.entity.VenusLocation
import com.dorrenor.ordermodule.OrderDetailActivity
import com.dorrenor.ordermodule.OrderOperationActivity
import com.dorrenor.widget.R
import com.fenrano.api.DriverStateManager
import com.navkit.map.MapCanvasView
import com.talrivan.driver.TestServer
import com.talrivan.driver.idleUntil
import com.torsavio.module.basecommon.utils.location.LocationLiveData
import com.torsavio.module.business.ui.activity.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** xhdpi: 1 dp is 2 px, so the small shapes cover whole pixels. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetViewsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun color(id: Int) = app.getColor(id)

    private fun View.drawn(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    private fun <T : View> T.sized(width: Int = 0, height: Int = 0) = apply {
        // A size of 0 means unconstrained, so the view picks its own measured size.
        fun spec(size: Int) = View.MeasureSpec.makeMeasureSpec(size, if (size > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.UNSPECIFIED)
        measure(spec(width), spec(height))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    /**
     * A depth-first search that returns the first map canvas found, or null when the tree has
     * none.
     */
    private fun View.findMap(): MapCanvasView? = this as? MapCanvasView ?: (this as? ViewGroup)?.let { group ->
        (0 until group.childCount).asSequence().mapNotNull { group.getChildAt(it).findMap() }.firstOrNull()
    }

    @Test
    fun orderDetailMarksStartAndEndAddressesWithTheSmallPointView() {
        Robolectric.buildActivity(OrderDetailActivity::class.java).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            val marker = activity.findViewById<StartingEndPointView>(R.id.start_end_point)
            // The marker must sit entirely to the left of both address texts.
            assertTrue(marker.right <= activity.findViewById<View>(R.id.tv_start_address).left)
            assertTrue(marker.right <= activity.findViewById<View>(R.id.tv_end_address).left)
            // Default attributes: 3 dp circles and four 1 dp dots in 6 x 40 dp.
            assertEquals(listOf(12, 80), listOf(marker.width, marker.height))
            val bitmap = marker.drawn()
            // Sampled at the centre column: y 6 in the top circle, y 22 on a dot and y 74 in the
            // bottom circle (80 − 6).
            assertEquals(listOf(color(R.color.blue4), color(R.color.light_gray), color(R.color.red2)),
                listOf(bitmap.getPixel(6, 6), bitmap.getPixel(6, 22), bitmap.getPixel(6, 74)))
        }
    }

    @Test
    fun bigPointViewWithoutEllipsisPinsTheEndCircleToTheBottom() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.isBigSize, "true").addAttribute(R.attr.showEllipsis, "false").build()
        val view = StartingEndPointView(app, attrs).sized()
        // The big size measures 16 × 112 px, which is 8 × 56 dp.
        assertEquals(listOf(16, 112), listOf(view.width, view.height))
        val bitmap = view.drawn()
        // y 26, where the small view draws a dot, is empty without the ellipsis; the end circle is
        // centred at 104, 8 px above the bottom.
        assertEquals(listOf(color(R.color.blue4), 0, color(R.color.red2)),
            listOf(bitmap.getPixel(8, 8), bitmap.getPixel(8, 26), bitmap.getPixel(8, 104)))
    }

    @Test
    fun tripMapShowsTheDriversLocationAsCarOverBlueDot() {
        val intent = Intent(app, OrderOperationActivity::class.java).putExtra("ORDER_NO_EXTRA", "D1001")
        Robolectric.buildActivity(OrderOperationActivity::class.java, intent).setup().use { controller ->
            LocationLiveData.getInstance().locationLiveData.value = VenusLocation(30.5, 114.3)
            val map = controller.get().window.decorView.findMap()!!
            @Suppress("UNCHECKED_CAST")
            val markers = MapCanvasView::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(map) as List<MapCanvasView.Marker>
            // Takes the last marker at the driver's position, so it is the one added for this
            // location.
            val marker = markers.last { it.position.lat == 30.5 && it.position.lon == 114.3 }.bitmap!!
            val car = BitmapFactory.decodeResource(app.resources, R.drawable.ic_location_car)
            // The car, 5 dp apart, then the 8 dp dot whose bottom is the driver's place.
            assertEquals(listOf(car.width, car.height + 10 + 16), listOf(marker.width, marker.height))
            // y = car.height + 5 falls in the middle of the gap, which stays transparent.
            assertEquals(0, marker.getPixel(marker.width / 2, car.height + 5))
            // 8 px above the bottom is the centre of the 16 px dot.
            assertEquals(color(R.color.blue4), marker.getPixel(marker.width / 2, marker.height - 8))
            LocationLiveData.getInstance().locationLiveData.value = null // no stale fix for later tests
        }
    }

    @Test
    fun ratingStarTouchPicksOneToFiveStarsOnlyWhenClickable() {
        fun stars(clickable: Boolean, count: Int = 5) = RatingStar(app, Robolectric.buildAttributeSet().addAttribute(R.attr.starCount, "$count")
            .addAttribute(R.attr.clickAble, "$clickable").addAttribute(R.attr.starDistance, "10px").build()).sized(1000, 100)
        fun RatingStar.touch(action: Int, x: Float) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50f, 0))
        val picked = mutableListOf<Int>()
        // A 302 dp (604 px) band centred in 1000 px: 100 px stars from x 198, 10 px apart.
        val clickable = stars(true).apply {
            onChangeListener = object : RatingStar.OnStarChangeListener {
                override fun onStarChanged(starNumber: Int) { picked += starNumber }
            }
        }
        // x 460 falls in the third star (418 to 518 px), so it picks 3; x −50 is clamped to 1 and
        // x 2000 to 5.
        for (x in listOf(460f, -50f, 2000f)) clickable.touch(MotionEvent.ACTION_DOWN, x)
        clickable.touch(MotionEvent.ACTION_MOVE, 460f)
        // The move to 460 adds nothing and the number stays 5, so only the down events picked a
        // star here.
        assertEquals(listOf(3, 1, 5), picked)
        assertEquals(5, clickable.starNumber)
        // A non-clickable bar ignores the touch and stays at 0.
        assertEquals(0, stars(false).apply { touch(MotionEvent.ACTION_DOWN, 460f) }.starNumber)
        // Three stars: the right end is the third; seven: the seventh is reached.
        for ((count, x, star) in listOf(Triple(3, 2000f, 3), Triple(7, 760f, 7))) {
            assertEquals(star, stars(true, count).apply { touch(MotionEvent.ACTION_DOWN, x) }.starNumber)
        }
    }

    @Test
    fun mapOverlayViewDrawsAgainWhenAttachedAgain() {
        Robolectric.buildActivity(Activity::class.java).setup().use { controller ->
            val root = controller.get().findViewById<ViewGroup>(android.R.id.content)
            // Added, removed and added again, so drawing is checked after a second attach.
            val view = MapOverlayView(controller.get()).also { root.addView(it); root.removeView(it); root.addView(it) }
            val bitmap = view.sized().drawn()
            // 8 px above the bottom of the overlay, at its centre column, the blue colour must be
            // drawn.
            assertEquals(color(R.color.blue4), bitmap.getPixel(bitmap.width / 2, bitmap.height - 8))
        }
    }

    @Test
    fun homeBottomBarShowsEndWhileAtWorkAndEndStopsWork() {
        TestServer().use { server ->
            server.routes["driver/work/stop"] = TestServer.json("""{"code":0}""")
            EnvConfigManager.setBaseUrl(server.url)
            Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
                val start = controller.get().findViewById<View>(R.id.tv_start_work)
                val end = controller.get().findViewById<View>(R.id.tv_end_work)
                DriverStateManager.getInstance().setOnline()
                // The driver is set online before the bar is refreshed, so the refresh reads the
                // at-work state.
                controller.get().updateWorkStatus()
                assertEquals(listOf(View.GONE, View.VISIBLE), listOf(start.visibility, end.visibility))

                end.performClick()
                // The stop request runs asynchronously; the start button returns only after the
                // answer arrives.
                idleUntil { start.visibility == View.VISIBLE }
                assertEquals(View.GONE, end.visibility)
                // Exactly one stop request must have been sent for the single tap.
                assertEquals(1, server.hits["driver/work/stop"])
            }
        }
    }
}
