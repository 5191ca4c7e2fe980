package com.talrino.mobile.olivegarden.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Used to display popup/dialog and fill content dynamically.
 */
public class GiftCardNumberEditTextDialog {

    Context mContext;
    private TextView titleTv;
    private EditText editText;
    private CustomTextView possitiveDialog, forgotPasswordLink, textViewUnderline, textViewUnderlineError;
    /**
     * OK starts out disabled and is enabled only once the watcher sees 8 or more characters.
     */
    private boolean isDisableOkButton = true;

    private Dialog alertDialog;
    String defaultText;
    int length;
    boolean isPhoneNumberFilterEnabled;
    private TextInputLayout textInputLayout;

    /**
     * GiftCard number DialogEditTextClickListener notify the GiftCard number clicked
     * on dialog.
     */
    public interface onDialogEditTextListener {
        void onClickOk(String string);

        void onClickCancel();

        void onClickForgotPassword();
    }

    /**
     * Constructor call
     *
     * @param context current context.
     */
    public GiftCardNumberEditTextDialog(Context context) {
        alertDialog = new Dialog(context);
        mContext = context;
    }

    /**
     * create GiftCard number Dialog, show to user
     *
     * @param title                 Dialog title
     * @param cancelable            dialog is cancelable or not
     * @param onDialogEditTextClick operation performed on dialog click
     * @param positiveButtonText    text string display on button.
     */
    public void createDialog(String title, boolean cancelable,
                             final onDialogEditTextListener onDialogEditTextClick, String positiveButtonText) {
        createDialog(title, "", cancelable, onDialogEditTextClick, positiveButtonText);
    }

    /**
     * create GiftCard number Dialog, show to user
     *
     * @param title                 Dialog title
     * @param message               not shown by this dialog
     * @param cancelable            dialog is cancelable or not
     * @param onDialogEditTextClick operation performed on dialog click
     * @param positiveButtonText    text string display on button.
     */

    public void createDialog(String title, String message, boolean cancelable,
                             final onDialogEditTextListener onDialogEditTextClick, String positiveButtonText) {
        // requestWindowFeature must come before setContentView, or the dialog throws.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_show_gift_card_number);
        textInputLayout = (TextInputLayout) alertDialog.findViewById(R.id.dialog_password_text_input_layout);
        editText = (EditText) alertDialog.findViewById(R.id.dialog_password_edit_text);
        textViewUnderline = (CustomTextView) alertDialog.findViewById(R.id.line_password);
        textViewUnderlineError = (CustomTextView) alertDialog.findViewById(R.id.line_password_error);
        editText.requestFocus();
        possitiveDialog = (CustomTextView) alertDialog.findViewById(R.id.common_popup_dialog_positive_button);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the error underline. This relies on both underline views having
                // been found above.
                hidePasswordError();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The OK button is enabled once at least 8 characters are entered
                if (editText.getText().length() >= 8) {
                    isDisableOkButton = false;
                    possitiveDialog.setTextColor(mContext.getResources().getColor(R.color.popup_btn_light_blue));
                } else {
                    isDisableOkButton = true;
                    possitiveDialog.setTextColor(mContext.getResources().getColor(R.color.gray_text_primary));
                }
            }
        });
        // The prefill happens after the watcher is added, so OK state and color follow the default text.
        editText.setText(defaultText);
        // Once the view is laid out, this clears the focus requested above. Hint animation is
        // turned off around it so the floating label jumps into place instead of animating.
        editText.post(new Runnable() {
            @Override
            public void run() {
                textInputLayout.setHintAnimationEnabled(false);
                editText.clearFocus();
                textInputLayout.setHintAnimationEnabled(true);
            }
        });
        titleTv = (TextView) alertDialog.findViewById(R.id.dialog_title);

        // An empty title leaves the layout's own title text in place.
        if (!CommonUtils.isEmptyTextOrNull(title)) {
            titleTv.setText(title);
        }

        alertDialog.setCancelable(cancelable);
        alertDialog.setCanceledOnTouchOutside(cancelable);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            possitiveDialog.setText(positiveButtonText);
        }


        // Presses are ignored while OK is disabled. Neither button dismisses the dialog; the
        // caller must call dismiss().
        possitiveDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isDisableOkButton) {
                    onDialogEditTextClick.onClickOk(editText.getText().toString());
                }

            }
        });

        alertDialog.findViewById(R.id.common_popup_dialog_negative_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDialogEditTextClick.onClickCancel();

            }
        });
        forgotPasswordLink = (CustomTextView) alertDialog.findViewById(R.id.forgot_password_link);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogEditTextClick.onClickForgotPassword();
            }
        });

        alertDialog.show();
    }

    /**
     * Dismiss dialog
     */
    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Display the password error underline
     */
    public void showPasswordError() {
        textViewUnderline.setVisibility(View.GONE);
        textViewUnderlineError.setVisibility(View.VISIBLE);
    }

    /**
     * Remove password error
     */
    public void hidePasswordError() {
        textViewUnderline.setVisibility(View.VISIBLE);
        textViewUnderlineError.setVisibility(View.GONE);
    }

    /**
     * set text to editText.
     *
     * @param str editText string.
     */
    public void setText(String str) {
        defaultText = str;
    }

}
