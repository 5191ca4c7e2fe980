/*
 * Serializable name holder: first and last names can be read and written, while prefix and suffix
 * can only be written.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Name sent with an order or a new account. setFirstname/setLastname are the same as
 * setFirstName/setLastName.
 */
public class NameUserModel implements Serializable {

    private String prefix;
    private String firstName;
    private String lastName;
    private String suffix;

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * A second spelling that writes the same firstName field as setFirstName; whichever of the two
     * runs last wins.
     */
    public void setFirstname(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Writes the same lastName field as setLastName, so the last call of either setter decides the
     * value.
     */
    public void setLastname(String lastName) {
        this.lastName = lastName;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
