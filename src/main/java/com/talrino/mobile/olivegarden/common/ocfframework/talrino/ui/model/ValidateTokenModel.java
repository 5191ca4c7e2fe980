/*
 * Write-only token validation request with six strings: transaction type, token type and provider,
 * token id, the token itself and a nonce. Each has its own setter and no getter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class ValidateTokenModel implements Serializable {

    private String transactionType;
    private String tokenType;
    private String tokenProvider;
    private String tokenId;
    private String token;
    /**
     * Stored as given, and nothing here generates, checks or clears the nonce.
     */
    private String nonce;

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setTokenProvider(String tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
