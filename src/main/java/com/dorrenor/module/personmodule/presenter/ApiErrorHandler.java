/*
 * Handles an API error from the driver info request by logging it and releasing the account
 * check's latch. It leaves accountValid untouched, so the check ends as passed.
 */
package com.dorrenor.module.personmodule.presenter;

import com.bralevex.library.http.entity.VenusApiException;
import com.bralevex.library.log.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class ApiErrorHandler implements Function1<VenusApiException, Unit> {
    final DriverInfoRequest request;

    ApiErrorHandler(DriverInfoRequest request) {
        this.request = request;
    }

    @Override
    public Unit invoke(VenusApiException error) {
        LogUtil.i("SelfTestPresenter", "检测账户-ApiError");
        request.accountCheck.latch.countDown();
        return null;
    }
}
