/*
 * Write-only request body of an email, an app-request flag and a MobilePayPaypalPaymentDetails
 * list. It has the same shape as SubmitMobilePayModel, and nothing in the class reads the values
 * back.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class SubmitMobilePayPaypalModel implements Serializable {

    private String emailId;
    /**
     * Primitive flag, so it is false when setAppRequest is never called.
     */
    private boolean appRequest;
    private List<MobilePayPaypalPaymentDetails> paymentDetails;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setAppRequest(boolean appRequest) {
        this.appRequest = appRequest;
    }

    public void setPaymentDetails(List<MobilePayPaypalPaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }
}
