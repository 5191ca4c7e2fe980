/*
 * Read-only answer holding a message and a payment token, either of which may be null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CorpResponse implements Serializable {

    private String message;
    private String paymentToken;

    public String getMessage() {
        return message;
    }

    public String getPaymentToken() {
        return paymentToken;
    }
}
