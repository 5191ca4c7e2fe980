package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * Reply of the capacity slot call. The slots sit under successResponse.
 */
public class CapacitySlotResponse implements Serializable {

    private SuccessResponse successResponse;

    public SuccessResponse getSuccessResponse() {
        return successResponse;
    }

    public static class SuccessResponse implements Serializable {

        private CapacitySlots capacitySlots;

        public CapacitySlots getCapacitySlots() {
            return capacitySlots;
        }
    }
}
