package com.talrino.mobile.olivegarden.ui.fragments;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AccountModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaypalModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ReferenceToken;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.ui.view.InputCVVDialog;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentInfoFragment extends
        PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;

    private RecyclerView mRecyclerView;
    private UserProfileModel userProfileModel;
    private List<CreditCardSubmitModel> listCreditCard = new ArrayList<>();
    private List<GiftCardListModel> listGiftCard = new ArrayList<>();
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private boolean giftCard = false;
    private TextView tvPay;
    private InputCVVDialog inputCVVDialog;
    private String checkPymtType;
    private String mCachedCapmanNextAvailableTime;
    private String mCachedCapmanNextAvailableDate;

    private CreditCardSubmitModel mSelectedCreditCard;
    private Timer mTimer;
    private TimerTask mTimerTask;

    private CapManChangePickupTimeDialog changePickupTimeDialog;

    private boolean mIsAppPausedMpayFlow;

    /**
     * Adds the temporary cards and the saved credit cards to the card list and updates the pay button.
     */
    private void setDefaultPaymentMethod() {
        // Order in listBothCard is the temporary gift card first, then the saved credit cards in
        // listCreditCard order, then the temporary credit card.
        addTemporaryGiftCard();
        if ( ! giftCard) {
            // giftCard is true after every call, whatever it was before.
            giftCard = true;
        }
        if ( ! listCreditCard.isEmpty()) {
            for (int j = 0; j < listCreditCard.size(); j++) {
                PaymentBothCardModel model = new PaymentBothCardModel();
                model.setCreditCard(true);
                model.setCcModel(listCreditCard.get(j));
                // Entries are appended without clearing, so a second call adds the same cards
                // again.
                listBothCard.add(model);
            }
            addTemporaryCreditCard();
        } else {
            addTemporaryCreditCard();
        }

        setRecyclerCardView();

        // With no card selected the pay button is disabled. With a selection it is enabled unless
        // checkPymtType is "PAY_REST" (any case), in which case it is left as it was.
        if (listBothCard != null && !isCardSelected()) {
            disableButton(tvPay);
        } else if ( ! "PAY_REST".equalsIgnoreCase(checkPymtType)) {
            enableButton(tvPay);
        }
    }

    /**
     * An empty list returns false.
     */
    private boolean isCardSelected() {
        for (PaymentBothCardModel model : listBothCard) {
            if (model.isSelected()) {
                return true;
            }
        }
        return false;
    }

    private void scrollToSelectedPosition(int position) {
        mRecyclerView.getLayoutManager().scrollToPosition(position);
    }

    /**
     * Tries plain JSON first and falls back to decryptMessage only on a JSONException. Returns
     * null when both attempts fail.
     */
    private JSONObject getProfileJson(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException exception) {
            LOG.e(TAG, "Error: ", exception);

            try {
                jsonObject = new JSONObject(CommonUtils.decryptMessage(response, getActivity()));
            } catch (Exception ex) {
                LOG.e(TAG, "Error: ", ex);
            }
        } catch(Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return jsonObject;
    }

    /**
     * The result arrives in getProfileCallBack. Only an exception thrown while starting the
     * request falls back to the guest cards.
     */
    private void updateUserProfileFromService(){
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        UserId userIdModel = new UserId(userId);
        showLoadingProgressDialog(getActivity());
        try {
            AccountService.getInstance().getProfileDetails(getActivity(), userIdModel, getProfileCallBack);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            setGuestPaymentCards();
        }
    }

    /**
     * An empty cached profile shows the guest cards. Any non-empty value shows the user cards even
     * if parsing fails, and then the previous lists stay in place. Each list is replaced only when
     * the profile has a non-null one.
     */
    private void setUpdatedUserProfileToCardView(){
        String strSavedValue = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        LOG.e(TAG+"data", strSavedValue);
        if(!CommonUtils.isEmptyTextOrNull(strSavedValue)) {
            userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(strSavedValue, UserProfileModel.class);
            if (userProfileModel!=null && userProfileModel.getUserInfo()!=null) {
                LOG.e(TAG + "profile", CommonUtils.convertClassToJson(userProfileModel));
                String defaultPaymentToken = userProfileModel.getUserInfo().getDefaultCreditCardPaymentToken();
                if (userProfileModel.getUserInfo().getCardsList() != null) {
                    listCreditCard = sortCreditCardbyDefault(defaultPaymentToken, userProfileModel.getUserInfo().getCardsList());
                }
                if (userProfileModel.getUserInfo().getGiftCards() != null) {
                    listGiftCard = userProfileModel.getUserInfo().getGiftCards();
                }
                LOG.e(TAG + "cc ", CommonUtils.convertClassToJson(userProfileModel.getUserInfo().getCardsList()));
                LOG.e(TAG + "gc ", CommonUtils.convertClassToJson(userProfileModel.getUserInfo().getGiftCards()));
            }
            setUserPaymentCards();
        } else {
            setGuestPaymentCards();
        }
    }

    @Override
    public void onDestroy() {
        destroyChangePickupTimeDialog();
        super.onDestroy();
    }

    /**
     * Marks the mobile pay flow as paused and stops the timer. A cancelled Timer cannot be
     * scheduled again, so a restart needs a new one. Both cached CapMan values must be non-empty
     * before the pickup time is updated from them.
     */
    @Override
    public void onTabPaused() {
        super.onTabPaused();
        mIsAppPausedMpayFlow = true;

        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        if (!TextUtils.isEmpty(mCachedCapmanNextAvailableTime) && !TextUtils.isEmpty(mCachedCapmanNextAvailableDate)) {
            updatePickupTimeAfterCapManModal(mCachedCapmanNextAvailableTime, mCachedCapmanNextAvailableDate);
        }
    }

    private void destroyChangePickupTimeDialog() {
        if (changePickupTimeDialog != null && changePickupTimeDialog.getDialog() != null) {
            changePickupTimeDialog.dismiss();
        }
        // Cleared even when nothing was dismissed, so the next use builds a fresh dialog.
        changePickupTimeDialog = null;
    }

    /**
     * Shows the CVV prompt for mSelectedCreditCard. The dialog is built once and reused, so its
     * listener keeps the isFromIdleModal, isCreateOrderFirst and mode values of the first call,
     * and later calls with other values still run the first ones. Mode 2 runs the to-go flow, mode
     * 3 the mobile pay flow, and any other mode only stores the CVV.
     */
    private void controlInputCVVDialog(String type, String alias, boolean showPopup,
                                       final boolean isFromIdleModal, final boolean isCreateOrderFirst, final int mode) {

        // Without a fragment manager the prompt cannot be shown, so no dialog is created.
        if (getFragmentManager() == null){
            return;
        }

        if (inputCVVDialog == null) {
            inputCVVDialog = new InputCVVDialog();
            inputCVVDialog.setValue(type, alias, new InputCVVDialog.OnDialogClickListener() {
                @Override
                public void onClickChangePayment() {
                    dismissProgressDialog();
                    TalrinoAnalyticUtils.callTrackChangePaymentCVVModal("order to go|payment");
                }

                @Override
                public void onClickPay(String cvvCode) {
                    TalrinoAnalyticUtils.callTrackPayCVVModal("order to go|payment");
                    // Stored on the selected card before any flow starts, because
                    // checkAppRsaEnabled reads it back through getPaymentCVV.
                    mSelectedCreditCard.setPaymentCVV(cvvCode);

                    switch (mode) {

                        case 2:
                            // In mode 2 with create order first, the idle modal path goes through
                            // the pickup time update instead. Otherwise the create order cache is
                            // refreshed before validation starts.
                            if (isCreateOrderFirst) {
                                if (isFromIdleModal) {
                                    updatePickupTimeAfterIdleModal(true);
                                } else {
                                    updateCreateOrderCacheBasedOnUserInfo();
                                    checkAppRsaEnabled("ToGoRSAToken",
                                            "ToGoValidateToken", false, null, null);
                                }
                            } else {
                                checkAppRsaEnabled("ToGoRSAToken",
                                        "ToGoValidateToken", false, null, null);
                            }
                            break;

                        case 3:
                            mSelectedCreditCard.setPaymentCVV(cvvCode);
                            checkAppRsaEnabled("MobilePayRSAToken",
                                    "MobilePayValidateToken", false, null, null);
                            break;

                        default:
                            break;
                    }
                }
            });
            // Not cancelable, so the prompt closes only through pay or change payment.
            inputCVVDialog.setCancelable(false);
        }

        // Calling show on a DialogFragment that is already added throws IllegalStateException, so
        // an open prompt is left alone.
        if (inputCVVDialog != null && inputCVVDialog.isAdded()) {
            return;
        }

        // When showPopup is set, the card type and alias are refreshed from mSelectedCreditCard
        // each time. A failing show is logged and the prompt is skipped.
        if (getFragmentManager() != null && showPopup && inputCVVDialog != null && !inputCVVDialog.isAdded()) {
            try {
                TalrinoAnalyticUtils.trackActionShowingCVVModal("order to go|payment");
                inputCVVDialog.setCardType(mSelectedCreditCard.getCardType());
                inputCVVDialog.setCardAlias(mSelectedCreditCard.getCardAlias());
                inputCVVDialog.show(getFragmentManager(), TAG);
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        } else if (getFragmentManager() != null && inputCVVDialog != null) {
            // Without showPopup, the prompt appears only when the shopping cart preference is
            // true.
            if (!inputCVVDialog.isAdded() && PreferenceManager.PREFERENCE_SHOPPING_CART.getBooleanValue(getContext())) {
                TalrinoAnalyticUtils.trackActionShowingCVVModal("order to go|payment");
                inputCVVDialog.show(getFragmentManager(), TAG);
            } else {
                inputCVVDialog.dismiss();
            }
        }
    }

    /**
     * Starts card or PayPal validation. With app RSA enabled it fetches a security token, builds a
     * tokenization request and hands it to payeezyServiceCall. Otherwise it skips straight to
     * submitting: "ToGoValidateToken" (any case) validates the to-go order, and any other value
     * submits the pay at restaurant order. payerId and nonce are read only when isPaypal is true.
     */
    private void checkAppRsaEnabled(final String transactionTypeSecurityToken, final String transactionTypeValidateToken,
                                    final boolean isPaypal, final String payerId, final String nonce) {
        try {
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity()).isAppRsaEnabled()) {
                showLoadingProgressDialog(getActivity());
                GetSecurityTokenModel securityTokenModel = new GetSecurityTokenModel();
                securityTokenModel.setTransactionType(transactionTypeSecurityToken);
                securityTokenModel.setCorrelationID("");
                PaymentService.getInstance().getSecurityToken(getContext(), securityTokenModel, new RetrofitCallBack<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (getActivity() != null) {
                            if (response.isSuccessful()) {
                                // Saved before the body is parsed, so the cookie is kept even when
                                // parsing fails.
                                saveCookie(getContext(), response);
                                JSONObject jsonObject = null;
                                try {
                                    // The body may be plain JSON or an encrypted message. Plain
                                    // parsing is tried first, and decryptMessage runs only after a
                                    // JSONException. If both fail, jsonObject stays null.
                                    jsonObject = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: ", e);

                                    try {
                                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                    } catch (Exception exception) {
                                        LOG.e(TAG, "Error: ", exception);
                                    }
                                } catch (Exception e) {
                                    LOG.e(TAG, "Error: ", e);
                                }
                                // A body that is neither JSON nor decryptable ends the flow here
                                // with the generic service-off dialog.
                                if (jsonObject == null) {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                    return;
                                }
                                if (jsonObject != null) {
                                    RSATokenModel rsaTokenModel = CommonUtils.convertJsonToClass(jsonObject.toString(), RSATokenModel.class);
                                    // A missing model or a blank public key counts as a failed
                                    // token response.
                                    if (rsaTokenModel != null && !TextUtils.isEmpty(rsaTokenModel.getPublicKey())) {
                                        if (isPaypal) {
                                            PayeezyRequestModel payeezyRequestModel = new PayeezyRequestModel();
                                            AccountModel accountModel = new AccountModel();
                                            accountModel.setType("PAYPAL");
                                            PaypalModel paypalModel = new PaypalModel();
                                            paypalModel.setPayerId(payerId);
                                            paypalModel.setNonce(nonce);
                                            accountModel.setPaypal(paypalModel);
                                            payeezyRequestModel.setAccount(accountModel);
                                            ReferenceToken token = new ReferenceToken();
                                            token.setTokenProvider("TRANS_ARMOR");
                                            token.setTokenType("FORMAT_PRESERVING_MULTI_USE");
                                            payeezyRequestModel.setToken(token);
                                            payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                            payeezyServiceCall(payeezyRequestModel, rsaTokenModel.getApiKey(), rsaTokenModel.getTokenId(), transactionTypeValidateToken, true);
                                        } else {
                                            // The card path reads mSelectedCreditCard and its
                                            // billing address without null checks, so both must be
                                            // set before this flow starts. The card type must be
                                            // non-null for toUpperCase.
                                            String mobileCardType = mSelectedCreditCard.getCardType();
                                            String paymentCVV = mSelectedCreditCard.getPaymentCVV();
                                            String mobileExpirationMonth = mSelectedCreditCard.getExpirationMonth();
                                            String mobileExpirationYear = mSelectedCreditCard.getExpirationYear();

                                            // Falls back to the postal code when zip is empty. For
                                            // example, zip "" and postal code "A1B 2C3" sends "A1B
                                            // 2C3".
                                            String mobileZip = !TextUtils.isEmpty(mSelectedCreditCard.getBillingAddress().getZip()) ? mSelectedCreditCard.getBillingAddress().getZip() : mSelectedCreditCard.getBillingAddress().getPostalCode();
                                            String mobileAddress = mSelectedCreditCard.getBillingAddress().getAddress1();
                                            String mobileCity = mSelectedCreditCard.getBillingAddress().getCity();
                                            String mobileState = mSelectedCreditCard.getBillingAddress().getState();
                                            String mobileCountry = mSelectedCreditCard.getBillingAddress().getCountry();
                                            PayeezyRequestModel payeezyRequestModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.generatePayeezyRequestPayload(rsaTokenModel, mobileCardType.toUpperCase(), null, null, mSelectedCreditCard.getPaymentCardToken(), paymentCVV, mobileExpirationMonth, mobileExpirationYear, mobileZip, mobileAddress, mobileCity, mobileState, mobileCountry, "CLAIM_CHECK_NONCE");
                                            payeezyRequestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                            payeezyServiceCall(payeezyRequestModel, rsaTokenModel.getApiKey(), rsaTokenModel.getTokenId(), transactionTypeValidateToken, false);
                                        }
                                    } else {
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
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
            } else {
                /*
                 * App RSA disabled
                 * - continue with the ToGo flow or the pay at restaurant flow
                 */
                if ("ToGoValidateToken".equalsIgnoreCase(transactionTypeValidateToken)) {
                    validateSubmitOrder();
                } else {
                    submitOrderPayAtRestaurantProcess();
                }
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting the flow land here. Exceptions inside the
            // callbacks run later and are not caught by this block.
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void payeezyServiceCall(PayeezyRequestModel payeezyRequestModel, String apiKey, final String tokenId, final String transactionTypeValidateToken, final boolean isPaypal) {
        RetrofitServices payeezyRetrofitService = RetrofitNetworkClient.getPayeezyService(getActivity());
        // The id is "MAPP" followed by 14 digits: day, month, four-digit year, 24-hour hour,
        // minute and second in the device's default time zone. Two requests started in the same
        // second share an id.
        String correlationId = "MAPP" + new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        long requestTimestamp = System.currentTimeMillis();
        // The api key and token id come from the security token response. The token id goes out as
        // a Bearer credential and is passed on to validateToken for cards.
        Call<PayeezyResponseModel> call = payeezyRetrofitService.getPayeezyToken(apiKey, "Bearer " + tokenId, correlationId, requestTimestamp, payeezyRequestModel);
        call.enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
            @Override
            public void onResponse(Call<PayeezyResponseModel> call, Response<PayeezyResponseModel> response) {
                // The reply can arrive after the fragment is detached, when getString and showing
                // dialogs would fail, so both checks are needed.
                if (getActivity() != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // PayPal replies are read from the paypal credit block, while card replies
                        // only need the returned token id. A missing part ends in the service-off
                        // dialog with the spinner dismissed.
                        if (isPaypal) {
                            PayeezyResponseModel payeezyResponseModel = response.body();

                            if (payeezyResponseModel != null && payeezyResponseModel.getPaypal() != null && payeezyResponseModel.getPaypal().getCredit() != null) {

                                PaypalResponse paypalResponse = new PaypalResponse();
                                paypalResponse.setPaypalToken(payeezyResponseModel.getPaypal().getCredit().getToken().getTokenId());
                                paypalResponse.setExpiryMonth(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getMonth());
                                paypalResponse.setExpiryYear(payeezyResponseModel.getPaypal().getCredit().getExpiryDate().getYear());

                                submitOrderWithPayPal(paypalResponse);
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } else {
                            if ( (response.body() != null) && (response.body().getToken() != null) ) {
                                // The returned token id is validated together with the saved card
                                // token and the bearer token id.
                                validateToken(transactionTypeValidateToken, tokenId, mSelectedCreditCard.getPaymentCardToken(), response.body().getToken().getTokenId());
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                            }
                        }
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
                    }
                }
            }

            @Override
            public void onFailure(Call<PayeezyResponseModel> call, Throwable t) {
                LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
            }
        });
    }
}
