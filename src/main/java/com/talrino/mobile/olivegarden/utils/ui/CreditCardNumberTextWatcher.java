/*
 * Reformats a card number as the user types, grouping digits with dashes in a layout chosen from
 * the leading digits and capping the length to match. afterTextChanged detaches the watcher,
 * rewrites the text with one of two formatters, restores the cursor and reattaches.
 * beforeTextChanged records whether the edit removes a lone separator, so the cursor can be kept
 * in place. Non-empty text also tells the listener to enable.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;

public class CreditCardNumberTextWatcher implements TextWatcher {
    private EditText editTextCard;
    private ButtonEnableListener enableListener;
    private boolean spaceDeleted;

    public CreditCardNumberTextWatcher(final EditText editTextCard, ButtonEnableListener enableListener) {
        this.editTextCard = editTextCard;
        this.enableListener = enableListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This is the span about to be replaced; if it is exactly one dash, the edit deletes a
        // separator on its own.
        CharSequence c = s.subSequence(start, start + count);
        if (SEPARATOR.equals(c.toString())) {
            spaceDeleted = true;
        } else {
            spaceDeleted = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (enableListener != null && !s.toString().isEmpty()) {
            enableListener.onEnableChanged(true);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A leading 3 takes the 4-4-4-4 layout when followed by 5, otherwise the 4-6-5 layout.
        if (editTextCard.getText().length() > 0
                && editTextCard.getText().charAt(0) == '3') {
            if (editTextCard.getText().length() > 1
                    && editTextCard.getText().charAt(1) == '5') {
                // 19 is 16 digits plus three dashes.
                editTextCard.setFilters(
                        new InputFilter[]{new InputFilter.LengthFilter(19)});
                // Detaching before setText stops this watcher from running again on its own
                // rewrite; every branch reattaches at its end.
                editTextCard.removeTextChangedListener(this);
                int selectionStart = editTextCard.getSelectionStart();
                String formatText = formatTextVisaMasterCard(editable);
                editTextCard.setText(formatText);
                // The cursor moves by the length change from formatting: typing the fifth digit of
                // "12345" with the cursor at 5 gives "1234-5", so the cursor goes to 6, after the
                // new digit.
                int incremented = selectionStart + (formatText.length() - editable.length());
                if (incremented>=0 && incremented<= 19) {
                    editTextCard.setSelection(incremented);
                }
            } else {
                //Amex
                editTextCard.setFilters(
                        new InputFilter[]{new InputFilter.LengthFilter(17)});
                editTextCard.removeTextChangedListener(this);
                int selectionStart = editTextCard.getSelectionStart();
                // 4-6-5 grouping turns "378282246310005" into "3782-822463-10005", exactly 17
                // characters, matching the filter set above.
                String formatText = formatTextAmEx(editable);
                editTextCard.setText(formatText);
                int incremented = selectionStart + (formatText.length() - editable.length());
                if (incremented>=0 && incremented<= 17) {
                    editTextCard.setSelection(incremented);
                }
            }
            // When a lone dash was deleted, the formatter puts it back, so the cursor steps one
            // more place left. Deleting the dash in "1234-5" then leaves the cursor just before
            // the restored dash.
            if (spaceDeleted) {
                editTextCard.setSelection(editTextCard.getSelectionStart() - 1);
                spaceDeleted = false;
            }
            editTextCard.addTextChangedListener(this);
        } else if (editTextCard.getText().length() > 0
                && (editTextCard.getText().charAt(0) == '4'
                || editTextCard.getText().charAt(0) == '5')) {
            //Visa or Master card
            editTextCard.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(19)});
            editTextCard.removeTextChangedListener(this);
            int selectionStart = editTextCard.getSelectionStart();
            String formatText = formatTextVisaMasterCard(editable);
            editTextCard.setText(formatText);
            int incremented = selectionStart + (formatText.length() - editable.length());
            if (incremented>=0 && incremented<= 19) {
                editTextCard.setSelection(incremented);
            }
            if (spaceDeleted) {
                editTextCard.setSelection(editTextCard.getSelectionStart() - 1);
                spaceDeleted = false;
            }
            editTextCard.addTextChangedListener(this);
        } else {
            // Any other first character, and an empty field, use the 4-4-4-4 layout.
            editTextCard.setFilters(
                    new InputFilter[]{new InputFilter.LengthFilter(19)});
            editTextCard.removeTextChangedListener(this);
            int selectionStart = editTextCard.getSelectionStart();
            String formatText = formatTextVisaMasterCard(editable);
            editTextCard.setText(formatText);
            int incremented = selectionStart + (formatText.length() - editable.length());
            if (incremented>=0) {
                editTextCard.setSelection(selectionStart + (formatText.length() - editable.length()));
            }
            if (spaceDeleted) {
                editTextCard.setSelection(editTextCard.getSelectionStart() - 1);
                spaceDeleted = false;
            }
            editTextCard.addTextChangedListener(this);
        }
    }

    /**
     * Drops every non-digit, including old dashes, and puts a dash before each fourth digit after
     * the first group, so the text is rebuilt from scratch on each edit.
     */
    private String formatTextVisaMasterCard(CharSequence text) {
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (Character.isDigit(text.charAt(i))) {
                if (count % 4 == 0 && count > 0)
                    formatted.append(SEPARATOR);

                formatted.append(text.charAt(i));
                ++count;
            }
        }
        return formatted.toString();
    }

    private String formatTextAmEx(CharSequence text) {
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (Character.isDigit(text.charAt(i))) {
                // Dashes go before the 5th and 11th digits.
                if (count > 0 && (count == 4 || count == 10))
                    formatted.append(SEPARATOR);

                formatted.append(text.charAt(i));
                ++count;
            }
        }
        return formatted.toString();
    }

    private static final String SEPARATOR = "-";
}
