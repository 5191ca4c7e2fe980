/*
 * Holds a single email, set through a setter and not readable through this class.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CardUserInfo implements Serializable {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
