/*
 * Lets a signed-in user change their e-mail address through a new-address field and a confirm
 * field, checking both inline before anything is sent. Saving runs validate(). When
 * isReauthenticate is set, validate() first opens a password dialog, and the dialog callbacks
 * re-run validate() once the password is accepted. Otherwise matching, well-formed addresses go to
 * ProfileService.changeEmail. changeEmailCallback then rewrites the cached profile JSON, moves the
 * saved profile-picture path to a key built from the new address and stores the encrypted address.
 * onCreate must read saveImagePath under the old address before any change, because the success
 * path writes it back under the new one.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tab fragment that acts as its own save-button click handler, footer-link handler and listener
 * for the re-authentication dialog.
 */
public class EditEmailFragment extends OGBaseTabFragment
        implements SpannableTextUtils.OnSpannableTextClickListener,
        View.OnClickListener, CustomEditTextDialog.OnDialogListener {

    private static final String TAG = EditEmailFragment.class.getSimpleName();
    // Key used to encrypt the stored e-mail and decrypt the stored password
    private static final String CRYPTO_KEY = "<crypto-key>";
    /**
     * Shared ProfileService singleton used for the change-email request.
     */
    private ProfileService profileService = ProfileService.getInstance();
    private View rootView;
    private EditText newEmail, confirmEmail;
    private TextView newEmailErrorMessage, confirmEmailErrorMessage, saveButton, emailTermsConditions;
    /**
     * saveImagePath holds the picture path read in onCreate under the old e-mail key; errorMessage
     * holds the text of the last inline error that validate() set, for analytics.
     */
    private String userEmail, errorMessage, saveImagePath;
    /**
     * When true, a successful validate() opens the password dialog instead of sending the request.
     * It is loaded from SHOW_REAUTHENTICATE_DIALOG, cleared after a correct password and set back
     * to true whenever the dialog is closed or backed out of.
     */
    private boolean isReauthenticate = false;
    /**
     * Number of failing fields in the current validate() run, reset at its start, so it ranges
     * from 0 to 2.
     */
    private int errorCount = 0;
    /**
     * Kept as a field so onPositiveButtonClicked can ask the same dialog instance to check the
     * password and then dismiss it.
     */
    CustomEditTextDialog customDialog;

    /**
     * A 2xx response can still carry a failure, so the body is parsed and the presence of an
     * "error" key, not the HTTP status, decides between the error path and the success path.
     */
    private RetrofitCallBack<String> changeEmailCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

                try {
                    // A body that is not a JSON object makes the JSONObject constructor throw
                    // JSONException, which is handled by the outer catch.
                    if (new JSONObject(response.body()).has("error")) {
                        try {
                            ErrorModel error = CommonUtils.convertJsonToClass(response
                                    .body(), ErrorModel.class);
                            if (error != null && error.getError() != null) {
                                // A message containing the registered-email text is shown inline
                                // under the new-address field, with that field's text turned red.
                                // Any other server message goes into a modal dialog.
                                if (error.getError().getMessage().contains(getResources()
                                        .getString(R.string.registered_email_validation))) {
                                    showHideNewEmailInlineError(View.VISIBLE);
                                    newEmailErrorMessage.setVisibility(View.VISIBLE);
                                    newEmailErrorMessage.setText(error.getError().getMessage());
                                    newEmail.setTextColor(getResources().getColor(R.color.error_color));
                                } else {
                                    CommonUtils
                                            .showServiceOffDialog(getActivity(), error.getError().getMessage());
                                }

                            } else {
                                // The body had an "error" key but could not be mapped to an
                                // ErrorModel with an error inside, so only the generic service
                                // dialog is shown.
                                CommonUtils
                                        .showServiceOffDialog(getActivity());
                            }

                        } catch (JsonSyntaxException e) {
                            Log.e("ERROR", "a json syntax exception was thrown", e);
                            CommonUtils
                                    .showServiceOffDialog(getActivity());
                        }
                    } else {
                        // Success path: the cached profile is parsed, given the new address and
                        // written back, so later screens that read USER_PROFILE see the change.
                        UserProfileModel userProfileModel = null;
                        String result = PreferenceManager.USER_PROFILE.getStringValue
                                (getActivity());

                        if (result != null) {
                            userProfileModel = CommonUtils.convertJsonToClass(result,
                                    UserProfileModel.class);
                        }

                        if (userProfileModel != null) {
                            // newEmail still holds the submitted address here, because the fields
                            // are cleared only after the address has been copied into the profile,
                            // userEmail and the preferences.
                            userProfileModel.getUserInfo().setEmail(newEmail.getText().toString());

                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(),
                                    CommonUtils.convertClassToJson(userProfileModel));

                        }

                        // userEmail is also needed below, both to build the new picture-path key
                        // and to produce the encrypted value.
                        userEmail = newEmail.getText().toString();

                        // Mark the user as already re-authenticated
                        PreferenceManager.IS_RE_AUTHENTICATION.setBooleanValue(getActivity(), true);
                        // The key is the SAVED_PROFILE_PIC_PATH constant, then "/" and the new
                        // address. Writing the value read in onCreate under the old address
                        // carries the picture over to the new account key.
                        PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userEmail,
                                saveImagePath);

                        try {

                            // If encryption throws, the error is only logged and USER_EMAIL keeps
                            // its previous value, while the success dialog and the analytics below
                            // still run.
                            PreferenceManager.USER_EMAIL.setStringValue(getActivity(), SimpleCrypto.getInstance()
                                    .encrypt(getActivity(), CRYPTO_KEY, userEmail));
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }


                        // Clearing the fields fires their TextWatchers, which also hide any inline
                        // error that is still showing.
                        showSuccessDialog();
                        newEmail.setText("");
                        confirmEmail.setText("");
                        analyticSaveEmail();
                    }


                    // Reached by both the error branch and the success branch, including after a
                    // JsonSyntaxException, so the progress dialog closes in each of these cases.
                    dismissProgressDialog();


                } catch (JSONException e) {
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                }


            } else {
                // Non-2xx status: the spinner is closed before the generic service dialog opens.
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());


            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // Transport failure, such as no connection or a timeout: the same generic dialog as a
            // non-2xx status.
            dismissProgressDialog();
            CommonUtils
                    .showServiceOffDialog(getContext());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here, and the show/hide helpers look up their icon and underline views
        // in rootView later, so they can only run after this method.
        rootView = inflater.inflate(R.layout.fragment_edit_email, container, false);
        newEmail = (EditText) rootView.findViewById(R.id.new_email);
        confirmEmail = (EditText) rootView.findViewById(R.id.confirm_new_email);
        newEmailErrorMessage = (TextView) rootView.findViewById(R.id.new_email_inline_error);
        confirmEmailErrorMessage = (TextView) rootView.findViewById(R.id.confirm_email_inline_error);
        saveButton = (TextView) rootView.findViewById(R.id.edit_email_save_button);
        emailTermsConditions = (TextView) rootView.findViewById(R.id.email_terms_condition);
        // Only the save button uses this fragment as its click listener, so onClick handles just
        // that id.
        saveButton.setOnClickListener(this);
        // Pans the whole activity window instead of resizing it, so the focused field stays above
        // the keyboard. The mode is set on the activity's window, not on this fragment alone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Without LinkMovementMethod the clickable spans added by setSpannableFooterNotice would
        // not receive taps.
        emailTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
        // The NEXT and DONE actions set here are the ones the editor-action listeners in
        // setActionListeners check for.
        newEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        confirmEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Read once per view creation. Afterwards the flag changes only through the dialog
        // callbacks.
        isReauthenticate = PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity());
        setActionListeners();
        setSpannableFooterNotice();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "more options|settings| edit email", "More Options : Settings");
        return rootView;
    }

    /**
     * Runs before onCreateView, while the cached profile still holds the current address, so
     * saveImagePath is read under the old e-mail key. If there is no profile or no user info,
     * saveImagePath stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String result = PreferenceManager.USER_PROFILE.getStringValue
                (getActivity());

        UserProfileModel userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .convertJsonToClass(result, UserProfileModel.class);

        if (userProfileModel != null) {
            if (userProfileModel.getUserInfo() != null) {
                saveImagePath = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(),
                        PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userProfileModel.getUserInfo().getEmail());

            }
        }

    }

    /**
     * The editor listeners check one field at a time as the user moves through the keyboard
     * actions, and each TextWatcher hides that field's error as soon as its text changes.
     */
    private void setActionListeners() {
        newEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {

                String email = textView.getText().toString();

                // Consuming NEXT and calling requestFocus only for a valid address keeps focus in
                // the new-address field while it is empty or malformed.
                if (actionID == EditorInfo.IME_ACTION_NEXT) {
                    if (!TextUtils.isEmpty(email)) {
                        if (!validateEmail(email)) {
                            showHideNewEmailInlineError(View.VISIBLE);
                            newEmailErrorMessage.setVisibility(View.VISIBLE);
                            newEmailErrorMessage.setText(R.string.email_address_not_valid_inline_message);
                        } else {
                            confirmEmail.requestFocus();
                        }

                    } else {
                        showHideNewEmailInlineError(View.VISIBLE);
                        newEmailErrorMessage.setVisibility(View.VISIBLE);
                        newEmailErrorMessage.setText(R.string.email_address_empty_inline_message);

                    }

                    return true;
                }
                // Returning false for other actions leaves them to the default handling of the
                // EditText.
                return false;
            }
        });

        newEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including programmatic setText, so an error disappears as
                // soon as the text changes.
                newEmailErrorMessage.setVisibility(View.GONE);
                showHideNewEmailInlineError(View.GONE);
            }
        });

        confirmEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
                String email = textView.getText().toString();

                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(email)) {

                        if (validateEmail(email)) {
                            if (!email.equalsIgnoreCase(newEmail.getText().toString())) {
                                showHideConfirmEmailInlineError(View.VISIBLE);
                                confirmEmailErrorMessage.setVisibility(View.VISIBLE);
                                confirmEmailErrorMessage.setText(R.string.matching_email_error_message);

                            } else {
                                // DONE with a matching address only hides the keyboard. The
                                // request is sent only from the save button.
                                hideSoftKeyboard();
                            }
                        } else {

                            showHideConfirmEmailInlineError(View.VISIBLE);
                            confirmEmailErrorMessage.setVisibility(View.VISIBLE);
                            confirmEmailErrorMessage.setText(R.string.email_address_not_valid_inline_message);

                        }

                    } else {

                        showHideConfirmEmailInlineError(View.VISIBLE);
                        confirmEmailErrorMessage.setVisibility(View.VISIBLE);
                        confirmEmailErrorMessage.setText(R.string.new_confirm_email_address_empty_inline_message);
                    }
                    return true;
                }
                return false;
            }
        });

        confirmEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmEmailErrorMessage.setVisibility(View.GONE);
                showHideConfirmEmailInlineError(View.GONE);
            }
        });
    }

    /**
     * Turns the footer's existing text into clickable parts coloured with green_color_text in the
     * Lato font. Taps come back to OnSpannableTextClick with the clicked text. Nothing is changed
     * when there is no activity or no assets.
     */
    private void setSpannableFooterNotice(){

        if (getActivity() != null && getActivity().getAssets() != null) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
                    getResources().getString(R.string.lato_regular));
            String emailFooterInitialText = emailTermsConditions.getText().toString();
            SpannableStringBuilder builder = SpannableTextUtils
                    .addClickablePart(getActivity(), emailFooterInitialText, this,
                            R.color.green_color_text, true, font, false,
                            false);
            emailTermsConditions.setText(builder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Runs each time the tab comes back, so the header title and the hidden footer menu are set
     * again after returning from a pushed screen such as the web view.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.edit_email_header), true, false);
        hideFooterMenu();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_email_save_button:
                validate();
                break;

        }
    }

    /**
     * The clicked text is matched against the two footer strings, ignoring case, and the
     * "SELECTED" argument tells WebViewFragment which page to open. Text that matches neither
     * string does nothing.
     */
    @Override
    public void OnSpannableTextClick(String clickedString) {

        Bundle bundle = new Bundle();
        String termsandcondition_text = getResources().getString(R.string.email_footer_terms_condition);
        String privacyPolicy_text = getResources().getString(R.string.email_footer_privacy_policy);
        if (clickedString.equalsIgnoreCase(termsandcondition_text)) {
            bundle.putString("SELECTED", "TermsAndConditions");
            WebViewFragment webViewFragment = (WebViewFragment) instantiate(getActivity(),
                    WebViewFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(webViewFragment);

        } else if (clickedString.equalsIgnoreCase(privacyPolicy_text)) {
            bundle.putString("SELECTED", "PrivacyPolicy");
            WebViewFragment webViewFragment = (WebViewFragment) instantiate(getActivity(),
                    WebViewFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(webViewFragment);
        }

    }

    /**
     * Both fields are checked independently, so both inline errors can show at once. The request
     * is sent only if both addresses are valid, re-authentication is not pending and the two
     * addresses match, ignoring case.
     */
    private void validate() {
        boolean isValid, isValidConfirm;
        errorCount = 0;
        String newEamilTxt = newEmail.getText().toString();
        String confirmEamilTxt = confirmEmail.getText().toString();

        if (!validateEmail(newEamilTxt)) {
            isValid = false;
            errorCount++;
            showHideNewEmailInlineError(View.VISIBLE);
            newEmailErrorMessage.setVisibility(View.VISIBLE);

            // An empty field gets the "empty" message and malformed text gets the "not valid"
            // message.
            if ("".equalsIgnoreCase(newEamilTxt)) {
                newEmailErrorMessage.setText(R.string.new_email_address_empty_inline_message);
            } else {
                newEmailErrorMessage.setText
                        (R.string.email_address_not_valid_inline_message);
            }

            // Saved for analytics. When both fields fail, the confirm branch overwrites it, but
            // the count is then 2 and the generic note is sent instead.
            errorMessage = newEmailErrorMessage.getText().toString();

        } else {

            isValid = true;
            newEmailErrorMessage.setVisibility(View.GONE);
            showHideNewEmailInlineError(View.GONE);
        }


        if (!validateEmail(confirmEamilTxt)) {
            isValidConfirm = false;
            errorCount++;
            showHideConfirmEmailInlineError(View.VISIBLE);
            confirmEmailErrorMessage.setVisibility(View.VISIBLE);

            if ("".equalsIgnoreCase(confirmEamilTxt)) {
                confirmEmailErrorMessage.setText
                        (R.string.new_confirm_email_address_empty_inline_message);
            } else {
                confirmEmailErrorMessage.setText
                        (R.string.email_address_not_valid_inline_message);
            }

            errorMessage = confirmEmailErrorMessage.getText().toString();
        } else {

            isValidConfirm = true;
            confirmEmailErrorMessage.setVisibility(View.GONE);
            showHideConfirmEmailInlineError(View.GONE);
        }

        // Example: new address valid and confirm "abc" gives errorCount 1, so the note is the "not
        // valid" text. Both fields empty gives 2, so the note is "form validation error".
        if (errorCount != 0) {
            String note = "form validation error";

            if (errorCount == 1) {
                note = errorMessage;
            }
            TalrinoAnalyticUtils.setInlineErrorAnalytic(note);
        }


        // The re-authentication branch comes before the match check, so the password dialog can
        // open even when the two addresses differ. The mismatch is then reported when validate()
        // runs again after the password is accepted.
        if (isValid && isValidConfirm && isReauthenticate) {

            showDialogReaunthentication();

        } else if (isValid && isValidConfirm && newEamilTxt.equalsIgnoreCase(confirmEamilTxt)) {
            // The spinner shown here is closed by changeEmailCallback in every one of its
            // outcomes.
            showLoadingProgressDialog(getActivity());

            try {
                profileService.changeEmail(getActivity(), newEamilTxt, changeEmailCallback);
            } catch (BaseException e) {
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            }


        } else if (isValid && isValidConfirm && !newEamilTxt.equalsIgnoreCase(confirmEamilTxt)) {

            showHideConfirmEmailInlineError(View.VISIBLE);
            confirmEmailErrorMessage.setVisibility(View.VISIBLE);
            confirmEmailErrorMessage.setText
                    (R.string.matching_email_error_message);
        }

    }

    /**
     * VISIBLE shows the error icon and turns the underline the error colour. Any other value turns
     * the underline black and is passed straight to the icon, so GONE hides it.
     */
    private void showHideNewEmailInlineError(int isVisible) {
        ImageView errorVisibility = (ImageView) rootView.findViewById(R.id.edit_new_email_icon);
        TextView line = (TextView) rootView.findViewById(R.id.edit_new_email_line);
        if (isVisible == View.VISIBLE) {
            line.setBackgroundColor(getResources().getColor(R.color.error_color));
        } else {
            line.setBackgroundColor(Color.BLACK);
        }
        errorVisibility.setVisibility(isVisible);

    }

    /**
     * Same behaviour as the new-address helper, applied to the confirm field's icon and underline.
     */
    private void showHideConfirmEmailInlineError(int isVisible) {
        ImageView errorVisibility = (ImageView) rootView.findViewById(R.id.edit_confirm_email_error_icon);
        TextView line = (TextView) rootView.findViewById(R.id.edit_confirm_email_line);
        if (isVisible == View.VISIBLE) {
            line.setBackgroundColor(getResources().getColor(R.color.error_color));
        } else {
            line.setBackgroundColor(Color.BLACK);
        }
        errorVisibility.setVisibility(isVisible);

    }

    /**
     * Protected delegate, so every check in this fragment goes through one method that a subclass
     * can override.
     */
    protected boolean validateEmail(String input) {

        return ValidationUtils.validateEmail(input);
    }

    /**
     * Decrypts the password stored in the EP preference and hands it to the dialog, with
     * setPassword called after show. If decryption throws, the error is only logged and no dialog
     * appears.
     */
    private void showDialogReaunthentication() {
        SimpleCrypto crypto = SimpleCrypto.getInstance();
        String ep = PreferenceManager.EP.getStringValue(getActivity());

        try {
            String passwordText = crypto.decrypt(getActivity(), CRYPTO_KEY, ep);
            customDialog = new CustomEditTextDialog();
            customDialog.shouldOutsideTouchDismiss(true);
            customDialog.setContext(getActivity());
            customDialog.setOnDialogListener(this);
            customDialog.show(getFragmentManager(), "");
            customDialog.setPassword(passwordText);
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
        }

    }

    /**
     * Only an accepted password has any effect. It stores false in SHOW_REAUTHENTICATE_DIALOG so
     * later visits skip the dialog, clears the flag and re-runs validate(), which now reaches the
     * match check and the request. A rejected password leaves everything as it was.
     */
    @Override
    public void onPositiveButtonClicked() {
        if (customDialog != null) {

            if (customDialog.checkingPassword()) {


                PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue
                        (getActivity(), false);
                isReauthenticate = false;
                validate();
                customDialog.dismiss();
            }
        }

    }

    /**
     * Backing out of the dialog keeps re-authentication pending, so the next save opens the dialog
     * again.
     */
    @Override
    public void onBackPressed(boolean isBackButtonPressed) {
        isReauthenticate = true;

    }

    /**
     * Closing the dialog has the same effect as backing out: the next save asks for the password
     * again.
     */
    @Override
    public void onCloseButton() {
        isReauthenticate = true;
    }

    /**
     * Pushes the forgot-password screen onto this tab's stack, leaving this fragment underneath
     * it.
     */
    @Override
    public void onForgotPasswordLink() {

        ForgotPasswordFragment forgotPasswordFragment = (ForgotPasswordFragment) instantiate(getActivity(),
                ForgotPasswordFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(forgotPasswordFragment);

    }

    /**
     * Shown only after a successful change. Its OK button pops this fragment off the tab's stack
     * before dismissing, returning the user to the previous screen. The isShowing check keeps show
     * from being called on a dialog that is already visible.
     */
    public void showSuccessDialog() {

        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getResources()
                        .getString(R.string.success_edit_email),
                "", getResources()
                        .getString(R.string.ok_button), null);
        TalrinoAnalyticUtils.setModalAnalytic(getResources()
                .getString(R.string.success_edit_email), "");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTabFragmentManager().popFragmentInCurrentTab();
                dialog.dismiss();

            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }

    }

    /**
     * Sends the save action with page and link names, an e-mail-updated flag of "1" and the user
     * id read from PREF_USERID. It is called only from the success path of changeEmailCallback.
     */
    private void analyticSaveEmail() {

        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.pagename", "more options|settings| edit email");
        contextData.put("talrino.og.traffic.linkName", "save");
        contextData.put("talrino.og.traffic.emailupdated", "1");
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.account.atgid", PreferenceManager.PREF_USERID.getStringValue(getContext()));
        TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options|Settings| Edit Personal Information", contextData);

    }
}
