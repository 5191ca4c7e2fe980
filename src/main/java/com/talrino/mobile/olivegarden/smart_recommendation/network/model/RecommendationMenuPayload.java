/*
 * Write-only request body of twelve fields, each with a plain setter and no getter, so values are
 * stored exactly as given. The restaurant, order type and excluded ids are strings, and the count
 * is an int.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.network.model;

import java.io.Serializable;

/**
 * Body of the recommendation calls. SmartRecommendationService fills name, recType and the pickup
 * date and time; the caller sets the restaurant, the count and what the request is about.
 */
public class RecommendationMenuPayload implements Serializable {

    private String name;
    private String recType;
    private String restaurantId;
    /**
     * An int, so it stays 0 when a caller never sets it, unlike the string fields, which stay
     * null.
     */
    private int numberOfRecommendations;
    private String pickupDate;
    private String pickupTime;
    private String orderType;
    /**
     * Excluded ids travel as one string, not a list, so a caller passing several ids must join
     * them into that single value first.
     */
    private String excludedIds;
    /**
     * id and the three category fields describe the subject of the request; callers set whichever
     * apply and leave the rest null.
     */
    private String id;
    private String categoryId;
    private String categoryName;
    private String categoryType;

    public void setName(String name) {
        this.name = name;
    }

    public void setRecType(String recType) {
        this.recType = recType;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setNumberOfRecommendations(int numberOfRecommendations) {
        this.numberOfRecommendations = numberOfRecommendations;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setExcludedIds(String excludedIds) {
        this.excludedIds = excludedIds;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }
}
