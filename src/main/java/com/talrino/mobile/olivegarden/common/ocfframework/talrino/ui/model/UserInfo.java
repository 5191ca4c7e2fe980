/*
 * Mutable guest contact record: an email string plus NameUserModel and PhoneNumberModel objects,
 * each with a getter and setter. The setters keep the given references, so changes to a shared
 * name or phone object show here.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    private String email;
    private NameUserModel name;
    private PhoneNumberModel phone;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public NameUserModel getName() {
        return name;
    }

    public void setName(NameUserModel name) {
        this.name = name;
    }

    public PhoneNumberModel getPhone() {
        return phone;
    }

    public void setPhone(PhoneNumberModel phone) {
        this.phone = phone;
    }
}
