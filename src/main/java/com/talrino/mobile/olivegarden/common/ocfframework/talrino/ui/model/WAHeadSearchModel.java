/*
 * Pairs a status string with a WAHeadQuote. Status can be set but not read here, while the quote
 * has both a getter and a setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class WAHeadSearchModel implements Serializable {

    private String status;
    private WAHeadQuote mWaHeadQuote;

    public void setStatus(String status) {
        this.status = status;
    }

    public WAHeadQuote getmWaHeadQuote() {
        return mWaHeadQuote;
    }

    public void setmWaHeadQuote(WAHeadQuote mWaHeadQuote) {
        this.mWaHeadQuote = mWaHeadQuote;
    }
}
