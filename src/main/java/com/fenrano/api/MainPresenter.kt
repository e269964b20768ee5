/*
 * Runs the driver home screen. initialize binds the view model's LiveData to dialogs, toasts and
 * screen refreshes, and starts the first HTTP loads and the TCP connection. It then hands service
 * startup and EventBus registration to a background executor. resume queries the work status or
 * the current order again and reloads messages, and the @Subscribe handlers react to bus events on
 * the main thread. Driver state lives in the DriverStateManager singleton, and a non-null
 * companion driverProtocol sends "start work" to the protocol page instead. release tears down
 * what initialize and startServices set up.
 */
package com.fenrano.api

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Observer
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.config.ConfigHelper
import com.torsavio.module.basecommon.entity.MessageEntity
import com.torsavio.module.basecommon.event.ClientIdEvent
import com.torsavio.module.basecommon.event.EventFlag
import com.torsavio.module.basecommon.event.EventSentinel
import com.torsavio.module.basecommon.event.EventTag
import com.torsavio.module.basecommon.event.MainAction
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.event.OrderCancelledProcessingEvent
import com.torsavio.module.basecommon.event.UnReadMsgEvent
import com.torsavio.module.basecommon.request.UpdateDriverClientRequest
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.service.GlobalEventService
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.basecommon.utils.location.LocationHelper
import com.torsavio.module.business.R
import com.torsavio.module.business.service.CheckOrderStatusIntentService
import com.torsavio.module.business.service.ForegroundService
import com.torsavio.module.business.toptip.AppLifecycleMonitor
import com.torsavio.module.business.toptip.TopTipOverlay
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.business.ui.window.FloatWindow
import com.torsavio.module.business.viewmodel.HandleWorkViewModel
import com.dorrenor.widget.toast.ToastUtil
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.BuildInfoCacheModel
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.event.NoticeDriveEvent
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.log.LogUtil
import com.bralevex.library.recoder.AudioRecorderManager
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene
import com.bralevex.library.tts.config.TtsConfig
import com.bralevex.library.util.app.ActivityLifecycleManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.Future

class MainPresenter(var activity: MainActivity, val api: LxApi) {

    /**
     * Set only by onForegroundChanged: true after the app moves to the background, false after it
     * comes back.
     */
    private var inBackground = false
    private var viewModel: HandleWorkViewModel? = null
    /**
     * Lets uploadAudio run at most once for this presenter. checkStsAndUpload reads it before
     * uploading and also inside the STS callback.
     */
    private var audioUploaded = false
    /**
     * Future of the startServices submission from initialize, kept so release can cancel a start
     * that has not run yet.
     */
    private var startTask: Future<*>? = null

    /**
     * Runs on the executor thread, not the main thread. Registering this presenter delivers any
     * sticky ClientIdEvent at once. GlobalEventService is registered only if it is not registered
     * yet, because EventBus throws when a subscriber is registered twice.
     */
    private fun startServices(activity: MainActivity) {
        ForegroundService.start(activity)
        DriverTaskManager.start()
        EventBus.getDefault().register(this)
        if (!EventBus.getDefault().isRegistered(GlobalEventService)) {
            EventBus.getDefault().register(GlobalEventService)
        }
        initTts(activity)
    }

    /**
     * The trailing lambda is the failure callback of SpeechManager.init. Its toast goes through
     * runOnUiThread because this method runs on the executor thread through startServices.
     */
    private fun initTts(activity: MainActivity) {
        SpeechManager.init(activity, TtsConfig(
            BuildInfoCacheModel.getInstance().getBuildInfo("TTS_APP_ID"),
            BuildInfoCacheModel.getInstance().getBuildInfo("TTS_APP_KEY"),
            BuildInfoCacheModel.getInstance().getBuildInfo("TTS_APP_SECRET"),
            BuildInfoCacheModel.getInstance().getBuildInfo("TTS_SN"),
            false
        )) {
            activity.runOnUiThread {
                ToastUtil.show("语音播放功能异常，请重启APP重试")
            }
        }
    }

    /**
     * Restarts work without the protocol check. It passes false, true, false, while
     * openProtocolOrWork passes true, true, round.
     */
    private fun refreshWork(activity: MainActivity) {
        viewModel?.startWork(activity, false, true, false)
    }

