package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the create and update reservation calls. The confirmation number is set for updates
 * only. The keys are those of the reservations in ReservationProfileModel.
 */
public class ReservationPayloadModel implements Serializable {

    private String confirmationNumber;
    private String dateReserved;
    private String timeReserved;
    @SerializedName("numberOfGuests")
    private int numberOfGuest;
    private String specialInstructions;
    private GuestInfoModel guestInfo;

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public void setDateReserved(String dateReserved) {
        this.dateReserved = dateReserved;
    }

    public void setTimeReserved(String timeReserved) {
        this.timeReserved = timeReserved;
    }

    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public void setGuestInfo(GuestInfoModel guestInfo) {
        this.guestInfo = guestInfo;
    }
}
