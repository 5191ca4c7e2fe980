package com.talrino.mobile.olivegarden.geofence.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.talrino.mobile.olivegarden.geofence.services.GeofenceIntentService;

/**
 * Receives everything the geofence code sends: geofence transitions from the geofencing client,
 * the REGISTER_GEOFENCE and UNREGISTER_GEOFENCE alarms of GeofenceTrackManager, and
 * BOOT_COMPLETED / MY_PACKAGE_REPLACED. The intent is queued unchanged for GeofenceIntentService,
 * which tells them apart by action and reads the same extras.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceReceiver.class.getSimpleName();
    /**
     * One job id for all work of GeofenceIntentService, as JobIntentService requires.
     */
    private static final int JOB_ID = 1573;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive action: " + intent.getAction());
        JobIntentService.enqueueWork(context, GeofenceIntentService.class, JOB_ID, intent);
    }
}
