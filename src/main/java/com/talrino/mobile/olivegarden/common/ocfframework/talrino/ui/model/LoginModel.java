package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Carries an email id and a password through setters only, so neither can be read back through
 * this class.
 */
public class LoginModel implements Serializable {

    private String emailId;
    private String password;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
