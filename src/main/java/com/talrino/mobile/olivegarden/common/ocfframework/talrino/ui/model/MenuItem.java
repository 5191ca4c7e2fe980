/*
 * Defines a menu item stored by Realm, holding ids, names, image paths, prices, flags and lists of
 * keywords, wine pairing ids and special-info icons. Beyond accessors, the logic keeps
 * keywordsString as the keywords joined by single spaces: the constructor and setKeywords compute
 * it, and setKeywordsString overwrites it directly. It also implements Serializable.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Extending RealmObject lets Realm persist each field, including the RealmList fields, and Realm
 * needs the public no-argument constructor below.
 */
public class MenuItem extends RealmObject implements Serializable {

    private String id;
    private String imageURL;

    private String name;
    /**
     * Source for keywordsString; changing this list in place, for example through
     * getKeywords().add, does not update keywordsString.
     */
    private RealmList<String> keywords;

    private RealmList<Double> price;

    private boolean complex;
    private boolean dineInOnly;
    private boolean greyOut;
    private String longDescriptionText;

    /**
     * Derived text kept beside the list: keywords pasta and soup give "pasta soup". It is only
     * recomputed in the constructor and in setKeywords.
     */
    private String keywordsString;
    private String calories;
    private String longDescription;

    private RealmList<String> winePairingIds;
    private RealmList<String> specialInfoIcons;

    private boolean displayMarketPrice;

    private String mobileAppLargeImage;
    private String mobileAppSmallImage;
    private String mobileAppImageURL;

    private String category;
    private String subCategory;

    public MenuItem() {
        // Starts with an empty list so keywords is never null right after construction and the
        // join below has a list to iterate.
        this.keywords = new RealmList<String>();
        // Joining an empty list gives an empty string, so keywordsString starts empty rather than
        // null.
        this.keywordsString = TextUtils.join(" ", this.keywords);

        // Already the default for a Java boolean; the other flags stay at their default false.
        this.greyOut = false;
    }

    public String getMobileAppLargeImage() {
        return this.mobileAppLargeImage;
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

    public String getMobileAppImageURL() {
        return mobileAppImageURL;
    }

    public void setMobileAppImageURL(String mobileAppImageURL) {
        this.mobileAppImageURL = mobileAppImageURL;
    }


    public String getLongDescriptionText() {
        return longDescriptionText;
    }

    public void setLongDescriptionText(String longDescriptionText) {
        this.longDescriptionText = longDescriptionText;
    }

    public String getKeywordsString() {
        return keywordsString;
    }

    public void setKeywordsString(String keywordsString) {
        // Overwrites the derived text without touching keywords, so the two can disagree until
        // setKeywords runs again.
        this.keywordsString = keywordsString;
    }

    public RealmList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(RealmList<String> keywords) {
        // Computed from the argument before the field is assigned; a list of the three words a, b
        // and c stores "a b c".
        this.keywordsString = TextUtils.join(" ", keywords);
        this.keywords = keywords;
    }

    public RealmList<String> getSpecialInfoIcons() {
        return specialInfoIcons;
    }

    public void setSpecialInfoIcons(RealmList<String> specialInfoIcons) {
        this.specialInfoIcons = specialInfoIcons;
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

    public RealmList<Double> getPrice() {
        return price;
    }

    public void setPrice(RealmList<Double> price) {
        this.price = price;
    }

    public boolean isComplex() {
        return complex;
    }

    public void setComplex(boolean complex) {
        this.complex = complex;
    }

    public boolean isDineInOnly() {
        return dineInOnly;
    }

    public void setDineInOnly(boolean dineInOnly) {
        this.dineInOnly = dineInOnly;
    }

    public boolean isGreyOut() {
        return greyOut;
    }

    public void setGreyOut(boolean greyOut) {
        this.greyOut = greyOut;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public boolean isDisplayMarketPrice() {
        return displayMarketPrice;
    }

    public void setDisplayMarketPrice(boolean displayMarketPrice) {
        this.displayMarketPrice = displayMarketPrice;
    }

    public RealmList<String> getWinePairingIds() {
        return winePairingIds;
    }

    public void setWinePairingIds(RealmList<String> winePairingIds) {
        this.winePairingIds = winePairingIds;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

}
