/*
 * Shows the details of one order and, depending on its status, lets the driver cancel it, open the
 * income detail, call the passenger or file a report. The order number is injected by ARouter,
 * initData asks the presenter for the order, and the presenter's answers come back through the
 * contract callbacks (showOrderDetail, showOrderTrack, showCancelRule, onCancelRuleCount,
 * onCancelOrder, onOrderReport). Map drawing needs the map to be loaded, so any drawing requested
 * earlier is queued in pendingActions and run in order once the map reports it has loaded.
 * Cancelling is a chain: showCancelRule turns the status text into a cancel link, a click checks
 * the waiting rule, then cancels at once or asks for the remaining cancel count, and a count above
 * zero opens the confirm dialog that finally calls cancelOrder.
 */
package com.dorrenor.ordermodule

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenrano.api.DialogHelper
import com.fenrano.api.MapLoadListener
import com.fenrano.api.OnRouteSearchListener
import com.fenrano.api.DriverStateManager
import com.alibaba.android.arouter.launcher.ARouter
import com.fenrano.api.dateFormat
import com.fenrano.api.formatDistance
import com.fenrano.api.notNullOrElse
import com.fenrano.api.safeString
import com.fenrano.api.setOnSingleClick
import com.fenrano.api.showTipDialog
import com.fenrano.api.timeFormat
import com.fenrano.api.toAmountString
import com.torsavio.library.dmap.MapManager
import com.torsavio.library.dmap.entity.DDNavInfo
import com.torsavio.library.dmap.entity.NavType
import com.torsavio.library.dmap.entity.OrderSource
import com.torsavio.library.map.entity.LatLon
import com.torsavio.library.map.entity.NavRoute
import com.torsavio.library.map.entity.PolylineStyle
import com.torsavio.module.basecommon.base.BaseMvpKoinActivity
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.torsavio.module.basecommon.lifecycle.MapViewLifeCycle
import com.torsavio.module.basecommon.response.order.CancelOrderResponse
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse
import com.dorrenor.ordermodule.contract.OrderDetailContract
import com.dorrenor.ordermodule.presenter.OrderDetailPresenter
import com.dorrenor.ordermodule.presenter.operate.OrderOperatePresenter
import com.dorrenor.ordermodule.ui.UpdateCancelReasonActivity
import com.dorrenor.widget.dialog.BottomDialog
import com.dorrenor.widget.dialog.TitleMsgDialog
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.dorrenor.widget.tag.TagView
import com.dorrenor.widget.toast.ToastUtil
import com.dorrenor.widget.viewgroup.ReBoundFrameLayout
import com.bralevex.arch.mvp.CreatePresenter
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.baselibrary.utils.UmengUtil
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.log.LogUtil
import com.bralevex.library.order.report.entity.ReportListItemBean
import com.bralevex.library.recoder.AudioRecorderManager
import com.bralevex.library.recoder.entity.UploadStrategy
import com.bralevex.library.util.app.AppHelper
import com.bralevex.library.util.base.ClipboardUtil
import com.bralevex.library.util.base.ConvertHelper
import com.bralevex.library.util.base.StringUtil
import com.bralevex.library.tts.SpeechManager
import com.bralevex.library.tts.config.Scene

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/order/detail")
@CreatePresenter(presenter = OrderDetailPresenter::class)
class OrderDetailActivity : BaseMvpKoinActivity<OrderDetailContract.ContractUI, OrderDetailPresenter>(),
    OrderDetailContract.ContractUI {

    /**
     * CANCEL_NORMAL is 0, the value that onCancelOrder tests its unaccountable argument against.
     */
    companion object {
        const val CANCEL_NORMAL = 0
        const val CANCEL_UNACCOUNTABLE = 1
    }

    /**
     * Created in initView; every use goes through a null-safe call, so drawing requested before
     * then does nothing.
     */
    private var mapManager: MapManager? = null
    /**
     * Set at the start of showOrderDetail and null until the first detail arrives; drawRoutePoints
     * and drawOrderRoute read it with non-null assertions.
     */
    private var orderDetail: OrderDetail? = null

    @JvmField
    @Autowired(name = "ORDER_NO_EXTRA")
    var orderNo: String? = null

    /**
     * Built on the first showCancelConfirm call and reused after that; onOrderCancelledReceived
     * dismisses it if it is showing.
     */
    private var cancelDialog: SkioAlertDialog? = null

    /**
     * Built on the first menu tap and reused; onDestroy dismisses it and drops the reference.
     */
    private var operateDialog: BottomDialog? = null

    /**
     * Holds the rule only when showCancelRule received one with enable == 1; the status-text click
     * reads its unaccountable flag, limits and ruleId.
     */
    private var cancelRule: CancelRuleResponse? = null

    /**
     * Only set to true, by showCancelRule; until then a click on the status text does nothing.
     */
    private var cancelRouteShown = false

    /**
     * Drawing closures queued while the map is not loaded, run first-in first-out by the map-load
     * listener.
     */
    private val pendingActions: Queue<() -> Unit> = LinkedBlockingQueue()

    /**
     * Becomes true in the map-load listener and is checked before any drawing that needs the map.
     */
    private var mapLoaded = false

    private var routeTrack: List<LatLon>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so orderNo already holds the extra when the base
        // class's setup hooks read it.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.activity_order_detail

    override fun getBarTitle() = getString(R.string.str_travel_detail)

    override fun isBarDarkMode() = true

    override fun statusBarColor() = ContextCompat.getColor(this, R.color.colorPrimary)

    override fun getNavigationIcon(): Int = R.drawable.ic_white_back

    override fun getNavigationListener(): (() -> Unit)? = { closeActivity() }

    /**
     * The toolbar menu, labelled "更多", opens the bottom sheet of extra operations.
     */
    override fun getMenuListener(): (() -> Unit)? = {
        showOperateDialog()
    }
    override fun getMenuText(): String = "更多"

    override fun initData(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy. A null orderNo skips the query;
        // dealIntent handles that case by closing the screen.
        EventBus.getDefault().register(this)
        orderNo?.let { presenter?.queryOrderDetail(it) }
    }

    override fun initView() {
        // The presenter gets its repository before any query can be made.
        presenter?.setRepository(getRepository())
        val mapView: RelativeLayout = findViewById(R.id.mapView)!!
        mapManager = MapManager(this, mapView)
        mapManager?.setup()
        // The observer is handed the map manager so the map view follows this activity's
        // lifecycle.
        lifecycle.addObserver(MapViewLifeCycle(mapManager))
        mapManager?.setOnMapLoadedListener(object : MapLoadListener {
            override fun onMapLoaded() {
                // mapLoaded must be true before the queue is drained: a queued drawRouteWithTrack
                // re-checks the flag and would otherwise queue itself again, so the loop would
                // never empty the queue.
                mapLoaded = true
                while (pendingActions.isNotEmpty()) {
                    // remove() takes the oldest queued closure and the trailing () runs it.
                    pendingActions.remove()()
                }
            }
        })
        setupReboundLayout()
    }

    /**
     * 根据布局高度设置回弹布局的内容高度
     */
    private fun setupReboundLayout() {
        val reBoundFrameLayout: ReBoundFrameLayout = findViewById(R.id.mReboundLayout)!!
        // The listener runs on every global layout pass, so the content height follows later size
        // changes. Content height is the rebound layout's measured height minus the divider's y;
        // for example 1200 − 400 gives 800.
        reBoundFrameLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (findViewById<View>(R.id.mReboundLayout) != null) {
                    findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)!!.setContentHeight(
                        findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)!!.measuredHeight - findViewById<View>(
                            R.id.divider
                        )!!.y
                    )
                }
            }
        })
    }

    override fun registerListener() {
        // Acts only once showCancelRule has turned the status text into a cancel link; the order
        // number falls back to the driver's current order.
        findViewById<TextView>(R.id.tv_order_status)?.setOnSingleClick {
            if (cancelRouteShown) {
                val cancelOrderNo = orderNo ?: DriverStateManager.getInstance().getCurrentOrder()?.orderNo
                if (null != cancelOrderNo) {
                    // With the waiting rule on, a driver who has waited long enough near the
                    // pickup point may cancel at once without using up the cancel count.
                    if (cancelRule?.unaccountable == 1) {
                        // Arrival time in milliseconds. When str2Long returns its second argument,
                        // the server time, the wait below comes out as 0 seconds.
                        val millis = ConvertHelper.str2Long(
                            orderDetail?.driverArriveTime,
                            VenusTimeManager.INSTANCE.serverTime
                        )
                        // Seconds waited since arrival, for example server time 1,000,000 ms and
                        // arrival 700,000 ms gives 300 s.
                        val seconds = (VenusTimeManager.INSTANCE.serverTime - millis) / 1000
                        //台上等待时间限制
                        val maxWaitingMinute = cancelRule?.unaccountableRule?.maxWaitingTime
                        // The rule's limit is in minutes and is turned into seconds: 5 becomes
                        // 300. A missing limit becomes 0, so any positive wait exceeds it.
                        val waitingTime = (maxWaitingMinute ?: 0) * 60L
                        // Missing pickup coordinates and a missing last location both become 0.0.
                        val pickupLon = orderDetail?.startLon?.toDouble() ?: 0.0
                        val pickupLat = orderDetail?.startLat?.toDouble() ?: 0.0
                        //上车点与实时位置的距离
                        val meters = OrderOperatePresenter.calculateDistance(
                            pickupLon,
                            pickupLat,
                            DriverStateManager.getInstance().getLastLocation()?.longitude
                                ?: 0.0,
                            DriverStateManager.getInstance().getLastLocation()?.latitude
                                ?: 0.0
                        )
                        // Both conditions must hold. For example 301 s against a 300 s limit with
                        // a distance of 80 against the default 100 shows the confirm dialog; 301 s
                        // at a distance of 120 goes to the cancel-count check instead.
                        if (seconds > waitingTime && meters < (cancelRule?.unaccountableRule?.maxWaitingDistance
                                ?: 100)
                        ) {
                            DialogHelper.showConfirmDialog(
                                this@OrderDetailActivity,
                                getString(R.string.str_waiting_time_limit, maxWaitingMinute),
                                getString(R.string.str_btn_cancel_think),
                                getString(R.string.str_btn_confirm),
                                {},
                                {
                                    // CANCEL_UNACCOUNTABLE marks a cancellation made under the waiting-time
                                    // rule. The confirm dialog's ordinary path uses CANCEL_NORMAL.
                                    presenter?.cancelOrder(cancelOrderNo, CANCEL_UNACCOUNTABLE)
                                })
                        } else {
                            // Outside the waiting rule the cancel count is asked for; the answer
                            // comes back through onCancelRuleCount.
                            presenter?.queryCancelRuleCount(cancelRule?.ruleId.toString())
                        }
                    } else {
                        presenter?.queryCancelRuleCount(cancelRule?.ruleId.toString())
                    }
                }
            }
        }

        // The extension below attaches the click to every view the group references.
        findViewById<Group>(R.id.group_amount_detail)?.setAllOnClickListener {
            UmengUtil.stat(R.string.umeng_click_income_detail)
            BillDetailActivity.start(this, orderNo)
        }

        findViewById<ImageView>(R.id.iv_phone)?.setOnSingleClick {
            // Does nothing until the order detail has arrived.
            orderDetail?.let {
                AppHelper.callPage(this, it.passengerMobile)
            }
        }

    }

    /**
     * Delivered on the main thread, so the dialog can be dismissed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOrderCancelledReceived(event: OrderCancelledEvent) {
        if (cancelDialog != null && cancelDialog!!.isShowing) {
            cancelDialog?.dismiss()
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy; the bottom sheet is then dismissed and released so
        // it does not outlive the activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        operateDialog?.dismiss()
        operateDialog = null
    }

    override fun dealIntent(intent: Intent) {
        // TextUtils.isEmpty is true for both null and "", so either case shows a toast and closes
        // the screen.
        if (TextUtils.isEmpty(orderNo)) {
            ToastUtil.showText(getString(R.string.str_order_id_empty_error))
            finish()
        }
    }


    override fun showError(msg: String?) {
        // A null or empty message is replaced by the default exception text from the application
        // context.
        val errMsg = if (msg.isNullOrEmpty()) {
            BaseApplication.getAppContext().getString(R.string.str_exception_default)
        } else {
            msg
        }
        // runOnUiThread lets this be called from any thread; on the UI thread it runs at once.
        runOnUiThread {
            ToastUtil.showMessage(errMsg)
        }
    }

    /**
     * Every track location and all four trip coordinates must be non-null, because of the non-null
     * assertions. The track is then drawn, or queued if the map is not loaded yet.
     */
    override fun showOrderTrack(data: OrderTrackResponse) {
        val trackPoints = mutableListOf<LatLon>()
        data.location?.forEach { location ->
            trackPoints.add(LatLon(location.lat!!.toDouble(), location.lon!!.toDouble()))
        }

        val startPoint = LatLon(data.tripStartLat!!.toDouble(), data.tripStartLon!!.toDouble())
        val endPoint = LatLon(data.tripEndLat!!.toDouble(), data.tripEndLon!!.toDouble())
        drawRouteWithTrack(startPoint, endPoint, trackPoints)
    }


    override fun onCancelOrder(
        success: Boolean,
        data: CancelOrderResponse?,
        unaccountable: Int,
        msg: String?
    ) {
        // A successful call still needs status 1 in the response; any other status shows the
        // response's own message.
        if (success) {
            if (data?.status != 1) {
                showError(data?.msg)
            } else {
                // On a confirmed cancel the current order is cleared, the recording for this order
                // is stopped and its audio is uploaded with the SPECIFY strategy.
                DriverStateManager.getInstance().clearCurrentOrder()
                AudioRecorderManager.getInstance().stopRecorder(safeString(orderNo))
                AudioRecorderManager.getInstance().uploadAudio(UploadStrategy.SPECIFY, orderNo)
                // An unaccountable of 0 sends the driver on to choose a cancel reason; any other value
                // returns to the main screen.
                if (unaccountable == 0) {
                    UpdateCancelReasonActivity.start(this, orderNo)
                } else {
                    JumpUtil.gotoMainActivity()
                }
            }
        } else {
            showError(msg)
        }

    }

    override fun onCancelRuleCount(
        success: Boolean,
        data: CancelRuleCountResponse?,
        msg: String?
    ) {
        if (success) {
            // A null count does nothing. Category 0 picks the "today" wording and any other
            // category picks "this week".
            val count = data?.count
            if (count != null) {
                val text =
                    if (data?.category == 0) resources.getString(R.string.str_today) else resources.getString(
                        R.string.str_this_week
                    )
                // A count above zero builds an HTML hint with the count in red, for example "<font
                // color=red>2</font>", and opens the confirm dialog. Zero or less shows the limit
                // message with the same period word.
                if (count > 0) {
                    val hint =
                        String.format(
                            if (data?.category == 0) resources.getString(R.string.str_cancel_order_hint) else resources.getString(
                                R.string.str_cancel_order_hint
                            ), text, "<font color=red>${count}</font>"
                        )
                    showCancelConfirm(hint)
                } else {
                    showError(String.format(resources.getString(R.string.str_cancel_times_limit), text))
                }
            }
        } else {
            showError(msg)
        }
    }

    override fun showCancelRule(cancelRuleResponse: CancelRuleResponse?) {
        // Only an enabled rule (enable == 1) turns the status text into the cancel link; any other
        // answer leaves everything as it was.
        if (cancelRuleResponse?.enable == 1) {
            cancelRouteShown = true
            showStatusText(getString(R.string.str_cancel_order_route), R.color.text_dark)
            cancelRule = cancelRuleResponse
        }
    }

    override fun onOrderReport(response: OrderReportResponse?) {
        // A null response or a missing report number opens the report editor; an existing report
        // number opens that report's detail.
        if (response != null) {
            if (response.reportNo.isNullOrEmpty()) {
                jumpToReportEdit()
            } else {
                jumpToReportDetail(response.reportNo)
            }
        } else {
            jumpToReportEdit()
        }
    }

    override fun showOrderDetail(data: OrderDetail) {
        // Stored first so that the drawing helpers, drawOrderRoute and the retry dialog all read
        // this order.
        orderDetail = data
        //电话
        data.passengerName?.also {
            // The passenger name is shown only for statuses 3 through 7 inclusive; status 2 shows
            // "****". A null name leaves the text untouched.
            findViewById<TextView>(R.id.tv_phone_num)?.apply {
                text = if (3 <= (data.orderStatus
                        ?: -1) && (data.orderStatus
                        ?: -1) <= 7
                ) {
                    it
                } else {
                    "****"
                }
            }
        }
        //起点
        findViewById<TextView>(R.id.tv_start_address)?.text = data.startAddr
        //终点
        findViewById<TextView>(R.id.tv_end_address)?.text = data.endAddr
        //行程金额
        findViewById<TextView>(R.id.tv_order_amount)?.text =
            BigDecimal(data.driverTotalAmount).toAmountString()
        //订单时间
        data.orderBelongTime?.let {
            // orderBelongTime is parsed with toLong and shown as date followed by time.
            findViewById<TextView>(R.id.tv_order_date_time)?.text =
                "${dateFormat(it.toLong())} ${timeFormat(it.toLong())}"
        }
        //一口价标签
        findViewById<TextView>(R.id.tv_marker_one_time_price)?.also {
            // The price tag is always visible; only its background and wording depend on
            // isOneTimePrice.
            it.visibility = View.VISIBLE
            if (data.isOneTimePrice) {
                it.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_bg_one_time_price)
                it.text = getString(R.string.str_one_time_price)
            } else {
                it.background =
                    ContextCompat.getDrawable(this, R.drawable.shape_bg_real_time_price)
                it.text = getString(R.string.str_real_time_order)
            }
        }

        //空载标签
        if (data.orderStatus == 5 || data.orderStatus == 6 || data.orderStatus == 7) {
            findViewById<TagView>(R.id.tag_no_load)?.visibility =
                if (data.isDeduct) View.VISIBLE else View.GONE
        }

        // 状态为3时传4，否则传1
        val navMode = if (orderDetail?.orderStatus == 3) 4 else 1
        // A null source becomes -1. Only exactly 1 selects the non-THIRD OrderSource value; every
        // other value selects THIRD.
        val orderSource = (if (null == orderDetail?.source) -1 else orderDetail?.source).let {
            if (1 != it) {
                OrderSource.THIRD
            } else {
                OrderSource.DIDI
            }
        }

        // Everything after this line needs navigation to be set up. A false or null result,
        // including null from a missing mapManager, stops here and leaves the retry dialog to show
        // the order again.
        if (initNavigation(
                DDNavInfo.buildBundle(
                    DriverStateManager.getInstance().getUserInfo().uid,
                    DriverStateManager.getInstance().getUserInfo().uid, orderDetail?.providerOrderNo,
                    orderDetail?.orderNo, navMode, orderSource, NavType.NavTypeNormal
                )
            ) != true
        ) {
            return
        }

        when (data.orderStatus) {
            // Statuses 0–3: only 1 and 2 ask for a cancel rule. The status and amount rows are
            // hidden, while the estimate and phone rows are shown. drawMarkers searches a route
            // between the order's pickup and drop-off points, each coordinate defaulting to 0.0.
            0, 1, 2, 3 -> {
                if (data.orderStatus == 1 || data.orderStatus == 2) {
                    presenter?.queryCancelRule(orderNo ?: "")
                }
                findViewById<View>(R.id.divider)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_order_status)?.visibility = View.GONE
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
                //预计行程距离
                findViewById<TextView>(R.id.tv_itinerary_estimation_info)?.visibility =
                    View.VISIBLE
                //电话
                findViewById<ImageView>(R.id.iv_phone)?.visibility = View.VISIBLE
                //起终点
                val startPoint =
                    LatLon(data.startLat?.toDouble() ?: 0.0, data.startLon?.toDouble() ?: 0.0)
                val endPoint =
                    LatLon(data.endLat?.toDouble() ?: 0.0, data.endLon?.toDouble() ?: 0.0)
                // 检查地图是否加载完成
                if (!mapLoaded) {
                    // The trailing route check below skips statuses 0–3, so returning early here
                    // leaves nothing undone.
                    pendingActions.offer { drawMarkers(startPoint, endPoint) }
                    return
                } else {
                    drawMarkers(startPoint, endPoint)
                }

            }
            // Status 4 asks for the track, shows the trip's real end address and an orange status,
            // and hides the amount. It also passes the trailing check, so a start-to-end view is
            // drawn now and redrawn with the track when showOrderTrack answers.
            4 -> {
                orderNo?.also {
                    presenter?.queryOrderTrack(it)
                }
                findViewById<TextView>(R.id.tv_end_address)?.text =
                    data.tripEndAddr
                showStatusText(
                    getString(R.string.str_order_state_receive_payment),
                    R.color.orange
                )
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
            }
            // Status 5 is excluded from the trailing check, so its map is drawn only when the
            // track arrives through showOrderTrack.
            5 -> {
                orderNo?.also {
                    presenter?.queryOrderTrack(it)
                }
                showStatusText(getString(R.string.str_order_state_unpaid), R.color.text_dark)
                findViewById<TextView>(R.id.tv_end_address)?.text =
                    data.tripEndAddr
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.VISIBLE
            }
            // Statuses 6 and 7 are handled the same way, with the completed text in green and the
            // amount row visible.
            6,
            7 -> {
                orderNo?.also {
                    presenter?.queryOrderTrack(it)
                }
                showStatusText(getString(R.string.str_order_state_complete), R.color.text_green)
                findViewById<TextView>(R.id.tv_end_address)?.text =
                    data.tripEndAddr
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.VISIBLE
            }
            // Cancelled orders show markers and bounds only. When the map is already loaded,
            // execution continues to the trailing check, which for status 9 also calls
            // drawRouteWithTrack with the same two points.
            9 -> {
                showStatusText(
                    getString(R.string.str_order_state_canceled),
                    R.color.color_withdraw_fail
                )
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
                if (!mapLoaded) {
                    pendingActions.offer { drawRoutePoints() }
                    return
                } else {
                    drawRoutePoints()
                }
            }
            else -> {
                // Unknown statuses show the server's own status text; a null color keeps the
                // text's current color.
                showStatusText(data.orderStatusShow, null)
                findViewById<Group>(R.id.group_amount_detail)?.visibility = View.GONE
            }
        }
        // Reached by status 4, by status 9 once the map is loaded, and by any status that is not
        // listed, each with missing coordinates set to 0.0 and no track.
        if (data.orderStatus != 5
            && data.orderStatus != 6
            && data.orderStatus != 7
            && data.orderStatus != 0
            && data.orderStatus != 1
            && data.orderStatus != 2
            && data.orderStatus != 3
        ) {
            drawRouteWithTrack(
                LatLon(data.startLat?.toDouble() ?: 0.0, data.startLon?.toDouble() ?: 0.0),
                LatLon(data.endLat?.toDouble() ?: 0.0, data.endLon?.toDouble() ?: 0.0)
            )
        }
    }

    override fun drawOrderRoute() {
        // Does nothing before the detail arrives; once it has, all four coordinates must be
        // non-null.
        orderDetail?.let { detail ->
            val start = LatLon(detail.startLat!!.toDouble(), detail.startLon!!.toDouble())
            val end = LatLon(detail.endLat!!.toDouble(), detail.endLon!!.toDouble())
            drawRouteWithTrack(start, end)
        }
    }

    private fun initNavigation(bundle: Bundle?): Boolean? {
        // On failure a retry dialog is shown and this call returns at once. Retrying shows the
        // order again, which initialises navigation again and, on success, draws the rest.
        val result: Boolean? = mapManager?.initNavigation(bundle)
        if (result != true) {
            DialogHelper.showRetryDialog(
                this,
                "导航异常", getString(R.string.btn_retry)
            ) {
                orderDetail?.let { showOrderDetail(it) }
            }
        }
        return result
    }

    /**
     * 绘制起终点并将其纳入地图显示区域
     */
    private fun drawRoutePoints() {
        // All four coordinates are asserted non-null, so this must run only after showOrderDetail
        // has stored an order with coordinates. It is queued or run only from the status 9 branch.
        val start = LatLon(
            orderDetail!!.startLat!!.toDouble(),
            orderDetail!!.startLon!!.toDouble()
        )
        val end = LatLon(
            orderDetail!!.endLat!!.toDouble(),
            orderDetail!!.endLon!!.toDouble()
        )

        //划定地图上标记点所在的区域
        mapManager?.showBounds(listOf(start, end), getMapPadding())

        //起点marker
        mapManager?.addMarker(
            start,
            BitmapFactory.decodeResource(
                resources,
                R.drawable.ic_location_passenger_point
            )
        )
        //终点marker
        mapManager?.addMarker(
            end,
            BitmapFactory.decodeResource(resources, R.drawable.ic_location_ending_point)
        )
    }

    /**
     * 绘制路线轨迹及起终点Marker，并调整地图显示区域
     */
    private fun drawRouteWithTrack(
        startPoint: LatLon? = null,
        endPoint: LatLon? = null,
        trackPoints: List<LatLon>? = null
    ) {
        // 保存轨迹点
        routeTrack = trackPoints
        // 地图未加载完成时不绘制，加载后再绘制
        if (!mapLoaded) {
            // The whole call is queued with the same arguments and replayed once the map has
            // loaded.
            pendingActions.offer { drawRouteWithTrack(startPoint, endPoint, trackPoints) }
            return
        }
        // 绘制轨迹
        val size = trackPoints?.size ?: 0
        // A polyline needs more than two points. Two points draw no line, but they are still used
        // below for the visible area because the list is not empty.
        if (!trackPoints.isNullOrEmpty() && size > 2) {
            drawTrack(trackPoints)
        }
        // 起终点marker点
        drawStartEndMarkers(startPoint, endPoint)
        // 移动地图视角到起点
        startPoint?.let {
            mapManager?.moveCamera(it)
        }
        // 有轨迹点时按轨迹点确定显示区域，否则按起终点
        val mapPadding = getMapPadding()
        // Null start or end points are left out of the list, so two nulls pass an empty list.
        if (trackPoints.isNullOrEmpty()) {
            val locations = mutableListOf<LatLon>()
            startPoint?.let { locations.add(it) }
            endPoint?.let { locations.add(it) }
            mapManager?.showBounds(locations, mapPadding)
        } else {
            mapManager?.showBounds(trackPoints, mapPadding)
        }
    }

    /**
     * 绘制起点、终点Marker标记
     */
    private fun drawStartEndMarkers(startPoint: LatLon?, endPoint: LatLon?) {
        // 起点marker
        startPoint?.let {
            val bitmap =
                BitmapFactory.decodeResource(resources, R.drawable.ic_location_passenger_point)
            mapManager?.addMarker(it, bitmap)
        }
        // 终点marker
        endPoint?.let {
            val bitmap =
                BitmapFactory.decodeResource(resources, R.drawable.ic_location_ending_point)
            mapManager?.addMarker(it, bitmap)
        }
    }

    /**
     * 绘制轨迹
     */
    private fun drawTrack(trackPoints: List<LatLon>?) {
        if (trackPoints != null) {
            // drawTrack is only called with lists of three or more points.
            val trackStyle = PolylineStyle(trackPoints, 30.0, listOf(0))
            mapManager?.drawPolyline(trackStyle)
        }
    }

    private fun drawMarkers(startPoint: LatLon, endPoint: LatLon) {
        // The top padding starts at 100 and grows by the taller of the two marker bitmaps: with
        // bitmaps 60 and 80 high it becomes 180.
        var offsetHeight = 100
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 起点marker
        val startBitmap =
            BitmapFactory.decodeResource(resources, R.drawable.ic_location_passenger_point)
        mapManager?.addMarker(startPoint, startBitmap)
        // 终点marker
        val bitmap =
            BitmapFactory.decodeResource(resources, R.drawable.ic_location_ending_point)
        mapManager?.addMarker(endPoint, bitmap)
        offsetHeight += Math.max(startBitmap.height, bitmap.height)
        // The route search answers asynchronously. A null route or null point list draws only the
        // two markers added above.
        mapManager?.searchRoute(startPoint, endPoint, object : OnRouteSearchListener {
            override fun onRouteInfo(navRoute: NavRoute?) {
                if (navRoute != null) {
                    val pointList = navRoute.points
                    if (pointList != null) {
                        val trackStyle = PolylineStyle(pointList, 30.0, listOf(0))
                        mapManager?.drawPolyline(trackStyle)
                        // The distance and time are wrapped in black HTML font tags and rendered
                        // through Html.fromHtml into the estimate text.
                        val estimationMileage = formatDistance(BigDecimal(navRoute.distance))
                        val estimationTime = navRoute.time.toString()
                        val estimationInfo = getString(
                            R.string.placeholder_itinerary_estimation_info,
                            StringUtil.wrapHtmlFont(estimationMileage, "black"),
                            StringUtil.wrapHtmlFont(estimationTime, "black")
                        )
                        findViewById<TextView>(R.id.tv_itinerary_estimation_info)?.text =
                            Html.fromHtml(estimationInfo)
                        // After 500 ms the new estimate text has had time to lay out before its
                        // height is read. Top padding is that height plus offsetHeight, for
                        // example 50 + 180 = 230, and the bottom padding is the rebound layout's
                        // height plus 100.
                        findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)?.postDelayed({
                            val mapPadding = Rect(
                                100,
                                findViewById<TextView>(R.id.tv_itinerary_estimation_info)!!.height + offsetHeight,
                                100,
                                findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)!!.height + 100
                            )
                            mapManager?.showBounds(pointList, mapPadding)
                        }, 500)
                    }
                }
            }

            override fun onFail(msg: String?) {
                // A failed search dismisses any loading indicator and shows a fixed toast message.
                dismissLoading()
                ToastUtil.showMessage("路线信息获取异常")
            }

        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun jumpToReportEdit() {
        var dateStr: String? = null
        // A non-numeric orderBelongTime makes toLong throw; the exception is logged and the report
        // opens with a null creation time.
        try {
            dateStr = orderDetail?.orderBelongTime?.let {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(it.toLong()))
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        // The report editor receives the order number, the formatted time and both addresses under
        // EXTRA_ORDER_DATA.
        JumpUtil.gotoPath(
            "/report/edit", extraParams = mapOf(
                "EXTRA_ORDER_DATA" to ReportListItemBean(
                    orderNo = orderDetail?.orderNo,
                    orderCreateTime = dateStr,
                    originAddress = orderDetail?.startAddr,
                    destinationAddress = orderDetail?.endAddr
                )
            )
        )
    }

    private fun jumpToReportDetail(reportNo: String?) {
        JumpUtil.gotoPath(
            "/report/detail", extraParams = mapOf(
                "EXTRA_REPORT_DATA" to reportNo
            )
        )
    }

    /**
     * Every id the group references must resolve from the root view, because of the non-null
     * assertion, and each click goes through the single-click wrapper.
     */
    fun Group.setAllOnClickListener(listener: (() -> Unit)?) {
        referencedIds.forEach { id ->
            rootView.findViewById<View>(id)!!.setOnSingleClick {
                listener?.invoke()
            }
        }
    }

    /**
     * 显示订单状态文本
     */
    private fun showStatusText(
        strStatus: String?,
        @ColorRes color: Int?
    ) {
        // Showing any status also shows the divider. A null color keeps the text's current color.
        findViewById<View>(R.id.divider)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_order_status)?.apply {
            visibility = View.VISIBLE
            text = strStatus
        }
        if (null != color) {
            findViewById<TextView>(R.id.tv_order_status)?.setTextColor(
                ContextCompat.getColor(
                    this,
                    color
                )
            )
        }
    }

    private fun showCancelConfirm(message: String) {

        // The dialog is built once, cannot be dismissed by touching outside it, and is shown again
        // on later calls.
        if (cancelDialog == null) {
            cancelDialog = SkioAlertDialog.SkioAlertDialogBuilder(this)
                .setMessage(message)
                .setMessageColor(ContextCompat.getColor(this, R.color.dialog_gray))
                .setPositiveText(getString(R.string.str_btn_confirm))
                .setNegativeText(getString(R.string.str_btn_cancel_think))
                .setOnPositiveClickListener(object : SkioAlertDialog.OnPositiveClickListener {
                    override fun onClick(
                        positiveText: String?,
                        dialog: SkioAlertDialog?
                    ) {
                        // A barrier is set for the Navigation speech scene before cancelling.
                        SpeechManager.setBarrierForScene(Scene.Navigation)
                        // The order number falls back to the driver's current order. If neither
                        // exists, the dialog closes and a no-network tip is shown instead of
                        // cancelling.
                        notNullOrElse(
                            orderNo ?: DriverStateManager.getInstance().getCurrentOrder()?.orderNo,
                            { presenter?.cancelOrder(it, CANCEL_NORMAL) },
                            {
                                cancelDialog?.dismiss()
                                showTipDialog(
                                    this@OrderDetailActivity,
                                    getString(R.string.str_no_network)
                                )
                            }
                        )
                    }
                })
                .setCancelable(false)
                .build()
        }

        cancelDialog?.show()
    }

    /**
     * 显示更多操作弹窗：联系客服、订单报备、复制订单号
     */
    private fun showOperateDialog() {
        // Built once on the first menu tap. Each option does its work and then dismisses the
        // sheet.
        if (operateDialog == null) {
            operateDialog = BottomDialog(this)
            val view = View.inflate(this, R.layout.dialog_order_detail_operate, null)
            operateDialog?.setContentLayout(view)
            view.findViewById<LinearLayout>(R.id.ll_contact_customer_service)!!.setOnClickListener {
                callSupportPhone()
                operateDialog?.dismiss()
            }
            view.findViewById<LinearLayout>(R.id.ll_order_report)!!.setOnClickListener {
                // The answer comes back through onOrderReport, which chooses between the report
                // editor and the report detail.
                presenter?.queryOrderReport(orderDetail?.orderNo)
                operateDialog?.dismiss()
            }
            view.findViewById<LinearLayout>(R.id.ll_copy_order_no)!!.setOnClickListener {
                showCopyOrderNoDialog()
                operateDialog?.dismiss()
            }
        }
        operateDialog?.show()
    }

    private fun getMapPadding(): Rect {
        // Rect(left, top, right, bottom): 100 on both sides, the top is the estimate text's height
        // plus 100, and the bottom is the rebound layout's height plus 100. For example 60 and 700
        // give Rect(100, 160, 100, 800). Both views must exist.
        return Rect(
            100, findViewById<TextView>(R.id.tv_itinerary_estimation_info)!!.height + 100,
            100, findViewById<ReBoundFrameLayout>(R.id.mReboundLayout)!!.height + 100
        )
    }

    private fun callSupportPhone() {
        UmengUtil.stat(R.string.umeng_click_service_trip)
        // The number comes from the cached common config, and the tap is counted for statistics
        // before the call page opens.
        AppHelper.callPage(
            this,
            CommonCacheModel.getInstance().getCommonConfig().supportPhone
        )
    }

    private fun showCopyOrderNoDialog() {
        // The message is HTML with the order number in dark grey. Only the copy button acts,
        // placing orderNo on the clipboard and confirming with a toast.
        TitleMsgDialog.TitleMsgDialogBuilder(this)
            .setTitle(getString(R.string.str_order_no))
            .setMessage("订单编号为<font color='#333333'>${orderNo}</font>，是否需要复制？")
            .setNegativeText("取消")
            .setNegativeTextColor(Color.parseColor("#07AFFF"))
            .setPositiveText("复制")
            .setOnPositiveClickListener(object : TitleMsgDialog.OnPositiveClickListener {
                override fun onClick(
                    positiveText: String?,
                    dialog: TitleMsgDialog
                ) {
                    ClipboardUtil.setContent(this@OrderDetailActivity, orderNo)
                    ToastUtil.showText("复制成功")
                }
            })
            .setCancelable(false)
            .build()
            .show()
    }

}
