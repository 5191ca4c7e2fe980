package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Read-only payment settings: a gateway name, its merchant id and the allowed auth methods and
 * card networks.
 */
public class GooglePayConfig implements Serializable {

    private String gateway;
    private String gatewayMerchantId;
    /**
     * Either list is null when absent, so callers must check before iterating.
     */
    private List<String> allowedAuthMethods;
    private List<String> allowedCardNetworks;

    public String getGateway() {
        return gateway;
    }

    public String getGatewayMerchantId() {
        return gatewayMerchantId;
    }

    public List<String> getAllowedAuthMethods() {
        return allowedAuthMethods;
    }

    public List<String> getAllowedCardNetworks() {
        return allowedCardNetworks;
    }
}
