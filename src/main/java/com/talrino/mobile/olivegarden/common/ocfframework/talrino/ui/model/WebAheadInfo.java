/*
 * Write-only record of a web-ahead visit: the ids of the visit, profile, corporation and
 * restaurant, the guest phone, a status, a list position and the nested WaitlistData. Callers
 * build it with setters and wrap it in WebAheadInfoRequest.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class WebAheadInfo implements Serializable {

    private String visitId;
    private String status;
    private String profileId;
    private String phone;
    private String corporationId;
    private String restaurantId;
    private String restaurantNumber;
    /**
     * Plain int, so it stays 0 until setPositionInWailtList is called.
     */
    private int positionInWailtList;
    /**
     * Holds the party and quote data; it stays null when the setter is never called.
     */
    private WaitlistData waitlistData;

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCorporationId(String corporationId) {
        this.corporationId = corporationId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public void setPositionInWailtList(int positionInWailtList) {
        this.positionInWailtList = positionInWailtList;
    }

    public void setWaitlistData(WaitlistData waitlistData) {
        this.waitlistData = waitlistData;
    }
}
