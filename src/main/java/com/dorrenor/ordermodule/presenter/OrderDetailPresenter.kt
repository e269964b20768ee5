package com.dorrenor.ordermodule.presenter

import androidx.lifecycle.LifecycleOwner
import com.bralevex.arch.mvp.BasePresenter
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.http.entity.BaseResponse
import com.dorrenor.ordermodule.contract.OrderDetailContract
import com.fenrano.api.Repository
import com.torsavio.module.basecommon.LxApi
import io.reactivex.Observable
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Loads an order, its track, cancel rule and report for the detail screen, and cancels it. */
class OrderDetailPresenter : BasePresenter<OrderDetailContract.ContractUI>(), KoinComponent {

    /**
     * Null until setRepository is called or the first request looks up Koin's repository.
     */
    private var repository: Repository? = null

    /** The screen's repository; until it is set (the first query may come first) Koin's is used. */
    fun setRepository(repository: Repository) {
        this.repository = repository
    }

    /**
     * Shared path for all queries. The view must also be a LifecycleOwner, and callbacks reach it
     * only while it is attached.
     */
    private fun <T> request(
        showLoading: Boolean,
        call: (LxApi) -> Observable<BaseResponse<T>>,
        success: (OrderDetailContract.ContractUI, T?) -> Unit,
        fail: (OrderDetailContract.ContractUI, String?) -> Unit
    ) {
        // With no attached view, nothing is requested.
        val view = mvpView ?: return
        // The first request made without setRepository takes Koin's repository and keeps it for
        // later requests.
        val repo = repository ?: get<Repository>().also { repository = it }
        // The screen may be gone by the answer; a detached presenter drops it.
        LxHttpUtil.exec(call(repo.apis), view as LifecycleOwner, showLoading,
            { data -> mvpView?.let { success(it, data) } },
            { e -> mvpView?.let { fail(it, e.msg) } },
            { e -> mvpView?.let { fail(it, e.msg) } })
    }

    /**
     * An empty answer counts as an error with a null message.
     */
    fun queryOrderDetail(orderNo: String) = request(true, { it.getOrderDetail(orderNo) },
        { view, data -> if (data == null) view.showError(null) else view.showOrderDetail(data) },
        { view, msg -> view.showError(msg) })

    /**
     * Runs without a loading dialog. Null data is passed on as is.
     */
    fun queryCancelRule(orderNo: String) = request(false, { it.getCancelRule(orderNo) },
        { view, data -> view.showCancelRule(data) },
        { view, msg -> view.showError(msg) })

    /**
     * Reports the outcome through onCancelRuleCount with a success flag rather than through
     * showError.
     */
    fun queryCancelRuleCount(ruleId: String) = request(true, { it.getCancelRuleCount(ruleId) },
        { view, data -> view.onCancelRuleCount(true, data, null) },
        { view, msg -> view.onCancelRuleCount(false, null, msg) })

    /** [unaccountable] 1 cancels under the waiting rule (not counted), 0 a normal cancel. */
    fun cancelOrder(orderNo: String, unaccountable: Int) =
        request(true, { it.cancelOrder(mapOf("orderNo" to orderNo, "unaccountable" to unaccountable.toString())) },
            { view, data -> view.onCancelOrder(true, data, unaccountable, null) },
            { view, msg -> view.onCancelOrder(false, null, unaccountable, msg) })

    /** Without a track the planned route is drawn instead. */
    fun queryOrderTrack(orderNo: String) = request(false, { it.getOrderTrack(orderNo) },
        { view, data -> if (data == null) view.drawOrderRoute() else view.showOrderTrack(data) },
        { view, _ -> view.drawOrderRoute() })

    /**
     * orderNo may be null and is passed to the server unchanged.
     */
    fun queryOrderReport(orderNo: String?) = request(true, { it.queryOrderReport(orderNo) },
        { view, data -> view.onOrderReport(data) },
        { view, msg -> view.showError(msg) })
}
