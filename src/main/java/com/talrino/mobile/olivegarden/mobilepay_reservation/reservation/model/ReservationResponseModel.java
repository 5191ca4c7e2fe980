/*
 * Holds the reply's nested Confirmation, whose only field is the confirmation number. Both levels
 * are read-only, so callers read the number as getConfirmation().getConfirmationNumber(), which
 * throws if confirmation is null.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * Reply of the create and update reservation calls.
 */
public class ReservationResponseModel implements Serializable {

    private Confirmation confirmation;

    public Confirmation getConfirmation() {
        return confirmation;
    }

    public static class Confirmation implements Serializable {

        private String confirmationNumber;

        public String getConfirmationNumber() {
            return confirmationNumber;
        }
    }
}
