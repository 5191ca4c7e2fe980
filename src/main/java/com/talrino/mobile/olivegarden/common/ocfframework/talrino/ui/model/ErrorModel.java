package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Wraps one ErrorMessage; getError returns null when no error was filled.
 */
public class ErrorModel implements Serializable {

    private ErrorMessage error;

    public ErrorMessage getError() {
        return error;
    }
}
