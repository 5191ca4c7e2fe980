/*
 * Write-only serializable holder that pairs a wallet payment with a gift card for one mobile-pay
 * payment. The two setters are independent, and nothing in the class requires either value to be
 * present.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWalletMobilePay;

import java.io.Serializable;

public class MobilePayGooglePayPaymentDetails implements Serializable {

    private TalrinoDigitalWalletMobilePay talrinoDigitalWallet;
    /**
     * May be left null when only the wallet pays, because no setter depends on the other.
     */
    private GiftCardSubmitModel giftCard;

    public void setTalrinoDigitalWallet(TalrinoDigitalWalletMobilePay talrinoDigitalWallet) {
        this.talrinoDigitalWallet = talrinoDigitalWallet;
    }

    public void setGiftCard(GiftCardSubmitModel giftCard) {
        this.giftCard = giftCard;
    }
}
