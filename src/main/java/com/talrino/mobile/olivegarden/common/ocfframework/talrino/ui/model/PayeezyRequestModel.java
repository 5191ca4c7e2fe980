package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Card tokenization request sent to Payeezy: the account to tokenize, the kind of token wanted
 * and the merchant it is issued for.
 */
public class PayeezyRequestModel implements Serializable {

    private String merchantId;
    private AccountModel account;
    private ReferenceToken token;

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setAccount(AccountModel account) {
        this.account = account;
    }

    public void setToken(ReferenceToken token) {
        this.token = token;
    }
}
