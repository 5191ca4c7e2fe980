/*
 * Exposes a single read-only condiment string.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CondimentInfo implements Serializable {

    private String condiment;

    public String getCondiment() {
        return condiment;
    }
}
