package com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder;

import java.io.Serializable;

/**
 * The paymentMethodData block of Google Pay's PaymentData JSON. It is read from the Google Pay
 * result and sent on unchanged, apart from the token and description the caller re-encodes, as
 * the transaction info of a Google Pay tender.
 */
public class TranscationInfo implements Serializable {

    private String type;
    private String description;
    private Info info;
    private TokenizationData tokenizationData;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Info getInfo() {
        return info;
    }

    public TokenizationData getTokenizationData() {
        return tokenizationData;
    }

    /**
     * Card details; billingAddress is present when the request asked for it.
     */
    public static class Info implements Serializable {

        private String cardNetwork;
        private String cardDetails;
        private BillingAddress billingAddress;

        public BillingAddress getBillingAddress() {
            return billingAddress;
        }
    }

    /**
     * Google Pay's Address object.
     */
    public static class BillingAddress implements Serializable {

        private String name;
        private String address1;
        private String address2;
        private String address3;
        private String locality;
        private String administrativeArea;
        private String countryCode;
        private String postalCode;
        private String sortingCode;
        private String phoneNumber;
    }

    /**
     * The gateway payment token. Google Pay sends token as a string holding JSON.
     */
    public static class TokenizationData implements Serializable {

        private String type;
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
