/*
 * Guest profile record that mixes readable and settable fields. The lists of phones, preferred
 * restaurants, favorite menus, subscriptions and cards, plus dateOfBirth, defaultPhoneId and
 * defaultCreditCardPaymentToken, have only getters. They are therefore filled reflectively, as by
 * deserialization, and are null when absent. Email, name, security and gift cards can be both read
 * and set.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * The guest's profile. newEmail, password and phone are only sent, in update requests.
 */
public class UserInfoModel implements Serializable {

    private String email;
    private String newEmail;
    private String password;
    private NameModel name;
    private String dateOfBirth;
    private PhoneModel phone;
    private List<PhoneModel> phones;
    /**
     * The default phone is named by this separate string, not by a flag on each PhoneModel, and
     * nothing in this class matches it against phones.
     */
    private String defaultPhoneId;
    private SecurityModel security;
    private List<PreferredRestaurantModel> preferredRestaurant;
    private List<UserInfoFavoriteMenu> favoriteMenus;
    private List<SubscriptionModel> subscriptions;
    private List<CreditCardSubmitModel> cardsList;
    /**
     * Likewise, the default card is named only by this token, and no method here links it to an
     * entry of cardsList.
     */
    private String defaultCreditCardPaymentToken;
    private List<GiftCardListModel> giftCards;
    private boolean gcLimitExceeded;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public NameModel getName() {
        return name;
    }

    public void setName(NameModel name) {
        this.name = name;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setPhone(PhoneModel phone) {
        this.phone = phone;
    }

    public List<PhoneModel> getPhones() {
        return phones;
    }

    public String getDefaultPhoneId() {
        return defaultPhoneId;
    }

    public SecurityModel getSecurity() {
        return security;
    }

    public void setSecurity(SecurityModel security) {
        this.security = security;
    }

    public List<PreferredRestaurantModel> getPreferredRestaurant() {
        return preferredRestaurant;
    }

    public List<UserInfoFavoriteMenu> getFavoriteMenus() {
        return favoriteMenus;
    }

    public List<SubscriptionModel> getSubscriptions() {
        return subscriptions;
    }

    public List<CreditCardSubmitModel> getCardsList() {
        return cardsList;
    }

    public String getDefaultCreditCardPaymentToken() {
        return defaultCreditCardPaymentToken;
    }

    public List<GiftCardListModel> getGiftCards() {
        return giftCards;
    }

    /**
     * Replaces the whole gift card list reference, and passing null clears it.
     */
    public void setGiftCards(List<GiftCardListModel> giftCards) {
        this.giftCards = giftCards;
    }

    /**
     * Returns gcLimitExceeded, which is false when no value was ever filled, since it has no
     * setter.
     */
    public boolean isGCLimitExceeded() {
        return gcLimitExceeded;
    }
}
