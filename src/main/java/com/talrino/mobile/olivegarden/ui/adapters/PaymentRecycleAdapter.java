/*
 * Binds a mixed list of gift-card and credit-card entries into a RecyclerView, where every row
 * inflates one layout holding both a gift-card section and a credit-card section and shows only
 * the section that matches the entry. settingCardView fills the visible section, colours and sizes
 * the credit-card text by card type, and shades the tapped frame when the entry is selected.
 * onBindViewHolder also dims rows that are not highlighted. A tap on a frame marks an unselected
 * entry selected and reports it through ViewPagerClickListener, or asks the listener to scroll to
 * an entry that is already selected. The clear methods reset selection flags on the shared models,
 * but only some of them call notifyDataSetChanged.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.interfaces.ViewPagerClickListener;
import com.talrino.mobile.olivegarden.ui.model.PaymentBothCardModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.List;

public class PaymentRecycleAdapter extends RecyclerView.Adapter<PaymentRecycleAdapter.PaymentHolder> {

    /**
     * Set only when the constructor receives a non-null context; onCreateViewHolder inflates every
     * row through it.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so selection flags changed here are changed on the caller's model
     * objects.
     */
    private List<PaymentBothCardModel> mAryListBothCards;
    private Context mContext;

    private ViewPagerClickListener viewPagerClickListener;

    /**
     * Swaps the backing list without notifying; the caller must refresh the adapter for the new
     * list to show.
     */
    public void setmAryListBothCards(List<PaymentBothCardModel> mAryListBothCards) {
        this.mAryListBothCards = mAryListBothCards;
    }

    public PaymentRecycleAdapter(Context context, List<PaymentBothCardModel> listBothCard, ViewPagerClickListener viewPagerClickListener) {
        this.mContext = context;
        this.mAryListBothCards = listBothCard;
        this.viewPagerClickListener = viewPagerClickListener;


        if (context != null) {
            mLayoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }
    }

    /**
     * Caches the views of both sections, so the id lookups run once per inflated row rather than
     * once per bind.
     */
    public static class PaymentHolder extends RecyclerView.ViewHolder {
        ImageView imgCCDetails;
        LinearLayout llCreditCard, llGiftCard;

        FrameLayout frameCreditCard, frameGiftCard;
        TextView ccName, ccCardNo, ccExpDate, ccZip, cardNumber, cardName, cardAmount, cardMask;
        LinearLayout mExpireDateLayout;
        TextView mastercardExpDate;

        View vLayoutGc, vLayoutCC;


        public PaymentHolder(View itemView) {
            super(itemView);
            llCreditCard = itemView.findViewById(R.id.ll_show_creditcard);
            llGiftCard = itemView.findViewById(R.id.ll_show_giftcard);
            frameCreditCard = itemView.findViewById(R.id.frameCreditCard);
            frameGiftCard = itemView.findViewById(R.id.frameGiftCard);


            //Credit Card
            imgCCDetails = itemView.findViewById(R.id.img_cardbg);
            ccZip = itemView.findViewById(R.id.number);
            ccName = itemView.findViewById(R.id.name_on_card);
            ccCardNo = itemView.findViewById(R.id.card_number);
            cardMask = itemView.findViewById(R.id.card_number_mask);
            ccExpDate = itemView.findViewById(R.id.card_exp_date);

            //Gift Card
            cardNumber = itemView.findViewById(R.id.gc_card_number);
            cardAmount = itemView.findViewById(R.id.amount);
            cardName = itemView.findViewById(R.id.card_name);


            vLayoutGc = itemView.findViewById(R.id.view_gclayout);
            vLayoutCC = itemView.findViewById(R.id.view_cclayout);


            mExpireDateLayout = itemView.findViewById(R.id.expire_date_layout);

            mastercardExpDate = itemView.findViewById(R.id.master_card_exp_date);
        }
    }


    /**
     * The gift-card flag is checked first, so an entry with both flags renders as a gift card. An
     * entry with neither flag leaves the row's views as a previous binding set them.
     */
    public void settingCardView(PaymentHolder viewHolder, final int position) {


        // Read once per bind and used only by the credit-card branch to decide whether vLayoutCC
        // is shown.
        boolean fullAvsEnable = CommonUtils.isFullAVSEnabled(mContext);


        if (mAryListBothCards.get(position).isGiftCard()) {

            viewHolder.llCreditCard.setVisibility(View.GONE);
            viewHolder.llGiftCard.setVisibility(View.VISIBLE);
            String cardNumber = mAryListBothCards.get(position).getGcModel().getGiftCardNumber();
            if (!CommonUtils.isEmptyTextOrNull(cardNumber)) {

                // Shows only the last four characters; for example "6006491234567890" becomes
                // "7890".
                String cardNumberPart = cardNumber.substring(cardNumber.length() - 4);
                viewHolder.cardNumber.setText(cardNumberPart);
            } else {
                // Holders are recycled, so an empty number must clear the text left by an earlier
                // binding.
                viewHolder.cardNumber.setText("");
            }


            float cardAmount = mAryListBothCards.get(position).getGcModel().getGiftCardBalance();
            // For example, a balance of 12.5f becomes "$12.50". A zero or negative balance hides
            // the label.
            if (cardAmount > 0.0) {
                String amount = "$" + String.format("%.2f", cardAmount);
                viewHolder.cardAmount.setText(amount);
                viewHolder.cardAmount.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cardAmount.setVisibility(View.GONE);
            }

            String cardName = mAryListBothCards.get(position).getGcModel().getGiftCardName();
            viewHolder.cardName.setText(cardName);
            // Selection shades only the gift-card frame, not the whole row.
            setSelectedBg(mAryListBothCards.get(position).isSelected(), viewHolder.frameGiftCard);

            // The listener captures this model and position at bind time, and it is replaced on
            // every rebind.
            setClickListener(viewHolder.frameGiftCard, mAryListBothCards.get(position), position);

        } else if (mAryListBothCards.get(position).isCreditCard()) {

            viewHolder.llCreditCard.setVisibility(View.VISIBLE);
            viewHolder.llGiftCard.setVisibility(View.GONE);

            // Month and year are joined exactly as returned with no padding; for example 3 and
            // 2027 give "3/2027".
            String expDate = mAryListBothCards.get(position).getCcModel().getExpirationMonth() + "/" + mAryListBothCards.get(position).getCcModel().getExpirationYear();

            // With full AVS, the address layout is shown only when the billing address is incomplete
            if (fullAvsEnable) {
                String address1Validation = mAryListBothCards.get(position).getCcModel().getBillingAddress().getAddress1();
                String address2Validation = mAryListBothCards.get(position).getCcModel().getBillingAddress().getAddress2();
                String cityValidation = mAryListBothCards.get(position).getCcModel().getBillingAddress().getCity();
                String countryValidation = mAryListBothCards.get(position).getCcModel().getBillingAddress().getCountry();

                // The layout is hidden only when address1, city and country are all non-null. For
                // example, a null city shows it. When full AVS is off, vLayoutCC keeps whatever
                // visibility an earlier binding gave it.
                if (address1Validation != null && cityValidation != null && countryValidation != null) {
                    viewHolder.vLayoutCC.setVisibility(View.GONE);

                } else {
                    viewHolder.vLayoutCC.setVisibility(View.VISIBLE);
                }

            }

            //Default setting for CC
            viewHolder.ccZip.setTextColor(mContext.getResources().getColor(R.color.white));
            // Both views are reset to white before the type branches because recycled rows may
            // still carry black from an earlier binding, and only some branches override these
            // two.
            viewHolder.ccExpDate.setTextColor(mContext.getResources().getColor(R.color.white));

            //Detectng Card type check
            if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase(mContext.getString(R.string.cap__visa))) {

                // The card type is matched case-insensitively against string resources, in order.
                // The first match decides the background, text colours and sizes.
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.visa_card_small);

                viewHolder.ccName.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setTextSize(12);
                viewHolder.cardMask.setTextSize(10);

                viewHolder.ccName.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.ccCardNo.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.cardMask.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.ccName.setTextSize(10);

                viewHolder.ccExpDate.setVisibility(View.VISIBLE);

                // INVISIBLE rather than GONE keeps the expiry layout's space reserved, so row
                // geometry matches the branch that shows it.
                viewHolder.mExpireDateLayout.setVisibility(View.INVISIBLE);

            } else if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase(mContext.getString(R.string.cap__amex))) {
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.amex_small);
                viewHolder.ccName.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setTextSize(12);
                viewHolder.cardMask.setTextSize(10);

                viewHolder.ccName.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.ccCardNo.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.cardMask.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.ccName.setTextSize(10);

                viewHolder.ccExpDate.setVisibility(View.VISIBLE);

                viewHolder.mExpireDateLayout.setVisibility(View.INVISIBLE);

            } else if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase(mContext.getString(R.string.cap__mastercard))) {

                // Only ccZip turns black here. ccExpDate stays white but is hidden below, because
                // this branch shows its expiry in mastercardExpDate.
                viewHolder.ccZip.setTextColor(mContext.getResources().getColor(R.color.black));

                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.master_card_small);
                viewHolder.ccName.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setVisibility(View.VISIBLE);
                // setTextSize(float) takes sp units, so this branch uses smaller text than the
                // others (8/8/6 instead of 12/10/10).
                viewHolder.ccCardNo.setTextSize(8);
                viewHolder.cardMask.setTextSize(8);

                viewHolder.ccName.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.ccCardNo.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.cardMask.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.ccName.setTextSize(6);

                viewHolder.ccExpDate.setVisibility(View.GONE);

                // The same expDate string is moved into the separate expiry layout, which is made
                // visible next.
                viewHolder.mastercardExpDate.setText(expDate);

                viewHolder.mExpireDateLayout.setVisibility(View.VISIBLE);


            } else if (mAryListBothCards.get(position).getCcModel().getCardType().equalsIgnoreCase("DISCOVER")) {
                // This type is compared against a literal string rather than a resource, and it
                // uses black text on its own background.
                viewHolder.mExpireDateLayout.setVisibility(View.INVISIBLE);

                viewHolder.ccName.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setTextSize(12);
                viewHolder.cardMask.setTextSize(10);

                viewHolder.ccZip.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.ccExpDate.setTextColor(mContext
                        .getResources().getColor(R.color.black));

                viewHolder.ccName.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.ccCardNo.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.cardMask.setTextColor(mContext.getResources().getColor(R.color.black));
                viewHolder.ccName.setTextSize(10);

                viewHolder.ccExpDate.setVisibility(View.VISIBLE);

                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.discover_card_small);

            } else {

                // Fallback for any other card type: default background and white text, matching
                // the first two branches except for the image.
                viewHolder.imgCCDetails.setBackgroundResource(R.drawable.card_default_small);
                viewHolder.ccName.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setVisibility(View.VISIBLE);
                viewHolder.ccCardNo.setTextSize(12);
                viewHolder.cardMask.setTextSize(10);

                viewHolder.ccName.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.ccCardNo.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.cardMask.setTextColor(mContext.getResources().getColor(R.color.white));
                viewHolder.ccName.setTextSize(10);

                viewHolder.ccExpDate.setVisibility(View.VISIBLE);

                viewHolder.mExpireDateLayout.setVisibility(View.INVISIBLE);
            }


            // These texts are set after the branches, so every credit-card type shows the same
            // fields whatever styling was chosen.
            viewHolder.ccZip.setText((mAryListBothCards.get(position).getCcModel().getBillingAddress().getZip()));
            viewHolder.ccName.setText((mAryListBothCards.get(position).getCcModel().getNameOnCard()));
            viewHolder.ccCardNo.setText((mAryListBothCards.get(position).getCcModel().getCardAlias()));
            viewHolder.ccExpDate.setText(expDate);

            setSelectedBg(mAryListBothCards.get(position).isSelected(), viewHolder.frameCreditCard);
            setClickListener(viewHolder.frameCreditCard, mAryListBothCards.get(position), position);
        }

    }

    /**
     * A first tap sets the model's flag and reports (position, true). A tap on an already selected
     * entry only requests a scroll. Other entries are not deselected here, and the new background
     * appears only when the row is rebound.
     */
    private void setClickListener(View layout, PaymentBothCardModel paymentModel, int position) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!paymentModel.isSelected()) {
                    paymentModel.setSelected(true);
                    viewPagerClickListener.onClick(position, paymentModel.isSelected());
                } else {
                    viewPagerClickListener.scrollTo(position);
                }
            }
        });
    }


    /**
     * clear onlt same type of payment -- Credit CArd only
     *
     * @param j
     */
    public void clearMultiCreditSelection(int j) {
        // Deselects every credit-card entry except index j and leaves gift cards alone. For
        // example, with credit cards at 0, 2 and 3 and j = 2, entries 0 and 3 are cleared. No
        // refresh is triggered.
        for (int i = 0; i < mAryListBothCards.size(); i++) {
            if (i != j && mAryListBothCards.get(i).isCreditCard()) {
                mAryListBothCards.get(i).setSelected(false);
            }
        }
    }

    public void clearSelectedGiftCard() {
        for (int i = 0; i < mAryListBothCards.size(); i++) {
            if (mAryListBothCards.get(i).isGiftCard()) {
                mAryListBothCards.get(i).setSelected(false);
            }
        }
        // Unlike the index-based clear methods, this one refreshes all rows so the shading updates
        // at once.
        notifyDataSetChanged();
    }

    public void clearSelectedCreditCard() {
        for (int i = 0; i < mAryListBothCards.size(); i++) {
            if (mAryListBothCards.get(i).isCreditCard()) {
                mAryListBothCards.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every entry except index j, whatever its type. An out-of-range j clears all entries.
     * The caller must refresh.
     */
    public void clearSelection(int j) {
        for (int i = 0; i < mAryListBothCards.size(); i++) {
            if (i != j) {
                mAryListBothCards.get(i).setSelected(false);
            }
        }
    }


    /**
     * Clears all selection flags and then redraws every row.
     */
    public void clearSelection() {
        for (int i = 0; i < mAryListBothCards.size(); i++) {
            mAryListBothCards.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    private void setSelectedBg(boolean isSelected, View layout) {
        //supposedly highlighted color
        if (isSelected) {
            // Selected frames take card_list_item_color, and all others are reset to white because
            // holders are reused.
            layout.setBackgroundResource(R.color.card_list_item_color);
        } else {
            layout.setBackgroundResource(R.color.white);
        }
    }

    @NonNull
    @Override
    public PaymentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mLayoutInflater.inflate(R.layout.inflator_scroll_payment, parent, false);
        PaymentHolder holder = new PaymentHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentHolder holder, int position) {
        settingCardView(holder, position);
        // Highlighting only controls opacity (full or half). It is separate from the selection
        // shading that settingCardView applies.
        if (mAryListBothCards.get(position).isHighlighted()) {
            holder.itemView.setAlpha(1f);
        } else {
            holder.itemView.setAlpha(0.5f);
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the current list, so a list swapped through the setter is reflected only
        // after a refresh.
        return mAryListBothCards.size();
    }
}
