/*
 * A plain holder for the payer's name, contact details and postal address, filled through setters,
 * with every value kept as a String.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * Billing details of the PayPal account, sent with a mobile pay PayPal payment.
 */
public class PaypalBillingInfo implements Serializable {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * line1 and line2 are the street lines; any field left unset simply stays null.
     */
    private String line1;
    private String line2;
    private String city;
    private String state;
    private String postalCode;
    /**
     * state and countryCode are stored as given, with no format or length check.
     */
    private String countryCode;

    /**
     * Each setter stores its argument unchanged, null included; the class has no getters.
     */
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

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
