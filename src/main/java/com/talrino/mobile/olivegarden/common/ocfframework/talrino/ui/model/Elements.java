package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Holds a duration typed as Distance, so its value is read through getDuration().getText().
 */
public class Elements implements Serializable {

    private Distance duration;

    public Distance getDuration() {
        return duration;
    }
}
