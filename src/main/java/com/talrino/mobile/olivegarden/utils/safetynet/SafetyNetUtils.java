package com.talrino.mobile.olivegarden.utils.safetynet;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class SafetyNetUtils {

    public static SafetyNetUtils getInstance() {
        if (safetyNetUtils == null) {
            safetyNetUtils = new SafetyNetUtils();
        }
        return safetyNetUtils;
    }

    SafetyNetUtils setResultListener(Result result) {
        this.result = result;
        return safetyNetUtils;
    }

    boolean isDeviceAllowed() {
        return isDeviceAllowed;
    }

    void setDeviceAllowed(boolean deviceAllowed) {
        isDeviceAllowed = deviceAllowed;
    }

    void checkDeviceIntegrity(Activity context) {
        if (!CommonUtils.isNetworkAvailable(context)) {
            if (result != null) {
                result.networkNotAvailable();
            }
            return;
        }
        boolean isPlayServiceAvailable = isPlayServiceAvailable(context);
        if (isPlayServiceAvailable) {
            runSafetyNetAttestation(context);
        } else {
            if (result != null) {
                result.onShouldUpdatePlayService();
            }
        }
    }

    private boolean isPlayServiceAvailable(Activity context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability
                .getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context,
                GOOGLE_PLAY_SERVICE_VERSION_CODE);
        return resultCode == ConnectionResult.SUCCESS ? true : false;
    }

    private void runSafetyNetAttestation(final Activity context) {
        String Nonce = "com.talrino.mobile.olivegarden" + System.currentTimeMillis();
        byte[] nonce = getRequestNonce(Nonce);
        if (nonce == null) {
            if (result != null) {
                result.onError("nonce null");
            }
            return;
        }
        SafetyNet.getClient(context)
                .attest(nonce, API_key)
                .addOnSuccessListener(context,
                        new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.AttestationResponse
                                                          attestationResponse) {
                                String jwsResult = attestationResponse.getJwsResult();
                                final SafetyNetResponse object = parseJsonWebSignature(jwsResult);
                                getDecision(object);
                            }
                        })
                .addOnFailureListener(context, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("exception", e.toString());
                        if (result != null) {
                            result.onError(e.toString());
                        }
                    }
                });
    }

    private void getDecision(final SafetyNetResponse safetyNetResponse) {
        if (safetyNetResponse != null) {
            boolean isRooted, isBasicIntegrity;
            isRooted = safetyNetResponse.isCtsProfileMatch();
            isBasicIntegrity = safetyNetResponse.isBasicIntegrity();
            if (isRooted || isBasicIntegrity) {
                if (result != null) {
                    result.onDeviceAllowed();
                }
            } else {
                if (result != null) {
                    result.onDeviceProhibited();
                }
            }
        } else {
            if (result != null) {
                result.onError("safetyNetResponse null");
            }
        }
    }

    private SafetyNetResponse parseJsonWebSignature(String jwsResult) {
        if (jwsResult == null) {
            return null;
        }
        final String[] jwtParts = jwsResult.split("\\.");
        if (jwtParts.length == 3) {
            final String payloadJson = new String(Base64.decode(jwtParts[1], Base64.URL_SAFE));
            return SafetyNetResponse.parse(payloadJson);
        }
        return null;
    }

    private byte[] getRequestNonce(final String data) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        final byte[] bytes = new byte[24];
        mRandom.nextBytes(bytes);
        try {
            byteStream.write(bytes);
            byteStream.write(data.getBytes());
        } catch (IOException e) {
            return null;
        }

        return byteStream.toByteArray();
    }

    public interface Result {
        void onDeviceAllowed();

        void onDeviceProhibited();

        void onShouldUpdatePlayService();

        void onError(String error);

        void networkNotAvailable();
    }

    private final Random mRandom = new SecureRandom();
    private static SafetyNetUtils safetyNetUtils;
    private static final int GOOGLE_PLAY_SERVICE_VERSION_CODE = 13000000;
    private boolean isDeviceAllowed;
    private Result result;
    private final String API_key = "YOUR_SAFETYNET_API_KEY";
}
