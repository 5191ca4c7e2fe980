/*
 * A process-wide singleton holds one context and answers location queries by reading each
 * provider's last-known fix and keeping the newest; it requests no fresh updates.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Gives the device's current location from Android's LocationManager: the newest last-known fix
 * of its providers. Null without location permission or without a fix.
 */
public final class GPSUtils {

    private static GPSUtils sInstance;

    private final Context mContext;

    private GPSUtils(Context context) {
        // Keeping the application context stops the singleton from holding a screen alive; the
        // original context is the fallback when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GPSUtils getInstance(Context context) {
        // Each call, including ones after the singleton exists, passes its context here.
        CommonUtils.trackActivities(context);
        // Only the first caller's context is kept; later contexts are not used for lookups.
        if (sInstance == null) {
            sInstance = new GPSUtils(context);
        }
        return sInstance;
    }

    public Location getCurrentLocation() {
        // Either fine or coarse permission is enough; null comes back only when both are denied.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                // The most recent fix wins regardless of accuracy; on equal times the
                // earlier-listed provider stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                LOG.e("GPSUtils", "Error: ", e);
            }
        }
        return best;
    }
}
