/*
 * Holds one menu subcategory as a Realm-managed object that is also Serializable. It carries
 * display text, several image URLs, a list of menu items and a nested list of further
 * subcategories of the same type. Every member is a plain field behind a getter and setter pair,
 * with no logic between them, so values are stored and returned exactly as given.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.Serializable;

public class SubCategory extends RealmObject implements Serializable {

    private String id;
    private String name;
    private String categoryName;
    private String imageURL;
    /**
     * Items shown under this subcategory, kept as a RealmList so Realm can persist them together
     * with this record; null until setMenu is called.
     */
    private RealmList<MenuItem> menu;
    private String LongDescription;
    private String vectorImageUrl;
    private String legalDisclaimer;
    /**
     * Starts false, so a record whose value is never set reads as not dine-in only.
     */
    private boolean isDineInOnly = false;
    private String mobileAppImageURL;
    /**
     * Self-referencing list, letting a subcategory hold child subcategories of this same type to
     * any depth; null until setMenucategories is called.
     */
    private RealmList<SubCategory> menucategories;

    public String getMobileAppImageURL() {
        return mobileAppImageURL;
    }

    public void setMobileAppImageURL(String mobileAppImageURL) {
        this.mobileAppImageURL = mobileAppImageURL;
    }

    public RealmList<SubCategory> getMenucategories() {
        return menucategories;
    }

    public void setMenucategories(RealmList<SubCategory> menucategories) {
        this.menucategories = menucategories;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    /**
     * The field name begins with a capital letter, so the assignment needs no this prefix to tell
     * the field from the lowercase parameter.
     */
    public void setLongDescription(String longDescription) {
        LongDescription = longDescription;
    }

    public String getVectorImageUrl() {
        return vectorImageUrl;
    }

    public void setVectorImageUrl(String vectorImageUrl) {
        this.vectorImageUrl = vectorImageUrl;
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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public RealmList<MenuItem> getMenu() {
        return menu;
    }

    public void setMenu(RealmList<MenuItem> menu) {
        this.menu = menu;
    }

    public String getLegalDisclaimer() {
        return legalDisclaimer;
    }

    public void setLegalDisclaimer(String legalDisclaimer) {
        this.legalDisclaimer = legalDisclaimer;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isDineInOnly() {
        return isDineInOnly;
    }

    public void setDineInOnly(boolean dineInOnly) {
        isDineInOnly = dineInOnly;
    }
}
