/*
 * Card data: type, name, number, origin, balance and validity, all stored as plain values.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

public class CardModel {

    public enum TYPE {
        CreditCard, GiftCard
    }

    /**
     * type is a free String. setType accepts any value, and nothing ties it to the TYPE constants.
     */
    protected String type;
    protected String cardName;
    protected String giftCardNumber; // Card Number
    protected String origin;
    protected String balance;
    protected boolean isValid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * The card number is read and written under the name cardNumber but is stored in
     * giftCardNumber.
     */
    public String getCardNumber() {
        return giftCardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.giftCardNumber = cardNumber;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    /**
     * The boolean field is boxed on read and unboxed on write, so setIsValid(null) throws a
     * NullPointerException.
     */
    public Boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(Boolean value) {
        this.isValid = value;
    }
}
