/*
 * Screen that lets a signed-in user replace the password. onCreateView decrypts the stored
 * password and hides the current-password field when there is none; onClick runs validate, shows a
 * progress dialog and sends the new password through ProfileService. changePasswordCallback
 * handles the reply: on success it saves the response cookie, refreshes the stored login for
 * password accounts and shows a dialog whose OK button pops this screen off the current tab.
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
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Change password, opened from Edit Profile. The current password is checked against the stored
 * one (when the user signed in with a password), the new one against the password rules and its
 * confirmation; ProfileService.changePassword then saves it and the stored credentials follow.
 */
public class ChangePasswordFragment extends OGBaseTabFragment implements View.OnClickListener {

    private static final String TAG = "ChangePasswordFragment";
    private static final String CRYPTO_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    /**
     * Decrypted password from preferences, or null when decryption threw; when empty it switches
     * off both current-password checks in validate and the field is hidden.
     */
    private String storedPassword;

    /**
     * One handler serves every save attempt, and it runs only after the request completes,
     * possibly once the user has left the screen.
     */
    private final RetrofitCallBack<String> changePasswordCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Dismissed first so the spinner goes away on every path, including the early returns
            // below.
            dismissProgressDialog();
            // A fragment detached while the request ran has no activity for dialogs or
            // preferences, so the reply is dropped.
            if (!isAdded()) {
                return;
            }
            // A non-2xx status shows the base class's service-off dialog and nothing is saved.
            if (!response.isSuccessful()) {
                showServiceOffDialog(TAG, response);
                return;
            }
            try {
                // A 2xx reply can still carry an "error" member; its message is shown and nothing
                // is saved. A body that is not a JSON object, or an error without an inner
                // message, throws and lands in the catch below.
                JSONObject result = new JSONObject(response.body());
                if (result.has("error")) {
                    ErrorModel error = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
                    CommonUtils.showServiceOffDialog(getActivity(), error.getError().getMessage());
                    return;
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            // The cookie is saved only after the body passes the error check.
            saveCookie(getActivity(), response);
            // Taken again from the edit text rather than kept from onClick, so it holds whatever
            // the field shows when the reply arrives.
            String newPassword = newPasswordEditText.getText().toString();
            // Automatic re-login and fingerprint login use the stored password, so it follows.
            if (!PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity()) && getUserProfileData() != null
                    && getUserProfileData().getUserInfo() != null) {
                // The user id comes from preferences and the email from the cached profile;
                // without a profile the credentials are not updated, yet success is still shown.
                setLoginPreferences(PreferenceManager.PREF_USERID.getStringValue(getActivity()),
                        getUserProfileData().getUserInfo().getEmail(), null, newPassword, TAG, false);
            }
            showSuccessDialog();
        }

        // Transport failures show the generic service-off dialog; no cookie or credentials are
        // saved.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        currentPasswordEditText = (EditText) view.findViewById(R.id.change_password_current);
        newPasswordEditText = (EditText) view.findViewById(R.id.change_password_new);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.change_password_confirm);
        view.findViewById(R.id.change_password_save).setOnClickListener(this);
        // Decrypts the EP preference with SimpleCrypto; a failure is logged and leaves
        // storedPassword null, which the screen then handles like an account with no stored
        // password.
        try {
            storedPassword = SimpleCrypto.getInstance().decrypt(getActivity(), CRYPTO_KEY,
                    PreferenceManager.EP.getStringValue(getActivity()));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        // Accounts signed in through Facebook or Google keep no password here to compare with.
        if (TextUtils.isEmpty(storedPassword)) {
            currentPasswordEditText.setVisibility(View.GONE);
        }
        // Records the page view each time the view is created, under the settings menu channel.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                TalrinoAnalyticUtils.PAGE_MORE_OPTIONS_SETTINGS_CHANGE_PASS, TalrinoAnalyticUtils.CH_SETTINGS_MENU);
        return view;
    }

    @Override
    public void onTabResumed() {
        // Runs each time the tab comes back, so the header title and the hidden footer are
        // restored after returning from another screen.
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.change_password_title), true, false);
        hideFooterMenu();
    }

    @Override
    public void onClick(View v) {
        // Only the save button is wired to this listener; validate runs first and no request is
        // sent if any rule fails.
        if (v.getId() == R.id.change_password_save && validate()) {
            try {
                // Shown before the call so the callback's dismiss has something to close; if
                // building the request throws BaseException the dialog is dismissed here instead.
                showLoadingProgressDialog(getActivity());
                ProfileService.getInstance().changePassword(getActivity(),
                        newPasswordEditText.getText().toString(), changePasswordCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one field shows an error
     * at a time. For example, with a stored password and an empty current field, the current field
     * gets the empty-password error even if the new fields are empty too.
     */
    private boolean validate() {
        String current = currentPasswordEditText.getText().toString();
        String password = newPasswordEditText.getText().toString();
        String confirm = confirmPasswordEditText.getText().toString();
        // Both current-password rules apply only when a stored password exists; the comparison
        // with equals is exact and case-sensitive.
        if (!TextUtils.isEmpty(storedPassword) && TextUtils.isEmpty(current)) {
            return showError(currentPasswordEditText, R.string.password_empty_error_message);
        } else if (!TextUtils.isEmpty(storedPassword) && !storedPassword.equals(current)) {
            return showError(currentPasswordEditText, R.string.change_password_current_wrong);
        } else if (TextUtils.isEmpty(password)) {
            return showError(newPasswordEditText, R.string.password_empty_error_message);
        } else if (!validatePassword(password)) {
            return showError(newPasswordEditText, R.string.password_invalid_error_message);
        } else if (TextUtils.isEmpty(confirm)) {
            return showError(confirmPasswordEditText, R.string.reg_error_conf_pass_empty);
        } else if (!password.equals(confirm)) {
            return showError(confirmPasswordEditText, R.string.reg_error_password_not_match);
        }
        return true;
    }

    /**
     * Always returns false so each validate branch can return its call directly; it also focuses
     * the field and logs the message as an inline error for analytics.
     */
    private boolean showError(EditText editText, int message) {
        editText.setError(getString(message));
        editText.requestFocus();
        TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(message));
        return false;
    }

    /**
     * Confirms the change; the OK button closes the dialog and pops this screen, returning to the
     * previous fragment in the same tab.
     */
    private void showSuccessDialog() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getString(R.string.change_password_success), "", getString(R.string.ok_button), null);
        TalrinoAnalyticUtils.setModalAnalytic(getString(R.string.change_password_success), "");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });
        dialog.show();
    }
}
