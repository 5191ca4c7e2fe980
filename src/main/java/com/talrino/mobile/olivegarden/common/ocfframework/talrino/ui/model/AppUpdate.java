package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class AppUpdate implements Serializable {

    private String updateMessage;

    public String getUpdateMessage() {
        return updateMessage;
    }
}
