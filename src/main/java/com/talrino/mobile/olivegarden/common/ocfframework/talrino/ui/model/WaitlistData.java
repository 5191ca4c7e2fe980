/*
 * Write-only party details for joining a wait list: guest name, party size, site, locale and the
 * quoted wait range. Nothing in this class reads the values back.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class WaitlistData implements Serializable {

    private String firstName;
    private String lastName;
    private String partySize;
    private String siteId;
    private String locale;
    /**
     * The three quote fields are Integer rather than int, so an unset quote stays null instead of
     * 0; partySize, by contrast, is text.
     */
    private Integer lowQuote;
    private Integer highQuote;
    private Integer exactWaitTime;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPartySize(String partySize) {
        this.partySize = partySize;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLowQuote(Integer lowQuote) {
        this.lowQuote = lowQuote;
    }

    public void setHighQuote(Integer highQuote) {
        this.highQuote = highQuote;
    }

    public void setExactWaitTime(Integer exactWaitTime) {
        this.exactWaitTime = exactWaitTime;
    }
}
