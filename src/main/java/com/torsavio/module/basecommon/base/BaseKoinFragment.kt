/*
 * Gives fragments the same lazily resolved LxApi as the activity base, with the Koin lookup
 * happening on first access.
 */
package com.torsavio.module.basecommon.base

import com.torsavio.module.basecommon.LxApi
import com.bralevex.library.baselibrary.base.BaseFragment
import org.koin.android.ext.android.inject

open class BaseKoinFragment : BaseFragment() {

    /**
     * 通过Koin懒加载注入LxApi
     */
    private val lxApiLazy: Lazy<LxApi> = inject()
    val lxApi get() = lxApiLazy.value

}
