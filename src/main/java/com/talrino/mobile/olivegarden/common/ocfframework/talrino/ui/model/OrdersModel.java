/*
 * The priced order can be replaced through setOrders, while the prep time and the two cart flags
 * are read-only.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Answer to create-order and submit-order: the priced order and what the pick-up time depends on.
 */
public class OrdersModel implements Serializable {

    private CreateOrderModel orders;
    /**
     * A primitive long that reads 0 when absent; its unit is not fixed here.
     */
    private long prepAndCookTime;
    /**
     * Both flags default to false, so a missing value reads as no greyed-out item and no catering
     * item.
     */
    private boolean orderHasGreyoutItem;
    private boolean cartHasCateringItem;

    public CreateOrderModel getOrders() {
        return orders;
    }

    public void setOrders(CreateOrderModel orders) {
        this.orders = orders;
    }

    public long getPrepAndCookTime() {
        return prepAndCookTime;
    }

    public boolean isOrderHasGreyoutItem() {
        return orderHasGreyoutItem;
    }

    public boolean isCartHasCateringItem() {
        return cartHasCateringItem;
    }
}
