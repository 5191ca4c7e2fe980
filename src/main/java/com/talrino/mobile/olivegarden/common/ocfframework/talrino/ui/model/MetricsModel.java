/*
 * Holds a single metric code as serializable state; it has a getter but no setter or constructor,
 * so the value stays null unless deserialization fills it.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class MetricsModel implements Serializable {

    private String metricCode;

    public String getMetricCode() {
        return metricCode;
    }
}
