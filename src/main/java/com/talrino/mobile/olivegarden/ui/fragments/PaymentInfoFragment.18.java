package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.smartpay.googlepay.PaymentsUtil;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWallet;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Response;

/**
 * Payment step that runs the Google Pay flow, builds the submit-order request from its result, and
 * handles the send email response.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG = PaymentInfoFragment.class.getSimpleName();
    private String dynamicFPSessionId;
    private float mTotalDueAmount;
    private float mTipAmount;
    private boolean splitGiftCard = false;
    private String mAppliedCouponCode = "";
    private String loyalityPhNo = "";
    private long prepAndCookTime;
    private float mPayableAmountBySelectedGC;
    private OrdersModel orderModel;
    //GooglePay
    private PaymentData mGooglePayPaymentData;
    private PaymentsClient paymentsClient;
    private RelativeLayout mGooglePayBtn;
    private GooglePayResponse mGooglePaySdkResponse;
    private boolean isEnableFraudProtectForApp;
    private RestaurantDetail restaurantDetail;
    private boolean isFromMobilePay;
    private SiteConfigModel siteConfigModel;

    /**
     * Handles the send email response; an encrypted body is decrypted before
     * any error it carries is logged.
     *
     * @param response Response<String>
     */
    private void onSendEmailSuccess(Response<String> response) {
        if (response.isSuccessful()) {
            JSONObject resObject = null;
            try {
                // The body is tried as plain JSON first. If that fails, it is treated as
                // encrypted.
                resObject = new JSONObject(response.body());
            } catch (JSONException e) {
                LOG.e(TAG, "Error: ", e);
                String encryptedData = response.body();
                try {
                    resObject = new JSONObject(CommonUtils.decryptMessage(encryptedData, getContext()));
                    LOG.e(TAG, "create response" + resObject);
                } catch (Exception ee) {
                    LOG.e(TAG, "Error: ", ee);
                    // A body that cannot be decrypted either ends handling with only a log entry.
                    return;
                }
            }
            // An error in the body is only logged and never shown to the user. Non-successful
            // responses are ignored.
            if (resObject.has("error")) {
                try {
                    ErrorModel errorModel = CommonUtils.
                            convertJsonToClass(getContext(),
                                    resObject.toString(), ErrorModel.class);
                    if (errorModel != null && errorModel.getError() != null) {
                        LOG.e(TAG, "Error: ", errorModel.getError().getMessage());
                    }
                } catch (JsonSyntaxException e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        }
    }

    //GooglePay code
    public void requestPayment() {
        // Disables the button to prevent multiple clicks.
        mGooglePayBtn.setClickable(false);

        String price = amountFormat.format(mTotalDueAmount);
        Optional<JSONObject> paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(price,
                siteConfigModel.getGooglePayConfig());
        // Returning here or on a null request leaves the button unclickable, because only
        // handleGooglePayResponse sets it back.
        if (!paymentDataRequestJson.isPresent()) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.get().toString());
        if (request != null) {
            // The result comes back to the activity under request code 991, which must lead to
            // handleGooglePayResponse.
            AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request), requireActivity(), 991);
        }
    }

    public void handleGooglePayResponse(int resultCode, Intent data) {

        switch (resultCode) {
            case Activity.RESULT_OK:
                mGooglePayPaymentData = PaymentData.getFromIntent(data);
                // Mobile pay skips the pickup-time check that the order path does before
                // submitting.
                if (isFromMobilePay) {
                    mobilePayPayment();
                } else if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
                    showIdleModalPickupTimeDialog();
                } else {
                    submitOrderWithGooglePay(mGooglePayPaymentData);
                }

                break;
            case Activity.RESULT_CANCELED:
                // The user canceled the payment attempt
                dismissProgressDialog();
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title_gpay),
                        getResources().getString(R.string.gpay_cancel_payment), getFragmentManager());
                break;
            case AutoResolveHelper.RESULT_ERROR:
                // Value passed in AutoResolveHelper
                dismissProgressDialog();
                final Status status = AutoResolveHelper.getStatusFromIntent(data);
                googlePayErrorHandle(status.getStatusCode());
                break;
        }
        // Re-enables the Google Pay payment button.
        mGooglePayBtn.setClickable(true);
    }

    private void googlePayErrorHandle(int errorStatusCode) {
        switch (errorStatusCode) {
            case CommonStatusCodes.NETWORK_ERROR:
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                        getResources().getString(R.string.gpay_network_error), getFragmentManager());
                break;
            default:
                // Any other error code gets the generic message.
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title),
                        getResources().getString(R.string.gpay_error), getFragmentManager());
                break;
        }
    }

    private void submitOrderWithGooglePay(final PaymentData paymentData) {
        Gson gson = new GsonBuilder().create();
        mGooglePaySdkResponse = gson.fromJson(paymentData.toJson(),
                GooglePayResponse.class);
        // A response that parses to null ends the flow with the progress dialog dismissed and no
        // message shown.
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }
        String phone = loyalityPhNo;
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        // The order is submitted as not yet charged.
        submitOrderModel.setPaymentAlreadyProcessed("false");
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        // Turns "(555) 123-4567" into "555-123-4567". The default empty string stays empty.
        submitOrderModel.setLoyaltyPhoneNumber(phone.
                replaceAll("\\(", "").replaceAll("\\)", "-")
                .replaceAll(" ", ""));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paypalPaymentDetails = new PaymentDetails();
        TalrinoDigitalWallet googlePay = new TalrinoDigitalWallet();
        googlePay.setSdkVersion("ECv1");
        googlePay.setTransType("GP");

        googlePay.setCurrencyCode("USD");
        googlePay.setStatus("SUCCESS");
        googlePay.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo());
        try {
            String dataString = new GsonBuilder().create() .
                    toJson(mGooglePaySdkResponse.getPaymentMethodData().
                            getTokenizationData().getToken());
            // Strip the surrounding quotes that Gson adds to the token string.
            String enrcyptedData = dataString.substring(1, dataString.length() - 1);
            // The token is re-encoded before the payment method data is attached at 206, so that
            // step reads the encoded token. If encoding throws, the token keeps its earlier value
            // and submission still goes ahead.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().
                    setToken(URLEncoder.encode(enrcyptedData, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        googlePay.setTranscationInfo
                (mGooglePaySdkResponse.getPaymentMethodData());
        googlePay.getTranscationInfo().setDescription(URLEncoder.encode
                (mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        // The correlation id and local time are sent only when both the app flag and the site
        // config enable fraud protection.
        if (isEnableFraudProtectForApp && siteConfigModel.isFraudProtectAppGooglePayEnabled()) {
            googlePay.setCorrelationId(dynamicFPSessionId);
            googlePay.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        if (splitGiftCard) {
            float totalAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            // Tip share proportional to the gift card's part of the total.
            float tipAmountForGC = mPayableAmountBySelectedGC / totalAmount * mTipAmount;
            float tipAmountForPaypal = mTipAmount - tipAmountForGC;
            // Google Pay amount after the gift card share.
            double amount = totalAmount - (mPayableAmountBySelectedGC + tipAmountForPaypal);

            PaymentDetails payementDetailsGC = new PaymentDetails();
            payementDetailsGC.setTransType(getString(R.string.gcb));
            payementDetailsGC.setStatus(getString(R.string.success));
            payementDetailsGC.setAuthTransID("");
            // The gift card gets its amount minus its tip share, plus that tip share. In the
            // example that is 9 and 1.
            payementDetailsGC.setGiftCard(splitPaymentWithPaypal((mPayableAmountBySelectedGC - tipAmountForGC), tipAmountForGC));
            paymentDetailsList.add(payementDetailsGC);
            googlePay.setAmount(amountFormat.format(amount));
            googlePay.setAuthAmount(amountFormat.format(amount));
            googlePay.setTipAmountCheckLevel(amountFormat.format(tipAmountForPaypal));

        } else {
            // Without a gift card split, the order's pricing summary total is sent, not
            // mTotalDueAmount.
            googlePay.setAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            googlePay.setAuthAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            googlePay.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        }
        paypalPaymentDetails.setTalrinoDigitalWallet(googlePay);
        paymentDetailsList.add(paypalPaymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Example: value 50 and percentage 20 give 10.
     */
    private float calculateValueFromPercentage(float value, int percentage) {
        return ((value / 100) * percentage);

    }
}
