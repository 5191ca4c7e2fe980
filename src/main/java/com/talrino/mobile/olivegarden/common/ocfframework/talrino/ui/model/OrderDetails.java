/*
 * Full read-only detail of one placed order: where and when, pick-up data, items, coupon and
 * pricing summaries, payments already made and the loyalty estimate. Only the order id and the
 * special instruction can be replaced; every other field is read-only here, and the getters return
 * stored references without copying.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetails implements Serializable {

    private String orderId;
    private String orderName;
    /**
     * A raw long whose unit this class does not fix; an unset value reads 0.
     */
    private long orderDate;
    private boolean catering;
    private String restaurantName;
    private RestaurantAddress restaurantAddress;
    private PickupInfoModel pickUpInfo;
    private String curbSidePickUpToken;
    /**
     * Defaults to 0 when absent, which cannot be told apart from a real zero time.
     */
    private long prepAndCookTime;
    private List<OrderItemModel> items;
    private SpecialInstruction specialInstruction;
    private CouponInfo couponInfo;
    private PricingSummary pricingSummary;
    /**
     * A separate double next to pricingSummary; nothing here derives it from the items or keeps it
     * in step with them.
     */
    private double subTotalWithoutItemDiscount;
    private List<PaymentInfoModel> paymentInfo;
    /**
     * An int that reads 0 when unset, the same as a real estimate of zero points.
     */
    private int estimatedLoyaltyPoints;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Replaces the id without touching the other fields, so any Order holding this object sees the
     * new id.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderName() {
        return orderName;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public boolean isCatering() {
        return catering;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public RestaurantAddress getRestaurantAddress() {
        return restaurantAddress;
    }

    public PickupInfoModel getPickUpInfo() {
        return pickUpInfo;
    }

    public String getCurbSidePickUpToken() {
        return curbSidePickUpToken;
    }

    public long getPrepAndCookTime() {
        return prepAndCookTime;
    }

    public List<OrderItemModel> getItems() {
        return items;
    }

    public SpecialInstruction getSpecialInstruction() {
        return specialInstruction;
    }

    public void setSpecialInstruction(SpecialInstruction specialInstruction) {
        this.specialInstruction = specialInstruction;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public PricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public double getSubTotalWithoutItemDiscount() {
        return subTotalWithoutItemDiscount;
    }

    public List<PaymentInfoModel> getPaymentInfo() {
        return paymentInfo;
    }

    public int getEstimatedLoyaltyPoints() {
        return estimatedLoyaltyPoints;
    }
}
