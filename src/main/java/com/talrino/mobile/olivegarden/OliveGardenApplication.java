/*
 * Process-wide application object that, on start, points both network clients at the production
 * environment, decodes keystore phrases, loads the client certificate and starts the SDKs, then
 * serves as a shared holder for UI state and saved drafts. Screens reach it through the static
 * instance set in onCreate. Plain fields hold transient flags that are lost with the process,
 * while card lists, the order draft, site settings and the nutrition disclaimer are stored as JSON
 * or text in PreferenceManager entries. Site settings and the disclaimer come from
 * SiteSettingsService and fall back to stored, bundled or localized data when a call fails. A
 * changed app version starts a silent re-sign-in chain that clears the saved cookie whenever a
 * step fails.
 */
package com.talrino.mobile.olivegarden;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.AppConfigActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppUpdate;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.retrofit.SpecialNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.SiteSettingsService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.ui.model.CardListModel;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.facebook.FacebookSdk;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.microsoft.dynamicsfp.androidsdk.DynamicsFP;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Dispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class extends Application and it is the start point of the this
 * application.The Application class manages the global state of the application, so you should
 * initialize global assets, such as shared resources, here.
 * (Note: Never hold a resource that has a context reference (such as Bitmap,
 * Drawable, or a View) in a static field or a singleton, because this creates a memory leak.)
 */
