/*
 * Runs the driver home screen: a bottom bar that starts and stops work, today's order summary, a
 * grid of tools, the latest system message and toolbar tips for unread messages and settings.
 * onCreate sets up RPC and driver state before super.onCreate, and initData then builds
 * MainPresenter, which must exist before onResume, the bar listeners or onDestroy touch it. The
 * public show and update methods take loaded data or state changes and write them to the views,
 * mostly through null-safe view access. onResume and onStop share the shouldRefresh flag, so a
 * full reload and a new timer start only on the first resume or after the activity was stopped.
 * Incoming intents, from launch or onNewIntent, can carry a pushed message as JSON and a
 * points-mall link, and both are handled in handleIntent.
 */
package com.torsavio.module.business.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import android.text.SpannableStringBuilder
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.fenrano.api.DateUtil
import com.fenrano.api.MainPresenter
import com.fenrano.api.MessageRouter
import com.fenrano.api.PermissionSettingUtil
import com.fenrano.api.TimeStatUtils
import com.fenrano.api.UrlUtil
import com.fenrano.api.DriverStateManager
import com.fenrano.api.WindowPermissionUtil
import com.fenrano.api.onClick
import com.torsavio.module.basecommon.base.BaseKoinActivity
import com.torsavio.module.basecommon.entity.MessageEntityJsonAdapter
import com.torsavio.module.basecommon.response.driver.MessageListResponse
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.driver.SystemMessage
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.main.MainPageState
import com.torsavio.module.business.ui.adapter.GridLayoutViewDecoration
import com.torsavio.module.business.ui.adapter.HomePageToolsAdapter
import com.torsavio.module.business.ui.dialog.GrantPermissionDialog
import com.torsavio.module.business.ui.fragments.HomePageMsgFragment
import com.torsavio.module.business.ui.fragments.SystemMsgFragment
import com.torsavio.module.business.viewmodel.HandleWorkViewModel
import com.dorrenor.widget.toast.ToastUtil
import com.dorrenor.widget.view.HomeBottomBar
import com.bralevex.library.activity.tianpeng.ui.http.IntegralApiManager
import com.bralevex.library.appupdate.AppUpdate
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.crash.CrashUtil
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.log.LogUtil
import com.bralevex.library.permission.PermissionManager
import com.bralevex.library.recoder.ui.dialog.RecorderPermissionDialog
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.util.device.BatteryUtil
import com.bralevex.library.util.json.MoshiFactory
import com.bralevex.library.util.storage.SPUtil
import io.reactivex.Observable
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_main.*
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "/app/home")
class MainActivity : BaseKoinActivity() {
    companion object {
        /**
         * Intent extra with a pushed message as JSON; handleIntent parses it with the Moshi
         * adapter and passes the result to MessageRouter.
         */
        const val KEY_MESSAGE_PUSH = "KEY_MESSAGE_PUSH"
        const val KEY_MESSAGE_IS_SPEECH = "KEY_MESSAGE_IS_SPEECH"

        const val KEY_ORDER_ACCEPT = "KEY_ORDER_ACCEPT"

        /**
         * 请求代码：用于打开消息页
         * */
        const val REQUEST_CODE_MESSAGES = 100

        /**
         * Milliseconds; onBackPressed compares the gap between two presses against this value.
         */
        const val BACK_PRESS_INTERVAL = 2000
    }

    /**
     * Assigned in initData; any call on it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: MainPresenter
    private var systemMessage: SystemMessage? = null
    private val viewModel by viewModel<HandleWorkViewModel>()
    private var toolsAdapter: HomePageToolsAdapter? = null

    /**
     * True at creation and set again by every onStop, so a resume that follows only a pause does
     * not reload.
     */
    private var shouldRefresh = true

    /**
     * The timestamp for the last back press.
     * For implementing the double-click to exit functionality.
     */
    private var lastBackPressTime: Long = 0L

