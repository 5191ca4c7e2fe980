/*
 * Read-only indicator: an IndicatorCodeModel plus effective and expiration dates wrapped in
 * DateTimeStamp.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class IndicatorModel implements Serializable {

    private IndicatorCodeModel indicatorCode;
    /**
     * Dates arrive as text inside DateTimeStamp, so callers must parse them, e.g. with
     * Long.parseLong, before comparing.
     */
    private DateTimeStamp effectiveDate;
    private DateTimeStamp expirationDate;

    public IndicatorCodeModel getIndicatorCode() {
        return indicatorCode;
    }

    public DateTimeStamp getEffectiveDate() {
        return effectiveDate;
    }

    public DateTimeStamp getExpirationDate() {
        return expirationDate;
    }

    /**
     * time holds epoch milliseconds as text.
     */
    public static class DateTimeStamp implements Serializable {

        private String time;

        public String getTime() {
            return time;
        }
    }
}
