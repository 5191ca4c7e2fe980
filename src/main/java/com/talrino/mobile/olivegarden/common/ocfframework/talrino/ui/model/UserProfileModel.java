/*
 * Guest profile envelope around a UserInfoModel. userId and userInfo can be read and set,
 * allowMobilePay can only be read, and email, channel and the subscription fields can only be set.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UserProfileModel implements Serializable {

    private String userId;
    private String email;
    private UserInfoModel userInfo;
    /**
     * Primitive with no setter, so it stays false unless filled reflectively.
     */
    private boolean allowMobilePay;
    private String channel;
    /**
     * subscriptionFor and secondarySubscriptions are plain strings, while the email and text
     * subscriptions are Subscriptions objects. Each is stored as given, with no check that they
     * agree.
     */
    private String subscriptionFor;
    private String secondarySubscriptions;
    private Subscriptions emailSubscriptions;
    private Subscriptions textSubscriptions;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isAllowMobilePay() {
        return allowMobilePay;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubscriptionFor(String subscriptionFor) {
        this.subscriptionFor = subscriptionFor;
    }

    public void setSecondarySubscriptions(String secondarySubscriptions) {
        this.secondarySubscriptions = secondarySubscriptions;
    }

    public void setEmailSubscriptions(Subscriptions emailSubscriptions) {
        this.emailSubscriptions = emailSubscriptions;
    }

    public void setTextSubscriptions(Subscriptions textSubscriptions) {
        this.textSubscriptions = textSubscriptions;
    }
}
