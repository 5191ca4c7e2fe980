package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the payment screens: formats amounts for the payment requests and orders saved cards.
 */
public abstract class PaymentFragment extends OGBaseTabFragment {

    /**
     * Amounts sent to the payment services: two decimals with a dot, whatever the device locale.
     */
    protected final DecimalFormat amountFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * The cards in their order, with the card whose token is defaultToken moved to the front.
     */
    protected List<CreditCardSubmitModel> sortCreditCardbyDefault(String defaultToken, List<CreditCardSubmitModel> cards) {
        List<CreditCardSubmitModel> sorted = new ArrayList<>(cards);
        if (!TextUtils.isEmpty(defaultToken)) {
            for (int i = 0; i < sorted.size(); i++) {
                if (defaultToken.equalsIgnoreCase(sorted.get(i).getPaymentCardToken())) {
                    sorted.add(0, sorted.remove(i));
                    break;
                }
            }
        }
        return sorted;
    }

    protected void showKeyboard(EditText editText) {
        if (editText == null || getActivity() == null) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
