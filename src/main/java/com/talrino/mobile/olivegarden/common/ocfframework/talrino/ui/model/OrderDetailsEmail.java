/*
 * Serializable holder of a single email address, written only through setEmailId.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class OrderDetailsEmail implements Serializable {

    /**
     * Stays null until setEmailId is called.
     */
    private String emailId;

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
