/*
 * Top of a nested request built with setters: a token type plus a CorsAccount, which in turn holds
 * the Card and billing address.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CorsModel implements Serializable {

    private String paymentTokenType;
    private CorsAccount account;

    public void setPaymentTokenType(String paymentTokenType) {
        this.paymentTokenType = paymentTokenType;
    }

    public void setAccount(CorsAccount account) {
        this.account = account;
    }
}
