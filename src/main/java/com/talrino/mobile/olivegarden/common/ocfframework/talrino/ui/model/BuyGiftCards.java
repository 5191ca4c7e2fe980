/*
 * Serializable state of one gift card purchase: product and catalog ids, amount and quantity as
 * strings, the recipients, the site configuration and the registered addresses. Each getter and
 * setter reads or writes one field directly, without copying or validation.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyGiftCards implements Serializable {

    private String giftAmount;
    private String productId;
    private String subCategoryRefId;
    private String catalogRefId;
    /**
     * quantity and amount stay strings, and this class never parses them, so numeric checks fall
     * to callers.
     */
    private String quantity;
    private String amount;
    /**
     * Both lists are stored and returned by reference, so the caller and this object share one
     * list.
     */
    private ArrayList<AddRecipient> addRecipients;
    /**
     * Serializing a purchase also writes every recipient, every address and the SiteConfigModel,
     * so those types must be serializable as well.
     */
    private SiteConfigModel siteConfigModel;
    private ArrayList<AddressUserRegister> addressUserRegister;
    /**
     * edit starts false on a new instance and changes only through setEdit.
     */
    private boolean edit = false;
    private boolean bonusCards;

    public String getCatalogRefId() {
        return catalogRefId;
    }

    public void setCatalogRefId(String catalogRefId) {
        this.catalogRefId = catalogRefId;
    }

    public String getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(String giftAmount) {
        this.giftAmount = giftAmount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSubCategoryRefId() {
        return subCategoryRefId;
    }

    public void setSubCategoryRefId(String subCategoryRefId) {
        this.subCategoryRefId = subCategoryRefId;
    }

    public ArrayList<AddRecipient> getAddRecipients() {
        return addRecipients;
    }

    public void setAddRecipients(ArrayList<AddRecipient> addRecipients) {
        this.addRecipients = addRecipients;
    }

    public SiteConfigModel getSiteConfigModel() {
        return siteConfigModel;
    }

    public void setSiteConfigModel(SiteConfigModel siteConfigModel) {
        this.siteConfigModel = siteConfigModel;
    }

    public ArrayList<AddressUserRegister> getAddressUserRegister() {
        return addressUserRegister;
    }

    public void setAddressUserRegister(ArrayList<AddressUserRegister> addressUserRegister) {
        this.addressUserRegister = addressUserRegister;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
