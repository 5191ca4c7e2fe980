// Stand-in for Google Pay's IsReadyToPayRequest (play-services-wallet is not served): the readiness request as JSON.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String isReadyToPayRequestJson) {
        if (isReadyToPayRequestJson == null) {
            throw new NullPointerException("isReadyToPayRequestJson cannot be null");
        }
        return new IsReadyToPayRequest(isReadyToPayRequestJson);
    }
}
