package com.dorrenor.ordermodule.contract;

import com.bralevex.arch.mvp.MvpView;
import com.torsavio.module.basecommon.response.order.CancelOrderResponse;
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse;
import com.torsavio.module.basecommon.response.order.CancelRuleResponse;
import com.torsavio.module.basecommon.response.order.OrderDetail;
import com.torsavio.module.basecommon.response.order.OrderReportResponse;
import com.torsavio.module.basecommon.response.order.OrderTrackResponse;

/**
 * The order detail screen and what its presenter tells it.
 */
public interface OrderDetailContract {

    interface ContractUI extends MvpView {
        /**
         * The presenter sends a null order to showError(null) instead, so data here is not null.
         */
        void showOrderDetail(OrderDetail data);

        void showOrderTrack(OrderTrackResponse data);

        /** No track to show: the planned start and end stand in for it. */
        void drawOrderRoute();

        /**
         * cancelRuleResponse may be null when the server returned no data.
         */
        void showCancelRule(CancelRuleResponse cancelRuleResponse);

        /**
         * On success, data is given and msg is null. On failure, data is null and msg holds the
         * reason.
         */
        void onCancelRuleCount(boolean success, CancelRuleCountResponse data, String msg);

        /** unaccountable is the value the cancel was sent with (1 under the waiting rule, else 0). */
        void onCancelOrder(boolean success, CancelOrderResponse data, int unaccountable, String msg);

        void onOrderReport(OrderReportResponse response);

        /**
         * msg may be null, for example when the order detail came back empty.
         */
        void showError(String msg);
    }
}
