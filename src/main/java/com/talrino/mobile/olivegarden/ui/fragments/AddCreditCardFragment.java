/*
 * Collects a new payment card from a form, either typed in or scanned with card.io, checks it,
 * gets a token for it from a payment gateway, and then either saves it to the signed-in user's
 * profile or keeps it as a temporary card for the current order. Text watchers and checkbox
 * listeners call setButtonEnability so the save button tracks the required fields. Tapping save
 * runs the field validators and, if they pass, getSessionTokenForAddingCC, which uses one of two
 * token paths: a security token then payeezyServiceCall, or a session token then corsServiceCall.
 * Both paths end in callCardWebservice, which picks a profile update or a temporary card. Token
 * failures go to checkMobilePayPaymentCode, which in the Mobile Pay flow can lead to a charge-back
 * screen. Results reach the target fragment through onActivityResult, and then the fragment pops
 * itself from its tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Card;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardUserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorpResponse;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorsAccount;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CorsModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StateModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StatesListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Transaction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.mobilepay.MobilePayPaymentServices;
import com.talrino.mobile.olivegarden.network.model.LockCheckRequestModel;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.CreditCardUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.MobilePayUtils;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.CreditCardExpiryDateTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.CreditCardNumberTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;
import com.talrino.mobile.olivegarden.utils.ui.SoftInputAssist;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Tab fragment that is also the ButtonEnableListener for the card number and expiry text watchers
 * and the keyboard listener for SoftInputAssist, so both can call back into it.
 */
