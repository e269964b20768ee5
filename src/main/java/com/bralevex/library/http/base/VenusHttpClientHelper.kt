/*
 * A single process-wide instance returns a new Builder every time baseBuilder is read. Each
 * Builder wraps one OkHttpClient.Builder and collects interceptors, dispatcher limits, timeouts,
 * DNS and an optional Moshi. build() turns these into a Retrofit with Moshi conversion and RxJava2
 * call adapters. It also adds a network interceptor that sends each response's Date header to
 * VenusTimeManager.
 */
package com.bralevex.library.http.base

import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.http.util.VenusTimeManager
import com.bralevex.library.util.json.MoshiFactory
import com.squareup.moshi.Moshi
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/** Builds the Retrofit clients of the app's back ends. */
class VenusHttpClientHelper private constructor() {

    /** A fresh builder for one client. */
    val baseBuilder: Builder
        get() = Builder()

    /**
     * The internal constructor means callers outside the module get a Builder only through
     * baseBuilder.
     */
    class Builder internal constructor() {
        private val client = OkHttpClient.Builder()
        private var moshi: Moshi? = null

        fun addInterceptor(interceptor: Interceptor) = apply { client.addInterceptor(interceptor) }

        fun setDispatcherRequests(maxRequests: Int, maxRequestsPerHost: Int) = apply {
            // Each call installs a new Dispatcher and replaces any earlier one; without this call,
            // OkHttp's default limits apply.
            client.dispatcher(Dispatcher().also {
                it.maxRequests = maxRequests
                it.maxRequestsPerHost = maxRequestsPerHost
            })
        }

        /** Connect, read and write timeouts in seconds. */
        fun setHttpTimeout(connect: Long, read: Long, write: Long) = apply {
            // All three values are in seconds; OkHttp treats 0 as no timeout.
            client.connectTimeout(connect, TimeUnit.SECONDS)
                .readTimeout(read, TimeUnit.SECONDS)
                .writeTimeout(write, TimeUnit.SECONDS)
        }

        fun setDns(dns: Dns) = apply { client.dns(dns) }

        // Without this call, build falls back to MoshiFactory.build().
        fun setMoshi(moshi: Moshi) = apply { this.moshi = moshi }

        /** The client for [baseUrl] (the driver back end's by default). */
        fun build(baseUrl: String = EnvConfigManager.getBaseUrl()): Retrofit {
            // Every answer's Date header keeps the server clock in step.
            client.addNetworkInterceptor { chain ->
                chain.proceed(chain.request()).also { response ->
                    response.headers().getDate("Date")?.let { VenusTimeManager.INSTANCE.syncServerTime(it.time) }
                }
            }
            // Retrofit rejects a baseUrl whose path does not end in '/', throwing
            // IllegalArgumentException here.
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(MoshiConverterFactory.create(moshi ?: MoshiFactory.build()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
    }

    companion object {
        /**
         * Created eagerly when the companion is first used.
         */
        private val instance = VenusHttpClientHelper()

        @JvmStatic
        fun getInstance(): VenusHttpClientHelper = instance
    }
}
