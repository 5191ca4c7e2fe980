/*
 * Write-only request pairing an email with one FavoriteRestaurantReq. Both setters only store
 * their values, and nothing in the class reads them back.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UserInfoFavReq implements Serializable {

    private String email;
    private FavoriteRestaurantReq favoriteRestaurant;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFavoriteRestaurant(FavoriteRestaurantReq favoriteRestaurant) {
        this.favoriteRestaurant = favoriteRestaurant;
    }
}