public class AddCreditCardFragment extends OGBaseTabFragment implements View.OnClickListener,
        ButtonEnableListener, SoftInputAssist.keyboardListener {

    /**
     * Argument key for whether the header shows a back button; onTabResumed reads the stored flag
     * to choose the header layout.
     */
    private static final String CONSTANT_ENABLEBACKBUTTON = "enableBackButton";
    /**
     * Argument key that marks the order-payment flow. That flow hides the default and
     * acknowledgement sections, starts with the save switch off, and hands the new card's token
     * back to the target fragment.
     */
    private static final String CONSTANT_FROMPAYMENTFLOW = "FROMPAYMENTFLOW";
    /**
     * Built once in a static initializer from getValidPattern. validateCardNumber compiles it
     * against the number after dashes and spaces are removed.
     */
    private static final String VALID_CREDIT_CARD_NUMBER_PATTERN = getValidPattern(
            ValidationUtils.Type.CREDIT_CARD_NUMBER);
    /**
     * Request code passed to startActivityForResult for the card.io scanner; onActivityResult only
     * reads scan extras when this code comes back.
     */
    private static final int REQUEST_SCAN = 100;

    private String TAG = "AddCreditCardFragment";
    private TextView saveButton;
    private CheckBox saveSwitch;
    private SwitchCompat defaultSwitch;
    private ImageView imgScanYourCard, nameIconError, creditCardNumberIconError, expiryDateIconError, cvvIconError;
    private ImageView postalCodeIconError, addressLine1IconError, cityIconError;
    private EditText nameEditText, creditCardNumberEditText, expiryDateEditText, cvvEditText, postalCodeEditText;
    private EditText addressLine1EditText, addressLine2EditText, cityEditText;
    /**
     * Card brand in upper case. A scan sets it, callAddCardWebservice sets it before it builds the
     * request, and addTemporaryCardInList sets it from the number's prefix. An empty value means
     * no brand has been chosen yet.
     */
    private String cardType = "";
    private boolean enableBackButton = false;
    private boolean fromPayment = false;
    /**
     * Whether the user is signed in. It is read in onCreate and again in every onTabResumed, so a
     * sign-in that happens while this screen is in the back stack is seen when the tab comes back.
     */
    private boolean isLogin;
    private LinearLayout llCardMandate, llFullAVSFlow;
    private boolean isDefault = true;
    /**
     * Last session-token response from the non-RSA path; it supplies the correlation ID, session
     * token and customer ID headers for the CORS call.
     */
    private SessionTokenModel mSessionTokenModel;
    /**
     * Correlation ID from the session token. It goes with the result to the target fragment and
     * onto a temporary card, so later payment steps can link back to this tokenization.
     */
    private String dfpSessionId;
    private TextView nameFieldErrorMessage;
    private TextView creditCardNumberFieldErrorMessage;
    private TextView expiryDateFieldErrorMessage;
    private TextView cvvFieldErrorMessage;
    private TextView postalCodeFieldErrorMessage;
    private TextView addressLine1FieldErrorMessage;
    private TextView cityFieldErrorMessage;
    private RelativeLayout llDefaultSection;
    private boolean mIsFromMobilePay;
    private String mPaymentCode;
    /**
     * Arguments key "PAGESELECTION" that tells the analytics calls which flow opened this screen;
     * an empty value sends no screen-state tracking at all.
     */
    private String pageSelectionBundle = "";
    private Spinner spinnerState, spinnerCountry;
    /**
     * Order matters: zipCodeGeoCoder selects index 0 for a US result and index 1 for a Canadian
     * one, so these positions must stay in step with those calls.
     */
    private String[] countries = new String[]{"US", "CA"};
    /**
     * US states read from a bundled JSON file, with a placeholder row inserted at index 0. The
     * same list object is reused each time the country switches back to US.
     */
    private List<StateModel> usaStateModelList = new ArrayList<>();
    private ArrayAdapter<StateModel> spinnerStatesArrayAdapter;
    /**
     * state holds the code (or placeholder text) of the row the state spinner last drew, and is
     * written as a side effect of the adapter's getView. googleState holds the admin-area name
     * from the last geocode, so the state can be reselected after the country spinner rebuilds the
     * state list.
     */
    private String state = "", googleState = "";
    private TextView cardMandateTextView;

    private CheckBox checkboxCardMandate;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here as well as in onTabResumed because setListener and
        // showCardAcknowledgementLayout use it during onViewCreated, before the tab first resumes.
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_credit_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the screen acts as the profile flow: no back button, not from payment,
        // not from Mobile Pay, and no page selection for tracking.
        if (bundle != null) {
            enableBackButton = bundle.getBoolean(CONSTANT_ENABLEBACKBUTTON);
            pageSelectionBundle = bundle.getString("PAGESELECTION");
            fromPayment = bundle.getBoolean(CONSTANT_FROMPAYMENTFLOW);
            //MobilePay handling
            mIsFromMobilePay = getArguments().getBoolean("keys.IS_FROM_MOBILE_PAY");
            mPaymentCode = getArguments().getString("keys.MOBILE_PAY_PAYMENT_CODE");
        }
        // Must run before initView, because initView fills the state spinner from
        // usaStateModelList right away; if the order were reversed, the first adapter would be
        // built from an empty list.
        loadUsaModels();
        initView(view);
        cardType = "";
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Comes after initView because every listener attaches to views found there. It also sets
        // the save switch's starting checked state, which setButtonEnability then reads.
        setListener();
        setButtonEnability();
        setTalrinoTrackingState(pageSelectionBundle);
        // Created last, once the views exist; onResume, onPause and onDestroy all forward to this
        // helper, so it has to exist before the first onResume.
        softInputAssist = new SoftInputAssist(getActivity(), this);
    }

    /**
     * Returns false outside the Mobile Pay flow or when no payment code was given. Otherwise it
     * first records this failure against the code in the local store and then asks whether the
     * code is now blocked, so every call counts as one more failed attempt.
     */
    private boolean isPaymentCodeBlocked(String paymentCode) {
        boolean isPymentCodeBlocked = false;
        if (mIsFromMobilePay && paymentCode != null) {
            MobilePayUtils.setErrorMobilePayToDatabase(getActivity(), paymentCode);
            isPymentCodeBlocked = MobilePayUtils.isPaymentCodeBlocked(getActivity(), paymentCode);
        }
        return isPymentCodeBlocked;
    }

    private void initView(View view) {
        llFullAVSFlow = view.findViewById(R.id.full_avs_flow);
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            llFullAVSFlow.setVisibility(View.VISIBLE);
        } else {
            llFullAVSFlow.setVisibility(View.GONE);
        }
        nameFieldErrorMessage = view.findViewById(R.id.name_on_card_error_message);
        creditCardNumberFieldErrorMessage = view.findViewById(R.id.credit_card_number_error_message);
        expiryDateFieldErrorMessage = view.findViewById(R.id.exp_date_error_message);
        cvvFieldErrorMessage = view.findViewById(R.id.cvv_error_message);
        postalCodeFieldErrorMessage = view.findViewById(R.id.zip_postal_code_error_message);
        addressLine1FieldErrorMessage = view.findViewById(R.id.address_1_error_message);
        cityFieldErrorMessage = view.findViewById(R.id.city_error_message);

        nameEditText = view.findViewById(R.id.name_on_card);
        creditCardNumberEditText = view.findViewById(R.id.credit_card_number);
        expiryDateEditText = view.findViewById(R.id.exp_date);
        cvvEditText = view.findViewById(R.id.cvv);
        postalCodeEditText = view.findViewById(R.id.zip_postal_code);
        addressLine1EditText = view.findViewById(R.id.address_1);
        addressLine2EditText = view.findViewById(R.id.address_2);
        cityEditText = view.findViewById(R.id.city);
        nameIconError = view.findViewById(R.id.name_on_card_icon);
        imgScanYourCard = view.findViewById(R.id.img_scan_card);
        creditCardNumberIconError = view.findViewById(R.id.credit_card_number_icon);
        expiryDateIconError = view.findViewById(R.id.exp_date_icon);
        cvvIconError = view.findViewById(R.id.cvv_icon);
        postalCodeIconError = view.findViewById(R.id.zip_postal_code_icon);
        addressLine1IconError = view.findViewById(R.id.address_1_icon);
        cityIconError = view.findViewById(R.id.city_icon);
        ImageView cvvTooltipIcon = view.findViewById(R.id.cvv_tooltip);
        cvvTooltipIcon.setOnClickListener(this);
        spinnerState = view.findViewById(R.id.spinner_state);
        // Fills the state spinner before the country spinner has an adapter, so the form opens
        // with US states to match the default country at index 0.
        loadStateSpinner(usaStateModelList);
        spinnerCountry = view.findViewById(R.id.spinner_country);
        // Country spinner backed directly by the countries array; its selected item's text goes
        // into billing addresses as the country value.
        ArrayAdapter adapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item, countries);
        spinnerCountry.setAdapter(adapter);
        saveButton = view.findViewById(R.id.save_button);
        saveSwitch = view.findViewById(R.id.save_switch);
        defaultSwitch = view.findViewById(R.id.default_switch);
        llDefaultSection = view.findViewById(R.id.default_section);
        llCardMandate = view.findViewById(R.id.add_card_acknowledgement_layout);
        cardMandateTextView = view.findViewById(R.id.card_acknowledgement_text);
        checkboxCardMandate = view.findViewById(R.id.add_card_acknowledgement_checkbox);


        imgScanYourCard.setContentDescription(getString(R.string.scan_cc_content_description));
        nameEditText.setContentDescription(getString(R.string.name_on_card_content_description));
        creditCardNumberEditText.setContentDescription(getString(R.string.cc_required_content_description));
        expiryDateEditText.setContentDescription(getString(R.string.cc_expriration_content_description));
        cvvEditText.setContentDescription(getString(R.string.cvv_required_content_description));
        cvvTooltipIcon.setContentDescription(getString(R.string.cvv_tooltip_content_description));
        addressLine1EditText.setContentDescription(getString(R.string.cc_addr_line_one_content_description));
        addressLine2EditText.setContentDescription(getString(R.string.cc_addr_line_two_content_description));
        postalCodeEditText.setContentDescription(getString(R.string.zipcode_cc_content_description));
        cityEditText.setContentDescription(getString(R.string.city_cc_content_description));
        saveSwitch.setContentDescription(getString(R.string.cc_save_toogle_content_description));
        defaultSwitch.setContentDescription(getString(R.string.cc_default_content_description));
    }

    private void setListener() {
        saveButton.setOnClickListener(this);
        // These watchers format their fields and call back through onEnableChanged, which leads to
        // setButtonEnability, so the save button reacts to card number and expiry edits too.
        creditCardNumberEditText.addTextChangedListener(new CreditCardNumberTextWatcher(creditCardNumberEditText,this));
        expiryDateEditText.addTextChangedListener(new CreditCardExpiryDateTextWatcher(expiryDateEditText,this));
        imgScanYourCard.setOnClickListener(this);

        // The CVV, postal code and name watchers only recheck the save button after each edit; the
        // values are checked in full only when save is tapped.
        cvvEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnability();
            }
        });
        postalCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (CommonUtils.isFullAVSEnabled(getContext())) {
                    // Digits-only input is looked up once it reaches five characters. Any other
                    // input, such as a postal code with letters, waits for six. For example,
                    // "12345" triggers a lookup on its fifth digit and fills city, country and
                    // state from the result.
                    if (s.toString().matches("[0-9]+")) {

                        if (s.length() >= 5) {
                            zipCodeGeoCoder(s.toString());
                        }

                    } else {
                        if (s.length() >= 6) {
                            zipCodeGeoCoder(s.toString());
                        }

                    }

                }
                setButtonEnability();
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonEnability();
            }
        });

        // Ticking the acknowledgement box rechecks the save button, because the non-payment flow
        // can require it before saving.
        checkboxCardMandate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setButtonEnability();
            }
        });

        defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonUtils.setSwitchTrackColor(isChecked, defaultSwitch, getActivity());
            }
        });

        // With the acknowledgement rule on, turning save off also clears the acknowledgement box;
        // the button state is then recomputed either way.
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
                    showCardAcknowledgementLayout(isChecked);
                }
                setButtonEnability();
            }
        });

        // Saving defaults to off when a card is added during payment and on when it is added from
        // account settings. onTabResumed can still force it back on, for example for guests.
        if (fromPayment) {
            saveSwitch.setChecked(false);
        } else {
            saveSwitch.setChecked(true);

        }

        // Applies the acknowledgement visibility for the starting switch state, because setChecked
        // above may not fire the listener if the state did not change.
        if (CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
            showCardAcknowledgementLayout(saveSwitch.isChecked());
        }


        CommonUtils.setSwitchTrackColor(defaultSwitch.isChecked(), defaultSwitch, getActivity());

        cvvEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (llFullAVSFlow.getVisibility() == View.VISIBLE) {
                        addressLine1EditText.requestFocus();
                    } else {
                        postalCodeEditText.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the country rebuilds the state adapter with that country's list, which
                // resets the state selection to the placeholder row.
                if (spinnerCountry.getItemAtPosition(position).toString().
                        equals(getString(R.string.canada_code))) {
                    loadStateSpinner(loadCanadaModels(false));
                } else if (spinnerCountry.getItemAtPosition(position).toString().
                        equals(getString(R.string.usa_code))) {
                    loadStateSpinner(usaStateModelList);
                }
                // After the rebuild, the state the geocoder last reported is reselected by
                // matching its full name, ignoring case, against each row's state name. This is
                // needed because zipCodeGeoCoder changes the country, and that runs this listener
                // after the geocoder has already set the state.
                if (!CommonUtils.isEmptyTextOrNull(googleState) && spinnerStatesArrayAdapter != null) {
                    for (int i = 0; i < spinnerStatesArrayAdapter.getCount(); i++) {
                        StateModel stateModel = spinnerStatesArrayAdapter.getItem(i);

                        if (stateModel != null) {
                            if (googleState.equalsIgnoreCase(stateModel.getState())) {
                                spinnerState.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The acknowledgement text only shows when save is on, the card is added during payment and
     * the user is signed in. Turning save off hides it and clears the checkbox, which in turn
     * recomputes the save button.
     */
    private void showCardAcknowledgementLayout(boolean isChecked) {
        if (isChecked) {
            if (fromPayment) {
                if (isLogin) {
                    cardMandateTextView.setVisibility(View.VISIBLE);
                } else {
                    cardMandateTextView.setVisibility(View.GONE);
                }
            } else {
                cardMandateTextView.setVisibility(View.GONE);
            }
        } else {

            cardMandateTextView.setVisibility(View.GONE);
            checkboxCardMandate.setChecked(false);
        }
    }

    /**
     * Sets the alpha of the default-card section; the double is cast to float because
     * View.setAlpha takes a float.
     */
    private void greyOut(double alpha) {
        llDefaultSection.setAlpha((float) alpha);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Reloaded on every resume so the visibility rules below and the save or temporary choice
        // in callCardWebservice use the current sign-in state.
        isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getContext());
        // The four flags passed to setHeaderContent differ by flow: with a back button the last
        // two are true,false and without one they are false,true.
        if (enableBackButton) {
            setHeaderContent(true, getString(R.string.add_credit_card), true, false);
        } else {
            setHeaderContent(true, getString(R.string.add_credit_card), false, true);
        }

        if (isLogin) {
            llDefaultSection.setVisibility(View.VISIBLE);
            llCardMandate.setVisibility(View.VISIBLE);

        } else {
            llDefaultSection.setVisibility(View.INVISIBLE);
            llCardMandate.setVisibility(View.GONE);
        }

        // This block runs after the sign-in block, so the flow alone sets the final visibility of
        // the default and acknowledgement sections: both are gone in payment and visible
        // otherwise.
        if (fromPayment) {
            llDefaultSection.setVisibility(View.GONE);
            llCardMandate.setVisibility(View.GONE);
        } else {
            llDefaultSection.setVisibility(View.VISIBLE);
            llCardMandate.setVisibility(View.VISIBLE);
        }
        // The save switch is only offered to a signed-in user during payment. In every other case
        // it is hidden and forced on, so callCardWebservice then depends only on isLogin:
        // signed-in users get a profile save and guests a temporary card.
        if (isLogin && fromPayment) {
            saveSwitch.setVisibility(View.VISIBLE);


        } else {
            saveSwitch.setVisibility(View.GONE);
            saveSwitch.setChecked(true);

        }

        hideFooterMenu();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:

                // The analytics action is sent before validation, so it is recorded even when a
                // field fails and no request is made.
                addCreditCardAnalyticTrackAction(getResources().getString(R.string.save));


                onTapSaveCardButton();
                break;
            case R.id.img_scan_card:

                onScanPress(view);
                break;

            case R.id.cvv_tooltip:
                // Shows the CVV help layout as a white popover attached to the tooltip icon.
                // Tapping outside it closes it, and the left and right margins come from dimension
                // resources.
                new EasyDialog(getActivity())
                            .setLayoutResourceId(R.layout.layout_tip_cvv)
                            .setBackgroundColor(Color.WHITE)
                            .setLocationByAttachedView(view)
                            .setGravity(1)
                            .setTouchOutsideDismiss(true)
                            .setMatchParent(false)
                            .setMarginLeftAndRight((int) getResources().getDimension(R.dimen.dp70), (int) getResources()
                                    .getDimension(R.dimen.dp10))
                            .setOutsideColor(Color.parseColor("#0D1E1E1E"))
                            .show();
        }
    }

    /**
     * Only checks that name, card number, CVV, expiry and postal code are non-empty, not that
     * their format is right; onTapSaveCardButton does the format checks. The address fields are
     * not part of this check.
     */
    public void setButtonEnability() {

        String name = String.valueOf(nameEditText.getText());
        String cardNumberVal = String.valueOf(creditCardNumberEditText.getText());
        String cvv = String.valueOf(cvvEditText.getText());
        String expDate = String.valueOf(expiryDateEditText.getText());
        String zipCode = String.valueOf(postalCodeEditText.getText());
        boolean canSave = false;
        boolean isNameEmpty = CommonUtils.isEmptyTextOrNull(name);
        boolean isCardNumberEmpty = CommonUtils.isEmptyTextOrNull(cardNumberVal);
        boolean isCvvEmpty = CommonUtils.isEmptyTextOrNull(cvv);
        boolean isExpDateEmpty = CommonUtils.isEmptyTextOrNull(expDate);
        boolean isZipCodeEmpty = CommonUtils.isEmptyTextOrNull(zipCode);


        if (!isNameEmpty && !isCardNumberEmpty && !isCvvEmpty && !isExpDateEmpty && !isZipCodeEmpty) {
            canSave = true;
        }
        // Outside the payment flow, a signed-in user saving with the acknowledgement rule on must
        // also tick the acknowledgement box; in every other case the empty-field check alone
        // decides.
        if (!fromPayment) {
            boolean isAcknowledgementMandate=isLogin && CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()) && saveSwitch.isChecked();
            canSave = isAcknowledgementMandate ? canSave && checkboxCardMandate.isChecked() : canSave;
        }
        saveButton.setEnabled(canSave);
    }

    public void onScanPress(View v) {
        setScanCreditCardTrackingState(pageSelectionBundle);
        // The extras ask card.io to require and scan the expiry date, skip manual entry and
        // confirmation, hide its logo, keep the app theme and return the card image, so a scan
        // comes back with no extra user steps.
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);

        startActivityForResult(scanIntent, REQUEST_SCAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // check for a scan result
        if (requestCode == REQUEST_SCAN && intent != null) {
            if (intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {

                CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                if (scanResult != null) {

                    // Stores the brand card.io found so the typed-in number does not need to be
                    // parsed for it.
                    cardType = scanResult.getCardType().name.toUpperCase();
                    // The expiry is only filled in when both parts were read. It is written as
                    // month/yy using the last two digits of the year; for example, month 11 and
                    // year 2027 give "11/27".
                    if (scanResult.expiryMonth != 0 && scanResult.expiryYear != 0) {
                        String yearString = "" + scanResult.expiryYear;
                        yearString = yearString.substring(2, yearString.length());
                        String expDate = scanResult.expiryMonth + "/" + yearString;
                        expiryDateEditText.setText(expDate);
                    }
                    cvvEditText.setText(scanResult.cvv);
                    nameEditText.setText(scanResult.cardholderName);
                    creditCardNumberEditText.setText(scanResult.cardNumber);
                    postalCodeEditText.setText(scanResult.postalCode);
                }
            }
        }

        // The captured image is shown in place of the scan icon. This runs for every result, not
        // only a scan result, and does nothing when no image is returned.
        final Bitmap cardImage = CardIOActivity.getCapturedCardImage(intent);
        if (cardImage != null) {
            imgScanYourCard.setImageBitmap(cardImage);
        }
    }


    private void onTapSaveCardButton() {

        String name = String.valueOf(nameEditText.getText());
        String cardNumberVal = String.valueOf(creditCardNumberEditText.getText());
        String cvv = String.valueOf(cvvEditText.getText());
        String expDate = String.valueOf(expiryDateEditText.getText());
        String zipCode = String.valueOf(postalCodeEditText.getText());
        String addressline1 = String.valueOf(addressLine1EditText.getText());
        String city = String.valueOf(cityEditText.getText());
        // The brand is worked out from the typed number so the CVV check knows whether an AMEX
        // length rule applies.
        CardType ctype = CardType.fromCardNumber(cardNumberVal);
        String cardTypeAMEX = ctype.name.toUpperCase();


        // All validators run before their results are combined, so every field shows its error
        // state at once instead of stopping at the first one that fails.
        boolean isNameValidate = validateName(name);
        boolean isCCNoValidate = validateCardNumber(cardNumberVal);
        boolean isExpDateValidate = validateExpiryDate(expDate);
        boolean isCVVValidate = validateCVV(cvv, cardTypeAMEX);
        boolean isPostalCodeVaildate = validateZipCode(zipCode);
        boolean isAddressLine1Validate = validateAddress(addressline1);
        boolean isCityValidate = validateCity(city);
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            if (isNameValidate && isCCNoValidate && isExpDateValidate && isCVVValidate
                    && isPostalCodeVaildate && isAddressLine1Validate && isCityValidate) {
                try {
                    // Token errors thrown while setting up the request are only logged; callback
                    // failures are handled inside getSessionTokenForAddingCC.
                    getSessionTokenForAddingCC();
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        } else if (isNameValidate && isCCNoValidate && isExpDateValidate && isCVVValidate && isPostalCodeVaildate) {
            try {
                getSessionTokenForAddingCC();
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        }


    }

    /**
     * Sends the tokenized card to the profile service as an "add" transaction. It needs the stored
     * profile JSON; with none, it shows the service-off dialog and sends nothing. The cardType
     * passed in comes from the Payeezy response, or null from the CORS path.
     */
    private void callAddCardWebservice(String tokenId, @Nullable String cardType) {
        AccountService accountService = AccountService.getInstance();
        String jsonData = PreferenceManager.USER_PROFILE.getStringValue(getActivity());

        if (!TextUtils.isEmpty(jsonData)) {
            CreditDebitCardDetails accountModel;
            // The signed-in user's email, if the stored profile has one, goes into the request; a
            // missing email is sent as an empty string.
            UserInfoModel userProfile = CommonUtils.convertJsonToClass(jsonData, UserProfileModel.class).getUserInfo();
            accountModel = new CreditDebitCardDetails();
            accountModel.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));
            if (userProfile != null) {
                CardUserInfo cardUserInfo = new CardUserInfo();
                cardUserInfo.setEmail(userProfile.getEmail() != null ? userProfile.getEmail() : "");
                accountModel.setUserInfo(cardUserInfo);


            }
            String name = String.valueOf(nameEditText.getText());
            String cardNumberVal = String.valueOf(creditCardNumberEditText.getText()).replace("-", "");
            String expDate = String.valueOf(expiryDateEditText.getText());
            String zipCode = String.valueOf(postalCodeEditText.getText());

            String expirationMonth, expirationYear;
            //Transaction Details
            Transaction transactionDetail = new Transaction();
            transactionDetail.setAction("add");
            // Brand order: the gateway's value if it gave one, else the brand from the number's
            // prefix, else "VISA" when the prefix gives "UNKNOWN".
            if (TextUtils.isEmpty(cardType)) {
                cardType = CardType.fromCardNumber(cardNumberVal).name.toUpperCase();
                if (!TextUtils.isEmpty(cardType) && !"UNKNOWN".equalsIgnoreCase(cardType)) {
                    this.cardType = cardType;
                } else {
                    //If none cardType is captured
                    this.cardType = "VISA";
                }
            } else {
                this.cardType = cardType;
            }
            // Tells the server which client flow added the card: the order-payment flow or the
            // profile screen.
            String handleLibraryCardType = this.fromPayment ? "app-togo-newcard"
                    : "app-profile-addcard";
            transactionDetail.setCardType(this.cardType);
            transactionDetail.setDefault(defaultSwitch.isChecked());
            transactionDetail.setNameOnCard(name.trim());
            transactionDetail.setAcceptClientType(handleLibraryCardType);

            // The accepted flag is the text "true" or "false" from the acknowledgement config, not
            // whether the user ticked the box.
            String acknowledgementFlag = String.valueOf(CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity()));
            transactionDetail.setAccepted(acknowledgementFlag);

            // Assumes the validated MM/YY layout; for example "04/27" gives month "04" from
            // characters 0-1 and year "27" from characters 3-4.
            expirationMonth = expDate.substring(0, 2);
            expirationYear = expDate.substring(3, 5);
            transactionDetail.setExpirationMonth(expirationMonth);
            transactionDetail.setExpirationYear(expirationYear);
            transactionDetail.setCardToken(tokenId);

            BillingAddress billingAddress = new BillingAddress();
            billingAddress.setPostalCode(zipCode);
            if (CommonUtils.isFullAVSEnabled(getContext())) {
                String city = String.valueOf(cityEditText.getText());
                String addressLine1 = String.valueOf(addressLine1EditText.getText());
                String addressLine2 = String.valueOf(addressLine2EditText.getText());
                // state is normally filled by the spinner adapter's getView; this reads the
                // selected row only when nothing has been drawn yet.
                if (state.isEmpty()) {
                    state = String.valueOf(spinnerState.getSelectedItem().toString());
                }
                billingAddress.setAddress1(addressLine1);
                billingAddress.setAddress2(addressLine2);
                billingAddress.setCity(city);
                billingAddress.setState(state);
                billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
            }
            String fullNameOnCard = transactionDetail.getNameOnCard();
            String firstname, lastname;
            firstname = lastname = "";

            if (fullNameOnCard != null) {
                // Splits at the first space only, so "FIRST MIDDLE LAST" gives first name "FIRST"
                // and last name "MIDDLE LAST"; a single word leaves the last name empty.
                String[] parts = fullNameOnCard.split(" ", 2);
                firstname = parts[0];
                if (parts.length > 1) {
                    lastname = parts[1];
                }
            }

            billingAddress.setFirstName(firstname);
            billingAddress.setLastName(lastname);
            transactionDetail.setBillingAddress(billingAddress);
            accountModel.setTransaction(transactionDetail);
            try {
                // The progress dialog is shown before the async call and is dismissed by
                // addCardResponseCallBack on each path it takes.
                showLoadingProgressDialog(getActivity());
                accountService.updateCardDetails(getContext(), accountModel, addCardResponseCallBack);
            } catch (BaseException baseException) {
                LOG.e(TAG, "Error: ", baseException);
            }

        } else {
            // need to show the error message
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Handles the profile update reply. A 200 body is parsed as JSON, and if that fails it is
     * decrypted and parsed again. An "error" object shows its message. A body with "userId" is the
     * updated profile: it is stored, and the screen pops.
     */
    private RetrofitCallBack<String> addCardResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Returns early once the fragment is detached, because everything below needs an
            // Activity for dialogs and resources.
            if (getActivity() == null) {
                return;
            }
            if (response.code() == 200) {
                JSONObject responseJsonObject = null;
                saveCookie(getContext(), response);
                // Plain JSON is tried first; a JSONException means the body is encrypted, so
                // decryptMessage runs and the result is parsed. If both fail, responseJsonObject
                // stays null and the generic saving error is shown.
                try {
                    String responseData = response.body();
                    responseJsonObject = new JSONObject(responseData);
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        String responseData = response.body();
                        responseData = CommonUtils.decryptMessage(responseData, getActivity());
                        responseJsonObject = new JSONObject(responseData);
                    } catch (Exception exception) {
                        LOG.e(TAG, "Error: ", exception);
                    }
                } catch (Exception exception) {
                    LOG.e(TAG, "Error: ", exception);
                }
                if (responseJsonObject == null) {
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
                    return;
                }
                try {

                    if (responseJsonObject.has("error")) {
                        dismissProgressDialog();
                        JSONObject errorObject = responseJsonObject.getJSONObject("error");

                        String message = errorObject.optString("message");
                        checkAndShowErrorMessage(message);

                    } else if (responseJsonObject.has("userId")) {
                        // In the payment flow the new card's token must go back to the payment
                        // screen. The reply is the whole updated profile, so the new card is found
                        // by comparing it with the profile stored before this call.
                        if (fromPayment) {
                            UserProfileModel profileModel = CommonUtils.convertJsonToClass(responseJsonObject
                                    .toString(), UserProfileModel.class);
                            List<CreditCardSubmitModel> cardList = profileModel.getUserInfo().getCardsList();
                            List<CreditCardSubmitModel> existingCards = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(getActivity()),
                                    UserProfileModel.class).getUserInfo().getCardsList();
                            String token = null;

                            // drop the cards that were already saved so the new card is left first
                            if (cardList != null && cardList.size() > 1) {
                                // Walks from the end so that removing index i never shifts an
                                // index not yet visited. For example, new list [A, B, N] with
                                // stored [A, B] removes B, then A, and leaves [N]. A one-card
                                // reply is not filtered.
                                for (int i = cardList.size() - 1; i >= 0; i--) {
                                    for (int j = 0; j < existingCards.size(); j++) {
                                        if (cardList.get(i).getPaymentCardToken().equals(existingCards.get(j).getPaymentCardToken())) {
                                            cardList.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            token = cardList.get(0).getPaymentCardToken();
                            // Checked again because the fragment can be detached between the
                            // request and this reply; without the check, sending the result or
                            // popping the tab could act on a fragment that is gone.
                            if (getActivity() == null || !isAdded() || getTabFragmentManager() == null) {
                                return;
                            }
                            // The payment screen receives the new token, the correlation ID, the
                            // CVV as typed and the card number, so it can pay with the card
                            // without asking again.
                            Intent intent = new Intent();
                            intent.putExtra("newPaymentToken", token);
                            intent.putExtra("correlationID", dfpSessionId);
                            intent.putExtra("newPaymentCvv", cvvEditText.getText().toString());
                            intent.putExtra("cardNumber", creditCardNumberEditText.getText().toString());
                            if (getTargetFragment() != null) {
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }
                        }
                        // The new profile JSON replaces the stored one, so later payment and
                        // profile screens list the added card.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), responseJsonObject.toString());
                        dismissProgressDialog();
                        getTabFragmentManager().popFragmentInCurrentTab();

                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
            } else {

                dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }

        }


        @Override
        public void onFailure(Call<String> call, Throwable error) {
            if (getActivity() == null) {
                return;
            }
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };


    /**
     * A null message falls back to the generic service-off dialog. Either way the progress dialog
     * is dismissed so the screen does not stay blocked.
     */
    private void checkAndShowErrorMessage(String message) {
        if (message == null) {
            CommonUtils.showServiceOffDialog(getActivity());
            dismissProgressDialog();
        } else {
            // need to show the error message
            CommonUtils.showServiceOffDialog(getActivity(), message);
            dismissProgressDialog();
        }
    }

    /**
     * Starts tokenization with a progress dialog. If the site config turns RSA on, it asks for a
     * profile RSA token and sends the card to Payeezy. If not, it asks for a session token and
     * sends the card to the CORS service. Every failure branch dismisses the dialog and shows an
     * error.
     */
    private void getSessionTokenForAddingCC() throws BaseException {
        showLoadingProgressDialog(getContext());
        PaymentService paymentService = PaymentService.getInstance();
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity()).isAppRsaEnabled()) {
            GetSecurityTokenModel securityTokenModel = new GetSecurityTokenModel();
            // Asks for a token of type "profileRSAToken" with an empty correlation ID, so no
            // session correlation is made on this path.
            securityTokenModel.setTransactionType("profileRSAToken");
            securityTokenModel.setCorrelationID("");
            paymentService.getSecurityToken(getContext(), securityTokenModel, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            JSONObject responseJsonObject = null;
                            saveCookie(getContext(), response);
                            try {
                                String responseData = response.body();
                                // Same parse-then-decrypt fallback as addCardResponseCallBack: a
                                // JSONException leads to decryptMessage and a second parse.
                                responseJsonObject = new JSONObject(responseData);
                                dismissProgressDialog();
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    String responseData = response.body();
                                    responseData = CommonUtils.decryptMessage(responseData, getActivity());
                                    responseJsonObject = new JSONObject(responseData);
                                } catch (Exception exception) {
                                    LOG.e(TAG, "Error: ", exception);
                                }
                            } catch (Exception exception) {
                                LOG.e(TAG, "Error: ", exception);
                            }
                            if (responseJsonObject == null) {
                                checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
                                return;
                            }
                            if (responseJsonObject != null) {
                                RSATokenModel tokenModel = CommonUtils.convertJsonToClass(responseJsonObject.toString(), RSATokenModel.class);
                                // A reply without a public key cannot encrypt the card, so the
                                // generic service-off dialog is shown and no Payeezy call is made.
                                if (tokenModel != null && !TextUtils.isEmpty(tokenModel.getPublicKey())) {
                                    String name = String.valueOf(nameEditText.getText());
                                    String cardNumberVal = String.valueOf(creditCardNumberEditText.getText());
                                    String cvv = String.valueOf(cvvEditText.getText());
                                    String zipcode = String.valueOf(postalCodeEditText.getText());
                                    String addressLine1 = String.valueOf(addressLine1EditText.getText());
                                    String city = String.valueOf(cityEditText.getText());
                                    String state = AddCreditCardFragment.this.state;
                                    String country = String.valueOf(spinnerCountry.getSelectedItem().toString());
                                    // Builds the Payeezy payload from the public key, the brand
                                    // from the number, the name, the digits-only number, the CVV,
                                    // expiry month and year, and the billing fields. The last
                                    // argument asks for a multi-use token in a format-preserving
                                    // layout.
                                    PayeezyRequestModel requestModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.generatePayeezyRequestPayload(tokenModel, CardType.fromCardNumber(cardNumberVal).name.toUpperCase(), name,
                                            cardNumberVal.replaceAll("-", ""), null, cvv, getExpMonthFromExpDate(), getExpYearFromExpDate(), zipcode, addressLine1, city, state, country, "FORMAT_PRESERVING_MULTI_USE");
                                    // A card being saved to the profile is sent under the full-AVS
                                    // merchant ID; a temporary card uses the partial-AVS one.
                                    if (isLogin && saveSwitch.isChecked()) {
                                        requestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getFullAVSmerchantID(getContext()));
                                    } else {
                                        requestModel.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                    }
                                    payeezyServiceCall(requestModel, tokenModel.getApiKey(), tokenModel.getTokenId());
                                } else {
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    if (getActivity() != null) {

                        LOG.e(TAG, "ON_FAILURE: " + error.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                    }
                }
            });
        } else {
            SessionTokenReq sessionTokenReq = new SessionTokenReq();
            paymentService.getSessionToken(getContext(), sessionTokenReq, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            JSONObject jsonObjectFromResponse = getJsonObjectFromResponse(AddCreditCardFragment.class, response);
                            if (jsonObjectFromResponse != null) {
                                mSessionTokenModel = CommonUtils.convertJsonToClass(jsonObjectFromResponse.toString(), SessionTokenModel.class);
                                // All three values are needed as headers on the CORS call. If any
                                // is empty the flow stops with the generic error, not a request
                                // with missing headers.
                                if (!TextUtils.isEmpty(mSessionTokenModel.getSessionToken())
                                        && !TextUtils.isEmpty(mSessionTokenModel.getCorrelationID())
                                        && !TextUtils.isEmpty(mSessionTokenModel.getCustomerID())) {
                                    dfpSessionId = mSessionTokenModel.getCorrelationID();
                                    corsServiceCall(mSessionTokenModel);
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    if (getActivity() != null) {
                        LOG.e(TAG, "ON_FAILURE: " + error.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
                    }
                }
            });
        }
    }

    /**
     * Sends the card details to the CORS service with the session token's correlation ID, session
     * token and customer ID as headers. A success leads to callCardWebservice with the returned
     * payment token, and failures lead to checkMobilePayPaymentCode.
     */
    private void corsServiceCall(SessionTokenModel sessionTokenModel) {
        RetrofitServices corsService = RetrofitNetworkClient.getCorsService(getActivity());
        CorsModel corsModel = getCardModel();
        Call<CorpResponse> corpResponseCall = corsService.getCorp("application/json", "OLIUSA", sessionTokenModel.getCorrelationID(), "TALRINO_MOBILE", sessionTokenModel.getSessionToken(), sessionTokenModel.getCustomerID(), corsModel);
        corpResponseCall.enqueue(new RetrofitCallBack<CorpResponse>() {
            @Override
            public void onResponse(Call<CorpResponse> call, Response<CorpResponse> response) {
                if (response.isSuccessful()) {
                    CorpResponse corpResponse = response.body();
                    String token;
                    if (corpResponse != null) {
                        // "CARD_VALIDATION_FAILED" gives the card-validation message, and
                        // "CARD_TYPE_NOT_SUPPORTED" marks the card number field as invalid. Any
                        // other message is treated as success and its payment token is used.
                        if (corpResponse.getMessage() != null && corpResponse.getMessage().equalsIgnoreCase("CARD_VALIDATION_FAILED")
                                && getActivity() != null) {
                            checkMobilePayPaymentCode(true);
                        } else if (corpResponse.getMessage() != null && corpResponse.getMessage().equalsIgnoreCase("CARD_TYPE_NOT_SUPPORTED")) {
                            dismissProgressDialog();
                            displayCreditCardErrorMessage();
                        } else {
                            token = corpResponse.getPaymentToken();
                            callCardWebservice(token, null);
                        }

                    } else {
                        // An empty body or an HTTP error is handled like a network failure and
                        // shows the generic message, not the validation one.
                        checkMobilePayPaymentCode(false);
                    }
                } else {
                    checkMobilePayPaymentCode(false);

                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<CorpResponse> call, Throwable error) {
                LOG.e(TAG, "ON_FAILURE: " + error.getMessage());
                dismissProgressDialog();
                checkMobilePayPaymentCode(false);
            }
        });
    }


    /**
     * Asks Payeezy for a card token. The request ID is "MAPP" followed by the current time as
     * ddMMyyyyHHmmss, and the nonce is the current epoch milliseconds. The security token's
     * tokenId is sent as a Bearer credential along with its API key.
     */
    private void payeezyServiceCall(PayeezyRequestModel payeezyRequestModel, String apiKey, String tokenId) {
        RetrofitServices retrofitServices = RetrofitNetworkClient.getPayeezyService(getActivity());
        String dateString = new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date());
        String requestId = "MAPP" + dateString;
        long nonce = System.currentTimeMillis();
        Call<PayeezyResponseModel> call = retrofitServices.getPayeezyToken(apiKey, "Bearer " + tokenId, requestId, nonce, payeezyRequestModel);
        call.enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
            @Override
            public void onResponse(Call<PayeezyResponseModel> call, Response<PayeezyResponseModel> response) {
                if (response.isSuccessful()) {
                    PayeezyResponseModel payeezyResponseModel = response.body();
                    String paymentCardToken;
                    // A success needs a token object. The brand is taken from the credit section
                    // when there is one, and callAddCardWebservice falls back to deriving it from
                    // the number when it is null.
                    if (payeezyResponseModel != null && payeezyResponseModel.getToken() != null) {
                        paymentCardToken = payeezyResponseModel.getToken().getTokenId();
                        String cardType = payeezyResponseModel.getCredit() != null ? payeezyResponseModel.getCredit().getCardType() : null;
                        callCardWebservice(paymentCardToken, cardType);
                    } else {
                        dismissProgressDialog();
                        checkMobilePayPaymentCode(true);
                    }
                } else {
                    dismissProgressDialog();
                    checkMobilePayPaymentCode(true);
                }
            }

            @Override
            public void onFailure(Call<PayeezyResponseModel> call, Throwable error) {
                LOG.e(TAG, "ON_FAILURE: " + error.getMessage());
                dismissProgressDialog();
                checkMobilePayPaymentCode(false);
            }
        });
    }

    /**
     * Check For Mobile Pay Payment Code. if blocked show the charge back error, otherwise the validation error.
     */
    private void checkMobilePayPaymentCode(boolean isCCValidationFailed) {
        // Tokenization callbacks can arrive after the screen is gone, and the error paths below
        // need an attached Activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // payment code blocked show error and navigate to the error screen.
        if (isPaymentCodeBlocked(mPaymentCode)) {
            // show dialog error
            showDialogErrorChargeBack(mPaymentCode);
        } else {
            // payment code non chargeback case.
            if (isCCValidationFailed) {
                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.cc_validation_failed));
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * Display charge back message dialog
     *
     * @param mPaymentCode the blocked mobile pay payment code
     */
    private void showDialogErrorChargeBack(String mPaymentCode) {
        // Sends a lock check for the blocked payment code with concept code "OG". The reply
        // content is not read: success, failure and a thrown BaseException all end in
        // navigateToFraudScenario.
        LockCheckRequestModel lockCheckRequest = new LockCheckRequestModel();
        lockCheckRequest.setPaymentCode(mPaymentCode);
        lockCheckRequest.setConceptCode("OG");

        try {
            showLoadingProgressDialog(getActivity());
            MobilePayPaymentServices.getInstance().mobilepayLockCheck(getActivity(),lockCheckRequest, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    dismissProgressDialog();
                    navigateToFraudScenario();
                }

                @Override
                public void onFailure(Call<String> call, Throwable error) {
                    dismissProgressDialog();
                    navigateToFraudScenario();
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            navigateToFraudScenario();

        }
    }

    /**
     * Navigate to fraud scenario screen.
     * <p>Clears the home tab and opens the mobile Pay landing screen.</p>
     */
    private void navigateToFraudScenario() {
        // Shows the charge-back message, clears the Home tab's stack and selects that tab, then
        // pushes the Mobile Pay landing screen onto it. The order matters: if the push came before
        // the clear, the clear would remove the landing screen again.
        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.mobile_pay_charge_back_error_message));
        getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
        getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) instantiate(getActivity(), MobilePayLandingScreenFragment.class.getName()));
    }

    /**
     * Decides what happens to the token: a signed-in user with save on gets a profile update, and
     * anyone else gets a temporary card with the typed expiry month and year.
     */
    private void callCardWebservice(String tokenId, String cardType) {
        if (isLogin && saveSwitch.isChecked()) {
            callAddCardWebservice(tokenId, cardType);
        } else {
            addTemporaryCardInList(tokenId, getExpMonthFromExpDate(), getExpYearFromExpDate());

        }
    }

    /**
     * Builds a temporary card from the form and the gateway token and keeps it in the application
     * object rather than the profile. It then notifies the target fragment and pops this screen. A
     * null token is treated as empty.
     */
    private void addTemporaryCardInList(String tokenID, String paymentCardExpirationMonth, String paymentCardExpirationYear) {

        tokenID = tokenID != null ? tokenID : "";
        String creditCardNumber = creditCardNumberEditText.getText().toString().replaceAll("[^0-9]+", "");
        // The alias is the token's last four characters; an empty token starts at 0 and gives an
        // empty alias.
        int endIndex = tokenID.equalsIgnoreCase("") ? 0 : tokenID.length() - 4;
        CardType ctype = CardType.fromCardNumber(creditCardNumber);
        // The brand is always taken from the number here, replacing any value set earlier by a
        // scan or a profile call.
        cardType = ctype.name.toUpperCase();

        CreditCardSubmitModel creditCardSubmitDetailsModel = new CreditCardSubmitModel();
        creditCardSubmitDetailsModel.setCardType(cardType);
        creditCardSubmitDetailsModel.setNameOnCard(!TextUtils.isEmpty(nameEditText.getText().toString()) ?
                nameEditText.getText().toString().trim() : "");
        creditCardSubmitDetailsModel.setPaymentCardToken(tokenID);
        String fourlastDigit = tokenID.substring(endIndex);
        creditCardSubmitDetailsModel.setCardAlias(fourlastDigit);
        creditCardSubmitDetailsModel.setExpirationMonth(paymentCardExpirationMonth);
        creditCardSubmitDetailsModel.setExpirationYear(paymentCardExpirationYear);
        creditCardSubmitDetailsModel.setTemporary(true);
        creditCardSubmitDetailsModel.setCorrelationId(dfpSessionId);
        // The CVV and device-local time are stored with the temporary card, so a later payment
        // with this card does not need to ask for them again.
        creditCardSubmitDetailsModel.setCustomerLocalDate(CommonUtils.getCurrentDeviceTime());

        BillingAddress billingAddress = new BillingAddress();
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            String city = String.valueOf(cityEditText.getText());
            String addressLine1 = String.valueOf(addressLine1EditText.getText());
            String addressLine2 = String.valueOf(addressLine2EditText.getText());
            if (state.isEmpty()) {
                state = String.valueOf(spinnerState.getSelectedItem().toString());
            }
            billingAddress.setAddress1(addressLine1);
            billingAddress.setAddress2(addressLine2);
            billingAddress.setCity(city);
            billingAddress.setState(state);
            billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
        }
        String activePostalCode = postalCodeEditText.getText().toString();
        billingAddress.setZip(activePostalCode);
        creditCardSubmitDetailsModel.setBillingAddress(billingAddress);

        creditCardSubmitDetailsModel.setPaymentCVV(cvvEditText.getText().toString());
        // The second argument is whether the user is signed out, so the application object knows
        // whose temporary card this is.
        OliveGardenApplication.getInstance().setTemporaryCreditCard(creditCardSubmitDetailsModel, !isUserLoggedIn(), getActivity());
        dismissProgressDialog();
        // Sets a shared flag that a card was just added, for screens outside this fragment to read
        // after the pop.
        Constants.setIsFromAddCard(true);
        if (getTabFragmentManager() != null) {

            Intent intent = new Intent();
            intent.putExtra("newPaymentToken", tokenID);
            intent.putExtra("cardNumber", creditCardNumberEditText.getText().toString());
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
            // temporary card added in the list
            getTabFragmentManager().popFragmentInCurrentTab();

        }
    }

    /**
     * Builds the CORS request body: the card number with non-digits removed, the expiry split on
     * "/", the name, the CVV, and a billing address whose street, city, state and country are only
     * filled with full AVS on. The postal code is always sent.
     */
    private CorsModel getCardModel() {

        String creditCardNumber = creditCardNumberEditText.getText().toString().replaceAll("[^0-9]+", "");
        String paymentCardExpirationMonth = getExpMonthFromExpDate();
        String paymentCardExpirationYear = getExpYearFromExpDate();

        CorsModel corsModel = new CorsModel();

        CorsAccount corsAccount = new CorsAccount();
        Card card = new Card();

        card.setAccountType("CREDIT");
        card.setCardNumber(creditCardNumber);
        card.setCardType("CREDIT");
        card.setExpMonth(paymentCardExpirationMonth);
        card.setExpYear(paymentCardExpirationYear);
        card.setNameOnCard(!TextUtils.isEmpty(nameEditText.getText().toString()) ?
                nameEditText.getText().toString().trim() : "");
        card.setSecurityCode(cvvEditText.getText().toString());

        BillingAddress billingAddress = new BillingAddress();
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            String city = String.valueOf(cityEditText.getText());
            String addressLine1 = String.valueOf(addressLine1EditText.getText());
            String addressLine2 = String.valueOf(addressLine2EditText.getText());
            if (state.isEmpty()) {
                state = String.valueOf(spinnerState.getSelectedItem().toString());
            }
            // The CORS billing address uses the addressLine fields, while the profile and
            // temporary-card models use address1 and address2.
            billingAddress.setAddressLine1(addressLine1);
            billingAddress.setAddressLine2(addressLine2);
            billingAddress.setCity(city);
            billingAddress.setState(state);
            billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
        }
        String activePostalCode = postalCodeEditText.getText().toString();
        billingAddress.setZip(activePostalCode);
        corsAccount.setCard(card);
        corsAccount.setBillingAddress(billingAddress);

        // a signed-in user saving the card gets a long-term token, everyone else a one-time token
        if (isLogin && saveSwitch.isChecked()) {
            corsModel.setPaymentTokenType("LONGTERM");
        } else {
            corsModel.setPaymentTokenType("ONETIME");
        }
        corsModel.setAccount(corsAccount);


        return corsModel;
    }

    /**
     * A valid name is non-empty, passes CreditCardUtils.validateFullName and contains at least one
     * space, so a single word fails with the message asking for first and last name.
     */
    private boolean validateName(String nameVal) {
        boolean validName = false;
        if (!CommonUtils.isEmptyTextOrNull(nameVal) && CreditCardUtils.validateFullName(nameVal)) {
            if (nameVal.contains(" ")) {
                nameFieldErrorMessage.setVisibility(View.GONE);
                nameIconError.setVisibility(View.GONE);
                validName = true;
            } else {
                nameIconError.setVisibility(View.VISIBLE);
                nameFieldErrorMessage.setText(R.string.invalidCardName_space);
                nameFieldErrorMessage.setVisibility(View.VISIBLE);
                nameEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
            }
        } else {
            nameIconError.setVisibility(View.VISIBLE);
            nameFieldErrorMessage.setText(R.string.invalid_name_error_message);
            nameFieldErrorMessage.setVisibility(View.VISIBLE);
            nameEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
        }
        return validName;
    }

    private boolean validateAddress(String addressVal) {
        boolean validName = false;
        if (!CommonUtils.isEmptyTextOrNull(addressVal)) {

            addressLine1FieldErrorMessage.setVisibility(View.GONE);
            addressLine1IconError.setVisibility(View.GONE);
            validName = true;

        } else {
            addressLine1IconError.setVisibility(View.VISIBLE);
            addressLine1FieldErrorMessage.setText(R.string.invalid_address_1_error_message);
            addressLine1FieldErrorMessage.setVisibility(View.VISIBLE);
            addressLine1EditText.setTextColor(getResources().getColor(R.color.redline_error_background));
        }
        return validName;
    }

    private boolean validateCity(String cityVal) {
        boolean validName = false;
        if (!CommonUtils.isEmptyTextOrNull(cityVal)) {
            cityFieldErrorMessage.setVisibility(View.GONE);
            cityIconError.setVisibility(View.GONE);
            validName = true;

        } else {
            cityIconError.setVisibility(View.VISIBLE);
            cityFieldErrorMessage.setText(R.string.invalid_city_error_message);
            cityFieldErrorMessage.setVisibility(View.VISIBLE);
            cityEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
        }
        return validName;
    }

    /**
     * Dashes and spaces are removed before matching, so formatted input such as
     * "4111-1111-1111-1111" is checked as plain digits. An empty number goes straight to the
     * shared error display.
     */
    private boolean validateCardNumber(String creditcardNumberVal) {
        if (!CommonUtils.isEmptyTextOrNull(creditcardNumberVal)) {
            if (isPatternValid(creditcardNumberVal.replaceAll("-", "").replace(" ", ""), Pattern.compile(VALID_CREDIT_CARD_NUMBER_PATTERN))) {
                creditCardNumberFieldErrorMessage.setVisibility(View.GONE);
                creditCardNumberIconError.setVisibility(View.GONE);
                return true;
            }

        }
        displayCreditCardErrorMessage();
        return false;
    }

    /**
     * Uses matches(), so the whole string must fit the pattern, not just part of it.
     */
    public boolean isPatternValid(String s, Pattern pattern) {
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }

    /**
     * Also used by corsServiceCall when the gateway rejects the brand, so that case shows the same
     * inline error as a badly formed number.
     */
    private void displayCreditCardErrorMessage() {
        creditCardNumberIconError.setVisibility(View.VISIBLE);
        creditCardNumberFieldErrorMessage.setText(R.string.invalid_card_number_error_message);
        creditCardNumberFieldErrorMessage.setVisibility(View.VISIBLE);
        creditCardNumberEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
    }

    private boolean validateExpiryDate(String expiryDateVal) {
        // Expects the watcher's month/year text; whether a date counts as valid is left to
        // CreditCardUtils.isValidDate.
        if (!CommonUtils.isEmptyTextOrNull(expiryDateVal) && CreditCardUtils.isValidDate(expiryDateVal)) {
            expiryDateFieldErrorMessage.setVisibility(View.GONE);
            expiryDateIconError.setVisibility(View.GONE);
            return true;
        } else {
            expiryDateIconError.setVisibility(View.VISIBLE);
            expiryDateFieldErrorMessage.setText(R.string.invalid_expiry_date_error_message);
            expiryDateFieldErrorMessage.setVisibility(View.VISIBLE);
            expiryDateEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
            return false;
        }
    }

    // AMEX needs a 4-digit CVV, every other card type a 3-digit one
    private boolean validateCVV(String cvvval, String amex) {
        boolean isAMEX = "AMEX".equalsIgnoreCase(amex) ? true : false;
        if ((!CommonUtils.isEmptyTextOrNull(cvvval)) && cvvval.length() >= 3 && isAMEX ? (cvvval.length() == 4) : (cvvval.length() == 3)) {

            cvvFieldErrorMessage.setVisibility(View.GONE);
            cvvIconError.setVisibility(View.GONE);
            return true;
        } else {
            cvvIconError.setVisibility(View.VISIBLE);
            cvvFieldErrorMessage.setText(R.string.invalid_cvv);
            cvvFieldErrorMessage.setVisibility(View.VISIBLE);
            cvvEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
            return false;
        }
    }

    /**
     * Valid only when the format check passes and geocoding the code returns at least one address.
     * When the format passes but nothing is found, resetField clears the city, state and country,
     * no error is shown, and false is returned. Empty input shows the error.
     */
    protected boolean validateZipCode(String zipCodeVal) {

        if (!CommonUtils.isEmptyTextOrNull(zipCodeVal)) {
            if (zipCodeVal.length() > 0) {
                if (CommonUtils.isValidZipCode(zipCodeVal)) {

                    List<Address> addresses = CommonUtils.updateLocationsFromZipCode(getContext(), zipCodeVal);
                    // if there are no locations near by zipcode are found.
                    if (addresses == null || addresses.isEmpty()) {
                        resetField();
                    } else {
                        hidePostalCodeFieldError();
                        return true;
                    }
                } else {
                    showPostalCodeFieldError();
                }
            }
        } else {
            if (CommonUtils.isEmptyTextOrNull(zipCodeVal)) {
                showPostalCodeFieldError();
            } else {
                hidePostalCodeFieldError();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEnableChanged(boolean isEnable) {
        setButtonEnability();
    }

    /**
     * Returns null unless the text splits on "/" into exactly two parts; for example, "04/27"
     * gives "04", while "0427" gives null.
     */
    private String getExpMonthFromExpDate() {
        String expMonth = null;
        String expDate = expiryDateEditText.getText().toString();
        if (!expDate.isEmpty()) {
            String[] parts = expDate.split("/");
            if (parts.length == 2) {
                expMonth = parts[0];

            }
        }

        return expMonth;
    }

    /**
     * Same split as the month helper, taking the second part; for example, "04/27" gives "27".
     */
    private String getExpYearFromExpDate() {
        String expYear = null;
        String expDate = expiryDateEditText.getText().toString();
        if (!expDate.isEmpty()) {
            String[] parts = expDate.split("/");
            if (parts.length == 2) {
                expYear = parts[1];
            }
        }
        return expYear;
    }

    /**
     * Only the CREDIT_CARD_NUMBER type has a pattern here; any other type returns null.
     */
    private static String getValidPattern(ValidationUtils.Type type) {
        switch (type) {
            case CREDIT_CARD_NUMBER:
                return "^([0-9]+){13,16}$";
            default:
                return null;

        }
    }

    private void setTalrinoTrackingState(String bundlePageString) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.payment.addCreditCardInitiated", "1");

        // The order cache is read before the flow is checked, and its items decide the to-go order
        // type sent with the Payment and Mobile Pay states.
        OrdersModel orderModel = CacheUtils.getOrderDetailCache(getActivity());
        String orderdetail = "";
        if (!CommonUtils.isEmptyTextOrNull(bundlePageString)) {
            orderdetail = CommonUtils.getToGoFlow(orderModel.getOrders().getItems());
            // "Payment" is tracked as order to go and "PAYMENT_SETTINGS" as my account; any other
            // non-empty value counts as Mobile Pay. An empty selection sends nothing.
            if (bundlePageString.equalsIgnoreCase("Payment")) {
                contextData.put("talrino.og.togoFlow.orderType", orderdetail);
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add credit card", "order to go", contextData);

            } else if (bundlePageString.equalsIgnoreCase("PAYMENT_SETTINGS")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add credit card", "my account", contextData);

            } else {
                contextData.put("talrino.og.togoFlow.orderType", orderdetail);
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|add credit card", "mobile pay", contextData);
            }
        }
    }

    /**
     * Uses the same flow mapping as setTalrinoTrackingState, but with the scan state name and no
     * extra context data.
     */
    private void setScanCreditCardTrackingState(String bundlePageString) {
        if (!CommonUtils.isEmptyTextOrNull(bundlePageString)) {
            if (bundlePageString.equalsIgnoreCase("Payment")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|scan credit card", "order to go");

            } else if (bundlePageString.equalsIgnoreCase("PAYMENT_SETTINGS")) {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|scan credit card", "my account");

            } else {
                TalrinoAnalyticUtils.setTrackingForState(getActivity(), "payment|scan credit card", "mobile pay");

            }
        }
    }


    /**
     * Reads the bundled US state list and puts a placeholder row with an empty code at index 0. If
     * the file cannot be read, the list keeps its old contents, or stays empty on first load.
     */
    private void loadUsaModels() {
        StatesListModel statesFromJson = CommonUtils.convertStreamToJsonClass(getContext(),"usa_cities.json", StatesListModel.class);
        if (statesFromJson != null) {
            List<StateModel> stateModelList = statesFromJson.getAvailableStates();
            usaStateModelList.clear();
            usaStateModelList.addAll(stateModelList);
            StateModel stateModel = new StateModel();
            stateModel.setCode("");
            stateModel.setState(getString(R.string.state_province));
            stateModel.setCities(null);
            usaStateModelList.add(0, stateModel);
        }
    }


    /**
     * Builds a new adapter each time it is called, so the selection goes back to row 0 until
     * something reselects it. It does nothing while the fragment is detached, because the adapter
     * needs an Activity.
     */
    private void loadStateSpinner(List<StateModel> stateModels) {
        if (getActivity() != null && isAdded()) {

            spinnerStatesArrayAdapter = new ArrayAdapter<StateModel>(getActivity(), R.layout.spinner_item, stateModels) {
                @Override
                public View getView(int position,
                                    View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                            view.getPaddingRight(), view.getPaddingBottom());

                    StateModel selectedState = spinnerStatesArrayAdapter.getItem(position);
                    if (selectedState != null) {
                        // The closed spinner shows the state code, not the full name, and stores
                        // it in state as a side effect of drawing. The placeholder row shows and
                        // stores its label, so state is never left empty once the spinner has been
                        // drawn.
                        if (!selectedState.getState().equals(getString(R.string.state_province))) {
                            ((TextView) view).setText(selectedState.getCode());
                            state = selectedState.getCode();
                        } else {
                            ((TextView) view).setText(selectedState.getState());
                            state = selectedState.getState();
                        }
                    }
                    return view;
                }

                @Override
                public View getDropDownView(int position,
                                            View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    return view;
                }
            };

            spinnerState.setAdapter(spinnerStatesArrayAdapter);
        }
    }

    /**
     * Forward-geocodes the postal code and fills in city, country and state. When several
     * addresses come back, the last one sets the country and the admin area. A missing city is
     * looked up by reverse-geocoding that address's coordinates, using the first result that has
     * one.
     */
    private void zipCodeGeoCoder(String zipCode) {
        try {
            List<Address> list = CommonUtils.getGeoAddressList(getContext(), zipCode);
            String codeUSACA = "";
            String localityZip = "";
            String administrativeArea = "";
            if (list != null && !list.isEmpty()) {
                for (Address mCurrentAddress : list) {
                    codeUSACA = mCurrentAddress.getCountryCode();
                    administrativeArea = mCurrentAddress.getAdminArea();
                    // Kept in a field as well as the local, so the country spinner listener can
                    // reselect the state once its own rebuild of the state list has run.
                    googleState = mCurrentAddress.getAdminArea();
                    if (!TextUtils.isEmpty(mCurrentAddress.getLocality()) && !TextUtils.isEmpty(mCurrentAddress.getAdminArea())) {
                        localityZip = mCurrentAddress.getLocality();

                    } else if (CommonUtils.isNull(mCurrentAddress.getLocality())) {
                        // look up the city from the address coordinates
                        List<Address> getCity = CommonUtils.getZipCodeFromLatLng1(getActivity(), mCurrentAddress.getLatitude(), mCurrentAddress.getLongitude());
                        if (getCity != null) {
                            for (Address getCurrentAddress : getCity) {
                                if (!CommonUtils.isNull(getCurrentAddress.getLocality())) {
                                    localityZip = getCurrentAddress.getLocality();
                                    break;
                                }
                            }
                        }
                    }

                }
                // A US or Canadian result fills the city, clears the postal error, selects that
                // country and loads its states. Any other country clears the fields through
                // resetField.
                if (codeUSACA.equals(getString(R.string.usa_code))) {
                    cityEditText.setText(localityZip);
                    hidePostalCodeFieldError();
                    spinnerCountry.setSelection(0);
                    loadStateSpinner(usaStateModelList);
                } else if (codeUSACA.equals(getString(R.string.canada_code))) {
                    cityEditText.setText(localityZip);
                    hidePostalCodeFieldError();
                    spinnerCountry.setSelection(1);
                    loadStateSpinner(loadCanadaModels(false));
                } else {
                    resetField();
                }
                // state code
                if (spinnerStatesArrayAdapter != null) {
                    for (int i = 0; i < spinnerStatesArrayAdapter.getCount(); i++) {
                        // The admin area is matched against full state names, ignoring case, so a
                        // geocoder that returns an abbreviation finds no row and the placeholder
                        // stays selected.
                        if (spinnerStatesArrayAdapter.getItem(i).getState().equalsIgnoreCase(administrativeArea)) {
                            spinnerState.setSelection(i);
                            break;
                        }
                    }
                }


            } else {
                resetField();
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Clears the city, moves state and country back to their first rows (placeholder and US), and
     * puts the postal code text back in the normal colour.
     */
    public void resetField() {
        cityEditText.setText("");
        spinnerState.setSelection(0);
        spinnerCountry.setSelection(0);
        postalCodeEditText.setTextColor(getResources().getColor(R.color.black_90));
    }

    public void showPostalCodeFieldError() {
        postalCodeIconError.setVisibility(View.VISIBLE);
        postalCodeFieldErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
        postalCodeFieldErrorMessage.setVisibility(View.VISIBLE);
        postalCodeEditText.setTextColor(getResources().getColor(R.color.redline_error_background));
    }

    public void hidePostalCodeFieldError() {
        postalCodeIconError.setVisibility(View.GONE);
        postalCodeFieldErrorMessage.setVisibility(View.GONE);
    }

    /**
     * Each Canadian resource entry is split at its first '-': the text before it is the code and
     * the text after it is the name, so "XX-Name" gives code "XX" and name "Name". Passing true
     * skips the entries and returns only the placeholder row.
     */
    private List<StateModel> loadCanadaModels(boolean addEmpty) {
        List<StateModel> canadamodelList = new ArrayList<>();
        if (!addEmpty) {
            String[] defaultStateCA = getResources().getStringArray(R.array.canada_states);
            for (String temp : defaultStateCA) {
                StateModel tempStateModel = new StateModel();
                tempStateModel.setCode(temp.substring(0, temp.indexOf('-')));
                tempStateModel.setState(temp.substring(temp.indexOf('-') + 1, temp.length()));
                tempStateModel.setCities(null);
                canadamodelList.add(tempStateModel);
            }
        }
        StateModel tempStateModel1 = new StateModel();
        tempStateModel1.setCode("");
        tempStateModel1.setState(getString(R.string.state_province));
        tempStateModel1.setCities(null);
        canadamodelList.add(0, tempStateModel1);
        return canadamodelList;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Sets pan mode again on every resume, because another screen may have changed the
        // window's soft-input mode while this one was in the background.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        softInputAssist.onResume();
    }

    /**
     * Sends the save tap as an analytics action and marks a credit card as added. It runs before
     * validation, so it records the tap, not a successful save.
     */
    private void addCreditCardAnalyticTrackAction(String linkName) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.pagename", "save credit card");
        contextData.put("talrino.og.traffic.linkName", linkName);
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.payment.creditCardAdded", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(linkName, contextData);
    }


    @Override
    public void onPause() {
        super.onPause();
        softInputAssist.onPause();
    }

    @Override
    public void onDestroy() {
        // Resizes the content one last time before the fragment is torn down, and then lets the
        // helper release its own state after super.onDestroy.
        softInputAssist.possiblyResizeChildOfContent(true);
        super.onDestroy();
        softInputAssist.onDestroy();
    }

    /**
     * Keyboard helper created at the end of onViewCreated; the lifecycle methods above use it, so
     * it must not be null by the time they run.
     */
    SoftInputAssist softInputAssist;

    @Override
    public void isKeyBoardOpen(boolean isOpen) {
        // Stores the keyboard state in the isKeyBoardOpen field this class inherits; this method
        // does nothing else with it.
        this.isKeyBoardOpen = isOpen;
    }
}
