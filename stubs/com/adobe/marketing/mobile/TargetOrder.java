// Stand-in for the Adobe mobile SDK 1.x (not served): an order reported to Target.
package com.adobe.marketing.mobile;

import java.util.List;

public class TargetOrder {

    final String id;
    final double total;
    final List<String> purchasedProductIds;

    public TargetOrder(String id, double total, List<String> purchasedProductIds) {
        this.id = id;
        this.total = total;
        this.purchasedProductIds = purchasedProductIds;
    }
}
