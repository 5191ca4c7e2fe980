/*
 * Mutable serializable cart line. Almost every field has a getter and a setter, but imageURL is
 * write-only and the carry-out-bag flag is read-only. No setter checks its input, so empty names,
 * a zero or negative quantity and a negative price are all kept as given.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A cart line sent with create-order and submit-order.
 */
public class OrderMenuItem implements Serializable {

    private String id;
    private String catalogRefId;
    private String name;
    private String customizeName;
    private String addOrderName;
    private String itemInstructions;
    private String imageURL;
    /**
     * Has a getter but no setter, so it stays false unless deserialization fills it.
     */
    private boolean isCarryOutBagItem;
    private int quantity;
    /**
     * A double price, so totals built from it carry binary rounding; 3 × 4.1 gives
     * 12.299999999999999.
     */
    private double price;
    private String selectedOptionId;
    /**
     * Plain strings, unlike the MenuOption objects in OrderItemModel; setOptions keeps the given
     * list without copying it.
     */
    private List<String> options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomizeName() {
        return customizeName;
    }

    public void setCustomizeName(String customizeName) {
        this.customizeName = customizeName;
    }

    public String getAddOrderName() {
        return addOrderName;
    }

    public void setAddOrderName(String addOrderName) {
        this.addOrderName = addOrderName;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    /**
     * Has no getter, so within this class the image URL is only ever written.
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isCarryOutBagItem() {
        return isCarryOutBagItem;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getSelectedOptionId() {
        return selectedOptionId;
    }

    public void setSelectedOptionId(String selectedOptionId) {
        this.selectedOptionId = selectedOptionId;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }
}
