package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Read-only list of Rows; the list is null when never filled.
 */
public class DistanceMatrix implements Serializable {

    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }
}
