/*
 * Schedules geofence tracking for pickup orders, using the pickup time and the site config alert
 * threshold. Each order is dropped as expired, deferred with an exact alarm until its alert window
 * opens, or handled at once. Handling an order at once registers it with the geofence client,
 * records it in the order list, starts a tracking service and sets an alarm that unregisters it at
 * the end of the pickup day. One shared instance holds the context, site config, both providers
 * and the alarm manager. Both alarms are broadcasts to GeofenceReceiver that carry the order's
 * values as extras.
 */
package com.talrino.mobile.olivegarden.geofence;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderPickUpGeofence;
import com.talrino.mobile.olivegarden.geofence.receiver.GeofenceReceiver;
import com.talrino.mobile.olivegarden.geofence.services.GeofenceTrackService;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class GeofenceTrackManager {
    private static final String TAG = "GeofenceTrackManager";
    /**
     * Shared instance, created lazily by getInstance and kept with its first context for as long
     * as the class stays loaded.
     */
    private static GeofenceTrackManager mGeofenceTrackManager;
    private GeofenceProvider mGeofenceProvider;
    private GeofenceListProvider mGeofenceListProvider;
    private Context mContext;
    private SiteConfigModel mSiteConfig;
    private AlarmManager mAlarmManager;
    /**
     * Gates both starting and stopping the tracking service; when false, fences are still
     * registered but no service is started or stopped.
     */
    private boolean IS_USING_FOREGROUND_SERVICE = true;

    private GeofenceTrackManager(Context context) {
        mContext = context;
        mSiteConfig = CommonUtils.getSiteConfig(context);
        mGeofenceProvider = new GeofenceProvider(context);
        mGeofenceListProvider = new GeofenceListProvider(context);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Only the first call builds the instance. Later calls return it unchanged and ignore their
     * context argument.
     */
    public static GeofenceTrackManager getInstance(Context context) {
        if (mGeofenceTrackManager == null) {
            mGeofenceTrackManager = new GeofenceTrackManager(context);
        }
        return mGeofenceTrackManager;
    }

    /**
     * Entry point for a new order: stale fences are purged before the duplicate check, so that
     * check sees only the entries that remain.
     */
    public void notifyWhenEnterRestaurant(String curbSideToken, double lat, double lang, int radius, String orderId, boolean shouldShowNotification, long orderPickUpDateTime) {
        Log.d(TAG, "notifyWhenEnterRestaurant " + ", lat :" + lat + ", lang :" + lang + ", radius :" + radius + ", orderId :" + orderId + ", shouldShowNotification :" + shouldShowNotification + ", orderPickUpDateTime: " + orderPickUpDateTime);

        // Remove expired or already notified Geofence Orders from Geofence Client.
        for (Map.Entry<String, OrderPickUpGeofence> entry : mGeofenceListProvider.getmGeofenceSet().entrySet()) {
            if (entry != null) {
                OrderPickUpGeofence orderPickUpGeofence = entry.getValue();
                // An expired or already-notified fence loses only its client registration here;
                // expired list entries are pruned on the next step.
                if (orderPickUpGeofence != null && (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isPickupDateExpired(orderPickUpGeofence.getOrderDateTime()) || orderPickUpGeofence.isIsNotificationShown())) {
                    mGeofenceProvider.removeGeofence(orderPickUpGeofence.getOrderId());
                }
            }
        }
        // Clean up Expired orders from list
        mGeofenceListProvider.clearExpiredGeofenceOrders();

        // Returning here keeps a repeat call for the same order from setting a second alarm or
        // fence.
        if (mGeofenceListProvider.contains(orderId)) {
            Log.d(TAG, "OrderId " + orderId + " is already registered");
            return;
        }

        // The first call passes true so the order is recorded in the list; the second passes false
        // so no second list entry is added.
        handeleGeofenceMonitoring(curbSideToken, lat, lang, radius, orderId, shouldShowNotification, orderPickUpDateTime, true);
        startGeofenceTracking(curbSideToken, lat, lang, radius, orderId, shouldShowNotification, orderPickUpDateTime, false);
    }

    /**
     * Picks one of three paths by comparing now with the pickup time and the alert threshold, read
     * as minutes. Example: pickup at 18:00 with a 30 minute threshold opens the window at 17:30.
     * At 17:00 an alarm is set for 17:30. At 17:45 tracking starts immediately. Once
     * isPickupDateExpired reports the pickup time as expired, the order is removed.
     */
    public void handeleGeofenceMonitoring(String curbSideToken, double lat, double lang, int radius, String orderId, boolean shouldShowNotification, long orderPickUpDateTime, boolean shouldAddToList) {
        Log.d(TAG, "handeleGeofenceMonitoring");

        // Check if Order PickUp date Time is crossed
        if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isPickupDateExpired(orderPickUpDateTime)) {
            Log.d(TAG, "handeleGeofenceMonitoring Order is expired");
            mGeofenceProvider.removeGeofence(orderId);
            // The list is only changed when the caller asked for list bookkeeping.
            if (shouldAddToList) {
                mGeofenceListProvider.removeGeofenceFromList(orderId);
            }
        }
        // Check if alert threshold is not reached yet
        // Current DateTime < PickUp date Time - Alert threshold
        else if (System.currentTimeMillis() < (orderPickUpDateTime - (mSiteConfig.getEstimatedGeoFenceAlertThreshold() * 1000 * 60))) {
            Log.d(TAG, "handeleGeofenceMonitoring set ALARM for Geofence tracking");
            mGeofenceTrackManager.setAlarmToGeofenceRegistration(curbSideToken, lat, lang, radius, orderId, orderPickUpDateTime, shouldShowNotification);
            if (shouldAddToList) {
                mGeofenceListProvider.addGeofenceToList(lat, lang, radius, orderId, orderPickUpDateTime, shouldShowNotification, curbSideToken);
            }
        } else {
            startGeofenceTracking(curbSideToken, lat, lang, radius, orderId, shouldShowNotification, orderPickUpDateTime, shouldAddToList);
        }
    }

    /**
     * Three checks must all pass, or the method returns without registering, listing or scheduling
     * anything. The background location permission is checked only on Android 10 (Q) and later,
     * where it is a separate permission. After it come the in-app push preference and then the
     * system notification setting.
     */
    public void startGeofenceTracking(String curbSideToken, double lat, double lang, int radius, String orderId, boolean shouldShowNotification, long orderPickUpDateTime, boolean shouldAddToList) {
        Log.d(TAG, "handeleGeofenceMonitoring set Geofence and start Tracking");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED) {
            Log.d(TAG, "Please give ACCESS_BACKGROUND_LOCATION Permission - GeoFence added failed");
            return;
        }
        if (!PreferenceManager.IS_PUSH_NOTIFICATIONS_ENABLED.getBooleanValue(mContext)) {
            Log.d(TAG, "Please Turn On app Notification in App Settings - GeoFence added failed");
            return;
        }
        boolean areNotificationsEnabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        if (!areNotificationsEnabled) {
            Log.d(TAG, "Please Turn On app Notification in Phone Settings - GeoFence added failed");
            return;
        }
        // The fence goes to the client before the list entry and the service start, with the
        // threshold passed alongside the pickup time.
        mGeofenceProvider.addGeofenceToGeofenceClient(curbSideToken, lat, lang, radius, orderId, orderPickUpDateTime, mSiteConfig.getEstimatedGeoFenceAlertThreshold(), shouldShowNotification);
        if (shouldAddToList) {
            mGeofenceListProvider.addGeofenceToList(lat, lang, radius, orderId, orderPickUpDateTime, shouldShowNotification, curbSideToken);
        }
        // Tracking then runs until the stop alarm fires at the end of the pickup day.
        startTrackingGeofence(orderId);
        setAlarmToStopGeofenceTracking(orderId, orderPickUpDateTime);
    }

    /**
     * Defers registration to the start of the alert window. The broadcast carries every value
     * needed to register, including the threshold as it is now. Example: pickup at 18:00 with a 30
     * minute threshold sets the alarm for 17:30.
     */
    public void setAlarmToGeofenceRegistration(String curbSideToken, double lat, double lang, int radius, String orderId, long dateTimeInMilliSeconds, boolean shouldShowNotification) {
        Intent mAlarmIntent = new Intent(mContext.getApplicationContext(), GeofenceReceiver.class);
        mAlarmIntent.setAction("talrino.intent.action.REGISTER_GEOFENCE");
        mAlarmIntent.putExtra("lat", lat);
        mAlarmIntent.putExtra("lang", lang);
        mAlarmIntent.putExtra("radius", radius);
        mAlarmIntent.putExtra("order_Id", orderId);
        mAlarmIntent.putExtra("show_notification", shouldShowNotification);
        mAlarmIntent.putExtra("dateTimeInMilliSeconds", dateTimeInMilliSeconds);
        mAlarmIntent.putExtra("siteconfigThreshold", mSiteConfig.getEstimatedGeoFenceAlertThreshold());
        mAlarmIntent.putExtra("curbSideToken", curbSideToken);

        // The request code comes from the numeric order id, so each order gets its own
        // PendingIntent. The stop alarm reuses that code with a different action, so the two
        // PendingIntents do not match each other. FLAG_ONE_SHOT lets it be sent once.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, GeofenceUtils.trimAnyNumberToInt(orderId), mAlarmIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Log.d(TAG, "AlertThreshold DateTime: " + mSiteConfig.getEstimatedGeoFenceAlertThreshold() + " Mins");
        Log.d(TAG, "AlertThreshold Current DateTime: " + new Date(System.currentTimeMillis()) + " Mins");
        Log.d(TAG, "setAlarmForGeofenceTracking Order PickUp DateTime:     " + new Date(dateTimeInMilliSeconds));
        long orderTrackingStartTime = dateTimeInMilliSeconds - (mSiteConfig.getEstimatedGeoFenceAlertThreshold() * 1000 * 60);
        Log.d(TAG, "setAlarmForGeofenceTracking Order tracking start Time: " + new Date(orderTrackingStartTime));

        // setExactAndAllowWhileIdle exists only from API 23 and fires even in Doze; older devices
        // fall back to set.
        if (Build.VERSION.SDK_INT < 23) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, orderTrackingStartTime, alarmPendingIntent);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, orderTrackingStartTime, alarmPendingIntent);
        }
    }

    /**
     * Schedules the unregister broadcast for 23:59:59.999 on the pickup day, in the device's
     * default time zone. Example: a pickup at 18:00 gets a stop time at the last millisecond of
     * that same day.
     */
    public void setAlarmToStopGeofenceTracking(String orderId, long dateTimeInMilliSeconds) {
        Log.d(TAG, "setAlarmToStopGeofenceTracking");
        Intent mAlarmIntent = new Intent(mContext.getApplicationContext(), GeofenceReceiver.class);
        mAlarmIntent.setAction("talrino.intent.action.UNREGISTER_GEOFENCE");
        mAlarmIntent.putExtra("order_Id", orderId);

        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, GeofenceUtils.trimAnyNumberToInt(orderId), mAlarmIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Log.d(TAG, "setAlarmToStopGeofenceTracking : " + mSiteConfig.getEstimatedGeoFenceAlertThreshold());
        Log.d(TAG, "setAlarmForStopingGeofenceTracking DateTime: " + new Date(dateTimeInMilliSeconds));
        // Only the time-of-day fields are overwritten, so the calendar date of the pickup is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTimeInMilliSeconds);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        long orderTrackingStopTime = calendar.getTimeInMillis();
        Log.d(TAG, "setAlarmToStopGeofenceTracking Order tracking Stop Time: " + new Date(orderTrackingStopTime));

        if (Build.VERSION.SDK_INT < 23) {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, orderTrackingStopTime, alarmPendingIntent);
        } else {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, orderTrackingStopTime, alarmPendingIntent);
        }
    }

    /**
     * On Android 8 (O) and later the service must be started with startForegroundService, and it
     * must then call startForeground within a few seconds or the system raises an error.
     */
    private void startTrackingGeofence(String orderId) {
        if (!IS_USING_FOREGROUND_SERVICE) {
            return;
        }
        Log.d(TAG, "startTrackingGeofence Package name: " + mContext.getPackageName());
        Intent startIntent = new Intent(mContext, GeofenceTrackService.class);
        startIntent.setAction("start_service");
        startIntent.putExtra("order_Id", orderId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(startIntent);
        } else {
            mContext.startService(startIntent);
        }
    }

    /**
     * The shared service is stopped only when this order is the last one it tracks, so other
     * orders keep running. When the tracking set is null, nothing is stopped.
     */
    public void stopTrackingGeofence(String orderId) {
        if (!IS_USING_FOREGROUND_SERVICE) {
            return;
        }
        Log.d(TAG, "stopTrackingGeofence");
        if (GeofenceTrackService.getTrackingOrders() != null && GeofenceTrackService.isItLastTrackingOrder(orderId)) {
            Intent stopIntent = new Intent(mContext, GeofenceTrackService.class);
            mContext.stopService(stopIntent);
        }
    }

    /**
     * Tears down one order in order: list entry, client fence, then the service if no other order
     * needs it.
     */
    public void removeGeofenceFromTracking(String orderId) {
        Log.d(TAG, "removeGeofenceFromTracking: " + orderId);
        mGeofenceListProvider.removeGeofenceFromList(orderId);
        mGeofenceProvider.removeGeofence(orderId);
        stopTrackingGeofence(orderId);
    }

    /**
     * This and the methods below forward to the list provider, where each order's notification and
     * radius flags are stored.
     */
    public void registerGeofencesFromList() {
        mGeofenceListProvider.registerGeofencesFromList();
    }

    public boolean geofenceListProviderContains(String orderId) {
        return mGeofenceListProvider.contains(orderId);
    }

    public boolean isNotificationShownForTheOrder(String orderId) {
        return mGeofenceListProvider.isNotificationShownForTheOrder(orderId);
    }

    public void setNotificationShownForTheOrder(String orderId) {
        mGeofenceListProvider.setNotificationShownForTheOrder(orderId);
    }

    public void setUserEnteredRadiusForTheOrder(String orderId) {
        mGeofenceListProvider.setUserEnteredRadiusForTheOrder(orderId);
    }

    public boolean isUserEnteredRadiusForTheOrder(String orderId) {
        return mGeofenceListProvider.isUserEnteredRadiusForTheOrder(orderId);
    }

    public void clearOldGeofenceOrders() {
        mGeofenceListProvider.clearOldGeofenceOrders();
    }
}
