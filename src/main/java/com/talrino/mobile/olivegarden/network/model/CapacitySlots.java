package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;
import java.util.List;

/**
 * The pickup time slots of a restaurant that have no capacity left.
 */
public class CapacitySlots implements Serializable {

    private List<AvailableSlotsItem> unavailableSlots;

    public List<AvailableSlotsItem> getUnavailableSlots() {
        return unavailableSlots;
    }
}
