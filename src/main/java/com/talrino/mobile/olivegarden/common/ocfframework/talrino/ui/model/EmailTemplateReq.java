package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Pairs an email id with a check number, both set through setters and not readable through this
 * class.
 */
public class EmailTemplateReq implements Serializable {

    private String emailId;
    private String checkNumber;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setCheckNumber(String checkNumber) {
        this.checkNumber = checkNumber;
    }
}
