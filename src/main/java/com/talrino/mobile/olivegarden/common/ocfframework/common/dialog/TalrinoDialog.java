package com.talrino.mobile.olivegarden.common.ocfframework.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;

/**
 * Displays the common popup dialog for the Errors, Alerts and Success Conditions in the screens.
 * This class supports the functionality to show Title and Message. It also allows to cancel while
 * touching outside. It supports to set the Color and Text on the title text. Text for Positive and
 * Negative button can be altered in this class as well. It also contains the content description
 * for Positive and Negative buttons.
 */
public class TalrinoDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * Passing 0 for a title or button resource leaves that element out. Android never assigns 0 as
     * a valid resource id.
     */
    public static final int NULL_PARAMETER = 0;
    private String TAG = "TalrinoDialog";
    private Context mContext;
    private Dialog dialog;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private TextView dialogMessage;
    private TextView dialogTitle;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    private DialogInterface.OnKeyListener mKeyBackListener;
    /**
     * Only values above 0 are applied, in show(). The default of 0 keeps the title colour from the
     * layout.
     */
    private int resColorTitle = 0;
    private boolean buttonTextAllCaps = true;
    /**
     * Read only by onKey(). setCancelAble() also passes it to an existing dialog.
     */
    private boolean isCancelAble = false;

    public TalrinoDialog(Context ct) {
        mContext = ct;
    }

    /**
     * Creates the Dialog from string resources.
     *
     * @param resTitle          Resource Id of Title
     * @param resMessage        Resource Id of Message
     * @param resPositiveButton Resource Id of Positive Button, if any
     * @param resNegativeButton Resource Id of Negative Button, if any
     */
    public void createDialog(int resTitle, int resMessage, int resPositiveButton,
            int resNegativeButton) {
        String title = null;
        String message;
        String positiveButton = null;
        String negativeButton = null;
        Resources res = mContext.getResources();

        if (resTitle != NULL_PARAMETER) {
            title = res.getString(resTitle);
        }

        if (resNegativeButton != NULL_PARAMETER) {
            negativeButton = res.getString(resNegativeButton);
        }

        if (resPositiveButton != NULL_PARAMETER) {
            positiveButton = res.getString(resPositiveButton);
        }
        // Unlike the other resources, the message has no 0 check, so resMessage must name a real
        // string resource.
        message = res.getString(resMessage);
        createDialog(title, message, positiveButton, negativeButton);
    }

    /**
     * Sets the cancelable touching outside the dialog
     *
     * @param cancel - Boolean to make the cancellable touching outside the dialog
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        // This only takes effect after createDialog(). Before that there is no dialog, and
        // createDialog() resets it to true anyway.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * Creates the Dialog. Displays the Heading and Body.
     *
     * @param title          Text of Title
     * @param message        Text of Message
     * @param positiveButton Text of Positive Button, if any
     * @param negativeButton Text of Negative Button, if any
     */
    public void createDialog(String title, String message, String positiveButton,
            String negativeButton) {

        // Each call builds a new Dialog. Anything set directly on the previous dialog or its
        // buttons is lost, including content descriptions and outside-touch. Listeners, title
        // colour and caps survive because show() applies them.
        if (mContext != null) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.common_popup_dialog);
            dialog.setCanceledOnTouchOutside(true);
        }
        // mContext is set only in the constructor, so with a null context no dialog is ever built
        // and every later call does nothing.
        if (dialog != null) {
            dialogTitle = dialog.findViewById(R.id.common_popup_dialog_title);

            // An empty or null title is hidden rather than shown as a blank line.
            if (!CommonUtils.isEmptyTextOrNull(title)) {
                dialogTitle.setText(title);
            } else {
                dialogTitle.setVisibility(View.GONE);
            }

            dialogMessage = dialog.findViewById(R.id.common_popup_dialog_message);

            if (!CommonUtils.isEmptyTextOrNull(message)) {
                dialogMessage.setText(message);
            } else {
                dialogMessage.setVisibility(View.GONE);
            }

            mPositiveButton = dialog.findViewById(R.id.common_popup_dialog_positive_button);
            mNegativeButton = dialog.findViewById(R.id.common_popup_dialog_negative_button);

            // if positive Button text is set, show its button or GONE
            if (!TextUtils.isEmpty(positiveButton)) {
                mPositiveButton.setText(positiveButton);
                mPositiveButton.setVisibility(View.VISIBLE);
            }
            // if Negative Button Text is set, show its button or GONE
            if (!TextUtils.isEmpty(negativeButton)) {
                mNegativeButton.setText(negativeButton);
                mNegativeButton.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Creates a non-cancelable dialog with only a Message and no title or buttons
     *
     * @param message Message of the dialog
     */
    public void createRootedDeviceDialog(String message) {

        if (mContext != null) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.common_popup_dialog);
            // Outside touches and the back key cannot cancel this dialog, and both buttons are
            // hidden. Only dismiss() closes it, unless setCancelAble(true) is called later.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnCancelListener(null);
        }

        if (dialog != null) {
            dialogTitle = dialog.findViewById(R.id.common_popup_dialog_title);
            dialogMessage = dialog.findViewById(R.id.common_popup_dialog_message);
            mPositiveButton = dialog.findViewById(R.id.common_popup_dialog_positive_button);
            mNegativeButton = dialog.findViewById(R.id.common_popup_dialog_negative_button);

            dialogTitle.setVisibility(View.GONE);

            if (!CommonUtils.isEmptyTextOrNull(message)) {
                dialogMessage.setText(message);
            } else {
                dialogMessage.setVisibility(View.GONE);
            }

            mPositiveButton.setVisibility(View.GONE);
            mNegativeButton.setVisibility(View.GONE);

        }
    }

    /**
     * Makes the Message to look like a Link while hyperlinking the String. It can make the string
     * bold and detect the string to link it
     *
     * @param spannableClickListener Listener for the String
     * @param resStringClick         Resource Id of the color for the String
     */
    public void setSpannableMessage(SpannableTextUtils.OnSpannableTextClickListener spannableClickListener,
            int resStringClick) {
        // Requires createDialog() first, because it rebuilds the text already in dialogMessage
        // into clickable spans.
        SpannableStringBuilder ssb = SpannableTextUtils
                .addClickablePart(mContext, dialogMessage.getText().toString(), spannableClickListener,
                        resStringClick, true);
        // SPANNABLE keeps the click spans attached to the text.
        dialogMessage.setText(ssb, TextView.BufferType.SPANNABLE);

    }

    /**
     * Sets the Color of the Title
     *
     * @param resColor Resource Id for the Color of the Title
     */
    public void setTitleColor(int resColor) {
        this.resColorTitle = resColor;
    }

    /**
     * Sets the listener for the Positive Button. Without one, the button dismisses the dialog
     */
    public void setOnPositiveButtonClickListener(View.OnClickListener mPositiveListener) {
        this.mPositiveListener = mPositiveListener;

    }

    /**
     * Sets the listener for the Negative Button. Without one, the button dismisses the dialog
     */
    public void setOnNegativeButtonClickListener(View.OnClickListener mNegativeListener) {
        this.mNegativeListener = mNegativeListener;

    }

    /**
     * Sets the listener for key presses, such as the back button of the phone.
     *
     * @param mKeyBackListener listener
     */
    public void setOnBackButtonClickListener(DialogInterface.OnKeyListener mKeyBackListener) {
        this.mKeyBackListener = mKeyBackListener;
    }

    /**
     * Sets content description for Positive button
     *
     * @param value Content description for the Dialog
     */
    public void setPositiveButtonContentDescription(String value) {
        if (mPositiveButton != null) {
            mPositiveButton.setContentDescription(value);
        }
    }

    /**
     * Sets content description for Negative button
     *
     * @param value Content description for the Dialog
     */
    public void setNegativeButtonContentDescription(String value) {
        if (mNegativeButton != null) {
            mNegativeButton.setContentDescription(value);
        }
    }

    public void setButtonTextAllCaps(boolean textAllCaps) {
        this.buttonTextAllCaps = textAllCaps;
    }

    /**
     * Applies the listeners and styling, then shows the Dialog if it is not already showing
     */
    public void show() {

        if (dialog != null) {

            // Removing the transformation method drops the all-caps styling, so text shows as
            // given. Passing true again does not restore it on these buttons.
            if (!buttonTextAllCaps) {
                mPositiveButton.setTransformationMethod(null);
                mNegativeButton.setTransformationMethod(null);
            }

            if (resColorTitle > 0) {
                dialogTitle.setTextColor(mContext.getResources().getColor(resColorTitle));
            }

            // Without a custom listener the button falls back to onClick(), which dismisses the
            // dialog.
            if (mPositiveListener != null) {
                mPositiveButton.setOnClickListener(mPositiveListener);
            } else {
                mPositiveButton.setOnClickListener(this);
            }

            if (mNegativeListener != null) {
                mNegativeButton.setOnClickListener(mNegativeListener);
            } else {
                mNegativeButton.setOnClickListener(this);
            }

            if (mKeyBackListener != null) {
                dialog.setOnKeyListener(mKeyBackListener);
            } else {
                // With no custom key listener, key events go to onKey(), which honours
                // isCancelAble.
                dialog.setOnKeyListener(this);
            }

            try {
                // The isShowing check lets show() be called again to re-apply listeners without
                // showing a second time.
                if (!isShowing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                LOG.e(TAG, "Error: ", e);
            }

        }
    }


    /**
     * Dismisses the Dialog
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Sets whether the dialog can be cancelled
     */
    public void setCancelAble(boolean isCancelAble) {
        this.isCancelAble = isCancelAble;
        // createDialog() does not re-apply this to a new Dialog, so call it after createDialog()
        // for the dialog's own back-key handling to match.
        if (dialog != null) {
            dialog.setCancelable(isCancelAble);
        }
    }

    /**
     * Boolean for the Showing of the Dialog
     *
     * @return Boolean value of the Showing of the Dialog
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();

    }

    /**
     * Dismisses the dialog when a button without its own listener is clicked.
     *
     * @param v View which is clicked
     */
    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public Button getmPositiveButton() {
        return mPositiveButton;
    }

    public void setmPositiveButton(Button mPositiveButton) {
        this.mPositiveButton = mPositiveButton;
    }

    /**
     * Dismisses the dialog on a key press if it is cancelable.
     *
     * @return boolean , whether the key press was handled
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

        // Called for every key event, both down and up, so the first event dismisses. Returning
        // false leaves the event to the dialog's default handling.
        if (dialog != null && isCancelAble) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
