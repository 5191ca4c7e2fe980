package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentInfoAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.wallet.PaymentData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Payment screen of the order flow: payment-method selection (credit card, gift card,
 * Google Pay, PayPal, pay at restaurant) and the related button and display state.
 */
public class PaymentInfoFragment
        extends PaymentFragment
        implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener,
        ApiResponseListener,
        ViewPagerClickListener {

    private static final String TAG = PaymentInfoFragment.class.getSimpleName();
    private String ENABLE_BACK_BUTTON = "enableBackButton";
    private String FROM_PAYMENT_FLOW = "FROMPAYMENTFLOW";
    private RelativeLayout payPalBtn;
    private RelativeLayout mGooglePayBtn;
    private OrdersModel orderModel;
    private CreateOrders createOrders;
    private boolean needToUpdateCreateOrder;
    private TextView tvAmountDisplayBtm,
            tvCardDisplayBtm,
            tvPay,
            tvTipAmount,
            tvRemainingAmtMsg;
    private CustomTextView cvvRequiredText;
    private String mPaymentCode;
    private TextView tvGcLimit, tvNoTip;
    private View mTaxView;
    private LinearLayout llPaymentTextDisplay;
    /**
     * True while a gift card covers only part of the total and the rest must be paid another way.
     */
    private boolean splitGiftCard = false;
    private boolean isFromMobilePay;
    private float mTotalDueAmount;
    /**
     * True when the gift card came from a payment saved earlier rather than one picked on this
     * screen.
     */
    private boolean mIsSelectedGCFromPrev;
    private PaymentRecycleAdapter mPaymentAdapter;

    private List<GiftCardListModel> listGiftCard = new ArrayList<>();
    private UserProfileModel userProfileModel;
    private RecyclerView mPaymentInfoListView;
    private PaymentData mGooglePayPaymentData;
    private PayPalAccountNonce payPalAccountNonce;
    private PaypalResponse paypalResponse;
    private PaypalRequest mSelectedPaypal;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private boolean mIsPartialPaymentCC;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    String pickUpDateToPost;
    String pickupDate;
    String pickupTime;

    /**
     * show error message from exception/error
     *
     * @param errorMessage : error message
     */
    private void checkAndShowErrorMessage(final String errorMessage, final String titleMessage) {
        // A null message shows the generic service dialog. The title is used only when both title
        // and message are non-empty, so an empty message with a title falls through to the
        // single-argument dialog. The progress dialog is dismissed on every path.
        if (errorMessage == null) {
            CommonUtils.showServiceOffDialog(getActivity());
        } else if (!CommonUtils.isEmptyTextOrNull(titleMessage) && !CommonUtils.isEmptyTextOrNull(errorMessage)) {
            CommonUtils.showServiceOffDialog(getActivity(), errorMessage, titleMessage);
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), errorMessage);
        }
        dismissProgressDialog();
    }

    /**
     * Enable the Pay Button
     */
    protected void enableButton(TextView textView) {
        textView.setText(getResources().getString(R.string.pay));
        if (textView.getVisibility() == View.GONE) {
            textView.setVisibility(View.VISIBLE);
        }

        textView.setEnabled(true);
        // Colors and background are applied only while the fragment has a context. Text and
        // enabled state are set regardless.
        if (getContext() != null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_color));
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.primary));
        }
        // The pay button and the PayPal button are alternatives, so enabling one hides the other.
        if (payPalBtn.getVisibility() == View.VISIBLE) {
            payPalBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Disable the Pay Button
     */
    public void disableButton(TextView textView) {
        textView.setText(getResources().getString(R.string.select_payment));
        textView.setEnabled(false);
        if (getContext() != null) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.line_view));
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pay_drawable));
        }
    }

    /**
     * add credit card
     */
    public void addCreditCard() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);

        Bundle args = new Bundle();
        args.putBoolean(ENABLE_BACK_BUTTON, true);
        args.putString("PAGESELECTION", "PAYMENT");
        args.putBoolean(FROM_PAYMENT_FLOW, true);
        args.putBoolean("keys.IS_FROM_MOBILE_PAY", isFromMobilePay);
        // The payment code is only meaningful for mobile pay, so it is added only in that flow.
        if (isFromMobilePay) {
            args.putString("keys.MOBILE_PAY_PAYMENT_CODE", mPaymentCode);
        }
        AddCreditCardFragment fragment = (AddCreditCardFragment) Fragment.instantiate(getActivity(),
                AddCreditCardFragment.class.getName(), args);
        // Request code 888 lets the result handler tell a returning add-card screen apart from the
        // gift-card screen (777).
        fragment.setTargetFragment(PaymentInfoFragment.this, 888);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * Open the gift card screen (with reCAPTCHA)
     */
    public void openGiftCardReCaptcha() {
        mSelectedPaypal = null;
        cvvRequiredText.setVisibility(View.GONE);
        mTaxView.setVisibility(View.GONE);

        final SiteConfigModel siteSettingsPojo = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()),
                SiteConfigModel.class);
        // True only when the profile reports the gift-card limit exceeded, the site limit is
        // positive, and the saved list has exactly that many cards. With a limit of 3 and three
        // saved cards this is true; with two it is false.
        final boolean isMax3 = (userProfileModel != null && userProfileModel.getUserInfo() != null
                && userProfileModel.getUserInfo().isGCLimitExceeded()
                && siteSettingsPojo.getNumGiftCardsInProfile() > 0)
                && siteSettingsPojo.getNumGiftCardsInProfile() == listGiftCard.size();
        Bundle args = new Bundle();
        args.putBoolean("PAYMENT", true);
        args.putBoolean("MAXTHREESOLD", isMax3);
        GiftCardReCaptchaFragment fragment = (GiftCardReCaptchaFragment) Fragment.instantiate(getActivity(),
                GiftCardReCaptchaFragment.class.getName(), args);
        fragment.setTargetFragment(PaymentInfoFragment.this, 777);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    public void payAtRest() {
        // Clear Selected Items
        mSelectedCreditCard = null;
        cvvRequiredText.setVisibility(View.GONE);
        mSelectedGiftCard = null;
        mTaxView.setVisibility(View.VISIBLE);
        mTaxView.setClickable(false);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
        // Selects "no tip" through its click handling before the tip controls are locked. Pay at
        // restaurant therefore always posts a zero tip.
        tvNoTip.performClick();
        String amountDue = getString(R.string.total_prize,"0.00");
        tvTipAmount.setText(amountDue);
        // Locale.US keeps a period as the decimal separator whatever the device locale, so a total
        // of 12.5 formats as "12.50".
        String paymentAmount = " "+CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)+" ");
        tvAmountDisplayBtm.setText(paymentAmount);
        String paymentString= " "+getString(R.string.at_restaurant);
        tvCardDisplayBtm.setText(paymentString);
        setTipClickFalse();
        enableButton(tvPay);
        clearCardView();
    }

    public void payWithGooglePay(boolean flag) {
        if (flag) {
            cvvRequiredText.setVisibility(View.GONE);
            mSelectedCreditCard = null;
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            // The Google Pay button replaces the regular pay button. Card and PayPal state is
            // cleared so only one method stays selected.
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.VISIBLE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String paymentAmount = " "+CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) +" ";
            tvAmountDisplayBtm.setText(paymentAmount);
            String paymentCardGoogle = getString(R.string.pay_to_googlePay);
            tvCardDisplayBtm.setText(paymentCardGoogle);
            clearCardView();
        } else {
            // Drops the Google Pay data and restores the disabled pay button until another method
            // is picked.
            mGooglePayPaymentData = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            // Shows the remaining-amount line again only for a split gift card chosen on this
            // screen. A gift card carried over from an earlier payment is already listed by the
            // saved-payment list.
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard != null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    public void payWithPaypal(boolean flag) {
        if (flag) {
            cvvRequiredText.setVisibility(View.GONE);
            mSelectedCreditCard = null;
            // A non-null mSelectedPaypal is what marks PayPal as the chosen method.
            mSelectedPaypal = new PaypalRequest();
            tvPay.setVisibility(View.GONE);
            payPalBtn.setVisibility(View.VISIBLE);
            mGooglePayBtn.setVisibility(View.GONE);
            tvRemainingAmtMsg.setVisibility(View.GONE);
            tvGcLimit.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.VISIBLE);
            String selAmount = " "+CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount))+" ";
            tvAmountDisplayBtm.setText(selAmount);
            String Paymentcard=getString(R.string.pay_to_payPal);
            tvCardDisplayBtm.setText(Paymentcard);
            clearCardView();
        } else {
            // Clears the request, response and nonce together so no stale PayPal authorization
            // outlives the deselection.
            mSelectedPaypal = null;
            paypalResponse = null;
            payPalAccountNonce = null;
            disableButton(tvPay);
            tvPay.setVisibility(View.VISIBLE);
            payPalBtn.setVisibility(View.GONE);
            mGooglePayBtn.setVisibility(View.GONE);
            if (splitGiftCard && !mIsSelectedGCFromPrev && mSelectedGiftCard != null) {
                tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                displayGiftCardNumber();
            } else {
                hidePayAtRestAmount();
            }
        }
    }

    /**
     * Display the selected gift card with its balance
     */
    private void displayGiftCardNumber() {
        // Requires a selected gift card. The displayed amount is the card balance, not the order
        // total.
        String splitGC = mSelectedGiftCard.getGiftCardNumber();
        String selAmount =" "+ CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance()))+" ";
        tvAmountDisplayBtm.setText(selAmount);

        // Keeps only the tail of the card number. A 19-character number with separators such as
        // "1234-5678-9012-3456" gives "3456" from index 15, and a plain 16-digit number gives its
        // last four from index 12. A number shorter than 15 (or 12) characters throws
        // StringIndexOutOfBoundsException.
        if (splitGC.contains("-") || splitGC.contains(" ")) {
            splitGC = " with " + getString(R.string.gift_card) + " " + splitGC.substring(15, splitGC.length());
        } else {
            splitGC = " with " + getString(R.string.gift_card) + " " + splitGC.substring(12, splitGC.length());
        }
        tvCardDisplayBtm.setText(splitGC);
        tvAmountDisplayBtm.setVisibility(View.VISIBLE);
        tvCardDisplayBtm.setVisibility(View.VISIBLE);
        llPaymentTextDisplay.setVisibility(View.VISIBLE);
    }

    /**
     * clear radio button selection
     */
    private void clearCardView() {
        // Nothing to clear before the adapter exists.
        if (mPaymentAdapter == null) {
            return;
        }
        // In split mode the gift card already covers part of the total, so only the credit-card
        // choice is cleared. Otherwise both the gift card and any adapter selection are dropped.
        if (splitGiftCard) {
            mPaymentAdapter.clearSelectedCreditCard();
        } else {
            mSelectedGiftCard = null;
            mPaymentAdapter.clearSelection();
        }
    }

    /**
     * Analytic for Add CouponCode Modal
     */
    private void addCouponAnalyticsModal() {
        HashMap<String, Object> analyticHasMap = new HashMap<>();
        analyticHasMap.put("talrino.og.modal.modalname", "enter coupon code");
        analyticHasMap.put("talrino.og.traffic.pagename", "order to go|payment");
        analyticHasMap.put("talrino.og.traffic.linkName", "apply coupon");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|payment", analyticHasMap);
    }

    /**
     * Analytic for Apply coupon failure
     *
     * @param errorCode modal name
     * @param error     error
     */
    private void couponFailure(String errorCode, String error) {
        HashMap<String, Object> analyticHasMap = new HashMap<>();
        analyticHasMap.put("talrino.og.traffic.pagename", "order to go|payment");
        analyticHasMap.put("talrino.og.traffic.linkName", "apply coupon");
        analyticHasMap.put("talrino.og.traffic.linkClick", "1");
        analyticHasMap.put("talrino.og.modal.modalname", errorCode);
        analyticHasMap.put("talrino.og.erroroccured", "1");
        analyticHasMap.put("talrino.og.error", error);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|payment", analyticHasMap);
    }

    /**
     * Analytic for Apply coupon success
     */
    private void couponSuccess() {
        HashMap<String, Object> analyticHasMap = new HashMap<>();
        analyticHasMap.put("talrino.og.traffic.pagename", "order to go|payment");
        analyticHasMap.put("talrino.og.traffic.linkName", "apply coupon");
        analyticHasMap.put("talrino.og.traffic.linkClick", "1");
        analyticHasMap.put("talrino.og.payment.addCoupon", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|payment", analyticHasMap);
    }

    /**
     * send analytic
     */
    private void onAnalyticsStateCalled() {
        HashMap analyticsMap = new HashMap<>();
        boolean isCateringOrder = false;
        String catringOrderitem = "";
        if (orderModel != null && orderModel.getOrders().getItems() != null) {
            List<MenuItemModel> items = orderModel.getOrders().getItems();
            // Builds the products string as ";id" for the first item and ", ;id" for each later
            // one. Ids A and B give ";A, ;B".
            for (int i = 0; i < items.size(); i++) {

                if (i == 0) {
                    catringOrderitem = ";" + items.get(i).getId();
                } else {
                    catringOrderitem += ", ;" + items.get(i).getId();
                }
                LOG.d(TAG, catringOrderitem);
                // Any one catering item marks the whole order as catering, and later items never
                // reset it.
                if (items.get(i).isCateringItem()) {
                    isCateringOrder = items.get(i).isCateringItem();
                }
            }
        }
        if (isCateringOrder) {
            analyticsMap.put("talrino.og.togoFlow.orderType", "catering pickup");
        } else {
            analyticsMap.put("talrino.og.togoFlow.orderType", "order to go");
        }
        analyticsMap.put("&&products", catringOrderitem);
        analyticsMap.put("talrino.og.cart.cartcheckout", "1");
        analyticsMap.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity())?"yes":"no");
        LOG.e(TAG + "analy", analyticsMap.toString());
        TalrinoAnalyticUtils.setTrackingForState(getContext(), "order to go|payment", "order to go", analyticsMap);
    }

    /**
     * This method is used to set the data on the basis of partial payment
     */
    private void setLayOutPartialPayment() {
        // Reset first, so a response without a prior gift-card payment never keeps the flag from
        // an earlier call.
        mIsSelectedGCFromPrev = false;
        if (isFromMobilePay && mMobilePayOrderDetails != null
                && mMobilePayOrderDetails.getSavedPaymentInfo() != null && !mMobilePayOrderDetails.getSavedPaymentInfo().isEmpty()) {

            // Reverses the response's own list in place, so each call flips it again. Together
            // with the reverse layout below, the entries show in the response's original order top
            // to bottom, anchored to the bottom.
            Collections.reverse(mMobilePayOrderDetails.getSavedPaymentInfo());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            mPaymentInfoListView.setLayoutManager(linearLayoutManager);
            mPaymentInfoListView.setHasFixedSize(true);
            mPaymentInfoListView.setVisibility(View.VISIBLE);
            mPaymentInfoListView.setNestedScrollingEnabled(false);
            PaymentInfoAdapter mRewardHistoryAdapter = new PaymentInfoAdapter(getContext(), mMobilePayOrderDetails.getSavedPaymentInfo(), null, true);
            mPaymentInfoListView.setAdapter(mRewardHistoryAdapter);

            // The first gift-card or MOBILEPAY entry switches the screen into split mode with the
            // pay button disabled. The break makes that happen at most once per call.
            for (int i = 0; i < mMobilePayOrderDetails.getSavedPaymentInfo().size(); i++) {
                PaymentInfoModel infoModel = mMobilePayOrderDetails.getSavedPaymentInfo().get(i);
                if ("giftCard".equalsIgnoreCase(infoModel.getType()) || "MOBILEPAY".equalsIgnoreCase(infoModel.getSourceSystem())) {
                    disableButton(tvPay);
                    mIsSelectedGCFromPrev = true;
                    splitGiftCard = true;
                    mIsPartialPaymentCC = true;
                    setGiftCardDisable(true);
                    setResetAdapter(true);
                    break;
                }
            }
        } else if (mPaymentInfoListView != null) {
            // Removes any saved-payment list left from an earlier response.
            mPaymentInfoListView.setAdapter(null);
        }
    }

    /**
     * @param text (like add gift card etc text)
     */
    @Override
    public void OnSpannableTextClick(final String text) {
        // Only the "update" link is handled, and only when a credit card is selected. The card is
        // passed on to the edit screen.
        if (text.equalsIgnoreCase(getString(R.string.update))) {
            if (mSelectedCreditCard != null) {
                Toast.makeText(getContext(), mSelectedCreditCard.getNameOnCard(), Toast.LENGTH_SHORT).show();
                Bundle args = new Bundle();
                args.putSerializable("SelectedCreditCard", mSelectedCreditCard);
                args.putBoolean(FROM_PAYMENT_FLOW, true);
                EditCreditCardFragment fragment = (EditCreditCardFragment) Fragment.instantiate(getActivity(),
                        EditCreditCardFragment.class.getName(), args);
                getTabFragmentManager().addFragmentInCurrentTab(fragment);
            }
        }
    }

    /**
     * handle error while create order
     *
     * @param error error message
     */
    private void showErrorCreate(String error) {
        try {
            String message = null;
            String code = null;
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(error, ErrorModel.class);
            if (errorModel != null) {
                message = errorModel.getError().getMessage();
            }

            if (errorModel != null) {
                code = errorModel.getError().getCode();
            }

            // Coupon errors are recognized by message text, and item-availability errors by code.
            if ("Invalid Coupon Code".equalsIgnoreCase(message) ||
                    "Coupon Expired".equalsIgnoreCase(message)) {
                // Blanks the coupon, flags it for removal and writes the cached order.
                // needToUpdateCreateOrder records that the cached order changed.
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
                CacheUtils.updateOrder(getActivity(), createOrders);
                needToUpdateCreateOrder = true;
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap),
                        getString(R.string.invalid_cpn_msg),
                        getString(R.string.ok_button), "");

            } else if ("itemNotAvailable".equalsIgnoreCase(code) ||
                    "OrderService-601".equalsIgnoreCase(code) || "itemMenuPeriodSwitch".equalsIgnoreCase(code)) {

                // A menu-period switch gets the time-based message; the other two codes get the
                // restaurant-availability message.
                message = "itemMenuPeriodSwitch".equalsIgnoreCase(code) ? getString(R.string.errormsg_item_not_available_time)
                        : getString(R.string.errormsg_item_not_available_restaurant);

                final String finalTitle = getString(R.string.item_not_available);

                handleUnavailableItems(TAG, error);
                CommonUtils.showServiceOffDialog(getActivity(), message, finalTitle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming the dialog opens the shopping cart so the unavailable items
                        // can be changed.
                        if (!CommonUtils.isEmptyTextOrNull(finalTitle)) {
                            getTabFragmentManager().addFragmentInCurrentTab((ShoppingCartFragment) Fragment.instantiate(getActivity(),
                                    ShoppingCartFragment.class.getName()));
                        }
                    }
                });

            } else if (!TextUtils.isEmpty(message)) {
                CommonUtils.showErrorDialog(getContext(), null, message,
                        getString(R.string.ok_button), "");
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * getting PickupDate and Time of order
     */
    private void getPickupDateTime() {
        pickupDate = CalenderUtils.getFormattedDate(PreferenceManager.DATE_PICK.getStringValue(getActivity()), true, getActivity());
        pickupTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        // pickupDate is the display form. A "today" or "tomorrow" label is turned into a date
        // computed for the restaurant, and any other value posts the raw stored date.
        if (pickupDate.contains(getString(R.string.today_date))) {
            pickUpDateToPost = CalenderUtils
                    .getCurrentDate(OrderUtils.getRestaurantDetail(getActivity()));
        } else if (pickupDate.contains(getString(R.string.tomorrow_date))) {
            pickUpDateToPost = CalenderUtils
                    .getTomorrowDate(OrderUtils.getRestaurantDetail(getActivity()));
        } else {
            pickUpDateToPost = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        }
    }
}
