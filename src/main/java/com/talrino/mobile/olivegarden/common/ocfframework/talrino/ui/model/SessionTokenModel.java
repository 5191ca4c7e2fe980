/*
 * Holds a session token with its correlation and customer ids, read-only through getters and each
 * null until filled by means outside this class.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class SessionTokenModel implements Serializable {

    private String sessionToken;
    private String correlationID;
    private String customerID;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public String getCustomerID() {
        return customerID;
    }
}
