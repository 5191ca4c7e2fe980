/*
 * Read-only tokenization reply. Credit carries a card type, a Token and an ExpiryDate, and Paypal
 * wraps a Credit of the same shape. A caller reaches a token id along different paths, such as
 * getToken().getTokenId() or getCredit().getToken().getTokenId(), and any step may be null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Payeezy tokenization reply. Card requests fill token and credit, PayPal requests fill paypal.
 */
public class PayeezyResponseModel implements Serializable {

    /**
     * A top-level token, kept apart from the Token inside credit; nothing here makes the two
     * agree.
     */
    private Token token;
    private Credit credit;
    private Paypal paypal;

    public Token getToken() {
        return token;
    }

    public Credit getCredit() {
        return credit;
    }

    public Paypal getPaypal() {
        return paypal;
    }

    public static class Token implements Serializable {

        private String tokenId;

        public String getTokenId() {
            return tokenId;
        }
    }

    public static class Credit implements Serializable {

        private String cardType;
        /**
         * A nested token of the same Token type, so a card reply can carry a token id at two
         * levels.
         */
        private Token token;
        private ExpiryDate expiryDate;

        public String getCardType() {
            return cardType;
        }

        public Token getToken() {
            return token;
        }

        public ExpiryDate getExpiryDate() {
            return expiryDate;
        }
    }

    public static class ExpiryDate implements Serializable {

        /**
         * Month and year are strings, so zero padding and two- or four-digit years stay as
         * received.
         */
        private String month;
        private String year;

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }
    }

    /**
     * Reuses Credit, so PayPal data is read through the same card-shaped getters.
     */
    public static class Paypal implements Serializable {

        private Credit credit;

        public Credit getCredit() {
            return credit;
        }
    }
}
