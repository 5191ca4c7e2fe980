package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayGooglePayPaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayGooglePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitMobilePayModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.GooglePayResponse;
import com.talrino.mobile.olivegarden.smartpay.googlepay.model.submitorder.TalrinoDigitalWalletMobilePay;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and submits mobile-pay payment requests for one order: credit card alone, gift card
 * alone, or a gift card split with a credit card or with Google Pay. A successful payment leads on
 * to the confirmation screen.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG;
    private boolean isUserLoggedin;
    private UserProfileModel userProfileModel;
    private float mTipAmount;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private EditText mPaymentCodeEt;
    private boolean splitGiftCard = false;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private GooglePayResponse mGooglePaySdkResponse;
    private PaymentData mGooglePayPaymentData;
    /**
     * Tokens of cards added during this payment. A selected card whose token is in this list and
     * is temporary goes out as a one-time credit card; every other card goes out as a vaulted card
     * on file.
     */
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    /**
     * These four flags are reset together before each submission. They record which payment
     * methods the request in flight uses.
     */
    private boolean mIsMobilePayCreditCardPayment = false;
    private boolean mIsMobilePayGiftCardPayment = false;
    private boolean mIsMobilePayPaypalPayment = false;
    private boolean mIsMobilePayGooglePayPayment = false;
    private MPayPaidCardDetails mPaidGiftCardDetails;
    private MPayPaidCardDetails mPaidCreditCardDetails;
    private MPayPaidCardDetails mPaidPaypalDetails;
    private MPayPaidCardDetails mPaidGooglePayDetails;
    private EditText mSendReceiptEmailEditText;
    private String dynamicFPSessionId;
    private SiteConfigModel siteConfigModel;

    private void submitMobilePayPaymentSplitGooglePay() {
        // The tip is shared between gift card and Google Pay in proportion to the gift card balance
        float giftCardTipAmount = (mSelectedGiftCard.getGiftCardBalance()
                / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;

        // Worked example: gift card balance 20, order balance 40, tip 8. The gift card tip is 20 /
        // 48 * 8 = 3.33, so the card tip is 8 - 3.33 = 4.67.
        float creditCardTipAmount = mTipAmount - giftCardTipAmount;
        // The gift card pays its whole balance, split into amount and tip: 16.67 + 3.33 = 20. This
        // assumes the gift card balance is below the order balance plus tip; otherwise the card
        // amounts come out zero or negative.
        float giftCardPayAmount = mSelectedGiftCard.getGiftCardBalance() - giftCardTipAmount;
        // The card covers the rest of the order: 40 - 16.67 = 23.33, plus its 4.67 tip. Both sides
        // together pay 48, the order balance plus the tip. Each figure is formatted on its own, so
        // rounded values may differ from the exact sum by a cent.
        float creditCardPayAmount = mMobilePayOrderDetails.getBalance() - giftCardPayAmount;

        // Gson returns null for empty JSON. In that case the progress dialog is closed and nothing
        // is submitted.
        mGooglePaySdkResponse = new GsonBuilder().create().fromJson(mGooglePayPaymentData.toJson(), GooglePayResponse.class);
        if(mGooglePaySdkResponse == null) {
            dismissProgressDialog();

            return;
        }
                TalrinoDigitalWalletMobilePay googlePayData=new TalrinoDigitalWalletMobilePay();
                googlePayData.setAmount(amountFormat.format(creditCardPayAmount));
                googlePayData.setAuthAmount(amountFormat.format(creditCardPayAmount));
                googlePayData.setTipAmountCheckLevel(amountFormat.format(creditCardTipAmount));
                googlePayData.setBillingInfo(mGooglePaySdkResponse.getPaymentMethodData().getInfo().getBillingAddress());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            googlePayData.setCorrelationId(dynamicFPSessionId);
            googlePayData.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
                googlePayData.setCurrencyCode("USD");
                googlePayData.setSdkVersion("ECv1");
                googlePayData.setStatus("SUCCESS");
                googlePayData.setTransType("GP");
                try {
                    // Gson writes the token as a quoted JSON string with its inner quotes escaped.
                    // The substring below strips only the outer quotes and keeps the escapes.
                    String gData = new GsonBuilder().create().toJson(mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().getToken());
                    // Strip the surrounding quotes of the JSON string
                    gData = gData.substring(1, gData.length() - 1);
                    Log.i(TAG, "submitOrderWithGooglePay: encoding payment token");
                    // The token is URL-encoded in place on the payment method data. If encoding
                    // fails, the token stays as it was and the submission still goes ahead. Java
                    // requires every platform to support UTF-8.
                    mGooglePaySdkResponse.getPaymentMethodData().getTokenizationData().setToken(URLEncoder.encode(gData, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "submitOrderWithGooglePay: ", e);
                }
                // The payment method data passed here holds the URL-encoded token set above.
                googlePayData.setTranscationInfo(mGooglePaySdkResponse.getPaymentMethodData());
                // The single-argument URLEncoder.encode uses the platform default charset, not the
                // explicit UTF-8 used for the token.
                googlePayData.getTranscationInfo().setDescription(URLEncoder.encode(mGooglePaySdkResponse.getPaymentMethodData().getDescription()));

                SubmitMobilePayGooglePayModel submitMobilePayModelGooglePay = new SubmitMobilePayGooglePayModel();

                // The wallet entry is added first and the gift card entry second.
                List<MobilePayGooglePayPaymentDetails> listOfPaymentDetails = new ArrayList<>();


                MobilePayGooglePayPaymentDetails paymentDetailsModelGooglePay;
                paymentDetailsModelGooglePay = new MobilePayGooglePayPaymentDetails();
                paymentDetailsModelGooglePay.setTalrinoDigitalWallet(googlePayData);
                listOfPaymentDetails.add(paymentDetailsModelGooglePay);

                MobilePayGooglePayPaymentDetails paymentDetailsModelGiftCard;
                paymentDetailsModelGiftCard = new MobilePayGooglePayPaymentDetails();
                GiftCardSubmitModel giftCardSubmit = new GiftCardSubmitModel();
                giftCardSubmit.setAmount(amountFormat.format(giftCardPayAmount));
                giftCardSubmit.setAuthAmount(amountFormat.format(giftCardPayAmount));
                giftCardSubmit.setTipAmount(amountFormat.format(giftCardTipAmount));
                giftCardSubmit.setGiftCardType(getString(R.string.oliusa));
                giftCardSubmit.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());

        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmit.setCorrelationId(dynamicFPSessionId);
            giftCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }

                paymentDetailsModelGiftCard.setGiftCard(giftCardSubmit);

                listOfPaymentDetails.add(paymentDetailsModelGiftCard);

                submitMobilePayModelGooglePay.setPaymentDetails(listOfPaymentDetails);

                // A logged-in user with profile info gets the receipt at the profile email.
                // Otherwise the typed email is sent as-is, and it may be empty; it isn't checked
                // here.
                if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
                    submitMobilePayModelGooglePay.setEmailId(userProfileModel.getUserInfo().getEmail());
                } else {
                    submitMobilePayModelGooglePay.setEmailId(mSendReceiptEmailEditText.getText().toString());
                }

                try {
                    // The flags are set before the call so they describe this submission when its
                    // response comes back. If a BaseException is thrown, it is only logged and the
                    // flags stay set.
                    mIsMobilePayCreditCardPayment = false;
                    mIsMobilePayGiftCardPayment = true;
                    mIsMobilePayPaypalPayment = false;
                    mIsMobilePayGooglePayPayment = true;
                    MobilePayPaymentServices.getInstance().submitMobilePayGooglePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModelGooglePay, mPayCardPaymentCallBack);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * Charges the full order balance to the selected credit card, with the whole tip on the card.
     * The amount and the auth amount are both the balance and exclude the tip.
     */
    private void submitMobilePayPaymentCreditCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();

        List<PaymentDetails> listOfPaymentDetails = new ArrayList<>();
        PaymentDetails paymentDetailsModelCC = new PaymentDetails();
        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCardSubmit.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmit.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmit.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardSubmit.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardSubmit.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardSubmit.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardSubmit.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCardSubmit.setTax(null);
        creditCardSubmit.setTemporary(null);
        creditCardSubmit.setIsUsed(null);
        BillingAddress billingAddress = mapBillingAddress(mSelectedCreditCard);
        billingAddress.setSavedAddress(null);
        creditCardSubmit.setBillingAddress(billingAddress);
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmit.setIsDefaultList(null);
        creditCardSubmit.setAccepted(null);

        // A card added during this payment and marked temporary is sent for one-time tokenized use
        // and is not saved to the profile. Any saved card, whether newly added or existing, is
        // sent as a vaulted card on file.
        if(mNewAddedCardToken !=null && mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
            if(mSelectedCreditCard.getTemporary()) {
                creditCardSubmit.setAcceptClientType("app-mobilepay-tokenize");
                creditCardSubmit.setSaveCardToProfile(false);
                creditCardSubmit.setAcceptConceptCode("OG");
                paymentDetailsModelCC.setDefaultCard(false);
                paymentDetailsModelCC.setCreditCard(creditCardSubmit);
            } else {
                paymentDetailsModelCC.setCardOnFile(true);
                paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
            }
        } else {
            paymentDetailsModelCC.setCardOnFile(true);
            paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
        }

        listOfPaymentDetails.add(paymentDetailsModelCC);

        submitMobilePayModel.setPaymentDetails(listOfPaymentDetails);

        if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = false;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * Charges the full order balance and the whole tip to the selected gift card. The card's
     * balance is not compared with that total here.
     */
    private void submitMobilePayPaymentGiftCard() {
        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();

        List<PaymentDetails> listOfPaymentDetails = new ArrayList<>();


        PaymentDetails paymentDetailsModel;
        paymentDetailsModel = new PaymentDetails();
        GiftCardSubmitModel giftCardSubmit = new GiftCardSubmitModel();
        giftCardSubmit.setAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCardSubmit.setAuthAmount(amountFormat.format(mMobilePayOrderDetails.getBalance()));
        giftCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        giftCardSubmit.setGiftCardType(getString(R.string.oliusa));
        giftCardSubmit.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmit.setCorrelationId(dynamicFPSessionId);
            giftCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetailsModel.setGiftCard(giftCardSubmit);

        listOfPaymentDetails.add(paymentDetailsModel);

        submitMobilePayModel.setPaymentDetails(listOfPaymentDetails);

        if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            mIsMobilePayCreditCardPayment = false;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * Splits the payment between the gift card and the credit card. The gift card is used up
     * completely and the credit card pays the remainder; the amounts follow the worked example in
     * the Google Pay split. The credit card entry is added first and the gift card entry second.
     */
    private void submitMobilePayPaymentSplitCC() {
        // The tip is shared between gift card and credit card in proportion to the gift card balance
        float giftCardTipAmount = (mSelectedGiftCard.getGiftCardBalance()
                / (mMobilePayOrderDetails.getBalance() + mTipAmount)) * mTipAmount;
        float giftCardPayAmount = mSelectedGiftCard.getGiftCardBalance() - giftCardTipAmount;
        float creditCardPayAmount = mMobilePayOrderDetails.getBalance() - giftCardPayAmount;

        SubmitMobilePayModel submitMobilePayModel = new SubmitMobilePayModel();
        List<PaymentDetails> listOfPaymentDetails = new ArrayList<>();

        PaymentDetails paymentDetailsModelCC = new PaymentDetails();
        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(amountFormat.format(creditCardPayAmount));
        creditCardSubmit.setAuthAmount(amountFormat.format(creditCardPayAmount));
        // The card tip is what is left of the tip after the gift card's share, so the two tips
        // always add up to mTipAmount.
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount - giftCardTipAmount));
        creditCardSubmit.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardSubmit.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardSubmit.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardSubmit.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardSubmit.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardSubmit.setNickName(mSelectedCreditCard.getNameOnCard());
        creditCardSubmit.setBillingAddress(mapBillingAddress(mSelectedCreditCard));
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmit.setIsDefaultList(null);
        creditCardSubmit.setAccepted(null);

        if(mNewAddedCardToken !=null && mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
            if(mSelectedCreditCard.getTemporary()) {
                creditCardSubmit.setAcceptClientType("app-mobilepay-tokenize");
                creditCardSubmit.setSaveCardToProfile(false);
                creditCardSubmit.setAcceptConceptCode("OG");
                paymentDetailsModelCC.setDefaultCard(false);
                paymentDetailsModelCC.setCreditCard(creditCardSubmit);
            } else {
                paymentDetailsModelCC.setCardOnFile(true);
                paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
            }
        } else {
            paymentDetailsModelCC.setCardOnFile(true);
            paymentDetailsModelCC.setVaultedCard(creditCardSubmit);
        }


        listOfPaymentDetails.add(paymentDetailsModelCC);

        PaymentDetails paymentDetailsModel;
        paymentDetailsModel = new PaymentDetails();
        GiftCardSubmitModel giftCardSubmit = new GiftCardSubmitModel();
        giftCardSubmit.setAmount(amountFormat.format(giftCardPayAmount));
        giftCardSubmit.setAuthAmount(amountFormat.format(giftCardPayAmount));
        giftCardSubmit.setTipAmount(amountFormat.format(giftCardTipAmount));
        giftCardSubmit.setGiftCardType(getString(R.string.oliusa));
        giftCardSubmit.setGiftCardNumber(mSelectedGiftCard.getGiftCardNumber());
        if (siteConfigModel.isFraudProtectMpayAppEnabled()) {
            giftCardSubmit.setCorrelationId(dynamicFPSessionId);
            giftCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        paymentDetailsModel.setGiftCard(giftCardSubmit);

        listOfPaymentDetails.add(paymentDetailsModel);

        submitMobilePayModel.setPaymentDetails(listOfPaymentDetails);

        if(isUserLoggedin && userProfileModel != null && userProfileModel.getUserInfo() != null) {
            submitMobilePayModel.setEmailId(userProfileModel.getUserInfo().getEmail());
        } else {
            submitMobilePayModel.setEmailId(mSendReceiptEmailEditText.getText().toString());
        }

        try {
            mIsMobilePayCreditCardPayment = true;
            mIsMobilePayGiftCardPayment = true;
            mIsMobilePayPaypalPayment = false;
            mIsMobilePayGooglePayPayment = false;
            MobilePayPaymentServices.getInstance().submitMobilePayPayment(getContext(), mMobilePayOrderDetails.getOrderId(), submitMobilePayModel, mPayCardPaymentCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);

        }
    }

    /**
     * The dialog can't be cancelled or closed by tapping outside, so OK is the only way out. For a
     * split gift card payment, OK also fetches the payment details again using the code entered.
     */
    private void showCreditCardValidationFailed() {
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        talrinoDialog.createDialog(null, getResources().getString(R.string.cc_validation_failed),
                getResources().getString(R.string.button_text_ok), "");
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(splitGiftCard) {
                    startGettingPaymentDetails(mPaymentCodeEt.getText().toString());
                }
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();
    }

    private void showErrorMessageForPaymentCode(ErrorModel errorModel) {
        if(errorModel != null && errorModel.getError() != null) {
            String message = errorModel.getError().getMessage();
            // A lock-order error is matched either as a substring of the message or, ignoring
            // case, against the error code. It shows only the "updated" dialog and does not mark
            // the payment code invalid.
            if(message.contains(getString(R.string.lock_order_error)) ||
                    getString(R.string.lock_order_error).equalsIgnoreCase((errorModel.getError().getCode()))) {
                CommonUtils.showDialog(getActivity(), getString(R.string.payment_checked_has_been_updated_title), getString(R.string.payment_checked_has_been_updated_message),
                        getString(R.string.ok_btn),null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, null);
            } else if(message.contains("closed".toLowerCase()) || message.contains("paid".toLowerCase())) {
                CommonUtils.showDialog(getActivity(), getString(R.string.payment_checked_title), getString(R.string.payment_checked_message),
                        getString(R.string.ok_got_it),null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, null);
                showInvalidPaymentCode();
            } else {
                showInvalidPaymentCode();
            }

        } else {
            showInvalidPaymentCode();
        }
        // The progress dialog is closed on every path, including when there is no error model.
        dismissProgressDialog();
    }

    private void navigateToOrderConfirmationScreen(MPayOrderPaymentRes mPayResponse) {
        // The stack is cleared before the confirmation fragment is added, so the fragment sits on
        // top of the cleared stack.
        getTabFragmentManager().clearAllStackExceptHome();
        Bundle args = new Bundle();
        args.putSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE", mPayResponse);
        // Paid details for methods that weren't used may be null. The receiving fragment has to
        // allow for that.
        args.putSerializable("keys.MOBILE_PAY_PAID_GIFT_CARD_DETAILS", mPaidGiftCardDetails);
        args.putSerializable("keys.MOBILE_PAY_PAID_CREDIT_CARD_DETAILS", mPaidCreditCardDetails);
        args.putSerializable("keys.MOBILE_PAY_PAID_PAYPAL_DETAILS", mPaidPaypalDetails);
        args.putSerializable("keys.MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS", mPaidGooglePayDetails);
        args.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", mMobilePayOrderDetails);
        // The typed guest email is always passed, even for logged-in users, and may be empty.
        args.putString("keys.MOBILE_PAY_GUEST_EMAIL", mSendReceiptEmailEditText.getText().toString());
        // The float tip widens to a double, so the receiver must read it with getDouble. For
        // example, 2.1f arrives as 2.0999999046325684.
        args.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);
        MobilePayOrderConfirmationFragment mobilePayOrderConfirmationFragment = (MobilePayOrderConfirmationFragment) instantiate(
                getActivity(), MobilePayOrderConfirmationFragment.class.getName(), args);
        getTabFragmentManager().addFragmentInCurrentTab(mobilePayOrderConfirmationFragment);

    }

}
