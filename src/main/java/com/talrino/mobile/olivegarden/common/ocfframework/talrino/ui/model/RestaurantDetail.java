/*
 * Holds one restaurant's identity, address, hours lists, lead times and many feature flags, mostly
 * read-only; six setters let coordinates, distance, closed days, special hours and weekly hours be
 * replaced later. Getters hand back the held objects and lists themselves, so a change made
 * through a returned list shows in every holder of this instance. Unset fields keep Java defaults:
 * false for boolean, 0 for int, null for String, lists and boxed types.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A restaurant as the location service returns it, with its hours, ordering and wait-list settings.
 * Latitude, longitude and distance stay null when the service leaves them out.
 */
public class RestaurantDetail implements Serializable {

    private String id;
    private String name;
    private String phoneNumber;
    private String countryCode;
    private String locationNumber;
    private String restaurantNumber;
    private String corporationId;
    /**
     * The offset is text, not a number or a time zone object, so any time arithmetic has to parse
     * it first.
     */
    private String timeZoneInUTC;
    private boolean daylightSavingTime;
    private RestaurantAddress address;
    private Double latitude;
    private Double longitude;
    private Double distance;
    private String restStaticMenuLink;
    /**
     * Shares RestaurantHourInfo's DateTimeStamp type, whose only value is the long from getTime;
     * null when no close date is set.
     */
    private RestaurantHourInfo.DateTimeStamp closeDate;
    /**
     * closedDays and specialHourInfo mirror the same-named lists in SiteConfigModel and, unlike
     * those, can be replaced through setters.
     */
    private List<String> closedDays;
    /**
     * A null list and an empty one are different states; code iterating any of these lists has to
     * check for null first.
     */
    private List<RestaurantHourInfo> restHourInfo;
    private List<RestaurantHourInfo> specialHourInfo;
    private List<RestaurantHourInfo> messagesInfo;
    private List<WeeklyHours> weeklyHours;
    private List<WorkHour> workHours;
    private List<SelDays> selDays;
    private List<IndicatorCodeModel> indicatorCode;
    /**
     * Both lead times are int and read 0 when unset, which a caller cannot tell apart from a real
     * zero.
     */
    private int restBaseLeadTime;
    private int cateringBaseLeadTime;
    private String togoPickupPaymentMethod;
    private String cateringPickupPaymentMethod;
    private boolean orderToGo;
    private boolean inRestaurantTogo;
    private boolean carPickup;
    private boolean alcoholAllowedForToGo;
    private boolean alcoholRequiredFoodItem;
    private boolean complimentaryItemsEnabled;
    private boolean enableItemLevelInstructions;
    /**
     * One of four boxed flags here, with enableWebAheadForApp, waitlistAutoRemoveEnabled and
     * enableWebaheadPromo, each having three states: true, false, and null when unset.
     */
    private Boolean enableOrderCapacity;
    private boolean enableViewMenu;
    private boolean enableLocationDetail;
    private boolean allowFavoriteLocation;
    private boolean loyaltyEnabled;
    private boolean reservationEnabled;
    private boolean enableGeoFence;
    private boolean geoFencePushNotificationEnabled;
    private int geoFenceLocationRadius;
    private Boolean enableWebAheadForApp;
    private boolean displayWaitListTimeEnabled;
    private Boolean waitlistAutoRemoveEnabled;
    private int waitlistGuestThreshold;
    private Boolean enableWebaheadPromo;
    private int webAheadPromoThreshold;
    private String webAheadPromoMessage;
    private String webaheadPromoHomeMessage;
    /**
     * Its getter is getIsAppPayEnabled, unlike the is-prefixed getters of every other primitive
     * boolean here.
     */
    private boolean isAppPayEnabled;
    private boolean webPayEnabled;
    private boolean appGooglePay;
    private boolean mPayAppGooglePay;
    private int mPayMaxThreshold;
    private boolean fraudProtectEnforceRestaurantEnabled;
    private boolean fraudProtectMpayEnforceRestaurantEnabled;
    private String appSystemAlertMessage;
    private AppSystemAlertURL appSystemAlertURL;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLocationNumber() {
        return locationNumber;
    }

    public String getRestaurantNumber() {
        return restaurantNumber;
    }

    public String getCorporationId() {
        return corporationId;
    }

    public String getTimeZoneInUTC() {
        return timeZoneInUTC;
    }

    public boolean isDaylightSavingTime() {
        return daylightSavingTime;
    }

    public RestaurantAddress getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * Null is accepted and puts latitude back to its unset state; arithmetic on getLatitude needs
     * a null check, since unboxing null throws NullPointerException.
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * Stored as given, with no range check; null clears it.
     */
    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getRestStaticMenuLink() {
        return restStaticMenuLink;
    }

    public RestaurantHourInfo.DateTimeStamp getCloseDate() {
        return closeDate;
    }

    public List<String> getClosedDays() {
        return closedDays;
    }

    /**
     * Keeps the passed list reference rather than a copy, so later changes to the caller's list
     * show here too.
     */
    public void setClosedDays(List<String> closedDays) {
        this.closedDays = closedDays;
    }

    public List<RestaurantHourInfo> getRestHourInfo() {
        return restHourInfo;
    }

    public List<RestaurantHourInfo> getSpecialHourInfo() {
        return specialHourInfo;
    }

