package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * A day of the week ("1" Sunday to "7" Saturday) whose lead time applies between start and end.
 */
public class SelDays implements Serializable {

    private String dayName;
    private RestaurantHourInfo.DateTimeStamp startTime;
    private RestaurantHourInfo.DateTimeStamp endTime;
    private Integer baseLeadTime;

    public String getDayName() {
        return dayName;
    }

    public RestaurantHourInfo.DateTimeStamp getStartTime() {
        return startTime;
    }

    public RestaurantHourInfo.DateTimeStamp getEndTime() {
        return endTime;
    }

    public Integer getBaseLeadTime() {
        return baseLeadTime;
    }
}
