package com.talrino.mobile.olivegarden.utils.safetynet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verdicts of a SafetyNet attestation, read from the JSON payload of the JWS result.
 */
public class SafetyNetResponse {

    private boolean ctsProfileMatch;
    private boolean basicIntegrity;
    private String nonce;

    /**
     * Returns null when the payload is not JSON. A missing verdict counts as false.
     */
    public static SafetyNetResponse parse(String payloadJson) {
        try {
            JSONObject root = new JSONObject(payloadJson);
            SafetyNetResponse response = new SafetyNetResponse();
            response.ctsProfileMatch = root.optBoolean("ctsProfileMatch");
            response.basicIntegrity = root.optBoolean("basicIntegrity");
            response.nonce = root.optString("nonce");
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    public String getNonce() {
        return nonce;
    }
}
