package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.view.CapManChangePickupTimeDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;

/**
 * Payment screen that shows the order totals, tip options, coupon and gift card details, and the
 * pay-at-restaurant, online, PayPal and Google Pay buttons.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private ImageView addCouponIcon;
    private CapManChangePickupTimeDialog changePickupTimeDialog;
    /**
     * Holds "PAY_REST", "PAY_ONLINE" or "BOTH" after checkButtonPaymentVisibility finds a known
     * method.
     */
    private String checkPymtType;
    private CustomTextView cvvRequiredText;
    private EditText edtTipAmount;
    private LinearLayout eightteenPerLayout;
    private LinearLayout fifteenPerLayout;
    private LinearLayout fivePerLayout;
    private View fragmentView;
    private ImageView imgCouponClose;
    private ImageView imgGcClose;
    private ImageView imgTipInfo;
    private boolean isFromMobilePay;
    private boolean isUserLoggedin;
    private LinearLayout llCoupon;
    private LinearLayout llCouponTip;
    private LinearLayout llGcAmt;
    private LinearLayout llPaymentTextDisplay;
    private RelativeLayout mBaggingFeeLayout;
    private RelativeLayout mGooglePayBtn;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private GiftCardListModel mSelectedGiftCard;
    private EditText mSendReceiptEmailEditText;
    private SiteConfigModel mSiteConfig;
    private View mTaxView;
    private TextView mTvStaticTxt;
    private boolean needToUpdateCreateOrder;
    private RelativeLayout payPalBtn;
    private RestaurantDetail restaurantDetail;
    private ConstraintLayout savedCardsContainer;
    private LinearLayout tenPerLayout;
    private TextView tvAddCoupon;
    private TextView tvAddCouponLabel;
    private TextView tvAmountDisplayBtm;
    private TextView tvBagFeeAmount;
    private TextView tvCCUpdateAddress;
    private TextView tvCardDisplayBtm;
    private TextView tvCouponAmount;
    private TextView tvCouponCode;
    private TextView tvCustom;
    private TextView tvEightTeenPer;
    private TextView tvEightTeenPerValue;
    private TextView tvFifteenPer;
    private TextView tvFifteenPerValue;
    private TextView tvFivePer;
    private TextView tvFivePerValue;
    private TextView tvGcAmount;
    private TextView tvGcDetails;
    private TextView tvGcLimit;
    private TextView tvHeaderAmount;
    private TextView tvNoTip;
    private TextView tvPay;
    private TextView tvRemainingAmtMsg;
    private TextView tvSubTotalAmount;
    private TextView tvTaxAmount;
    private TextView tvTenPer;
    private TextView tvTenPerValue;
    private TextView tvTipAmount;
    private TextView tvTotalAmount;
    private TextView tvTotalAmountText;
    private TextView tvTwentyPer;
    private TextView tvTwentyPerValue;
    private LinearLayout twentyPerLayout;

    private boolean showRestaurantPay = false;
    private boolean showPayOnline = false;
    private boolean showBothPay = false;
    private boolean showPayPal = false;
    private boolean showGooglePay = false;
    /**
     * Chooses the catering payment method over the to-go one.
     */
    private boolean isCatering = false;
    /**
     * Label text of the tip option tapped last. It starts empty.
     */
    private String value = "";

    /**
     * Derives the wallet button flags and the pay-at-restaurant, online or both mode from the site
     * config and the restaurant's pickup payment method.
     */
    private void checkButtonPaymentVisibility() {
        if (mSiteConfig != null) {
            // PayPal is never offered for the OGC location, whatever the site config says. If
            // mSiteConfig is null, both wallet flags keep their earlier values, which start as
            // false.
            showPayPal = !restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC") && mSiteConfig.isPaypalAppToGoEnabled();
            showGooglePay = mSiteConfig.isAppGooglePay();
        }
        if (restaurantDetail != null) {
            String pickupOption = restaurantDetail.getTogoPickupPaymentMethod();
            // Catering orders read the restaurant's catering payment method instead of the to-go
            // one.
            if (isCatering) {
                pickupOption = restaurantDetail.getCateringPickupPaymentMethod();
            }

            // The OGC location only supports paying at the restaurant
            if (restaurantDetail.getLocationNumber().equalsIgnoreCase("OGC")) {
                // This override runs after the catering choice, so OGC pays at the restaurant for
                // catering and to-go orders alike.
                pickupOption = "PAY_REST";
            }

            // If the method is none of the three known values, the show flags and checkPymtType
            // keep whatever they held before. checkPymtType stays null if no call ever matched.
            if ("PAY_REST".equalsIgnoreCase(pickupOption)) {
                showPayAtRestaurantButton();
                checkPymtType = "PAY_REST";
            } else if ("PAY_ONLINE".equalsIgnoreCase(pickupOption)) {
                showPaymentOnlineOnly();
                checkPymtType = "PAY_ONLINE";
            } else if ("BOTH".equalsIgnoreCase(pickupOption)) {
                showBothPaymentButton();
                checkPymtType = "BOTH";
            }
        }
    }

    /**
     * These three methods keep the pay flags mutually exclusive: each one sets exactly one of
     * showPayOnline, showBothPay and showRestaurantPay.
     */
    private void showPaymentOnlineOnly() {
        showPayOnline = true;
        showBothPay = false;
        showRestaurantPay = false;
    }

    private void showBothPaymentButton() {
        showBothPay = true;
        showPayOnline = false;
        showRestaurantPay = false;
    }

    private void showPayAtRestaurantButton() {
        showRestaurantPay = true;
        showBothPay = false;
        showPayOnline = false;
        // Only the pay-at-restaurant path shows the tax view. The other two paths leave it as it
        // is.
        mTaxView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds every view from fragmentView, so fragmentView must already be inflated. It also wires
     * this fragment as the click listener for every tappable control.
     */
    private void initView() {

        tvHeaderAmount = fragmentView.findViewById(R.id.pymt_header_amount);
        tvSubTotalAmount = fragmentView.findViewById(R.id.txt_pymt_subtotal_amount);
        tvAddCoupon = fragmentView.findViewById(R.id.txt_pymt_addcoupon);
        addCouponIcon = fragmentView.findViewById(R.id.img_add_coupon);
        tvAddCouponLabel = fragmentView.findViewById(R.id.add_cupon_label);
        tvCouponCode = fragmentView.findViewById(R.id.txt_pymt_coupon_code);
        tvCouponAmount = fragmentView.findViewById(R.id.txt_pymt_coupon_amount);
        tvTaxAmount = fragmentView.findViewById(R.id.txt_pymt_tax_amount);

        tvNoTip = fragmentView.findViewById(R.id.txt_notip);
        tvFivePer = fragmentView.findViewById(R.id.txt_five_per);
        tvTenPer = fragmentView.findViewById(R.id.txt_tenPer);
        tvFifteenPer = fragmentView.findViewById(R.id.txt_fifteenper);
        tvEightTeenPer = fragmentView.findViewById(R.id.txt_eightteenper);
        tvTwentyPer = fragmentView.findViewById(R.id.txt_twentyper);

        tvFivePerValue = fragmentView.findViewById(R.id.txt_five_per_value);
        tvTenPerValue = fragmentView.findViewById(R.id.txt_tenPer_value);
        tvFifteenPerValue = fragmentView.findViewById(R.id.txt_fifteenper_value);
        tvEightTeenPerValue = fragmentView.findViewById(R.id.txt_eightteenper_value);
        tvTwentyPerValue = fragmentView.findViewById(R.id.txt_twentyper_value);

        tvCustom = fragmentView.findViewById(R.id.txt_custom);
        fivePerLayout = fragmentView.findViewById(R.id.five_per_layout);
        tenPerLayout = fragmentView.findViewById(R.id.ten_per_layout);
        fifteenPerLayout = fragmentView.findViewById(R.id.fifteen_per_layout);
        eightteenPerLayout = fragmentView.findViewById(R.id.eightteen_per_layout);
        twentyPerLayout = fragmentView.findViewById(R.id.twenty_per_layout);

        tvTipAmount = fragmentView.findViewById(R.id.txt_pymt_tip_amount);
        tvTotalAmount = fragmentView.findViewById(R.id.txt_pymt_total_amount);
        tvTotalAmountText = fragmentView.findViewById(R.id.txt_pymt_total);
        tvPay = fragmentView.findViewById(R.id.txt_pay);
        payPalBtn = fragmentView.findViewById(R.id.payPalBtn);
        mGooglePayBtn = fragmentView.findViewById(R.id.googlePayBtn);
        tvGcDetails = fragmentView.findViewById(R.id.txt_pymt_giftcard_no);
        tvGcAmount = fragmentView.findViewById(R.id.txt_pymt_giftcard_amount);
        tvGcLimit = fragmentView.findViewById(R.id.txt_giftcard_limit);
        tvRemainingAmtMsg = fragmentView.findViewById(R.id.txt_remaining_amount);
        tvAmountDisplayBtm = fragmentView.findViewById(R.id.amount_bottom);
        tvCardDisplayBtm = fragmentView.findViewById(R.id.txt_amountpaid_name);
        tvCCUpdateAddress = fragmentView.findViewById(R.id.txt_cc_fullavs_update);
        edtTipAmount = fragmentView.findViewById(R.id.edit_tip_amt);
        llCoupon = fragmentView.findViewById(R.id.coupon_layout);
        llCouponTip = fragmentView.findViewById(R.id.ll_tip_amt);
        llGcAmt = fragmentView.findViewById(R.id.giftcard_layout);
        llPaymentTextDisplay = fragmentView.findViewById(R.id.ll_pay_bottom);
        cvvRequiredText = fragmentView.findViewById(R.id.txt_cvv_status);
        imgCouponClose = fragmentView.findViewById(R.id.img_pymt_coupon_close);
        imgGcClose = fragmentView.findViewById(R.id.img_pymt_gc_close);
        imgTipInfo = fragmentView.findViewById(R.id.img_tip_info);
        mTaxView = fragmentView.findViewById(R.id.view_tax_fade);
        mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
        // Saved cards scroll sideways in one horizontal row.
        mLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        savedCardsContainer = fragmentView.findViewById(R.id.saved_cards_container);
        mTvStaticTxt = fragmentView.findViewById(R.id.tv_static_txt);
        mBaggingFeeLayout = fragmentView.findViewById(R.id.txt_bagging_fee_layout);
        tvBagFeeAmount = fragmentView.findViewById(R.id.txt_bagging_fee_amount);
        payPalBtn.setOnClickListener(this);
        mGooglePayBtn.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvAddCoupon.setOnClickListener(this);
        tvNoTip.setOnClickListener(this);
        fivePerLayout.setOnClickListener(this);
        tenPerLayout.setOnClickListener(this);
        fifteenPerLayout.setOnClickListener(this);
        eightteenPerLayout.setOnClickListener(this);
        twentyPerLayout.setOnClickListener(this);
        tvCustom.setOnClickListener(this);
        imgCouponClose.setOnClickListener(this);
        imgGcClose.setOnClickListener(this);
        imgTipInfo.setOnClickListener(this);
        // LinkMovementMethod is needed for the clickable span added below to receive taps.
        tvCCUpdateAddress.setMovementMethod(LinkMovementMethod.getInstance());

        // The font path is read from a string resource and loaded from the app assets.
        Typeface tface = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.lato_regular));
        // Replaces the label's own layout text with a spannable copy. Taps on its clickable part
        // go to this fragment as OnSpannableTextClickListener.
        tvCCUpdateAddress.setText(SpannableTextUtils.addClickablePart(getActivity(),
                tvCCUpdateAddress.getText().toString(), this,
                R.color.green_color_text, true, tface, true, false), TextView.BufferType.SPANNABLE);
    }

    /**
     * Maps a stored tip label back to its view. Any label that matches none of the fixed options,
     * including the custom label, selects the custom view.
     */
    private void getTipPercentage(String tipPercentage) {
        if (tipPercentage.equalsIgnoreCase(getString(R.string.notip))) {
            setSelectedTipUI(tvNoTip);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.five_per))) {
            setSelectedTipUI(fivePerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.ten_per))) {
            setSelectedTipUI(tenPerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.fifteen_per))) {
            setSelectedTipUI(fifteenPerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.eighteen_per))) {
            setSelectedTipUI(eightteenPerLayout);
        } else if (tipPercentage.equalsIgnoreCase(getString(R.string.twenty_per))) {
            setSelectedTipUI(twentyPerLayout);
        } else {
            setSelectedTipUI(tvCustom);
        }
    }

    /**
     * Locks the tip options together with coupon add and remove. The tip field is disabled, not
     * just made unclickable, and every part is dimmed to half alpha. setTipClickTrue must undo
     * each line here.
     */
    public void setTipClickFalse() {
        tvNoTip.setClickable(false);
        fivePerLayout.setClickable(false);
        tenPerLayout.setClickable(false);
        fifteenPerLayout.setClickable(false);
        eightteenPerLayout.setClickable(false);
        twentyPerLayout.setClickable(false);
        tvCustom.setClickable(false);
        tvAddCoupon.setClickable(false);
        imgCouponClose.setClickable(false);
        edtTipAmount.setEnabled(false);
        tvTipAmount.setAlpha(.5f);
        fragmentView.findViewById(R.id.txt_pymt_tip).setAlpha(.5f);
        fragmentView.findViewById(R.id.img_tip_info).setAlpha(.5f);
        fragmentView.findViewById(R.id.tip_divider).setAlpha(.5f);
        disableTiptoolkit();
    }


    /**
     * Mirror of setTipClickFalse. It restores clickability, enables the tip field and sets full
     * alpha on the same views.
     */
    public void setTipClickTrue() {
        tvNoTip.setClickable(true);
        fivePerLayout.setClickable(true);
        tenPerLayout.setClickable(true);
        fifteenPerLayout.setClickable(true);
        eightteenPerLayout.setClickable(true);
        twentyPerLayout.setClickable(true);
        tvCustom.setClickable(true);
        tvAddCoupon.setClickable(true);
        imgCouponClose.setClickable(true);
        edtTipAmount.setEnabled(true);
        tvTipAmount.setAlpha(1f);
        fragmentView.findViewById(R.id.txt_pymt_tip).setAlpha(1f);
        fragmentView.findViewById(R.id.img_tip_info).setAlpha(1f);
        fragmentView.findViewById(R.id.tip_divider).setAlpha(1f);
        enableTiptoolkit();
    }

    private void enableTiptoolkit() {
        setAlphaToTiptoolkit(1f);
    }

    private void disableTiptoolkit() {
        setAlphaToTiptoolkit(0.5f);
    }

    /**
     * One alpha for the whole tip and coupon group, so dimming and restoring always cover the same
     * set of views.
     */
    private void setAlphaToTiptoolkit(float tip_alpha) {
        tvNoTip.setAlpha(tip_alpha);
        tvFivePer.setAlpha(tip_alpha);
        tvTenPer.setAlpha(tip_alpha);
        tvFifteenPer.setAlpha(tip_alpha);
        tvEightTeenPer.setAlpha(tip_alpha);
        tvTwentyPer.setAlpha(tip_alpha);
        tvFivePerValue.setAlpha(tip_alpha);
        tvTenPerValue.setAlpha(tip_alpha);
        tvFifteenPerValue.setAlpha(tip_alpha);
        tvEightTeenPerValue.setAlpha(tip_alpha);
        tvTwentyPerValue.setAlpha(tip_alpha);
        tvCustom.setAlpha(tip_alpha);
        tvCouponCode.setAlpha(tip_alpha);
        tvCouponAmount.setAlpha(tip_alpha);
        imgCouponClose.setAlpha(tip_alpha);
        addCouponIcon.setAlpha(tip_alpha);
        edtTipAmount.setAlpha(tip_alpha);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.five_per_layout:
                // The tip value comes from the option's label text, not from a number. The label
                // must stay in step with the string resources that getTipPercentage compares
                // against.
                value = tvFivePer.getText().toString();
                setValueTipSelected(fivePerLayout);
                break;

            case R.id.ten_per_layout:
                value = tvTenPer.getText().toString();
                setValueTipSelected(tenPerLayout);
                break;

            case R.id.fifteen_per_layout:
                value = tvFifteenPer.getText().toString();
                setValueTipSelected(fifteenPerLayout);
                break;

            case R.id.eightteen_per_layout:
                value = tvEightTeenPer.getText().toString();
                setValueTipSelected(eightteenPerLayout);
                break;

            case R.id.twenty_per_layout:
                value = tvTwentyPer.getText().toString();
                setValueTipSelected(twentyPerLayout);
                break;

            // The Pay, PayPal and Google Pay buttons share one flow, so changes to it must be
            // copied to all three. In mobile pay, a logged-in user pays at once. A guest needs a
            // non-empty, valid receipt email, and the inline error is cleared before paying.
            case R.id.txt_pay:
                if (isFromMobilePay) {
                    if (isUserLoggedin) {
                        mobilePayPayment();
                    } else {
                        String emailAddress = mSendReceiptEmailEditText.getText().toString();
                        if (!emailAddress.isEmpty()) {
                            boolean isMatches = ValidationUtils.validateEmail(emailAddress);
                            if (isMatches) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                } else {
                    // Drops any pickup-time dialog from an earlier attempt and raises the
                    // create-order update flag before the pay event runs.
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    payButtonEvent();
                }
                break;

            case R.id.txt_pymt_addcoupon:

                // The analytics event is sent before the coupon popup opens.
                addCouponAnalyticsModal();

                couponPopUp();
                break;

            case R.id.img_pymt_coupon_close:
                // In mobile pay the coupon is removed directly. Otherwise the user must confirm in
                // a dialog first.
                if (isFromMobilePay) {
                    mobilePayRemoveCouponProcess();
                } else {
                    couponRemoveDialog(getString(R.string.remove_coupon), "", true);
                }
                break;

            case R.id.img_pymt_gc_close:
                // Nothing happens when no gift card is selected or its number is empty.
                if (mSelectedGiftCard != null && !TextUtils.isEmpty(mSelectedGiftCard.getGiftCardNumber())) {
                    // Dashes are stripped before the cut, so the dialog shows every digit after
                    // the twelfth. For example, a 16-digit number like 1234-5678-9012-3456 shows
                    // 3456. The number must hold at least 12 digits once dashes are removed.
                    String giftCardNum = mSelectedGiftCard.getGiftCardNumber().replace("-", "");
                    couponRemoveDialog(getString(R.string.giftcard_header), getString(R.string.giftcard_text,
                            giftCardNum.substring(12, giftCardNum.length())), false);
                }
                break;
            case R.id.txt_custom:
            case R.id.txt_notip:
                value = ((TextView) v).getText().toString();
                // Tapping the tip option that is already stored does nothing. The stored value is
                // the tapped view's label text, which getTipPercentage later matches against the
                // string resources.
                if (!value.equalsIgnoreCase(PreferenceManager.TIP_PERCENTAGE.getStringValue(getContext()))) {
                    setSelectedTipUI(v);
                    PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), value);

                }
                break;
            case R.id.img_tip_info:
                // Mobile pay explains the tip in a standard error dialog. Otherwise a small popup
                // is anchored to the info icon and closes on an outside tap.
                if (isFromMobilePay) {
                    CommonUtils.showErrorDialog(getContext(), getString(R.string.gratuity_title), getString(R.string.gratuity_disc), getString(R.string.ok_got_it_btn), "");
                } else {
                    new EasyDialog(getActivity())
                            .setLayoutResourceId(R.layout.layout_tip_info_payment)
                            .setBackgroundColor(Color.WHITE)
                            .setLocationByAttachedView(v)
                            .setGravity(1)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight((int) getResources().getDimension(R.dimen.dp20), (int) getResources().getDimension(R.dimen.dp70))
                            .setOutsideColor(Color.parseColor("#0D1E1E1E"))
                            .show();
                }
                break;
            case R.id.payPalBtn:
                if (isFromMobilePay) {
                    if (isUserLoggedin) {
                        mobilePayPayment();
                    } else {
                        String emailAddress = mSendReceiptEmailEditText.getText().toString();
                        if (!emailAddress.isEmpty()) {
                            boolean isMatches = ValidationUtils.validateEmail(emailAddress);
                            if (isMatches) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                } else {
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    payPalButtonEvent();
                }
                break;

            case R.id.googlePayBtn:
                if (isFromMobilePay) {
                    if (isUserLoggedin) {
                        mobilePayPayment();
                    } else {
                        String emailAddress = mSendReceiptEmailEditText.getText().toString();
                        if (!emailAddress.isEmpty()) {
                            boolean isMatches = ValidationUtils.validateEmail(emailAddress);
                            if (isMatches) {
                                showReceiptEmailErrorMessage(false, "");
                                mobilePayPayment();
                            } else {
                                showReceiptEmailErrorMessage(true, getString(R.string.email_address_not_valid_inline_message));
                            }
                        } else {
                            showReceiptEmailErrorMessage(true, getString(R.string.email_address_empty_inline_message));
                        }
                    }
                } else {
                    changePickupTimeDialog = null;
                    needToUpdateCreateOrder = true;
                    googlePayButtonEvent();
                }
                break;
        }

    }

}
