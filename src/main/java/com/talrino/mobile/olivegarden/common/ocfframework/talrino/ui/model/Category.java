/*
 * Exposes a single read-only id string.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class Category implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
