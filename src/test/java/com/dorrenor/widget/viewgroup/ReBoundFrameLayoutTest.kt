/*
 * Drives the order-detail panel with synthetic touches and checks its translationY. A long
 * downward drag stops at the height that lies below the divider. A release springs the panel to
 * whichever end is nearer. Idling the main looper for 300 ms lets the release animation finish
 * before each check.
 */
package com.dorrenor.widget.viewgroup

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.dorrenor.ordermodule.OrderDetailActivity
import com.dorrenor.widget.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReBoundFrameLayoutTest {
    @Test
    fun orderDetailPanelFoldsItsLowerPartAndSpringsToTheNearerEnd() {
        Robolectric.buildActivity(OrderDetailActivity::class.java).setup().use { controller ->
            val looper = shadowOf(Looper.getMainLooper())
            // Runs the work that setup posted, so the panel's measured height and the divider's y
            // are settled before they are read.
            looper.idle()
            val activity = controller.get()
            val panel = activity.findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)
            // What lies below the divider may be folded away.
            val foldable = panel.measuredHeight - activity.findViewById<View>(R.id.divider).y
            assertTrue(foldable > 0)
            // Every event has down time and event time 0, x fixed at 50 and no meta state; only
            // the action and y change.
            fun touch(action: Int, y: Float) = panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50f, y, 0))

            touch(MotionEvent.ACTION_DOWN, 100f)
            // The assertion below expects the translation to stop at foldable, not to follow the
            // full 1000 px drag.
            touch(MotionEvent.ACTION_MOVE, 1100f)
            assertEquals(foldable, panel.translationY)
            touch(MotionEvent.ACTION_UP, 1100f)
            looper.idleFor(Duration.ofMillis(300))
            // A release at the fully folded end leaves the panel there.
            assertEquals(foldable, panel.translationY)

            touch(MotionEvent.ACTION_DOWN, 100f)
            // Starting from translation foldable, a drag up by 0.7 × foldable leaves 0.3 ×
            // foldable. That is nearer the open end, so the release springs to 0.
            touch(MotionEvent.ACTION_MOVE, 100f - foldable * 0.7f)
            touch(MotionEvent.ACTION_UP, 100f - foldable * 0.7f)
            looper.idleFor(Duration.ofMillis(300))
            assertEquals(0f, panel.translationY)
        }
    }
}