    /**
     * IdleHandler to perform actions when the main thread is idle.
     *
     * This handler performs the following actions:
     * 1. Uploads file descriptors using CrashUtil.
     * 2. Checks for app updates using AppUpdate.
     * 3. Checks if the battery optimization is ignored for the app.
     * 4. Shows a dialog to request necessary permissions.
     *
     * The handler returns false, indicating that it should be removed from
     * the message queue after being executed once.
     */
    private val idleHandler = MessageQueue.IdleHandler {
        CrashUtil.uploadFDs(BaseApplication.getAppContext())
        AppUpdate.instance().checkUpdate(this, false)
        checkIgnoreBattery()
        showGrantPermissionDialog()
        false
    }

    private fun initRecyclerView() {
        // initialize the ToolsAdapter
        initToolsAdapter()
    }

    private fun loadData() {
        mPresenter.loadTodaySummary()
    }


    /**
     * The click listener is set once here, so tools added later by showTools share it.
     */
    private fun initToolsAdapter() {
        toolsAdapter = HomePageToolsAdapter()
        toolsAdapter?.let {
            it.setOnItemClickListener(ToolItemClickListener(this))
        }
    }

    private fun showGrantPermissionDialog() {
        // Only acts when the overlay window permission is missing; otherwise nothing is shown.
        if (!WindowPermissionUtil.hasPermission(this)) {
            //今天已经提示过了
            if (TimeUtils.isToday(
                    SPUtil.getLong(
                        "WINDOW_TIP_DATE"
                    )
                )
            ) return

            // The date is stored before the dialog appears, so any further call on the same
            // calendar day returns without a dialog.
            SPUtil.putLong("WINDOW_TIP_DATE", System.currentTimeMillis())
            val dialog = GrantPermissionDialog(this)
            dialog.setOnConfirmListener {
                WindowPermissionUtil.requestPermission(this,
                    object : WindowPermissionUtil.PermissionCallback {
                        override fun onResult() {
                            // The permission is checked again after 500 ms, once the settings
                            // screen has returned its result.
                            Handler().postDelayed({
                                if (!WindowPermissionUtil.hasPermission(this@MainActivity)) {
                                    showGrantPermissionDialog()
                                }
                            }, 500)
                        }
                    })
            }
            dialog.show()
        }
    }

