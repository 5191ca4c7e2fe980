/*
 * Pairs a user id with a UserInfoForFavMenu and has setters but no getters, so its values can be
 * read back only through its fields, as serialization does.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class ProfileForFavMenu implements Serializable {

    private String userId;
    private UserInfoForFavMenu userInfo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(UserInfoForFavMenu userInfo) {
        this.userInfo = userInfo;
    }
}
