package com.torsavio.module.basecommon.event;

/**
 * An order was cancelled (by the passenger or the platform), or the server no longer reports it active.
 * Order statuses 1 to 4 are active; the message, if any, is spoken to the driver.
 */
public class OrderCancelledEvent {

    private final String orderNo;
    /**
     * May be null, as CheckOrderStatusIntentService posts it; then nothing is spoken.
     */
    private final String msg;
    /**
     * That service posts 9 when the server reports no order or another one.
     */
    private final int orderStatus;

    public OrderCancelledEvent(String orderNo, String msg, int orderStatus) {
        this.orderNo = orderNo;
        this.msg = msg;
        this.orderStatus = orderStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getMsg() {
        return msg;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
