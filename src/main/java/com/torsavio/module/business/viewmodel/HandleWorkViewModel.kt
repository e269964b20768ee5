package com.torsavio.module.business.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralevex.library.baselibrary.entity.UserEntity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.response.order.OrderEntity

/**
 * Starts and stops the driver's work with the server and keeps [DriverStateManager] in step.
 * The home screen observes the results.
 */
class HandleWorkViewModel(private val api: LxApi) : ViewModel() {

    /** A failed start or stop: the server's code (null for a transport error) and message. */
    class WorkResult(val code: Int?, val msg: String?)

    /**
     * Each holds its last value, so an observer that starts observing again receives it once more.
     */
    private val restoreOrder = MutableLiveData<OrderEntity>()
    private val workStatusChanged = MutableLiveData<UserEntity.WorkStatus>()
    private val workResult = MutableLiveData<WorkResult>()
    private val refreshEvent = MutableLiveData<Boolean>()
    private val toastMessage = MutableLiveData<String>()

    fun getRestoreOrder(): LiveData<OrderEntity> = restoreOrder
    fun getWorkStatusChanged(): LiveData<UserEntity.WorkStatus> = workStatusChanged
    fun getWorkResult(): LiveData<WorkResult> = workResult
    fun getRefreshEvent(): LiveData<Boolean> = refreshEvent
    fun getToastMessage(): LiveData<String> = toastMessage

    /** Refreshes the driver's info, then asks the screen to redraw its work state. */
    fun initWork(owner: LifecycleOwner) {
        // Failures are ignored, and then no refresh event is sent.
        LxHttpUtil.exec(api.getDriverInfo(), owner, { user ->
            user?.let { DriverStateManager.getInstance().saveUser(it, false) }
            refreshEvent.value = true
        }, {}, {})
    }

    /**
     * Goes to work. The server answers with the order still in service, if any: with [restore]
     * that order is taken up again and offered for restoring, otherwise the driver is online.
     * [round] is passed on as the server's round flag. Toasts only when [showLoading] (the
     * driver asked for it).
     */
    fun startWork(owner: LifecycleOwner, showLoading: Boolean, restore: Boolean, round: Boolean) {
        // The first failure callback has no server code, so WorkResult.code is null; the second
        // passes the server's code.
        LxHttpUtil.exec(api.startWork(mapOf("round" to round)), owner, showLoading, { order ->
            val state = DriverStateManager.getInstance()
            // An order with an empty number counts as none. Without restore, the driver goes
            // online even when an order comes back.
            if (restore && order != null && order.orderNo.isNotEmpty()) {
                state.setOnService(order)
                restoreOrder.value = order
            } else {
                state.setOnline()
            }
            // Read back from the state manager, so observers see what it now holds.
            workStatusChanged.value = state.getWorkStatus()
            if (showLoading) toastMessage.value = "出车成功"
        }, { workResult.value = WorkResult(null, it.msg) }, { workResult.value = WorkResult(it.code, it.msg) })
    }

    /** Stops work; the driver is offline once the server agrees. */
    fun stopWork(owner: LifecycleOwner, showLoading: Boolean) {
        LxHttpUtil.exec(api.stopWork(), owner, showLoading, {
            // Only the server's success sets the driver offline; on failure the state stays as it
            // was.
            DriverStateManager.getInstance().setOffline()
            workStatusChanged.value = UserEntity.WorkStatus.OFFLINE
            if (showLoading) toastMessage.value = "收车成功"
        }, { workResult.value = WorkResult(null, it.msg) }, { workResult.value = WorkResult(it.code, it.msg) })
    }
}
