/*
 * Holds an API key, token id and public key as strings, each readable by getter and null until
 * filled by means outside this class.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class RSATokenModel implements Serializable {

    private String apiKey;
    private String tokenId;
    private String publicKey;

    public String getApiKey() {
        return apiKey;
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
