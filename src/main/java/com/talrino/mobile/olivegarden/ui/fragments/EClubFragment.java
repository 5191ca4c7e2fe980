/*
 * Collects a name, email, birthday and optional ZIP code for an email-club sign-up, validates them
 * inline and then drives a chain of asynchronous profile-service calls. Tapping the sign-up view
 * runs validate(), which checks every field, shows a loading dialog and asks the service whether
 * the email is already subscribed. A positive answer ends in an already-subscribed dialog; while
 * the fragment is attached, any other outcome goes on to onSignUpEclub(). A successful
 * registration calls verifyEmail(), whose responses lead to the global opt-in fragment carrying
 * the entered values, while its failures show a confirmation dialog that returns to the home
 * screen. validateZipCode() stores the city and state from a geocoded ZIP in fields that
 * onSignUpEclub() later reads, so validation must run before the request is built.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Typeface;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUser;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StateModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StatesListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs as a tab fragment and implements the span click callback, so clickable parts of the footer
 * notice report their text back to OnSpannableTextClick.
 */
public class EClubFragment extends OGBaseTabFragment implements SpannableTextUtils.OnSpannableTextClickListener {

    /**
     * Boolean extra, always true, put in the bundle given to the web view fragment opened from the
     * footer links.
     */
    public static final String KEY_FROM_E_CLUB = "FROM_E_CLUB";
    /**
     * Bundle keys under which goToEClubGlobalOptInScreen passes the first name, last name,
     * lower-cased email, raw birthday text and trimmed ZIP code to the opt-in fragment.
     */
    public static final String KEY_FIRST_NAME = "FIRST_NAME";
    public static final String KEY_LAST_NAME = "LAST_NAME";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_DOB = "DOB";
    public static final String KEY_ZIP_CODE = "ZIP_CODE";
    /**
     * Compared case-insensitively with the birthday field's text, so that text counts as no date
     * entered; it is never used as a parse pattern.
     */
    public static final String DATE_FORMAT = "MM/DD/YYYY";
    private static final String TAG = "EClubSignUpFragment";
    /**
     * Underline views below each input; their background turns to the error color when the field
     * fails validation and back to black when it passes.
     */
    private TextView emailLine, fNameLine, lNameLine, dobLine, zipCodeLine;
    private EditText email, firstName, lastName, zipCode, dob;
    private TextView footerNoticeText;
    /**
     * Set only when validateZipCode resolves a five-digit ZIP to a US address; onSignUpEclub
     * copies them into the request address, so they hold the values from the last successful
     * lookup.
     */
    private String city = "", state = "";
    private ProfileService profileService;
    /**
     * Inline error text and warning icon for each field, shown or hidden together with the
     * matching underline color.
     */
    private TextView emailErrorMessage, fNameErrorMessage, lNameErrorMessage, dobErrorMessage, zipCodeErrorMessage;
    private ImageView emailErrorIcon, fNameErrorIcon, lNameErrorIcon, dobErrorIcon, zipCodeErrorIcon;


