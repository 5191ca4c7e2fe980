/*
 * Lists saved gift cards, each row showing a name, a balance and a card number. The number is
 * either shown in full in dashed groups or masked down to its tail. Whether numbers are shown is
 * read from the application singleton on every bind, so showGiftCardNumber only needs to trigger a
 * rebind after that flag changes. Taps on the QR icon, copy icon, card body and delete icon go to
 * OnGiftCardIconClickedListener with the space-free card number or the row position.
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

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;

import java.util.List;

/**
 * This adapter class is specified for gift card list view .
 */
public class GiftCardListAdapter extends BaseAdapter {


    private Context context;

    private FragmentActivity fragmentActivity;
    private List<GiftCardListModel> giftCardList;
    /**
     * getView inflates rows with this, so the adapter must be built with a non-null
     * FragmentActivity before it is shown.
     */
    private LayoutInflater inflater;
    private OnGiftCardIconClickedListener onGiftCardIconClickedListener;
    /**
     * Holds the item of the most recently bound row, not a user choice, because getView overwrites
     * it on each call.
     */
    private GiftCardListModel selectedGiftCardData;
    private boolean isShowGiftCardNumber;

    public GiftCardListAdapter(FragmentActivity fragmentActivity, List<GiftCardListModel> giftCardDataList,
                               Context applicationContext, OnGiftCardIconClickedListener onGiftCardIconClickedListener) {
        this.giftCardList = giftCardDataList;
        this.context = applicationContext;
        this.fragmentActivity = fragmentActivity;
        if (fragmentActivity != null)
            this.inflater = LayoutInflater.from(fragmentActivity);
        this.onGiftCardIconClickedListener = onGiftCardIconClickedListener;
    }

    /**
     * getter for gift card list.
     * @return gift card list.
     */
    public List<GiftCardListModel> getGiftCardList() {
        return giftCardList;
    }

    /**
     * setter for gift card list.
     * @param giftCardList gift card list.
     */
    public void setGiftCardList(List<GiftCardListModel> giftCardList) {
        // Replaces the list reference only, so notifyDataSetChanged is needed for rows to update.
        this.giftCardList = giftCardList;
    }

    @Override
    public int getCount() {
        return giftCardList.size();
    }

