/*
 * Holds the six text parts of a restaurant's address, each null when unset.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class RestaurantAddress implements Serializable {

    private String lineOne;
    private String lineTwo;
    private String city;
    private String state;
    private String zipCode;
    private String country;

    public String getLineOne() {
        return lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCountry() {
        return country;
    }

    /**
     * The only setter here, so country is the one part that can be changed after the address is
     * built; a null argument clears it.
     */
    public void setCountry(String country) {
        this.country = country;
    }
}
