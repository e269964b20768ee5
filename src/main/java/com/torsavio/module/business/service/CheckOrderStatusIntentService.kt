package com.torsavio.module.business.service

import android.app.IntentService
import android.content.Intent
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.LxApi
import com.torsavio.module.basecommon.event.OrderCancelledEvent
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.GlobalContext

/**
 * Asks the server for the order in service once the push link is back (or the app returns), so a
 * cancellation missed meanwhile still reaches the screens as an [OrderCancelledEvent].
 */
@Suppress("DEPRECATION")
class CheckOrderStatusIntentService : IntentService("CheckOrderStatus") {

    override fun onHandleIntent(intent: Intent?) {
        // No local order means nothing to check, and no request is made.
        val local = DriverStateManager.getInstance().getCurrentOrder() ?: return
        val response = try {
            // A failed request logs and returns; no event is posted and local state stays.
            GlobalContext.get().get<LxApi>().currentOrders().blockingFirst()
        } catch (e: Exception) {
            LogUtil.e(e)
            return
        }
        // A refused response is treated as unknown: no event and no local change.
        if (response.code != 0) return
        val server = response.data
        when {
            // The server serves no order or another one: this one has ended (status unknown: 9).
            server == null || server.orderNo != local.orderNo ->
                EventBus.getDefault().post(OrderCancelledEvent(local.orderNo, null, 9))
            // Still active: the local status follows the server's, e.g. 2 to 3, and nothing is
            // posted.
            server.orderStatus in 1..4 -> local.orderStatus = server.orderStatus
            else -> EventBus.getDefault().post(OrderCancelledEvent(local.orderNo, null, server.orderStatus))
        }
    }

    companion object {
        @JvmStatic
        fun start() {
            val context = BaseApplication.getAppContext()
            context.startService(Intent(context, CheckOrderStatusIntentService::class.java))
        }
    }
}
