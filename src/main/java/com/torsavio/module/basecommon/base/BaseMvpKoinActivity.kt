/*
 * Base for MVP full-screen activities that supplies a lazily injected LxApi and a Koin-resolved
 * Repository, and routes the presenter's loading callbacks to the activity's own dialog methods.
 */
package com.torsavio.module.basecommon.base

import com.torsavio.module.basecommon.LxApi
import com.bralevex.arch.mvp.BasePresenter
import com.bralevex.arch.mvp.MvpView
import com.bralevex.library.baselibrary.base.mvp.MvpBaseFullScreenActivity
import com.fenrano.api.Repository
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

abstract class BaseMvpKoinActivity<V : MvpView, P : BasePresenter<V>> :
    MvpBaseFullScreenActivity<V, P>(), MvpView {
    /**
     * 通过Koin懒加载注入LxApi
     */
    private val lxApiLazy: Lazy<LxApi> = inject()
    val lxApi get() = lxApiLazy.value

    /** The screen's repository from Koin (declared a factory, so each call builds one). */
    fun getRepository(): Repository = get()


    /**
     * Presenters reach the activity's loading dialog only through these MvpView hooks, so changing
     * the dialog needs no presenter changes.
     */
    override fun dismissMvpLoading() {
        dismissLoading()
    }

    override fun showMvpLoading() {
        showLoadingDialog()
    }

}
