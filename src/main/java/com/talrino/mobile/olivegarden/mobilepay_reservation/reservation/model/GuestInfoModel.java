/*
 * Stores first and last name, email and phone as plain strings, with a getter and a setter for
 * each. The setters store values as given, with no trimming, formatting or null checks, so any
 * validation must happen before they are called.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import java.io.Serializable;

/**
 * The guest a reservation is made for. Sent inside ReservationPayloadModel and read back from the
 * reservations of ReservationProfileModel.
 */
public class GuestInfoModel implements Serializable {

    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
