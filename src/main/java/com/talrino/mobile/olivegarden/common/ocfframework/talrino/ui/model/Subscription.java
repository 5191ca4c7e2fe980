package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * status holds the same "P"/"U" codes as Subscriptions.
 */
public class Subscription implements Serializable {

    private String status;

    /**
     * true gives "P", false gives "U".
     */
    public void setStatus(boolean status) {
        this.status = status ? "P" : "U";
    }
}
