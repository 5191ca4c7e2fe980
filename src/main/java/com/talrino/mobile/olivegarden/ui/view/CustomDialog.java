package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Dialog with an optional title, message, close button and two buttons. Each part shows only when
 * its text or flag is set. Setters must run before the dialog is shown, since onCreate and
 * onCreateView read the fields only once.
 */
public class CustomDialog extends DialogFragment implements View.OnClickListener {

    private String  mTitle = null;
    private String mMessage = null;
    private String mNegativeButtonText = null;
    private String mPositiveButtonText = null;
    private boolean mShouldOutsideTouch = false;
    private int mPositiveButtonColor = 0;
    private int mNegativeButtonColor = 0;
    private int mTitleTextColor = 0;
    private int mMessageTextColor = 0;
    private CustomTextView mTitleTextView = null;
    private CustomTextView mMessageTextView = null;
    private CustomTextView mPositiveButton = null;
    private CustomTextView mNegativeButton = null;
    private ImageView mCloseButton = null;
    private OnDialogListener mOnDialogListener = null;
    private Context mContext = null;
    private boolean isTermCondition = false;
    private boolean isOnBoarding = false;
    private boolean closeButton = false;

    public interface OnDialogListener {

        void onPositiveButtonClicked();

        void onNegativeButtonClicked();

        void onBackPressed(boolean isBackPressed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isTermCondition must be set through isViewTermCondition before onCreate runs. It picks
        // both this style and the layout inflated in onCreateView, so the two always match.
        if(isTermCondition){
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.termConditionDialog);
        }else{
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Runs in onStart because the window exists by then. The dialog spans the full screen
            // width while its height follows the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if(isTermCondition) {
            view = inflater.inflate(R.layout.dialog_term_condition_view, container);
        } else {
            view = inflater.inflate(R.layout.dialog_view, container);
        }
        mTitleTextView = (CustomTextView) view.findViewById(R.id.dialog_title);
        mCloseButton = (ImageView) view.findViewById(R.id.close_button);
        // Without the flag the close button keeps the visibility the layout gives it and gets no
        // click listener.
        if(closeButton){
            mCloseButton.setVisibility(View.VISIBLE);
            mCloseButton.setOnClickListener(this);
        }
        if (!CommonUtils.isEmptyTextOrNull(mTitle)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            // A color of 0 means "not set". Any other value is looked up as a color resource id,
            // e.g. R.color.x, not as an ARGB value.
            if (mTitleTextColor != 0) {
                mTitleTextView.setTextColor(getDialog().getContext().getResources().getColor(mTitleTextColor));
            }
            // A title equal to change_preferred_title, ignoring case, is always black. This runs
            // after the custom color, so it overrides mTitleTextColor.
            if(mTitle.equalsIgnoreCase(getResources().getString(R.string.change_preferred_title))) {
                mTitleTextView.setTextColor(Color.BLACK);
            }
            mTitleTextView.setText(mTitle);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }

        // The message view is looked up only for a non-empty message. With no message it keeps the
        // layout's visibility and mMessageTextView stays null.
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageTextView = (CustomTextView) view.findViewById(R.id.dialog_message);
            mMessageTextView.setVisibility(View.VISIBLE);
            if (mMessageTextColor != 0) {
                mMessageTextView.setTextColor(getDialog().getContext().getResources().getColor(mMessageTextColor));
            }
            mMessageTextView.setText(mMessage);
        }

