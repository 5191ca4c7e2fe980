package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Gift-card payment data set field by field through setters, with no getters.
 */
public class GiftCardSubmitModel implements Serializable {

    private String giftCardNumber;
    private String giftCardType;
    /**
     * Amount, auth amount and tip are strings, so the caller decides their number format; nothing
     * here parses, checks or compares them.
     */
    private String amount;
    private String authAmount;
    private String tipAmount;
    /**
     * Held as given, with no check that it is present or unique.
     */
    private String correlationId;
    private String customerLocalDate;

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public void setGiftCardType(String giftCardType) {
        this.giftCardType = giftCardType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }
}
