/*
 * Built field by field through setters before an order submit; every field is a String and the
 * class defines no getters.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * PayPal tender of an order submit: the vaulted PayPal token, the payer and the amounts.
 * Amounts are formatted decimal strings; the addresses are URL-encoded.
 */
public class PayPalPayment implements Serializable {

    private String type;
    private String paymentCardToken;
    private String authorizationId;
    private String cardAlias;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * Holds text that is already URL-encoded; the setter stores whatever it gets and encodes
     * nothing itself, as does the one for the shipping address.
     */
    private String billingAddress;
    private String shippingAddress;
    /**
     * Expiry month and year are kept as strings, so no numeric range check is made on them here.
     */
    private String expirationMonth;
    private String expirationYear;
    /**
     * amount, authAmount and tipAmount are separate strings; nothing here checks their format or
     * ties their values together.
     */
    private String amount;
    private String authAmount;
    private String tipAmount;

    /**
     * Like every setter in this class, it stores its argument unchanged, null included.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setPaymentCardToken(String paymentCardToken) {
        this.paymentCardToken = paymentCardToken;
    }

    public void setAuthorizationId(String authorizationId) {
        this.authorizationId = authorizationId;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }
}
