package com.talrino.mobile.olivegarden.geofence.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderPickUpGeofence;
import com.talrino.mobile.olivegarden.geofence.services.GeofenceIntentService;

/**
 * Receives everything the geofence code sends: geofence transitions from the geofencing client,
 * the REGISTER_GEOFENCE and UNREGISTER_GEOFENCE alarms of GeofenceTrackManager, and
 * BOOT_COMPLETED / MY_PACKAGE_REPLACED. A REGISTER_GEOFENCE alarm goes off when an order's alert
 * window opens, so its geofence is registered and tracked here, from the alarm's extras (the order
 * is already in the stored list). The intent is then queued unchanged for GeofenceIntentService,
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
        String orderId = intent.getStringExtra(OrderPickUpGeofence.ORDER_ID);
        GeofenceTrackManager manager = GeofenceTrackManager.getInstance(context.getApplicationContext());
        if (GeofenceIntentService.ACTION_REGISTER_GEOFENCE.equals(intent.getAction()) && !manager.isNotificationShownForTheOrder(orderId)) {
            manager.startGeofenceTracking(intent.getStringExtra(OrderPickUpGeofence.CURB_SIDE_TOKEN),
                    intent.getDoubleExtra(OrderPickUpGeofence.LATITUDE, 0), intent.getDoubleExtra(OrderPickUpGeofence.LONGITUDE, 0),
                    intent.getIntExtra(OrderPickUpGeofence.RADIUS, 0), orderId,
                    intent.getBooleanExtra(OrderPickUpGeofence.SHOW_NOTIFICATION, true),
                    intent.getLongExtra(OrderPickUpGeofence.ORDER_DATETIME, 0), false);
        }
        JobIntentService.enqueueWork(context, GeofenceIntentService.class, JOB_ID, intent);
    }
}