    /**
     * Views are looked up once here and reused by the validators and by the request builders, so
     * none of those may run before this method.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_e_club, container, false);

        footerNoticeText = v.findViewById(R.id.footer_notice);
        firstName = v.findViewById(R.id.first_name_text_field);
        lastName = v.findViewById(R.id.last_name_text_field);
        email = v.findViewById(R.id.email_text_field);
        zipCode = v.findViewById(R.id.zip_code_text_field);
        dob = v.findViewById(R.id.birthday_line_text_field);

        emailErrorMessage = v.findViewById(R.id.email_inline_error);
        fNameErrorMessage = v.findViewById(R.id.first_name_inline_error);
        lNameErrorMessage = v.findViewById(R.id.last_name_inline_error);
        dobErrorMessage = v.findViewById(R.id.birthday_inline_error);
        zipCodeErrorMessage = v.findViewById(R.id.zip_code_inline_error);

        emailLine = v.findViewById(R.id.email_line);
        fNameLine = v.findViewById(R.id.first_name_line);
        lNameLine = v.findViewById(R.id.last_name_line);
        dobLine = v.findViewById(R.id.birthday_line);
        zipCodeLine = v.findViewById(R.id.zip_code_line);

        emailErrorIcon = v.findViewById(R.id.empty_warning_email);
        fNameErrorIcon = v.findViewById(R.id.empty_warning_first_name);
        lNameErrorIcon = v.findViewById(R.id.empty_warning_last_name);
        dobErrorIcon = v.findViewById(R.id.empty_warning_birthday);
        zipCodeErrorIcon = v.findViewById(R.id.empty_warning_zip_code);

        // Content descriptions give screen readers a spoken name for each input.
        email.setContentDescription("Email field");
        firstName.setContentDescription("First Name field");
        lastName.setContentDescription("Last Name field");
        zipCode.setContentDescription("Zip Code field");
        dob.setContentDescription("Your Birthday field");

        // Used for the registration request; verifyEClub and verifyEmail fetch the same singleton
        // through getInstance() again.
        profileService = ProfileService.getInstance();

        TextView ageOver16TV = v.findViewById(R.id.sign_up_button);
        // Each tap runs the whole validate-and-submit chain from the start.
        ageOver16TV.setOnClickListener(v1 -> validate());
        showDatePicker(dob);
        setListeners();
        // Records the page-state analytics event under the same page name that analyticClickButton
        // later reports.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|eclub sign up", "login");

        return v;
    }

    /**
     * LinkMovementMethod is needed for the clickable spans added in setSpannableFooterNotice to
     * receive taps.
     */
    private void setListeners() {
        footerNoticeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done once the view exists, so the footer text taken from the layout can be rewrapped
        // with clickable spans.
        setSpannableFooterNotice();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.eClub_page_title), true, false);
        hideFooterMenu();
    }

    @Override
    public void OnSpannableTextClick(String spanText) {
        Bundle bundle = new Bundle();
        String eLegalNotice = getResources().getString(R.string.reg_footer_legal_notice);
        String ePrivacyPolicy = getResources().getString(R.string.privacy_policy_label);
        bundle.putBoolean(KEY_FROM_E_CLUB, true);
        if (spanText.equalsIgnoreCase(eLegalNotice)) {
            bundle.putString("SELECTED", "LegalNotices");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        } else if (spanText.equalsIgnoreCase(ePrivacyPolicy)) {
            bundle.putString("SELECTED", "PrivacyPolicy");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment) instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        }

    }

    /**
     * Rebuilds the footer text with clickable parts in the green text color and the Lato regular
     * font, with this fragment as the click listener.
     */
    private void setSpannableFooterNotice() {
        // requireNonNull throws if the fragment is detached; it is reached only from
        // onViewCreated, while an activity is present.
        Typeface latoRegular = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), getResources().getString(R.string.lato_regular));
        CharSequence sb = SpannableTextUtils.addClickablePart(getActivity(), footerNoticeText.getText().toString(), this, R.color.green_color_text, true, latoRegular, false, false);
        footerNoticeText.setText(sb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Email is lower-cased and ZIP trimmed before checking; first name, last name and birthday are
     * checked as typed.
     */
    private void validate() {
        String firstNameTxt = firstName.getText().toString();
        String lastNameTxt = lastName.getText().toString();
        String emailTxt = email.getText().toString().toLowerCase();
        String dobTxt = dob.getText().toString();
        String zipCodeTxt = zipCode.getText().toString().trim();

        // Each result is stored before combining, so all five validators run and every failing
        // field shows its error at once instead of stopping at the first failure.
        boolean isValidFirstName = validateFirstName(firstNameTxt);
        boolean isValidLastName = validateLastName(lastNameTxt);
        boolean isValidEmail = validateEmail(emailTxt);
        boolean isValidDoB = validateDoB(dobTxt);
        boolean isValidZipCode = validateZipCode(zipCodeTxt);

        if (isValidFirstName && isValidLastName && isValidEmail && isValidDoB && isValidZipCode) {
            // The loading dialog stays up across the async chain and is dismissed by whichever
            // callback ends it.
            showLoadingProgressDialog(getContext());
            try {
                verifyEClub(emailTxt);
            } catch (BaseException e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * The ZIP is optional: "" passes, "1234" or "12345-6789" fail the five-digit pattern, and
     * "12345" is valid only if geocoding finds a US address, which also fills city and state.
     */
    protected boolean validateZipCode(String zipCodeTxt) {
        boolean valid;
        if (!zipCodeTxt.isEmpty() && Pattern.compile("^\\d{5}$").matcher(zipCodeTxt).matches()) {
            // A null or empty lookup result means the ZIP could not be resolved and is marked
            // invalid.
            List<Address> zipCodeLocation = CommonUtils.updateLocationsFromZipCode(getContext(), zipCodeTxt);
            if (zipCodeLocation == null || zipCodeLocation.isEmpty()) {
                zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                zipCodeErrorIcon.setVisibility(View.VISIBLE);
                zipCodeErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
                zipCodeErrorMessage.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                try {
                    // Only the first geocoder result is used; a non-US country code fails even for
                    // a five-digit ZIP.
                    if ("US".equals(zipCodeLocation.get(0).getCountryCode())) {
                        city = zipCodeLocation.get(0).getLocality();
                        state = getShortStateCode(zipCodeLocation.get(0).getAdminArea());
                        zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                        zipCodeErrorIcon.setVisibility(View.GONE);
                        zipCodeErrorMessage.setVisibility(View.GONE);
                        valid = true;
                    } else {
                        zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                        zipCodeErrorIcon.setVisibility(View.VISIBLE);
                        zipCodeErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
                        zipCodeErrorMessage.setVisibility(View.VISIBLE);
                        valid = false;
                    }
                } catch (Exception e) {
                    LOG.e("Error ", "Error: ", e);
                    valid = false;
                }
            }
        } else {
            // Reached for empty text or text failing the pattern; only non-empty text is flagged,
            // so an empty ZIP is accepted.
            if (zipCodeTxt.length() > 0 && !Pattern.compile("^\\d{5}$").matcher(zipCodeTxt).matches()) {
                zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                zipCodeErrorIcon.setVisibility(View.VISIBLE);
                zipCodeErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
                zipCodeErrorMessage.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                zipCodeErrorIcon.setVisibility(View.GONE);
                zipCodeErrorMessage.setVisibility(View.GONE);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Loads the state list from the usa_cities.json asset on each call and returns the code of the
     * entry whose name equals the geocoder's admin area, ignoring case; the last match wins, and
     * "" comes back when nothing matches or the asset cannot be read.
     */
    private String getShortStateCode(String state) {
        StatesListModel statesListModel;
        String shortStateCode = "";
        statesListModel = CommonUtils.convertStreamToJsonClass(getContext(), "usa_cities.json", StatesListModel.class);
        List<StateModel> statesList = statesListModel != null ? statesListModel.getAvailableStates() : new ArrayList<>();
        for (StateModel stateModel : statesList) {
            if (stateModel != null && !TextUtils.isEmpty(stateModel.getState()) && stateModel.getState().equalsIgnoreCase(state)) {
                shortStateCode = stateModel.getCode();
            }
        }
        return shortStateCode;
    }

    /**
     * Only emptiness is checked, through CommonUtils; there are no length or character rules.
     */
    protected boolean validateFirstName(String fName) {
        if (CommonUtils.isEmptyTextOrNull(fName)) {
            fNameErrorIcon.setVisibility(View.VISIBLE);
            fNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            fNameErrorMessage.setText(R.string.first_name_empty_error_message);
            fNameErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            fNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            fNameErrorMessage.setVisibility(View.GONE);
            fNameErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Same rule as the first name, with its own message and views.
     */
    protected boolean validateLastName(String lName) {
        if (CommonUtils.isEmptyTextOrNull(lName)) {
            lNameErrorIcon.setVisibility(View.VISIBLE);
            lNameErrorMessage.setText(R.string.last_name_empty_error_message);
            lNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            lNameErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            lNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            lNameErrorMessage.setVisibility(View.GONE);
            lNameErrorIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Trimming is used only for the empty check; the format check gets the text as passed, already
     * lower-cased by validate.
     */
    protected boolean validateEmail(String email) {
        // true-Valid false-InValid
        if (TextUtils.isEmpty(email.trim())) {
            emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            emailErrorMessage.setText(R.string.email_empty_error_message);
            emailErrorMessage.setVisibility(View.VISIBLE);
            emailErrorIcon.setVisibility(View.VISIBLE);
            return false;
        } else {
            if (ValidationUtils.validateEmail(email)) {
                emailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                emailErrorMessage.setVisibility(View.GONE);
                emailErrorIcon.setVisibility(View.GONE);
                return true;
            } else {
                emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                emailErrorMessage.setText(R.string.email_invalid_error_message);
                emailErrorMessage.setVisibility(View.VISIBLE);
                emailErrorIcon.setVisibility(View.VISIBLE);
                return false;
            }
        }
    }

    /**
     * Fails for empty text or text equal to DATE_FORMAT; the date itself is not parsed or
     * range-checked here.
     */
    protected boolean validateDoB(String dob) {
        if (dob.equalsIgnoreCase(DATE_FORMAT) || CommonUtils.isEmptyTextOrNull(dob)) {
            dobLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            dobErrorMessage.setText(getResources().getString(R.string.dob_empty_error_message));
            dobErrorMessage.setVisibility(View.VISIBLE);
            dobErrorIcon.setVisibility(View.VISIBLE);
            return false;
        } else {
            dobLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            dobErrorIcon.setVisibility(View.GONE);
            dobErrorMessage.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Builds the registration body from the current field text plus the city and state stored by
     * validateZipCode, then sends it; success continues to verifyEmail, every failure dismisses
     * the loading dialog and shows an error dialog.
     */
    private void onSignUpEclub() {
        EClubModel eClubModel = new EClubModel();
        eClubModel.setSource("DARDENMOBILEAPP");
        eClubModel.setChannel("DARDENMOBILEAPP");
        eClubModel.setScenario("og_mapp_nav");
        GuestInfoModel guestInfo = new GuestInfoModel();

        // Names are sent only when both are non-empty; otherwise neither is set.
        if (!TextUtils.isEmpty(firstName.getText().toString()) && !TextUtils.isEmpty(lastName.getText().toString())) {
            guestInfo.setFirstName(firstName.getText().toString());
            guestInfo.setLastName(lastName.getText().toString());
        }

        guestInfo.setEmail(email.getText().toString());
        // An address is attached only for a non-empty ZIP, with an empty first line and the stored
        // city and state.
        if (!TextUtils.isEmpty(zipCode.getText().toString())) {
            AddressUser address = new AddressUser();
            address.setAddressLine1("");
            address.setCity(city);
            address.setState(state);
            address.setZip(zipCode.getText().toString().trim());
            guestInfo.setAddress(address);
        }

        // Reparses "MM/dd/yyyy" text and writes it as "MM/d/yyyy", so "03/07/1990" is sent as
        // "03/7/1990".
        SimpleDateFormatterUS formatter = new SimpleDateFormatterUS("MM/d/yyyy");
        if (!CommonUtils.isEmptyTextOrNull(dob.getText().toString()) && !dob.getText().toString().equalsIgnoreCase(DATE_FORMAT)) {
            String dobDate = dob.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormatterUS("MM/dd/yyyy");
            try {
                guestInfo.setDateOfBirth(formatter.format(sdf.parse(dobDate)));
            } catch (ParseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
        guestInfo.setEmail(email.getText().toString());
        guestInfo.setTransactional(isTransactional(email.getText().toString()));
        guestInfo.setGuestId(getGuid(email.getText().toString()));
        eClubModel.setGuestInfo(guestInfo);
        eClubModel.setStatus("active");
        // The timestamp is the current time formatted in the America/New_York zone with
        // milliseconds and a zone offset.
        SimpleDateFormatterUS newformatter = new SimpleDateFormatterUS("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
        newformatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));

        eClubModel.setTimestamp(newformatter.format(new Date()));

        try {
            profileService.registerUpdateEClub(getContext(), eClubModel, "OG",
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                            // On success the loading dialog stays open; verifyEmail dismisses it
                            // when its own call completes.
                            if (response.isSuccessful()) {
                                analyticClickButton(true);
                                verifyEmail(email.getText().toString());
                            } else {
                                analyticClickButton(false);
                                dismissProgressDialog();
                                // The error body is read as a string and mapped to ErrorModel; its
                                // message becomes the dialog title with an empty description, and
                                // anything unreadable or missing falls back to the service-off
                                // dialog.
                                if (response.errorBody() != null) {
                                    // read the body content, not the object's description
                                    String errorJson = null;
                                    try {
                                        errorJson = response.errorBody().string();
                                    } catch (IOException e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                    ErrorModel eClubError = errorJson != null ? CommonUtils.convertJsonToClass(errorJson, ErrorModel.class) : null;
                                    if (eClubError != null && eClubError.getError() != null) {
                                        showDialog(eClubError.getError().getMessage(), "");
                                    } else {
                                        CommonUtils.showServiceOffDialog(getContext());
                                    }
                                } else {
                                    CommonUtils.showServiceOffDialog(getContext());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            analyticClickButton(false);
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    });
        } catch (BaseException e) {
            LOG.e("EClubSignUpFragment", "Error: ", e);
            analyticClickButton(false);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Asks whether the email is already subscribed; only a successful response whose "success"
     * field reads "true" stops the flow, and every other outcome, including parse errors and
     * network failures, proceeds to sign-up.
     */
    private void verifyEClub(String emailId) throws BaseException {
        EmailId emailModel = new EmailId(emailId);
        emailModel.setEmailId(emailId);
        ProfileService.getInstance().verifyEClub(getContext(), emailModel, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Callbacks can arrive after the fragment is detached, when getResources and
                // getContext would fail, so they are ignored then.
                if (getActivity() != null && isAdded() && getContext() != null) {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // optString returns "" for a missing key, so a body without "success"
                            // is treated as not subscribed; a boolean true also reads as "true".
                            if ("true".equals(jsonObject.optString("success"))) {
                                dismissProgressDialog();
                                showDialog(getResources().getString(R.string.already_subscribed_e_club), getResources().getString(R.string.already_subscribed_e_club_desc));
                            } else {
                                onSignUpEclub();
                            }
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                            onSignUpEclub();
                        }
                    } else {
                        onSignUpEclub();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null && isAdded() && getContext() != null) {
                    LOG.e(TAG, "Error: ", t);
                    onSignUpEclub();
                }
            }
        });
    }

    /**
     * Dismisses the loading dialog once the call completes; any response leads to the opt-in
     * screen, whether the body parses directly, parses after decryption, or fails both, and only a
     * failed call or a BaseException shows the confirmation dialog.
     */
    public void verifyEmail(String finalEmailStr) {
        try {

            ProfileService.getInstance().verifyUser(getActivity(), finalEmailStr, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    // Dismissed before the attachment check, so the dialog closes even if the
                    // fragment has left.
                    dismissProgressDialog();
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // The value is not used; the call only throws JSONException when the
                            // key is missing or not boolean, which moves control to the decrypt
                            // branch.
                            jsonObject.getBoolean("guestExist");
                            goToEClubGlobalOptInScreen();
                        } catch (JSONException e) {

                            try {
                                // The body is decrypted with CommonUtils and parsed again; any
                                // exception there still goes to the opt-in screen.
                                String decodedString = CommonUtils.decryptMessage(response.body(), getActivity());
                                jsonObject = new JSONObject(decodedString);
                                jsonObject.getBoolean("guestExist");
                                goToEClubGlobalOptInScreen();
                            } catch (Exception ex) {
                                LOG.e(TAG, "Error: ", ex);
                                goToEClubGlobalOptInScreen();
                            }
                        }
                    } else {
                        goToEClubGlobalOptInScreen();
                    }

                }

                @Override
                public void onFailure(Call call, Throwable ex) {
                    Log.e("ERROR", "A base exception is thrown", ex);
                    dismissProgressDialog();
                    showConfirmationDialog(false);
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", "A base exception is thrown", e);
            dismissProgressDialog();
            showConfirmationDialog(false);
        }
    }

    /**
     * Shows a non-cancellable dialog whose only OK button opens the home screen in the current
     * tab.
     */
    public void showDialog(String title, String description) {
        // Every title except the already-subscribed one sets the rate-app preference, including
        // service error messages shown through this method.
        if (!title.equalsIgnoreCase(getResources().getString(R.string.already_subscribed_e_club))) {
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
        }
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(title, description, "OK", null);
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        TalrinoAnalyticUtils.setModalAnalytic(title, description);
        // The tab manager is checked because the button may be pressed after the fragment has left
        // its tab host.
        dialog.setOnPositiveButtonClickListener(v -> {
            dialog.dismiss();
            if (getTabFragmentManager() != null) {
                getTabFragmentManager().addFragmentInCurrentTab((HomeScreenFragment) instantiate(getActivity(), HomeScreenFragment.class.getName()));
            }
        });
        dialog.show();
    }

    /**
     * Does nothing when detached; true or a logged-in user gets the standard success text,
     * otherwise the first-time text is shown.
     */
    private void showConfirmationDialog(boolean isEmailExist) {
        if (getActivity() != null && isAdded()) {
            if (isEmailExist) {
                showDialog(getResources().getString(R.string.e_club_sign_up_success), getResources().getString(R.string.e_club_sign_up_success_desc));
            } else if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
                showDialog(getResources().getString(R.string.e_club_sign_up_success), getResources().getString(R.string.e_club_sign_up_success_desc));
            } else {
                showDialog(getResources().getString(R.string.e_club_sign_up_success_first_time), getResources().getString(R.string.e_club_sign_up_first_time));
            }
        }
    }

    /**
     * Reads the current field text again rather than the values checked in validate, applying the
     * same lower-casing and trimming.
     */
    private void goToEClubGlobalOptInScreen() {
        String firstNameTxt = firstName.getText().toString();
        String lastNameTxt = lastName.getText().toString();
        String emailTxt = email.getText().toString().toLowerCase();
        String dobTxt = dob.getText().toString();
        String zipCodeTxt = zipCode.getText().toString().trim();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_FIRST_NAME, firstNameTxt);
        bundle.putString(KEY_LAST_NAME, lastNameTxt);
        bundle.putString(KEY_EMAIL, emailTxt);
        bundle.putString(KEY_DOB, dobTxt);
        bundle.putString(KEY_ZIP_CODE, zipCodeTxt);
        getTabFragmentManager().addFragmentInCurrentTab((EClubGlobalOptInFragment) instantiate(getActivity(), EClubGlobalOptInFragment.class.getName(), bundle));
    }

    /**
     * The link name, page name and link-click count are always sent; eClubSignUp is added only
     * when isSuccess is true.
     */
    private void analyticClickButton(boolean isSuccess) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("talrino.og.traffic.linkName", "Signup");
        params.put("talrino.og.traffic.pagename", "login|eclub sign up");
        if (isSuccess) {
            params.put("talrino.og.account.eClubSignUp", "1");
        }
        params.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|eclub sign up", params);
    }

}