    /**
     * An UNKNOWN_PASSIVE status asks the server for the full work status. Any other status only
     * checks for a current order. In both cases the latest message is reloaded and every activity
     * except MainActivity is cleared from the stack.
     */
    fun resume() {
        if (UserEntity.WorkStatus.UNKNOWN_PASSIVE == DriverStateManager.getInstance().getWorkStatus()) {
            queryWorkStatus(activity)
        } else {
            queryCurrentOrders(activity)
        }
        loadMessages(activity)
        activity.refreshMsgFragments()
        ActivityLifecycleManager.clearStackExcept(listOf(MainActivity::class.java))
    }

    /**
     * Every outcome first hands the order number, or an empty list when there is none, to
     * checkStsAndUpload. An order with a number restores the on-service state and offers to reopen
     * it. Success with no order, error and failure all fall back to applyWorkStatus with the
     * stored status.
     */
    private fun queryCurrentOrders(activity: MainActivity) {
        LxHttpUtil.exec(
            api.currentOrders(), activity,
            { order ->
                checkStsAndUpload(if (order?.orderNo.isNullOrEmpty()) emptyList() else listOf(TextFormatter.safeText(order?.orderNo)))
                // A non-null order whose orderNo is empty changes no state and does not call
                // applyWorkStatus either.
                if (order != null) {
                    if (order.orderNo.length > 0) {
                        DriverStateManager.getInstance().setOnService(order)
                        showRestoreDialog(activity, order)
                    }
                } else {
                    // No order is passed here, so an ON_SERVICE status is left as it is; only
                    // ONLINE and OFFLINE are set again.
                    applyWorkStatus(DriverStateManager.getInstance().getWorkStatus())
                }
            },
            {
                applyWorkStatus(DriverStateManager.getInstance().getWorkStatus())
            },
            {
                applyWorkStatus(DriverStateManager.getInstance().getWorkStatus())
            })
    }

    /**
     * Rebuilds the driver state from the server's answer. Null data, error and failure all reset
     * the work status. Every path ends with activity.updateWorkStatus so the screen matches the
     * stored state.
     */
    private fun queryWorkStatus(activity: MainActivity) {
        LxHttpUtil.exec(
            api.queryDriverWorkStatus(), activity,
            { status ->
                checkStsAndUpload(listOf(TextFormatter.safeText(status?.orderNo)))
                if (status != null) {
                    // 1: online, 0: offline, 2: serving an order
                    when (status.status) {
                        1 -> DriverStateManager.getInstance().setOnline()
                        0 -> DriverStateManager.getInstance().setOffline()
                        // A serving driver whose orderStatus is 1..4 gets the order restored. Any
                        // other orderStatus is treated as a cancelled order and sent through the
                        // bus to orderCancelled.
                        2 -> {
                            if (isActiveStatus(status.orderStatus)) {
                                val orderEntity = OrderConverter.fromDriverStatus(status)
                                DriverStateManager.getInstance().setOnService(orderEntity)
                                showRestoreDialog(activity, orderEntity)
                            } else {
                                // A null orderStatus becomes 9. That lies outside 1..4, so
                                // orderCancelled treats the order as inactive.
                                val event = OrderCancelledEvent(status.orderNo, null, status.orderStatus ?: 9)
                                EventBus.getDefault().post(event)
                            }
                        }
                    }
                } else {
                    DriverStateManager.getInstance().resetWorkStatus()
                }
                activity.updateWorkStatus()
            },
            {
                DriverStateManager.getInstance().resetWorkStatus()
                activity.updateWorkStatus()
            },
            {
                DriverStateManager.getInstance().resetWorkStatus()
                activity.updateWorkStatus()
            })
    }

    /**
     * Worked values: 3 gives true, while 0, 5, 9 and null give false. The same range decides both
     * restoring in queryWorkStatus and acting in orderCancelled.
     */
    private fun isActiveStatus(status: Int?): Boolean = status != null && status in 1..4

    /**
     * ON_SERVICE is applied only when an order is supplied. UNKNOWN_PASSIVE and any other value
     * leave the state untouched.
     */
    private fun applyWorkStatus(status: UserEntity.WorkStatus, orderEntity: OrderEntity? = null) {
        when (status) {
            UserEntity.WorkStatus.ONLINE -> DriverStateManager.getInstance().setOnline()
            UserEntity.WorkStatus.OFFLINE -> DriverStateManager.getInstance().setOffline()
            UserEntity.WorkStatus.ON_SERVICE -> orderEntity?.let { DriverStateManager.getInstance().setOnService(it) }
            else -> {}
        }
    }

