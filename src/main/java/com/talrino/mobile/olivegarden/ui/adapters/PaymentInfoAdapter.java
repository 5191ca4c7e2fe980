/*
 * Shows the payments applied to an order and reports amounts to a parent through
 * PartialAmountCallbacks. The constructor sums the tips of all payments first, sizes the list from
 * that sum, and then clears the parent's total. Binding a payment row formats its label and a
 * negative amount and adds the amount to the parent's total once per position. Binding the tip row
 * passes the tip sum on and shows that row only when the adapter was built for payment selection.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

/**
 * Lists the payments applied to an order, plus one extra last row for the summed tip when that sum
 * is above zero. Each payment row reports its amount to the callback when first bound.
 */
public class PaymentInfoAdapter extends RecyclerView.Adapter<PaymentInfoAdapter.PaymentInfoViewHolder> {
    private Context mContext;
    private List<PaymentInfoModel> paymentInfoModelList;
    /**
     * Sum of getTipAmount over every payment, fixed at construction. A value above zero adds the
     * extra tip row.
     */
    private float previouslyAppliedTip;
    private PartialAmountCallbacks mCallback;
    /**
     * Computed once in the constructor, so later changes to the payment list do not change the
     * count.
     */
    private int itemCount;
    private boolean isFromSelectPayment = false;
    /**
     * Records which payment positions have already reported their amount. Rebinding after
     * scrolling would otherwise add the same payment to the parent's total again.
     */
    private final SparseBooleanArray reportedPositions = new SparseBooleanArray();

    public PaymentInfoAdapter(Context context, List<PaymentInfoModel> paymentInfoModels, PartialAmountCallbacks callbacks, boolean isSelectedPayment) {
        this.mContext = context;
        this.paymentInfoModelList = paymentInfoModels;
        this.isFromSelectPayment = isSelectedPayment;
        // The tip sum has to be computed before the count, because getPaymentItemCount reads it.
        previouslyAppliedTip = getPreviouslyAppliedTip();
        itemCount = getPaymentItemCount();
        this.mCallback = callbacks;
        // Resets the parent's running total, because bound rows add their amounts to it.
        if (mCallback != null) {
            mCallback.clear();
        }
    }

    /**
     * @return item count. If previously gratuity amount added then have to add one extra item count into count.
     */
    private int getPaymentItemCount() {
        int count = paymentInfoModelList.size();
        // For example, two payments with tips 1.50 and 2.00 give a sum of 3.50 and a count of 3.
        if (previouslyAppliedTip > 0) {
            count = count + 1;
        }
        return count;
    }

    /**
     * Get previously gratuity applied amount from the order
     * @return sum of the tip amount.
     */
    private float getPreviouslyAppliedTip() {
        float total = 0.0f;
        if (paymentInfoModelList != null && paymentInfoModelList.size() > 0) {
            for (int i = 0; i < paymentInfoModelList.size(); i++) {
                total += paymentInfoModelList.get(i).getTipAmount();
            }
        }
        return total;
    }

