package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Carries a social email and social UID, set through setters and not readable here.
 */
public class LoginWithSocialModel implements Serializable {

    private String socialEmail;
    private String socialUID;

    public void setSocialEmail(String socialEmail) {
        this.socialEmail = socialEmail;
    }

    public void setSocialUID(String socialUID) {
        this.socialUID = socialUID;
    }
}
