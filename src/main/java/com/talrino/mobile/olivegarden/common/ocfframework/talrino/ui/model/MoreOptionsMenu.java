/*
 * One selectable choice inside a menu item's configuration: its identity, label, price, images and
 * flags. It also holds nested option groups (OptionsMenuList), whose entries are again
 * MoreOptionsMenu, so the two types form a tree. Only greyOut and moreOptions can change after
 * creation; the rest is read-only here.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class MoreOptionsMenu implements Serializable {

    private String optionId;
    private String selectedId;
    private String optionType;
    private String name;
    private String description;
    private String calories;
    /**
     * A double price, so cent values are approximate; for example 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double price;
    private String pluCode;
    private String mobileAppSmallImage;
    private String mobileAppLargeImage;
    private String skuThumbNailImageUrl;
    private boolean isAlcohol;
    /**
     * The one display flag callers can change, through setGreyOut; it stays false unless set.
     */
    private boolean greyOut;
    /**
     * Holds child groups that may themselves hold further MoreOptionsMenu entries, so code walking
     * it must handle any depth and a null list.
     */
    private List<OptionsMenuList> moreOptions;

    public String getOptionId() {
        return optionId;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public String getOptionType() {
        return optionType;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCalories() {
        return calories;
    }

    public double getPrice() {
        return price;
    }

    public String getPluCode() {
        return pluCode;
    }

    public String getMobileAppSmallImage() {
        return mobileAppSmallImage;
    }

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public String getSkuThumbNailImageUrl() {
        return skuThumbNailImageUrl;
    }

    public boolean isAlcohol() {
        return isAlcohol;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    public List<OptionsMenuList> getMoreOptions() {
        return moreOptions;
    }

    /**
     * Stores the given list reference without copying it, so later edits to that list show through
     * getMoreOptions.
     */
    public void setMoreOptions(List<OptionsMenuList> moreOptions) {
        this.moreOptions = moreOptions;
    }
}
