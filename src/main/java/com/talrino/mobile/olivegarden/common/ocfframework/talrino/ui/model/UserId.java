package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Body of the profile and order list requests: the guest's user id.
 */
public class UserId implements Serializable {

    private String userId;

    public UserId(String userId) {
        this.userId = userId;
    }
}
