/*
 * Read-only summary of one order: identifiers, type, status, email, a submission time as a long,
 * the restaurant and the full OrderDetails.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class Order implements Serializable {

    private String orderId;
    private String orderType;
    private String status;
    private String emailId;
    /**
     * A primitive long, so an order with no stored time reads 0 rather than null.
     */
    private long submittedDateTimeStamp;
    private Restaurant restaurant;
    private OrderDetails orderDetails;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getStatus() {
        return status;
    }

    public String getEmailId() {
        return emailId;
    }

    public long getSubmittedDateTimeStamp() {
        return submittedDateTimeStamp;
    }

    public Restaurant getRestaurant() {
        return restaurant;
    }

    /**
     * May be null, so callers should check it before reading items or prices.
     */
    public OrderDetails getOrderDetails() {
        return orderDetails;
    }
}
