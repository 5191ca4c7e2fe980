/*
 * Holds the top-level fields of a Google Pay payment result: the payer email, the payment method
 * data as a TranscationInfo, and the API version pair, with plain getters and setters and no
 * checks.
 */
package com.talrino.mobile.olivegarden.smartpay.googlepay.model;

import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TranscationInfo;

public class GooglePayResponse {

    private String email;

    private TranscationInfo paymentMethodData;

    /**
     * Version numbers are kept as strings, not ints, so a caller must parse them before any
     * numeric comparison.
     */
    private String apiVersionMinor;

    private String apiVersion;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public TranscationInfo getPaymentMethodData() {
        return paymentMethodData;
    }

    public void setPaymentMethodData(TranscationInfo paymentMethodData) {
        this.paymentMethodData = paymentMethodData;
    }

    public String getApiVersionMinor() {
        return apiVersionMinor;
    }

    public void setApiVersionMinor(String apiVersionMinor) {
        this.apiVersionMinor = apiVersionMinor;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }
}
