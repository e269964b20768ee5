package com.bralevex.library.baselibrary.http

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bralevex.library.baselibrary.base.BaseFullScreenActivity
import com.bralevex.library.http.entity.BaseResponse
import com.bralevex.library.http.entity.VenusApiException
import com.bralevex.library.http.entity.VenusHttpError
import com.bralevex.library.http.extens.async
import com.bralevex.library.http.extens.bindLifecycle
import com.bralevex.library.log.LogUtil
import io.reactivex.Observable
import retrofit2.HttpException

/**
 * Runs a back-end call for a screen: on the io pool, answered on the main thread, dropped when
 * [owner] is destroyed. Envelope code 0 goes to success with its data, any other code to apiError;
 * a call that got no envelope goes to httpError.
 */
object LxHttpUtil {

    private const val TAG = "LxHttpUtil"

    @JvmStatic
    fun <T> exec(
        observable: Observable<BaseResponse<T>>,
        owner: LifecycleOwner,
        success: (T?) -> Unit,
        httpError: (VenusHttpError) -> Unit,
        apiError: (VenusApiException) -> Unit
    ) = exec(observable, owner, false, success, httpError, apiError)

    /** With [showLoading], a [BaseFullScreenActivity] owner shows its loading dialog meanwhile. */
    @JvmStatic
    fun <T> exec(
        observable: Observable<BaseResponse<T>>,
        owner: LifecycleOwner,
        showLoading: Boolean,
        success: (T?) -> Unit,
        httpError: (VenusHttpError) -> Unit,
        apiError: (VenusApiException) -> Unit
    ) {
        // Only a BaseFullScreenActivity owner can show the dialog. Any other owner runs without
        // it, even when showLoading is true.
        val loadingHost = if (showLoading) owner as? BaseFullScreenActivity else null
        loadingHost?.showLoadingDialog()
        observable.async()
            .bindLifecycle(owner, Lifecycle.Event.ON_DESTROY)
            .subscribe({ response ->
                loadingHost?.dismissLoading()
                // Code 0 with null data still counts as success, so success must accept null.
                if (response.code == 0) {
                    success(response.data)
                } else {
                    // The envelope's code and msg are passed on unchanged.
                    apiError(VenusApiException(response.code, response.msg))
                }
            }, { error ->
                loadingHost?.dismissLoading()
                LogUtil.e(TAG, "request failed: $error")
                httpError(toHttpError(error))
            })
    }

    /**
     * -1 marks a failure that carries no HTTP status, such as a connection failure.
     */
    private fun toHttpError(error: Throwable): VenusHttpError = when (error) {
        is VenusHttpError -> error
        is HttpException -> VenusHttpError(error.code(), error.message())
        else -> VenusHttpError(-1, error.message)
    }
}
