/*
 * Renders WithdrawStatusView inside WithdrawActivity with native graphics at xhdpi, then checks
 * its size and the colours of the lines between its three status icons. The view is one icon wide
 * and stacks three icons with four gaps. The test draws the view into a bitmap and reads pixels
 * from a single column near its centre.
 */
package com.dorrenor.module.personmodule.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.dorrenor.module.personmodule.R
import com.dorrenor.module.personmodule.WithdrawActivity
import com.dorrenor.module.personmodule.view.WithdrawStatusView.STATUS
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WithdrawStatusViewTest {
    @Test
    fun withdrawScreenDrawsThreeStepsJoinedByLinesInTheirStatusColours() {
        Robolectric.buildActivity(WithdrawActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // The input panel is hidden and the status panel shown by hand, so the view gets laid
            // out at a real size.
            activity.findViewById<View>(R.id.ll_withdraw_input).visibility = View.GONE
            activity.findViewById<View>(R.id.ll_withdraw_status).visibility = View.VISIBLE
            val view = activity.findViewById<WithdrawStatusView>(R.id.withdraw_status_view)
            // As the screen shows a failed withdrawal.
            view.setStatus(STATUS.successed, STATUS.successed, STATUS.error)
            shadowOf(Looper.getMainLooper()).idle()
            val icon = BitmapFactory.decodeResource(activity.resources, R.drawable.withdraw_status_ok).height
            val gap = 40 // 20 dp
            assertEquals(icon, view.width)
            // With an icon h px tall, the height is 3h plus four 40 px gaps: 3h + 160.
            assertEquals(icon * 3 + gap * 4, view.height)
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            val x = view.width / 2 - 1
            val done = activity.getColor(R.color.color_withdraw_done)
            // Two samples fall on lines in the done colour and the third on a line in the fail
            // colour, matching the statuses set above.
            assertEquals(done, bitmap.getPixel(x, icon + gap / 2))
            assertEquals(done, bitmap.getPixel(x, icon * 2 + gap * 5 / 2))
            assertEquals(activity.getColor(R.color.color_withdraw_fail), bitmap.getPixel(x, icon * 2 + gap * 7 / 2))
        }
    }
}
