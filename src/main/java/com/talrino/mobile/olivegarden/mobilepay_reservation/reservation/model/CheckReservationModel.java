package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * Reply of the check-reservation call: the slots of the requested window that can be booked and the
 * confirmation code for the booking that follows.
 */
public class CheckReservationModel implements Serializable {

    private String[] slots;
    private String confirmationCode;

    public String[] getSlots() {
        return slots;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }
}
