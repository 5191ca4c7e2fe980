/*
 * Runs an account-registration screen: it prefills the form from arguments, a wait-list guest
 * record or a stored card, finds a nearby restaurant from the device location or a typed postal
 * code, and validates the fields before posting the sign-up. Facebook and Google sign-in yield one
 * JSON object that checkSocialLoginExist sends to the server, whose reply logs the user in, opens
 * a link-account screen or leaves the form prefilled. A successful login then loads the profile,
 * maybe restaurant details, and doCreateAccountSucceed picks the next screen. Validators,
 * callbacks and the request builder share errorCount, postalCode, countryCode and preferredRestId.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUserRegister;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Profile;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Restaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoRegister;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.model.CreateAccount;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MainContentFragmentUtils;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PicassoUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CreateAccountFragment extends OGBaseTabFragment implements View.OnClickListener,
        SpannableTextUtils.OnSpannableTextClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG_FRAGMENT = "CreateAccountFragment";
    public static final String KEY_ZIP_CODE = "ZIP_CODE";
    public static final String KEY_FROM_CREATE_ACCOUNT = "FROM_CREATE_ACCOUNT";
    /**
     * Compared with response.code() in the network callbacks; only an HTTP 200 reply has its body
     * parsed, and any other status goes to the service-off dialog or is ignored.
     */
    public static final int SUCCESS_CODE = 200;
    public static final String DATE_FORMAT = "MM/DD/YYYY";
    public static final String PRIMARY = "P";
    private static final int LOAD_IMAGE_SUCCESS_RESULT = 1;
    public static final String DP = "DP";
    /**
     * Matched case-insensitively against countryCode, which may hold a Geocoder country code such
     * as "US" or the fallback values "US" and "CA" from setCountryFromZipcode.
     */
    public static final String US_COUNTRY_CODE = "us";
    public static final String CANADA_COUNTRY_CODE = "ca";
    public static final String AN_IO_EXCEPTION_WAS_THROWN = "an io exception was thrown";
    /**
     * Sent as the sign-up source on every registration request built in createAccount.
     */
    public static final String OG_MAPP_SIGNUP = "og_mapp_createacct";
    /**
     * Search radius used when the stored site settings carry no max search radius; it is passed to
     * the restaurant search as a string.
     */
    public static final String DEFAULT_RADIUS = "5000";
    public static final String UNSUBSRIBE = "U";

    /**
     * Permission request codes; only FINGER_PRINT_PERMISSIONS has a case in
     * onRequestPermissionsResult, while the profile-picture permission uses the literal 100.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1034;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1035;
    public static final int FINGER_PRINT_PERMISSIONS = 1036;

    /**
     * Mirrors the send-offers switch through onCheckedChanged; when true the sign-up carries the
     * primary email opt-in PRIMARY, and the value is also forwarded to the biometrics screen as
     * the email-opt flag.
     */
    private boolean toggleOn = true;
    private View view;
    private EditText firstNameEditText, lastNameEditText, emailEditText, birthdayEditText, passwordEditText,
            phoneNumberEditText, confirmPasswordEditText, zipCodeEditText;
    private RoundedImageView profilePicture;
    private ImageView googleButton, facebookButton, editLocation, firstNameIconError, lastNameIconError,
            emailIconError, phoneIconError, birthdayIconError, passwordIconError, confirmPasswordIconError,
            zipCodeIconError, preferredLocIcon;
    private CustomTextView createAccButton, firstNameErrorMessage, lastNameErrorMessage, emailErrorMessage,
            passwordErrorMessage, confirmPasswordErrorMessage, zipCodeErrorMessage, phoneNumberErrorMessage,
            birthdayErrorMessage, restaurantNameDetailContent, restaurantAddressDetailContent, restaurantAddressContent;
    private SwitchCompat sendOfferMeToogle;
    private LinearLayout prefferedLocationLayout, zipCodeLayout, socialMediaLayout;
    private TextInputLayout zipCodeInputLayout;
    private TextView footerNoticeText, firstNameLine, lastNameLine, emailLine, mobilePhoneLine, dobline, passLine,
            confirmPassLine, zipCodeLine, preferredLocText;
    private LocationService locationService;
    private Calendar mCalendar = Calendar.getInstance();
    private boolean hasZipcodeValid = false;
    /**
     * paging is the page size for the restaurant search. postalCode starts empty and is filled
     * only from a chosen or found restaurant, so createAccount's zip check fails until one is set.
     */
    private String paging = "5", preferredRestId, restaurantName, restaurantAddress, city,
            state, postalCode = "", country, countryCode, socialUID;
    /**
     * Local profile image; set from a saved non-http path in onCreateView or from
     * handleImageRequest, and its path is stored under the user's email after a successful
     * sign-up.
     */
    private File imgFile;
    private AccountService accountService;
    /**
     * Origin flags read from the arguments; together with the application-level flags in
     * fromSpecificPage they decide where the user goes after the account is created.
     */
    private boolean fromReorderPage, fromMobilePayPayment, fromJoinWaitList, fromJoinWaitListGuestForm,
            fromPickupInfo, fromReservationPage;
    private CallbackManager callbackManager;
    /**
     * Holds the social profile from either Facebook or Google with the keys id, email, first_name
     * and last_name; checkSocialLoginExist reads it and then sets it to null.
     */
    private JSONObject jsonObjectFB;
    /**
     * Either "facebook" or "googleplus", set by the sign-in handlers; sent with a social sign-up
     * and forwarded to the link-account screen.
     */
    private String socialMediaType = "";
    private Bitmap bitmap;
    /**
     * outgoingBundle is built in checkSocialLoginExist and later read by loginWithSocialCallBack,
     * so that callback depends on checkSocialLoginExist having run first.
     */
    private Bundle bundle, outgoingBundle;
    /**
     * Facebook picture URL; getProfileCallBack stores it again under the profile email for social
     * logins.
     */
    private String urlPic;
    private Typeface fontTypeFace;
    /**
     * Each failing validator adds one to errorCount and overwrites errorMessage, so after a full
     * pass errorMessage holds the last failing field's text; createAccount resets the count before
     * validating.
     */
    private int errorCount = 0;
    private String errorMessage = "";
    /**
     * Set when the server replies userAlreadyExists and cleared by any edit of the email field;
     * while true, validateEmail fails without a request.
     */
    private boolean emailAlreadyExist;
    private SearchResultRestaurant mSearchResultRestaurant;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form and binds every view before any listener or argument handling, because
        // the later steps read and write these fields.
        view = inflater.inflate(R.layout.fragment_create_account, container, false);
        createAccButton = view.findViewById(R.id.create_account_button);

        firstNameEditText = view.findViewById(R.id.create_acc_first_name);
        lastNameEditText = view.findViewById(R.id.create_acc_last_name);

        CommonUtils.setEditTextInputFilter(firstNameEditText);
        CommonUtils.setEditTextInputFilter(lastNameEditText);

        emailEditText = view.findViewById(R.id.create_acc_email);
        passwordEditText = view.findViewById(R.id.create_acc_password);
        confirmPasswordEditText = view.findViewById(R.id.create_acc_confirm_pass);

        // Copy and paste are turned off on both password fields, so the confirmation must be
        // typed.
        CommonUtils.disableCopyPaste(passwordEditText);
        CommonUtils.disableCopyPaste(confirmPasswordEditText);

        phoneNumberEditText = view.findViewById(R.id.create_acc_mobile_phone);
        zipCodeEditText = view.findViewById(R.id.create_acc_zip);
        birthdayEditText = view.findViewById(R.id.create_acc_date_birth);
        profilePicture = view.findViewById(R.id.create_acc_profile_picture);

        // initialize warning icons and error messages vars
        firstNameIconError = view.findViewById(R.id.create_acc_first_name_warning_icon);
        lastNameIconError = view.findViewById(R.id.create_acc_last_name_warning_icon);
        emailIconError = view.findViewById(R.id.create_acc_email_warning_icon);
        phoneIconError = view.findViewById(R.id.create_acc_phone_warning_icon);
        birthdayIconError = view.findViewById(R.id.create_acc_dob_warning_icon);
        passwordIconError = view.findViewById(R.id.create_acc_password_warning_icon);
        confirmPasswordIconError = view.findViewById(R.id.create_acc_confirm_pass_warning_icon);
        zipCodeIconError = view.findViewById(R.id.create_acc_zip_warning_icon);

        firstNameErrorMessage = view.findViewById(R.id.create_acc_first_name_error_message);
        lastNameErrorMessage = view.findViewById(R.id.create_acc_last_name_error_message);
        emailErrorMessage = view.findViewById(R.id.create_acc_email_error_message);
        passwordErrorMessage = view.findViewById(R.id.create_acc_password_error_message);
        confirmPasswordErrorMessage = view.findViewById(R.id.create_acc_confirm_pass_error_message);
        zipCodeErrorMessage = view.findViewById(R.id.create_acc_zip_error_message);
        phoneNumberErrorMessage = view.findViewById(R.id.create_acc_phone_error_message);
        birthdayErrorMessage = view.findViewById(R.id.create_acc_dob_error_message);

        //switch button icon change
        sendOfferMeToogle = view.findViewById(R.id.create_acc_send_offer);

        prefferedLocationLayout = view.findViewById(R.id.preffered_loc_layout);
        zipCodeInputLayout = view.findViewById(R.id.zipCodeInputLayout);
        zipCodeLayout = view.findViewById(R.id.create_acc_zip_layout);
        restaurantNameDetailContent = view.findViewById(R.id.create_acc_preferred_loc_name);
        restaurantAddressDetailContent = view.findViewById(R.id.create_acc_preffered_loc_state_detail);
        restaurantAddressContent = view.findViewById(R.id.create_acc_preffered_loc_detail);
        editLocation = view.findViewById(R.id.edit_location);
        footerNoticeText = view.findViewById(R.id.footer_notice);

        // initialize lines
        firstNameLine = view.findViewById(R.id.create_acc_first_name_line);
        lastNameLine = view.findViewById(R.id.create_acc_last_name_line);
        emailLine = view.findViewById(R.id.create_acc_email_line);
        mobilePhoneLine = view.findViewById(R.id.create_acc_phone_line);
        dobline = view.findViewById(R.id.create_acc_dob_line);
        passLine = view.findViewById(R.id.create_acc_pass_line);
        confirmPassLine = view.findViewById(R.id.create_acc_confirm_pass_line);
        zipCodeLine = view.findViewById(R.id.create_acc_zip_line);

        preferredLocIcon = view.findViewById(R.id.preferred_loc_icon);

        preferredLocText = view.findViewById(R.id.preferred_loc_text);

        googleButton = view.findViewById(R.id.google_button);
        facebookButton = view.findViewById(R.id.facebook_button);
        socialMediaLayout = view.findViewById(R.id.social_media_layout);

        //content description
        firstNameEditText.setContentDescription("First Name field");
        lastNameEditText.setContentDescription("Last Name field");
        phoneNumberEditText.setContentDescription(getString(R.string.mobile_number_field));
        emailEditText.setContentDescription("Email field");
        birthdayEditText.setContentDescription("Date of Birth field");

        // Any edit to the email clears emailAlreadyExist, so a changed address is judged again by
        // format only.
        emailEditText.addTextChangedListener(filterTextWatcher);

        if (getActivity() != null) {
            // Pans the window instead of resizing it when the keyboard opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        locationService = LocationService.getInstance();
        accountService = AccountService.getInstance();
        // Hooks the zip field so that typing five or more characters validates it and starts a
        // restaurant search.
        zipCodeOnTextChange(zipCodeInputLayout, zipCodeEditText, zipCodeErrorMessage);
        // Each password field drops spaces and caps input at 30 characters; a 31st typed character
        // is rejected.
        passwordEditText.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE, new InputFilter.LengthFilter(30)});
        confirmPasswordEditText.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE, new InputFilter.LengthFilter(30)});
        // Colours the switch track to match its starting state, since onCheckedChanged only runs
        // on later changes.
        CommonUtils.setSwitchTrackColor(sendOfferMeToogle.isChecked(), sendOfferMeToogle, getActivity());
        // Listeners are attached before the arguments are handled, so the setChecked call in the
        // wait-list prefill already goes through onCheckedChanged.
        setListeners();
        bundle = getArguments();
        // Arguments may carry a social sign-in payload (uid, email, names) and flags naming the
        // screen that opened this one.
        if (bundle != null) {
            socialUID = bundle.getString("USER_SOCIAL_UID");
            String email = bundle.getString("USER_EMAIL");
            String firstName = bundle.getString("USER_FIRST_NAME");
            String lastName = bundle.getString("USER_LAST_NAME");
            fromJoinWaitList = bundle.getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST");
            fromJoinWaitListGuestForm = bundle.getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM");
            fromMobilePayPayment = bundle.getBoolean("keys.KEY_IS_MOBILE_PAY");
            fromPickupInfo = bundle.getBoolean("FROM_PICKUP");
            fromReorderPage = bundle.getBoolean("keys.KEY_IS_FROM_MORE_PAGE");
            fromReservationPage = bundle.getBoolean("FROM_RESERVATION");
            // The preference key is the constant's string form, a slash and the email, so each
            // email has its own stored picture path or URL.
            String savedImage = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(),
                    PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + email);
            // A social UID means the user came from social sign-in: the social buttons are hidden
            // and the button and footer switch to the submit-details wording.
            if (!TextUtils.isEmpty(socialUID)) {
                socialMediaLayout.setVisibility(View.GONE);
                createAccButton.setText(getResources().getString(R.string.submit_button));
                footerNoticeText.setText(getResources().getString(R.string.reg_footer_submit));
            }
            // A stored picture is shown and the picture click listener is removed; values starting
            // with "http" load through PicassoUtil, anything else is treated as a local file path.
            if (savedImage != null) {
                profilePicture.setOnClickListener(null);
                if (savedImage.startsWith("http")) {
                    PicassoUtil.getInstance().loadImage(getActivity(),
                            profilePicture, savedImage);
                } else {
                    imgFile = new File(savedImage);
                    Uri uri = Uri.fromFile(imgFile);
                    profilePicture.setImageURI(uri);
                }
            }
            if (!CommonUtils.isEmptyTextOrNull(email)) {
                emailEditText.setText(email);
                // A prefilled email is made unfocusable so it cannot be edited.
                emailEditText.setFocusable(false);
            }
            if (!CommonUtils.isEmptyTextOrNull(firstName)) {
                firstNameEditText.setText(firstName);
            }
            if (!CommonUtils.isEmptyTextOrNull(lastName)) {
                lastNameEditText.setText(lastName);
            }
            // Only one extra prefill source applies: the mobile-pay card data wins over the
            // wait-list guest form when both flags are set.
            if (fromMobilePayPayment) {
                prepopulateField();
            } else if (fromJoinWaitListGuestForm) {
                prepopulateGuestInfoDataFromJoinWaitList();
            }
        }
        // The Google client requests an ID token and the email; it is kept for onActivityResult,
        // which signs it out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // A new Facebook CallbackManager is created and registered each time the view is built;
        // onActivityResult forwards unmatched results to it.
        setCallbackLoginWithFacebook();
        // birthdayEditText gets TYPE_NULL input in setListeners, so the keyboard does not open and
        // the value comes from showDatePicker.
        showDatePicker(birthdayEditText);
        setSpannableFooterNotice();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|create account details",
                "login");
        return view;
    }

    /**
     * Copies the stored wait-list guest's email, names and phone into the form, with empty strings
     * for missing values; the phone is reduced by extractNumberFromString before display.
     */
    private void prepopulateGuestInfoDataFromJoinWaitList() {
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        if (guestInfo != null) {
            emailEditText.setText(!CommonUtils.isEmptyTextOrNull(guestInfo.getEmail()) ?
                    guestInfo.getEmail() : "");
            firstNameEditText.setText(!CommonUtils.isEmptyTextOrNull(guestInfo.getFirstName()) ?
                    guestInfo.getFirstName() : "");
            lastNameEditText.setText(!CommonUtils.isEmptyTextOrNull(guestInfo.getLastName()) ?
                    guestInfo.getLastName() : "");
            String phoneNum = !CommonUtils.isEmptyTextOrNull(guestInfo.getPhone()) ?
                    CommonUtils.extractNumberFromString(guestInfo.getPhone()) : "";
            phoneNumberEditText.setText(phoneNum);
            // The send-offers choice is taken from the wait-list preference; setChecked fires
            // onCheckedChanged when the state changes, which also updates toggleOn.
            boolean sendOfferMe = PreferenceManager.WAIT_LIST_USER_SEND_OFFER.getBooleanValue(getActivity());
            CommonUtils.setSwitchTrackColor(sendOfferMe, sendOfferMeToogle, getActivity());
            sendOfferMeToogle.setChecked(sendOfferMe);
        }
    }

    private void setPhoneNumberFormatting() {
        phoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
            private boolean mFormatting;
            private int mAfter;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Remembers how many characters the edit inserts; zero means a deletion.
                mAfter = after;
            }

            @Override
            public synchronized void afterTextChanged(Editable editable) {
                if (phoneNumberEditText.getText().toString().startsWith("1")) {
                    // setText below fires afterTextChanged again; mFormatting stops that nested
                    // call from formatting a second time.
                    if (!mFormatting) {
                        mFormatting = true;
                        // Deletions are left alone so backspace is not undone by reformatting.
                        if (mAfter != 0) {
                            String phoneNum = String.valueOf(editable);
                            String formattedPhone = CommonUtils.formatPhoneNumber(phoneNum);
                            phoneNumberEditText.setText(formattedPhone);
                            // setText moves the cursor to the start, so it is put back at the end
                            // of the formatted number.
                            int pos = phoneNumberEditText.getText().length();
                            phoneNumberEditText.setSelection(pos, pos);
                        }
                        mFormatting = false;
                    }
                } else {
                    super.afterTextChanged(editable);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without GPS or a network the zip entry is shown; otherwise an empty query makes
        // getPreferredLocation search around the device location.
        if (!isGPSEnabled() || !CommonUtils.isNetworkAvailable(getActivity())) {
            hidePreferredLocation();
        } else {
            getPreferredLocation("");
        }
    }

    private void setListeners() {
        createAccButton.setOnClickListener(this);
        profilePicture.setOnClickListener(this);
        editLocation.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        birthdayEditText.setInputType(InputType.TYPE_NULL);
        footerNoticeText.setMovementMethod(LinkMovementMethod.getInstance());
        sendOfferMeToogle.setOnCheckedChangeListener(this);
        // On Next the confirmation is validated, and focus moves to the zip field if it is visible
        // or the keyboard is hidden; returning true consumes the action. Other actions hide the
        // keyboard and return false.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String confirmPassword = String.valueOf(confirmPasswordEditText.getText());
                    validateConfirmPass(confirmPassword);
                    if (zipCodeLayout.getVisibility() == View.VISIBLE) {
                        zipCodeEditText.requestFocus();
                    } else {
                        hideKeyboard(view);
                    }
                    return true;
                } else {
                    hideKeyboard(view);
                }
                return false;
            }
        });
        // Validates the password on Next but returns false, so the default Next handling still
        // moves the focus.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    String pass = String.valueOf(passwordEditText.getText());
                    validatePass(pass);
                }
                return false;
            }
        });
        // Custom phone formatting is installed only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPhoneNumberFormatting();
        }
    }

    private void setSpannableFooterNotice() {
        // Builds the typeface from the asset named in resources and turns parts of the footer text
        // into green clickable spans; clicks arrive in OnSpannableTextClick.
        fontTypeFace = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_regular));
        String text = footerNoticeText.getText().toString();
        footerNoticeText.setText(SpannableTextUtils.addClickablePart(getActivity(), text, this, R.color.green_color_text,
                true, fontTypeFace, false, false), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header reads as additional details for social sign-ups and as create account
        // otherwise.
        setHeaderContent(true, !TextUtils.isEmpty(socialUID) ?
                getResources().getString(R.string.additional_details_header_title) :
                getResources().getString(R.string.create_account_header_title), true, false);
        hideFooterMenu();
        // Picks up the restaurant stored on the application instance, storing its id in
        // preferences and copying name, address, city, state and postal code into the fields used
        // by the form and the sign-up.
        mSearchResultRestaurant = OliveGardenApplication.getInstance().getSearchResultRestaurant();
        if (mSearchResultRestaurant != null) {
            PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), mSearchResultRestaurant.getId());
            preferredRestId = mSearchResultRestaurant.getId();
            restaurantName = mSearchResultRestaurant.getName();
            restaurantAddress = mSearchResultRestaurant.getAddress().getLineOne();
            city = mSearchResultRestaurant.getAddress().getCity();
            state = mSearchResultRestaurant.getAddress().getState();
            postalCode = CommonUtils.displayFormattedZipCode(mSearchResultRestaurant.getAddress().getZipCode());
            // For a Canadian address the raw zip replaces the formatted one, so the postal code
            // keeps its own form.
            if (mSearchResultRestaurant.getAddress().getCountry().equalsIgnoreCase("CA")) {
                postalCode = mSearchResultRestaurant.getAddress().getZipCode();
            }
            // Sets country and countryCode from the postal code before the location panel replaces
            // the zip entry.
            setCountryFromZipcode(postalCode);
            showPrefferedLocation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_account_button:
                createAccount();
                break;
            case R.id.create_acc_profile_picture:
                // check permissions before choose picture
                if (isPermissionsAllowed(true, 100)) {
                    chooseImage();
                }
                break;
            case R.id.edit_location:
                navigateToFindRestaurant();
                break;

            case R.id.google_button:
                loginWithGoogle();
                break;
            case R.id.facebook_button:
                // The progress dialog is shown before the Facebook flow; the callback's success,
                // cancel and error paths dismiss it.
                showLoadingProgressDialog(getActivity());
                loginWithFacebook();
                break;
            default:
                break;
        }
    }

    /**
     * Turns a finished Google sign-in into the same JSON keys the Facebook flow uses, so
     * checkSocialLoginExist handles both. getResult throws ApiException when the sign-in failed,
     * which dismisses the progress and logs the status code.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            socialMediaType = "googleplus";
            PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "googleplus");
            PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                jsonObjectFB = new JSONObject();
                try {
                    // Missing id, email or name values become empty strings, so the later
                    // getString calls find every key.
                    String userId = account.getId() != null ? account.getId() : "";
                    jsonObjectFB.put("id", userId);
                    String email = account.getEmail() != null ?
                            account.getEmail() : "";
                    jsonObjectFB.put("email", email);
                    String firstName = account.getGivenName() != null ?
                            account.getGivenName() : "";
                    jsonObjectFB.put("first_name", firstName);
                    String lastName = account.getFamilyName() != null ?
                            account.getFamilyName() : "";
                    jsonObjectFB.put("last_name", lastName);
                    // With org.json, putting a null value removes the key, so a missing photo
                    // leaves no picture entry; a present one is also stored under the email's
                    // picture key.
                    jsonObjectFB.put("picture", account.getPhotoUrl());
                    if (account.getPhotoUrl() != null) {
                        PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                PreferenceManager.SAVED_PROFILE_PIC_PATH + "/"
                                        + account.getEmail(), account.getPhotoUrl().toString());
                    }

                    checkSocialLoginExist(jsonObjectFB);
                } catch (JSONException e) {
                    dismissProgressDialog();
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                }
            }

        } catch (ApiException e) {
            dismissProgressDialog();
            Log.w(TAG_FRAGMENT, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Registers the Facebook result handler; on success it asks the Graph API for the user's
     * profile and continues asynchronously in the request callback.
     */
    private void setCallbackLoginWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        socialMediaType = "facebook";
                        PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "facebook");
                        PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        showLoadingProgressDialog(getActivity());
                        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                                (object, response) -> {
                                    jsonObjectFB = response.getJSONObject();
                                    try {
                                        // Only a profile with an email continues. The picture URL
                                        // is built from the user id in large size, or read from
                                        // picture.data.url when no id is present.
                                        if (jsonObjectFB.has("email")) {
                                            if (jsonObjectFB.has("id")) {
                                                String userFbid = jsonObjectFB.getString("id");
                                                urlPic = "https://graph.facebook.com/" + userFbid + "/picture?type=large";
                                            } else {
                                                String url = jsonObjectFB.getJSONObject("picture").getJSONObject("data").getString("url");
                                                urlPic = url;
                                            }

                                            PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(),
                                                    PreferenceManager.SAVED_PROFILE_PIC_PATH + "/"
                                                            + jsonObjectFB.getString("email"), urlPic);
                                            checkSocialLoginExist(jsonObjectFB);
                                        } else {
                                            String errorCode = null;
                                            if (response.getError() != null) {
                                                errorCode = String.valueOf(response.getError().getErrorCode());
                                            }

                                            showAlert(null, getResources().getString(R.string.login_invalid_social_message),
                                                    errorCode);
                                            dismissProgressDialog();
                                        }
                                    } catch (Exception e) {
                                        LOG.e(TAG_FRAGMENT, "Error: ", e);
                                        dismissProgressDialog();
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Fields requested from the Graph API; the code above reads id, email and
                        // picture.
                        parameters.putString("fields",
                                "id,first_name, last_name,link,email,birthday,gender,picture");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Reads id, email, first_name and last_name from the social profile; a missing key throws
     * JSONException, which shows the service-off dialog. socialUID is set here, so a later
     * createAccount sends the social id.
     */
    private void checkSocialLoginExist(JSONObject res) {
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();
        try {
            socialUID = res.getString("id");
            String email = res.getString("email");
            String firstName = res.getString("first_name");
            String lastName = res.getString("last_name");
            jsonObjectFB = null;
            // The bundle built here is what loginWithSocialCallBack uses to prefill the form or
            // open the link-account screen.
            outgoingBundle = CommonUtils.getOutGoingBundle(socialUID, email, firstName, lastName);
            accountService.signInWSocialId(getActivity(), email, socialUID,
                    loginWithSocialCallBack);
        } catch (Exception e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }

    }

    /**
     * Handles the social sign-in reply. The body is parsed as JSON and, if that fails, decrypted
     * and parsed again; if both fail the dialog is shown and processing stops.
     */
    private RetrofitCallBack<String> loginWithSocialCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            LOG.e(TAG_FRAGMENT, response.raw().toString());
            if (response.code() == SUCCESS_CODE) {
                JSONObject loginObject;
                try {
                    loginObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        loginObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG_FRAGMENT, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                try {
                    if (loginObject.has("error")) {
                        ErrorModel errorModel;
                        try {
                            errorModel = CommonUtils.convertJsonToClass(loginObject.toString(), ErrorModel.class);
                            // "The account is not registered" leaves the user on this form:
                            // picture, email and names from the social profile are filled in,
                            // skipping values equal to the text "null".
                            if (errorModel != null &&
                                    "the account is not registered"
                                            .equalsIgnoreCase(errorModel.getError().getMessage())) {
                                String email = outgoingBundle.getString("USER_EMAIL");
                                String firstName = outgoingBundle.getString("USER_FIRST_NAME");
                                String lastName = outgoingBundle.getString("USER_LAST_NAME");
                                String savedImage = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(getActivity(),
                                        PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + email);
                                if (savedImage != null) {
                                    profilePicture.setOnClickListener(null);
                                    if (savedImage.startsWith("http")) {
                                        PicassoUtil.getInstance().loadImage(getActivity(),
                                                profilePicture, savedImage);
                                    } else {
                                        Uri uri = Uri.fromFile(new File(savedImage));
                                        profilePicture.setImageURI(uri);
                                    }
                                }
                                if (!"null".equalsIgnoreCase(email)) {
                                    emailEditText.setText(email);
                                    emailEditText.setFocusable(false);
                                }
                                if (!"null".equalsIgnoreCase(firstName)) {
                                    firstNameEditText.setText(firstName);
                                }
                                if (!"null".equalsIgnoreCase(lastName)) {
                                    lastNameEditText.setText(lastName);
                                }
                                dismissProgressDialog();
                            } else
                                if (errorModel != null &&
                                        "the account is not linked"
                                                .equalsIgnoreCase(errorModel.getError().getMessage())) {
                                    outgoingBundle.putBoolean("isSocial", true);
                                    outgoingBundle.putString("SOCIAL_MEDIA_TYPE", socialMediaType);
                                    getTabFragmentManager().addFragmentInCurrentTab((LinkAccountConfirmationFragment)
                                            Fragment.instantiate(getActivity(),
                                                    LinkAccountConfirmationFragment.class.getName(),
                                                    outgoingBundle));
                                    dismissProgressDialog();
                                } else {
                                    // show service off dialog
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                        } catch (JsonSyntaxException e) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                            LOG.e(TAG_FRAGMENT, "Error: ", e);
                        }
                    } else if (loginObject.has("userId")) {
                        PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getActivity(), true);
                        saveCookie(getActivity(), response);
                        String favUserId = loginObject.get("userId").toString();
                        setLoginPreferences(favUserId, outgoingBundle.getString("USER_EMAIL"),
                                outgoingBundle.getString("USER_SOCIAL_UID"), "",
                                CreateAccountFragment.TAG_FRAGMENT, true);
                        UserId userId = new UserId(favUserId);
                        getUserDetails(userId);
                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                // show service off dialog
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };


    /**
     * Reads every field, runs all eight validators without short-circuiting so each field shows
     * its state at once, reports the errors to analytics, and posts the sign-up only when all
     * pass.
     */
    private void createAccount() {
        errorCount = 0;
        CreateAccount createAccount = new CreateAccount();
        String firstName = String.valueOf(firstNameEditText.getText());
        String lastName = String.valueOf(lastNameEditText.getText());
        String phoneNumber = String.valueOf(phoneNumberEditText.getText());
        // The email is lowercased before validation and submission.
        String email = String.valueOf(emailEditText.getText()).toLowerCase();
        String dob = String.valueOf(birthdayEditText.getText());
        String password = String.valueOf(passwordEditText.getText());
        String confirmPassword = String.valueOf(confirmPasswordEditText.getText());
        // The zip sent and validated is postalCode from the chosen restaurant, not the text in the
        // zip field.
        String zipCode = String.valueOf(postalCode);

        boolean isFirstNameValid = validateFirstName(firstName);
        boolean isLastNameValid = validateLastName(lastName);
        boolean isPhoneValid = validatePhoneNumber(phoneNumber);
        boolean isDOBValid = validateDoB(dob);
        boolean isEmailValid = validateEmail(email);
        boolean isPasswordValid = validatePass(password);
        boolean isConfirmPassValid = validateConfirmPass(confirmPassword);
        boolean isZipCodeValid = validateZipCode(zipCode);
        // One error reports that field's message; more report a generic one. For example an empty
        // first name plus an invalid phone gives errorCount 2 and "form validation error".
        if (errorCount != 0) {
            String minorMessage = "form validation error";
            if (errorCount == 1)
                minorMessage = errorMessage;
            TalrinoAnalyticUtils.setInlineErrorAnalytic(minorMessage);
        }

        if (isFirstNameValid && isLastNameValid &&
                isPhoneValid && isDOBValid && isEmailValid
                && isPasswordValid && isConfirmPassValid && isZipCodeValid) {
            UserInfoRegister userInfoRegister = new UserInfoRegister();
            NameUserModel name = new NameUserModel();
            AddressUserRegister address = new AddressUserRegister();
            PhoneNumberModel phoneNumberModel = new PhoneNumberModel();

            name.setFirstname(firstName);
            name.setPrefix("");
            name.setSuffix("");
            name.setLastname(lastName);

            // Only city, state, zip and country come from the chosen restaurant; the street lines
            // are sent empty.
            address.setFirstName(firstName);
            address.setLastName(lastName);
            address.setAddress1("");
            address.setAddress2("");
            address.setCity(city);
            address.setState(state);
            address.setZipcode(zipCode);
            address.setCountry(countryCode);

            phoneNumberModel.setExtension("");
            phoneNumberModel.setPhonenumber(phoneNumber);
            phoneNumberModel.setType("Mobile");

            userInfoRegister.setPreferredRestaurantId(preferredRestId);
            userInfoRegister.setDateofbirth(dob);
            userInfoRegister.setEmail(email);
            userInfoRegister.setZipcode(zipCode);

            userInfoRegister.setPassword(password);

            userInfoRegister.setName(name);
            userInfoRegister.setAddress(address);
            userInfoRegister.setPhone(phoneNumberModel);
            userInfoRegister.setSignupSource(OG_MAPP_SIGNUP);
            userInfoRegister.setChannel("DARDENMOBILEAPP");
            // Social fields are attached only when socialUID is set and is not the text "null";
            // the email is passed as the social provider.
            if (socialUID != null && !"null".equalsIgnoreCase(socialUID)) {
                userInfoRegister.setSocialId(socialUID);
                userInfoRegister.setSocialProvider(email);
                userInfoRegister.setSocialMediaType(socialMediaType);
            }
            if (toggleOn) {
                createAccount.setPrimaryEmailOptin(PRIMARY);
            }
            createAccount.setUserInfo(userInfoRegister);
            createAccount.setNotificationId("");
            createAccount.setSiteId("oliveGardenMobileSite");
            // converting the bean to str
            CommonUtils.convertClassToJson(createAccount);
            // The progress dialog stays up until createAccountCallBack dismisses it; a
            // BaseException from signUp is only logged.
            showLoadingProgressDialog(getActivity());
            try {
                accountService.signUp(getActivity(), createAccount, createAccountCallBack);
            } catch (BaseException e) {
                LOG.e(TAG_FRAGMENT, "Error: ", e);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Google client is signed out on every activity result, before the result is
        // dispatched.
        mGoogleSignInClient.signOut();
        // Image-pick results set imgFile through handleImageRequest, Google results are read from
        // the intent, and anything else goes to the Facebook CallbackManager.
        if (requestCode == RES_IMAGE && resultCode == Activity.RESULT_OK) {
            imgFile = handleImageRequest(data,
                    String.valueOf(emailEditText.getText()), profilePicture);
        } else if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Handles the profile fetch after sign-up or social login. The body is parsed as JSON or,
     * failing that, decrypted; a null result or an error key shows the service-off dialog.
     */
    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == SUCCESS_CODE) {
                JSONObject profileObject = null;
                try {
                    profileObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        profileObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG_FRAGMENT, "Error: ", ex);
                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (profileObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                } else
                    try {
                        if (profileObject.has("error")) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        } else if (profileObject.has("userId")) {
                            // On success the cookie, login flag and raw profile JSON are stored,
                            // and the shared favourite-restaurant id list is rebuilt from
                            // userInfo.favoriteRestaurants.
                            saveCookie(getActivity(), response);
                            PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getActivity(), true);
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), profileObject.toString());
                            MainContentFragmentUtils.getFavRestaurantIds().clear();
                            JSONArray favResArr = profileObject.getJSONObject("userInfo").getJSONArray("favoriteRestaurants");
                            for (int i = 0; i < favResArr.length(); i++) {
                                JSONObject jsonObject = favResArr.getJSONObject(i);
                                String restaurantId = jsonObject.getString("id");
                                MainContentFragmentUtils.getFavRestaurantIds().add(restaurantId);
                            }
                            UserInfoModel userInfoModel = CommonUtils.convertJsonToClass(profileObject.
                                    get("userInfo").toString(), UserInfoModel.class);
                            PreferredRestaurantModel preferredRestaurantModel = getPreferredRestaurant(userInfoModel);
                            // The profile's preferred restaurant replaces preferredRestId only
                            // when its site id is one of the two accepted values; otherwise the
                            // restaurant picked on this form is kept.
                            if (preferredRestaurantModel != null &&
                                    ("oliveGardenMobileSite".equalsIgnoreCase(preferredRestaurantModel.getSiteId())
                                            || "oliveGardenSite".equalsIgnoreCase(preferredRestaurantModel.getSiteId()))) {
                                preferredRestId = preferredRestaurantModel.getPreferredRestaurant().getRestaurantIdentifier();
                            }
                            if (userInfoModel != null) {
                                boolean isSocialLogin = PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getContext());
                                if (isSocialLogin && !CommonUtils.isEmptyTextOrNull(urlPic)) {
                                    PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" +
                                            userInfoModel.getEmail(), urlPic);
                                }
                                dismissProgressDialog();
                                // With a restaurant id its details are fetched before finishing;
                                // without one the flow finishes at once.
                                if (preferredRestId != null) {
                                    setPreferredRestaurant();
                                } else {
                                    doCreateAccountSucceed();
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getContext());
                            }
                        }
                    } catch (Exception e) {
                        LOG.e(TAG_FRAGMENT, "Error: ", e);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }

        // If the details request cannot be started, the flow finishes without storing restaurant
        // details.
        private void setPreferredRestaurant() {
            try {
                LocationService.getInstance().getRestaurantDetails(getContext(), preferredRestId, getRestaurantDetailsCallBack);
            } catch (BaseException e) {
                LOG.e(TAG_FRAGMENT, "Error: ", e);
                doCreateAccountSucceed();
            }
        }
    };

    /**
     * A successful reply stores the raw restaurant JSON, its id and a has-restaurant flag; a
     * non-successful reply still finishes, while a network failure shows the dialog and does not.
     */
    private RetrofitCallBack<String> getRestaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), response.body());
                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), preferredRestId);
                doCreateAccountSucceed();
            } else {
                doCreateAccountSucceed();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Only emptiness is checked; the value's format is not examined here.
     */
    private boolean validateDoB(String dob) {

        if (!CommonUtils.isEmptyTextOrNull(dob)) {
            // DoB is valid
            dobline.setBackgroundColor(getResources().getColor(R.color.text_black));
            birthdayEditText.setTextColor(getResources().getColor(R.color.text_black));
            birthdayIconError.setVisibility(View.GONE);
            birthdayErrorMessage.setVisibility(View.GONE);
            return true;
        } else {
            errorCount += 1;
            dobline.setBackgroundColor(getResources().getColor(R.color.error_color));
            birthdayEditText.setTextColor(getResources().getColor(R.color.error_color));
            birthdayErrorMessage.setVisibility(View.VISIBLE);
            birthdayIconError.setVisibility(View.VISIBLE);
            errorMessage = birthdayErrorMessage.getText().toString();
            return false;
        }
    }

    /**
     * An empty number and a malformed one show different messages; the text is matched as
     * displayed, including any formatting characters the watcher added.
     */
    private boolean validatePhoneNumber(String phoneNumber) {

        if (CommonUtils.isEmptyTextOrNull(phoneNumber)) {
            // Phone Number is not valid, display error message
            errorCount += 1;
            mobilePhoneLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            phoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
            phoneIconError.setVisibility(View.VISIBLE);
            phoneNumberErrorMessage.setText(R.string.phone_number_empty_error_message);
            phoneNumberErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = phoneNumberErrorMessage.getText().toString();
            return false;
        } else if (isValid(phoneNumber, Constants.PHONE_PATTERN)) {
            // Phone Number is valid
            mobilePhoneLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            phoneNumberEditText.setTextColor(getResources().getColor(R.color.text_black));
            phoneNumberErrorMessage.setVisibility(View.GONE);
            phoneIconError.setVisibility(View.GONE);
            return true;
        } else {
            // Phone Number is not valid, display error message
            errorCount += 1;
            mobilePhoneLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            phoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
            phoneIconError.setVisibility(View.VISIBLE);
            phoneNumberErrorMessage.setText(R.string.phone_invalid_error_message);
            phoneNumberErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = phoneNumberErrorMessage.getText().toString();
            return false;
        }
    }


    /**
     * matches() needs the whole string to fit the pattern, not a substring.
     */
    public boolean isValid(String phoneNumber, Pattern patrn) {
        Matcher matcher;
        matcher = patrn.matcher(phoneNumber);
        return matcher.matches();
    }


    private boolean validateFirstName(String firstName) {

        if (CommonUtils.isEmptyTextOrNull(firstName)) {
            // First name is not valid, display error message
            errorCount += 1;
            firstNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            firstNameEditText.setTextColor(getResources().getColor(R.color.error_color));
            firstNameIconError.setVisibility(View.VISIBLE);
            firstNameErrorMessage.setText(R.string.first_name_empty_error_message);
            firstNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = firstNameErrorMessage.getText().toString();
            return false;
        } else {
            // First name is valid, take valid views off
            firstNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            firstNameEditText.setTextColor(getResources().getColor(R.color.text_black));
            firstNameErrorMessage.setVisibility(View.GONE);
            firstNameIconError.setVisibility(View.GONE);
            return true;
        }
    }

    private boolean validateLastName(String lastName) {

        if (CommonUtils.isEmptyTextOrNull(lastName)) {
            // Last name is not valid, display error message
            errorCount += 1;
            lastNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            lastNameEditText.setTextColor(getResources().getColor(R.color.error_color));
            lastNameIconError.setVisibility(View.VISIBLE);
            lastNameErrorMessage.setText(R.string.last_name_empty_error_message);
            lastNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = lastNameErrorMessage.getText().toString();
            return false;
        } else {
            // Last Name is valid
            lastNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            lastNameEditText.setTextColor(getResources().getColor(R.color.text_black));
            lastNameErrorMessage.setVisibility(View.GONE);
            lastNameIconError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Emptiness is tested on the trimmed text, the format on the untrimmed one. While
     * emailAlreadyExist is set the field fails with the already-registered message even when the
     * format is valid.
     */
    private boolean validateEmail(String email) {

        if (!TextUtils.isEmpty(email.trim())) {

            if (ValidationUtils.validateEmail(email) && !emailAlreadyExist) {
                // Email is valid
                emailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                emailEditText.setTextColor(getResources().getColor(R.color.text_black));
                emailErrorMessage.setVisibility(View.GONE);
                emailIconError.setVisibility(View.GONE);
                return true;
            } else {
                // Email is not pattern valid or already exist
                if (emailAlreadyExist)
                    emailErrorMessage.setText(R.string.email_registered_error_message);
                else
                    emailErrorMessage.setText(R.string.email_invalid_error_message);
                errorCount += 1;
                emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                emailEditText.setTextColor(getResources().getColor(R.color.error_color));
                emailErrorMessage.setVisibility(View.VISIBLE);
                emailIconError.setVisibility(View.VISIBLE);
                errorMessage = emailErrorMessage.getText().toString();
                return false;
            }
        } else {
            // Email is empty
            errorCount += 1;
            emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            emailEditText.setTextColor(getResources().getColor(R.color.error_color));
            emailErrorMessage.setText(R.string.email_empty_error_message);
            emailErrorMessage.setVisibility(View.VISIBLE);
            emailIconError.setVisibility(View.VISIBLE);
            errorMessage = emailErrorMessage.getText().toString();
            return false;
        }
    }


    /**
     * Used for both postalCode in createAccount and the typed zip. Only length is checked: empty
     * or under five characters fails, so "A1B" fails and "12345" or "A1B 2C3" passes. A failure
     * also hides the restaurant panel.
     */
    private boolean validateZipCode(String string) {
        if (TextUtils.isEmpty(string) || (string.length() < 5)) {
            errorCount += 1;
            setErrorZipCodeView();
            errorMessage = zipCodeErrorMessage.getText().toString();
            zipCodeEditText.setTextColor(getResources().getColor(R.color.error_color));
            return false;
        } else {
            zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            zipCodeEditText.setTextColor(getResources().getColor(R.color.text_black));
            zipCodeErrorMessage.setVisibility(View.GONE);
            zipCodeIconError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * An empty password and one rejected by validatePassword show different messages; each failure
     * adds one to errorCount.
     */
    private boolean validatePass(String password) {
        // if password length equals 0, then password is require
        if (password.isEmpty()) {

            errorCount += 1;
            passLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            passwordEditText.setTextColor(getResources().getColor(R.color.error_color));
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_empty_error_message);
            passwordIconError.setVisibility(View.VISIBLE);
            errorMessage = passwordErrorMessage.getText().toString();
            return false;
        } else {

            // if the password doesn't match the password regex do the same
            if (!validatePassword(password)) {
                errorCount += 1;
                passLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                passwordEditText.setTextColor(getResources().getColor(R.color.error_color));
                passwordErrorMessage.setVisibility(View.VISIBLE);
                passwordErrorMessage.setText(R.string.password_invalid_error_message);
                passwordIconError.setVisibility(View.VISIBLE);
                errorMessage = passwordErrorMessage.getText().toString();
                return false;
            } else {
                passLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                passwordEditText.setTextColor(getResources().getColor(R.color.text_black));
                passwordErrorMessage.setVisibility(View.GONE);
                passwordIconError.setVisibility(View.GONE);
                return true;
            }
        }
    }

    /**
     * Checks emptiness, then the same password rule, then equality with the password field. A
     * mismatch such as "abc1" against "abd1" clears the rule error first, then marks the field
     * again and counts one error.
     */
    private boolean validateConfirmPass(String confirmPass) {
        // if password length equals 0, then confirm password is require
        if (confirmPass.isEmpty()) {
            errorCount += 1;
            confirmPassLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            confirmPasswordEditText.setTextColor(getResources().getColor(R.color.error_color));
            confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
            confirmPasswordErrorMessage.setText(R.string.reg_error_conf_pass_empty);
            confirmPasswordIconError.setVisibility(View.VISIBLE);
            errorMessage = confirmPasswordErrorMessage.getText().toString();
            return false;
        } else {
            // if the password doesn't match the password regex do the same
            if (!validatePassword(confirmPass)) {
                errorCount += 1;
                confirmPassLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                confirmPasswordEditText.setTextColor(getResources().getColor(R.color.error_color));
                confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
                confirmPasswordErrorMessage.setText(R.string.password_invalid_error_message);
                confirmPasswordIconError.setVisibility(View.VISIBLE);
                errorMessage = confirmPasswordErrorMessage.getText().toString();
                return false;
            } else {
                confirmPassLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                confirmPasswordEditText.setTextColor(getResources().getColor(R.color.text_black));
                confirmPasswordErrorMessage.setVisibility(View.GONE);
                confirmPasswordIconError.setVisibility(View.GONE);

                // compare confirm password with the main password
                if (!(String.valueOf(passwordEditText.getText()).
                        equals(String.valueOf(confirmPasswordEditText.getText())))) {
                    errorCount += 1;
                    confirmPassLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                    confirmPasswordErrorMessage.setVisibility(View.VISIBLE);
                    confirmPasswordErrorMessage.setText(R.string.reg_error_password_not_match);
                    errorMessage = confirmPasswordErrorMessage.getText().toString();
                    confirmPasswordIconError.setVisibility(View.VISIBLE);
                    confirmPasswordEditText.setTextColor(getResources().getColor(R.color.error_color));
                    return false;
                }
                return true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is allowed
                if (isAllPermissionsGranted(grantResults)) {
                    chooseImage();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.permissions_not_granted), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Records the result in FINGERPRINT_USER; a denial also removes the picture click
            // listener.
            case FINGER_PRINT_PERMISSIONS: {
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferenceManager.FINGERPRINT_USER.setBooleanValue(getActivity(), false);
                } else {
                    PreferenceManager.FINGERPRINT_USER.setBooleanValue(getActivity(), true);
                    profilePicture.setOnClickListener(null);
                }
                break;
            }
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            ;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            ;
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            emailAlreadyExist = false;
        }
    };

    /**
     * Each keystroke clears the input layout's error and the custom message. Once the trimmed text
     * reaches five characters every further change validates and searches, so "A1B 2C3" searches
     * at "A1B 2" and again at each later character.
     */
    private void zipCodeOnTextChange(final TextInputLayout textInputLayout,
                                     final EditText editText,
                                     final CustomTextView errorMessage) {
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() >= 5) {
                    if (validateZipCode(s.toString()))
                        getPreferredLocation(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                ;
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                textInputLayout.setErrorEnabled(false);
                textInputLayout.setHintEnabled(true);
                errorMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Finds restaurants around a place: a non-empty query is geocoded, an empty one uses the GPS
     * location and its reverse-geocoded zip. The radius comes from the site settings, or
     * DEFAULT_RADIUS when absent.
     */
    private void getPreferredLocation(String query) {
        String lat = "";
        String lng = "";

        SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(
                PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        String maxRadius = DEFAULT_RADIUS;
        if (siteConfigModel != null && !CommonUtils.isEmptyTextOrNull(siteConfigModel.getMaxSearchRadius())) {
            maxRadius = siteConfigModel.getMaxSearchRadius();
        }

        if (!TextUtils.isEmpty(query)) {
            List<Address> addresses = CommonUtils.getGeoAddressList(getActivity(), query);
            // If the search return a result, do stuff
            if (addresses != null && !addresses.isEmpty()) {
                lat = String.valueOf(addresses.get(0).getLatitude());
                lng = String.valueOf(addresses.get(0).getLongitude());
                setCountryFromZipcode(query);
                // A place outside the US and Canada shows the not-found dialog and stops before
                // any search.
                if (!US_COUNTRY_CODE.equalsIgnoreCase(countryCode) &&
                        !CANADA_COUNTRY_CODE.equalsIgnoreCase(countryCode)) {
                    // country is not US and Canada, show error pop-up
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                    hasZipcodeValid = false;
                    return;
                }
            }
        } else {
            // query is empty, use location service for getting location
            if (GPSUtils.getInstance(getContext()) != null) {
                Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
                if (location != null) {
                    lat = String.valueOf(location.getLatitude());
                    lng = String.valueOf(location.getLongitude());
                    String zipCodeName = CommonUtils.getZipCodeFromLatLng(getContext(),
                            location.getLatitude(), location.getLongitude());
                    setCountryFromZipcode(zipCodeName);
                }
            }
        }

        // The search starts at offset "0" with paging results and hides the keyboard; a
        // BaseException is only logged.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            try {
                showLoadingProgressDialog(getActivity());
                locationService.getRestaurantsListByLatLongWithRadius(getActivity(),
                        String.valueOf(lat), String.valueOf(lng), "0", paging,
                        maxRadius,
                        locationsListCallBack);
                hideKeyboard(zipCodeEditText);
            } catch (BaseException e) {
                LOG.e(TAG_FRAGMENT, "Error: ", e);
            }
        }

    }

    /**
     * Sets country and countryCode by geocoding the postal code. An empty code means US. Any
     * failure, including an empty or null address list, falls back to the patterns below.
     */
    private void setCountryFromZipcode(String postCode) {
        if (!TextUtils.isEmpty(postCode)) {
            try {
                List<Address> addressList = CommonUtils.getGeoAddressList(getActivity(), postCode);
                country = addressList.get(0).getCountryName();
                countryCode = addressList.get(0).getCountryCode();
            } catch (Exception e) {
                LOG.e(TAG_FRAGMENT, "Error: ", e);
                // Uppercase-only patterns: "A1B" or "A1B 2C3" (space optional) count as Canadian,
                // with no D, F, I, O, Q or U and no leading W or Z; five digits such as "90210"
                // count as US. Anything else leaves the previous values.
                final Pattern CAN_POSTAL_CODE_PATTERN_PARTIAL = Pattern.compile("^(?!.*[DFIOQU])[A-VXY][0-9][A-Z]$");
                final Pattern CAN_POSTAL_CODE_PATTERN_FULL = Pattern.compile("^(?!.*[DFIOQU])[A-VXY][0-9][A-Z] ?[0-9][A-Z][0-9]$");
                final Pattern USA_ZIPCODE_PATTERN = Pattern.compile("^\\d{5}$");

                Matcher canadaPartialMatcher = CAN_POSTAL_CODE_PATTERN_PARTIAL.matcher(postCode);
                Matcher canadaFullMatcher = CAN_POSTAL_CODE_PATTERN_FULL.matcher(postCode);
                Matcher usMatcher = USA_ZIPCODE_PATTERN.matcher(postCode);

                if (canadaPartialMatcher.matches() || canadaFullMatcher.matches()) {
                    country = "Canada";
                    countryCode = "CA";
                } else if (usMatcher.matches()) {
                    country = "United States of America";
                    countryCode = "US";
                }
            }
        } else {
            // postal code is empty, by default is US
            country = "United States of America";
            countryCode = "US";
        }
    }


    /**
     * Handles the restaurant search. Coming-soon restaurants and those not enabled for to-go are
     * removed, and the first remaining one becomes the preferred restaurant shown in the panel.
     */
    private RetrofitCallBack<RestaurantFinderResult> locationsListCallBack = new RetrofitCallBack<RestaurantFinderResult>() {

        @Override
        public void onResponse(Call<RestaurantFinderResult> call, Response<RestaurantFinderResult> response) {
            if (response.code() == SUCCESS_CODE) {
                saveCookie(getActivity(), response);

                try {
                    List<SearchResultRestaurant> searchResultRestaurantList = CommonUtils.removeComingSoonRestaurant(response.body().getRestaurants());
                    searchResultRestaurantList = CommonUtils.removeRestaurantNotEnableToGo(searchResultRestaurantList);
                    if (searchResultRestaurantList.size() > 0) {
                        RestaurantAddress restaurantAddress = searchResultRestaurantList.get(0).getAddress();
                        preferredRestId = searchResultRestaurantList.get(0).getId();
                        restaurantName = searchResultRestaurantList.get(0).getName();
                        CreateAccountFragment.this.restaurantAddress = restaurantAddress.getLineOne();
                        city = restaurantAddress.getCity();
                        state = restaurantAddress.getState();
                        // postalCode is overwritten with the restaurant's formatted zip, which is
                        // the value createAccount later validates and submits.
                        postalCode = CommonUtils.displayFormattedZipCode(restaurantAddress.getZipCode());
                        hasZipcodeValid = true;
                        showPrefferedLocation();

                        Log.i(TAG_FRAGMENT, String.valueOf(searchResultRestaurantList.get(0).getName()));
                    } else {
                        // With no usable restaurant the zip error styling is cleared and the zip
                        // entry stays as it is.
                        showDialog();
                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                }

            }
            // The progress is dismissed on every reply, including non-200 ones.
            dismissProgressDialog();

        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }

        private void showDialog() {
            zipCodeLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            zipCodeErrorMessage.setVisibility(View.GONE);
            zipCodeIconError.setVisibility(View.GONE);
        }
    };

    RetrofitCallBack<Restaurant> retrofitCallBack = new RetrofitCallBack<Restaurant>() {
        @Override
        public void onFailure(Call<Restaurant> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<Restaurant> call, Response<Restaurant> response) {
        }
    };

    /**
     * Besides showing the zip error it hides the restaurant panel.
     */
    private void setErrorZipCodeView() {
        zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
        zipCodeErrorMessage.setText(R.string.zip_code_invalid_error_message);
        zipCodeErrorMessage.setVisibility(View.VISIBLE);
        zipCodeIconError.setVisibility(View.VISIBLE);
        prefferedLocationLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps the zip entry for the restaurant panel; the detail line joins city, state and postal
     * code, e.g. "Austin", "TX", "78701" gives "Austin, TX 78701".
     */
    private void showPrefferedLocation() {
        prefferedLocationLayout.setVisibility(View.VISIBLE);
        zipCodeLayout.setVisibility(View.GONE);
        restaurantNameDetailContent.setText(restaurantName);
        restaurantAddressContent.setText(restaurantAddress);
        String fullAddress = city + ", " + state + " " + postalCode;
        restaurantAddressDetailContent.setText(fullAddress);
        preferredLocIcon.setBackground(getResources().getDrawable(R.drawable.icon_preferred_loc_filled));
        preferredLocText.setText(getResources().getString(R.string.preferred_location_text));
        hasZipcodeValid = true;
    }


    private void hidePreferredLocation() {
        prefferedLocationLayout.setVisibility(View.GONE);
        zipCodeLayout.setVisibility(View.VISIBLE);
        preferredLocIcon.setBackground(getResources().getDrawable(R.drawable.icon_heart));
        preferredLocText.setText(getResources().getString(R.string.find_preferred_loc));
    }

    @Override
    public void locationServicesOFF() {
        super.locationServicesOFF();
    }

    @Override
    public void locationServicesON() {
        super.locationServicesON();
    }

    @Override
    public void locationUpdate(Location mLocation) {
        super.locationUpdate(mLocation);
    }

    /**
     * Sends the create-account action with page name, link name and a click count of "1".
     */
    private void trackAnalyticSuccessCreateAccount() {
        final HashMap<String, Object> action = new HashMap<>();
        action.put("talrino.og.traffic.pagename", "login|create account details");
        action.put("talrino.og.traffic.linkName", "Signup");
        action.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("create account", action);
    }

    /**
     * Shows the progress and requests the profile; getProfileCallBack handles the reply, and a
     * failure to start the request is only logged.
     */
    private void getUserDetails(UserId userId) {
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();
        try {
            accountService.getProfileDetails(getActivity(), userId, getProfileCallBack);
        } catch (Exception e) {
            LOG.e(TAG_FRAGMENT, "Error: ", e);
        }
    }

    /**
     * Records analytics and after-login state, and asks for re-authentication only for non-social
     * users. When IS_FINGERPRINT_SCREEN_ALREADY_SHOWN is true and the user came from a specific
     * page, this screen is popped, and a wait-list or mobile-pay origin either sets the guest-form
     * flag or opens the mobile-pay landing screen.
     */
    private void doCreateAccountSucceed() {
        trackAnalyticSuccessCreateAccount();
        PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), true);
        boolean isSocialLogin = PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity());
        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), !isSocialLogin);
        boolean isFingerPrintShouldShow = PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.getBooleanValue(getActivity());
        if (isFingerPrintShouldShow && fromSpecificPage()) {
            getTabFragmentManager().popFragmentInCurrentTab();
            if (fromJoinWaitList || fromMobilePayPayment) {
                if (fromJoinWaitListGuestForm) {
                    PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.
                            setBooleanValue(getActivity(), true);
                } else {
                    getTabFragmentManager().addFragmentInCurrentTab(
                            (MobilePayLandingScreenFragment)
                                    Fragment.instantiate(getActivity(),
                                            MobilePayLandingScreenFragment.class.getName(), null));
                }
            }
        } else if (isSocialLogin) { // for social user, we don't show the fingerprint screen
            handleAfterCreateAccount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity() != null) {
            // for email created user, we show fingerprint screen
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
            Bundle outGoingBundle = new Bundle();
            if (fromSpecificPage()) {
                if (fromReorderPage) {
                    outGoingBundle.putBoolean("keys.KEY_FROM_REORDER", true);
                } else if (fromMobilePayPayment) {
                    outGoingBundle.putBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT", true);
                }
                outGoingBundle.putBoolean("keys.KEY_FROM_SPECIFIC_PAGE", true);
            } else {
                outGoingBundle.putBoolean("keys.KEY_FROM_SPECIFIC_PAGE", false);
            }
            outGoingBundle.putBoolean("keys.KEY_EMAIL_OPT", toggleOn);
            if (BiometricUtils.getInstance(getActivity()).isSupportBiometric()) {
                PreferenceManager.FROM_BIOMETRIC_PAGE.setBooleanValue(getActivity(), true);
                if (!PreferenceManager.CREATE_ACCOUNT_FROM_HOME.getBooleanValue(getActivity())) {
                    getTabFragmentManager().popFragmentInCurrentTab();
                }
                navigateToBiometricsPage(outGoingBundle);
            } else
                handleAfterCreateAccount();
        } else {
            handleAfterCreateAccount();
        }
    }

    /**
     * Compares the clicked text case-insensitively with the legal-notice and privacy-policy labels
     * and opens the matching web page; any other text is ignored.
     */
    @Override
    public void OnSpannableTextClick(String selectedText) {
        Bundle bundle = new Bundle();
        String legalNotice = getResources().getString(R.string.reg_footer_legal_notice);
        String privacyPolicy = getResources().getString(R.string.privacy_policy_label);
        if (selectedText.equalsIgnoreCase(legalNotice)) {
            bundle.putString("SELECTED", "LegalNotices");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment)Fragment.
                    instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        } else if (selectedText.equalsIgnoreCase(privacyPolicy)) {
            bundle.putString("SELECTED", "PrivacyPolicy");
            getTabFragmentManager().addFragmentInCurrentTab((WebViewFragment)Fragment.
                    instantiate(getActivity(), WebViewFragment.class.getName(), bundle));
        }
    }


    /**
     * Opens the restaurant finder with the current postal code and restaurant name; onTabResumed
     * reads the application's search result when this tab resumes.
     */
    public void navigateToFindRestaurant() {
        Bundle outgoingBundle = new Bundle();
        outgoingBundle.putString(KEY_ZIP_CODE, postalCode);
        outgoingBundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantName);
        outgoingBundle.putBoolean(KEY_FROM_CREATE_ACCOUNT, true);
        getTabFragmentManager().
                addFragmentInCurrentTab((RestaurantFinderFragment)
                        Fragment.instantiate(getActivity(),
                                RestaurantFinderFragment.class.getName(), outgoingBundle));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.create_acc_send_offer) {
            toggleOn = isChecked;
            CommonUtils.setSwitchTrackColor(isChecked, sendOfferMeToogle, getActivity());
        }
    }

    /**
     * Handles the sign-up reply. The body is parsed as JSON or decrypted; an error key, a userId
     * key or a parse failure each take their own path.
     */
    private RetrofitCallBack<String> createAccountCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == SUCCESS_CODE) {
                PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "googleplus");
                PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                JSONObject createAccountObject = null;
                try {
                    dismissProgressDialog();
                    createAccountObject = new JSONObject(response.body());
                    Log.i(TAG_FRAGMENT, String.valueOf(createAccountObject));
                } catch (JSONException e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    try {
                        createAccountObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG_FRAGMENT, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } catch (Exception e) {
                    LOG.e(TAG_FRAGMENT, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (createAccountObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                } else
                    try {
                        if (createAccountObject.has("error")) {
                            ErrorModel errorModel = null;
                            try {
                                errorModel = CommonUtils.convertJsonToClass(createAccountObject.toString(), ErrorModel.class);
                                if (errorModel != null) {
                                    // userAlreadyExists sets emailAlreadyExist, shows the
                                    // registered-email error and scrolls to the email field; other
                                    // codes show the server message in the service-off dialog.
                                    if (errorModel.getError().getCode().equalsIgnoreCase("userAlreadyExists")) {
                                        emailAlreadyExist = true;
                                        emailErrorMessage.setVisibility(View.VISIBLE);
                                        emailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                                        emailErrorMessage.setText(R.string.email_registered_error_message);
                                        emailIconError.setVisibility(View.VISIBLE);
                                        emailEditText.getParent().requestChildFocus(emailEditText, emailEditText);
                                    } else {
                                        CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                                    }
                                } else {
                                    // model is null
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } catch (JsonSyntaxException e) {
                                LOG.e(TAG_FRAGMENT, "Error: ", e);
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                            dismissProgressDialog();
                        } else if (createAccountObject.has("userId")) {
                            OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
                            OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                            PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getContext(), true);
                            MainContentFragmentUtils.getFavRestaurantIds().clear();
                            saveLogInCookie(getActivity(), response);
                            Profile profile = CommonUtils.convertJsonToClass(createAccountObject.toString(), Profile.class);
                            if (profile != null) {
                                SimpleCrypto crypto = SimpleCrypto.getInstance();
                                PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getContext(), false);
                                CommonUtils.syncIdentifiers(profile.getUserId());
                                setLoginPreferences(profile.getUserId(), profile.getEmail(), ""
                                        , passwordEditText.getText().toString()
                                        , CreateAccountFragment.TAG_FRAGMENT, false);
                                PreferenceManager.FINGERPRINT_USER.setStringValue(getActivity(),
                                        crypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER",
                                                passwordEditText.getText().toString()));
                                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getContext(),
                                        profile.getUserinfo().getPreferredRestaurant());
                                // The current restaurant defaults to preferredRestId only when
                                // none is stored yet.
                                if (TextUtils.isEmpty(
                                        PreferenceManager.CURRENT_RESTAURANT_ID.
                                                getStringValue(getActivity()))) {
                                    PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(),
                                            preferredRestId);
                                }
                                // A locally chosen picture path is stored under the new email,
                                // then the profile fetch continues the flow.
                                if (imgFile != null && !CommonUtils.isEmptyTextOrNull(imgFile.getName())) {
                                    PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + profile.getEmail(), imgFile.getPath());
                                }
                                PreferenceManager.IS_LOGGEDIN_USER_LOCATION.setBooleanValue(getActivity(), true);
                                getUserDetails(new UserId(profile.getUserId()));
                            } else {
                                // show service off dialog
                                CommonUtils.showServiceOffDialog(getActivity());
                                dismissProgressDialog();
                            }
                        }

                    } catch (Exception e) {
                        LOG.e(TAG_FRAGMENT, "Error: ", e);
                        CommonUtils.showServiceOffDialog(getActivity());
                        dismissProgressDialog();
                    }
            } else {
                // show service off dialog
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Prefills from the first temporary card: the name on the card is split on spaces, so "Ana
     * Maria Lopez" gives "Ana" and "Maria" and "Ana" alone gives an empty last name. The billing
     * zip is used only when GPS is off, and the card is removed so this runs once.
     */
    private void prepopulateField() {
        List<CreditCardSubmitModel> guestCreditCardModelList
                = OliveGardenApplication.getInstance().getTemporaryCreditCard(getActivity());
        if (guestCreditCardModelList != null && !guestCreditCardModelList.isEmpty()) {
            CreditCardSubmitModel creditCardSubmitModel = guestCreditCardModelList.get(0);
            if (creditCardSubmitModel.getNameOnCard() != null &&
                    creditCardSubmitModel.getBillingAddress() != null) {
                String fullName = creditCardSubmitModel.getNameOnCard();
                String[] splitName = fullName.split(" ");
                String firstName = splitName[0];
                String lastName = splitName.length > 1 ? splitName[1] : "";
                firstNameEditText.setText(firstName);
                lastNameEditText.setText(lastName);

                if (!isGPSEnabled()) {
                    hidePreferredLocation();
                    zipCodeEditText.setText(creditCardSubmitModel.getBillingAddress().getPostalCode());
                }
                OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
            }
        }
    }

    private void navigateToBiometricsPage(Bundle bundle) {
        getTabFragmentManager().addFragmentInCurrentTab((BiometricsFragment) Fragment.instantiate(getActivity(),
                BiometricsFragment.class.getName(), bundle));
    }

    /**
     * True when any origin flag is set, either from this screen's arguments or from the
     * application and preference flags for the more, favourite-menu and menu-detail entry points.
     */
    private boolean fromSpecificPage() {
        boolean fromMore = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromMore();
        boolean fromFavoriteMenu = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromFavoriteMenu();
        boolean fromMenuDetail = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL.getBooleanValue(getActivity());
        return fromMore || fromFavoriteMenu || fromMenuDetail || fromMobilePayPayment
                || fromJoinWaitList || fromJoinWaitListGuestForm || fromPickupInfo
                || fromReorderPage || fromReservationPage;
    }

    // handle backBehavior after successfully creating account
    private void handleAfterCreateAccount() {
        // Nothing happens without a tab fragment manager. From a specific page this screen is
        // popped back to its origin; otherwise the stack is cleared down to home, with the
        // rate-app flag set when the flow began on home.
        if (getTabFragmentManager() != null) {
            if (fromSpecificPage()) {
                getTabFragmentManager().popFragmentInCurrentTab();
            } else {
                boolean isCreateAccountFromHome = PreferenceManager.CREATE_ACCOUNT_FROM_HOME.getBooleanValue(getActivity());
                if (isCreateAccountFromHome)
                    PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
                getTabFragmentManager().clearAllStackExceptHome();
            }
        }
    }
}
