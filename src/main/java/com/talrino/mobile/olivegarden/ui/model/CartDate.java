package com.talrino.mobile.olivegarden.ui.model;

import java.io.Serializable;

/**
 * One day of the pickup date picker: the day of month, week day and month as shown, the pickup
 * date sent with the order, and whether the restaurant is closed that day.
 */
public class CartDate implements Serializable {

    private String date;
    private String day;
    private String month;
    private String pickup_date;
    private boolean closedDay;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getPickup_date() {
        return pickup_date;
    }

    public void setPickup_date(String pickup_date) {
        this.pickup_date = pickup_date;
    }

    public boolean isClosedDay() {
        return closedDay;
    }

    public void setClosedDay(boolean closedDay) {
        this.closedDay = closedDay;
    }
}
