package com.talrino.mobile.olivegarden.ui.fragments;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.braintreepayments.api.PayPalAccountNonce;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubmitOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PayPalPayment;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalResponse;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Builds the submit-order request for each payment method (PayPal, optionally split with a gift
 * card, saved or temporary card, and pay in restaurant). It then creates or submits the order and
 * routes error responses to the matching dialog.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {
    private static final String TAG;
    private float mTotalDueAmount;
    private float mSubTotalAmount;
    private float mTipAmount;
    private String mAppliedCouponCode = "";
    private PayPalAccountNonce payPalAccountNonce;
    private boolean isPickupTimeUpdated;
    private boolean isUserLoggedin;
    private RestaurantDetail restaurantDetail;
    private boolean isEnableFraudProtectForApp;
    private SiteConfigModel siteConfigModel;
    /**
     * Maps a newly added card's payment token to its correlation id.
     */
    private HashMap<String, String> mNewAddedCardTokenCorelationID = new
            HashMap<>();
    private boolean isCatering = false;
    private boolean splitGiftCard = false;
    /**
     * Portion of the order covered by the selected gift card when splitGiftCard is set.
     */
    private float mPayableAmountBySelectedGC;
    private String dynamicFPSessionId;
    private GiftCardListModel mSelectedGiftCard;
    private String loyalityPhNo = "";
    private SubmitOrderModel submitOrderModel;
    private OrdersModel orderModel;
    private CreateOrders createOrders;


    private void submitOrderWithPayPal(PaypalResponse paypalResponse) {
        // Without a PayPal nonce there is no payer data, so no order is built and only the generic
        // service dialog is shown.
        if (payPalAccountNonce == null) {
            CommonUtils.showServiceOffDialog(getContext());
            return;
        }
        String loyaltyPointsNumber = loyalityPhNo;

        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        // When the pickup time was updated the payment has already been taken, and the request is
        // flagged so it is not charged again.
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        // Normalises a formatted phone number, so "(123) 456-7890" becomes "123-456-7890": "(" and
        // spaces are dropped and ")" becomes "-".
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", ""));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.paypalPayment_type));
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setMakePayment("true");
        // Locale.US keeps a dot as the decimal separator whatever the device locale is. The auth
        // amount below is total plus tip.
        paymentDetails.setAmount(String.format(Locale.US, "%.2f", orderModel.getOrders()
                .getPricingSummary().getTotal()));
        paymentDetails.setAuthAmount(String.format(Locale.US, "%.2f", (orderModel.getOrders()
                .getPricingSummary().getTotal() + mTipAmount)));
        paymentDetails.setTipAmount(String.format(Locale.US, "%.2f", mTipAmount));


        PayPalPayment payPalPayment = new PayPalPayment();
        payPalPayment.setPaymentCardToken(paypalResponse.getPaypalToken());
        payPalPayment.setCardAlias("");
        payPalPayment.setFirstName(payPalAccountNonce.getFirstName());
        payPalPayment.setLastName(payPalAccountNonce.getLastName());
        payPalPayment.setPhone(payPalAccountNonce.getPhone());
        payPalPayment.setAuthorizationId(paypalResponse.getFdAuthorizationId());

        // Each non-empty part keeps a trailing comma except region, so "1 Main St", "Town", "FL"
        // gives "1 Main St,Town,FL". Empty parts are dropped along with their comma.
        String billingAddress = checkNull(payPalAccountNonce.getBillingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getBillingAddress().getRegion(), false);

        String shippingAddress = checkNull(payPalAccountNonce.getShippingAddress().getStreetAddress(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getLocality(), true) +
                checkNull(payPalAccountNonce.getShippingAddress().getRegion(), false);
        try {
            // URL-encoded so the commas and spaces travel as %2C and +.
            payPalPayment.setBillingAddress(URLEncoder.encode(billingAddress, "UTF-8"));
            payPalPayment.setShippingAddress(URLEncoder.encode(shippingAddress, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "submitOrderWithPayPal: " + e);
        }

        payPalPayment.setExpirationMonth(paypalResponse.getExpiryMonth());
        payPalPayment.setExpirationYear(paypalResponse.getExpiryYear());
        payPalPayment.setType(getString(R.string.paypalPayment_type));
        payPalPayment.setEmail(payPalAccountNonce.getEmail());
        if (splitGiftCard) {
            // Tip is split between the gift card and PayPal in proportion to each one's share of
            // the combined amount. Example: due 30, gift card 20, tip 10 gives net 50, a gift card
            // tip share of 20/50*10 = 4, a PayPal tip of 6 and a PayPal amount of 50-(20+6) = 24.
            float netAmount = (mTotalDueAmount + mPayableAmountBySelectedGC);
            float netChargeFromGiftCard = (mPayableAmountBySelectedGC / netAmount) * mTipAmount;
            float netTips = mTipAmount - netChargeFromGiftCard;
            float totalDueAmount = netAmount - (mPayableAmountBySelectedGC + netTips);
            PaymentDetails giftcardPaymentDetails = new PaymentDetails();
            giftcardPaymentDetails.setTransType(getString(R.string.gcb));
            giftcardPaymentDetails.setStatus(getString(R.string.success));
            giftcardPaymentDetails.setAuthTransID("");
            // The gift card amount excludes its tip share, so amount plus tip equals
            // mPayableAmountBySelectedGC. In the example that is 16 + 4 = 20.
            giftcardPaymentDetails.setGiftCard(
                    splitPaymentWithPaypal(mPayableAmountBySelectedGC - netChargeFromGiftCard, netChargeFromGiftCard));
            paymentDetailsList.add(giftcardPaymentDetails);
            // PayPal is charged 24 with tip 6 and auth 30, so both tenders together cover the net
            // 50.
            payPalPayment.setAmount(amountFormat.format(totalDueAmount));
            payPalPayment.setAuthAmount(amountFormat.format(totalDueAmount + netTips));
            payPalPayment.setTipAmount(amountFormat.format(netTips));
        } else {
            payPalPayment.setAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal()));
            payPalPayment.setAuthAmount(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount));
            payPalPayment.setTipAmount(amountFormat.format(mTipAmount));
        }

        paymentDetails.setPayPalPayment(payPalPayment);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);

        createOrderBeforeSubmit(submitOrderModel);
    }


    /**
     * Returns "" for null or empty input. Otherwise it returns the value, followed by a comma when
     * isComma is true.
     */
    public String checkNull(String string, boolean isComma) {
        if (TextUtils.isEmpty(string))
            return "";
        return string + (isComma ? "," : "");
    }

    private GiftCardSubmitModel splitPaymentWithPaypal(double subtotalGiftCard, double tip) {
        // Dashes are removed, so the number is sent as plain digits.
        String giftCardNumber = mSelectedGiftCard.getGiftCardNumber().replace("-", "");

        GiftCardSubmitModel giftCardSubmitModel = new GiftCardSubmitModel();
        giftCardSubmitModel.setAmount(amountFormat.format(subtotalGiftCard));
        giftCardSubmitModel.setGiftCardNumber(giftCardNumber);
        giftCardSubmitModel.setGiftCardType(getString(R.string.oliusa));
        // Auth amount is the full gift card portion including its tip share, not the tip-free
        // amount set above.
        giftCardSubmitModel.setAuthAmount(amountFormat.format(mPayableAmountBySelectedGC));
        giftCardSubmitModel.setTipAmount(amountFormat.format(tip));
        // Same fraud-protection rule as the card paths: correlation id and local time only when
        // enabled for the app.
        if (isEnableFraudProtectForApp) {
            giftCardSubmitModel.setCorrelationId(dynamicFPSessionId);
            giftCardSubmitModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        return giftCardSubmitModel;
    }


    private void payAtRestSubmitOrder() {
        String loyaltyPointsNumber = loyalityPhNo;
        showLoadingProgressDialog(getContext());
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.instore_payment));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", ""));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setUserId(PreferenceManager.PREF_USERID.getStringValue(getContext()));
        paymentDetails.setTransType(getString(R.string.tog));
        // String.valueOf does not pad to two decimals, so 12.5 is sent as "12.5". The tip is
        // always 0.00 when paying in the restaurant.
        paymentDetails.setAuthAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        paymentDetails.setTipAmount("0.00");

        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        LOG.e(TAG, "create request submit order payatrest" + CommonUtils.convertClassToJson(submitOrderModel));
        createOrderBeforeSubmit(submitOrderModel);
    }

    /**
     * Create Order , Calling create Order API
     *
     * @param submitOrderModel
     */

    private void createOrderBeforeSubmit(SubmitOrderModel submitOrderModel) {
        // Stored on the fragment before either asynchronous call starts, so the model outlives
        // this method.
        this.submitOrderModel = submitOrderModel;
        showLoadingProgressDialog(getActivity());
        try {
            // An updated pickup time skips order creation and submits directly. Otherwise the
            // order is created first and the create callback takes it from there.
            if (isPickupTimeUpdated)
                OrderService.getInstance().submitOrders(getContext(), submitOrderModel, createOrders, retrofitCallBackSubmitOrder);
            else
                OrderService.getInstance().createOrders(getContext(), createOrders, "payment", createOrderBeforeSubmitCallback);
        } catch (BaseException e) {
            // A BaseException here is only logged. No request is sent and no dialog is shown from
            // this method.
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Handling for create Order Failure or SubmitOrder Failure
     *
     * @param errorMessage
     */
    private void submitOrderErrorResponseHandler(String errorMessage) {
        ErrorModel error = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .convertJsonToClass(errorMessage, ErrorModel.class);
        // An unparsable body or one without an error object falls back to the generic dialog.
        if (error != null && error.getError() != null) {
            String messageError = error.getError().getMessage();
            String messageCode = error.getError().getCode();
            // Checks run in order. A loyalty rejection matches on either the message text or the
            // code, and is handled before the time-slot and fraud codes.
            if ("Invalid Loyalty Rewards Number".equalsIgnoreCase(messageError) || "rewardExceptions".equalsIgnoreCase(messageCode))
                showInvalidLoyaltyPopUp();
            else if ("OrderService-800".equalsIgnoreCase(messageCode))
                checkUnavailableTimeSlot();
            else if ("dfpRejectType".equalsIgnoreCase(messageCode)) {
                // The dedicated fraud-rejection message is shown only when both the app-level and
                // restaurant-level enforcement flags are on. Otherwise the generic dialog appears.
                if (siteConfigModel.isFraudProtectEnforceAppEnabled() && restaurantDetail.isFraudProtectEnforceRestaurantEnabled())
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.message_error_dfpRejectType), getString(R.string.title_modal_error_dfpRejectType));
                else
                    CommonUtils.showServiceOffDialog(getContext());
            } else
                CommonUtils.showServiceOffDialog(getContext(), messageError);
        } else
            CommonUtils.showServiceOffDialog(getContext());
    }

    private void showInvalidLoyaltyPopUp() {
        String title = getString(R.string.invalid_loyalty_number_title),
                content = getString(R.string.invalid_loyalty_number_message);

        // Adding to capture if the Loyalty User Enters Invalid Value
        CommonUtils.showServiceOffDialog(getContext(),
                content,
                title, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number is cleared in both the field and the stored preference before
                        // retrying, so the retry is sent without the rejected number.
                        loyalityPhNo = "";
                        PreferenceManager.LOYALTY_POINTS_NUMBER.setStringValue(getContext(),loyalityPhNo);
                        validateSubmitOrder();
                    }
                });
    }

    private void openOrderConfirmationScreen() {
        // The last order is saved for reorder and lifetime value is tracked before navigating,
        // while orderModel still describes this order.
        CacheUtils.saveLastOrderForReorder(getActivity());
        trackLifetimeValueIncrease();
        UpsellManager.trackUpSellConfirmation(orderModel.getOrders());

        Bundle bundle = new Bundle();
        bundle.putString("keys,KEY_PAYMEN_COUPON_CODE", createOrders.getCouponCode().toUpperCase());
        bundle.putDouble("keys.PAYMENT_TIP_AMOUNT", mTipAmount);
        UpsellManager.setIsAlreadySuggest(false);
        getTabFragmentManager().addFragmentInCurrentTab((OrderConfirmationFragment) instantiate
                (getActivity(), OrderConfirmationFragment.class.getName(),
                        bundle));
        trackSuccessPayment();
    }

    private void trackSuccessPayment() {
        //endPurchase in TimeUntilPurchase
        HashMap<String, Object> state = new HashMap<>();
        state.put("talrino.og.traffic.pagename", getString(R.string.order_confirmation));
        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic("TimeUntilPurchase", state);
        HashMap<String, Object> stateData = new HashMap<>();
        stateData.put("talrino.og.traffic.pagename", getString(R.string.order_confirmation));
        stateData.put("orderType", isCatering ? "Catering Pickup" : "Individual ToGo");
        stateData.put("orderSubtotal", CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
    }

    private void trackLifetimeValueIncrease() {
        HashMap<String, Object> state = new HashMap<>();
        String accountId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        String orderId = orderModel.getOrders().getOrderId();
        // Lifetime value is the pricing summary total plus its tip. The order id is reported under
        // both the order and togo keys.
        double totalValue = orderModel.getOrders().getPricingSummary().getTotal() + orderModel.getOrders().getPricingSummary().getTip();
        state.put("talrino.og.account.atgid", accountId);
        state.put("talrino.og.orderConfirmation.orderID", orderId);
        state.put("talrino.og.orderConfirmation.togoID", orderId);
        TalrinoAnalyticUtils.setLifetimeValueIncrease(totalValue, state);
    }

    private void payWithSavedCard(CreditCardSubmitModel cardSubmitModel, String cvv) {

        try {
            SubmitOrderModel submitOrderModel;
            // Only a logged-in user with a non-temporary card goes through the vaulted-card path.
            // Guests and temporary cards send full card details and a billing address.
            if (isUserLoggedin && !cardSubmitModel.getTemporary())
                submitOrderModel = cardSavedLogin(cardSubmitModel, cvv);
            else // Adding for Temporary Card Support
                submitOrderModel = cardSavedNonLogin(cardSubmitModel);
            LOG.e(TAG, "create request submit order");
            showLoadingProgressDialog(getActivity());
            createOrderBeforeSubmit(submitOrderModel);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    private SubmitOrderModel cardSavedNonLogin(CreditCardSubmitModel cardSubmitModel) {
        String loyaltyPointsNumber = loyalityPhNo;
        loyaltyPointsNumber = loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");
        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber);

        ArrayList<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setAuthTransID("");
        paymentDetails.setValidateBillingAddress("false");
        paymentDetails.setMakePayment("true");

        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmit.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmit.setPaymentCardToken(cardSubmitModel.getPaymentCardToken());
        creditCardSubmit.setCreditCardType(cardSubmitModel.getCardType().toUpperCase());
        creditCardSubmit.setNickName(cardSubmitModel.getNameOnCard().trim());
        creditCardSubmit.setCardAlias(cardSubmitModel.getCardAlias());
        creditCardSubmit.setExpirationMonth(cardSubmitModel.getExpirationMonth());
        creditCardSubmit.setExpirationYear(cardSubmitModel.getExpirationYear());
        // The correlation id and device local time are attached only when fraud protection is
        // enabled for the app.
        if (isEnableFraudProtectForApp) {
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        creditCardSubmit.setBillingAddress(mapBillingAddress(cardSubmitModel));
        paymentDetails.setCreditCard(creditCardSubmit);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        return submitOrderModel;
    }

    private BillingAddress mapBillingAddress(CreditCardSubmitModel cardSubmitModel) {
        String firstName, lastName;
        // Splits at the first space only, so "Ann Marie Lee" gives first name "Ann" and last name
        // "Marie Lee". A single word leaves the last name empty.
        String[] names = cardSubmitModel.getNameOnCard().split(" ", 2);


        firstName = names[0];
        lastName = (names.length) > 1 ? names[1] : "";


        String address1 = "", address2 = "", city = "", state = "", postCode = "", country = "";
        // With no billing address, or with empty or null fields, every address value is sent as an
        // empty string rather than null.
        if (cardSubmitModel.getBillingAddress() != null) {
            BillingAddress billingAddress = cardSubmitModel.getBillingAddress();
            address1 = !CommonUtils.isEmptyTextOrNull(billingAddress.getAddress1()) ? billingAddress.getAddress1() : "";
            address2 = !CommonUtils.isEmptyTextOrNull(billingAddress.getAddress2()) ? billingAddress.getAddress2() : "";
            city = !CommonUtils.isEmptyTextOrNull(billingAddress.getCity()) ? billingAddress.getCity() : "";
            state = !CommonUtils.isEmptyTextOrNull(billingAddress.getState()) ? billingAddress.getState() : "";
            postCode = !CommonUtils.isEmptyTextOrNull(billingAddress.getZip()) ? billingAddress.getZip() : "";
            country = !CommonUtils.isEmptyTextOrNull(billingAddress.getCountry()) ? billingAddress.getCountry() : "";
        }
        BillingAddress modifiedBillingAddress = new BillingAddress();
        modifiedBillingAddress.setFirstName(firstName);
        modifiedBillingAddress.setLastName(lastName);
        modifiedBillingAddress.setAddress1(address1);
        modifiedBillingAddress.setAddress2(address2);
        modifiedBillingAddress.setCity(city);
        modifiedBillingAddress.setState(state);
        modifiedBillingAddress.setPostalCode(postCode);
        modifiedBillingAddress.setCountry(country);

        return modifiedBillingAddress;
    }

    private SubmitOrderModel cardSavedLogin(CreditCardSubmitModel cardSubmitModel, String cvv) {
        String loyaltyPointsNumber = loyalityPhNo;
        loyaltyPointsNumber = loyaltyPointsNumber.replaceAll("\\(", "")
                .replaceAll("\\)", "-").replaceAll(" ", "");
        SubmitOrderModel submitOrderModel = new SubmitOrderModel();
        if (isPickupTimeUpdated)
            submitOrderModel.setPaymentAlreadyProcessed("true");

        submitOrderModel.setOrderId(orderModel.getOrders().getOrderId());
        submitOrderModel.setPaymentOption(getString(R.string.pay_online));
        List<PaymentDetails> paymentDetailsList = new ArrayList<>();
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setStatus(getString(R.string.success));
        paymentDetails.setTransType(getString(R.string.tog));
        paymentDetails.setMakePayment("true");
        paymentDetails.setValidateBillingAddress("false");
        CreditCardSubmitModel creditCardSubmit = new CreditCardSubmitModel();
        creditCardSubmit.setAmount(String.valueOf(orderModel.getOrders().getPricingSummary().getTotal()));
        creditCardSubmit.setAuthAmount(String.valueOf(amountFormat.format(orderModel.getOrders().getPricingSummary().getTotal() + mTipAmount)));
        creditCardSubmit.setTipAmount(amountFormat.format(mTipAmount));
        creditCardSubmit.setPaymentCardToken(cardSubmitModel.getPaymentCardToken());
        creditCardSubmit.setTax(orderModel.getOrders().getPricingSummary().getTax());
        if (isEnableFraudProtectForApp) {
            if (mNewAddedCardTokenCorelationID.containsKey(cardSubmitModel.getPaymentCardToken()))
                String.valueOf(mNewAddedCardTokenCorelationID.get(cardSubmitModel.getPaymentCardToken()));
            creditCardSubmit.setCorrelationId(dynamicFPSessionId);
            creditCardSubmit.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());
        }
        // A saved card is sent as a vaulted card on file, with tax and without card holder or
        // billing details.
        paymentDetails.setCardOnFile(true);
        paymentDetails.setAcceptClientType("togo-togo-tokenizecard");
        paymentDetails.setVaultedCard(creditCardSubmit);
        paymentDetailsList.add(paymentDetails);
        submitOrderModel.setPaymentDetails(paymentDetailsList);
        submitOrderModel.setCouponCode(mAppliedCouponCode.toUpperCase());
        submitOrderModel.setLoyaltyPhoneNumber(loyaltyPointsNumber);
        return submitOrderModel;
    }
}
