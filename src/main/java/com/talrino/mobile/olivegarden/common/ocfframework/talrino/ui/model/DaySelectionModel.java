/*
 * Read-only opening window for one weekday: a day number and start and end times kept as text.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * dayName is the Calendar.DAY_OF_WEEK number (1 = Sunday ... 7 = Saturday).
 */
public class DaySelectionModel implements Serializable {

    private int dayName;
    /**
     * Times are plain strings; no format or ordering between start and end is checked here.
     */
    private String startTime;
    private String endTime;

    public int getDayName() {
        return dayName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
