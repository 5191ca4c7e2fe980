/*
 * One state entry: a code and display name that can be read and set, and a city list that can only
 * be set.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class StateModel implements Serializable {

    private String code;
    private String state;
    private List<String> cities;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through. No getter
     * returns it.
     */
    public void setCities(List<String> cities) {
        this.cities = cities;
    }
}
