/*
 * Read-only pair of a product id and a SKU id, both strings that read null when unset.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class PluOptions implements Serializable {

    private String prodID;
    private String skuID;

    public String getProdID() {
        return prodID;
    }

    public String getSkuID() {
        return skuID;
    }
}
