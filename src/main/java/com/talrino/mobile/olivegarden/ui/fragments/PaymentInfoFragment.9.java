package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.smartpay.paypal.retrofit.ApiResponseListener;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.PaymentRecycleAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.ui.view.PaymentModeView;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentInfoFragment extends PaymentFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, ApiResponseListener, ViewPagerClickListener {

    private static final String TAG;

    private RecyclerView mRecyclerView;
    private boolean isCapMan;
    private boolean isTimeSelected;
    private boolean isFromMobilePay;
    private boolean mIsAppPausedMpayFlow;
    private boolean isUserLoggedin;

    private TextView tvNoTip;
    private TextView tvFivePerValue;
    private TextView tvTenPerValue;
    private TextView tvFifteenPerValue;
    private TextView tvEightTeenPerValue;
    private TextView tvTwentyPerValue;
    private TextView tvFivePer;
    private TextView tvTenPer;
    private TextView tvFifteenPer;
    private TextView tvEightTeenPer;
    private TextView tvTwentyPer;
    private TextView tvCustom;

    private PaymentModeView mPaymentModeView;
    private CreditCardSubmitModel mSelectedCreditCard;
    private View mTaxView;
    private ConstraintLayout savedCardsContainer;
    private View oldView = null;
    private boolean isLoginClick = false;
    private SiteConfigModel siteConfigModel;
    private GiftCardListModel mSelectedGiftCard;

    private boolean giftCard = false;
    private boolean splitGiftCard = false;
    private boolean showRestaurantPay = false;

    private String value = "";
    private TextView tvTipAmount;
    private EditText edtTipAmount;
    private List<CreditCardSubmitModel> listCreditCard = new ArrayList<>();
    private List<GiftCardListModel> listGiftCard = new ArrayList<>();
    private int giftvalue = 0;

    private List<PaymentBothCardModel> listBothCard = new ArrayList<>();
    /**
     * Tokens of cards added in this session; only the last one is used to find the new card.
     */
    private ArrayList<String> mNewAddedCardToken = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private PaymentRecycleAdapter mPaymentAdapter;
    private String mPaymentCode;

    private boolean mIsPayPalActive = false;
    private boolean mIsGooglePayActive = false;
    private LinearLayout mSendReceiptEmailLayout;

    /**
     * Index of the card to highlight after a rebuild; reset to 0 once used.
     */
    private int newlyAddedCardPosition = 0;
    private float mTipValue;
    private boolean mSmartPayPaymentInProgress = false;
    private String newlyAddedCardNumber;
    private boolean isEnableFraudProtectForApp;

    /**
     * Passed to setDefault when the list is refreshed, including after a card was added.
     */
    private String mNewCard = "New";
    private String mNoDefaultCard = "";

    public void setSelectedTipUI(View v) {
        //current selection UI
        if (oldView != null)
            oldView.setBackgroundResource(R.drawable.border_amt_tip);
        // The previous view is reset before the new one is painted, so tapping the same view twice
        // (oldView == v) still ends with the gradient background.
        v.setBackgroundResource(R.drawable.bg_tip_gradient);

        // The cases are fixed English labels while updatingTipValue compares against string
        // resources; a value matching none of them, such as "Personalizado", leaves every text
        // colour as it was.
        switch (value) {
            case "Custom":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.white));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "20%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.white));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "18%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.white));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "15%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "10%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.white));
                tvTenPer.setTextColor(getResources().getColor(R.color.white));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "5%":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.white));
                tvFivePer.setTextColor(getResources().getColor(R.color.white));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.black_90));
                break;
            case "No Gratuity":
                tvFivePerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvFivePer.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvFifteenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvEightTeenPer.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPerValue.setTextColor(getResources().getColor(R.color.black_90));
                tvTwentyPer.setTextColor(getResources().getColor(R.color.black_90));
                tvCustom.setTextColor(getResources().getColor(R.color.black_90));
                tvNoTip.setTextColor(getResources().getColor(R.color.white));
                break;
            default:
                break;
        }

        // Remembered only after painting, so the next tap can reset this view's background.
        oldView = v;
        //to set tip value
        updatingTipValue(value);
    }

    /**
     * updating tip value
     */
    private void updatingTipValue(String value) {
        Log.d(TAG, "updatingTipValue: " + value);
        edtTipAmount.setVisibility(View.GONE);
        tvTipAmount.setVisibility(View.VISIBLE);
        if (value.equalsIgnoreCase(getString(R.string.five_per))) {
            mappingTipToUi(5);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.ten_per))) {
            mappingTipToUi(10);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.fifteen_per))) {
            mappingTipToUi(15);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.eighteen_per))) {
            mappingTipToUi(18);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.twenty_per))) {
            mappingTipToUi(20);
            updateTipAmount(mTipValue);
        } else if (value.equalsIgnoreCase(getString(R.string.notip))) {
            mappingTipToUi(0);
            updateTipAmount(mTipValue);
        } else {
            edtTipAmount.setVisibility(View.VISIBLE);
            tvTipAmount.setVisibility(View.GONE);
            // These are the labels of the custom button itself, not an amount, so they are not
            // copied into the field and whatever the user typed is kept; any other value is
            // treated as an amount and written into the field.
            if (!value.equalsIgnoreCase("Personalizado") && !value.equalsIgnoreCase("Custom")) {
                edtTipAmount.setText(value);
            }
            if (!CommonUtils.isEmptyTextOrNull(edtTipAmount.getText().toString())) {
                // The "$" is stripped before parsing, so "$4.50" becomes 4.5f; text that is still
                // not a plain decimal number makes Float.valueOf throw NumberFormatException.
                mTipValue = Float.valueOf(edtTipAmount.getText().toString().replace("$", ""));
                updateTipAmount(mTipValue);
            } else {
                // An empty field passes 0 to updateTipAmount without writing 0 into mTipValue.
                updateTipAmount(0);
            }
        }

        // Locale.US keeps "." as the decimal separator whatever the device locale; 3.456f is shown
        // as "3.46".
        tvTipAmount.setText(CommonUtils.getAmountFormatInDollars(String.format(Locale.US, "%.2f", mTipValue)));
        setValueTip();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (getActivity() != null && isAdded()) { //Checking the activity is not empty and the fragment is added to in that activity
            onAnalyticsStateCalled();
            setHeaderContent(true, getResources().getString(R.string.payment_title), true, false);
            hideFooterMenu();

            // Coming back from the pickup-time screen ends the resume here; both flags are cleared
            // so the dialog is offered at most once per return and the card and tip refresh below
            // is skipped.
            if (isCapMan) {
                isCapMan = false;
                if (!isTimeSelected) {
                    showChangeInPickupTimeDialog("", "");
                }
                isTimeSelected = false;
                return;
            }

            // Read on every resume because the user may have logged in through the LoginFragment
            // opened from this screen.
            isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());

            if (isUserLoggedin) {
                checkCardAcknowledgement();
            }

            // offering the login option to guest users
            if (!isUserLoggedin) {
                setTextLayout(true, getString(R.string.login), 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks that login was started from here, so the next resume as a
                        // logged-in user reloads tip and cards.
                        isLoginClick = true;
                        Bundle mBundle = new Bundle();
                        mBundle.putString("FROM_PICKUP", "true");
                        getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName(), mBundle));
                    }
                });

            }

            if (isUserLoggedin && isLoginClick && CommonUtils.isNetworkAvailable(getActivity())) {
                // When no tip has been chosen yet, 15% is used.
                getTipPercentage(CommonUtils.isEmptyTextOrNull(this.value) ? getString(R.string.fifteen_per) : this.value);
                isLoginClick = false;
                //updating cc data when we click on the login after getting back from the login page
                mSelectedCreditCard = null;
                mSelectedGiftCard = null;
                giftCard = false;
                removeSelectedGiftCard();
                setPaymentCardsView();
            }

            //returning from the PayPal / Google Pay flow
            if (mIsPayPalActive || mIsGooglePayActive) {
                // Flags are cleared before returning so a later resume takes the full path; the
                // early return leaves the card list, tip and payment mode untouched while the
                // PayPal or Google Pay result is pending.
                mIsPayPalActive = false;
                mIsGooglePayActive = false;
                MainActivity.mPaypalIsInProgress = false;
                if (!CommonUtils.isNetworkAvailable(getActivity())) { //dismissing the progress if the network is not there
                    dismissProgressDialog();
                }

                return;
            }

            // The pay-at-restaurant amount is hidden only when no gift card split is active and no
            // card was just added.
            if (!splitGiftCard && TextUtils.isEmpty(newlyAddedCardNumber)) {
                hidePayAtRestAmount();
            }

            if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                // Update payment card view for the newly added card
                setPaymentCardsView();
            }

            mTaxView.setVisibility(View.GONE);
            setTipClickTrue();
            // siteConfigModel must be set before this point; it is dereferenced without a null
            // check.
            isEnableFraudProtectForApp = siteConfigModel.isFraudProtectAppEnabled();
            setValueTip();
            // The payment mode is cleared only when no SmartPay payment is running and none of pay
            // at restaurant, PayPal or Google Pay is selected.
            if (!mSmartPayPaymentInProgress && mPaymentModeView != null) {
                if (!mPaymentModeView.isPayAtRestSelected() && !mPaymentModeView.isPayPalSelected() && !mPaymentModeView.isGooglePaySelected()) {
                    clearPaymentModeView();
                }
            }

            // Resuming a paused mobile pay flow: logged-in users lose the receipt email field,
            // guests fetch payment details again for mPaymentCode.
            if (isFromMobilePay && mIsAppPausedMpayFlow) {
                if (isUserLoggedin) {
                    mSendReceiptEmailLayout.setVisibility(View.GONE);
                } else {
                    checkPaymentDetails();
                }
            }
        }
    }


    private void checkPaymentDetails() {
        startGettingPaymentDetails(mPaymentCode);
    }

    /**
     * Method to set payment cards view
     */
    private void setPaymentCardsView() {
        // All three lists are emptied first so the rebuild below does not duplicate cards.
        listCreditCard.clear();
        listGiftCard.clear();
        listBothCard.clear();
        if (isUserLoggedin) {
            updateUserProfileFromService();
        } else {
            setGuestPaymentCards();
        }
    }

    private void setUserPaymentCards() {
        // Gift card entries are counted afresh on every rebuild.
        giftvalue = 0;
        if (!listGiftCard.isEmpty()) {
            for (int i = 0; i < listGiftCard.size(); i++) {
                // Only gift cards with a positive balance are offered; each is relabelled as a US
                // gift card.
                if (listGiftCard.get(i).getGiftCardBalance() > 0) {
                    GiftCardListModel giftCardListModel = listGiftCard.get(i);
                    giftCardListModel.setCountry("US");
                    giftCardListModel.setGiftCardName(getString(R.string.gift_card));
                    PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                    paymentBothCardModel.setGiftCard(true);
                    paymentBothCardModel.setGcModel(giftCardListModel);
                    listBothCard.add(paymentBothCardModel);
                }
            }
            // If no gift card has a balance the credit cards are shown instead; otherwise
            // setDefaultPaymentMethod takes over and credit cards are not added here.
            if (listBothCard.isEmpty()) {
                populateCreditCardData();
            } else {
                //setting default payment method if we have valid gift card
                setDefaultPaymentMethod();
            }
        } else {
            populateCreditCardData();
        }
    }

    private void populateCreditCardData() {
        if (!listCreditCard.isEmpty()) {
            // Both branches keep the same order: the temporary gift card entry first, saved credit
            // cards next, the temporary credit card entry last.
            addTemporaryGiftCard();
            for (int i = 0; i < listCreditCard.size(); i++) {
                PaymentBothCardModel paymentBothCardModel = new PaymentBothCardModel();
                paymentBothCardModel.setCreditCard(true);
                paymentBothCardModel.setCcModel(listCreditCard.get(i));
                listBothCard.add(paymentBothCardModel);
            }
            addTemporaryCreditCard();
        } else {
            addTemporaryGiftCard();
            addTemporaryCreditCard();
        }
        setRecyclerCardView();
    }

    private void setGuestPaymentCards() {
        addTemporaryGiftCard();
        addTemporaryCreditCard();
        setRecyclerCardView();
    }

    private void setRecyclerCardView() {
        // The adapter is created once; later rebuilds hand it the refreshed list.
        if (mPaymentAdapter == null) {
            mPaymentAdapter = new PaymentRecycleAdapter(getContext(), listBothCard, this);
        } else {
            mPaymentAdapter.setmAryListBothCards(listBothCard);
        }
        setPaymentModeView();
        if (listBothCard.size() > 0) {
            if (!TextUtils.isEmpty(newlyAddedCardNumber)) {
                // A newly added card wins over the plain first-card highlight and is also marked
                // selected; with a split gift card the earlier gift card selection is restored as
                // well.
                newlyAddedCardPosition = getNewlyAddedCardPosition(newlyAddedCardNumber);
                listBothCard.get(newlyAddedCardPosition).setHighlighted(true);
                listBothCard.get(newlyAddedCardPosition).setSelected(true);
                if (splitGiftCard) {
                    checkIsGiftCardSelected();
                }
            } else if (splitGiftCard) {
                checkIsGiftCardSelected();
            } else {
                listBothCard.get(0).setHighlighted(true);
            }

            // The first time cards exist the adapter is attached and the newly added card state is
            // left as it is; only on later refreshes does the list scroll, set the default card,
            // and clear that state so the next rebuild does not select the same card again.
            if (mRecyclerView.getAdapter() == null) {
                setAdapter();
            } else {
                mPaymentAdapter.notifyDataSetChanged();
                // newlyAddedCardPosition is 0 when no card was just added, so the list scrolls
                // back to the top.
                mLayoutManager.smoothScrollToPosition(mRecyclerView, null, newlyAddedCardPosition);
                setDefault(mNewCard, newlyAddedCardPosition);
                newlyAddedCardPosition = 0;
                newlyAddedCardNumber = null;
            }
            // Saved cards stay hidden while pay at restaurant is shown.
            if (!showRestaurantPay) {
                savedCardsContainer.setVisibility(View.VISIBLE);
            } else {
                savedCardsContainer.setVisibility(View.GONE);
            }
        } else {
            savedCardsContainer.setVisibility(View.GONE);
            // With no cards at all, the default is set to the empty "no default" marker at
            // position 0.
            setDefault(mNoDefaultCard, 0);
        }
    }

    private int getNewlyAddedCardPosition(String newlyAddedCardNumber) {
        for (int i = 0; i < listBothCard.size(); i++) {
            if (listBothCard.get(i).isCreditCard()) {
                String paymentCardToken = listBothCard.get(i).getCcModel().getPaymentCardToken();
                // compare with the token of the most recently added card
                if (paymentCardToken.equalsIgnoreCase(mNewAddedCardToken.get(mNewAddedCardToken.size() - 1))) {
                    return i;
                }
            }
            // Gift cards are matched by exact number, credit cards by token ignoring case.
            if (listBothCard.get(i).isGiftCard()) {
                String giftCardNumber = listBothCard.get(i).getGcModel().getGiftCardNumber();
                if (newlyAddedCardNumber.equals(giftCardNumber)) {
                    return i;
                }
            }
        }
        // No match falls back to index 0, so the first card in the list is then highlighted and
        // selected as if it were the new one.
        return 0;
    }

    /**
     * Restores the gift card chosen before the list was rebuilt; it is highlighted only at index
     * 0, and nothing happens if no gift card was selected or it is no longer listed.
     */
    private void checkIsGiftCardSelected() {
        if (mSelectedGiftCard != null) {
            for (int i = 0; i < listBothCard.size(); i++) {
                if (listBothCard.get(i).isGiftCard()) {
                    String giftCardNumber = listBothCard.get(i).getGcModel().getGiftCardNumber();
                    if (mSelectedGiftCard.getGiftCardNumber().equals(giftCardNumber)) {
                        listBothCard.get(i).setSelected(true);
                        if (i == 0) {
                            listBothCard.get(i).setHighlighted(true);
                        }
                        checkCardDetails(i);
                        return;
                    }
                }
            }
        }
    }
}
