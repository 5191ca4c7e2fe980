package com.talrino.mobile.olivegarden.ui.fragments;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayGooglePayPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayPaypalPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayGooglePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayPaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenReponseModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWalletMobilePay;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalBillingInfo;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalMobilePayPayment;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalTransactionInfo;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Payment step screen. Validates claim tokens and submits mobile pay orders by PayPal, by PayPal
 * split with a gift card, and by Google Pay.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,SpannableTextUtils.OnSpannableTextClickListener,ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;

    private View mTaxView;
    private SessionTokenModel mSessionTokenModel;
    private UserProfileModel userProfileModel;
    private boolean isUserLoggedin;
    private EditText mSendReceiptEmailEditText;
    private TextView tvPay;
    private SiteConfigModel siteConfigModel;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private boolean splitGiftCard = false;

    /**
     * The tip is sent apart from the order balance as a check-level tip on each payment.
     */
    private float mTipAmount;
    private PayPalAccountNonce payPalAccountNonce;
    private PaymentData mGooglePayPaymentData;
    private GooglePayResponse mGooglePaySdkResponse;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    /**
     * These four flags tell the shared mPayCardPaymentCallBack which methods the last submission
     * used. Each submit method sets all four just before calling the service.
     */
    private boolean mIsMobilePayCreditCardPayment = false;
    private boolean mIsMobilePayGiftCardPayment = false;
    private boolean mIsMobilePayPaypalPayment = false;
    private boolean mIsMobilePayGooglePayPayment = false;
    private String dfpSessionId;
    private String dynamicFPSessionId;

    /**
     * This function is used to validate token
     *
     * @param transactionType  "ToGoValidateToken" for a to-go order, otherwise pay at restaurant
     * @param tokenId          id of the token to validate
     * @param token            token to validate
     * @param nonce            nonce sent with the token
     */
    private void validateToken(String transactionType, String tokenId, String token, String nonce) {
        ValidateTokenModel validateTokenModel = new ValidateTokenModel();
        validateTokenModel.setTransactionType(transactionType);
        validateTokenModel.setTokenProvider("UCOM");
        validateTokenModel.setTokenType("CLAIM_CHECK_NONCE");
        validateTokenModel.setTokenId(tokenId);
        validateTokenModel.setToken(token);
        validateTokenModel.setNonce(nonce);
        PaymentService paymentService = PaymentService.getInstance();
        try {
            paymentService.validateToken(getContext(), validateTokenModel, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A response that arrives after the fragment has left its activity is dropped,
                    // and no dialog is touched.
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = null;
                            // The cookie is saved before the body is parsed, so it is kept even
                            // when parsing fails.
                            saveCookie(getContext(), response);
                            try {
                                // The body is parsed as plain JSON first. If that throws a
                                // JSONException, it is treated as encrypted and decrypted once
                                // before a second parse.
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                } catch (Exception ex1) {
                                    LOG.e(TAG, "Error: ", ex1);
                                }
                            } catch (Exception e) {
                                // Any other parse failure, such as a null body, is logged and
                                // leaves jsonObject null.
                                LOG.e(TAG, "Error: ", e);
                            }

                            // A body that could not be read as either plain or decrypted JSON ends
                            // the flow with the service error dialog.
                            if (jsonObject == null) {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                                return;
                            }

                            if (jsonObject != null) {
                                ValidateTokenReponseModel tokenReponseModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ValidateTokenReponseModel.class);
                                // The constant is compared first, so a null status goes to the
                                // error branch instead of throwing.
                                if ("success".equalsIgnoreCase(tokenReponseModel.getStatus())) {
                                    // The transaction type is matched ignoring case. Any other
                                    // value, including null, takes the pay at restaurant path.
                                    if ("ToGoValidateToken".equalsIgnoreCase(transactionType)) {
                                        validateSubmitOrder();
                                    } else {
                                        submitOrderPayAtRestaurantProcess();
                                    }


                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null) {
                        LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                    }
                }
            });
        } catch (Exception e) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }


    public TextView getTvPay() {
        return tvPay;
    }

    public View getmTaxView() {
        return mTaxView;
    }

    private void processOnlinePayment(String savedCVV) {
        // Temporary is a Boolean that may be null, and null counts as a saved card.
        boolean isTempCard = mSelectedCreditCard.getTemporary() != null && mSelectedCreditCard.getTemporary().booleanValue();
        // Acknowledgement is forced only for a logged-in user paying with a saved card while the
        // mandate is on and the card is not yet accepted. In that case no payment is made here.
        if (isUserLoggedin && !isTempCard && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && !mSelectedCreditCard.isAccepted()) {
            forceCheckCardAcknowledgement();
        } else {
            if (!splitGiftCard) {
                payWithSavedCard(mSelectedCreditCard, savedCVV);
            } else {
                paymentWithSplit(savedCVV);
            }
        }
    }


    private void getSessionToken() throws BaseException {
        showLoadingProgressDialog(getContext());
        PaymentService paymentService = PaymentService.getInstance();
        SessionTokenReq req = new SessionTokenReq();
        paymentService.getSessionToken(getContext(), req, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() != null && response.isSuccessful()) {
                    JSONObject jsonObject = getJsonObjectFromResponse(PaymentInfoFragment.class, response);
                    if (jsonObject != null) {
                        // This is fully qualified because the imported CommonUtils is a different
                        // class.
                        mSessionTokenModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), SessionTokenModel.class);
                        // This is only set when the response parsed. It is separate from
                        // dynamicFPSessionId, which the mobile pay submissions send.
                        dfpSessionId = mSessionTokenModel.getCorrelationID();
                    }
                    // For a logged-in user the loading dialog is left open here.
                    if (!isUserLoggedin) {
                        dismissProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * When Paypal selected from Modal,
     * Transfer to this method.
     * 1.Construct Submit Order Request Body
     * 2.Form Transaction Details using Paypal Response
     * 3.Perform API Call - Submit Order
     */
    private void submitMobilePayPaymentPayPal() {
        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetailsList = new ArrayList<>();
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetails = new MobilePayPaypalPaymentDetails();
        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();
        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());
        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);
        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());
        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        // Auth amount and amount are both the full balance, with the tip excluded and sent on its
        // own below.
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");
        // The fraud correlation ID and device local time are sent only while the fraud-protect
        // flag is on.
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");
        mobilePayPaypalPaymentDetails.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetailsList.add(mobilePayPaypalPaymentDetails);
        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetailsList);

        // The receipt goes to the profile email for a logged-in user with profile info. Otherwise
        // it goes to whatever was typed, which may be empty.
        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            // Only the PayPal flag is true, so the callback treats this as a PayPal-only payment.
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * This method will call when paypal and gift cards present in split payment.
     *
     */
    private void submitMobilePayPaymentSplitPayPal() {
        // The tip is split between gift card and PayPal in proportion to the gift card's share of the total
        float mGiftCardTipAmount = (mSelectedGiftCard.getGiftCardBalance() / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;
        // Worked example: gift card 20, balance 80, tip 20. The gift card's tip share is 20 / (80
        // + 20) * 20 = 4, so PayPal's is 16. This assumes balance plus tip is above zero, because
        // float division by zero gives NaN or infinity rather than an exception.
        float creditCardTipAmount = mTipAmount - mGiftCardTipAmount;
        // This is the gift card's share of the bill without its tip: 20 - 4 = 16 in the example.
        // That amount plus its tip always equals the full gift card balance.
        float mGiftCardBalanceTemp = mSelectedGiftCard.getGiftCardBalance() - mGiftCardTipAmount;
        // PayPal covers the rest of the bill: 80 - 16 = 64 in the example. The 64 plus the 16 tip
        // and the gift card's 16 plus 4 add up to balance plus tip, 100.
        float mCreditCardBalance = mMobilePayOrderDetails.getBalance() - mGiftCardBalanceTemp;


        SubmitMobilePayPaypalModel submitMobilePayPaypalModel = new SubmitMobilePayPaypalModel();
        List<MobilePayPaypalPaymentDetails> mobilePayPaypalPaymentDetailsList = new ArrayList<>();
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetails = new MobilePayPaypalPaymentDetails();
        PaypalMobilePayPayment paypalMobilePayPayment = new PaypalMobilePayPayment();
        PaypalBillingInfo paypalBillingInfo = new PaypalBillingInfo();
        paypalBillingInfo.setFirstName(payPalAccountNonce.getFirstName());
        paypalBillingInfo.setLastName(payPalAccountNonce.getLastName());
        paypalBillingInfo.setEmail(payPalAccountNonce.getEmail());
        paypalBillingInfo.setPhone(payPalAccountNonce.getPhone());
        paypalBillingInfo.setLine1(payPalAccountNonce.getBillingAddress().getStreetAddress());
        paypalBillingInfo.setLine2("");
        paypalBillingInfo.setCity(payPalAccountNonce.getBillingAddress().getLocality());
        paypalBillingInfo.setPostalCode(payPalAccountNonce.getBillingAddress().getPostalCode());
        paypalBillingInfo.setState(payPalAccountNonce.getBillingAddress().getRegion());
        paypalBillingInfo.setCountryCode(payPalAccountNonce.getBillingAddress().getCountryCodeAlpha2());
        paypalMobilePayPayment.setBillingInfo(paypalBillingInfo);
        PaypalTransactionInfo paypalTransactionInfo = new PaypalTransactionInfo();
        paypalTransactionInfo.setNonce(payPalAccountNonce.getString());
        paypalTransactionInfo.setType("PayPalAccount");
        paypalTransactionInfo.setCorrelationId(payPalAccountNonce.getClientMetadataId());
        paypalTransactionInfo.setPayerId(payPalAccountNonce.getPayerId());
        paypalMobilePayPayment.setTranscationInfo(paypalTransactionInfo);
        // PayPal is charged its share of the bill, and its share of the tip goes separately.
        paypalMobilePayPayment.setAuthAmount(amountFormat.format(mCreditCardBalance));
        paypalMobilePayPayment.setAmount(amountFormat.format(mCreditCardBalance));
        paypalMobilePayPayment.setTipAmountCheckLevel(amountFormat.format(creditCardTipAmount));
        paypalMobilePayPayment.setCurrencyCode("USD");
        paypalMobilePayPayment.setAuthTransID("");
        paypalMobilePayPayment.setStatus("SUCCESS");
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            paypalMobilePayPayment.setCorrelationId(dynamicFPSessionId);
            paypalMobilePayPayment.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paypalMobilePayPayment.setTransType("PPP");
        mobilePayPaypalPaymentDetails.setPaypalMobilePayPayment(paypalMobilePayPayment);
        mobilePayPaypalPaymentDetailsList.add(mobilePayPaypalPaymentDetails);

        // A second payment entry holds the gift card, so the list is PayPal first, then the gift
        // card.
        MobilePayPaypalPaymentDetails mobilePayPaypalPaymentDetails_giftCards = new MobilePayPaypalPaymentDetails();
        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        // The gift card amount leaves out its tip share. Amount plus tip equals the card's
        // balance.
        giftCardSubmitModel.setAmount(amountFormat.format(mGiftCardBalanceTemp));
        giftCardSubmitModel.setAuthAmount(amountFormat.format(mGiftCardBalanceTemp));
        giftCardSubmitModel.setTipAmount(amountFormat.format(mGiftCardTipAmount));
        giftCardSubmitModel.setGiftCardType(getString(R.string.oliusa));
        giftCardSubmitModel.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        mobilePayPaypalPaymentDetails_giftCards.setGiftCard(giftCardSubmitModel);
        mobilePayPaypalPaymentDetailsList.add(mobilePayPaypalPaymentDetails_giftCards);
        submitMobilePayPaypalModel.setPaymentDetails(mobilePayPaypalPaymentDetailsList);

        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayPaypalModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayPaypalModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            // Both the gift card and PayPal flags are true, marking a split payment for the
            // callback.
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = true;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPaypalPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayPaypalModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * When Google Pay selected from Modal,
     * Transfer to this method.
     * 1.Construct Submit Order Request Body
     * 2.Form Transaction Details using Google Pay Response
     * 3.Perform API Call - Submit Order
     */

    private void submitMobilePayPaymentGooglePay() {
        // Gson returns null only for empty JSON input. In that case the dialog is closed with no
        // message and nothing is submitted.
        mGooglePaySdkResponse = new GsonBuilder().create().fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if (mGooglePaySdkResponse == null) {
            dismissProgressDialog();
            return;
        }
        TalrinoDigitalWalletMobilePay talrinoDigitalWalletMobilePay = new TalrinoDigitalWalletMobilePay();
        // Google Pay is charged the full balance, with the tip sent separately.
        talrinoDigitalWalletMobilePay.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWalletMobilePay.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        talrinoDigitalWalletMobilePay.setTipAmountCheckLevel(amountFormat.format(mTipAmount));
        talrinoDigitalWalletMobilePay.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            talrinoDigitalWalletMobilePay.setCorrelationId(dynamicFPSessionId);
            talrinoDigitalWalletMobilePay.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        talrinoDigitalWalletMobilePay.setCurrencyCode("USD");
        talrinoDigitalWalletMobilePay.setSdkVersion("ECv1");
        talrinoDigitalWalletMobilePay.setStatus("SUCCESS");
        talrinoDigitalWalletMobilePay.setTransType("GP");
        try {
            String data = new GsonBuilder().create().toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
            // strip the surrounding quotes added by JSON serialization
            data = data.substring(1, data.length() - 1);
            Log.i(TAG, "submitOrderWithGooglePay: token prepared");
            // The token is replaced in place with its URL-encoded form. UTF-8 is always supported,
            // so the catch below never runs in practice.
            mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithGooglePay: ", e);
        }
        // The encoded token was set on this same payment method data above, so the transaction
        // info carries the encoded token.
        talrinoDigitalWalletMobilePay.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
        // The single-argument URLEncoder.encode uses the platform default charset, which is UTF-8
        // on Android. Spaces are encoded as '+'.
        talrinoDigitalWalletMobilePay.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));
        SubmitMobilePayGooglePayModel submitMobilePayGooglePayModel = new SubmitMobilePayGooglePayModel();
        List<MobilePayGooglePayPaymentDetails> mobilePayGooglePayPaymentDetailsList = new ArrayList<>();
        MobilePayGooglePayPaymentDetails mobilePayGooglePayPaymentDetails = new MobilePayGooglePayPaymentDetails();
        mobilePayGooglePayPaymentDetails.setTalrinoDigitalWallet(talrinoDigitalWalletMobilePay);
        mobilePayGooglePayPaymentDetailsList.add(mobilePayGooglePayPaymentDetails);
        submitMobilePayGooglePayModel.setPaymentDetails(mobilePayGooglePayPaymentDetailsList);

        if (isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayGooglePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayGooglePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }
        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            // Only the Google Pay flag is true for the callback.
            mIsMobilePayGooglePayPayment = true;
            MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayGooglePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }
}
