package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Wraps one email, fixed once at construction because there is no setter.
 */
public class Email implements Serializable {

    private String email;

    public Email(String email) {
        this.email = email;
    }
}
