/*
 * Runs the sign-in screen inside a tab and drives four ways of logging in: email and password, a
 * Google account, a Facebook account, and a stored login unlocked by a biometric prompt. Every
 * path ends in an AccountService sign-in call, and its callback (loginCallBack or
 * loginWithSocialCallBack) saves session data and then calls getUserDetails. The profile callback
 * stores the user profile and then either fetches the preferred restaurant through
 * setPreferredRestaurant or goes straight to doLoginSucceed, which picks where to navigate. Fields
 * such as fingerPrint, socialMediaType, outgoingBundle, urlPic and imagesAccount carry state
 * between these asynchronous steps, so each one has to be set before the service call whose
 * callback reads it.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.FingerPrintUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantMobileSiteModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments.TodayBestSellerFragment;
import com.talrino.mobile.olivegarden.utils.BiometricUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.MainContentFragmentUtils;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the click listener for its own buttons and the biometric callback interface, so a
 * prompt opened by showFingerPrintDialog reports back to onBiometricAuthenticationSuccess or
 * onBiometricAuthenticationFailure on this instance.
 */
public class LoginFragment extends OGBaseTabFragment implements View.OnClickListener, BiometricUtils.OnBiometricAuthenticationCallBack {

    private static final String TAG = "LoginFragment";
    /**
     * Filled from the singleton when the fragment is built, and assigned the singleton again in
     * checkSocialLoginExist and getUserDetails before each use.
     */
    private AccountService accountService = AccountService.getInstance();
    private EditText emailField;
    private EditText passwordField;
    private TextView signInButton;
    private TextView forgotButton;
    private TextView createAccButton;
    private TextView emailErrorMessage;
    private TextView passwordErrorMessage;
    private CallbackManager callbackManager;
    private ImageView googleButton;
    private ImageView facebookButton;
    /**
     * These origin flags are set only by handleArguments. onClick reads them to forward the origin
     * to account creation, and doLoginSucceed reads them to choose where to go after login.
     */
    private boolean isFromMobilePay;
    private boolean isFromPickupInfo;
    private String todayBestSellerMenuId;
    private boolean isUnivarsalLinkFlow;
    private boolean isFromReservatioPage;

    private View rootView;
    /**
     * Facebook profile picture URL taken from the Graph response. getProfileCallBack reads it
     * again to store the picture under the email returned by the profile.
     */
    private String urlPic;

    /**
     * Holds the social profile, either built from the Google account or returned by the Facebook
     * Graph request. checkSocialLoginExist clears it once it has read the four fields it needs.
     */
    private JSONObject jsonObjectSocialMedia;
    /**
     * Google photo URL with its size token rewritten in handleSignInResult. While it is non-empty,
     * getProfileCallBack does not store the Facebook picture.
     */
    private String imagesAccount;
    /**
     * Built in checkSocialLoginExist or startFingerprintLoginProcess before a social sign-in.
     * loginWithSocialCallBack reads USER_EMAIL and USER_SOCIAL_UID from it and passes it to the
     * create-account and link-account screens, so it must be set before that callback runs.
     */
    private Bundle outgoingBundle;
    /**
     * Written by setPreferredRestaurant and read by getRestaurantDetailsCallBack. It is empty when
     * the profile names no usable restaurant.
     */
    private String restaurantID = "";
    private boolean fromJoinWaitList;
    private boolean fromJoinWaitListGuestForm;
    private boolean fromMobilePayPayment;
    private SwitchCompat rmSwitch;
    /**
     * Set to "facebook" or "googleplus" when a social login starts. setAnalyticsData reports any
     * other value, including the empty start value, as an email login.
     */
    private String socialMediaType = "";
    /**
     * Read once in onCreateView from the saved preference. Together with device support, it
     * decides whether the biometric prompt opens on its own.
     */
    private boolean loginWithFingerprint;
    private FingerPrintUtils fingerPrintUtils;
    /**
     * True only while a biometric login is running. startFingerprintLoginProcess sets it, and both
     * an email submit and a failed prompt clear it. loginCallBack uses it to pick where the
     * credentials come from, and loginWithSocialCallBack uses it to decide whether to overwrite
     * LOGIN_METHOD.
     */
    private boolean fingerPrint = false;
    /**
     * Number of fields that failed on the last submit, from 0 to 2. validateLogin resets it each
     * time and uses it to choose the analytics label.
     */
    private int errorCount = 0;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        emailField = (EditText) rootView.findViewById(R.id.email_text_field);
        passwordField = (EditText) rootView.findViewById(R.id.password_text_field);
        // Copy and paste are turned off on the password field only; the email field keeps them.
        CommonUtils.disableCopyPaste(passwordField);
        forgotButton = (TextView) rootView.findViewById(R.id.forgot_pass_button);
        signInButton = (TextView) rootView.findViewById(R.id.sign_in_button);
        createAccButton = (TextView) rootView.findViewById(R.id.create_acc_button);
        emailErrorMessage = (TextView) rootView.findViewById(R.id.email_inline_error);
        passwordErrorMessage = (TextView) rootView.findViewById(R.id.password_inline_error);
        googleButton = (ImageView) rootView.findViewById(R.id.google_button);
        facebookButton = (ImageView) rootView.findViewById(R.id.facebook_button);
        rmSwitch = (SwitchCompat) rootView.findViewById(R.id.remember_me_switch);
        emailField.setContentDescription("Email field");
        passwordField.setContentDescription("Password field");

