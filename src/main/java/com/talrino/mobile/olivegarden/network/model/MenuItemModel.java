package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * An ordered item with its price as a float line total, as OrderUtils.updatePriceData sets it.
 * Not the same class as ui.model.MenuItemModel, whose price is a string.
 */
public class MenuItemModel implements Serializable {

    private String catalogRefId;
    private int quantity;
    private float price;

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
