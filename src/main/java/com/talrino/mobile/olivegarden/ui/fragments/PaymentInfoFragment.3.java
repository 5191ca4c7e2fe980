package com.talrino.mobile.olivegarden.ui.fragments;
import android.view.View;
import android.widget.EditText;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment that sends a mobile payment and turns the server's reply into either the order
 * confirmation screen or an error dialog. The payment-type flags below decide which paid-tender
 * details are recorded for the confirmation.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;

    private GiftCardListModel mSelectedGiftCard;
    private CreditCardSubmitModel mSelectedCreditCard;

    private float mPayableAmountBySelectedGC;
    private float mTotalDueAmount;
    private boolean mIsFraudProtectMpayEnforceRestaurantEnabled;
    private String mPaymentCode;
    private MPayPaidCardDetails mPaidCreditCardDetails,
            mPaidGiftCardDetails, mPaidPaypalDetails, mPaidGooglePayDetails;
    private boolean mIsMobilePayCreditCardPayment = false,
            mIsMobilePayGiftCardPayment = false,
            mIsMobilePayPaypalPayment = false, mIsMobilePayGooglePayPayment = false;

    private EditText mSendReceiptEmailEditText;

    private PayPalAccountNonce payPalAccountNonce;

    private SiteConfigModel siteConfigModel;

    /**
     * Reply handler. A body holding an "error" key leads to an error dialog. A body holding an
     * "orders" key leads to confirmation when no payment errors are listed. A body with neither
     * key only dismisses the progress dialog.
     */
    private RetrofitCallBack<String> mPayCardPaymentCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The reply can arrive after the fragment is detached. getString and getContext need
            // an attached fragment, so the callback stops here.
            if (!isAdded()) {
                return;
            }

            LOG.d(TAG, "ON_SUCCESS");
            LOG.e(TAG, response.raw().toString());
            dismissProgressDialog();
            if (response.isSuccessful()) {
                // Cookies are stored only from successful responses.
                saveCookie(getActivity(), response);
                LOG.d(TAG, "Response: " + response.body());
                JSONObject jsonObject;
                try {
                    // The body is parsed as plain JSON first. If decryption also fails, the
                    // service-off dialog is shown and nothing else runs.
                    jsonObject = new JSONObject(response.body());
                    LOG.e(TAG, jsonObject.toString());
                } catch (JSONException je) {
                    LOG.e(TAG, "Error: ", je);
                    // The body is not plain JSON, so it is decrypted first
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                        LOG.e(TAG, jsonObject.toString());
                    } catch (Exception e) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                        LOG.e(TAG, "Error: ", e);
                        return;
                    }
                }
                try {
                    if (jsonObject.has("error")) {
                        try {
                            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                    .convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                            // With no parsable error object the attempt still counts toward
                            // blocking, but only the generic message is shown.
                            if (errorModel != null && errorModel.getError() != null) {
                                // The failure is recorded against mPaymentCode before the blocked
                                // check, so this attempt itself can tip the code into the blocked
                                // state.
                                MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                    showDialogErrorChargeBack(mPaymentCode);
                                } else {
                                    MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                        showDialogErrorChargeBack(mPaymentCode);
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.lock_order_error))
                                            || getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                        // The lock-order case matches either a substring of the
                                        // message or the exact code, ignoring case. The first
                                        // matching branch wins.
                                        showErrorMessageForPaymentCode(errorModel);
                                    } else if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                        //Redirect to fraud modal
                                        navigateToFraudScenario();
                                    } else if ((errorModel.getError().getMessage()).contains(getString(R.string.different_card))) {
                                        showCreditCardValidationFailed();
                                    } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                        CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                                    } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                                    } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                        // The fraud-protect modal needs both the site setting and
                                        // the restaurant flag. siteConfigModel must be set before
                                        // a payment is sent.
                                        if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled) {
                                            CommonUtils.showServiceOffDialog(getActivity(),
                                                    getString(R.string.fraud_protect_modal), null);
                                        } else {
                                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                        }
                                    } else {
                                        CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                    }
                                }
                            } else {
                                MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                                if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                    showDialogErrorChargeBack(mPaymentCode);
                                } else {
                                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                }
                            }
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            LOG.e(TAG, "Error: ", jsonSyntaxException);
                            dismissProgressDialog();
                            mIsMobilePayCreditCardPayment = false;
                            mIsMobilePayGiftCardPayment = false;
                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                        }
                    } else if (jsonObject.has("orders")) {
                        LOG.e(TAG, jsonObject.toString());
                        // getJSONObject throws if "orders" is missing or not an object, which
                        // lands in the outer catch.
                        JSONObject object = jsonObject.getJSONObject("orders");
                        if (object != null) {
                            MPayOrderPaymentRes mPayResponse = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                    .convertJsonToClass(object.toString(), MPayOrderPaymentRes.class);
                            // A null or empty payment error list means the payment went through.
                            if (mPayResponse.getPaymentErrorsInfo() == null || mPayResponse.getPaymentErrorsInfo().isEmpty()) {
                                //Send email Receipt
                                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
                                    String email = null;
                                    try {
                                        email = SimpleCrypto.getInstance(). decrypt(getActivity(), "CRYPTO_KEY_PLACEHOLDER", PreferenceManager.USER_EMAIL.getStringValue(getActivity()));
                                    } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                    } catch (InvalidKeyException e) {
                                        LOG.d(this.toString(), e.getMessage());
                                    }
                                    sendEmailReceipt(email);
                                } else {
                                    sendEmailReceipt(mSendReceiptEmailEditText.getText().toString());
                                }

                                // Branch order matters: each gift card combination is tested
                                // before the gift card alone. In a combination the gift card is
                                // charged only mPayableAmountBySelectedGC, and the other tender is
                                // left without an amount. A gift card alone covers
                                // mTotalDueAmount.
                                if (mIsMobilePayGiftCardPayment && mIsMobilePayCreditCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    // Remaining balance after this order, e.g. balance 25.00 with
                                    // 18.50 paid by gift card leaves 6.50.
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mPayableAmountBySelectedGC);

                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());
                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayPaypalPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mPayableAmountBySelectedGC);

                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    // payPalAccountNonce must already hold the PayPal account on
                                    // every PayPal path.
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                } else if (mIsMobilePayGiftCardPayment && mIsMobilePayGooglePayPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mPayableAmountBySelectedGC);
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mPayableAmountBySelectedGC);

                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);
                                } else if (mIsMobilePayGiftCardPayment) {
                                    mPaidGiftCardDetails = new MPayPaidCardDetails();
                                    mPaidGiftCardDetails.setGiftCard(true);
                                    String giftCardNumberLast4Digits =
                                            mSelectedGiftCard.getGiftCardNumber().substring(mSelectedGiftCard.getGiftCardNumber().length() - 4);
                                    float giftCardBalance = mSelectedGiftCard.getGiftCardBalance();
                                    mPaidGiftCardDetails.setAlias(giftCardNumberLast4Digits);
                                    mPaidGiftCardDetails.setAmount(mTotalDueAmount);
                                    // Gift card alone pays the whole due, e.g. balance 50.00 with
                                    // 40.00 due leaves 10.00.
                                    mPaidGiftCardDetails.setBalanceAmount(giftCardBalance - mTotalDueAmount);
                                } else if (mIsMobilePayPaypalPayment) {
                                    mPaidPaypalDetails = new MPayPaidCardDetails();
                                    mPaidPaypalDetails.setPaypal(true);
                                    mPaidPaypalDetails.setEmail(payPalAccountNonce.getEmail());
                                    mPaidPaypalDetails.setAmount(mTotalDueAmount);
                                } else if (mIsMobilePayGooglePayPayment) {
                                    mPaidGooglePayDetails = new MPayPaidCardDetails();
                                    mPaidGooglePayDetails.setGooglePay(true);
                                    mPaidGooglePayDetails.setAmount(mTotalDueAmount);
                                } else {
                                    mPaidCreditCardDetails = new MPayPaidCardDetails();
                                    mPaidCreditCardDetails.setCreditCard(true);
                                    mPaidCreditCardDetails.setPaymentToken(mSelectedCreditCard.getPaymentCardToken());
                                    mPaidCreditCardDetails.setType(mSelectedCreditCard.getCardType());
                                    mPaidCreditCardDetails.setNameOnCard(mSelectedCreditCard.getNameOnCard());
                                    mPaidCreditCardDetails.setAlias(mSelectedCreditCard.getCardAlias());
                                    mPaidCreditCardDetails.setExpMonth(mSelectedCreditCard.getExpirationMonth());
                                    mPaidCreditCardDetails.setExpYear(mSelectedCreditCard.getExpirationYear());
                                    mPaidCreditCardDetails.setZipCode(mSelectedCreditCard.getBillingAddress().getZip());
                                }

                                // All four flags are cleared only on this path. The error paths
                                // below clear just the credit card and gift card flags.
                                navigateToOrderConfirmationScreen(mPayResponse);
                                mIsMobilePayCreditCardPayment = false;
                                mIsMobilePayGiftCardPayment = false;
                                mIsMobilePayPaypalPayment = false;
                                mIsMobilePayGooglePayPayment = false;
                            } else {
                                // The order came back but with payment errors, so the confirmation
                                // is not shown and the flags are kept.
                                CommonUtils.showServiceOffDialog(getActivity(),
                                        getString(R.string.mpay_error_modal), null);

                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches any parse or null-field failure while handling a successful
                    // response.
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    mIsMobilePayCreditCardPayment = false;
                    mIsMobilePayGiftCardPayment = false;
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                }

            } else {
                try {
                    // The error body can be read only once, so it is kept in a local string. A
                    // null body throws and is caught below.
                    String jsonResponse = response.errorBody().string();
                    LOG.e(TAG, "Response: " + jsonResponse);
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // A non-2xx body without an "error" key shows no dialog, only the progress
                    // dismissal below.
                    if (jsonObject.has("error")) {
                        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        // Unlike the successful-response path, this path requires a non-empty
                        // message before matching on it.
                        if (errorModel != null && errorModel.getError() != null
                                && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
                            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                                showDialogErrorChargeBack(mPaymentCode);
                            } else if (errorModel.getError().getMessage().contains(getString(R.string.lock_order_error))
                                    || getString(R.string.lock_order_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                showErrorMessageForPaymentCode(errorModel);
                            } else if (getString(R.string.lock_check_error).equalsIgnoreCase(errorModel.getError().getCode())) {
                                //Redirect to fraud modal
                                navigateToFraudScenario();
                            } else if ((errorModel.getError().getMessage()).contains(getString(R.string.different_card))) {
                                showCreditCardValidationFailed();
                            } else if (errorModel.getError().getMessage().contains(getString(R.string.gift_invalid))) {
                                CommonUtils.showServiceOffDialog(getContext(), getString(R.string.gift_invalid_message));
                            } else if (errorModel.getError().getCode().contains(getString(R.string.fraud_payment_token))) {
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                            } else if (errorModel.getError().getCode().equalsIgnoreCase(getString(R.string.dfpreject))) {
                                if (siteConfigModel.isFraudProtectEnforceMpayAppEnabled() && mIsFraudProtectMpayEnforceRestaurantEnabled) {
                                    CommonUtils.showServiceOffDialog(getActivity(),
                                            getString(R.string.fraud_protect_modal), null);
                                } else {
                                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                                }
                            } else {
                                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                }
                // Runs for every unsuccessful response, whether or not parsing succeeded.
                dismissProgressDialog();
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable error) {
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            // A transport failure counts as a failed attempt against the payment code just like a
            // server error.
            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), mPaymentCode);
            if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), mPaymentCode)) {
                showDialogErrorChargeBack(mPaymentCode);
            } else {
                CommonUtils.showServiceOffDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message));
                // Flags are cleared only when the code is not blocked.
                mIsMobilePayCreditCardPayment = false;
                mIsMobilePayGiftCardPayment = false;
            }
        }
    };
}
