/*
 * Shows the price summary and the payment methods of a placed order. init must be called first: it
 * inflates the summary layout, looks up its views and stores the context that later string lookups
 * and inflation use. setLoggedIn gates the loyalty line. setPaymentDetails fills the discount, bag
 * fee, subtotal, tax, tip and total rows, then scans the order's payment entries into the payAt
 * and payWith flags and amount fields, and calls setPaymentInfo to inflate one block with a row
 * for each flagged method. The flags and amounts are instance fields that are set to true or
 * overwritten but not cleared, so values from one setPaymentDetails call carry over to a later
 * call on the same widget.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * PaymentDetailsWidget Class - used in order details screen to show payment details
 */
public class PaymentDetailsWidget extends LinearLayout {

    //Widget Variables
    private CustomTextView couponPrice;
    private CustomTextView subTotalPrice;
    private CustomTextView taxPrice;
    private CustomTextView totalPrice;
    private CustomTextView tipPrice;
    private CustomTextView estimatedPoints;
    private CustomTextView totalLabel;
    /**
     * Amounts and labels captured for each payment type while setPaymentDetails scans the payment
     * entries, and read afterwards by setPaymentInfo; each Double stays null until an entry of its
     * type has been seen.
     */
    private Double giftCardAmount;
    private String giftCardNumber;
    private Double creditCardAmount;
    private String creditCardType;
    private Double payAtRestaurantAmount; // Estimated Amount
    private String creditCardNumber;
    private LinearLayout paymentInfoContainer;
    private Double payWithPayPalAmount;
    private String payPalPaymentEmail;
    private Double payWithGooglePayAmount;
    private String mPaymentWalletType;
    private RelativeLayout orderSummaryCouponLayout;
    private LinearLayout estimatedPointsLayout;
    private CustomTextView baggingFeeText;
    private RelativeLayout baggingFeeLayout;

    Context context;
    /**
     * Read only by setPaymentDetails, so setLoggedIn must be called before it for the estimated
     * points row to appear.
     */
    boolean isLoggedIn = false;
    //Payment methods used by the order
    boolean payAtRestaurant = false;
    boolean payWithGC = false;
    boolean payWithCC = false;
    boolean payWithPayPal = false;
    boolean payWithGooglePay = false;
    private View view;

    public PaymentDetailsWidget(Context context) {
        super(context);
    }

