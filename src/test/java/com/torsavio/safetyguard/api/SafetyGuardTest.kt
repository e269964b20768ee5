/*
 * Exercises the safety guard through SafetyGuardManager on a FragmentActivity: init stores role,
 * token and order id in SafetyGuardCore, and start adds a FloatDragLayout holding a
 * SafetyGuardView as the last child of the content view. The scene listener's callbacks are logged
 * as strings in events. attachGuard runs that sequence, idles the main looper 100 ms and clears
 * events, so each test sees only what its own clicks or touches cause. Tests cover the click
 * report for the driver and passenger roles, dragging and sticking to an edge, and the layout
 * refusing a second child or attach.
 */
package com.torsavio.safetyguard.api

import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fenrano.api.SafetyGuardCore
import com.talrivan.driver.FreshClickAspect
import org.junit.Assert.*
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SafetyGuardTest {
    @get:Rule val clicks = FreshClickAspect()

    /**
     * Log of callbacks: start, end, each message, and reports written as "report code extras
     * info".
     */
    private val events = mutableListOf<String>()
    /**
     * Built when the test instance is made, so each test gets its own resumed activity.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = screen.get()

    @After
    fun closeScreen() = screen.close() // no resumed activity is left for later tests

    /** Starts the guard as a host does: init, then start on the activity; the layout and guard it put on the window. */
    private fun attachGuard(role: Int, orderId: String = "D1001", params: ParametersCallback? = null): Pair<FloatDragLayout, SafetyGuardView> {
        SafetyGuardManager.init(activity, role, "token-1", orderId)
        SafetyGuardManager.start(activity, params, object : SceneEventListener() {
            override fun onSceneStart() { events += "start" }
            override fun onSceneEnd() { events += "end" }
            override fun onSceneMessage(message: String) { events += message }
            override fun onSceneReport(reportExtras: String, reportInfo: String, errorCode: Int) { events += "report $errorCode $reportExtras $reportInfo" }
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Anything logged while starting is dropped, so each test's events begin with its own
        // click.
        events.clear()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // The guard layout is taken as the content view's last child, and the guard as its first
        // child.
        val layout = content.getChildAt(content.childCount - 1) as FloatDragLayout
        return layout to layout.getChildAt(0) as SafetyGuardView
    }

    @Test
    fun driverGuardClickGoesThroughClickAspectAndReportsTheTrip() {
        val language = object : ParametersCallback {
            override fun getToken(): String? = null
            override fun getOrderId(): String? = null
            override fun getLanguage() = "zh"
            override fun getMode() = SafetyGuardManager.ROLE_DRIVER
            override fun getExtras() = mapOf("city" to "110100")
        }
        val (_, guard) = attachGuard(SafetyGuardManager.ROLE_DRIVER, params = language)
        assertEquals("安全", (guard.shield as TextView).text.toString())
        // One click runs the whole scene: start, then a report with code 0 whose extras come from
        // getExtras and whose info joins role 1, the order id, mode 1 and language zh, then the
        // message, then end.
        guard.shield.performClick()
        guard.shield.performClick() // within the aspect's interval: dropped
        assertEquals(listOf("start", "report 0 city=110100 role=1&orderId=D1001&mode=1&language=zh", "司机在服务订单D1001时发起安全求助", "end"), events)
    }

    @Test
    fun initSetsTheSessionAndTheViewPicksThePassengerGuardWhichNeedsAnOrder() {
        val (_, guard) = attachGuard(SafetyGuardManager.ROLE_PASSENGER, orderId = "")
        val core = SafetyGuardCore.getInstance()
        assertEquals(listOf(SafetyGuardManager.ROLE_PASSENGER, "token-1", ""), listOf(core.role, core.token, core.orderId))
        assertEquals("安全中心", (guard.shield as TextView).text.toString())
        guard.shield.performClick() // no order: reported with error 2, the scene does not end
        // The double space in the report is the empty extras between the code and the info.
        assertEquals(listOf("start", "report 2  role=0&orderId=&mode=0&language="), events)
        // Role 5 is rejected, and the stored role stays the passenger role.
        assertThrows(IllegalArgumentException::class.java) { SafetyGuardManager.init(activity, 5, "t", "o") }
        assertEquals(SafetyGuardManager.ROLE_PASSENGER, core.role)
    }

    @Test
    fun dragMarksDraggingThenSticksToTheNearerSideOrTheFlungSide() {
        val (layout, guard) = attachGuard(SafetyGuardManager.ROLE_DRIVER)
        // The first move passes the touch slop diagonally while still over the guard.
        val step = ViewConfiguration.get(activity).scaledTouchSlop * 0.8f
        val y = guard.height / 2f
        var time = 0L
        // time adds up each dt so event times give real velocities; moves sit dy below the down
        // point, which defaults to one step.
        fun touch(action: Int, x: Float, dt: Long, dy: Float = step) {
            time += dt
            layout.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y + dy, 0))
        }
        val looper = shadowOf(Looper.getMainLooper())

        // Slowly past the middle: the right side is nearer.
        touch(MotionEvent.ACTION_DOWN, 1f, 0, 0f)
        // Moves 200 ms apart are too slow to count as a fling, so the nearer side decides where
        // the guard sticks.
        for (x in listOf(1 + step, 100f, 200f, 240f)) touch(MotionEvent.ACTION_MOVE, x, 200)
        assertTrue(guard.isDragging() && !guard.shield.isEnabled && guard.left > 0)
        touch(MotionEvent.ACTION_UP, 240f, 300)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(SafetyGuardView.SIDE_RIGHT, guard.stickyBorderSide)
        // Stuck right means left equals the layout width minus the guard width.
        assertEquals(layout.width - guard.width, guard.left)
        assertTrue(guard.isLocked && !guard.isDragging() && guard.shield.isEnabled)

        // Fast and short to the left, let go on the right half: the fling decides.
        val x = guard.right - 1f
        touch(MotionEvent.ACTION_DOWN, x, 1000, 0f)
        // Moves 130 px left in 10 ms steps, and the release 0 ms later keeps the velocity high.
        for (dx in listOf(step, 70f, 130f)) touch(MotionEvent.ACTION_MOVE, x - dx, 10)
        touch(MotionEvent.ACTION_UP, x - 130f, 0)
        // At release the guard is still on the right half, so only the fling can send it left.
        assertTrue(guard.left > (layout.width - guard.width) / 2)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(SafetyGuardView.SIDE_LEFT, guard.stickyBorderSide)
        assertEquals(0, guard.left)
        // Sticking left also sets the layout gravity to LEFT.
        assertEquals(Gravity.LEFT, (guard.layoutParams as FrameLayout.LayoutParams).gravity)
    }

    @Test
    fun layoutRefusesASecondDragChildAndASecondAttach() {
        val (layout, _) = attachGuard(SafetyGuardManager.ROLE_DRIVER)
        // The layout already holds the guard and is already attached, so a second drag view and a
        // second attach are both refused and the child count stays 1.
        assertThrows(IllegalStateException::class.java) { layout.addDragView(SafetyGuardView(activity)) }
        assertThrows(IllegalStateException::class.java) { layout.attachTo(FrameLayout(activity)) }
        assertEquals(1, layout.childCount)
    }
}
