/*
 * Serializable bean carrying a card payment submission. It holds a card token and CVV, amounts and
 * tax, and the billing address, card and name details, and expiry. It also holds tracking values
 * such as a correlation id and local date, and flags for default, used, temporary, accepted and
 * saving to the profile. Accessors only store and return values, with no validation or formatting,
 * so amounts travel exactly as the strings given.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CreditCardSubmitModel implements Serializable {

    private String paymentCardToken;
    /**
     * Boxed Float that starts as null. getTax unboxes it to a primitive float, so getTax throws
     * NullPointerException until setTax has been given a non-null value.
     */
    private Float tax;
    /**
     * amount, tipAmount and authAmount are strings. The class does no arithmetic on them and does
     * not check that they parse as numbers.
     */
    private String amount;
    private String tipAmount;
    private String authAmount;
    private BillingAddress billingAddress;
    private String cardAlias;
    private String cardType;
    private String nameOnCard;
    private String paymentCVV;
    private String correlationId;
    private String customerLocalDate;
    private String acceptClientType;
    private String acceptConceptCode;

    private String nickName;
    private String creditCardType;
    private String expirationMonth;
    private String expirationYear;
    /**
     * These four Boolean flags start as false, but saveCardToProfile below starts as null.
     * getSaveCardToProfile can therefore return null, and callers that unbox it must check first.
     */
    private Boolean defaultList = false;
    private Boolean used = false;
    private Boolean temporary = false;
    /**
     * isAccepted returns a primitive boolean by unboxing this field. After setAccepted(null), the
     * next isAccepted call throws NullPointerException.
     */
    private Boolean isAccepted = false;
    private Boolean saveCardToProfile;

   /**
    * Explicit no-arg constructor that leaves every field at its declared default.
    */
   public CreditCardSubmitModel() {}

    public float getTax() {
        return tax;
    }

    public void setTax(Float tax) {
        this.tax = tax;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getPaymentCardToken() {
        return paymentCardToken;
    }

    public void setPaymentCardToken(String paymentCardToken) {
        this.paymentCardToken = paymentCardToken;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }


    public String getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns the boxed Boolean, so a value set through setIsDefaultList(null) comes back as null.
     * The same holds for isUsed with setIsUsed.
     */
    public Boolean isDefaultList() {
        return defaultList;
    }

    public void setIsDefaultList(Boolean defaultList) {
        this.defaultList = defaultList;
    }

    public Boolean isUsed() {
        return used;
    }

    public void setIsUsed(Boolean used) {
        this.used = used;
    }

    /**
     * Unlike isAccepted, returns the boxed Boolean unchanged, without unboxing.
     */
    public Boolean getTemporary() {
        return temporary;
    }

    public void setTemporary(Boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(Boolean accepted) {
        isAccepted = accepted;
    }

    public String getPaymentCVV() {
        return paymentCVV;
    }

    public void setPaymentCVV(String paymentCVV) {
        this.paymentCVV = paymentCVV;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getCustomerLocalDate() {
        return customerLocalDate;
    }

    public void setCustomerLocalDate(String customerLocalDate) {
        this.customerLocalDate = customerLocalDate;
    }

    public String getAcceptClientType() {
        return acceptClientType;
    }

    public void setAcceptClientType(String acceptClientType) {
        this.acceptClientType = acceptClientType;
    }

    public String getAcceptConceptCode() {
        return acceptConceptCode;
    }

    public void setAcceptConceptCode(String acceptConceptCode) {
        this.acceptConceptCode = acceptConceptCode;
    }

    public Boolean getSaveCardToProfile() {
        return saveCardToProfile;
    }

    public void setSaveCardToProfile(Boolean saveCardToProfile) {
        this.saveCardToProfile = saveCardToProfile;
    }
}
