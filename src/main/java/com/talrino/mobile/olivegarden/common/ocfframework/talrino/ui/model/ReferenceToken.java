/*
 * Takes a token provider and token type through setters only; with no getters, its values are read
 * back only through the fields.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class ReferenceToken implements Serializable {

    private String tokenProvider;
    private String tokenType;

    public void setTokenProvider(String tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }
}
