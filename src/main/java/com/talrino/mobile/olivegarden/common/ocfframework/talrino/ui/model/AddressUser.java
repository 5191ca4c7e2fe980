/*
 * Serializable user address whose fields are only written here, through one setter each; no
 * getters are defined.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class AddressUser implements Serializable {

    private String addressLine1;
    private String city;
    private String state;
    /**
     * zip and zipCode are separate fields; setting one leaves the other null or unchanged.
     */
    private String zip;
    private String zipCode;

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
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

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