    @Override
    public Object getItem(int position) {
        return giftCardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only rebinds rows. getView rereads the show-number flag from the application, so that flag
     * must be set before this call.
     */
    public void showGiftCardNumber() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.giftcard_list_row_layout, null);
            holder.cardLayout = (RelativeLayout) convertView.findViewById(R.id.gift_card_item_layout);
            holder.cardNumberMask = (TextView) convertView.findViewById(R.id.card_number_mask);
            holder.cardNumber = (TextView) convertView.findViewById(R.id.gc_card_number);
            holder.cardAmount = (TextView) convertView.findViewById(R.id.amount);
            holder.cardName = (TextView) convertView.findViewById(R.id.card_name);
            holder.gcButtonSection = (LinearLayout) convertView.findViewById(R.id.gift_card_btn_section);
            holder.gcQRCode = (ImageView) convertView.findViewById(R.id.gift_card_qrcode);
            holder.gcQRCopy = (ImageView) convertView.findViewById(R.id.gift_card_copy);
            holder.gcShowTextInformation = (CustomTextView) convertView.findViewById(R.id.gift_card_text_information);
            holder.gcDeleteIcon = (ImageView) convertView.findViewById(R.id.delete_gift_card_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Top padding of 30 pixels is reapplied on every bind.
        holder.cardLayout.setPadding(0, 30, 0, 0);
        selectedGiftCardData = (GiftCardListModel) getItem(position);
        // Spaces are stripped before the number is shown, masked or passed to listeners, so "1234
        // 5678 9012 3456" becomes "1234567890123456".
        final String giftCardNumber = selectedGiftCardData.getGiftCardNumber().replaceAll(" ", "");
        // Keeps everything from index 12 on, "3456" in that example. The stripped number must be
        // at least 12 characters or substring throws.
        String cardNumberEnd = giftCardNumber.substring(12);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A new LayoutParams with a -17 pixel top margin pulls the mask up, replacing whatever
        // params the layout gave it.
        params.setMargins(0, -17, 0, 0);
        holder.cardNumberMask.setLayoutParams(params);

        isShowGiftCardNumber = OliveGardenApplication.getInstance().isShowGiftCardNumber();

        if (isShowGiftCardNumber) {
            holder.gcQRCopy.setVisibility(View.VISIBLE);
            holder.cardNumberMask.setVisibility(View.GONE);
            String gcNumberWithDash = getGCNumberWithDash(giftCardNumber);
            holder.cardNumber.setText(gcNumberWithDash);
            holder.gcShowTextInformation.setVisibility(View.GONE);
        } else {
            holder.gcQRCopy.setVisibility(View.GONE);
            holder.cardNumberMask.setText(R.string.credit_mask_text_round);
            holder.cardNumber.setText(cardNumberEnd);
            holder.cardNumberMask.setVisibility(View.VISIBLE);
        }
        // The information text shows only on the first row and only while numbers are masked.
        if (position != 0 || isShowGiftCardNumber) {
            holder.gcShowTextInformation.setVisibility(View.GONE);
        } else {
            holder.gcShowTextInformation.setVisibility(View.VISIBLE);
        }
        // setTextSize with one argument uses sp units.
        holder.cardNumber.setTextSize(19);

        holder.cardName.setText(selectedGiftCardData.getGiftCardName());

        float giftCardBalance = selectedGiftCardData.getGiftCardBalance();

        // A negative balance hides the amount but keeps its space, while zero still shows as
        // "$0.00". "%.2f" pads or rounds to cents, so 25.5 becomes "$25.50".
        if (giftCardBalance >= 0) {
            holder.cardAmount.setVisibility(View.VISIBLE);
            holder.cardAmount.setText("$" + String.format("%.2f", giftCardBalance));
        } else {
            holder.cardAmount.setVisibility(View.INVISIBLE);
        }

        // Listeners are set again on every bind, so a recycled row reports its current card number
        // and position rather than those of the row it last showed.
        holder.gcQRCode.setOnClickListener(new View.OnClickListener() {
            /**
             * Notifies the listener that the QR code icon was clicked.
             * @param view
             */
            @Override
            public void onClick(View view) {

                onGiftCardIconClickedListener.onQrCodeClicked(giftCardNumber);
            }
        });

        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGiftCardIconClickedListener.onGiftCardImageClicked(giftCardNumber, position);
            }
        });

        holder.gcQRCopy.setOnClickListener(new View.OnClickListener() {
            /**
             * Copies gift card number on copy clicked.
             * @param view view.
             */
            @Override
            public void onClick(View view) {
                onGiftCardIconClickedListener.onQRCodeCopy(giftCardNumber);
            }
        });



        holder.gcDeleteIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onGiftCardIconClickedListener.onGiftCardDeleteClicked(position);
            }
        });
        return convertView;
    }


    private String getGCNumberWithDash(String giftCardNumber) {
        // Inserts a dash after each group of four characters unless that group ends the string.
        // "1234567890123456" becomes "1234-5678-9012-3456", and "12345" becomes "1234-5".
        return giftCardNumber.replaceAll("(.{4})(?!$)", "$1-");
    }

    public class ViewHolder {
        RelativeLayout cardLayout;
        TextView cardName;
        TextView cardNumberMask;
        TextView cardNumber;
        TextView cardAmount;
        ImageView gcQRCode;
        ImageView gcQRCopy;
        LinearLayout gcButtonSection;
        CustomTextView gcShowTextInformation;
        ImageView gcDeleteIcon;
    }

    /**
     * Interface that handles events on gift card icon click.
     */
    public interface OnGiftCardIconClickedListener {
        void onQrCodeClicked(String giftCardNumber);

        void onQRCodeCopy(String number);

        /**
         * Receives the row position as bound when the view was last filled, not a card number.
         */
        void onGiftCardDeleteClicked(int position);

        void onGiftCardImageClicked(String giftCardNumber,int position);
    }
}
