/*
 * Wraps the list of SearchResultRestaurant entries of a finder search; the getter returns the held
 * list itself, null when unset.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class RestaurantFinderResult implements Serializable {

    private List<SearchResultRestaurant> restaurants;

    public List<SearchResultRestaurant> getRestaurants() {
        return restaurants;
    }
}
