/*
 * One read-only order line: its identity, names, images, quantity, prices, timing, flags and
 * chosen options. Only greyOut can be changed after creation.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * One line of a placed order.
 */
public class OrderItemModel implements Serializable {

    private String id;
    private String catalogRefId;
    private String name;
    private String customizeName;
    private String itemInstructions;
    private String imageURL;
    private String mobileAppLargeImage;
    private int quantity;
    private int portionSize;
    /**
     * A boxed Double that may be null, unlike listPrice. Assigning getPrice() to a double unboxes
     * it and throws NullPointerException when it is null.
     */
    private Double price;
    private double listPrice;
    /**
     * Both times are raw longs whose unit is not fixed here; each reads 0 when unset.
     */
    private long preparationTime;
    private long maxCookTime;
    private boolean isCateringItem;
    private boolean isCarryOutBagItem;
    private boolean greyOut;
    /**
     * Each availability flag is a primitive that defaults to false, so a line with no stored value
     * reads as unavailable.
     */
    private boolean availableForSelectedRestaurant;
    private boolean availableForSelectedPickUpTime;
    private List<MenuOption> options;

    public String getId() {
        return id;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public String getName() {
        return name;
    }

    public String getCustomizeName() {
        return customizeName;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getPortionSize() {
        return portionSize;
    }

    public Double getPrice() {
        return price;
    }

    public double getListPrice() {
        return listPrice;
    }

    public long getPreparationTime() {
        return preparationTime;
    }

    public long getMaxCookTime() {
        return maxCookTime;
    }

    /**
     * Returns the isCateringItem field, using the get… prefix where the other flags use is….
     */
    public boolean getIsCateringItem() {
        return isCateringItem;
    }

    public boolean isCarryOutBagItem() {
        return isCarryOutBagItem;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    /**
     * The only setter here; it lets callers mark a line as greyed out after loading it.
     */
    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    public boolean isAvailableForSelectedRestaurant() {
        return availableForSelectedRestaurant;
    }

    public boolean isAvailableForSelectedPickUpTime() {
        return availableForSelectedPickUpTime;
    }

    /**
     * Options here are MenuOption objects, while OrderMenuItem holds plain strings.
     */
    public List<MenuOption> getOptions() {
        return options;
    }
}