        mPositiveButton = (CustomTextView) view.findViewById(R.id.btn_Positive);
        // A null or empty text hides the button and leaves it without a click listener, so it can
        // never fire an event.
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            mPositiveButton.setVisibility(View.VISIBLE);
            mPositiveButton.setOnClickListener(this);
            if (mPositiveButtonColor != 0) {
                mPositiveButton.setTextColor(getDialog().getContext().getResources().getColor(mPositiveButtonColor));
            }
            mPositiveButton.setText(mPositiveButtonText);
        } else {
            mPositiveButton.setVisibility(View.GONE);
        }

        mNegativeButton = (CustomTextView) view.findViewById(R.id.btn_Negative);
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            mNegativeButton.setVisibility(View.VISIBLE);
            mNegativeButton.setOnClickListener(this);
            if (mNegativeButtonColor != 0) {
                mNegativeButton.setTextColor(getDialog().getContext().getResources().getColor(mNegativeButtonColor));
            }
            mNegativeButton.setText(mNegativeButtonText);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }

        getDialog().setCanceledOnTouchOutside(mShouldOutsideTouch);
        // Back is consumed here. The dialog is dismissed first, then the listener gets
        // onBackPressed(true).
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Allowing state loss lets back dismiss the dialog even after the host's
                        // state was saved.
                        dismissAllowingStateLoss();
                        sendBackClick(true);
                        return true;
                }
                return false;
            }
        });
        return view;
    }


    @Override
    public void onClick(View view) {
        if(view == null) {
            return;
        }
        // The listener callback runs before any dismiss, so the dialog is still attached while the
        // listener handles the click.
        switch (view.getId()) {
            case R.id.btn_Positive:
                sendPositiveEvent();
                break;
            case R.id.btn_Negative:
                sendNegativeEvent();
                break;
            case R.id.close_button:
                dismiss();
            default:
                break;
        }
        // In onboarding mode the positive and negative buttons leave the dialog open, and the
        // caller must dismiss it. The close button dismisses in either mode.
        if(!isOnBoarding) {
            dismiss();
        }
    }

    /**
     * to check is given dialog Term condition
     *
     * @param isView instance to Boolean
     */
    public void isViewTermCondition(boolean isView) {
        // Must be called before the dialog is created, because onCreate and onCreateView read this
        // flag.
        isTermCondition = isView;
    }

    /**
     * When true, positive and negative clicks no longer dismiss the dialog.
     */
    public void isOnBoarding(boolean isView) {
        isOnBoarding = isView;
    }

    /**
     * to set the context
     *
     * @param context instance to Context
     */
    public void setContext(Context context) {
        // The context is used only by the resource-id setters, so it must be set before any of
        // them.
        mContext = context;
    }

    /**
     * sets the title
     *
     * @param resId resource id of title
     */
    public void setTitle(int resId) {
        // A resource id of 0, or a missing context, leaves the previous title unchanged.
        if (resId != 0 && mContext != null) {
            mTitle = mContext.getResources().getString(resId);
        }
    }

    public void setCloseButton(boolean closeButton){
        this.closeButton = closeButton;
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
     * sets the color of the title
     *
     * @param titleColor instance of titleColor
     */
    public void setTitleTextColor(int titleColor) {
        mTitleTextColor = titleColor;
    }

    /**
     * sets the message to the given dialog
     *
     * @param resId resource id of message
     */
    public void setMessage(int resId) {
        // An id of 0 is ignored. Any other id needs setContext to have been called first.
        if (resId != 0) {
            mMessage = mContext.getResources().getString(resId);
        }
    }

    /**
     * sets the message to the given dialog
     *
     * @param message instance of mMessage
     */
    public void setMessage(String message) {
        this.mMessage = message;
    }

    /**
     * sets the color of the text for the message
     *
     * @param messageColor instance of messageColor
     */
    public void setMessageTextColor(int messageColor) {
        mMessageTextColor = messageColor;
    }

    /**
     * sets the negative text for the dialog
     *
     * @param resId resource id of negative text
     */
    public void setNegativeButtonText(int resId) {
        // An id of 0 is ignored. Any other id needs setContext to have been called first.
        if (resId != 0) {
            mNegativeButtonText = mContext.getResources().getString(resId);
        }
    }

    /**
     * sets the negative button text
     *
     * @param negativeButtonText instance of negativeButtonText
     */
    public void setNegativeButtonText(String negativeButtonText) {
        mNegativeButtonText = negativeButtonText;
    }

    /**
     * sets the positive text for the dialog
     *
     * @param resId resource id of positive text
     */
    public void setPositiveButtonText(int resId) {
        // An id of 0 is ignored. Any other id needs setContext to have been called first.
        if (resId != 0) {
            this.mPositiveButtonText = mContext.getResources().getString(resId);
        }
    }

    /**
     * sets the positive button text
     *
     * @param positiveButtonText instance of positiveButtonText
     */
    public void setPositiveButtonText(String positiveButtonText) {
        this.mPositiveButtonText = positiveButtonText;
    }


    /**
     * sets the color to dialog positive button text
     *
     * @param mPositiveButtonColor instance of mPositiveButtonColor
     */
    public void setPositiveButtonColor(int mPositiveButtonColor) {
        // Expects a color resource id. 0 keeps the color from the layout.
        this.mPositiveButtonColor = mPositiveButtonColor;
    }

    /**
     * sets the color to dialog negative button text
     *
     * @param mNegativeButtonColor instance of mNegativeButtonColor
     */
    public void setNegativeButtonColor(int mNegativeButtonColor) {
        this.mNegativeButtonColor = mNegativeButtonColor;
    }

    /**
     * sets whether a touch outside the dialog dismisses it
     *
     * @param shouldDismiss instance of Boolean
     */
    public void shouldOutsideTouchDismiss(boolean shouldDismiss) {
        // Only records the flag. It takes effect when onCreateView applies it to the dialog.
        this.mShouldOutsideTouch = shouldDismiss;
        if(mTitle != null && mContext != null) {
            if(mTitle.equalsIgnoreCase(mContext.getResources().getString(R.string.offline_title))) {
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
        // May be null. Every send method checks for null before calling it.
        mOnDialogListener = aOnDialogListener;
    }

    /**
     * to send back event
     */
    private void sendBackClick(boolean isBackPressed) {
        if (mOnDialogListener != null) {
            mOnDialogListener.onBackPressed(isBackPressed);
        }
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
     * to send negative event
     */
    private void sendNegativeEvent() {
        if (mOnDialogListener != null) {
            mOnDialogListener.onNegativeButtonClicked();
        }
    }
}
