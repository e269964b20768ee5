package com.bralevex.library.baselibrary.rpc

import com.torsavio.module.basecommon.LxApi

/** Hands the app's back-end client to library code that has no injector (OSS credentials). */
object RpcImplManager {

    /**
     * Volatile so a client set on one thread is seen by callers on other threads.
     */
    @Volatile
    private var lxApi: LxApi? = null

    @JvmStatic
    fun init(api: LxApi) {
        lxApi = api
    }

    /** The client given to [init]; the home screen gives it before anything asks. */
    @JvmStatic
    fun api(): LxApi = checkNotNull(lxApi) { "RpcImplManager.init has not been called" }
}
