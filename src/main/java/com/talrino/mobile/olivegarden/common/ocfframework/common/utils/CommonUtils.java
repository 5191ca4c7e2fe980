package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.preference.PreferenceController;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.config.Permissions;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppUpdate;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * Static helpers of the app, extended by utils.ui.CommonUtils and ReservationUtils: JSON and
 * request bodies, the site configuration, the common dialogs, network and location checks,
 * geocoding, formatting, and the stored session and restaurant.
 * <p>
 * The site configuration is the SITE_SETTINGS preference (the server's site settings JSON); until
 * one is stored it comes from the bundled asset siteConfig.json (siteConfigSpanish.json when the
 * app language is Spanish), which has the same shape.
 */
public class CommonUtils {

    private static final String TAG = "CommonUtils";
    private static final String SITE_CONFIG_ASSET = "siteConfig.json";
    private static final String SITE_CONFIG_ASSET_SPANISH = "siteConfigSpanish.json";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType XML_MEDIA_TYPE = MediaType.parse("application/xml; charset=utf-8");
    private static final Gson GSON = new Gson();

    /**
     * The activity in front, followed through the lifecycle callbacks of the application that
     * CommonUtils (or GPSUtils) first saw a context of.
     */
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);
    private static Application sTrackedApplication;
    private static TalrinoDialog sAppCriticalDialog;

    /**
     * Drops emoji and other pictographs (surrogate pairs and "other symbol" characters) from the
     * entered text.
     */
    public static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type != Character.SURROGATE && type != Character.OTHER_SYMBOL) {
                    kept.append(source.charAt(i));
                }
            }
            return kept.length() == end - start ? null : kept;
        }
    };

    /**
     * Told when expandOrCollapse has finished.
     */
    public interface AnimationListener {
        void onAnimationEnd();
    }

    /**
     * App languages, as stored in PreferenceManager.LANGUAGE.
     */
    public static final class LanguageType {
        public static final int ENGLISH = Permissions.LANGUAGE_ENGLISH.getValue();
        public static final int SPANISH = Permissions.LANGUAGE_SPANISH.getValue();

        private LanguageType() {
        }
    }

    protected CommonUtils() {
    }

    // ---------------------------------------------------------------- JSON and request bodies

    /**
     * Parses JSON into the class; null for empty text or text that does not parse.
     */
    public static <T> T convertJsonToClass(String json, Class<T> type) {
        if (isEmptyTextOrNull(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

    /**
     * Parses a service response; unlike convertJsonToClass a malformed body throws.
     */
    public static <T> T convertResponseStringToJsonClass(String response, Class<T> type) {
        return GSON.fromJson(response, type);
    }

    public static <T> String convertClassToJson(T object) {
        return GSON.toJson(object);
    }

    /**
     * Parses a bundled asset file; null when it is missing or does not parse.
     */
    public static <T> T convertStreamToJsonClass(Context context, String assetName, Class<T> type) {
        return convertJsonToClass(readAsset(context, assetName), type);
    }

    private static String readAsset(Context context, String assetName) {
        try (BufferedSource source = Okio.buffer(Okio.source(context.getAssets().open(assetName)))) {
            return source.readUtf8();
        } catch (IOException | RuntimeException e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

    /**
     * A deep copy, made through JSON.
     */
    public static <T> T cloneObject(T object, Class<T> type) {
        return object == null ? null : GSON.fromJson(GSON.toJson(object), type);
    }

    public static <T> List<T> cloneArray(List<T> list, Class<T> type) {
        if (list == null) {
            return null;
        }
        List<T> copy = new ArrayList<>();
        for (T item : list) {
            copy.add(cloneObject(item, type));
        }
        return copy;
    }

    /**
     * The JSON body of a service request.
     */
    public static RequestBody getRequestBody(Context context, Object body) {
        return RequestBody.create(JSON_MEDIA_TYPE, convertClassToJson(body));
    }

    public static RequestBody getRequestBodyResetPassword(Context context, Object body) {
        return getRequestBody(context, body);
    }

    public static RequestBody getRequestBodyVerifyPassword(Context context, Object body) {
        return getRequestBody(context, body);
    }

    public static RequestBody getRequestBodyXML(Context context, String xml) {
        return RequestBody.create(XML_MEDIA_TYPE, xml);
    }

    /**
     * Decrypts a message body encrypted with the app's SimpleCrypto key. A message that cannot be
     * decrypted is returned as it is, so the caller's parsing fails on it as before.
     */
    public static String decryptMessage(String message, Context context) {
        try {
            return SimpleCrypto.getInstance().decrypt(context,
                    PreferenceController.StringPreferences.ENCRYPTION_KEY.getName(), message);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return message;
        }
    }

    /**
     * The User-Agent of the service requests, e.g. "OliveGarden/5.1.0 (Android 10; Pixel 3)".
     */
    public static String generateRequestHeader(Context context) {
        return "OliveGarden/" + getAppVersionName(context) + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    private static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /**
     * Merges the Set-Cookie headers of a response into the saved session cookie
     * ("name=value; ..."); cookies the response expires are removed.
     */
    public static void saveLatestCookie(Context context, Headers headers) {
        List<String> setCookies = headers == null ? null : headers.values("Set-Cookie");
        if (context == null || setCookies == null || setCookies.isEmpty()) {
            return;
        }
        Map<String, String> jar = new LinkedHashMap<>();
        for (String pair : PreferenceManager.SAVED_APP_COOKIE.getStringValue(context).split(";")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                jar.put(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
            }
        }
        for (String header : setCookies) {
            try {
                for (HttpCookie cookie : HttpCookie.parse(header)) {
                    if (cookie.hasExpired()) {
                        jar.remove(cookie.getName());
                    } else {
                        jar.put(cookie.getName(), cookie.getValue());
                    }
                }
            } catch (IllegalArgumentException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
        StringBuilder cookie = new StringBuilder();
        for (Map.Entry<String, String> entry : jar.entrySet()) {
            cookie.append(cookie.length() > 0 ? "; " : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        PreferenceManager.SAVED_APP_COOKIE.setStringValue(context, cookie.toString());
    }

    // ---------------------------------------------------------------- site configuration

    /**
     * The site configuration: the stored site settings, else the bundled asset, else an empty
     * model. Never null.
     */
    public static SiteConfigModel getSiteConfig(Context context) {
        trackActivities(context);
        SiteConfigModel siteConfig = null;
        if (context != null) {
            siteConfig = convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
            if (siteConfig == null) {
                siteConfig = convertStreamToJsonClass(context, getSiteConfigAsset(context), SiteConfigModel.class);
            }
        }
        return siteConfig != null ? siteConfig : new SiteConfigModel();
    }

    private static String getSiteConfigAsset(Context context) {
        return getCurrentLanguage(context) == LanguageType.SPANISH ? SITE_CONFIG_ASSET_SPANISH : SITE_CONFIG_ASSET;
    }

    /**
     * A top-level value of the site configuration JSON as text, null when absent.
     */
    private static String getSiteConfigValue(Context context, String name) {
        if (context == null) {
            return null;
        }
        String json = PreferenceManager.SITE_SETTINGS.getStringValue(context);
        if (isEmptyTextOrNull(json)) {
            json = readAsset(context, getSiteConfigAsset(context));
        }
        try {
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(name);
            return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Whether cards are verified with the full billing address (site setting "enableFullAVS").
     */
    public static boolean isFullAVSEnabled(Context context) {
        return Boolean.parseBoolean(getSiteConfigValue(context, "enableFullAVS"));
    }

    /**
     * Payeezy merchant of cards saved with the full address (site setting "fullAVSMerchantId").
     */
    public static String getFullAVSmerchantID(Context context) {
        return getSiteConfigValue(context, "fullAVSMerchantId");
    }

    /**
     * Payeezy merchant of the other cards (site setting "partialAVSMerchantId").
     */
    public static String getPartialAVSmerchantID(Context context) {
        return getSiteConfigValue(context, "partialAVSMerchantId");
    }

    /**
     * Stores the brand-wide announcement valid now, if any, for the restaurant screens.
     */
    public static void setBrandHolidayPreferences(Context context, List<RestaurantHourInfo> messagesInfo) {
        PreferenceManager.BRAND_HOLIDAY_MESSAGE.setStringValue(context,
                RestaurantHourUtil.getInstance(context).searchLocalHolidayMessage(messagesInfo));
    }

    /**
     * Stores the brand-wide closed days as a comma-separated list.
     */
    public static void setPreferenceHoliday(Context context, Collection<String> closedDays) {
        PreferenceManager.GLOBAL_HOLIDAY_DATES.setStringValue(context,
                closedDays == null ? "" : TextUtils.join(",", closedDays));
    }

    /**
     * 1 when the installed version is below the update's minimum version (forced update), 2 when
     * it is below its latest version (update offered), otherwise 0.
     */
    public static int appUpdateStatus(Context context, AppUpdate appUpdate) {
        if (appUpdate == null || context == null) {
            return 0;
        }
        String version = getAppVersionName(context);
        if (isOlderVersion(version, appUpdate.getMinimumVersion())) {
            return 1;
        }
        return isOlderVersion(version, appUpdate.getLatestVersion()) ? 2 : 0;
    }

    private static boolean isOlderVersion(String version, String other) {
        if (isEmptyTextOrNull(version) || isEmptyTextOrNull(other)) {
            return false;
        }
        String[] mine = version.split("\\.");
        String[] theirs = other.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int difference = stringToInt(i < mine.length ? mine[i] : "0") - stringToInt(i < theirs.length ? theirs[i] : "0");
            if (difference != 0) {
                return difference < 0;
            }
        }
        return false;
    }

    private static int stringToInt(String text) {
        String digits = text.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ---------------------------------------------------------------- stored session and restaurant

    /**
     * The signed-in guest's email: the stored (encrypted) email, else the one of the stored
     * profile, else "".
     */
    public static String getEmail(Context context) {
        try {
            String email = SimpleCrypto.getInstance().decrypt(context,
                    PreferenceController.StringPreferences.ENCRYPTION_KEY.getName(),
                    PreferenceManager.USER_EMAIL.getStringValue(context));
            if (!isEmptyTextOrNull(email)) {
                return email;
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        UserProfileModel profile = convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        return profile != null && profile.getUserInfo() != null && profile.getUserInfo().getEmail() != null
                ? profile.getUserInfo().getEmail() : "";
    }

    /**
     * Forgets the signed-in session and the guest's data. What biometric sign-in needs (the
     * encrypted email and fingerprint credential) is kept while it is turned on.
     */
    public static void resetDataAfterLogout(Context context) {
        if (context == null) {
            return;
        }
        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(context, false);
        PreferenceManager.LOGIN_SESSION_TIME.setLongValue(context, 0);
        PreferenceManager[] userData = {PreferenceManager.USER_PROFILE, PreferenceManager.PREF_USERID,
                PreferenceManager.EP, PreferenceManager.SUID, PreferenceManager.SAVED_APP_COOKIE,
                PreferenceManager.RESERVATION_PROFILE, PreferenceManager.FAVORITE_MENU_ID,
                PreferenceManager.ORDER_HISTORY_LIST, PreferenceManager.LOYALTY_POINTS_NUMBER,
                PreferenceManager.TEMPORARY_CREDITCARD, PreferenceManager.TEMPORARY_GIFTCARD};
        for (PreferenceManager key : userData) {
            key.setStringValue(context, null);
        }
        if (!PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(context)) {
            PreferenceManager.USER_EMAIL.setStringValue(context, null);
            PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(context, false);
        }
    }

    /**
     * The JSON of the restaurant the app works with: the current one, else the preferred one,
     * else the nearest one; "" when there is none.
     */
    public static String getHierarchicalRestaurant(Context context) {
        PreferenceManager[] order = {PreferenceManager.CURRENT_RESTAURANT,
                PreferenceManager.PREFERRED_RESTAURANT, PreferenceManager.NEAREST_RESTAURANT};
        for (PreferenceManager key : order) {
            String restaurant = key.getStringValue(context);
            if (!isEmptyTextOrNull(restaurant)) {
                return restaurant;
            }
        }
        return "";
    }

    public static void setStickyRestaurant(Context context, RestaurantDetail restaurant) {
        if (restaurant != null) {
            setStickyRestaurant(context, convertClassToJson(restaurant));
        }
    }

    /**
     * Makes the restaurant the current one, which the app keeps until another one is chosen.
     */
    public static void setStickyRestaurant(Context context, String restaurantJson) {
        RestaurantDetail restaurant = convertJsonToClass(restaurantJson, RestaurantDetail.class);
        if (context == null || restaurant == null) {
            return;
        }
        PreferenceManager.CURRENT_RESTAURANT.setStringValue(context, restaurantJson);
        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(context, restaurant.getId());
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(context, true);
    }

    /**
     * Keeps the restaurant as the current one even when it is closed, and refreshes the stored
     * preferred and nearest copies of the same restaurant with these details.
     */
    public static void setStickyClosedRestaurant(Context context, String restaurantJson) {
        setStickyRestaurant(context, restaurantJson);
        RestaurantDetail restaurant = convertJsonToClass(restaurantJson, RestaurantDetail.class);
        if (context == null || restaurant == null || restaurant.getId() == null) {
            return;
        }
        if (restaurant.getId().equalsIgnoreCase(PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(context))) {
            PreferenceManager.PREFERRED_RESTAURANT.setStringValue(context, restaurantJson);
        }
        RestaurantDetail nearest = convertJsonToClass(PreferenceManager.NEAREST_RESTAURANT.getStringValue(context), RestaurantDetail.class);
        if (nearest != null && restaurant.getId().equalsIgnoreCase(nearest.getId())) {
            PreferenceManager.NEAREST_RESTAURANT.setStringValue(context, restaurantJson);
        }
    }

    public static boolean isHaveFavoriteMenuForRestaurant(List<UserInfoFavoriteMenu> favoriteMenus, String siteId) {
        if (favoriteMenus != null) {
            for (UserInfoFavoriteMenu menu : favoriteMenus) {
                if (menu != null && menu.getSiteId() != null && menu.getSiteId().equals(siteId)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- language

    public static int getCurrentLanguage(Context context) {
        return context != null && PreferenceManager.LANGUAGE.getIntegerValue(context) == LanguageType.SPANISH
                ? LanguageType.SPANISH : LanguageType.ENGLISH;
    }

    public static Locale getCurrentLocale(Context context) {
        return getCurrentLanguage(context) == LanguageType.SPANISH ? new Locale("es", "US") : Locale.US;
    }

    /**
     * Shows the app's resources in the language ("en", "es").
     */
    public static void setLocale(Context context, String language) {
        if (context == null || isEmptyTextOrNull(language)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(new Locale(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- activity and dialogs

    /**
     * The activity in front, null when none is known.
     */
    public static Activity getActivity() {
        return sCurrentActivity.get();
    }

    /**
     * Starts following the activities of the context's application (once per application).
     */
    static void trackActivities(Context context) {
        Context application = context == null ? null : context.getApplicationContext();
        if (!(application instanceof Application) || application == sTrackedApplication) {
            return;
        }
        sTrackedApplication = (Application) application;
        sCurrentActivity = new WeakReference<>(findActivity(context));
        sTrackedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (sCurrentActivity.get() == activity) {
                    sCurrentActivity = new WeakReference<>(null);
                }
            }
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The context to show a dialog in: the given one when it belongs to an activity, else the
     * activity in front; null when there is no live activity.
     */
    private static Context getDialogContext(Context context) {
        trackActivities(context);
        Activity activity = findActivity(context);
        Context dialogContext = context;
        if (activity == null) {
            activity = getActivity();
            dialogContext = activity;
        }
        return activity == null || activity.isFinishing() ? null : dialogContext;
    }

    /**
     * Shows the app's popup; the positive button dismisses it, then runs the listener.
     */
    private static TalrinoDialog showPopup(Context dialogContext, String title, String message, String positive,
                                           String negative, final View.OnClickListener listener,
                                           DialogInterface.OnKeyListener keyListener, boolean isCancelable) {
        final TalrinoDialog dialog = new TalrinoDialog(dialogContext);
        dialog.createDialog(title, message, positive, negative);
        dialog.setCancelAble(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        dialog.setOnPositiveButtonClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        dialog.setOnBackButtonClickListener(keyListener);
        dialog.show();
        return dialog;
    }

    public static void showServiceOffDialog(Context context) {
        showServiceOffDialog(context, null, null, null, null, false);
    }

    public static void showServiceOffDialog(Context context, String message) {
        showServiceOffDialog(context, message, null, null, null, false);
    }

    public static void showServiceOffDialog(Context context, String message, String title) {
        showServiceOffDialog(context, message, title, null, null, false);
    }

    public static void showServiceOffDialog(Context context, String message, String title, View.OnClickListener listener) {
        showServiceOffDialog(context, message, title, listener, null, false);
    }

    public static void showServiceOffDialog(Context context, String message, String title, View.OnClickListener listener,
                                            boolean isCancelable) {
        showServiceOffDialog(context, message, title, listener, null, isCancelable);
    }

    /**
     * The error popup of the app: the message (the generic "service off" text when neither a
     * message nor a title is given) under an optional title, with an OK button that runs the
     * listener. The key listener, when given, handles keys such as back.
     */
    public static void showServiceOffDialog(Context context, String message, String title, View.OnClickListener listener,
                                            DialogInterface.OnKeyListener keyListener, boolean isCancelable) {
        Context dialogContext = getDialogContext(context);
        if (dialogContext == null) {
            return;
        }
        if (isEmptyTextOrNull(message) && isEmptyTextOrNull(title)) {
            message = dialogContext.getString(R.string.service_off_message);
        }
        TalrinoAnalyticUtils.setErrorAnalytic(isEmptyTextOrNull(title) ? "NULL" : title, message);
        showPopup(dialogContext, title, message, dialogContext.getString(R.string.ok_button), null,
                listener, keyListener, isCancelable);
    }

    /**
     * Shown when a service call failed to reach the server.
     */
    public static void showServiceFailureAlert(Context context) {
        showServiceOffDialog(context);
    }

    public static void showDialogNotAvailableOrderTogo(Context context, String message) {
        Context dialogContext = getDialogContext(context);
        if (dialogContext != null) {
            showPopup(dialogContext, null, message, dialogContext.getString(R.string.ok_button), null, null, null, false);
        }
    }

    /**
     * Tells the guest that the session ended and they must sign in again.
     */
    public static void showForceLoginDialog(Context context) {
        Context dialogContext = getDialogContext(context);
        if (dialogContext != null) {
            showPopup(dialogContext, dialogContext.getString(R.string.relogin_title),
                    dialogContext.getString(R.string.relogin_message),
                    dialogContext.getString(R.string.ok_button), null, null, null, false);
        }
    }

    public static void showNoNetworkConnectivityAlert(Context context) {
        Context dialogContext = getDialogContext(context);
        if (dialogContext != null) {
            showPopup(dialogContext, dialogContext.getString(R.string.offline_title),
                    dialogContext.getString(R.string.no_network_message),
                    dialogContext.getString(R.string.ok_button), null, null, null, true);
        }
    }

    /**
     * The app must be updated: the only way on is the store page of the package.
     */
    public static void showForceUpdateDialog(Context context, String message, final String packageName) {
        final Context dialogContext = getDialogContext(context);
        if (dialogContext != null) {
            showPopup(dialogContext, null, message, dialogContext.getString(R.string.update), null,
                    v -> openStorePage(dialogContext, packageName), null, false);
        }
    }

    /**
     * A newer version is available: update now or later.
     */
    public static void showNotifyUpdateDialog(Context context, String message, final String packageName) {
        final Context dialogContext = getDialogContext(context);
        if (dialogContext != null) {
            showPopup(dialogContext, null, message, dialogContext.getString(R.string.update),
                    dialogContext.getString(R.string.cancel_text), v -> openStorePage(dialogContext, packageName),
                    null, true);
        }
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The app is switched off by the server: a popup that cannot be dismissed, whose only button
     * (the call to action, if any) closes the app.
     */
    public static void showAppCriticalDialog(final Activity activity, String message, String callToAction) {
        dismissAppCriticalDialog();
        Context dialogContext = getDialogContext(activity);
        if (dialogContext != null) {
            sAppCriticalDialog = showPopup(dialogContext, null, message, callToAction, null,
                    v -> activity.finishAffinity(), (dialog, keyCode, event) -> true, false);
        }
    }

    public static void dismissAppCriticalDialog() {
        if (sAppCriticalDialog != null) {
            sAppCriticalDialog.dismiss();
            sAppCriticalDialog = null;
        }
    }

    /**
     * A platform alert with up to two buttons; it closes only through them.
     */
    public static void showDialog(Context context, String title, String message, String positive, String negative,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        Context dialogContext = getDialogContext(context);
        if (dialogContext == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, positiveListener);
        if (!isEmptyTextOrNull(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        builder.show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        InputMethodManager manager = focus == null ? null
                : (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- network, location, places

    public static boolean isNetworkAvailable(Context context) {
        trackActivities(context);
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Whether the device's location is on (the GPS or the network provider).
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Distance in miles from the device's current location, e.g. "3.4"; "" without a location.
     */
    public static String getDistance(Context context, double latitude, double longitude) {
        Location current = context == null ? null : GPSUtils.getInstance(context).getCurrentLocation();
        if (current == null) {
            return "";
        }
        float[] meters = new float[1];
        Location.distanceBetween(current.getLatitude(), current.getLongitude(), latitude, longitude, meters);
        return String.format(Locale.US, "%.1f", meters[0] / 1609.344f);
    }

    /**
     * Places matching the name (city, address, zip); empty when none is found.
     */
    public static List<Address> getGeoAddressList(Context context, String locationName) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.US).getFromLocationName(locationName, 5);
            if (addresses != null) {
                return addresses;
            }
        } catch (IOException | RuntimeException e) {
            LOG.e(TAG, "Error: ", e);
        }
        return new ArrayList<>();
    }

    /**
     * The places of a zip code; empty when the zip code does not exist.
     */
    public static List<Address> updateLocationsFromZipCode(Context context, String zipCode) {
        List<Address> places = new ArrayList<>();
        for (Address address : getGeoAddressList(context, zipCode)) {
            if (zipCode != null && zipCode.trim().equalsIgnoreCase(address.getPostalCode())) {
                places.add(address);
            }
        }
        return places;
    }

    /**
     * Addresses at the coordinates; empty when none is found.
     */
    public static List<Address> getZipCodeFromLatLng1(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(latitude, longitude, 5);
            if (addresses != null) {
                return addresses;
            }
        } catch (IOException | RuntimeException e) {
            LOG.e(TAG, "Error: ", e);
        }
        return new ArrayList<>();
    }

    /**
     * The postal code at the coordinates, "" when unknown.
     */
    public static String getZipCodeFromLatLng(Context context, double latitude, double longitude) {
        for (Address address : getZipCodeFromLatLng1(context, latitude, longitude)) {
            if (!isEmptyTextOrNull(address.getPostalCode())) {
                return address.getPostalCode();
            }
        }
        return "";
    }

    /**
     * Latitude, longitude, zip code and city of the first place matching the text, under the keys
     * "keys.KEY_LATITUDE", "keys.KEY_LONGITUDE", "keys.KEY_ZIPCODE", "keys.KEY_CITYNAME"; null
     * when no place is found.
     */
    public static Map<String, String> getLatLngMapFromAddress(Context context, String address) {
        for (Address place : getGeoAddressList(context, address)) {
            if (place.hasLatitude() && place.hasLongitude()) {
                Map<String, String> location = new HashMap<>();
                location.put("keys.KEY_LATITUDE", String.valueOf(place.getLatitude()));
                location.put("keys.KEY_LONGITUDE", String.valueOf(place.getLongitude()));
                location.put("keys.KEY_ZIPCODE", place.getPostalCode());
                location.put("keys.KEY_CITYNAME", place.getLocality());
                return location;
            }
        }
        return null;
    }

    /**
     * Directions to the place in a maps app.
     */
    public static Intent getDirectionsIntent(Context context, double latitude, double longitude, String address) {
        String destination = latitude + "," + longitude + (isEmptyTextOrNull(address) ? "" : " (" + address + ")");
        Uri uri = new Uri.Builder().scheme("https").authority("maps.google.com").path("maps")
                .appendQueryParameter("daddr", destination).build();
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Calls the restaurant, or opens the dialer with its number when calling is not permitted.
     */
    public static void makeCall(Context context, RestaurantDetail restaurant) {
        if (context == null || restaurant == null || isEmptyTextOrNull(restaurant.getPhoneNumber())) {
            return;
        }
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + restaurant.getPhoneNumber().replaceAll("[^0-9+]", "")));
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    // ---------------------------------------------------------------- payment

    /**
     * Subtotal plus, as the site configuration says, tax and delivery fee: the amount a tip
     * percentage applies to.
     */
    public static float getTotalPaymentForTip(float subTotal, float tax, float deliveryFee, boolean includeTax,
                                              boolean includeDeliveryFee) {
        return subTotal + (includeTax ? tax : 0) + (includeDeliveryFee ? deliveryFee : 0);
    }

    /**
     * The Payeezy tokenization request of a card: a new card (number given) or a saved card (its
     * token given). The card number and security code are RSA-encrypted with the public key of
     * the security token and sent as "ENC_" + Base64. JSON:
     * {"account": {"type": "CREDIT", "credit": {"cardType", "nameOnCard", "cardNumber",
     * "securityCode", "expiryDate": {"month", "year"}, "billingAddress": {"addressLine1", "city",
     * "state", "zip", "country"}, "token": {"tokenId", "tokenProvider"}}},
     * "token": {"tokenType", "tokenProvider": "TRANS_ARMOR"}}
     */
    public static PayeezyRequestModel generatePayeezyRequestPayload(RSATokenModel rsaToken, String cardType,
            String nameOnCard, String cardNumber, String cardToken, String securityCode, String expiryMonth,
            String expiryYear, String zip, String addressLine1, String city, String state, String country,
            String tokenType) {
        String publicKey = rsaToken == null ? null : rsaToken.getPublicKey();
        JsonObject expiryDate = new JsonObject();
        expiryDate.addProperty("month", expiryMonth);
        expiryDate.addProperty("year", expiryYear);
        JsonObject billingAddress = new JsonObject();
        billingAddress.addProperty("addressLine1", addressLine1);
        billingAddress.addProperty("city", city);
        billingAddress.addProperty("state", state);
        billingAddress.addProperty("zip", zip);
        billingAddress.addProperty("country", country);
        JsonObject credit = new JsonObject();
        credit.addProperty("cardType", cardType);
        credit.addProperty("nameOnCard", nameOnCard);
        credit.addProperty("cardNumber", encryptCardValue(publicKey, cardNumber));
        credit.addProperty("securityCode", encryptCardValue(publicKey, securityCode));
        credit.add("expiryDate", expiryDate);
        credit.add("billingAddress", billingAddress);
        if (cardToken != null) {
            JsonObject savedCard = new JsonObject();
            savedCard.addProperty("tokenId", cardToken);
            savedCard.addProperty("tokenProvider", "TRANS_ARMOR");
            credit.add("token", savedCard);
        }
        JsonObject account = new JsonObject();
        account.addProperty("type", "CREDIT");
        account.add("credit", credit);
        JsonObject token = new JsonObject();
        token.addProperty("tokenType", tokenType);
        token.addProperty("tokenProvider", "TRANS_ARMOR");
        JsonObject request = new JsonObject();
        request.add("account", account);
        request.add("token", token);
        return GSON.fromJson(request, PayeezyRequestModel.class);
    }

    private static String encryptCardValue(String publicKey, String value) {
        if (value == null || isEmptyTextOrNull(publicKey)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(com.talrino.mobile.olivegarden.utils.Constants.getRsaTransformation());
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            return "ENC_" + Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

    // ---------------------------------------------------------------- text, numbers and views

    /**
     * Null, "" and the text "null" (any case) count as empty.
     */
    public static boolean isEmptyTextOrNull(CharSequence text) {
        return text == null || text.length() == 0 || "null".equalsIgnoreCase(text.toString());
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * US phone format while typing and for display: "(407) 555-0123", with a leading country code
     * kept as "1 (407) 555-0123". Characters other than digits are dropped.
     */
    public static String formatPhoneNumber(CharSequence phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        String digits = phoneNumber.toString().replaceAll("\\D", "");
        String prefix = "";
        if (digits.startsWith("1")) {
            prefix = "1 ";
            digits = digits.substring(1);
        }
        int length = digits.length();
        if (length > 6) {
            digits = "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        } else if (length > 3) {
            digits = "(" + digits.substring(0, 3) + ") " + digits.substring(3);
        }
        return (prefix + digits).trim();
    }

    /**
     * The five-digit form of a US zip code ("32801-1234" gives "32801"). Canadian codes are shown
     * as stored by the callers.
     */
    public static String displayFormattedZipCode(CharSequence zipCode) {
        if (zipCode == null) {
            return "";
        }
        String zip = zipCode.toString().trim();
        return zip.length() > 5 ? zip.substring(0, 5) : zip;
    }

    /**
     * "Monday" from "MONDAY" or "monday".
     */
    public static String sentenceCaseText(String text) {
        if (isEmptyTextOrNull(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.US) + text.substring(1).toLowerCase(Locale.US);
    }

    /**
     * "Tour Of Italy" from the slug "tour-of-italy".
     */
    public static String convertDashSeparatedStringToWord(String text) {
        if (isEmptyTextOrNull(text)) {
            return "";
        }
        StringBuilder words = new StringBuilder();
        for (String word : text.split("-")) {
            if (!word.isEmpty()) {
                words.append(words.length() > 0 ? " " : "").append(sentenceCaseText(word));
            }
        }
        return words.toString();
    }

    /**
     * The text cut to the limit with "..." when it is longer.
     */
    public static String getEllipsesText(String text, int limit) {
        return text != null && text.length() > limit ? text.substring(0, limit).trim() + "..." : text;
    }

    /**
     * The text URL-encoded (UTF-8), as the services expect free text.
     */
    public static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The calendar's time in the time zone (e.g. "America/New_York"), in the US pattern.
     */
    public static String calendarFormattedToString(Calendar calendar, String pattern, String timeZone) {
        SimpleDateFormatterUS format = new SimpleDateFormatterUS(pattern);
        if (!isEmptyTextOrNull(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(calendar.getTime());
    }

    /**
     * Whether the current time in the time zone lies in the wait list hours start to end
     * ("HH:mm:ss"); an end at or before the start runs past midnight.
     */
    public static boolean checkWaitlistHourAgaintsTimezone(String startTime, String endTime, String timeZone)
            throws ParseException {
        SimpleDateFormatterUS format = new SimpleDateFormatterUS("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start = format.parse(startTime).getTime();
        long end = format.parse(endTime).getTime();
        Calendar now = Calendar.getInstance(isEmptyTextOrNull(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
        long current = ((now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60L
                + now.get(Calendar.SECOND)) * 1000L;
        return end > start ? current >= start && current < end : current >= start || current < end;
    }

    /**
     * "1 Main St, Suite 2\nOrlando, FL 32801".
     */
    public static String getRestaurantAddress(RestaurantDetail restaurant) {
        RestaurantAddress address = restaurant == null ? null : restaurant.getAddress();
        if (address == null) {
            return "";
        }
        return address.getLineOne() + (isEmptyTextOrNull(address.getLineTwo()) ? "" : ", " + address.getLineTwo())
                + "\n" + address.getCity() + ", " + address.getState() + " " + displayFormattedZipCode(address.getZipCode());
    }

    /**
     * The next multiple of the step after the minute: (7, 15) gives 15, (30, 15) gives 45; a zero
     * step gives 0.
     */
    public static int getRoundUpMinute(int currentMinute, int step) {
        return step != 0 ? currentMinute - currentMinute % step + step : 0;
    }

    public static int convertDpToPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Animates the view open (type 0, to its full height) or closed (type 1, then gone).
     */
    public static void expandOrCollapse(final View view, int type, int duration, final AnimationListener listener) {
        final boolean expand = type == 0;
        int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator animator = expand ? ValueAnimator.ofInt(0, view.getMeasuredHeight())
                : ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(animation -> {
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (expand) {
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    view.setVisibility(View.GONE);
                }
                view.requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        if (expand) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
        animator.setDuration(duration).start();
    }

    /**
     * Sizes a list placed inside a scrolling layout to show all its rows.
     */
    public static void setListViewHeight(ExpandableListView listView) {
        setListViewHeight(listView, -1);
    }

    /**
     * As setListViewHeight(listView), for the state after the group is expanded or collapsed.
     */
    public static void setListViewHeight(ExpandableListView listView, int toggledGroup) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        int rows = 0;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            boolean expanded = listView.isGroupExpanded(group) != (group == toggledGroup);
            View groupView = adapter.getGroupView(group, expanded, null, listView);
            groupView.measure(widthSpec, heightSpec);
            height += groupView.getMeasuredHeight();
            rows++;
            for (int child = 0; expanded && child < adapter.getChildrenCount(group); child++) {
                View childView = adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1,
                        null, listView);
                childView.measure(widthSpec, heightSpec);
                height += childView.getMeasuredHeight();
                rows++;
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(rows - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Logs on the main thread.
     */
    public static void logFromMainThread(Context context, final String tag, final String message) {
        new Handler(Looper.getMainLooper()).post(() -> LOG.d(tag, message));
    }
}
