package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Holds a restaurant id and an action string, set through setters only.
 */
public class FavoriteRestaurantReq implements Serializable {

    private String id;
    private String action;

    public void setId(String id) {
        this.id = id;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
