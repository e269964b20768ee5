/*
 * Triggers config and OSS credential refreshes only when they are needed, handing the work to a
 * service and to OssFactory.
 */
package com.torsavio.module.basecommon.config

import com.torsavio.module.basecommon.service.GetCommonConfigIntentService
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.oss.OssFactory
import com.bralevex.library.baselibrary.cache.CommonCacheModel

object ConfigHelper {
    /**
     * 加载配置
     * 强制加载或本地不存在时请求数据，否则直接返回
     */
    fun loadConfig(enforce: Boolean = false) {
        if (enforce || !CommonCacheModel.getInstance().hasLocalConfig()) {
            GetCommonConfigIntentService.start()
        }
    }

    //更新OSS相关的配置
    fun updateSts(call: (() -> Unit)? = {}) {
        // When a bucket name is already set, nothing happens and call is never invoked; otherwise
        // call is wrapped as the first OssFactory callback and the other two are empty.
        if (EnvConfigManager.getOssBucketName().isEmpty()) {
            OssFactory.updateSts({ call?.invoke() }, {}, {})
        }
    }

}
