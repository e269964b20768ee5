/*
 * Robolectric tests of the order operation screen, run against a backend built from edited data
 * and a driver location set before each test. onPickupMap starts the backend with the order's
 * status 0 replaced by 1. It then opens the screen through its route path, waits until the map
 * control reports a ready route and runs the test body; `use` closes both the backend and the
 * screen afterwards, even when a test fails. The extension properties reach the private state of
 * the map fragment, its control, the navigator and the map canvas through the reflective `field`
 * helper. The tests then check what the screen pushed into those objects.
 */
package com.dorrenor.ordermodule

import com.talrivan.driver.idleUntil
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.bralevex.library.util.storage.SPUtil
import com.dorrenor.ordermodule.fragments.OrderBDMapFragment
import com.dorrenor.ordermodule.presenter.operate.OrderMapControl
import com.dorrenor.widget.dialog.BottomDialog
import com.navkit.map.MapCanvasView
import com.navkit.nav.Navigator
import com.torsavio.library.dmap.MapManager
import com.torsavio.module.basecommon.event.IntPair
import com.torsavio.module.basecommon.response.order.OrderDetail
import org.greenrobot.eventbus.EventBus
import com.fenrano.api.timeFormat
import com.fenrano.api.DriverStateManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.runner.RunWith
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderOperationActivityTest {

    /**
     * The expected screen class, passed to `open`, which asserts that the route path resolved to
     * it.
     */
    private val op = OrderOperationActivity::class.java
    /**
     * Finds the map fragment by its tag; the non-null cast throws if no fragment with that tag is
     * attached yet.
     */
    private val OrderOperationActivity.map get() = supportFragmentManager.findFragmentByTag(OrderBDMapFragment.TAG) as OrderBDMapFragment
    private val OrderBDMapFragment.control get() = field<OrderMapControl>("mapControl")
    /**
     * The navigator and the canvas both come from the same private MapManager held by the control,
     * so they belong to one map.
     */
    private val OrderBDMapFragment.nav get() = control.field<MapManager>("map").field<Navigator>("navigator")
    private val OrderBDMapFragment.canvas get() = control.field<MapManager>("map").field<MapCanvasView>("mapView")
    private fun OrderOperationActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun OrderOperationActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Drains the main looper after the click, so work the click posted has run before the next
     * assertion.
     */
    private fun OrderOperationActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** OR2003's trip map once its first route is ready: on its way to the pickup point (status 1), the driver 1 km off. */
    private fun onPickupMap(test: (OrderOperationActivity, OrderBDMapFragment) -> Unit) =
        backend("\"orderNo\": \"OR2003\", \"orderStatus\": 0" to "\"orderNo\": \"OR2003\", \"orderStatus\": 1").use {
            open("/order/operation", "OR2003", op).use {
                val a = it.get()
                // The route is calculated asynchronously, so the test body must not start before
                // the control reports it ready.
                idleUntil { a.map.control.isRouteReady() }
                test(a, a.map)
            }
        }

    /**
     * The order number defaults to "S" plus the status: order(3) is "S3" and order(null) is
     * "Snull". The start point is 39.9834, 116.3164 and the end point is 39.9999, 116.2755;
     * passing startLat "0" gives an order the screen rejects.
     */
    private fun order(status: Int?, no: String = "S$status", startLat: String = "39.9834") = OrderDetail(no, orderStatus = status, source = 1,
        startLat = startLat, startLon = "116.3164", endLat = "39.9999", endLon = "116.2755", driverArriveTime = "0")

    @Before
    fun driverNearbyNoAutoNavigation() {
        // Same longitude as the pickup point and 0.009° further north, which is about 1 km (0.009
        // × 111 km).
        locate(39.9924, 116.3164)
        // Clearing the navigation settings leaves automatic navigation off unless a test stores
        // its own setting first.
        SPUtil.putString("nav_setting_config", null)
    }

    /** The route line runs from the first point to the second (lat, lon each). */
    private fun assertRoute(f: OrderBDMapFragment, vararg ends: Double) = f.control.field<MapCanvasView.Polyline>("routeLine").points
        .let { assertArrayEquals(ends, doubleArrayOf(it.first().lat, it.first().lon, it.last().lat, it.last().lon), 1e-9) }

    @Test
    fun feedsTheOrderToTheMapAndOpensNavigationOnItsOwn() {
        // Turns automatic navigation on before the screen opens, so the first route is followed by
        // navigation without any tap.
        SPUtil.putString("nav_setting_config", """{"isAutoOpenNavigation":true}""")
        onPickupMap { a, f ->
            assertEquals("OR2003" to 1, f.nav.orderId to f.nav.mode)
            assertEquals("去接乘客", a.text(R.id.tv_operate_title))
            assertEquals("中关村", a.text(R.id.tv_operate_start))
            // Before pickup, the route runs from the driver's location to the pickup point.
            assertRoute(f, 39.9924, 116.3164, 39.9834, 116.3164)
            // Advances both the wall clock and the looper by 3 s, so the delayed automatic start
            // has run.
            later(3000)
            assertTrue(f.nav.isNavigating)
            assertFalse(a.shown(R.id.ll_order_panel))
            assertTrue(a.shown(R.id.ll_nav_bar))
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(a) // back from a call: the order reloads, same status
            idle()
            // A reload with an unchanged status must leave the running navigation alone.
            assertTrue(f.nav.isNavigating)
        }
    }

    @Test
    fun startsNavigationOnlyOnACalculatedRoute() {
        // A manual clock for the computation scheduler: the location check scheduled after a route
        // runs only when the test advances it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try { onPickupMap { a, f ->
            f.setOrderDetail(order(2, "OR2003"))
            a.tap(R.id.rl_start_nav)
            assertEquals("路线规划未成功，请稍后再试", ShadowToast.getTextOfLatestToast())
            idleUntil { f.control.isRouteReady() }
            // Lets the delayed recentre run; the expected padding is 100 px on three sides and 100
            // px plus 120 dp at the bottom.
            later(600)
            val recentred = Rect(100, 100, 100, ConvertUtils.dp2px(120f) + 100)
            assertEquals(recentred, f.canvas.field("padding"))
            f.canvas.setMapPadding(null) // the map moved: the location check 10 s after the route recentres it
            clock.advanceTimeBy(10, TimeUnit.SECONDS)
            // The check fired by the 10 s advance restores the recentre padding, which proves the
            // check ran.
            idleUntil { f.canvas.field<Rect>("padding") == recentred }
            a.tap(R.id.rl_start_nav)
            // With a ready route the same button starts navigation and then hides itself.
            assertTrue(f.nav.isNavigating)
            assertFalse(a.shown(R.id.rl_start_nav))

            // Start latitude "0" gives no usable pickup point, so the screen shows its error alert
            // instead of a route.
            f.setOrderDetail(order(1, "OR2003", startLat = "0"))
            assertEquals("订单信息异常，请重试或退出", awaitAlert())
            val zero = dialog()
            zero.click(R.id.btn_positive) // the order is loaded again: still no route, asked again
            assertEquals("订单信息异常，请重试或退出", awaitAlert())
            // The retry builds a new dialog rather than reusing the first one.
            assertTrue(zero !== dialog())
            dialog().click(R.id.btn_negative)
            // The negative button leaves the trip and returns to the home screen.
            assertEquals(HOME, awaitStarted().component!!.className)

            // opened before the first fix: no route to the pickup point until a fix and a retry
            DriverStateManager::class.java.getDeclaredField("lastLocation").apply { isAccessible = true }.set(DriverStateManager.getInstance(), null)
            open("/order/operation", "OR2003", op).use {
                val b = it.get()
                // Without a saved driver location there is no route start, so the alert appears as
                // soon as the screen opens.
                assertEquals("订单信息异常，请重试或退出", awaitAlert())
                locate(39.9924, 116.3164)
                dialog().click(R.id.btn_positive)
                idleUntil { b.map.control.isRouteReady() }
                assertRoute(b.map, 39.9924, 116.3164, 39.9834, 116.3164)
                b.tap(R.id.rl_start_nav)
                assertTrue(b.map.nav.isNavigating)
            }
        } } finally {
            // Puts the default schedulers back even if an assertion failed, so later tests do not
            // run on the frozen clock.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun controlsActOnTheMap() = onPickupMap { a, f ->
        a.tap(R.id.iv_call)
        // The call button dials a masked number taken from the order.
        assertEquals("tel:138****4444", startedIntent().data.toString())
        a.tap(R.id.tv_menu)
        assertTrue(dialog() is BottomDialog)
        dialog().click(R.id.ll_order_detail)
        assertEquals("OR2003", startedIntent().getStringExtra("ORDER_NO_EXTRA"))
        a.tap(R.id.toggle_nav_route)
        // One tap on the route toggle leaves the control's private overview flag false.
        assertFalse(f.control.field("overview"))
        a.tap(R.id.toggle_traffic)
        assertTrue(f.canvas.trafficEnabled)
        a.findViewById<CheckBox>(R.id.toggle_bridge).isChecked = true
        // Checking the bridge box passes exactly one road hint, bridge set to 1, to the navigator.
        assertEquals(mapOf(MapManager.ROAD_BRIDGE to 1), f.nav.roadHints)
        a.findViewById<CheckBox>(R.id.toggle_road_type).isChecked = true
        assertEquals(1, f.nav.roadHints[MapManager.ROAD_TYPE])
        // An IntPair event on the default bus carries 2500 m and 7 min; after the looper drains,
        // the text shows 2.5 km.
        EventBus.getDefault().post(IntPair(2500, 7))
        idle()
        assertEquals("剩余2.5公里 约7分钟", a.text(R.id.tv_route_info))
    }

    /** Rules: when navigation is set up again, which status schedules auto navigation, where routes run, the recentre padding. */
    @Test
    fun statusDecidesNavigationRouteAndPadding() = onPickupMap { a, f ->
        val steps = mutableListOf<Int>()
        // Statuses run 1, 2, 3, 3, 1, so the block below runs only before the final 1, after both
        // status 3 orders.
        for (status in listOf(1, 2, 3, 3, 1)) {
            if (status == 1 && steps.size > 0) {
                a.tap(R.id.gps_point)
                assertEquals(Rect(), f.canvas.field("padding"))
                // The navigator still holds "S3" in mode 4 from the status 3 orders when the
                // status goes back to 1.
                assertEquals("S3" to 4, f.nav.orderId to f.nav.mode)
            }
            f.setOrderDetail(order(status))
            // The expected flags are 1, 1, 3, 3, 3: statuses 1 and 2 give 1, and once status 3 has
            // given 3 it stays 3, even after returning to status 1.
            steps += f.field<Int>("stepFlags")
            idleUntil { f.control.isRouteReady() }
            if (status == 2) {
                // At status 2 the navigator keeps "OR2003" although the new order is numbered
                // "S2".
                assertEquals("OR2003", f.nav.orderId)
                assertRoute(f, 39.9834, 116.3164, 39.9999, 116.2755)
                val end = BitmapFactory.decodeResource(a.resources, R.drawable.ic_location_ending_point)
                assertTrue(f.control.field<MapCanvasView.Marker>("endMarker").bitmap!!.sameAs(end))
                // driverArriveTime "0" is formatted into the arrival marker's label.
                assertEquals("${timeFormat(0)} 到达", f.control.field<MapCanvasView.Marker>("arrivalMarker").label)
            }
        }
        assertEquals(listOf(1, 1, 3, 3, 3), steps)
        assertTrue("status 3's first route went to the activity", f.field("navOpened"))
        // Back at status 1 the route again runs from the driver to the pickup point, and the
        // arrival marker is removed.
        assertRoute(f, 39.9924, 116.3164, 39.9834, 116.3164)
        assertNull(f.control.field("arrivalMarker"))

        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saves the active network so it can be restored after the offline case.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        f.setOrderDetail(order(null))
        // Without a network, an order with no status must not close the screen.
        assertFalse(a.isFinishing)
        shadowOf(cm).setActiveNetworkInfo(network)
        f.setOrderDetail(order(null))
        assertTrue(a.isFinishing)
    }
}
