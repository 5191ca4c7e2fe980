/*
 * Read-only record of one payment: its type, source system, amount, tip and card details.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One payment already applied to an order or a check.
 */
public class PaymentInfoModel implements Serializable {

    private String type;
    private String sourceSystem;
    /**
     * The amount is a double but the tip a float. Adding them widens the float, so a 0.1f tip adds
     * 0.10000000149011612 rather than 0.1.
     */
    private double amount;
    private float tipAmount;
    private CardInfoModel cardInfo;

    public String getType() {
        return type;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public double getAmount() {
        return amount;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    /**
     * May be null, so callers must check it before reading card fields.
     */
    public CardInfoModel getCardInfo() {
        return cardInfo;
    }
}
