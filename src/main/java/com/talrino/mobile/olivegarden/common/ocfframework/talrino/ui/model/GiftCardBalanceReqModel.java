package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Carries a gift card number and an origin string through setters only, with no getters.
 */
public class GiftCardBalanceReqModel implements Serializable {

    private String giftCardNumber;
    private String origin;

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
