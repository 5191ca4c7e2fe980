/*
 * Holds a login string set by callers; there is no getter, so the value is only ever written.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class VerifyGuestReqModel implements Serializable {

    private String login;

    public void setLogin(String login) {
        this.login = login;
    }
}
