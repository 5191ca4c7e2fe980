/*
 * Holds one restaurant identifier string, read through its getter and null until filled from
 * outside.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class RestaurantMobileSiteModel implements Serializable {

    private String restaurantIdentifier;

    public String getRestaurantIdentifier() {
        return restaurantIdentifier;
    }
}
