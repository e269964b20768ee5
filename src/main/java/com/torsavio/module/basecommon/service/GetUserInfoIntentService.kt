/*
 * Fetches the driver's profile with one blocking call on the IntentService worker thread. On code
 * 0 with a non-null body it saves the profile through DriverStateManager; refusals and exceptions
 * are only logged, and the stored user stays as it was.
 */
package com.torsavio.module.basecommon.service

import android.app.IntentService
import android.content.Intent
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.log.LogUtil
import com.fenrano.api.DriverStateManager
import com.torsavio.module.basecommon.LxApi
import org.koin.java.KoinJavaComponent

/** Refreshes the driver's user info from the back end into DriverStateManager. */
class GetUserInfoIntentService : IntentService("GetUserInfoIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        try {
            val response = KoinJavaComponent.get(LxApi::class.java).getDriverInfo().blockingFirst()
            val user = response.data
            if (response.code == 0 && user != null) {
                DriverStateManager.getInstance().saveUser(user, false)
            } else {
                LogUtil.w(TAG, "user info refused: ${response.code} ${response.msg}")
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    companion object {
        private const val TAG = "GetUserInfoIntentService"

        @JvmStatic
        fun startService() {
            // Starts from the application context, so callers need no activity; an IntentService
            // stops itself once it has handled its intents.
            val context = BaseApplication.getAppContext()
            context.startService(Intent(context, GetUserInfoIntentService::class.java))
        }
    }
}
