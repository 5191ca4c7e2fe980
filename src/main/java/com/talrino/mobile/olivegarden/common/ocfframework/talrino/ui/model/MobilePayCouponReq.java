/*
 * Write-only serializable request with a coupon code and an apply flag; nothing in the class reads
 * either value back.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class MobilePayCouponReq implements Serializable {

    private String couponCode;
    /**
     * This is text, not a boolean, so whatever string the caller passes goes out unchanged and
     * nothing here checks it.
     */
    private String isApply;

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setIsApply(String isApply) {
        this.isApply = isApply;
    }
}
