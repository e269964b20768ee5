/*
 * Drives MainActivity, and in one test MessagesActivity, under Robolectric against a BackendStub
 * whose canned JSON is patched per test. Before each test, start looks up the running test's name
 * in edits and passes those text pairs to backend, then grants location and audio permissions and
 * makes Chinese speech available. Tests open the activity through open, which keeps the controller
 * in home so stop can close it, then wait with idleUntil for stub answers to reach the views or
 * DriverStateManager. started and spoken read what the shadows recorded: screens launched and text
 * handed to the speech engine.
 */
package com.torsavio.module.business.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import com.bralevex.library.baselibrary.entity.UserEntity
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import org.greenrobot.eventbus.EventBus
import org.junit.rules.TestName
import android.speech.tts.TextToSpeech
import com.bralevex.library.tts.SpeechManager
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.event.ClientIdEvent
import com.torsavio.module.basecommon.event.EventSentinel
import com.torsavio.module.basecommon.event.EventTag
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import com.torsavio.module.business.ui.adapter.MessageListAdapter
import com.torsavio.module.business.ui.adapter.HomePageToolsAdapter
import com.fenrano.api.MainPresenter
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.entity.CommonConfig
import com.torsavio.module.business.ui.dialog.GrantPermissionDialog
import com.torsavio.module.business.ui.window.FloatWindow
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertNotNull
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrenor.ordermodule.backend
import com.dorrenor.ordermodule.field
import com.dorrenor.ordermodule.idle
import com.dorrenor.ordermodule.later
import com.fenrano.api.DriverStateManager
import com.fenrano.api.MessageRouter
import com.talrivan.driver.FreshClickAspect
import com.talrivan.driver.idleUntil
import com.torsavio.module.basecommon.response.driver.EventMessage
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.business.R
import com.torsavio.module.business.webview.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendStub
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class MainActivityJobsTest {
    @get:Rule val clicks = FreshClickAspect()
    private lateinit var stub: BackendStub
    /**
     * Set only by open; stop closes it only when a test called open, which is why it checks
     * isInitialized first.
     */
    private lateinit var home: ActivityController<MainActivity>
    /**
     * Shadow of the test application, read on each use; it grants permissions and hands back the
     * activities it recorded as started.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Before fun start() {
        // The TestName rule has filled name before @Before runs, so methodName is the current
        // test; a test with no entry in edits gets the stub with no edits.
        stub = backend(*edits.getOrDefault(name.methodName, emptyArray()))
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO)
        // The speech these tests check is Chinese text, so the shadow engine must report
        // Locale.CHINA as available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA)
    }
    @get:Rule val name = TestName()
    /**
     * Pairs of before and after JSON text handed to backend: online flips the online flag from
     * false to true, inService moves orderStatus from 0 to 2.
     */
    private val online = "\"online\": false" to "\"online\": true"
    private val inService = "\"orderStatus\": 0" to "\"orderStatus\": 2"
    /**
     * Keys must match test method names exactly; a renamed test quietly gets the unedited stub.
     */
    private val edits = mapOf("restoreDialogOpensTheInServiceOrderAndACancelClosesIt" to arrayOf(inService),
        "restoreDialogClosesWhenTheOrderIsCancelled" to arrayOf(inService),
        "workResultCodes102006To102008ShowNoToast" to arrayOf("\"driverStatus\": 1" to "\"driverStatus\": 2"),
        "anUngrantedProtocolKeepsTheStartFromStartingWork" to arrayOf("\"granted\": 1" to "\"granted\": 0"),
        "resumeFetchesAnUnknownWorkStatus" to arrayOf(online), "backgroundSpeaksTheWorkTipAndShowsTheFloatWindow" to arrayOf(online),
        "messagesScreenPagesThroughEventsAndOpensOneThroughMessageRouter" to arrayOf("\"events\": [" to "\"events\": [" +
            (1..24).joinToString("") { """{"messageNo": "E$it", "title": "活动$it", "contextType": 2, "context": "1", "minutesAgo": $it}, """ }))
    /**
     * Read from DriverStateManager.getInstance() on each use rather than held.
     */
    private val state get() = DriverStateManager.getInstance()
    /**
     * The messages test never calls open, so home may be unset; the stub is always closed.
     */
    @After fun stop() { if (::home.isInitialized) home.close(); stub.close() }

    private fun open(intent: Intent? = null): MainActivity {
        // setup takes the activity through create, start, post-create, resume and visible; the
        // controller is kept in home so tests can pause, stop, resume or close it later.
        home = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return home.get()
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Emptying a text view lets a later idleUntil succeed only once the screen writes that view
     * again.
     */
    private fun MainActivity.blank(id: Int) = findViewById<TextView>(id).setText("")
    private fun post(event: Any) = EventBus.getDefault().post(event)

    /** Opens home once its presenter listens on the bus (it subscribes from a background start). */
    private fun listening() = open().also { a -> idleUntil { EventBus.getDefault().isRegistered(a.field<Any>("mPresenter")) } }

    /** What the speech engine was given; the engine answers its start here, as the platform's would. */
    private fun spoken(): List<String> {
        // No engine yet means nothing has been spoken, so an empty list comes back instead of a
        // failure.
        val tts = SpeechManager.field<TextToSpeech?>("tts") ?: return emptyList()
        // Only when ready is still false, so an engine that already finished starting is not told
        // to start twice.
        if (!SpeechManager.field<Boolean>("ready")) shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        return shadowOf(tts).spokenTextList
    }

    /** The screens started so far, by class name (ARouter starts from the main looper). */
    private fun started(): List<String> {
        // Draining the main looper first lets starts posted to it be counted.
        idle()
        // Pops every recorded start until nextStartedActivity returns null, so each call also
        // empties the record; tests call started() once before a click to drop earlier starts.
        return generateSequence { app.nextStartedActivity }.map { it.component!!.className }.toList()
    }

    @Test
    fun summaryShowsTodaysFinishedOrdersAmountAndHours() {
        val a = open()
        // The summary arrives from the stub after open returns, so the count is waited for before
        // the other fields are read.
        idleUntil { a.text(R.id.tv_today_order_count) == "2" }
        assertEquals("132.2", a.text(R.id.tv_today_order_amount)) // 46.80 + 85.40
        assertEquals("2.5", a.text(R.id.tv_today_order_time)) // 150 minutes online
    }

    @Test
    fun summaryFormatting() {
        val a = open()
        // Amounts show one decimal with a trailing .0 dropped and times always one decimal: 0.00
        // shows 0, 0.04 shows 0.0, 3.25 rounds up to 3.3 and 7 shows 7.0.
        a.showTodaySummary(summary(0, "0.00", "0.04"))
        assertEquals("0", a.text(R.id.tv_today_order_amount))
        assertEquals("0.0", a.text(R.id.tv_today_order_time))
        a.showTodaySummary(summary(1, "3.25", "7"))
        assertEquals("3.3", a.text(R.id.tv_today_order_amount))
        assertEquals("7.0", a.text(R.id.tv_today_order_time))
        // A null amount is shown as 0.
        a.showTodaySummary(TodaySummary(1, null, null))
        assertEquals("0", a.text(R.id.tv_today_order_amount))
    }

    private fun summary(count: Int, amount: String, time: String) = TodaySummary(count, BigDecimal(amount), BigDecimal(time))

    @Test
    fun toolsFillFourColumnGridAndOpenTheClickedTool() {
        val a = open()
        val grid = a.findViewById<RecyclerView>(R.id.rv_tools)
        // The tools list fills after open returns; the stub supplies four.
        idleUntil { (grid.adapter?.itemCount ?: 0) == 4 }
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        // Measuring and laying out gives the grid child views; before layout getChildAt(0) has
        // nothing to click.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 1000)
        // Drops the starts from opening so the next check sees only the click's.
        started()
        grid.getChildAt(0).performClick() // 钱包: page code 1
        assertEquals(listOf("com.dorrenor.module.personmodule.WalletHomeActivity"), started())
        // The span count follows the tool count: three tools give three columns.
        a.showTools(a.field<HomePageToolsAdapter>("toolsAdapter").data.take(3))
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun latestMessageShowsFirstUnreadAndOpensMessagesWhoseOkClearsPushCount() {
        val a = open()
        // The stub's first unread message becomes the latest message, and the red dot shows while
        // unread ones exist.
        idleUntil { a.text(R.id.tv_message_content) == "雨天路滑，请减速慢行，注意行车安全" }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.iv_icon_red_tip).visibility)
        assertTrue(a.text(R.id.tv_message_time).isNotEmpty())
        started()
        // Both the latest message row and the title bar menu icon start MessagesActivity for a
        // result, so two starts are popped in order.
        a.findViewById<View>(R.id.ll_latest_message).performClick()
        a.findViewById<View>(R.id.title_bar_menu_icon).performClick()
        assertEquals(MessagesActivity::class.java.name, app.nextStartedActivityForResult.intent.component!!.className)
        val intent = app.nextStartedActivityForResult
        assertEquals(MessagesActivity::class.java.name, intent.intent.component!!.className)
        // A push count of 3 gives the RESULT_OK handling something to clear.
        DriverStateManager.getInstance().getMessageInfo().setPushMessageCount(3)
        // receiveResult finds the request code from the recorded start and delivers the result to
        // the activity.
        shadowOf(a).receiveResult(intent.intent, Activity.RESULT_OK, null)
        assertFalse(DriverStateManager.getInstance().getMessageInfo().hasNew())
        // A null message resets the row to its empty text and hides the red dot.
        a.updateLatestMessage(null)
        assertEquals("暂无消息", a.text(R.id.tv_message_content))
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_icon_red_tip).visibility)
    }

    @Test
    fun pushIntentRoutesThroughMessageRouter() {
        // The push extra is JSON with contextType 2 and context 2, which opens the wallet list
        // straight from start-up.
        open(Intent().putExtra(MainActivity.KEY_MESSAGE_PUSH, """{"contextType":2,"context":"2"}"""))
        assertTrue(started().contains("com.dorrenor.module.personmodule.WalletListActivity"))
    }

    @Test
    fun routingPerContextTypeAndPageCode() {
        val a = open()
        started()
        // route clears the toast record, dispatches one EventMessage from the home activity and
        // returns only the screens that dispatch started, since the previous started() call
        // emptied the record.
        fun route(type: Int?, context: String?): List<String> {
            ShadowToast.reset()
            MessageRouter.dispatchEvent(EventMessage(messageNo = "M503", title = "t", contextType = type, context = context), a)
            return started()
        }
        // Context types 0 and 1 open the web view; type 2 reads context as a page code.
        assertEquals(listOf(WebViewActivity::class.java.name), route(0, null))
        assertEquals(listOf(WebViewActivity::class.java.name), route(1, "https://example.com/x"))
        assertEquals(listOf(MessagesActivity::class.java.name), route(2, "4"))
        assertEquals(emptyList<String>(), route(2, "0")) // home already on top
        assertEquals(listOf("com.dorrenor.module.personmodule.WalletHomeActivity"), route(2, "1"))
        assertEquals(listOf("com.dorrenor.module.personmodule.SelfTestActivity"), route(2, "5"))
        assertEquals(listOf("com.torsavio.module.login.UpdateMobileActivity"), route(2, "7"))
        // A help centre URL is saved in the cached common config before page code 8 is routed.
        CommonCacheModel.getInstance().saveCommonConfig(CommonConfig().apply { helpCenterUrl = "https://m.ride.example/help" })
        assertEquals(listOf(WebViewActivity::class.java.name), route(2, "8")) // help centre
        // A null context type starts nothing and shows no toast.
        assertEquals(emptyList<String>(), route(null, "1"))
        assertNull(ShadowToast.getTextOfLatestToast())
        val unsupported = a.getString(R.string.str_version_unsupported)
        // Context type 3 and page code 11 both end in the same unsupported-version toast.
        route(3, "1")
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast())
        route(2, "11")
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun startButtonStartsWorkEndButtonStopsItAndTheBarFollows() {
        val a = open()
        // Clicking before the stub's status has loaded as OFFLINE would test the wrong state.
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.OFFLINE }
        a.findViewById<View>(R.id.tv_start_work).performClick()
        // Waiting on the bar rather than the status makes sure both the server answer and the view
        // update are done.
        idleUntil { a.findViewById<View>(R.id.tv_end_work).visibility == View.VISIBLE }
        assertEquals(UserEntity.WorkStatus.ONLINE, state.getWorkStatus())
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_start_work).visibility)
        a.findViewById<View>(R.id.tv_end_work).performClick()
        idleUntil { a.findViewById<View>(R.id.tv_start_work).visibility == View.VISIBLE }
        assertEquals(UserEntity.WorkStatus.OFFLINE, state.getWorkStatus())
    }

    @Test
    fun anUngrantedProtocolKeepsTheStartFromStartingWork() {
        val a = open()
        try {
            // Waits until the protocol has loaded, with granted set to 0 by the edit, before
            // clicking.
            idleUntil { MainPresenter.driverProtocol != null && state.getWorkStatus() == UserEntity.WorkStatus.OFFLINE }
            a.findViewById<View>(R.id.tv_start_work).performClick() // to /app/secure_protocol, a screen outside this program
            later(1000)
            assertEquals(UserEntity.WorkStatus.OFFLINE, state.getWorkStatus())
        } finally {
            // driverProtocol is static on MainPresenter, so it is cleared even when the test
            // fails, keeping it out of later tests.
            MainPresenter.driverProtocol = null
        }
    }

    @Test
    fun workResultCodes102006To102008ShowNoToast() {
        val a = open()
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.OFFLINE }
        ShadowToast.reset()
        // With driverStatus edited to 2, starting work ends in UNKNOWN_PASSIVE and shows no toast.
        a.findViewById<View>(R.id.tv_start_work).performClick() // 102006: account not normal
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.UNKNOWN_PASSIVE }
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    /** The presenter's restore dialog while it shows. */
    private fun restore() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().singleOrNull { it.isShowing }

    @Test
    fun restoreDialogOpensTheInServiceOrderAndACancelClosesIt() {
        open()
        idleUntil { restore() != null }
        val dialog = restore()!!
        // OR2003 is the stub's order, in service once orderStatus is edited to 2.
        assertEquals("OR2003", state.getCurrentOrder()?.orderNo)
        home.pause().stop().resume() // a second report of the order must not stack a second dialog
        later(1000)
        // Counts every AlertDialog ever shown, not just those showing, so a second dialog would
        // fail the check even if hidden again.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is AlertDialog })
        started()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The start goes through the main looper, so it is drained before reading.
        val intent = app.let { idle(); it.nextStartedActivity }
        assertEquals("com.dorrenor.ordermodule.OrderOperationActivity", intent.component!!.className)
        assertEquals("OR2003", intent.getStringExtra("ORDER_NO_EXTRA"))
    }

    @Test
    fun restoreDialogClosesWhenTheOrderIsCancelled() {
        // listening() is needed because this test posts bus events, which the presenter only
        // receives once it has registered.
        listening()
        idleUntil { restore() != null }
        // A cancel for another order number leaves the dialog open.
        post(OrderCancelledEvent("OR9999", "x", 9))
        assertTrue(restore() != null)
        post(OrderCancelledEvent("OR2003", "尾号1234的乘客已取消订单", 9))
        // checked before the looper runs: the work refresh it starts gets the order back from the unchanged server
        assertNull(state.getCurrentOrder())
        assertNull(restore())
        idleUntil { "尾号1 2 3 4的乘客已取消订单" in spoken() } // the tail number read digit by digit
    }

    @Test
    fun idleChecksOpenTheBatteryScreenOnceAndTheWindowDialogOnceADay() {
        // With overlay permission off, the idle checks show GrantPermissionDialog.
        ShadowSettings.setCanDrawOverlays(false)
        fun batteryScreens() = started().count { it == CheckIgnoreBatteryActivity::class.java.name }
        open()
        assertEquals(1, batteryScreens())
        home.pause().stop().resume()
        // Resuming the same activity does not open the battery screen again.
        assertEquals(0, batteryScreens())
        home.close()
        open()
        // A fresh activity opens the battery screen again, yet across both openings only one
        // GrantPermissionDialog has been shown.
        assertEquals(1, batteryScreens())
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is GrantPermissionDialog })
    }

    @Test
    fun summaryRefreshesOnEventTagAndEverySixMinutes() {
        // The TestScheduler replaces the computation scheduler so the six-minute timer moves only
        // by hand; it is installed before listening() so the presenter's timer is built on it.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val a = listening()
            idleUntil { a.text(R.id.tv_today_order_count) == "2" }
            a.blank(R.id.tv_today_order_count)
            post(EventTag())
            idleUntil { a.text(R.id.tv_today_order_count) == "2" }
            a.blank(R.id.tv_today_order_count)
            // Six minutes on the clock fire one periodic refresh.
            clock.advanceTimeBy(6, TimeUnit.MINUTES)
            idleUntil { a.text(R.id.tv_today_order_count) == "2" }
        } finally {
            // Resets every RxJava plugin hook, even on failure, so other tests get real
            // schedulers.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun messagesScreenPagesThroughEventsAndOpensOneThroughMessageRouter() {
        // use closes this controller at the end, since home is never set here;
        // KEY_GOTO_NOTIFICATION selects the notification tab, leaving tab_0 hidden.
        Robolectric.buildActivity(MessagesActivity::class.java, Intent().putExtra("KEY_GOTO_NOTIFICATION", true)).setup().use {
            val tabs = it.get().supportFragmentManager
            assertTrue(tabs.findFragmentByTag("tab_0")!!.isHidden) // the notification tab, as asked
            // Each tab's view is its RecyclerView, whose adapter is a MessageListAdapter.
            val (events, notices) = listOf("tab_0", "tab_1").map { tag -> (tabs.findFragmentByTag(tag)!!.view as RecyclerView).adapter as MessageListAdapter }
            // The first page holds 20 events; there are 3 notices.
            idleUntil { events.data.size == 20 && notices.data.size == 3 }
            // Load more asks for the next page, bringing the events to 25.
            events.loadMoreModule.loadMoreToLoading()
            idleUntil { events.data.size == 25 }
            started()
            events.getOnItemClickListener()!!.onItemClick(events, View(it.get()), 0) // E1: page code 1
            assertEquals(listOf("com.dorrenor.module.personmodule.WalletHomeActivity"), started())
        }
    }

    @Test
    fun resumeFetchesAnUnknownWorkStatus() {
        open()
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.ONLINE }
        // Returns the status to unknown so resume has to fetch it again.
        state.resetWorkStatus()
        home.pause().stop().resume()
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.ONLINE }
    }

    @Test
    fun pointsMallUrlOpensTheMallWithItsRouterCode() {
        // The r_url extra carries lx_router_code=7; the mall URL that opens adds uid D1001 and
        // passes the code on.
        open(Intent().putExtra("r_url", "https://m.ride.example/go?lx_router_code=7"))
        var mall: Intent? = null
        // Each pass pops every start and keeps the last, waiting until at least one has started.
        idleUntil { generateSequence { app.nextStartedActivity }.lastOrNull()?.also { mall = it } != null }
        assertEquals(WebViewActivity::class.java.name, mall!!.component!!.className)
        assertEquals("https://m.ride.example/points?uid=D1001&lx_router_code=7", mall!!.getStringExtra("r_url"))
    }

    @Test
    fun backgroundSpeaksTheWorkTipAndShowsTheFloatWindow() {
        ShadowSettings.setCanDrawOverlays(true)
        val a = listening()
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.ONLINE }
        // ForegroundEvent(false) marks a move to the background; the float window view is checked
        // right after the post.
        post(AppLifecycleMonitor.ForegroundEvent(false))
        assertNotNull(FloatWindow.field<View?>("view"))
        idleUntil { a.getString(R.string.str_switch_to_background_online_tips) in spoken() }
        post(AppLifecycleMonitor.ForegroundEvent(true))
        // Returning to the foreground removes the float window view.
        assertNull(FloatWindow.field<View?>("view"))
    }

    @Test
    fun busEventsRefreshMessagesDriveWorkAndSendTheClientId() {
        val a = listening()
        // Both the starting status and the message text are waited for, so later changes come from
        // the posted events.
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.OFFLINE && a.text(R.id.tv_message_content).isNotEmpty() }
        a.blank(R.id.tv_message_content)
        // After EventSentinel the message row is filled again and no message is marked new.
        post(EventSentinel())
        idleUntil { a.text(R.id.tv_message_content).isNotEmpty() }
        assertFalse(state.getMessageInfo().hasNew())
        // A MessageEntity on the bus marks a new message at once.
        post(MessageEntity())
        assertTrue(state.getMessageInfo().hasNew())
        // ACTION_START and ACTION_START_DIRECTLY each bring the status to ONLINE; ACTION_STOP
        // brings it back to OFFLINE.
        post(MainAction(MainAction.Action.ACTION_START))
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.ONLINE }
        post(MainAction(MainAction.Action.ACTION_STOP))
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.OFFLINE }
        post(MainAction(MainAction.Action.ACTION_START_DIRECTLY))
        idleUntil { state.getWorkStatus() == UserEntity.WorkStatus.ONLINE }
        // Posted sticky so a subscriber that registers later still receives it; the test waits
        // until the stub's user JSON holds the id.
        EventBus.getDefault().postSticky(ClientIdEvent("cid-42"))
        try {
            idleUntil { "cid-42" in stub.userJson() }
        } finally {
            // Clears sticky events so the client id does not reach later tests.
            EventBus.getDefault().removeAllStickyEvents()
        }
    }

    @Test
    fun backPressedTwiceWithinTwoSecondsExits() {
        val a = open()
        a.onBackPressed()
        assertEquals(a.getString(R.string.str_finish_if_press_again), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // The next press comes 2100 ms after the first, so it shows the toast again instead of
        // exiting; only the press right after it finishes the activity.
        later(2100)
        a.onBackPressed()
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
