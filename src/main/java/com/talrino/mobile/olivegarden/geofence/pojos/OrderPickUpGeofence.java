/*
 * Serializable record of one order's pickup geofence: centre, radius, order id, pickup time in
 * milliseconds, curbside token and three flags. The flags say whether a notification may be shown,
 * whether it has been shown and whether the user has entered the radius. The string constants are
 * the Intent extra keys that GeofenceIntentService reads. compareTo orders records by pickup time
 * ascending, so sorting puts the earliest pickup first.
 */
package com.talrino.mobile.olivegarden.geofence.pojos;

import java.io.Serializable;

/**
 * Comparable is raw, so compareTo casts its argument; comparing with a non-instance throws
 * ClassCastException, and null throws NullPointerException.
 */
public class OrderPickUpGeofence implements Comparable, Serializable {
    public static final String  LONGITUDE = "lang";
    public static final String  LATITUDE = "lat";
    public static final String ORDER_ID = "order_Id";
    /**
     * The service compares this value with System.currentTimeMillis(), so it must be epoch
     * milliseconds.
     */
    public static final String ORDER_DATETIME = "dateTimeInMilliSeconds";
    public static final String SHOW_NOTIFICATION = "show_notification";
    public static final String CURB_SIDE_TOKEN = "curbSideToken";
    /**
     * GeofenceIntentService multiplies this value by 60000, so it is read as minutes before the
     * pickup time.
     */
    public static final String SITECONFIG_THRESHOLD = "siteconfigThreshold";
    public static final String RADIUS = "radius";

    private double mLat;
    private double mLang;
    private int mRadius;
    private String mOrderId;
    /**
     * Has no setter, so it keeps the value given to the constructor.
     */
    private boolean mShouldShowNotification;
    private long mOrderDateTime;
    private String mCurbSideToken;
    private boolean mIsNotificationShown;
    private boolean mIsUserEnteredRadius;

    /**
     * The pickup time comes before the show-notification flag here, unlike the field order;
     * positional callers must follow this parameter order.
     */
    public OrderPickUpGeofence(double mLat, double mLang, int mRadius, String mOrderId, long mOrderDateTime, boolean mShouldShowNotification, String mCurbSideToken, boolean mIsNotificationShown, boolean mIsUserEnteredRadius) {
        this.mLat = mLat;
        this.mLang = mLang;
        this.mRadius = mRadius;
        this.mOrderId = mOrderId;
        this.mShouldShowNotification = mShouldShowNotification;
        this.mOrderDateTime = mOrderDateTime;
        this.mCurbSideToken = mCurbSideToken;
        this.mIsNotificationShown = mIsNotificationShown;
        this.mIsUserEnteredRadius = mIsUserEnteredRadius;
    }

    public boolean isIsNotificationShown() {
        return mIsNotificationShown;
    }

    public void setIsNotificationShown(boolean mIsNotificationShown) {
        this.mIsNotificationShown = mIsNotificationShown;
    }

    public int getmRadius() {
        return mRadius;
    }

    public void setmRadius(int mRadius) {
        this.mRadius = mRadius;
    }

    public String getmCurbSideToken() {
        return mCurbSideToken;
    }

    public void setmCurbSideToken(String mCurbSideToken) {
        this.mCurbSideToken = mCurbSideToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public boolean shouldShowNotification() {
        return mShouldShowNotification;
    }

    public long getOrderDateTime() {
        return mOrderDateTime;
    }

    public void setOrderDateTime(long mOrderDateTime) {
        this.mOrderDateTime = mOrderDateTime;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double mLat) {
        this.mLat = mLat;
    }

    public double getLang() {
        return mLang;
    }

    public void setLang(double mLang) {
        this.mLang = mLang;
    }

    public boolean isUserEnteredRadius() {
        return mIsUserEnteredRadius;
    }

    public void setUserEnteredRadius(boolean mIsUserEnteredRadius) {
        this.mIsUserEnteredRadius = mIsUserEnteredRadius;
    }

    /**
     * Example: pickup times 1000 and 2000 return -1, the reverse returns 1, and equal times return
     * 0, so two orders with the same time compare as equal.
     */
    @Override
    public int compareTo(Object o) {
       if(mOrderDateTime == ((OrderPickUpGeofence)o).getOrderDateTime()) {
           return 0;
       }
       if(mOrderDateTime > ((OrderPickUpGeofence)o).getOrderDateTime()) {
           return 1;
       }
       return -1;
    }
}
