/*
 * Read-only pick-up record; every field has a getter and none a setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Pick-up details of an order: when (epoch milliseconds), where, who collects it and the car for
 * curbside pick-up.
 */
public class PickupInfoModel implements Serializable {

    /**
     * Reads 0 when unset, which as epoch milliseconds is the start of 1970, not "no time".
     */
    private long timestamp;
    private String restaurantId;
    /**
     * The first name and the pick-up name are stored separately, and nothing here keeps them in
     * step.
     */
    private String firstName;
    private String pickUpName;
    private String carType;
    private String carColor;
    /**
     * Defaults to false, so a record with no stored choice reads as no silverware.
     */
    private boolean includeSilverware;

    public long getTimestamp() {
        return timestamp;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getPickUpName() {
        return pickUpName;
    }

    public String getCarType() {
        return carType;
    }

    public String getCarColor() {
        return carColor;
    }

    public boolean isIncludeSilverware() {
        return includeSilverware;
    }
}
