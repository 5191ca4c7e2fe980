/*
 * Carries an order's money figures, from list price through discounts, tax, tip and bag fee to the
 * total, as floats; only price and subTotalWithoutItemDiscount have setters, so the other fields
 * stay 0 unless filled by means outside this class.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class PricingSummary implements Serializable {

    /**
     * Float keeps about seven significant digits, so amounts are approximate: 0.1f widened to
     * double reads 0.10000000149011612.
     */
    private float listPrice;
    private float price;
    private float discount;
    private float subTotalWithoutItemDiscount;
    private float couponDiscount;
    private float tax;
    private float tip;
    private float bagFee;
    private float total;

    public float getListPrice() {
        return listPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getDiscount() {
        return discount;
    }

    public float getSubTotalWithoutItemDiscount() {
        return subTotalWithoutItemDiscount;
    }

    public void setSubTotalWithoutItemDiscount(float subTotalWithoutItemDiscount) {
        this.subTotalWithoutItemDiscount = subTotalWithoutItemDiscount;
    }

    public float getCouponDiscount() {
        return couponDiscount;
    }

    public float getTax() {
        return tax;
    }

    public float getTip() {
        return tip;
    }

    public float getBagFee() {
        return bagFee;
    }

    public float getTotal() {
        return total;
    }
}
