package com.talrino.mobile.olivegarden.ui.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;

import java.io.Serializable;

/**
 * One entry of the payment card list: a credit card or a gift card, with its selection and
 * highlight state on screen.
 */
public class PaymentBothCardModel implements Serializable {

    private CreditCardSubmitModel ccModel;
    private GiftCardListModel gcModel;
    private boolean creditCard;
    private boolean giftCard;
    private boolean selected;
    private boolean highlighted;

    public CreditCardSubmitModel getCcModel() {
        return ccModel;
    }

    public void setCcModel(CreditCardSubmitModel ccModel) {
        this.ccModel = ccModel;
    }

    public GiftCardListModel getGcModel() {
        return gcModel;
    }

    public void setGcModel(GiftCardListModel gcModel) {
        this.gcModel = gcModel;
    }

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

    /**
     * True for the placeholder entry that holds neither a credit card nor a gift card.
     */
    public boolean isDefault() {
        return !creditCard && !giftCard;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
