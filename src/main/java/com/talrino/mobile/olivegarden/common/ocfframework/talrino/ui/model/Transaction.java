/*
 * Body for one card change that callers build through setters: action, acceptance fields, card
 * token and type, name, expiry, default flag and billing address. Only nameOnCard can be read
 * back. Because Gson takes the wire key from the annotation, renaming isDefault keeps the JSON
 * unchanged. Under Gson's default naming policy, every other field's key follows its Java name.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A saved-card change. The default flag travels under the JSON key "default", a Java keyword.
 */
public class Transaction implements Serializable {

    private String action;
    private String accepted;
    private String acceptClientType;
    private String cardToken;
    private String cardType;
    private String nameOnCard;
    /**
     * Month and year are separate strings, stored as given with no format or range check.
     */
    private String expirationMonth;
    private String expirationYear;
    @SerializedName("default")
    private boolean isDefault;
    private BillingAddress billingAddress;

    public void setAction(String action) {
        this.action = action;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    /**
     * Writes isDefault. Because it is primitive, a flag never set goes out as false rather than
     * being left out.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Stores the caller's BillingAddress reference without copying it.
     */
    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }
}
