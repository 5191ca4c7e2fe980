package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the verify password request: the token and user id of the reset link.
 */
public class VerifyResetPasswordReqModel implements Serializable {

    private String fpToken;
    private String uid;

    public void setFpToken(String fpToken) {
        this.fpToken = fpToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