    public PaymentDetailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentDetailsWidget(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PaymentDetailsWidget(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the payment summary layout
     *
     * @return this widget
     */
    public PaymentDetailsWidget init(Context context) {
        // Clearing first makes a repeated init replace the summary instead of stacking a second
        // copy.
        removeAllViews();
        this.context = context;

        // Inflated with no root and then added explicitly below; every view lookup goes through
        // this inflated view.
        view = inflate(context, R.layout.paymentinfowidget, null);

        couponPrice = view.findViewById(R.id.couponPrice);
        subTotalPrice = view.findViewById(R.id.subTotalPrice);
        taxPrice = view.findViewById(R.id.taxPrice);
        tipPrice = view.findViewById(R.id.tipPrice);
        totalPrice = view.findViewById(R.id.totalPrice);
        totalLabel = view.findViewById(R.id.totalLabel);
        estimatedPointsLayout = view.findViewById(R.id.estimated_points_layout);
        estimatedPoints = view.findViewById(R.id.estimatedPoints);
        paymentInfoContainer = view.findViewById(R.id.paymentInfoContainer);
        orderSummaryCouponLayout = view.findViewById(R.id.order_summary_coupon_layout);
        baggingFeeText = view.findViewById(R.id.bagging_fee_txt);
        baggingFeeLayout = view.findViewById(R.id.bagg_fee_layout);

        addView(view);

        return this;
    }

    /**
     * Returns this so it can be chained after init.
     */
    public PaymentDetailsWidget setLoggedIn(boolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
        return this;
    }

    /**
     * Expects init to have run and orderDetails to carry a pricing summary and coupon info,
     * because both are dereferenced without checks. restaurantDetail may be null, which only hides
     * the points row. fragmentName is compared only when an in-store payment is present.
     */
    public void setPaymentDetails(OrderDetails orderDetails, RestaurantDetail restaurantDetail, String fragmentName) {

        // The row shows when there is a positive discount or a non-zero coupon amount. It defaults
        // to a minus sign followed by the formatted discount; a non-zero coupon amount replaces
        // that text with the formatted coupon amount, with no minus sign added.
        if (orderDetails.getPricingSummary().getDiscount() > 0 || orderDetails.getCouponInfo().getAmount() != 0.0f) {
            //Discount or Coupon amount
            String coupon = String.format("-%s", CommonUtils.formatUSAmount(orderDetails.getPricingSummary().getDiscount()));
            if (orderDetails.getCouponInfo().getAmount() != 0.0f)
                coupon = String.format(CommonUtils.formatUSAmount(orderDetails.getCouponInfo().getAmount()));
            orderSummaryCouponLayout.setVisibility(VISIBLE);
            couponPrice.setText(coupon);
        } else {
            orderSummaryCouponLayout.setVisibility(GONE);
        }

        //Bagging fee
        if (orderDetails.getPricingSummary().getBagFee() > 0) {
            baggingFeeLayout.setVisibility(VISIBLE);
            String bagFee = String.format(CommonUtils.formatUSAmount(orderDetails.getPricingSummary().getBagFee()));
            baggingFeeText.setText(bagFee);
        } else {
            baggingFeeLayout.setVisibility(GONE);
        }


        //Order summary
        float subTotal = orderDetails.getPricingSummary().getListPrice();
        // A list price of exactly 0 falls back to the pricing summary's price for the total
        // calculation.
        if (subTotal == 0.0f) {
            subTotal = orderDetails.getPricingSummary().getPrice();
        }
        float tip = orderDetails.getPricingSummary().getTip();
        float tax = orderDetails.getPricingSummary().getTax();
        float baggingFee = orderDetails.getPricingSummary().getBagFee();
        float total = subTotal + tip + tax + baggingFee;
        // The discount is subtracted only when there is no positive coupon amount. Example:
        // subtotal 20, tip 3, tax 1.6, bag fee 0.1 and discount 2 with no coupon give 22.7; with a
        // coupon of 5 the total is 24.7.
        if (orderDetails.getCouponInfo().getAmount() > 0) {
            total = subTotal + tip + tax + baggingFee;
        } else {
            total = subTotal + tip + tax + baggingFee - orderDetails.getPricingSummary().getDiscount();
        }

        // The subtotal row shows getSubTotalWithoutItemDiscount, not the subTotal value used for
        // the total above; tax and tip are shown as given.
        subTotalPrice.setText(CommonUtils.formatUSAmount(orderDetails.getSubTotalWithoutItemDiscount()));
        taxPrice.setText(CommonUtils.formatUSAmount(orderDetails.getPricingSummary().getTax()));
        tipPrice.setText(CommonUtils.formatUSAmount(orderDetails.getPricingSummary().getTip()));
        totalPrice.setText(CommonUtils.formatUSAmount(total));


        //Payment Details
        if (orderDetails.getPaymentInfo() != null && orderDetails.getPaymentInfo().size() > 0) {
            //Empties the Layout
            paymentInfoContainer.removeAllViews();

            //Gets all the payment details indicated on the order
            for (int i = 0; i < orderDetails.getPaymentInfo().size(); i++) {
                PaymentInfoModel paymentInfoModel = orderDetails.getPaymentInfo().get(i);
                // Entries without a type or card info are skipped. The type is matched
                // case-insensitively against string resources, the first matching branch wins, and
                // an entry that matches none changes nothing.
                if (paymentInfoModel != null && paymentInfoModel.getType() != null && paymentInfoModel.getCardInfo() != null) {
                    if (paymentInfoModel.getType().equalsIgnoreCase(context.getString(R.string.instorepayment))) {
                        payAtRestaurant = true;
                        // A later entry of the same type overwrites the stored amount, so only the
                        // last entry of each type is shown.
                        payAtRestaurantAmount = paymentInfoModel.getCardInfo().getAmount();
                    } else if (paymentInfoModel.getType().equalsIgnoreCase(context.getString(R.string.gift_card_type))) {
                        payWithGC = true;
                        //Gets only the Gift Card Number
                        if (!CommonUtils.isEmptyTextOrNull(paymentInfoModel.getCardInfo().getCardNumber())) {
                            // An empty card number keeps whatever gift card number was stored
                            // before.
                            giftCardNumber = paymentInfoModel.getCardInfo().getCardNumber();
                        }
                        giftCardAmount = getAmountWithTip(paymentInfoModel.getCardInfo());
                    } else if (paymentInfoModel.getType().equalsIgnoreCase(context.getString(R.string.creditcard))) {
                        payWithCC = true;
                        creditCardNumber = paymentInfoModel.getCardInfo().getCardNumber();

                        //Determines which credit card will be shown
                        if (paymentInfoModel.getCardInfo() != null) {
                            // The card's own type is mapped case-insensitively to the visa
                            // resource string, "MASTERCARD", "AMEX", "DISCOVER" or the default
                            // resource; setPaymentInfo chooses the logo by these same values.
                            if (paymentInfoModel.getCardInfo().getType().equalsIgnoreCase(context.getString(R.string.visa))) { //Visa
                                creditCardType = context.getString(R.string.visa);
                            } else if (paymentInfoModel.getCardInfo().getType().equalsIgnoreCase("MASTERCARD")) { // MasterCard
                                creditCardType = "MASTERCARD";
                            } else if (paymentInfoModel.getCardInfo().getType().equalsIgnoreCase("AMEX")) { //AMEX
                                creditCardType = "AMEX";
                            } else if (paymentInfoModel.getCardInfo().getType().equalsIgnoreCase("DISCOVER")) { // DISCOVER
                                creditCardType = "DISCOVER";
                            } else {
                                creditCardType = getContext().getString(R.string.default_credit_card);
                            }
                        }
                        creditCardAmount = getAmountWithTip(paymentInfoModel.getCardInfo());
                    } else if (paymentInfoModel.getType().equalsIgnoreCase(context.getString(R.string.paypal_type))) {
                        payWithPayPal = true;
                        payWithPayPalAmount = getAmountWithTip(paymentInfoModel.getCardInfo());
                        // A null user id becomes an empty string, which maskEmail turns into an
                        // empty label.
                        payPalPaymentEmail = paymentInfoModel.getCardInfo().getUserId() == null ? "" : paymentInfoModel.getCardInfo().getUserId();
                    } else if (paymentInfoModel.getType().equalsIgnoreCase(context.getString(R.string.googlePay_type))) {
                        payWithGooglePay = true;
                        payWithGooglePayAmount = getAmountWithTip(paymentInfoModel.getCardInfo());
                        // Kept so setPaymentInfo can choose the wallet logo.
                        mPaymentWalletType = paymentInfoModel.getCardInfo().getWalletType();
                    }
                }
            }
            // Runs after the loop because it reads the flags and amounts the loop has just set.
            setPaymentInfo(fragmentName);
        }

        //Estimated loyalty points
        if (restaurantDetail != null && restaurantDetail.isLoyaltyEnabled() && orderDetails.getEstimatedLoyaltyPoints() != 0 && isLoggedIn) {
            estimatedPointsLayout.setVisibility(View.VISIBLE);
            estimatedPoints.setText(String.format("%s %s",
                    context.getString(R.string.estimated_points),
                    orderDetails.getEstimatedLoyaltyPoints()));
        } else {
            estimatedPointsLayout.setVisibility(GONE);
        }

    }

    /**
     * Sets the payment information
     */
    /**
     * The card's amount plus its tip; a missing tip counts as 0.
     */
    private static double getAmountWithTip(CardInfoModel cardInfo) {
        // Example: amount 18.5 with tip 3 gives 21.5, and the same amount with a null tip gives
        // 18.5.
        return cardInfo.getAmount() + (cardInfo.getTipAmount() == null ? 0 : cardInfo.getTipAmount());
    }

    /**
     * Inflates a fresh payment block on each call and shows the section for every flag that is
     * set. Pay at restaurant sets the total label to estimatedtotal, but a gift card or credit
     * card section later sets it back to total, so a mixed order shows total.
     */
    private void setPaymentInfo(String fragmentName) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View payLayout = inflater.inflate(R.layout.paymentinfolayout, null, false);
        RelativeLayout payAtRestaurantContainer = payLayout.findViewById(R.id.payAtRestaurantContainer);
        TextView payAtRestaurantTv = payLayout.findViewById(R.id.payAtRestaurantTv);
        TextView payAtRestaurantAmountTv = payLayout.findViewById(R.id.payAtRestaurantAmount);

        RelativeLayout giftCardPayment = payLayout.findViewById(R.id.gift_card_payment);
        TextView paidByGiftCardTv = payLayout.findViewById(R.id.paidByGiftCardTv);
        TextView giftCardAmountTv = payLayout.findViewById(R.id.giftCardAmountTv);

        RelativeLayout creditCardPayment = payLayout.findViewById(R.id.credit_card_payment);
        ImageView creditCardLogo = payLayout.findViewById(R.id.creditCardLogo);
        TextView creditCardTv = payLayout.findViewById(R.id.paidByCreditCardTv);
        TextView creditCardAmountTv = payLayout.findViewById(R.id.creditCardAmountTv);

        RelativeLayout payPalPaymentLayout = payLayout.findViewById(R.id.payPalPaymentLayout);
        TextView paypalAmount = payLayout.findViewById(R.id.payPalAmountTv);
        TextView paypalEmail = payLayout.findViewById(R.id.paypal_email);

        RelativeLayout gPayPaymentLayout = payLayout.findViewById(R.id.gPayPaymentLayout);
        TextView gPayAmountTv = payLayout.findViewById(R.id.gPayAmountTv);
        ImageView gPayLogo = payLayout.findViewById(R.id.gPayLogo);

        if (payWithGooglePay) {
            gPayPaymentLayout.setVisibility(VISIBLE);
            gPayAmountTv.setText(CommonUtils.formatUSAmount(payWithGooglePayAmount));
            // The default logo stays unless the wallet type equals "ApplePay", ignoring case.
            if (!TextUtils.isEmpty(mPaymentWalletType) && mPaymentWalletType.equalsIgnoreCase("ApplePay")) {
                gPayLogo.setImageResource(R.drawable.ic_apple_pay_2);
            }
        }

        if (payWithPayPal) {
            payPalPaymentLayout.setVisibility(VISIBLE);
            paypalAmount.setText(CommonUtils.formatUSAmount(payWithPayPalAmount));
            // Shows the email masked by maskEmail rather than in full.
            paypalEmail.setText(maskEmail(payPalPaymentEmail));
        }

        if (payAtRestaurant) {
            payAtRestaurantContainer.setVisibility(VISIBLE);
            // The label changes only for that fragment name; anywhere else the layout's own text
            // stays.
            if (fragmentName.equalsIgnoreCase("OrderDetailFragment")) {
                payAtRestaurantTv.setText(R.string.paidatrestaurant);
            }
            totalLabel.setText(R.string.estimatedtotal);
            payAtRestaurantAmountTv.setText(CommonUtils.formatUSAmount(payAtRestaurantAmount));
        }
        if (payWithGC) {
            giftCardPayment.setVisibility(VISIBLE);
            totalLabel.setText(context.getString(R.string.total));
            paidByGiftCardTv.setText(String.format("%s %s", context.getString(R.string.gift_card), giftCardNumber));
            giftCardAmountTv.setText(CommonUtils.formatUSAmount(giftCardAmount));
        }
        if (payWithCC) {
            creditCardPayment.setVisibility(VISIBLE);
            // The logo is chosen from the normalized creditCardType, with the default logo for any
            // other value.
            if (creditCardType.equalsIgnoreCase(context.getString(R.string.visa))) {
                creditCardLogo.setImageResource(R.drawable.visa_logo);
            } else if (creditCardType.equalsIgnoreCase("MASTERCARD")) {
                creditCardLogo.setImageDrawable(getResources().getDrawable(R.drawable.master_card_logo));
            } else if (creditCardType.equalsIgnoreCase("AMEX")) {
                creditCardLogo.setImageDrawable(getResources().getDrawable(R.drawable.amex_logo));
            } else if (creditCardType.equalsIgnoreCase("DISCOVER")) {
                creditCardLogo.setImageDrawable(getResources().getDrawable(R.drawable.discover_logo));
            } else {
                creditCardLogo.setImageDrawable(getResources().getDrawable(R.drawable.card_default_logo));
            }
            totalLabel.setText(context.getString(R.string.total));
            // Produces the card type, the ending_in text and the stored card number, separated by
            // spaces.
            creditCardTv.setText(String.format("%s %s %s", creditCardType, context.getString(R.string.ending_in), creditCardNumber));
            creditCardAmountTv.setText(CommonUtils.formatUSAmount(creditCardAmount));
        }
        paymentInfoContainer.addView(payLayout);
    }

    public String maskEmail(String email) {
        if (TextUtils.isEmpty(email))
            return "";
        else
            return email.replaceAll("(?<=.{3}).(?=[^@]*?@)", "*");
    }

}
