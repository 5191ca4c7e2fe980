/*
 * Holds a mobile pay PayPal tender as String amounts and codes plus two nested objects:
 * PaypalBillingInfo for the payer's details and PaypalTransactionInfo for the nonce. Every field
 * is set through its own setter and none is read back here.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * PayPal tender of a mobile pay (pay at the table) payment. Amounts are formatted decimal
 * strings.
 */
public class PaypalMobilePayPayment implements Serializable {

    private String transType;
    private String status;
    private String amount;
    private String authAmount;
    private String tipAmountCheckLevel;
    private String currencyCode;
    /**
     * authTransID is carried here but not in the Google Pay mobile pay tender, which carries
     * sdkVersion instead.
     */
    private String authTransID;
    private String correlationId;
    private String customerLocalDate;
    /**
     * Both nested blocks are held by reference, so later changes to the PaypalBillingInfo or
     * PaypalTransactionInfo passed in are seen here too.
     */
    private PaypalBillingInfo billingInfo;
    private PaypalTransactionInfo transcationInfo;

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public void setTipAmountCheckLevel(String tipAmountCheckLevel) {
        this.tipAmountCheckLevel = tipAmountCheckLevel;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setAuthTransID(String authTransID) {
        this.authTransID = authTransID;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }

    public void setBillingInfo(PaypalBillingInfo billingInfo) {
        this.billingInfo = billingInfo;
    }

    public void setTranscationInfo(PaypalTransactionInfo transcationInfo) {
        this.transcationInfo = transcationInfo;
    }
}
