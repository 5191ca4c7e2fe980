/*
 * Write-only body pairing a reservation's confirmation number with an email address; both are
 * strings set through setters and never read here.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * Body of the cancel-reservation call.
 */
public class ReservationCancelModel implements Serializable {

    private String confirmationNumber;
    private String email;

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
