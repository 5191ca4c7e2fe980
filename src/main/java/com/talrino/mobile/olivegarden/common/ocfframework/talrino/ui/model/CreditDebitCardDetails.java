package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Groups a user id, a CardUserInfo holding the email, and a Transaction for a card payment, all
 * set through setters with no getters.
 */
public class CreditDebitCardDetails implements Serializable {

    private String userId;
    private CardUserInfo userInfo;
    private Transaction transaction;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(CardUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
