/*
 * Collects, through four setters and no getters, the user id, action, gift card id and gift card
 * number; any setter not called leaves its field null, and the object carries that null as is.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class RemoveGiftCardModel implements Serializable {

    private String userId;
    private String action;
    private String giftCardId;
    private String giftCardNumber;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setGiftCardId(String giftCardId) {
        this.giftCardId = giftCardId;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }
}
