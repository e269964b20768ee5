package com.fenrano.api

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object BackgroundScheduler {
    @JvmStatic
    fun get(): Scheduler = Schedulers.io()
}

object MainThreadScheduler {
    @JvmStatic
    fun get(): Scheduler = AndroidSchedulers.mainThread()
}
