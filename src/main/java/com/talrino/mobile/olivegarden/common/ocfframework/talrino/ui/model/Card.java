/*
 * Carries one payment card's details, filled field by field through setters; the class has no
 * getters, so nothing set here can be read back through it.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class Card implements Serializable {

    private String accountType;
    private String cardNumber;
    private String cardType;
    /**
     * Month and year are kept as text, so a value such as "07" keeps its leading zero and no range
     * check is made here.
     */
    private String expMonth;
    private String expYear;
    private String nameOnCard;
    /**
     * Stored as given, with no length or format check.
     */
    private String securityCode;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
