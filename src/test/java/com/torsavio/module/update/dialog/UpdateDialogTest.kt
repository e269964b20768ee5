/*
 * Checks UpdateDialog built for a forced update inside a plain SkioActivity: the close icon is
 * hidden and the dialog can't be cancelled. Clicks on the update button pass through the click
 * aspect, which drops a repeat within CLICK_INTERVAL_MS, so the test moves the system clock by
 * hand with ShadowSystemClock to land just under and exactly on that interval.
 */
package com.torsavio.module.update.dialog

import android.view.View
import com.bralevex.library.aop.aspect.ViewClickAspect.Companion.CLICK_INTERVAL_MS
import com.bralevex.library.baselibrary.base.SkioActivity
import com.talrivan.driver.FreshClickAspect
import com.torsavio.module.appupdate.R
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    @get:Rule val clicks = FreshClickAspect()

    @Test
    fun forcedUpdateHidesCloseAndButtonsPassTheClickAspectsInterval() {
        val activity = Robolectric.buildActivity(SkioActivity::class.java).setup().get()
        var updates = 0
        val dialog = UpdateDialog.Builder(activity).setMessage("新版本").setHideClose(true).setUpdateListener { updates++ }.create()
        dialog.show()
        val close = dialog.findViewById<View>(R.id.iv_close)
        val updateNow = dialog.findViewById<View>(R.id.tv_update_now)
        assertEquals(View.GONE, close.visibility)
        assertFalse(shadowOf(dialog).isCancelable)

        updateNow.performClick()
        // One millisecond short of the interval, the second click is dropped and updates stays 1.
        ShadowSystemClock.advanceBy(Duration.ofMillis(CLICK_INTERVAL_MS - 1))
        updateNow.performClick()
        assertEquals(1, updates)
        // Reaching exactly the interval lets the third click through.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        updateNow.performClick()
        assertEquals(2, updates)

        dialog.showUpdateNow(false)
        // A full interval passes first so the close click is not dropped after the last update
        // click.
        ShadowSystemClock.advanceBy(Duration.ofMillis(CLICK_INTERVAL_MS))
        // The close icon is clicked while hidden, and that dismisses the dialog.
        close.performClick()
        assertFalse(dialog.isShowing)
    }
}
