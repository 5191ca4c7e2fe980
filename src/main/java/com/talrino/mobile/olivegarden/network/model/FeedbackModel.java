package com.talrino.mobile.olivegarden.network.model;

import java.io.Serializable;

/**
 * Body of the order feedback call: the order, its rating and the guest's comment.
 */
public class FeedbackModel implements Serializable {

    private String orderId;
    private String rate;
    private String comment;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
