// Stand-in for the Adobe mobile SDK 1.x (not served): the visitor identity, an Experience Cloud ID made once per process.
package com.adobe.marketing.mobile;

import android.net.Uri;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

public final class Identity {

    private static String experienceCloudId;

    private Identity() {
    }

    public static void registerExtension() {
        MobileCore.log("Identity registered");
    }

    /**
     * A random 38-digit ID, made on first use and kept for the process.
     */
    static synchronized String experienceCloudId() {
        if (experienceCloudId == null) {
            SecureRandom random = new SecureRandom();
            experienceCloudId = String.format(Locale.US, "%019d%019d",
                    random.nextLong() & Long.MAX_VALUE, random.nextLong() & Long.MAX_VALUE);
        }
        return experienceCloudId;
    }

    /**
     * Adds the adobe_mc query parameter (time stamp and visitor ID) before any fragment. A null or
     * empty URL is handed back unchanged.
     */
    public static void appendVisitorInfoForURL(String baseURL, AdobeCallback<String> callback) {
        if (baseURL == null || baseURL.isEmpty()) {
            callback.call(baseURL);
            return;
        }
        int hash = baseURL.indexOf('#');
        String url = hash < 0 ? baseURL : baseURL.substring(0, hash);
        String fragment = hash < 0 ? "" : baseURL.substring(hash);
        String separator = !url.contains("?") ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
        String info = "TS=" + System.currentTimeMillis() / 1000 + "|MCMID=" + experienceCloudId();
        callback.call(url + separator + "adobe_mc=" + Uri.encode(info) + fragment);
    }

    public static void syncIdentifiers(Map<String, String> identifiers, VisitorID.AuthenticationState authenticationState) {
        MobileCore.log("syncIdentifiers " + identifiers + " " + authenticationState);
    }
}
