package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * Body of the call that checks whether a mobile pay code is locked.
 */
public class LockCheckRequestModel implements Serializable {

    private String paymentCode;
    private String conceptCode;

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }
}
