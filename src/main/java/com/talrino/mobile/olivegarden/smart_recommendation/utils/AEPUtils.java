/*
 * Static helpers around the Adobe Mobile SDK. init registers the extensions and starts the core;
 * once the core has started, it opts in, configures, and caches the visitor MID. The tracking
 * helpers forward actions and states to MobileCore, and location, timed-action and lifetime-value
 * tracking are all built on trackAction. Timed actions and the lifetime value keep their state in
 * UserProfile attributes between calls. UserProfile and Identity answer through callbacks, so
 * AdobeCallbackFuture turns those reads into blocking calls, and that is why lifetime-value work
 * runs on its own thread.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobilePrivacyStatus;
import com.adobe.marketing.mobile.MobileServices;
import com.adobe.marketing.mobile.Places;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.TargetOrder;
import com.adobe.marketing.mobile.TargetParameters;
import com.adobe.marketing.mobile.TargetRequest;
import com.adobe.marketing.mobile.UserProfile;
import com.adobe.marketing.mobile.VisitorID;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, and mid is the only field that changes at run time.
 */
public final class AEPUtils {

    /**
     * Written once, from the SDK identities callback started in init. It stays null until that
     * callback succeeds, and it is also null when parseMID finds no namespaceId entry.
     */
    private static String mid;

    /**
     * Keys of the per-action map that trackTimedActionStart stores as a UserProfile attribute and
     * trackTimedActionEndInternal reads back.
     */
    private static final String TIMED_ACTION_START_TIME = "TIMED_ACTION_START_TIME";
    private static final String TIMED_ACTION_ADJUST_START_TIME = "TIMED_ACTION_ADJUST_START_TIME";
    private static final String TIMED_ACTION_CONTEXT_DATA = "TIMED_ACTION_CONTEXT_DATA";
    /**
     * UserProfile attribute name that holds the running lifetime value as a decimal string.
     */
    private static final String ADB_LIFETIME_VALUE = "ADB_LIFETIME_VALUE";

    private AEPUtils() {

    }

    /**
     * Track action
     *
     * @param name:        the name of the action in App
     * @param contextData: the context data for this action
     */
    public static void trackAction(String name, Map<String, String> contextData) {
        MobileCore.trackAction(name, contextData);
    }

    /**
     * track page view
     *
     * @param name:        the state name of the view
     * @param contextData: the context data for this state page
     */
    public static void trackState(String name, Map<String, String> contextData) {
        MobileCore.trackState(name, contextData);
    }

    /**
     * Splits each coordinate into three text fields and sends them, plus any accuracy and the
     * caller's context data, as a "Location" action. A null location is logged and nothing is
     * sent.
     */
    public static void trackLocation(Location location, Map<String, String> contextData) {
        if (location == null) {
            Log.d("AEPUtils", "Analytics - trackLocation failed, invalid location specified");
            return;
        }

        // The space flag reserves a sign column and zero padding widens to 11 characters, so every
        // value has a fixed layout. For example, 40.712776 becomes " 040.712776" and -73.935242
        // becomes "-073.935242".
        String latitudeString = String.format(Locale.US, "% 011.6f", location.getLatitude());
        String longitudeString = String.format(Locale.US, "% 011.6f", location.getLongitude());

        Map<String, String> locationDataObject = new HashMap<>();

        if (contextData != null) {
            locationDataObject.putAll(contextData);
        }

        // The fixed layout allows fixed offsets. For "-073.935242", part a is "-073.9", part b is
        // "35" and part c is "24", so the sixth decimal is dropped. For a positive value, trim
        // removes the leading space.
        locationDataObject.put("a.loc.lat.a", latitudeString.substring(0, 6).trim());
        locationDataObject.put("a.loc.lat.b", latitudeString.substring(6, 8));
        locationDataObject.put("a.loc.lat.c", latitudeString.substring(8, 10));
        locationDataObject.put("a.loc.lon.a", longitudeString.substring(0, 6).trim());
        locationDataObject.put("a.loc.lon.b", longitudeString.substring(6, 8));
        locationDataObject.put("a.loc.lon.c", longitudeString.substring(8, 10));

        // Accuracy is sent only when the location reports one above zero. It is rounded to a whole
        // number, so 12.6 becomes "13".
        if (location.hasAccuracy() && location.getAccuracy() > 0) {
            locationDataObject.put("a.loc.acc", String.format(Locale.US, "%.0f", location.getAccuracy()));
        }

        // Location keys are put after the caller's data, so they replace any caller entries that
        // have the same names.
        trackAction("Location", locationDataObject);
    }

