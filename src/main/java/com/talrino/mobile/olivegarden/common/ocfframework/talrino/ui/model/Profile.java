/*
 * Holds an account's user id, email and a nested Userinfo, all read through getters and null until
 * filled by means outside this class.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * Account returned by account creation.
 */
public class Profile implements Serializable {

    private String userId;
    private String email;
    private Userinfo userinfo;

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    /**
     * Implements Serializable itself, which Java serialization needs for the Profile holding it to
     * serialize.
     */
    public static class Userinfo implements Serializable {

        private String preferredRestaurant;

        public String getPreferredRestaurant() {
            return preferredRestaurant;
        }
    }
}
