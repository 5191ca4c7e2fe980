/*
 * Read-only pair of a restaurant id list and a MetricsModel list. Neither has a setter, so both
 * stay null unless filled reflectively, as by deserialization.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class SiteMetaInfoModel implements Serializable {

    private List<String> restaurantIds;
    private List<MetricsModel> metrics;

    public List<String> getRestaurantIds() {
        return restaurantIds;
    }

    public List<MetricsModel> getMetrics() {
        return metrics;
    }
}
