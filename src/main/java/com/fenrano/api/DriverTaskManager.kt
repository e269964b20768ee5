package com.fenrano.api

import com.bralevex.library.baselibrary.entity.UserEntity
import com.torsavio.module.business.service.CheckOrderStatusIntentService
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * The driver's periodic work while the home screen lives: each minute in service, the order's
 * status is checked with the server, so a cancellation whose push was lost still ends it.
 */
object DriverTaskManager {
    private const val ORDER_CHECK_MINUTES = 1L
    private var task: Disposable? = null

    @JvmStatic
    @Synchronized
    fun start() {
        if (task?.isDisposed == false) return
        task = Observable.interval(ORDER_CHECK_MINUTES, TimeUnit.MINUTES).subscribe {
            if (DriverStateManager.getInstance().getWorkStatus() == UserEntity.WorkStatus.ON_SERVICE) {
                CheckOrderStatusIntentService.start()
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        task?.dispose()
        task = null
    }
}
