/*
 * Extends the shared account-creation model with a text subscription and a primary email opt-in
 * for this app. Site id, notification id and user info stay in the superclass. The overrides here
 * only forward to it, so both types read and write the same values.
 */
package com.talrino.mobile.olivegarden.network.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Subscriptions;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoRegister;

/**
 *Model class to contain userInfo,siteId, Notification Id,TextSubscriptions
 */
public class CreateAccount extends com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateAccount {
    private Subscriptions emailSubscriptions;
    private Subscriptions textSubscriptions;
    private String primaryEmailOptin;

    public String getSiteId() {
        return super.getSiteId();
    }

    public void setSiteId(String siteId) {
        super.setSiteId(siteId);
    }

    public String getNotificationId() {
        return super.getNotificationId();
    }

    public void setNotificationId(String notificationId) {
        super.setNotificationId(notificationId);
    }

    public UserInfoRegister getUserInfo() {
        return super.getUserInfo();
    }

    public void setUserInfo(UserInfoRegister userInfo) {
        super.setUserInfo(userInfo);
    }

    public Subscriptions getTextSubscriptions() {
        return textSubscriptions;
    }

    public void setTextSubscriptions(Subscriptions textSubscriptions) {
        this.textSubscriptions = textSubscriptions;
    }

    /**
     * The opt-in is held as a String rather than a boolean, so whatever text the caller sets is
     * sent as given.
     */
    public void setPrimaryEmailOptin(String primaryEmailOptin) {
        this.primaryEmailOptin = primaryEmailOptin;
    }

    public String getPrimaryEmailOptin() {
        return primaryEmailOptin;
    }
}
