/*
 * Read-only reply holding one status string, filled only reflectively, as by deserialization.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class ValidateTokenReponseModel implements Serializable {

    private String status;

    public String getStatus() {
        return status;
    }
}
