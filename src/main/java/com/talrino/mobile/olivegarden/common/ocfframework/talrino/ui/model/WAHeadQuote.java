/*
 * Holds four text fields of a quote: the low, high and exact times plus their unit label. The
 * times stay strings, so callers parse them themselves, and units has a getter but no setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Quoted wait, times in the given units.
 */
public class WAHeadQuote implements Serializable {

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
     * Readable only; nothing in this class assigns units.
     */
    public String getUnits() {
        return units;
    }
}
