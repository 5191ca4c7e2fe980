/*
 * Serializable address record for user registration: names, two street lines, city, state, zipcode
 * and country, each stored as given by its setter with no checks.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class AddressUserRegister implements Serializable {

    private String firstName;
    private String lastName;
    /**
     * address1 and address2 are independent fields; a missing second street line stays null, since
     * nothing here joins or validates them.
     */
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zipcode;
    private String country;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
