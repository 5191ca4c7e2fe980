/*
 * Shows the confirmation screen after a mobile-pay check has been paid. onCreateView caches the
 * views, reads the order, the payment response and the per-method paid details from the fragment
 * arguments, then runs mappingMobilePayResponseData. That method fills the amounts and calls
 * updateUiData, which recalculates the total and rebuilds the payment-method panel through
 * addCard. That order matters, because the mapping step reads fields that only the bundle step
 * sets. The receipt-email button validates the address and posts it through PaymentService, with
 * sendEmailReceiptCallBack handling the reply. PaymentInfoAdapter reports partial payments and
 * earlier tips back through mPartialAmountCallback, which changes the shared amount fields and
 * redraws.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailTemplateReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayOrderPaymentRes;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MPayPaidCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentInfoAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class MobilePayOrderConfirmationFragment extends OGBaseTabFragment {

    /**
     * Log tag shared by Log.d and the LOG.e calls in the email flow.
     */
    private static final String TAG = "MobilePayOrderConfirmationFragment";
    private TextView mpConfirmReceipt, mTvOrderConfirmationId, mTvTotalAmount, mTvSubTotal, mTvDiscountAmount, mTvTaxAmount, mTvTipAmount, mTvSurvey;
    private RecyclerView mPaymentInfoListView;
    /**
     * Order details from the arguments; they supply the check number, order id, saved payment list
     * and most analytics values, and are dereferenced without a null check when the screen is
     * built.
     */
    private MobilePayOrderResponse mMobilePayOrderDetails;
    /**
     * Each of these four paid-detail fields is null when its argument key is absent; addCard shows
     * a method's panel only when its field is non-null and its own type flag is true.
     */
    private MPayPaidCardDetails mMobilePayPaidGiftCardDetails;
    private MPayPaidCardDetails mMobilePayPaidCreditCardDetails;
    private MPayPaidCardDetails mMobilePayPaidPaypalDetails;
    private MPayPaidCardDetails mMobilePayPaidGooglePayDetails;
    /**
     * Stays 0 unless the pricing summary has a non-empty discount list, in which case only its
     * first entry is used.
     */
    private double mCouponDiscountAmount;
    /**
     * Subtotal and tax come from the payment response's pricing summary and stay 0 when it has
     * none.
     */
    private double mSubTotalAmount;
    /**
     * Tip read from the arguments; Bundle.getDouble yields 0.0 when the key is missing.
     */
    private double mTipAmount;
    private double mTaxAmount;
    /**
     * Recomputed from the other amount fields on every updateUiData call, so it is never adjusted
     * directly.
     */
    private double totalAmount;
    private String mGuestEmailReceipt;
    private View mFragmentView;
    /**
     * Card panel inflated once and reused; addCard detaches and re-adds this same view each time,
     * so repeated redraws never stack duplicate panels.
     */
    private View mCardView;
    private LinearLayout mSendEmailView, mSendReceiptEmailLayout;
    private CustomTextView mSendEmailid;
    private EditText mEtEmailid;
    /**
     * Payment response from the arguments; it gives the transaction id, the pricing summary and
     * the per-payment approved amounts.
     */
    private MPayOrderPaymentRes mMobilePayPaymentResponse;
    private TextView emailErrorMessage;
    private ImageView mEmailIdWrongWarning;
    /**
     * Running adjustment from the payment list: addAmountToTotal subtracts each reported amount
     * and clear resets it to 0.
     */
    private float mPartialPayments = 0;
    /**
     * Replaced, not summed, by each previouslyAppliedTip report, and added to both the tip and the
     * total shown.
     */
    private float mPreviouslyAppliedTip = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The card layout gets the container only for layout parameters; addCard attaches it to
        // card_common_layout later.
        mFragmentView = inflater.inflate(R.layout.fragment_mobile_pay_order_confirmation, container, false);
        mCardView = LayoutInflater.from(getContext()).inflate(R.layout.mobile_pay_confirmation_cards, container, false);
        // Views must be found before the arguments are mapped into them, and setDataFromBundle
        // must run before mappingMobilePayResponseData dereferences the response and order fields.
        initViews(mFragmentView);
        setDataFromBundle();
        mappingMobilePayResponseData();
        mFragmentView.findViewById(R.id.return_home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the stack up to the home screen, then show the home screen again
                getTabFragmentManager().clearAllStackExceptHome();
                getTabFragmentManager().addFragmentInCurrentTab((HomeScreenFragment) HomeScreenFragment.instantiate(getActivity(), HomeScreenFragment.class.getName()));
            }
        });
        // The application-level temporary credit and gift cards are removed each time this view is
        // created.
        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
        // Runs after setDataFromBundle because the analytics map is built from the order, payment
        // response and tip it loaded.
        onAnalyticsStateCalled();
        return mFragmentView;
    }

    /**
     * Stores the views used later by mapping, email handling and addCard; the survey button opens
     * SurveyFragment.
     */
    private void initViews(View view) {
        mpConfirmReceipt = view.findViewById(R.id.txt_receipt_msg);
        mTvOrderConfirmationId = view.findViewById(R.id.txt_order_id);
        mTvTotalAmount = view.findViewById(R.id.txt_total_value);
        mTvSubTotal = view.findViewById(R.id.txt_subtotal_value);
        mTvDiscountAmount = view.findViewById(R.id.txt_discount_value);
        mTvTaxAmount = view.findViewById(R.id.txt_tax_amount_value);
        mTvTipAmount = view.findViewById(R.id.txt_tip_value);
        mTvSurvey = view.findViewById(R.id.complete_the_survey_button);
        mPaymentInfoListView = view.findViewById(R.id.payment_info_recycler);
        mSendEmailView = view.findViewById(R.id.send_email_view);
        mEtEmailid = view.findViewById(R.id.et_emailid);
        mSendEmailid = view.findViewById(R.id.sendemailbtn);
        emailErrorMessage = view.findViewById(R.id.email_inline_error);
        mEmailIdWrongWarning = view.findViewById(R.id.email_empty_warning);
        mSendReceiptEmailLayout = (LinearLayout) view.findViewById(R.id.send_receipt_email);
        mTvSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSurveyPage();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receipt-email layout starts hidden, and nothing in this class shows it again.
        mSendReceiptEmailLayout.setVisibility(View.GONE);
        mSendEmailid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows the empty-address message and a non-empty address that
                // fails ValidationUtils shows the invalid message; only a valid address sends a
                // request.
                String email = mEtEmailid.getText().toString();
                if (!email.isEmpty()) {
                    if (ValidationUtils.validateEmail(email))
                        sendEmailReceipt(email);
                    else
                        showErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                } else
                    showErrorMessage(true, getString(R.string.email_address_empty_inline_message));
            }
        });
        // Starts with the inline error and warning icon hidden.
        showErrorMessage(false, "");
    }

    private void mappingMobilePayResponseData() {
        // Both branches use the same string resource; a logged-in user sees the stored account
        // email, and a guest sees the email passed in the arguments.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
            mpConfirmReceipt.setText(getString(R.string.mpay_order_loggedin_msg, CommonUtils.getEmail(getContext())));
        } else {
            mpConfirmReceipt.setText(getString(R.string.mpay_order_loggedin_msg, mGuestEmailReceipt));
        }
        // Tax and subtotal are read from the pricing summary of the payment response, when it has one.
        if (mMobilePayPaymentResponse.getPricingSummary() != null) {
            mTaxAmount = mMobilePayPaymentResponse.getPricingSummary().getTax();
            mSubTotalAmount = mMobilePayPaymentResponse.getPricingSummary().getSubTotal();
        }
        // Only the first discount is shown; for a discount list of 5.0 and 2.0 the screen shows
        // -$5.00.
        if (mMobilePayPaymentResponse != null && mMobilePayPaymentResponse.getPricingSummary() != null && mMobilePayPaymentResponse.getPricingSummary().getDiscount().size() > 0) {
            mCouponDiscountAmount = mMobilePayPaymentResponse.getPricingSummary().getDiscount().get(0);
        }
        // The payment list is set up only when saved payment info is present, and the adapter gets
        // mPartialAmountCallback so its changes reach the totals here.
        if (mMobilePayOrderDetails.getSavedPaymentInfo() != null && !mMobilePayOrderDetails.getSavedPaymentInfo().isEmpty()) {
            mPaymentInfoListView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Fixed size and no nested scrolling keep the list from scrolling on its own inside
            // the page.
            mPaymentInfoListView.setHasFixedSize(true);
            mPaymentInfoListView.setVisibility(View.VISIBLE);
            mPaymentInfoListView.setNestedScrollingEnabled(false);
            mPaymentInfoListView.setAdapter(new PaymentInfoAdapter(getContext(), mMobilePayOrderDetails.getSavedPaymentInfo(), mPartialAmountCallback, false));
        }
        updateUiData();
    }

    private void updateUiData() {
        // Example: subtotal 40, discount 5, partial 0, tax 3.2, tip 6 and earlier tip 0 give 40 -
        // 5 + 0 + 3.2 + 6 + 0 = 44.20.
        totalAmount = (mSubTotalAmount) - (mCouponDiscountAmount) + mPartialPayments + mTaxAmount + mTipAmount + mPreviouslyAppliedTip;
        mTvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", totalAmount)));
        // The tip line shows the new tip plus any earlier applied tip, matching what the total
        // adds.
        mTvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", (mTipAmount + mPreviouslyAppliedTip))));
        mTvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", mTaxAmount)));
        mTvDiscountAmount.setText("-" + CommonUtils.getAmountFormatInDollars(String.format("%.2f", mCouponDiscountAmount)));
        String orderHash = getString(R.string.order_confirmation_hash, mMobilePayPaymentResponse.getTransactionId());
        // The confirmation id is the formatted transaction id, a dash, then the check number, so
        // check 42 ends with "-42".
        mTvOrderConfirmationId.setText(orderHash + "-" + mMobilePayOrderDetails.getCheckNumber());
        mTvSubTotal.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", mSubTotalAmount)));
        // Called on every amount change, so the per-method paid amounts are redrawn along with the
        // totals.
        addCard();
    }

    /**
     * A missing argument leaves its object field null and the tip at 0.0; no arguments at all
     * leaves every field unset.
     */
    private void setDataFromBundle() {
        Bundle intentExtras = getArguments();
        if (intentExtras != null) {
            mMobilePayOrderDetails = (MobilePayOrderResponse) intentExtras.getSerializable("keys.MOBILE_PAY_ORDER_DETAILS");
            mMobilePayPaymentResponse = (MPayOrderPaymentRes) intentExtras.getSerializable("keys.MOBILE_PAY_PAYMENT_RESPONSE");
            mMobilePayPaidGiftCardDetails = (MPayPaidCardDetails) intentExtras.getSerializable("keys.MOBILE_PAY_PAID_GIFT_CARD_DETAILS");
            mMobilePayPaidCreditCardDetails = (MPayPaidCardDetails) intentExtras.getSerializable("keys.MOBILE_PAY_PAID_CREDIT_CARD_DETAILS");
            mMobilePayPaidPaypalDetails = (MPayPaidCardDetails) intentExtras.getSerializable("keys.MOBILE_PAY_PAID_PAYPAL_DETAILS");
            mMobilePayPaidGooglePayDetails = (MPayPaidCardDetails) intentExtras.getSerializable("keys.MOBILE_PAY_PAID_GOOGLE_PAY_DETAILS");
            mGuestEmailReceipt = intentExtras.getString("keys.MOBILE_PAY_GUEST_EMAIL");
            mTipAmount = intentExtras.getDouble("keys.PAYMENT_TIP_AMOUNT");
            // Logs the response's toString, which throws if the payment-response key was missing.
            Log.d(TAG, mMobilePayPaymentResponse.toString());
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Resets the header to the confirmation title whenever this tab comes back into view.
        setHeaderContent(true, getResources().getString(R.string.confirmation), false, false);
    }

    /**
     * Hides all four method layouts first, so only methods that pass the checks below are shown on
     * each redraw.
     */
    private void addCard() {
        LinearLayout paidByCCLayout = mCardView.findViewById(R.id.paid_by_cc_layout);
        paidByCCLayout.setVisibility(View.GONE);
        ImageView cardImage = mCardView.findViewById(R.id.card_image);
        TextView paidCardTitle = mCardView.findViewById(R.id.paid_card_title);
        TextView paidCardAmount = mCardView.findViewById(R.id.paid_card_amount);
        TextView expCC = mCardView.findViewById(R.id.exp_cc_mobile_pay);
        LinearLayout paidByGCLayout = mCardView.findViewById(R.id.paid_by_gc_layout);
        paidByGCLayout.setVisibility(View.GONE);
        TextView paidGiftCardTitle = mCardView.findViewById(R.id.paid_gift_card_title);
        TextView paidGiftCardBalance = mCardView.findViewById(R.id.paid_gift_card_balance);
        TextView paidGiftCardAmount = mCardView.findViewById(R.id.paid_gift_card_amount);
        RelativeLayout payPalPaymentLayout = mCardView.findViewById(R.id.payPalPaymentLayout);
        payPalPaymentLayout.setVisibility(View.GONE);
        TextView payPalAmountTv = mCardView.findViewById(R.id.payPalAmountTv);
        TextView paypalEmail = mCardView.findViewById(R.id.paypal_email);
        RelativeLayout gPayPaymentLayout = mCardView.findViewById(R.id.gPayPaymentLayout);
        gPayPaymentLayout.setVisibility(View.GONE);
        TextView gPayAmountTv = mCardView.findViewById(R.id.gPayAmountTv);
        ImageView gPayLogo = mCardView.findViewById(R.id.gPayLogo);
        LinearLayout cardCommonLayout = mFragmentView.findViewById(R.id.card_common_layout);
        // Clears the container before adding mCardView, since the reused view can hold only one
        // parent.
        cardCommonLayout.removeAllViews();
        cardCommonLayout.addView(mCardView);
        if (!CommonUtils.isNull(mMobilePayPaidCreditCardDetails)) {
            if (mMobilePayPaidCreditCardDetails.isCreditCard()) {
                paidByCCLayout.setVisibility(View.VISIBLE);
                // Brand is picked by a case-insensitive match of the type against the Amex,
                // Discover and Visa strings, and any other type falls through to the Mastercard
                // logo and title.
                if (mMobilePayPaidCreditCardDetails.getType().equalsIgnoreCase(getString(R.string.cap__amex))) {
                    cardImage.setImageResource(R.drawable.amex_logo);
                    String amexTitle = getString(R.string.amex_name);
                    String endingInText = getString(R.string.ending_in);
                    paidCardTitle.setText(amexTitle + " " + endingInText + " " + mMobilePayPaidCreditCardDetails.getAlias());
                } else {
                    if (mMobilePayPaidCreditCardDetails.getType().equalsIgnoreCase(getString(R.string.cap__discover))) {
                        cardImage.setImageResource(R.drawable.discover_logo);
                        String discoverTitle = getString(R.string.cap__discover);
                        String endingInDiscText = getString(R.string.ending_in);
                        paidCardTitle.setText(discoverTitle + " " + endingInDiscText + " " + mMobilePayPaidCreditCardDetails.getAlias());
                    } else {
                        if (mMobilePayPaidCreditCardDetails.getType().equalsIgnoreCase(getString(R.string.cap__visa))) {
                            // Only the Visa logo gets 12dp padding on every side, and that padding
                            // stays on the reused image view.
                            cardImage.setPadding(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12), com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12), com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12), com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertDpToPixels(getActivity(), 12));
                            cardImage.setImageResource(R.drawable.visa_logo);
                            String visaTitle = getString(R.string.cap__visa);
                            String endingInVisaText = getString(R.string.ending_in);
                            paidCardTitle.setText(visaTitle + " " + endingInVisaText + " " + mMobilePayPaidCreditCardDetails.getAlias());
                        } else {
                            cardImage.setImageResource(R.drawable.master_card_logo);
                            String mastercardTitle = getString(R.string.mastercard);
                            String endingInMastercardText = getString(R.string.ending_in);
                            paidCardTitle.setText(mastercardTitle + " " + endingInMastercardText + " " + mMobilePayPaidCreditCardDetails.getAlias());
                        }
                    }
                }
                // The shown amount is the approved amount plus approved tip from the payment
                // response, not a value from the card details.
                float amount = getPaidAmount("cc");
                expCC.setText(getString(R.string.exp_cc_mobile_pay, mMobilePayPaidCreditCardDetails.getExpMonth(), mMobilePayPaidCreditCardDetails.getExpYear()));
                paidCardAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", amount)));
            } else {
                paidByCCLayout.setVisibility(View.GONE);
            }
        } else {
            paidByCCLayout.setVisibility(View.GONE);
        }
        if (!CommonUtils.isNull(mMobilePayPaidGiftCardDetails)) {
            if (mMobilePayPaidGiftCardDetails.isGiftCard()) {
                paidByGCLayout.setVisibility(View.VISIBLE);
                // Title, paid amount and remaining balance all come from the gift-card details and
                // the matching "gc" payment entry.
                paidGiftCardTitle.setText(getString(R.string.gift_card_with_ending_number, mMobilePayPaidGiftCardDetails.getAlias()));
                paidGiftCardAmount.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", getPaidAmount("gc"))));
                paidGiftCardBalance.setText(getString(R.string.gift_card_with_balance_txt, CommonUtils.getAmountFormatInDollars(String.format("%.2f", mMobilePayPaidGiftCardDetails.getBalanceAmount()))));
                paidGiftCardBalance.setVisibility(View.VISIBLE);
            } else {
                paidByGCLayout.setVisibility(View.GONE);
            }
        } else {
            paidByGCLayout.setVisibility(View.GONE);
        }
        if (!CommonUtils.isNull(mMobilePayPaidPaypalDetails)) {
            if (mMobilePayPaidPaypalDetails.isPaypal()) {
                payPalPaymentLayout.setVisibility(View.VISIBLE);
                payPalAmountTv.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", getPaidAmount("pp"))));
                // The PayPal row always shows the fixed label "PayPal" rather than an account
                // value.
                paypalEmail.setText("PayPal");
            } else {
                payPalPaymentLayout.setVisibility(View.GONE);
            }
        } else {
            payPalPaymentLayout.setVisibility(View.GONE);
        }
        if (!CommonUtils.isNull(mMobilePayPaidGooglePayDetails)) {
            if (mMobilePayPaidGooglePayDetails.isGooglePay()) {
                gPayPaymentLayout.setVisibility(View.VISIBLE);
                // The Google Pay amount is the "gp" entry, matched by source system in
                // getPaidAmount.
                gPayAmountTv.setText(CommonUtils.getAmountFormatInDollars(String.format("%.2f", getPaidAmount("gp"))));
            } else {
                gPayPaymentLayout.setVisibility(View.GONE);
            }
        } else {
            gPayPaymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the approved amount plus approved tip of the last payment matching the given
     * type code ("gc", "cc", "pp" or "gp").
     */
    private float getPaidAmount(String type) {
        // Stays 0 when there is no response, no payment list or no matching entry.
        float paidAmount = 0;
        if (mMobilePayPaymentResponse != null && mMobilePayPaymentResponse.getPaymentInfo() != null) {
            for (int i = 0; i < mMobilePayPaymentResponse.getPaymentInfo().size(); i++) {
                PaymentInfoModel paymentMethod = mMobilePayPaymentResponse.getPaymentInfo().get(i);
                // Entries with no card info are skipped, since every amount is read from the card
                // info.
                if (paymentMethod.getCardInfo() != null) {
                    // Gift and credit are matched by the payment type, while PayPal and Google Pay
                    // are matched by source system.
                    if (("GIFT".equalsIgnoreCase(paymentMethod.getType())
                            || "giftCard".equalsIgnoreCase(paymentMethod.getType()))
                            && "gc".equalsIgnoreCase(type)) {
                        // Each match overwrites the last one, so two credit entries of 20+2 and
                        // 10+0 give 10.0, not 32.0.
                        paidAmount = (float) (paymentMethod.getCardInfo().getApprovedAmount() + paymentMethod.getCardInfo().getApprovedTipAmount());
                    } else if (("CREDIT".equalsIgnoreCase(paymentMethod.getType())
                            || "creditCard".equalsIgnoreCase(paymentMethod.getType()))
                            && "cc".equalsIgnoreCase(type)) {
                        paidAmount = (float) (paymentMethod.getCardInfo().getApprovedAmount() + paymentMethod.getCardInfo().getApprovedTipAmount());
                    } else if ("PAYPAL".equalsIgnoreCase(paymentMethod.getSourceSystem())
                            && "pp".equalsIgnoreCase(type)) {
                        paidAmount = (float) (paymentMethod.getCardInfo().getApprovedAmount() + paymentMethod.getCardInfo().getApprovedTipAmount());
                    } else if ("GOOGLEPAY".equalsIgnoreCase(paymentMethod.getSourceSystem())
                            && "gp".equalsIgnoreCase(type)) {
                        paidAmount = (float) (paymentMethod.getCardInfo().getApprovedAmount() + paymentMethod.getCardInfo().getApprovedTipAmount());
                    }
                }
            }
        }
        return paidAmount;
    }

    private void openSurveyPage() {
        Bundle bundle = new Bundle();
        // The survey receives the transaction id as its order id and a flag marking a mobile-pay
        // origin.
        bundle.putString("keys.KEY_ORDER_ID", mMobilePayPaymentResponse.getTransactionId());
        bundle.putBoolean("keys.IS_FROM_MOBILE_PAY", true);
        // The navigate-home preference is cleared before the survey fragment is added.
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        getTabFragmentManager().addFragmentInCurrentTab((SurveyFragment) SurveyFragment.instantiate(getActivity(), SurveyFragment.class.getName(), bundle));
    }

    /**
     * Builds the request from the typed address and the order's check number, then posts it
     * against the order id; the reply arrives in sendEmailReceiptCallBack.
     */
    private void sendEmailReceipt(String emailId) {
        EmailTemplateReq emailTemplateReq = new EmailTemplateReq();
        emailTemplateReq.setEmailId(emailId);
        emailTemplateReq.setCheckNumber(mMobilePayOrderDetails.getCheckNumber());
        try {
            PaymentService.getInstance().sendEmailReceipt(getActivity(), mMobilePayOrderDetails.getOrderId(), emailTemplateReq, sendEmailReceiptCallBack);
        } catch (BaseException base) {
            // A BaseException thrown before the call starts is only logged, and no message is
            // shown to the user.
            LOG.e(TAG, "Error: ", base);
        }
    }

    /**
     * On success, the receipt-sent toast is shown. An unsuccessful response only hides the inline
     * error, and a network failure shows an error dialog. A reply that comes after the guest left
     * the screen shows nothing.
     */
    private RetrofitCallBack<String> sendEmailReceiptCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A late reply after the fragment is detached returns early, because getActivity and
            // getString need an attached fragment.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                // Show the custom "receipt sent" toast at the top of the screen
                Toast toast = new Toast(getActivity());
                toast.setView(LayoutInflater.from(getActivity()).inflate(R.layout.custom_toast, null));
                // Centres the custom toast at the top of the screen with no offset.
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            } else {
                showErrorMessage(false, "");
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // The failure is logged before the attachment check, so it is recorded even when no
            // dialog can be shown.
            LOG.e(TAG, "Error: ", t.getMessage());
            if (!isAdded()) {
                return;
            }
            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mail_sending_failed_error), getString(R.string.ok_button), null);
        }
    };

    private void showErrorMessage(boolean show, String message) {
        // Looks the views up again from mFragmentView on each call instead of relying on the
        // cached fields.
        emailErrorMessage = mFragmentView.findViewById(R.id.email_inline_error);
        mEmailIdWrongWarning = mFragmentView.findViewById(R.id.email_empty_warning);
        // Showing sets the message and reveals both the text and the warning icon; hiding clears
        // the text and hides both.
        if (show) {
            emailErrorMessage.setText(message);
            emailErrorMessage.setVisibility(View.VISIBLE);
            mEmailIdWrongWarning.setVisibility(View.VISIBLE);
        } else {
            emailErrorMessage.setText("");
            emailErrorMessage.setVisibility(View.GONE);
            mEmailIdWrongWarning.setVisibility(View.GONE);
        }
    }


    private void onAnalyticsStateCalled() {
        HashMap<String, Object> analyticsData = new HashMap<>();
        // Nothing is tracked unless both the order details and the payment response are present.
        if (mMobilePayOrderDetails != null && mMobilePayPaymentResponse != null) {
            ArrayList<String> storedPayment = new ArrayList<>();
            // Each payment entry is matched against the type strings in turn; an entry matching
            // none of them adds no label and no amount.
            if (mMobilePayPaymentResponse.getPaymentInfo().size() > 0) {
                for (int i = 0; i < mMobilePayPaymentResponse.getPaymentInfo().size(); i++) {
                    if (getString(R.string.creditcard).equalsIgnoreCase(mMobilePayPaymentResponse.getPaymentInfo().get(i).getType())) {
                        storedPayment.add(getString(R.string.creditcardname));
                        // The card brand is sent in lower case and only when it is non-empty; with
                        // several credit entries the last one's values win.
                        if (!TextUtils.isEmpty(mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getType()))
                            analyticsData.put("talrino.og.orderConfirmation.creditCardType", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getType().toLowerCase());
                        // Per-method amounts are sent only for a split payment, meaning more than
                        // one entry.
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            analyticsData.put("talrino.og.orderconfirmation.creditcardamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    } else if (getString(R.string.gift_card_type).equalsIgnoreCase(mMobilePayPaymentResponse.getPaymentInfo().get(i).getType())) {
                        storedPayment.add(getString(R.string.giftcardname));
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            analyticsData.put("talrino.og.orderconfirmation.giftcardamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    } else if (getString(R.string.paypal_type).equalsIgnoreCase(mMobilePayPaymentResponse.getPaymentInfo().get(i).getType())) {
                        storedPayment.add(getString(R.string.paypal_analytics_identifier));
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            analyticsData.put("talrino.og.orderconfirmation.paypalamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    } else if (getString(R.string.googlePay_type).equalsIgnoreCase(mMobilePayPaymentResponse.getPaymentInfo().get(i).getType())) {
                        storedPayment.add(getString(R.string.gpay_analytics_identifier));
                        if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                            analyticsData.put("talrino.og.orderconfirmation.googlepayamount", mMobilePayPaymentResponse.getPaymentInfo().get(i).getCardInfo().getAmount());
                        }
                    }
                }
                // A single entry is reported as "no"; an empty list sends no split value at all.
                if (mMobilePayPaymentResponse.getPaymentInfo().size() > 1) {
                    analyticsData.put("talrino.og.payment.splitpayment", "yes");
                } else {
                    analyticsData.put("talrino.og.payment.splitpayment", "no");
                }
            }
            // Labels are joined in payment order, so credit then gift gives the credit label, "
            // and ", then the gift label, or an empty string when none matched.
            String tenderPayments = TextUtils.join(" and ", storedPayment);
            analyticsData.put("talrino.og.orderConfirmation.toGoPaymentType", tenderPayments);
            analyticsData.put("talrino.og.orderConfirmation.orderType", "mobile pay");
            // The total, coupon and tax sent here come from the order details, not from the
            // on-screen amounts that updateUiData computes.
            analyticsData.put("talrino.og.orderConfirmation.totalamount", mMobilePayOrderDetails.getAmount());
            if (mMobilePayOrderDetails.getCouponDiscount() != null && !mMobilePayOrderDetails.getCouponDiscount().isEmpty()) {
                analyticsData.put("talrino.og.orderConfirmation.CouponAmount", mMobilePayOrderDetails.getCouponDiscount().get(0));
            }
            analyticsData.put("talrino.og.orderConfirmation.salesTax", mMobilePayOrderDetails.getTax());
            // The tip flag and amount are sent only when the tip from the arguments is above zero.
            if (mTipAmount > 0) {
                analyticsData.put("talrino.og.orderConfirmation.isTipAdded", "1");
                analyticsData.put("talrino.og.orderConfirmation.tipAmount", mTipAmount);
            }
            analyticsData.put("talrino.og.payment.mobilePay", "1");
            analyticsData.put("talrino.og.orderConfirmation.purchase", "1");
            analyticsData.put("talrino.og.orderConfirmation.restaurantid", mMobilePayOrderDetails.getRestaurantId());
            analyticsData.put("talrino.og.orderConfirmation.couponCode", mMobilePayOrderDetails.getCouponCode());
            // Both the order id and the to-go id keys carry the same order id.
            analyticsData.put("talrino.og.orderConfirmation.orderID", mMobilePayOrderDetails.getOrderId());
            analyticsData.put("talrino.og.orderConfirmation.togoID", mMobilePayOrderDetails.getOrderId());
            analyticsData.put("talrino.og.orderConfirmation.mobilePayType", "Payment code");
            analyticsData.put("talrino.og.payment.storedpayment", tenderPayments);
            // Sends the map under the order-confirmation page name with "mobile pay" as the
            // section.
            TalrinoAnalyticUtils.setTrackingForState(getContext(), "mobile pay|pay your check|order confirmation", "mobile pay", analyticsData);
        }
    }

    /**
     * Receives totals changes from PaymentInfoAdapter; each callback updates its field and then
     * calls updateUiData to redraw the totals and the card panel.
     */
    private PaymentInfoAdapter.PartialAmountCallbacks mPartialAmountCallback = new PaymentInfoAdapter.PartialAmountCallbacks() {
        @Override
        public void clear() {
            mPartialPayments = 0;
            updateUiData();
        }

        @Override
        public void addAmountToTotal(double amount) {
            // Subtracts the reported amount, so 12.5 makes mPartialPayments -12.5 and lowers the
            // total by 12.50; the float cast can drop precision.
            mPartialPayments = mPartialPayments - (float) amount;
            updateUiData();
        }

        @Override
        public void previouslyAppliedTip(double amount) {
            // Replaces any earlier value, so only the last reported tip is counted in the total
            // and tip lines.
            mPreviouslyAppliedTip = (float) amount;
            updateUiData();
        }
    };
}
