/*
 * Email-club sign-up data: channel, scenario, source, status, timestamp and a GuestInfoModel with
 * the guest's details, all set through setters only.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class EClubModel implements Serializable {

    private String channel;
    private String scenario;
    private String source;
    private String status;
    /**
     * Kept as text; the format is whatever the caller passes in.
     */
    private String timestamp;
    private GuestInfoModel guestInfo;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setGuestInfo(GuestInfoModel guestInfo) {
        this.guestInfo = guestInfo;
    }
}
