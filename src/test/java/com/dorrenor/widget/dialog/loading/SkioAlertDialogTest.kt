/*
 * Tests the alert dialog builder in two ways. The first goes through the wallet screen's withdraw
 * button, with no payment account bound, and expects a cancelable alert with its three texts whose
 * negative button closes it. The second builds a dialog directly with an HTML message, a message
 * colour, a hidden negative button, callback data and no cancelling. It then checks the rendered
 * text, colour, visibility and click handling.
 */
package com.dorrenor.widget.dialog.loading

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dorrenor.module.personmodule.WalletHomeActivity
import com.dorrenor.widget.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SkioAlertDialogTest {
    @Test
    fun walletWithdrawWithoutAlipayAsksToBindInACancelableAlert() {
        Robolectric.buildActivity(WalletHomeActivity::class.java).setup().use { controller ->
            controller.get().findViewById<View>(R.id.btn_withdraw).performClick()
            // Exactly one such alert must be showing after the withdraw tap.
            val dialog = ShadowDialog.getShownDialogs().filterIsInstance<SkioAlertDialog>().single()
            fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
            assertEquals(listOf("尚未绑定支付宝", "绑定", "取消"), listOf(text(R.id.tv_message), text(R.id.btn_positive), text(R.id.btn_negative)))
            // This alert can be cancelled both by back and by an outside touch.
            assertTrue(shadowOf(dialog).isCancelable && shadowOf(dialog).isCancelableOnTouchOutside)
            dialog.findViewById<View>(R.id.btn_negative).performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun htmlMessageHiddenNegativeAndDebouncedPositiveWithCallbackDataAfterDismiss() {
        val calls = mutableListOf<String>()
        // The listener records the callback data and whether the dialog is still showing when it
        // is called.
        val dialog = SkioAlertDialog.SkioAlertDialogBuilder(Robolectric.buildActivity(Activity::class.java).setup().get())
            .setMessage("<font color='#2F80ED'>冻结金额</font>指最近7天的收入")
            .setMessageColor(Color.BLUE)
            .hideNegativeButton()
            .setCallbackData("D1001")
            .setCancelable(false)
            .setOnPositiveClickListener { data, d -> calls += "$data showing=${d.isShowing}" }
            .show()
        val message = dialog.findViewById<TextView>(R.id.tv_message)
        // The font tag is parsed away, leaving only its text.
        assertEquals("冻结金额指最近7天的收入", message.text.toString())
        // currentTextColor is the view's own colour, so this checks setMessageColor and not the
        // colour of the span.
        assertEquals(Color.BLUE, message.currentTextColor)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_negative).visibility)
        // Hiding the negative button also hides lin_btn.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.lin_btn).visibility)
        assertFalse(shadowOf(dialog).isCancelable || shadowOf(dialog).isCancelableOnTouchOutside)

        val positive = dialog.findViewById<View>(R.id.btn_positive)
        positive.performClick()
        positive.performClick() // within the 500 ms debounce: dropped
        // One entry only: the second click is dropped, and the callback gets "D1001" after the
        // dialog has already been dismissed.
        assertEquals(listOf("D1001 showing=false"), calls)
    }
}
