/*
 * Read-only entry pairing a party-size string with a quotes wrapper that holds one quote.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wait-time bucket for one party size (SOAP answer in XML-to-JSON form).
 */
public class LocWaitListStatusWaitListStatusItem implements Serializable {

    /**
     * Party size stays a string, so numeric comparison needs parsing first.
     */
    @SerializedName("locWaitListStatus:PartySize")
    private String locWaitListStatusPartySize;
    /**
     * The path to the times runs getLocWaitListStatusQuotes().getLocWaitListStatusQuote(), then
     * the low, exact or high getter, and any step may be null.
     */
    @SerializedName("locWaitListStatus:Quotes")
    private LocWaitListStatusQuotes locWaitListStatusQuotes;

    public String getLocWaitListStatusPartySize() {
        return locWaitListStatusPartySize;
    }

    public LocWaitListStatusQuotes getLocWaitListStatusQuotes() {
        return locWaitListStatusQuotes;
    }

    /**
     * Holds exactly one quote, as its field is a single object, not a list.
     */
    public static class LocWaitListStatusQuotes implements Serializable {

        @SerializedName("locWaitListStatus:Quote")
        private LocWaitListStatusQuote locWaitListStatusQuote;

        public LocWaitListStatusQuote getLocWaitListStatusQuote() {
            return locWaitListStatusQuote;
        }
    }
}
