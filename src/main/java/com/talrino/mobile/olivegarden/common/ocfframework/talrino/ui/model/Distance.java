package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Exposes a single read-only text value, which may be null.
 */
public class Distance implements Serializable {

    private String text;

    public String getText() {
        return text;
    }
}
