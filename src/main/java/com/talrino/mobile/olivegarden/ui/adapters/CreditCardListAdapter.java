/*
 * Renders saved payment cards as rows in a ListView, drawing each as a card image with its alias,
 * name on card, expiry and billing zip. getView reuses rows through a ViewHolder kept in the row's
 * tag, then restyles every row in full by card type. Visa, Amex and Discover share one layout with
 * different backgrounds and text colours. Mastercard uses black text, a separate expiry view and
 * other margins, and any other type gets a default card. isCardMandate, fixed at construction,
 * either shrinks every card to 80% with no padding or gives every card a 30-pixel top padding.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;

import java.util.List;

public class CreditCardListAdapter extends BaseAdapter {

    private List<CreditCardSubmitModel> cardDataList;
    /**
     * Created only from a non-null fragmentActivity; getView needs it to inflate each new row.
     */
    private LayoutInflater inflater;
    private Context context;
    private FragmentActivity fragmentActivity;
    /**
     * Overwritten by each call to getView, so it holds the card in the row drawn last, not one the
     * user picked.
     */
    private CreditCardSubmitModel selectedCardData;
    /**
     * Final, so every row takes the same sizing branch at the end of getView.
     */
    private final boolean isCardMandate;


    public CreditCardListAdapter(FragmentActivity fragmentActivity,
                                 List<CreditCardSubmitModel> cardDataList, Context context,
                                 boolean iscardMandate) {

        this.cardDataList = cardDataList;
        this.context = context;
        this.fragmentActivity = fragmentActivity;
        this.isCardMandate = iscardMandate;
        // With a null activity the inflater stays null, so a usable adapter needs a non-null
        // activity.
        if (this.fragmentActivity != null) {
            inflater = LayoutInflater.from(this.fragmentActivity);
        }
    }

    public class ViewHolder {
        RelativeLayout cardLayout;
        TextView cardNumber, nameOnCard, cardDate, cardId, cardMask, mastercardExpDate;
        ImageView imgCardBg;
        LinearLayout mCardNumberSection, mExpireDateLayout;
    }

    @Override
    public int getCount() {
        return cardDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout params on the row XML's root are not
            // applied and the ListView supplies its defaults.
            convertView = inflater.inflate(R.layout.creditcard_list_row_layout, null);
            holder.cardLayout = convertView.findViewById(R.id.credit_card_item_layout);
            holder.imgCardBg = convertView.findViewById(R.id.img_cardbg);
            holder.cardNumber = convertView.findViewById(R.id.card_number);
            holder.nameOnCard = convertView.findViewById(R.id.name_on_card);
            holder.cardDate = convertView.findViewById(R.id.card_exp_date);
            holder.cardId = convertView.findViewById(R.id.number);
            holder.cardMask = convertView.findViewById(R.id.card_number_mask);
            holder.mCardNumberSection = convertView.findViewById(R.id.card_number_section);
            holder.mExpireDateLayout = convertView.findViewById(R.id.expire_date_layout);
            holder.mastercardExpDate = convertView.findViewById(R.id.master_card_exp_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row's data is read by position from the list passed to the constructor.
        selectedCardData = (CreditCardSubmitModel) getItem(position);
        // The zip of the billing address goes into cardId; getBillingAddress must be non-null.
        holder.cardId.setText(selectedCardData.getBillingAddress().getZip());
        holder.cardNumber.setText(selectedCardData.getCardAlias());
        holder.nameOnCard.setText(selectedCardData.getNameOnCard());
        // Month and year are joined just as the model returns them, with a slash between, and are
        // not padded or reformatted.
        holder.cardDate.setText(selectedCardData.getExpirationMonth() + "/" +
                selectedCardData.getExpirationYear());
        String cardType = selectedCardData.getCardType();
        // White is set before any branch. The Visa, Amex and default branches keep white, and the
        // default branch relies on this line alone for it. Mastercard and Discover replace it with
        // black.
        holder.cardId.setTextColor(context.getResources().getColor(R.color.white));
        // Matching ignores case, so "visa" and "VISA" take the same branch; cardType must be
        // non-null.
        if (cardType.equalsIgnoreCase("VISA")) {
            holder.imgCardBg.setBackgroundResource(R.drawable.visa_card);
            holder.cardId.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.cardDate.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.nameOnCard.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.cardNumber.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.cardMask.setTextColor(context.getResources().getColor(R.color
                    .white));
            // setTextSize with a float is in sp. This branch, Amex, Discover and the default all
            // use 19, 18 and 13, while Mastercard uses 15, 14 and 11.
            holder.cardNumber.setTextSize(19.0F);
            holder.cardMask.setTextSize(18.0F);
            holder.nameOnCard.setTextSize(13.0F);
            // Each branch sets visibility again because a recycled row may have been a Mastercard
            // row, which hides cardDate.
            holder.cardDate.setVisibility(View.VISIBLE);
            holder.nameOnCard.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.VISIBLE);
            holder.cardId.setVisibility(View.VISIBLE);
            // getLayoutParams returns the view's own params object, so setMargins edits it in
            // place and setLayoutParams then asks for a new layout. The margins are raw pixels: 20
            // on the left and 56 at the bottom.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.
                    mCardNumberSection.getLayoutParams();
            params.setMargins(20, 0, 0,
                    56);
            // The separate expiry block belongs only to Mastercard, so every other type hides it.
            holder.mExpireDateLayout.setVisibility(View.GONE);
            holder.mCardNumberSection.setLayoutParams(params);
        } else if (cardType.equalsIgnoreCase("AMEX")) {
            holder.imgCardBg.setBackgroundResource(R.drawable.amex_card);
            holder.cardId.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.cardDate.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.nameOnCard.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.cardNumber.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.cardMask.setTextColor(context.getResources().getColor(R.color
                    .white));
            holder.cardNumber.setTextSize(19.0F);
            holder.cardMask.setTextSize(18.0F);
            holder.nameOnCard.setTextSize(13.0F);
            holder.cardDate.setVisibility(View.VISIBLE);
            holder.nameOnCard.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.VISIBLE);
            holder.cardId.setVisibility(View.VISIBLE);
            holder.mExpireDateLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.
                    mCardNumberSection.getLayoutParams();
            params.setMargins(20, 0, 0, 56);
            holder.mCardNumberSection.setLayoutParams(params);
        } else if (cardType.equalsIgnoreCase("MASTERCARD")) {
            // Mastercard shows the expiry in mExpireDateLayout instead of cardDate, which it
            // hides, and draws the zip in black.
            holder.cardId.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.imgCardBg.setBackgroundResource(R.drawable.master_card_new);
            holder.nameOnCard.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.VISIBLE);
            holder.cardDate.setVisibility(View.GONE);
            holder.nameOnCard.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.cardNumber.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.cardMask.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.nameOnCard.setTextSize(11.0F);
            holder.cardNumber.setTextSize(15.0F);
            holder.cardMask.setTextSize(14.0F);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder
                    .mCardNumberSection.getLayoutParams();
            // The margins are pixels: 50 on the left, a top of -20 that pulls the number section
            // upward, and 26 at the bottom.
            params.setMargins(50, -20, 0, 26);
            holder.mExpireDateLayout.setVisibility(View.VISIBLE);
            // The same month/year text as cardDate, written into the Mastercard-only expiry view.
            holder.mastercardExpDate.setText(selectedCardData.getExpirationMonth() + "/" +
                    selectedCardData.getExpirationYear());
            holder.mCardNumberSection.setLayoutParams(params);
        } else if (cardType.equalsIgnoreCase("DISCOVER")) {
            // Discover keeps the shared layout with a white-text type's sizes and margins, but
            // draws all text in black.
            holder.imgCardBg.setBackgroundResource(R.drawable.discover_card);
            holder.cardId.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.cardDate.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.nameOnCard.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.cardNumber.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.cardMask.setTextColor(context.getResources().getColor(R.color
                    .black));
            holder.cardNumber.setTextSize(19.0F);
            holder.cardMask.setTextSize(18.0F);
            holder.nameOnCard.setTextSize(13.0F);
            holder.cardDate.setVisibility(View.VISIBLE);
            holder.nameOnCard.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.VISIBLE);
            holder.cardId.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.
                    mCardNumberSection.getLayoutParams();
            params.setMargins(20, 0, 0,
                    56);
            holder.mCardNumberSection.setLayoutParams(params);
            holder.mExpireDateLayout.setVisibility(View.GONE);

        } else {
            // Any type that is not matched above gets the default background and white text.
            holder.imgCardBg.setBackgroundResource(R.drawable.card_default);
            holder.cardDate.setTextColor(context.getResources().getColor(R.color.white));
            holder.nameOnCard.setTextColor(context.getResources().getColor(R.color.white));
            holder.cardNumber.setTextColor(context.getResources().getColor(R.color.white));
            holder.cardMask.setTextColor(context.getResources().getColor(R.color.white));
            holder.cardNumber.setTextSize(19.0F);
            holder.cardMask.setTextSize(18.0F);
            holder.nameOnCard.setTextSize(13.0F);
            holder.cardDate.setVisibility(View.VISIBLE);
            holder.nameOnCard.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.VISIBLE);
            holder.cardId.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.
                    mCardNumberSection.getLayoutParams();
            params.setMargins(20, 0, 0, 56);
            holder.mCardNumberSection.setLayoutParams(params);
            holder.mExpireDateLayout.setVisibility(View.GONE);

        }
        // Scaling works around the view's pivot, which is its centre by default. It shrinks how
        // the card is drawn to 80% but leaves the space the row takes in the list unchanged.
        if (isCardMandate) {
            holder.cardLayout.setPadding(0, 0, 0, 0);
            holder.cardLayout.setScaleX(0.8F);
            holder.cardLayout.setScaleY(0.8F);
        } else {
            // The padding is in pixels: 30 at the top only.
            holder.cardLayout.setPadding(0, 30, 0, 0);
        }
        return convertView;
    }
}
