/*
 * Read-only coupon with its code and a float amount that reads 0.0 when never filled.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    private String couponCode;
    private float amount;

    public String getCouponCode() {
        return couponCode;
    }

    public float getAmount() {
        return amount;
    }
}
