/*
 * Wraps one WebAheadInfo as its single field, set through the only setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class WebAheadInfoRequest implements Serializable {

    private WebAheadInfo webAheadInfo;

    public void setWebAheadInfo(WebAheadInfo webAheadInfo) {
        this.webAheadInfo = webAheadInfo;
    }
}
