package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Pairs a Card with a BillingAddress through setters only; CorsModel nests this class as its
 * account.
 */
public class CorsAccount implements Serializable {

    private Card card;
    private BillingAddress billingAddress;

    public void setCard(Card card) {
        this.card = card;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }
}
