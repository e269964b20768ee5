/*
 * Opens the order detail screen for D1001 and picks the copy-order-number entry from its menu. It
 * checks the confirmation dialog's title, its message built around the number, its negative button
 * colour, and that neither back nor an outside touch cancels it. Pressing the positive button must
 * close the dialog and leave exactly the order number on the clipboard.
 */
package com.dorrenor.widget.dialog

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dorrenor.ordermodule.OrderDetailActivity
import com.dorrenor.widget.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TitleMsgDialogTest {
    @Test
    fun orderDetailCopyDialogShowsTitleAndHtmlMessageThenCopiesOrderNumber() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("ORDER_NO_EXTRA", "D1001")
        Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().use { controller ->
            controller.get().findViewById<View>(R.id.title_bar_menu_text).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_copy_order_no).performClick()
            // `single` fails unless exactly one dialog of this type has been shown, so a second
            // copy of the dialog also fails the test.
            val dialog = ShadowDialog.getShownDialogs().filterIsInstance<TitleMsgDialog>().single()
            assertEquals(app.getString(R.string.str_order_no), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            // Converting the text to a string drops styling spans, so only the visible characters
            // are compared.
            assertEquals("订单编号为D1001，是否需要复制？", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
            assertEquals(Color.parseColor("#07AFFF"), dialog.findViewById<TextView>(R.id.btn_negative).currentTextColor)
            assertFalse(shadowOf(dialog).isCancelable || shadowOf(dialog).isCancelableOnTouchOutside)

            dialog.findViewById<View>(R.id.btn_positive).performClick()
            assertFalse(dialog.isShowing)
            // The first item of the primary clip must hold the bare order number.
            assertEquals("D1001", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        }
    }
}
