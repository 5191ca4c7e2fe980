/*
 * Realm-persistable pair of a fault code and a fault description, linked from ErrorMessage. Both
 * start as null and change only through their setters.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import io.realm.RealmObject;

public class FaultModel extends RealmObject {
    private String faultCode;
    private String faultDescription;

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getFaultDescription() {
        return faultDescription;
    }

    public void setFaultDescription(String faultDescription) {
        this.faultDescription = faultDescription;
    }
}
