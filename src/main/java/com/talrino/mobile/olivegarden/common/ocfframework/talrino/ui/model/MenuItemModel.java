/*
 * Holds one menu item as shown or ordered: ids, display text, price as a string, list price as a
 * float, images, quantity, portion size, cook and preparation times, option lists and a set of
 * flags. Each method only stores or returns a field. Fields start at Java defaults, null, zero or
 * false, except menuPeriodCheck, which starts true. It implements Serializable.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class MenuItemModel implements Serializable {

    private String id;
    private String name;
    /**
     * Kept as a String, separate from the float listPrice; nothing here converts between them or
     * keeps them in step.
     */
    private String price;
    private boolean greyOut;
    private String imageURL;
    private String description;
    private String status;
    /**
     * Null until setOptions is called; the getter hands back the stored list, not a copy.
     */
    private List<MenuOption> options;
    private String customizeName;
    private String mobileAppImageURL;
    private String mobileAppLargeImage;
    /**
     * Plain int with no range check; it stays 0 until setQuantity is called.
     */
    private int quantity;
    //Complex
    private boolean isComplex;
    /**
     * A float, so a decimal amount such as 0.1 is held as its nearest float value.
     */
    private float listPrice;
    private String catalogRefId;
    /**
     * Both times are longs with no unit stated in this class; they start at 0 and change only
     * through their setters.
     */
    private long maxCookTime;
    private long preparationTime;
    /**
     * Independent of greyOut; neither setter changes the other field.
     */
    private boolean isGreyOutByTime;
    /**
     * Written by two setters, setCateringItem and setIsCateringItem, which do the same thing;
     * isCateringItem reads it.
     */
    private boolean isCateringItem;
    /**
     * Unlike the other flags, an unset instance passes this check; it turns false only when
     * setMenuPeriodCheck(false) is called.
     */
    private boolean menuPeriodCheck = true; //Default value is true
    /**
     * Stored by reference; getSelectedComplexOption returns the same list, so edits made through
     * it change this model.
     */
    private List<OptionsMenuList> selectedComplexOption;
    /**
     * An int with no range check; it stays 0 until setPortionSize is called.
     */
    private int portionSize;
    private String displayName;
    private boolean isAlcohol;
    private boolean isFoodItem;
    private String itemInstructions;
    /**
     * The last of the flags; like isAlcohol and isFoodItem, it starts false.
     */
    private boolean isCarryOutBagItem;


    public boolean isComplex() {
        return isComplex;
    }

    public void setComplex(boolean complex) {
        isComplex = complex;
    }

    public float getListPrice() {
        return listPrice;
    }

    public void setListPrice(float listPrice) {
        this.listPrice = listPrice;
    }

    /**
     * Same effect as setIsCateringItem below; either name may be used.
     */
    public void setCateringItem(boolean cateringItem) {
        isCateringItem = cateringItem;
    }

    public long getMaxCookTime() {
        return maxCookTime;
    }

    public void setMaxCookTime(long maxCookTime) {
        this.maxCookTime = maxCookTime;
    }

    public long getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(long preparationTime) {
        this.preparationTime = preparationTime;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }


    public boolean isCateringItem() {
        return isCateringItem;
    }

    /**
     * Same effect as setCateringItem above.
     */
    public void setIsCateringItem(boolean isCateringItem) {
        this.isCateringItem = isCateringItem;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MenuOption> getOptions() {
        return options;
    }

    public void setOptions(List<MenuOption> options) {
        this.options = options;
    }

    public String getCustomizeName() {
        return customizeName;
    }

    public void setCustomizeName(String customizeName) {
        this.customizeName = customizeName;
    }

    public String getMobileAppImageURL() {
        return mobileAppImageURL;
    }

    public void setMobileAppImageURL(String mobileAppImageURL) {
        this.mobileAppImageURL = mobileAppImageURL;
    }

    public boolean isGreyOutByTime() {
        return isGreyOutByTime;
    }

    public void setGreyOutByTime(boolean greyOutByTime) {
        isGreyOutByTime = greyOutByTime;
    }

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public void setMobileAppLargeImage(String mobileAppLargeImage) {
        this.mobileAppLargeImage = mobileAppLargeImage;
    }

    public void setPortionSize(int portionSize) {
        this.portionSize = portionSize;
    }

    public int getPortionSize() {
        return portionSize;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMenuPeriodCheck(){
        return menuPeriodCheck;
    }

    /**
     * Sets the flag that otherwise stays true from its initializer.
     */
    public void setMenuPeriodCheck(boolean isMenuPeriodCheck){
        this.menuPeriodCheck = isMenuPeriodCheck;
    }

    public List<OptionsMenuList> getSelectedComplexOption() {
        return selectedComplexOption;
    }

    public void setSelectedComplexOption(List<OptionsMenuList> selectedComplexOption) {
        this.selectedComplexOption = selectedComplexOption;
    }

    public boolean isAlcohol() {
        return isAlcohol;
    }

    public void setAlcohol(boolean alcohol) {
        isAlcohol = alcohol;
    }

    public boolean isFoodItem() {
        return isFoodItem;
    }

    public void setFoodItem(boolean foodItem) {
        isFoodItem = foodItem;
    }

    public String getItemInstructions() {
        return itemInstructions;
    }

    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    public boolean isCarryOutBagItem() {
        return isCarryOutBagItem;
    }

    public void setCarryOutBagItem(boolean carryOutBagItem) {
        isCarryOutBagItem = carryOutBagItem;
    }
}
