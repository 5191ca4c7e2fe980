package com.talrino.mobile.olivegarden.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Puts a separator into the field as the user types: with "-" and positions {3, 6}, "1234567" is
 * shown as "123-456-7". Positions count the characters typed, not counting separators, and a
 * separator is only shown once a character follows it. Every change is also passed on to the
 * wrapped watcher, which sees the formatted text.
 */
public class AutoAddTextWatcher implements TextWatcher {

    private final EditText editText;
    private final String separator;
    private final TextWatcher textWatcher;
    private final int[] positions;

    public AutoAddTextWatcher(EditText editText, String separator, TextWatcher textWatcher, int[] positions) {
        this.editText = editText;
        this.separator = separator;
        this.textWatcher = textWatcher;
        this.positions = positions;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (textWatcher != null) {
            textWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (textWatcher != null) {
            textWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String raw = text.replace(separator, "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            if (isSeparatorPosition(i)) {
                formatted.append(separator);
            }
            formatted.append(raw.charAt(i));
        }
        if (!formatted.toString().equals(text)) {
            // The cursor stays behind the same typed character it was behind before.
            int cursor = Math.max(0, Math.min(editText.getSelectionEnd(), text.length()));
            int typedBeforeCursor = text.substring(0, cursor).replace(separator, "").length();
            editText.removeTextChangedListener(this);
            s.replace(0, s.length(), formatted);
            editText.addTextChangedListener(this);
            editText.setSelection(Math.min(getIndexAfterTyped(s.toString(), typedBeforeCursor), s.length()));
        }
        if (textWatcher != null) {
            textWatcher.afterTextChanged(s);
        }
    }

    private boolean isSeparatorPosition(int typedIndex) {
        for (int position : positions) {
            if (position == typedIndex && typedIndex > 0) {
                return true;
            }
        }
        return false;
    }

    private int getIndexAfterTyped(String text, int typedCount) {
        int index = 0;
        int typed = 0;
        while (index < text.length() && typed < typedCount) {
            if (text.startsWith(separator, index)) {
                index += separator.length();
            } else {
                index++;
                typed++;
            }
        }
        return index;
    }
}
