package com.dorrenor.module.personmodule.presenter

import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.dorrenor.module.personmodule.WalletHomeActivity
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.basecommon.LxApi

/**
 * Loads the driver's wallet account and hands it to the wallet home screen.
 */
class WalletHomePresenter(private val lxApi: LxApi) {

    /**
     * Shows loading. refreshAccount runs only on success, and both failure paths show the server
     * message.
     */
    fun loadAccount(activity: WalletHomeActivity) {
        LxHttpUtil.exec(lxApi.getWalletAccount(), activity, true,
            { activity.refreshAccount(it) },
            { ToastUtil.show(activity, it.msg) },
            { ToastUtil.show(activity, it.msg) })
    }
}
