/*
 * Runs the guest form for joining a restaurant wait list or editing an existing entry, alongside
 * the restaurant's address, drive time, map pin and current wait estimate. Each time the tab
 * resumes it reloads the restaurant details; when wait times are shown, that response starts an
 * availability check, and the returned quote fills the estimate panel. The single button validates
 * the form and builds createWebHeadReq and guestInfo. It then sets joinWaitList so the same
 * availability or details callbacks carry on: a new join creates the entry, while an edit either
 * updates it or, if the location changed, cancels it and creates a new one. A successful join
 * stores the entry in preferences and opens the confirmation screen; editMode and
 * updateButtonClicked decide which stored party count every step reads.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressUser;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateWebHeadReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EClubModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.EmailId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistData;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.WinePromoUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.TextViewUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own map-ready, click and switch listener, so setAllListeners and the map callback
 * route events back into this single instance and its shared fields.
 */
public class JoinWaitListGuestUserFormFragment extends OGBaseTabFragment implements OnMapReadyCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = JoinWaitListGuestUserFormFragment.class.getSimpleName();

    private LinearLayout estimateTimeStatusLinearLayout;
    private TextView estimateTimeStatusTextView, estimateTimeTextView, noteAutoRemoveWaitList,
            locationLinkTextView, singleButton, numberOfPositionTextView, numberIndicatorTextView, estimateTimeInfoBottomText;
    private LinearLayout countdownStatusRelativeLayout, lastStatusLinearLayout;
    private FrameLayout estimateWaitTimeLayout;

    private TextView restaurantNameTextView, restaurantDetailsTextView, restaurantDriveTimeTextView, restaurantDetailsPhoneTextView;
    private LinearLayout restaurantDriveTimeLinearLayout, guestUserFormLayout;
    private ImageView locationIconImage;

    private TextView createFirstNameErrorMessage, createLastNameErrorMessage, createMobilePhoneErrorMessage, createEmailErrorMessage;
    private TextView createFirstNameWarningLine, createMobilePhoneWarningLine, createEmailWarningLine, createLastNameWarningLine;
    private ImageView createFirstNameWarningIcon, createMobilePhoneWarningIcon, createEmailWarningIcon, createLastNameWarningIcon;
    private EditText createFirstName, createLastName, createMobilePhone, createEmail;

    private SwitchCompat switchSendOGOffer;
    private LinearLayout offersLayout, buttonsLayout, singleButtonLayout;
    /**
     * Mirrors the offers switch. joinWaitListButtonEvent reads it to decide whether to store
     * WAIT_LIST_USER_SEND_OFFER as true and start the offers sign-up check.
     */
    private boolean toggleOn = false;

    /**
     * Format for the timestamp sent with the offers sign-up in onSignupEclub: date, 'T', time with
     * milliseconds, then a zone offset.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    private RestaurantDetail mRestaurantDetail;
    /**
     * Starts as the entry passed in the arguments and is replaced by the details response in
     * getWebAHeadCallBack. In edit mode setWaitlistStatus reads the guest's place in line from it.
     */
    private WaitList waitList;
    /**
     * Taken from the arguments. It selects update versus join for the button label, the header
     * title, how the stored party count is chosen, and whether the button checks availability or
     * fetches the existing entry.
     */
    private boolean editMode = false;
    /**
     * Set by checkWaitListAvailability from the restaurant's wait list hours in its own time zone.
     */
    private boolean waitListOpen = false;
    /**
     * Set only when the availability status is recognised. An unrecognised status keeps the
     * previous value, which starts as false.
     */
    private boolean waitListSuspended = false;
    /**
     * True from a valid button press until the request chain uses it. While it is set, the
     * availability and details callbacks go on to create, update or cancel instead of only
     * refreshing the display. Each branch that uses it resets it to false.
     */
    private boolean joinWaitList = false;
    /**
     * waHeadSearchModel is built from the availability response and holds the quote for the party
     * size. waHeadSearchModelV2 comes from the arguments, and its quote text, when not empty,
     * replaces the estimate shown for a new join.
     */
    private WAHeadSearchModel waHeadSearchModel, waHeadSearchModelV2;
    private boolean isRejoin;
    /**
     * This flag and the next are read from preferences in setDataFromEditLocation.
     * restaurantDetailsCallBack uses them to clear the stored flags and redraw the restaurant
     * block after a location change.
     */
    private boolean fromEditLocation;
    private boolean fromConfirmationPage;
    /**
     * Built by joinWaitListButtonEvent before any network call. The create, update, storage and
     * analytics steps that follow all read these two objects, so they must be set before any of
     * those steps runs.
     */
    private CreateWebHeadReq createWebHeadReq;
    private GuestInfo guestInfo;
    /**
     * Both are reset on each button press. Each failing validator increments the count and records
     * its own message, so one failure reports that message to analytics and two or more report a
     * generic one.
     */
    private int errorCount = 0;
    private String errorMessage = "";
    private RelativeLayout wineWhileYouWaitAlert;
    private ImageView wineWhileYouWaitClose;
    private TextView wineWhileYouWaitMessage;
    /**
     * True when the button is pressed in edit mode. Wherever a party count is read, it then
     * selects UPDATED_PARTY_COUNT over PARTY_COUNT.
     */
    private boolean updateButtonClicked;

    /**
     * Binds every view first, because setArguments may call mappingRestaurantDetailsDataToView,
     * which writes into the restaurant text views. It then wires listeners and phone formatting,
     * records the page view, and prefills and locks the fields for a logged-in user.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_wait_list, container, false);

        wineWhileYouWaitAlert = view.findViewById(R.id.wine_while_you_wait_alert_layout);
        wineWhileYouWaitClose = view.findViewById(R.id.close_alert_button);
        wineWhileYouWaitMessage = view.findViewById(R.id.wine_while_you_wait_alert_message);

        wineWhileYouWaitClose = view.findViewById(R.id.close_alert_button);

        estimateTimeStatusLinearLayout = view.findViewById(R.id.waitlist_estimate_wait_time_info);
        estimateTimeStatusTextView = view.findViewById(R.id.estimated_wait_time_info);
        estimateTimeTextView = view.findViewById(R.id.estimated_wait_time);
        estimateTimeInfoBottomText = view.findViewById(R.id.estimated_wait_time_info_bottom);

        estimateWaitTimeLayout = view.findViewById(R.id.waitlist_status_info_layout);

        countdownStatusRelativeLayout = view.findViewById(R.id.waitlist_countdown_status);
        numberOfPositionTextView = view.findViewById(R.id.waitlist_number_position);
        numberIndicatorTextView = view.findViewById(R.id.waitlist_number_indicator);

        lastStatusLinearLayout = view.findViewById(R.id.waitlist_last_status);

        restaurantNameTextView = view.findViewById(R.id.waitlist_location_details_name);
        restaurantDetailsTextView = view.findViewById(R.id.waitlist_location_detail);
        restaurantDriveTimeLinearLayout = view.findViewById(R.id.waitlist_drive_time_layout);
        restaurantDriveTimeTextView = view.findViewById(R.id.waitlist_max_drive_time);
        restaurantDetailsPhoneTextView = view.findViewById(R.id.waitlist_restaurant_details_phone_number);
        locationLinkTextView = view.findViewById(R.id.waitlist_change_location_and_direction_link);
        locationIconImage = view.findViewById(R.id.waitlist_change_location_and_direction_icon);

        guestUserFormLayout = view.findViewById(R.id.waitlist_guest_user_layout);
        createFirstName = view.findViewById(R.id.waitlist_create_acc_first_name);
        CommonUtils.setEditTextInputFilter(createFirstName);
        createFirstNameWarningIcon = view.findViewById(R.id.waitlist_create_acc_first_name_warning_icon);
        createFirstNameWarningLine = view.findViewById(R.id.waitlist_create_acc_first_name_line);
        createFirstNameErrorMessage = view.findViewById(R.id.waitlist_create_acc_first_name_error_message);

        createLastName = view.findViewById(R.id.waitlist_create_acc_last_name);
        CommonUtils.setEditTextInputFilter(createLastName);
        createLastNameWarningIcon = view.findViewById(R.id.waitlist_create_acc_last_name_warning_icon);
        createLastNameWarningLine = view.findViewById(R.id.waitlist_create_acc_last_name_line);
        createLastNameErrorMessage = view.findViewById(R.id.waitlist_create_acc_last_name_error_message);

        createMobilePhone = view.findViewById(R.id.waitlist_create_acc_mobile_phone);
        createMobilePhoneWarningIcon = view.findViewById(R.id.waitlist_create_acc_phone_warning_icon);
        createMobilePhoneWarningLine = view.findViewById(R.id.waitlist_create_acc_phone_line);
        createMobilePhoneErrorMessage = view.findViewById(R.id.waitlist_create_acc_phone_error_message);

        createEmail = view.findViewById(R.id.waitlist_create_acc_email);
        createEmailWarningIcon = view.findViewById(R.id.waitlist_create_acc_email_warning_icon);
        createEmailWarningLine = view.findViewById(R.id.waitlist_create_acc_email_line);
        createEmailErrorMessage = view.findViewById(R.id.waitlist_create_acc_email_error_message);

        switchSendOGOffer = view.findViewById(R.id.waitlist_create_acc_send_offer);
        offersLayout = view.findViewById(R.id.offers_layout);

        noteAutoRemoveWaitList = view.findViewById(R.id.note_auto_remove_waitlist);
        singleButtonLayout = view.findViewById(R.id.waitlist_single_button_layout);
        singleButton = view.findViewById(R.id.waitlist_single_button);

        buttonsLayout = view.findViewById(R.id.waitlist_buttons_layout);

        createFirstName.setContentDescription("First Name field");
        createLastName.setContentDescription("Last Name field");
        createMobilePhone.setContentDescription(getString(R.string.mobile_number_field));
        createEmail.setContentDescription("Email field");

        // Reads the switch's initial state from the layout so toggleOn and the track colour agree
        // before any change event fires.
        toggleOn = switchSendOGOffer.isChecked();
        CommonUtils.setSwitchTrackColor(toggleOn, switchSendOGOffer, getActivity());
        // Pan mode moves the window so the focused field stays visible above the keyboard, instead
        // of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setArguments();
        setAllListeners();
        setPhoneNumberFormatting();
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|enter guest information", "waitlist");
        // A logged-in user gets the offers row hidden with INVISIBLE, which keeps its space in the
        // layout, and the name and email are filled from the profile.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            offersLayout.setVisibility(View.INVISIBLE);
            prePopulateLoggedInData();
        }
        return view;
    }

    /**
     * Shows the auto-remove note only when the restaurant flag is exactly TRUE; a null flag hides
     * it. The high quote in minutes comes from getHighTime and is 0 until an availability quote
     * has arrived. The method is called after each data change so the note follows the latest
     * quote.
     */
    private void setNoteAutoRemoveWaitlistText() {
        if (mRestaurantDetail != null && Boolean.TRUE.equals(mRestaurantDetail.getWaitlistAutoRemoveEnabled())) {
            int highQuotetime = getHighTime();
            Boolean autoRemoveEnable = isRestAutoRemoveEnable();
            CommonUtils.setNoteAutoRemoveWaitlistText(getActivity(), noteAutoRemoveWaitList, highQuotetime, autoRemoveEnable);
        } else {
            noteAutoRemoveWaitList.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the detail or its flag is missing. Its only caller has already checked
     * that the flag is TRUE, so there it returns TRUE.
     */
    private Boolean isRestAutoRemoveEnable() {
        Boolean isAutoremoveEnable = null;
        if (mRestaurantDetail != null && mRestaurantDetail.getWaitlistAutoRemoveEnabled() != null) {
            isAutoremoveEnable = mRestaurantDetail.getWaitlistAutoRemoveEnabled();
        }
        return isAutoremoveEnable;
    }

    /**
     * Adds a US formatting watcher with one exception. Text that starts with "1" skips the
     * platform formatter and is rewritten with CommonUtils.formatPhoneNumber; all other text goes
     * to the standard watcher.
     */
    private void setPhoneNumberFormatting() {
        createMobilePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
            // Guards against re-entry: setText below fires afterTextChanged again, and this flag
            // makes that nested call do nothing.
            private boolean mFormatting;
            private int mAfter;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores how many characters the edit inserted. Zero means a pure deletion, and
                // the "1" branch then skips reformatting so backspace can remove characters.
                mAfter = after;
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                String value = createMobilePhone.getText().toString();
                if (value.startsWith("1")) {
                    if (!mFormatting) {
                        mFormatting = true;
                        if (mAfter != 0) {
                            String phoneNumber = String.valueOf(s);
                            createMobilePhone.setText(CommonUtils.formatPhoneNumber(phoneNumber));
                            // After the rewrite the caret is placed at the end of the new text,
                            // because the new text's length may differ from what was typed.
                            int pos = createMobilePhone.getText().length();
                            createMobilePhone.setSelection(pos, pos);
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
     * Reads the restaurant, the entry being edited, edit mode, the V2 search model and the rejoin
     * flag under fixed string keys. Without a bundle all of these keep their defaults, and the
     * restaurant block is filled only when a restaurant was passed.
     */
    private void setArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRestaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            waitList = (WaitList) bundle.getSerializable("keys.KEY_WAITLIST_EDIT_DATA");
            editMode = bundle.getBoolean("keys.KEY_EDIT_MODE");
            waHeadSearchModelV2 = (WAHeadSearchModel) bundle.getSerializable("waHeadSearchModelV2");
            isRejoin = bundle.getBoolean("keys.REJOIN_WAITLIST");

            if (mRestaurantDetail != null) {
                mappingRestaurantDetailsDataToView();
            }
        }
    }

    /**
     * Shows the progress dialog and leaves the rest to restaurantDetailsCallBack, which decides
     * whether to go on to the availability check.
     */
    private void requestRestaurantDetails(String restaurantId) {
        try {
            showLoadingProgressDialog(getActivity());
            LocationService.getInstance().getRestaurantDetails(getContext(), restaurantId, restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * First asks CommonUtils whether joining is available at all for this restaurant's app
     * setting. Next it checks the wait list hours against the restaurant's local time. Only when
     * the wait list is open does it query the availability service; the progress dialog stays up
     * until webAheadCallBack handles the result.
     */
    private void checkWaitListAvailability() {
        try {
            if (CommonUtils.isAvailableToJoinWaitList(getActivity(), mRestaurantDetail.isEnableWebAheadForApp())) {
                Calendar currentCalendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
                waitListOpen = CommonUtils.isWaitlistTime(mRestaurantDetail, currentCalendar);
                if (waitListOpen) {
                    try {
                        // The service identifier prefers the corporation id, then the location
                        // number, and falls back to the literal "TOG" when both are empty.
                        String corporationOrLocation = "TOG"; // default
                        if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getCorporationId()))
                            corporationOrLocation = mRestaurantDetail.getCorporationId();
                        else if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber()))
                            corporationOrLocation = mRestaurantDetail.getLocationNumber();
                        WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0, mRestaurantDetail.getRestaurantNumber(), corporationOrLocation, webAheadCallBack);
                    } catch (Exception ex) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", ex);
                    }
                } else {
                    dismissProgressDialog();
                    // Closed: the open and close hours are converted from 24-hour to 12-hour
                    // display, so "17:30:00" becomes "5:30 PM". The last argument is true only
                    // when a join press started this check, and that press flag is cleared as it
                    // is used.
                    Map<String, String> map = CommonUtils.getOpenAndCloseHours("WL", currentCalendar, mRestaurantDetail);
                    String openTime = map.get("open");
                    String closeTime = map.get("close");

                    if (!TextUtils.isEmpty(openTime) && !TextUtils.isEmpty(closeTime)) {
                        if (joinWaitList) {
                            joinWaitList = false;
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(), mRestaurantDetail.getName(), CommonUtils.uiTimeFormatter(openTime, "HH:mm:ss", "h:mm a", ""), CommonUtils.uiTimeFormatter(closeTime, "HH:mm:ss", "h:mm a", ""), true);
                        } else {
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(), mRestaurantDetail.getName(), CommonUtils.uiTimeFormatter(openTime, "HH:mm:ss", "h:mm a", ""), CommonUtils.uiTimeFormatter(closeTime, "HH:mm:ss", "h:mm a", ""), false);
                        }
                    } else {
                        if (joinWaitList) {
                            joinWaitList = false;
                            CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
                        } else {
                            CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                        }
                    }
                }
            } else {
                // Unavailable for the app: a join press shows the unavailable dialog. Otherwise
                // setWaitlistStatus still runs, but it shows an estimate only if an earlier
                // availability model exists.
                if (joinWaitList) {
                    CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                    dismissProgressDialog();
                    joinWaitList = false;
                } else {
                    setWaitlistStatus();
                    dismissProgressDialog();
                }
            }
        } catch (Exception ex) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", ex);
        }
    }

    /**
     * Turns the availability response into an Envelope and reads its status, comparing it
     * case-insensitively with resource strings. For "available" it picks the quote that matches
     * the party size. It then routes: a pending join creates the entry, edit mode fetches the
     * current entry, and otherwise the estimate panel is refreshed.
     */
    private void successWebAhead(String string) {
        Envelope envelope = CommonUtils.convertXMLToClass(string, Envelope.class);
        String status = CommonUtils.getWebAheadStatus(envelope);
        waHeadSearchModel = new WAHeadSearchModel();
        waHeadSearchModel.setStatus(status);

        if (status.equalsIgnoreCase(getString(R.string.available))) {
            waitListSuspended = false;
            // The party size comes from the updated count when the button was pressed in edit
            // mode; an empty stored count gives a size of 0.
            String partyCount = updateButtonClicked ? PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity()) : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
            int partySize = 0;
            if (!CommonUtils.isEmptyTextOrNull(partyCount)) {
                partySize = Integer.valueOf(partyCount);
            }
            WAHeadQuote waHeadQuote = CommonUtils.getWaHeadQuote(envelope, partySize);
            waHeadSearchModel.setmWaHeadQuote(waHeadQuote);
            // The auto-remove note and the wine alert both depend on the new quote's high time, so
            // they are refreshed right after the quote is stored.
            setNoteAutoRemoveWaitlistText();
            setWinePromoAlert();
        } else if (status.equalsIgnoreCase(getString(R.string.notaccepting)) || status.equalsIgnoreCase(getString(R.string.disabled)) || status.equalsIgnoreCase(getString(R.string.not_available))) {
            waitListSuspended = true;
        }

        // The join flag is cleared after createWebAheadJoinWaitList returns. That call only starts
        // the request, so the flag does not affect joinWaitListCallback.
        if (!waitListSuspended) {
            if (joinWaitList) {
                createWebAheadJoinWaitList();
                joinWaitList = false;
            } else {
                if (editMode) {
                    getWaitListDetails();
                } else {
                    setWaitlistStatus();
                }
            }
        } else {
            if (joinWaitList) {
                CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
            } else {
                CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
            }
        }
        dismissProgressDialog();
    }

    /**
     * Handles the response to an update. On HTTP 200 it parses the entry, stores the visit id,
     * restaurant and guest info, and marks the edit as updated when the edit button started the
     * request. It then stores the email only after encrypting it, records analytics and pops back.
     * A status other than 200 only dismisses the progress dialog.
     */
    private RetrofitCallBack<String> updateWebAheadCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            if (response.code() == 200) {
                JSONObject responseObject = getJsonObjectFromResponse(JoinWaitListGuestUserFormFragment.class, response);
                WaitList waitlist = new Gson().fromJson(responseObject.toString(), WaitList.class);
                PreferenceManager.VISIT_ID.setStringValue(getContext(), waitlist.getVisitId());
                PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(getContext(), CommonUtils.convertClassToJson(mRestaurantDetail));
                PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), CommonUtils.convertClassToJson(guestInfo));
                if (updateButtonClicked) {
                    PreferenceManager.FROM_GUEST_USER_EDIT_MODE.setBooleanValue(getActivity(), true);
                    PreferenceManager.WAITLIST_UPDATED.setBooleanValue(getActivity(), true);
                }
                SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
                try {
                    // If encryption throws, the error is logged and the previously stored email is
                    // kept. The update flow continues either way.
                    PreferenceManager.USER_EMAIL.setStringValue(getContext(), simpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", guestInfo.getEmail()));
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                }

                updateSuccessTrackAction(waitList);
                getActivity().onBackPressed();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Sends createWebHeadReq against the visit id saved by an earlier join. The two null arguments
     * go to the service as they are.
     */
    private void updateWebAheadJoinWaitList() {
        String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
        try {
            showLoadingProgressDialog(getActivity());
            WebAheadService.getInstance().updateWebAhead(getContext(), createWebHeadReq, visitId, null, null, updateWebAheadCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    /**
     * Asks the distance service for the drive time from the device's current location, sent as
     * "latitude,longitude", to the given destination. If there is no current location, no request
     * is made and the drive-time row keeps its layout visibility.
     */
    public void getDistanceMatrix(String destinationAddress) {
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location != null) {
            try {
                LocationService.getInstance()
                        .getDistanceMatrix(getContext(),
                                String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()), destinationAddress,
                                CommonUtils.getGoogleApiKey(getActivity()),
                                new RetrofitCallBack<DistanceMatrix>() {
                                    @Override
                                    public void onResponse(Call<DistanceMatrix> call, final Response<DistanceMatrix> response) {
                                        if (response.isSuccessful()) {
                                            DistanceMatrix distanceMatrix = response.body();
                                            try {
                                                // Only the first element of the first row is used.
                                                // An empty list, a missing duration or any other
                                                // exception hides the drive-time row instead of
                                                // failing, and an unsuccessful response changes
                                                // nothing.
                                                if (distanceMatrix.getRows().get(0).getElements().get(0) != null) {
                                                    restaurantDriveTimeLinearLayout.setVisibility(View.VISIBLE);
                                                    restaurantDriveTimeTextView.setText(distanceMatrix.getRows().get(0).getElements().get(0).getDuration().getText());
                                                } else {
                                                    restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                                                }
                                            } catch (Exception e) {
                                                restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                                                LOG.e(TAG, "Error: ", e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                        restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                                    }
                                });
            } catch (BaseException e) {
                restaurantDriveTimeLinearLayout.setVisibility(View.INVISIBLE);
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Builds a two-line address: line one, the system line separator, then "City, State zip" with
     * the zip formatted by CommonUtils. It needs a non-null address object. Afterwards it starts
     * the drive-time lookup using the restaurant's coordinates as the destination.
     */
    private void mappingRestaurantDetailsDataToView() {
        String zipCode = CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode());
        String address1 = mRestaurantDetail.getAddress().getLineOne() + System.getProperty("line.separator")
                + mRestaurantDetail.getAddress().getCity() + ", " + mRestaurantDetail.getAddress().getState() + " " + zipCode;
        String name = mRestaurantDetail.getName();

        restaurantNameTextView.setText(name);
        restaurantDetailsTextView.setText(address1);
        restaurantDetailsPhoneTextView.setText(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));

        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());
    }

    /**
     * The location link, location icon, main button and alert close button are all routed through
     * onClick, and the switch through onCheckedChanged. The phone number gets its own listener
     * below.
     */
    private void setAllListeners() {
        locationLinkTextView.setOnClickListener(this);
        locationIconImage.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        wineWhileYouWaitClose.setOnClickListener(this);
        switchSendOGOffer.setOnCheckedChangeListener(this);

        restaurantDetailsPhoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRestaurantDetail != null && !TextUtils.isEmpty(mRestaurantDetail.getPhoneNumber())) {
                    TalrinoAnalyticUtils.callTrackActionWaitListCall("waitlist|enter guest information");
                    // The phone Uri is a resource prefix followed by the restaurant number.
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    String phone = getResources().getString(R.string.rest_find_tel_numb) + mRestaurantDetail.getPhoneNumber();
                    Uri call = Uri.parse(phone);
                    Intent surf = new Intent(Intent.ACTION_DIAL, call);
                    startActivity(surf);
                }
            }
        });
    }

    /**
     * Switches to the one-button layout and shows the form. The button reads as update in edit
     * mode and as join otherwise.
     */
    private void setGuestUserFormLayout() {
        guestUserFormLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        singleButtonLayout.setVisibility(View.VISIBLE);
        locationLinkTextView.setText(getResources().getString(R.string.waitlist_change_location));

        if (editMode) {
            singleButton.setText(getResources().getString(R.string.waitlist_update));
        } else {
            singleButton.setText(getResources().getString(R.string.waitlist_join_text));
        }
    }

    /**
     * Draws the status panel only when an availability quote exists. In edit mode it shows the
     * guest's place in line in place of the estimate. Without a quote, an entry whose status is
     * neither empty nor "SUCCESS" brings up the unavailable dialog.
     */
    private void setWaitlistStatus() {
        if (waHeadSearchModel != null && waHeadSearchModel.getmWaHeadQuote() != null) {
            String estimateTimes = CommonUtils.getWaitListTimeStatus(waHeadSearchModel, getActivity());

            if (editMode) {
                estimateTimeStatusLinearLayout.setVisibility(View.GONE);

                if (waitList != null) {
                    int positionInWaitList = waitList.getPlaceInWaitingList();

                    // Place 1 uses its own layout. Any other place shows the number with its
                    // suffix, so place 3 shows "3" followed by the result of getSuffixNumber(3).
                    if (positionInWaitList == 1) {
                        countdownStatusRelativeLayout.setVisibility(View.GONE);
                        lastStatusLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        lastStatusLinearLayout.setVisibility(View.GONE);
                        countdownStatusRelativeLayout.setVisibility(View.VISIBLE);

                        numberOfPositionTextView.setText(String.valueOf(positionInWaitList));
                        numberIndicatorTextView.setText(CommonUtils.getSuffixNumber(positionInWaitList));
                    }
                }

            } else {
                countdownStatusRelativeLayout.setVisibility(View.GONE);
                estimateTimeStatusLinearLayout.setVisibility(View.VISIBLE);
                estimateTimeTextView.setText(estimateTimes);
                // The V2 text may overwrite the estimate here, but the "no wait" test below still
                // compares the first model's text. That first model alone decides which bottom
                // message appears.
                setEstimateTimeTextV2();
                if (estimateTimes.equalsIgnoreCase(getString(R.string.waitlist_no_wait))) {
                    estimateTimeInfoBottomText.setText(getString(R.string.waitlist_no_wait_info_bottom));
                    estimateTimeTextView.setText(getString(R.string.waitlist_no_wait_full));
                } else {
                    estimateTimeInfoBottomText.setText(getString(R.string.estimated_wait_time_message_greather_zero));
                }

            }
            // The party label uses the same stored count as the quote: the updated count after an
            // edit press, otherwise the original count.
            String partyCount = updateButtonClicked ? PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity()) : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
            estimateTimeStatusTextView.setText(getResources().getString(R.string.waitlist_estimated_time_party, partyCount));

            estimateWaitTimeLayout.setVisibility(View.VISIBLE);

        } else if (waitList != null) {
            if (!CommonUtils.isEmptyTextOrNull(waitList.getStatus()) && !"SUCCESS".equalsIgnoreCase(waitList.getStatus())) {
                CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
            }
        }
        setNoteAutoRemoveWaitlistText();
    }

    /**
     * Replaces the displayed estimate with the V2 model's text only when that model has a quote
     * and the text is not empty.
     */
    private void setEstimateTimeTextV2() {
        if (waHeadSearchModelV2 != null && waHeadSearchModelV2.getmWaHeadQuote() != null) {
            String estimateQuoteText = CommonUtils.getWaitListTimeStatus(waHeadSearchModelV2, getActivity());
            if (!CommonUtils.isEmptyTextOrNull(estimateQuoteText))
                estimateTimeTextView.setText(estimateQuoteText);
        }
    }

    /**
     * Places a custom pin at the restaurant's coordinates and centres the camera there at zoom
     * level 10. Any exception, such as a missing restaurant, is logged and leaves the map as it
     * was.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            LatLng myPosition = new LatLng(mRestaurantDetail.getLatitude(), mRestaurantDetail.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(myPosition).icon(
                    BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map))));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myPosition, 10));
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
        }
    }

    /**
     * Runs each time the tab shows. If the stored after-login flag is set, it clears the flag and
     * pops back. Otherwise it sets the header for edit or join, prefills from stored guest data
     * for edits and rejoins, and reloads the restaurant details, which refreshes availability.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        boolean loggedIn = PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.getBooleanValue(getActivity());
        if (loggedIn) {
            PreferenceManager.AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), false);
            getActivity().onBackPressed();
        } else {
            if (editMode) {
                setHeaderContent(true, getResources().getString(R.string.waitlist_edit_waitlist), true, false);
                prePopulateDataGuestUser();
                // Edit mode passes false, empty text and no listener to setTextLayout. A new join
                // instead gets the login action from setHeaderLoginOption.
                setTextLayout(false, "", 0, null);
            } else {
                setHeaderContent(true, getResources().getString(R.string.join_wait_list_button_text), true, false);
                setHeaderLoginOption();
                if (isRejoin) {
                    prePopulateDataGuestUser();
                }
            }
            hideFooterMenu();
            setDataFromEditLocation();
            setGuestUserFormLayout();
        }
        setNoteAutoRemoveWaitlistText();
    }

    /**
     * Shows the alert only when the site config enables it for this restaurant and high time, the
     * user has not dismissed it, and the message is not empty. The banner slides down after a
     * delay of 250, and its text is cut to two lines with a "show more" link.
     */
    private void setWinePromoAlert() {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(getActivity());
        WaitList highTimeWaitList = getWaitListHighTime();
        boolean showAlert = WinePromoUtils.isWineWhileYouWaitEnable(siteConfig, mRestaurantDetail, highTimeWaitList);
        boolean dismissed = PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(getActivity());
        String message = WinePromoUtils.getWineWhileYouWaitMessage(siteConfig, mRestaurantDetail);
        if (!showAlert || dismissed || TextUtils.isEmpty(message)) {
            wineWhileYouWaitAlert.setVisibility(View.GONE);
        } else {
            slideDownBannerWithDelay(wineWhileYouWaitAlert, 250);
            TalrinoAnalyticUtils.callTrackActionShowWWYW();
            wineWhileYouWaitMessage.setText(message);
            // The message view's tag is cleared before the resize helper runs on the new text.
            wineWhileYouWaitMessage.setTag(null);
            TextViewUtil.makeTextViewResizable(wineWhileYouWaitMessage, 2, "show more", true);
        }
    }


    /**
     * Wraps the current high time in a WaitList so WinePromoUtils can read it. A high time of 25
     * gives a quote whose high time is "25"; with no quote it is "0".
     */
    private WaitList getWaitListHighTime() {
        WaitList waitList = new WaitList();
        WaitlistQuote waitListQuote = new WaitlistQuote();
        waitListQuote.setHighTime(String.valueOf(getHighTime()));
        waitList.setQuote(waitListQuote);
        return waitList;
    }

    /**
     * Returns 0 when there is no quote or its high time is empty. A non-empty value is parsed as a
     * decimal integer.
     */
    private int getHighTime() {
        int highQuoteTime = 0;
        if (waHeadSearchModel != null && waHeadSearchModel.getmWaHeadQuote() != null) {
            String waitListHighTime = waHeadSearchModel.getmWaHeadQuote().getHighTime();
            if (!CommonUtils.isEmptyTextOrNull(waitListHighTime))
                highQuoteTime = Integer.valueOf(waitListHighTime);
        }
        return highQuoteTime;
    }

    /**
     * Fills the fields from the guest info saved by an earlier join or update. The phone is
     * reduced to its digits and then passes through the formatting watcher as it is set. The
     * offers switch is restored only when saved guest info exists.
     */
    private void prePopulateDataGuestUser() {
        boolean isSendOffers = PreferenceManager.WAIT_LIST_USER_SEND_OFFER.getBooleanValue(getActivity());
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        if (guestInfo != null) {
            createFirstName.setText(guestInfo.getFirstName());
            createLastName.setText(guestInfo.getLastName());
            createEmail.setText(guestInfo.getEmail());
            String phone = CommonUtils.extractNumberFromString(guestInfo.getPhone());
            createMobilePhone.setText(phone);

            switchSendOGOffer.setChecked(isSendOffers);
            CommonUtils.setSwitchTrackColor(isSendOffers, switchSendOGOffer, getActivity());
        }
    }

    /**
     * Copies the profile's names and email into the fields. Making them non-focusable stops edits,
     * and the grey text colour marks them as locked. The phone field stays editable.
     */
    private void prePopulateLoggedInData() {
        String firstName = CommonUtils.getUserFirstName(getActivity());
        String lastName = CommonUtils.getUserLastName(getActivity());
        String email = CommonUtils.getUserEmail(getActivity());

        createFirstName.setText(firstName);
        createLastName.setText(lastName);
        createEmail.setText(email);

        createFirstName.setFocusable(false);
        createLastName.setFocusable(false);
        createEmail.setFocusable(false);

        createFirstName.setTextColor(getResources().getColor(R.color.disable_text_view_color));
        createLastName.setTextColor(getResources().getColor(R.color.disable_text_view_color));
        createEmail.setTextColor(getResources().getColor(R.color.disable_text_view_color));

        PhoneModel defaultPhone = getDefaultPhoneNumber();
        if (defaultPhone != null && defaultPhone.getPhoneNumber() != null) {
            // The default phone is formatted and then stripped back to digits. Only a non-empty
            // formatted result is used, and setting it runs the watcher.
            String defaultPhoneNumber = CommonUtils.formatPhoneNumber(defaultPhone.getPhoneNumber());
            if (!TextUtils.isEmpty(defaultPhoneNumber)) {
                String phone = CommonUtils.extractNumberFromString(defaultPhoneNumber);
                createMobilePhone.setText(phone);
            }
        }
    }

    /**
     * Only guests get the header login action. It opens the login screen with two flags marking
     * that it came from this form; onTabResumed checks AFTER_LOGIN_GUEST_FORM_JOIN_WAIT_LIST when
     * this tab shows again.
     */
    private void setHeaderLoginOption() {
        boolean isLoggedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        if (!isLoggedIn) {
            setTextLayout(true, getResources().getString(R.string.log_in_btn), 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST", true);
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM", true);
                    getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) instantiate(getActivity(), LoginFragment.class.getName(), bundle));
                }
            });
        }
    }

    /**
     * On return from the location picker or confirmation page, it marks the guest-form flag and
     * loads the restaurant id held by the application. Otherwise it reloads the current restaurant
     * when it has an id. restaurantDetailsCallBack clears both incoming flags once the load
     * succeeds.
     */
    private void setDataFromEditLocation() {
        fromEditLocation = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.getBooleanValue(getActivity());
        fromConfirmationPage = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION.getBooleanValue(getActivity());
        if (fromEditLocation || fromConfirmationPage) {
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM.setBooleanValue(getActivity(), true);
            requestRestaurantDetails(OliveGardenApplication.getInstance().getEditLocationIdJoinWaitList());
        } else {
            if (mRestaurantDetail != null && mRestaurantDetail.getId() != null)
                requestRestaurantDetails(mRestaurantDetail.getId());
        }

    }

    @Override
    public void onClick(View view) {
        // The bundle is built for every click, but only the change-location branches use it.
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        switch (view.getId()) {
            case R.id.waitlist_change_location_and_direction_link:
                changeLocationTrackAction();
                editJoinWaitListFindLocation(bundle);
                break;
            case R.id.waitlist_change_location_and_direction_icon:
                changeLocationTrackAction();
                editJoinWaitListFindLocation(bundle);
                break;
            case R.id.waitlist_single_button:
                // Recorded before validation so every party-count read in this request chain uses
                // the count that matches edit mode.
                updateButtonClicked = editMode ? true : false;
                joinTrackAction();
                joinWaitListButtonEvent();
                break;
            case R.id.close_alert_button:
                wineAlertHide();
                break;
            default:
                break;
        }
    }

    /**
     * The dismissal is stored in preferences and survives until navigateToJoinWaitListConfirmation
     * clears it after a successful join.
     */
    private void wineAlertHide() {
        slideUpBanner(wineWhileYouWaitAlert);
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), true);
        TalrinoAnalyticUtils.callTrackActionHideWWYW();
    }

    /**
     * The picker always receives edit mode true, plus the current restaurant name when one is
     * loaded.
     */
    private void editJoinWaitListFindLocation(Bundle bundle) {
        bundle.putBoolean("keys.KEY_EDIT_MODE", true);
        if (mRestaurantDetail != null) {
            bundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", mRestaurantDetail.getName());
        }
        getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFindLocationFragment) instantiate(getContext(), JoinWaitListFindLocationFragment.class.getName(), bundle));
    }

    /**
     * Only the offers switch is handled. Its state goes to toggleOn, and the track colour is
     * updated to match.
     */
    @Override
    public void onCheckedChanged(CompoundButton switchCompat, boolean isChecked) {
        int sendOfferId = switchCompat.getId();
        if (sendOfferId == R.id.waitlist_create_acc_send_offer) {
            toggleOn = isChecked;
            CommonUtils.setSwitchTrackColor(isChecked, switchSendOGOffer, getActivity());
        }
    }

    /**
     * All four validators run one after another, with no short-circuit, so every invalid field
     * shows its error at once. For example, an empty first name plus a bad email gives errorCount
     * 2 and the generic analytics text, while an empty phone alone reports the phone message. The
     * email is lowercased before it is checked and stored.
     */
    private void joinWaitListButtonEvent() {
        errorCount = 0;
        String firstName = createFirstName.getText().toString();
        String lastName = createLastName.getText().toString();
        String phone = createMobilePhone.getText().toString();
        String email = String.valueOf(createEmail.getText()).toLowerCase();

        boolean validFirstName = validateFirstName(firstName);
        boolean validLastName = validateLastName(lastName);
        boolean isValidPhone = validatePhoneNumber(phone);
        boolean isValidEmail = validateEmail(email);

        if (errorCount != 0) {
            String errorAnalytic = errorCount == 1 ? errorMessage : "form validation error";
            TalrinoAnalyticUtils.setInlineErrorAnalytic(errorAnalytic);
        }
        // A valid form with no restaurant loaded does nothing further.
        if (mRestaurantDetail != null && validFirstName && validLastName && isValidPhone && isValidEmail) {
            createWebHeadReq = new CreateWebHeadReq();
            createWebHeadReq.setLocationId(mRestaurantDetail.getLocationNumber());
            createWebHeadReq.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
            guestInfo = new GuestInfo();
            guestInfo.setEmail(email);
            guestInfo.setFirstName(firstName);
            guestInfo.setLastName(lastName);

            String partyCount = updateButtonClicked ? PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity()) : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
            if (!TextUtils.isEmpty(partyCount)) {
                // The party count is parsed with Integer.parseInt. An empty stored count leaves
                // the guest count at the GuestInfo default.
                guestInfo.setNumberOfGuest(Integer.parseInt(partyCount));
            }
            guestInfo.setPhone(phone);
            createWebHeadReq.setGuestInfo(guestInfo);

            // The offers preference is saved either way. The e-club check runs on its own
            // callbacks and does not hold up the join.
            if (toggleOn) {
                PreferenceManager.WAIT_LIST_USER_SEND_OFFER.setBooleanValue(getActivity(), true);
                try {
                    verifyEClub(email);
                } catch (BaseException e) {
                    LOG.e(TAG, "Error: ", e);
                }
            } else {
                PreferenceManager.WAIT_LIST_USER_SEND_OFFER.setBooleanValue(getActivity(), false);
            }
            // A new join checks availability again first, and a success there creates the entry.
            // An edit fetches the stored entry first, and getWebAHeadCallBack then decides between
            // update and cancel-and-recreate.
            joinWaitList = true;
            showLoadingProgressDialog(getActivity());
            if (mRestaurantDetail != null && !editMode) {
                checkWaitListAvailability();
            } else {
                updateTrackAction();
                getWaitListDetails();
            }
        }
    }

    /**
     * Sends the prepared createWebHeadReq. Any exception from starting the call dismisses the
     * progress dialog and shows the service-off dialog, because no callback will follow.
     */
    public void createWebAheadJoinWaitList() {
        showLoadingProgressDialog(getActivity());

        try {
            WebAheadService.getInstance().createWebAhead(getContext(), createWebHeadReq, joinWaitListCallback);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * On HTTP 200 the body is read as JSON. If that fails, it is decrypted with CommonUtils and
     * parsed again, and a second failure ends with the service-off dialog. Despite its name,
     * failureObject holds whichever result parsed: an "error" key means failure, and anything else
     * is treated as the created entry.
     */
    private RetrofitCallBack<String> joinWaitListCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            if (response.code() == 200) {
                JSONObject failureObject = null;
                try {
                    failureObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        failureObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                if (failureObject.has("error")) {
                    try {
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(failureObject.toString(), ErrorModel.class);
                        // The server's message is shown when the error model has one. Otherwise a
                        // generic service-off dialog appears.
                        if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } catch (JsonSyntaxException ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    successJoinWaitListCallback(failureObject.toString());
                }
                dismissProgressDialog();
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
    };

    /**
     * Records the join time from the restaurant's time-zone calendar: hour 18 and minute 5 are
     * passed to the 12-hour formatter. The join date is the device's current time in milliseconds.
     * It stores the raw response, the on-list flag, the visit id, the restaurant and the guest
     * info for later screens and edits.
     */
    private void successJoinWaitListCallback(String response) {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
        String timeJoinWaitlist = DateUtils.convert24Hours12HoursFormat(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        Calendar currentTime = Calendar.getInstance();
        WaitList waitList = new Gson().fromJson(response, WaitList.class);
        setNoteAutoRemoveWaitlistText();
        PreferenceManager.WAITLIST.setStringValue(getContext(), response);
        PreferenceManager.ON_WAIT_LIST.setBooleanValue(getContext(), true);
        PreferenceManager.VISIT_ID.setStringValue(getContext(), waitList.getVisitId());
        PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(getContext(), CommonUtils.convertClassToJson(mRestaurantDetail));
        PreferenceManager.TIME_JOIN_WAITLIST.setStringValue(getContext(), timeJoinWaitlist);
        PreferenceManager.DATE_JOIN_WAITLIST.setLongValue(getContext(), currentTime.getTimeInMillis());
        PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), CommonUtils.convertClassToJson(guestInfo));

        SimpleCrypto simpleCrypto = SimpleCrypto.getInstance();
        try {
            // The email is encrypted before it is stored. If encryption fails, the error is logged
            // and the join still completes.
            String email = simpleCrypto.encrypt(getActivity(), "ENCRYPTION_KEY_PLACEHOLDER", guestInfo.getEmail());
            PreferenceManager.USER_EMAIL.setStringValue(getContext(), email);
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
        }

        // When auto-remove is enabled, the entry's details are posted before navigation; otherwise
        // the confirmation screen opens at once.
        if (CommonUtils.isWaitlistAutoRemoveEnabled(getContext())) {
            getWebAheadInfo(waitList);
        } else {
            successJoinWaitListEvent();
        }
    }

    /**
     * The posted record's result is ignored. Navigation happens on a response, a failure or an
     * exception starting the call, so the guest reaches confirmation in every case.
     */
    private void getWebAheadInfo(WaitList waitList) {
        showLoadingProgressDialog(getActivity());
        WebAheadInfoRequest webAheadInfoRequest = getWebAheadInfoRequest(waitList);
        try {
            WebAheadService.getInstance().getWebAheadInfoRecord(
                    getContext(), webAheadInfoRequest, new RetrofitCallBack() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            successJoinWaitListEvent();
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            successJoinWaitListEvent();
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            successJoinWaitListEvent();
        }
    }

    /**
     * Copies the visit, restaurant and guest data into the info record. The corporation id here is
     * the location number, or "TOG" when empty, and does not consult the corporation id used by
     * the availability check.
     */
    private WebAheadInfoRequest getWebAheadInfoRequest(WaitList waitList) {
        WebAheadInfoRequest webAheadInfoRequest = new WebAheadInfoRequest();
        WebAheadInfo webAheadInfo = new WebAheadInfo();
        webAheadInfo.setVisitId(waitList.getVisitId());
        webAheadInfo.setRestaurantId(mRestaurantDetail.getId());

        String corporationId;
        if (CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber()))
            corporationId = "TOG";
        else
            corporationId = mRestaurantDetail.getLocationNumber();
        webAheadInfo.setCorporationId(corporationId);
        webAheadInfo.setPhone(guestInfo.getPhone());
        webAheadInfo.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
        webAheadInfo.setProfileId("");
        webAheadInfo.setPositionInWailtList(waitList.getPlaceInWaitingList());
        webAheadInfo.setStatus(waitList.getStatus());

        WaitlistData waitListData = new WaitlistData();
        // The quote's exact, high and low times are parsed as integers, so the join response must
        // carry numeric strings for all three.
        waitListData.setExactWaitTime(Integer.valueOf(waitList.getQuote().getExactTime()));
        waitListData.setFirstName(guestInfo.getFirstName());
        waitListData.setLastName(guestInfo.getLastName());
        waitListData.setLocale(CommonUtils.getCurrentLocale(getActivity()).getCountry());
        waitListData.setHighQuote(Integer.valueOf(waitList.getQuote().getHighTime()));
        waitListData.setLowQuote(Integer.valueOf(waitList.getQuote().getLowTime()));
        waitListData.setPartySize(String.valueOf(guestInfo.getNumberOfGuest()));
        waitListData.setSiteId("oliveGardenMobileSite");

        webAheadInfo.setWaitlistData(waitListData);
        webAheadInfoRequest.setWebAheadInfo(webAheadInfo);

        return webAheadInfoRequest;
    }

    /**
     * Records the completed join and opens confirmation. trackEndPurchaseJoinWaitList reads
     * guestInfo, so the form must have been submitted first.
     */
    private void successJoinWaitListEvent() {
        trackEndPurchaseJoinWaitList();
        navigateToJoinWaitListConfirmation();
    }

    /**
     * Before opening confirmation it stores the home-page and transaction-type flags and clears
     * the wine alert dismissal so the next join can show the alert again.
     */
    private void navigateToJoinWaitListConfirmation() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(), "keys.TRANSACTION_WAIT_LIST");
        //clear wwyw dismissed flag
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(),false);
        getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListConfirmationFragment) instantiate(getActivity(), JoinWaitListConfirmationFragment.class.getName(), bundle));
    }

    /**
     * An empty value and a value that fails Constants.PHONE_PATTERN each increment errorCount and
     * show their own message. A valid value resets the underline to black and hides the icon and
     * message.
     */
    private boolean validatePhoneNumber(String phoneNumber) {
        if (CommonUtils.isEmptyTextOrNull(phoneNumber)) {
            errorCount++;
            createMobilePhoneWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
            createMobilePhoneWarningIcon.setVisibility(View.VISIBLE);
            createMobilePhoneErrorMessage.setText(R.string.phone_number_empty_error_message);
            createMobilePhoneErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = createMobilePhoneErrorMessage.getText().toString();
            return false;
        } else {
            // The check runs on the text exactly as shown, including any characters the formatting
            // watcher inserted, so the pattern must accept that formatted form.
            if (isValid(phoneNumber, Constants.PHONE_PATTERN)) {
                createMobilePhoneWarningLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                createMobilePhoneErrorMessage.setVisibility(View.GONE);
                createMobilePhoneWarningIcon.setVisibility(View.GONE);
                return true;
            } else {
                errorCount++;
                createMobilePhoneWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
                createMobilePhoneWarningIcon.setVisibility(View.VISIBLE);
                createMobilePhoneErrorMessage.setText(R.string.phone_invalid_error_message);
                createMobilePhoneErrorMessage.setVisibility(View.VISIBLE);
                errorMessage = createMobilePhoneErrorMessage.getText().toString();
                return false;
            }
        }
    }


    /**
     * Uses Matcher.matches, so the whole text must fit the pattern; a matching substring alone is
     * not enough.
     */
    public boolean isValid(String text, Pattern pattern) {
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    /**
     * Only emptiness is checked. On failure the underline turns red, the icon and message appear,
     * and the message is stored for analytics.
     */
    private boolean validateFirstName(String firstName) {
        if (CommonUtils.isEmptyTextOrNull(firstName)) {
            errorCount++;
            createFirstNameWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
            createFirstNameWarningIcon.setVisibility(View.VISIBLE);
            createFirstNameErrorMessage.setText(R.string.first_name_empty_error_message);
            createFirstNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = createFirstNameErrorMessage.getText().toString();
            return false;
        } else {
            createFirstNameWarningLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            createFirstNameErrorMessage.setVisibility(View.GONE);
            createFirstNameWarningIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Mirrors validateFirstName for the last name, with its own empty-field message.
     */
    private boolean validateLastName(String lastName) {
        if (CommonUtils.isEmptyTextOrNull(lastName)) {
            errorCount++;
            createLastNameWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
            createLastNameWarningIcon.setVisibility(View.VISIBLE);
            createLastNameErrorMessage.setText(R.string.last_name_empty_error_message);
            createLastNameErrorMessage.setVisibility(View.VISIBLE);
            errorMessage = createLastNameErrorMessage.getText().toString();
            return false;
        } else {
            createLastNameWarningLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            createLastNameErrorMessage.setVisibility(View.GONE);
            createLastNameWarningIcon.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Emptiness is tested on the trimmed text, so "   " gets the empty-email message.
     * ValidationUtils receives the untrimmed text.
     */
    private boolean validateEmail(String email) {
        if (!TextUtils.isEmpty(email.trim())) {
            if (ValidationUtils.validateEmail(email)) {
                createEmailWarningLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                createEmailErrorMessage.setVisibility(View.GONE);
                createEmailWarningIcon.setVisibility(View.GONE);
                return true;
            } else {
                errorCount++;
                createEmailWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
                createEmailErrorMessage.setText(R.string.email_invalid_error_message);
                createEmailErrorMessage.setVisibility(View.VISIBLE);
                createEmailWarningIcon.setVisibility(View.VISIBLE);
                errorMessage = createEmailErrorMessage.getText().toString();
                return false;
            }
        } else {
            errorCount++;
            createEmailWarningLine.setBackgroundColor(getResources().getColor(R.color.red_text));
            createEmailErrorMessage.setText(R.string.email_empty_error_message);
            createEmailErrorMessage.setVisibility(View.VISIBLE);
            createEmailWarningIcon.setVisibility(View.VISIBLE);
            errorMessage = createEmailErrorMessage.getText().toString();
            return false;
        }
    }

    /**
     * Inflates the map icon layout, measures it with UNSPECIFIED so it takes its natural size,
     * lays it out at that size, and draws its background and the view into an ARGB_8888 bitmap. If
     * any step throws, the error is logged and null is returned.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {
        Bitmap returnedBitmap = null;

        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMarkerView = inflater.inflate(R.layout.map_icon, null);
            ImageView markerImageView = (ImageView) customMarkerView.findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(resId);

            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                    customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);

            Drawable drawable = customMarkerView.getBackground();

            if (drawable != null) {
                drawable.draw(canvas);
            }

            customMarkerView.draw(canvas);
        } catch (Exception ex) {
            LOG.e("RestaurantAdapter", "Error: ", ex);
        }

        return returnedBitmap;
    }

    // we check if email exists in the system before we send an email
    private void verifyEClub(final String email) throws BaseException {
        // Sign-up runs when the check's "success" field is anything other than "true", when the
        // body is not JSON, on a non-success status, or on a network failure.
        EmailId emailId = new EmailId(email);
        emailId.setEmailId(email);
        ProfileService.getInstance().verifyEClub(getContext(), emailId, new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body());
                        String success = json.optString("success");
                        if (!"true".equals(success)) {
                            //if the return was success and the email was not valid
                            onSignupEclub();
                        }
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        onSignupEclub();
                    }
                } else {
                    onSignupEclub();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable ex) {
                LOG.e(TAG, "Error: ", ex);
                onSignupEclub();
            }
        });
    }

    /**
     * Builds the offers sign-up from the fields as they read when the callback runs. Both names
     * are sent only when both are non-empty; the email and phone are sent as typed, with an empty
     * address. The response is only logged.
     */
    private void onSignupEclub() {
        EClubModel eClubModel = new EClubModel();
        eClubModel.setSource("DARDENMOBILEAPP");
        eClubModel.setChannel("DARDENMOBILEAPP");
        eClubModel.setScenario("og_mapp_waitlist");
        GuestInfoModel infoModel = new GuestInfoModel();

        if (!TextUtils.isEmpty(createFirstName.getText().toString()) && !TextUtils.isEmpty(createLastName.getText().toString())) {
            infoModel.setFirstName(createFirstName.getText().toString());
            infoModel.setLastName(createLastName.getText().toString());
        }

        infoModel.setEmail(createEmail.getText().toString());
        infoModel.setPhone(createMobilePhone.getText().toString());

        AddressUser address = new AddressUser();
        address.setAddressLine1("");
        address.setCity("");
        address.setState("");
        address.setZip("");
        infoModel.setAddress(address);
        infoModel.setTransactional(isTransactional(createEmail.getText().toString()));
        infoModel.setGuestId(getGuid(createEmail.getText().toString()));
        eClubModel.setGuestInfo(infoModel);

        eClubModel.setStatus("active");
        // The timestamp is the current time in DATE_PATTERN.
        eClubModel.setTimestamp(new SimpleDateFormatterUS(DATE_PATTERN).format(new Date()));
        try {
            ProfileService.getInstance().registerUpdateEClub(getContext(), eClubModel,
                    "OG", new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            LOG.i(TAG, "message", response);
                        }

                        @Override
                        public void onFailure(Call call, Throwable ex) {
                            LOG.e(TAG, "Error: ", ex);
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * A status of "SUCCESS" from the cancel leads straight to creating a new entry with the same
     * createWebHeadReq; together these move the guest to the new location. Any other outcome only
     * dismisses the dialog or shows the service-off dialog.
     */
    private RetrofitCallBack<String> cancelWebAheadCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            if (response.code() == 200) {
                JSONObject jsonObject = getJsonObjectFromResponse(JoinWaitListGuestUserFormFragment.class, response);
                if (jsonObject.optString("status").equals("SUCCESS")) {
                    createWebAheadJoinWaitList();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Looks up the existing entry from the restaurant, guest email and visit id saved at join
     * time, not from the current form. The identifier prefers the corporation id, then the
     * location number, then "TOG". If no restaurant was saved, no request is made.
     */
    private void getWaitListDetails() {
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        String email = guestInfo != null ? guestInfo.getEmail() : "";
        if (restaurantDetail != null) {
            try {

                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(email);
                cancelWebAHead.setIncludeAllStatusForSameBusinessDay(true);
                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String corporationId;
                if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getCorporationId()))
                    corporationId = restaurantDetail.getCorporationId();
                else if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber()))
                    corporationId = restaurantDetail.getLocationNumber();
                else
                    corporationId = "TOG"; // default val
                WebAheadService.getInstance().getWebAheadDetails(getContext(), cancelWebAHead, visitId, restaurantDetail.getRestaurantNumber(), corporationId, getWebAHeadCallBack);
            } catch (BaseException e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Cancels the saved entry. The email comes from the saved guest info or, if there is none,
     * from the form. The identifier uses the location number or "TOG", and the result goes to
     * cancelWebAheadCallback.
     */
    private void cancelJoinWaitList() {
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));
        if (restaurantDetail != null) {
            showLoadingProgressDialog(getActivity());
            try {
                GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(guestInfo != null ? guestInfo.getEmail() : createEmail.getText().toString());
                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String corporationId = CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber()) ? "TOG" : restaurantDetail.getLocationNumber();
                WebAheadService.getInstance().cancelWebAhead(getContext(), cancelWebAHead, visitId, restaurantDetail.getRestaurantNumber(), corporationId, cancelWebAheadCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * On HTTP 200 an "error" key is passed to CommonUtils.checkErrorWaitList. Otherwise the entry
     * replaces waitList and the status panel is redrawn. During an edit submission a changed
     * location cancels and recreates the entry, while an unchanged one is updated in place.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() == null && !isAdded())
                return;
            if (response.code() == 200) {
                JSONObject responseObject = getJsonObjectFromResponse(JoinWaitListGuestUserFormFragment.class, response);
                if (responseObject.has(getString(R.string.error))) {
                    try {
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(responseObject.toString(), ErrorModel.class);
                        CommonUtils.checkErrorWaitList(errorModel, getActivity());
                        dismissProgressDialog();
                    } catch (JsonSyntaxException ex) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", ex);
                    }
                } else {
                    waitList = new Gson().fromJson(responseObject.toString(), WaitList.class);
                    setWaitlistStatus();
                    if (editMode && joinWaitList) {
                        if (CommonUtils.checkLocationChanged(getActivity(), mRestaurantDetail)) {
                            cancelJoinWaitList();
                        } else {
                            updateWebAheadJoinWaitList();
                        }
                        joinWaitList = false;
                    } else {
                        dismissProgressDialog();
                    }
                }
            } else {
                try {
                    // A non-200 response's error body is parsed into an ErrorModel for the same
                    // error handling. A parsing exception is logged, and the dialog is dismissed
                    // on both paths.
                    if (response.errorBody() != null) {
                        CommonUtils.checkErrorWaitList(CommonUtils.convertJsonToClass(response.errorBody().string(), ErrorModel.class), getActivity());
                    }
                    dismissProgressDialog();
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                    dismissProgressDialog();
                }

            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Passes a successful, non-null body to successWebAhead. Any other response only dismisses the
     * progress dialog, and a network failure also shows the service-off dialog.
     */
    private RetrofitCallBack<String> webAheadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() == null && !isAdded())
                return;
            if (response.isSuccessful() && response.body() != null) {
                successWebAhead(response.body());
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getActivity() == null && !isAdded())
                return;
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * Parses the restaurant and shows the service-off dialog if that yields null. It stops if the
     * fragment is detached, because the child fragment manager is needed to reach the map. It then
     * loads the map and, after a location change, clears both flags and redraws the restaurant
     * block.
     */
    private RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                String json = response.body();
                mRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), json);
                if (mRestaurantDetail == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                    return;
                }
                if (!isAdded())
                    return;
                SupportMapFragment mapWaitListLocationDetails = ((SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.waitlist_location_details));
                mapWaitListLocationDetails.getMapAsync(JoinWaitListGuestUserFormFragment.this);

                if (fromConfirmationPage || fromEditLocation) {
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION.setBooleanValue(getActivity(), false);
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), false);
                    mappingRestaurantDetailsDataToView();
                    setNoteAutoRemoveWaitlistText();
                }
                // Availability is checked only when the restaurant shows wait times. Otherwise the
                // estimate panel is hidden, and a join press still runs the check itself.
                if (mRestaurantDetail.isDisplayWaitListTimeEnabled()) {
                    checkWaitListAvailability();
                } else {
                    estimateWaitTimeLayout.setVisibility(View.GONE);
                    dismissProgressDialog();
                }


            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };


    /**
     * Records the update press with the edit-page name and a link-click marker.
     */
    private void updateTrackAction() {
        String link = "update waitlist";
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|edit waitlist");
        map.put("talrino.og.traffic.linkName", link);
        map.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(link, map);
    }

    /**
     * Compares the stored counts, with empty values treated as "0". An updated count of 4 against
     * an original of 2 gives "Guests Increased", and equal counts give "No Changes". The visit id
     * comes from the fragment's waitList field.
     */
    private void updateSuccessTrackAction(WaitList waitList) {
        HashMap<String, Object> map = new HashMap<>();
        String partyCountUpdate = TextUtils.isEmpty(PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity())) ? "0" : PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity());
        String partyCount = TextUtils.isEmpty(PreferenceManager.PARTY_COUNT.getStringValue(getActivity())) ? "0" : PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
        String partyCountUpdateType = Integer.parseInt(partyCountUpdate) == Integer.parseInt(partyCount) ? "No Changes" : Integer.parseInt(partyCountUpdate) > Integer.parseInt(partyCount) ? "Guests Increased" : "Guests Decreased";

        map.put("talrino.og.waitlist.updateNoOfGuests", partyCountUpdate);
        map.put("talrino.og.waitlist.waitListUpdateType", partyCountUpdateType);
        map.put("talrino.og.waitlist.waitlistID", waitList.getVisitId());

        TalrinoAnalyticUtils.setActionAnalyticWithParam("update waitlist", map);
    }

    /**
     * Records the button press under the link name "Join" for both new joins and edits.
     */
    private void joinTrackAction() {
        String link = "Join";
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|enter guest information");
        map.put("talrino.og.traffic.linkName", link);
        TalrinoAnalyticUtils.setActionAnalyticWithParam(link, map);
    }

    /**
     * Records a location change from either the link or the icon, with the change-location marker
     * set to "1".
     */
    private void changeLocationTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|enter guest information");
        map.put("talrino.og.traffic.linkName", "Change Location");
        map.put("talrino.og.traffic.linkClick", "1");
        map.put("talrino.og.waitlist.waitlistchangelocation", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Change Location", map);
    }

    /**
     * Sends two events: the end-of-purchase event for the join, and a join click on the
     * confirmation page name carrying the party size from guestInfo.
     */
    private void trackEndPurchaseJoinWaitList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", getResources().getString(R.string.waitlist_on_waitlist_button));
        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic("JoinAWaitlist", map);

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("talrino.og.traffic.pagename", "waitlist|waitlist confirmation");
        map2.put("talrino.og.traffic.linkName", "Join");
        map2.put("talrino.og.traffic.linkClick", "1");
        map2.put("partySize", guestInfo.getNumberOfGuest() + "");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Join", map2);
    }
}
