/*
 * One tender of a paid check: four booleans mark its kind, strings hold card, token and contact
 * details, and floats hold amount and remaining balance.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One tender of a paid mobile-pay check, kept for the confirmation screen.
 */
public class MPayPaidCardDetails implements Serializable {

    /**
     * The four kind flags are independent; nothing here keeps exactly one true, so several may be
     * true at once, or none.
     */
    private boolean creditCard;
    private boolean giftCard;
    private boolean paypal;
    private boolean googlePay;
    /**
     * Type and alias have getters and setters; nameOnCard, paymentToken, zipCode, email and amount
     * have setters only and can't be read back here.
     */
    private String type;
    private String alias;
    private String nameOnCard;
    private String paymentToken;
    /**
     * Expiry stays as text, so "07" keeps its leading zero.
     */
    private String expMonth;
    private String expYear;
    private String zipCode;
    private String email;
    /**
     * Amount and balance are floats that read 0.0 until set, and float rounding applies, e.g. 0.1f
     * is not exactly 0.1.
     */
    private float amount;
    /**
     * Set only through setBalanceAmount; it is not derived from amount, so the caller keeps the
     * two consistent.
     */
    private float balanceAmount;

    public boolean isCreditCard() {
        return creditCard;
    }

    public void setCreditCard(boolean creditCard) {
        this.creditCard = creditCard;
    }

    public boolean isGiftCard() {
        return giftCard;
    }

    public void setGiftCard(boolean giftCard) {
        this.giftCard = giftCard;
    }

    public boolean isPaypal() {
        return paypal;
    }

    public void setPaypal(boolean paypal) {
        this.paypal = paypal;
    }

    public boolean isGooglePay() {
        return googlePay;
    }

    public void setGooglePay(boolean googlePay) {
        this.googlePay = googlePay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(float balanceAmount) {
        this.balanceAmount = balanceAmount;
    }
}
