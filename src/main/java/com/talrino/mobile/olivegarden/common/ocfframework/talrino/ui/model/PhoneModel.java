/*
 * A phone entry with an id, number, type, extension, action text and a default flag. The id,
 * number and type can be read and written; the extension, action and flag can only be written.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class PhoneModel implements Serializable {

    private String phoneId;
    private String phoneNumber;
    private String type;
    private String extension;
    /**
     * Free text passed through unchanged; nothing here limits which values it may hold.
     */
    private String action;
    private boolean isDefault;

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Writes the isDefault field, which has no getter in this class.
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
