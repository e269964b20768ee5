/*
 * Opens MainActivity and, once the main looper has drained, checks the home screen: the title bar
 * shows the app name and the bottom bar is visible with its start-work button.
 */
package com.torsavio.module.business.ui.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorrenor.widget.view.HomeBottomBar
import com.torsavio.module.business.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun appStartsOnHomeScreenWithTitleAndBottomBar() {
        // use closes the controller when the block ends.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            shadowOf(Looper.getMainLooper()).idle()
            val activity = controller.get()
            val title = activity.findViewById<TextView>(R.id.title_bar_title)
            assertEquals(activity.getString(R.string.app_name), title.text.toString())
            val bar = activity.findViewById<HomeBottomBar>(R.id.bottomBar)
            assertEquals(View.VISIBLE, bar.visibility)
            assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.tv_start_work).visibility)
        }
    }
}
