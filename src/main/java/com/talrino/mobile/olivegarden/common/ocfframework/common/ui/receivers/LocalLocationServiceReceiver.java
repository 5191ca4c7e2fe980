/*
 * Turns local broadcasts into calls on one LocationServiceListener: the on and off actions call
 * locationServicesON and locationServicesOFF, and the update action passes its Location extra to
 * locationUpdate; other actions are ignored.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.talrino.mobile.olivegarden.common.ocfframework.common.listener.LocationServiceListener;

/**
 * Local broadcast receiver that passes the location service state and location updates on to its
 * listener (CoreFragment registers one while it is resumed).
 */
public class LocalLocationServiceReceiver extends BroadcastReceiver {

    /**
     * These strings are the switch labels in onReceive, so a sender must use exactly these values
     * for the listener to be called.
     */
    public static final String ACTION_LOCATION_SERVICE_ON = "keys.KEY_LOCATION_SERVICE_ON";
    public static final String ACTION_LOCATION_SERVICE_OFF = "keys.KEY_LOCATION_SERVICE_OFF";
    /**
     * Carries the new Location as the extra LocationManager.KEY_LOCATION_CHANGED.
     */
    public static final String ACTION_LOCATION_UPDATE = "keys.KEY_LOCATION_UPDATE";

    /**
     * Fixed at construction; if it is null, every broadcast is a no-op.
     */
    private final LocationServiceListener listener;

    public LocalLocationServiceReceiver(LocationServiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null action check matters because switching on a null String throws
        // NullPointerException.
        if (listener == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_LOCATION_SERVICE_ON:
                listener.locationServicesON();
                break;
            case ACTION_LOCATION_SERVICE_OFF:
                listener.locationServicesOFF();
                break;
            case ACTION_LOCATION_UPDATE:
                Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
                // An update broadcast without the extra is dropped rather than passing null on.
                if (location != null) {
                    listener.locationUpdate(location);
                }
                break;
            default:
                break;
        }
    }
}