    /**
     * Stops the connection, tasks, speech, location, overlays and foreground service before
     * releasing driver state. After that it removes both bus subscribers and the float window.
     */
    fun release(context: Context) {
        TcpUtil.getInstance().disconnect(context)
        DriverTaskManager.stop()
        SpeechManager.stop()
        SpeechManager.release()
        LocationHelper.getInstance().destroy()
        TopTipOverlay.getInstance().hide()
        ForegroundService.stop(context)
        DriverStateManager.getInstance().release()
        // This must stay in step with the register call in startServices. That call runs on a
        // background executor: a start that has not run yet is cancelled.
        startTask?.cancel(false)
        // Only GlobalEventService is checked with isRegistered first; this presenter is
        // unregistered without a check.
        EventBus.getDefault().unregister(this)
        if (EventBus.getDefault().isRegistered(GlobalEventService)) {
            EventBus.getDefault().unregister(GlobalEventService)
        }
        FloatWindow.hide(context)
    }

    /**
     * Each observer is tied to the activity's lifecycle, so it only fires while the activity is
     * active and is removed when the activity is destroyed.
     */
    private fun bindViewModel(viewModel: HandleWorkViewModel) {
        this.viewModel = viewModel
        this.viewModel?.getRestoreOrder()?.observe(activity, Observer { order ->
            order?.let {
                showRestoreDialog(activity, it)
            }
        })
        this.viewModel?.getWorkStatusChanged()?.observe(activity, Observer {
            activity.updateWorkStatus()
        })
        // Any work result resets the stored status and redraws it before a toast is considered.
        this.viewModel?.getWorkResult()?.observe(activity, Observer {
            DriverStateManager.getInstance().resetWorkStatus()
            activity.updateWorkStatus()
            val code = it?.code
            // Example: code 102007 shows no toast. A null code, or a code such as 500, shows msg
            // if msg is non-null.
            val shouldShowMsg = code == null || code !in listOf(102006, 102007, 102008)
            if (it != null && shouldShowMsg) {
                it.msg?.let { msg -> ToastUtil.show(msg) }
            }
        })
        this.viewModel?.getRefreshEvent()?.observe(activity, Observer {
            activity.updateWorkStatus()
        })
        this.viewModel?.getToastMessage()?.observe(activity, Observer {
            ToastUtil.show(it)
        })
    }

    /**
     * Kept so showRestoreDialog does not stack a second dialog and orderCancelled can dismiss the
     * open one.
     */
    private var restoreDialog: AlertDialog? = null

    companion object {
        /**
         * Shared across presenters. loadDriverProtocol sets it when protocol 101 is not yet
         * granted, and while it is non-null, openProtocolOrWork opens the protocol page.
         */
        var driverProtocol: DriverProtocolResponse? = null
        private const val TAG = "MainPresenter"
    }

    fun stopWork(activity: MainActivity, showLoading: Boolean = true) {
        viewModel?.stopWork(activity, showLoading)
    }

    /**
     * A pending protocol wins: the call returns after navigating, and work does not start.
     */
    fun openProtocolOrWork(activity: MainActivity, round: Boolean = false) {
        driverProtocol?.let {
            JumpUtil.gotoPath(
                "/app/secure_protocol",
                extra = mapOf("EXTRA_SECURE_PROTOCOL" to driverProtocol)
            )
            return
        }
        viewModel?.startWork(activity, true, true, round)
    }

