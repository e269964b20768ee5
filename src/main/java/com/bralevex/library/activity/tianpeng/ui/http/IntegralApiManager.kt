/*
 * A single process-wide instance, made on the first getInstance() call, holds the integralApi
 * property, which builds the Retrofit proxy of IntegralApi once and hands the same proxy to every
 * later caller.
 */
package com.bralevex.library.activity.tianpeng.ui.http

import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.http.base.VenusHttpClientHelper
import com.bralevex.library.util.json.MoshiFactory
import com.fenrano.api.DnsProvider
import com.fenrano.api.RequestInterceptor

/** The points-mall client, built on first use for EnvConfigManager's integral URL. */
class IntegralApiManager private constructor() {

    /**
     * The URL is read from EnvConfigManager only on this first access, so a later setIntegralUrl
     * does not change a client that is already built.
     */
    val integralApi: IntegralApi by lazy {
        VenusHttpClientHelper.getInstance()
            .baseBuilder
            .addInterceptor(RequestInterceptor())
            .setHttpTimeout(10L, 10L, 10L)
            .setDns(DnsProvider.dns())
            .setMoshi(MoshiFactory.build())
            .build(EnvConfigManager.getIntegralUrl())
            .create(IntegralApi::class.java)
    }

    companion object {
        private val holder by lazy { IntegralApiManager() }

        @JvmStatic
        fun getInstance(): IntegralApiManager = holder
    }
}
