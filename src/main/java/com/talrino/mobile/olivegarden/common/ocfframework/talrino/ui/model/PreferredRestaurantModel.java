/*
 * Read-only link between a site id and the preferred restaurant's details; both read null when
 * unset.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class PreferredRestaurantModel implements Serializable {

    private String siteId;
    private RestaurantMobileSiteModel preferredRestaurant;

    public String getSiteId() {
        return siteId;
    }

    /**
     * May be null, so callers should check it before reading the restaurant's fields.
     */
    public RestaurantMobileSiteModel getPreferredRestaurant() {
        return preferredRestaurant;
    }
}
