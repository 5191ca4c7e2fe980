/*
 * Describes one menu entry: text, images, calories, flags, prices, nutrition and special-info
 * lists, and a list of complex options. The three time lookups scan complexOptions for an entry
 * whose optionId equals a given id, ignoring case, and read its cook and preparation times. Apart
 * from clone, the other methods store and return fields unchanged. It is Serializable and
 * Cloneable, and clone gives a shallow copy, so the copy shares every list with the original.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Cloneable is implemented so the clone override below does not get CloneNotSupportedException
 * from Object.clone.
 */
public class MenuDetails implements Serializable, Cloneable {
    private String id;
    private String catalogRefId;
    private String imageURL;
    private String mobileAppSmallImage;
    private String mobileAppLargeImage;
    private String name;
    private String description;
    private String calories;
    private boolean isCateringItem;
    private List<NutritionFact> nutritionFacts;
    private List<SpecialInfoIcons> specialInfo;
    /**
     * Java boolean fields start false, so an instance that has not been filled in reports not
     * complex, not dine-in-only and no lunch portion.
     */
    private boolean isComplex;
    private boolean hasLunchPortion;
    private boolean isDineInOnly;
    //Disclaimer implement
    private String legalDisclaimer;
    /**
     * Plain int with no bounds check; it stays 0 until setQuantity is called.
     */
    private int quantity;
    //Complex
    private List<ComplexOptionsList> complexOptions;
    private List<Price> price;
    private boolean greyOut;
    private String longDescription;
    private String defaultSelectedSku;
    private List<IndicatorModel> indicators;
    private boolean enableAppImageAnimation;
    private String guestMsgWhenAlcoholNtAllowedInToGo;
    private List<AvailableDayTimePeriodInfoModel>  availableDayTimePeriodInfo;
    private String categoryType;

    /**
     * Null until setError is called; no other method here reads it.
     */
    private ErrorMessage error;

    public String getMobileAppLargeImage() {
        return mobileAppLargeImage;
    }

    public void setMobileAppLargeImage(String mobileAppLargeImage) {
        this.mobileAppLargeImage = mobileAppLargeImage;
    }

    public String getMobileAppSmallImage() {
        return mobileAppSmallImage;
    }

    public void setMobileAppSmallImage(String mobileAppSmallImage) {
        this.mobileAppSmallImage = mobileAppSmallImage;
    }

    public boolean isHasLunchPortion() {
        return hasLunchPortion;
    }

    public void setHasLunchPortion(boolean hasLunchPortion) {
        this.hasLunchPortion = hasLunchPortion;
    }

    /**
     * Object.clone copies fields one by one, so the clone and the original share the same List
     * objects. Changing the contents of complexOptions or price through one shows in the other,
     * while reassigning a field through a setter on one does not.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
       return super.clone();
    }

    public String getDefaultSelectedSku() {
        return defaultSelectedSku;
    }

    public void setDefaultSelectedSku(String defaultSelectedSku) {
        this.defaultSelectedSku = defaultSelectedSku;
    }
    /**
     * Returns the stored list itself, not a copy, so callers that modify it change this object's
     * state; the same holds for the other list getters.
     */
    public List<IndicatorModel> getIndicators() {
        return indicators;
    }

