/*
 * Wraps a list of CouponDataModel entries together with an optional ErrorMessage as a serializable
 * result holder.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class CouponsModel implements Serializable {
    /**
     * The field is named couponsList, but its accessors are getCouponList and setCouponList. The
     * setter stores the list by reference and does not copy it.
     */
    private List<CouponDataModel> couponsList;
    private ErrorMessage error;

    public CouponsModel() {
    }


    public List<CouponDataModel> getCouponList() {
        return couponsList;
    }


    public void setCouponList(List<CouponDataModel> couponList) {
        this.couponsList = couponList;
    }


    public ErrorMessage getError() {
        return error;
    }


    public void setError(ErrorMessage error) {
        this.error = error;
    }
}
