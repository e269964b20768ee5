package com.torsavio.module.basecommon.event;

/**
 * The current order's cancellation is being handled: order screens close themselves.
 * Order statuses 1 to 4 are active; the message, if any, is spoken to the driver.
 */
public class OrderCancelledProcessingEvent {

    /**
     * GlobalEventService stops and uploads this order's recording; a null number skips that.
     */
    private final String orderNo;
    /**
     * May be null; then nothing is spoken to the driver.
     */
    private final String msg;
    private final int orderStatus;

    public OrderCancelledProcessingEvent(String orderNo, String msg, int orderStatus) {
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
