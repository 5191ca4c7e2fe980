/*
 * Holds one carryout bag choice: a PluOptions entry and a flag for whether it starts selected,
 * which stays false until setDefaultSelection sets it.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

public class CarryoutBagDetails {

    private PluOptions pluOptions;
    private boolean defaultSelection;

    public PluOptions getPluOptions() {
        return pluOptions;
    }

    public void setPluOptions(PluOptions pluOptions) {
        this.pluOptions = pluOptions;
    }

    public boolean isDefaultSelection() {
        return defaultSelection;
    }

    public void setDefaultSelection(boolean defaultSelection) {
        this.defaultSelection = defaultSelection;
    }
}
