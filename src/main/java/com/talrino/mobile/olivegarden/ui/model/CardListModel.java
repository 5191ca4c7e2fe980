/*
 * Plain holder of two card lists with getters and setters, shaped for conversion to and from JSON.
 */
package com.talrino.mobile.olivegarden.ui.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;

import java.io.Serializable;
import java.util.List;

/**
 * The cards a guest added for this session, stored as JSON in the TEMPORARY_CREDITCARD and
 * TEMPORARY_GIFTCARD preferences.
 */
public class CardListModel implements Serializable {

    /**
     * Both lists are null until set. The setters keep the caller's list object itself, so later
     * changes to that list show through the getters.
     */
    private List<CreditCardSubmitModel> creditCardList;
    private List<GiftCardListModel> giftcardList;

    public List<CreditCardSubmitModel> getCreditCardList() {
        return creditCardList;
    }

    public void setCreditCardList(List<CreditCardSubmitModel> creditCardList) {
        this.creditCardList = creditCardList;
    }

    public List<GiftCardListModel> getGiftcardList() {
        return giftcardList;
    }

    public void setGiftcardList(List<GiftCardListModel> giftcardList) {
        this.giftcardList = giftcardList;
    }
}
