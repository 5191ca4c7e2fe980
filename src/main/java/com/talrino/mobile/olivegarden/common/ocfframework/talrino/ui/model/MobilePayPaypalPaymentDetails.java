/*
 * Write-only serializable holder that pairs a PayPal mobile-pay payment with a gift card. Each
 * setter only stores its argument, and nothing checks that either value is present.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalMobilePayPayment;

import java.io.Serializable;

public class MobilePayPaypalPaymentDetails implements Serializable {

    private PaypalMobilePayPayment paypalMobilePayPayment;
    private GiftCardSubmitModel giftCard;

    public void setPaypalMobilePayPayment(PaypalMobilePayPayment paypalMobilePayPayment) {
        this.paypalMobilePayPayment = paypalMobilePayPayment;
    }

    public void setGiftCard(GiftCardSubmitModel giftCard) {
        this.giftCard = giftCard;
    }
}
