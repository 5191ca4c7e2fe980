package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the reset password request: the token and user id of the reset link, and the new password.
 */
public class ResetPasswordReqModel implements Serializable {

    private String fpToken;
    private String uid;
    private String password;

    public void setFpToken(String fpToken) {
        this.fpToken = fpToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
