/*
 * Codes repeat across groups, so getValue alone doesn't identify a setting: LANGUAGE_ENGLISH and
 * GEO_ALLOW both give 1.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.config;

public enum Permissions {

    PERMISSION_NOT_SET(0),
    LANGUAGE_ENGLISH(1),
    LANGUAGE_SPANISH(2),
    NOTIFICATION_ALLOW(1),
    NOTIFICATION_DONT_ALLOW(2),
    GEO_ALLOW(1),
    GEO_DONT_ALLOW(2)
    ;

    private int defaultValue = 0;

    Permissions(int i) {
        defaultValue = i;
    }
    public int getValue() {
        return defaultValue;
    }

}
