// Stand-in for the Dynamics 365 Fraud Protection device SDK (not served): keeps a session ID; no device data is collected or sent.
package com.microsoft.dynamicsfp.androidsdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class DynamicsFP {

    private static final String TAG = "DynamicsFP";

    private static volatile String sessionId;

    private DynamicsFP() {
    }

    /**
     * Starts a new session with a random ID.
     */
    public static void start(Context context, String appId) {
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Marks a point of the session (e.g. "P" for payment); with no fraud service here it is only
     * logged.
     */
    public static void send(String pageId) {
        Log.d(TAG, "send " + pageId + " in session " + sessionId);
    }

    public static String getSessionId() {
        return sessionId;
    }
}
