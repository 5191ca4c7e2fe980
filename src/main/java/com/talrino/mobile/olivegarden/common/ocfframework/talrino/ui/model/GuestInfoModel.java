package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Guest profile built through setters only: id, name, email, phone, birth date, AddressUser
 * address and a transactional flag.
 */
public class GuestInfoModel implements Serializable {

    private String guestId;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * Kept as text, so its format is the caller's choice.
     */
    private String dateOfBirth;
    private AddressUser address;
    /**
     * A primitive, so it stays false unless setTransactional(true) is called.
     */
    private boolean transactional;

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setAddress(AddressUser address) {
        this.address = address;
    }

    public void setTransactional(boolean transactional) {
        this.transactional = transactional;
    }
}
