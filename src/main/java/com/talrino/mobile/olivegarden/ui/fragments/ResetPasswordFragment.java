/*
 * Checks a password-reset token and user id with the account service, then lets the user save a
 * new password. onViewCreated sends the verify request, and verifyCallback enables Save only on
 * success. onClick validates the fields and sends the reset request, whose callback swaps this
 * screen for the confirmation. Both callbacks share handleResponse, which turns error replies into
 * dialogs, and showLinkExpiredDialog, which replaces this screen with Forgot Password. Each
 * request opens a loading dialog that the callback or the catch block closes.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ResetPasswordReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.VerifyResetPasswordReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Reset password from the e-mailed link (deep link "reset-password?fptoken=&uid=", arguments
 * "keys.FORGOT_PASSWORD_TOKEN" and "keys.KEY_UID"). The link is verified first; an expired or
 * incomplete one leads to Forgot Password for a new mail. A valid one lets the user set a new
 * password, after which ResetPassConfirmFragment offers the login.
 */
public class ResetPasswordFragment extends OGBaseTabFragment implements View.OnClickListener {

    private static final String TAG = "ResetPasswordFragment";
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private View saveButton;
    /**
     * Both stay null when the fragment has no arguments, and onViewCreated then shows the
     * expired-link dialog; otherwise both go into the verify and reset requests.
     */
    private String token;
    private String uid;

    /**
     * Answer to the verify request. Save stays disabled unless the reply is a success, so a reset
     * is only sent for a verified link.
     */
    private final RetrofitCallBack<String> verifyCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            // isAdded is checked first because the reply can arrive after the fragment has left
            // its activity, and handleResponse needs getActivity and getString.
            if (isAdded() && handleResponse(response)) {
                saveButton.setEnabled(true);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    private final RetrofitCallBack<String> resetCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            if (isAdded() && handleResponse(response)) {
                // Popping before adding puts the confirmation in this screen's place, so Back does
                // not return to a form whose link was just used.
                getTabFragmentManager().popFragmentInCurrentTab();
                getTabFragmentManager().addFragmentInCurrentTab(instantiate(getActivity(),
                        ResetPassConfirmFragment.class.getName()));
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        passwordEditText = (EditText) view.findViewById(R.id.reset_password_new);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.reset_password_confirm);
        saveButton = view.findViewById(R.id.reset_password_save);
        saveButton.setOnClickListener(this);
        // Disabled until verifyCallback sees a success reply.
        saveButton.setEnabled(false);
        if (getArguments() != null) {
            token = (String) getArguments().getSerializable("keys.FORGOT_PASSWORD_TOKEN");
            uid = (String) getArguments().getSerializable("keys.KEY_UID");
        }
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|reset password", "login");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // TextUtils.isEmpty treats null and the empty string alike, so a missing or blank token or
        // uid skips the request.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            showLinkExpiredDialog();
            return;
        }
        VerifyResetPasswordReqModel reqModel = new VerifyResetPasswordReqModel();
        reqModel.setFpToken(token);
        reqModel.setUid(uid);
        try {
            // The loading dialog opens before the call so each exit path, callback or catch, has
            // one to dismiss.
            showLoadingProgressDialog(getActivity());
            AccountService.getInstance().verifyPassword(getActivity(), reqModel, verifyCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.reset_password_title), true, false);
    }

    @Override
    public void onClick(View v) {
        // Other views sharing this listener send nothing, and neither does input that fails
        // validate.
        if (v.getId() != R.id.reset_password_save || !validate()) {
            return;
        }
        ResetPasswordReqModel reqModel = new ResetPasswordReqModel();
        reqModel.setFpToken(token);
        reqModel.setUid(uid);
        // Only the first field is sent, because validate has already required the confirmation to
        // equal it.
        reqModel.setPassword(passwordEditText.getText().toString());
        try {
            showLoadingProgressDialog(getActivity());
            AccountService.getInstance().resetPassword(getActivity(), reqModel, resetCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private boolean validate() {
        String password = passwordEditText.getText().toString();
        String confirm = confirmPasswordEditText.getText().toString();
        // Zero marks no error. The checks run in order, and the first one that fails decides the
        // message and which field gets it. For example, a valid password with an empty
        // confirmation marks the confirmation field with reg_error_conf_pass_empty.
        int message = 0;
        EditText field = passwordEditText;
        if (TextUtils.isEmpty(password)) {
            message = R.string.password_empty_error_message;
        } else if (!validatePassword(password)) {
            message = R.string.password_invalid_error_message;
        } else if (TextUtils.isEmpty(confirm)) {
            message = R.string.reg_error_conf_pass_empty;
            field = confirmPasswordEditText;
        } else if (!password.equals(confirm)) {
            message = R.string.reg_error_password_not_match;
            field = confirmPasswordEditText;
        }
        // The error goes on the field, focus moves there, and the same text is logged as an inline
        // error for analytics.
        if (message != 0) {
            field.setError(getString(message));
            field.requestFocus();
            TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(message));
            return false;
        }
        return true;
    }

    /**
     * True for a success body. An error whose fpTokenStatus is false means the link is used up or
     * expired; other errors are shown as they come.
     */
    private boolean handleResponse(Response<String> response) {
        // A non-2xx HTTP status goes to the inherited service-off handling and counts as failure.
        if (!response.isSuccessful()) {
            showServiceOffDialog(TAG, response);
            return false;
        }
        try {
            // Any body without an error key counts as success and its cookies are kept. A body
            // that cannot be parsed as a JSON object ends in the catch with the generic dialog.
            JSONObject result = new JSONObject(response.body());
            if (!result.has("error")) {
                saveCookie(getActivity(), response);
                return true;
            }
            ErrorModel error = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
            // Without a parsed error object the reply gets the generic dialog. With one, its token
            // status chooses between the expired-link dialog and the server's own message.
            if (error != null && error.getError() != null && !error.getError().isFpTokenStatus()) {
                showLinkExpiredDialog();
            } else if (error != null && error.getError() != null) {
                CommonUtils.showServiceOffDialog(getActivity(), error.getError().getMessage());
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
        // Every path past the success return ends here, so the callers leave the screen as it was.
        return false;
    }

    private void showLinkExpiredDialog() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getString(R.string.reset_password_link_expired),
                getString(R.string.reset_password_link_expired_message), getString(R.string.ok_button), null);
        TalrinoAnalyticUtils.setErrorAnalytic(getString(R.string.reset_password_link_expired),
                getString(R.string.reset_password_link_expired_message));
        // Not cancelable, so the only way out is OK, which replaces this screen with Forgot
        // Password for a new link.
        dialog.setCancelAble(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getTabFragmentManager().popFragmentInCurrentTab();
                getTabFragmentManager().addFragmentInCurrentTab(instantiate(getActivity(),
                        ForgotPasswordFragment.class.getName()));
            }
        });
        dialog.show();
    }
}
