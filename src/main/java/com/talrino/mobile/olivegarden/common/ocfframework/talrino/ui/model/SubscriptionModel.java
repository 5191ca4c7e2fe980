/*
 * Read-only holder of one concept code. It has no setter, so it is filled only reflectively.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class SubscriptionModel implements Serializable {

    private String conceptCode;

    public String getConceptCode() {
        return conceptCode;
    }
}
