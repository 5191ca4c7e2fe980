/*
 * Read-only Serializable app status: run mode, critical-mode message and call-to-action text, plus
 * nested AppUpdate details.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class AppCriticalStatusResponseModel implements Serializable {

    private String appRunMode;
    private String appcriticalModeMessage;
    private String appcriticalModeCTA;
    /**
     * Null until set from outside the class, since it defines no setter.
     */
    private AppUpdate appUpdate;

    public String getAppRunMode() {
        return appRunMode;
    }

    public String getAppcriticalModeMessage() {
        return appcriticalModeMessage;
    }

    public String getAppcriticalModeCTA() {
        return appcriticalModeCTA;
    }

    public AppUpdate getAppUpdate() {
        return appUpdate;
    }
}
