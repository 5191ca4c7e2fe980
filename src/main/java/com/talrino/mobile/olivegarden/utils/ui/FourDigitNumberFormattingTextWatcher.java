/*
 * Reformats an EditText's content as it changes, stripping anything but digits and regrouping
 * them. After each edit afterTextChanged rebuilds the grouped string, replaces the text only when
 * it differs, and moves the cursor past the same number of digits as before.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;

/**
 * Keeps only digits and shows them in groups of four, e.g. "1234567890" as "1234-5678-90". The
 * listener is told after each change whether any digit was entered.
 */
public class FourDigitNumberFormattingTextWatcher implements TextWatcher {

    private static final String SEPARATOR = "-";
    private static final int GROUP_SIZE = 4;
    private final EditText editText;
    private final ButtonEnableListener enableListener;

    public FourDigitNumberFormattingTextWatcher(EditText editText, ButtonEnableListener enableListener) {
        this.editText = editText;
        this.enableListener = enableListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        int cursor = Math.max(0, Math.min(editText.getSelectionEnd(), text.length()));
        // The cursor is remembered as a digit count, since separators shift when the text is
        // regrouped.
        int digitsBeforeCursor = text.substring(0, cursor).replaceAll("[^0-9]", "").length();
        String digits = text.replaceAll("[^0-9]", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % GROUP_SIZE == 0) {
                formatted.append(SEPARATOR);
            }
            formatted.append(digits.charAt(i));
        }
        if (!formatted.toString().equals(text)) {
            // Detached during the replace so that the edit does not call afterTextChanged again
            // inside itself.
            editText.removeTextChangedListener(this);
            editable.replace(0, editable.length(), formatted);
            editText.addTextChangedListener(this);
            // One separator precedes every full group of digits before the cursor.
            int selection = digitsBeforeCursor + Math.max(0, (digitsBeforeCursor - 1) / GROUP_SIZE);
            // For example, 5 digits before the cursor give 5 + 4/4 = 6, which puts the cursor
            // after "1234-5".
            editText.setSelection(Math.min(selection, editable.length()));
        }
        if (enableListener != null) {
            enableListener.onEnableChanged(digits.length() > 0);
        }
    }
}
