/*
 * Drives the person module's wallet screens end to end under Robolectric against the back-end
 * stub: the home balance, the withdraw flow with its confirm and error dialogs, the bill list's
 * pager and the bill detail screen. Each screen is opened through its route and picked up by
 * started from the last recorded intent. It is then polled with idleUntil until its server data
 * has been rendered. The wallet and detail helpers wrap startBackend in use, so the stub is closed
 * after every test, and each test overrides account or driver fields through the changes pairs.
 */
package com.dorrenor.module.personmodule

import com.talrivan.driver.idleUntil
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorrenor.module.personmodule.view.WithdrawDialog
import com.dorrenor.module.personmodule.view.WithdrawErrorDialog
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /** Opens the wallet as the app does, against the back end with the account [changes]. */
    private fun wallet(vararg changes: Pair<String, Any?>, test: (WalletHomeActivity) -> Unit) =
        startBackend("account", *changes).use {
            // Under Robolectric the navigation only records an intent; started checks that it
            // targets WalletHomeActivity and builds the activity from it.
            JumpUtil.gotoPath("/person/wallethome")
            started(WalletHomeActivity::class.java).use { controller ->
                val home = controller.get()
                // The balance text stays empty until the account reply is shown, so waiting on it
                // lets every test start from a loaded screen.
                idleUntil { home.text(R.id.tv_amount).isNotEmpty() }
                test(home)
            }
        }

    /**
     * Waits until the newest dialog has type T, which may only happen after later looper turns; T
     * must be reified for the is-check and the cast.
     */
    private inline fun <reified T : Dialog> dialog(): T {
        idleUntil { ShadowDialog.getLatestDialog() is T }
        return ShadowDialog.getLatestDialog() as T
    }

    /**
     * A dialog's views live in its own window, not the activity's, so lookups go through the
     * dialog's decor view.
     */
    private fun Dialog.text(id: Int) = window!!.decorView.text(id)

    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    /** Opens a bill's detail as the bill list does, and waits for its answer. */
    private fun detail(id: String, isIncome: Boolean, loaded: (WalletDetailActivity) -> Boolean) =
        startBackend().use {
            // The bill id and the is_income flag are passed as extras under the same keys the bill
            // list sets, as the bill list test checks.
            ARouter.getInstance().build("/person/walletdetail").withString("ID", id).withBoolean("is_income", isIncome).navigation()
            // The activity is returned from inside use, so the stub is already closed when the
            // caller asserts; loaded must therefore wait for everything the test reads from the
            // server.
            started(WalletDetailActivity::class.java).get().also { bill -> idleUntil { loaded(bill) } }
        }

    @Test
    fun walletShowsTheAccountInYuanAndExplainsTheFrozenAmount() = wallet("amount" to "123456789") { home ->
        assertEquals("1,234,567.89", home.text(R.id.tv_amount))
        assertEquals("128.00", home.text(R.id.tv_frozen_cash))
        assertEquals("400.00", home.text(R.id.tv_withdraw_cash))
        assertEquals("138****1234", home.text(R.id.tv_alipay_account))
        home.findViewById<View>(R.id.iv_frozen_cash_desc).performClick()
        assertTrue(dialog<SkioAlertDialog>().text(R.id.tv_message).contains("最近3天的所有的订单和活动及补贴收入之和，当日收入于3天后可提现"))
    }

    @Test
    fun withdrawalIsConfirmedShowsItsProgressAndReloadsTheWallet() = wallet { home ->
        home.findViewById<View>(R.id.btn_withdraw).performClick()
        started(WithdrawActivity::class.java).use { controller ->
            val withdraw = controller.get()
            assertEquals("138****1234", withdraw.text(R.id.tv_withdraw_account))
            // 150.5 is typed without a second decimal, and the confirm dialog echoes it as typed,
            // after a yen sign.
            withdraw.findViewById<EditText>(R.id.et_withdraw_amount).setText("150.5")
            withdraw.findViewById<View>(R.id.btn_withdraw_confirm).performClick()
            val confirm = dialog<WithdrawDialog>()
            assertEquals("今日还剩3次，本次提现", confirm.text(R.id.tv_withdraw_warning))
            assertEquals("¥150.5", confirm.text(R.id.tv_withdraw_amount))
            confirm.findViewById<View>(R.id.ll_positive).performClick()
            // After the confirm, the status panel appears once the server has answered the
            // withdrawal.
            idleUntil { withdraw.visibility(R.id.ll_withdraw_status) == View.VISIBLE }
            assertEquals("等待到账", withdraw.text(R.id.tv_status_3))
            // The home screen reloads in the background: 400.00 withdrawable minus 150.50 leaves
            // 249.50.
            idleUntil { home.text(R.id.tv_withdraw_cash) == "249.50" }
            assertEquals("377.50", home.text(R.id.tv_amount))
        }
    }

    @Test
    fun aRefusedWithdrawalShowsTheServersReason() = wallet("withdrawTimes" to 0) { home ->
        home.findViewById<View>(R.id.btn_withdraw).performClick()
        started(WithdrawActivity::class.java).use { controller ->
            controller.get().findViewById<View>(R.id.btn_withdraw_confirm).performClick()
            val confirm = dialog<WithdrawDialog>()
            assertEquals("今日还剩0次，本次提现", confirm.text(R.id.tv_withdraw_warning))
            confirm.findViewById<View>(R.id.ll_positive).performClick()
            // The refusal arrives as a WithdrawErrorDialog carrying the server's reason text.
            assertEquals("今日提现次数已用完", dialog<WithdrawErrorDialog>().text(R.id.tv_withdraw_warning))
        }
    }

    @Test
    fun withoutABoundAccountWithdrawingAsksToBindOne() = wallet("isBindAccount" to false) { home ->
        assertEquals("未绑定", home.text(R.id.tv_alipay_account))
        home.findViewById<View>(R.id.btn_withdraw).performClick()
        assertEquals("尚未绑定支付宝", dialog<SkioAlertDialog>().text(R.id.tv_message))
    }

    @Test
    fun billListOpensATappedBillWithItsIdAndDirection() = wallet { home ->
        home.findViewById<View>(R.id.ll_bill_detail).performClick()
        started(WalletListActivity::class.java).use { controller ->
            val pager = controller.get().findViewById<ViewPager>(R.id.vp_bill)
            // Three tabs, in order: all, income, expense.
            assertEquals(listOf("全部", "收入", "支出"), (0..2).map { pager.adapter!!.getPageTitle(it) })
            val list = (pager.adapter as FragmentStatePagerAdapter).getItem(0).requireView()
                .findViewById<RecyclerView>(R.id.rv_bill)
            // Waits both for three bills in the adapter and for three laid-out rows, because
            // getChildAt reads rendered views, not data.
            idleUntil { (list.adapter as BaseQuickAdapter<*, *>).data.size == 3 && list.childCount >= 3 }
            // Income bills carry a plus sign and expenses a minus, in the fen2yuan format.
            assertEquals("+85.40", list.getChildAt(0).text(R.id.tv_bill_amount))
            assertEquals("-200.00", list.getChildAt(2).text(R.id.tv_bill_amount))
            // The tap only records the intent; its extras carry the third bill's id and false for
            // is_income, matching its negative amount.
            list.getChildAt(2).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(WalletDetailActivity::class.java.name, intent.component?.className)
            assertEquals("TR2990", intent.getStringExtra("ID"))
            assertFalse(intent.getBooleanExtra("is_income", true))
        }
    }

    @Test
    fun billDetailShowsTheBillItWasOpenedFor() {
        // Rows are read at part 1, their value; for this income bill the related order row is
        // shown and the transaction description row is hidden.
        val bill = detail("TR3001", true) { it.text(R.id.tv_bill_amount).isNotEmpty() }
        assertEquals("+85.40", bill.text(R.id.tv_bill_amount))
        assertEquals("收入明细", bill.text(R.id.title_bar_title))
        assertEquals(listOf("订单收入", "司机钱包-冻结中", "OR2002", "TR3001"), listOf(R.id.ll_bill_type,
            R.id.ll_bill_account, R.id.ll_related_order_number, R.id.ll_transaction_serial_number).map { bill.row(it) })
        assertTrue(bill.row(R.id.ll_create_time).matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        assertEquals(View.GONE, bill.visibility(R.id.ll_transaction_desc))
    }

    @Test
    fun aBillIsAnExpenseWhenItsFundsAreNegative() {
        // TR2990 is opened with is_income true, yet its negative amount makes the screen use
        // expense titles and labels, so the amount's sign outweighs the extra.
        val bill = detail("TR2990", true) { it.text(R.id.tv_bill_amount).isNotEmpty() }
        assertEquals("-200.00", bill.text(R.id.tv_bill_amount))
        assertEquals(listOf("支出明细", "支出类型", "支出账户"), listOf(bill.text(R.id.title_bar_title),
            bill.row(R.id.ll_bill_type, 0), bill.row(R.id.ll_bill_account, 0)))
        // An expense has no related order row but does show a transaction description.
        assertEquals(View.GONE, bill.visibility(R.id.ll_related_order_number))
        assertEquals("支付宝", bill.row(R.id.ll_transaction_desc))
    }

    @Test
    fun anUnknownBillShowsTheErrorToast() {
        // The unknown bill ends in the server's error toast while the screen stays open with the
        // expense title, since is_income is false.
        val bill = detail("TR0", false) { ShadowToast.getTextOfLatestToast() == "账单不存在" }
        assertEquals("支出明细", bill.text(R.id.title_bar_title))
    }

    @Test
    fun accountsAreMaskedInTheMiddle() {
        // Phone-like values keep the first three and last four characters, e-mails keep three
        // before the @ and the whole domain, a three-character value keeps only one, and null
        // becomes empty.
        assertEquals("138****5678", WithdrawActivity.maskAccount("13812345678"))
        assertEquals("ali****@mail.com", WithdrawActivity.maskAccount("alice@mail.com"))
        assertEquals("a****", WithdrawActivity.maskAccount("abc"))
        assertEquals("", WithdrawActivity.maskAccount(null))
    }
}
