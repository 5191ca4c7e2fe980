package com.talrino.mobile.olivegarden.geofence.pojos;

import java.io.Serializable;

/**
 * Reply of the pick-up order status call, read by Retrofit's Gson converter. Callers read the
 * fields directly.
 */
public class OrderStatusSummaryPojo implements Serializable {

    public OrderSummary orderSummary;

    public static class OrderSummary implements Serializable {
        /**
         * For example "CLOSED", "CANCEL", "CHECK_CLOSED" or "CHECK_CANCELLED" once the check is
         * no longer open.
         */
        public String orderStatus;
        /**
         * Null until the guest has checked in.
         */
        public String guestCheckInTime;
        public boolean isGuestCheckedIn;
        public GuestName guestName;
    }

    public static class GuestName implements Serializable {
        public String firstName;
    }
}
