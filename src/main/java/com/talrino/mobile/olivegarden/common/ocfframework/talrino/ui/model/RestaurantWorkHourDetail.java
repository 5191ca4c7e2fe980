/*
 * Every field has a setter, so a detail can be built up piece by piece, but displayOrder has no
 * getter and is read only by compareTo, equals and hashCode.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A service's hours within one day's WorkHour, times as "HH:mm:ss". Details sort by display order,
 * entries without one last, and are equal when all their values are.
 */
public class RestaurantWorkHourDetail implements Serializable, Comparable<RestaurantWorkHourDetail> {

    private String hourCode;
    private String serviceName;
    private String open;
    private String close;
    private String message;
    private boolean hideRestHour;
    private boolean showMessageOnly;
    private Integer displayOrder;

    public String getHourCode() {
        return hourCode;
    }

    public void setHourCode(String hourCode) {
        this.hourCode = hourCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isHideRestHour() {
        return hideRestHour;
    }

    public void setHideRestHour(boolean hideRestHour) {
        this.hideRestHour = hideRestHour;
    }

    public boolean isShowMessageOnly() {
        return showMessageOnly;
    }

    public void setShowMessageOnly(boolean showMessageOnly) {
        this.showMessageOnly = showMessageOnly;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    @Override
    public int compareTo(RestaurantWorkHourDetail other) {
        // Nulls go last: this null and other 2 gives 1, this 2 and other null gives -1, both null
        // gives 0, so orders 3, null, 1 sort to 1, 3, null.
        if (displayOrder == null || other.displayOrder == null) {
            return displayOrder == null ? (other.displayOrder == null ? 0 : 1) : -1;
        }
        // With both present Integer.compareTo decides; equal orders give 0, and List.sort, being
        // stable, keeps such ties in their input order.
        return displayOrder.compareTo(other.displayOrder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RestaurantWorkHourDetail)) {
            return false;
        }
        RestaurantWorkHourDetail d = (RestaurantWorkHourDetail) o;
        // Primitives compare by ==, objects by Objects.equals so two nulls match; since compareTo
        // looks only at displayOrder, details that compare as 0 can still be unequal.
        return hideRestHour == d.hideRestHour && showMessageOnly == d.showMessageOnly
                && Objects.equals(hourCode, d.hourCode) && Objects.equals(serviceName, d.serviceName)
                && Objects.equals(open, d.open) && Objects.equals(close, d.close)
                && Objects.equals(message, d.message) && Objects.equals(displayOrder, d.displayOrder);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields equals compares, keeping equal objects on equal hashes;
        // changing a field through a setter after adding the detail to a hash-based collection
        // makes it unfindable there.
        return Objects.hash(hourCode, serviceName, open, close, message, hideRestHour, showMessageOnly, displayOrder);
    }
}
