/*
 * Serializable holder for a list of AddressModel entries, set through its one setter.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

public class AddressList implements Serializable {

    private List<AddressModel> address;

    public void setAddress(List<AddressModel> address) {
        this.address = address;
    }
}