    public void setIndicators(List<IndicatorModel> indicators) {
        this.indicators = indicators;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLegalDisclaimer() {
        return legalDisclaimer;
    }

    public void setLegalDisclaimer(String legalDisclaimer) {
        this.legalDisclaimer = legalDisclaimer;
    }

    public List<Price> getPrice() {
        return price;
    }

    /**
     * Stores the given list reference as is; a null list is accepted and returned unchanged by
     * getPrice.
     */
    public void setPrice(List<Price> price) {
        this.price = price;
    }

    public boolean isComplex() {
        return isComplex;
    }

    public void setIsComplex(boolean isComplex) {
        this.isComplex = isComplex;
    }

    public boolean isDineInOnly() {
        return isDineInOnly;
    }

    public void setIsDineInOnly(boolean isDineInOnly) {
        this.isDineInOnly = isDineInOnly;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public List<SpecialInfoIcons> getSpecialInfo() {
        return specialInfo;
    }

    public void setSpecialInfo(List<SpecialInfoIcons> specialInfo) {
        this.specialInfo = specialInfo;
    }

    public List<NutritionFact> getNutritionFacts() {
        return nutritionFacts;
    }

    public void setNutritionFacts(List<NutritionFact> nutritionFacts) {
        this.nutritionFacts = nutritionFacts;
    }

    public List<ComplexOptionsList> getComplexOptions() {
        return complexOptions;
    }

    public void setComplexOptions(List<ComplexOptionsList> complexOptions) {
        this.complexOptions = complexOptions;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    public boolean isCateringItem() {
        return isCateringItem;
    }

    public void setCateringItem(boolean cateringItem) {
        isCateringItem = cateringItem;
    }

    public ErrorMessage getError() {
        return error;
    }

    public void setError(ErrorMessage error) {
        this.error = error;
    }

    public boolean isEnableAppImageAnimation() {
        return enableAppImageAnimation;
    }

    public void setEnableAppImageAnimation(boolean enableAppImageAnimation) {
        this.enableAppImageAnimation = enableAppImageAnimation;
    }

    public String getGuestMsgWhenAlcoholNtAllowedInToGo() {
        return guestMsgWhenAlcoholNtAllowedInToGo;
    }

    public void setGuestMsgWhenAlcoholNtAllowedInToGo(String guestMsgWhenAlcoholNtAllowedInToGo) {
        this.guestMsgWhenAlcoholNtAllowedInToGo = guestMsgWhenAlcoholNtAllowedInToGo;
    }

    /**
     * The preparation time of the option whose optionId matches the argument, ignoring case; 0
     * when no option matches. Example: options "a" (prep 5) and "b" (prep 10) with "a" give 5.
     */
    public long getPreparationTime(String changCatalogRefId) {
        long preparationTime = 0;
        // Null or empty complexOptions gives 0. A null argument also gives 0, since
        // equalsIgnoreCase(null) is false. Each option's optionId must be non-null, or
        // equalsIgnoreCase throws NullPointerException.
        if(complexOptions != null && complexOptions.size() > 0) {
            // The loop does not stop at the first match, so when several options share the id, the
            // last one wins: options a (prep 5) then A (prep 7) with "a" give 7.
            for (int i = 0; i < complexOptions.size(); i++) {
                // Read before the id test, so getPreparationTime is called on every option,
                // matching or not.
                long startTime = complexOptions.get(i).getPreparationTime();
                if (complexOptions.get(i).getOptionId().equalsIgnoreCase(changCatalogRefId)) {
                    preparationTime = startTime;
                }
            }
        }
        return preparationTime;
    }

    /**
     * Same selection as getPreparationTime: 0 when there are no options or no match, otherwise the
     * matching option's maxCookTime.
     */
    public long getMaxCookTime(String changCatalogRefId) {
        long maxCookTime = 0;
        // A null element in the list would throw NullPointerException at get(i).getMaxCookTime().
        if(complexOptions != null  && complexOptions.size() >0) {
            for (int i = 0; i < complexOptions.size(); i++) {
                long cookTime = complexOptions.get(i).getMaxCookTime();
                // As in getPreparationTime, there is no break: the last matching option sets the
                // result, and each optionId must be non-null.
                if (complexOptions.get(i).getOptionId().equalsIgnoreCase(changCatalogRefId)) {
                    maxCookTime = cookTime;
                }
            }
        }
        return maxCookTime;
    }

    /**
     * Sums maxCookTime and preparationTime of the option whose optionId matches. Example: cook 20
     * and prep 5 give 25. With no options, no match or a null argument it gives 0.
     */
    public long getPrepAndCookTime(String changCatalogRefId) {
        // Computed directly from the option rather than by calling getPreparationTime and
        // getMaxCookTime, so one pass over the list covers both values.
        long prepAndCookTime = 0;
        if(complexOptions != null  && complexOptions.size() >0) {
            for (int i = 0; i < complexOptions.size(); i++) {
                // Both times are read from every option before the id test, the same order as in
                // the two methods above.
                long maxCookTime = complexOptions.get(i).getMaxCookTime();
                long preparationTime = complexOptions.get(i).getPreparationTime();
                if (complexOptions.get(i).getOptionId().equalsIgnoreCase(changCatalogRefId)) {
                    // The match test and the last-match-wins rule are the same as in the two
                    // methods above, so for one id this equals getMaxCookTime(id) plus
                    // getPreparationTime(id), as long as the option getters return the same values
                    // on each call.
                    prepAndCookTime = maxCookTime +preparationTime;
                }
            }
        }
        return prepAndCookTime;
    }

    public List<AvailableDayTimePeriodInfoModel> getAvailableDayTimePeriodInfo() {
        return availableDayTimePeriodInfo;
    }

    public void setAvailableDayTimePeriodInfo(List<AvailableDayTimePeriodInfoModel> availableDayTimePeriodInfo) {
        this.availableDayTimePeriodInfo = availableDayTimePeriodInfo;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }
}