    private fun checkIgnoreBattery() {
        // Opens the battery screen only when the app is not yet exempt from battery optimizations.
        if (!BatteryUtil.isIgnoringBatteryOptimizations(this)) {
            CheckIgnoreBatteryActivity.start(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getBarTitle(): String? {
        return getString(R.string.app_name)
    }

    override fun getNavigationIcon(): Int {
        return R.drawable.ic_account
    }

    override fun getNavigationListener(): (() -> Unit)? {
        // The reorder flag brings an existing person-center screen to the front instead of
        // stacking a new one.
        return {
            JumpUtil.gotoPath(
                "/person/center",
                flags = listOf(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            )
        }
    }

    override fun isBarDarkMode(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The presenter gets both the activity and lxApi; initialize also takes the Koin-provided
        // view model.
        mPresenter = MainPresenter(this, lxApi)
        mPresenter.initialize(this, viewModel)
        // The idle handler runs only once the main queue is empty, so its update, battery and
        // permission checks wait until startup work has drained.
        Looper.myQueue().addIdleHandler(idleHandler)
    }

    override fun initView() {
        initRecyclerView()
        mainCardView.initFragments(supportFragmentManager)
    }

    override fun registerListener() {
        bottomBar.setBottomViewListener(object :
            HomeBottomBar.BottomViewListener {


            override fun onStartClick() {
                UmengUtil.stat(R.string.umeng_click_start_car)
                // Work is opened only after location and recording permissions are both granted; a
                // refusal never reaches the presenter.
                requestPermissions {
                    mPresenter.openProtocolOrWork(this@MainActivity)
                }
            }

            override fun onEndClick() {
                UmengUtil.stat(R.string.umeng_click_end_car)
                // Stopping work asks for no permissions.
                mPresenter.stopWork(this@MainActivity)
            }


            override fun onModeSettingClick() {
                JumpUtil.gotoPath("/person/mode_setting")
            }

        })
        ll_latest_message?.onClick {
            gotoMessages()
        }

        mainCardView.registerListener()

    }

    fun refreshMsgFragments() {
        supportFragmentManager.fragments.forEach {
            if (it is HomePageMsgFragment) {
                it.refresh()
            }
        }
    }

    fun updateWorkStatus() {
        // Only ONLINE lights the bar; OFFLINE and any other status show it as not working.
        when (DriverStateManager.getInstance().getWorkStatus()) {
            UserEntity.WorkStatus.ONLINE -> {
                bottomBar?.setWorkStatus(true)
            }

            UserEntity.WorkStatus.OFFLINE -> {
                bottomBar?.setWorkStatus(false)
            }

            else -> {
                bottomBar?.setWorkStatus(false)
            }
        }
    }

    fun refreshCardView() {
        mainCardView?.refresh()
    }

    fun updateNavRedTip() {
        // With neither key stored, "n_s" defaults to 1 and "p_s" falls back to it, so 1 > 0 and
        // the nav tip shows; a stored 0 in "p_s" hides it.
        val noticeStatus = SPUtil.getInt("n_s", 1)
        val permissionStatus = SPUtil.getInt("p_s", noticeStatus)
        mToolbar?.setNavRedTipVisible(permissionStatus > 0)
    }

    fun updateRedTip() {
        mToolbar?.setRedTipVisible(DriverStateManager.getInstance().getMessageInfo().hasNew())
    }

    /** The unread count changed: the toolbar tip and the latest message's dot are read again. */
    fun updateUnreadCount() {
        updateRedTip()
        mPresenter.loadMessages(this)
    }

    /** Before work is started or stopped from outside: the bottom bar shows the current status. */
    fun resetWorkView() {
        updateWorkStatus()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        RpcImplManager.init(lxApi)
        DriverStateManager.getInstance().init()
        // Restores the tab saved under "tabIndex" in onSaveInstanceState; a fresh start has no
        // bundle and opens page 0.
        MainPageState.INSTANCE.setPageIndex(savedInstanceState?.getInt("tabIndex") ?: 0)
        super.onCreate(savedInstanceState)
        updateNavRedTip()

        mToolbar?.setMenuIcon(R.drawable.ic_messages)
        mToolbar?.setMenuIconListener {
            UmengUtil.stat(R.string.umeng_click_msg)
            gotoMessages()
        }

    }

    override fun onDestroy() {
        // Removes the idle handler in case it has not run yet.
        Looper.myQueue().removeIdleHandler(idleHandler)
        mPresenter.release(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleIntent(it)
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldRefresh) {
            // The flag is cleared at once, so further resumes without a stop skip the reload, the
            // timer and the tip updates.
            mPresenter.resume()
            shouldRefresh = false
            startRefreshTimer()
            updateRedTip()
            updateWorkStatus()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate when the activity is recreated.
        outState.putInt("tabIndex", MainPageState.INSTANCE.getCurrentPage())
    }


    override fun onStop() {
        super.onStop()
        // Marks the next onResume as needing a reload; the timer subscription has already ended at
        // ON_STOP.
        shouldRefresh = true
    }

    override fun dealIntent(intent: Intent) {
        handleIntent(intent)
    }


    private fun formatAmountSpan(s: String): SpannableStringBuilder {
        // For "12.5", dot is 2, so "12." is set at 30 and "5" at 20; without a dot, indexOf gives
        // -1 and the whole string is set at 20.
        val dot = s.indexOf(".")
        return SpanUtils().append(s.substring(0, dot + 1)).setFontSize(30, true).append(
            s.substring(
                dot + 1,
                s.length
            )
        ).setFontSize(20, true).create()
    }

    private fun logStartupTime(isNormalEnd: Boolean) {
        if (isNormalEnd) {
            val hotStartTime = TimeStatUtils.getCost("hot_start")
            val cost = TimeStatUtils.coldStartCost
            if (cost > 0 && hotStartTime > 0) {
                LogUtils.i("TimeStatUtils", "coldStartTime = ${cost + hotStartTime}")
            } else if (hotStartTime > 0) {
                LogUtils.i("TimeStatUtils", "hotStartTime = $hotStartTime")
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        // 解析推送消息
        intent.getStringExtra(KEY_MESSAGE_PUSH)?.let {
            // A push whose JSON parses to null is ignored; the points-mall step still runs.
            MessageEntityJsonAdapter(MoshiFactory.build()).fromJson(it)?.let {
                MessageRouter.handleMessage(it, this)
            }
        }
        // Called for every handled intent; openPointsMall returns at once when there is no "r_url"
        // extra.
        openPointsMall(intent.getStringExtra("r_url"))
    }

    private fun openPointsMall(url: String?) {
        if (url.isNullOrEmpty()) return
        // The incoming link is not opened directly; the store address comes from the driver-info
        // query instead.
        val rpc = IntegralApiManager.getInstance().integralApi.queryIntegralDriverInfo()
        LxHttpUtil.exec(rpc, this, false, { data ->
            val sourceStr = data?.pointsStoreUrl
            if (sourceStr.isNullOrEmpty()) {
                ToastUtil.show("积分商城地址为空")
            } else {
                // Only the "lx_router_code" parameter of the incoming link is carried over and
                // appended to the store address.
                val insertParam = UrlUtil.getQueryParam(url, "lx_router_code")
                val newUrl = UrlUtil.appendParam(sourceStr, insertParam)
                LogUtil.i("new url => ", newUrl)
                val bundle = Bundle()
                bundle.putString("r_url", newUrl)
                bundle.putString("r_title", "积分商城")
                bundle.putString("interface_name", "pointsMallBridge")
                JumpUtil.gotoPath("/app/webview", bundle = bundle)
            }
        }, {

        }, {

        })
    }

    fun gotoMessages(openNotifications: Boolean = false) {
        val intent = Intent(this, MessagesActivity::class.java)
        intent.putExtra(MessagesActivity.KEY_GOTO_NOTIFICATION, openNotifications)
        // The request code lets onActivityResult recognise the return from the messages page.
        startActivityForResult(intent, REQUEST_CODE_MESSAGES)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the messages page clears the push count; cancelling keeps it.
        if (REQUEST_CODE_MESSAGES == requestCode && RESULT_OK == resultCode) {
            DriverStateManager.getInstance().getMessageInfo().setPushMessageCount(0)
            updateRedTip()
        }
    }

    fun requestPermissions(successFunction: () -> Unit) {
        // Both permissions are requested together, and onGranted fires only when the whole set is
        // granted.
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO
        )
        PermissionManager.getInstance().requestPermission(this, permissions) {
            onGranted { successFunction() }
            onDenied { permissions ->
                if (ContextCompat.checkSelfPermission(
                        this@MainActivity,
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    val recorderPermissionDesc = getString(R.string.str_desc_of_recorder_permission)
                    SpeechManager.speak(recorderPermissionDesc, Scene.Application, 1)
                    RecorderPermissionDialog.Builder(this@MainActivity)
                        .setCanCancel(true)
                        .setListener { PermissionSettingUtil.openSettings(this@MainActivity) }
                        .build()
                        .show()
                }
            }
        }
    }

    fun showTodaySummary(summary: TodaySummary) {
        // A null count shows as the text "null".
        tv_today_order_count?.text = "${summary.orderCount}"
        // Both values are rounded to one decimal, half up, so 3.25 becomes "3.3". A null value
        // counts as 0.
        val orderAmount = "${summary.amount?.setScale(1, BigDecimal.ROUND_HALF_UP) ?: BigDecimal.ZERO}"
        val workTime = "${summary.time?.setScale(1, BigDecimal.ROUND_HALF_UP) ?: BigDecimal.ZERO}"
        tv_today_order_amount?.text =
            if (BigDecimal.ZERO.compareTo(BigDecimal(orderAmount)) == 0) {
                BigDecimal.ZERO.toString()
            } else {
                formatAmountSpan(orderAmount)
            }
        // Work time has no zero case: a null time gives "0", which has no dot and is all set at
        // 20, while "0.0" is split as "0." and "0".
        tv_today_order_time?.text = formatAmountSpan(workTime)
    }

    fun showTools(list: List<QueryToolsResponse>) {
        if (list.isEmpty()) {
            return
        }
        // Four columns when there are more than three tools, otherwise three: five tools give a
        // 4-wide grid, two tools a 3-wide one.
        val spanCount = if (list.size > 3) 4 else 3
        rv_tools?.layoutManager = GridLayoutManager(this, spanCount)
        rv_tools.addItemDecoration(GridLayoutViewDecoration(6.5F, spanCount))
        rv_tools?.adapter = toolsAdapter
        // addData appends to what the adapter already holds.
        toolsAdapter?.addData(list)
    }

    fun updateLatestMessage(queryMessage: MessageListResponse?) {
        // Update the latest message in the UI
        val list = queryMessage?.list
        // Only the first entry of the list is shown; a null response or an empty list shows the
        // placeholder.
        if (queryMessage != null && !(list.isNullOrEmpty())) {
            showMessage(list[0])
        } else {
            showMessage(null)
        }
    }

    private fun showMessage(message: SystemMessage?) {
        // Method to display a system message in the UI
        if (message != null) {
            systemMessage = message
            tv_message_content?.text = message.msgContent
            // Without a date, the time view gets null text.
            tv_message_time?.text = message.msgDate?.let { DateUtil.formatTime(it) }
            if (message.isRead) {
                iv_icon_red_tip?.visibility = View.GONE
            } else {
                iv_icon_red_tip?.visibility = View.VISIBLE
                // An unread latest message clears the new-message type flag and refreshes the
                // toolbar tip from the updated state.
                DriverStateManager.getInstance().getMessageInfo().setNewMessageType(false)
                updateRedTip()
            }
        } else {
            // Placeholder text for no messages, with the time cleared and the dot hidden.
            tv_message_content?.text = "暂无消息"
            tv_message_time?.text = ""
            iv_icon_red_tip?.visibility = View.GONE
        }
    }

    /**
     * Loads once at once, then every 6 minutes; the subscription ends at ON_STOP, and onResume
     * starts a new one after the activity has been stopped.
     */
    private fun startRefreshTimer() {
        loadData()
        try {
            Observable.interval(6, TimeUnit.MINUTES)
                .async()
                .bindLifecycle(this, Lifecycle.Event.ON_STOP)
                .subscribe {
                    loadData()
                }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * onBackPressed is a method that overrides the default back button behavior.
     * In this implementation, pressing the back button twice within a 2-second interval will exit the app.
     * If the back button is pressed once, a message will be displayed prompting the user to press again to exit.
     */
    override fun onBackPressed() {
        // 判断两次点击按钮的时间间隔是否小于限制
        if (System.currentTimeMillis() - lastBackPressTime > BACK_PRESS_INTERVAL) {
            // 更新最后一次点击返回键的时间
            lastBackPressTime = System.currentTimeMillis()
            // 提示用户再次点击退出 App
            ToastUtil.show(getString(R.string.str_finish_if_press_again))
        } else {
            // 如果两次点击时间间隔小于限制，则退出 App
            super.onBackPressed()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
