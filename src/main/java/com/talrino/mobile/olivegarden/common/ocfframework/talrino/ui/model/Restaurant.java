package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * The restaurant of an order.
 */
public class Restaurant implements Serializable {

    private String id;

    public String getId() {
        return id;
    }
}
