package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One block of hours of a restaurant or of the whole site: a range of dates, a range of days of the
 * week (Calendar numbering, Sunday = 1) and the times within each day ("HH:mm" text).
 */
public class RestaurantHourInfo implements Serializable {

    private HourCode hourCode;
    private DateTimeStamp startDate;
    private DateTimeStamp endDate;
    private int startDayOfWeek;
    private int endDayOfWeek;
    private String startTime;
    private String endTime;
    private Integer displayOrder;
    private boolean hideRestHour;
    private boolean showMessageOnly;
    private String message;
    private String messageDefault;

    public HourCode getHourCode() {
        return hourCode;
    }

    public DateTimeStamp getStartDate() {
        return startDate;
    }

    public DateTimeStamp getEndDate() {
        return endDate;
    }

    public int getStartDayOfWeek() {
        return startDayOfWeek;
    }

    public int getEndDayOfWeek() {
        return endDayOfWeek;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public boolean isHideRestHour() {
        return hideRestHour;
    }

    public boolean isShowMessageOnly() {
        return showMessageOnly;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageDefault() {
        return messageDefault;
    }

    /**
     * A point in time as epoch milliseconds.
     */
    public static class DateTimeStamp implements Serializable {

        private long time;

        public long getTime() {
            return time;
        }
    }

    /**
     * The kind of hours, e.g. "L" lunch, "D" dinner, "OTG" to go, "WL" wait list.
     */
    public static class HourCode implements Serializable {

        private String hourCode;
        private String hourTypeName;

        public String getHourCode() {
            return hourCode;
        }

        public String getHourTypeName() {
            return hourTypeName;
        }
    }
}
