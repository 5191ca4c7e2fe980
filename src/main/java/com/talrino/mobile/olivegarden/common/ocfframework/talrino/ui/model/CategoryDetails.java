/*
 * Realm-stored category that holds an id, its list of SubCategory entries and an optional
 * ErrorMessage. The public accessors never touch the fields directly; they call the realmGet$ and
 * realmSet$ methods. A Realm proxy subclass can therefore override those methods to read and write
 * through the database, while an unmanaged instance uses the plain fields below.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import io.realm.CategoryDetailsRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class CategoryDetails extends RealmObject implements Serializable, CategoryDetailsRealmProxyInterface {

    /**
     * Represents category details with sub categories.
     */

    private String categoryId;

    private RealmList<SubCategory> subCategories;

    private ErrorMessage error;

    /**
     * This constructor also runs for the proxy subclass. The instanceof check limits context
     * injection to that case, so a plain new CategoryDetails() skips it.
     */
    public CategoryDetails() {
        // Realm proxies need their object context injected on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCategoryId() {
        return realmGet$categoryId();
    }

    public void setCategoryId(String categoryId) {
        realmSet$categoryId(categoryId);
    }

    public RealmList<SubCategory> getSubCategories() {
        return realmGet$subCategories();
    }

    public void setSubCategories(RealmList<SubCategory> subCategories) {
        realmSet$subCategories(subCategories);
    }

    public ErrorMessage getError() {
        return realmGet$error();
    }

    public void setError(ErrorMessage error) {
        realmSet$error(error);
    }

    @Override
    public String realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public ErrorMessage realmGet$error() {
        return error;
    }

    /**
     * Returns a raw RealmList to match the proxy interface; getSubCategories supplies the element
     * type.
     */
    @Override
    public RealmList realmGet$subCategories() {
        return subCategories;
    }

    @Override
    public void realmSet$categoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void realmSet$error(ErrorMessage error) {
        this.error = error;
    }

    @Override
    public void realmSet$subCategories(RealmList subCategories) {
        this.subCategories = subCategories;
    }
}
