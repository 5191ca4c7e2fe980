/*
 * Foreground service that keeps high-accuracy location updates running while orders are tracked.
 * onCreate posts an ongoing notification, creates a GeoLocationListener (which starts updates at
 * once) and a fresh set of tracked order ids. Each START_SERVICE intent adds an order id and
 * registers updates again. Static accessors let other code read the set and remove ids, and
 * isItLastTrackingOrder reports when the set becomes empty. onDestroy removes location updates.
 */
package com.talrino.mobile.olivegarden.geofence.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.geofence.listener.GeoLocationListener;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderPickUpGeofence;

import java.util.Timer;

public class GeofenceTrackService extends Service {
    public static final String START_SERVICE = "start_service";
    private final String TAG = "GeofenceTrackingService";
    /**
     * Both statics are null until the first onCreate and are replaced each time the service is
     * created.
     */
    private static GeoLocationListener mGeoLocationListener;
    private Timer mTimer = new Timer();

    private static ArraySet<String> mActiveGeofenceTrackCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static ArraySet<String> getTrackingOrders() {
        return mActiveGeofenceTrackCount;
    }

    /**
     * Removes the id as a side effect and returns true only if the set is then empty. Example:
     * with {A, B}, removing A returns false and then removing B returns true. It returns false if
     * the set was never created.
     */
    public static boolean isItLastTrackingOrder(String orderId) {
        if(mActiveGeofenceTrackCount != null) {
            mActiveGeofenceTrackCount.remove(orderId);
            if (mActiveGeofenceTrackCount.isEmpty())
                return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, " onCreate");
        showForegroundNotification();
        mGeoLocationListener = new GeoLocationListener(this);
        mActiveGeofenceTrackCount = new ArraySet<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent; that case adds no
        // order, and onCreate has already left the set empty.
        if (intent != null) {
            switch (intent.getAction()) {
                case START_SERVICE:
                    Log.d(TAG, " Action: " +intent.getAction());
                    // ArraySet ignores duplicates, so repeated start intents for one order count
                    // it once.
                    mActiveGeofenceTrackCount.add(intent.getStringExtra(OrderPickUpGeofence.ORDER_ID));
                    Log.d(TAG, "START_SERVICE mActiveGeofenceTrackCount: " +mActiveGeofenceTrackCount.size() + " new "
                            +intent.getStringExtra(OrderPickUpGeofence.ORDER_ID));
                    mGeoLocationListener.registerForLocatonLister();
                break;
                default:
                    Log.d(TAG, "default");
            }
        }
        // Asks the system to recreate the service after it is killed, without redelivering the
        // last intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "TASK REMOVED");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Location updates stop when the service is destroyed, whatever orders are still in the
        // set.
        mGeoLocationListener.unRegisterForLocatonLister();
        mTimer.cancel();
    }

    private void showForegroundNotification() {
        createNotificationChannel();

        // This channel id must match the one created in createNotificationChannel, or Android 8.0
        // and later will not show the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1234");

        notificationBuilder.setContentTitle("Olive Garden");
        notificationBuilder.setSmallIcon(R.drawable.og_20);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setWhen(System.currentTimeMillis());

        // startForeground needs a non-zero id and must follow channel creation, which is why
        // createNotificationChannel runs first.
        startForeground(1, notificationBuilder.build());
    }

    /**
     * Create a NotificationChannel Instance
     * Need to be run for any SDK version that is O and above
     */
    private void createNotificationChannel()
    {
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Foreground Service Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("1234", name, importance);
            // With no sound set, the high-importance channel posts the ongoing notification
            // silently.
            channel.setSound(null,null);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
