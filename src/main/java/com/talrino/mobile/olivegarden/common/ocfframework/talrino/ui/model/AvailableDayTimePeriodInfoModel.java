/*
 * Read-only Serializable holder of a DaySelectionModel list; the getter returns the stored list,
 * or null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class AvailableDayTimePeriodInfoModel implements Serializable {

    private List<DaySelectionModel> daysSelection;

    public List<DaySelectionModel> getDaysSelection() {
        return daysSelection;
    }
}
