package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * One saved gift card: id, number, name, balance, country and owner, with mixed access.
 */
public class GiftCardListModel implements Serializable {

    /**
     * Read-only here, because no setter exists for it.
     */
    private String giftCardInfoId;
    private String giftCardNumber;
    private String giftCardName;
    /**
     * A float, so it reads 0.0 until set and carries float rounding, e.g. 0.1f is not exactly 0.1.
     */
    private float giftCardBalance;
    /**
     * Country and userId have setters only and can't be read back through this class.
     */
    private String country;
    private String userId;

    public String getGiftCardInfoId() {
        return giftCardInfoId;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public String getGiftCardName() {
        return giftCardName;
    }

    public void setGiftCardName(String giftCardName) {
        this.giftCardName = giftCardName;
    }

    public float getGiftCardBalance() {
        return giftCardBalance;
    }

    public void setGiftCardBalance(float giftCardBalance) {
        this.giftCardBalance = giftCardBalance;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
