package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.AutoAddTextWatcher;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.microsoft.dynamicsfp.androidsdk.DynamicsFP;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener,
        ApiResponseListener, ViewPagerClickListener {

    private static final String TAG = PaymentInfoFragment.class
            .getSimpleName();
    private PaymentModeView mPaymentModeView;
    private LinearLayout mSendReceiptEmailLayout;
    private EditText mSendReceiptEmailEditText;
    private EditText mPaymentCodeEt;
    private TextView mReceiptEmailErrorMessage;
    private ImageView mReceiptEmailIdWrongWarning;
    private float mSubTotalAmount;
    private float mCouponDiscountAmount = 0.0f;
    private boolean splitGiftCard = false;
    private boolean showRestaurantPay = false;
    private String mAppliedCouponCode = "";
    private String value = "";
    private RecyclerView mPaymentInfoListView;
    private TextView tvRemainingAmtMsg;
    private TextView mPaymentCodeLabel;
    private String mPaymentCode;
    private boolean mIsSelectedGCFromPrev;
    private GiftCardListModel mSelectedGiftCard;
    private CreditCardSubmitModel mSelectedCreditCard;
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private boolean isResetAdapter = false;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private LinearLayout llPaymentTextDisplay;
    private SiteConfigModel siteConfigModel;
    private boolean isFromMobilePay;
    private MobilePayOrderResponse mMobilePayOrderDetails;
    private String checkPymtType;
    private float mPayableAmountBySelectedGC;
    private String dynamicFPSessionId;
    private boolean mIsGcInsufficientforPayment;
    private boolean mIsPartialPaymentCC;
    private String mDefaultCard = "Default";
    private int currentSection = -1;
    private CreateOrders createOrders;
    private CustomTextView cvvRequiredText;
    private View fragmentView;
    private Bundle mBundle;
    private ImageView mCancelImageView;
    private float mCheckTotalAmount;
    private ImageView mEditImageView;
    private PaymentRecycleAdapter mPaymentAdapter;
    private float mTaxAmount;
    private View mTaxView;
    private float mTipAmount;
    private float mTotalDueAmount;
    private TextView mTvStaticTxt;
    private OrdersModel orderModel;
    private TextView tvAmountDisplayBtm;
    private TextView tvCCUpdateAddress;
    private TextView tvCardDisplayBtm;
    private TextView tvCustom;
    private TextView tvGcLimit;
    private TextView tvHeaderAmount;
    private TextView tvPay;
    private TextView tvSubTotalAmount;
    private TextView tvTaxAmount;
    private TextView tvTipAmount;
    private TextView tvTotalAmount;


    /**
     * Requires mBundle to be set. The order and order-detail caches are read through the hosting
     * activity.
     */
    private void initializeMobilePayModels() {
        mMobilePayOrderDetails = (MobilePayOrderResponse) mBundle.getSerializable("keys.MOBILE_PAY_ORDER_DETAILS");
        createOrders = CacheUtils.getOrderCache(getActivity());
        orderModel = CacheUtils.getOrderDetailCache(getActivity());
    }


    /**
     * Swaps the contents of ll_payment_info for the mobile-pay layout. The inflated view is not
     * attached at inflate time, so the findViewById lookups below only succeed after addView.
     */
    private void initMobilePayViews(LayoutInflater inflater, ViewGroup container) {
        final View mobilePaymentInfoLayout = inflater.inflate(
                R.layout.fragment_mobilepay_payment_info, container, false);
        LinearLayout rootLayout = fragmentView.findViewById(R.id.ll_payment_info);
        rootLayout.removeAllViews();
        rootLayout.addView(mobilePaymentInfoLayout);
        mPaymentCodeEt = fragmentView.findViewById(R.id.payment_code_txt);
        mPaymentCodeEt.setEnabled(false);
        mEditImageView = fragmentView.findViewById(R.id.img_payment_code_edit);
        mCancelImageView = fragmentView.findViewById(R.id.img_payment_code_cancel);
        mPaymentInfoListView = fragmentView.findViewById(R.id.payment_info_recycler);
        mPaymentCodeLabel = (CustomTextView) fragmentView.findViewById(R.id.tv_payment_code_label);
        mSendReceiptEmailLayout = fragmentView.findViewById(R.id.send_receipt_email);
        mSendReceiptEmailEditText = fragmentView
                .findViewById(R.id.et_emailid);
        mReceiptEmailErrorMessage = fragmentView.findViewById(R.id.email_inline_error);
        mReceiptEmailIdWrongWarning = fragmentView
                .findViewById(R.id.email_empty_warning);
        // The receipt email field is offered only to guests, because logged-in users stay hidden
        // from it.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext())) {
            mSendReceiptEmailLayout.setVisibility(View.GONE);
        } else {
            mSendReceiptEmailLayout.setVisibility(View.VISIBLE);
        }
        mPaymentCode = mBundle.getString("keys.PAYMENT_CODE");
        mPaymentCodeEt.setText(mPaymentCode);
        // The payment code field stays disabled until the edit icon is tapped. Tapping it enables
        // the field, swaps edit for cancel, puts the cursor at the end and opens the keyboard.
        mEditImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentCodeEt.setEnabled(true);
                mEditImageView.setVisibility(View.GONE);
                mCancelImageView.setVisibility(View.VISIBLE);
                mPaymentCodeEt.setFocusableInTouchMode(true);
                mPaymentCodeEt.setFocusable(true);
                mPaymentCodeEt.requestFocus();
                mPaymentCodeEt.setSelection(mPaymentCodeEt.getText().length());
                showKeyboard(mPaymentCodeEt);
            }
        });

        // Cancel only clears the text. It leaves the field enabled and the cancel icon visible.
        mCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPaymentCodeEt.setText("");
            }
        });
        setPaymentCodeAutoDash();
        setImeActionDone();
        showReceiptEmailErrorMessage(false, "");
    }


    /**
     * Dashes are inserted at the listed positions, every third index up to 27.
     * paymentCodeTextWatcher is passed as the delegate.
     */
    private void setPaymentCodeAutoDash() {
        // use AutoAddTextWatcher to add dash automatically
        mPaymentCodeEt.addTextChangedListener(new AutoAddTextWatcher(mPaymentCodeEt,
                "-", paymentCodeTextWatcher, new int[]{3, 6, 9, 12, 15, 18, 21, 24, 27}));
    }


    /**
     * Every callback is empty, so only AutoAddTextWatcher changes the payment code text.
     */
    TextWatcher paymentCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void displayMobilePayDetails() {
        Log.d(TAG, "displayMobilePayDetails");
        if (mMobilePayOrderDetails != null) {
            mSubTotalAmount = mMobilePayOrderDetails.getSubTotal();
            mTaxAmount = mMobilePayOrderDetails.getTax();

            // Coupon codes are checked for null, but the discount list is then read directly. When
            // codes are present the discount list must be non-null too.
            if(mMobilePayOrderDetails.getCouponCode() != null && mMobilePayOrderDetails.getCouponCode().size()>0) {
                   Log.d(TAG, "CouponDiscount().size(): " + mMobilePayOrderDetails.getCouponDiscount().size());

                    // Discounts are added onto the current mCouponDiscountAmount rather than
                    // replacing it. Only displayMobilePayDetailsAfterCouponRemove resets it to
                    // zero. For example, discounts [2.00, 3.50] starting from zero give 5.50.
                    for(int i=0;i<mMobilePayOrderDetails.getCouponDiscount().size();i++){
                        mCouponDiscountAmount += mMobilePayOrderDetails.getCouponDiscount().get(i);
                        Log.d(TAG, "mCouponDiscountAmount: " + mCouponDiscountAmount);
                    }

                    // Each pass overwrites mAppliedCouponCode, so only the last code reaches
                    // addCouponDiscount.
                    for (int i = 0; i < mMobilePayOrderDetails.getCouponCode().size(); i++) {
                        mAppliedCouponCode = mMobilePayOrderDetails.getCouponCode().get(i);
                        Log.d(TAG, "mAppliedCouponCode: " + mAppliedCouponCode);
                    }
                    // Add Coupon Discount
                    addCouponDiscount(mAppliedCouponCode, mCouponDiscountAmount, mTaxAmount);

            }else {
                Log.d(TAG, "getCouponDiscount is null or zero count");
                // Remove Coupon card if coupon is not applied
                removeCouponApplied();
            }

        } else {
            Log.d(TAG, "mMobilePayOrderDetails != null");
        }
        setLayOutPartialPayment();
        updateAmount();
        updatingTipValue(value);
    }

    /**
     * Dereferences mMobilePayOrderDetails without a null check. Total due is balance plus tip:
     * balance 42.50 and tip 7.50 give 50.00. Locale.US keeps '.' as the decimal separator whatever
     * the device locale.
     */
    private void updateAmount() {
        mCheckTotalAmount = mMobilePayOrderDetails.getBalance();
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTotalDueAmount)));
        tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTaxAmount)));
        tvSubTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mSubTotalAmount)));
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                Locale.US, "%.2f", mTipAmount)));
    }

    /**
     * The discount is zeroed first so the refreshed amounts no longer carry the removed coupon.
     */
    private void displayMobilePayDetailsAfterCouponRemove() {
        mCouponDiscountAmount = 0.0f;
        if (mMobilePayOrderDetails != null) {
            mSubTotalAmount = mMobilePayOrderDetails.getSubTotal();
            mTaxAmount = mMobilePayOrderDetails.getTax();
            removeCouponApplied();
        } else {
            Log.d(TAG, "mMobilePayOrderDetails != null");
        }
        updateAmount();
        updatingTipValue(value);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Spanish labels get a smaller text size of 9 sp on tvCustom.
        if (getActivity() != null && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .getCurrentLanguage(getActivity()) == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH) {
            tvCustom.setTextSize(9.0f);
        }

        siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);

        // Fraud protection starts only when the site settings parse and either app or mobile-pay
        // protection is on. The session token is requested only when RSA is disabled. A
        // BaseException is logged, and the screen setup continues.
        if (siteConfigModel != null && (siteConfigModel.isFraudProtectAppEnabled() || siteConfigModel.isFraudProtectMpayAppEnabled())) {
            try {
                DynamicsFP.send("P");
                dynamicFPSessionId = DynamicsFP.getSessionId();
                if (!siteConfigModel.isAppRsaEnabled()) {
                    getSessionToken();
                }
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }

        if (isFromMobilePay) {
            mTvStaticTxt.setVisibility(View.GONE);
        } else {
            String warningMessage;
            // A non-zero threshold is shown as days + 1, so a threshold of 2 reads as 3. A zero
            // threshold, or missing site settings, uses the same-day message.
            if (siteConfigModel != null && siteConfigModel.getGooglePayThresholdDays() != 0) {
                warningMessage = String.format(getResources().getString(R.string.gPay_threshold_limit_exceed), siteConfigModel.getGooglePayThresholdDays() + 1);
            } else {
                warningMessage = getResources().getString(R.string.gPay_threshold_limit_exceed_sameday);
            }
            mTvStaticTxt.setText(warningMessage);
        }
    }

    /**
     * Creates mPaymentModeView on first use. Google Pay wins when it is visible and the token is
     * empty or equals the "Default" marker. Any other non-empty token selects the card at
     * position. With no token and no Google Pay, Pay stays disabled.
     */
    private void setDefault(String defaultCCToken, int position) {
        if(mPaymentModeView == null) {
            setPaymentModeView();
        }
        if (mPaymentModeView.ismGPayVisible() && (TextUtils.isEmpty(defaultCCToken) || defaultCCToken.equals(mDefaultCard))){
            mPaymentModeView.selectGooglePay();
        } else if (!TextUtils.isEmpty(defaultCCToken)) {
            onClick(position, true);
        } else {
            disableButton(tvPay);
        }
    }

    /**
     * Keeps only the card-number tail. A number without '-' or ' ' is cut at index 12, and a
     * separated one at 15 to skip three separators. "1234567890123456" and "1234-5678-9012-3456"
     * both yield "3456". Shorter numbers make substring throw.
     */
    private void setTextNoteGC(String gcnumber) {
        if (!(gcnumber.contains("-") || gcnumber.contains(" "))) {
            if (isFromMobilePay) {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_mobilepay, gcnumber.substring(12, gcnumber.length())));
            } else {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_togo, gcnumber.substring(12, gcnumber.length())));
            }
        } else {
            if (isFromMobilePay) {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_mobilepay, gcnumber.substring(15, gcnumber.length())));
            } else {
                tvCardDisplayBtm.setText(getString(R.string.insufficient_gc_togo, gcnumber.substring(15, gcnumber.length())));
            }
        }
    }

    /**
     * currentSection records the last action: 1 is a gift card selected, 2 is a card deselected, 3
     * is a credit card selected. Any exception ends the method in the outer catch, leaving views
     * as they were at that point.
     */
    private void checkCardDetails(int position) {
        try {
            cvvRequiredText.setVisibility(View.GONE);
            llPaymentTextDisplay.setVisibility(View.GONE);
            if (!listBothCard.get(position).isSelected()) {
                currentSection = 2;
                if (mSelectedGiftCard == null) {
                    // With no gift card held, the amount previously covered by a gift card goes
                    // back onto the total due. It is then zeroed so a second deselect adds
                    // nothing.
                    mTotalDueAmount = mTotalDueAmount + mPayableAmountBySelectedGC;
                    tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                            Locale.US, "%.2f", mTotalDueAmount)));
                    tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(
                            Locale.US, "%.2f", mTotalDueAmount)));
                    mPayableAmountBySelectedGC=0.0f;
                }
                tvGcLimit.setVisibility(View.GONE);
                mSelectedCreditCard = null;
                // In split gift card mode the held gift card survives deselection.
                if(!splitGiftCard) {
                    mSelectedGiftCard = null;
                }
                llPaymentTextDisplay.setVisibility(View.GONE);
                tvCCUpdateAddress.setVisibility(View.GONE);
                mPaymentAdapter.notifyDataSetChanged();

                if (isResetAdapter()) {
                    setResetAdapter(false);
                }
                tvRemainingAmtMsg.setVisibility(View.GONE);
                disableButton(tvPay);
            } else {
                if (listBothCard.get(position).isGiftCard()) {
                    currentSection = 1;
                    tvCCUpdateAddress.setVisibility(View.GONE);
                    String giftNumber = listBothCard.get(position).getGcModel().getGiftCardNumber();
                    // This substring throws for gift card numbers shorter than 15 characters. That
                    // jumps to the outer catch before anything below runs.
                    LOG.e(TAG + "posi", position + " " + giftNumber + " " + giftNumber.substring(15, giftNumber.length()));
                    // Pay is enabled here, then disabled again by the split and PAY_REST branches.
                    enableButton(tvPay);
                    if (!("PAY_REST".equalsIgnoreCase(checkPymtType))) {
                        if(splitGiftCard) {
                            disableButton(tvPay);
                                // In split mode the first gift card picked becomes the held card.
                                // Only that card, when not carried over from the previous screen,
                                // shows its balance as the remaining amount. Picking any other
                                // card unselects it and shows the gift card limit note.
                                if(mSelectedGiftCard==null){
                                    mSelectedGiftCard = listBothCard.get(position).getGcModel();
                                }
                            try {
                                if (giftNumber.equalsIgnoreCase(mSelectedGiftCard.getGiftCardNumber()) && !mIsSelectedGCFromPrev) {
                                    // Show the remaining amount in split payments.
                                    tvGcLimit.setVisibility(View.GONE);
                                    tvRemainingAmtMsg.setVisibility(View.VISIBLE);
                                    llPaymentTextDisplay.setVisibility(View.VISIBLE);
                                    tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
                                    setTextNoteGC(giftNumber);
                                } else {
                                    tvGcLimit.setVisibility(View.VISIBLE);
                                    tvRemainingAmtMsg.setVisibility(View.GONE);
                                    llPaymentTextDisplay.setVisibility(View.GONE);
                                    listBothCard.get(position).setSelected(false);
                                }
                            } catch (Exception ex) {
                                LOG.e(TAG, "Error: " + ex);
                            }
                        } else {
                            mSelectedGiftCard = listBothCard.get(position).getGcModel();
                            // Charge is the smaller of card balance and total due. Balance 25.00
                            // against 40.00 due charges 25.00, and balance 60.00 charges 40.00.
                            float chargeAmount = (mSelectedGiftCard.getGiftCardBalance() < mTotalDueAmount)
                                    ? mSelectedGiftCard.getGiftCardBalance()
                                    : mTotalDueAmount;
                            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", chargeAmount)) + " ");
                            setTextNoteGC(giftNumber);
                            llPaymentTextDisplay.setVisibility(View.VISIBLE);
                        }
                        mTaxView.setVisibility(View.GONE);
                        mTaxView.setClickable(true);
                        // The tip stays locked while a split gift card payment has no partial
                        // credit card payment.
                        if (splitGiftCard && !mIsPartialPaymentCC) {
                            setTipClickFalse();
                        } else {
                            setTipClickTrue();
                        }
                    } else {
                        disableButton(tvPay);
                        llPaymentTextDisplay.setVisibility(View.GONE);
                    }
                    mSelectedCreditCard=null;
                } else if (listBothCard.get(position).isCreditCard()) {
                    currentSection = 3;
                    mSelectedCreditCard = listBothCard.get(position).getCcModel();
                    // The CVV prompt shows only for cards not added in this session when CVV
                    // authentication is enabled. Temporary cards and restaurant pay never get it.
                    if (!mNewAddedCardToken.contains(mSelectedCreditCard.getPaymentCardToken())
                            && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableCVVAuthentication()
                            && !mSelectedCreditCard.getTemporary()
                            && !showRestaurantPay) {
                        cvvRequiredText.setVisibility(View.VISIBLE);
                    }
                    if (!("PAY_REST".equalsIgnoreCase(checkPymtType))) {
                        mTaxView.setVisibility(View.GONE);
                        mTaxView.setClickable(true);
                        tvGcLimit.setVisibility(View.GONE);
                        // The tip is locked when the gift card could not cover the payment.
                        if(mIsGcInsufficientforPayment){
                            setTipClickFalse();
                        }else {
                            setTipClickTrue();
                        }
                        String displayCardType = mSelectedCreditCard.getCardType();
                        // Normalises the card type for display, so "VISA" becomes "Visa". An empty
                        // type throws and ends in the outer catch.
                        String typeOfCard = displayCardType.substring(0, 1).toUpperCase()
                                + displayCardType.substring(1).toLowerCase();
                        llPaymentTextDisplay.setVisibility(View.VISIBLE);
                        tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
                        if (isFromMobilePay) {
                            tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_mobilepay, typeOfCard, mSelectedCreditCard.getCardAlias()));
                        } else {
                            tvCardDisplayBtm.setText(getString(R.string.cc_info_payment_togo, typeOfCard, mSelectedCreditCard.getCardAlias()));
                        }
                        tvRemainingAmtMsg.setVisibility(View.GONE);
                        if(!splitGiftCard){
                            mSelectedGiftCard=null;
                        }
                        enableButton(tvPay);
                        checkFullAVS(listBothCard.get(position));
                    } else {
                        disableButton(tvPay);
                        llPaymentTextDisplay.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception e){
            LOG.e(TAG, "Error: "+e);
        }
    }

    /**
     * Runs only when full AVS is enabled. A missing address line, city or country shows the
     * update-address prompt and disables Pay. Empty strings still pass the check.
     */
    private void checkFullAVS(PaymentBothCardModel model) {
        if(CommonUtils.isFullAVSEnabled(getContext())) {
            String address1 = model.getCcModel().getBillingAddress().getAddress1();
            String city = model.getCcModel().getBillingAddress().getCity();
            String country = model.getCcModel().getBillingAddress().getCountry();
                if (address1 != null && city != null && country != null) {
                    tvCCUpdateAddress.setVisibility(View.GONE);

                } else {
                    tvCCUpdateAddress.setVisibility(View.VISIBLE);
                    disableButton(tvPay);
                }
        }
    }

}
