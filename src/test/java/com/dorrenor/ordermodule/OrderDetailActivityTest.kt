/*
 * Exercises OrderDetailActivity under Robolectric against a back-end stub: opening from its route,
 * what the map draws for each order, how the order status decides the masked name, status line and
 * amount, the two cancel rules, and the more menu. Each test opens the screen through the
 * /order/detail route with an order number. It polls with idleUntil, because the detail, track and
 * cancel-rule replies arrive asynchronously. The map's markers and polylines are read from
 * MapCanvasView's fields by name. The activity's showOrderDetail and onCancelRuleCount are also
 * called directly to force a status or a count.
 */
package com.dorrenor.ordermodule

import com.talrivan.driver.idleUntil
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.entity.CommonConfig
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.order.report.entity.ReportListItemBean
import com.dorrenor.ordermodule.ui.UpdateCancelReasonActivity
import com.fenrano.api.DriverStateManager
import com.navkit.map.MapCanvasView
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {

    private val detail = OrderDetailActivity::class.java

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The map canvas is the first child of the mapView container.
     */
    private val OrderDetailActivity.map get() = findViewById<ViewGroup>(R.id.mapView).getChildAt(0) as MapCanvasView
    /**
     * These getters read private state by field name, so renaming those fields in MapCanvasView
     * breaks them.
     */
    private val OrderDetailActivity.markers get() = map.field<List<MapCanvasView.Marker>>("markers")
    private val OrderDetailActivity.lines get() = map.field<List<MapCanvasView.Polyline>>("polylines")

    /** OR2003 waits for its passenger (status 2), who may cancel under the stand-in's rule. */
    private fun waiting(vararg more: Pair<String, String>) =
        backend("\"orderNo\": \"OR2003\", \"orderStatus\": 0" to "\"orderNo\": \"OR2003\", \"orderStatus\": 2, \"driverArriveTime\": \"1\"", *more)

    @Test
    fun opensFromItsRouteAndShowsTheOrder() = backend().use {
        open("/order/detail", null, detail).use {
            // Without an order number the screen shows a toast and finishes itself.
            assertEquals("订单号为空", ShadowToast.getTextOfLatestToast())
            assertTrue(it.get().isFinishing)
        }
        open("/order/detail", "OR1999", detail).use {
            val a = it.get()
            // Waiting on the start address waits for the detail reply; the other fields are
            // asserted once it shows.
            idleUntil { a.text(R.id.tv_start_address) == "北京南站" }
            assertEquals("赵先生", a.text(R.id.tv_phone_num))
            assertEquals("天坛东门", a.text(R.id.tv_end_address))
            assertEquals("21.50", a.text(R.id.tv_order_amount))
            assertTrue(a.text(R.id.tv_order_date_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
            assertEquals("实时计价", a.text(R.id.tv_marker_one_time_price))
            assertTrue(a.shown(R.id.tag_no_load))
        }
    }

    @Test
    fun drawsWhatEachStatusHas() = backend().use {
        open("/order/detail", "OR404", detail, setup = false).use {
            val a = it.get()
            // Detail and track are handed over before the activity has started, so nothing can be
            // drawn yet; the lifecycle calls below let the drawing happen.
            a.showOrderDetail(OrderDetail("OR404", orderStatus = 0, startLat = "39.9834", startLon = "116.3164", endLat = "39.9999",
                endLon = "116.2755", driverTotalAmount = "0"))
            a.showOrderTrack(OrderTrackResponse("39.9834", "116.3164", "39.9999", "116.2755",
                listOf("39.9834", "39.99", "39.9999").map { lat -> OrderTrackResponse.TrackPoint(lat, "116.3") }))
            assertTrue("drawing waits for the map", a.markers.isEmpty())
            it.start().postCreate(null).resume().visible()
            idleUntil { a.markers.size == 4 }
            // The track's three latitudes must come out as one polyline, in the order given.
            assertTrue(a.lines.any { l -> l.points.map { p -> p.lat } == listOf(39.9834, 39.99, 39.9999) })
        }
        open("/order/detail", "OR2003", detail).use {
            val a = it.get()
            idleUntil { a.lines.isNotEmpty() }
            // A waiting order shows two markers and a route estimate with its distance in km and
            // its time in minutes.
            assertEquals(2, a.markers.size)
            assertTrue(a.text(R.id.tv_itinerary_estimation_info).matches(Regex("预计行程 [0-9.]+ 公里，用时 \\d+ 分钟")))
        }
        open("/order/detail", "OR2001", detail).use {
            val a = it.get()
            idleUntil { a.lines.isNotEmpty() }
            // A finished order's line follows its track points in order, with longitudes kept
            // alongside.
            assertEquals(listOf(39.9405, 39.9321, 39.9154, 39.9087), a.lines[0].points.map { p -> p.lat })
            assertEquals(116.3554, a.lines[0].points[0].lon, 0.0)
            assertEquals("已完成", a.text(R.id.tv_order_status))
            assertEquals(ContextCompat.getColor(a, R.color.text_green), a.findViewById<TextView>(R.id.tv_order_status).currentTextColor)
        }
        open("/order/detail", "OR1998", detail).use {
            val a = it.get()
            idleUntil { a.text(R.id.tv_order_status) == "已取消" }
            // Even a cancelled order gets markers.
            assertTrue(a.markers.isNotEmpty())
        }
        val uid = DriverStateManager.getInstance().getUser().uid
        // Blanking the uid makes the map set-up fail, which raises the navigation error alert.
        DriverStateManager.getInstance().getUser().uid = ""
        open("/order/detail", "OR2001", detail).use {
            assertEquals("导航异常", awaitAlert())
            val first = dialog()
            first.click(R.id.btn_positive) // retry: initialises again, and fails again
            // Waits for a different dialog instance, because the retry shows a new dialog instead
            // of reusing the first.
            idleUntil { dialog() !== first && dialog().isShowing }
            // Restoring the uid before the second retry lets the set-up succeed and the order
            // load.
            DriverStateManager.getInstance().getUser().uid = uid
            dialog().click(R.id.btn_positive)
            idleUntil { it.get().text(R.id.tv_order_status) == "已完成" }
        }
    }

    /** Rules: who is masked, and what the status line and the amount show per status. */
    @Test
    fun statusDecidesMaskLineAndAmount() = backend().use {
        open("/order/detail", "OR2001", detail).use {
            val a = it.get()
            idleUntil { a.text(R.id.tv_order_status) == "已完成" }
            // For each status: the expected name, the status line (null when hidden) and whether
            // the amount shows. Statuses 2 and 8 mask the name, 3 hides the line, only 5 and 7
            // show the amount, and 8 shows the server's orderStatusShow text.
            for ((status, name, line, amount) in listOf(
                listOf(2, "****", "取消订单", false), listOf(3, "李女士", null, false), listOf(4, "李女士", "待收款", false),
                listOf(5, "李女士", "待支付", true), listOf(7, "李女士", "已完成", true), listOf(8, "****", "改派中", false)
            )) {
                a.showOrderDetail(OrderDetail("OR2001", orderStatus = status as Int, orderStatusShow = "改派中", passengerName = "李女士",
                    startLat = "39.9405", startLon = "116.3554", endLat = "39.9087", endLon = "116.4605", driverTotalAmount = "1"))
                // Only status 2 is waited for; the other statuses are checked as soon as
                // showOrderDetail returns.
                idleUntil { status != 2 || a.shown(R.id.tv_order_status) }
                // The status number is the assertion message, so a failure names its case.
                assertEquals("$status", name, a.text(R.id.tv_phone_num))
                assertEquals("$status", line, if (a.shown(R.id.tv_order_status)) a.text(R.id.tv_order_status) else null)
                assertEquals("$status", amount, a.shown(R.id.tv_order_amount))
            }
        }
        open("/order/detail", "OR1999", detail).use {
            val a = it.get()
            idleUntil { a.markers.size == 2 }
            // OR1999 still gets both markers.
            assertTrue("a two-point track draws no line", a.lines.isEmpty())
        }
    }

    @Test
    fun cancelsAfterConfirmingTheCountAndAsksWhy() = waiting().use {
        // Places the driver far from the pickup, so this cancel goes through the count rule.
        locate(0.0, 0.0)
        // Marks OR2003 as the current order, so the check below can see cancelling clear it.
        DriverStateManager.getInstance().setOnService(OrderEntity("OR2003", 2))
        open("/order/detail", "OR2003", detail).use {
            val a = it.get()
            idleUntil { a.shown(R.id.tv_order_status) }
            assertEquals("取消订单", a.text(R.id.tv_order_status))
            a.findViewById<View>(R.id.tv_order_status).performClick()
            assertEquals("今日还可取消2次，确定取消订单吗？", awaitAlert())
            val count = (dialog().findViewById<TextView>(R.id.tv_message).text as Spanned).let { s -> s.getSpans(0, s.length, ForegroundColorSpan::class.java) }
            // The remaining count is the only coloured span in the message, and it is red.
            assertEquals(Color.RED, count.single().foregroundColor)
            dialog().click(R.id.btn_positive)
            val next = awaitStarted()
            assertEquals(UpdateCancelReasonActivity::class.java.name, next.component!!.className)
            assertEquals("OR2003", next.getStringExtra("ORDER_NO_EXTRA"))
            // By the time the reason screen starts, the driver no longer has a current order.
            assertNull(DriverStateManager.getInstance().getCurrentOrder())
            Robolectric.buildActivity(UpdateCancelReasonActivity::class.java, next).setup().use { reason ->
                val group = reason.get().findViewById<RadioGroup>(R.id.rg_cancel_reason)
                group.check(group.getChildAt(0).id)
                reason.get().findViewById<View>(R.id.btn_submit_reason).performClick()
                // Submitting the first reason leads to the home screen.
                assertEquals(HOME, awaitStarted().component!!.className)
            }
        }
    }

    /** Rules: the waiting rule needs minutes waited (in seconds) and metres from pickup (100 by default); else the count. */
    @Test
    fun cancelRuleDecidesWaitingOrCount() = waiting("\"maxWaitingDistance\": 100" to "\"maxWaitingDistance\": null").use {
        open("/order/detail", "OR2003", detail).use {
            val a = it.get()
            val status = a.findViewById<View>(R.id.tv_order_status)
            fun tap(lat: Double): String {
                locate(lat, 116.3164)
                later(600)
                status.performClick()
                return awaitAlert().also { _ -> dialog().dismiss() }
            }
            idleUntil { a.shown(R.id.tv_order_status) }
            // 0.00135° of latitude is about 150 m north of the pickup, beyond the 100 m default,
            // so the count alert shows.
            assertEquals("今日还可取消2次，确定取消订单吗？", tap(39.9834 + 0.00135))
            // Four minutes waited, by server time, is below the five-minute limit, so even about
            // 44 m from the pickup the count alert shows.
            val fourMinutes = (VenusTimeManager.INSTANCE.serverTime - 240_000).toString()
            a.showOrderDetail(OrderDetail("OR2003", orderStatus = 2, startLat = "39.9834", startLon = "116.3164", endLat = "39.9999",
                endLon = "116.2755", driverArriveTime = fourMinutes, driverTotalAmount = "0"))
            assertEquals("今日还可取消2次，确定取消订单吗？", tap(39.9834 + 0.0004))
            a.onCancelRuleCount(true, CancelRuleCountResponse(0, 1), null)
            // With counts (0, 1) the cancel is refused with the weekly-limit toast.
            assertEquals("本周取消次数已用完，无法取消订单", ShadowToast.getTextOfLatestToast())
            a.onCancelRuleCount(true, CancelRuleCountResponse(1, 0), null)
            // After (1, 0), the passenger cancelling, posted on EventBus, must leave no dialog
            // showing.
            EventBus.getDefault().post(OrderCancelledEvent("OR2003", "乘客已取消", 9))
            idle()
            assertFalse(dialog().isShowing)

            // driverArriveTime 1 puts the arrival far in the past, so about 44 m from the pickup
            // the waiting-rule alert replaces the count alert.
            a.showOrderDetail(OrderDetail("OR2003", orderStatus = 2, startLat = "39.9834", startLon = "116.3164", endLat = "39.9999",
                endLon = "116.2755", driverArriveTime = "1", driverTotalAmount = "0"))
            locate(39.9834 + 0.0004, 116.3164)
            later(600)
            status.performClick()
            assertEquals("您已等待乘客超过5分钟，确定取消订单吗？", awaitAlert())
            dialog().click(R.id.btn_positive)
            // A waiting-rule cancel goes straight to the home screen, with no reason screen in
            // between.
            assertEquals(HOME, awaitStarted().component!!.className)
        }
    }

    @Test
    fun moreMenuAndAmountLeadOn() = backend().use {
        // The saved config supplies the customer-service number that the menu dials.
        CommonCacheModel.getInstance().saveCommonConfig(CommonConfig("4000000000"))
        // Registers both report paths as plain Activity routes so that ARouter can resolve them
        // here.
        ARouter.getInstance().addRouteGroup { routes ->
            for (path in listOf("/report/edit", "/report/detail")) routes[path] = RouteMeta.build(RouteType.ACTIVITY, Activity::class.java, path, "report", -1, 0)
        }
        open("/order/detail", "OR2001", detail).use {
            val a = it.get()
            idleUntil { a.text(R.id.tv_order_status) == "已完成" }
            fun menu(item: Int) {
                a.findViewById<View>(R.id.title_bar_menu_text).performClick()
                dialog().click(item)
            }
            menu(R.id.ll_contact_customer_service)
            assertEquals("tel:4000000000", startedIntent().data.toString())
            menu(R.id.ll_order_report)
            // With a report on record the menu starts a screen with that report's id; an empty
            // report id instead starts one that carries the order as a ReportListItemBean.
            assertEquals("RP01", awaitStarted().getStringExtra("EXTRA_REPORT_DATA"))
            a.onOrderReport(OrderReportResponse(""))
            assertEquals("OR2001", (startedIntent().getSerializableExtra("EXTRA_ORDER_DATA") as ReportListItemBean).orderNo)
            menu(R.id.ll_copy_order_no)
            // Copying asks for confirmation before the number reaches the clipboard.
            dialog().click(R.id.btn_positive)
            val clip = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            assertEquals("OR2001", clip.primaryClip!!.getItemAt(0).text)
            a.findViewById<View>(R.id.tv_order_amount).performClick()
            // The amount tap's intent is built into the bill detail, which must show a total of
            // 46.80 over two items.
            Robolectric.buildActivity(BillDetailActivity::class.java, startedIntent()).setup().use { bill ->
                idleUntil { bill.get().text(R.id.tv_bill_total) == "46.80" }
                assertEquals(2, bill.get().findViewById<ViewGroup>(R.id.ll_bill_items).childCount)
            }
        }
    }
}
