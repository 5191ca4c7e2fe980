/*
 * Exposes a transaction id, tender list, pricing summary and error list through getters only.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to a mobile-pay payment: the tenders charged, the check's totals and any payment errors.
 */
public class MPayOrderPaymentRes implements Serializable {

    private String transactionId;
    private List<PaymentInfoModel> paymentInfo;
    private MPayPricingSummary pricingSummary;
    /**
     * Elements are typed as Object, so callers must check or cast each entry before use.
     */
    private List<Object> paymentErrorsInfo;

    public String getTransactionId() {
        return transactionId;
    }

    public List<PaymentInfoModel> getPaymentInfo() {
        return paymentInfo;
    }

    public MPayPricingSummary getPricingSummary() {
        return pricingSummary;
    }

    public List<Object> getPaymentErrorsInfo() {
        return paymentErrorsInfo;
    }

    public static class MPayPricingSummary implements Serializable {

        /**
         * Subtotal and tax are primitives and read 0.0 when absent.
         */
        private double subTotal;
        private double tax;
        /**
         * A list of amounts, so it can be null or empty; adding them up is left to the caller.
         */
        private List<Double> discount;

        public double getSubTotal() {
            return subTotal;
        }

        public double getTax() {
            return tax;
        }

        public List<Double> getDiscount() {
            return discount;
        }
    }
}
