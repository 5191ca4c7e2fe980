/*
 * Serializable holder for one gift card recipient's entries: names, message, product, amount, and
 * the chosen address and shipping. It only stores values, and its setters neither validate nor
 * derive anything. The selection flags and index fields are set independently of the strings they
 * relate to, so callers must keep them consistent.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AddRecipient implements Serializable {

    private String displayName;
    private String imageUrl;
    private String recipientName;
    private String youtName;
    private String personalizedMessage;
    private String shippingMethod;
    private String address;
    private String productId;
    /**
     * Both selection flags start false and change only through their setters; nothing here sets
     * them when an address or shipping method is stored.
     */
    private boolean addressSelected = false;
    private boolean shippingMethodSelected = false;
    /**
     * There are three independent shipping fields: the shippingMethod string, this ShippingMethod
     * object and selectedShippingMethod. Setting one leaves the others unchanged.
     */
    private ShippingMethod mshippingMethod;
    private String selectedShippingMethod;
    /**
     * Both index fields start at 0 and are never range-checked here.
     */
    private int indexAddress;
    private int indexShipping;
    /**
     * amount is kept as a String, while shippingamount is a float starting at 0. Nothing in this
     * class adds or converts them.
     */
    private String amount;
    private float shippingamount = 0;
    /**
     * Serializing a recipient also writes this list and the ShippingMethod object, so their types
     * must be serializable too or Java serialization fails.
     */
    private ArrayList<AddressUserRegister> addressUserRegisters;
    private String address1;

    public int getIndexShipping() {
        return indexShipping;
    }

    public void setIndexShipping(int indexShipping) {
        this.indexShipping = indexShipping;
    }

    public int getIndexAddress() {
        return indexAddress;
    }

    public void setIndexAddress(int indexAddress) {
        this.indexAddress = indexAddress;
    }


    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getYoutName() {
        return youtName;
    }

    public void setYoutName(String youtName) {
        this.youtName = youtName;
    }

    public String getPersonalizedMessage() {
        return personalizedMessage;
    }

    public void setPersonalizedMessage(String personalizedMessage) {
        this.personalizedMessage = personalizedMessage;
    }

    public float getShippingamount() {
        return shippingamount;
    }

    public void setShippingamount(float shippingamount) {
        this.shippingamount = shippingamount;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isAddressSelected() {
        return addressSelected;
    }

    public void setAddressSelected(boolean addressSelected) {
        this.addressSelected = addressSelected;
    }

    public boolean isshippingMethodSelected() {
        return shippingMethodSelected;
    }

    /**
     * The setter has an Is prefix but writes shippingMethodSelected, the same field that
     * isshippingMethodSelected reads.
     */
    public void setIsshippingMethodSelected(boolean isshippingMethodSelected) {
        this.shippingMethodSelected = isshippingMethodSelected;
    }

    public String getSelectedShippingMethod() {
        return selectedShippingMethod;
    }

    public void setSelectedShippingMethod(String selectedShippingMethod) {
        this.selectedShippingMethod = selectedShippingMethod;
    }

    public ShippingMethod getMshippingMethod() {
        return mshippingMethod;
    }

    public void setMshippingMethod(ShippingMethod mshippingMethod) {
        this.mshippingMethod = mshippingMethod;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this recipient.
     */
    public ArrayList<AddressUserRegister> getAddressUserRegisters() {
        return addressUserRegisters;
    }

    public void setAddressUserRegisters(ArrayList<AddressUserRegister> addressUserRegisters) {
        this.addressUserRegisters = addressUserRegisters;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
