/*
 * Wrapper around a list of Order summaries; the list reads null when it was never filled.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class Orders implements Serializable {

    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
