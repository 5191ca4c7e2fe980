/*
 * Checks device integrity through the SafetyNet attestation API and reports the outcome to one
 * Result listener. Callers take the shared instance, set the listener, then call
 * checkDeviceIntegrity with an Activity. That call checks the network and Play services, builds a
 * random nonce and requests an attestation. On success the returned JWS must pass a certificate
 * chain and signature check before a decision is made. The nonce sent is kept in requestNonce for
 * matching against the payload, so a second call before the first answers makes the first response
 * fail the match.
 */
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SafetyNetUtils {

    /**
     * Lazily creates one process-wide instance, so the listener and nonce it holds are shared by
     * all callers.
     */
    public static SafetyNetUtils getInstance() {
        if (safetyNetUtils == null) {
            safetyNetUtils = new SafetyNetUtils();
        }
        return safetyNetUtils;
    }

    /**
     * Returns the static instance rather than this, for chaining after getInstance(); the new
     * listener replaces any earlier one.
     */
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

    /**
     * Reports networkNotAvailable when offline and onShouldUpdatePlayService when Play services
     * fail the version check; attestation starts only when both checks pass.
     */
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
        // GOOGLE_PLAY_SERVICE_VERSION_CODE is passed as the minimum Play services version, so any
        // result other than SUCCESS counts as unavailable, including an installed but older
        // version.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context,
                GOOGLE_PLAY_SERVICE_VERSION_CODE);
        return resultCode == ConnectionResult.SUCCESS ? true : false;
    }

    private void runSafetyNetAttestation(final Activity context) {
        // The package name plus the current time in milliseconds; getRequestNonce prefixes it with
        // 24 random bytes, so two calls in the same millisecond still send different nonces.
        String Nonce = "com.talrino.mobile.olivegarden" + System.currentTimeMillis();
        byte[] nonce = getRequestNonce(Nonce);
        if (nonce == null) {
            if (result != null) {
                result.onError("nonce null");
            }
            return;
        }
        // Kept in the same Base64 form, without line breaks, that getDecision compares the
        // payload's nonce against.
        requestNonce = Base64.encodeToString(nonce, Base64.NO_WRAP);
        // Both listeners are bound to the activity, so neither is called once that activity has
        // stopped.
        SafetyNet.getClient(context)
                .attest(nonce, API_key)
                .addOnSuccessListener(context,
                        new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                            @Override
                            public void onSuccess(SafetyNetApi.AttestationResponse
                                                          attestationResponse) {
                                String jwsResult = attestationResponse.getJwsResult();
                                // parseJsonWebSignature returns null for a missing, malformed or
                                // unverified token, and getDecision reports null through onError.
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

    /**
     * Only a payload that carries the nonce of this request and whose signature checks out is
     * decided on; any other payload is an error.
     */
    private void getDecision(final SafetyNetResponse safetyNetResponse) {
        if (safetyNetResponse != null && safetyNetResponse.getNonce().equals(requestNonce)) {
            boolean isRooted, isBasicIntegrity;
            isRooted = safetyNetResponse.isCtsProfileMatch();
            isBasicIntegrity = safetyNetResponse.isBasicIntegrity();
            // Allowed when either ctsProfileMatch or basicIntegrity is true; prohibited only when
            // both are false.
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
        // A compact JWS is a header, a payload and a signature joined by dots, so any other part
        // count is rejected.
        final String[] jwtParts = jwsResult.split("\\.");
        if (jwtParts.length == 3 && isSignedByAttestationService(jwtParts)) {
            // The payload is decoded only after the signature check has passed.
            final String payloadJson = new String(Base64.decode(jwtParts[1], Base64.URL_SAFE));
            return SafetyNetResponse.parse(payloadJson);
        }
        return null;
    }

    /**
     * The JWS must be signed by the first certificate of its x5c header, issued to
     * attest.android.com and chained to a certificate authority that this device trusts.
     */
    private boolean isSignedByAttestationService(String[] jwtParts) {
        try {
            // The header must carry an x5c array of Base64 DER certificates; a missing key, bad
            // encoding or parse error throws and is caught below as false.
            JSONObject header = new JSONObject(new String(Base64.decode(jwtParts[0], Base64.URL_SAFE)));
            JSONArray x5c = header.getJSONArray("x5c");
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate[] chain = new X509Certificate[x5c.length()];
            for (int i = 0; i < chain.length; i++) {
                chain[i] = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(Base64.decode(x5c.getString(i), Base64.DEFAULT)));
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the platform's default trusted CAs.
            // checkServerTrusted then throws if the chain does not lead to one of them, which also
            // ends in false.
            trustManagerFactory.init((KeyStore) null);
            ((X509TrustManager) trustManagerFactory.getTrustManagers()[0]).checkServerTrusted(chain, "RSA");
            if (!chain[0].getSubjectX500Principal().getName().contains("CN=attest.android.com")) {
                return false;
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(chain[0]);
            // The signed input is the first two Base64url segments joined by a dot exactly as they
            // arrived, not their decoded contents.
            signature.update((jwtParts[0] + "." + jwtParts[1]).getBytes());
            return signature.verify(Base64.decode(jwtParts[2], Base64.URL_SAFE));
        } catch (Exception e) {
            Log.e("exception", e.toString());
            return false;
        }
    }

    /**
     * Builds 24 bytes from SecureRandom followed by the bytes of data in the platform default
     * charset. An IOException from the byte stream yields null, which the caller reports as an
     * error.
     */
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

    /**
     * At most one of these is called per checkDeviceIntegrity call, and none when no listener has
     * been set.
     */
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
    /**
     * Base64 form of the nonce last sent; each attestation overwrites it, so a response to an
     * earlier request no longer matches.
     */
    private String requestNonce;
    private final String API_key = "YOUR_SAFETYNET_API_KEY";
}
