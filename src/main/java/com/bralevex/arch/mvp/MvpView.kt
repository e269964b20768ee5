package com.bralevex.arch.mvp

/** The view side of MVP; the presenter shows and hides loading through it. */
interface MvpView {
    /**
     * Presenters reach these through mvpView, which is null after detach, so check it before
     * calling.
     */
    fun showMvpLoading()
    fun dismissMvpLoading()
}
