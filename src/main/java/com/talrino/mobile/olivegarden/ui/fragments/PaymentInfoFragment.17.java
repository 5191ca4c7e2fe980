package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayCouponReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.google.android.gms.wallet.PaymentData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG = PaymentInfoFragment.class.getSimpleName();

    private boolean isFromMobilePay;
    private LinearLayout llPaymentTextDisplay;
    private ImageView mCancelImageView;
    private ImageView mEditImageView;
    private boolean mIsSelectedGCFromPrev;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private PaymentRecycleAdapter mPaymentAdapter;
    private String mPaymentCode;
    private EditText mPaymentCodeEt;
    private TextView mPaymentCodeLabel;
    private PaymentModeView mPaymentModeView;
    private RecyclerView mRecyclerView;
    private PaypalResponse paypalResponse;
    private RestaurantDetail restaurantDetail;
    private UserProfileModel userProfileModel;
    private SiteConfigModel siteConfigModel;
    private boolean splitGiftCard = false;
    private float mTotalDueAmount;
    private float mTipAmount;
    private String mAppliedCouponCode = "";

    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private boolean mIsPayPalActive = false;
    private boolean mIsGooglePayActive = false;
    private boolean mSmartPayPaymentInProgress = false;
    private PaypalRequest mSelectedPaypal;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private PayPalAccountNonce payPalAccountNonce;
    private PaymentData mGooglePayPaymentData;
    private boolean mIsSplitPaymentPP, mIsSplitPaymentCC, mIsSplitPaymentGP;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();

    /**
     * checks the mobilepay payment .
     */
    private void mobilePayPayment() {
        // Single-method payment is used when the gift card came from the previous screen, when no
        // gift card is selected, or when the card covers balance plus tip. With a balance of
        // 40.00, a tip of 8.00 and a card holding 30.00, 30 < 48, so the split branch below is
        // taken instead.
        if (mIsSelectedGCFromPrev || !(mSelectedGiftCard != null &&
                mSelectedGiftCard.getGiftCardBalance() < mMobilePayOrderDetails.getBalance() + mTipAmount)) {
            if (mSelectedPaypal != null) {
                if (mIsSelectedGCFromPrev) {
                    // The gift card from the previous screen is dropped so
                    // submitOrderPayAtRestaurantProcess takes the PayPal branch instead of its
                    // gift card branch, which is checked earlier.
                    mSelectedGiftCard = null;
                }
                mIsPayPalActive = true;
                MainActivity.mPaypalIsInProgress = true;
                mIsSplitPaymentPP = false;
                checkMobilePayPaypalData();
            }  else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                if (mIsSelectedGCFromPrev) {
                    mSelectedGiftCard = null;
                }
                mIsGooglePayActive = true;
                mIsSplitPaymentGP = false;
                checkMobilePayGooglePayData();
            }
            else {
                if (mIsSelectedGCFromPrev) {
                    mSelectedGiftCard = null;
                }
                mIsSplitPaymentCC = false;
                // CVV is asked for only when the site config enables it and the card was not added
                // during this session, as tracked by its token in mNewAddedCardToken.
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableCVVAuthentication()
                        && mSelectedCreditCard != null && !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(),
                            true, false, false, 3);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            }
        } else {
            // Any running progress dialog is hidden first. The PayPal and Google Pay checks show
            // it again when the network is available.
            dismissProgressDialog();
            if (mSelectedCreditCard != null) {
                mIsSplitPaymentCC = true;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = false;
                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableCVVAuthentication() &&
                        !mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())) {
                    controlInputCVVDialog(mSelectedCreditCard.getCardType(), mSelectedCreditCard.getCardAlias(),
                            true, false, false, 3);
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            } else if (mSelectedPaypal != null) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = true;
                mIsSplitPaymentGP = false;
                checkMobilePayPaypalData();
            } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
                mIsSplitPaymentCC = false;
                mIsSplitPaymentPP = false;
                mIsSplitPaymentGP = true;
                checkMobilePayGooglePayData();
            } else {
                // Reached when the gift card falls short and no other method is selected to cover
                // the rest.
                checkGCBalanceForPaymentProcess();
            }
        }
    }

    /**
     * checks the mobilepay Paypal payment .
     */
    private void checkMobilePayPaypalData() {
        // The loading dialog is shown only when online. The checkout or submission below still
        // runs either way.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }
        // Without a nonce, Braintree express checkout is started for the full due amount in US.
        // With one, the order is submitted directly.
        if (payPalAccountNonce == null) {
            mSmartPayPaymentInProgress = true;
            PayPalService.getInstance().setupBraintreeAndStartExpressCheckout("US", amountFormat.format(mTotalDueAmount),
                    requireContext().getString(R.string.app_name), getActivity());
        } else {
            submitOrderPayAtRestaurantProcess();
        }
    }

    /**
     * checks the mobilepay googlePaypayment .
     */
    private void checkMobilePayGooglePayData() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            showLoadingProgressDialog(requireContext());
        }
        // Existing Google Pay data is reused. Otherwise a new payment sheet is requested and the
        // smart-pay-in-progress flag is raised.
        if (mGooglePayPaymentData != null) {
            submitOrderPayAtRestaurantProcess();
        } else {
            mSmartPayPaymentInProgress = true;
            requestPayment();
        }
    }

    /**
     * checks the order pay at restaurant payment process .
     */
    private void submitOrderPayAtRestaurantProcess() {
        // Stays 0 when restaurantDetail is null, and 0 skips the limit check. A nonzero restaurant
        // threshold overrides the site-wide one.
        int maxPayLimit = 0;
        SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        if (null != restaurantDetail) {
            if (restaurantDetail.getmPayMaxThreshold() != 0) {
                maxPayLimit = restaurantDetail.getmPayMaxThreshold();
            } else {
                maxPayLimit = siteConfig.getmPayMaxThreshold();
            }
        }
        /**
         * displaying the dialog if total due amount is greater
         * than restaurant threshold value*/
        if ((maxPayLimit != 0) && (mTotalDueAmount >= maxPayLimit)) {
            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobilepay_total_amt_limit),
                    getString(R.string.ok_button), "");
        } else {
            showLoadingProgressDialog(getActivity());
            // Split flags are checked before the gift card so a split payment is never sent as
            // gift-card-only. Each branch of mobilePayPayment sets these flags first, so stale
            // values from an earlier attempt do not leak in.
            if (mIsSplitPaymentCC) {
                submitMobilePayPaymentSplitCC();
            } else if (mIsSplitPaymentPP) {
                submitMobilePayPaymentSplitPayPal();
            } else if (mIsSplitPaymentGP) {
                submitMobilePayPaymentSplitGooglePay();
            } else if (mSelectedGiftCard != null) {
                submitMobilePayPaymentGiftCard();
            } else if (mIsPayPalActive) {
                submitMobilePayPaymentPayPal();
            } else if (mIsGooglePayActive) {
                submitMobilePayPaymentGooglePay();
            } else {
                submitMobilePayPaymentCreditCard();
            }
        }
    }

    /**
     * Process the applying coupon
     *
     * @param couponCode coupon code to apply
     */
    private void mobilePayApplyCouponProcess(String couponCode) {
        try {
            showLoadingProgressDialog(getActivity());
            MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
            mobilePayCouponReq.setCouponCode(couponCode);
            // isApply is sent as the lowercase string "true"; removal sends "false".
            mobilePayCouponReq.setIsApply(
                    String.valueOf(true).toLowerCase());
            MobilePayPaymentServices.getInstance()
                    .applyCoupon(getActivity(),
                            mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                            mobilePayApplyCouponCallBack);

        } catch (Exception e) {
            LOG.e(TAG, "Error: ",
                    e);
        }
    }

    /**
     * Process the removing coupon
     */
    private void mobilePayRemoveCouponProcess() {
        if (mAppliedCouponCode != null) {
            try {
                showLoadingProgressDialog(getActivity());
                MobilePayCouponReq mobilePayCouponReq = new MobilePayCouponReq();
                mobilePayCouponReq.setCouponCode(mAppliedCouponCode);
                mobilePayCouponReq.setIsApply(
                        String.valueOf(false).toLowerCase());
                // The code is cleared before the request is sent, so a second call while this one
                // is pending passes the null check as a no-op.
                mAppliedCouponCode = null;
                MobilePayPaymentServices.getInstance()
                        .applyCoupon(getActivity(),
                                mMobilePayOrderDetails.getOrderId(), mobilePayCouponReq,
                                mobilePayApplyCouponCallBack);

            } catch (Exception e) {
                LOG.e(TAG, "Error: ",
                        e);
            }
        }
    }

    /**
     * Hide the pay at restaurant amount label
     */
    public void hidePayAtRestAmount() {
        llPaymentTextDisplay.setVisibility(View.GONE);
    }

    /**
     * Control when user select the item on recyclerview
     *
     * @param position          selected item position
     * @param isCheckBoxChecked selection state of the item
     */
    @Override
    public void onClick(int position, boolean isCheckBoxChecked) {
        // In split gift card mode the adapter keeps multiple selections, otherwise the selection
        // is single.
        if (splitGiftCard) {
            mPaymentAdapter.clearMultiCreditSelection(position);
        } else {
            mPaymentAdapter.clearSelection(position);
        }

        clearPaymentModeView();
        checkCardDetails(position);
        // A tap scrolls smoothly to the item, while scrollTo below jumps to it immediately.
        mRecyclerView.smoothScrollToPosition(position);
        clearHighlight(position);
        // In split mode a tapped gift card is never left highlighted.
        if (splitGiftCard && listBothCard.get(position).isGiftCard()) {
            listBothCard.get(position).setHighlighted(false);
        }
        // A full refresh is needed because selection, highlight and card details may have changed
        // on several rows.
        mPaymentAdapter.notifyDataSetChanged();
    }

    /**
     * Control scroll while user control the card payment
     *
     * @param position item position to scroll to
     */
    @Override
    public void scrollTo(int position) {
        checkCardDetails(position);
        clearHighlight(position);
        mPaymentAdapter.notifyDataSetChanged();
        mRecyclerView.scrollToPosition(position);
    }


    /**
     * Show the payment code field in its invalid state
     */
    private void showInvalidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_color));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.mobile_pay_invalid_payment_code));
    }

    /**
     * Show the payment code field in its valid state
     */
    private void showValidPaymentCode() {
        mPaymentCodeEt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        mPaymentCodeLabel.setText(getActivity().getString(R.string.payment_code));
    }

    /**
     * Show default payment code edit text view
     */
    private void resetToDefaultPaymentETView() {
        // The code field stays read-only until edit mode is entered again with the edit icon.
        mPaymentCodeEt.setEnabled(false);
        mEditImageView.setVisibility(View.VISIBLE);
        mCancelImageView.setVisibility(View.GONE);
    }

    /**
     * To set the keyboard done action
     */
    private void setImeActionDone() {
        mPaymentCodeEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPaymentCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Either the keyboard Done action or an Enter key-down submits. Returning true
                // consumes the event so the keyboard does not act on it again.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    resetToDefaultPaymentETView();
                    String completeCode = mPaymentCodeEt.getText().toString();
                    // Blocked codes go to the lock check and fraud screen instead of fetching
                    // payment details.
                    if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), completeCode)) {
                        showDialogErrorChargeBack(mPaymentCode);
                    } else {
                        startGettingPaymentDetails(completeCode);
                    }
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * To start the payment detail API.
     *
     * @param completeCode is the full code str.
     */
    private void startGettingPaymentDetails(final String completeCode) {
        // Dashes are stripped only for the emptiness and format checks. The block check and the
        // details request both receive the code as typed.
        String removedDashCode = completeCode.replaceAll("-", "");
        if (!completeCode.isEmpty()) {
            // Codes that begin with a dash take neither the valid nor the invalid path and leave
            // the screen unchanged.
            if (!completeCode.substring(0, 1).equalsIgnoreCase("-")) {
                boolean isLoggedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
                // Guests may continue only when mobile pay authentication is disabled. Logged-in
                // users may continue if their profile allows mobile pay or the chargeback-guest
                // block is off. Anyone else goes to the fraud screen.
                if ((!isLoggedIn && !MobilePayUtils.isAuthenticatedEnabled(getContext())) ||
                   (isLoggedIn && (userProfileModel.isAllowMobilePay() || !siteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest()))) {
                    // A code made only of dashes and spaces is shown as invalid.
                    if (!removedDashCode.trim().isEmpty()) {
                        if (MobilePayUtils.validatePaymentCode(removedDashCode)) {
                            SiteConfigModel model = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
                            hideSoftKeyboard();
                            // App pay takes precedence over web pay. With neither enabled, only
                            // the disabled message is shown.
                            if (model.isAppPayEnabled()) {
                                if (MobilePayUtils.isPaymentCodeBlocked(getActivity(), completeCode)) {
                                    showDialogErrorChargeBack(mPaymentCode);
                                } else {
                                    try {
                                        showLoadingProgressDialog(getActivity());
                                        MobilePayPaymentServices.getInstance()
                                                .getPaymentDetails(getActivity(),
                                                        completeCode, getPaymentDetailsCallBack);
                                    }
                                    catch (Exception e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            } else if (model.isWebPayEnabled()) {
                                Dialog dialog = CommonUtils.showTalrinoDialog(getContext(),
                                        getString(R.string.web_pay_enabled_title), "",
                                        getString(R.string.ok_button), getString(R.string.cancel_btn),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The browser opens only when the user confirms.
                                                // Cancel has no listener and just closes the dialog.
                                                MobilePayUtils.startBrowserMobilePay(completeCode);
                                            }
                                        }, null);
                                dialog.show();
                            }else {
                                CommonUtils.showErrorDialog(getContext(), "",
                                        getString(R.string.web_pay_disabled_title),
                                        getString(R.string.ok_button), "");
                            }
                        } else {
                            showInvalidPaymentCode();
                        }
                    } else {
                        showInvalidPaymentCode();
                    }
                } else {
                    navigateToFraudScenario();
                }
            }
        } else {
            showInvalidPaymentCode();
        }
    }

    /**
     * Callback with the encrypted response string. Decoding the
     * response and convert it to {@link PaypalResponse}
     * smart pay payment process continues .
     *
     * @param response encrypted response body.
     */
    @Override
    public void onSuccess(String response) {
        // The callback may arrive after the fragment is detached, and then there is no context for
        // dialogs, so it is ignored.
        if (getActivity() != null && isAdded()) {
            boolean isPayPalDecrypted = false;
            try {
                JSONObject jsonObj = new JSONObject(CommonUtils.decryptMessage(response, requireContext()));
                paypalResponse = CommonUtils.convertJsonToClass(jsonObj.toString(), PaypalResponse.class);
                // Only an exact, case-sensitive "APPROVED" continues the payment. isFromMobilePay
                // picks the mobile pay flow or the regular PayPal order submit.
                if (paypalResponse.getAuthStatus() != null && paypalResponse.getAuthStatus().equals("APPROVED")) {
                    if (isFromMobilePay) {
                        mobilePayPayment();
                    } else {
                        submitOrderWithPayPal(paypalResponse);
                    }
                    isPayPalDecrypted = true;
                } else if (paypalResponse.getErrorResponse() != null &&
                        paypalResponse.getErrorResponse().getFault() != null &&
                        paypalResponse.getErrorResponse().getFault().getFaultDescription() != null) {
                    DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), paypalResponse.getErrorResponse().
                            getFault().getFaultDescription(), getFragmentManager());
                } else {
                    DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), getString(R.string.server_not_reachable),
                            getFragmentManager());
                }
            } catch (Exception e) {
                DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), getString(R.string.server_not_reachable),
                        getFragmentManager());
            } finally {
                // The progress dialog stays up only on approval, because the payment submission
                // that follows keeps using it. Every error or exception path hides it here.
                if (!isPayPalDecrypted)
                    dismissProgressDialog();
            }
        }
    }

    /**
     * Handle the failure with error message
     *
     * @param error failure details
     */
    @Override
    public void onFailure(Object error) {
        if (getActivity() != null && isAdded()) {
            dismissProgressDialog();
            DialogUtil.showDialog(requireContext(), getResources().getString(R.string.error_title), getString(R.string.mobile_pay_charge_back_error_message),
                    getActivity().getSupportFragmentManager());
        }
    }

    /**
     * To handle error and show a dialog
     *
     * @param paymentCode payment code to lock
     */
    private void showDialogErrorChargeBack(final String paymentCode) {
        LockCheckRequestModel lockCheckRequestModel = new LockCheckRequestModel();
        lockCheckRequestModel.setPaymentCode(paymentCode);
        // The concept code is always "OG" for this request.
        lockCheckRequestModel.setConceptCode("OG");
        try
        {
            showLoadingProgressDialog(getActivity());
            MobilePayPaymentServices.getInstance()
                    .mobilepayLockCheck(getActivity(),lockCheckRequestModel, new RetrofitCallBack<String>()
        {
            // The lock check outcome does not matter. Success, failure and a thrown BaseException
            // all end in the fraud screen.
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                dismissProgressDialog();
                navigateToFraudScenario();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                dismissProgressDialog();
                navigateToFraudScenario();
            }
        });
        }
        catch (BaseException e) {
            LOG.e(TAG, "Error: ",
                    e);
            dismissProgressDialog();
            navigateToFraudScenario();
        }
    }

    /***
     * Method to navigate to chargeback scenario
     */
    private void navigateToFraudScenario() {
        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
        // The home tab stack is cleared before the landing screen is pushed, so back navigation
        // cannot return to the payment screens.
        getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
        getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment)
                instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName()));
    }

    private void sendEmailReceipt(String email) {
        EmailTemplateReq emailTemplateReq = new EmailTemplateReq();
        emailTemplateReq.setEmailId(email);
        // The receipt request uses the check number and order id of the current mobile pay order.
        // A BaseException is only logged, so the user gets no error.
        emailTemplateReq.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());
        try {
            PaymentService.getInstance().sendEmailReceipt(getActivity(), mMobilePayOrderDetails.getOrderId(), emailTemplateReq, sendEmailReceiptCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }
}
