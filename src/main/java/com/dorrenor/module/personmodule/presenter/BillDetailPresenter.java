/*
 * Loads one bill by transaction number through LxHttpUtil.exec, bound to the activity's lifecycle.
 * The result either goes to WalletDetailActivity.bindBill or becomes a toast, and HTTP errors and
 * API exceptions share the same toast path.
 */
package com.dorrenor.module.personmodule.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.torsavio.module.basecommon.LxApi;
import com.torsavio.module.basecommon.response.wallet.Bill;
import com.dorrenor.module.personmodule.WalletDetailActivity;
import com.dorrenor.widget.toast.ToastUtil;
import com.bralevex.library.baselibrary.http.LxHttpUtil;
import com.bralevex.library.http.entity.VenusApiException;
import com.bralevex.library.http.entity.VenusHttpError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class BillDetailPresenter {
    private LxApi lxApi;

    public BillDetailPresenter(LxApi lxApi) {
        this.lxApi = lxApi;
    }

    public void loadBillDetail(String transNo, WalletDetailActivity activity) {
        LxHttpUtil.exec(lxApi.transNoDetail(transNo), activity, true, new Function1<Bill, Unit>() {
            @Override
            public Unit invoke(Bill bill) {
                activity.bindBill(bill);
                return null;
            }
        }, new Function1<VenusHttpError, Unit>() {
            @Override
            public Unit invoke(VenusHttpError venusHttpError) {
                // Only the error message is passed on, so any error code stays out of the toast.
                showError(activity, venusHttpError.getMsg());
                return null;
            }
        }, new Function1<VenusApiException, Unit>() {
            @Override
            public Unit invoke(VenusApiException venusApiException) {
                showError(activity, venusApiException.getMsg());
                return null;
            }
        });
    }

    private void showError(Context context, String msg) {
        // A null or empty message falls back to a fixed text asking the user to check the network
        // connection, so the toast is never blank.
        ToastUtil.show(context, TextUtils.isEmpty(msg)?"连接失败，请检查网络连接":msg);
    }


}
