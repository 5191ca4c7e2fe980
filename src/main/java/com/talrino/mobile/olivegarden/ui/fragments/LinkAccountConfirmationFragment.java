/*
 * Collects the password for an account that a social sign-in found and asks the server to link the
 * social id to it. onCreateView copies the email, social id and social type from the arguments
 * into fields. onClick later puts those fields, with the typed password, into a UserProfile
 * request. The request goes through AccountService with relinkCallback, which closes the progress
 * dialog that onClick opened. A success stores the response cookie and shows a dialog that can't
 * be cancelled, whose OK pops this screen. A non-2xx response, an "error" key in the JSON body, a
 * parse failure or a network failure ends in a service-off dialog instead.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoRegister;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfile;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shown when a Facebook or Google sign-in finds an existing account for its e-mail that is not
 * linked to that social account ("the account is not linked"). The user confirms with the
 * account's password and the social id is linked to it (AccountService.relinkAccount); back on
 * the previous screen the same social sign-in then succeeds. "No thanks" just goes back.
 * Arguments: the social bundle ("USER_SOCIAL_UID", "USER_EMAIL", ...) and "SOCIAL_MEDIA_TYPE".
 */
public class LinkAccountConfirmationFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Log tag, also handed to showServiceOffDialog for non-2xx responses.
     */
    private static final String TAG = "LinkAccountConfirmationFragment";
    private EditText passwordEditText;
    /**
     * Filled from the arguments in onCreateView. Each is null when its argument is missing and is
     * sent as it stands in the relink request.
     */
    private String email;
    private String socialUid;
    private String socialMediaType;

    /**
     * Created once per fragment and reused for every Link tap. The body is read as JSON text,
     * where an "error" key marks a failure even on HTTP success.
     */
    private final RetrofitCallBack<String> relinkCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Dismissed before the isAdded check, so the progress dialog closes even when the
            // fragment has already left the screen.
            dismissProgressDialog();
            // Once the fragment is detached, getActivity can be null, so the result is dropped
            // instead of shown.
            if (!isAdded()) {
                return;
            }
            if (!response.isSuccessful()) {
                showServiceOffDialog(TAG, response);
                return;
            }
            try {
                // A null or non-JSON body throws here and falls to the catch below, which shows
                // the generic dialog.
                JSONObject result = new JSONObject(response.body());
                if (result.has("error")) {
                    // The body is parsed again as ErrorModel to show the server's own message. Any
                    // exception while reading it also ends in the catch below.
                    ErrorModel error = CommonUtils.convertJsonToClass(result.toString(), ErrorModel.class);
                    CommonUtils.showServiceOffDialog(getActivity(), error.getError().getMessage());
                } else {
                    // The response's cookie is stored before the success dialog appears.
                    saveCookie(getActivity(), response);
                    showLinkedDialog();
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            // Transport failures such as no connection or a timeout get the generic dialog, with
            // no server message.
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_account_confirmation, container, false);
        passwordEditText = (EditText) view.findViewById(R.id.link_account_password);
        view.findViewById(R.id.link_account_button).setOnClickListener(this);
        view.findViewById(R.id.link_account_no_thanks).setOnClickListener(this);
        // Missing arguments fall back to an empty bundle, so the lookups below return null instead
        // of throwing.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        email = bundle.getString("USER_EMAIL");
        socialUid = bundle.getString("USER_SOCIAL_UID");
        // Any social type other than "facebook" (case ignored), null included, is named as Google
        // in the message below.
        socialMediaType = bundle.getString("SOCIAL_MEDIA_TYPE");
        ((TextView) view.findViewById(R.id.link_account_message)).setText(getString(R.string.link_account_message,
                email, getString("facebook".equalsIgnoreCase(socialMediaType)
                        ? R.string.link_account_facebook : R.string.link_account_google)));
        // Analytics page and channel for this screen.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|link account", "login");
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.link_account_title), true, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.link_account_no_thanks) {
            // Goes back without calling the server or storing anything.
            getTabFragmentManager().popFragmentInCurrentTab();
        } else if (v.getId() == R.id.link_account_button) {
            String password = passwordEditText.getText().toString();
            // Only emptiness is checked here; whether the password is correct is left to the
            // server's answer.
            if (TextUtils.isEmpty(password)) {
                passwordEditText.setError(getString(R.string.password_empty_error_message));
                passwordEditText.requestFocus();
                return;
            }
            UserInfoRegister userInfo = new UserInfoRegister();
            userInfo.setEmail(email);
            userInfo.setPassword(password);
            userInfo.setSocialId(socialUid);
            userInfo.setSocialMediaType(socialMediaType);
            UserProfile userProfile = new UserProfile();
            userProfile.setUserInfo(userInfo);
            try {
                // The dialog opens before the call so the callback's dismiss has something to
                // close. If relinkAccount throws BaseException at once, the catch closes it
                // instead.
                showLoadingProgressDialog(getActivity());
                AccountService.getInstance().relinkAccount(getActivity(), userProfile, relinkCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    private void showLinkedDialog() {
        // The dialog can't be cancelled, so OK is the only way out, and OK also pops this screen
        // from the tab.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getString(R.string.link_account_success), getString(R.string.link_account_success_message),
                getString(R.string.ok_button), null);
        TalrinoAnalyticUtils.setModalAnalytic(getString(R.string.link_account_success), "");
        dialog.setCancelAble(false);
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
