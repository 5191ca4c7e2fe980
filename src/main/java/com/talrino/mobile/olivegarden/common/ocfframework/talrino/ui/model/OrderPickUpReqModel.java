/*
 * Write-only request naming a restaurant and the wanted pick-up date and time, all as strings.
 * Nothing here validates their format or checks the date and time against each other.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class OrderPickUpReqModel implements Serializable {

    private String restaurantId;
    private String requestedPickupDate;
    private String requestedPickupTime;

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRequestedPickupDate(String requestedPickupDate) {
        this.requestedPickupDate = requestedPickupDate;
    }

    public void setRequestedPickupTime(String requestedPickupTime) {
        this.requestedPickupTime = requestedPickupTime;
    }
}
