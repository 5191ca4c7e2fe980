// Stand-in for the Adobe mobile SDK 1.x (not served): the core calls; nothing is sent, the calls are logged at DEBUG level.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no Adobe server to send to, so tracking calls are only logged (when the log level is
 * DEBUG). Callbacks are called at once, on the calling thread.
 */
public final class MobileCore {

    private static final String TAG = "AdobeMobileCore";

    private static volatile LoggingMode logLevel = LoggingMode.ERROR;
    private static volatile MobilePrivacyStatus privacyStatus = MobilePrivacyStatus.UNKNOWN;

    private MobileCore() {
    }

    public static String extensionVersion() {
        return "1.0.0";
    }

    public static void setApplication(Application application) {
        log("setApplication " + application);
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    public static void start(AdobeCallback<?> completionCallback) {
        log("start");
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    public static void configureWithAppID(String appId) {
        log("configureWithAppID " + appId);
    }

    public static void setPrivacyStatus(MobilePrivacyStatus status) {
        privacyStatus = status;
        log("setPrivacyStatus " + status);
    }

    /**
     * The identities as JSON: the visitor's Experience Cloud ID under type "namespaceId".
     */
    public static void getSdkIdentities(AdobeCallback<String> callback) {
        try {
            JSONObject id = new JSONObject().put("namespace", "4").put("value", Identity.experienceCloudId())
                    .put("type", "namespaceId");
            JSONObject user = new JSONObject().put("userIDs", new JSONArray().put(id));
            callback.call(new JSONObject().put("users", new JSONArray().put(user)).toString());
        } catch (JSONException e) {
            if (callback instanceof AdobeCallbackWithError) {
                ((AdobeCallbackWithError<String>) callback).fail(new AdobeError(e.getMessage()));
            }
        }
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        track("trackAction " + action, contextData);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        track("trackState " + state, contextData);
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        track("lifecycleStart", additionalContextData);
    }

    public static void lifecyclePause() {
        log("lifecyclePause");
    }

    public static void setPushIdentifier(String pushIdentifier) {
        log("setPushIdentifier " + pushIdentifier);
    }

    public static void setAdvertisingIdentifier(String advertisingIdentifier) {
        log("setAdvertisingIdentifier " + advertisingIdentifier);
    }

    /**
     * Hits are dropped once the user opted out, as the SDK does.
     */
    private static void track(String call, Map<String, String> contextData) {
        if (privacyStatus != MobilePrivacyStatus.OPT_OUT) {
            log(call + " " + contextData);
        }
    }

    static void log(String message) {
        if (logLevel == LoggingMode.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
