package com.bralevex.library.baselibrary.oss

import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.bralevex.library.baselibrary.entity.StsToken
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.bralevex.library.http.extens.async
import retrofit2.HttpException

/** Keeps the OSS upload credentials (STS) the back end hands out. */
object OssFactory {

    /** The latest credentials; null before the first fetch. */
    @Volatile
    var sts: StsToken? = null
        private set

    /**
     * Fetches fresh credentials and records their bucket in [EnvConfigManager]; then [success],
     * or [httpError]/[apiError] as the call fails.
     */
    @JvmStatic
    fun updateSts(success: () -> Unit, httpError: (VenusHttpError) -> Unit, apiError: (VenusApiException) -> Unit) {
        // Not tied to a lifecycle, so callbacks run even after the caller's screen is gone. A
        // failure without an HTTP status reaches httpError as -1.
        RpcImplManager.api().getStsToken().async().subscribe({ response ->
            val token = response.data
            // Code 0 without data counts as an api failure.
            if (response.code == 0 && token != null) {
                // The old credentials and bucket stay until a successful answer replaces them.
                sts = token
                EnvConfigManager.setOssBucketName(token.bucketName)
                success()
            } else {
                apiError(VenusApiException(response.code, response.msg))
            }
        }, { error ->
            httpError(VenusHttpError((error as? HttpException)?.code() ?: -1, error.message))
        })
    }
}
