/*
 * Shared compile-time values for the app: codes for kinds of opening hours, numeric environment
 * ids with their service hosts, pieces for building API query strings, fixed log messages,
 * notification payload keys and app update modes. The class is abstract and its only constructor
 * is private, so it is never instantiated and callers use its static fields directly, alongside
 * those inherited from CoreConstants.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.config;

public abstract class Constants extends CoreConstants {

    /**
     * Any caller that uses ordinal() or values() depends on this declaration order, so new entries
     * are safest added at the end.
     */
    public enum WineDetailsByWineId {
        WINE_ID, INSTANCE_STATE, LOCATION_ID, NAME, VINTAGE, BOTTLE_SIZE, VARIENTAL_NAME,
        COUNTRY_NAME, REGION_NAME, SUBREGION_NAME, FLAVOR_NAME, TASTING_NOTES, IMAGE_URL,
        BOTTLE_PRICE, GLASS_PRICE, BOTTLE_SALE_PRICE, GLASS_SALE_PRICE
    }
    /**
     * These are short codes for each kind of hours. All six values differ, so no two kinds can be
     * confused when they are matched by string equality.
     */
    public static final String HOURS_OF_OPERATION = "OP";
    public static final String HOURS_OF_LUNCH = "L";
    public static final String HOURS_OF_DINNER = "D";
    public static final String HOURS_OF_ONLINE_ORDERING = "OTG";
    public static final String HOURS_OF_CATERING_PICKUP = "P";
    public static final String HOURS_OF_WAITLIST = "WL";
    public static final String EMPTY_STRING = "";
    /**
     * The month is written as uppercase MM because lowercase mm means minutes in Java date
     * patterns.
     */
    public static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Environment ids are plain ints rather than an enum, so any int compiles where one is
     * expected, but only 0 to 3 are defined.
     */
    public static final int STAGE = 0;
    public static final int DEV = 1;
    public static final int TEST = 2;
    public static final int PROD = 3;
    public static final String STG_HOST = "servicesstage.example";
    public static final String DEV_HOST = "servicesdev.example";
    public static final String PROD_HOST = "services.example";
    public static final String MAP_FOR_CATERING_DELIVERY_STG = "https://media.example/stage/en_us/html/gmap.html";
    public static final String MAP_FOR_CATERING_DELIVERY_PROD = "https://media.example/en_us/html/gmap.html";
    public static final String PARAM_PASS = "password";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String HOME = "Home";
    public static final String LOGIN = "Login";
    public static final String PAYMENT = "Payment";
    public static final String OLIVE = "Olive";
    public static final String ERROR = "ERROR";
    public static final String SERVER_ERROR = "SERVER_ERROR";
    public static final String SERVICE_UNAVAILABLE = "SERVICE_UNAVAILABLE";
    public static final int NO_UPDATE = 0;
    public static final int FORCE_UPDATE = 1;
    public static final int NOTIFY_UPDATE = 2;
    public static final String CONCEPT_CODE = "conceptCode=";
    public static final String CONCEPT_LOCALE = "locale=";
    public static final String CONCEPT_LOCALE_VALUE_EN = "en_US";
    public static final String CONCEPT_LOCALE_VALUE_ES = "es_US";
    public static final String API_ROOT_VERSION = "/api/v1";
    /**
     * A query starts with "?" and each later pair is joined by "&". The prebuilt pairs below
     * already begin with "&", so they must follow a first pair: "?" + CONCEPT_CODE + code +
     * API_PARAM_MOBILE_CHANNEL gives "?conceptCode=" + code + "&channel=mobileapp".
     */
    public static final String API_PARAM_ADD_SIGN = "&";
    public static final String API_PARAM_SIGN = "?";
    public static final String API_PARAM_BUILD_2 = API_PARAM_ADD_SIGN + "build=2";
    public static final String API_PARAM_MOBILE_CHANNEL = API_PARAM_ADD_SIGN + "channel=mobileapp";
    public static final String TCG_API_PARAM_MOBILE_CHANNEL = API_PARAM_ADD_SIGN + "channel=mobileapp";
    public static final String A_SQL_EXCEPTION_WAS_THROWN = "a sql exception was thrown";
    public static final String A_NO_SUCH_ALGORITHM_EXCEPTION_WAS_THROWN = "a no such algorithm exception was thrown";
    public static final String A_BAD_PADDING_EXCEPTION_WAS_THROWN = "a bad padding exception was thrown";
    public static final String AN_ILLEGAL_BLOCK_SIZE_EXCEPTION_WAS_THROWN = "an illegal block size exception was thrown";
    public static final String AN_INVALID_KEY_EXCEPTION_WAS_THROWN = "an invalid key exception was thrown";
    public static final String AN_EXCEPTION_WAS_THROWN = "an exception was thrown";
    public static final String A_JSON_EXCEPTION_WAS_THROWN = "a json exception was thrown";
    public static final String A_PARSE_EXCEPTION_WAS_THROWN = "a parse exception was thrown";
    public static final String NOTIFICATION_ATTACHMENT = "attachment-url";
    public static final String NOTIFICATION_ADB_DEEPLINK = "adb_deeplink";
    public static final String NOTIFICATION_MESSAGE = "message";
    public static final String NOTIFICATION_TITLE_OG = "Sample Restaurant";
    public static final String NOTIFICATION_TITLE_CG = "Sample Steakhouse";

    public static final String EMAIL = "email";
    public static final String DP = "DP";
    public static final String AM = "AM";
    public static final String PM = "PM";
    public static final long PROMOS_SCHEDULE_TIME_INTERVAL = 604;
    /**
     * This evaluates at compile time to 3600.
     */
    public static final long TALRINO_SCHEDULE_TIME_INTERVAL = 60*60;
    public static final String PREFERRED_RESTAURANT = "preferred-restaurant";
    public static final int DEFAULT_MINIMUM_AGE = 13;

    /**
     * Because this constructor is private, other classes can neither instantiate nor subclass
     * Constants.
     */
    private Constants(){

    }
}
