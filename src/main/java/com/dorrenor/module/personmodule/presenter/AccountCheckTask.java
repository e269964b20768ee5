/*
 * Checks whether the driver account is usable. It posts a DriverInfoRequest to the presenter's
 * handler and blocks the worker thread on a one-shot latch until a response handler counts it
 * down.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.dorrenor.module.personmodule.SelfTestActivity;
import com.bralevex.library.log.LogUtil;

import java.util.concurrent.CountDownLatch;

class AccountCheckTask extends SelfTestPresenter.CheckTask {
    /**
     * Starts true, and only a successful response with a non-normal driver status sets it false.
     * HTTP and API errors leave the account counted as valid.
     */
    boolean accountValid = true;
    final SelfTestPresenter presenter;
    final CountDownLatch latch = new CountDownLatch(1);
    AccountCheckTask(SelfTestPresenter presenter, int index, Handler handler, SelfTestActivity activity) {
        presenter.super(index, handler, activity);
        this.presenter = presenter;
    }

    /**
     * 检测账户状态
     * @return 是否已被启用
     */
    @Override
    boolean check() {
        LogUtil.i("SelfTestPresenter", "检测账户");
        presenter.handler.post(new DriverInfoRequest(this));
        try {
            // If the thread is interrupted, the wait ends early and accountValid is returned as it
            // stands.
            latch.await();
        } catch (InterruptedException e) {
            LogUtil.e(e);
        }
        return accountValid;
    }

}
