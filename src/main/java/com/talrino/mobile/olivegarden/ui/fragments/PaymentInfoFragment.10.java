package com.talrino.mobile.olivegarden.ui.fragments;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.model.PaypalRequest;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.TalrinoEditTextDialog;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment implementation to display available payment cards to choose.
 */
public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener, SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private final static String TAG = PaymentInfoFragment.class.getSimpleName();
    private CreateOrders createOrders;
    private RecyclerView mRecyclerView;
    private PaymentRecycleAdapter mPaymentAdapter;
    private LinearLayoutManager mLayoutManager;
    private LinearSnapHelper snapHelper;
    private View beforeView;
    private RelativeLayout mBaggingFeeLayout;
    private UserProfileModel userProfileModel;
    private OrdersModel orderModel;
    private long prepAndCookTime;
    private CreditCardSubmitModel mSelectedCreditCard;
    private GiftCardListModel mSelectedGiftCard;
    private float mTotalDueAmount, mPayableAmountBySelectedGC, mTaxAmount, mSubTotalAmount, mTipAmount, mTipValue, bagFeeAmount, mCheckTotalAmount;
    private int width;
    private TextView tvAmountDisplayBtm, tvTotalAmount, tvTaxAmount, tvSubTotalAmount, tvTipAmount, tvTenPerValue, tvTwentyPerValue, tvFifteenPerValue, tvFivePerValue, tvEightTeenPerValue, tvHeaderAmount, tvBagFeeAmount;
    private boolean isFromMobilePay;
    private boolean giftCard = false;
    private boolean splitGiftCard = false;
    private SiteConfigModel mSiteConfig;
    private boolean showRestaurantPay = false;
    private boolean showPayOnline = false;
    private boolean showBothPay = false;
    private boolean showPayPal = false;
    private boolean isCatering = false;
    private PaypalRequest mSelectedPaypal;
    private PaymentModeView mPaymentModeView;
    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    private boolean isGiftCardDisable = false;
    private View fragmentView;
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();

    private int newlyAddedCardPosition = 0;
    private String newlyAddedCardNumber;

    private String mNewCard = "New", mDefaultCard = "Default", mNoDefaultCard = "";


    private int currentSection = -1;

    private void setAdapter() {
        mRecyclerView.setAdapter(mPaymentAdapter);
        // Runs after the first layout pass, when child widths are known. It picks the start
        // position: a newly added card first, then the profile's default credit card token, else
        // position 0.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //Remove listener so that this runs only once.
                        mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int scrollToPosition = 0;
                        String calledFrom = "";
                        String defaultCard = "";
                        if (TextUtils.isEmpty(newlyAddedCardNumber)) {//on child fragment created first time and on child fragment reopen after close
                            if (userProfileModel != null) {
                                defaultCard = userProfileModel.getUserInfo().getDefaultCreditCardPaymentToken();
                            }
                            if (TextUtils.isEmpty(defaultCard)) {
                                calledFrom = mNoDefaultCard;
                                scrollToPosition = 0;
                            } else {
                                scrollToPosition = getDefaultCreditCardPostion(defaultCard);
                                calledFrom = mDefaultCard;
                            }
                        } else {
                            scrollToPosition = newlyAddedCardPosition;
                            calledFrom = mNewCard;
                            //setting selected card null after gettingIt
                            newlyAddedCardPosition = 0;
                            newlyAddedCardNumber = null;
                        }

                        if (mLayoutManager.getItemCount() > 0) {
                            beforeView = mRecyclerView.getChildAt(scrollToPosition);
                            if (beforeView != null) {
                                beforeView.setAlpha(1);
                                int selectedItemPosition = scrollToPosition;
                                View lView = mRecyclerView.getChildAt(selectedItemPosition);
                                int mListItemWidth = lView.getWidth();
                                int mParentWidth = mRecyclerView.getMeasuredWidth();
                                // Centering padding: each side gets half the space the item leaves
                                // free, so with a 1080 px parent and an 800 px item both sides get
                                // 140 px and the snapped item sits in the middle.
                                int sidePadding = (mParentWidth - mListItemWidth) / 2;
                                mRecyclerView.setPadding(sidePadding, 0, sidePadding, 0);
                                mRecyclerView.scrollToPosition(scrollToPosition);
                            }
                        }
                        setDefault(calledFrom, scrollToPosition);

                    }
                });

        // The helper is created and attached only once. A second LinearSnapHelper attached to the
        // same RecyclerView would throw, because each installs its own fling listener.
        if (snapHelper == null) {
            snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(mRecyclerView);
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling stops, so intermediate positions never change opacity
                // or highlight state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View view = snapHelper.findSnapView(mLayoutManager);
                    if (beforeView != view) {
                        if (view != null) {
                            int position = mLayoutManager.getPosition(view);
                            Log.e("Snapped Item Position:", "" + position);
                            // In split gift-card mode, a gift card that is not selected stays
                            // dimmed even when snapped. Every other snapped card is shown at full
                            // opacity.
                            if (!splitGiftCard || !listBothCard.get(position).isGiftCard() || listBothCard.get(position).isSelected()) {
                                view.setAlpha(1);
                            }

                            listBothCard.get(position).setHighlighted(true);

                            if (beforeView != null) {
                                beforeView.setAlpha((float) 0.5);
                                clearHighlight(position);
                            }

                            // beforeView always tracks the card shown as current, so the next snap
                            // can dim it.
                            beforeView = view;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the index of the first credit card whose token matches, ignoring case, and marks
     * that card selected. It returns 0 when nothing matches, which looks the same as a match at
     * index 0.
     */
    private int getDefaultCreditCardPostion(String defaultCard) {
        int defaultPosition = 0;
        if (!TextUtils.isEmpty(defaultCard)) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isCreditCard() && listBothCard.get(i).getCcModel().getPaymentCardToken().equalsIgnoreCase(defaultCard)) {
                    defaultPosition = i;
                    listBothCard.get(i).setSelected(true);
                    break;
                }
            }
        }
        return defaultPosition;
    }

    /**
     * Leaves exactly one item highlighted, the one at scrollPos. A position outside the list
     * clears every highlight.
     */
    public void clearHighlight(int scrollPos) {

        for (int previousItem = 0; previousItem < listBothCard.size(); previousItem++) {
            if (previousItem != scrollPos)
                listBothCard.get(previousItem).setHighlighted(false);
            else
                listBothCard.get(previousItem).setHighlighted(true);
        }
    }

    /**
     * The view is built and wired once, then refreshed with the current payment flags on every
     * call.
     */
    private void setPaymentModeView() {
        if (mPaymentModeView == null) {
            mPaymentModeView = new PaymentModeView(requireContext());
            mPaymentModeView.initView(fragmentView);
            mPaymentModeView.setClickListener(this);
        }
        mPaymentModeView.setUpView(showPayOnline, showRestaurantPay, showBothPay, showPayPal, isGiftCardDisable());
    }

    private void clearPaymentModeView() {
        if (mPaymentModeView != null) {
            // Fully clears the selected UI only when none of pay-at-restaurant, PayPal or Google
            // Pay is selected. Otherwise it clears just the selection.
            if (!mPaymentModeView.isPayAtRestSelected() && !mPaymentModeView.isPayPalSelected() && !mPaymentModeView.isGooglePaySelected()) {
                mPaymentModeView.clearSelectedUI();
            } else {
                mPaymentModeView.clearSelection();
            }
        }
    }

    private void getCreateOrderModel() {
        try {
            createOrders = CacheUtils.getOrderCache(getActivity());
            orderModel = CacheUtils.getOrderDetailCache(getActivity());
            prepAndCookTime = orderModel.getPrepAndCookTime();
            isCatering = OrderUtils.hasCateringItem(orderModel);

            // Compute the price details
            mTotalDueAmount = orderModel.getOrders().getPricingSummary().getTotal();
            // Keeps the total before any tip change, so updateTipAmount can rebuild the due amount
            // from this base instead of adding tips on top of each other.
            mCheckTotalAmount = mTotalDueAmount;
            mTaxAmount = orderModel.getOrders().getPricingSummary().getTax();
            mSubTotalAmount = orderModel.getOrders().getPricingSummary().getSubTotalWithoutItemDiscount();
            mTipAmount = orderModel.getOrders().getPricingSummary().getTip();
            bagFeeAmount = orderModel.getOrders().getPricingSummary().getBagFee();

            tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
            tvTaxAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTaxAmount)));
            tvSubTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSubTotalAmount)));
            tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));

            // The bag fee row shows only when the fee is non-zero and the cart actually has a bag.
            if (bagFeeAmount != 0 && orderModel.getOrders().isCartHasBag()) {
                mBaggingFeeLayout.setVisibility(View.VISIBLE);
                tvBagFeeAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", bagFeeAmount)));
            } else {
                mBaggingFeeLayout.setVisibility(View.GONE);
            }


            applyCouponDiscount(orderModel);

        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * Guest-entered credit cards are appended after the saved ones, and their tokens are collected
     * in mNewAddedCardToken.
     */
    private void addTemporaryCreditCard() {
        if (OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity()).size() != 0) {

            for (CreditCardSubmitModel cc : OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity())) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(cc);
                listBothCard.add(paymentBothCardModel);
                mNewAddedCardToken.add(cc.getPaymentCardToken());

            }
        }
    }

    private void addTemporaryGiftCard() {
        if (OliveGardenApplication.getInstance().getGiftCardGuest(getActivity()).size() != 0) {
            for (GiftCardListModel gc : OliveGardenApplication.getInstance().getGiftCardGuest(getActivity())) {
                // Only gift cards with a positive balance that are not already in the list are
                // added.
                if (gc.getGiftCardBalance() > 0) {
                    if (!(isGiftCardAlreadyExist(gc.getGiftCardNumber()))) {
                        PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                        paymentBothCardModel.setGiftCard(true);
                        paymentBothCardModel.setGcModel(gc);
                        listBothCard.add(paymentBothCardModel);
                    }
                }
            }
            setPaymentModeView();
            // giftCard becomes true whenever the guest gift card list is non-empty, even if every
            // card was skipped above.
            giftCard = true;
        } else {
            giftCard = false;
        }
    }

    private void setValueTip() {
        // Fills the five preset tip buttons (5, 10, 15, 18 and 20 percent). Locale.US keeps the
        // decimal separator a dot before dollar formatting.
        float value = mappingTipToUi(5);
        String amountInRupees = String.format(Locale.US, "%.2f", value);
        String amountOutput = CommonUtils.getAmountFormatInDollars(amountInRupees);
        tvFivePerValue.setText(amountOutput);


        float value10 = mappingTipToUi(10);
        String amountInRupees10 = String.format(Locale.US, "%.2f", value10);
        String amountOutput10 = CommonUtils.getAmountFormatInDollars(amountInRupees10);
        tvTenPerValue.setText(amountOutput10);

        float value15 = mappingTipToUi(15);
        String amountInRupees15 = String.format(Locale.US, "%.2f", value15);
        String amountOutput15 = CommonUtils.getAmountFormatInDollars(amountInRupees15);
        tvFifteenPerValue.setText(amountOutput15);

        float value18 = mappingTipToUi(18);
        String amountInRupees18 = String.format(Locale.US, "%.2f", value18);
        String amountOutput18 = CommonUtils.getAmountFormatInDollars(amountInRupees18);
        tvEightTeenPerValue.setText(amountOutput18);


        float value20 = mappingTipToUi(20);
        String amountInRupees20 = String.format(Locale.US, "%.2f", value20);
        String amountOutput20 = CommonUtils.getAmountFormatInDollars(amountInRupees20);
        tvTwentyPerValue.setText(amountOutput20);

    }

    private float mappingTipToUi(int mPercentageValue) {
        // Site config is loaded lazily on first use and reused afterwards.
        if (mSiteConfig == null) {
            mSiteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity());
        }
        // The delivery fee argument is fixed at 0. Whether tax counts toward the tip base comes
        // from site config.
        float mTotalPaymentForTip = CommonUtils.getTotalPaymentForTip(mSubTotalAmount, mTaxAmount, 0,
                mSiteConfig.isIncludeTaxForTip(), mSiteConfig.isIncludeDeliveryFeeForTip());
        // Side effect: mTipValue ends up holding the last percentage computed, which after
        // setValueTip is the 20% value.
        mTipValue = calculateValueFromPercentage(mTotalPaymentForTip, mPercentageValue);
        return mTipValue;
    }

    /**
     * Used to update tip LineItem value.
     *
     * @param mUpdatedPrice updated tip value
     */
    private void updateTipAmount(float mUpdatedPrice) {

        String amountInRupees = String.format(Locale.US, "%.2f", mUpdatedPrice);
        // Rounds the tip to two decimals before it is used in the total, so the shown and stored
        // tip match.
        mTipAmount = Float.parseFloat(amountInRupees.replace(",", "."));
        // Due amount = check total + tip - amount covered by the selected gift card. For example,
        // 40.00 + 6.00 - 10.00 = 36.00.
        mTotalDueAmount = mCheckTotalAmount + mTipAmount;
        if (mPayableAmountBySelectedGC > 0) {
            mTotalDueAmount = mTotalDueAmount - mPayableAmountBySelectedGC;
        }
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipAmount)));
        tvHeaderAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));
        tvTotalAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)));

        // The bottom button shows the due amount unless a gift card is involved. Then it may show
        // the gift card balance instead: in split mode when no other payment method is chosen, or
        // when currentSection is 1.
        if (mSelectedGiftCard == null) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        } else if (splitGiftCard) {
            //if there is single card or two card

            if (mSelectedCreditCard != null || mSelectedPaypal != null || mPaymentModeView.isGooglePaySelected()) {
                tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
            } else {
                tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
            }
        } else if (mTotalDueAmount < mSelectedGiftCard.getGiftCardBalance() && !splitGiftCard) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        } else if (currentSection == 1) {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mSelectedGiftCard.getGiftCardBalance())) + " ");
        } else {
            tvAmountDisplayBtm.setText(" " + CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTotalDueAmount)) + " ");
        }

        // Once the tip change leaves nothing due, the selected gift card is dropped.
        if (mTotalDueAmount <= 0 && mSelectedGiftCard != null) {
            removeSelectedGiftCard();
        }
    }



    private void couponPopUp() {
        final TalrinoEditTextDialog talrinoEditTextDialog = new TalrinoEditTextDialog(getActivity());
        talrinoEditTextDialog.setText("");
        // Coupon codes are capped at 30 characters.
        talrinoEditTextDialog.setEditTextMaxLength(30);
        talrinoEditTextDialog.createDialog(getString(R.string.enter_coupon),
                true, new TalrinoEditTextDialog.onDialogEditTextClick() {
                    @Override
                    public void onClickOk(String text) {

                        // Ignores the click if the fragment is no longer attached, because
                        // getString and the dialogs need a live activity.
                        if (getActivity() != null && isAdded()) {
                            // Whitespace-only input is rejected with an error dialog. Otherwise
                            // the coupon goes to the mobile-pay or pay-online path.
                            if (text.trim().length() > 0) {
                                if (isFromMobilePay) {
                                    mobilePayApplyCouponProcess(text);
                                } else {
                                    addOrRemoveCouponCodePayOnline(text, true);
                                }
                            } else {
                                CommonUtils.showErrorDialog(getContext(), getString(R.string.invalid_cpn_cap), getString(R.string.invalid_cpn_msg), getString(R.string.ok_button), "");

                            }
                            talrinoEditTextDialog.dismiss();
                        }
                    }

                    @Override
                    public void OnClickCancel() {
                        talrinoEditTextDialog.dismiss();
                    }
                },getActivity().getString(R.string.applyCap));
    }

}
