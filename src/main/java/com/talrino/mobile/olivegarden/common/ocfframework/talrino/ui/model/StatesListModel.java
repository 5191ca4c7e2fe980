/*
 * Wraps the StateModel list. With no setter, availableStates is filled only reflectively and may
 * be null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class StatesListModel implements Serializable {

    private List<StateModel> availableStates;

    public List<StateModel> getAvailableStates() {
        return availableStates;
    }
}
