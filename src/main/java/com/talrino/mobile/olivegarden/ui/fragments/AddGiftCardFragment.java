/*
 * Runs the add-gift-card screen: the user types a card number, and Save checks its balance through
 * GiftCardService, then either saves the card to the user's profile through ProfileService or
 * keeps it as a temporary card on the application. The balance response body is parsed as JSON,
 * and if that parse fails it is passed through CommonUtils.decryptMessage and parsed again; the
 * profile-save callback parses its response the same way. A FourDigitNumberFormattingTextWatcher
 * reports through onEnableChanged whether Save is enabled. A progress dialog is shown before each
 * request, and the result paths dismiss it, mostly through checkAndShowErrorMessage.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceReqModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardBalanceResModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.GiftCardService;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.FourDigitNumberFormattingTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.SoftInputAssist;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AddGiftCardFragment extends OGBaseTabFragment implements View.OnClickListener,
        ButtonEnableListener, SoftInputAssist.keyboardListener {
    /**
     * Log tag passed to every LOG call in this fragment.
     */
    private String TAG = "AddGiftCardFragment";
    private EditText giftCardNumberEditText;
    private TextView saveButton, giftCardNumberFieldErrorMessage;
    private ImageView giftCardNumberIconError;
    private SwitchCompat saveSwitch;
    private LinearLayout savedSection;
    /**
     * Argument key for the boolean that says the screen was opened from the payment flow.
     */
    private String CONSTANT_FROM_PAYMENT_FLOW = "FROMPAYMENTFLOW";
    ProfileService profileService;
    /**
     * Together with the login state, decides in onTabResumed whether the save-to-profile switch is
     * offered.
     */
    private boolean fromPayment = false;
    SoftInputAssist softInputAssist;
    /**
     * Page selection read from the arguments; with no arguments it stays empty and
     * setTalrinoTrackingState sends no state tracking.
     */
    private String strBundle = "";

    public AddGiftCardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Binds the views and sets the pan input mode. It then reads the arguments, records the
        // page state for analytics, and leaves Save disabled until the text watcher reports a
        // usable entry.
        View view = inflater.inflate(R.layout.fragment_add_gift_card, container, false);
        giftCardNumberEditText = view.findViewById(R.id.gift_card_number);
        giftCardNumberIconError = view.findViewById(R.id.gift_card_number_icon);
        giftCardNumberFieldErrorMessage = view.findViewById(R.id.gift_card_number_error_message);
        saveButton = view.findViewById(R.id.save_button);
        saveSwitch = view.findViewById(R.id.save_switch);
        savedSection = view.findViewById(R.id.save_card_section);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView giftCardNumberHeader = view.findViewById(R.id.gc_card_number);
        giftCardNumberHeader.setLayoutParams(params1);
        (getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
        // The helper reports keyboard visibility back through isKeyBoardOpen; onPause and
        // onDestroy forward the lifecycle to it.
        softInputAssist = new SoftInputAssist(getActivity(), this);
        // Paints the track colour for the switch's initial checked state; the listener set in
        // setListeners keeps it in step after that.
        CommonUtils.setSwitchTrackColor(saveSwitch.isChecked(), saveSwitch, getActivity());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            strBundle = bundle.getString("PAGESELECTION");
            fromPayment = bundle.getBoolean(CONSTANT_FROM_PAYMENT_FLOW);
        }
        setTalrinoTrackingState(strBundle);
        setListeners();
        setSaveButtonEnability(false);
        return view;
    }

    /**
     * Picks the analytics section from the page selection, case-insensitively: "payment" gives
     * order to go, "PAYMENT_SETTINGS" gives my account, and any other non-empty value gives mobile
     * pay. Every sent state carries the giftCardInititated flag.
     */
    private void setTalrinoTrackingState(final String bundlePageString) {

        HashMap<String, Object> stateMap = new HashMap<>();
        stateMap.put("talrino.og.payment.giftCardInititated", "1");
        if (!CommonUtils.isEmptyTextOrNull(bundlePageString)) {
            if (bundlePageString.equalsIgnoreCase("payment")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add gift card",
                        "order to go",
                        stateMap);
            } else if (bundlePageString.equalsIgnoreCase("PAYMENT_SETTINGS")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add gift card",
                        "my account",
                        stateMap);
            } else {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                        "payment|add gift card",
                        "mobile pay",
                        stateMap);
            }
        }
    }

    private void setListeners() {
        saveButton.setOnClickListener(this);
        // The watcher formats the typed number and calls back through ButtonEnableListener, which
        // is how Save becomes enabled.
        giftCardNumberEditText.addTextChangedListener(new FourDigitNumberFormattingTextWatcher(giftCardNumberEditText, this));
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                CommonUtils.setSwitchTrackColor(b, saveSwitch, getActivity());
            }
        });
    }

    /**
     * Sets the header and hides the footer on each tab resume. The save section is shown only when
     * the user is logged in and the screen came from payment. Otherwise the section is hidden and
     * the switch is forced on, so a logged-in user who did not come from payment always has the
     * card saved to the profile in giftCardSuccessResponse.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.mobile_pay_add_gc_text), false, true);
        hideFooterMenu();
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext()) && fromPayment) {
            savedSection.setVisibility(View.VISIBLE);
        } else {
            savedSection.setVisibility(View.GONE);
            saveSwitch.setChecked(true);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.save_button) {
            onTapSave();
        }
    }

    /**
     * Also called with false from onCreateView, so Save starts disabled.
     */
    public void setSaveButtonEnability(final boolean enableVal) {
        saveButton.setEnabled(enableVal);
    }

    /**
     * Reads the field, checks only that it is not empty, and strips dashes before the balance
     * check, so "1234-5678" is sent as "12345678".
     */
    private void onTapSave() {
        final String cardnumber = String.valueOf(giftCardNumberEditText.getText());
        if (validateCardNumber(cardnumber)) {
            checkGCBalanceForPaymentProcess(cardnumber.replace("-", ""));
        }
    }

    /**
     * Sends the stripped number with origin "US". On a successful, non-null body, the JSON goes to
     * giftCardSuccessResponse. A parse failure on both the plain and decrypted body, a non-success
     * response or a network failure shows the service-off dialog.
     */
    private void checkGCBalanceForPaymentProcess(final String cardNumber) {
        showLoadingProgressDialog(getActivity());
        final GiftCardBalanceReqModel model = new GiftCardBalanceReqModel();
        model.setGiftCardNumber(cardNumber);
        model.setOrigin("US");
        try {
            GiftCardService.getInstance().checkGiftCardBalance(getActivity(), model,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(final Call<String> call, final Response<String> response) {
                            // The callback can arrive after the fragment is detached; returning
                            // here keeps it from touching a missing activity or dialog.
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            LOG.d(TAG, "ON_SUCCESS");
                            LOG.d(TAG, "" + response.code());
                            LOG.e(TAG, response.raw().toString());

                            if (response.isSuccessful() && response.body() != null) {
                                LOG.e(TAG, "200 - SUCCESS");
                                JSONObject jsonObject;
                                try {
                                    // A body that is not plain JSON is handed to decryptMessage,
                                    // and only the decrypted text is parsed a second time.
                                    jsonObject = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: ", e);
                                    try {
                                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                                    } catch (Exception ex) {
                                        LOG.e(TAG, "Error: ", ex);
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getActivity());
                                        return;
                                    }
                                }
                                LOG.d(TAG, "Response: " + jsonObject.toString());
                                giftCardSuccessResponse(jsonObject);
                            } else {
                                LOG.e(TAG, "Error getting gift card balance");
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        }

                        @Override
                        public void onFailure(final Call<String> call, final Throwable t) {
                            LOG.e(TAG, "ON_FAILURE: ", t);
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    });
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
        }
    }

    /**
     * Maps the JSON onto GiftCardBalanceResModel with Gson. If the model is invalid, the inline
     * invalid-card error is shown. If it is valid with a balance of 0.0 or less, a no-balance
     * error is tracked and shown in a dialog. A positive balance, such as 25.0, continues to
     * saving or storing the card.
     */
    private void giftCardSuccessResponse(final JSONObject jsonObject) {

        final Gson gson = new Gson();
        final GiftCardBalanceResModel balanceModel = gson.fromJson(jsonObject.toString(), GiftCardBalanceResModel.class);
        if (balanceModel.isValid()) {
            final float balance = balanceModel.getBalance();
            if (balance > 0) {
                dismissProgressDialog();
                // The profile save runs asynchronously, and the apply-gift-card action is tracked
                // right away rather than when the save completes.
                if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext()) && saveSwitch.isChecked()) {
                    callAddGiftCardService(giftCardNumberEditText.getText().toString(), balance);
                    applyGiftCardAction();
                } else {
                    // A guest, or a logged-in user with the switch off, gets a temporary card that
                    // holds the number as typed, dashes included, plus the checked balance. It is
                    // handed to the application with a flag that is true when not logged in, and
                    // the screen is popped.
                    final GiftCardListModel giftCardList = new GiftCardListModel();
                    giftCardList.setCountry("US");
                    giftCardList.setGiftCardBalance(balance);
                    giftCardList.setGiftCardNumber(giftCardNumberEditText.getText().toString());
                    giftCardList.setGiftCardName(getString(R.string.gift_card));
                    OliveGardenApplication.getInstance().setTemporaryGiftCard(giftCardList, !isUserLoggedIn(),
                            getActivity());
                    getTabFragmentManager().popFragmentInCurrentTab();
                    applyGiftCardAction();
                }
            } else {
                errorTrackAction(getActivity().getString(R.string.giftcard_no_balance_error_message),
                        getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message));
                checkAndShowErrorMessage(getActivity().getResources().getString(R.string.giftcard_try_another_card_error_message),
                        getActivity().getString(R.string.giftcard_no_balance_error_message));
                dismissProgressDialog();
            }
        } else {
            dismissProgressDialog();
            showInlineErrorInvalidCard();
        }
    }

    /**
     * Builds the profile request with the dashes stripped, the stored user id and origin "US", and
     * sends it with giftResponseCallBack. A BaseException raised while starting the call shows the
     * saving-error dialog, which also dismisses the progress dialog.
     */
    private void callAddGiftCardService(final String cardNumber, final float balance) {
        profileService = ProfileService.getInstance();
        final GiftCardListModel body = new GiftCardListModel();
        body.setGiftCardName(getString(R.string.gift_card));
        body.setCountry("US");
        body.setGiftCardNumber(cardNumber.replace("-", ""));
        body.setGiftCardBalance(balance);
        body.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
        try {
            showLoadingProgressDialog(getActivity());
            LOG.e(TAG, "giftcard_profile_req");
            profileService.addGiftCard(getContext(), body, giftResponseCallBack);
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            checkAndShowErrorMessage(getString(R.string.profile_giftcard_saving_error), null);
        }
    }

    /**
     * Handles the profile-save response only while the fragment is attached. A 200 body is parsed
     * as JSON, with the decrypted fallback if that fails; any other code shows the saving error.
     */
    private RetrofitCallBack<String> giftResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(final Call<String> call, final Response<String> response) {
            if (getActivity() != null && isAdded()) {
                if (response.code() == 200) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body());
                        dismissProgressDialog();
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                    getActivity()));
                        } catch (Exception ex) {
                            LOG.e(TAG, "Error: ", ex);
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                    }
                    // Null here means both the plain and the decrypted parse failed.
                    if (jsonObject == null) {
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_giftcard_saving_error), null);
                        return;
                    }
                    try {
                        // The server's error message is compared case-insensitively: the
                        // balance-check text gets the no-balance dialog, text equal to the
                        // invalid-number resource (after trim) gets the inline error, and anything
                        // else is shown as it is.
                        if (jsonObject.has("error")) {
                            dismissProgressDialog();
                            final JSONObject errorJsonObject = jsonObject.getJSONObject("error");
                            final String message = errorJsonObject.optString("message");
                            if ("There was an error checking Gift Card Balance. Please try after sometime."
                                    .equalsIgnoreCase(message)) {
                                checkAndShowErrorMessage(getActivity().getResources()
                                        .getString(R.string.giftcard_try_another_card_error_message), getActivity()
                                        .getString(R.string.giftcard_no_balance_error_message));
                            } else if (getActivity().getResources()
                                    .getString(R.string.invalid_giftnumber_error_message).equalsIgnoreCase(message.trim())) {
                                showInlineErrorInvalidCard();
                            } else {
                                // optString yields "" when "message" is absent; with the null
                                // title this goes to the message-only dialog.
                                checkAndShowErrorMessage(errorJsonObject.optString("message"), null);
                            }
                        } else if (jsonObject.has("userId")) {
                            applyTrackAction();
                            PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                            dismissProgressDialog();
                            getTabFragmentManager().popFragmentInCurrentTab();
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error), null);
                    }

                } else {
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error), null);
                }
            }
        }

        @Override
        public void onFailure(final Call<String> call, final Throwable t) {
            // Also requires a context, because the dialog is built from getContext().
            if (getActivity() != null && isAdded() && getContext() != null) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        // Sends the same keys as applyGiftCardAction, under the same page name.
        private void applyTrackAction() {
            HashMap<String, Object> trackMap = new HashMap<>();
            trackMap.put("talrino.og.traffic.pagename", "payment|add gift card");
            trackMap.put("talrino.og.traffic.linkName", "apply gift card");
            trackMap.put("talrino.og.traffic.linkClick", "1");
            trackMap.put("talrino.og.payment.giftCardSuccess", "1");
            TalrinoAnalyticUtils.setActionAnalyticWithParam("payment|add gift card", trackMap);
        }
    };

    /**
     * Picks the dialog form: a null message gets the generic service-off dialog, an empty title or
     * message gets a message-only dialog, and both present gets message and title. Every branch
     * dismisses the progress dialog, so callers need not do it.
     */
    private void checkAndShowErrorMessage(final String message, final String title) {
        if (message == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else if (CommonUtils.isEmptyTextOrNull(title) || CommonUtils.isEmptyTextOrNull(message)) {
            CommonUtils.showServiceOffDialog(getActivity(), message);
            dismissProgressDialog();
        } else {
            CommonUtils.showServiceOffDialog(getActivity(), message, title);
            dismissProgressDialog();
        }
    }

    /**
     * Method is used to display the error message if api return an invalid gift card number
     *
     */
    private void showInlineErrorInvalidCard() {
        // The icon and message stay visible until the next validateCardNumber pass hides them.
        giftCardNumberIconError.setVisibility(View.VISIBLE);
        giftCardNumberFieldErrorMessage.setText(R.string.invalid_giftnumber_error_message);
        giftCardNumberFieldErrorMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Checks only for empty or null text; format is left to the text watcher and the server.
     * Passing also clears an inline error left from an earlier attempt.
     */
    private boolean validateCardNumber(final String gCnumber) {
        if (CommonUtils.isEmptyTextOrNull(gCnumber)) {
            giftCardNumberIconError.setVisibility(View.VISIBLE);
            giftCardNumberFieldErrorMessage.setText(R.string.invalid_card_number_error_message);
            giftCardNumberFieldErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else {
            giftCardNumberFieldErrorMessage.setVisibility(View.GONE);
            giftCardNumberIconError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Called by the text watcher whenever its judgement of the entry changes.
     */
    @Override
    public void onEnableChanged(final boolean isEnable) {
        setSaveButtonEnability(isEnable);
    }

    @Override
    public void onResume() {
        // The activity window is shared, so the pan mode is set again on every resume.
        super.onResume();
        (getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the keyboard helper can pause its tracking with the fragment.
        softInputAssist.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softInputAssist.onDestroy();
    }

    @Override
    public void isKeyBoardOpen(final boolean isOpen) {
        // Stores the keyboard state in the field inherited from the base fragment.
        isKeyBoardOpen = isOpen;
    }

    /**
     * errorType is sent as the modal name and errorMessage as the error text; the no-balance path
     * passes the no-balance title and the try-another-card message.
     */
    private void errorTrackAction(final String errorType, final String errorMessage) {
        final HashMap<String, Object> errorEvar = new HashMap<>();
        errorEvar.put("talrino.og.traffic.pagename", "payment|add gift card");
        errorEvar.put("talrino.og.traffic.linkName", "add to cart");
        errorEvar.put("talrino.og.traffic.linkClick", "1");
        errorEvar.put("talrino.og.erroroccured", "1");
        errorEvar.put("talrino.og.modal.modalname", errorType);
        errorEvar.put("talrino.og.error", errorMessage);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("payment|add gift card", errorEvar);
    }

    /**
     * Records a gift-card success under the apply-gift-card link name for both the profile and the
     * temporary-card paths.
     */
    private void applyGiftCardAction() {
        HashMap<String, Object> applyGiftCardEvar = new HashMap<>();
        applyGiftCardEvar.put("talrino.og.traffic.pagename", "payment|add gift card");
        applyGiftCardEvar.put("talrino.og.traffic.linkName", "apply gift card");
        applyGiftCardEvar.put("talrino.og.traffic.linkClick", "1");
        applyGiftCardEvar.put("talrino.og.payment.giftCardSuccess", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("payment|add gift card", applyGiftCardEvar);
    }
}
