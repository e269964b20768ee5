/*
 * Passes the network check when the shared TCP connection reports it is connected. The state is
 * read once for the log and again for the result, so the logged value can differ from the returned
 * one.
 */
package com.dorrenor.module.personmodule.presenter;

import android.os.Handler;

import com.torsavio.module.basecommon.tcp.TcpUtil;
import com.dorrenor.module.personmodule.SelfTestActivity;
import com.bralevex.library.log.LogUtil;

class NetworkCheckTask extends SelfTestPresenter.CheckTask {
    final SelfTestPresenter presenter;
    NetworkCheckTask(SelfTestPresenter presenter, int index, Handler handler, SelfTestActivity activity) {
        presenter.super(index, handler, activity);
        this.presenter = presenter;
    }

    @Override
    boolean check() {
        LogUtil.i("SelfTestPresenter", "检测网络:", TcpUtil.Companion.getInstance().isConnected());
        return TcpUtil.Companion.getInstance().isConnected();
    }
}
