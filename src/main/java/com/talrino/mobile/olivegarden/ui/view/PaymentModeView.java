/*
 * Drives the payment-method tiles of a payment screen. initView binds the tile layouts and their
 * overlay views, setUpView decides from availability flags which tiles show and accept taps, and
 * setClickListener wires each tile to the PaymentInfoFragment it is given. PayPal, Google Pay and
 * pay at restaurant act as toggles: selecting one sets its flag and clears the other two. Credit
 * card and gift card taps only highlight their tile and hand off to the fragment. Tiles are
 * highlighted by swapping their background between a green border and a white one. initView must
 * run first, and setClickListener must run before selectGooglePay or clearSelection, because both
 * call into the stored fragment.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;

public class PaymentModeView {

    /**
     * Used only to resolve the strings for the tile content descriptions in initView.
     */
    private final Context mContext;

    // selection state of the payment tiles
    private boolean isPayPalSelected = false;
    private boolean isGooglePaySelected = false;
    private boolean isPayAtRestSelected = false;
    /**
     * Created once in the constructor. Its fields stay null until initView, so every other method
     * that touches a tile depends on initView having run.
     */
    private PaymentHolder viewHolder;
    /**
     * Null until setClickListener stores it; selectGooglePay, clearSelection and the unselect
     * helpers dereference it.
     */
    private PaymentInfoFragment mPaymentInfoFrag;
    /**
     * Records whether enableGooglePayButton or disableGooglePayButton ran last; false until either
     * is called.
     */
    private boolean mGPayVisible;

    public PaymentModeView(Context context) {
        mContext = context;
        viewHolder = new PaymentHolder();
    }

    /**
     * Reports the recorded flag rather than querying the tile's current visibility.
     */
    public boolean ismGPayVisible() {
        return mGPayVisible;
    }

    public boolean isPayPalSelected() {
        return isPayPalSelected;
    }

    public boolean isGooglePaySelected() {
        return isGooglePaySelected;
    }

    public boolean isPayAtRestSelected() {
        return isPayAtRestSelected;
    }

    /**
     * Initializing all IDs with ViewHolder
     * */
    public void initView(View view) {


        // Linear Layout
        viewHolder.llAddCreditCard = view.findViewById(R.id.ll_credit_card);
        // The view passed in must contain all these ids, since the content-description calls below
        // dereference the looked-up layouts.
        viewHolder.llAddGiftCard = view.findViewById(R.id.ll_giftcard);
        viewHolder.llPayAtRest = view.findViewById(R.id.ll_pay_at_rest);
        viewHolder.llPayWithPayPal = view.findViewById(R.id.ll_pay_at_paypal);
        viewHolder.llPayWithGooglePay = view.findViewById(R.id.ll_pay_at_googlepay);

        // set content description for all tiles
        viewHolder.llAddGiftCard.setContentDescription(mContext.getString(R.string.mobile_pay_add_gc_text) + ". " + mContext.getString(R.string.add_gift_card_msg));
        // Each description joins the tile title and its explanatory message with ". ". The PayPal
        // and Google Pay tiles get no description here.
        viewHolder.llAddCreditCard.setContentDescription(mContext.getString(R.string.add_credit_card) + ". " + mContext.getString(R.string.add_credit_card_msg));
        viewHolder.llPayAtRest.setContentDescription(mContext.getString(R.string.pay_at_restaurant) + ". " + mContext.getString(R.string.pay_at_restaurant_msg));

        // default views
        viewHolder.vDefaultGc = view.findViewById(R.id.view_default_giftcard);
        // Overlay views that setUpView shows over a tile when that tile is made unavailable, and
        // hides otherwise.
        viewHolder.vDefaultCC = view.findViewById(R.id.view_default_creditcard);
        viewHolder.vDefaultPayAtRest = view.findViewById(R.id.view_default_payatrest);
    }

    /**
     * Render payment modes on screen
     *
     * @param isPayOnline if Yes, user can pay online
     * @param isPayRestaurant if yes, user can pay at restaurant
     * @param canPayAtRestaurantAndOnline if yes, user can pay atrestaurant as well as online
     * @param isPaypalVisible if yes, PayPal is enable to show
     * @param isGiftCardDisable if yes, giftcard is disable
     * */
    public void setUpView(boolean isPayOnline, boolean isPayRestaurant, boolean canPayAtRestaurantAndOnline, boolean isPaypalVisible, boolean isGiftCardDisable) {

        // Branches are tested in this order, so canPayAtRestaurantAndOnline wins over the other
        // two flags. If all three are false, no tile or overlay is touched here and each keeps its
        // previous state.
        if (canPayAtRestaurantAndOnline){
            //user can pay both

            //listener to credit card tile
            viewHolder.llAddCreditCard.setClickable(true);

            //listener to giftcard tile
            viewHolder.llAddGiftCard.setClickable(true);

            // enable pay at restaurant
            viewHolder.llPayAtRest.setClickable(true);
            viewHolder.llPayAtRest.setVisibility(View.VISIBLE);
            // All three overlays are hidden because every tile is usable in this mode.
            viewHolder.vDefaultPayAtRest.setVisibility(View.GONE);
            viewHolder.vDefaultGc.setVisibility(View.GONE);
            viewHolder.vDefaultCC.setVisibility(View.GONE);

        } else if (isPayOnline) {
            // user can pay online only

            //listener to credit card tile
            viewHolder.llAddCreditCard.setClickable(true);

            //listener to giftcard tile
            viewHolder.llAddGiftCard.setClickable(true);

            // hide pay at restaurant
            viewHolder.llPayAtRest.setClickable(false);
            // GONE takes the pay-at-restaurant tile out of the layout; its overlay is hidden as
            // well.
            viewHolder.llPayAtRest.setVisibility(View.GONE);
            viewHolder.vDefaultPayAtRest.setVisibility(View.GONE);
            viewHolder.vDefaultGc.setVisibility(View.GONE);
            viewHolder.vDefaultCC.setVisibility(View.GONE);

        } else if (isPayRestaurant){
            // user can pay at restaurant only

            //disable click listener on credit card tile
            viewHolder.llAddCreditCard.setClickable(false);

            // disable click listener on giftcard tile
            viewHolder.llAddGiftCard.setClickable(false);

            // enable pay at restaurant
            viewHolder.llPayAtRest.setClickable(true);
            viewHolder.llPayAtRest.setVisibility(View.VISIBLE);
            viewHolder.vDefaultPayAtRest.setVisibility(View.GONE);

            // Overlays cover the now non-clickable credit card and gift card tiles. For example,
            // isPayOnline=false with isPayRestaurant=true leaves only pay at restaurant tappable.
            viewHolder.vDefaultGc.setVisibility(View.VISIBLE);
            viewHolder.vDefaultCC.setVisibility(View.VISIBLE);
        }

        // paypal enable only when user is authorized
        if (isPaypalVisible){
            // The PayPal tile is only ever made VISIBLE here, never hidden. This needs both
            // isPaypalVisible and an authorized PayPalService singleton; otherwise the tile keeps
            // its current visibility.
            if (PayPalService.getInstance().ismAuthorized()){
                //enabled paypal
                viewHolder.llPayWithPayPal.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the branches, so it overrides them. For example, with
        // canPayAtRestaurantAndOnline and isGiftCardDisable both true, pay at restaurant stays
        // visible but becomes non-clickable with its overlay shown, and the gift card tile is
        // disabled too.
        if (isGiftCardDisable) {
            viewHolder.llPayAtRest.setClickable(false);
            viewHolder.llAddGiftCard.setClickable(false);
            viewHolder.vDefaultGc.setVisibility(View.VISIBLE);
            viewHolder.vDefaultPayAtRest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * set all type of payment's click listener
     * */
    public void setClickListener(final PaymentInfoFragment mPaymentInfoFrag) {

        // View.setOnClickListener makes a non-clickable view clickable again. Calling this after
        // setUpView therefore re-enables tiles that setUpView disabled, so setUpView has to follow
        // it for those tiles to stay disabled.
        this.mPaymentInfoFrag = mPaymentInfoFrag;
        // on click listener for Credit Card
        viewHolder.llAddCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Credit card is not a toggle: the tap highlights only this tile, leaves the three
                // selection flags unchanged and asks the fragment to add a card.
                viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_green);
                viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
                viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_white_vehicle);
                viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_white_vehicle);
                viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
                mPaymentInfoFrag.addCreditCard();
            }
        });

        // on click listener for Gift Card
        viewHolder.llAddGiftCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
                // Like credit card, the gift card tile has no selection flag; the tap highlights
                // it and calls openGiftCardReCaptcha on the fragment.
                viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_green);
                viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_white_vehicle);
                viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_white_vehicle);
                viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
                mPaymentInfoFrag.openGiftCardReCaptcha();
            }
        });

        // on click listener for Pay With Google Pay
        viewHolder.llPayWithGooglePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on an already-selected Google Pay tile deselects it; otherwise
                // selectGooglePay selects it.
                if (isGooglePaySelected) {
                    unSelectGooglePay();
                } else {
                    selectGooglePay();
                }
            }
        });

        // on click listener for Pay With Pay Pal
        viewHolder.llPayWithPayPal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPayPalSelected) {
                    unSelectPayPal();
                } else {
                    // Selecting PayPal mirrors selectGooglePay. It sets this flag and clears the
                    // other two, then prepares the fragment: tip click set, tax view hidden,
                    // adapter not reset, pay-at-restaurant amount hidden. Finally it highlights
                    // only this tile and calls payWithPaypal(true).
                    isPayPalSelected = true;
                    isPayAtRestSelected = false;
                    isGooglePaySelected = false;
                    mPaymentInfoFrag.setTipClickTrue();
                    mPaymentInfoFrag.getmTaxView().setVisibility(View.GONE);
                    mPaymentInfoFrag.setResetAdapter(false);
                    mPaymentInfoFrag.hidePayAtRestAmount();
                    viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_green);
                    mPaymentInfoFrag.payWithPaypal(true);
                }
            }
        });

        // on click listener for Pay At Restaurant
        viewHolder.llPayAtRest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPayAtRestSelected) {
                    unSelectPayAtRest();
                }
                else {
                    // Unlike the two wallets, this selection sets resetAdapter to true and calls
                    // payAtRest, and leaves the tax view and pay-at-restaurant amount alone.
                    isPayAtRestSelected = true;
                    isPayPalSelected = false;
                    isGooglePaySelected = false;
                    viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_white_vehicle);
                    viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_green);
                    mPaymentInfoFrag.setResetAdapter(true);
                    mPaymentInfoFrag.payAtRest();
                }
            }
        });
    }

    public void selectGooglePay() {
        // Can be called without a tap, but only after setClickListener has stored the fragment.
        // Clearing the PayPal and pay-at-restaurant flags leaves Google Pay as the only selected
        // toggle.
        isGooglePaySelected = true;
        isPayPalSelected = false;
        isPayAtRestSelected = false;
        mPaymentInfoFrag.setTipClickTrue();
        mPaymentInfoFrag.getmTaxView().setVisibility(View.GONE);
        mPaymentInfoFrag.setResetAdapter(false);
        mPaymentInfoFrag.hidePayAtRestAmount();
        viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_green);
        mPaymentInfoFrag.payWithGooglePay(true);
    }

    private void unSelectPayPal() {
        // Resets every tile to the white border, not only PayPal, then tells the fragment PayPal
        // is no longer chosen.
        isPayPalSelected = false;
        viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_white_vehicle);
        mPaymentInfoFrag.payWithPaypal(false);
    }

    private void unSelectGooglePay() {
        isGooglePaySelected = false;
        viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_white_vehicle);
        mPaymentInfoFrag.payWithGooglePay(false);
    }

    private void unSelectPayAtRest() {
        // Resets only the credit card, gift card and pay-at-restaurant borders. It then returns
        // the fragment to its non-restaurant state and disables the fragment's pay button through
        // disableButton(getTvPay()).
        isPayAtRestSelected = false;
        viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
        mPaymentInfoFrag.setTipClickTrue();
        mPaymentInfoFrag.setResetAdapter(false);
        mPaymentInfoFrag.getmTaxView().setVisibility(View.GONE);
        mPaymentInfoFrag.disableButton(mPaymentInfoFrag.getTvPay());
        mPaymentInfoFrag.hidePayAtRestAmount();
    }

    public void clearSelection(){
        // Runs all three deselect helpers whatever the current flags are. The fragment therefore
        // receives payWithPaypal(false) and payWithGooglePay(false), and its pay button is
        // disabled, even when nothing was selected.
        unSelectPayAtRest();
        unSelectPayPal();
        unSelectGooglePay();
    }

    public void clearSelectedUI(){
        // Only the borders are reset. The selection flags and the fragment are left as they are,
        // so isPayPalSelected and the other getters may still report true.
        viewHolder.llAddGiftCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llAddCreditCard.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithPayPal.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayAtRest.setBackgroundResource(R.drawable.border_white_vehicle);
        viewHolder.llPayWithGooglePay.setBackgroundResource(R.drawable.border_white_vehicle);
    }

    /**
     * Plain holder for the views bound by initView. Being a non-static inner class, each instance
     * is tied to its PaymentModeView.
     */
    public class PaymentHolder {
        LinearLayout llAddCreditCard;
        LinearLayout llAddGiftCard;
        LinearLayout llPayAtRest;
        LinearLayout llPayWithPayPal;
        LinearLayout llPayWithGooglePay;
        View vDefaultCC;
        View vDefaultGc;
        View vDefaultPayAtRest;
    }

    public void enableGooglePayButton() {
        mGPayVisible = true;
        // The only place the Google Pay tile is shown; setUpView never changes its visibility.
        viewHolder.llPayWithGooglePay.setVisibility(View.VISIBLE);
    }

    public void disableGooglePayButton() {
        mGPayVisible = false;
        // Hiding the tile does not reset isGooglePaySelected or notify the fragment.
        viewHolder.llPayWithGooglePay.setVisibility(View.GONE);
    }
}
