package com.talrino.mobile.olivegarden.utils.safetynet;

import android.app.Activity;
import android.util.Log;

import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Runs the SafetyNet attestation of SafetyNetUtils from the screens. A device that passed is not
 * checked again in this process; a device that fails gets the rooted-device dialog, which closes
 * the app. Without network or Play services nothing is decided and the next screen tries again.
 */
public class SafetyNetHelper {

    private static final String TAG = "SafetyNetHelper";
    private static boolean isChecking = false;

    private SafetyNetHelper() {
    }

    public static void checkDeviceIntegrity(final Activity activity) {
        final SafetyNetUtils safetyNetUtils = SafetyNetUtils.getInstance();
        if (activity == null || isChecking || safetyNetUtils.isDeviceAllowed()) {
            return;
        }
        isChecking = true;
        safetyNetUtils.setResultListener(new SafetyNetUtils.Result() {
            @Override
            public void onDeviceAllowed() {
                isChecking = false;
                safetyNetUtils.setDeviceAllowed(true);
            }

            @Override
            public void onDeviceProhibited() {
                isChecking = false;
                if (!activity.isFinishing()) {
                    CommonUtils.showDialogDeviceRooted(activity);
                }
            }

            @Override
            public void onShouldUpdatePlayService() {
                isChecking = false;
                Log.d(TAG, "Google Play services missing or out of date, device not attested");
            }

            @Override
            public void onError(String error) {
                isChecking = false;
                Log.e(TAG, "Attestation failed: " + error);
            }

            @Override
            public void networkNotAvailable() {
                isChecking = false;
            }
        }).checkDeviceIntegrity(activity);
    }
}
