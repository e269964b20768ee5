/*
 * Decides whether location works for the self test. The activity must still exist and allow
 * continuing, every location permission must be granted, and both GPS and network providers must
 * be on. A stored last location must also be under a minute old, against either the local clock or
 * the server time. The method runs on an executor thread inside CheckTask.run.
 */
package com.dorrenor.module.personmodule.presenter;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import com.fenrano.api.DriverStateManager;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.bralevex.library.http.util.VenusTimeManager;
import com.bralevex.library.location.common.entity.VenusLocation;
import com.bralevex.library.location.common.util.LocationUtil;
import com.bralevex.library.log.LogUtil;
import com.bralevex.library.util.app.AppHelper;

class LocationCheckTask extends SelfTestPresenter.CheckTask {
    final SelfTestPresenter presenter;
    String[] permissions;

    LocationCheckTask(SelfTestPresenter presenter, int index, Handler handler, SelfTestActivity activity) {
        presenter.super(index, handler, activity);
        this.presenter = presenter;
        // The permission list is fetched once here, so every call to check tests the same set.
        permissions = LocationUtil.INSTANCE.setupPermissions(false);
    }


    /**
     * 检测定位状态
     * @return 是否定位状态正常
     */
    @Override
    boolean check() {
        if(presenter.activityRef.get() != null && presenter.activityRef.get().canContinue()) {
            // A single missing permission fails the check before any provider state is read.
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(presenter.activityRef.get(), p) != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.i("SelfTestPresenter", "检测定位-权限未开");
                    return false;
                }
            }

            final boolean isGPSProviderEnabled = AppHelper.getGpsState(presenter.activityRef.get());
            final boolean isNetProviderEnabled = AppHelper.getNetLocationState(presenter.activityRef.get());
            // Both providers are required: GPS on with network off still fails.
            if (!isGPSProviderEnabled || !isNetProviderEnabled) { //定位开关是没开
                LogUtil.i("SelfTestPresenter",
                        "检测定位-定位开关，" + "gps:" + isGPSProviderEnabled + ",net:" + isNetProviderEnabled);
                return false;
            }

            final VenusLocation oldLocation = DriverStateManager.getInstance().getLastLocation();
            // Compares the fix's device time with the local clock in either direction. A fix 59
            // seconds old passes, and one 61 seconds old falls through.
            if (oldLocation != null && Math.abs(oldLocation.getDeviceTime() - System.currentTimeMillis()) < DateUtils.MINUTE_IN_MILLIS) {
                LogUtil.i("SelfTestPresenter", "检测定位-ok");
                return true;
            }

            LogUtil.i("SelfTestPresenter", "检测定位-waiting");

            // Reads the last location again right away and compares it with the server time
            // instead of the local clock. A device whose clock differs from the server can still
            // pass here.
            final VenusLocation retryLocation = DriverStateManager.getInstance().getLastLocation();
            if (retryLocation != null && Math.abs(retryLocation.getDeviceTime() - VenusTimeManager.Companion.getINSTANCE().getServerTime()) < DateUtils.MINUTE_IN_MILLIS) {
                LogUtil.i("SelfTestPresenter", "检测定位-ok");
                return true;
            }
            LogUtil.i("SelfTestPresenter", "检测定位-error");
            return false;
        }
        else {
            // A missing activity, or one that can't continue, counts as a failed check.
            return false;
        }
    }
}
