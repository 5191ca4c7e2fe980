/*
 * Holds the authorisation request as eight String fields set one by one through setters, with no
 * getters.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal.model;

import java.io.Serializable;

/**
 * Body of the PayPal authorisation call: the Braintree nonce, payer and device data for an order.
 */
public class PaypalRequest implements Serializable {

    private String payerId;
    /**
     * deviceData is stored exactly as passed in; nothing here builds or checks it.
     */
    private String deviceData;
    /**
     * channel and conceptCode here are body fields; PaymentService also sends a channel query
     * parameter and a conceptCode header on its call.
     */
    private String channel;
    private String payLoadNonce;
    private String transactionType;
    private String paymentMethod;
    private String conceptCode;
    private String orderID;

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setPayLoadNonce(String payLoadNonce) {
        this.payLoadNonce = payLoadNonce;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setConceptCode(String conceptCode) {
        this.conceptCode = conceptCode;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }
}