    /**
     * Sticky, so a client id posted before startServices registers this presenter is still
     * delivered. The update request's result callbacks are all empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = true)
    fun getuiClientId(clientIdEvent: ClientIdEvent) {
        clientIdEvent.getClientId()?.let {
            LxHttpUtil.exec(api.updateDriverClientId(UpdateDriverClientRequest(it)), activity, {}, {}, {})
        }
    }

    /**
     * Acts only when the status is outside 1..4 and the number matches the current order; any
     * other cancellation event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun orderCancelled(orderCancelledEvent: OrderCancelledEvent) {
        if (!isActiveStatus(orderCancelledEvent.getOrderStatus())) {
            val activeOrder = DriverStateManager.getInstance().getCurrentOrder()
            if (activeOrder != null && activeOrder.orderNo == orderCancelledEvent.getOrderNo()) {
                // The current order is cleared before the processing event is posted, so that
                // event's subscribers already see no active order.
                DriverStateManager.getInstance().clearCurrentOrder()
                EventBus.getDefault().post(
                    OrderCancelledProcessingEvent(
                        orderCancelledEvent.getOrderNo(),
                        orderCancelledEvent.getMsg(),
                        orderCancelledEvent.getOrderStatus()
                    )
                )
                restoreDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
                DriverStateManager.getInstance().refreshAfterCancel()
                orderCancelledEvent.getMsg()?.let {
                    // Messages that match this pattern, a fixed prefix followed by four digits and
                    // then anything, go through TextFormatter.forSpeech before speaking. Other
                    // messages are spoken unchanged.
                    val broadcastText = if (it.matches(Regex("尾号\\d{4}.*"))) {
                        TextFormatter.forSpeech(it)
                    } else it
                    SpeechManager.speak(broadcastText, scene = Scene.Push, priority = 5)
                }
                // Work is refreshed only when MainActivity is on top of the tracked stack. An
                // empty stack or another screen skips the refresh.
                val topActivity = ActivityLifecycleManager.getActivityStack().peek()
                if (topActivity?.javaClass == MainActivity::class.java) {
                    refreshWork(activity)
                }
            }
        }
    }

    /**
     * Each EventFlag starts the order status check service again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun tcpBindSuccess(eventFlag: EventFlag) {
        CheckOrderStatusIntentService.start()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun onForegroundChanged(event: AppLifecycleMonitor.ForegroundEvent) {
        if (event.foreground) {
            LogUtil.i(TAG, "app从后台切到前台")
            inBackground = false
            AppForegroundHandler.onForeground()
            FloatWindow.hide(activity)
            SpeechManager.clearBarrierForScene(Scene.Navigation)
        } else {
            LogUtil.i(TAG, "app从前台切到后台")
            inBackground = true
            when (DriverStateManager.getInstance().getWorkStatus()) {
                UserEntity.WorkStatus.ONLINE -> {
                    val tipMsg = BaseApplication.getAppContext().getString(R.string.str_switch_to_background_online_tips)
                    SpeechManager.speak(tipMsg, scene = Scene.Application)
                }
                UserEntity.WorkStatus.ON_SERVICE -> {
                    val tipMsg = BaseApplication.getAppContext().getString(R.string.str_switch_to_background_on_service_tips)
                    SpeechManager.speak(tipMsg, scene = Scene.Application)
                }
                else -> {}
            }
            FloatWindow.show(activity)
        }
    }

    /**
     * Any EventTag reloads today's summary.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun homePageDataReceiver(eventTag: EventTag) {
        loadTodaySummary()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun systemMsgReceiver(eventSentinel: EventSentinel) {
        loadMessages(activity)
        activity.refreshMsgFragments()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun noticeDrive(event: NoticeDriveEvent) {
        refreshWork(activity)
    }

    /**
     * Marks the user as having a new message so updateRedTip can show the indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun onMessageReceived(messageEntity: MessageEntity) {
        activity.refreshMsgFragments()
        DriverStateManager.getInstance().getUser().setNewMessageType(true)
        activity.updateRedTip()
    }

    /**
     * START goes through the protocol check. START_DIRECTLY and STOP reset the work view first,
     * and STOP stops work with no loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun onReceiveMainAction(mainAction: MainAction) {
        when (mainAction.action) {
            MainAction.Action.ACTION_START_DIRECTLY -> {
                resetActivityView()
                refreshWork(activity)
            }
            MainAction.Action.ACTION_START -> {
                openProtocolOrWork(activity)
            }
            MainAction.Action.ACTION_STOP -> {
                resetActivityView()
                stopWork(activity, false)
            }
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 0, sticky = false)
    fun onUnReadMsgUpdate(unReadMsgEvent: UnReadMsgEvent) {
        activity.updateUnreadCount()
    }

    private fun resetActivityView() {
        activity.resetWorkView()
    }

    /**
     * A destroyed or finishing activity gets no dialog. The dialog cannot be cancelled, so only
     * its confirm button closes it. That button opens the order operation page with the order
     * number and drops the stored reference.
     */
    private fun showRestoreDialog(activity: MainActivity, order: OrderEntity) {
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        // Example: while a dialog is showing, a second restore request from resume and one from
        // the view model are both ignored. A new dialog is built only when none exists or the old
        // one is hidden.
        if (restoreDialog == null || (restoreDialog != null && !restoreDialog!!.isShowing)) {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(activity.getString(R.string.str_restore_on_service))
            builder.setPositiveButton(activity.getString(R.string.btn_confirm)) { _, _ ->
                val bundle = Bundle()
                bundle.putString("ORDER_NO_EXTRA", order.orderNo)
                JumpUtil.gotoPath(
                    "/order/operation",
                    bundle = bundle
                )
                restoreDialog = null
            }
            builder.setCancelable(false)
            restoreDialog = builder.create()
            restoreDialog?.show()
        }
    }

