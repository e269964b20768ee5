package com.dorrenor.ordermodule.contract;

import com.fenrano.api.NonNull2;
import com.torsavio.module.basecommon.response.order.OrderDetail;

/**
 * Receives a fresh order detail, which must not be null.
 */
public interface OrderDetailCallback {
    void setOrderDetail(@NonNull2 OrderDetail orderDetail);
}
