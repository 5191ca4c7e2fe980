/*
 * A dialog fragment that asks for a card's security code before payment goes ahead. The caller
 * supplies the card type, the alias and a listener through setValue before the dialog is shown.
 * onViewCreated then builds the title from those values and calls setMaxLength, which sets isAmex
 * and a 4- or 3-character input limit. The pay button runs validateCVV and either passes the code
 * to onClickPay and dismisses, or shows the inline error; change payment notifies the listener,
 * clears the field and dismisses. onResume sizes the window to full width with a 40 dp inset and
 * clears any typed code every time the dialog resumes.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

public class InputCVVDialog extends DialogFragment implements View.OnClickListener {
    private final static String TAG = "InputCVVDialog";

    private View rootView;
    // Widget Variables
    private CustomTextView cvvTitleText;
    private CustomTextView cvvErrorText;
    private CustomEditTextView inputCVVEditText;
    private LinearLayout changePaymentButton;
    private LinearLayout payButton;
    private OnDialogClickListener onDialogClickListener;
    //Values passed in via setValue
    private String cardType;
    private String cardAlias;
    /**
     * Set only by setMaxLength from cardType, and read by cvvValidationLength; cardType must
     * therefore be set before onViewCreated runs for the length rule to match the card.
     */
    private boolean isAmex;

    /**
     * Only stores the values; they are read in onViewCreated, so calling this after the view
     * exists does not refresh the title, the length filter or isAmex.
     */
    public void setValue(String mCardType, String mCardAlias, OnDialogClickListener mOnDialogClickListener) {
        cardType = mCardType;
        cardAlias = mCardAlias;
        onDialogClickListener = mOnDialogClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rootView kept from an earlier creation is detached from its old parent before a new
        // one is inflated, so the stale view does not stay attached there.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        try {
            rootView = inflater.inflate(R.layout.input_cvv_dialog_layout, container, false);
        } catch (InflateException e) {
            LOG.e(TAG, e.toString());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initializing Widget variable
        cvvTitleText = rootView.findViewById(R.id.cvv_input_title_text);
        cvvErrorText = rootView.findViewById(R.id.inline_error_cvv_text);
        inputCVVEditText = rootView.findViewById(R.id.input_cvv_edit_text);
        changePaymentButton = rootView.findViewById(R.id.change_payment_button);
        payButton = rootView.findViewById(R.id.pay_button);
        //setting Click Listener
        setOnClickListener();
        // setting cancelled on touch outside
        getDialog().setCanceledOnTouchOutside(false);
        // hiding error
        cvvErrorText.setVisibility(View.GONE);
        // setting text value
        cvvTitleText.setText(getActivity().getResources().getString(R.string.input_cvv_title, cardType, cardAlias));
        //setting length filter based on card type
        setMaxLength();

    }

    /**
     * setting listener over widget
     */
    private void setOnClickListener() {
        changePaymentButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_payment_button:
                if (onDialogClickListener != null) {
                    onDialogClickListener.onClickChangePayment();
                }
                // Clears the typed code so it is not left in the field if this fragment is shown
                // again.
                if (inputCVVEditText.getText() != null) {
                    inputCVVEditText.getText().clear();
                }
                dismiss();
                break;
            case R.id.pay_button:
                // With no listener the check is skipped entirely, so pay neither reports the code
                // nor shows the error; when validation fails the dialog stays open with the error
                // shown.
                if (onDialogClickListener != null && validateCVV(inputCVVEditText.getText().toString())) {
                    onDialogClickListener.onClickPay(inputCVVEditText.getText().toString());
                    dismiss();
                }
                break;
            default:
                // Any other view id dismisses without calling the listener.
                dismiss();
        }
    }

    /**
     * Passes only a non-empty code whose length fits the card type. On success it restores black
     * text and the gray border; on failure it shows the inline error, turns the text and border
     * red and sends the error text to analytics. Example: a non-Amex card with "12" fails, and
     * "123" passes.
     */
    private boolean validateCVV(String s) {

        /**
         * if amex && length 4 -> pass
         * if !amex && length 3 -> pass
         */
        if (!CommonUtils.isEmptyTextOrNull(s) && cvvValidationLength(s)) {
            cvvErrorText.setVisibility(View.GONE);
            inputCVVEditText.setTextColor(getResources().getColor(R.color.text_black));
            inputCVVEditText.setBackground(getResources().getDrawable(R.drawable.border_gray_radius_cvv));
            return true;
        } else {
            cvvErrorText.setVisibility(View.VISIBLE);
            inputCVVEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
            inputCVVEditText.setBackground(getResources().getDrawable(R.drawable.border_red_cvv));
            TalrinoAnalyticUtils.callTrackErrorCVVModal(cvvErrorText.getText().toString());
            return false;
        }
    }

    /**
     * Amex needs exactly 4 characters and any other card exactly 3; anything shorter than 3 always
     * fails. Example: "1234" with isAmex false fails because its length is not 3.
     */
    private boolean cvvValidationLength(String s) {
        boolean isValid = false;
        if (s.length() >= 3) {
            if (isAmex && s.length() != 4) { // Amex - 1234
                isValid = false;
            } else if (!isAmex && s.length() != 3) { // CVV - 123
                isValid = false;
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 40 dp converted to pixels for the current screen; at a density of 2.0 this gives 80 px.
        int marginValue = 40;
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginValue, getActivity().getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) params;
        // horizontalMargin is a fraction of the screen width, so 80 px on a 1080 px wide screen
        // gives about 0.074.
        layoutParams.horizontalMargin = (float) margin / getActivity().getResources().getDisplayMetrics().widthPixels;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The background that remains is a transparent drawable inset by margin pixels on every
        // side, so the full-width window leaves that gap around its content.
        ColorDrawable customColorDrawable = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable drawable = new InsetDrawable(customColorDrawable, margin);
        getDialog().getWindow().setBackgroundDrawable(drawable);
        // Clearing on every resume means a code typed earlier is gone when the user returns to the
        // dialog.
        if (inputCVVEditText.getText() != null) {
            inputCVVEditText.getText().clear();
        }
    }

    /**
     * setting Max length filter based on card type
     */
    private void setMaxLength() {
        // The comparison ignores case and gives false for a null cardType, so such cards get the
        // 3-character limit.
        isAmex = "AMEX".equalsIgnoreCase(cardType);
        inputCVVEditText.setFilters(new InputFilter[]{isAmex ? new InputFilter.LengthFilter(4) : new InputFilter.LengthFilter(3)});
    }

    /**
     * onClickPay receives the code only after it has passed validateCVV; onClickChangePayment
     * fires before the field is cleared and the dialog dismissed.
     */
    public interface OnDialogClickListener {
        void onClickChangePayment();

        void onClickPay(String cvv);
    }

    /**
     * Like setValue, this only affects the title and length rule if called before onViewCreated.
     */
    public void setCardType(String key) {
        cardType = key;
    }

    public void setCardAlias(String key) {
        cardAlias = key;
    }
}
