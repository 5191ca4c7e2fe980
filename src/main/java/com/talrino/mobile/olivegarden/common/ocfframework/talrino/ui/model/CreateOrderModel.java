/*
 * Serializable bean that groups an order's data: its id and restaurant id, a pricing summary, its
 * line items and coupon info, and flags about alcohol, address validity and bags. Each accessor
 * reads or writes one field with no checks. Every field therefore stays at its Java default, null
 * or false, until it is set.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class CreateOrderModel implements Serializable {

    private PricingSummary pricingSummary;
    private String orderId;
    /**
     * Stored by reference. After setItems(null), getItems returns null, so callers that iterate
     * the list must check for null first.
     */
    private List<MenuItemModel> items;
    /**
     * Paired with cartContainsAlcoholItem, but nothing here keeps the two consistent. The text can
     * be set while the flag is false.
     */
    private String alcoholLegalAgeText;
    private boolean cartContainsAlcoholItem;
    private boolean invalidAddressWarning;
    /**
     * Null when no coupon info has been set.
     */
    private CouponInfo couponInfo;
    private String restaurantId;
    private boolean cartHasBag;


    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public boolean isInvalidAddressWarning() {
        return invalidAddressWarning;
    }

    public void setInvalidAddressWarning(boolean invalidAddressWarning) {
        this.invalidAddressWarning = invalidAddressWarning;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public void setPricingSummary(PricingSummary pricingSummary) {
        this.pricingSummary = pricingSummary;
    }

    public List<MenuItemModel> getItems() {
        return items;
    }

    public void setItems(List<MenuItemModel> items) {
        this.items = items;
    }

    public String getAlcoholLegalAgeText() {
        return alcoholLegalAgeText;
    }

    public void setAlcoholLegalAgeText(String alcoholLegalAgeText) {
        this.alcoholLegalAgeText = alcoholLegalAgeText;
    }

    public boolean isCartContainsAlcoholItem() {
        return cartContainsAlcoholItem;
    }

    public void setCartContainsAlcoholItem(boolean cartContainsAlcoholItem) {
        this.cartContainsAlcoholItem = cartContainsAlcoholItem;
    }

    public boolean isCartHasBag() {
        return cartHasBag;
    }

    public void setCartHasBag(boolean cartHasBag) {
        this.cartHasBag = cartHasBag;
    }
}
