package com.talrino.mobile.olivegarden.ui.model;

import java.io.Serializable;

/**
 * One main-content entry of the nutrition disclaimer. The content is HTML.
 */
public class MainContentDisclaimerModel implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
