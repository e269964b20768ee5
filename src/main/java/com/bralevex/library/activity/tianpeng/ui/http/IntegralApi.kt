package com.bralevex.library.activity.tianpeng.ui.http

import com.bralevex.library.http.entity.BaseResponse
import io.reactivex.Observable
import retrofit2.http.GET

/** The points-mall back end. */
interface IntegralApi {

    /** The driver's points-mall entry. */
    @GET("integral/driverInfo")
    fun queryIntegralDriverInfo(): Observable<BaseResponse<IntegralDriverInfo>>
}
