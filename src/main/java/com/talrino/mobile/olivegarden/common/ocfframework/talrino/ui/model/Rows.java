/*
 * Wraps a list of Elements, returning the held list itself, null when unset.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class Rows implements Serializable {

    private List<Elements> elements;

    public List<Elements> getElements() {
        return elements;
    }
}
