/*
 * Has the same four fields as WAHeadQuote: low, high and exact times as strings, plus units. Here,
 * though, units can be set and not read, while the times have both getters and setters.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class WaitlistQuote implements Serializable {

    private String lowTime;
    private String highTime;
    private String exactTime;
    private String units;

    public String getLowTime() {
        return lowTime;
    }

    public void setLowTime(String lowTime) {
        this.lowTime = lowTime;
    }

    public String getHighTime() {
        return highTime;
    }

    public void setHighTime(String highTime) {
        this.highTime = highTime;
    }

    public String getExactTime() {
        return exactTime;
    }

    public void setExactTime(String exactTime) {
        this.exactTime = exactTime;
    }

    /**
     * Write-only; no getter for units exists in this class.
     */
    public void setUnits(String units) {
        this.units = units;
    }
}
