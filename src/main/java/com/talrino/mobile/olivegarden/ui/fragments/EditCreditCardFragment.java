package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.RetrofitServices;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.BillingAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CardUserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditCardSubmitModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GetSecurityTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyRequestModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PayeezyResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RSATokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SessionTokenReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StateModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.StatesListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Transaction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UpdateCard;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ValidateTokenReponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.retrofit.RetrofitNetworkClient;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.PaymentService;
import com.talrino.mobile.olivegarden.ui.interfaces.ButtonEnableListener;
import com.talrino.mobile.olivegarden.ui.view.CardMandateDialog;
import com.talrino.mobile.olivegarden.utils.CreditCardUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.CreditCardExpiryDateTextWatcher;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;
import com.talrino.mobile.olivegarden.utils.ui.SoftInputAssist;
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click handler for save, remove and the CVV tooltip. It is the ButtonEnableListener
 * handed to the expiry date watcher, and it receives keyboard open and close events from
 * SoftInputAssist.
 */
public class EditCreditCardFragment extends OGBaseTabFragment
		implements View.OnClickListener, ButtonEnableListener, SoftInputAssist.keyboardListener {

	private static final String TAG = "EditCreditCardFragment";
	// Intent ,Views And Others
	private Bundle bundle;

	private boolean isFromPayment;
	/**
	 * Argument key read in setArguments. The resulting isFromPayment flag only chooses the accept
	 * client type sent with update and default requests.
	 */
	private String FROMPAYMENTFLOW = "FROMPAYMENTFLOW";
	/**
	 * Used as the log tag for most errors and as the tag under which the card mandate dialog is
	 * shown.
	 */
	private String tagEditCreditCardFragment = "EditCreditCardFragment";

	// Model
	private CreditCardSubmitModel selectedCreditCard = null;

	// Save and Remove Button
	private TextView saveButton;
	private TextView removeButton;

	// Switch
	private SwitchCompat defaultSwitch;
	// spinner country
	private Spinner spinnerCountry;

	// spinner state
	private Spinner spinner_state;

	// spinner
	private ArrayAdapter<StateModel> spinnerStatesArrayAdapter;

	private ImageView cardLayoutCardBg;
	private TextView cardLayoutCardNumber;
	private TextView cardLayoutNameOnCard;
	private TextView cardLayoutCardNumberMask;
	private TextView cardLayoutExpiryDate;
	private TextView cardLayoutNumber;
	private LinearLayout mCardNumberLayout;
	private LinearLayout mExpireDateLayout;
	private TextView mastercardExpDate;

	private TextView creditCardNumberFieldTextView;
	private TextView nameFieldTextView;
	private TextView creditCardNumberMaskTextField;
	private TextView expiryDateFieldErrorMessage;
	private TextView cvvFieldErrorMessage;
	private TextView postalCodeFieldErrorMessage;
	private TextView addressLine1FieldErrorMessage;
	private TextView cityFieldErrorMessage;

	private EditText expiryDateEditText;
	private EditText cvvEditText;
	private EditText postalCodeEditText;
	private EditText addressLine1EditText;
	private EditText addressLine2EditText;
	private EditText cityEditText;


	private ImageView expiryDateIconError;
	private ImageView cvvIconError;
	private ImageView postalCodeIconError;
	private ImageView addressLine1IconError;
	private ImageView cityIconError;

	private LinearLayout llFullAVSFlow;

	/**
	 * The order is relied on elsewhere. zipCodeGeoCoder selects index 0 for a US result and index
	 * 1 for a Canadian one, and resetField falls back to index 0.
	 */
	private String[] countries = new String[]{"US", "CA"};
	/**
	 * Filled by loadUsaModels in onCreateView, with the "state/province" placeholder at index 0.
	 * The same list instance is reused whenever the country switches back to US.
	 */
	private List<StateModel> usaStateModelList = new ArrayList<>();

	private AccountService accountService;
	/**
	 * Empty until initUI copies the card type from the selected card. It drives the preview
	 * styling and is sent as the credit card type by updateCard.
	 */
	private String cardType = "";
	/**
	 * Handles the reply to the "delete" transaction. A reply that parses and contains "userId"
	 * replaces the stored profile and pops this fragment. A reply with an "error" object shows its
	 * message.
	 */
	private RetrofitCallBack<String> deleteCardResponseCallBack = new RetrofitCallBack<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			// The callback can arrive after the user has left the screen. Without this guard,
			// getActivity() would be null in the branches below.
			if (getActivity() == null || !isAdded()) {
				return;
			}
			if (response.code() == HttpURLConnection.HTTP_OK) {
				JSONObject userProfileData = null;

				// Tries the body as plain JSON first. If it is not JSON, it is passed through
				// decryptMessage and parsed again. If both attempts fail, userProfileData stays
				// null.
				try {
					userProfileData = new JSONObject(response.body());
					// The progress dialog is dismissed here only on the plain JSON path. On the
					// decrypted path, the branches below dismiss it.
					dismissProgressDialog();
				} catch (JSONException e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
					try {
						userProfileData = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
					} catch (Exception e1) {
						LOG.e(tagEditCreditCardFragment, "Error: ", e1);

					}
				} catch (Exception e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
				}
				// checkAndShowErrorMessage also dismisses the progress dialog, so this early
				// return does not leave a spinner on screen.
				if (userProfileData == null) {
					checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
					return;
				}
				try {
					if (userProfileData.has("error")) {
						dismissProgressDialog();
						JSONObject error = userProfileData.getJSONObject("error");
						// optString returns "" rather than null for a missing message, so this
						// shows the message dialog, possibly empty, and not the generic one.
						checkAndShowErrorMessage(error.optString("message"));
					} else if (userProfileData.has("userId")) {
						// The full response is stored as the new profile JSON. The other
						// profile-based requests later read it back with convertJsonToClass.
						PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfileData.toString());
						dismissProgressDialog();
						getTabFragmentManager().popFragmentInCurrentTab();

					}
				} catch (Exception e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
					dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
			} else {
				dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Handles the reply to the "update" transaction. On success it stores the profile, then either
     * sends a separate default-card request or pops the fragment.
     */
    private RetrofitCallBack<String> updateCardResponseCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
			if (getActivity() == null || !isAdded()) {
				return;
			}
			if (response.code() == HttpURLConnection.HTTP_OK) {
				JSONObject userProfileData = null;

				try {
					userProfileData = new JSONObject(response.body());
					dismissProgressDialog();
				} catch (JSONException e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
					try {
						userProfileData = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
					} catch (Exception e1) {
						LOG.e(tagEditCreditCardFragment, "Error: ", e1);
					}
				} catch (Exception e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
				}
				if (userProfileData == null) {
					checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
					return;
				}
				try {
					if (userProfileData.has("error")) {
						dismissProgressDialog();
						JSONObject error = userProfileData.getJSONObject("error");
						checkAndShowErrorMessage(error.optString("message"));
					} else if (userProfileData.has("userId")) {
						PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfileData.toString());
						dismissProgressDialog();

						// The default request is sent only if the switch was toggled, is still
						// clickable, and ends up on. The check on isClickable matters: initUI's
						// programmatic setChecked(true) on the current default card also sets
						// isDefaultButtonStateChanged, but it leaves the switch unclickable.
						if (isDefaultButtonStateChanged && defaultSwitch.isClickable() && defaultSwitch.isChecked()) {
							callDefaultWebservice();
						}else
							getTabFragmentManager().popFragmentInCurrentTab();
					}
				} catch (Exception e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
					dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
            } else {
                dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };
    /**
     * Holds the last session token response. updateCard takes its session token and customer ID
     * from it.
     */
    private SessionTokenModel mSessionTokenModel;
	/**
	 * Set to true by any checked change of the default switch, including programmatic ones. It is
	 * reset in onCreateView before listeners are attached.
	 */
	private boolean isDefaultButtonStateChanged = false;
	/**
	 * Payment token of the user's current default card, taken from the arguments. It may be null
	 * when the key is absent, which is why initUI null-checks it.
	 */
	private String defaultCreditCardToken = "";
	/**
	 * Written by the state adapter's getView each time it renders the selected view, so it follows
	 * the displayed row. It holds the code for real rows and the placeholder text for row 0.
	 * updateCard and callUpdateCreditCardService read the spinner directly only while it is empty.
	 */
	private String state = "";
	/**
	 * Admin area from the last geocoding result. The country listener uses it to preselect the
	 * matching state row after swapping state lists.
	 */
	private String googleState = "";
	SoftInputAssist softInputAssist;

	/**
	 * Handles the reply to the "default" transaction that updateCardResponseCallBack chains. It
	 * stores the profile on "userId" and pops the fragment, just as the delete handler does.
	 */
	private RetrofitCallBack<String> defaultCardResponseCallBack = new RetrofitCallBack<String>() {
		@Override
		public void onResponse(Call<String> call, Response<String> response) {
			if (response.code() == HttpURLConnection.HTTP_OK) {
				JSONObject userProfileData = null;

				try {
					userProfileData = new JSONObject(response.body());
					dismissProgressDialog();
				} catch (JSONException e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
					try {
						userProfileData = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
					} catch (Exception e1) {
						LOG.e(tagEditCreditCardFragment, "Error: ", e1);

					}
				} catch (Exception e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
				}
				if (userProfileData == null) {
					checkAndShowErrorMessage(getActivity().getString(R.string.profile_creditcard_saving_error));
					return;
				}
				try {
					if (userProfileData.has("error")) {
						dismissProgressDialog();
						JSONObject error = userProfileData.getJSONObject("error");
						checkAndShowErrorMessage(error.optString("message"));
					} else if (userProfileData.has("userId")) {
						PreferenceManager.USER_PROFILE.setStringValue(getActivity(), userProfileData.toString());
						dismissProgressDialog();
						getTabFragmentManager().popFragmentInCurrentTab();

					}
				} catch (Exception e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
					dismissProgressDialog();
                    checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
                }
			} else {
				dismissProgressDialog();
                checkAndShowErrorMessage(getActivity().getString(R.string.profile_saving_error));
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };


    /**
     * Order matters here. The US list must be loaded before the first loadStateSpinner call.
     * setArguments must run before initUI. Listeners are attached before initUI fills the fields,
     * so the text watchers and the switch listener fire for those values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_credit_card, container, false);
        loadUsaModels();
        llFullAVSFlow = (LinearLayout) view.findViewById(R.id.full_avs_flow);
        // The full address section is shown only with full address verification enabled. The same
        // check later decides which validator runs and which billing fields are sent.
        if (CommonUtils.isFullAVSEnabled(getContext())) {
            llFullAVSFlow.setVisibility(View.VISIBLE);
        } else {
            llFullAVSFlow.setVisibility(View.GONE);
        }
        cardLayoutCardBg = (ImageView) view.findViewById(R.id.img_cardbg);
        cardLayoutCardNumber = (TextView) view.findViewById(R.id.card_number);
        cardLayoutNameOnCard = (TextView) view.findViewById(R.id.name_on_card);
        cardLayoutExpiryDate = (TextView) view.findViewById(R.id.card_exp_date);
        cardLayoutNumber = (TextView) view.findViewById(R.id.number);
        mCardNumberLayout = (LinearLayout) view.findViewById(R.id.card_number_section);
        cardLayoutCardNumberMask = (TextView) view.findViewById(R.id.card_number_mask);
        mExpireDateLayout = (LinearLayout) view.findViewById(R.id.expire_date_layout);
        mastercardExpDate = (TextView) view.findViewById(R.id.master_card_exp_date);


        nameFieldTextView = (TextView) view.findViewById(R.id.edit_name_on_card);
        creditCardNumberFieldTextView = (TextView) view.findViewById(R.id.card_number_text);
        creditCardNumberMaskTextField = (TextView) view.findViewById(R.id.card_number_mask_text);
        expiryDateFieldErrorMessage = (TextView) view.findViewById(R.id.exp_date_error_message);
        cvvFieldErrorMessage = (TextView) view.findViewById(R.id.cvv_error_message);
        postalCodeFieldErrorMessage = (TextView) view.findViewById(R.id.zip_postal_code_error_message);
        addressLine1FieldErrorMessage = (TextView) view.findViewById(R.id.address_1_error_message);
        cityFieldErrorMessage = (TextView) view.findViewById(R.id.city_error_message);
        expiryDateEditText = (EditText) view.findViewById(R.id.exp_date);
        cvvEditText = (EditText) view.findViewById(R.id.cvv);
        postalCodeEditText = (EditText) view.findViewById(R.id.zip_postal_code);
        addressLine1EditText = (EditText) view.findViewById(R.id.address_1);
        addressLine2EditText = (EditText) view.findViewById(R.id.address_2);
        cityEditText = (EditText) view.findViewById(R.id.city);
        expiryDateIconError = (ImageView) view.findViewById(R.id.exp_date_icon);
        cvvIconError = (ImageView) view.findViewById(R.id.cvv_icon);
        postalCodeIconError = (ImageView) view.findViewById(R.id.zip_postal_code_icon);
        addressLine1IconError = (ImageView) view.findViewById(R.id.address_1_icon);
        cityIconError = (ImageView) view.findViewById(R.id.city_icon);

		ImageView cvvTooltip = view.findViewById(R.id.cvv_tooltip);
		cvvTooltip.setOnClickListener(this);

		saveButton = (TextView) view.findViewById(R.id.save_button);
		removeButton = (TextView) view.findViewById(R.id.remove_button);
		defaultSwitch = (SwitchCompat) view.findViewById(R.id.default_switch);
		// Cleared here because the switch listener is attached later in setListeners. Only changes
		// after that point count.
		isDefaultButtonStateChanged = false;
		spinner_state = (Spinner) view.findViewById(R.id.spinner_state);
		// Starts with the US states, matching the country spinner's default first entry "US".
		loadStateSpinner(usaStateModelList);

		spinnerCountry = (Spinner) view.findViewById(R.id.spinner_country);
		ArrayAdapter arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, countries);
		spinnerCountry.setAdapter(arrayAdapter);
		// Colours the switch track for its initial state. Later changes are recoloured by the
		// checked listener.
		CommonUtils.setSwitchTrackColor(defaultSwitch.isChecked(), defaultSwitch, getActivity());
		// Pan mode keeps the focused field visible when the keyboard opens, without resizing the
		// layout. onResume applies it again.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		softInputAssist = new SoftInputAssist(getActivity(), this);

		setArguments();
		setListeners();
		initUI();
		// Runs after initUI so the button choice reflects the prefilled expiry and postal code.
		// The CVV is always empty at this point, so remove is shown first.
		setButtonVisibility();

		// Swaps the state list to match the chosen country, then selects the row whose name equals
		// the geocoded state, ignoring case. If nothing matches, the placeholder row stays
		// selected.
		spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Compares the spinner text with string resources. Any value other than the two
				// codes leaves the current state list as it is.
				if (spinnerCountry.getItemAtPosition(position).toString().equals(getString(R.string.canada_code))) {
					loadStateSpinner(loadCanadaModels(false));
				} else if (spinnerCountry.getItemAtPosition(position).toString().equals(getString(R.string.usa_code))) {
					loadStateSpinner(usaStateModelList);
				}
				if (!CommonUtils.isEmptyTextOrNull(googleState)) {
					if (spinnerStatesArrayAdapter != null) {
						for (int i = 0; i < spinnerStatesArrayAdapter.getCount(); i++) {
							if (spinnerStatesArrayAdapter.getItem(i).getState().equalsIgnoreCase(googleState)) {
								spinner_state.setSelection(i);
								return;
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Records a page view for analytics under a fixed page name and section.
		TalrinoAnalyticUtils.setTrackingForState(
				getActivity(),
				"More Options | my account|payment settings|edit credit card",
				"my account|payment settings");
		return view;
	}

	/**
	 * Does nothing without a selected card. Otherwise it fills the read-only name and number,
	 * styles the card preview by type, locks the default switch when this card is already the
	 * default, and prefills the editable expiry, address and postal code.
	 */
	private void initUI() {
		if (selectedCreditCard != null) {

			nameFieldTextView.setText(selectedCreditCard.getNameOnCard());

			creditCardNumberFieldTextView.setText(selectedCreditCard.getCardAlias());

			cardType = selectedCreditCard.getCardType();
			cardLayoutNumber.setTextColor(getResources().getColor(R.color.white));
			// Card types are matched without regard to case. Any type other than the four named
			// ones keeps the default text colours and gets the generic card background.
			if (cardType.equalsIgnoreCase("VISA")) {

				mExpireDateLayout.setVisibility(View.GONE);
				cardLayoutCardBg.setBackgroundResource(R.drawable.visa_card);
			} else if (cardType.equalsIgnoreCase("AMEX")) {
				mExpireDateLayout.setVisibility(View.GONE);
				cardLayoutCardBg.setBackgroundResource(R.drawable.amex_card);
				// Shows the 4-6-5 grouping mask for this type instead of the layout's default
				// mask.
				creditCardNumberMaskTextField.setText("xxxx-xxxxxx-x");
			} else if (cardType.equalsIgnoreCase("MASTERCARD")) {
				cardLayoutNumber.setTextColor(getResources().getColor(R.color.black));
				mastercardExpDate.setText(selectedCreditCard.getExpirationMonth() + "/" + selectedCreditCard.getExpirationYear());
				mExpireDateLayout.setVisibility(View.VISIBLE);
				cardLayoutCardBg.setBackgroundResource(R.drawable.master_card_new);
				cardLayoutNameOnCard.setVisibility(View.VISIBLE);
				cardLayoutCardNumberMask.setVisibility(View.VISIBLE);
				cardLayoutExpiryDate.setVisibility(View.GONE);
				cardLayoutNameOnCard.setTextColor(getResources().getColor(R.color.black));
				cardLayoutCardNumberMask.setTextColor(getResources().getColor(R.color.black));
				cardLayoutCardNumber.setTextColor(getResources().getColor(R.color.black));
				// These sizes are in scaled pixels, since the single-argument TextView.setTextSize
				// uses SP units.
				cardLayoutNameOnCard.setTextSize(11);
				cardLayoutCardNumber.setTextSize(15);
				cardLayoutCardNumberMask.setTextSize(14);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCardNumberLayout.getLayoutParams();
				// The margins are raw pixels, so they do not scale with screen density. The
				// negative top margin moves the number row up over the image.
				layoutParams.setMargins(50, -20, 0, 26);
				mCardNumberLayout.setLayoutParams(layoutParams);

			} else if (cardType.equalsIgnoreCase("DISCOVER")) {
				mExpireDateLayout.setVisibility(View.GONE);
				cardLayoutNumber.setTextColor(getResources().getColor(R.color.black));
				cardLayoutNameOnCard.setTextColor(getResources().getColor(R.color.black));
				cardLayoutCardNumberMask.setTextColor(getResources().getColor(R.color.black));
				cardLayoutCardNumber.setTextColor(getResources().getColor(R.color.black));
				cardLayoutExpiryDate.setTextColor(getResources().getColor(R.color.black));

				cardLayoutCardBg.setBackgroundResource(R.drawable.discover_card);
			} else {
				cardLayoutCardBg.setBackgroundResource(R.drawable.card_default);
			}

			// The switch is unlocked for every card first. Only the card whose token matches the
			// default token is forced on and locked, so the default cannot be switched off from
			// here.
			defaultSwitch.setClickable(true);
			if (defaultCreditCardToken != null && defaultCreditCardToken.equalsIgnoreCase(selectedCreditCard.getPaymentCardToken())) {
				defaultSwitch.setChecked(true);
				defaultSwitch.setClickable(false);
			}

			cardLayoutCardNumber.setText(selectedCreditCard.getCardAlias());
			cardLayoutNameOnCard.setText(selectedCreditCard.getNameOnCard());
			if (!cardType.equalsIgnoreCase("MASTERCARD")) {
				cardLayoutExpiryDate.setText(selectedCreditCard.getExpirationMonth() + "/" + selectedCreditCard.getExpirationYear());
			}
			// The preview's number view shows the billing postal code, not a card number.
			cardLayoutNumber.setText(selectedCreditCard.getBillingAddress().getZip());
			addressLine1EditText.setText(selectedCreditCard.getBillingAddress().getAddress1());
			addressLine2EditText.setText(selectedCreditCard.getBillingAddress().getAddress2());
			// This fires the postal code watcher, which may start geocoding right away when full
			// address verification is on and the stored code is long enough.
			postalCodeEditText.setText(selectedCreditCard.getBillingAddress().getZip());
			// The expiry is rebuilt as month "/" year. getExpMonthFromExpDate and
			// getExpYearFromExpDate split it on "/" again when the card is saved.
			expiryDateEditText.setText(selectedCreditCard.getExpirationMonth() + "/" + selectedCreditCard.getExpirationYear());

		}

	}

	/**
	 * Each field watcher ends in setButtonVisibility, so the save and remove buttons change as the
	 * user types. The expiry watcher reaches it through onEnableChanged.
	 */
	private void setListeners() {
		saveButton.setOnClickListener(this);
		removeButton.setOnClickListener(this);


		// The watcher is given this fragment as its ButtonEnableListener and reports back through
		// onEnableChanged.
		expiryDateEditText.addTextChangedListener(new CreditCardExpiryDateTextWatcher(expiryDateEditText, this));
		cvvEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				setButtonVisibility();
			}
		});
		postalCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable zipCode) {
				// An all-digit code starts geocoding from 5 characters, for example "12345". Any
				// other text needs 6 or more, for example "A1B2C3". Each further keystroke past
				// the threshold geocodes again.
				if (CommonUtils.isFullAVSEnabled(getContext())) {
					if (zipCode.toString().matches("[0-9]+")) {
						if (zipCode.length() >= 5) {
							zipCodeGeoCoder(zipCode.toString());
						}
					} else {
						if (zipCode.length() >= 6) {
							zipCodeGeoCoder(zipCode.toString());
						}
					}
				}
				setButtonVisibility();
			}
		});
		//Default Button
		defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any change counts, including the programmatic setChecked in initUI.
				// updateCardResponseCallBack therefore also checks that the switch is clickable.
				isDefaultButtonStateChanged = true;
				CommonUtils.setSwitchTrackColor(isChecked, defaultSwitch, getActivity());
			}
		});
	}

	@Override
	public void onTabResumed() {
		super.onTabResumed();
		// Sets the header title and hides the footer menu each time this tab comes back to the
		// front.
		setHeaderContent(true, getActivity().getResources().getString(R.string.edit_credit_card), true, false);
		hideFooterMenu();
	}

	private void setArguments() {
		bundle = getArguments();
		if (bundle != null) {
			// The card arrives as a Serializable model. If it is missing, selectedCreditCard stays
			// null and initUI leaves the form empty.
			selectedCreditCard = (CreditCardSubmitModel) bundle.getSerializable("SelectedCreditCard");
			isFromPayment = bundle.getBoolean(FROMPAYMENTFLOW, false);
			defaultCreditCardToken = bundle.getString("DefaultCreditCardPaymentToken");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save_button:
				// The save tap is logged before validation, so it is recorded even when the form
				// has errors.
				saveTrackAction();
				onTapSaveCardButton();
				break;
			case R.id.remove_button:
				onTapRemoveCardButton();
				break;
			case R.id.cvv_tooltip:
				// Shows the CVV help bubble anchored to the tapped icon. It closes when the user
				// touches outside it.
				new EasyDialog(getActivity())
						.setLayoutResourceId(R.layout.layout_tip_cvv)
						.setBackgroundColor(Color.WHITE)
						.setLocationByAttachedView(v)
						.setGravity(1)
						.setTouchOutsideDismiss(true)
						.setMatchParent(false)
						.setMarginLeftAndRight((int) getResources().getDimension(R.dimen.dp70), (int) getResources().getDimension(R.dimen.dp10))
						.setOutsideColor(Color.parseColor("#0D1E1E1E")).show();
				break;

		}
	}

	/**
	 * Exactly one of the two buttons is visible. Remove shows while any of CVV, expiry or postal
	 * code is empty, and save shows once all three have text. For example, a prefilled expiry and
	 * postal code with an empty CVV shows remove.
	 */
	public void setButtonVisibility() {
		String cvvVal = String.valueOf(cvvEditText.getText());
		String dateVal = String.valueOf(expiryDateEditText.getText());
		String zipCodeVal = String.valueOf(postalCodeEditText.getText());


		if (CommonUtils.isEmptyTextOrNull(cvvVal) || CommonUtils.isEmptyTextOrNull(dateVal) || CommonUtils.isEmptyTextOrNull(zipCodeVal)) {
			removeButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
		} else {
			removeButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * The confirmation can only be closed through its buttons, because back and outside taps are
	 * disabled. Only the positive button sends the delete request.
	 */
	private void onTapRemoveCardButton() {
		String message = getString(R.string.delete_credit_card_confirmation_message);
		String okText = getString(R.string.ok_btn);
		String cancelText = getString(R.string.cancel_text);

		TalrinoDialog talrinoDialog = new TalrinoDialog(getActivity());
		talrinoDialog.createDialog(null, message, okText, cancelText);
		talrinoDialog.setCancelAble(false);
		talrinoDialog.setCanceledOnTouchOutside(false);
		talrinoDialog.setButtonTextAllCaps(false);
		talrinoDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				talrinoDialog.dismiss();
                callRemoveCreditCardService();

            }
        });
        talrinoDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talrinoDialog.dismiss();
            }
        });
        talrinoDialog.show();
    }

	/**
	 * The delete request is sent and the removal is logged right away, without waiting for the
	 * reply.
	 */
	private void callRemoveCreditCardService() {
		callDeleteCreditCardService();
		removeTrackAction();
	}

	/**
	 * The validator is chosen by the full address verification setting. The chain continues only
	 * when every checked field passes.
	 */
	private void onTapSaveCardButton() {
		if (CommonUtils.isFullAVSEnabled(getContext())) {
			if (isAllFieldsValid()) {
				checkCardAcceptance();
			}
		} else {
			if (isPartialFieldsValid()) {
				checkCardAcceptance();
			}
		}
	}

	/**
	 * Skips the mandate dialog when the card is already accepted or when acknowledgement is not
	 * required. Otherwise the user must accept in the dialog before the save chain starts.
	 */
	private void checkCardAcceptance() {
		if (selectedCreditCard.isAccepted() || !CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())) {
			// The first argument becomes the transaction type of the security token request. The
			// second is passed through to validateToken.
			checkAppRsaEnabled("profileRSAToken", "profileValidateToken");
		} else {
			showCardMandateDialog();
		}
	}

	/**
	 * All five validators are called before the results are combined, so every invalid field shows
	 * its error at the same time instead of only the first one.
	 */
	private boolean isAllFieldsValid() {
		String cvv = String.valueOf(cvvEditText.getText());
		String expDate = String.valueOf(expiryDateEditText.getText());
		String zipCode = String.valueOf(postalCodeEditText.getText());
		String address1 = String.valueOf(addressLine1EditText.getText());
		String city = String.valueOf(cityEditText.getText());
		boolean isExpDate = validateExpiryDate(expDate);
		// The CVV length rule uses the stored card type, since the card number cannot be edited
		// here.
		boolean isCVV = validateCVV(cvv, selectedCreditCard.getCardType());
		boolean isZipCode = validateZipCode(zipCode);
		boolean isAddress = validateAddress(address1);
		boolean isCity = validateCity(city);
		return isExpDate && isCVV && isZipCode && isAddress && isCity;
	}

	/**
	 * Same as isAllFieldsValid, but it skips the address and city that are hidden when full
	 * address verification is off.
	 */
	private boolean isPartialFieldsValid() {
		String cvv = String.valueOf(cvvEditText.getText());
		String expDate = String.valueOf(expiryDateEditText.getText());
		String zipCode = String.valueOf(postalCodeEditText.getText());

		boolean isExpDate = validateExpiryDate(expDate);
		boolean isCVV = validateCVV(cvv, selectedCreditCard.getCardType());
		boolean isZipCode = validateZipCode(zipCode);
		return isExpDate && isCVV && isZipCode;
	}

	private void showCardMandateDialog() {
		final CardMandateDialog cardMandateDialog = new CardMandateDialog();
		cardMandateDialog.setSelectedCard(selectedCreditCard);
		cardMandateDialog.setListener(getActivity(), new CardMandateDialog.OnCardMandateDialogListener() {
			@Override
			public void onAccept() {
				// The save chain is started before the dialog is dismissed. Its progress dialog
				// appears while the mandate dialog is closing.
				checkAppRsaEnabled("profileRSAToken", "profileValidateToken");
				cardMandateDialog.dismiss();
			}

			@Override
			public void onDecline() {
				showDeclineConfirmationPopUp(cardMandateDialog);
			}
		});

        // Without a fragment manager the dialog is not shown, and the save does not continue.
        if (getFragmentManager() != null) {
            cardMandateDialog.show(getFragmentManager(), tagEditCreditCardFragment);
        }
    }

	/**
	 * Confirming the decline closes both dialogs and deletes the card. Cancelling leaves the
	 * mandate dialog open.
	 */
	private void showDeclineConfirmationPopUp(final CardMandateDialog cardMandateDialog) {
		String title = getString(R.string.card_mandate_decline_confirmation_title);
		String message = getString(R.string.card_mandate_decline_confirmation_message);
		String okText = getString(R.string.card_mandate_decline_confirmation_okLabel);
		String cancelText = getString(R.string.cancel_text);

		final TalrinoDialog dialog = new TalrinoDialog(getActivity());
		dialog.createDialog(title, message, okText, cancelText);
		dialog.setButtonTextAllCaps(false);
		dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cardMandateDialog.dismiss();
				callRemoveCreditCardService();
			}
		});

		dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends nothing if no profile is stored. The e-mail is added only when the profile parses and
	 * has user info, and a missing e-mail becomes "".
	 */
	private void callDeleteCreditCardService() {
		accountService = AccountService.getInstance();
		String profileInfo = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
		if (profileInfo != null) {
			UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(profileInfo, UserProfileModel.class);
			UserInfoModel userInfo = null;
			if (userProfileModel != null) {
				userInfo = userProfileModel.getUserInfo();
			}

			CreditDebitCardDetails creditDebit = new CreditDebitCardDetails();
			creditDebit.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));

			if (userInfo != null) {
				CardUserInfo cardInfo = new CardUserInfo();
				cardInfo.setEmail((userInfo.getEmail() != null) ? userInfo.getEmail() : "");
				creditDebit.setUserInfo(cardInfo);
			}
			// The delete transaction is built from the card as it arrived, not from the edited
			// fields. Only the default flag comes from the current switch.
			creditDebit.setTransaction(setTransactionCreditCard("delete"));

			try {
				showLoadingProgressDialog(getActivity());
				accountService.updateCardDetails(getContext(), creditDebit, deleteCardResponseCallBack);
			} catch (BaseException e) {
				LOG.e(tagEditCreditCardFragment, "Error: ", e);
			}
		}
	}

	/**
	 * Copies the stored card's type, name, expiry, token and billing address, with the given
	 * action and the switch's current state.
	 */
	public Transaction setTransactionCreditCard(String actionType) {
		Transaction transaction = new Transaction();
		transaction.setAction(actionType);
		transaction.setCardType(selectedCreditCard.getCardType());
		transaction.setDefault(defaultSwitch.isChecked());
		transaction.setNameOnCard(selectedCreditCard.getNameOnCard());
		transaction.setExpirationMonth(selectedCreditCard.getExpirationMonth());
		transaction.setExpirationYear(selectedCreditCard.getExpirationYear());
		transaction.setCardToken(selectedCreditCard.getPaymentCardToken());
		transaction.setBillingAddress(selectedCreditCard.getBillingAddress());
		return transaction;
	}

	/**
	 * Sends the "update" transaction built from the edited expiry and postal code. It adds
	 * address, city, state and country only with full address verification on. Both save chains
	 * end here, and the reply is handled by updateCardResponseCallBack.
	 */
	private void callUpdateCreditCardService() {
		accountService = AccountService.getInstance();
		String profileInfo = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
		if (profileInfo != null) {
			UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(profileInfo, UserProfileModel.class);
			if (userProfileModel != null) {
				UserInfoModel userInfo = userProfileModel.getUserInfo();
				CreditDebitCardDetails creditDebit = new CreditDebitCardDetails();
				creditDebit.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));

				if (userInfo != null) {
					CardUserInfo cardInfo = new CardUserInfo();
					cardInfo.setEmail((userInfo.getEmail() != null) ? userInfo.getEmail() : "");
					creditDebit.setUserInfo(cardInfo);
				}

				Transaction transaction = new Transaction();
				transaction.setAction("update");
				transaction.setCardType(selectedCreditCard.getCardType());
				transaction.setDefault(defaultSwitch.isChecked());
				transaction.setNameOnCard(selectedCreditCard.getNameOnCard());
				// Reported as accepted if the card was already accepted or if acknowledgement is
				// mandatory. In the mandatory case this point is only reached after the user
				// tapped accept in the mandate dialog.
				transaction.setAccepted(String.valueOf(selectedCreditCard.isAccepted() || CardAcknowledgementUtils.isCardAcknowledgementMandate(getActivity())));
				transaction.setAcceptClientType(isFromPayment ? "app-togo-savedcard" : "app-profile-editcard");
				// Either value is null if the expiry text does not split into exactly two parts on
				// "/".
				String expMonth = getExpMonthFromExpDate();
				String expYear = getExpYearFromExpDate();
				transaction.setExpirationMonth(expMonth);
				transaction.setExpirationYear(expYear);
				transaction.setCardToken(selectedCreditCard.getPaymentCardToken());

				String zipCode = String.valueOf(postalCodeEditText.getText());
				BillingAddress billingAddress = new BillingAddress();
				billingAddress.setPostalCode(zipCode);
				if (CommonUtils.isFullAVSEnabled(getContext())) {
					String city = String.valueOf(cityEditText.getText());
					String address1 = String.valueOf(addressLine1EditText.getText());
					String address2 = String.valueOf(addressLine2EditText.getText());
					// Only used when no row has been rendered yet. After that, state holds the
					// displayed row's code, or the placeholder text when row 0 is showing.
					if (state.isEmpty()) {
						state = String.valueOf(spinner_state.getSelectedItem().toString());
					}
					billingAddress.setAddress1(address1);
					billingAddress.setAddress2(address2);
					billingAddress.setCity(city);
					billingAddress.setState(state);
					// The country is sent as the spinner text, which is "US" or "CA".
					billingAddress.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
				}

				transaction.setBillingAddress(billingAddress);
				creditDebit.setTransaction(transaction);

				try {
					showLoadingProgressDialog(getActivity());
					// The progress dialog shown here is the one the reply handler dismisses. On a
					// BaseException it is dismissed at once and the generic error dialog is shown.
					accountService.updateCardDetails(getContext(), creditDebit, updateCardResponseCallBack);
				} catch (BaseException e) {
					LOG.e(tagEditCreditCardFragment, "Error: ", e);
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getActivity());
				}
			}
		}
	}

	/**
	 * Sends a "default" transaction for the same card. It carries the edited expiry, the postal
	 * code only, and the acceptance flag exactly as stored on the card.
	 */
	private void callDefaultWebservice() {
		accountService = AccountService.getInstance();
		String profileInfo = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
		if (profileInfo != null) {
			UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(profileInfo, UserProfileModel.class);
			UserInfoModel userInfo = userProfileModel.getUserInfo();
			CreditDebitCardDetails creditDebit = new CreditDebitCardDetails();
			creditDebit.setUserId(PreferenceManager.PREF_USERID.getStringValue(getActivity()));

			if (userInfo != null) {
				CardUserInfo cardInfo = new CardUserInfo();
				cardInfo.setEmail((userInfo.getEmail() != null) ? userInfo.getEmail() : "");
				creditDebit.setUserInfo(cardInfo);
			}

			Transaction transaction = new Transaction();
			transaction.setAction("default");
			transaction.setCardType(selectedCreditCard.getCardType());
			transaction.setDefault(defaultSwitch.isChecked());
			transaction.setNameOnCard(selectedCreditCard.getNameOnCard());
			transaction.setAccepted(String.valueOf(selectedCreditCard.isAccepted()));
			transaction.setAcceptClientType(isFromPayment ? "app-togo-savedcard" : "app-profile-editcard");
			String expMonth = getExpMonthFromExpDate();
			String expYear = getExpYearFromExpDate();
			transaction.setExpirationMonth(expMonth);
			transaction.setExpirationYear(expYear);
			transaction.setCardToken(selectedCreditCard.getPaymentCardToken());

			String zipCode = String.valueOf(postalCodeEditText.getText());
			BillingAddress billingAddress = new BillingAddress();
			billingAddress.setPostalCode(zipCode);
			transaction.setBillingAddress(billingAddress);
			creditDebit.setTransaction(transaction);

			try {
				showLoadingProgressDialog(getActivity());
				// This uses a different AccountService call from update and delete, and
				// defaultCardResponseCallBack handles its reply.
				accountService.callDefaultCardDetails(getContext(), creditDebit, defaultCardResponseCallBack);
			} catch (BaseException e) {
				LOG.e(tagEditCreditCardFragment, "Error: ", e);
			}
		}
	}

	/**
	 * A null message shows the generic service dialog, and any other message, even "", is shown as
	 * it is. Both paths dismiss the progress dialog.
	 */
	private void checkAndShowErrorMessage(String errorMsg) {
		if (errorMsg == null) {
			CommonUtils.showServiceOffDialog(getActivity());
			dismissProgressDialog();
		} else {
			CommonUtils.showServiceOffDialog(getActivity(), errorMsg);
			dismissProgressDialog();
		}
	}

	/**
	 * Emptiness and then CreditCardUtils.isValidDate decide validity. The icon and message are
	 * shown on failure and hidden on success, so stale errors clear.
	 */
	private boolean validateExpiryDate(String dateVal) {
		// Validate the expired date
		if (!CommonUtils.isEmptyTextOrNull(dateVal) && CreditCardUtils.isValidDate(dateVal)) {
			expiryDateFieldErrorMessage.setVisibility(View.GONE);
			expiryDateIconError.setVisibility(View.GONE);
			return true;
		}
		expiryDateIconError.setVisibility(View.VISIBLE);
		expiryDateFieldErrorMessage.setText(R.string.invalid_expiry_date_error_message);
		expiryDateFieldErrorMessage.setVisibility(View.VISIBLE);

		return false;
	}

	/**
	 * Only the length is checked. AMEX needs exactly 4 characters and every other type exactly 3.
	 * For example, "123" passes for VISA and "123" fails for AMEX. Empty or null always fails.
	 */
	private boolean validateCVV(String cvvVal, String cardType) {

		boolean isAMEX = "AMEX".equalsIgnoreCase(cardType);
		if (!(CommonUtils.isEmptyTextOrNull(cvvVal) || cvvVal.length() < 3 || (isAMEX && cvvVal.length() != 4) || (!isAMEX && cvvVal.length() != 3))) {
			cvvFieldErrorMessage.setVisibility(View.GONE);
			cvvIconError.setVisibility(View.GONE);
			return true;
		}
		cvvIconError.setVisibility(View.VISIBLE);
		cvvFieldErrorMessage.setText(R.string.invalid_cvv);
		cvvFieldErrorMessage.setVisibility(View.VISIBLE);
		return false;
	}

	/**
	 * A non-empty code must pass the format check and then return at least one geocoded address.
	 * If the format is bad, the error is shown. If the format is valid but geocoding finds
	 * nothing, resetField clears city and selections and the method returns false without showing
	 * the postal code error.
	 */
	protected boolean validateZipCode(String zipCodeVal) {
		if ((!zipCodeVal.isEmpty() && zipCodeVal.length() > 0)) {
			if (!CommonUtils.isValidZipCode(zipCodeVal)) {
				showPostalCodeError();
			} else {
				// This geocoding runs on the calling thread during save validation, in addition to
				// the lookups the postal code watcher triggers.
				List<Address> fromLocationName = CommonUtils.updateLocationsFromZipCode(getContext(), zipCodeVal);
				if (fromLocationName == null || fromLocationName.isEmpty()) {
					resetField();
				} else {
					hidePostalCodeError();
					return true;
				}
			}
		} else if (CommonUtils.isEmptyTextOrNull(zipCodeVal)) {
			showPostalCodeError();
		} else {
			hidePostalCodeError();
			return true;
		}
		return false;
	}

	/**
	 * The icon and message always change together, so showPostalCodeError and hidePostalCodeError
	 * keep them in step.
	 */
	private void showPostalCodeError() {
		postalCodeIconError.setVisibility(View.VISIBLE);
		postalCodeFieldErrorMessage.setText(getResources().getString(R.string.zip_code_invalid_error_message));
		postalCodeFieldErrorMessage.setVisibility(View.VISIBLE);
	}

	private void hidePostalCodeError() {
		postalCodeIconError.setVisibility(View.GONE);
		postalCodeFieldErrorMessage.setVisibility(View.GONE);
	}

	/**
	 * Index 0 of the state spinner is the placeholder, and index 0 of the country spinner is "US".
	 * The address lines are left as they are.
	 */
	private void resetField() {
		cityEditText.setText("");
		spinner_state.setSelection(0);
		spinnerCountry.setSelection(0);
	}

	/**
	 * Called back by the expiry date watcher, so the button choice also updates while the expiry
	 * field is edited.
	 */
	@Override
	public void onEnableChanged(boolean enabled) {
		setButtonVisibility();
	}

	/**
	 * Logs the removal as a link click with a remove-card flag under this page name. It runs as
	 * soon as the delete request is sent, whatever the outcome.
	 */
	private void removeTrackAction() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("talrino.og.traffic.pagename", "More Options | my account|payment settings|edit credit card");
		map.put("talrino.og.traffic.linkName", getString(R.string.remove));
		map.put("talrino.og.traffic.linkClick", "1");
		map.put("talrino.og.payment.removeCreditCard", "1");
		TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options | my account|payment settings|edit credit card", map);
	}

	/**
	 * Logs the save tap with an update-card flag. onClick calls it before any validation.
	 */
	private void saveTrackAction() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("talrino.og.traffic.pagename", "More Options | my account|payment settings|edit credit card");
		map.put("talrino.og.traffic.linkName", getString(R.string.save));
		map.put("talrino.og.traffic.linkClick", "1");
		map.put("talrino.og.traffic.updatecreditcard", "1");
		TalrinoAnalyticUtils.setActionAnalyticWithParam("More Options | my account|payment settings|edit credit card", map);
	}

    /**
     * Replaces the state adapter with one over the given list. getView shows a real row by its
     * code and the placeholder by its name, and it copies the shown value into the shared state
     * field. Any exception is only logged, and the previous adapter stays in place.
     */
    private void loadStateSpinner(List<StateModel> statesModels) {
        try {
            spinnerStatesArrayAdapter = new ArrayAdapter<StateModel>(getActivity(), R.layout.spinner_item, statesModels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                    // A row is treated as the placeholder by comparing its name with the
                    // placeholder string, so a real state with that exact name would be shown by
                    // its name.
                    if (!spinnerStatesArrayAdapter.getItem(position).getState().equals(getString(R.string.state_province))) {
                        ((TextView) v).setText(spinnerStatesArrayAdapter.getItem(position).getCode());
                        state = spinnerStatesArrayAdapter.getItem(position).getCode();
                    } else {
                        ((TextView) v).setText(spinnerStatesArrayAdapter.getItem(position).getState());
                        state = spinnerStatesArrayAdapter.getItem(position).getState();
                    }
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);

                    return view;
                }

            };
            spinner_state.setAdapter(spinnerStatesArrayAdapter);
        } catch (Exception ex) {
            LOG.e(tagEditCreditCardFragment, "Error: ", ex);
        }
    }

    /**
     * Geocodes the postal code and fills city, country and state from the result. Every returned
     * address overwrites the country and state, so the last one decides. Locality comes from the
     * address itself, or from a reverse geocode of its coordinates when the address has none.
     */
    private void zipCodeGeoCoder(String zipCode) {

        try {
            String administrative1 = "";
            String locality = "";
            String countryCode = "";
            // The method expects a non-null list. A null result throws inside the try block, and
            // the exception is only logged, leaving the fields unchanged.
            List<Address> addresses = CommonUtils.getGeoAddressList(getContext(), zipCode);
            if (!addresses.isEmpty()) {
                for (Address address : addresses) {
                    countryCode = address.getCountryCode();
                    administrative1 = address.getAdminArea();
                    googleState = address.getAdminArea();
                    // The locality is only taken directly when both locality and admin area are
                    // present. When the locality is null, the first non-null locality from reverse
                    // geocoding is used instead.
                    if (!TextUtils.isEmpty(address.getLocality()) && !TextUtils.isEmpty(address.getAdminArea())) {
                        locality = address.getLocality();
                    } else if (CommonUtils.isNull(address.getLocality())) {

                        // fall back to reverse geocoding for the city
                        List<Address> addressList = CommonUtils.getZipCodeFromLatLng1(getActivity(), address.getLatitude(), address.getLongitude());
                        for (Address addresstemp : addressList) {
                            if (!CommonUtils.isNull(addresstemp.getLocality())) {
                                locality = addresstemp.getLocality();
                                break;
                            }
                        }
                    }
                }

                // Only US and Canadian results fill the form. Any other country clears city and
                // selections through resetField. Changing the country selection may also fire the
                // country listener, which reloads the same list and preselects the geocoded state.
                if (countryCode.equals(getString(R.string.usa_code))) {
                    cityEditText.setText(locality);
                    postalCodeIconError.setVisibility(View.GONE);
                    postalCodeFieldErrorMessage.setVisibility(View.GONE);
                    spinnerCountry.setSelection(0);
                    loadStateSpinner(usaStateModelList);

                } else if (countryCode.equals(getString(R.string.canada_code))) {
                    cityEditText.setText(locality);
                    postalCodeIconError.setVisibility(View.GONE);
                    postalCodeFieldErrorMessage.setVisibility(View.GONE);
                    spinnerCountry.setSelection(1);
                    loadStateSpinner(loadCanadaModels(false));
                } else {
                    resetField();
                }

                // Selects the first row whose state name equals the geocoded admin area, ignoring
                // case. If nothing matches, the current selection stays.
                if (spinnerStatesArrayAdapter != null) {
                    for (int i = 0; i < spinnerStatesArrayAdapter.getCount(); i++) {
                        if (spinnerStatesArrayAdapter.getItem(i).getState().equalsIgnoreCase(administrative1)) {
                            spinner_state.setSelection(i);
                            break;
                        }
                    }
                }
            } else {
                resetField();
            }

        } catch (Exception e) {
            LOG.e(tagEditCreditCardFragment, "Error: ", e);
        }
    }

    /**
     * With isFirstInit true, the list holds only the placeholder. Otherwise each resource entry is
     * split at its first "-". For example, "XX-Some Name" gives code "XX" and name "Some Name". An
     * entry without "-" throws at substring.
     */
    private List<StateModel> loadCanadaModels(boolean isFirstInit) {
        List<StateModel> statesModelList = new ArrayList<>();
        if (!isFirstInit) {
            String[] stateProvinceCodes = getResources().getStringArray(R.array.canada_states);
            // entries are split at the first "-" into code and name
            for (String stateProvinceCode : stateProvinceCodes) {
                StateModel stateModel = new StateModel();
                stateModel.setCode(stateProvinceCode.substring(0, stateProvinceCode.indexOf("-")));
                stateModel.setState(stateProvinceCode.substring(stateProvinceCode.indexOf("-") + 1, stateProvinceCode.length()));
                stateModel.setCities(null);
                statesModelList.add(stateModel);
            }
        }
        StateModel stateModel = new StateModel();
        stateModel.setCode("");
        stateModel.setState(getString(R.string.state_province));
        stateModel.setCities(null);
        // The placeholder always ends up at index 0, and resetField and the state lookups rely on
        // that.
        statesModelList.add(0, stateModel);
        return statesModelList;
    }

	/**
	 * Only emptiness is checked. Any non-blank text as judged by isEmptyTextOrNull passes and
	 * clears the error.
	 */
	private boolean validateAddress(String addressVal) {
		if (!CommonUtils.isEmptyTextOrNull(addressVal)) {
			addressLine1FieldErrorMessage.setVisibility(View.GONE);
			addressLine1IconError.setVisibility(View.GONE);
			return true;
		}
		addressLine1IconError.setVisibility(View.VISIBLE);
		addressLine1FieldErrorMessage.setText(R.string.invalid_address_1_error_message);
		addressLine1FieldErrorMessage.setVisibility(View.VISIBLE);

		return false;
	}

	/**
	 * The same rule as validateAddress, applied to the city field and its own error views.
	 */
	private boolean validateCity(String cityVal) {
		if (!CommonUtils.isEmptyTextOrNull(cityVal)) {
			cityFieldErrorMessage.setVisibility(View.GONE);
			cityIconError.setVisibility(View.GONE);
			return true;
		}
		cityIconError.setVisibility(View.VISIBLE);
		cityFieldErrorMessage.setText(R.string.invalid_city_error_message);
		cityFieldErrorMessage.setVisibility(View.VISIBLE);

		return false;
	}

	/**
	 * Loads the states from "usa_cities.json" and adds the placeholder at index 0. The list is
	 * cleared first, so a recreated view does not duplicate rows.
	 */
	private void loadUsaModels() {
		StatesListModel states = CommonUtils.convertStreamToJsonClass(getContext(), "usa_cities.json", StatesListModel.class);
		List<StateModel> tempUsaStateModelList = states.getAvailableStates();
		usaStateModelList.clear();
		usaStateModelList.addAll(tempUsaStateModelList);
		StateModel stateProvinceModel = new StateModel();
		stateProvinceModel.setCode("");
		stateProvinceModel.setState(getString(R.string.state_province));
		stateProvinceModel.setCities(null);
		usaStateModelList.add(0, stateProvinceModel);
	}

	/**
	 * Returns the part before "/", for example "08/27" gives "08". Empty text, a missing "/" or
	 * more than one "/" gives null.
	 */
	private String getExpMonthFromExpDate() {
		String expDate = expiryDateEditText.getText().toString();
		String value = null;
		if (!expDate.isEmpty()) {
			String split[] = expDate.split("/");
			value = split.length == 2 ? split[0] : null;
		}
		return value;
	}

	/**
	 * Returns the part after "/", for example "08/27" gives "27". The rules are the same as for
	 * the month.
	 */
	private String getExpYearFromExpDate() {
		String expDate = expiryDateEditText.getText().toString();
		String value = null;
		if (!expDate.isEmpty()) {
			String split[] = expDate.split("/");
			value = split.length == 2 ? split[1] : null;
		}
		return value;
	}

    /**
     * If the site config enables RSA, it requests a security token, builds an encrypted card
     * payload from the returned public key and the form fields, and sends it to the payment
     * gateway. Otherwise it takes the session token path. Any exception while starting the chain
     * dismisses the progress dialog and shows the generic error.
     */
    private void checkAppRsaEnabled(final String transactionTypeSecurityToken, final String transactionTypeValidateToken) {
        try {
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getActivity()).isAppRsaEnabled()) {
                showLoadingProgressDialog(getContext());
                PaymentService service = PaymentService.getInstance();

                GetSecurityTokenModel securityTokenModel = new GetSecurityTokenModel();
                securityTokenModel.setTransactionType(transactionTypeSecurityToken);
                // The correlation ID is sent empty for this request.
                securityTokenModel.setCorrelationID("");

                service.getSecurityToken(getContext(), securityTokenModel, new RetrofitCallBack<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (getActivity() != null) {
                            if (response.isSuccessful()) {
                                JSONObject jsonObject = null;
                                // Cookies from this reply are saved before parsing, whatever the
                                // body contains.
                                saveCookie(getContext(), response);
                                try {
                                    jsonObject = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: ", e);
                                    try {
                                        jsonObject = new JSONObject(
                                                CommonUtils.decryptMessage(
                                                        response.body(),
                                                        getActivity()
                                                )
                                        );
                                    } catch (Exception e1) {
                                        LOG.e(TAG, "Error: ", e1);
                                    }
                                } catch (Exception e) {
                                    LOG.e(TAG, "Error: ", e);
                                }
                                if (jsonObject == null) {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(
                                            getActivity()
                                    );
                                    return;
                                }

                                if (jsonObject != null) {
                                    RSATokenModel rsaTokenModel = CommonUtils.convertJsonToClass(
                                            jsonObject.toString(),
                                            RSATokenModel.class
                                    );
                                    // The payload needs a public key from the reply. Without one,
                                    // the chain stops with the generic error.
                                    if (rsaTokenModel != null && !TextUtils.isEmpty(rsaTokenModel.getPublicKey())) {
                                        String cvv = String.valueOf(cvvEditText.getText());
                                        String zipCodeVal = String.valueOf(postalCodeEditText.getText());
                                        String address1 = String.valueOf(addressLine1EditText.getText());
                                        String city = String.valueOf(cityEditText.getText());
                                        // The state is captured from the shared field that the
                                        // adapter sets, so it is the code of the row currently
                                        // shown, or the placeholder text.
                                        String state = EditCreditCardFragment.this.state;
                                        String country = spinnerCountry.getSelectedItem().toString();
                                        PayeezyRequestModel createCardReq = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.generatePayeezyRequestPayload(
                                                rsaTokenModel,
                                                selectedCreditCard.getCardType().toUpperCase(),
                                                null,
                                                null,
                                                selectedCreditCard.getPaymentCardToken(),
                                                cvv, getExpMonthFromExpDate(),
                                                getExpYearFromExpDate(),
                                                zipCodeVal,
                                                address1, city, state,
                                                country,
                                                "CLAIM_CHECK_NONCE"
                                        );
                                        // The merchant ID is set after the payload is built, from
                                        // the partial address verification configuration.
                                        createCardReq.setMerchantId(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getPartialAVSmerchantID(getContext()));
                                        // The token ID from the security token reply is used as
                                        // the bearer token here. It is passed on again as the
                                        // token ID in validateToken.
                                        payeezyServiceCall(createCardReq, rsaTokenModel.getApiKey(),
                                                rsaTokenModel.getTokenId(), transactionTypeValidateToken);
                                    } else {
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity(),
                                            getString(R.string.unable_to_process_error_message));
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(),
                                        getString(R.string.unable_to_process_error_message));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (getActivity() != null) {
                            LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(),
                                    getString(R.string.unable_to_process_error_message));
                        }
                    }
                });

            } else {
                getSessionTokenForAddingCC();
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }


}

	/**
	 * Sends the card payload to the gateway's token endpoint. The API key and bearer token go with
	 * a message ID made of "MAPP" and the local time as ddMMyyyyHHmmss, which is 18 characters in
	 * total, and a millisecond timestamp.
	 */
	private void payeezyServiceCall(PayeezyRequestModel calculatePrice, String apiKey, final String authorizationToken, final String transactionType) {
		RetrofitServices retrofitServices = RetrofitNetworkClient.getPayeezyService(getActivity());
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
		String currentDateandTime = sdf.format(new Date());
		String messageId = "MAPP" + currentDateandTime;
		long timeStamp = System.currentTimeMillis();
		final retrofit2.Call<PayeezyResponseModel> call = retrofitServices.getPayeezyToken(
				apiKey, "Bearer " + authorizationToken, messageId, timeStamp, calculatePrice);

		call.enqueue(new RetrofitCallBack<PayeezyResponseModel>() {
			@Override
			public void onResponse(retrofit2.Call<PayeezyResponseModel> call, retrofit2.Response<PayeezyResponseModel> response) {

				if (response.isSuccessful()) {
					// On success the chain moves to server-side validation. The gateway's token ID
					// is passed as the nonce, and the stored payment card token is passed as the
					// token.
					validateToken(transactionType, authorizationToken, selectedCreditCard.getPaymentCardToken(), response.body().getToken().getTokenId());
				} else {
					// This handler does not check whether the fragment is still attached before
					// calling getString.
					dismissProgressDialog();
					CommonUtils.showServiceOffDialog(getActivity(),
							getString(R.string.cc_validation_failed));
				}
			}

			@Override
			public void onFailure(retrofit2.Call<PayeezyResponseModel> call, Throwable t) {
				LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
				dismissProgressDialog();
				CommonUtils.showServiceOffDialog(getActivity(),
						getString(R.string.cc_validation_failed));
			}
		});
	}

    /**
     * Builds the validation request from the transaction type, the bearer token ID and the card
     * token, with the gateway token as nonce. A status of "success", in any letter case, continues
     * to callUpdateCreditCardService. Anything else ends the chain with the generic error.
     */
    private void validateToken(String transactionType, String tokenId, String calculatePriceRes, String nonce) {

        final ValidateTokenModel validateTokenModel = new ValidateTokenModel();
        validateTokenModel.setTransactionType(transactionType);
        // The token provider and token type are fixed strings. The type matches the one used when
        // the gateway payload was built.
        validateTokenModel.setTokenProvider("UCOM");
        validateTokenModel.setTokenType("CLAIM_CHECK_NONCE");
        validateTokenModel.setTokenId(tokenId);
        validateTokenModel.setToken(calculatePriceRes);
        validateTokenModel.setNonce(nonce);

        PaymentService service = PaymentService.getInstance();
        try {
            service.validateToken(getContext(), validateTokenModel, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = null;
                            saveCookie(getContext(), response);
                            try {
                                jsonObject = new JSONObject(response.body());
                            } catch (JSONException e) {
                                LOG.e(TAG, "Error: ", e);
                                try {
                                    jsonObject = new JSONObject(
                                            CommonUtils.decryptMessage(
                                                    response.body(),
                                                    getActivity()
                                            )
                                    );
                                } catch (Exception e1) {
                                    LOG.e(TAG, "Error: ", e1);
                                }
                            } catch (Exception e) {
                                LOG.e(TAG, "Error: ", e);
                            }
                            if (jsonObject == null) {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                                return;
                            }

                            if (jsonObject != null) {
                                ValidateTokenReponseModel validateTokenReponseModel =
                                        CommonUtils.convertJsonToClass(
                                                jsonObject.toString(),
                                                ValidateTokenReponseModel.class
                                        );
                                // The progress dialog stays up into callUpdateCreditCardService,
                                // which shows it again and leaves it to the update reply.
                                if ("success".equalsIgnoreCase(validateTokenReponseModel.getStatus())) {
                                    try {
                                        callUpdateCreditCardService();
                                    } catch (Exception e) {
                                        dismissProgressDialog();
                                        CommonUtils.showServiceOffDialog(getActivity());
                                    }
                                } else {
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity());
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() != null) {
                        LOG.e(TAG, "ON_FAILURE: " + t.getMessage());
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(),
                                getString(R.string.unable_to_process_error_message));
                    }
                }
            });
        } catch (Exception ex) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * The non-RSA save path. It requests a session token and calls updateCard only if session
     * token, correlation ID and customer ID are all non-empty. Every other outcome dismisses the
     * progress dialog and shows the unable-to-process message.
     */
    private void getSessionTokenForAddingCC() {

        showLoadingProgressDialog(getContext());
        // call the service to get session token
        PaymentService paymentService = PaymentService.getInstance();

        SessionTokenReq sessionTokenReq = new SessionTokenReq();
        try {
            paymentService.getSessionToken(getContext(), sessionTokenReq, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // Cookies are saved before the body is read. This may matter for the
                        // updateCard request that follows.
                        saveCookie(getActivity(), response);
                        Log.i(tagEditCreditCardFragment, "GET SESSION TOKEN URL: " + response.raw().request().url());
                        JSONObject tokenJsonObject = getJsonObjectFromResponse(AddCreditCardFragment.class, response);
                        if (tokenJsonObject != null) {
                            mSessionTokenModel = CommonUtils.convertJsonToClass(tokenJsonObject.toString(), SessionTokenModel.class);
                            if (!TextUtils.isEmpty(mSessionTokenModel.getSessionToken()) &&
                                    !TextUtils.isEmpty(mSessionTokenModel.getCorrelationID()) &&
                                    !TextUtils.isEmpty(mSessionTokenModel.getCustomerID())) {
                                try {
                                    updateCard(mSessionTokenModel.getSessionToken(), mSessionTokenModel.getCustomerID());
                                } catch (BaseException e) {
                                    LOG.e(tagEditCreditCardFragment, "Error: " + e);
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity(),
                                            getString(R.string.unable_to_process_error_message));
                                }


                            } else {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getActivity(),
                                        getString(R.string.unable_to_process_error_message));
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getActivity(),
                                    getString(R.string.unable_to_process_error_message));
                        }
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity(),
                                getString(R.string.unable_to_process_error_message));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LOG.e(tagEditCreditCardFragment, "ON_FAILURE: " + t.getMessage());
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity(),
                            getString(R.string.unable_to_process_error_message));
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.unable_to_process_error_message));
        }
    }

    /**
     * Sends the edited card details, including the CVV and the full address fields whatever the
     * verification setting, under the session token. It asks for the card to be saved to the
     * profile and made default when the switch is on. A successful reply with no "error" goes on
     * to the profile update.
     */
    private void updateCard(String sessionToken, String customerID) throws BaseException {
        String expMonth = getExpMonthFromExpDate();
        String expYear = getExpYearFromExpDate();
        String code = String.valueOf(cvvEditText.getText());
        String zipCode = String.valueOf(postalCodeEditText.getText());
        String city = String.valueOf(cityEditText.getText());
        String addressLine1 = String.valueOf(addressLine1EditText.getText());
        String addressLine2 = String.valueOf(addressLine2EditText.getText());
        // Falls back to the selected spinner text only while no row has been rendered yet. This
        // rule is shared with callUpdateCreditCardService.
        if (state.isEmpty()) {
            state = String.valueOf(spinner_state.getSelectedItem().toString());
        }
        UpdateCard updateCard = new UpdateCard();
        updateCard.setAgentID("native");
        updateCard.setSessionToken(sessionToken);
        updateCard.setCustomerID(customerID);
        updateCard.setNameOnCard(selectedCreditCard.getNameOnCard());
        updateCard.setExpMonth(expMonth);
        updateCard.setExpYear(expYear);
        updateCard.setPaymentToken(selectedCreditCard.getPaymentCardToken());
        updateCard.setSecurityCode(code);
        updateCard.setAddressLine1(addressLine1);
        updateCard.setAddressLine2(addressLine2);
        updateCard.setCity(city);
        updateCard.setCountry(String.valueOf(spinnerCountry.getSelectedItem().toString()));
        updateCard.setState(state);
        updateCard.setZip(zipCode);
        updateCard.setCreditCardType(cardType);
        updateCard.setSaveToProfile("true");
        updateCard.setMakeDefault((defaultSwitch.isChecked()) ? "true" : "false");
        AccountService.getInstance().updateCard(getContext(), updateCard, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before the body is examined, so every exit below leaves no spinner,
                // including the early returns.
                dismissProgressDialog();

                if (response.isSuccessful()) {
                    JSONObject updateCardObject = null;
                    try {
                        updateCardObject = new JSONObject(response.body());
                    } catch (JSONException e) {
                        LOG.e(tagEditCreditCardFragment, "Error: ", e);
                        try {
                            updateCardObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getContext()));
                        } catch (Exception ex) {
                            LOG.e(tagEditCreditCardFragment, "Error: ", ex);
                            CommonUtils.showServiceOffDialog(getActivity());
                            return;
                        }
                    }
                    // An "error" object is turned into ErrorModel to get its message. A null
                    // message, or JSON that does not match ErrorModel, falls back to the generic
                    // service dialog.
                    if (updateCardObject.has("error")) {
                        String errorMessage = null;
                        try {
                            ErrorModel errorModel = CommonUtils.convertJsonToClass(updateCardObject.toString(), ErrorModel.class);
                            errorMessage = errorModel.getError() != null ? errorModel.getError().getMessage() : null;
                        } catch (JsonSyntaxException e) {
                            LOG.e(tagEditCreditCardFragment, "Error: ", e);
                        }
                        checkAndShowErrorMessage(errorMessage);
                        return;
                    }
                } else {
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                // The profile update runs only once the card update succeeded. The progress dialog
                // was dismissed above and is shown again by callUpdateCreditCardService.
                callUpdateCreditCardService();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                LOG.e(tagEditCreditCardFragment + "update fai ", t.toString());
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        });
    }

    /**
     * Pan mode is applied again because another screen may have changed the window's soft input
     * mode while this one was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        softInputAssist.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        softInputAssist.onPause();
    }

	/**
	 * The content is resized back before the parent's teardown, and SoftInputAssist releases its
	 * own hooks afterwards.
	 */
	@Override
	public void onDestroy() {
		softInputAssist.possiblyResizeChildOfContent(true);
		super.onDestroy();
		softInputAssist.onDestroy();
	}

	/**
	 * Keeps the inherited keyboard flag in step with SoftInputAssist's reports.
	 */
	@Override
	public void isKeyBoardOpen(boolean value) {
		isKeyBoardOpen = value;
	}
}
