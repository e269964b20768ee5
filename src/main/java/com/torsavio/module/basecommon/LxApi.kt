package com.torsavio.module.basecommon

import com.bralevex.library.baselibrary.entity.CommonConfig
import com.bralevex.library.baselibrary.entity.StsToken
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.http.entity.BaseResponse
import com.torsavio.module.basecommon.request.UpdateDriverClientRequest
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse
import com.torsavio.module.basecommon.response.driver.DriverWorkStatusResponse
import com.torsavio.module.basecommon.response.driver.HealthReportRuleResponse
import com.torsavio.module.basecommon.response.driver.MessageListResponse
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.basecommon.response.driver.TodaySummary
import com.torsavio.module.basecommon.response.home.EventListResponse
import com.torsavio.module.basecommon.response.home.MessageDetail
import com.torsavio.module.basecommon.response.order.BillDetail
import com.torsavio.module.basecommon.response.order.CancelOrderResponse
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse
import com.torsavio.module.basecommon.response.order.CancelRuleResponse
import com.torsavio.module.basecommon.response.order.OrderDetail
import com.torsavio.module.basecommon.response.order.OrderEntity
import com.torsavio.module.basecommon.response.order.OrderReportResponse
import com.torsavio.module.basecommon.response.order.OrderTrackResponse
import com.torsavio.module.basecommon.response.update.AppVersionResponse
import com.torsavio.module.basecommon.response.wallet.AccountData
import com.torsavio.module.basecommon.response.wallet.Bill
import com.torsavio.module.basecommon.response.wallet.WithdrawResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The driver back end. Every answer comes in the envelope {code, msg, data}; code 0 is success.
 */
interface LxApi {

    /** The order the driver is serving; null data when none. */
    @GET("driver/currentOrder")
    fun currentOrders(): Observable<BaseResponse<OrderEntity>>

    /** status 1 online, 0 offline, 2 serving orderNo (orderStatus). */
    @GET("driver/workStatus")
    fun queryDriverWorkStatus(): Observable<BaseResponse<DriverWorkStatusResponse>>

    /** Registers the push client id of this device for the driver. */
    @POST("driver/clientId")
    fun updateDriverClientId(@Body request: UpdateDriverClientRequest): Observable<BaseResponse<Any>>

    @GET("driver/healthReportRule")
    fun queryHealthReportRule(): Observable<BaseResponse<HealthReportRuleResponse>>

    /** Protocols by type (101: the driver's secure-service protocol). */
    @GET("driver/protocol")
    fun getDriverProtocol(): Observable<BaseResponse<Map<Int, DriverProtocolResponse>>>

    @GET("driver/todaySummary")
    fun getTodaySummary(): Observable<BaseResponse<TodaySummary>>

    @GET("driver/tools")
    fun queryTools(): Observable<BaseResponse<List<QueryToolsResponse>>>

    /** System messages, newest first; [page] starts at 1. */
    @GET("message/list")
    fun getMessageList(@Query("page") page: Int, @Query("size") size: Int): Observable<BaseResponse<MessageListResponse>>

    @GET("driver/info")
    fun getDriverInfo(): Observable<BaseResponse<UserEntity>>

    /** One bill by its transaction number. */
    @GET("wallet/bill")
    fun transNoDetail(@Query("transNo") transNo: String?): Observable<BaseResponse<Bill>>

    // wallet: account, withdrawal, bill list; amounts in fen
    @GET("wallet/account")
    fun getWalletAccount(): Observable<BaseResponse<AccountData>>

    /** Withdrawals the driver has left today. */
    @GET("wallet/withdraw/times")
    fun getWithdrawTimes(): Observable<BaseResponse<Int>>

    /** Body {"amount": fen}. */
    @POST("wallet/withdraw")
    fun withdraw(@Body body: Map<String, String>): Observable<BaseResponse<WithdrawResult>>

    /** Bills newest first; [type] 0 all, 1 income, 2 expense; [page] starts at 1. */
    @GET("wallet/bills")
    fun getBillList(@Query("type") type: Int, @Query("page") page: Int, @Query("size") size: Int): Observable<BaseResponse<List<Bill>>>

    // order: detail, cancel, track, report, bill
    @GET("order/detail")
    fun getOrderDetail(@Query("orderNo") orderNo: String): Observable<BaseResponse<OrderDetail>>

    @GET("order/cancelRule")
    fun getCancelRule(@Query("orderNo") orderNo: String): Observable<BaseResponse<CancelRuleResponse>>

    /** Cancels left under the rule [ruleId]. */
    @GET("order/cancelRuleCount")
    fun getCancelRuleCount(@Query("ruleId") ruleId: String): Observable<BaseResponse<CancelRuleCountResponse>>

    /** Body: orderNo, unaccountable ("1" under the waiting rule, else "0"). */
    @POST("order/cancel")
    fun cancelOrder(@Body body: Map<String, String>): Observable<BaseResponse<CancelOrderResponse>>

    /** Body: orderNo, reason. */
    @POST("order/cancelReason")
    fun updateCancelReason(@Body body: Map<String, String>): Observable<BaseResponse<Any>>

    @GET("order/track")
    fun getOrderTrack(@Query("orderNo") orderNo: String): Observable<BaseResponse<OrderTrackResponse>>

    @GET("order/report")
    fun queryOrderReport(@Query("orderNo") orderNo: String?): Observable<BaseResponse<OrderReportResponse>>

    @GET("order/bill")
    fun getOrderBill(@Query("orderNo") orderNo: String?): Observable<BaseResponse<BillDetail>>

    /** The common config (support phone, help centre); see CommonCacheModel. */
    @GET("config/common")
    fun getCommonConfig(): Observable<BaseResponse<CommonConfig>>

    /** Temporary OSS upload credentials. */
    @GET("oss/sts")
    fun getStsToken(): Observable<BaseResponse<StsToken>>

    // home: work, events, message detail, mobile
    /** Goes to work; data is the order still in service, if any. */
    @POST("driver/work/start")
    fun startWork(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<BaseResponse<OrderEntity>>

    @POST("driver/work/stop")
    fun stopWork(): Observable<BaseResponse<Any>>

    /** Events (activities), newest first; [page] starts at 1. */
    @GET("message/events")
    fun getEventList(@Query("page") page: Int, @Query("size") size: Int): Observable<BaseResponse<EventListResponse>>

    @GET("message/detail")
    fun getMessageDetail(@Query("messageNo") messageNo: String): Observable<BaseResponse<MessageDetail>>

    @POST("driver/mobile")
    fun updateMobile(@Body body: Map<String, String>): Observable<BaseResponse<Any>>

    // app update
    /** The newest release for this app; [versionCode] is the installed one. */
    @GET("app/version")
    fun checkAppVersion(@Query("versionCode") versionCode: Int): Observable<BaseResponse<AppVersionResponse>>

}
