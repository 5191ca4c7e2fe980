package com.talrino.mobile.olivegarden.smartpay.paypal.retrofit;

/**
 * Result of a PayPal payment call. onFailure gets the error body (a String, possibly null) for a
 * non-200 answer, or the Throwable when the call failed.
 */
public interface ApiResponseListener {

    void onSuccess(String response);

    void onFailure(Object error);
}
