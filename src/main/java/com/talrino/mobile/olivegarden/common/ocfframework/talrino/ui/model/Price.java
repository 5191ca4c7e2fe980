/*
 * Holds a price as a double together with the SKU id it belongs to, readable through getters only.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class Price implements Serializable {

    private String skuId;
    private double price;

    public String getSkuId() {
        return skuId;
    }

    public double getPrice() {
        return price;
    }
}
