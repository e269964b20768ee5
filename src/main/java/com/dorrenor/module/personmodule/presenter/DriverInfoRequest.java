/*
 * Runnable that AccountCheckTask posts to the presenter's handler. It starts the driver info
 * request on that thread, bound to the activity, and hands each outcome to a handler that releases
 * the account check's latch.
 */
package com.dorrenor.module.personmodule.presenter;

import androidx.lifecycle.LifecycleOwner;

import com.bralevex.library.baselibrary.http.LxHttpUtil;

class DriverInfoRequest implements Runnable {
    final AccountCheckTask accountCheck;
    DriverInfoRequest(AccountCheckTask accountCheck) {
        this.accountCheck = accountCheck;
    }

    @Override
    public void run() {
        LxHttpUtil.exec(accountCheck.presenter.lxApi.getDriverInfo(), (LifecycleOwner) accountCheck.presenter.activityRef.get(),
                new UserInfoHandler(this),
                new HttpErrorHandler(this),
                new ApiErrorHandler(this));
    }
}
