package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.Map;

public class AccountModel implements Serializable {

    private String type;
    private PaypalModel paypal;
    /** The card block of a Payeezy token request, as CommonUtils.generatePayeezyRequestPayload builds it. */
    private Map<String, Object> credit;

    public void setType(String type) {
        this.type = type;
    }

    public void setPaypal(PaypalModel paypal) {
        this.paypal = paypal;
    }
}
