/*
 * Gives full-screen activities a Koin-injected LxApi that is resolved on the first read of lxApi
 * and reused afterwards.
 */
package com.torsavio.module.basecommon.base

import com.torsavio.module.basecommon.LxApi
import com.bralevex.library.baselibrary.base.BaseFullScreenActivity
import org.koin.android.ext.android.inject

abstract class BaseKoinActivity : BaseFullScreenActivity() {

    /**
     * 通过Koin懒加载注入LxApi
     */
    private val lxApiLazy: Lazy<LxApi> = inject()
    val lxApi get() = lxApiLazy.value


}
