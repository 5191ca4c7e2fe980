/*
 * Gathers one Google Pay order tender as String amounts and codes plus two blocks taken from the
 * Google Pay result, all set one by one through setters. Only transcationInfo can be read back,
 * through getTranscationInfo.
 */
package com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder;

import java.io.Serializable;

/**
 * Google Pay tender of an order submit. Amounts are formatted decimal strings; billingInfo is
 * the card info block of the Google Pay result.
 */
public class TalrinoDigitalWallet implements Serializable {

    /**
     * Amounts and codes are stored exactly as passed; nothing here parses them, checks their
     * format or ties amount, authAmount and the tip level together.
     */
    private String transType;
    private String status;
    private String sdkVersion;
    private String amount;
    private String authAmount;
    private String tipAmountCheckLevel;
    private String currencyCode;
    private String correlationId;
    private String customerLocalDate;
    /**
     * Takes the whole card Info block, so the network, the card details and the billing address
     * nested inside it travel together.
     */
    private TranscationInfo.Info billingInfo;
    /**
     * Held by reference, so a change made through getTranscationInfo, such as replacing the token
     * or description, alters this tender too.
     */
    private TranscationInfo transcationInfo;

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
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

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }

    public void setBillingInfo(TranscationInfo.Info billingInfo) {
        this.billingInfo = billingInfo;
    }

    public TranscationInfo getTranscationInfo() {
        return transcationInfo;
    }

    /**
     * Stores the reference without copying it, so the caller and this tender share one
     * TranscationInfo object.
     */
    public void setTranscationInfo(TranscationInfo transcationInfo) {
        this.transcationInfo = transcationInfo;
    }
}
