/*
 * Holds the four String fields of the PayPal nonce block, each written through its own setter and
 * none read back through this class.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * The Braintree PayPal account nonce sent with a mobile pay PayPal payment.
 */
public class PaypalTransactionInfo implements Serializable {

    private String type;
    /**
     * Stored as given, with no format check.
     */
    private String nonce;
    private String payerId;
    private String correlationId;

    public void setType(String type) {
        this.type = type;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }
}
