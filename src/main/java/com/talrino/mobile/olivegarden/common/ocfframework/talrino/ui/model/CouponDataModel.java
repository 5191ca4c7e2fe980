/*
 * Holds one coupon's display and availability data as a serializable bean: its code, title, type,
 * channel flags, validity and redemption timestamps, image, legal text, details and an optional
 * ErrorMessage. Several fields have two accessors with different names that read or write the same
 * field, so a change made through either name is seen through both.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CouponDataModel implements Serializable {

    private String couponCode;
    private String title;
    private String type;
    /**
     * Written by both setIsAvailableInRestaurant and setAvailableInRestaurant, and read by
     * isAvailableInRestaurant.
     */
    private boolean isAvailableInRestaurant;
    /**
     * Shares storage between two getter names, isAvailableInOnline and isAvailableOnline, and two
     * setter names, setIsAvailableInOnline and setAvailableOnline.
     */
    private boolean isAvailableOnline;
    /**
     * Read by both getHasRedeem and isHasRedeem, so the two always return the same value.
     */
    private boolean hasRedeem;
    private boolean applyToFuture;
    /**
     * The three timestamps are boxed Long, so a bound that was never set stays null instead of
     * defaulting to 0. Callers must check for null before unboxing.
     */
    private Long couponValidDateFrom;
    private Long couponValidDateTo;
    private Long redeemDate;
    private String imageUrl;
    private String legalDisclaimer;
    private String couponDetails;
    /**
     * Carries an error record alongside the coupon data. It is null unless setError is called.
     */
    private ErrorMessage error;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAvailableInRestaurant() {
        return isAvailableInRestaurant;
    }

    public void setIsAvailableInRestaurant(boolean isAvailableInRestaurant) {
        this.isAvailableInRestaurant = isAvailableInRestaurant;
    }

    public Long getCouponValidDateFrom() {
        return couponValidDateFrom;
    }

    public void setCouponValidDateFrom(Long couponValidDateFrom) {
        this.couponValidDateFrom = couponValidDateFrom;
    }

    /**
     * Returns the same field as isAvailableOnline further down.
     */
    public boolean isAvailableInOnline() {
        return isAvailableOnline;
    }

    /**
     * Writes the same field as setAvailableOnline.
     */
    public void setIsAvailableInOnline(boolean isAvailableInOnline) {
        this.isAvailableOnline = isAvailableInOnline;
    }

    public Long getCouponValidDateTo() {
        return couponValidDateTo;
    }

    public void setCouponValidDateTo(Long couponValidDateTo) {
        this.couponValidDateTo = couponValidDateTo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLegalDisclaimer() {
        return legalDisclaimer;
    }

    public void setLegalDisclaimer(String legalDisclaimer) {
        this.legalDisclaimer = legalDisclaimer;
    }

    public String getCouponDetails() {
        return couponDetails;
    }

    public void setCouponDetails(String couponDetails) {
        this.couponDetails = couponDetails;
    }

    /**
     * Returns the same value as isHasRedeem.
     */
    public boolean getHasRedeem() {
        return hasRedeem;
    }

    public void setHasRedeem(boolean hasRedeem) {
        this.hasRedeem = hasRedeem;
    }

    public Long getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(Long redeemDate) {
        this.redeemDate = redeemDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isApplyToFuture() {
        return applyToFuture;
    }

    public void setApplyToFuture(boolean applyToFuture) {
        this.applyToFuture = applyToFuture;
    }

    /**
     * Has the same effect as setIsAvailableInRestaurant.
     */
    public void setAvailableInRestaurant(boolean availableInRestaurant) {
        isAvailableInRestaurant = availableInRestaurant;
    }

    public boolean isAvailableOnline() {
        return isAvailableOnline;
    }

    public void setAvailableOnline(boolean availableOnline) {
        isAvailableOnline = availableOnline;
    }

    public boolean isHasRedeem() {
        return hasRedeem;
    }

    public ErrorMessage getError() {
        return error;
    }

    public void setError(ErrorMessage error) {
        this.error = error;
    }
}
