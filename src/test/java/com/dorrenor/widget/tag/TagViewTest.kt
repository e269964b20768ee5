/*
 * Opens order detail at xhdpi with native graphics, makes the no-load tag visible and lays it out.
 * It then checks the tag's text colour, its padding in pixels, and by drawing it into a bitmap,
 * that a one-pixel-wide edge sample on each side has the text colour while an inner pixel is
 * transparent.
 */
package com.dorrenor.widget.tag

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.dorrenor.ordermodule.OrderDetailActivity
import com.dorrenor.widget.R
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
class TagViewTest {
    @Test
    fun orderDetailNoLoadTagIsFramedInItsTextColour() {
        Robolectric.buildActivity(OrderDetailActivity::class.java).setup().use { controller ->
            val tag = controller.get().findViewById<TagView>(R.id.tag_no_load)
            tag.visibility = View.VISIBLE
            shadowOf(Looper.getMainLooper()).idle()
            val orange = controller.get().getColor(R.color.orange)
            // The outline is expected to use this same colour.
            assertEquals(orange, tag.currentTextColor)
            // 4 dp and 1 dp padding (2 px = 1 dp here), a 1 dp outline in the text colour.
            assertEquals(8, tag.paddingLeft)
            assertEquals(2, tag.paddingTop)
            // Draws the laid-out tag into a bitmap of its own size, so the pixel checks below read
            // exactly what it paints.
            val bitmap = Bitmap.createBitmap(tag.width, tag.height, Bitmap.Config.ARGB_8888).also { tag.draw(Canvas(it)) }
            // The leftmost and rightmost columns at half height fall on the 2 px outline.
            assertEquals(orange, bitmap.getPixel(0, tag.height / 2))
            assertEquals(orange, bitmap.getPixel(tag.width - 1, tag.height / 2))
            // x = 3 lies just inside the 2 px outline and within the 8 px padding, so nothing is
            // painted there.
            assertEquals(0, bitmap.getPixel(3, tag.height / 2))
        }
    }

}
