package com.talrino.mobile.olivegarden.ui.fragments;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smartpay.googlepay.GooglePay;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.Repository;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Payment step of the order. mTotalDueAmount is reduced when a gift card is split and restored
 * when that card is removed.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;
    private CustomTextView cvvRequiredText;
    private Calendar calendar;
    String pickupDate;
    private PaypalRequest mSelectedPaypal;
    private float mTotalDueAmount;
    private GiftCardListModel mSelectedGiftCard;
    private CreditCardSubmitModel mSelectedCreditCard;
    private CreateOrders createOrders;
    private boolean isFromMobilePay;
    private UserProfileModel userProfileModel;
    private RestaurantDetail restaurantDetail;
    private TextView tvAddCoupon;
    private TextView tvGcLimit;
    private LinearLayout llGcAmt;
    private TextView tvGcDetails;
    private TextView tvGcAmount;
    private TextView tvHeaderAmount;
    private TextView tvTotalAmount;
    private TextView tvTotalAmountText;
    private float mPayableAmountBySelectedGC;
    private LinearLayout llPaymentTextDisplay;
    private TextView tvCardDisplayBtm;
    private TextView tvAmountDisplayBtm;
    private TextView tvRemainingAmtMsg;
    private boolean splitGiftCard = false;
    private boolean showPayOnline = false;
    private TextView tvPay;
    private boolean mIsSplitPaymentCC;
    private boolean mIsSplitPaymentPP;
    private boolean mIsSplitPaymentGP;
    private boolean mIsGcInsufficientforPayment;
    private String value = "";
    private RelativeLayout payPalBtn;
    private PayPalAccountNonce payPalAccountNonce;
    private String mPayloadNonce;
    private long prepAndCookTime;
    private OrdersModel orderModel;
    private PaypalResponse paypalResponse;
    private boolean mIsPayPalActive = false;
    private boolean mIsGooglePayActive = false;
    private RelativeLayout mGooglePayBtn;
    private PaymentData mGooglePayPaymentData;
    private boolean mSmartPayPaymentInProgress = false;
    private PaymentRecycleAdapter mPaymentAdapter;
    private PaymentModeView mPaymentModeView;
    private SiteConfigModel siteConfigModel;

    private void updatePickupTimeAfterIdleModal(boolean isPaymentFlow) {
        // The shared calendar is moved forward first, and the date and time strings are derived
        // from it afterwards. Swapping these steps would store the old pickup time.
        CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
        String pickupDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
        String pickupTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);
        createOrders.setPickupTime(pickupTime);
        createOrders.setPickupDate(pickupDate);
        // Stored so later reads of DATE_PICK and TIME_PICK, as in getPickupTimeFormatMessage, see
        // the updated pickup.
        PreferenceManager.DATE_PICK.setStringValue(getContext(), pickupDate);
        PreferenceManager.TIME_PICK.setStringValue(getContext(), pickupTime);

        // When the pickup date falls outside the Google Pay threshold (0 days if site config is
        // missing), Google Pay is disabled and deselected. The method then returns without
        // submitting, even when isPaymentFlow is true.
        if (mPaymentModeView != null && !GooglePay.getInstance().isGPayAllowedForThisDay(pickupDate, siteConfigModel == null ? 0 : siteConfigModel.getGooglePayThresholdDays())) {
            mPaymentModeView.disableGooglePayButton();
            payWithGooglePay(false);
            return;
        }

        if (isPaymentFlow) {
            if (isUserInfoMatch()) {
                validateSubmitOrder();
            } else {
                updateCreateOrderCacheBasedOnUserInfo();
                validateSubmitOrder();
            }
        }
    }

    private String getPickupTimeFormatMessage() {
        Date pickupDate = DateUtils.convertOrderToGoPickupDate(
                PreferenceManager.DATE_PICK.getStringValue(getActivity()),
                PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
        // If the stored date cannot be parsed, the calendar keeps the value returned by
        // instanceCalendarByTimeZone. This same field is later advanced in
        // updatePickupTimeAfterIdleModal.
        calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        if (pickupDate!=null)
        calendar.setTimeInMillis(pickupDate.getTime());
        String pickUpTime = CommonUtils.getIdleTimePickUp(restaurantDetail, getContext(), prepAndCookTime);
        // Writes the field; updatePickupTimeAfterIdleModal uses a local of the same name instead.
        this.pickupDate = CalenderUtils.getFormattedDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), true, getActivity());
        return this.pickupDate + " " + getString(R.string.at) + " " + pickUpTime;

    }

    private int getBaseLeadTimeForIdleModal() {
        int minuteOfBaseLeadTimeToAdd = 0;
        // Reloads orderModel from cache as a side effect, which validatePaypalAuth later relies
        // on. The cache must hold an order.
        orderModel = CacheUtils.getOrderDetailCache(getActivity());
        minuteOfBaseLeadTimeToAdd = CommonUtils.getCurrentBaseLeadTime(getContext(), orderModel.isCartHasCateringItem(), prepAndCookTime);

        return minuteOfBaseLeadTimeToAdd;
    }

    private boolean isUserInfoMatch() {
        boolean isUserInfoMatch = true;
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();
            // A null profile email becomes "" so the comparison above cannot throw.
            String emailAddress = CommonUtils.isNull(userInfoModel.getEmail()) ? "" : userInfoModel.getEmail();
            String firstName = getFirstName(userInfoModel);
            String lastName = getLastName(userInfoModel);
            String phoneNumber = getPhoneNumber(userInfoModel);
            // Case-insensitive match of email, first name, last name and phone against the cached
            // order. Those order fields must all be non-null. Without a profile this counts as a
            // match.
            if (!createOrders.getUserInfo().getEmail().equalsIgnoreCase(emailAddress)
                    || !createOrders.getUserInfo().getName().getFirstName().equalsIgnoreCase(firstName)
                    || !createOrders.getUserInfo().getName().getLastName().equalsIgnoreCase(lastName)
                    || !createOrders.getUserInfo().getPhone().getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                isUserInfoMatch = false;
            }
        }
        return isUserInfoMatch;
    }

    private String getLastName(UserInfoModel userInfoModel) {
        if (userInfoModel.getName() != null) {
            return userInfoModel.getName().getLastname();
        }
        return "";
    }

    private String getFirstName(UserInfoModel userInfoModel) {
        if (userInfoModel.getName() != null) {
            return userInfoModel.getName().getFirstname();
        }
        return "";
    }

    private void updateCreateOrderCacheBasedOnUserInfo() {
        if (userProfileModel != null) {
            UserInfoModel userInfoModel = userProfileModel.getUserInfo();
            if (userInfoModel != null) {
                String emailAddress = userInfoModel.getEmail();
                String firstName = getFirstName(userInfoModel);
                String lastName = getLastName(userInfoModel);
                String phoneNumber = getPhoneNumber(userInfoModel);
                UserInfo userInfo = new UserInfo();
                NameUserModel nameUserModel = new NameUserModel();
                nameUserModel.setFirstName(firstName);
                nameUserModel.setLastName(lastName);
                userInfo.setName(nameUserModel);
                userInfo.setEmail(emailAddress);
                PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
                // Name and email always come from the profile. The phone keeps the order's own
                // number: it is labelled "Primary" when it equals the profile's, otherwise
                // "Mobile" with an empty extension.
                if (createOrders.getUserInfo().getPhone().getPhoneNumber().equalsIgnoreCase(phoneNumber)) {
                    phoneNumberModel.setPhoneNumber(phoneNumber);
                    phoneNumberModel.setType("Primary");
                } else {
                    phoneNumberModel.setExtension("");
                    phoneNumberModel.setPhoneNumber(createOrders.getUserInfo().getPhone().getPhoneNumber());
                    phoneNumberModel.setType("Mobile");
                }
                userInfo.setPhone(phoneNumberModel);
                createOrders.setUserInfo(userInfo);
                CacheUtils.setOrderCache(requireContext(), createOrders);
            }
        }
    }

    private String getPhoneNumber(UserInfoModel userInfoModel) {
        // Only the first phone is used. It is formatted so it compares against the already
        // formatted number in the order.
        if (userInfoModel.getPhones() != null && !userInfoModel.getPhones().isEmpty() && userInfoModel.getPhones().size() > 0) {
            PhoneModel phoneModel = userInfoModel.getPhones().get(0);
            return CommonUtils.formatPhoneNumber(phoneModel.getPhoneNumber());
        } else {
            return "";
        }
    }

    /**
     * Picks one payment path in fixed priority: an unsplit gift card, then credit card, then
     * PayPal, then Google Pay, then pay at restaurant. Once a gift card has been split,
     * mSelectedGiftCard stays set but splitGiftCard is true, so the remainder goes to whichever
     * other method is selected.
     */
    private void validateSubmitOrder() {
        if (mSelectedGiftCard != null && !splitGiftCard) {
            // A balance that covers the whole due amount pays by gift card alone. Otherwise the
            // card balance is applied and the rest of the total is left for another method.
            if (mTotalDueAmount <= mSelectedGiftCard.getGiftCardBalance()) {
                payThroughGiftCardPayOnLine(mSelectedGiftCard.getGiftCardNumber());
            } else {
                checkGCBalanceForPaymentProcess();
            }
        } else if (mSelectedCreditCard != null) {
            processOnlinePayment(mSelectedCreditCard.getPaymentCVV());
        } else if (mSelectedPaypal != null) {
            mIsPayPalActive = true;
            MainActivity.mPaypalIsInProgress = true;
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                showLoadingProgressDialog(requireContext());
            }
            // PayPal has three states: no nonce yet starts express checkout for the current due
            // amount, an APPROVED response submits directly, and anything else re-validates the
            // nonce with the server.
            if (payPalAccountNonce == null) {
                mSmartPayPaymentInProgress = true;
                PayPalService.getInstance().setupBraintreeAndStartExpressCheckout("US", amountFormat.format(mTotalDueAmount), requireContext().getString(R.string.app_name), getActivity());

            } else if (paypalResponse != null && paypalResponse.getAuthStatus() != null
                    && paypalResponse.getAuthStatus().equals("APPROVED")) {
                submitOrderWithPayPal(paypalResponse);
            } else {
                validatePaypalAuth(payPalAccountNonce.getPayerId(), mPayloadNonce, "OG");
            }
        } else if (mPaymentModeView != null && mPaymentModeView.isGooglePaySelected()) {
            mIsGooglePayActive = true;
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                showLoadingProgressDialog(requireContext());
            }
            if (mGooglePayPaymentData != null) {
                submitOrderWithGooglePay(mGooglePayPaymentData);
            } else {
                mSmartPayPaymentInProgress = true;
                requestPayment();
            }
        } else {
            payAtRestSubmitOrder();
        }

    }

    private void validatePaypalAuth(String payterId, String payload, String conceptCode) {
        // Requires siteConfigModel to be non-null. The RSA token path applies only outside mobile
        // pay.
        if (!isFromMobilePay && siteConfigModel.isAppRsaEnabled()) {
            checkAppRsaEnabled("ToGoRSAToken", "ToGoValidateToken", true, payterId, payload);

        } else {
            Repository repository = Repository.getInstance(Constants.getApiBaseUrl(), false);
            // The request carries the order id from orderModel, so orderModel must already be
            // loaded.
            PaypalRequest smartpayRequest = repository.getPaymentRequest(payterId, PayPalService.getInstance().getDeviceData(), "app", payload, "PAYPAL_TOGO", "PayPal", conceptCode, orderModel.getOrders().getOrderId());
            LOG.e(TAG, "create request for getsmartpayAuth" + CommonUtils.convertClassToJson(smartpayRequest));
            repository.getPaypalResponseFromServer(CommonUtils.getRequestBody(requireContext(), smartpayRequest), this, "", conceptCode);
        }
    }

    private void checkGCBalanceForPaymentProcess() {
        showLoadingProgressDialog(getActivity());
        // A zero balance shows the no-balance error instead of applying the card. The progress
        // dialog is dismissed at the end on both branches.
        if (mSelectedGiftCard.getGiftCardBalance() > 0.0f) {
            String giftCardNumber = mSelectedGiftCard.getGiftCardNumber();
            String cardType = mSelectedGiftCard.getGiftCardName();
            // Capitalises only the first letter, e.g. "OLIVE" becomes "Olive". An empty card name
            // throws here.
            cardType = cardType.substring(0, 1).toUpperCase() + cardType.substring(1).toLowerCase();
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            if (mTotalDueAmount < mSelectedGiftCard.getGiftCardBalance()) {
                String amount = " " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ";
                // With nothing applied from the card yet, the bottom line shows the due total
                // rather than the larger balance.
                if (mPayableAmountBySelectedGC == 0.0f) {
                    amount = " " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ";
                }
                tvAmountDisplayBtm.setText(amount);
                enableButton(tvPay);
            } else {
                String amount = " " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance()) + " ");
                tvAmountDisplayBtm.setText(amount);
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                tvTotalAmountText.setText(getResources().getString(R.string.remaining_amt_due_colon));
                // Split case. Example: total 50.00 with a 20.00 balance leaves
                // mPayableAmountBySelectedGC at 20.00 and mTotalDueAmount at 30.00. The later
                // PayPal and Google Pay paths then charge only that 30.00.
                splitGiftCard = true;
                llGcAmt.setVisibility(View.VISIBLE);
                tvAddCoupon.setEnabled(false);
                tvAddCoupon.setTextColor(getResources().getColor(R.color.line_view));

                // Shows the tail of the card number. Unseparated numbers are cut from index 12 and
                // numbers with separators from index 15, e.g. "1234 5678 9012 3456" gives "3456".
                // Shorter numbers throw StringIndexOutOfBoundsException.
                if (!(giftCardNumber.contains("-") || giftCardNumber.contains(" "))) {
                    tvGcDetails.setText(cardType + " " + giftCardNumber.substring(12));
                } else {
                    tvGcDetails.setText(cardType + " " + giftCardNumber.substring(15));
                }
                tvGcAmount.setText("-" + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())));
                mPayableAmountBySelectedGC = mSelectedGiftCard.getGiftCardBalance();
                mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
                tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
                tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
                setGiftCardDisable(true);
                setPaymentModeView();

                // Pay stays disabled until a second method is chosen for the remaining amount.
                disableButton(tvPay);
                // In mobile pay, tipping is locked and a dialog reports the amount still owed.
                if (isFromMobilePay) {
                    mIsGcInsufficientforPayment = true;
                    setTipClickFalse();
                    String remainingForPayment = getString(R.string.gc_split_remaining_payment_title, CommonUtils.getAmountFormatInDollars(mTotalDueAmount));
                    String remainingForPaymentMessage = getString(R.string.gc_split_remaining_payment_message);
                    showRemainingForPayment(remainingForPayment, remainingForPaymentMessage);
                }
            }
            if (!(giftCardNumber.contains("-") || giftCardNumber.contains(" "))) {
                if (isFromMobilePay) {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, cardType, giftCardNumber.substring(12, giftCardNumber.length())));
                } else {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, cardType, giftCardNumber.substring(12, giftCardNumber.length())));
                }
            } else {
                if (isFromMobilePay) {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, cardType, giftCardNumber.substring(15, giftCardNumber.length())));
                } else {
                    tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, cardType, giftCardNumber.substring(15, giftCardNumber.length())));
                }
            }
        } else {
            String errorMessage = getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message);
            String titleMessage = getActivity().getString(R.string.giftcard_no_balance_error_message);
            checkAndShowErrorMessage(errorMessage, titleMessage);
        }
        dismissProgressDialog();
    }

    private void showRemainingForPayment(String title, String message) {
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(title, message,
                getResources().getString(R.string.button_text_ok), "");
        // OK is the only way out; it unlocks tip selection again before closing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTipClickFalse();

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The Yes button removes the coupon when isCoupon is true, otherwise the selected gift card.
     * The dialog cannot be cancelled by back or outside touch.
     */
    private void couponRemoveDialog(String title, String message, final boolean isCoupon) {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        TalrinoAnalyticUtils.setModalAnalytic(title, message);
        dialog.createDialog(title, message, getString(R.string.yes_button), getString(R.string.no_button));
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCoupon) {
                    addOrRemoveCouponCodePayOnline("", false);
                } else {
                    removeSelectedGiftCard();
                }
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void removeSelectedGiftCard() {
        if (isFromMobilePay) {
            showPayOnline = true;
        }
        mIsSplitPaymentCC = false;
        mIsSplitPaymentPP = false;
        mIsSplitPaymentGP = false;
        cvvRequiredText.setVisibility(View.GONE);
        llGcAmt.setVisibility(View.GONE);
        tvAddCoupon.setEnabled(true);
        tvAddCoupon.setTextColor(getResources().getColor(R.color.green_color_text));
        tvRemainingAmtMsg.setVisibility(View.GONE);
        splitGiftCard = false;
        llPaymentTextDisplay.setVisibility(View.GONE);
        // The gift card portion must be added back before mPayableAmountBySelectedGC is zeroed
        // below. Example: 30.00 + 20.00 restores the 50.00 total.
        mTotalDueAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        mPayableAmountBySelectedGC = 0.0f;
        mSelectedGiftCard = null;
        disableButton(tvPay);
        payPalBtn.setVisibility(View.GONE);
        mGooglePayBtn.setVisibility(View.GONE);
        // Both the mode view and the adapter are cleared, so the user must pick a payment method
        // again after removing the card.
        mPaymentModeView.clearSelection();
        setGiftCardDisable(false);
        tvGcLimit.setVisibility(View.GONE);
        setPaymentModeView();
        mPaymentAdapter.clearSelection();
    }

    private void setValueTipSelected(View view) {
        // The tip preference is written only when it differs, ignoring case, from the stored one.
        if (!value.equalsIgnoreCase(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
            setSelectedTipUI(view);
            PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), value);
        }
    }

}