    @NonNull
    @Override
    public PaymentInfoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_info_item_view, viewGroup, false);
        return new PaymentInfoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentInfoViewHolder holder, int position) {
        String paymentType = "";
        String paymentPrice = "";
        // When a tip row exists, the count is the list size plus one, so this index equals the
        // list size and falls just past the last payment.
        int tipPosition = itemCount - 1;
        if (previouslyAppliedTip > 0 && tipPosition == position) {
            // Outside payment selection the tip row is hidden with GONE and keeps empty texts, but
            // the tip is still reported below.
            if (isFromSelectPayment) {
                paymentType = mContext.getString(R.string.prev_gratuity);
                String totalAmount = String.format("%.2f", previouslyAppliedTip);
                paymentPrice = CommonUtils.getAmountFormatInDollars(totalAmount);
                holder.listItemView.setVisibility(View.VISIBLE);
            } else {
                holder.listItemView.setVisibility(View.GONE);
            }
            if (mCallback != null) {
                // Unlike payment amounts, the tip is reported again on every bind of this row.
                mCallback.previouslyAppliedTip(previouslyAppliedTip);
            }
        } else {
            PaymentInfoModel infoModel = paymentInfoModelList.get(position);
            // Types are matched ignoring case. An unmatched type leaves the label empty, but the
            // amount is still shown.
            if (infoModel.getType().equalsIgnoreCase("cash")) {
                paymentType = mContext.getString(R.string.cash_payment);
            } else if (infoModel.getType().equalsIgnoreCase("creditCard")) {
                String cardNumStr = getPaymentCardNumber(infoModel.getCardInfo());
                String displayCardNum = "****" + cardNumStr;
                // Builds the card label from the card type, a space, four asterisks and the token
                // or number. For example, type "Visa" and token "1234" give "Visa ****1234".
                // Without card info, only the asterisks and number remain.
                paymentType = (infoModel.getCardInfo() != null ? infoModel.getCardInfo().getType() + " " : "") + displayCardNum;
            } else if (infoModel.getType().equalsIgnoreCase("giftCard")) {
                String cardNumStr = getPaymentCardNumber(infoModel.getCardInfo());
                String displayCardNum = "****" + cardNumStr;
                paymentType = (infoModel.getCardInfo() != null ? infoModel.getCardInfo().getType() + " " : "") + displayCardNum;
            }
            // The amount is rounded to two decimals before dollar formatting and then marked with
            // a leading minus. For example, 12.5 becomes "12.50" before formatting.
            String totalAmount = String.format("%.2f", infoModel.getAmount());
            paymentPrice = "-" + CommonUtils.getAmountFormatInDollars(totalAmount);
            holder.listItemView.setVisibility(View.VISIBLE);
            // The amount is only added when a callback exists and this position has not reported
            // before.
            if (mCallback != null && !reportedPositions.get(position)) {
                reportedPositions.put(position, true);
                mCallback.addAmountToTotal(infoModel.getAmount());
            }
        }
        holder.paymentTypeTextView.setText(paymentType);
        holder.paymentPriceTextView.setText(paymentPrice);
        if (isFromSelectPayment) {
            holder.dividerDottedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the divider's space in the layout, so rows keep the same height in
            // both modes.
            holder.dividerDottedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param cardInfoModel card info to read the number from
     * @return payment token, or the card number if no token is available
     */
    private String getPaymentCardNumber(CardInfoModel cardInfoModel) {
        String cardNumStr = "";
        if (cardInfoModel != null) {
            // A non-empty payment token is preferred. The card number is used only when the token
            // is null or empty, and an empty string is returned when neither is available or there
            // is no card info.
            if (!CommonUtils.isEmptyTextOrNull(cardInfoModel.getPaymentToken())) {
                cardNumStr = cardInfoModel.getPaymentToken();
            } else if (!CommonUtils.isEmptyTextOrNull(cardInfoModel.getCardNumber())) {
                cardNumStr = cardInfoModel.getCardNumber();
            }
        }
        return cardNumStr;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public class PaymentInfoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root row view, hidden or shown per bind for the tip row.
         */
        private LinearLayout listItemView;
        private TextView paymentTypeTextView;
        private TextView paymentPriceTextView;
        private View dividerDottedView;

        public PaymentInfoViewHolder(View v) {
            super(v);
            listItemView = v.findViewById(R.id.list_item);
            paymentTypeTextView = v.findViewById(R.id.payment_info_type_item);
            paymentPriceTextView = v.findViewById(R.id.payment_info_price_item);
            dividerDottedView = v.findViewById(R.id.divider_dotted);
        }

    }

    /*
     * Interface for communication with parent view
     */
    public interface PartialAmountCallbacks {
        /**
         * Called at most once per payment position with that payment's amount.
         */
        void addAmountToTotal(double amount);

        void previouslyAppliedTip(double tip);

        /**
         * Called from the constructor before any row reports an amount.
         */
        void clear();
    }
}
