/*
 * Holds one string under the property name Android, read and written by its accessors.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

public class GoogleApi {

    private String Android;

    public String getAndroid() {
        return Android;
    }

    public void setAndroid(String android) {
        Android = android;
    }
}