    /**
     * Starts the timer by storing an attribute named after the action. Both the start time and the
     * adjusted start time are set to the same current second, and the caller's context data is
     * kept with them so the end call can send it.
     */
    public static void trackTimedActionStart(String name, Map<String, String> contextData) {
        long currentTime = currentTimeSeconds();
        Map<String, Object> timedActionData = new HashMap<>();
        timedActionData.put(TIMED_ACTION_START_TIME, currentTime);
        timedActionData.put(TIMED_ACTION_ADJUST_START_TIME, currentTime);
        timedActionData.put(TIMED_ACTION_CONTEXT_DATA, contextData);
        UserProfile.updateUserAttribute(name, timedActionData);
    }

    /**
     * The read is asynchronous, so the action is sent from the callback, not before this method
     * returns. Nothing is sent when no start was stored under this name.
     */
    public static void trackTimedActionEnd(final String name) {
        UserProfile.getUserAttributes(Collections.singletonList(name),
                new AdobeCallback<Map<String, Object>>() {
                    @Override
                    public void call(Map<String, Object> value) {
                        Map<String, Object> timedActionData = (Map<String, Object>) value.get(name);

                        if (timedActionData != null) {
                            trackTimedActionEndInternal(name, timedActionData);
                            // Removing the attribute after tracking means a second end call for
                            // the same name finds nothing and sends nothing.
                            UserProfile.removeUserAttribute(name);
                        }
                    }
                });
    }

    /**
     * Works out the elapsed seconds from the stored start times and sends them with the stored
     * context data, as an action under the same name.
     */
    private static void trackTimedActionEndInternal(String name, Map<String, Object> inTimedActionData) {
        if (inTimedActionData == null) {
            Log.d("AEPUtils", "Analytics - trackTimedActionEnd failed, invalid location specified");
            return;
        }

        Map<String, String> timedActionData = (Map<String, String>) inTimedActionData.get(TIMED_ACTION_CONTEXT_DATA);
        if (timedActionData == null) {
            timedActionData = new HashMap<>();
        }
        long startTime = (long) inTimedActionData.get(TIMED_ACTION_START_TIME);
        long adjustStartTime = (long) inTimedActionData.get(TIMED_ACTION_ADJUST_START_TIME);
        long currentTime = currentTimeSeconds();

        // -1 marks "no in-app time". It is replaced only when a real adjusted start time was
        // stored.
        long adjustDelta = -1;

        if (adjustStartTime != -1) {
            adjustDelta = currentTime - adjustStartTime;
        }

        long totalDelta = currentTime - startTime;

        // A negative delta, possible if the clock moved back, is left out. For example, a start at
        // second 1000 and an end at second 1045 give "45" for both the total and the in-app time.
        if (totalDelta >= 0) {
            timedActionData.put("a.action.time.total", String.valueOf(totalDelta));
        }

        if (adjustDelta >= 0) {
            timedActionData.put("a.action.time.inapp", String.valueOf(adjustDelta));
        }

        trackAction(name, timedActionData);
    }

