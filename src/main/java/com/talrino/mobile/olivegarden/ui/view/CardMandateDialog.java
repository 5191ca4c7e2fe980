package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the guest to accept the card acknowledgement for saved cards that have not been accepted:
 * either one card (setSelectedCard) or all of them (setNotAcceptedCards). The dialog cannot be
 * dismissed by back or an outside tap; the buttons call the listener and the caller dismisses it
 * when its request is done. A dialog recreated without its listener closes on either button.
 */
public class CardMandateDialog extends DialogFragment implements View.OnClickListener {

    private static final int LAST_DIGITS = 4;

    private final List<CreditCardSubmitModel> cards = new ArrayList<>();
    private Context mContext;
    private OnCardMandateDialogListener listener;

    public interface OnCardMandateDialogListener {
        void onAccept();

        void onDecline();
    }

    public void setListener(Context context, OnCardMandateDialogListener listener) {
        mContext = context;
        this.listener = listener;
    }

    public void setSelectedCard(CreditCardSubmitModel card) {
        cards.clear();
        if (card != null) {
            cards.add(card);
        }
    }

    public void setNotAcceptedCards(List<CreditCardSubmitModel> notAcceptedCards) {
        cards.clear();
        if (notAcceptedCards != null) {
            cards.addAll(notAcceptedCards);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_card_mandate, container, false);
        if (mContext == null) {
            mContext = getActivity();
        }
        LinearLayout cardList = view.findViewById(R.id.dlg_card_mandate_cards);
        for (CreditCardSubmitModel card : cards) {
            TextView cardText = (TextView) inflater.inflate(R.layout.dialog_card_mandate_item, cardList, false);
            cardText.setText(getCardDescription(card));
            cardList.addView(cardText);
        }
        view.findViewById(R.id.dlg_card_mandate_accept).setOnClickListener(this);
        view.findViewById(R.id.dlg_card_mandate_decline).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            // Recreated by the system without its caller: a tap closes it.
            dismiss();
            return;
        }
        if (view.getId() == R.id.dlg_card_mandate_accept) {
            listener.onAccept();
        } else if (view.getId() == R.id.dlg_card_mandate_decline) {
            listener.onDecline();
        }
    }

    /**
     * Card type and the last digits of the masked number, e.g. "Visa ending in 1111".
     */
    private String getCardDescription(CreditCardSubmitModel card) {
        String type = CommonUtils.isEmptyTextOrNull(card.getCreditCardType()) ? card.getCardType() : card.getCreditCardType();
        String alias = card.getCardAlias() == null ? "" : card.getCardAlias();
        String lastDigits = alias.length() > LAST_DIGITS ? alias.substring(alias.length() - LAST_DIGITS) : alias;
        return String.format("%s %s %s", type == null ? "" : type, mContext.getString(R.string.ending_in), lastDigits).trim();
    }
}
