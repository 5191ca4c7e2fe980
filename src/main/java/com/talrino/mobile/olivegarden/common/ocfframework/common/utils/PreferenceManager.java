package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's stored settings and state, one constant per key. Every value is kept as text in one
 * preference file under the lowercased constant name, so a key read with another type than it was
 * written with gives that type's default instead of failing. Unset keys give "", false, 0 or the
 * default named on the constant. Values that must be secret (USER_EMAIL, EP, SUID,
 * FINGERPRINT_USER) are encrypted by their callers with SimpleCrypto before they are stored.
 * The (Context, key, ...) variants store under a key of the caller's own, for per-user values.
 */
public enum PreferenceManager {
    AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST, APP_VERSION, BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG,
    BRAND_HOLIDAY_MESSAGE, CONFIG_MSG_ENCRYPTION_ENABLED, CONFIRMATION_CODE, COR_API,
    CREATE_ACCOUNT_FROM_HOME, CREATE_ACCOUNT_FROM_MOBILE_PAY, CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP,
    CURRENT_RESTAURANT, CURRENT_RESTAURANT_ID, DATE_JOIN_WAITLIST, DATE_PICK,
    DEBUG_ENVIRONMENT_TYPE, EDIT_LOCATION_FROM_JOIN_WAIT_LIST,
    EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION, EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM,
    ENABLE_RATING_SWITCH("true"), ENVIRONMENT_ENDPOINT, ENVIRONMENT_OPTION_TYPE, EP, EVENTS,
    FAVORITE_MENU_ID, FAVORITE_RESTAURANT_OBJECT, FINGERPRINT_USER, FIRST_LAUNCH("true"),
    FIRST_TIME_RECOMMENDATION_TAB("true"), FIRST_TIME_USER, FORGOT_PASSWORD_EMAIL,
    FROM_BIOMETRIC_PAGE, FROM_GUEST_USER_EDIT_MODE, FROM_REORDER, FROM_UPDATE_WAIT_LIST,
    GEOFENCE_ORDER, GLOBAL_HOLIDAY_DATES, IGNORE_SSL, IS_AFTER_LOGIN, IS_ALREADY_INPUT_ORDER,
    IS_CARD_MANDATE_DIALOG_SHOWED, IS_CARRYOUTBAG_MODIFIED_CHECKED, IS_CARRYOUTBAG_OPTION_MODIFIED,
    IS_CARSIDE_CHECKED, IS_CART_RESTAURANT_CHANGED, IS_COMPLIMENTARY_CHECKED,
    IS_FINGERPRINT_SCREEN_ALREADY_SHOWN, IS_HAVE_RESTAURANT, IS_LOGGEDIN_USER_LOCATION,
    IS_NOT_FIRST_INSTALL, IS_PUSH_NOTIFICATIONS_ENABLED("true"), IS_REORDER_CATERING,
    IS_RE_AUTHENTICATION, IS_SHOW_PROGRESS_DIALOG, IS_SOCIAL_LOGIN, IS_SOMEONE_ELSE_PICKUP,
    IS_UPDATE_CATERING_MENU_CACHE, IS_USER_LOGGED_IN, IS_USING_FINGERPRINT_FOR_LOGIN,
    JOIN_ECLUB_SUCCESS_SHOW_RATE_APP, LANGUAGE, LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL,
    LOGIN_METHOD, LOGIN_SESSION_TIME, LOGIN_TYPE, LOYALTY_POINTS_NUMBER,
    MENU_CACHE_DURATION_CONFIG, MENU_LANGUAGE, MENU_MAXITEM_COUNT, MENU_NOT_AVAILABLE,
    NEAREST_RESTAURANT, NEAREST_RESTAURANT_FOR_STATIC_ANALYTICS, NOTIFICATION_TOKEN,
    NUTRITION_DISCLAIMER_TIMESTAMP, ON_WAIT_LIST, ORDER_CATERING, ORDER_DETAILS_HOME,
    ORDER_HISTORY_LIST, ORDER_ID, ORDER_LIST_TIMESTAMP, ORDER_TYPE, PARTY_COUNT, PAYMENT_CODE,
    PAYMENT_CODE_FROM_LINK, PICKUP_GUEST_CAR_COLOR, PICKUP_GUEST_CAR_TYPE, PICKUP_GUEST_EMAIL,
    PICKUP_GUEST_FIRSTNAME, PICKUP_GUEST_LASTNAME, PICKUP_GUEST_PHONE,
    PICKUP_GUEST_SOMENE_PICKUP_NAME, PICKUP_SPECIAL_INSTRUCTIONS, POPULATE_CREATE_ORDERS,
    PREFERENCE_RECOMMENDATION_IN_SHOPPING_CART, PREFERENCE_SHOPPING_CART, PREFERRED_RESTAURANT(null),
    PREFERRED_RESTAURANT_ID, PREF_USERID, PROMOS, RATE_APP_INTERVAL, REMEMBER_ME, RESCUE_PROMOS,
    RESERVATION_PROFILE, RESTAURANT_CATERING, RESTAURANT_DETAILS_TIMESTAMP, SAVED_APP_COOKIE,
    SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP, SAVED_MENU_RESTAURANT_ID, SAVED_MENU_TIMESTAMP,
    SAVED_PROFILE_PIC_PATH, SESSION_TIME_OUT("30"), SET_NUTRITION_DISCLAIMER,
    SET_PREFERRED_RESTAURANT, SHOULD_NAVIGATE_TO_HOME_PAGE, SHOW_ANIMATION("true"),
    SHOW_ENVIRONMENT_CONSOLE, SHOW_REAUTHENTICATE_DIALOG, SIMULATE_HOLIDAY, SITE_SETTINGS,
    SITE_SETTINGS_TIMESTAMP, SPECIAL_NEWS, SR_MENU_LISTING_RECOMMENDATION_LIST,
    SR_MENU_RECOMMENDATION_LIST, SUID, TEMPORARY_CREDITCARD, TEMPORARY_GIFTCARD,
    TIME_JOIN_WAITLIST, TIME_PICK, TIP_PERCENTAGE, TOTAL_COST_PER_PERSON,
    TURN_ON_LOCATION_FROM_BROWSE_MENU, TYPE_OF_SUCCESS_TRANSACTION, UPDATED_PARTY_COUNT,
    USER_EMAIL, USER_PROFILE, VISIT_ID, WAITLIST, WAITLIST_GUEST_INFO, WAITLIST_RESTAURANT_DETAIL,
    WAITLIST_UPDATED, WAIT_LIST_USER_SEND_OFFER, WINE_PROMO_DISMISSED;

