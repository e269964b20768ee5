package com.bralevex.arch.mvp

/** Holds its view while attached; the view is null once detached, so late callbacks can check. */
open class BasePresenter<V : MvpView> {
    var mvpView: V? = null
        private set

    open fun attachView(view: V) {
        mvpView = view
    }

    open fun detachView() {
        // Dropping the reference lets the view be collected, and any late callback then reads
        // mvpView as null.
        mvpView = null
    }
}
