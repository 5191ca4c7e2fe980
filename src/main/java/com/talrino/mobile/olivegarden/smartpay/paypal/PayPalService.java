/*
 * Keeps one shared PayPal setup built on Braintree. brainTreeFragmentInitialization creates the
 * Braintree, PayPal and data-collector clients and asks Braintree whether PayPal is enabled.
 * setupBraintreeAndStartExpressCheckout then uses the PayPal client to start vault tokenization.
 * Initialization must run first, since checkout calls mPayPalClient and would throw a
 * NullPointerException while it is still null. Device data is only stored and returned here, so a
 * caller must set it.
 */
package com.talrino.mobile.olivegarden.smartpay.paypal;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.PayPalVaultRequest;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;

public class PayPalService {

    private String mDeviceData = null;
    private static PayPalService mPayPalService;
    private DataCollector mDataCollector;
    /**
     * Starts true, so ismAuthorized reports PayPal as available until the configuration callback
     * in brainTreeFragmentInitialization has answered.
     */
    private boolean mAuthorized = true;
    private BraintreeClient mBraintreeClient;
    private PayPalClient mPayPalClient; // braintree api consumer to handle pay pal

    private PayPalService() {
    }

    public boolean ismAuthorized() {
        return mAuthorized;
    }

    public void setmAuthorized(boolean mAuthorized) {
        this.mAuthorized = mAuthorized;
    }

    public static PayPalService getInstance() {

        if (mPayPalService == null) {
            mPayPalService = new PayPalService();
        }

        return mPayPalService;
    }

    /**
     * Each call replaces all three clients, so references taken earlier from the getters keep
     * pointing at the old ones.
     */
    public void brainTreeFragmentInitialization(Activity activity) {

        // initialising the braintree client with the tokenization key
        mBraintreeClient = new BraintreeClient(activity, "YOUR_BRAINTREE_TOKENIZATION_KEY");
        mPayPalClient = new PayPalClient(mBraintreeClient);
        mDataCollector = new DataCollector(mBraintreeClient);

        /* setting up callback listener to check paypal availability */
        mBraintreeClient.getConfiguration((configuration, e) -> {
            // A null configuration, as when fetching it failed, marks PayPal as not authorized
            // just like a disabled one.
            if (configuration != null) {
                if (configuration.isPayPalEnabled()) mPayPalService.setmAuthorized(true);
                else mPayPalService.setmAuthorized(false);

            } else mPayPalService.setmAuthorized(false);
        });
    }

    public void setupBraintreeAndStartExpressCheckout(String currencyCode, String totalPrice, String branchName, FragmentActivity fragmentActivity) {

        // creating paypal vault request and launching paypal, reporting start errors to the activity
        PayPalVaultRequest request = new PayPalVaultRequest();
        request.setLocaleCode(currencyCode);
        request.setBillingAgreementDescription("$" + totalPrice);
        request.setDisplayName(branchName);

        mPayPalClient.tokenizePayPalAccount(fragmentActivity, request, e -> {
            // Only failures passed to this callback reach here, and the cast throws
            // ClassCastException unless the activity is a MainActivity.
            if (e != null) {
                ((MainActivity) fragmentActivity).onError(e);
            }
        });
    }

    public String getDeviceData() {
        return mDeviceData;
    }

    public BraintreeClient getBraintreeClient() {
        return mBraintreeClient;
    }

    public PayPalClient getPayPalClient() {
        return mPayPalClient;
    }

    public DataCollector getDataCollector() {
        return mDataCollector;
    }

    public void setDeviceData(String deviceData) {
        mDeviceData = deviceData;
    }
}
