package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Pairs a user id with a UserInfoFavReq through setters; neither can be read back here.
 */
public class FavoriteReq implements Serializable {

    private String userId;
    private UserInfoFavReq userInfo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfo(UserInfoFavReq userInfo) {
        this.userInfo = userInfo;
    }
}