    private static final String PREFERENCE_FILE = "OCFPreferenceManager";

    private final String mDefault;

    PreferenceManager() {
        this("");
    }

    PreferenceManager(String defaultValue) {
        mDefault = defaultValue;
    }

    private String key() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    private static Context sAppContext;

    /** A null context (a screen not yet attached) uses the application's, kept from earlier calls. */
    private static SharedPreferences prefs(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext();
        }
        return (context != null ? context : sAppContext).getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // A null value removes the key, so the next read gives the default.
        prefs(context).edit().putString(key, value).apply();
    }

    private String raw(Context context) {
        return prefs(context).getString(key(), mDefault);
    }

    public String getStringValue(Context context) {
        return raw(context);
    }

    /**
     * Reads the value stored under the caller's key; null when there is none.
     */
    public String getStringValue(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public void setStringValue(Context context, String value) {
        put(context, key(), value);
    }

    public void setStringValue(Context context, String key, String value) {
        put(context, key, value);
    }

    public boolean getBooleanValue(Context context) {
        return Boolean.parseBoolean(raw(context));
    }

    public void setBooleanValue(Context context, boolean value) {
        put(context, key(), String.valueOf(value));
    }

    public void setBooleanValue(Context context, String key, boolean value) {
        put(context, key, String.valueOf(value));
    }

    public int getIntegerValue(Context context) {
        return (int) getLongValue(context);
    }

    public void setIntegerValue(Context context, int value) {
        put(context, key(), String.valueOf(value));
    }

    public long getLongValue(Context context) {
        try {
            return Long.parseLong(raw(context).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void setLongValue(Context context, long value) {
        put(context, key(), String.valueOf(value));
    }
}