    /**
     * bindViewModel must come first because it sets this.viewModel, and initWork is called through
     * that field; a null field would skip it.
     */
    fun initialize(activity: MainActivity, viewModel: HandleWorkViewModel) {
        LocationHelper.getInstance().onForegroundChanged()
        bindViewModel(viewModel)
        loadHealthReportRule()
        loadDriverProtocol()
        this.viewModel?.initWork(activity)
        loadTools(activity)
        ConfigHelper.loadConfig()
        ConfigHelper.updateSts()
        TcpUtil.getInstance().connect(activity)
        // startServices runs off the main thread. Its Future is stored so release can cancel it.
        startTask = GlobalTool.getExecutor(TAG).submit(Runnable { startServices(activity) })
    }

    /**
     * A null enable flag is stored as false; a null response leaves the setting unchanged.
     */
    private fun loadHealthReportRule() {
        LxHttpUtil.exec(
            api.queryHealthReportRule(),
            activity,
            { response ->
                if (response != null) {
                    DriverStateManager.getInstance().setHealthReportEnabled(response.enable ?: false)
                }
            },
            {},
            {})
    }

    /**
     * Only the entry under key 101 is read, and it is stored only while not granted; the error and
     * failure callbacks do nothing.
     */
    private fun loadDriverProtocol() {
        LxHttpUtil.exec(
            api.getDriverProtocol(),
            activity,
            { map ->
                map?.get(101)?.let { protocol ->
                    if (!protocol.hasGranted()) {
                        driverProtocol = protocol
                    }
                }
            },
            {},
            {})
    }

    /**
     * A null summary leaves the screen unchanged; errors are ignored.
     */
    fun loadTodaySummary() {
        LxHttpUtil.exec(
            api.getTodaySummary(),
            activity,
            { summary ->
                if (summary != null) {
                    activity.showTodaySummary(summary)
                }
            },
            {},
            {})
    }

    fun loadTools(activity: MainActivity) {
        LxHttpUtil.exec(
            api.queryTools(),
            activity,
            {
                if (it != null) {
                    activity.showTools(it)
                }
            },
            {},
            {})
    }

    /**
     * The result is passed to the activity as it is, even when it is null.
     */
    fun loadMessages(activity: MainActivity) {
        LxHttpUtil.exec(
            api.getMessageList(1, 1),
            activity,
            { messageList ->
                activity.updateLatestMessage(messageList)
            },
            {},
            {})
    }

    /**
     * With no bucket name, STS credentials are refreshed first and the upload happens in the
     * callback. The flag is checked again there because two resumes can both queue callbacks
     * before either one returns, and only the first of them uploads.
     */
    private fun checkStsAndUpload(list: List<String>) {
        if (!audioUploaded) {
            if (EnvConfigManager.getOssBucketName().isEmpty()) {
                ConfigHelper.updateSts {
                    if (!audioUploaded) uploadAudio(list)
                }
            } else {
                uploadAudio(list)
            }
        }
    }

    /**
     * The flag is set before the upload starts, so a failed upload is not tried again by this
     * presenter.
     */
    private fun uploadAudio(list: List<String>) {
        audioUploaded = true
        AudioRecorderManager.getInstance().uploadAllAudio(list)
    }
}
