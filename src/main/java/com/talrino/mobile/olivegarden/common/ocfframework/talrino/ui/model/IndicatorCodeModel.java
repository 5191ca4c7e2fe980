/*
 * Read-only indicator code with a long description and an image URL, each possibly null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class IndicatorCodeModel implements Serializable {

    private String indicatorCode;
    private String longDescription;
    private String imageUrl;

    public String getIndicatorCode() {
        return indicatorCode;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
