/*
 * Mostly read-only view of a wait-list entry: the visit id, status, position, phone and party
 * size, plus its WaitlistQuote.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * The guest's place on a restaurant's wait list.
 */
public class WaitList implements Serializable {

    private String visitId;
    private String status;
    /**
     * An int, so it reads 0 whenever it was never assigned; there is no setter for it here.
     */
    private int placeInWaitingList;
    private int numberOfGuest;
    private String phoneNumber;
    private WaitlistQuote quote;

    public String getVisitId() {
        return visitId;
    }

    public String getStatus() {
        return status;
    }

    public int getPlaceInWaitingList() {
        return placeInWaitingList;
    }

    public int getNumberOfGuest() {
        return numberOfGuest;
    }

    /**
     * Party size and quote are the only fields that code can change after creation.
     */
    public void setNumberOfGuest(int numberOfGuest) {
        this.numberOfGuest = numberOfGuest;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public WaitlistQuote getQuote() {
        return quote;
    }

    public void setQuote(WaitlistQuote quote) {
        this.quote = quote;
    }
}
