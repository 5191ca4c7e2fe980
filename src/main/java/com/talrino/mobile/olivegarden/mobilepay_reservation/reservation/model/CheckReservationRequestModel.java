/*
 * Write-only request body with the date, guest count and start and end times; all are strings
 * except the count, and nothing reads them back.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the check-reservation call: the day, the party size and the time window to check.
 */
public class CheckReservationRequestModel implements Serializable {

    private String fullDateReserved;
    /**
     * Gson writes this field under the plural key numberOfGuests, although the Java name is
     * singular.
     */
    @SerializedName("numberOfGuests")
    private int numberOfGuest;
    private String startTime;
    private String endTime;

    public void setFullDateReserved(String fullDateReserved) {
        this.fullDateReserved = fullDateReserved;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