public class OliveGardenApplication extends MultiDexApplication
        implements AppConfigActivity.OnEnvironmentChangeListener, OnMapsSdkInitializedCallback {

    /**
     * Five minutes: 5 * 60 * 1000 = 300,000 ms. Public so other code can use it; nothing in this
     * class reads it.
     */
    public static final int RESTAURANT_DETAILS_CACHE_DURATION = 5 * 60 * 1000; // in milliseconds
    /**
     * Six hours: 6 * 60 * 60 * 1000 = 21,600,000 ms, which still fits in an int.
     * isSiteSettingsExpired compares the age of the saved settings against this value.
     */
    public static final int SITE_SETTINGS_CACHE_DURATION = 6 * 60 * 60 * 1000; // in milliseconds
    /**
     * Log tag used by every LOG.e call in this class, including the calls inside the anonymous
     * callbacks.
     */
    private String TAG_FRAGMENT = "OliveGardenApplication";
    /**
     * Menu option chosen on one screen and read on another; it only lives in memory, so it is null
     * again after the process restarts.
     */
    private OptionsMenuList optionMenus;
    private SearchResultRestaurant searchResultRestaurant;
    /**
     * Flags recording where a login or account creation started, so the flow can return to the
     * right place; both start false.
     */
    private boolean loginOrCreateAccountFromMore = false;
    private boolean loginOrCreateAccountFromFavoriteMenu = false;
    /**
     * Set in onCreate through setInstance, so getInstance returns null if it is called before the
     * application has been created.
     */
    private static OliveGardenApplication instance;
    private SubCategory menuSubcategory = null;
    /**
     * Makes the "notify update" dialog appear at most once per process; checkAppUpdateStatus sets
     * it and nothing here resets it.
     */
    private boolean alreadyNotify = false;
    private boolean deeplink = false;
    private boolean isShowGiftCardNumber = false;

    /**
     * In-memory flag, so it falls back to false whenever the process restarts.
     */
    private boolean isEmptyCartShowed;
    public void setEmptyCartShowed(boolean value) {
        this.isEmptyCartShowed = value;
    }
    public boolean isEmptyCartShowed() {
        return isEmptyCartShowed;
    }

    /**
     * Order currently in focus, held in memory only; it is null until setActiveOrder is called.
     */
    private Order activeOrder = null;
    private boolean reorderTabSelected = false;
    /**
     * One OkHttp Dispatcher shared by both network clients, so their calls share one request queue
     * and one set of concurrency limits.
     */
    private static Dispatcher retrofitDispatcher;
    /**
     * Deep-link ids start as empty strings, not null, so callers can compare them without a null
     * check.
     */
    private String categoryIdFromDeepLink = "";
    private String menuIdFromDeepLink ="";
    /**
     * Location id carried between wait-list screens; it stays null until set.
     */
    private String editLocationIdJoinWaitList;
    /**
     * Null until setCarSidePickupDetails first runs; after that, index 0 holds the car type and
     * index 1 the car color.
     */
    private String[] carSidePickupDetails;
    /**
     * Boxed Boolean that starts as true, so the car pickup option counts as checked until a screen
     * turns it off.
     */
    private Boolean isCheckedCarPickUp =true;

    public SubCategory getMenuSubcategory() {
        return menuSubcategory;
    }

    public void setMenuSubcategory(SubCategory menuSubcategory) {
        this.menuSubcategory = menuSubcategory;
    }

    public boolean isDeepLink() {
        return deeplink;
    }

    public void setDeeplink(boolean deeplink) {
        this.deeplink = deeplink;
    }

    public boolean isShowGiftCardNumber() {
        return isShowGiftCardNumber;
    }

    public void setShowGiftCardNumber(boolean showGiftCardNumber) {
        isShowGiftCardNumber = showGiftCardNumber;
    }

    public String getMenuIdFromDeepLink() {
        return menuIdFromDeepLink;
    }

    public void setMenuIdFromDeepLink(String menuIdFromDeepLink) {
        this.menuIdFromDeepLink = menuIdFromDeepLink;
    }

    /**
     * Reads the guest's gift cards from the JSON in TEMPORARY_GIFTCARD. When no model can be built
     * from that text, a new empty list is returned instead of null.
     */
    public List<GiftCardListModel> getGiftCardGuest(Context context) {
        CardListModel cardListModel = CommonUtils.convertJsonToClass(context, PreferenceManager.TEMPORARY_GIFTCARD.getStringValue(context), CardListModel.class);
        List<GiftCardListModel> giftCardListModelList = new ArrayList<>();

        if (cardListModel!=null){
            return cardListModel.getGiftcardList();
        } else {
            return giftCardListModelList;
        }
    }

    /**
     * Adds one gift card to the stored guest list. When isReset is true or nothing is stored, the
     * list is replaced by one holding only this card; otherwise the card is appended. Example:
     * with two cards stored, isReset false gives three and isReset true gives one.
     */
    public void setTemporaryGiftCard(GiftCardListModel temporaryGiftCard, boolean isReset, Context context) {
        String modelList = PreferenceManager.TEMPORARY_GIFTCARD.getStringValue(context);
        CardListModel cardListModel = new CardListModel();
        List<GiftCardListModel> giftCardListModelList = new ArrayList<>();

        // Both conditions must hold to keep earlier cards; any reset request or empty store goes
        // to the fresh-list branch.
        if (!CommonUtils.isEmptyTextOrNull(modelList) && !isReset) {
            cardListModel = CommonUtils.convertJsonToClass(context, modelList, CardListModel.class);

            // Stored text that cannot be parsed is dropped and replaced by a new one-card list
            // instead of failing.
            if (cardListModel != null) {
                cardListModel.getGiftcardList().add(temporaryGiftCard);
            } else {
                cardListModel = new CardListModel();
                giftCardListModelList.add(temporaryGiftCard);
                cardListModel.setGiftcardList(giftCardListModelList);
            }

        } else {
            giftCardListModelList.add(temporaryGiftCard);
            cardListModel.setGiftcardList(giftCardListModelList);
        }

        // Only the gift card list is set on this model, so the TEMPORARY_GIFTCARD entry holds gift
        // cards only, even though CardListModel can also carry credit cards.
        String convertJsonToClass = CommonUtils.convertClassToJson(cardListModel);
        PreferenceManager.TEMPORARY_GIFTCARD.setStringValue(context, convertJsonToClass);
    }

    /**
     * Stores null in place of the JSON, which drops every stored guest gift card at once.
     */
    public void removeTemporaryGiftCard(Context context) {
        PreferenceManager.TEMPORARY_GIFTCARD.setStringValue(context, null);
    }

    /**
     * Counterpart of getGiftCardGuest for TEMPORARY_CREDITCARD: when no model can be built from
     * the stored text, it returns an empty list.
     */
    public List<CreditCardSubmitModel> getTemporaryCreditCard(Context context) {
        CardListModel cardListModel = CommonUtils.convertJsonToClass(context, PreferenceManager.TEMPORARY_CREDITCARD.getStringValue(context), CardListModel.class);
        List<CreditCardSubmitModel> creditCardSubmitModels = new ArrayList<>();

        if (cardListModel!=null){
            return cardListModel.getCreditCardList();
        } else {
            return creditCardSubmitModels;
        }
    }

    /**
     * Same append-or-replace rule as setTemporaryGiftCard, applied to credit cards under their own
     * preference key, so the two lists never overwrite each other.
     */
    public void setTemporaryCreditCard(CreditCardSubmitModel temporaryCreditCard, boolean isReset, Context context) {
        String modelList = PreferenceManager.TEMPORARY_CREDITCARD.getStringValue(context);
        CardListModel cardListModel = new CardListModel();
        List<CreditCardSubmitModel> creditCardSubmitModels = new ArrayList<>();

        // Any reset request or empty store skips parsing and leads to a list holding only the new
        // card.
        if (!CommonUtils.isEmptyTextOrNull(modelList) && !isReset) {
            cardListModel = CommonUtils.convertJsonToClass(context, modelList, CardListModel.class);

            if (cardListModel != null) {
                cardListModel.getCreditCardList().add(temporaryCreditCard);
            } else {
                cardListModel = new CardListModel();
                creditCardSubmitModels.add(temporaryCreditCard);
                cardListModel.setCreditCardList(creditCardSubmitModels);
            }

        } else {
            creditCardSubmitModels.add(temporaryCreditCard);
            cardListModel.setCreditCardList(creditCardSubmitModels);
        }

        String convertJsonToClass = CommonUtils.convertClassToJson(cardListModel);
        PreferenceManager.TEMPORARY_CREDITCARD.setStringValue(context, convertJsonToClass);
    }

    /**
     * Stores null in place of the stored credit card JSON, dropping all guest credit cards.
     */
    public void removeTemporaryCreditCard(Context context) {
        PreferenceManager.TEMPORARY_CREDITCARD.setStringValue(context, null);
    }

    /**
     * Called when the application is starting, before any other application objects have been created.
     * onCreate() to initialize application to prepare to prep these object instances
     * the application starts, and then use getter methods to fetch each object.
     */
    @Override
    public void onCreate() {
        // The framework setup in super runs first; every step below relies on
        // getApplicationContext being usable.
        super.onCreate();

        // Starts the DynamicsFP SDK before any network client is configured.
        DynamicsFP.start(getApplicationContext(), "DYNAMICS_FP_APP_ID_PLACEHOLDER");

        // Reads the cart count and login state from storage so the order draft can be reset only
        // for a fresh, anonymous session.
        int cartCount = CacheUtils.getCartCount(getApplicationContext());
        boolean isLogIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getApplicationContext());

        // With an item in the cart or a user logged in, the saved order draft is kept across
        // restarts; only an empty cart with no login resets it.
        if (cartCount == 0 && !isLogIn) {
            initializeCreateOrdersModel();
        }

        // The version name decides below whether non-fatal errors go to Crashlytics.
        String appVersionName = CommonUtils.getCurrentAppVersion(getApplicationContext());
        // The clients get the context before any other setting, since later setters such as
        // setClientCert are applied to the same static clients.
        RetrofitNetworkClient.setContext(getApplicationContext());
        SpecialNetworkClient.setContext(getApplicationContext());

        // Case-insensitive match, so only a version name of "1.0" (or "1.0" with other casing)
        // keeps non-fatal logging off.
        if (!"1.0".equalsIgnoreCase(appVersionName)) {
            RetrofitNetworkClient.setNeedToLogNonFatalCrashlytics(true);
            SpecialNetworkClient.setNeedToLogNonFatalCrashlytics(true);
        }

        // Set Debug types and URLs for client with debug settings (3 = production)
        PreferenceManager.DEBUG_ENVIRONMENT_TYPE.setIntegerValue(getApplicationContext(), 3);
        // The environment console (five taps on the home logo) is offered in debuggable builds only.
        PreferenceManager.SHOW_ENVIRONMENT_CONSOLE.setBooleanValue(getApplicationContext(),
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // set production base url initially
        PreferenceManager.COR_API.setStringValue(getApplicationContext(),
                "https://api-host.example/mAccountsWeb/AccountService/");

        // Debug mode is off and the debug environment name is empty for both clients, matching the
        // production type 3 stored above.
        RetrofitNetworkClient.setIsDebug(false);
        RetrofitNetworkClient.setDebugEnvironment("");

        // Need to reset cor api
        RetrofitNetworkClient.setCorsApiUrl(
                "https://api-host.example/mAccountsWeb/AccountService/");
        RetrofitNetworkClient.setPayeezyApiUrl("https://api.payeezy.com/");
        // The first base URL is taken from Constants before setEnvironment runs; setEnvironment
        // sets it again after the endpoint is known.
        RetrofitNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
        // Both clients get the same lazily created Dispatcher from getRetrofitDispatcher.
        RetrofitNetworkClient.setRetrofitDispatcher(getRetrofitDispatcher());
        RetrofitNetworkClient.setFirebaseCrashlyticInstance(FirebaseCrashlytics.getInstance());
        // Type 3 matches the production value stored in DEBUG_ENVIRONMENT_TYPE above.
        RetrofitNetworkClient.setDebugEnvironmentType(3);

        SpecialNetworkClient.setIsDebug(false);
        SpecialNetworkClient.setDebugEnvironment("");
        SpecialNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
        SpecialNetworkClient.setRetrofitDispatcher(getRetrofitDispatcher());
        SpecialNetworkClient.setDebugEnvironmentType(3);
        // The static instance becomes available here, before the environment and the remaining
        // SDKs are set up.
        setInstance(this);
        // Always starts in production (3), with whatever endpoint string was saved earlier in
        // ENVIRONMENT_ENDPOINT.
        setEnvironment(3,
                PreferenceManager.ENVIRONMENT_ENDPOINT.getStringValue(getApplicationContext()));
        // This is the framework's default SharedPreferences, separate from the project's
        // PreferenceManager enum of the same name.
        final SharedPreferences prefs =
                android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Must run before any code asks RestaurantHourUtil for restaurant hours.
        RestaurantHourUtil.initialize(getApplicationContext());

        // On a fresh install the key is missing, so the default true applies once; storing false
        // makes every later launch skip this branch.
        if (prefs.getBoolean(FIRST_RUN_KEY, true)) {
            prefs.edit().putBoolean(FIRST_RUN_KEY, false).apply();
        }

        // Must run before setKeystorePhrase below reads the production phrase; otherwise the
        // clients would receive the still-encoded text.
        decodeKey();
        // Each client opens its own stream from the raw resource, since one InputStream can only
        // be read once.
        RetrofitNetworkClient.setClientCert(getResources().openRawResource(R.raw.olivegardenclient_prod));
        RetrofitNetworkClient.setKeystorePhrase(Constants.getProductionKeystorePhrase());
        SpecialNetworkClient.setClientCert(getResources().openRawResource(R.raw.olivegardenclient_prod));
        SpecialNetworkClient.setKeystorePhrase(Constants.getProductionKeystorePhrase());
       // Realm needs init before any Realm instance is opened anywhere in the app.
       Realm.init(this);

       // Requests a renderer for the maps SDK. This method should be called giving an
        // indication of which renderer is desired, but can have no effect if the renderer
       // has already been initialized.

       MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
    }

    /**
     * Replaces three values in Constants with their Base64-decoded text. It runs only from
     * onCreate; a second call would try to Base64-decode text that has already been decoded.
     */
    private void decodeKey() {
        String key = Constants.getDefaultKeystorePhrase();
        Constants.setDefaultKeystorePhrase(getDecodeKey(key));
        key = Constants.getProductionKeystorePhrase();
        Constants.setProductionKeystorePhrase(getDecodeKey(key));
        key = Constants.getRsaTransformation();
        Constants.setRsaTransformation(getDecodeKey(key));
    }

    /**
     * Decodes with Base64 flag 0 (the DEFAULT flag) and reads the resulting bytes as UTF-8 text.
     */
    private static String getDecodeKey(String key) {

        byte[] decodedBytes = Base64.decode(key, 0);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }

    /**
     * Method that returns {@link OliveGardenApplication} instance.
     *
     * @return OliveGardenApplication
     */
    public static OliveGardenApplication getInstance() {
        // Returns null until onCreate has called setInstance.
        return instance;
    }

    /**
     * Method that sets {@link OliveGardenApplication#instance} instance
     *
     * @param instance single instance of OliveGardenApplication
     */
    public static void setInstance(OliveGardenApplication instance) {
        OliveGardenApplication.instance = instance;
    }

    /**
     * Method that returns {@link OliveGardenApplication#optionMenus} container class
     *
     * @return optionMenus
     */
    public OptionsMenuList getSelectedMenuOption() {
        // Returns the in-memory menu option; it is null until setSelectedMenuOption runs.
        return optionMenus;

    }

    /**
     * Method that sets {@link OliveGardenApplication#optionMenus} container class
     *
     * @param optionMenus
     */
    public void setSelectedMenuOption(OptionsMenuList optionMenus) {
        this.optionMenus = optionMenus;
    }

    /**
     * Restaurant picked from search results, kept in memory only so other screens can read it.
     */
    public SearchResultRestaurant getSearchResultRestaurant() {
        return searchResultRestaurant;
    }

    public void setSearchResultRestaurant(
            SearchResultRestaurant mSearchResultRestaurant) {
        this.searchResultRestaurant = mSearchResultRestaurant;
    }

    public boolean isLoginOrCreateAccountFromMore() {
        return loginOrCreateAccountFromMore;
    }

    public void setLoginOrCreateAccountFromMore(boolean loginOrCreateAccountFromMore) {
        this.loginOrCreateAccountFromMore = loginOrCreateAccountFromMore;
    }

    public boolean isLoginOrCreateAccountFromFavoriteMenu() {
        return loginOrCreateAccountFromFavoriteMenu;
    }

    public void setLoginOrCreateAccountFromFavoriteMenu(boolean loginOrCreateAccountFromMenuDetails) {
        this.loginOrCreateAccountFromFavoriteMenu = loginOrCreateAccountFromMenuDetails;
    }

    /**
     * The active order is held only in memory; nothing here writes it to storage.
     */
    public Order getActiveOrder() {
        return activeOrder;
    }

    public void setActiveOrder(Order order) {
        activeOrder= order;
    }

    public boolean isReorderTabSelected() {
        return reorderTabSelected;
    }

    public void setReorderTabSelected(boolean reorderTabSelected) {
        this.reorderTabSelected = reorderTabSelected;
    }

    /**
     * Starts as an empty string, so callers can test for an id without checking for null.
     */
    public String getCategoryIdFromDeepLink() {
        return categoryIdFromDeepLink;
    }

    public void setCategoryIdFromDeepLink(String categoryIdFromDeepLink) {
        this.categoryIdFromDeepLink = categoryIdFromDeepLink;
    }

    /**
     * Creates the Dispatcher on first use and returns the same one afterwards, so both clients
     * configured in onCreate share a single instance.
     */
    public static Dispatcher getRetrofitDispatcher() {
        if (retrofitDispatcher == null) {
            retrofitDispatcher = new Dispatcher();
        }
        return retrofitDispatcher;
    }


    /**
     * Key in the default SharedPreferences that onCreate sets to false on first launch.
     */
    private static final String FIRST_RUN_KEY = "first_run";

    // Adobe config ids
    private final static String CONSTANT_ADB_CONFIG_ID_STAGING = "ADOBE_CONFIG_ID_STAGING_PLACEHOLDER";
    /**
     * Analytics config id for production; setEnvironment passes the staging id for types 0, 1 and
     * 2 and this one for type 3.
     */
    private final static String CONSTANT_ADB_CONFIG_ID_PROD = "ADOBE_CONFIG_ID_PROD_PLACEHOLDER";
    /**
     * Boxed Boolean starting at false; getClosedSystemAlert unboxes it to a primitive.
     */
    private Boolean hasClosedSystemAlert= false;

    public boolean getClosedSystemAlert() {
        return hasClosedSystemAlert;
    }

    public void setClosedSystemAlert(boolean closedSystemAlert) {
        hasClosedSystemAlert = closedSystemAlert;
    }

    /**
     * Fetches site settings only when isSiteSettingsExpired says the saved copy is missing or too
     * old; callSiteSetting fetches every time.
     */
    public void checkSiteSettingExpiration() {
        if (isSiteSettingsExpired()) {
            callSiteSetting();
        }
    }

    /**
     * if no site settings were saved yet, or the saved ones are older than the cache duration, update them
     *
     * @return boolean to determine if site settings should be updated
     */
    public boolean isSiteSettingsExpired() {
        // Current wall-clock time in ms, compared with the time the settings were last saved.
        Long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
        // A stored value of 0 means no successful fetch has been recorded yet.
        Long siteSettingTimeStamp = PreferenceManager.SITE_SETTINGS_TIMESTAMP.getLongValue(getApplicationContext());
        boolean shouldSiteSettingUpdate = false;

        // Never fetched, so an update is always needed.
        if (siteSettingTimeStamp == 0) {
            shouldSiteSettingUpdate = true;
        } else {
            long diff = currentTimeStamp - siteSettingTimeStamp;

            // Uses >=, so settings saved at 1,000,000 ms are still fresh at 22,599,999 ms (a
            // difference of 21,599,999) and expired at 22,600,000 ms (a difference of exactly
            // 21,600,000).
            if (diff >= SITE_SETTINGS_CACHE_DURATION) {
                shouldSiteSettingUpdate = true;
            }
        }
        return shouldSiteSettingUpdate;
    }

    /**
     * Method to call site settings
     */
    public void callSiteSetting() {
        // Results reach siteSettingCallBack, which stores or falls back. If the request cannot
        // start, the exception is only logged, so no fallback data is loaded on that path.
        try {
            // The string names the site whose settings are requested.
            SiteSettingsService.getInstance().getSiteSettingsDetails(this, "oliveGardenMobileSite", siteSettingCallBack);
        } catch (BaseException e) {
            LOG.e(TAG_FRAGMENT, "Error: " + e);
        }
    }

    /**
     * Method to call nutrition disclaimer
     */
    public void callNutritionDisclaimer(boolean isAppliedServerCall) {
        // Passing true forces a fetch; otherwise one is made only when the saved disclaimer is not
        // from today.
        if (isAppliedServerCall || isNutritionDisclaimerExpired()) {
            try {
                // The response goes to nutritionDisclaimerCallBack, which stores it or falls back
                // to the localized string.
                SiteSettingsService.getInstance().getNutritionDisclaimer(this, nutritionDisclaimerCallBack);
            } catch (BaseException e) {
                LOG.e(TAG_FRAGMENT, "Error: " + e);
            }
        }
    }

    /**
     * if saved data is not from today, allow a nutrition disclaimer update
     *
     * @return boolean to determine if nutrition disclaimer string should be updated
     */
    private boolean isNutritionDisclaimerExpired() {
        // Returns true, meaning fetch, in every case except a timestamp that falls on today's
        // date.
        boolean isCallNeeded = false;
        try {
            long timeStamp = PreferenceManager.NUTRITION_DISCLAIMER_TIMESTAMP.getLongValue(getApplicationContext());
            // DateUtils.isToday checks the date in the device's current time zone, so a value
            // saved late yesterday counts as expired just after midnight. A stored 0 is never
            // today.
            boolean isToday = DateUtils.isToday(timeStamp);

            if (!isToday) {
                isCallNeeded = true;
            }
        } catch (Exception e) {
            // Any error while reading the timestamp leans toward refetching rather than keeping
            // possibly missing text.
            LOG.e(TAG_FRAGMENT, "Error: ", e);
            isCallNeeded = true;
        }
        return isCallNeeded;
    }

    /**
     * Shows an update dialog based on the status that CommonUtils.appUpdateStatus returns: 1
     * blocks the app with a forced update, 2 shows a one-time notice, and any other value does
     * nothing.
     */
    public void checkAppUpdateStatus(Context activityContext, final AppUpdate appUpdate) {
        // A null appUpdate still goes through the status check, with an empty message.
        String message = appUpdate != null ? appUpdate.getUpdateMessage() : "";

        int status = CommonUtils.appUpdateStatus(activityContext, appUpdate);

        switch (status) {
            case 1: // force update
                showForceUpdate(activityContext, message);
                break;
            case 2: // notify update
                // Because alreadyNotify is on the application object, the notice appears once per
                // process, not once per screen that checks for updates.
                if (!alreadyNotify) {
                    alreadyNotify = true;
                    // The package name passed here identifies the app whose store page the dialog
                    // offers.
                    CommonUtils.showNotifyUpdateDialog(activityContext, message, "com.talrino.mobile.olivegarden");
                }
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * Unlike the notify case, this has no once-only guard, so every check that returns status 1
     * shows the dialog again.
     */
    private void showForceUpdate(Context activityContext, String message) {
        CommonUtils.showForceUpdateDialog(activityContext, message, "com.talrino.mobile.olivegarden");
    }

    /**
     * SiteSetting API call back method
     */
    RetrofitCallBack<String> siteSettingCallBack = new RetrofitCallBack<String>() {

        // Success saves the cookie, the raw settings JSON and the fetch time, then applies the
        // values. Any other response falls back to settings that were already stored or bundled.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Only a successful response updates SITE_SETTINGS_TIMESTAMP; the fallback paths leave
            // it unchanged, so the next expiry check fetches again.
            if (response.isSuccessful()) {
                // The cookie from the response headers is saved so later requests carry the
                // current session.
                CommonUtils.saveLatestCookie(getApplicationContext(), response.headers());
                String siteSettingsResponse = response.body();
                PreferenceManager.SITE_SETTINGS.
                        setStringValue(getApplicationContext(), siteSettingsResponse);
                PreferenceManager.SITE_SETTINGS_TIMESTAMP.
                        setLongValue(getApplicationContext(), Calendar.getInstance().getTimeInMillis());
                // Values are read back from storage, not from the body, so this path and the
                // fallback path share one parsing step.
                setDefaultSiteSettingValues();
            } else {
                setSiteConfigFromMock();
            }
        }

        // Network failure uses the same fallback as an unsuccessful response.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            setSiteConfigFromMock();
            LOG.e(TAG_FRAGMENT, "ON_FAILURE (RestaurantDetails): " + t.getMessage());
        }

        // Keeps settings saved by an earlier successful fetch and loads the bundled asset file
        // only when nothing has been stored yet.
        private void setSiteConfigFromMock() {
            String site_config_response =
                    PreferenceManager.SITE_SETTINGS.getStringValue(getApplicationContext());

            // An older saved copy wins over the bundled file, so the app keeps the last settings
            // it received from the server.
            if (CommonUtils.isEmptyTextOrNull(site_config_response)) {
                String fileName = "siteConfig.json";
                // When the app language is Spanish, the Spanish bundled file is used; every other
                // language uses the default file.
                if (CommonUtils.getCurrentLanguage(getApplicationContext())
                        == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH){
                    fileName = "siteConfigSpanish.json";
                }
                SiteConfigModel siteConfigModel = CommonUtils.convertStreamToJsonClass(getApplicationContext(), fileName, SiteConfigModel.class);
                // The bundled file is parsed into SiteConfigModel and then written back as JSON,
                // so later reads parse the same shape as a server response.
                PreferenceManager.SITE_SETTINGS.setStringValue(getApplicationContext(),CommonUtils.convertClassToJson(siteConfigModel));
            }
            // Runs whether or not the bundled file was loaded, so stored settings are always
            // applied.
            setDefaultSiteSettingValues();
        }

        // Copies selected fields from the stored settings into their own preference entries; if
        // the JSON cannot be parsed, nothing is changed.
        private void setDefaultSiteSettingValues() {
            String siteSettingsJson =
                    PreferenceManager.SITE_SETTINGS.getStringValue(getApplicationContext());
            // This overload takes no Context, unlike the convertJsonToClass calls used for the
            // card and order data.
            SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteSettingsJson, SiteConfigModel.class);
            if (siteConfigModel != null) {
                // Max condition (number of item to be added in cart) Configuration
                PreferenceManager.MENU_MAXITEM_COUNT.setIntegerValue(getApplicationContext(), siteConfigModel.getNumItemsCart());

                // Announcements and closed dates
                CommonUtils.setBrandHolidayPreferences(getApplicationContext(),siteConfigModel.getMessagesInfo());
                // Closed days are stored alongside the announcements taken from the same settings
                // model.
                CommonUtils.setPreferenceHoliday(getApplicationContext(),siteConfigModel.getClosedDays());
            }
        }

    };

    /**
     * Nutrition disclaimer API call back method
     */
    RetrofitCallBack<String> nutritionDisclaimerCallBack = new RetrofitCallBack<String>() {

        // A non-empty body is stored together with the current time. An empty body, an
        // unsuccessful status or a network failure stores the bundled localized text instead.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                CommonUtils.saveLatestCookie(getApplicationContext(), response.headers());
                String disclaimerResponse = response.body();
                // An empty body is treated like a failure, so the disclaimer is never left blank.
                if (!CommonUtils.isEmptyTextOrNull(disclaimerResponse)) {
                    PreferenceManager.SET_NUTRITION_DISCLAIMER.
                            setStringValue(getApplicationContext(), disclaimerResponse);

                    PreferenceManager.NUTRITION_DISCLAIMER_TIMESTAMP.
                            setLongValue(getApplicationContext(), Calendar.getInstance().getTimeInMillis());
                } else {
                    // The fallback path does not update NUTRITION_DISCLAIMER_TIMESTAMP, so a later
                    // check can fetch again.
                    setNutritionFromLocalization();
                }
            } else {
                setNutritionFromLocalization();
            }
        }

        // Network failure falls back to the localized text, the same as an unsuccessful status.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            setNutritionFromLocalization();
            LOG.e(TAG_FRAGMENT, "ON_FAILURE (RestaurantDetails): " + t.getMessage());
        }

        private void setNutritionFromLocalization() {
            // Reads the string resource in the current locale, so the fallback text follows the
            // device language.
            String defaultNutritionDetails = getString(R.string.calories_info_raw_menu);
            PreferenceManager.SET_NUTRITION_DISCLAIMER.
                    setStringValue(getApplicationContext(), defaultNutritionDetails);
        }
    };

    /**
     * attach context to MultiDex
     *
     * @param activityContext the base context
     */
    @Override
    protected void attachBaseContext(Context activityContext) {
        // MultiDex must be installed before super so that classes in secondary dex files can be
        // loaded during the rest of startup.
        MultiDex.install(activityContext);
        super.attachBaseContext(activityContext);
    }


    /**
     * configure adobe analytics depending on endpoint
     *
     * @param configId config id to be passed dependent on environment
     * @param env database/ environment name
     */
    private void setAdobeAnalyticsConfig(String configId, String env) {
        // Exceptions from analytics setup are logged and then ignored, so a failure here does not
        // stop onCreate.
        try {
            // initialize analytics configuration files and pass opt in
            CommonUtils.logFromMainThread(getApplicationContext(), "UPDATE", "Set up analytics for" + env + "environment");
            // Starts analytics with the config id chosen by setEnvironment.
            AEPUtils.init(this, configId);
        } catch (Exception io_exception) {
            // Logged with the framework Log class and the "ERROR" tag, not the project's LOG
            // helper.
            Log.e("ERROR", "a io exception was thrown", io_exception);
        }
    }

    // environment: 0 = staging, 1 = dev, 2 = test, 3 = production
    private void setEnvironment(int environment, String endPoint) {
        // Environment codes: 0 staging, 1 dev, 2 test, 3 production. Only 0 and 3 turn on secure
        // URLs, and only 3 turns off analytics debug logging and uses the production config id.
        // Any other value skips every branch and just resets the base URLs.
        if (environment == 0) {
            FacebookSdk.setApplicationId("FACEBOOK_APP_ID_PLACEHOLDER");
            Constants.setEnvironment(Constants.Environment.STAGING);
            Constants.setEndpoint(endPoint);
            Constants.setSecureUrl(true);
            AEPUtils.setDebugLogging(true);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_STAGING,"staging");
        } else if (environment == 1) {
            FacebookSdk.setApplicationId("FACEBOOK_APP_ID_PLACEHOLDER");
            Constants.setEnvironment(Constants.Environment.DEV);
            Constants.setEndpoint(endPoint);
            Constants.setSecureUrl(false);
            AEPUtils.setDebugLogging(true);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_STAGING,"dev");
        } else if (environment == 2) {
            FacebookSdk.setApplicationId("FACEBOOK_APP_ID_PLACEHOLDER");
            Constants.setEnvironment(Constants.Environment.TEST);
            Constants.setEndpoint(endPoint);
            Constants.setSecureUrl(false);
            AEPUtils.setDebugLogging(true);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_STAGING,"test");
        } else if (environment == 3) {
            // The production branch is the one onCreate always takes.
            FacebookSdk.setApplicationId("FACEBOOK_APP_ID_PLACEHOLDER");
            Constants.setEnvironment(Constants.Environment.PRODUCTION);
            Constants.setEndpoint(endPoint);
            Constants.setSecureUrl(true);
            AEPUtils.setDebugLogging(false);
            setAdobeAnalyticsConfig(CONSTANT_ADB_CONFIG_ID_PROD,"production");
        }
        // The clients read their base URL when they are built, so it follows the endpoint here.
        RetrofitNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
        // The second client gets the same base URL as the first, so both follow the endpoint just
        // set.
        SpecialNetworkClient.setApiBaseUrl(Constants.getApiBaseUrl());
    }

    /**
     * Finds the nearest open restaurant, saves its id as the current one and fetches its details.
     * Results reach the caller's callback; the error paths go through the retrofitCallBack field
     * set on the next line.
     */
    public void getClosestRestaurantUsingLatLng(final RetrofitCallBack retrofitCallBack,
                                                String latitude,
                                                String longitude) {
        // Stored in the field because the failure branches below report through
        // OliveGardenApplication.this.retrofitCallBack rather than the parameter.
        this.retrofitCallBack = retrofitCallBack;
        LocationService locationService = LocationService.getInstance();
        RetrofitCallBack<RestaurantFinderResult> searchRestaurantCallBack =
                new RetrofitCallBack<RestaurantFinderResult>() {
                    @Override
                    public void onResponse(final Call<RestaurantFinderResult> call,
                                           Response<RestaurantFinderResult> response) {

                        // On success the body is read without a null check.
                        if (response.isSuccessful()) {
                            saveCookie(getApplicationContext(), response);

                            // Restaurants marked as coming soon are removed first, so they can
                            // never become the current restaurant.
                            List<SearchResultRestaurant> restaurants = CommonUtils.removeComingSoonRestaurant(response.body().getRestaurants());
                            if (restaurants != null && !restaurants.isEmpty()) {

                                // The first remaining entry is taken, so "closest" depends on the
                                // order in which the service returns results.
                                String currentRestaurantId = restaurants.get(0).getId();

                                LocationService locationService1 = LocationService.getInstance();

                                try {
                                    // The id is saved before the details request, so it is stored
                                    // even if that request later fails.
                                    PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(
                                            getApplicationContext(),
                                            currentRestaurantId);

                                    // This success path passes the captured parameter, not the
                                    // field, to the details request.
                                    locationService1.getRestaurantDetails(getApplicationContext(),
                                            currentRestaurantId,
                                            retrofitCallBack);

                                } catch (BaseException e) {
                                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                                }
                            } else {
                                // No usable restaurant: listeners are told through a broadcast
                                // with this action string, and the caller receives a localized
                                // message.
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("keys.NO_RESTAURANT_FOUND");
                                sendBroadcast(broadcastIntent);
                                OliveGardenApplication.this.
                                        retrofitCallBack.onFailure(getString(R.string.no_restaurant_found));
                            }
                        } else {
                            // HTTP errors and network failures both report an empty message, so
                            // callers cannot tell them apart by text.
                            OliveGardenApplication.this.retrofitCallBack.onFailure("");
                        }
                    }

                    @Override
                    public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
                        OliveGardenApplication.this.retrofitCallBack.onFailure("");

                    }
                };

        try {
            // Latitude and longitude are passed as strings, together with the fixed values "0" and
            // "5".
            locationService.getRestaurantsListByLatLong(this, latitude, longitude, "0",
                    "5",
                    searchRestaurantCallBack);
        } catch (BaseException e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
        }
    }

    /**
     * Raw-typed callback holding the callback from the most recent getClosestRestaurantUsingLatLng
     * call; the error paths of any request still running report through whatever it holds at that
     * moment.
     */
    private RetrofitCallBack retrofitCallBack;

    /**
     * Called from the environment console. Steps run in order: drop the cookie, switch the
     * endpoint and URLs, rebuild both clients, then refetch site settings from the new
     * environment.
     */
    @Override
    public void onEnvironmentChange(int environment, String endpoint) {
        // The saved cookie is cleared first so that a session from the old environment is not sent
        // to the new one.
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
        setEnvironment(environment, endpoint);
        // The restart comes after setEnvironment so that the rebuilt clients use the new base URL.
        RetrofitNetworkClient.restartService();
        SpecialNetworkClient.restartService();
        // Fetches regardless of the cache age, since the stored settings came from the old
        // environment.
        callSiteSetting();
    }

    /**
     * Check app Version and Refresh User Profile
     */
    public void checkAppVersion() {
        // Re-signs the user in only when a version was saved before, it differs from the running
        // version (ignoring case), and a user is logged in. This method never writes APP_VERSION.
        String appSavedVersion =
                PreferenceManager.APP_VERSION.getStringValue(getApplicationContext());
        String appCurrentVersion = CommonUtils.getCurrentAppVersion(getApplicationContext());
        // An empty saved version, such as on a first launch, leads to no refresh.
        if (!CommonUtils.isEmptyTextOrNull(appSavedVersion)) {
            if (!appCurrentVersion.equalsIgnoreCase(appSavedVersion) && PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getApplicationContext())) {
                refreshUserProfileData();
            }
        }
    }

    /**
     * Method for CallBack for Login
     */
    private RetrofitCallBack signInCallback = new RetrofitCallBack<String>() {
        // Only a 200 response is handled; every other status and every failure is ignored without
        // any change.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == 200) {
                JSONObject responseJsonObject;
                try {
                    // The body is parsed as plain JSON first; if it is not valid JSON, it is
                    // decrypted and then parsed.
                    responseJsonObject = new JSONObject(response.body());
                } catch (JSONException exception) {
                    LOG.e(TAG_FRAGMENT, "Error: ", exception);
                    try {
                        responseJsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                getApplicationContext()));
                    } catch (Exception exception_final) {
                        LOG.e(TAG_FRAGMENT, "Error: ", exception_final);
                        // If both attempts fail, the handler stops silently and the profile
                        // request is not made.
                        return;
                    }
                }
                try {
                    // The profile is requested only when the sign-in response contains userId, and
                    // the login cookie is saved first so that the profile request carries it.
                    if (responseJsonObject.has("userId")) {
                        saveLogInCookie(getApplicationContext(), response);
                        getUserProfile(responseJsonObject);
                    }
                } catch (Exception exception) {
                    LOG.e(TAG_FRAGMENT, "Error: ", exception);
                }
            }
        }

        // A failed sign-in leaves the state as it is; the cookie was already cleared by
        // refreshUserProfileData.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    /**
     * Method that Request CallBack for getProfile
     */
    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        // Last step of the re-sign-in chain. On a 200 response containing userId, it saves the
        // cookie, marks the user as logged in and stores the profile JSON. Every other outcome
        // clears SAVED_APP_COOKIE.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == 200) {
                JSONObject responseJsonObject = null;

                try {
                    // Same plain-then-decrypt parsing as signInCallback, but failures clear the
                    // cookie instead of returning quietly.
                    responseJsonObject = new JSONObject(response.body());
                } catch (JSONException exception) {
                    LOG.e(TAG_FRAGMENT, "Error: ", exception);
                    try {
                        responseJsonObject = new JSONObject(
                                CommonUtils.decryptMessage(response.body(), getApplicationContext()));
                    } catch (Exception exception_final) {
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                        LOG.e(TAG_FRAGMENT, "Error: ", exception_final);
                    }
                } catch (Exception exception) {
                    // Handles exceptions from the first parse that are not JSONException.
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                    LOG.e(TAG_FRAGMENT, "Error: ", exception);
                }

                // Both parse attempts failed, so the session is dropped.
                if (responseJsonObject == null) {
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                    return;
                }

                try {
                    // The "error" key is checked before userId, so a body that contains both is
                    // treated as an error.
                    if (responseJsonObject.has("error")) {
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                        return;
                    }

                    if (responseJsonObject.has("userId")) {
                        saveCookie(getApplicationContext(), response);
                        // The login flag and the profile are written only after the cookie has
                        // been saved.
                        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getApplicationContext(), true);
                        PreferenceManager.USER_PROFILE.setStringValue(getApplicationContext(), responseJsonObject.toString());
                    } else {
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                    }
                } catch (Exception exception) {
                    LOG.e(TAG_FRAGMENT, "Error: ", exception);
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
                }
            } else {
                // Any status other than 200 drops the session.
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");
        }
    };

    /**
     * Method that get the user userProfile Details.
     */
    private void getUserProfile(JSONObject responseJsonObject) {
        // Reads userId from the sign-in response and requests the profile, passing
        // getProfileCallBack. Its only caller checks has("userId") first.
        String userId = null;

        try {
            // toString turns a numeric id into text as well, so the UserId is built from a string.
            userId = responseJsonObject.get("userId").toString();
        } catch (JSONException exception) {
            LOG.e(TAG_FRAGMENT, "Error: ", exception);
        }

        UserId userIdObj = new UserId(userId);
        try {
            AccountService.getInstance().getProfileDetails(getApplicationContext(), userIdObj, getProfileCallBack);
        } catch (BaseException e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
        }
    }

    /**
     * Method that Refresh user profile data
     */
    private void refreshUserProfileData() {
        // Clears the cookie before signing in again, so the new session replaces the old one.
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getApplicationContext(), "");

        AccountService accountService = AccountService.getInstance();
        // Social logins store a separate encrypted id (SUID) in place of the encrypted password
        // (EP); the id is then sent through the social sign-in endpoint.
        String emailAddress = CommonUtils.getEmail(this);
        String epPassword = PreferenceManager.EP.getStringValue(this);

        if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(this)) {
            epPassword = PreferenceManager.SUID.getStringValue(this);
        }

        // Decryption and the choice of endpoint share one try block, so a decryption failure means
        // no sign-in request is sent.
        SimpleCrypto simpleCryptoInstance = SimpleCrypto.getInstance();
        try {
            String dePassword =
                    simpleCryptoInstance.decrypt(getApplicationContext(), "SIMPLE_CRYPTO_KEY_PLACEHOLDER",
                            epPassword);
            // IS_SOCIAL_LOGIN is read again here, so it picks both the stored secret and the
            // endpoint.
            if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(this)) {
                accountService
                        .signInWSocialId(this, emailAddress, dePassword, signInCallback);
            } else {
                accountService.signIn(this, emailAddress, dePassword, signInCallback);
            }
        } catch (Exception e) {
            // Only the exception message is logged.
            LOG.e(TAG_FRAGMENT, "Refresh User Profile Data: " + e.getMessage());
        }
    }

    /**
     * access details of the car chosen for car side pickup
     * @return as a string array - car type and car color
     */
    public String[] getCarSidePickupDetails() {
        // Returns the same array that setCarSidePickupDetails fills, so a caller holding it sees
        // later changes; it is null until the first set.
        return carSidePickupDetails;
    }

    /**
     * save details of car chosen for car side pickup into string array
     * @param carType carType string
     * @param carColor car color string
     */
    public void setCarSidePickupDetails(String carType, String carColor) {
        // The array is created once and reused, so later calls overwrite the same two slots.
        if (carSidePickupDetails == null){
            carSidePickupDetails = new String[2];
        }
        carSidePickupDetails[0] = carType;
        carSidePickupDetails[1] = carColor;
    }

    /**
     * Wait-list location id held in memory only.
     */
    public String getEditLocationIdJoinWaitList() {
        return editLocationIdJoinWaitList;
    }

    public void setEditLocationIdJoinWaitList (String editLocationIdJoinWaitList) {
        this.editLocationIdJoinWaitList = editLocationIdJoinWaitList;
    }

    public Boolean getIsCheckedCarPickUp() {
        return isCheckedCarPickUp;
    }

    /**
     * Accepts a boxed Boolean, so null can be stored and later returned by getIsCheckedCarPickUp.
     */
    public void setisCheckedCarPickup(Boolean checkedCarPickUp) {
        this.isCheckedCarPickUp = checkedCarPickUp;
    }

    /**
     * Stores a blank order draft: empty first name, last name and phone. It also clears the
     * someone-else-pickup and complimentary flags and the loyalty number.
     */
    public void initializeCreateOrdersModel(){

        //CreateOrderRequest
        CreateOrders createOrders=new CreateOrders();

        //UserInfo
        UserInfo userInfo=new UserInfo();
        NameUserModel nameUserModel=new NameUserModel();
        nameUserModel.setFirstName("");
        nameUserModel.setLastName("");
        userInfo.setName(nameUserModel);
        PhoneNumberModel phoneNumber=new PhoneNumberModel();
        phoneNumber.setPhoneNumber("");
        userInfo.setPhone(phoneNumber);
        createOrders.setUserInfo(userInfo);
        // Stored as JSON in POPULATE_CREATE_ORDERS, the same entry that getCreateOrdersModel
        // reads.
        String convertJsonToClass = CommonUtils.convertClassToJson(createOrders);
        PreferenceManager.POPULATE_CREATE_ORDERS.setStringValue(getApplicationContext(), convertJsonToClass);
        PreferenceManager.IS_SOMEONE_ELSE_PICKUP.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.IS_COMPLIMENTARY_CHECKED.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getApplicationContext(), "");
    }

    /**
     * Same reset as initializeCreateOrdersModel, except that the car type and color from the
     * current draft are kept for car-side pickup.
     */
    public void resetUserLoginAfterPayment(){
        String createOrderString = PreferenceManager.POPULATE_CREATE_ORDERS.getStringValue(getApplicationContext());
        // If no draft can be parsed, the car type and color become empty strings.
        CreateOrders postCreateOrder = CommonUtils.convertJsonToClass(getApplicationContext(), createOrderString, CreateOrders.class);
        String carColor = postCreateOrder!=null ? postCreateOrder.getCarColor():"";
        String carType = postCreateOrder!=null ? postCreateOrder.getCarType():"";

        //CreateOrderRequest
        CreateOrders createOrders = new CreateOrders();

        //UserInfo
        UserInfo userInfo = new UserInfo();
        NameUserModel nameUserModel = new NameUserModel();
        nameUserModel.setFirstName("");
        nameUserModel.setLastName("");
        userInfo.setName(nameUserModel);
        PhoneNumberModel phoneNumber=new PhoneNumberModel();
        phoneNumber.setPhoneNumber("");
        userInfo.setPhone(phoneNumber);

        // The new draft keeps only the user info and car details; every other field of the old
        // draft is dropped.
        createOrders.setUserInfo(userInfo);
        createOrders.setCarColor(carColor); //for car side pickup
        createOrders.setCarType(carType); //for car side pickup
        String convertJsonToClass = CommonUtils.convertClassToJson(createOrders);
        PreferenceManager.POPULATE_CREATE_ORDERS.setStringValue(getApplicationContext(), convertJsonToClass);
        PreferenceManager.IS_SOMEONE_ELSE_PICKUP.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.IS_COMPLIMENTARY_CHECKED.setBooleanValue(getApplicationContext(), false);
        PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getApplicationContext(), "");
    }

    /**
     * Replaces the whole stored draft with the given object, serialized to JSON.
     */
    public void setCreateOrdersModel(CreateOrders createOrders) {
         String convertJsonToClass = CommonUtils.convertClassToJson(createOrders);
         PreferenceManager.POPULATE_CREATE_ORDERS.setStringValue(getApplicationContext(), convertJsonToClass);
    }

    /**
     * Reads the draft back from JSON; convertJsonToClass decides the result when nothing has been
     * stored.
     */
    public CreateOrders getCreateOrdersModel() {
        String createOrderString = PreferenceManager.POPULATE_CREATE_ORDERS.getStringValue(getApplicationContext());
        return CommonUtils.convertJsonToClass(getApplicationContext(), createOrderString, CreateOrders.class);
    }

    /**
     * Called when the Google Maps API SDK is ready to use.
     *
     * @param renderer The type of renderer being used.
     */
    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer the Maps SDK picked; nothing else depends on it.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
            default:
                break;
        }
    }

}
