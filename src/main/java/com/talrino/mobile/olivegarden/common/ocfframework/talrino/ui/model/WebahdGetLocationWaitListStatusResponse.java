/*
 * Models the status reply as nested objects whose Gson keys keep the prefixed element names. The
 * outer object holds one LocationWaitListStatus, which in turn holds a status string and a
 * per-size part.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the SOAP wait-list status reply, read through its XML-to-JSON form ("prefix:Element"
 * keys).
 */
public class WebahdGetLocationWaitListStatusResponse implements Serializable {

    /**
     * The key must match the prefixed name exactly, prefix and colon included, or Gson leaves this
     * field null.
     */
    @SerializedName("locWaitListStatus:LocationWaitListStatus")
    private LocWaitListStatusLocationWaitListStatus locWaitListStatusLocationWaitListStatus;

    public LocWaitListStatusLocationWaitListStatus getLocWaitListStatusLocationWaitListStatus() {
        return locWaitListStatusLocationWaitListStatus;
    }

    /**
     * Read-only nested type; Gson fills its fields through the annotated keys.
     */
    public static class LocWaitListStatusLocationWaitListStatus implements Serializable {

        @SerializedName("locWaitListStatus:Status")
        private String locWaitListStatusStatus;
        @SerializedName("locWaitListStatus:WaitListStatusPerSize")
        private LocWaitListStatusWaitListStatusPerSize locWaitListStatusWaitListStatusPerSize;

        public String getLocWaitListStatusStatus() {
            return locWaitListStatusStatus;
        }

        public LocWaitListStatusWaitListStatusPerSize getLocWaitListStatusWaitListStatusPerSize() {
            return locWaitListStatusWaitListStatusPerSize;
        }
    }
}
