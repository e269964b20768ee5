package com.fenrano.api

import okhttp3.Interceptor
import okhttp3.Response

/** Signs each back-end request with the logged-in driver's token and uid headers. */
class RequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val user = DriverStateManager.getInstance().getUserInfo()
        val request = chain.request().newBuilder()
            .header(HEADER_TOKEN, user.token)
            .header(HEADER_UID, user.uid)
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val HEADER_TOKEN = "token"
        const val HEADER_UID = "uid"
    }
}
