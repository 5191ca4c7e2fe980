/*
 * Write-only card update form with seventeen string fields and one setter each. The fields cover
 * agent, customer and session ids, the payment token, card details, a security code, the billing
 * address and two option flags. No getter exists, so the values leave the object only through
 * reflective access such as serialization.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UpdateCard implements Serializable {

    /**
     * Field names, including the capitalised ID suffixes, are what a field-name-based serializer
     * uses as keys, so renaming a field changes the output.
     */
    private String agentID;
    private String customerID;
    private String sessionToken;
    private String paymentToken;
    private String creditCardType;
    private String nameOnCard;
    private String expMonth;
    private String expYear;
    private String securityCode;
    /**
     * Address parts are separate strings with no validation, and any of them may be left null.
     */
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String zip;
    private String country;
    /**
     * makeDefault and saveToProfile are strings rather than booleans, so the caller's text is kept
     * exactly as passed. If never set, they stay null rather than false.
     */
    private String makeDefault;
    private String saveToProfile;

    public void setAgentID(String agentID) {
        this.agentID = agentID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMakeDefault(String makeDefault) {
        this.makeDefault = makeDefault;
    }

    public void setSaveToProfile(String saveToProfile) {
        this.saveToProfile = saveToProfile;
    }
}
