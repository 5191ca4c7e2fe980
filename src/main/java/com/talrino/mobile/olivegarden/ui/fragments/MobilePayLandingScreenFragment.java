/*
 * Takes a check's payment code typed into a field, or delivered through a saved link or a saved
 * preference, and decides whether it can be paid in the app. submitPaymentCode checks the code's
 * shape, the site settings and the login state, then starts the first request.
 * paymentDetailsCallback parses the check and chains a second request whose
 * getRestaurantDetailsCallBack applies restaurant rules and opens PaymentInfoFragment. The
 * progress dialog shown before the first request stays up across both requests and is dismissed on
 * whichever branch ends the flow. onTabResumed must run before a submit, because it loads the site
 * settings that every submit path reads.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MobilePayOrderResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.view.AutoAddTextWatcher;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class MobilePayLandingScreenFragment extends OGBaseTabFragment implements View.OnClickListener {

    private static final String TAG = "MobilePayLandingScreenFragment";
    /**
     * Input field for the code; its contents are also what the later payment screen and the
     * web-pay browser fallback receive, dashes included.
     */
    private EditText enterPaymentCode;
    private TextView enterPaymentCodeErrorMessage;
    private ImageView enterPaymentCodeErrorIcon;
    private TextView enterPaymentCodeErrorLine;
    private ImageView closeButton;
    /**
     * Starts true and is only ever assigned true in the shown code.
     */
    private boolean fragmentPaused = true;
    /**
     * Loaded from preferences by getUserProfile on each tab resume while logged in; null for
     * guests, which the submit gate treats the same as a profile that disallows mobile pay.
     */
    private UserProfileModel mUserProfileModel;
    /**
     * Written by paymentDetailsCallback and read by getRestaurantDetailsCallBack, so it carries
     * the parsed check from the first request into the second.
     */
    private MobilePayOrderResponse mOrderModel;
    /**
     * Parsed from the stored site settings on each onTabResumed; while it is null,
     * submitPaymentCode falls through to the web-pay-disabled error dialog.
     */
    private SiteConfigModel mSiteConfigModel;
    /**
     * Bundle key for MobilePayHelpFragment: true asks for payment-code help, false for QR-code
     * help.
     */
    public static final String KEY_PAYMENT_CODE = "KEY_PAYMENT_CODE";

    /**
     * Not registered on the field directly; setPaymentCodeAutoDash passes it to
     * AutoAddTextWatcher.
     */
    TextWatcher paymentCodeTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the red error state, so an invalid-code message disappears as soon
            // as the user starts correcting the code.
            setDefaultEnterPaymentCodeView();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_pay_landing_screen, container, false);
        enterPaymentCode = view.findViewById(R.id.enter_payment_code);
        enterPaymentCodeErrorMessage = view.findViewById(R.id.payment_code_error_message);
        enterPaymentCodeErrorIcon = view.findViewById(R.id.payment_code_error_icon);
        enterPaymentCodeErrorLine = view.findViewById(R.id.payment_code_error_line);
        LinearLayout scanQrCodeLayout = view.findViewById(R.id.scan_qr_code_button);
        TextView paymentCodeHelpTextView = view.findViewById(R.id.enquire_payment_code);
        TextView qrCodeHelpTextView = view.findViewById(R.id.enquire_qr_code);

        // The close button lives in the host activity's layout, not this fragment's view, so it is
        // looked up through getActivity; its listener is attached later in onTabResumed.
        closeButton = getActivity().findViewById(R.id.closeButton);

        // Panning instead of resizing keeps the code field visible above the soft keyboard.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        scanQrCodeLayout.setOnClickListener(this);
        paymentCodeHelpTextView.setOnClickListener(this);
        qrCodeHelpTextView.setOnClickListener(this);
        // Sets the keyboard's action key to Done, which the listener installed by setImeActionDone
        // treats as a submit.
        enterPaymentCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setPaymentCodeAutoDash();
        setImeActionDone();
        registerForContextMenu(enterPaymentCode);
        onAnalyticsStateCalled();

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Records the screen-view state for analytics once per view creation, using the same page name
     * that onAnalyticsActionCall sends with button clicks.
     */
    private void onAnalyticsStateCalled() {
        String stateName = "mobile pay|pay your check";
        TalrinoAnalyticUtils.setTrackingForState(getContext(), stateName, "mobile pay");
    }

    private void setImeActionDone() {
        enterPaymentCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's Done action or a hardware Enter key-down submits the
                // current text; returning true consumes the event, and false leaves any other
                // action to default handling.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    submitPaymentCode(enterPaymentCode.getText().toString());
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Turns the text and underline red, shows the message and icon, and also dismisses the
     * progress dialog, so every inline-error path ends the loading state.
     */
    private void setErrorEnterPaymentCodeView(String message) {
        dismissProgressDialog();
        enterPaymentCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.redline_error_background));
        enterPaymentCodeErrorMessage.setVisibility(View.VISIBLE);
        enterPaymentCodeErrorMessage.setText(message);
        enterPaymentCodeErrorLine.setBackgroundColor(getResources().getColor(R.color.redline_error_background));
        enterPaymentCodeErrorIcon.setVisibility(View.VISIBLE);

    }

    /**
     * Inverse of setErrorEnterPaymentCodeView; it hides the message rather than removing it so the
     * layout keeps its height, while the icon is removed entirely.
     */
    private void setDefaultEnterPaymentCodeView() {
        enterPaymentCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_black));
        enterPaymentCodeErrorMessage.setVisibility(View.INVISIBLE);
        enterPaymentCodeErrorMessage.setText("");
        enterPaymentCodeErrorLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        enterPaymentCodeErrorIcon.setVisibility(View.GONE);
    }

    /**
     * Runs every local check before any network call; each failure ends in an inline error or a
     * dialog, and only a fully passing code reaches getPaymentDetails.
     */
    private void submitPaymentCode(String paymentCode) {
        // Dashes come from the auto-dash watcher, so they are stripped before validation; for
        // example "123-456-789-0" becomes "1234567890".
        String modifiedCode = paymentCode.replaceAll("-", "");
        if (paymentCode.isEmpty()) {
            return;
        }
        // A code whose first character is a dash is rejected with an inline error and an analytics
        // event before any other check. A code made only of spaces passes this test but is then
        // dropped silently by the emptiness check below.
        if (!paymentCode.substring(0, 1).equalsIgnoreCase("-")) {
            if (!modifiedCode.trim().isEmpty()) {
                // Only the dash-free form is validated, so dashes anywhere except at the start are
                // accepted.
                if (validatePaymentCode(modifiedCode)) {
                    hideSoftKeyboard();
                    // App pay must be on in the site settings; otherwise the flow falls to the
                    // web-pay branch or to the disabled dialog.
                    if (mSiteConfigModel != null && mSiteConfigModel.isAppPayEnabled()) {
                        // The blocked-code lookup receives the code as typed, with its dashes, not
                        // the stripped form.
                        if (!MobilePayUtils.isPaymentCodeBlocked(getContext(), paymentCode)) {
                            boolean isLoggedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
                            // Guests pass only when authenticated mode is off. Signed-in users
                            // pass if their profile allows mobile pay or the site does not disable
                            // mobile pay for charge-back guests. Anything else gets the
                            // charge-back error dialog.
                            if ((!isLoggedIn && !MobilePayUtils.isAuthenticatedEnabled(getContext())) || (isLoggedIn && ((mUserProfileModel != null && mUserProfileModel.isAllowMobilePay()) || !mSiteConfigModel.getMobilePay().isDisableMobilePayForChargeBackGuest()))) {
                                if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
                                    try {
                                        // The dialog shown here is dismissed by a later callback;
                                        // error paths that end the flow dismiss it themselves.
                                        showLoadingProgressDialog(getContext());
                                        MobilePayPaymentServices.getInstance().getPaymentDetails(getContext(), MobilePayUtils.formatPaymentCode(modifiedCode), paymentDetailsCallback);
                                    } catch (BaseException e) {
                                        LOG.e(TAG, "Error: ", e);
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getContext());
                                    }
                                } else {
                                    CommonUtils.showServiceOffDialog(getContext());
                                    dismissProgressDialog();
                                }
                            } else {
                                CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message), getString(R.string.ok_button), "");
                            }
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
                        }
                    } else if (mSiteConfigModel != null && mSiteConfigModel.isWebPayEnabled()) {
                        // When only web pay is enabled, the confirming button opens the browser
                        // with the field's text, which still contains its dashes.
                        CommonUtils.showTalrinoDialog(getContext(), "", getString(R.string.mobile_pay_disable),
                                getString(R.string.web_pay_enabled_title),
                                getString(R.string.cancel_btn), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        MobilePayUtils.startBrowserMobilePay(enterPaymentCode.getText().toString());

                                    }
                                }, null).show();

                    } else {
                        CommonUtils.showErrorDialog(getContext(), "", getString(R.string.web_pay_disabled_title), getString(R.string.ok_button), "");
                    }
                } else {
                    //invalid
                    setErrorEnterPaymentCodeView(getString(R.string.mobile_pay_invalid_payment_code));
                }
            }
        } else {
            setErrorEnterPaymentCodeView(getString(R.string.mobile_pay_invalid_payment_code));
            TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(R.string.mobile_pay_invalid_payment_code));
        }
    }

    /**
     * Handles the check lookup. A successful body is parsed as JSON, or decrypted and then parsed
     * if plain parsing fails. An "error" key routes to errorHandling, and a subTotal key marks a
     * usable check that triggers the restaurant lookup.
     */
    RetrofitCallBack<String> paymentDetailsCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            JSONObject jsonObject = null;
            if (response.isSuccessful()) {
                // The response's cookies are saved before the body is inspected, so the follow-up
                // restaurant request can send them.
                saveCookie(getActivity(), response);
                if (response.body() != null) {
                    try {
                        jsonObject = new JSONObject(response.body());
                    } catch (JSONException e) {
                        // fall back to decrypting the response body
                        LOG.e(TAG, "Error: ", e);
                        try {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        } catch (Exception e1) {
                            LOG.e(TAG, "Error: ", e1);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }

                    // Reached when both plain parsing and decryption failed, leaving no usable
                    // object.
                    if (jsonObject == null) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());

                    } else {
                        try {
                            if (!jsonObject.has(getString(R.string.error))) {
                                // A response with neither an error key nor a subTotal key is
                                // treated as a service failure rather than a check.
                                if (jsonObject.has(getString(R.string.subTotal))) {
                                    mOrderModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), MobilePayOrderResponse.class);
                                    // A check without a restaurant id cannot be validated against
                                    // restaurant rules, so it gets the web-pay-disabled dialog
                                    // instead of the second request.
                                    if (mOrderModel != null && !TextUtils.isEmpty(mOrderModel.getRestaurantId())) {
                                        // The progress dialog deliberately stays up here;
                                        // getRestaurantDetailsCallBack dismisses it when the
                                        // second request finishes.
                                        LocationService.getInstance().getRestaurantDetails(getContext(), mOrderModel.getRestaurantId(), getRestaurantDetailsCallBack);
                                    } else {
                                        dismissProgressDialog();
                                        CommonUtils.showErrorDialog(getContext(), "", getString(R.string.web_pay_disabled_title), getString(R.string.ok_button), "");
                                    }
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getContext());
                                }
                            } else {
                                dismissProgressDialog();
                                errorHandling(jsonObject.toString());
                            }
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }
                }
            } else {
                try {
                    // Error responses can still carry a JSON body with an error message;
                    // errorHandling reads it so the user sees the server's reason.
                    jsonObject = new JSONObject(response.errorBody().string());
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
                if (jsonObject != null) {
                    errorHandling(jsonObject.toString());
                } else {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // The fragment may already be detached when the request fails, and then no context is
            // available for the dialog.
            if (!(MobilePayLandingScreenFragment.this.isAdded()))
                return;

            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Second step of the lookup: it needs mOrderModel from paymentDetailsCallback and decides
     * between the in-app payment form, the browser fallback and an error.
     */
    private RetrofitCallBack<String> getRestaurantDetailsCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Dismissed first because every branch below ends the loading phase.
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RestaurantDetail mRestaurantModel = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
                if (mRestaurantModel != null && mRestaurantModel.getIsAppPayEnabled()) {
                    // A check locked for fraud suspicion is refused even when the restaurant
                    // allows app pay.
                    if (mOrderModel.isCheckLockedForFraudSuspicion()) {
                        CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobile_pay_charge_back_error_message), getString(R.string.ok_button), "");
                        return;
                    }
                    // The restaurant's limit wins when it is nonzero; otherwise the site-wide
                    // limit applies, and zero means no limit. For example, with a restaurant limit
                    // of 0, a site limit of 200 and a balance of 250, the check is refused; with a
                    // balance of 150, it proceeds.
                    int payThreshold = 0;
                    if (mRestaurantModel != null && mRestaurantModel.getmPayMaxThreshold() != 0) {
                        payThreshold = mRestaurantModel.getmPayMaxThreshold();
                    } else {
                        payThreshold = mSiteConfigModel.getmPayMaxThreshold();
                    }
                    if (payThreshold != 0 && mOrderModel.getBalance() >= payThreshold) {
                        CommonUtils.showErrorDialog(getContext(), "", getString(R.string.mobile_pay_threshold), getString(R.string.ok_button), "");
                        return;
                    }

                    // Bundle for PaymentInfoFragment: the code as typed, the parsed check, the
                    // restaurant, its fraud-protection flag and a flag marking this as a
                    // mobile-pay flow.
                    Bundle bundle = new Bundle();
                    bundle.putString("keys.PAYMENT_CODE", enterPaymentCode.getText().toString());
                    bundle.putSerializable("keys.MOBILE_PAY_ORDER_DETAILS", mOrderModel);
                    bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantModel);
                    bundle.putBoolean("fraudProtectMpayEnforceRestaurantEnabled", mRestaurantModel.isFraudProtectMpayEnforceRestaurantEnabled());
                    bundle.putBoolean("keys.KEY_IS_MOBILE_PAY", true);
                    // Clears the shared add-card flag so the payment screen does not treat this
                    // entry as coming from adding a card.
                    Constants.setIsFromAddCard(false);
                    getTabFragmentManager().addFragmentInCurrentTab((PaymentInfoFragment) Fragment.instantiate(getActivity(), PaymentInfoFragment.class.getName(), bundle));
                    String keyPromptName = "Payment code";
                    Constants.setKeyAnalyticsPaymentPrompt(keyPromptName);
                } else if (mRestaurantModel != null && mRestaurantModel.isWebPayEnabled()) {
                    dismissProgressDialog();
                    CommonUtils.showTalrinoDialog(getContext(), "", getString(R.string.mobile_pay_disable),
                            getString(R.string.web_pay_enabled_title),
                            getString(R.string.cancel_btn), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobilePayUtils.startBrowserMobilePay(enterPaymentCode.getText().toString());
                                }
                            }, null).show();
                } else {
                    MobilePayUtils.showAlertDialog("", getString(R.string.web_pay_disabled_title));
                    dismissProgressDialog();
                }
            } else {
                MobilePayUtils.showAlertDialog("", getString(R.string.web_pay_disabled_title));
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
     * Passes AutoAddTextWatcher the dash separator, the inner watcher and positions 3 through 27
     * in steps of three, matching groups of three characters in the displayed code.
     */
    private void setPaymentCodeAutoDash() {
        int[] arrIndex = new int[]{3, 6, 9, 12, 15, 18, 21, 24, 27};
        enterPaymentCode.addTextChangedListener(new AutoAddTextWatcher(enterPaymentCode, "-", paymentCodeTextWatcher, arrIndex));
    }


    /**
     * Runs each time this tab becomes visible; the order matters because handleUniversalLinking
     * may submit a code, and submitPaymentCode reads the user profile and site settings loaded
     * just above it.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (isUserLoggedIn()) {
            getUserProfile();
        }
        setHeaderContent(true, getResources().getString(R.string.mobile_pay_text), false, true);
        // A stored payment code is copied into the field and then cleared, so it prefills the
        // field only once.
        if (!TextUtils.isEmpty(PreferenceManager.PAYMENT_CODE.getStringValue(getActivity()))) {
            enterPaymentCode.setText(PreferenceManager.PAYMENT_CODE.getStringValue(getActivity()));
            PreferenceManager.PAYMENT_CODE.setStringValue(getActivity(), "");
        }
        // Closing removes any temporary credit and gift cards, then pops two fragments from the
        // current tab to leave the mobile-pay flow.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());

                OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());

                getTabFragmentManager().popFragmentInCurrentTab();
                getTabFragmentManager().popFragmentInCurrentTab();
            }
        });

        mSiteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        handleUniversalLinking();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fragmentPaused) {
            fragmentPaused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!fragmentPaused) {
            enterPaymentCode.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // One bundle serves both help cases, differing only in the KEY_PAYMENT_CODE flag; the scan
        // case ignores it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.enquire_payment_code:
                onAnalyticsActionCall(getString(R.string.mobile_pay_help_payment_code));
                bundle.putBoolean(KEY_PAYMENT_CODE, true);
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayHelpFragment) instantiate(getActivity(), MobilePayHelpFragment.class.getName(), bundle));
                break;
            case R.id.enquire_qr_code:
                onAnalyticsActionCall(getString(R.string.mobile_pay_help_qr_code));
                bundle.putBoolean(KEY_PAYMENT_CODE, false);
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayHelpFragment) instantiate(getActivity(), MobilePayHelpFragment.class.getName(), bundle));
                break;
            case R.id.scan_qr_code_button:
                onAnalyticsActionCall(getString(R.string.mobile_pay_scan_qr_code_text));
                // Clearing the field before opening the scanner avoids leaving a partly typed code
                // behind.
                enterPaymentCode.setText("");
                enterPaymentCode.clearFocus();
                getTabFragmentManager().addFragmentInCurrentTab((MobilePayScanQRCodeFragment) instantiate(getActivity(), MobilePayScanQRCodeFragment.class.getName()));
                break;
        }
    }

    /**
     * Click events share the page name used for the screen-view state and mark the click with
     * linkClick "1" and the tapped item's label.
     */
    private void onAnalyticsActionCall(String fieldName) {
        HashMap<String, Object> vars = new HashMap<String, Object>();
        vars.put("talrino.og.traffic.pagename", "mobile pay|pay your check");
        vars.put("talrino.og.traffic.linkName", fieldName);
        vars.put("talrino.og.traffic.linkClick", "1");
        String anaylticsState = "mobile pay|pay your check";
        TalrinoAnalyticUtils.setActionAnalyticWithParam(anaylticsState, vars);
    }

    /**
     * Both this method and validate reject blank input, so validate can also be called on its own.
     */
    public boolean validatePaymentCode(String paymentCode) {
        if (TextUtils.isEmpty(paymentCode.trim())) {
            return false;
        }
        return validate(paymentCode);
    }

    public boolean validate(String paymentCode) {
        if (TextUtils.isEmpty(paymentCode.trim())) {
            return false;
        }
        // Each group matches one or more digits and must repeat ten times, so only all-digit
        // strings of at least ten digits pass; "1234567890" passes, while "123456789" and
        // "12345abcde" fail.
        return isPatternValid(paymentCode, Pattern.compile("^([0-9]+){10}$"));
    }

    public  boolean isPatternValid(String pn, Pattern rx) {
        return rx.matcher(pn).matches();
    }

    private void getUserProfile() {
        String userProfileStr = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        LOG.e(TAG + "data", userProfileStr);
        // Leaves any earlier profile in place when nothing is stored.
        if (!CommonUtils.isEmptyTextOrNull(userProfileStr)) {
            mUserProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userProfileStr, UserProfileModel.class);
        }
    }

    /**
     * Maps a server error body to user feedback. The inline invalid-code state is set first, which
     * also dismisses the progress dialog. Then, in order: check-not-found shows its dialog,
     * invalid-code or droplet errors keep the inline error, closed or satisfied checks show the
     * already-paid alert, any other message is shown as is, and an empty message gets the generic
     * dialog.
     */
    private void errorHandling(String response) {

        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(response, ErrorModel.class);
        // Callbacks can arrive after the fragment is detached, and every branch below needs the
        // activity's resources.
        if (getActivity() == null) {
            return;
        }
        setErrorEnterPaymentCodeView(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code));
        if (errorModel == null || errorModel.getError() == null || getActivity() == null) {
            dismissProgressDialog();
            setErrorEnterPaymentCodeView(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code));
            CommonUtils.showServiceOffDialog(getActivity());
            return;
        }

        // A missing message becomes "", which skips the message tests and leaves the code tests to
        // decide.
        String message = errorModel.getError().getMessage() != null ? errorModel.getError().getMessage() : "";
        if (message.trim().equalsIgnoreCase(getResources().getString(R.string.check_not_found))) {
            dismissProgressDialog();
            CommonUtils.showErrorDialog(getContext(), "", getString(R.string.check_not_found_error), getString(R.string.ok), "");
        } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code)) ||
                errorModel.getError().getCode().equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_droplet_error))) {
            setErrorEnterPaymentCodeView(getActivity().getResources().getString(R.string.mobile_pay_invalid_payment_code));
        } else if (message.equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_check_already_closed)) ||
                errorModel.getError().getCode().equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_closed_check)) ||
                errorModel.getError().getCode().equalsIgnoreCase(getActivity().getResources().getString(R.string.mobile_pay_satisfy_error))) {
            dismissProgressDialog();
            MobilePayUtils.showPaymentCheckedAlert();
        } else if (!CommonUtils.isEmptyTextOrNull(message)) {
            // Every test lowercases the message, so "Closed" and "Paid" also match the
            // lowercase literals.
            if (message.toLowerCase().contains(getActivity().getResources().getString(R.string.mobile_pay_paid_message)) || message.toLowerCase().contains("Closed".toLowerCase())
                    || message.toLowerCase().contains("paid".toLowerCase())) {
                dismissProgressDialog();
                MobilePayUtils.showPaymentCheckedAlert();
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity(), message);
            }
        } else {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }


    }

    /**
     * Consumes a link-delivered code once: the last slash-separated segment is used as the code,
     * so "pay/1234567890" yields "1234567890". A trailing slash is dropped by split, and a value
     * of only slashes yields an empty array, leaving the code empty.
     */
    private void handleUniversalLinking() {
        Log.d(TAG, "handleUniversalLinking");
        String pcFromLink = PreferenceManager.PAYMENT_CODE_FROM_LINK.getStringValue(getActivity());
        if (!pcFromLink.isEmpty()) {
            String[] arrayString = pcFromLink.split("/");
            Log.d(TAG, "handleUniversalLinking : " + pcFromLink);
            String paymentCode = "";
            if (arrayString.length > 0) {
                paymentCode = arrayString[arrayString.length - 1];
                LOG.d(TAG, "Payment Code from Universal Link: " + paymentCode);
            }
            if (!CommonUtils.isEmptyTextOrNull(paymentCode)) {
                enterPaymentCode.setText(paymentCode);
                // The field is prefilled even when the site settings are missing, but submission
                // needs them.
                if (mSiteConfigModel != null) {
                    submitPaymentCode(paymentCode);
                }
            }

            // Cleared after handling so the same link is not submitted again on the next tab
            // resume.
            PreferenceManager.PAYMENT_CODE_FROM_LINK.setStringValue(getActivity(), null);
        }
    }

}
