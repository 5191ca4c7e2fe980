package com.talrino.mobile.olivegarden.geofence;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.talrino.mobile.olivegarden.geofence.receiver.GeofenceReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A Class to Provide Geofence Functionality
 */
public class GeofenceProvider {

    //region **** Private Data Members ****

    /**
     * A Geofence Client that gives us access to Geofence related Functionliy
     */
    private GeofencingClient mGeofencingClient;

    /**
     * Context required to get access to various Android features
     */
    private Context mContext;

    /**
     * Holds the Tag that is used in Logging
     */
    private final String TAG = "GeofencingProvider";

    //endregion

    //region **** Constructors ****

    public GeofenceProvider(Context context) {
        mContext = context;
        mGeofencingClient = LocationServices.getGeofencingClient(mContext);
        // The availability result is only logged. Construction continues even when Play services
        // are unavailable.
        validateGoogleApiAvailability();
    }
    //endregion

    //region **** Public Methods ****

    /**
     * Removes Geofence from geofence service
     * @param orderId Unique string id for the order
     */
    public void removeGeofence(String orderId) {
        // Geofences are registered with the order id as request id, so removing by that id targets
        // the geofence added for the order.
        List<String> geofenceList = new ArrayList<>();
        geofenceList.add(orderId);
        mGeofencingClient.removeGeofences(geofenceList);
    }

    /**
     * Adds Geofence to Android Geofence Client
     *
     * @param curbSideToken Unique curbside token string from order
     * @param lat Latitude of order geofence
     * @param lang Longitute of order geofence
     * @param radius Radius of order geofence
     * @param orderId Unique string id for the order
     * @param pickupTime Pickup time of order
     */
    public void addGeofenceToGeofenceClient(String curbSideToken, double lat, double lang, int radius, String orderId, long pickupTime, int thresholdTime, boolean showNotification)
    {
        Log.d(TAG, "addGeofenceToGeofenceClient Lat: " + lat + ", Lang: " + lang
                + ", Radius: " + radius + ", OrderId: " + orderId + ", curbSideToken: " + curbSideToken + ", shouldShowNotification: " + showNotification);

        // Without fine location permission nothing is registered and the caller gets no signal.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Listeners tied to an Activity are detached when it stops, so callbacks don't reach a
            // stopped screen.
            if (mContext instanceof Activity) {
                Log.d(TAG, "GeoFence registering from Activity");
                mGeofencingClient.addGeofences(
                        getGeofencingRequest(orderId, lat, lang, radius, thresholdTime),
                        getGeofencePendingIntent(curbSideToken, orderId, showNotification, pickupTime, thresholdTime))
                        .addOnSuccessListener((Activity) mContext, (OnSuccessListener<Void>) aVoid -> {
                            Log.d(TAG, "GeoFence added sucessfully: "  + orderId);
                        })
                        .addOnFailureListener((Activity) mContext, (OnFailureListener) e -> {
                            Log.d(TAG, "GeoFence added failed : "  + orderId + " error: " + e.getMessage());
                        });
            } else {
                // No listener is attached here, so the log below is written before the outcome is
                // known.
                mGeofencingClient.addGeofences(
                        getGeofencingRequest(orderId, lat, lang, radius, thresholdTime),
                        getGeofencePendingIntent(curbSideToken, orderId, showNotification, pickupTime, thresholdTime));
                Log.d(TAG, "GeoFence added sucessfully : "  + orderId);
            }
        }
    }

    //endregion


    //region **** Private Methods ****

    private boolean validateGoogleApiAvailability() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play Service Not Available");
            return false;
        }
        Log.d(TAG, "Google play service available");
        return true;
    }

    /**
     * Creates Geofence Request; a non-positive radius falls back to 150 meters.
     * expireDuration is not applied, the geofence never expires.
     */
    private GeofencingRequest getGeofencingRequest(String requestId, double lat, double lang, int radius, long expireDuration) {

        Log.d(TAG, "getGeofencingRequest RequestId: " + requestId);
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device already inside the circle gets an enter event as
        // soon as the geofence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        // Both enter and exit transitions are requested, so the receiver gets exit events too.
        builder.addGeofence(new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(lat, lang, radius > 0 ? radius : 150.0f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());

        return builder.build();
    }

    /**
     * The geofencing event identifies only the request id, so order data travels to
     * GeofenceReceiver as extras. The request code comes from the order id. FLAG_UPDATE_CURRENT
     * lets re-registering that order refresh the extras.
     */
    private PendingIntent getGeofencePendingIntent(
            String curbSideToken, String orderId,
            boolean showNotification, long dateTimeInMilliSeconds, int thresholdTime) {
        Intent intent = new Intent(mContext, GeofenceReceiver.class);
        intent.putExtra("curbSideToken", curbSideToken);
        intent.putExtra("order_Id", orderId);
        intent.putExtra("show_notification", showNotification);
        intent.putExtra("dateTimeInMilliSeconds", dateTimeInMilliSeconds);
        intent.putExtra("siteconfigThreshold", thresholdTime);
        return PendingIntent.getBroadcast(
                mContext,
                GeofenceUtils.trimAnyNumberToInt(orderId),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    //endregion
}
