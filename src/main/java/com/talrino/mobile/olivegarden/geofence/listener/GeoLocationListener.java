/*
 * Requests high-accuracy fused location updates and logs each position that comes back. The
 * constructor gets the fused provider client and registers at once, so creating an instance starts
 * updates, but only if both fine and coarse location permissions are already granted. The
 * mLocationCallback field is shared by register and unregister, so removeLocationUpdates targets
 * the same callback that requestLocationUpdates was given.
 */
package com.talrino.mobile.olivegarden.geofence.listener;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

public class GeoLocationListener {
    private final String TAG = GeoLocationListener.class.getSimpleName();
    private Context mContext;

    private LocationRequest mLocationRequest;

    // Update interval in milliseconds
    private long UPDATE_INTERVAL = 10 * 1000;
    // Fastest update interval set to 2 seconds
    private long FASTEST_INTERVAL = 2000;
    FusedLocationProviderClient mFusedLocationProviderClient;

    public GeoLocationListener(Context context) {
        this.mContext = context;
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        registerForLocatonLister();
    }

    public void registerForLocatonLister() {
        Log.d(TAG, "registerForLocatonLister");
        // A new request is built on every call, so calling this again re-applies the same priority
        // and intervals to the same callback.
        mLocationRequest =new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder= new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(mContext);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        // Both permissions must be granted; if either is missing, no request is made and only a
        // log line is written.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Looper.myLooper() makes updates arrive on the looper of the thread that registers,
            // so the caller's thread must have one.
            LocationServices.getFusedLocationProviderClient(mContext).requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }else {
            Log.d(TAG, "Grant ACCESS_FINE_LOCATION permission");
        }
    }

    /**
     * Only the latest location in each result is logged; no position is stored or passed on.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Log.d(TAG, " Updated Location: " +locationResult.getLastLocation().getLatitude() + "," +locationResult.getLastLocation().getLongitude());
        }
    };

    /**
     * Removal is keyed by mLocationCallback, so it stops whatever request that callback was
     * registered with.
     */
    public void unRegisterForLocatonLister() {
        Log.d(TAG, "UnRegisterForLocatonLister");
        if(mFusedLocationProviderClient !=null) {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
            fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
    }
}
