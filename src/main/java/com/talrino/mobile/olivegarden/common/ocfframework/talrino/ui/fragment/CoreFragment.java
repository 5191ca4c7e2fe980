/*
 * Base fragment that listens for local location-service broadcasts while it is resumed and passes
 * location state to hook methods, which do nothing here and are for subclasses to override.
 * onCreate builds the action filter and the receiver, onResume registers them, and onPause and
 * onDestroy unregister them, so onCreate must run before onResume. onActivityCreated pushes the
 * current on or off state once at start. The class also turns a Retrofit string response into a
 * JSONObject, with a decrypted body as fallback, and shows or hides a loading overlay held in the
 * host activity's layout.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.listener.LocationServiceListener;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.receivers.LocalLocationServiceReceiver;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class CoreFragment extends Fragment implements LocationServiceListener {
    // receiving location service on and off events
    private LocalLocationServiceReceiver localLocationServiceReceiver;
    private IntentFilter locationServiceIntentFilter;
    protected LocationManager locationManager;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Local Broad Cast Receivers
        locationServiceIntentFilter = new IntentFilter();
        // The filter matches only these three action strings, so a broadcast sent with any other
        // action never reaches the receiver.
        locationServiceIntentFilter.addAction("keys.KEY_LOCATION_SERVICE_ON");
        locationServiceIntentFilter.addAction("keys.KEY_LOCATION_SERVICE_OFF");
        locationServiceIntentFilter.addAction("keys.KEY_LOCATION_UPDATE");

        // The receiver is given this fragment as its LocationServiceListener, which is how its
        // events reach the hook methods below.
        localLocationServiceReceiver = new LocalLocationServiceReceiver(this);

        if (getActivity() != null
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without location permission neither hook is called here, so subclasses get no initial
        // state. With permission, exactly one of the two hooks fires, depending on whether
        // location is enabled.
        if (CommonUtils.isLocationPermissionGranted(getContext())) {
            if (CommonUtils.isLocationEnabled(getActivity())) {
                this.locationServicesON();
            } else {
                this.locationServicesOFF();
            }
        }

    }

    @Override
    public void onResume() {
        // getInstance returns the same process-wide manager for the activity or its application
        // context, so onPause and onDestroy unregister from this same instance.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                registerReceiver(localLocationServiceReceiver, locationServiceIntentFilter);

        super.onResume();

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                unregisterReceiver(localLocationServiceReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localLocationServiceReceiver);
        super.onDestroy();
    }

    /**
     * Returns parsed JSON only for HTTP 200 and null otherwise. If a 200 body is not valid JSON,
     * the error is logged and the body is retried through CommonUtils.decryptMessage; if that also
     * fails, it is logged and null is returned. Any other code, whether 201 or 500, shows the
     * service-off dialog and returns null. className only supplies the log tag.
     */
    public JSONObject getJsonObjectFromResponse(Class className, Response<String> data) {

        String loggerName = className.getSimpleName();
        JSONObject response = null;

        switch (data.code()) {
            case 200:
                try {
                    response = new JSONObject(data.body());
                } catch (JSONException e) {
                    LOG.e(loggerName, "Error: ", e);

                    try {
                        response = new JSONObject(CommonUtils.decryptMessage(data.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(loggerName, "Error: ", ex);

                    }
                }

                break;
            default:
                CommonUtils.showServiceOffDialog(getActivity());
                break;
        }

        return response;

    }

    @Override
    public void locationServicesON() {
    }

    @Override
    public void locationServicesOFF() {
    }

    @Override
    public void locationUpdate(Location currentLocation) {
    }

    /**
     * Shows the overlay found in the host activity together with its progress_dialog_circle
     * spinner, and does nothing if the activity or the overlay is absent.
     */
    public void showLoadingProgressDialog(Context context) {
        controlLoadingProgress(View.VISIBLE, new int[]{R.id.progress_dialog_circle});
    }

    public void dismissProgressDialog() {
        controlLoadingProgress(View.GONE, new int[]{R.id.progress_dialog_circle});
    }

    /**
     * setView is applied first to the custom_loading_layout container and then to each id in
     * spinnerIds, which callers pass only for views inside that container. Because the overlay is
     * looked up through getActivity(), it must belong to the host activity's layout, not to this
     * fragment's.
     */
    private void controlLoadingProgress(int setView, int[] spinnerIds) {


        if (getActivity() != null && getActivity().findViewById(R.id.custom_loading_layout) != null) {
            View layout = getActivity().findViewById(R.id.custom_loading_layout);

            if (layout != null) {
                layout.setVisibility(setView);
                for (int i = 0; i < spinnerIds.length; i++) {
                    layout.findViewById(spinnerIds[i]).setVisibility(setView);
                }
            }
        }
    }
}
