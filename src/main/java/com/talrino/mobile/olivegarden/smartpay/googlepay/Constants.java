package com.talrino.mobile.olivegarden.smartpay.googlepay;

import java.util.Arrays;
import java.util.List;

/**
 * Google Pay API defaults used when the site configuration gives none.
 */
public final class Constants {

    /**
     * Card networks accepted, as named by the Google Pay API (allowedCardNetworks).
     */
    public static final List<String> SUPPORTED_NETWORKS = Arrays.asList(
            "AMEX", "DISCOVER", "JCB", "MASTERCARD", "VISA");

    /**
     * Card authentication methods accepted (allowedAuthMethods).
     */
    public static final List<String> SUPPORTED_METHODS = Arrays.asList(
            "PAN_ONLY", "CRYPTOGRAM_3DS");

    private Constants() {
    }
}
