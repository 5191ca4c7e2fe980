/*
 * Shows the signed-in user's first name, last name, phone number and biometric-login switch, and
 * saves changes to them. Initial values come from the profile JSON cached in preferences, and
 * those loaded values are the baseline for spotting what changed. On save, every field is
 * validated inline, and an optional password dialog must pass before any request is sent. A name
 * change calls updateBasicInfo, whose callback then chains to the phone update if the phone text
 * also differs; a phone-only change calls updatePhoneNumber directly. Both callbacks refresh the
 * cached profile, persist the biometric choice and any picked picture path, and show a success
 * dialog.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.view.CustomEditTextDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for row clicks, the biometric switch, the clickable terms span and the
 * reauthentication password dialog, so each callback below is wired to `this`.
 */
public class EditProfileInformationsFragment extends OGBaseTabFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        SpannableTextUtils.OnSpannableTextClickListener,
        CustomEditTextDialog.OnDialogListener {

    /**
     * Tag passed to every LOG.e call in this class.
     */
    private String TAG = "EditProfileInformationsFragment";
    private RelativeLayout changePasswordEditContent, emailEditContent, updateSecurityQuestionContent;
    private EditText firstName, lastName, dob, phone;
    private CustomTextView emailInfo, saveButton, dobTermsConditions;
    private RoundedImageView profilePicture, profileBorder;
    private SwitchCompat touchID;
    /**
     * Mirrors the switch while the screen is open. It is written to preferences only by
     * touchIDEventActive or basicInfoCallBack after a save, so toggling without saving leaves the
     * stored setting unchanged.
     */
    private boolean touchIDOn = false;
    private ImageView firstNameErrorIcon, lastNameErrorIcon, phoneErrorIcon;
    private CustomTextView firstNameErrorMessage, lastNameErrorMessage, phoneErrorMessage;
    /**
     * Message of the most recent failed validator; reported to analytics on its own only when
     * exactly one field failed.
     */
    private String errorMessage;
    ProfileService profileService;
    /**
     * Values loaded from the cached profile by getPopulatedInfo. callServiceUpdateInfo and
     * basicInfoCallBack compare the edited fields against them to decide which requests to send.
     */
    private String userFirstName, userLastName, userPhone, userEmail, phoneNumberType;
    /**
     * Set when a picture is picked. While it is non-null, onTabResumed skips reloading the cached
     * fields, so returning from the image picker does not overwrite unsaved edits.
     */
    private File imgFile;
    private UserInfoModel userInfoModel;
    private UserProfileModel userProfileModel;
    private Bitmap bitmap;
    /**
     * Re-read from preferences on each resume. When true, saving opens the password dialog first;
     * it is cleared after a correct password and set back to true when that dialog is closed or
     * backed out of.
     */
    private boolean isReauthenticate = false;
    private boolean isSocialMediaLogin = false;
    /**
     * Number of fields that failed in the current save attempt; reset at the start of
     * saveEditInfo.
     */
    private int errorCount = 0;
    /**
     * Kept so onPositiveButtonClicked can check the typed password and dismiss the same dialog
     * instance.
     */
    CustomEditTextDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment machinery adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_edit_profile_informations, container, false);
        changePasswordEditContent = (RelativeLayout) rootView.findViewById(R.id.changePasswordEditContent);
        emailEditContent = (RelativeLayout) rootView.findViewById(R.id.emailEditContent);
        updateSecurityQuestionContent = rootView.findViewById(R.id.updateSecurityQuestionContent);
        firstName = (EditText) rootView.findViewById(R.id.first_name_edit_info_text_field);
        lastName = (EditText) rootView.findViewById(R.id.last_name_edit_info_text_field);
        dob = (EditText) rootView.findViewById(R.id.birthday_edit_info_text_field);
        phone = (EditText) rootView.findViewById(R.id.phone_edit_info_text_field);
        emailInfo = (CustomTextView) rootView.findViewById(R.id.edit_profile_email);
        profilePicture = (RoundedImageView) rootView.findViewById(R.id.profile_picture_edit_info);
        saveButton = (CustomTextView) rootView.findViewById(R.id.save_button);
        touchID = (SwitchCompat) rootView.findViewById(R.id.touch_id_switch);
        dobTermsConditions = (CustomTextView) rootView.findViewById(R.id.birthday_info_terms_condition);
        firstNameErrorIcon = (ImageView) rootView.findViewById(R.id.first_name_edit_info_empty_warning);
        firstNameErrorMessage = (CustomTextView) rootView.findViewById(R.id.first_name_edit_info_inline_error);
        lastNameErrorIcon = (ImageView) rootView.findViewById(R.id.last_name_edit_info_empty_warning);
        lastNameErrorMessage = (CustomTextView) rootView.findViewById(R.id.last_name_edit_info_inline_error);
        phoneErrorIcon = (ImageView) rootView.findViewById(R.id.phone_edit_info_empty_warning);
        phoneErrorMessage = (CustomTextView) rootView.findViewById(R.id.phone_edit_info_inline_error);
        profileBorder = rootView.findViewById(R.id.frame_profile_picture);
        // Spoken descriptions for the screen reader, since these rows carry no text of their own
        // that explains the action.
        emailEditContent.setContentDescription("your Email address, " + "Double tap here to change your email address");
        changePasswordEditContent.setContentDescription("Your password, " + "Double tap here to change your password");
        touchID.setContentDescription("Touch or Face ID security, " + "Double tap here to toggle touch or Face ID on or off");
        updateSecurityQuestionContent.setContentDescription(getResources().getString(R.string.update_security_question_text) + ","
            + "Double tap here to change or update your security questions and answer");
        // Starts the switch from the stored biometric preference, with the track color matched to
        // that state.
        touchIDOn = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext());
        if (touchIDOn)
            touchID.setChecked(true);
        else
            touchID.setChecked(false);
        CommonUtils.setSwitchTrackColor(touchIDOn, touchID, getActivity());
        // Listeners are attached after the setChecked calls above, so setting the initial state
        // does not fire onCheckedChanged.
        setListener();
        setTermConditionNotice();
        // Set phone number formatting
        setPhoneNumberFormatting();
        // Records the page view for analytics under the settings section.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options|Settings| Edit Personal Information",
                "More Options : Settings");
        return rootView;
    }

    /**
     * Replaces the platform's US formatting for numbers that start with "1"; those are reformatted
     * with CommonUtils.formatPhoneNumber, and every other input goes to the platform watcher.
     */
    private void setPhoneNumberFormatting() {
        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
            // Re-entry guard: phone.setText below fires afterTextChanged again, and while this
            // flag is set that nested call does nothing, which prevents endless reformatting.
            private boolean mFormatting;
            // Number of characters inserted by the latest edit. It is 0 for a pure deletion, so
            // backspacing does not reformat the text, which lets the user delete separator
            // characters.
            private int mAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Only records the inserted count for afterTextChanged; this override does not
                // call the super method.
                mAfter = after;
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                // Numbers with a leading "1" are formatted by the app itself instead of the default watcher.
                if (phone.getText().toString().startsWith("1")) {
                    if (!mFormatting) {
                        mFormatting = true;
                        if (mAfter != 0) {
                            String num = String.valueOf(s);
                            phone.setText(CommonUtils.formatPhoneNumber(num));
                            // setText places the cursor at the start, so it is moved back to the
                            // end to let typing continue naturally.
                            int length = phone.getText().length();
                            phone.setSelection(length, length);
                        }
                        mFormatting = false;
                    }

                } else {
                    super.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * Runs each time this tab becomes visible: it reloads the cached profile unless a picked
     * picture is pending, re-reads the reauthentication flag, sets the header title and hides the
     * footer menu.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (imgFile == null) {
            getPopulatedInfo();
        }
        isReauthenticate = PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.getBooleanValue(getActivity());
        setHeaderContent(true, getResources().getString(R.string.edit_personal_info_page_title), true, false);
        hideFooterMenu();
    }

    /**
     * Wires the click targets. Picture picking is disabled for social-login accounts, and the
     * biometric switch is only made interactive on devices that report biometric support.
     */
    private void setListener() {
        changePasswordEditContent.setOnClickListener(this);
        emailEditContent.setOnClickListener(this);
        updateSecurityQuestionContent.setOnClickListener(this);
        // Change profile picture on click only if Social Login is not being used.
        isSocialMediaLogin = PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity());
        if (isSocialMediaLogin) {
            profilePicture.setOnClickListener(null);
        } else {
            profilePicture.setOnClickListener(this);
        }
        saveButton.setOnClickListener(this);
        // Update touch id value only if it is supported.
        if (BiometricUtils.getInstance(getActivity()).isSupportBiometric()) {
            touchID.setClickable(true);
            touchID.setOnCheckedChangeListener(this);
        } else {
            // On unsupported devices the switch is forced off and no change listener is attached,
            // so touchIDOn keeps the value read from preferences.
            touchID.setChecked(false);
            CommonUtils.setSwitchTrackColor(false, touchID, getActivity());
        }
        // A LinkMovementMethod is needed for the clickable span in the terms notice to receive
        // taps.
        dobTermsConditions.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Routes taps: the password, email and security-question rows push their own fragments into
     * the current tab, the picture opens the chooser, and Save starts validation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changePasswordEditContent:
                getTabFragmentManager().addFragmentInCurrentTab((ChangePasswordFragment) instantiate(getActivity(), ChangePasswordFragment.class.getName()));
                break;
            case R.id.emailEditContent:
                getTabFragmentManager().addFragmentInCurrentTab((EditEmailFragment) instantiate(getActivity(), EditEmailFragment.class.getName()));
                break;
            case R.id.updateSecurityQuestionContent:
                getTabFragmentManager().addFragmentInCurrentTab((UpdateSecurityQuestionFragment) instantiate(getActivity(), UpdateSecurityQuestionFragment.class.getName()));
                break;
            case R.id.profile_picture_edit_info:
                // Request code 100 matches onRequestPermissionsResult. If permission still has to
                // be granted, chooseImage runs from that callback instead of here.
                if (isPermissionsAllowed(true, 100)) {
                    chooseImage();
                }
                break;
            case R.id.save_button:
                saveEditInfo();
                break;
        }
    }

    /**
     * Fills the fields from the cached profile JSON. If the cache, the parsed model or its
     * userInfo is null, nothing is filled and the baseline fields stay unset.
     */
    private void getPopulatedInfo() {
        String jsonUserProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        if (jsonUserProfile != null) {
            userProfileModel = CommonUtils.convertJsonToClass(jsonUserProfile, UserProfileModel.class);
            if (userProfileModel != null) {
                userInfoModel = userProfileModel.getUserInfo();
                if (userInfoModel != null) {
                    userFirstName = (userInfoModel.getName().getFirstname() != null) ? userInfoModel.getName().getFirstname() : "";
                    userLastName = (userInfoModel.getName().getLastname() != null) ? userInfoModel.getName().getLastname() : "";
                    String dateOfBirth = (userInfoModel.getDateOfBirth() != null) ? userInfoModel.getDateOfBirth() : "";
                    PhoneModel phoneNumberInfo = getDefaultPhoneNumber();
                    // userPhone keeps the raw stored number while the field shows the formatted
                    // version. Later comparisons format userPhone again so both sides use the same
                    // form.
                    userPhone = (phoneNumberInfo != null && phoneNumberInfo.getPhoneNumber() != null) ? phoneNumberInfo.getPhoneNumber() : "";
                    userEmail = (userInfoModel.getEmail() != null) ? userInfoModel.getEmail() : "";
                    // Falls back to "Default" when the profile has no default phone entry;
                    // serviceUpdatePhoneNumber turns an empty type into "Mobile".
                    phoneNumberType = phoneNumberInfo != null ? phoneNumberInfo.getType() : "Default";
                    firstName.setText(userFirstName);
                    lastName.setText(userLastName);
                    dob.setText(dateOfBirth);
                    emailInfo.setText(userEmail);
                    phone.setText(CommonUtils.formatPhoneNumber(userPhone));
                    setProfilePicture(profilePicture, profileBorder, true, false, false);
                    // Input filters are applied after the initial setText calls.
                    CommonUtils.setEditTextInputFilter(firstName);
                    CommonUtils.setEditTextInputFilter(lastName);
                }
            }
        }
    }

    /**
     * Handles the picture picker result. The picked image is saved through handleImageRequest with
     * the account email, and the returned file marks a pending picture change. Nothing happens if
     * the profile has not been loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RES_IMAGE && resultCode == Activity.RESULT_OK) {
            if (userInfoModel != null)
                imgFile = handleImageRequest(data,userInfoModel.getEmail(), profilePicture);

        }
    }

    /**
     * Validates all three fields and then either asks for the password or sends the update.
     */
    private void saveEditInfo() {
        errorCount = 0;
        String inputFirstName = String.valueOf(firstName.getText());
        String inputLastName = String.valueOf(lastName.getText());
        String inputPhoneNumber = String.valueOf(phone.getText());
        // All three validators always run, with no short-circuit, so every invalid field shows its
        // error at once. For example, empty first and last names give errorCount 2, and analytics
        // receives "form validation error" instead of a single message.
        boolean isValidFN = validateFirstName(inputFirstName);
        boolean isValidLN = validateLastName(inputLastName);
        boolean isValidPN = validatePhoneNumber(inputPhoneNumber);
        if (errorCount != 0)
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorCount == 1 ? errorMessage : "form validation error");
        boolean isValidDetail = (isValidFN && isValidLN && isValidPN) ? true : false;
        // The password gate applies only to valid input; invalid input just leaves the inline
        // errors showing.
        if (isReauthenticate && isValidDetail) {
            showDialogReaunthentication();
        } else if (isValidDetail) {
            callServiceUpdateInfo();
        }
    }

    /**
     * Reads the fields again because it is also called later from the password dialog. It then
     * picks one path: names changed, phone only, picture only, or nothing changed.
     */
    private void callServiceUpdateInfo() {
        String inputFirstName = String.valueOf(firstName.getText());
        String inputLastName = String.valueOf(lastName.getText());
        String inputPhoneNumber = String.valueOf(phone.getText());
        profileService = ProfileService.getInstance();
        // Formats the baseline so it can be compared with the displayed text. For example, a
        // stored "5551234567" becomes the same formatted string the field shows when it was not
        // edited.
        String currentPhoneValue = (!"".equalsIgnoreCase(userPhone)) ? CommonUtils.formatPhoneNumber(userPhone) : "";
        // Compared ignoring case, so a change such as "ann" to "Ann" counts as unchanged and sends
        // no name request.
        if (inputFirstName.equalsIgnoreCase(userFirstName) && inputLastName.equalsIgnoreCase(userLastName)) {
            if (!inputPhoneNumber.equalsIgnoreCase(currentPhoneValue)) {
                serviceUpdatePhoneNumber(inputPhoneNumber);
            } else if (imgFile != null) {
                showDialog();
                // The preference key is the enum's string joined to "/" and the email, so each
                // account keeps its own picture path.
                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userEmail, imgFile.getPath());
                analyticEditInfo();
                touchIDEventActive();
            } else {
                analyticEditInfo();
                touchIDEventActive();
                showDialog();
            }
        } else {
            // Names changed. Only the name request is sent here, and basicInfoCallBack sends the
            // phone update afterwards if the phone also differs.
            NameModel nameModel = new NameModel();
            nameModel.setFirstName(inputFirstName);
            nameModel.setLastName(inputLastName);
            try {
                // The loading dialog is dismissed by the callback or by checkAndShowErrorMessage.
                showLoadingProgressDialog(getActivity());
                profileService.updateBasicInfo(getContext(), nameModel, basicInfoCallBack);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
            }
        }
    }

    /**
     * Only records the new state and recolors the track; persisting it waits for a successful
     * save.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.touch_id_switch) {
            touchIDOn = isChecked;
            CommonUtils.setSwitchTrackColor(isChecked, touchID, getActivity());
        }
    }

    /**
     * Writes both biometric flags with the same value, so turning the feature off also clears the
     * "screen already shown" flag.
     */
    private void touchIDEventActive() {
        if (touchIDOn) {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), true);
            PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), true);
        } else {
            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), false);
            PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), false);
        }
    }

    /**
     * Builds the clickable span from the view's current text using the regular font and green text
     * color; span taps come back through OnSpannableTextClick.
     */
    private void setTermConditionNotice() {
        Typeface plainFont = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_regular));
        dobTermsConditions.setText(SpannableTextUtils.addClickablePart(getActivity(), dobTermsConditions.getText().toString(), this,
                R.color.green_color_text,
                true, plainFont, false, false), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void OnSpannableTextClick(String spanText) {
        // Case-insensitive match against the notice string. Only that span opens the web view,
        // with SELECTED set to "TermsAndConditions".
        if (getResources().getString(R.string.term_and_conditions_notice).equalsIgnoreCase(spanText)) {
            Bundle args = new Bundle();
            args.putString("SELECTED", "TermsAndConditions");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(),
                    WebViewFragment.class.getName(), args));
        }
    }

    /**
     * Fails when CommonUtils reports the text has no letter or is empty. On failure it counts the
     * error and shows the icon and message; on success it hides both, which clears an error from
     * an earlier attempt.
     */
    private boolean validateLastName(String lastName) {
        if (!CommonUtils.isContainLetter(lastName) || CommonUtils.isEmptyTextOrNull(lastName)) {
            errorCount++;
            lastNameErrorIcon.setVisibility(View.VISIBLE);
            lastNameErrorMessage.setText(R.string.last_name_empty_error_message);
            lastNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = lastNameErrorMessage.getText().toString();
            return false;
        } else {
            lastNameErrorMessage.setVisibility(View.GONE);
            lastNameErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    private boolean validateFirstName(String firstName) {
        if (!CommonUtils.isContainLetter(firstName) || CommonUtils.isEmptyTextOrNull(firstName)) {
            errorCount++;
            firstNameErrorIcon.setVisibility(View.VISIBLE);
            firstNameErrorMessage.setText(R.string.first_name_empty_error_message);
            firstNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = firstNameErrorMessage.getText().toString();
            return false;
        } else {
            firstNameErrorMessage.setVisibility(View.GONE);
            firstNameErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Separates an empty number from a malformed one, each with its own message. On success it
     * clears any error shown before.
     */
    private boolean validatePhoneNumber(String phone) {
        if (CommonUtils.isEmptyTextOrNull(phone)) {
            errorCount++;
            phoneErrorIcon.setVisibility(View.VISIBLE);
            phoneErrorMessage.setText(R.string.phone_number_empty_error_message);
            phoneErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = phoneErrorMessage.getText().toString();
        } else if (!isValid(phone, Constants.PHONE_PATTERN)) {
            errorCount++;
            phoneErrorIcon.setVisibility(View.VISIBLE);
            phoneErrorMessage.setText(R.string.phone_invalid_error_message);
            phoneErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = phoneErrorMessage.getText().toString();
        } else {
            phoneErrorMessage.setVisibility(View.GONE);
            phoneErrorIcon.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * matches() requires the whole string to fit the pattern, not just part of it.
     */
    protected boolean isValid(String data, Pattern pattern) {
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles the phone update response. The isAdded check drops responses that arrive after the
     * fragment has left its activity. If the body is not plain JSON, the decrypted body is tried.
     */
    private RetrofitCallBack<String> getProfileCallBackForPhoneNumber = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(getActivity()!=null && isAdded()) {
                if (response.code() == 200) {
                    JSONObject jsonResponse = null;
                    try {
                        jsonResponse = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            jsonResponse = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                    // Both parse attempts failed, so the phone-saving error is shown, which also
                    // dismisses the loading dialog.
                    if (jsonResponse == null) {
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_ph_saving_error));
                        return;
                    }
                    try {
                        if (jsonResponse.has("error")) {
                            dismissProgressDialog();
                            JSONObject jsonObjectError = jsonResponse.getJSONObject("error");
                            checkAndShowErrorMessage(jsonObjectError.optString("message"));
                        } else if (jsonResponse.has("userId")) {
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonResponse.toString());
                            // Rebuilds the model from the stored copy so the next phone update
                            // reads the current phone list and id.
                            userProfileModel = new Gson().fromJson(PreferenceManager.USER_PROFILE.getStringValue(getContext()), UserProfileModel.class);
                            if (imgFile != null) {
                                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userEmail, imgFile.getPath());
                            }
                             dismissProgressDialog();
                            touchIDEventActive();
                            showDialog();
                            analyticEditInfo();
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_ph_saving_error));
                    }
                } else {
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_ph_saving_error));
                }
            }
        }

        // Network failure shows the generic service dialog if the fragment is still attached.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if(getContext()!=null && isAdded()) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
    };
    /**
     * Handles the name update response the same way: JSON first, then the decrypted body. On
     * success it caches the profile, stores the biometric choice and the encrypted email, and then
     * chains to the phone update or finishes.
     */
    private RetrofitCallBack<String> basicInfoCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                if (response.code() == 200) {
                    JSONObject jsonResponse = null;
                    try {
                        jsonResponse = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            jsonResponse = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                            // The decrypted profile is stored right away if it holds "userId", and
                            // is stored again below.
                            if (jsonResponse.has("userId"))
                                PreferenceManager.USER_PROFILE.setStringValue(getContext(), jsonResponse.toString());
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }

                    if (jsonResponse == null) {
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                        return;
                    }
                    try {

                        if (jsonResponse.has("error")) {
                            JSONObject jsonObjectError = jsonResponse.getJSONObject("error");
                            String message = jsonObjectError.optString("message");
                            checkAndShowErrorMessage(message);

                        } else if (jsonResponse.has("userId")) {
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonResponse.toString());
                            PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.setBooleanValue(getContext(), touchIDOn);
                            userProfileModel = new Gson().fromJson(PreferenceManager.USER_PROFILE.getStringValue(getContext()), UserProfileModel.class);
                            // getJSONObject and getString throw when userInfo, its
                            // favoriteRestaurants array or any entry's "id" is missing; that
                            // reaches the catch below and shows the name-saving error.
                            JSONObject userInfoObj = jsonResponse.getJSONObject("userInfo");
                            JSONArray favoriteRestaurantArray = userInfoObj.getJSONArray("favoriteRestaurants");
                            for (int i = 0; i < favoriteRestaurantArray.length(); i++) {
                                JSONObject favoriteRestuarantObj = favoriteRestaurantArray.getJSONObject(i);
                                favoriteRestuarantObj.getString("id");
                            }
                            // A null userInfo stops the flow with the name-saving error before any
                            // phone update is sent.
                            UserInfoModel userInfo = (UserInfoModel) CommonUtils.convertJsonToClass(jsonResponse.get("userInfo").toString(), UserInfoModel.class);
                            if (userInfo != null) {
                                SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
                                // The email is stored encrypted with SimpleCrypto, under the same
                                // key name used for encryption.
                                PreferenceManager.USER_EMAIL.setStringValue(getContext(), "CRYPTO_KEY_PLACEHOLDER",
                                        simpleCrypto.encrypt(getActivity(), "CRYPTO_KEY_PLACEHOLDER", userInfo.getEmail()));
                                touchIDEventActive();
                                analyticEditInfo();
                            } else {
                                checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                                return;
                            }
                            // Same comparison as in callServiceUpdateInfo. If the phone also
                            // changed, the loading dialog stays up because
                            // serviceUpdatePhoneNumber shows it again, and that callback finishes
                            // the flow.
                            String updatedPhoneNumber = String.valueOf(phone.getText());
                            String oldPhoneNumber = (!"".equalsIgnoreCase(userPhone)) ? CommonUtils.formatPhoneNumber(userPhone) : "";
                            if (!updatedPhoneNumber.equalsIgnoreCase(oldPhoneNumber))
                                serviceUpdatePhoneNumber(updatedPhoneNumber);
                            else {
                                if (imgFile != null) {
                                    PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userEmail, imgFile.getPath());
                                }
                                showDialog();
                                dismissProgressDialog();
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                    }
                } else {
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_name_saving_error));
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getContext() != null && isAdded()) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
    };

    /**
     * Decrypts the stored password and gives it to the dialog so checkingPassword can compare the
     * typed one. If decryption throws, the error is only logged, no dialog appears and nothing is
     * saved.
     */
    private void showDialogReaunthentication() {
        SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
        String originPassword = PreferenceManager.EP.getStringValue(getActivity());
        try {
            String decryptedPassword = simpleCrypto.decrypt(getActivity(), "CRYPTO_KEY_PLACEHOLDER", originPassword);
            customDialog = new CustomEditTextDialog();
            customDialog.shouldOutsideTouchDismiss(true);
            customDialog.setContext(getActivity());
            customDialog.setOnDialogListener(EditProfileInformationsFragment.this);
            customDialog.show(getFragmentManager(), "");
            // The password is set after show() is called.
            customDialog.setPassword(decryptedPassword);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * A wrong password leaves the dialog open. A correct one clears the stored flag, so later
     * saves skip the dialog, and then runs the update.
     */
    @Override
    public void onPositiveButtonClicked() {
        if (customDialog != null && customDialog.checkingPassword()) {
            PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), false);
            isReauthenticate = false;
            callServiceUpdateInfo();
            customDialog.dismiss();
        }
    }

    /**
     * Backing out of the password dialog keeps the gate in place for the next save.
     */
    @Override
    public void onBackPressed(boolean isBack) {
        isReauthenticate = true;
    }

    @Override
    public void onCloseButton() {
        isReauthenticate = true;
    }

    /**
     * Opens the forgot-password screen in the current tab.
     */
    @Override
    public void onForgotPasswordLink() {
        getTabFragmentManager().addFragmentInCurrentTab((ForgotPasswordFragment) instantiate(getActivity(), ForgotPasswordFragment.class.getName()));
    }

    /**
     * Sends the phone change. An empty type becomes "Mobile". When the profile already has phones,
     * the first entry's id is reused with UPDATE; otherwise "Primary" is used with ADD.
     * profileService is assigned in callServiceUpdateInfo, which runs before every call here.
     */
    private void serviceUpdatePhoneNumber(String updatedPhoneNumber) {
        String phoneNumberType = "".equalsIgnoreCase(this.phoneNumberType) ? "Mobile" : this.phoneNumberType;
        PhoneModel phoneModel = new PhoneModel();
        phoneModel.setType(phoneNumberType);
        phoneModel.setPhoneNumber(updatedPhoneNumber);
        phoneModel.setExtension("");
        try {
            // Relies on userProfileModel and its user info having been loaded from the cache or
            // refreshed by a callback.
            if (userProfileModel.getUserInfo().getPhones().size() > 0) {
                phoneModel.setPhoneId(userProfileModel.getUserInfo().getPhones().get(0).getPhoneId());
            } else {
                phoneModel.setPhoneId("Primary");
            }
            showLoadingProgressDialog(getActivity());
            profileService.updatePhoneNumber(getContext(), phoneModel,
                    userProfileModel.getUserInfo().getPhones().size() > 0 ? ProfileService.ActionType.UPDATE
                    : ProfileService.ActionType.ADD, getProfileCallBackForPhoneNumber);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            checkAndShowErrorMessage(getActivity().getString(R.string.profile_ph_saving_error));
        }
    }

    /**
     * A null message shows the generic service dialog, otherwise the given text. Both paths
     * dismiss the loading dialog.
     */
    private void checkAndShowErrorMessage(String message) {
        if (message == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), message);
            dismissProgressDialog();
        }
    }

    /**
     * Shows the success modal with a single OK button that only closes it, and logs the modal to
     * analytics.
     */
    private void showDialog() {
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getResources().getString(R.string.success_dialog_message), "", getResources().getString(R.string.ok_btn), "");
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.success_dialog_message), "");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void analyticEditInfo() {
        // Uses an empty id when the profile or its user id is missing.
        String atgId = userProfileModel != null && userProfileModel.getUserId() != null ? userProfileModel.getUserId() : "";
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.pagename", "More Options|Settings| Edit Personal Information");
        contextData.put("talrino.og.traffic.linkName", "save");
        contextData.put("talrino.og.traffic.profileupdated", "1");
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.account.atgid", atgId);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options|Settings| Edit Personal Information", contextData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code used by the picture tap in onClick. Granting every permission
        // continues straight to the chooser; otherwise a short toast is shown.
        if (requestCode == 100) {
            if (isAllPermissionsGranted(grantResults)) {
                chooseImage();
            } else {
                Toast.makeText(getActivity(), getString(R.string.permissions_not_granted), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
