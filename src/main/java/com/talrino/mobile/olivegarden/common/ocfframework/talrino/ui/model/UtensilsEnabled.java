/*
 * Read-only holder of one utensil code. With no setter, it is filled only reflectively.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UtensilsEnabled implements Serializable {

    private String utensilCode;

    public String getUtensilCode() {
        return utensilCode;
    }
}
