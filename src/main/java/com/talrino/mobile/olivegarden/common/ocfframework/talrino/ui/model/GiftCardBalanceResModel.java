/*
 * Carries a gift card balance result: the card number, a float balance, error text and flags, read
 * and written through plain accessors. Validity is derived in isValid from the stored flag and the
 * error string together.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;

public class GiftCardBalanceResModel {
    private String isErrorPresent;
    private String errorMessage;
    private String giftCardNumber;
    private float balance;
    private boolean isValid;
    private String persist;

    public String getPersist() {
        return persist;
    }

    public void setPersist(String persist) {
        this.persist = persist;
    }

    public String getIsErrorPresent() {
        return isErrorPresent;
    }

    public void setIsErrorPresent(String isErrorPresent) {
        this.isErrorPresent = isErrorPresent;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getGiftCardNumber() {
        return giftCardNumber;
    }

    public void setGiftCardNumber(String giftCardNumber) {
        this.giftCardNumber = giftCardNumber;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public boolean isValid() {
        // True when the stored flag is set; otherwise the result of CommonUtils.isEmptyTextOrNull
        // on isErrorPresent, so setValid(false) alone does not make this return false.
        return isValid ? isValid : CommonUtils.isEmptyTextOrNull(isErrorPresent) ? true : false;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }
}
