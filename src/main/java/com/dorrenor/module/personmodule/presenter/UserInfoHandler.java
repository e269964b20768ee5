/*
 * Handles a successful driver info response. It stores the user in DriverStateManager and marks
 * the account check invalid when the driver status isn't NORMAL. It then logs the status and
 * releases the latch so AccountCheckTask.check returns.
 */
package com.dorrenor.module.personmodule.presenter;

import com.fenrano.api.DriverStateManager;
import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.log.LogUtil;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class UserInfoHandler implements Function1<UserEntity, Unit> {
    final DriverInfoRequest request;

    UserInfoHandler(DriverInfoRequest request) {
        this.request = request;
    }

    @Override
    public Unit invoke(UserEntity entity) {
        // The user is saved before the status test, so a non-normal account is stored too.
        DriverStateManager.getInstance().saveUser(entity, false);
        if (entity.getDriverStatus() != UserEntity.DriverStatus.NORMAL.getState()) {
            request.accountCheck.accountValid = false;
        }

        LogUtil.i("SelfTestPresenter", "检测账户-userStatus:" + entity.getDriverStatus() + "(" + entity.getDriverStatusShow() + ")");
        request.accountCheck.latch.countDown();
        return null;
    }
}
