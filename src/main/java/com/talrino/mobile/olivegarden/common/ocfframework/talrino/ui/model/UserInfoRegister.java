/*
 * Write-only registration form with thirteen fields, each with one setter and no getter. The
 * fields hold email, password, name and phone objects, an address, zip code, date of birth,
 * preferred restaurant id, channel, signup source and three social sign-in strings.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class UserInfoRegister implements Serializable {

    private String email;
    private String password;
    private NameUserModel name;
    private PhoneNumberModel phone;
    private AddressUserRegister address;
    /**
     * zipcode sits beside the address object, so a zip can be set even when address is left null.
     */
    private String zipcode;
    /**
     * The field name differs in case from UserInfoModel's dateOfBirth, so any field-name-based
     * keys differ between the two classes.
     */
    private String dateofbirth;
    private String preferredRestaurantId;
    private String channel;
    private String signupSource;
    /**
     * The three social fields are independent strings, and nothing here requires them to be set
     * together.
     */
    private String socialId;
    private String socialProvider;
    private String socialMediaType;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setName(NameUserModel name) {
        this.name = name;
    }

    public void setPhone(PhoneNumberModel phone) {
        this.phone = phone;
    }

    public void setAddress(AddressUserRegister address) {
        this.address = address;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setDateofbirth(String dateofbirth) {
        this.dateofbirth = dateofbirth;
    }

    public void setPreferredRestaurantId(String preferredRestaurantId) {
        this.preferredRestaurantId = preferredRestaurantId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSignupSource(String signupSource) {
        this.signupSource = signupSource;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    public void setSocialMediaType(String socialMediaType) {
        this.socialMediaType = socialMediaType;
    }
}
