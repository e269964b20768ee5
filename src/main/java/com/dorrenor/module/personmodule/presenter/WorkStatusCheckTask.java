/*
 * Passes the work status check whenever DriverStateManager reports any status other than OFFLINE.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.fenrano.api.DriverStateManager;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.log.LogUtil;

class WorkStatusCheckTask extends SelfTestPresenter.CheckTask {
    final SelfTestPresenter presenter;
    WorkStatusCheckTask(SelfTestPresenter presenter, int index, Handler handler, SelfTestActivity activity) {
        presenter.super(index, handler, activity);
        this.presenter = presenter;
    }

    /**
     * 检测工作状态
     * @return 是否在工作状态
     */
    @Override
    boolean check() {
        LogUtil.i("SelfTestPresenter", "检测出车状态:", DriverStateManager.getInstance().getWorkStatus());
        // The status is read once for the log and again here, and only this second read decides
        // the result.
        return DriverStateManager.getInstance().getWorkStatus() != UserEntity.WorkStatus.OFFLINE;
    }


}
