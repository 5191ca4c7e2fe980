/*
 * Supplies the pages of a ViewPager on the payment screen, one page per PaymentBothCardModel in
 * the list given to the constructor. instantiateItem inflates a page and wires its three option
 * rows (add credit card, add gift card, pay at restaurant) to calls on the owning
 * PaymentInfoFragment. It then hands the page's PaymentHolder to updateUiBasedOnPosition, which
 * shows the gift card, default or credit card panel for that position. The show flags and
 * mobilePay are fixed at construction and decide which options are visible and clickable. A
 * selection is shown per page by a check image and a green border on the chosen row, with the
 * other rows reset to a white border.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

/**
 * This class provides adapter data for the payment screen.
 *
 */
public class PaymentPagerAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Held as passed, so getCount and updateUiBasedOnPosition read its current contents;
     * PagerAdapter expects notifyDataSetChanged after the list changes.
     */
    private List<PaymentBothCardModel> mAryListBothCards;
    /**
     * Stays null when the constructor gets a null context, and instantiateItem inflates through it
     * without a check.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * On default pages these three flags are tested in the order both, online, restaurant, and
     * only the first true one is applied.
     */
    private boolean mshowRestaurantPay = false;
    private boolean mshowPayOnline = false;
    private boolean mshowBothPay = false;
    /**
     * Receives every option tap: credit card, gift card reCAPTCHA, pay at restaurant and the
     * deselect path.
     */
    private PaymentInfoFragment mPaymentInfoFrag;
    /**
     * When true, instantiateItem hides the pay at restaurant row before updateUiBasedOnPosition
     * runs.
     */
    private boolean mobilePay = false;

    /**
     * Initialize the adapter
     *
     * @param context                     - context
     * @param listBothCard                - payment card model list
     * @param showPayOnline               - show pay online or not
     * @param showRestaurantPay           - show pay at restaurant or not
     * @param showBothPay                 - show both payment option or not
     * @param mobilePay                   - hides the pay at restaurant option when true
     * @param paymentInfoFragmentClassRef - instance of payment info fragment
     */
    public PaymentPagerAdapter(Context context,
                               List<PaymentBothCardModel> listBothCard,
                               boolean showPayOnline,
                               boolean showRestaurantPay, boolean showBothPay, boolean mobilePay,
                               PaymentInfoFragment paymentInfoFragmentClassRef) {
        this.mContext = context;
        this.mAryListBothCards = listBothCard;
        this.mshowRestaurantPay = showRestaurantPay;
        this.mshowPayOnline = showPayOnline;
        this.mshowBothPay = showBothPay;
        this.mPaymentInfoFrag = paymentInfoFragmentClassRef;
        this.mobilePay = mobilePay;

        if (context != null) {
            this.mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }


    @Override
    public int getCount() {
        return mAryListBothCards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so this compares
        // identities; the cast needs the root of inflator_scroll_payment to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new holder per page, captured by the click listeners below so each page changes only
        // its own rows.
        final PaymentHolder viewHolder = new PaymentHolder();
        View pageView = null;

        // Inflated with attachToRoot false because the page is added to the container explicitly
        // at the end of this method.
        pageView = mLayoutInflater.inflate(R.layout.inflator_scroll_payment,
                container, false);

        viewHolder.llDefault = (RelativeLayout) pageView
                .findViewById(R.id.ll_show_default);
        viewHolder.llCreditCard = (LinearLayout) pageView
                .findViewById(R.id.ll_show_creditcard);
        viewHolder.llGiftCard = (LinearLayout) pageView
                .findViewById(R.id.ll_show_giftcard);

        viewHolder.llAddCreditCard = (LinearLayout) pageView
                .findViewById(R.id.ll_credit_card);
        viewHolder.llAddGiftCard = (LinearLayout) pageView
                .findViewById(R.id.ll_giftcard);
        viewHolder.llPayAtRest = (LinearLayout) pageView
                .findViewById(R.id.ll_pay_at_rest);

        // Spoken text for accessibility services: the visible label plus a hint on what a double
        // tap does.
        viewHolder.llAddGiftCard.setContentDescription(mContext.getString(R.string.mobile_pay_add_gc_text) + ". Double tap here to add a gift card as payment method");

        viewHolder.llAddCreditCard.setContentDescription(mContext.getString(R.string.add_credit_card) + ". Double tap here to add a credit card as payment method");

        viewHolder.llPayAtRest.setContentDescription(mContext.getString(R.string.pay_at_restaurant) + ". Double tap here to pay at restaurant");
        // A later default-page pass in updateUiBasedOnPosition sets this row VISIBLE again when
        // mshowBothPay or mshowRestaurantPay is the branch taken.
        if (mobilePay) {
            viewHolder.llPayAtRest.setVisibility(View.GONE);
        }

        viewHolder.imgSelectCC = (ImageView) pageView.findViewById(R.id.img_cc_selected);
        viewHolder.imgSelectGC = (ImageView) pageView.findViewById(R.id.img_gc_selected);
        viewHolder.imgSelectPay = (ImageView) pageView.findViewById(R.id.img_pay_rest_selected);

        viewHolder.imgCCDetails = (ImageView) pageView.findViewById(R.id.img_cardbg);
        viewHolder.ccZip = (TextView) pageView.findViewById(R.id.number);
        viewHolder.ccName = (TextView) pageView.findViewById(R.id.name_on_card);
        viewHolder.ccCardNo = (TextView) pageView
                .findViewById(R.id.card_number);
        viewHolder.ccExpDate = (TextView) pageView
                .findViewById(R.id.card_exp_date);

        viewHolder.cardNumber = (TextView) pageView
                .findViewById(R.id.gc_card_number);
        viewHolder.cardAmount = (TextView) pageView.findViewById(R.id.amount);
        viewHolder.cardName = (TextView) pageView.findViewById(R.id.card_name);

        viewHolder.vDefaultGc = pageView.findViewById(R.id.view_default_giftcard);
        viewHolder.vDefaultCC = pageView.findViewById(R.id.view_default_creditcard);
        viewHolder.vDefaultPayAtRest = pageView.findViewById(R.id.view_default_payatrest);
        viewHolder.vLayoutGc = pageView.findViewById(R.id.view_gclayout);
        viewHolder.vLayoutCC = pageView.findViewById(R.id.view_cclayout);

        // Marks credit card as the only selected option on this page, then lets the fragment start
        // adding a card.
        viewHolder.llAddCreditCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewHolder.imgSelectCC.setVisibility(View.VISIBLE);
                viewHolder.imgSelectGC.setVisibility(View.GONE);
                viewHolder.imgSelectPay.setVisibility(View.GONE);

                viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_green);
                viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
                viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
                mPaymentInfoFrag.addCreditCard();
            }
        });

        // Same selection pattern as the credit card row, but the fragment opens the gift card
        // reCAPTCHA step.
        viewHolder.llAddGiftCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                viewHolder.imgSelectCC.setVisibility(View.GONE);
                viewHolder.imgSelectGC.setVisibility(View.VISIBLE);
                viewHolder.imgSelectPay.setVisibility(View.GONE);

                viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
                viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_green);
                viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);

                mPaymentInfoFrag.openGiftCardReCaptcha();
            }
        });

        viewHolder.llPayAtRest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping an already selected "pay at restaurant" option deselects it
                if (viewHolder.imgSelectPay.getVisibility() == View.VISIBLE) {
                    // Deselect path: every check image is hidden and every row gets the white
                    // border, so no option is left selected.
                    viewHolder.imgSelectCC.setVisibility(View.GONE);
                    viewHolder.imgSelectGC.setVisibility(View.GONE);
                    viewHolder.imgSelectPay.setVisibility(View.GONE);

                    viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);

                    // Returns the fragment to a state with no payment chosen: tax view hidden and
                    // the pay button disabled.
                    mPaymentInfoFrag.setTipClickTrue();
                    mPaymentInfoFrag.setResetAdapter(false);
                    mPaymentInfoFrag.getmTaxView().setVisibility(View.GONE);
                    mPaymentInfoFrag.disableButton(mPaymentInfoFrag.getTvPay());
                } else {
                    // Select path: only the pay at restaurant check is shown and only its row gets
                    // the green border.
                    viewHolder.imgSelectCC.setVisibility(View.GONE);
                    viewHolder.imgSelectGC.setVisibility(View.GONE);
                    viewHolder.imgSelectPay.setVisibility(View.VISIBLE);

                    viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_green);

                    // The reset flag is set before payAtRest so the fragment can read it during
                    // that call.
                    mPaymentInfoFrag.setResetAdapter(true);
                    mPaymentInfoFrag.payAtRest();
                }
            }
        });

        // Runs after the listeners are attached so the panel and clickable states for this
        // position are set on the finished page.
        updateUiBasedOnPosition(viewHolder, position);

        // Applied after updateUiBasedOnPosition, so it overrides any clickable true set there for
        // the gift card and pay at restaurant rows and shows their cover views.
        if (mPaymentInfoFrag != null && mPaymentInfoFrag.isGiftCardDisable()) {
            viewHolder.llPayAtRest.setClickable(false);
            viewHolder.llAddGiftCard.setClickable(false);

            viewHolder.vDefaultGc.setVisibility(View.VISIBLE);
            viewHolder.vDefaultPayAtRest.setVisibility(View.VISIBLE);
        }

        // PagerAdapter requires the page to be added to the container here; destroyItem removes
        // the same view.
        container.addView(pageView);
        return pageView;
    }

    private void addCreditGiftClickFalse(PaymentHolder viewHolder) {
        viewHolder.llAddCreditCard.setClickable(false);
        viewHolder.llAddGiftCard.setClickable(false);

        viewHolder.vDefaultGc.setVisibility(View.VISIBLE);
        viewHolder.vDefaultCC.setVisibility(View.VISIBLE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView from instantiateItem; the same LinearLayout cast rule as
        // isViewFromObject applies.
        container.removeView((LinearLayout) object);
    }

    /**
     * This method updates UI based on the payment card at the given position.
     *
     * @param viewHolder - holds the object of ui items presents in view pager
     * @param position   - pager current position
     */
    public void updateUiBasedOnPosition(PaymentHolder viewHolder, int position) {

        if (viewHolder == null)
            viewHolder = new PaymentHolder();

        // Read once per call from CommonUtils and used only in the credit card branch.
        boolean isFullAVS = false;

        isFullAVS = CommonUtils.isFullAVSEnabled(mContext);

        // Branches are tried in order gift card, default, credit card; a model that matches none
        // leaves all panels as inflated.
        if (mAryListBothCards.get(position).isGiftCard()) {
            viewHolder.llDefault.setVisibility(View.GONE);
            viewHolder.llCreditCard.setVisibility(View.GONE);
            viewHolder.llGiftCard.setVisibility(View.VISIBLE);

            String cardNumber = mAryListBothCards.get(position)
                    .getGcModel().getGiftCardNumber();

            // Show only the last four digits of the gift card number
            if (!CommonUtils.isEmptyTextOrNull(cardNumber)) {
                // Keeps the last four characters, for example "6035123456789012" becomes "9012";
                // an empty or null number leaves the text view unchanged.
                cardNumber = cardNumber.substring(cardNumber.length() - 4);
                viewHolder.cardNumber.setText(cardNumber);
            }

            float credits = mAryListBothCards.get(position)
                    .getGcModel().getGiftCardBalance();

            // A positive balance is shown with two decimals, for example 12.5 becomes "$12.50";
            // zero or a negative balance hides the amount view instead.
            if (credits > 0) {
                String credit = "$" + String.format("%.2f", credits);
                viewHolder.cardAmount.setText(credit);
            } else {
                viewHolder.cardAmount.setVisibility(View.GONE);
            }

            String cardName = mAryListBothCards.get(position)
                    .getGcModel().getGiftCardName();
            viewHolder.cardName.setText(cardName);

        } else if (mAryListBothCards.get(position).isDefault()) {
            // Default page: shows the option rows, then the first true show flag sets which rows
            // are clickable and which cover views are visible; with no flag true those states stay
            // as inflated.
            viewHolder.llDefault.setVisibility(View.VISIBLE);
            viewHolder.llCreditCard.setVisibility(View.GONE);
            viewHolder.llGiftCard.setVisibility(View.GONE);

            if (mshowBothPay) {
                // Both allowed: all three rows clickable and visible, and every cover view hidden.
                viewHolder.llAddCreditCard.setClickable(true);
                viewHolder.llAddGiftCard.setClickable(true);
                viewHolder.llPayAtRest.setClickable(true);

                viewHolder.llPayAtRest.setVisibility(View.VISIBLE);
                viewHolder.vDefaultPayAtRest.setVisibility(View.GONE);
                viewHolder.vDefaultGc.setVisibility(View.GONE);
                viewHolder.vDefaultCC.setVisibility(View.GONE);

            } else if (mshowPayOnline) {
                // Online only: the card rows stay usable while the pay at restaurant row is hidden
                // and made unclickable.
                viewHolder.llAddCreditCard.setClickable(true);
                viewHolder.llAddGiftCard.setClickable(true);
                viewHolder.llPayAtRest.setClickable(false);

                viewHolder.llPayAtRest.setVisibility(View.GONE);
                viewHolder.vDefaultPayAtRest.setVisibility(View.GONE);
                viewHolder.vDefaultGc.setVisibility(View.GONE);
                viewHolder.vDefaultCC.setVisibility(View.GONE);

            } else if (mshowRestaurantPay) {
                // Restaurant only: the card rows are made unclickable and their cover views shown,
                // leaving pay at restaurant as the usable option.
                viewHolder.llAddCreditCard.setClickable(false);
                viewHolder.llAddGiftCard.setClickable(false);
                viewHolder.llPayAtRest.setClickable(true);

                viewHolder.llPayAtRest.setVisibility(View.VISIBLE);
                viewHolder.vDefaultPayAtRest.setVisibility(View.GONE);
                viewHolder.vDefaultGc.setVisibility(View.VISIBLE);
                viewHolder.vDefaultCC.setVisibility(View.VISIBLE);
            }
        } else if (mAryListBothCards.get(position).isCreditCard()) {
            viewHolder.llDefault.setVisibility(View.GONE);
            viewHolder.llCreditCard.setVisibility(View.VISIBLE);
            viewHolder.llGiftCard.setVisibility(View.GONE);

            // With full AVS on, the vLayoutCC view is hidden only when address line one, city and
            // country are all non-null, and shown if any is null; with AVS off it keeps its
            // inflated visibility.
            if (isFullAVS) {

                String addressOne = mAryListBothCards.get(position).getCcModel().getBillingAddress().getAddress1();
                mAryListBothCards.get(position).getCcModel().getBillingAddress().getAddress2();
                String city = mAryListBothCards.get(position).getCcModel().getBillingAddress().getCity();
                String country = mAryListBothCards.get(position).getCcModel().getBillingAddress().getCountry();

                if (addressOne != null &&
                        city != null &&
                        country != null) {
                    viewHolder.vLayoutCC.setVisibility(View.GONE);
                } else {
                    viewHolder.vLayoutCC.setVisibility(View.VISIBLE);
                }
            }

            // Card type is matched case-insensitively, first against string resources and then the
            // literal "DISCOVER"; any other type gets the default card image.
            if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase(mContext.getString(R.string.cap__visa))) {
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.visa_card);
            } else if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase(mContext.getString(R.string.cap__amex))) {
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.amex_card);
            } else if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase(mContext.getString(R.string.cap__mastercard))) {
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.master_card);
            } else if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase("DISCOVER")) {
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.discover_card);
            } else {
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.card_default);
            }

            // The ccZip view shows the billing zip, not a card number.
            viewHolder.ccZip.setText(mAryListBothCards.get(position).getCcModel()
                    .getBillingAddress().getZip());

            viewHolder.ccName.setText(mAryListBothCards.get(position).getCcModel().getNameOnCard());
            viewHolder.ccCardNo.setText(mAryListBothCards.get(position).getCcModel().getCardAlias());
            // Month and year are joined with a slash as returned by the model, with no padding or
            // reformatting.
            String expiryDate = mAryListBothCards.get(position).getCcModel().getExpirationMonth()
                    + "/"
                    + mAryListBothCards.get(position).getCcModel().getExpirationYear();
            viewHolder.ccExpDate.setText(expiryDate);
        }
    }


    /**
     * Holder class for add credit card, show payment details(credit card and
     * gift card) .
     */
    public static class PaymentHolder {
        RelativeLayout llDefault;
        LinearLayout llCreditCard;
        LinearLayout llGiftCard;

        TextView ccZip, ccName, ccCardNo, ccExpDate;
        TextView cardNumber, cardAmount, cardName;

        LinearLayout llAddCreditCard;
        LinearLayout llAddGiftCard;
        LinearLayout llPayAtRest;
        ImageView imgSelectCC;
        ImageView imgSelectGC;
        ImageView imgSelectPay;
        ImageView imgCCDetails;
        /**
         * The vDefault views are covers shown over an option to mark it unavailable, paired with
         * setClickable false on that row.
         */
        View vDefaultGc;
        View vDefaultCC;
        View vDefaultPayAtRest;
        View vLayoutCC;
        View vLayoutGc;
    }
}
