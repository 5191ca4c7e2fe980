package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the relink account request: the existing account's sign-in and the social account to link.
 */
public class UserProfile implements Serializable {

    private UserInfoRegister userInfo;

    public void setUserInfo(UserInfoRegister userInfo) {
        this.userInfo = userInfo;
    }
}
