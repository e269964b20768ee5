/*
 * Checks WithdrawDialog as built with only an amount and a listener. The warning must say one
 * withdrawal is left and the amount must show as given. The negative button must close the dialog
 * without calling onConfirm.
 */
package com.dorrenor.module.personmodule.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dorrenor.module.personmodule.R
import com.dorrenor.widget.dialog.base.BaseDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WithdrawDialogTest {
    @Test
    fun withoutACountOneWithdrawalIsLeftAndCancellingConfirmsNothing() {
        var confirmed = false
        val dialog = WithdrawDialog.Builder(Robolectric.buildActivity(Activity::class.java).setup().get())
            .setAmount("¥10.00")
            .setListener(object : WithdrawDialog.OnConfirmListener {
                override fun onConfirm(amount: String?, dialog: BaseDialog?) { confirmed = true }
            }).build()
        dialog.show()
        // No remaining count was set, so the warning falls back to one.
        assertEquals("今日还剩1次，本次提现", dialog.findViewById<TextView>(R.id.tv_withdraw_warning).text.toString())
        assertEquals("¥10.00", dialog.findViewById<TextView>(R.id.tv_withdraw_amount).text.toString())
        dialog.findViewById<View>(R.id.ll_negative).performClick()
        // One assertion covers both conditions: the dialog was dismissed and the listener was
        // never called.
        assertFalse(dialog.isShowing || confirmed)
    }
}