    /**
     * Same as setClosedDays: the passed list itself is kept.
     */
    public void setSpecialHourInfo(List<RestaurantHourInfo> specialHourInfo) {
        this.specialHourInfo = specialHourInfo;
    }

    public List<RestaurantHourInfo> getMessagesInfo() {
        return messagesInfo;
    }

    public List<WeeklyHours> getWeeklyHours() {
        return weeklyHours;
    }

    /**
     * Also keeps the passed list itself; passing null leaves getWeeklyHours returning null.
     */
    public void setWeeklyHours(List<WeeklyHours> weeklyHours) {
        this.weeklyHours = weeklyHours;
    }

    public List<WorkHour> getWorkHours() {
        return workHours;
    }

    public List<SelDays> getSelDays() {
        return selDays;
    }

    public List<IndicatorCodeModel> getIndicatorCode() {
        return indicatorCode;
    }

    public int getRestBaseLeadTime() {
        return restBaseLeadTime;
    }

    public int getCateringBaseLeadTime() {
        return cateringBaseLeadTime;
    }

    public String getTogoPickupPaymentMethod() {
        return togoPickupPaymentMethod;
    }

    public String getCateringPickupPaymentMethod() {
        return cateringPickupPaymentMethod;
    }

    public boolean isOrderToGo() {
        return orderToGo;
    }

    public boolean isInRestaurantTogo() {
        return inRestaurantTogo;
    }

    public boolean isCarPickup() {
        return carPickup;
    }

    public boolean isAlcoholAllowedForToGo() {
        return alcoholAllowedForToGo;
    }

    public boolean isAlcoholRequiredFoodItem() {
        return alcoholRequiredFoodItem;
    }

    public boolean isComplimentaryItemsEnabled() {
        return complimentaryItemsEnabled;
    }

    public boolean isEnableItemLevelInstructions() {
        return enableItemLevelInstructions;
    }

    /**
     * Returns a Boolean despite the is prefix, so if (d.isEnableOrderCapacity()) throws
     * NullPointerException when the field is unset; Boolean.TRUE.equals(d.isEnableOrderCapacity())
     * treats null as false.
     */
    public Boolean isEnableOrderCapacity() {
        return enableOrderCapacity;
    }

    public boolean isEnableViewMenu() {
        return enableViewMenu;
    }

    public boolean isEnableLocationDetail() {
        return enableLocationDetail;
    }

    public boolean isAllowFavoriteLocation() {
        return allowFavoriteLocation;
    }

    public boolean isLoyaltyEnabled() {
        return loyaltyEnabled;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    public boolean isEnableGeoFence() {
        return enableGeoFence;
    }

    public boolean isGeoFencePushNotificationEnabled() {
        return geoFencePushNotificationEnabled;
    }

    public int getGeoFenceLocationRadius() {
        return geoFenceLocationRadius;
    }

    /**
     * Same three-state Boolean as isEnableOrderCapacity, with the same NullPointerException on
     * unboxing null.
     */
    public Boolean isEnableWebAheadForApp() {
        return enableWebAheadForApp;
    }

    public boolean isDisplayWaitListTimeEnabled() {
        return displayWaitListTimeEnabled;
    }

    /**
     * Boxed like the two is-getters above but named with get, so the prefix does not tell a caller
     * which flags can be null.
     */
    public Boolean getWaitlistAutoRemoveEnabled() {
        return waitlistAutoRemoveEnabled;
    }

    public int getWaitlistGuestThreshold() {
        return waitlistGuestThreshold;
    }

    /**
     * Null when unset; webAheadPromoThreshold beside it is a primitive int and reads 0 instead.
     */
    public Boolean getEnableWebaheadPromo() {
        return enableWebaheadPromo;
    }

    public int getWebAheadPromoThreshold() {
        return webAheadPromoThreshold;
    }

    public String getWebAheadPromoMessage() {
        return webAheadPromoMessage;
    }

    public String getWebaheadPromoHomeMessage() {
        return webaheadPromoHomeMessage;
    }

    /**
     * Reads the primitive isAppPayEnabled field, so it is false, never null, when unset.
     */
    public boolean getIsAppPayEnabled() {
        return isAppPayEnabled;
    }

    public boolean isWebPayEnabled() {
        return webPayEnabled;
    }

    public boolean isAppGooglePay() {
        return appGooglePay;
    }

    /**
     * SiteConfigModel has getters of the same names for its own mPayAppGooglePay and
     * mPayMaxThreshold.
     */
    public boolean ismPayAppGooglePay() {
        return mPayAppGooglePay;
    }

    public int getmPayMaxThreshold() {
        return mPayMaxThreshold;
    }

    public boolean isFraudProtectEnforceRestaurantEnabled() {
        return fraudProtectEnforceRestaurantEnabled;
    }

    public boolean isFraudProtectMpayEnforceRestaurantEnabled() {
        return fraudProtectMpayEnforceRestaurantEnabled;
    }

    public String getAppSystemAlertMessage() {
        return appSystemAlertMessage;
    }

    /**
     * The same message and URL pair exists on SiteConfigModel; which one a screen shows is decided
     * outside this class.
     */
    public AppSystemAlertURL getAppSystemAlertURL() {
        return appSystemAlertURL;
    }
}
