package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Carries a correlation id and a transaction type, both set through setters and not readable
 * through this class.
 */
public class GetSecurityTokenModel implements Serializable {

    private String correlationID;
    private String transactionType;

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