        // Prefills the email only when one was remembered. loginCallBack writes this value when
        // the remember-me switch is on and writes null when it is off.
        if (PreferenceManager.REMEMBER_ME.getStringValue(getActivity()) != null) {
            emailField.setText(PreferenceManager.REMEMBER_ME.getStringValue(getActivity()));
        }

        // Shows a Done action on the keyboard for the last field of the form.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Tapping the background hides the keyboard. Returning false leaves the touch unconsumed,
        // so normal handling of the event still runs.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        // Sets the track colour to match the starting state, because the listener below only fires
        // on later changes.
        CommonUtils.setSwitchTrackColor(rmSwitch.isChecked(), rmSwitch, getActivity());

        rmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonUtils.setSwitchTrackColor(isChecked, rmSwitch, getActivity());
            }
        });

        // handleArguments must run before any click or callback reads the origin flags. The
        // Facebook callback must be registered before a Facebook result can reach
        // onActivityResult.
        handleArguments();
        setCallbackLoginWithFacebook();

        // The ID token and email are requested so the returned account carries the email that
        // handleSignInResult and the server sign-in depend on.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // This client is used by loginWithGoogle and is signed out on every activity result below.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        // Drops typed spaces and caps the password at 30 characters, so a 31st character is
        // rejected.
        passwordField.setFilters(new InputFilter[]{CommonUtils.DISABLE_SPACE,
                new InputFilter.LengthFilter(30)});
        loginWithFingerprint = PreferenceManager.IS_USING_FINGERPRINT_FOR_LOGIN.getBooleanValue(getContext());

        // The prompt opens automatically only when the user enabled biometric login and the device
        // supports it. Its result arrives through the two callback methods at the end of the
        // class.
        boolean support = BiometricUtils.getInstance(getActivity()).isSupportBiometric();

        if (loginWithFingerprint && support) {
            showFingerPrintDialog();
        }

        signInButton.setOnClickListener(this);
        createAccButton.setOnClickListener(this);
        forgotButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        // Pan mode moves the window so the focused field stays visible above the keyboard, instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.account.loginStart", "1");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "login|login landing page", "login", contextData);
        return rootView;
    }

    /**
     * With no arguments every flag keeps its default of false or null. FROM_PICKUP is read as a
     * string and parsed, so only the text "true", in any letter case, sets it; any other value or
     * a missing key gives false.
     */
    private void handleArguments() {
        if (getArguments() != null) {
            isFromPickupInfo = Boolean.parseBoolean(getArguments().getString("FROM_PICKUP"));
            fromJoinWaitList = getArguments().getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST");
            fromJoinWaitListGuestForm = getArguments().getBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM");
            fromMobilePayPayment = getArguments().getBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT");
            isFromMobilePay = getArguments().getBoolean("keys.KEY_IS_MOBILE_PAY");
            todayBestSellerMenuId = getArguments().getString("keys.KEY_TODAY_BEST_SELLER_MENU_ID");
            isUnivarsalLinkFlow = getArguments().getBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW");
            isFromReservatioPage = getArguments().getBoolean("FROM_RESERVATION");
        }
    }

    /**
     * The prompt result comes back asynchronously to this fragment through the biometric callback
     * methods.
     */
    private void showFingerPrintDialog() {
        BiometricUtils.getInstance(getActivity()).showBiometricPrompt(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showHideEmailInlineError(View.GONE);
        showHidePasswordInlineError(View.GONE);
        emailErrorMessage.setVisibility(View.GONE);
        passwordErrorMessage.setVisibility(View.GONE);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            getTabFragmentManager().popFragmentInTab(getTabFragmentManager().getSelectedTab());
        } else {
            setHeaderContent(true, "", true, false);
            passwordField.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        Fragment f;
        Bundle args;
        Boolean forgotPassword = false;
        switch (v.getId()) {
            case R.id.sign_in_button:
                hideSoftKeyboard();
                // Hides the keyboard before validating. validateLogin starts the asynchronous
                // sign-in only when both fields pass.
                validateLogin();
                analyticClickButton("login", forgotPassword);
                break;
            case R.id.create_acc_button:
                // Only the first true origin flag is forwarded, in this order: mobile pay,
                // universal link, wait list, mobile pay payment, pickup, reservation. For example,
                // with both the wait list and pickup flags set, only the wait list keys are added.
                args = new Bundle();
                if (isFromMobilePay) {
                    args.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
                } else if (isUnivarsalLinkFlow) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", isUnivarsalLinkFlow);
                    // Popping before adding makes the landing screen take the place of this login
                    // screen in the tab stack.
                    getTabFragmentManager().popFragmentInCurrentTab();
                    getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment)
                            instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName(), bundle));

                } else if (fromJoinWaitList) {
                    args.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST", true);
                    if (fromJoinWaitListGuestForm) {
                        args.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM", true);
                    }
                } else if (fromMobilePayPayment) {
                    args.putBoolean("keys.KEY_FROM_MOBILE_PAY_PAYMENT", true);
                } else if (isFromPickupInfo) {
                    args.putBoolean("FROM_PICKUP", true);
                } else if (isFromReservatioPage) {
                    args.putBoolean("FROM_RESERVATION", true);
                }

                f = instantiate(getActivity(), CreateAccountFragment.class.getName(), args);
                getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) f);
                analyticClickButton("create account", forgotPassword);
                break;
            case R.id.forgot_pass_button:
                f = instantiate(getActivity(), ForgotPasswordFragment.class.getName());
                getTabFragmentManager().addFragmentInCurrentTab((ForgotPasswordFragment) f);
                analyticClickButton("forgot password", true);
                break;
            case R.id.google_button:
                loginWithGoogle();
                analyticClickButton("Google", forgotPassword);
                break;
            case R.id.facebook_button:
                // The progress dialog is shown before the Facebook login starts. The registered
                // callback dismisses it on success, cancel or error.
                showLoadingProgressDialog(getActivity());
                loginWithFacebook();
                analyticClickButton("Facebook", forgotPassword);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mGoogleSignInClient.signOut();
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == Constants.FROM_LOGIN) {
            Intent intent = new Intent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        } else {
            Log.d(TAG, "default case onActivityResult, requestCode " + requestCode + ", resultCode " + resultCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws ApiException when the Google sign-in failed or was cancelled; that case
     * only dismisses the dialog and logs the status code. The JSON is built with the same keys the
     * Facebook Graph response uses, so checkSocialLoginExist serves both providers.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            showLoadingProgressDialog(getActivity());
            // Login type and socialMediaType are recorded before the account is read, so the later
            // callbacks and analytics see a Google login.
            PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "googleplus");
            socialMediaType = "googleplus";
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            if (acct != null) {
                jsonObjectSocialMedia = new JSONObject();
                try {
                    if (acct.getPhotoUrl() != null) {
                        // Every occurrence of "s96-c" in the photo URL is replaced with "s400-c".
                        // URLs without that token are kept unchanged.
                        imagesAccount = acct.getPhotoUrl().toString().replaceAll("s96-c", "s400-c");
                    }
                    // Missing account fields become empty strings, so the getString calls in
                    // checkSocialLoginExist find all four keys.
                    jsonObjectSocialMedia.put("id", acct.getId() != null ? acct.getId() : "");
                    jsonObjectSocialMedia.put("email", acct.getEmail() != null ? acct.getEmail() : "");
                    jsonObjectSocialMedia.put("first_name", acct.getGivenName() != null ? acct.getGivenName() : "");
                    jsonObjectSocialMedia.put("last_name", acct.getFamilyName() != null ? acct.getFamilyName() : "");
                    jsonObjectSocialMedia.put("picture", imagesAccount);
                    if (imagesAccount != null) {
                        // The key is the preference's string form followed by "/" and the email,
                        // so each email keeps its own stored picture.
                        PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + acct.getEmail(), imagesAccount);
                    }
                    checkSocialLoginExist(jsonObjectSocialMedia);
                } catch (JSONException e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            }
        } catch (ApiException e) {
            dismissProgressDialog();
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * Registers the Facebook login callback on a fresh callback manager. onActivityResult forwards
     * unrecognised request codes to that manager.
     */
    private void setCallbackLoginWithFacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                showLoadingProgressDialog(getActivity());
                PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "facebook");
                socialMediaType = "facebook";
                // The Graph /me request runs with the current access token. Its result arrives
                // asynchronously in onCompleted.
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        jsonObjectSocialMedia = response.getJSONObject();
                        try {
                            // An email is required because checkSocialLoginExist and the server
                            // sign-in both use it. Without one, the user sees the invalid-social
                            // alert, with the Graph error code if the response carries one.
                            if (jsonObjectSocialMedia.has("email")) {
                                if (jsonObjectSocialMedia.has("id")) {
                                    // When an id is present, the picture URL is built from that
                                    // id. Otherwise it is read from the nested picture.data.url
                                    // object.
                                    urlPic = "https://graph.facebook.com/" + jsonObjectSocialMedia.getString("id") + "/picture?type=large";
                                } else {
                                    urlPic = jsonObjectSocialMedia.getJSONObject("picture").getJSONObject("data").getString("url");
                                }
                                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + jsonObjectSocialMedia.getString("email"), urlPic);
                                // Clears the saved cookie before the social sign-in request is
                                // made.
                                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getContext(), "");
                                checkSocialLoginExist(jsonObjectSocialMedia);
                            } else {
                                String errorCode = null;
                                if (response.getError() != null) {
                                    // Appending "" turns the numeric error code into text.
                                    // errorCode stays null when the response has no error.
                                    errorCode = response.getError().getErrorCode() + "";
                                }
                                showAlert(null, getResources().getString(R.string.login_invalid_social_message),
                                        errorCode);
                                dismissProgressDialog();
                            }
                        } catch (Exception e) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Of these fields, the ones read later are id, first_name, last_name, email and
                // picture.
                parameters.putString("fields", "id,first_name, last_name,link,email,birthday,gender,picture");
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
                CommonUtils.showServiceOffDialog(getActivity());
            }
        });
    }

    /**
     * Needs the id, email, first_name and last_name keys. getString throws if any is missing, and
     * the catch then shows the service-off dialog. outgoingBundle is filled before the request
     * because loginWithSocialCallBack reads it.
     */
    private void checkSocialLoginExist(JSONObject object) {
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();

        try {
            String id = object.getString("id");
            String email = object.getString("email");
            String firstName = object.getString("first_name");
            String lastName = object.getString("last_name");
            jsonObjectSocialMedia = null;
            outgoingBundle = CommonUtils.getOutGoingBundle(id, email, firstName, lastName);
            accountService.signInWSocialId(getActivity(), email, id, loginWithSocialCallBack);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * resourceID is a View visibility constant. VISIBLE turns the underline to the error colour;
     * any other value turns it black. The warning icon takes the same visibility.
     */
    private void showHideEmailInlineError(int resourceID) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.email_empty_warning);
        TextView viewLineUnderTheEmail = (TextView) rootView.findViewById(R.id.email_line);
        if (resourceID == View.VISIBLE) {
            viewLineUnderTheEmail.setBackgroundColor(getResources().getColor(R.color.error_color));
        } else {
            viewLineUnderTheEmail.setBackgroundColor(Color.BLACK);
        }

        imageView.setVisibility(resourceID);
    }

    /**
     * Works like the email version, but showing the error also empties the password field, so the
     * user has to type the password again.
     */
    private void showHidePasswordInlineError(int resourceID) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.password_empty_warning);
        TextView viewLineUnderThePassword = (TextView) rootView.findViewById(R.id.password_line);
        if (resourceID == View.VISIBLE) {
            viewLineUnderThePassword.setBackgroundColor(getResources().getColor(R.color.error_color));
            passwordField.setText("");
        } else {
            viewLineUnderThePassword.setBackgroundColor(Color.BLACK);
        }
        imageView.setVisibility(resourceID);
    }

    /**
     * The email is lowercased before it is checked and sent. If both fields fail, errorCount is 2
     * and the analytics label is "form validation error". If only an empty email fails, errorCount
     * is 1 and the label is the empty-email message. When both fail, errorTitle holds the password
     * message, but that label is only used when errorCount is 1.
     */
    private void validateLogin() {
        errorCount = 0;
        int validateEmail = 0;
        int validatePassword  = 0;
        String errorTitle = "";
        String email = emailField.getText().toString().isEmpty() ? "" : emailField.getText().toString().toLowerCase();
        String password = passwordField.getText().toString().isEmpty() ? "" : passwordField.getText().toString();
        if (!validateEmail(email)) {
            errorCount ++;
            showHideEmailInlineError(View.VISIBLE);
            emailErrorMessage.setVisibility(View.VISIBLE);
            if ("".equalsIgnoreCase(email)) {
                emailErrorMessage.setText(R.string.email_address_empty_inline_message);

            } else {
                emailErrorMessage.setText(R.string.email_address_not_valid_inline_message);
            }
            errorTitle = emailErrorMessage.getText().toString();
            validateEmail = 0;
        } else  {
            emailErrorMessage.setVisibility(View.GONE);
            showHideEmailInlineError(View.GONE);
            validateEmail = 1;
        }
        // An empty password gets its own message, so the general validation check runs only on a
        // non-empty password.
        if (password.isEmpty()) {
            errorCount ++;
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_empty_inline_message);
            showHidePasswordInlineError(View.VISIBLE);
            errorTitle = passwordErrorMessage.getText().toString();
            validatePassword = 0;
        } else if (!validatePassword(password)) {
            errorCount++;
            passwordErrorMessage.setVisibility(View.VISIBLE);
            passwordErrorMessage.setText(R.string.password_invalid_inline_message);
            showHidePasswordInlineError(View.VISIBLE);
            errorTitle = passwordErrorMessage.getText().toString();
            validatePassword = 0;
        } else {
            passwordErrorMessage.setVisibility(View.GONE);
            showHidePasswordInlineError(View.GONE);
            validatePassword = 1;
        }

        if (errorCount != 0) {
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorCount == 1 ? errorTitle : "form validation error");
        }

        // The sign-in request is sent only when both fields passed. fingerPrint is cleared so that
        // loginCallBack reads the credentials from the fields, not from storage.
        if (validateEmail != 0 && validatePassword != 0) {
            showLoadingProgressDialog(getActivity());
            try {
                fingerPrint = false;
                PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                // signIn can throw BaseException before any request is made. In that case the
                // dialog is dismissed here, because no callback will ever run.
                accountService.signIn(getActivity(), email, password, loginCallBack);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * The second step after either sign-in callback. If the request cannot be started, the saved
     * cookie is cleared and the service-off dialog is shown.
     */
    private void getUserDetails(final UserId userIdModel) {
        showLoadingProgressDialog(getActivity());
        accountService = AccountService.getInstance();

        try {
            accountService.getProfileDetails(getActivity(), userIdModel, getProfileCallBack);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Dismisses the progress dialog, marks IS_AFTER_LOGIN, records the success analytic, and then
     * picks one navigation branch. When there is no tab manager it returns after those steps,
     * without navigating.
     */
    private void doLoginSucceed() {

        dismissProgressDialog();
        boolean loginOrCreateAccountFromMore = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromMore();
        boolean loginOrCreateAccountFromFavoriteMenu = OliveGardenApplication.getInstance().isLoginOrCreateAccountFromFavoriteMenu();
        boolean loginAndCreateAccountFromMenuDetail = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL.getBooleanValue(getActivity());
        PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), true);
        setAnalyticsData();
        if (getTabFragmentManager() == null) {
            return;
        }
        // These origins simply pop back to the previous screen. The two application-wide flags are
        // reset only in this branch.
        if (loginOrCreateAccountFromMore ||
                loginOrCreateAccountFromFavoriteMenu ||
                isFromPickupInfo ||
                loginAndCreateAccountFromMenuDetail ||
                fromMobilePayPayment || isFromReservatioPage) {
            getTabFragmentManager().popFragmentInCurrentTab();
            OliveGardenApplication.getInstance().setLoginOrCreateAccountFromMore(false);
            OliveGardenApplication.getInstance().setLoginOrCreateAccountFromFavoriteMenu(false);
        } else if (fromJoinWaitList) {
            // The guest-form flag is saved as a preference for the wait-list screen to read after
            // the back press.
            if (fromJoinWaitListGuestForm) {
                PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), true);
            }
            getActivity().onBackPressed();
        } else if (isFromMobilePay){
            getTabFragmentManager().popFragmentInCurrentTab();
            getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment)
                    instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName()));

        } else if (todayBestSellerMenuId != null) {
            // After the pop, the current tab fragment must be a TodayBestSellerFragment for this
            // cast to hold. It is then given the remembered menu id.
            getTabFragmentManager().popFragmentInCurrentTab();
            ((TodayBestSellerFragment)getTabFragmentManager().getCurrentTabFragment()).onLoginSuccess(todayBestSellerMenuId);
        } else if (isUnivarsalLinkFlow) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", isUnivarsalLinkFlow);
            getTabFragmentManager().popFragmentInCurrentTab();
            getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) instantiate(getActivity(),
                    MobilePayLandingScreenFragment.class.getName(), bundle));

        } else {
            // The fallback uses the remaining argument keys. A new preferred restaurant goes back
            // and reports RESULT_OK to the target fragment. The more page only pops. Any other
            // arguments pop and then clear the stack down to home. With no arguments at all, the
            // stack is cleared down to home.
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.getBoolean("keys.KEY_NEW_PREFERRED_RESTAURANT")) {
                    getActivity().onBackPressed();
                    Intent intent = new Intent();
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                } else if (bundle.getBoolean("keys.KEY_IS_FROM_MORE_PAGE")) {
                    getTabFragmentManager().popFragmentInCurrentTab();
                } else {
                    getTabFragmentManager().popFragmentInCurrentTab();
                    getTabFragmentManager().clearAllStackExceptHome();
                }
            } else {
                getTabFragmentManager().clearAllStackExceptHome();
            }
        }
    }

    /**
     * restaurantID becomes "" when the model or its identifier is missing or empty, and the
     * details request is still sent with that value. If getRestaurantDetails throws, login
     * finishes at once through doLoginSucceed.
     */
    private void setPreferredRestaurant(PreferredRestaurantModel preferredRestaurant) {
        RestaurantMobileSiteModel restaurantMobileSiteModel = preferredRestaurant.getPreferredRestaurant();
        restaurantID = restaurantMobileSiteModel != null && restaurantMobileSiteModel.getRestaurantIdentifier() != null
                && !"".equalsIgnoreCase(restaurantMobileSiteModel.getRestaurantIdentifier()) ?
                restaurantMobileSiteModel.getRestaurantIdentifier() : "";

        LocationService locationService = LocationService.getInstance();

        try {
            locationService.getRestaurantDetails(getContext(), restaurantID ,getRestaurantDetailsCallBack);
        } catch (BaseException e) {
            doLoginSucceed();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Delegates to ValidationUtils. It is protected, so subclasses can swap in another email
     * check.
     */
    protected boolean validateEmail(String email) {
        return  ValidationUtils.validateEmail(email);
    }

    /**
     * Only a 200 response is processed. The body is first parsed as plain JSON; if that fails, the
     * decrypted body is parsed. If no JSON object results, the saved cookie is cleared and the
     * service-off dialog is shown. A body with neither an "error" nor a "userId" key takes no
     * further action here.
     */
    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == 200) {

                JSONObject userObj = null;
                try {
                    userObj = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        userObj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                        LOG.e(TAG, "Error: ", ex);
                    }
                } catch (Exception e) {
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (userObj == null) {
                    dismissProgressDialog();
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    if (userObj.has("error")) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    } else if (userObj.has("userId")) {
                        // Saves the cookie from the response, drops the temporary cards, and marks
                        // the user as logged in. The reauthenticate flag is the inverse of the
                        // social-login flag, so email users get it and social users do not.
                        saveCookie(getActivity(), response);
                        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
                        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                        PreferenceManager.IS_USER_LOGGED_IN.setBooleanValue(getActivity(), true);
                        PreferenceManager.SHOW_REAUTHENTICATE_DIALOG.setBooleanValue(getActivity(), !PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity()));
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(),userObj.toString());
                        // The shared favourites list is cleared and then refilled. For example,
                        // favoriteRestaurants [{"id":"12"},{"id":"40"}] gives ["12","40"]. A
                        // missing key throws, and the outer catch clears the cookie.
                        MainContentFragmentUtils.getFavRestaurantIds().clear();
                        JSONArray tempJsonArray = userObj.getJSONObject("userInfo").getJSONArray("favoriteRestaurants");

                        for (int index=0; index<tempJsonArray.length(); index++) {
                            String temp = tempJsonArray.getJSONObject(index).getString("id");
                            MainContentFragmentUtils.getFavRestaurantIds().add(temp);
                        }
                        UserInfoModel userInfoModel = CommonUtils.convertJsonToClass(userObj.get("userInfo").toString(), UserInfoModel.class);
                        if (userInfoModel != null) {
                            // The Facebook picture is stored under the profile email only for
                            // social logins, only when urlPic is set, and only when no Google
                            // photo was captured.
                            if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getContext()) && !CommonUtils.isEmptyTextOrNull(urlPic) &&
                                    CommonUtils.isEmptyTextOrNull(imagesAccount)) {
                                PreferenceManager.SAVED_PROFILE_PIC_PATH.setStringValue(getActivity(), (PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userInfoModel.getEmail()), urlPic);
                            }
                            PreferredRestaurantModel preferredRestaurantModel = getPreferredRestaurant(userInfoModel);
                            // Restaurant details are fetched only when the site id matches one of
                            // the two site ids, ignoring letter case. In every other case login
                            // finishes directly.
                            if (preferredRestaurantModel != null && ("oliveGardenMobileSite".equalsIgnoreCase(preferredRestaurantModel.getSiteId()) ||
                                    "oliveGardenSite".equalsIgnoreCase(preferredRestaurantModel.getSiteId()))) {
                                setPreferredRestaurant(preferredRestaurantModel);
                            } else {
                                doLoginSucceed();
                            }
                        } else {
                            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Parses the body the same way as getProfileCallBack. If even the decrypted body cannot be
     * parsed, it returns early with the service-off dialog. An "error" key leads to an alert; a
     * "userId" key continues to the profile fetch.
     */
    private RetrofitCallBack<String> loginCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == 200) {
                JSONObject userObj = null;
                try {
                    userObj = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        userObj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                try {
                    if (userObj.has("error")) {
                        dismissProgressDialog();
                        try {
                            ErrorModel error = CommonUtils.convertJsonToClass(userObj.toString(), ErrorModel.class);

                            if (error != null) {
                                // An "invalidPassword" or empty code shows the invalid-credentials
                                // alert. "invalidLogin" shows the unregistered-email title. A
                                // message containing "You are already logged in" resets local
                                // login data. Any other non-empty message other than "false" is
                                // shown as the alert title. Everything else shows the service-off
                                // dialog. Each mapped error then clears the password field.
                                if ("invalidPassword".equalsIgnoreCase(error.getError().getCode()) || "".equalsIgnoreCase(error.getError().getCode())) {
                                    showAlert(getResources().getString(R.string.login_invalid_title), getResources().getString(R.string.login_invalid_message), null);
                                } else if ("invalidLogin".equalsIgnoreCase(error.getError().getCode())) {
                                    showAlert(getResources().getString(R.string.login_unregistered_email_title), "", error.getError().getCode());
                                } else if (!CommonUtils.isEmptyTextOrNull(error.getError().getMessage()) && error.getError().getMessage().contains("You are already logged in")) {
                                    CommonUtils.resetDataAfterLogout(getActivity());
                                    CommonUtils.showServiceOffDialog(getActivity());
                                } else if (!CommonUtils.isEmptyTextOrNull(error.getError().getMessage()) && !error.getError().getMessage().equalsIgnoreCase("false")) {
                                    showAlert(error.getError().getMessage(), "", error.getError().getCode());
                                } else {
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                                passwordField.setText("");
                            } else {
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } catch (JsonSyntaxException e) {
                            LOG.e(TAG, "Error: ", e);
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else if (userObj.has("userId")) {
                        // Marks this as an email login, not a social one, before the cookie and
                        // identifiers are saved.
                        PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getActivity(), false);
                        PreferenceManager.LOGIN_TYPE.setStringValue(getActivity(), "Email");

                        saveLogInCookie(getActivity(), response);
                        String userId = userObj.get("userId").toString();
                        CommonUtils.syncIdentifiers(userId);
                        String email;
                        String password;
                        // In a biometric login the fields may be empty, so the stored email and
                        // the decrypted stored password are used instead. Otherwise the values
                        // come from the fields.
                        if (fingerPrint) {
                            email = CommonUtils.getEmail(getContext());
                            password = SimpleCrypto.getInstance().decrypt(getActivity(), "YOUR_ENCRYPTOR_KEY",
                                    PreferenceManager.FINGERPRINT_USER.getStringValue(getActivity()));
                        } else {
                            email = emailField.getText().toString();
                            password = passwordField.getText().toString();
                        }
                        setLoginPreferences(userId,email, "", password, TAG, false);
                        UserId userIdModel = new UserId(userId);
                        // Stores the email when the switch is on and null when it is off.
                        // onCreateView reads this value to prefill the email field.
                        if (rmSwitch.isChecked()) {
                            PreferenceManager.REMEMBER_ME.setStringValue(getActivity(), email);
                        } else {
                            PreferenceManager.REMEMBER_ME.setStringValue(getActivity(), null);
                        }

                        // The profile fetch shows its own progress dialog and completes the login.
                        getUserDetails(userIdModel);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        // A failed request shows the service-off dialog, dismisses progress, and resets any stored
        // logged-in data.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            CommonUtils.resetDataAfterLogout(getActivity());
        }
    };

    /**
     * Login always finishes through doLoginSucceed, whether the details request succeeds, comes
     * back unsuccessful, or fails.
     */
    private RetrofitCallBack<String> getRestaurantDetailsCallBack =new  RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), response.body());
                PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);

                // The fetched restaurant also becomes the current restaurant only when none is set
                // yet and the id is non-empty.
                if(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()) == null &&
                        !TextUtils.isEmpty(restaurantID)) {
                    PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), response.body());
                    PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), restaurantID);
                    PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                    CommonUtils.setStickyClosedRestaurant(getActivity(), response.body());
                }
            }
            doLoginSucceed();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            doLoginSucceed();
        }
    };

    /**
     * Parses the body like loginCallBack. The "not registered" error opens account creation and
     * the "not linked" error opens link confirmation; both use outgoingBundle and set this
     * fragment as target with FROM_LOGIN, so their results return through onActivityResult. Both
     * messages are compared ignoring letter case.
     */
    private RetrofitCallBack<String> loginWithSocialCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            LOG.e(TAG, response.raw().toString());
            if (response.code() == 200) {
                JSONObject userObj;

                try {
                    userObj = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        userObj = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                try {
                    if (userObj.has("error")) {
                        try {
                            ErrorModel error = CommonUtils.convertJsonToClass(userObj.toString(), ErrorModel.class);
                            if (error != null && "the account is not registered".equalsIgnoreCase(error.getError().getMessage())) {
                                if (isFromPickupInfo) {
                                    // The pickup origin is added to the bundle so that account
                                    // creation knows where the flow began.
                                    outgoingBundle.putBoolean("FROM_PICKUP", true);
                                }
                                Fragment f = new CreateAccountFragment();
                                f.setArguments(outgoingBundle);
                                f.setTargetFragment(LoginFragment.this, Constants.FROM_LOGIN);

                                getTabFragmentManager().addFragmentInCurrentTab((CreateAccountFragment) f);
                                dismissProgressDialog();
                            } else if (error != null && "the account is not linked".equalsIgnoreCase(error.getError().getMessage())) {
                                // Tells the link screen that this is a social account and which
                                // provider it came from.
                                outgoingBundle.putBoolean("isSocial", true);
                                outgoingBundle.putString("SOCIAL_MEDIA_TYPE", socialMediaType);
                                Fragment f = new LinkAccountConfirmationFragment();
                                f.setArguments(outgoingBundle);
                                f.setTargetFragment(LoginFragment.this, Constants.FROM_LOGIN);
                                getTabFragmentManager().addFragmentInCurrentTab((LinkAccountConfirmationFragment) f);
                                dismissProgressDialog();
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } catch (JsonSyntaxException e) {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                            LOG.e(TAG, "Error: ", e);
                        }
                    } else if (userObj.has("userId")) {
                        // Marks the login as social. LOGIN_METHOD is overwritten with "Email"
                        // except in a biometric login, where startFingerprintLoginProcess has
                        // already set "Touch ID".
                        PreferenceManager.IS_SOCIAL_LOGIN.setBooleanValue(getActivity(), true);
                        if (!fingerPrint) {
                            PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Email");
                        }
                        saveCookie(getActivity(), response);
                        String userId = userObj.get("userId").toString();
                        CommonUtils.syncIdentifiers(userId);
                        // The email and social id come from outgoingBundle, and the password is
                        // empty because social logins carry none.
                        setLoginPreferences(userId, outgoingBundle.getString("USER_EMAIL"), outgoingBundle.getString
                                ("USER_SOCIAL_UID"), "", TAG, true);
                        UserId userIdModel = new UserId(userId);
                        getUserDetails(userIdModel);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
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
     * fingerPrint is set before any request so that the callbacks read the stored credentials. For
     * a social account, the decrypted stored value goes into the bundle's id slot with empty names
     * and is sent as the social id; otherwise an email sign-in is made. Any exception dismisses
     * progress and shows the service-off dialog.
     */
    private void startFingerprintLoginProcess() {
        showLoadingProgressDialog(getActivity());
        fingerPrint = true;
        try {
            String email = CommonUtils.getEmail(getActivity());
            String password = SimpleCrypto.getInstance().decrypt(getActivity(), "YOUR_ENCRYPTOR_KEY",
                    PreferenceManager.FINGERPRINT_USER.getStringValue(getActivity()));
            PreferenceManager.LOGIN_METHOD.setStringValue(getActivity(), "Touch ID");

            if (PreferenceManager.IS_SOCIAL_LOGIN.getBooleanValue(getActivity())) {
                outgoingBundle = CommonUtils.getOutGoingBundle(password, email, "", "");
                accountService.signInWSocialId(getActivity(), email, password, loginWithSocialCallBack);
            } else {
                accountService.signIn(getActivity(), email, password, loginCallBack);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Sets the reorder-tab flag, then opens the menu categories for the current restaurant id
     * stored in preferences.
     */
    private void goToMenuFragment() {
        Bundle args = new Bundle();
        OliveGardenApplication.getInstance().setReorderTabSelected(true);
        args.putString("keys.KEY_RESTAURANT_ID", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));

        MenuCategoryFragment f = (MenuCategoryFragment) instantiate(getActivity(), MenuCategoryFragment.class
                .getName(), args);
        getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) f);
    }

    /**
     * Maps socialMediaType to the sign-up label sent with the success analytic, ignoring letter
     * case; any other value is reported as "Email".
     */
    private void setAnalyticsData() {
        if (socialMediaType.equalsIgnoreCase("facebook")) {
            analyticClickButtonSucsess("Facebook");
        } else if (socialMediaType.equalsIgnoreCase("googleplus")) {
            analyticClickButtonSucsess("Google");
        } else {
            analyticClickButtonSucsess("Email");
        }
    }

    /**
     * Sends a link-click action for the landing page. The forgot-password key is added only when
     * forgotPassword is true.
     */
    public void analyticClickButton(String linkName, Boolean forgotPassword) {
        HashMap<String, Object> contextData = new HashMap<>();

        contextData.put("talrino.og.traffic.linkName", linkName);
        contextData.put("talrino.og.traffic.pagename", "login|login landing page");
        contextData.put("talrino.og.traffic.linkClick", "1");
        if (forgotPassword) {
            contextData.put("talrino.og.account.forgotPassword", "1");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|login landing page", contextData);
    }

    /**
     * Sends the login-success action with the given sign-up type, under the "sign in" link name.
     */
    public void analyticClickButtonSucsess(String string) {
        HashMap<String, Object> contextData = new HashMap<>();

        contextData.put("talrino.og.traffic.linkName", "sign in");
        contextData.put("talrino.og.traffic.pagename", "login|login landing page");
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.account.loginSuccess", "1");
        contextData.put("talrino.og.account.signUpType", string);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|login landing page", contextData);
    }

    @Override
    public void onBiometricAuthenticationSuccess() {
        startFingerprintLoginProcess();
    }

    @Override
    public void onBiometricAuthenticationFailure(int errorCode) {
        fingerPrint = false;
    }
}
