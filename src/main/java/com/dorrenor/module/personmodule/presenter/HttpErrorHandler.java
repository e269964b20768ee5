/*
 * Handles an HTTP failure of the driver info request by logging it and releasing the account
 * check's latch. It leaves accountValid unchanged, so the check ends as passed.
 */
package com.dorrenor.module.personmodule.presenter;

import com.bralevex.library.http.entity.VenusHttpError;
import com.bralevex.library.log.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class HttpErrorHandler implements Function1<VenusHttpError, Unit> {
    final DriverInfoRequest request;

    HttpErrorHandler(DriverInfoRequest request) {
        this.request = request;
    }

    @Override
    public Unit invoke(VenusHttpError error) {
        LogUtil.i("SelfTestPresenter", "检测账户-httpError");
        request.accountCheck.latch.countDown();
        return null;
    }
}
