/*
 * Read-only Serializable update details: a message plus minimum and latest version strings,
 * returned exactly as stored with no parsing or comparison here.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class AppUpdate implements Serializable {

    private String updateMessage;
    private String minimumVersion;
    private String latestVersion;

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public String getLatestVersion() {
        return latestVersion;
    }
}
