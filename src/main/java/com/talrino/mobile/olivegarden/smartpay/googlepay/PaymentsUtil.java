package com.talrino.mobile.olivegarden.smartpay.googlepay;

import android.app.Activity;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GooglePayConfig;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON request objects for the Google Pay API. The configuration is static and shared
 * by every call.
 */
public class PaymentsUtil {

    /**
     * Only getPaymentDataRequest assigns this. getIsReadyToPayRequest reads whatever the last
     * payment request stored, or falls back to the defaults if none has run yet.
     */
    private static GooglePayConfig sGpayConfig;
    /**
     * Provide Google Pay API version constants.
     */
    private static JSONObject getBaseRequest() throws JSONException {
        // Both request builders start from this object, so every request declares API version 2.0.
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    /**
     * Create a PaymentsClient instance with the production payment environment.
     * @return a PaymentsClient instance.
     */
    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * Provide the gateway tokenization specification, taken from the config when one is set
     */
    private static JSONObject getGatewayTokenizationSpecification() throws JSONException {
        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type", "PAYMENT_GATEWAY");
        JSONObject params = new JSONObject();

        // A set config supplies both gateway fields. Otherwise both come from the defaults, never
        // a mix of the two.
        if (sGpayConfig != null) {
            params.put("gateway", sGpayConfig.getGateway());
            params.put("gatewayMerchantId", sGpayConfig.getGatewayMerchantId());
        } else {
            params.put("gateway", "firstdata");
            params.put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
        }
        tokenizationSpecification.put("parameters", params);
        return tokenizationSpecification;
    }

    /**
     * Default card networks and auth methods, used when no config is set
     */
    private static JSONArray getAllowedCardNetworks() {
        return new JSONArray(Constants.SUPPORTED_NETWORKS);
    }

    private static JSONArray getAllowedCardAuthMethods() {
        return new JSONArray(Constants.SUPPORTED_METHODS);
    }

    /**
     * Describes the expected format of card payment data
     * @return The base card payment structure
     */
    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();

        if (sGpayConfig != null) {
            // The config's methods and networks replace the Constants defaults entirely rather
            // than being merged with them.
            parameters.put("allowedAuthMethods", new JSONArray(sGpayConfig.getAllowedAuthMethods()));
            parameters.put("allowedCardNetworks", new JSONArray(sGpayConfig.getAllowedCardNetworks()));
        } else {
            parameters.put("allowedAuthMethods", getAllowedCardAuthMethods());
            parameters.put("allowedCardNetworks", getAllowedCardNetworks());
        }
        // The payment sheet must collect a full billing address and a phone number with the card.
        parameters.put("billingAddressRequired", true);

        JSONObject billingAddressParameters = new JSONObject();
        billingAddressParameters.put("format", "FULL");
        billingAddressParameters.put("phoneNumberRequired", true);
        parameters.put("billingAddressParameters", billingAddressParameters);

        cardPaymentMethod.put("parameters", parameters);

        return cardPaymentMethod;
    }

    /**
     * Describes the card payment method the app supports, including tokenization
     */
    private static JSONObject getCardPaymentMethod() throws JSONException {
        // Tokenization is added only here, for the payment data request. The readiness check uses
        // the base method without it.
        JSONObject cardPaymentMethod = getBaseCardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", getGatewayTokenizationSpecification());
        return cardPaymentMethod;
    }

    /**
     * Creates an instance of {@code JSON | IsReadyToPayRequest}
     * that can be used to check if the user can pay using Google Pay.
     */
    public static Optional<JSONObject> getIsReadyToPayRequest() {

        try {
            JSONObject isReadyToPayRequest = getBaseRequest();
            isReadyToPayRequest.put(
                    "allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));
            // Asks the API to also report whether the user already holds a matching payment
            // method.
            isReadyToPayRequest.put("existingPaymentMethodRequired", true);

            return Optional.of(isReadyToPayRequest);
        } catch (JSONException e) {
            // Any JSON failure becomes an empty Optional, which GooglePay turns into a null task.
            return Optional.empty();
        }
    }

    /**
     * Provide details about the transaction
     */
    private static JSONObject getTransactionInfo(String price) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        // The price string is passed through unchanged. No formatting or validation happens here.
        transactionInfo.put("totalPrice", price);
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("countryCode", "US");
        transactionInfo.put("currencyCode", "USD");
        transactionInfo.put("checkoutOption", "DEFAULT");

        return transactionInfo;
    }

    /**
     * Provide information about merchant name.
     */
    private static JSONObject getMerchantInfo() throws JSONException {
        return new JSONObject().put("merchantName", "Example Restaurant");
    }

    /**
     * An object describing information requested in a Google Pay payment sheet
     *
     * @return Payment data expected by the Google Pay API
     */
    public static Optional<JSONObject> getPaymentDataRequest(String priceCents, GooglePayConfig googlePayConfig) {

        // Stored before building because the helper methods read this field. Passing null restores
        // the defaults for this call and for later readiness checks.
        sGpayConfig = googlePayConfig;

        try {
            JSONObject paymentDataRequest = getBaseRequest();

            paymentDataRequest.put(
                    "allowedPaymentMethods", new JSONArray()
                            .put(getCardPaymentMethod()));
            paymentDataRequest.put("transactionInfo", getTransactionInfo(priceCents));

            paymentDataRequest.put("merchantInfo", getMerchantInfo());

            // The sheet requests the payer's email but no shipping address.
            paymentDataRequest.put("emailRequired", true);
            paymentDataRequest.put("shippingAddressRequired", false);
            return Optional.of(paymentDataRequest);

        } catch (JSONException e) {
            return Optional.empty();
        }
    }

}
