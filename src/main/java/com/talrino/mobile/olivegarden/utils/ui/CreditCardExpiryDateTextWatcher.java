/*
 * Formats an expiry field by inserting a slash before the third character and dropping it again
 * when the user deletes back across it. Every change also tells the listener to enable.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;

public class CreditCardExpiryDateTextWatcher implements TextWatcher {
    private EditText etCard;
    private boolean isDelete;
    private ButtonEnableListener listener;

    public CreditCardExpiryDateTextWatcher(EditText etcard, ButtonEnableListener listener) {
        this.etCard = etcard;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // before is the number of characters replaced, so any nonzero value marks the edit as a
        // deletion, including pasting over a selection.
        if (before == 0) {
            isDelete = false;
        } else {
            isDelete = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (listener != null) {
            listener.onEnableChanged(true);
        }
        String inputText = s.toString();
        int inputLength = inputText.length();
        StringBuilder sb = new StringBuilder();
        sb.append(inputText);
        if (inputLength > 0) {
            // Only length 3 triggers. Typing "123" gives "12/3", and deleting the 3 from "12/3"
            // leaves "12/", which becomes "12". setText runs this watcher again, but the new
            // length of 4 or 2 is left alone.
            if (inputLength == 3) {
                if (isDelete) {
                    sb.deleteCharAt(inputLength - 1);
                } else {
                    sb.insert(inputLength - 1, separator);
                }
                etCard.setText(sb);
                etCard.setSelection(etCard.getText().length());
            }
        }
    }

    private String separator = "/";
}
