/*
 * Runs one blocking request for the common config on the IntentService worker thread. When the
 * server answers code 0 with data, the config is stored in CommonCacheModel; otherwise it is only
 * logged. start can be called from anywhere because it uses the application context.
 */
package com.torsavio.module.basecommon.service

import android.app.IntentService
import android.content.Intent
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.cache.CommonCacheModel
import com.bralevex.library.log.LogUtil
import com.torsavio.module.basecommon.LxApi
import org.koin.java.KoinJavaComponent

/** Fetches the back end's common config into CommonCacheModel. */
class GetCommonConfigIntentService : IntentService("GetCommonConfigIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        try {
            // blockingFirst is fine here because onHandleIntent runs off the main thread; a
            // network or parse error falls into the catch, is logged, and leaves the old cache as
            // it was.
            val response = KoinJavaComponent.get(LxApi::class.java).getCommonConfig().blockingFirst()
            val config = response.data
            if (response.code == 0 && config != null) {
                CommonCacheModel.getInstance().saveCommonConfig(config)
            } else {
                LogUtil.w(TAG, "common config refused: ${response.code} ${response.msg}")
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    companion object {
        private const val TAG = "GetCommonConfigIntentService"

        @JvmStatic
        fun start() {
            val context = BaseApplication.getAppContext()
            context.startService(Intent(context, GetCommonConfigIntentService::class.java))
        }
    }
}
