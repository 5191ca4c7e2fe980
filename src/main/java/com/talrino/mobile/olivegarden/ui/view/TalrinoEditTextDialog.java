/*
 * Wraps an Android Dialog that asks for one line of text and reports it through
 * onDialogEditTextClick. The setters setText, setEditTextMaxLength and setPhoneFilterEnabled only
 * store fields, so they take effect only when called before createDialog, which inflates the
 * layout, applies them and shows the dialog. With the phone filter on, input is limited to digits
 * and phone punctuation, formatted as it is typed, and checked against Constants.PHONE_PATTERN
 * before OK reaches the listener. getEditTextString and dismiss act on the dialog once it has been
 * created.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

public class TalrinoEditTextDialog {

    Context mContext;
    private TextView titleTv;
    private EditText editText;
    private CustomTextView messageTv, possitiveDialog;

    private Dialog alertDialog;
    String defaultText;
    /**
     * Maximum character count for the field; the default 0 means no length filter is installed.
     */
    int length;
    boolean isPhoneNumberFilterEnabled;

    public TalrinoEditTextDialog(Context context) {
        alertDialog = new Dialog(context);
        mContext = context;
    }

    public interface onDialogEditTextClick {
        void onClickOk(String string);
        void OnClickCancel();
    }

    public void createDialog(String title, boolean cancelable,
                             final onDialogEditTextClick onDialogEditTextClick, String positiveButtonText) {
        createDialog(title, "", cancelable, onDialogEditTextClick, positiveButtonText);
    }

    public void createDialog(String title, String message, boolean cancelable,
                             final onDialogEditTextClick onDialogEditTextClick, String positiveButtonText) {
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.custom_dialog);
        editText = (EditText) alertDialog.findViewById(R.id.edittext);
        // The prefill comes from defaultText, so setText must run before this call to have any
        // effect.
        editText.setText(defaultText);
        editText.requestFocus();
        // Asks for the soft keyboard to open with the dialog so the focused field can be typed
        // into at once.
        if (alertDialog!= null && alertDialog.getWindow() != null)
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // mutate() gives this field its own copy of the background drawable, so the tint does not
        // spread to other views sharing that drawable's state.
        editText.getBackground()
                .mutate()
                .setColorFilter(mContext.getResources().getColor(R.color.popup_btn_light_blue), PorterDuff.Mode.SRC_ATOP);

        possitiveDialog = (CustomTextView) alertDialog.findViewById(R.id.common_popup_dialog_positive_button);
        // setFilters replaces the whole filter array, so any filters already on the field are
        // dropped; with length 0 the field is left as is.
        if (length != 0) {
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter.LengthFilter(length);
            editText.setFilters(filters);
        }

        if (isPhoneNumberFilterEnabled) {
            editText.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
            // The key listener limits typed characters to digits, dash, parentheses and space, so
            // characters such as + that the phone input type would allow are rejected.
            editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-() "));
            editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
                private int mAfter;
                private boolean mFormatting;

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    // after is the length of the text replacing the changed span; 0 means the edit
                    // only removed characters.
                    mAfter = after;
                }

                @Override
                public synchronized void afterTextChanged(Editable s) {
                    editText.getBackground().mutate()
                            .setColorFilter(mContext.getResources().getColor(R.color.popup_btn_light_blue), PorterDuff.Mode.SRC_ATOP);
                    if (editText.getText().toString().startsWith("1")) {
                        // editText.setText below fires this watcher again; the flag makes that
                        // nested call skip reformatting instead of recursing.
                        if (!mFormatting) {
                            mFormatting = true;
                            if (mAfter != 0) { // If the user is deleting, it is dangerous to mess with the text
                                // Format the phone number
                                editText.setText(CommonUtils.formatPhoneNumber(String.valueOf(s)));
                                // Set the cursor at the last character
                                final int length = editText.getText().length();
                                // setText resets the selection, so the cursor is moved to the end
                                // to let typing continue after the last character.
                                editText.setSelection(length, length);
                            }
                            mFormatting = false;
                        }
                    } else {
                        // Numbers not starting with 1 go through the platform watcher's US
                        // formatting.
                        super.afterTextChanged(s);
                    }
                }
            });
        }

        titleTv = (TextView) alertDialog.findViewById(R.id.titleTv);
        messageTv = (CustomTextView) alertDialog.findViewById(R.id.messageTv);

        // The title goes into titleTv only when both title and message are non-empty.
        if (!CommonUtils.isEmptyTextOrNull(title)
                && !CommonUtils.isEmptyTextOrNull(message)) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        if (!CommonUtils.isEmptyTextOrNull(message)) {
            messageTv.setText(message);
        } else {
            // With no message the title text is shown in messageTv instead; for example the
            // four-argument createDialog passes "", so a call with title "Enter name" shows "Enter
            // name" as body text with titleTv hidden.
            titleTv.setVisibility(View.GONE);
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(title);
        }

        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            possitiveDialog.setText(positiveButtonText);
        }

        possitiveDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In phone mode a non-empty value that fails PHONE_PATTERN only tints the
                // underline with error_color and does not call onClickOk; an empty value still
                // passes through.
                if (isPhoneNumberFilterEnabled) {
                    if (editText.getText().toString().length() > 0
                            && !Constants.PHONE_PATTERN.matcher(editText.getText().toString()).matches()) {
                        editText.getBackground().mutate()
                                .setColorFilter(mContext.getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        onDialogEditTextClick.onClickOk(editText.getText().toString());
                    }
                } else {
                    onDialogEditTextClick.onClickOk(editText.getText().toString());
                }
            }
        });

        alertDialog.findViewById(R.id.common_popup_dialog_negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click only notifies the listener; neither button closes the dialog here, so
                // the caller must call dismiss().
                onDialogEditTextClick.OnClickCancel();

            }
        });
        alertDialog.show();
    }

    /**
     * Returns an empty string before createDialog has bound the field.
     */
    public String getEditTextString() {
        if (editText != null)
            return editText.getText().toString();
        else
            return "";
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public void setText(String str) {
        defaultText = str;
    }

    public void setEditTextMaxLength(int max) {
        length = max;
    }

    /**
     * The flag is only ever set, so once enabled it stays on for this instance.
     */
    public void setPhoneFilterEnabled() {
        isPhoneNumberFilterEnabled = true;
    }

}
