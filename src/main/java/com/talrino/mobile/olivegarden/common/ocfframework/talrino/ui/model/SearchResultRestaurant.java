/*
 * Holds one restaurant as a search result, with its address, coordinates, flags, weekly hours and
 * wait-list hours; the five fields with setters are the only ones this class lets a caller change.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant in a finder search result. exactDriveTime, exactDistance, estimateTimeText, status
 * and webaHeadCalled are filled in by the app after the search.
 */
public class SearchResultRestaurant implements Serializable {

    private String id;
    private String name;
    private RestaurantAddress address;
    private String corporationId;
    private String restaurantNumber;
    private String timeZoneInUTC;
    /**
     * Primitive doubles, so a result without coordinates reads 0.0 rather than null, unlike
     * RestaurantDetail's Double latitude and longitude; a 0.0 pair cannot be told apart from a
     * real point at 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Text here, while RestaurantDetail holds orderToGo as a boolean; a caller needing a flag has
     * to compare the string itself.
     */
    private String orderToGo;
    private boolean isComingSoon;
    private boolean enableLocationDetail;
    private boolean reservationEnabled;
    /**
     * Boxed, so it is null when unset; unboxing it in a condition then throws
     * NullPointerException.
     */
    private Boolean enableWebAheadForApp;
    private boolean displayWaitListTimeEnabled;
    private boolean waitListOpen;
    private List<WeeklyHours> weeklyHours;
    private List<RestaurantHourInfo> restaurantWLHours;
    private String status;
    private String exactDriveTime;
    private String exactDistance;
    private String estimateTimeText;
    private boolean webaHeadCalled;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RestaurantAddress getAddress() {
        return address;
    }

    public String getCorporationId() {
        return corporationId;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public String getTimeZoneInUTC() {
        return timeZoneInUTC;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getOrderToGo() {
        return orderToGo;
    }

    public boolean getIsComingSoon() {
        return isComingSoon;
    }

    public boolean isEnableLocationDetail() {
        return enableLocationDetail;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    /**
     * Returns the Boolean as is; Boolean.TRUE.equals(isEnableWebAheadForApp()) reads null as false
     * without throwing.
     */
    public Boolean isEnableWebAheadForApp() {
        return enableWebAheadForApp;
    }

    public boolean isDisplayWaitListTimeEnabled() {
        return displayWaitListTimeEnabled;
    }

    public boolean isWaitListOpen() {
        return waitListOpen;
    }

    public List<WeeklyHours> getWeeklyHours() {
        return weeklyHours;
    }

    public List<RestaurantHourInfo> getRestaurantWLHours() {
        return restaurantWLHours;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Replaces status outright; the getter returns whatever was last set, or null before any call.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getExactDriveTime() {
        return exactDriveTime;
    }

    public void setExactDriveTime(String exactDriveTime) {
        this.exactDriveTime = exactDriveTime;
    }

    public void setExactDistance(String exactDistance) {
        this.exactDistance = exactDistance;
    }

    public String getEstimateTimeText() {
        return estimateTimeText;
    }

    public void setEstimateTimeText(String estimateTimeText) {
        this.estimateTimeText = estimateTimeText;
    }

    public void setWebaHeadCalled(boolean webaHeadCalled) {
        this.webaHeadCalled = webaHeadCalled;
    }
}
