/*
 * Carries an email and a same-business-day flag, through setters only, so its values can't be read
 * back through this class.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CancelWebAHead implements Serializable {

    private String email;
    /**
     * A primitive, so it stays false until the setter is called.
     */
    private boolean includeAllStatusForSameBusinessDay;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIncludeAllStatusForSameBusinessDay(boolean includeAllStatusForSameBusinessDay) {
        this.includeAllStatusForSameBusinessDay = includeAllStatusForSameBusinessDay;
    }
}
