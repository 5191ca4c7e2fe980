package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wait-time quote of the wait-list SOAP answer, read through its XML-to-JSON form, so the keys
 * keep the element prefixes.
 */
public class LocWaitListStatusQuote implements Serializable {

    @SerializedName("locWaitListStatus:LowTime")
    private String locWaitListStatusLowTime;
    @SerializedName("locWaitListStatus:ExactTime")
    private String locWaitListStatusExactTime;
    @SerializedName("locWaitListStatus:HighTime")
    private String locWaitListStatusHighTime;

    public String getLocWaitListStatusLowTime() {
        return locWaitListStatusLowTime;
    }

    public String getLocWaitListStatusExactTime() {
        return locWaitListStatusExactTime;
    }

    public String getLocWaitListStatusHighTime() {
        return locWaitListStatusHighTime;
    }
}
