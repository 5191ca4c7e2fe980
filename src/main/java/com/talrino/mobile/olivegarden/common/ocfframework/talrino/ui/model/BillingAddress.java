/*
 * Serializable billing-address holder for card payments; each setter stores its value unchanged,
 * and no field is derived from another.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Billing address of a card. The card-service request (CorsAccount) names the street lines
 * addressLine1/addressLine2, the app's own requests address1/address2; zip and postalCode are
 * kept apart too, and callers fall back from one to the other.
 */
public class BillingAddress implements Serializable {

    /**
     * The names have setters only; nothing here reads them back.
     */
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    /**
     * addressLine1 and addressLine2 have setters but no getters, and setting them leaves address1
     * and address2 untouched, so a caller that fills both request shapes sets each pair, e.g.
     * setAddress1(line) and setAddressLine1(line).
     */
    private String addressLine1;
    private String addressLine2;
    private String city;
    private String state;
    private String country;
    /**
     * zip and postalCode are stored apart: after setZip("12345"), getPostalCode() still returns
     * null unless setPostalCode was called too.
     */
    private String zip;
    private String postalCode;
    /**
     * Boxed Boolean, so it can hold null (not set) as well as true or false.
     */
    private Boolean savedAddress;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setSavedAddress(Boolean savedAddress) {
        this.savedAddress = savedAddress;
    }
}
