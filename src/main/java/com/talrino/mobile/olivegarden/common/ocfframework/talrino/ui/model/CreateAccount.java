/*
 * Account-creation data: a site id, a notification id and a UserInfoRegister with the user's
 * details, each with a getter and a setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CreateAccount implements Serializable {

    private String siteId;
    private String notificationId;
    /**
     * Held by reference, so changing the object after setUserInfo also changes what getUserInfo
     * returns.
     */
    private UserInfoRegister userInfo;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public UserInfoRegister getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoRegister userInfo) {
        this.userInfo = userInfo;
    }
}
