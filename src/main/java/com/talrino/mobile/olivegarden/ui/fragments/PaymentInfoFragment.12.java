package com.talrino.mobile.olivegarden.ui.fragments;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {


    private static final String TAG;

    private OrdersModel orderModel;
    private CreditCardSubmitModel mSelectedCreditCard;
    private TextView tvAddCoupon, tvAddCouponLabel, tvCouponCode, tvCouponAmount, tvHeaderAmount;
    private TextView tvTotalAmount, tvTaxAmount;
    private LinearLayout llCoupon, llPaymentTextDisplay;
    /**
     * mCouponDiscountAmount holds a non-negative discount and is 0 when no coupon applies.
     */
    private float mCouponDiscountAmount=0.0f, mTipAmount, mTotalDueAmount;
    /**
     * mPayableAmountBySelectedGC is the part of the due amount covered by the selected gift card,
     * and 0 when none is selected.
     */
    private float mCheckTotalAmount, mSubTotalAmount, mTaxAmount, mPayableAmountBySelectedGC;
    private boolean splitGiftCard = false;
    private GiftCardListModel mSelectedGiftCard;
    private String mAppliedCouponCode = "";
    private ImageView addCouponIcon;
    private String value = "";
    private String loyalityPhNo = "";
    private String dynamicFPSessionId;
    private boolean isEnableFraudProtectForApp;
    private Calendar calendar;
    private RestaurantDetail restaurantDetail;
    private long prepAndCookTime;
    private CreateOrders createOrders;
    private boolean needToUpdateCreateOrder;
    private boolean isPickupTimeUpdated;
    // Correlation IDs keyed by the payment card token of newly added cards
    private HashMap<String, String> mNewAddedCardTokenCorelationID = new HashMap<String, String>();
    private boolean isUserLoggedin;
    private boolean isFromMobilePay;

    private void payThroughGiftCardPayOnLine(String mSelectedGiftCardNumber) {
        try {
            // Normalizes the loyalty phone, so "(555) 123-4567" becomes "555-123-4567".
            String ohPhone = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            String giftcardNumber = mSelectedGiftCardNumber.replace("-", "");

            SubmitOrderModel submitobj = new SubmitOrderModel();
            // When the pickup time was changed, the submit marks payment as already processed.
            if (isPickupTimeUpdated) {
                submitobj.setPaymentAlreadyProcessed("true");
            }

            submitobj.setOrderId(orderModel.getOrders().getOrderId());
            submitobj.setPaymentOption(getString(R.string.pay_online));
            submitobj.setCouponCode(mAppliedCouponCode.toUpperCase());
            submitobj.setLoyaltyPhoneNumber(ohPhone);

            ArrayList<PaymentDetails> paymentDetails = new ArrayList<>();
            PaymentDetails giftCard = new PaymentDetails();
            giftCard.setTransType(getString(R.string.gcb));
            giftCard.setStatus(getString(R.string.success));
            giftCard.setAuthTransID("");
            GiftCardSubmitModel giftcardSubmitModel = new GiftCardSubmitModel();
            giftcardSubmitModel.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
            giftcardSubmitModel.setGiftCardNumber(giftcardNumber);
            giftcardSubmitModel.setGiftCardType(getString(R.string.oliusa));
            // The amount is the order total and the auth amount adds the tip: a total of 30 and a
            // tip of 5 authorize 35.0. String.valueOf is used here, not amountFormat, so no
            // two-decimal rounding is applied.
            giftcardSubmitModel.setAuthAmount(String.valueOf((orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
            giftcardSubmitModel.setTipAmount(String.valueOf(mTipAmount));

            // Dynamic fraudNet session ID
            if (isEnableFraudProtectForApp) {
                giftcardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftcardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }

            giftCard.setGiftCard(giftcardSubmitModel);
            paymentDetails.add(giftCard);
            submitobj.setPaymentDetails(paymentDetails);
            LOG.e(TAG, "create request giftcard submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitobj);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
        }
    }

    private void addOrRemoveCouponCodePayOnline(String couponCode, boolean isAdd) {
        try {
            // The cached order is the request body. Without one, nothing is sent and no progress
            // dialog is shown.
            createOrders = CacheUtils.getOrderCache(getActivity());
            if (CommonUtils.isNull(createOrders)) {
                return;
            }
            createOrders.setCouponCode(couponCode);
            showLoadingProgressDialog(getActivity());
            // If the pickup time is no longer available, a new one is computed in the restaurant's
            // time zone from its prep and cook time and written into the order.
            if (!isAvailableTimeToOrder(restaurantDetail, orderModel.getPrepAndCookTime())) {
                Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                CommonUtils.updatePickupTime(getActivity(), calendar, prepAndCookTime);
                String pickupDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
                String pickupTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);
                createOrders.setPickupTime(pickupTime);
                createOrders.setPickupDate(pickupDate);
            }
            if (isAdd) {
                createOrders.setCouponCode(couponCode);
                createOrders.setRemoveCouponFromOrder(false);
            } else {
                createOrders.setCouponCode("");
                createOrders.setRemoveCouponFromOrder(true);
            }
            // The cache is written before item instructions are cleared below.
            CacheUtils.updateOrder(getActivity(), createOrders);

            // Item instructions are not sent when the restaurant does not enable them
            if (!restaurantDetail.isEnableItemLevelInstructions()) {
                for (int i = 0; i < createOrders.getMenus().size(); i++) {
                    ((OrderMenuItem) createOrders.getMenus().get(i)).setItemInstructions(null);
                }
            }

            // Add and remove use separate callbacks so each can update the totals its own way.
            if (isAdd) {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment",
                        applyCouponPayOnlineCallback);
            } else {
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment",
                        removeCouponPayOnlineCallback);
            }
        } catch (Exception ex) {
            // The progress dialog is dismissed here because no callback will run.
            LOG.e(TAG, "Exception: Error: ", ex);
            dismissProgressDialog();
        }
    }

    /**
     * getError() must be non-null. Every branch clears the coupon from the cached order, so the
     * next create order call is sent without it.
     */
    private void checkErrorResponseCreateOrder(ErrorModel errorModel, JSONObject bodyOfError) {
        if (errorModel.getError().getMessage() != null) {
            if (errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_exp))) {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.coupon_is_exp),
                        getString(R.string.coupon_enter_exp), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.coupon_is_exp), getString(R.string.coupon_enter_exp));
                resetCouponPayloadFromOrder();
            } else if (errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.invalid_cpn))
                    || errorModel.getError().getMessage().equalsIgnoreCase(getString(R.string.coupon_error))
                    || getString(R.string.invalid_coupon_code).equalsIgnoreCase(errorModel.getError().getCode())) {
                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap),
                        getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");
                couponFailure(getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg));
                resetCouponPayloadFromOrder();
                // Only the invalid coupon case flags that the order must be created again.
                needToUpdateCreateOrder = true;
            } else {
                resetCouponPayloadFromOrder();
                showErrorCreate(bodyOfError.toString());
            }
        } else {
            resetCouponPayloadFromOrder();
            CommonUtils.showErrorDialog(getContext(), getString(R.string.cpn_not_apply),
                    getString(R.string.cpn_not_apply_msg), getString(R.string.ok_button), "");
            couponFailure(getString(R.string.cpn_not_apply), getString(R.string.cpn_not_apply_msg));
        }
    }

    /**
     * Requires createOrders to be loaded, as addOrRemoveCouponCodePayOnline does.
     */
    private void resetCouponPayloadFromOrder() {
        createOrders.setCouponCode("");
        createOrders.setRemoveCouponFromOrder(true);
        CacheUtils.updateOrder(getActivity(), createOrders);

    }

    private void applyCouponDiscount(OrdersModel mOrderDetails) {
        // getCouponInfo() and its coupon code must be non-null here, or toUpperCase throws.
        String couponCodeMobilePay = mOrderDetails.getOrders().getCouponInfo().getCouponCode().toUpperCase();

        // A coupon code returned by the server is adopted only when none was entered locally.
        if (CommonUtils.isEmptyTextOrNull(mAppliedCouponCode) &&
                !CommonUtils.isEmptyTextOrNull(couponCodeMobilePay)) {
            mAppliedCouponCode = mOrderDetails.getOrders().getCouponInfo().getCouponCode().toUpperCase();
        }
        // The discount is applied only when some coupon code is known.
        if (!CommonUtils.isEmptyTextOrNull(mAppliedCouponCode)) {
            float couponDiscount = mOrderDetails.getOrders().getPricingSummary().getCouponDiscount();
            float tax = mOrderDetails.getOrders().getPricingSummary().getTax();
            addCouponDiscount(mAppliedCouponCode, couponDiscount, tax);
        }
    }

    /**
     * Validate and verify coupon, applied or not
     *
     * @param mOrderDetails orders
     */
    private void checkCoupon(OrdersModel mOrderDetails) {
        if (mOrderDetails != null && mOrderDetails.getOrders().getCouponInfo() != null) {
            // The popup appears only when the server echoes a coupon code with exactly zero
            // discount while one was applied locally.
            if (!CommonUtils.isEmptyTextOrNull(mOrderDetails.getOrders().getCouponInfo().getCouponCode())
                    && mOrderDetails.getOrders().getPricingSummary() != null &&
                    mOrderDetails.getOrders().getPricingSummary().getCouponDiscount() == 0.0f &&
                    (!mAppliedCouponCode.isEmpty())) {
                showPopUpCouponNotApplicable();
            }
        }
    }

    private void showPopUpCouponNotApplicable() {
        String msg = getString(R.string.coupon_not_applicable_dialog);
        final TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
        TalrinoAnalyticUtils.setErrorAnalytic("NULL", msg);
        talrinoDialog.createDialog(null, msg, getString(R.string.ok_button), "");
        // The dialog cannot be cancelled, so OK is the only way out, and it clears the applied
        // coupon.
        talrinoDialog.setCancelAble(false);
        talrinoDialog.setCanceledOnTouchOutside(false);
        talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCouponApplied();
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();

    }


    /**
     * Resets only the coupon views and the local code. Totals and the cached order are left as
     * they are.
     */
    private void removeCouponApplied() {
        // 0 is View.VISIBLE.
        tvAddCoupon.setVisibility(0);
        addCouponIcon.setVisibility(0);
        if (tvAddCouponLabel != null) {
            tvAddCouponLabel.setVisibility(0);
        }
        llCoupon.setVisibility(View.GONE);
        mAppliedCouponCode = "";

    }

    /**
     * Apply coupon discount and update the total
     *
     * @param couponCode     couponCode
     * @param couponDiscount couponDiscount
     * @param tax            tax
     */
    private void addCouponDiscount(String couponCode, float couponDiscount, float tax) {
        // The discount is stored as an absolute value, so a negative discount from the server is
        // still subtracted. Subtotal 40, discount 5, tax 2.80 gives a check total of 37.80. A tip
        // of 6 makes 43.80 due.
        mCouponDiscountAmount = Math.abs(couponDiscount);
        mTaxAmount = tax;
        mCheckTotalAmount = getCheckTotalAmount();
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        // A gift card portion is taken off the new total. The gift card selection is then cleared,
        // so a card must be picked again for the changed amount.
        if (mPayableAmountBySelectedGC > 0) {
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }
        tvAddCoupon.setVisibility(View.GONE);
        addCouponIcon.setVisibility(View.GONE);
        if (tvAddCouponLabel != null) {
            tvAddCouponLabel.setVisibility(View.GONE);
        }
        llCoupon.setVisibility(View.VISIBLE);
        if (couponCode != null && !couponCode.isEmpty()) {
            // For mobile pay a generic discount label is shown instead of the code.
            tvCouponCode.setText(getString(R.string.couponcode_display,(isFromMobilePay?
                    getString(R.string.discount):couponCode.toUpperCase())));
        } else {
            tvCouponCode.setText("");
        }
        String amountCoupon = "-" + CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", Math.abs(mCouponDiscountAmount)));
        tvCouponAmount.setText(amountCoupon);

        String amountTotal = CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount));
        tvHeaderAmount.setText(amountTotal);

        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTotalDueAmount)));

        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTaxAmount)));
        // The tip is recomputed against the new total.
        if (value != null) {
            updatingTipValue(value);
        }
    }

    private float getCheckTotalAmount() {
        float checkTotal;
        // mCouponDiscountAmount is only ever set to 0 or an absolute value, so the else branch
        // adds zero. Subtotal 40, discount 5, tax 2.80 gives 37.80.
        if (mCouponDiscountAmount > 0) {
            checkTotal = (mSubTotalAmount - mCouponDiscountAmount) + mTaxAmount;
        } else {
            checkTotal = mSubTotalAmount + mCouponDiscountAmount + mTaxAmount;
        }
        return checkTotal;
    }

    /**
     * Remove coupon applied and update total.
     *
     * @param tax tax
     */
    private void removeCouponDiscount(float tax) {
        mCouponDiscountAmount = 0.0f;
        mTaxAmount = tax;
        // The same check total as getCheckTotalAmount with a zero discount: 40 + 2.80 = 42.80.
        mCheckTotalAmount = mSubTotalAmount - mCouponDiscountAmount + tax;
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        if (mPayableAmountBySelectedGC > 0) {
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
            mSelectedGiftCard = null;
            llPaymentTextDisplay.setVisibility(View.GONE);
        }
        tvAddCoupon.setVisibility(0);
        addCouponIcon.setVisibility(View.VISIBLE);
        if (tvAddCouponLabel != null) {
            tvAddCouponLabel.setVisibility(View.VISIBLE);
        }
        llCoupon.setVisibility(View.GONE);
        tvCouponCode.setText(getString(R.string.couponcode_display, ""));
        tvCouponAmount.setText("");
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTaxAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US,
                "%.2f", mTotalDueAmount)));
        String amountTotal = CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount));
        tvHeaderAmount.setText(amountTotal);
        mAppliedCouponCode = "";
        if (value != null) {
            updatingTipValue(value);
        }
        // The gift card selection is dropped after the totals are recomputed.
        removeSelectedGiftCard();
    }

    private void paymentWithSplit(String savedCVV) {
        try {
            float TotalDueAmount;
            // When splitting, mTotalDueAmount already has the gift card portion subtracted, so it
            // is added back to get the full order total.
            if (splitGiftCard) {
                TotalDueAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
            } else {
                TotalDueAmount = mTotalDueAmount;
            }
            // The tip is shared between gift card and credit card in proportion to the gift card amount
            float percentageOfTip = (mPayableAmountBySelectedGC / TotalDueAmount) * mTipAmount;
            float mPercentageCreditCard = mTipAmount - percentageOfTip;
            // The gift card amount excludes its tip share. The auth amount below is the full gift
            // card portion, so 18 plus a tip of 2 gives an auth of 20.
            float mAmountGiftCard = mPayableAmountBySelectedGC - (percentageOfTip);
            // The credit card amount leaves out both the gift card amount and the card's tip
            // share. In the same example it is 50-(20+3) = 27, authorized as 27+3 = 30, and with
            // the gift card's 20 the sum is 50.
            float mAmountCreditCard = TotalDueAmount - (mPayableAmountBySelectedGC + mPercentageCreditCard);

            String giftcardNumber = mSelectedGiftCard.getGiftCardNumber().replace("-", "");

            LOG.e(TAG + " split ", TotalDueAmount + " " + percentageOfTip + " " + mPercentageCreditCard + " " +
                    mAmountGiftCard + " " + mAmountCreditCard);

            String ohPhone = loyalityPhNo.replaceAll("\\(", "").replaceAll("\\)", "-").replaceAll(" ", "");
            SubmitOrderModel submitobj = new SubmitOrderModel();
            if (isPickupTimeUpdated) {
                submitobj.setPaymentAlreadyProcessed("true");
            }
            submitobj.setOrderId(orderModel.getOrders().getOrderId());
            submitobj.setPaymentOption(getString(R.string.pay_online));
            submitobj.setCouponCode(mAppliedCouponCode.toUpperCase());
            submitobj.setLoyaltyPhoneNumber(ohPhone);

            ArrayList<PaymentDetails> paymentDetails = new ArrayList<>();
            PaymentDetails deatil = new PaymentDetails();
            // Only a logged-in user's non-temporary card is sent as a vaulted card on file with
            // its token. Every other card is sent with full details and its billing address.
            if (isUserLoggedin && !mSelectedCreditCard.getTemporary()) {
                CreditCardSubmitModel creditCardDetails = cardSplitSavedLogin(mAmountCreditCard, mPercentageCreditCard);

                if (isEnableFraudProtectForApp) {
                    if (mNewAddedCardTokenCorelationID.containsKey(mSelectedCreditCard.getPaymentCardToken())) {
                        String correlationId = mNewAddedCardTokenCorelationID.get
                                (mSelectedCreditCard.getPaymentCardToken());
                    }
                    creditCardDetails.setCorrelationId(dynamicFPSessionId);
                    creditCardDetails.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
                }
                deatil.setCardOnFile(true);
                deatil.setAcceptClientType("togo-togo-tokenizecard");
                deatil.setVaultedCard(creditCardDetails);
            } else {
                deatil = cardSplitSavedNonLogin(mAmountCreditCard, mPercentageCreditCard);
            }
            // Set on both branches, so the vaulted card request carries the same flags as the
            // non-login one.
            deatil.setValidateBillingAddress("false");
            deatil.setMakePayment("true");

            PaymentDetails giftCard = new PaymentDetails();
            giftCard.setTransType(getString(R.string.gcb));
            giftCard.setStatus(getString(R.string.success));
            giftCard.setAuthTransID("");
            GiftCardSubmitModel giftcardSubmitModel = new GiftCardSubmitModel();
            giftcardSubmitModel.setAmount(amountFormat.format(mAmountGiftCard));
            giftcardSubmitModel.setGiftCardNumber(giftcardNumber);
            giftcardSubmitModel.setGiftCardType(getString(R.string.oliusa));
            giftcardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
            giftcardSubmitModel.setTipAmount(amountFormat.format(percentageOfTip));

            // Dynamic fraudNet session ID
            if (isEnableFraudProtectForApp) {
                giftcardSubmitModel.setCorrelationId(dynamicFPSessionId);
                giftcardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
            }

            // Creating request for splitPayTransaction
            giftCard.setGiftCard(giftcardSubmitModel);
            // The credit card entry is added before the gift card entry.
            paymentDetails.add(deatil);
            paymentDetails.add(giftCard);
            submitobj.setPaymentDetails(paymentDetails);
            LOG.e(TAG, "create request submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitobj);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
        }
    }

    /**
     * Builds the full card entry, with card type, name, expiry and billing address, for users who
     * are not logged in or use a temporary card.
     */
    private PaymentDetails cardSplitSavedNonLogin(float amt, float tip) {
        PaymentDetails detail = new PaymentDetails();
        detail.setStatus(getString(R.string.success));
        detail.setTransType(getString(R.string.tog));
        detail.setAuthTransID("");
        detail.setValidateBillingAddress("false");
        detail.setMakePayment("true");
        CreditCardSubmitModel creditCardDetails = new CreditCardSubmitModel();
        creditCardDetails.setAmount(amountFormat.format(amt));
        creditCardDetails.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardDetails.setAuthAmount(amountFormat.format(amt + tip));
        creditCardDetails.setTipAmount(amountFormat.format(tip));
        creditCardDetails.setCreditCardType(mSelectedCreditCard.getCardType());
        creditCardDetails.setNickName(mSelectedCreditCard.getNameOnCard().trim());
        creditCardDetails.setCardAlias(mSelectedCreditCard.getCardAlias());
        creditCardDetails.setExpirationMonth(mSelectedCreditCard.getExpirationMonth());
        creditCardDetails.setExpirationYear(mSelectedCreditCard.getExpirationYear());
        creditCardDetails.setBillingAddress(mapBillingAddress(mSelectedCreditCard));
        if (isEnableFraudProtectForApp) {
            creditCardDetails.setCorrelationId(dynamicFPSessionId);
            creditCardDetails.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        detail.setCreditCard(creditCardDetails);

        return detail;
    }

    /**
     * A vaulted card needs only the token and amounts. The auth amount is amount plus tip, as in
     * 27 + 3 = 30.
     */
    private CreditCardSubmitModel cardSplitSavedLogin(float amt, float tip) {

        CreditCardSubmitModel creditCardDetails = new CreditCardSubmitModel();
        creditCardDetails.setAmount(amountFormat.format(amt));
        creditCardDetails.setPaymentCardToken(mSelectedCreditCard.getPaymentCardToken());
        creditCardDetails.setAuthAmount(amountFormat.format(amt + tip));
        creditCardDetails.setTipAmount(amountFormat.format(tip));

        return creditCardDetails;
    }

    private void giftCardSuccessResponse(String response) {
        GiftCardBalanceResModel giftCardBalanceResModel = new Gson().fromJson(response,
                GiftCardBalanceResModel.class);
        // The default payment method is set only for a valid card with a positive balance. The
        // progress dialog is dismissed either way.
        if (giftCardBalanceResModel.isValid() && giftCardBalanceResModel.getBalance() > 0) {
            setDefaultPaymentMethod();
        }
        dismissProgressDialog();

    }
}
