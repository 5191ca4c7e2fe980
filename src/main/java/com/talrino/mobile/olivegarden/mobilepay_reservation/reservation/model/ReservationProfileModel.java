/*
 * Models a list of stored reservations, each a read-only Reservation with booking fields and a
 * nested GuestInfoModel. Callers only read it, since no setters exist at either level.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the search-reservation call, also kept as the RESERVATION_PROFILE preference: the
 * guest's reservations.
 */
public class ReservationProfileModel implements Serializable {

    /**
     * Stays an empty list when the reply has no reservations key.
     */
    private List<Reservation> reservations = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so adding or removing through it changes this profile.
     */
    public List<Reservation> getReservations() {
        return reservations;
    }

    /**
     * Read-only entry: every field has a getter and none has a setter.
     */
    public static class Reservation implements Serializable {

        private String confirmationNumber;
        private String confirmationCode;
        private String restaurantNumber;
        private String dateReserved;
        private String timeReserved;
        /**
         * An int here, while ReservationAdapterListModel keeps the count as text; an unset value
         * reads 0.
         */
        private int numberOfGuests;
        private String specialInstructions;
        /**
         * May be null; getGuestInfo returns it without a fallback.
         */
        private GuestInfoModel guestInfo;

        public String getConfirmationNumber() {
            return confirmationNumber;
        }

        public String getConfirmationCode() {
            return confirmationCode;
        }

        public String getRestaurantNumber() {
            return restaurantNumber;
        }

        public String getDateReserved() {
            return dateReserved;
        }

        public String getTimeReserved() {
            return timeReserved;
        }

        public int getNumberOfGuests() {
            return numberOfGuests;
        }

        public String getSpecialInstructions() {
            return specialInstructions;
        }

        public GuestInfoModel getGuestInfo() {
            return guestInfo;
        }
    }
}
