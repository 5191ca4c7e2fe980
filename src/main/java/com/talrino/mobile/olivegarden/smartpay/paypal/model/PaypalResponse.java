/*
 * Holds the authorisation reply, mostly read-only: only the token and the expiry month and year
 * also have setters, so those three can be replaced after the object is built.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorMessage;

import java.io.Serializable;

/**
 * Reply of the PayPal authorisation call. authStatus is "APPROVED" on success; otherwise
 * errorResponse carries the fault.
 */
public class PaypalResponse implements Serializable {

    private String authStatus;
    /**
     * fdAuthorizationId and authStatus have getters only, so their values come solely from how the
     * object is filled, never from a setter.
     */
    private String fdAuthorizationId;
    private String paypalToken;
    /**
     * Expiry month and year are Strings, like the expiry fields of PayPalPayment.
     */
    private String expiryMonth;
    private String expiryYear;
    private ErrorMessage errorResponse;

    public String getAuthStatus() {
        return authStatus;
    }

    public String getFdAuthorizationId() {
        return fdAuthorizationId;
    }

    public String getPaypalToken() {
        return paypalToken;
    }

    public void setPaypalToken(String paypalToken) {
        this.paypalToken = paypalToken;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public ErrorMessage getErrorResponse() {
        return errorResponse;
    }
}
