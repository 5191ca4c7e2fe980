/*
 * Shows a screen where the user enters an email address and asks for a password reset. A send tap
 * records analytics, then validate checks that the address is not empty and is well formed. A
 * failed check writes errorMessage and calls showInlineError. A passing check shows a progress
 * dialog and calls AccountService.resetPasswordByEmail with fpCallback. On success the callback
 * saves the email and shows a success alert. On an error body it shows a not-found alert or a
 * service-off dialog. errorMessage is state shared by validate and showInlineError and must be set
 * before an error is shown.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Ids passed to showAlert to choose the dialog title and text.
     */
    private static final int EMAIL_NOT_FOUND = 1;
    private static final int EMAIL_SUCCESS = 2;
    private EditText emailEditText;
    private TextView emailErrorMessage;
    private TextView sendButton;
    private View view;
    /**
     * Written by validate before showInlineError(View.VISIBLE); it is still null when the errors
     * are first hidden.
     */
    private String errorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because showInlineError looks up the warning icon and underline later.
        view = inflater.inflate(R.layout.fragment_forgot_pass, container, false);

        emailEditText = (EditText) view.findViewById(R.id.forgot_pass_email);
        emailErrorMessage = (TextView) view.findViewById(R.id.forgot_email_error_message);
        sendButton = (TextView) view.findViewById(R.id.forgot_pass_send_btn);
        sendButton.setOnClickListener(this);
        // Gives the keyboard a Done action.
        emailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        TalrinoAnalyticUtils.setTrackingForState(
                getActivity(), "login|forgot password details", "login");

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Error messages are not showing until the user click the send button.
        showInlineError(View.GONE);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Runs on every tab resume, so the header shows an empty title whenever this screen
        // returns.
        setHeaderContent(
                true,
                "",
                true,
                false
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_pass_send_btn:
                // Analytics fire before validation, so every tap is counted, even one with an
                // invalid address.
                analyticClickButton();
                validate();
                break;
        }
    }

    private void validate() {
        String email = emailEditText.getText().toString();

        // Checks if email is empty
        if (!CommonUtils.isEmptyTextOrNull(email)) {
            // Checks if email is valid
            if (ValidationUtils.validateEmail(email)) {

                // Calling the service
                try {

                    // The progress dialog is dismissed by either callback, or in the catch below
                    // if the call throws.
                    showLoadingProgressDialog(getContext());
                    AccountService.getInstance().resetPasswordByEmail(getActivity(), email, fpCallback);
                } catch (BaseException e) {
                    Log.e("ERROR", "a base exception was thrown", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                errorMessage = getResources().getString(R.string.email_address_not_valid_inline_message);
                showInlineError(View.VISIBLE);
            }
        } else {
            errorMessage = getResources().getString(R.string.email_address_empty_inline_message);
            showInlineError(View.VISIBLE);
        }
    }

    /**
     * isVisible is View.VISIBLE or View.GONE and goes straight to setVisibility; VISIBLE paints
     * the underline in the error color and logs the message, and any other value restores black.
     */
    private void showInlineError(int isVisible) {
        ImageView warningIcon = (ImageView) view.findViewById(R.id.forgot_email_warning);
        TextView errorLine = (TextView) view.findViewById(R.id.forgot_email_line);
        int color;

        if (isVisible == View.VISIBLE) {
            color = getResources().getColor(R.color.error_color);
            errorLine.setBackgroundColor(color);
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorMessage);
        } else {
            color = getResources().getColor(R.color.text_black);
            errorLine.setBackgroundColor(color);
        }

        warningIcon.setVisibility(isVisible);
        emailErrorMessage.setVisibility(isVisible);
        // The text is set in both cases; when hidden it keeps the last message out of sight.
        emailErrorMessage.setText(errorMessage);

    }

    RetrofitCallBack fpCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                saveCookie(getActivity(), response);
                // Reads the field when the response arrives, so any edit made while waiting is the
                // value stored.
                PreferenceManager.FORGOT_PASSWORD_EMAIL.setStringValue(getActivity(),
                        emailEditText.getText().toString());
                showAlert(EMAIL_SUCCESS);
                showInlineError(View.GONE);
            } else {
                try {
                    // A JSON error body with an "error" key that parses into ErrorModel is shown
                    // as "not found". A missing body or invalid JSON throws, is only logged, and
                    // shows no dialog.
                    String errorBody = response.errorBody().string();
                    JSONObject jsonObject = new JSONObject(errorBody);
                    if(jsonObject.has("error")) {
                        ErrorModel errorModel = (ErrorModel) CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        if(errorModel != null) {
                            showAlert(EMAIL_NOT_FOUND);
                        }
                        else{
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                } catch (Exception e) {
                    LOG.e("ForgotPasswordFragment", "Error: ", e);
                }
            }
            // Runs after both branches, including after a caught exception, so the progress dialog
            // always closes.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    private void showAlert(final int id) {
        String message = "";
        // The success case leaves the title null, so that dialog has a message only; an unknown id
        // leaves the message empty.
        String title = null;
        switch (id) {
            case EMAIL_NOT_FOUND:
                title = getResources().getString(R.string.forgot_password_dialog_not_found);
                message = getResources().getString(R.string.forgot_password_dialog_message_fail);
                break;
            case EMAIL_SUCCESS:
                message = getResources().getString(R.string.forgot_password_dialog_message_success);
                break;
        }

        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(title, message, getResources().getString(R.string.button_text_ok), null);
        // Only the not-found alert is reported as an error to analytics.
        if (id != EMAIL_SUCCESS) {
            TalrinoAnalyticUtils.setErrorAnalytic(title, message);
        }
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Guards against showing the dialog a second time.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void analyticClickButton() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.linkName", "Send");
        map.put("talrino.og.traffic.pagename", "login|forgot password details");
        map.put("talrino.og.account.forgotPassword", "1");
        map.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|forgot password details", map);
    }

}
