package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Wraps one email id given at construction and replaceable through the setter; it has no getter.
 */
public class EmailId implements Serializable {

    private String emailId;

    public EmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
