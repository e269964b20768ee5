/*
 * A single callback that receives an order detail, which must not be null.
 */
package com.dorrenor.ordermodule.contract;

import androidx.annotation.NonNull;
import com.torsavio.module.basecommon.response.order.OrderDetail;

public interface OrderDetailCallback {
    void setOrderDetail(@NonNull OrderDetail orderDetail);
}
