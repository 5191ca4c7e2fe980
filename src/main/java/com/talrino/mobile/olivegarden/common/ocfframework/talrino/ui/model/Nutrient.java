/*
 * One read-only nutrient entry: a name, a numeric amount as a double, and the metric text that
 * goes with that amount.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class Nutrient implements Serializable {

    private String name;
    /**
     * Defaults to 0.0 when unset, which cannot be told apart from a real zero amount.
     */
    private double value;
    private String metric;

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public String getMetric() {
        return metric;
    }
}
