/*
 * Holds one row of opening hours with its service code and description, holiday flag, message and
 * display flags, and orders rows for sorting. Every field has a getter and a setter except
 * startDayOfWeek and endDayOfWeek, which can be set but not read. compareTo uses only dayOfWeek
 * and displayOrder, so two rows that match there compare as 0 even when their times differ.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Hours of one day of the week (Calendar numbering, Sunday = 1), times as "h:mm a" text. Entries
 * sort by day, then by display order with entries without one last.
 */
public class WeeklyHours implements Serializable, Comparable<WeeklyHours> {

    private int dayOfWeek;
    private int startDayOfWeek;
    private int endDayOfWeek;
    private String hourCode;
    private String hourTypeDesc;
    private String startTime;
    private String endTime;
    private boolean holidayToday;
    /**
     * Integer so that a row can have no order; compareTo puts such rows after the ordered rows of
     * the same day.
     */
    private Integer displayOrder;
    private String message;
    private boolean hideRestHour;
    private boolean showMessageOnly;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setStartDayOfWeek(int startDayOfWeek) {
        this.startDayOfWeek = startDayOfWeek;
    }

    public void setEndDayOfWeek(int endDayOfWeek) {
        this.endDayOfWeek = endDayOfWeek;
    }

    public String getHourCode() {
        return hourCode;
    }

    public void setHourCode(String hourCode) {
        this.hourCode = hourCode;
    }

    public String getHourTypeDesc() {
        return hourTypeDesc;
    }

    public void setHourTypeDesc(String hourTypeDesc) {
        this.hourTypeDesc = hourTypeDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isHolidayToday() {
        return holidayToday;
    }

    public void setHolidayToday(boolean holidayToday) {
        this.holidayToday = holidayToday;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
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

    @Override
    public int compareTo(WeeklyHours other) {
        // The day decides first, by an explicit -1 or 1 rather than subtraction. For example, day
        // 1 against day 3 gives -1, so Sunday rows come before Tuesday rows.
        if (dayOfWeek != other.dayOfWeek) {
            return dayOfWeek < other.dayOfWeek ? -1 : 1;
        }
        if (displayOrder == null || other.displayOrder == null) {
            // Nulls go last: a null order against 3 gives 1, 3 against a null order gives -1, and
            // two nulls give 0.
            return displayOrder == null ? (other.displayOrder == null ? 0 : 1) : -1;
        }
        // When both orders are present, plain Integer order applies, so 1 sorts before 2 on the
        // same day.
        return displayOrder.compareTo(other.displayOrder);
    }
}
