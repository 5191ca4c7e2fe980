/*
 * Holds one display row of a day's hours: the day name, open and close times, the holiday flag, a
 * message, two display flags and a list of further service details. Every field has a getter and a
 * setter, with no checks or conversion.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Hours of one day for display: dayId is the day's name, open and close are "HH:mm:ss", details
 * holds the other services of that day.
 */
public class WorkHour implements Serializable {

    private String dayId;
    private String open;
    private String close;
    private boolean holiday;
    /**
     * message, hideRestHour and showMessageOnly mirror the same-named fields of WeeklyHours.
     */
    private String message;
    private boolean hideRestHour;
    private boolean showMessageOnly;
    /**
     * getDetails hands out this same list, not a copy, so changes made through it show up in this
     * object. No list is created here, so the field is null unless set.
     */
    private List<RestaurantWorkHourDetail> details;

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public boolean isHoliday() {
        return holiday;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isHideRestHour() {
        return hideRestHour;
    }

    public void setHideRestHour(boolean hideRestHour) {
        this.hideRestHour = hideRestHour;
    }

    public boolean isShowMessageOnly() {
        return showMessageOnly;
    }

    public void setShowMessageOnly(boolean showMessageOnly) {
        this.showMessageOnly = showMessageOnly;
    }

    public List<RestaurantWorkHourDetail> getDetails() {
        return details;
    }

    public void setDetails(List<RestaurantWorkHourDetail> details) {
        this.details = details;
    }
}
