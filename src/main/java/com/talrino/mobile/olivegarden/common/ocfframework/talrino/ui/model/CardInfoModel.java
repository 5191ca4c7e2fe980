package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Read-only view of one card payment, with the requested amount and tip and the approved amount
 * and tip, plus token, user and wallet type.
 */
public class CardInfoModel implements Serializable {

    private String type;
    private String cardNumber;
    private String paymentToken;
    private String userId;
    private String walletType;
    /**
     * Amount and tip are boxed, so they are null when absent, and unboxing them into a double then
     * throws a NullPointerException.
     */
    private Double amount;
    private Double tipAmount;
    /**
     * The approved values are primitives, so an absent value reads as 0.0 rather than null.
     */
    private double approvedAmount;
    private double approvedTipAmount;

    public String getType() {
        return type;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getWalletType() {
        return walletType;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getTipAmount() {
        return tipAmount;
    }

    public double getApprovedAmount() {
        return approvedAmount;
    }

    public double getApprovedTipAmount() {
        return approvedTipAmount;
    }
}
