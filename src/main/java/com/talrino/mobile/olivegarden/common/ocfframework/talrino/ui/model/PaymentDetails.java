/*
 * Write-only serializable tender. Every field has a setter and none a getter, so the object is
 * only assembled and then serialized. A gift card, a credit card, a vaulted card, a PayPal payment
 * and a digital wallet can all be set side by side, and nothing here limits them to one.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment;

import java.io.Serializable;

/**
 * One tender of a submitted order or check payment. Amounts are kept as text, as the service
 * expects them.
 */
public class PaymentDetails implements Serializable {

    private String userId;
    private String transType;
    private String status;
    /**
     * A text flag, not a boolean; the string is passed through unchanged.
     */
    private String makePayment;
    /**
     * Amounts are strings, so the caller chooses the format: String.valueOf(12.5) gives "12.5",
     * while String.format("%.2f", 12.5) gives "12.50".
     */
    private String amount;
    private String authAmount;
    private String tipAmount;
    private String authTransID;
    private String validateBillingAddress;
    private String acceptClientType;
    /**
     * Primitive flags default to false, so a tender built without these setters reads as not on
     * file and not the default card.
     */
    private boolean cardOnFile;
    private boolean defaultCard;
    private GiftCardSubmitModel giftCard;
    /**
     * Both card fields share the CreditCardSubmitModel type; a card passed to setCreditCard lands
     * in creditCard and one passed to setVaultedCard in vaultedCard.
     */
    private CreditCardSubmitModel creditCard;
    private CreditCardSubmitModel vaultedCard;
    private PayPalPayment payPalPayment;
    private TalrinoDigitalWallet talrinoDigitalWallet;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMakePayment(String makePayment) {
        this.makePayment = makePayment;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setAuthTransID(String authTransID) {
        this.authTransID = authTransID;
    }

    public void setValidateBillingAddress(String validateBillingAddress) {
        this.validateBillingAddress = validateBillingAddress;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    public void setCardOnFile(boolean cardOnFile) {
        this.cardOnFile = cardOnFile;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    public void setGiftCard(GiftCardSubmitModel giftCard) {
        this.giftCard = giftCard;
    }

    public void setCreditCard(CreditCardSubmitModel creditCard) {
        this.creditCard = creditCard;
    }

    public void setVaultedCard(CreditCardSubmitModel vaultedCard) {
        this.vaultedCard = vaultedCard;
    }

    public void setPayPalPayment(PayPalPayment payPalPayment) {
        this.payPalPayment = payPalPayment;
    }

    public void setTalrinoDigitalWallet(TalrinoDigitalWallet talrinoDigitalWallet) {
        this.talrinoDigitalWallet = talrinoDigitalWallet;
    }
}
