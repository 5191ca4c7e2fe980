/*
 * Read-only serializable view of a check. Every field has a getter and none has a setter, so the
 * values come only from the object's deserialized state.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant check found by its mobile-pay code: totals, what is still due (balance), applied
 * coupons and the payments already made.
 */
public class MobilePayOrderResponse implements Serializable {

    private String orderId;
    private String checkNumber;
    private String restaurantId;
    /**
     * Money is held as float, so amounts are stored approximately: 19.99f is really
     * 19.9899997711181640625. Sums and equality checks should allow for that.
     */
    private float amount;
    private float subTotal;
    private float tax;
    private float balance;
    /**
     * Codes and discounts are kept as two separate lists, and nothing here ties their lengths or
     * their order together.
     */
    private List<String> couponCode;
    private List<Float> couponDiscount;
    private List<PaymentInfoModel> savedPaymentInfo;
    private Loyalty loyalty;
    /**
     * A primitive boolean, so it reads false whenever the source held no value.
     */
    private boolean checkLockedForFraudSuspicion;

    public String getOrderId() {
        return orderId;
    }

    public String getCheckNumber() {
        return checkNumber;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public float getAmount() {
        return amount;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public float getTax() {
        return tax;
    }

    public float getBalance() {
        return balance;
    }

    public List<String> getCouponCode() {
        return couponCode;
    }

    public List<Float> getCouponDiscount() {
        return couponDiscount;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes to it alter this response.
     */
    public List<PaymentInfoModel> getSavedPaymentInfo() {
        return savedPaymentInfo;
    }

    public Loyalty getLoyalty() {
        return loyalty;
    }

    public boolean isCheckLockedForFraudSuspicion() {
        return checkLockedForFraudSuspicion;
    }

    /**
     * Nested holder for the points estimate; getLoyalty returns null when no loyalty block was
     * filled in.
     */
    public static class Loyalty implements Serializable {

        private int estimatedLoyaltyPoints;

        public int getEstimatedLoyaltyPoints() {
            return estimatedLoyaltyPoints;
        }
    }
}
