/*
 * Read-only list of wait-list entries, each a LocWaitListStatusWaitListStatusItem.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Wait-time buckets by party size (SOAP answer in XML-to-JSON form).
 */
public class LocWaitListStatusWaitListStatusPerSize implements Serializable {

    /**
     * Null when no entries were filled; callers scan it to find the entry for a given party size.
     */
    @SerializedName("locWaitListStatus:WaitListStatus")
    private List<LocWaitListStatusWaitListStatusItem> locWaitListStatusWaitListStatus;

    public List<LocWaitListStatusWaitListStatusItem> getLocWaitListStatusWaitListStatus() {
        return locWaitListStatusWaitListStatus;
    }
}