    /**
     * A fresh single-thread executor takes the call off the caller's thread, because the internal
     * method blocks while it waits for UserProfile callbacks.
     */
    public static void trackLifetimeValueIncrease(final BigDecimal amount, final Map<String, String> contextData) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                trackLifetimeValueIncreaseInternal(amount, contextData);
            }
        });
        // shutdown lets the queued task finish and then ends the thread, so each call leaves no
        // idle executor behind.
        executor.shutdown();
    }

    /**
     * Being synchronized makes concurrent increases run one at a time, so each one reads the value
     * the previous one wrote. A null or negative amount is rejected before anything is stored.
     */
    private static synchronized void trackLifetimeValueIncreaseInternal(BigDecimal amount, Map<String, String> contextData) {

        if (amount == null || amount.signum() == -1) {
            Log.d("AEPUtils", "Analytics - trackLifetimeValueIncrease failed, invalid amount specified");
            return;
        }

        // The value is stored first and then read back for the event. For example, a stored
        // "10.50" plus 2.25 is saved as "12.75", and the event carries amount "12.75" and increase
        // "2.25".
        incrementLifetimeValue(amount);

        Map<String, String> data = new HashMap<>();

        if (contextData != null) {
            data.putAll(contextData);
        }

        BigDecimal ltvAmount = getLifetimeValue();

        // A null here means the read-back failed, and in that case no event is sent.
        if (ltvAmount != null) {
            data.put("a.ltv.amount", ltvAmount.toString());
            data.put("a.ltv.increase", amount.toString());
            trackAction("LifetimeValueIncrease", data);
        }
    }

    /**
     * A null or negative amount is stored as "0.00", so the attribute always holds a string that
     * BigDecimal can parse.
     */
    public static void setLifetimeValue(BigDecimal amount) {
        try {
            if (amount == null || amount.signum() == -1) {
                UserProfile.updateUserAttribute(ADB_LIFETIME_VALUE, "0.00");
            } else {
                UserProfile.updateUserAttribute(ADB_LIFETIME_VALUE, amount.toString());
            }
        } catch (Exception e) {
            Log.e("AEPUtils", "Analytics - Error updating lifetime value: " + e.getMessage(), e);
        }
    }

    /**
     * Returns 0 when the attribute map or the value is missing, or when the value cannot be
     * parsed. Returns null after any other error, and callers treat null as "skip".
     */
    private static BigDecimal getLifetimeValue() {
        BigDecimal returnValue = null;
        try {
            AdobeCallbackFuture<Map<String, Object>> callback = new AdobeCallbackFuture<>();
            UserProfile.getUserAttributes(Collections.singletonList(ADB_LIFETIME_VALUE),
                    callback);
            // Blocks with no timeout until UserProfile calls back, so callers must not run on a
            // thread that the callback needs.
            Map<String, Object> userAttributes = callback.get();

            if (userAttributes == null) {
                returnValue = new BigDecimal("0");
            } else {
                // in certain cases the value of data is NULL and not an actual string
                String dataString = (String) userAttributes.get(ADB_LIFETIME_VALUE);
                returnValue = new BigDecimal(dataString == null ? "0" : dataString);
            }
        } catch (NumberFormatException numberFormatException) {
            returnValue = new BigDecimal("0");
        } catch (Exception e) {
            // There was an issue performing the get attributes function
            Log.e("AEPUtils", "Analytics - Error getting current lifetime value: " +
                    e.getMessage(), e);
        }

        return returnValue;
    }

    /**
     * Adds to the stored value only when both the amount and the current value are usable.
     * Otherwise the stored value stays as it is.
     */
    private static void incrementLifetimeValue(BigDecimal amountToIncrement) {
        final BigDecimal currentLifetimeValue = getLifetimeValue();
        if ((amountToIncrement != null && amountToIncrement.signum() != -1)
                && currentLifetimeValue != null) {
            setLifetimeValue(currentLifetimeValue.add(amountToIncrement));
        }
    }

    /**
     * Blocks until Identity returns the URL with the visitor parameters appended. Returns null if
     * the wait is interrupted.
     */
    public static String appendToURL(String urlString) {
        final AdobeCallbackFuture<String> callback = new AdobeCallbackFuture<>();
        Identity.appendVisitorInfoForURL(urlString, callback);
        try {
            return callback.get();
        } catch (InterruptedException e) {
            Log.e("AEPUtils", "Analytics - Error getting appendVisitorInfoForURL value: " +
                    e.getMessage(), e);
            return null;
        }
    }

    /**
     * Every identifier in the map is synced with the authenticated state.
     */
    public static void syncIdentifiersWithAuthenticated(Map<String, String> identifiers) {
        Identity.syncIdentifiers(identifiers, VisitorID.AuthenticationState.AUTHENTICATED);
    }

    /**
     * Requests content for one location with the given parameters. The content, or default content
     * when none is returned, is only logged, using the box name as the log tag.
     */
    public static void target(final String mBoxName, Map<String, String> mBoxParameters, String defaultContent) {

        TargetParameters parameters = new TargetParameters.Builder()
                .parameters(mBoxParameters)
                .build();

        TargetRequest request = new TargetRequest(mBoxName, parameters, defaultContent, new AdobeCallback<String>() {
            @Override
            public void call(String content) {
                Log.d(mBoxName, String.valueOf(content));
            }
        });

        // Passing null sends no extra parameters for the whole batch.
        Target.retrieveLocationContent(Collections.singletonList(request), null);
    }

    /**
     * Sends order details (ID, total and product IDs) to the given location. The returned content
     * is only logged.
     */
    public static void targetOrder(final String mBoxName, String orderId, double orderTotal, List<String> productIDs) {

        TargetOrder targetOrderInfo = new TargetOrder(orderId, orderTotal, productIDs);

        TargetParameters parameters = new TargetParameters.Builder(null)
                .order(targetOrderInfo)
                .build();

        TargetRequest request = new TargetRequest(mBoxName, parameters, null, new AdobeCallback<String>() {
            @Override
            public void call(String content) {
                Log.d(mBoxName, String.valueOf(content));
            }
        });

        Target.retrieveLocationContent(Collections.singletonList(request), null);
    }

    /**
     * Whole seconds since the epoch, rounded down. Both timed-action deltas are computed in these
     * units.
     */
    private static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Collect token
     *
     * @param token: push token for aep
     */
    public static void setPushIdentifier(String token) {
        MobileCore.setPushIdentifier(token);
    }

    /**
     * Tracking App Attribution Data from the referrer intent
     *
     * @param context: context
     * @param intent:  Intent carrying the referrer data
     */
    public static void processReferrer(Context context, Intent intent) {
        MobileServices.processReferrer(context, intent);
    }

    /**
     * Update AdId
     *
     * @param task: AdvertisingIdentifierTask
     */
    public static void submitAdvertisingIdentifierTask(final AdvertisingIdentifierTask task) {
        // task.execute may be slow or blocking, so it runs on its own short-lived thread. shutdown
        // then lets the thread end after this single task.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the task throws, the exception is logged and the advertising identifier
                    // is not set.
                    MobileCore.setAdvertisingIdentifier(task.execute());
                } catch (Exception e) {
                    Log.e("AEPUtils", "Analytics - Error while submitAdvertisingIdentifierTask: " + e.getMessage(), e);
                }
            }
        });
        executor.shutdown();

    }

    /**
     * Start method of the lifecycle extension
     *
     * @param activity: The current activity, not application
     */
    public static void lifecycleStart(Activity activity) {
        // The application is taken from the activity before lifecycleStart, and lifecycleStart is
        // given no extra context data.
        MobileCore.setApplication(activity.getApplication());
        MobileCore.lifecycleStart(null);
    }

    /**
     * Pause method of the lifecycle extension
     */
    public static void lifecyclePause() {
        MobileCore.lifecyclePause();
    }

    /**
     * Set debug log
     *
     * @param debug : boolean status of debug
     */
    public static void setDebugLogging(boolean debug) {
        // When debug is off, only errors are logged.
        MobileCore.setLogLevel(debug ? LoggingMode.DEBUG : LoggingMode.ERROR);
    }

    /**
     * Init AEP SDK
     *
     * @param application: the application
     * @param aepConsoleId: aep console id
     */
    public static void init(Application application, final String aepConsoleId) {
        try {
            initInternal(application, aepConsoleId);
        } catch (InvalidInitException e) {
            Log.e("AEPUtils", "Analytics - Error getting while start: " + e.getMessage(), e);
        }
    }

    /**
     * The application is set and the extensions are registered before start. The privacy,
     * configuration and identity steps wait for the start callback.
     */
    private static void initInternal(Application application, final String aepConsoleId) throws InvalidInitException {
        MobileCore.setApplication(application);
        MobileServices.registerExtension();
        Identity.registerExtension();
        Analytics.registerExtension();
        UserProfile.registerExtension();
        Target.registerExtension();
        Places.registerExtension();
        Lifecycle.registerExtension();
        MobileCore.start(new AdobeCallbackWithError<Object>() {
            @Override
            public void fail(AdobeError adobeError) {
                Log.e("AEPUtils", "Analytics - Error getting while start: " + adobeError.getErrorName());
            }

            @Override
            public void call(Object o) {
                // Opt-in is set before configuring with the app ID, so collection is allowed as
                // soon as the configuration applies.
                MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_IN);
                MobileCore.configureWithAppID(aepConsoleId);
                MobileCore.getSdkIdentities(new AdobeCallbackWithError<String>() {
                    @Override
                    public void fail(AdobeError adobeError) {
                        Log.e("AEPUtils", "Analytics - Error getting while MID: " + adobeError.getErrorName());
                    }

                    @Override
                    public void call(String sdkIdentitiesStr) {
                        // Runs asynchronously, so getMid returns null until this line has run.
                        mid = parseMID(sdkIdentitiesStr);
                        Log.d("AEPUtils", "Analytics - MID" + mid);
                    }
                });
            }
        });
    }

    public static String getMid() {
        return mid;
    }


    public static String getVersion() {
        return MobileCore.extensionVersion();
    }

    /**
     * Drops entries whose value is null and turns other values into strings with String.valueOf;
     * for example, Integer 5 becomes "5".
     */
    @Deprecated
    public static Map<String, String> convertObjectMapToStringMap(Map<String, Object> objects) {
        Map<String, String> context = new HashMap<>();
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            } else if (entry.getValue() instanceof String) {
                context.put(entry.getKey(), (String) entry.getValue());
            } else {
                context.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return context;
    }

    /**
     * Walks users[].userIDs[] in order and returns the value of the first entry whose type equals
     * namespaceId, ignoring case. For
     * {"users":[{"userIDs":[{"type":"namespaceId","value":"123"}]}]} it returns "123". Missing or
     * malformed JSON is logged and gives null.
     */
    private static String parseMID(String sdkIdentitiesStr) {
        try {
            JSONObject jsonObject = new JSONObject(sdkIdentitiesStr);
            JSONArray users = jsonObject.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.has("userIDs")) {
                    JSONArray userIDs = user.getJSONArray("userIDs");
                    for (int j = 0; j < userIDs.length(); j++) {
                        JSONObject userID = userIDs.getJSONObject(j);
                        if (userID.has("type") && userID.has("value")) {
                            String type = userID.getString("type");
                            if ("namespaceId".equalsIgnoreCase(type)) {
                                return userID.getString("value");
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("AEPUtils", "Analytics - Error getting while Parsing MID: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Supplies the advertising identifier on the background thread. Any exception it throws is
     * caught and logged.
     */
    public interface AdvertisingIdentifierTask {
        String execute() throws Exception;
    }

    /**
     * Class AdobeCallbackFuture<T> is Future with callback
     *
     * @param <T>: Method Type
     */
    public static final class AdobeCallbackFuture<T> implements Future<T>, AdobeCallback<T> {

        /**
         * Completion is marked by a latch of one count that is opened once, either by call or by
         * cancel. isDone is true after either of them.
         */
        private volatile boolean cancelled = false;
        private volatile T result = null;
        private final CountDownLatch countDownLatch = new CountDownLatch(1);

        /**
         * Cancelling opens the latch, so blocked get() calls return and throw
         * CancellationException.
         */
        @Override
        public boolean cancel(final boolean mayInterruptIfRunning) {
            // Cancelling after a result has arrived returns false and keeps the result.
            if (isDone()) {
                return false;
            }

            cancelled = true;

            // release any waiting get() calls
            countDownLatch.countDown();

            return true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isDone() {
            return countDownLatch.getCount() == 0;
        }

        @Override
        public T get() throws InterruptedException {
            // Waits for call or cancel. If cancel was called, it throws, even when a result
            // arrived later.
            countDownLatch.await();
            if (cancelled) {
                throw new CancellationException();
            }
            return result;
        }

        @Override
        public T get(final long timeout, final TimeUnit unit)
                throws InterruptedException {
            // When the timeout passes, the wait just ends and the current result is returned,
            // which is null if call has not run. No TimeoutException is thrown.
            countDownLatch.await(timeout, unit);
            if (cancelled) {
                throw new CancellationException();
            }
            return result;
        }

        @Override
        public void call(final T value) {
            // The result is written before the latch opens, so every thread released from get sees
            // it.
            result = value;
            countDownLatch.countDown();
        }
    }

}
