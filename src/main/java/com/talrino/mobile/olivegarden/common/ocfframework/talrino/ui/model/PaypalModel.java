/*
 * Write-only pair of a PayPal payer id and a nonce; with no getters, the values leave this object
 * only through serialization.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class PaypalModel implements Serializable {

    private String payerId;
    private String nonce;

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
