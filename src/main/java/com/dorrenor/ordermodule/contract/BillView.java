/*
 * Contract for a view that shows a bill detail or clears it.
 */
package com.dorrenor.ordermodule.contract;

import com.torsavio.module.basecommon.response.order.BillDetail;

public interface BillView {
    void showBill(BillDetail billDetail);

    void clearBill();
}
