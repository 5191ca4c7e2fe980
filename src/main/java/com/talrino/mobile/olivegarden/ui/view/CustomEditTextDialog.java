/*
 * Shows a password prompt as a dialog fragment and reports its buttons to a caller-supplied
 * listener. The caller configures it through setters before it is shown, because onCreateView
 * reads the title and the outside-touch flag only once, when the view is built. The confirm button
 * stays disabled until at least 8 characters are typed. Clicking it notifies the listener but
 * leaves the dialog open, so the caller can call checkingPassword, which compares the input with
 * the value from setPassword and colors the underline to match.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

public class CustomEditTextDialog extends DialogFragment implements View.OnClickListener {

    private String mTitle;
    private String mMessage;
    private String mNegativeButtonText;
    private String mPositiveButtonText;
    /**
     * Read only in onCreateView, so changing it after the view exists has no effect.
     */
    private boolean mShouldOutsideTouch = false;
    private EditText mPasswordEditTextView;
    private CustomTextView mLinePasswordField;
    private CustomTextView mForgotPasswordLink;
    private CustomTextView mTitleTextView;
    private CustomTextView mPositiveButton;
    private ImageView mCloseButton;
    private OnDialogListener mOnDialogListener;
    private Context mContext;
    private boolean closeButton = false;
    private boolean isValidatePassword = false;
    /**
     * Expected value for checkingPassword; if it was never set it stays null and no typed text can
     * match it.
     */
    private String passwordData;

    public interface OnDialogListener {

        void onPositiveButtonClicked();

        void onCloseButton();

        void onForgotPasswordLink();

        void onBackPressed(boolean isBackPressed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The window is resized here, after super.onStart, to full width and content height.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_dialog_edit_text, container);
        mTitleTextView = view.findViewById(R.id.dialog_title);
        // A null title keeps whatever text the layout already gives the title view.
        if (mTitle != null) {
            mTitleTextView.setText(mTitle);
        }
        mPasswordEditTextView = view.findViewById(R.id.dialog_password_edit_text);
        mForgotPasswordLink = view.findViewById(R.id.dialog_forgot_password);
        mLinePasswordField = view.findViewById(R.id.line_password);
        mPositiveButton = view.findViewById(R.id.btn_Positive);
        mCloseButton = view.findViewById(R.id.close_button);
        mPositiveButton.setOnClickListener(this);
        mForgotPasswordLink.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        // setFilters replaces any filters the layout declared, so this one is the only filter on
        // the field.
        mPasswordEditTextView.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE});
        // Starts disabled because the field begins empty, which is below the 8-character minimum;
        // mPositiveButton must already be looked up.
        setButtonEnabled(false);
        getDialog().setCanceledOnTouchOutside(mShouldOutsideTouch);
        // The key is consumed and the dialog closes without calling any listener method.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismissAllowingStateLoss();
                    return true;
            }
            return false;
        });

        mPasswordEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length is that of the full text after the edit, e.g. 7 characters keeps the
                // button disabled and an 8th enables it; deleting back to 7 disables it again.
                if (charSequence.length() >= 8) {
                    setButtonEnabled(true);
                } else {
                    setButtonEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        return view;
    }

    /**
     * Uses the fragment's resources, so it may only run while the fragment is attached.
     */
    private void setButtonEnabled(boolean isEnabled) {
        if (isEnabled) {
            mPositiveButton.setEnabled(true);
            mPositiveButton.setTextColor(getResources().getColor(R.color.blue_color));
        } else {
            mPositiveButton.setEnabled(false);
            mPositiveButton.setTextColor(getResources().getColor(R.color.gray_text_primary));
        }
    }

    /**
     * to set the context
     *
     * @param context instance to Context
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * sets the title
     *
     * @param resId resource id of title
     */
    public void setTitle(int resId) {
        // A nonzero id is ignored unless setContext was called first.
        if (resId != 0 && mContext != null) {
            mTitle = mContext.getResources().getString(resId);
        }
    }

    /**
     * sets the title
     *
     * @param title instance of title
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * sets the message to the given dialog
     *
     * @param resId resource id of message
     */
    public void setMessage(int resId) {
        if (resId != 0) {
            // Requires setContext beforehand, since mContext is dereferenced whenever resId is
            // nonzero.
            mMessage = mContext.getResources().getString(resId);
        }
    }


    /**
     * sets whether a touch outside the dialog dismisses it
     *
     * @param shouldDismiss instance of Boolean
     */
    public void shouldOutsideTouchDismiss(boolean shouldDismiss) {
        // Must be called before the dialog builds its view to take effect.
        this.mShouldOutsideTouch = shouldDismiss;
        if (mTitle != null) {
            if (mTitle.equalsIgnoreCase(mContext.getResources().getString(R.string.offline_title))) {
            }
        }
    }

    /**
     * to provide dialog instance to the interface to make communication
     * between parent and child class
     *
     * @param aOnDialogListener instance of OnDialogListener
     */
    public void setOnDialogListener(final OnDialogListener aOnDialogListener) {
        mOnDialogListener = aOnDialogListener;
    }


    /**
     * to send positive event
     */
    private void sendPositiveEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onPositiveButtonClicked();
        }
    }

    /**
     * The listener is notified before the dialog closes; with no listener set the dialog stays
     * open.
     */
    private void forgotPasswordLinkEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onForgotPasswordLink();
            dismiss();
        }
    }

    public void setPassword(String password) {
        this.passwordData = password;
    }

    /**
     * Needs the view created and the fragment attached to an activity. The match is exact and
     * case-sensitive, e.g. stored "secret12" and typed "Secret12" give false and color the
     * underline red. The result is also kept in isValidatePassword.
     */
    public boolean checkingPassword() {
        if (mPasswordEditTextView.getText().toString().equals(passwordData)) {
            isValidatePassword = true;
            mLinePasswordField.setBackgroundColor(getActivity().getResources().getColor(R.color.blue_color));
        } else {
            isValidatePassword = false;
            mLinePasswordField.setBackgroundColor(getActivity().getResources().getColor(R.color.redline_error_background));
        }
        return isValidatePassword;
    }

    /**
     * The confirm case does not dismiss, leaving the caller to close the dialog once the password
     * is accepted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Positive:
                sendPositiveEvent();
                break;
            case R.id.close_button:
                closeButtonEvent();
                break;
            case R.id.dialog_forgot_password:
                forgotPasswordLinkEvent();
                break;
        }
    }

    /**
     * As with the forgot-password link, the dialog closes only when a listener is set.
     */
    private void closeButtonEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onCloseButton();
            dismiss();
        }
    }

}
