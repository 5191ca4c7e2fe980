/*
 * Builds a request with a location id, a restaurant number and a GuestInfo party; only the
 * location id has a getter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CreateWebHeadReq implements Serializable {

    private String locationId;
    private String restaurantNumber;
    /**
     * GuestInfo carries the name, contact details and party size of the guest.
     */
    private GuestInfo guestInfo;

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public void setGuestInfo(GuestInfo guestInfo) {
        this.guestInfo = guestInfo;
    }
}
