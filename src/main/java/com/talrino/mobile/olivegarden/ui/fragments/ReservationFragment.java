/*
 * Drives a reservation form for one restaurant: it picks a start time in the restaurant's time
 * zone, asks the reservation service for open slots around that time, shows them as selectable
 * chips, and then books, updates or cancels a reservation. mCalendar is the shared state. The date
 * picker, the time picker and the idle pop-up change it and then call updateTimeText and
 * checkReservation; the guest spinner changes selectedGuest and calls checkReservation. The
 * check's callback fills the slot adapter through mappingResponseCheckReservation, and tapping a
 * chip runs setHighlightTime, which fixes reservedDate, reservedTime and reservedGuest for the
 * confirm button. Confirming validates the guest fields and builds a payload in
 * getReservationPostBody. When the service returns a confirmation number, the result goes into
 * reservationItemListModel and a confirmation dialog opens, whose edit and cancel actions loop
 * back into this fragment.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.SpannableTextUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.CheckReservationModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.CheckReservationRequestModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.GuestInfoModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationCancelModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationPayloadModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationProfileModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationResponseModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.ReservationService;
import com.talrino.mobile.olivegarden.ui.adapters.ReservationTimeSlotAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.ReservationCancelledDialog;
import com.talrino.mobile.olivegarden.ui.view.ReservationConfirmationDialog;
import com.talrino.mobile.olivegarden.ui.view.SpinnerGuestReservationDialog;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment for making or editing a reservation
 */
public class ReservationFragment extends OGBaseTabFragment implements View.OnClickListener,
        ReservationTimeSlotAdapter.TimeSlotClickedListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        SpannableTextUtils.OnSpannableTextClickListener {

    private static final String TAG = "JoinWaitListFragment";

    /**
     * HH:mm:ss is the 24-hour form kept in reservedTime and used for service values; h:mma is the
     * compact 12-hour form of reservationTimeText and of the chip strings that setHighlightTime
     * converts from. For example, 19:30:00 and 7:30PM are the same time.
     */
    private static final String HOURS_FORMAT_24 = "HH:mm:ss";
    private static final String HOURS_FORMAT_12 = "h:mma";
    private static final String DATE_FORMAT_WITH_NAME_OF_DAY = "EEE, MMMM d, yyyy";
    private static final String LABEL_FIRST_NAME = "firstName";
    private static final String LABEL_LAST_NAME = "lastName";
    private static final String LABEL_EMAIL_ADDRESS = "emailAddress";
    private static final String LABEL_PHONE_NUMBER = "phoneNumber";
    /**
     * Pattern that the slot date-time strings are parsed and filtered with in
     * mappingResponseCheckReservation.
     */
    private static final String DATE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT_FULL_DAY = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_FULL_DAY_12H = "yyyy-MM-dd h:mma";

    public static final String FROM_RESERVATION_PAGE = "FROM_RESERVATION";
    /**
     * Leading character that updateTimeText strips from the 12-hour text, so a converted "07:30
     * PM" ends up as "7:30PM".
     */
    private static final String ZERO_VALUE_IN_STRING = "0";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Minute-precision start for the availability check; checkReservation appends ":00", so a
     * start ending in T19:00 is sent as T19:00:00.
     */
    private static final String DATE_FORMAT_FOR_CHECK_RESERVATION = "yyyy-MM-dd'T'HH:mm";
    private static final int ZERO_VALUE = 0;
    /**
     * Step handed to ReservationUtils.getRoundUpMinute when the start time is taken from a clock
     * rather than from the default time.
     */
    private static final int ROUNDUP_MINUTE_VALUE = 15;
    private static final int INDEX_1 = 1;
    private static final int INDEX_0 = 0;
    public static final String SPACE = " ";
    /**
     * Days after the restaurant's current day that the date picker allows;
     * showDatePickerHolidayHours adds it to the max calendar.
     */
    private static final int DAY_TO_MONTH_FROM_TODAY = 365;

    /**
     * Set when the login footer button opens the login screen; onTabResumed uses it together with
     * mIsPagePaused to decide whether the profile is copied into the guest fields again.
     */
    private boolean mIsLoginButtonClicked;
    /**
     * Set in onTabPaused and cleared in onTabResumed; while it is true
     * mappingUserProfileDataToView does nothing, so text the user typed before leaving the tab is
     * not overwritten.
     */
    private boolean mIsPagePaused;

    /**
     * Layout
     */
    private LinearLayout mChangeLocationLayout;
    private LinearLayout mDistanceLinearLayout;
    private View rootView;

    /**
     * Restaurant information
     */
    private TextView mRestaurantName;
    private TextView mRestaurantAddress;
    private TextView mRestaurantPhoneNumber;

    /**
     * reservation information
     */
    private TextView mNumberOfGuestField;
    private EditText mFNReservationEditText;
    private TextView mFirstNameLine;
    private EditText mLastNameResvEditText;
    private TextView mLastNameLine;
    private EditText mEmailEditText;
    private TextView mEmailLine;
    private EditText mPhoneNumberEditText;
    private TextView mPhoneNumberLine;
    private EditText reservationSpecialRequest;
    private TextView mConfirmReservationBtn;
    private TextView reservationDateText;
    private TextView reservationTimeText;

    /**
     * Distance
     */
    private LinearLayout mRestaurantDistanceLayout;
    private TextView mRestaurantDistanceTxt;

    /**
     * Error label
     */
    private TextView mFirstNameErrorMsg;
    private TextView mLastNameErrorMessage;
    private TextView mPhoneNumberErrorMessage;
    private TextView mEmailErrorMessage;

    /**
     * Icon Error
     */
    private ImageView mFirstNameIconError;
    private ImageView mLastNameIconError;
    private ImageView mPhoneIconError;
    private ImageView mEmailIconError;

    /**
     * The selected reservation date and time. initView replaces it with a calendar in the
     * restaurant's zone; both pickers, the idle pop-up and updateDateText write to it, and
     * checkReservation, setHighlightTime, the analytics and the payload builder read it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private RestaurantDetail mRestaurantDetail;

    /**
     * Error message & footer message
     */
    private TextView noTablesHoursAvailable;
    private TextView footerNoticeText;
    private TextView noNearesthourAvailableLayout;
    private ReservationConfirmationDialog reservationConfirmationDialog;

    /**
     * Idle time
     */
    private boolean firstTimeRequest = true;
    /**
     * Modes for showSelectTimeLayout. UNAVAILABLE_FIRST_TIME hides both the slot row and the
     * no-tables text, because setUpInterface shows the service-off dialog in that case.
     */
    private static final int TIME_SLOT_AVAILABLE = 0;
    private static final int TIME_SLOT_UNAVAILABLE = 1;
    private static final int TIME_SLOT_UNAVAILABLE_VIP = 2;
    private static final int TIME_SLOT_NOT_SELECTED = 3;
    private static final int TIME_SLOT_SELECTED = 4;
    private static final int TIME_SLOT_UNAVAILABLE_FIRST_TIME = 5;

    /**
     * The reservation time list button, list button and special request
     */
    private ReservationTimeSlotAdapter reservationTimeSlotAdapter;
    private HorizontalScrollView reservationTimeSlotOption;
    /**
     * The site's default reservation time split on ':' into hour and minute strings, e.g. a value
     * of "17:00" gives {"17", "00"}; it is parsed again each time the time is reset to the
     * default.
     */
    private String[] mTimeArray;

    private String selectedRestaurantId;
    /**
     * Text of reservationTimeText in h:mma form without spaces, written by updateTimeText.
     */
    private String selectedTime;
    /**
     * Date label in EEE, MMMM d, yyyy form, written by updateDateText and passed to the time
     * picker bounds in showTimePicker.
     */
    private String selectedDate;
    private String clickToCallDate;
    /**
     * Cached date label; updateDateText reuses it unless it is told to recompute or nothing is
     * cached yet.
     */
    private String dateToRetain;
    /**
     * Set while an existing reservation is loaded; mappingResponseCheckReservation consumes it
     * once to test whether the saved time is among the returned slots.
     */
    private boolean prepopulateData = false;
    private boolean isLocationChanged = false;
    /**
     * Party size, 2 until the spinner or a saved reservation changes it; sent with each
     * availability check and each booking.
     */
    private int selectedGuest = 2;
    private boolean editFromProfile = false;

    /**
     * Reservation confirmation modal
     */
    private ReservationAdapterListModel reservationItemListModel = new ReservationAdapterListModel();

    private String address;

    /**
     * Reservation check and textMapping response data
     */
    private CheckReservationModel checkReservationData;
    /**
     * reservedDate, reservedGuest and reservedTime describe the chosen slot (yyyy-MM-dd, party
     * size, HH:mm:ss) as set by setHighlightTime, or they are copied from the reservation being
     * edited in initView. confirmButtonClicked does nothing while the date or the time is null.
     */
    private String reservedDate;
    private int reservedGuest;
    private String reservedTime;
    private String restaurantNumber;
    /**
     * Stored profile JSON, re-read at each onTabResumed; empty means nobody is logged in, which
     * shows the login footer and skips storing reservation lists.
     */
    private String userProfile;
    /**
     * Set when the user picks Edit on the confirmation dialog; onTabResumed then loads
     * reservationItemListModel as the reservation to edit.
     */
    private boolean editFromReservationFlow = false;
    private boolean editFromReservationList = false;
    private ReservationAdapterListModel editUserData;
    /**
     * Raw special-request text from the last payload, without the site indicator and before
     * encoding; it is copied into reservationItemListModel for the confirmation record.
     */
    private String specialInstructions;
    private SiteConfigModel siteConfigModel;
    private boolean editStatus = false;
    /**
     * Return value of CommonUtils.getReservationTime that ends the search for a bookable day in
     * initView.
     */
    public static final int IN_TIME = 2;

    private String autoFillDate;
    private String autoFillGuestNumber;
    private String autoFillTime;
    private boolean goToLoginPage;
    /**
     * Set when the change-location screen opens. While it is set, initView keeps the chosen date
     * and time, onTabResumed reloads the restaurant, and confirming an edit cancels the old
     * reservation before booking a new one; the cancel callback clears it.
     */
    private boolean editFromChangeLocation = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The root is kept in rootView because initView looks up every view from it.
        rootView = inflater.inflate(R.layout.fragment_reservation, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before onTaps, which attaches listeners to the views that initView
        // looks up.
        initView();
        onTaps();
        // Site settings are parsed from stored JSON; getReservationPostBody reads the reservation
        // indicator from this model, and mappingUserProfileDataToView treats a null model as an
        // empty key list.
        siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue
                        (getActivity()),
                SiteConfigModel.class);

        if (getActivity() != null) {
            // Panning keeps the focused field visible above the soft keyboard without resizing the
            // layout.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

    }

    private void setArgumentDetails() {
        // The fragment needs arguments: extras is read right away. The restaurant and, when
        // editing, the reservation to edit come from them.
        Bundle extras = getArguments();
        mRestaurantDetail = (RestaurantDetail) extras.getSerializable("keys.KEY_RESTAURANT_DETAIL");
        editFromReservationList = extras.getBoolean("keys.KEY_EDIT_FROM_RESERVATION_LIST");
        editUserData = (ReservationAdapterListModel) extras.getSerializable("keys.KEY_EDIT_USER_DATA");

        if (!CommonUtils.isNull(extras) && !CommonUtils.isNull(editUserData)) {
            prepopulateData = true;
            selectedRestaurantId = editUserData.getRestaurantId();
            // The saved time, such as "7:30 PM", is reformatted to h:mma so it matches the chip
            // strings, and it is marked as selected before any slots are loaded.
            String reservedTime = editUserData.getTimeReservation();
            String updatedTimeFormat = CommonUtils.uiTimeFormatter(reservedTime, "h:mm a", HOURS_FORMAT_12, mRestaurantDetail);
            if(!CommonUtils.isEmptyTextOrNull(updatedTimeFormat)) {
                reservationTimeSlotAdapter.setSelectedTimeSlot(updatedTimeFormat);
            }
        }
    }

    /**
     * This method is used to initialize view in layout
     */
    private void initView() {
        // Every view is looked up from rootView; the order below matters from the adapter creation
        // onwards.
        mChangeLocationLayout = (LinearLayout) rootView.findViewById(R.id.reservation_change_location_and_direction_layout);
        mNumberOfGuestField = (TextView) rootView.findViewById(R.id.nmbr_guest_txt);
        mRestaurantName = (TextView) rootView.findViewById(R.id.reservation_location_details_name);
        mRestaurantAddress = (TextView) rootView.findViewById(R.id.reservation_location_detail);
        mRestaurantPhoneNumber = (TextView) rootView.findViewById(R.id.reservation_restaurant_phone_number);
        mRestaurantDistanceLayout = (LinearLayout) rootView.findViewById(R.id.reservation_drive_time_layout);
        mRestaurantDistanceTxt = (TextView) rootView.findViewById(R.id.reservation_max_drive_time);

        // First name
        mFNReservationEditText = (EditText) rootView.findViewById(R.id.first_name_reservation_field);
        mFirstNameIconError = (ImageView) rootView.findViewById(R.id.empty_warning_first_name);
        mFirstNameLine = (TextView) rootView.findViewById(R.id.first_name_reservation_line);
        mFirstNameErrorMsg = (TextView) rootView.findViewById(R.id.first_name_inline_error);

        // Last name
        mLastNameResvEditText = (EditText) rootView.findViewById(R.id.last_name_reservation_field);
        mLastNameLine = (TextView) rootView.findViewById(R.id.last_name_reservation_line);
        mLastNameIconError = (ImageView) rootView.findViewById(R.id.empty_warning_last_name);
        mLastNameErrorMessage = (TextView) rootView.findViewById(R.id.last_name_inline_error);

        //Phone Number
        mPhoneNumberEditText = (EditText) rootView.findViewById(R.id.phone_number_reservation_field);
        mPhoneNumberLine = (TextView) rootView.findViewById(R.id.phone_number_reservation_line);
        mPhoneIconError = (ImageView) rootView.findViewById(R.id.empty_warning_phone_number);
        mPhoneNumberErrorMessage = (TextView) rootView.findViewById(R.id.phone_number_inline_error);

        // Email
        mEmailEditText = (EditText) rootView.findViewById(R.id.email_reservation_field);
        mEmailLine = (TextView) rootView.findViewById(R.id.email_reservation_line);
        mEmailErrorMessage = (TextView) rootView.findViewById(R.id.email_inline_error);
        mEmailIconError = (ImageView) rootView.findViewById(R.id.empty_warning_email);
        mDistanceLinearLayout = (LinearLayout) rootView.findViewById(R.id.distance_restaurant_layout);

        // Special request
        reservationSpecialRequest = (EditText) rootView.findViewById(R.id.special_request_reservation_field);
        // Set ItemInstruction for EditText.
        CommonUtils.setEditTextInputFilterItemInstruction(reservationSpecialRequest, 150);

        reservationTimeSlotOption = (HorizontalScrollView) rootView.findViewById(R.id.timeslot_layout);
        mConfirmReservationBtn = (TextView) rootView.findViewById(R.id.confirm_reservation_button);
        noTablesHoursAvailable = (TextView) rootView.findViewById(R.id.no_tables_hours_available);
        noNearesthourAvailableLayout = (TextView) rootView.findViewById(R.id.no_nearest_hours_available);
        reservationDateText = (TextView) rootView.findViewById(R.id.date_reservation);
        reservationTimeText = (TextView) rootView.findViewById(R.id.time_reservation_txt);
        footerNoticeText = (TextView) rootView.findViewById(R.id.opentable_term_condition);
        // LinkMovementMethod lets the clickable spans added below receive taps, which
        // OnSpannableTextClick handles.
        footerNoticeText.setMovementMethod(LinkMovementMethod.getInstance());

        Typeface lato_regular_font = Typeface.createFromAsset(getActivity().getAssets(),
                getResources().getString(R.string.lato_regular));

        // The footer text is rebuilt with clickable parts in the regular font from assets and the
        // green link color, with this fragment as the click listener.
        footerNoticeText.setText(SpannableTextUtils.addClickablePart(this.getActivity(),
                        footerNoticeText.getText().toString(),
                        this, R.color.green_color_text, true,
                        lato_regular_font,
                        false, false),
                TextView.BufferType.SPANNABLE);

        LinearLayout timeSlotContainerLayout = (LinearLayout) rootView.findViewById(R.id.time_slots);
        // The adapter must exist before setArgumentDetails, which marks the edited reservation's
        // time as selected on it.
        reservationTimeSlotAdapter = new ReservationTimeSlotAdapter(getActivity(), timeSlotContainerLayout, null, true);
        // Default time from the reservation site config, split into hour and minute.
        mTimeArray = ReservationUtils.getReservationSiteConfig(getActivity()).getReservationDefaultTime().split(":");
        setArgumentDetails();

        // Coming back from the change-location screen keeps the existing mCalendar; otherwise the
        // calendar starts at the restaurant's current time in its own zone.
        if (!editFromChangeLocation) {
            mCalendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
        }

        // Editing: the calendar, the party size and the reserved fields come from the saved
        // reservation, so the first check searches around the booked time.
        if (null != editUserData && !editFromChangeLocation) {
            setTimeToCalendarByEditUserData();
            updateNumberText(Integer.parseInt(editUserData.getNumberOfGuests()));
            reservedTime = editUserData.getTimeReservation();
            reservedDate = editUserData.getDayReservation();
        } else {
            if (!editFromChangeLocation) {
                // New reservation: the day moves forward one day at a time, each time reset to the
                // default time, until getReservationTime reports IN_TIME for the "OP" type. If the
                // current moment already qualifies, the loop does not run and isDateIncreased
                // stays false.
                boolean isDateIncreased = false;

                while (CommonUtils.getReservationTime(mCalendar,
                        mRestaurantDetail,
                        "OP") != IN_TIME) {
                    mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeArray[0]));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(mTimeArray[1]));
                    mCalendar.set(Calendar.SECOND, ZERO_VALUE);
                    isDateIncreased = true;
                }
                // Chooses between the default time and the current time with its minute rounded,
                // as traced in setTimeToCalendar.
                setTimeToCalendar(isDateIncreased, mTimeArray);
            }
        }

        // Returning from change location: the chosen day is applied again in the new restaurant's
        // zone, read from a copy in the device's default zone before the zone switch. Hour and
        // minute come from reservedTime in HH:mm:ss form, e.g. "19:30:00" gives 19 and 30.
        if (editFromChangeLocation) {
            Calendar originalCal = Calendar.getInstance();
            originalCal.setTime(mCalendar.getTime());

            mCalendar.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
            mCalendar.set(Calendar.YEAR, originalCal.get(Calendar.YEAR));
            mCalendar.set(Calendar.MONTH, originalCal.get(Calendar.MONTH));
            mCalendar.set(Calendar.DAY_OF_MONTH, originalCal.get(Calendar.DAY_OF_MONTH));

            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(reservedTime.split(":")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(reservedTime.split(":")[1]));

        }

        if (autoFillTime != null) {
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(autoFillTime.split("\\.")[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(autoFillTime.split("\\.")[1]));
        }

        if (autoFillDate != null) {
            mCalendar.set(Calendar.YEAR, Integer.parseInt(autoFillDate.split("\\-")[0]));
            mCalendar.set(Calendar.MONTH, Integer.parseInt(autoFillDate.split("\\-")[1]) - 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(autoFillDate.split("\\-")[2]));
        }

        if (autoFillGuestNumber != null) {

            updateNumberText(Integer.parseInt(autoFillGuestNumber));
        }

        // updateTimeText fills the hourOfDay and minute fields, which checkReservation builds its
        // search window from, so the labels must be updated before the first check.
        if (!goToLoginPage) {
            updateDateText(false);
            updateTimeText();
        } else {
            SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(DATE_FORMAT_WITH_NAME_OF_DAY + SPACE + HOURS_FORMAT_12);
            sdf.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

            try {
                String dateString = selectedDate + SPACE + selectedTime;
                Date reservationTime = sdf.parse(dateString);
                mCalendar.setTime(reservationTime);
            } catch (Exception e) {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
        // isLastTime true keeps the slot preselected in setArgumentDetails when the first slots
        // arrive.
        checkReservation(true);
    }

    private void setTimeToCalendarByEditUserData() {
        // The saved day and time are parsed together as MM-dd-yyyy h:mm a in the restaurant's
        // zone, e.g. a day in that form followed by "7:30 PM".
        SimpleDateFormatterUS formatter = new SimpleDateFormatterUS("MM-dd-yyyy" + SPACE + "h:mm a");
        formatter.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

        try {
            Date reservationTime = formatter.parse
                    (editUserData.getDayReservation()
                            + SPACE +
                            editUserData.getTimeReservation());
            mCalendar.setTime(reservationTime);

        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
            // If the text cannot be parsed, the reservation's own Date is used instead.
            mCalendar.setTime(editUserData.getDateTime());
        }
    }

    private void setTimeToCalendar(boolean isDateIncreased,
                                   String[] mTimeArray) {
        // defaultTimeToday is today at the default time in the device zone. restaurantTimeNow is
        // today in the device zone, carrying the hour and minute that mCalendar shows in the
        // restaurant's zone, so the comparison below is between two wall-clock times of the
        // restaurant.
        Calendar defaultTimeToday = Calendar.getInstance();
        defaultTimeToday.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeArray[0]));
        defaultTimeToday.set(Calendar.MINUTE, Integer.parseInt(mTimeArray[1]));
        defaultTimeToday.set(Calendar.SECOND, ZERO_VALUE);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:SS");
        sdf.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

        String restaurantTime = sdf.format(mCalendar.getTime());
        Calendar restaurantTimeNow = Calendar.getInstance();
        restaurantTimeNow.set(Calendar.HOUR_OF_DAY, Integer.parseInt(restaurantTime.split(":")[0]));
        restaurantTimeNow.set(Calendar.MINUTE, Integer.parseInt(restaurantTime.split(":")[1]));
        restaurantTimeNow.set(Calendar.SECOND, ZERO_VALUE);

        // The default time is used if the restaurant's clock is still before it or if initView
        // moved to a later day; e.g. with a default of 17:00 and a restaurant time of 14:20 the
        // calendar becomes 17:00. Otherwise the hour is kept and the minute goes through
        // getRoundUpMinute with a step of 15.
        if (restaurantTimeNow.before(defaultTimeToday) || isDateIncreased) {
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeArray[0]));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(mTimeArray[1]));
            mCalendar.set(Calendar.SECOND, ZERO_VALUE);

        } else {
            mCalendar.set(Calendar.MINUTE, ReservationUtils.getRoundUpMinute(mCalendar.get(Calendar.MINUTE), ROUNDUP_MINUTE_VALUE));
        }
    }

    /**
     * Update content
     *
     * @param numberText the number of guests
     */
    private void updateNumberText(int numberText) {
        // Builds the label and records the count, e.g. 1 gives "1 Guest" and 4 gives "4 Guests";
        // onClick later reads the number back from the first word of this label.
        StringBuilder sb = new StringBuilder();
        sb.append(numberText).append(" Guest").append(numberText > 1 ? "s" : "");
        mNumberOfGuestField.setText(sb.toString());
        selectedGuest = numberText;
    }

    /**
     * Mapping response check reservation
     *
     * @param response type response
     */
    private void mappingResponseCheckReservation(String response,
                                                 String start,
                                                 String end,
                                                 boolean isLastTime) {
        // Stores the parsed check result and saves its confirmation code to preferences; a
        // non-null checkReservationData is what lets a new booking be sent.
        checkReservationData = CommonUtils.convertResponseStringToJsonClass(response, CheckReservationModel.class);
        PreferenceManager.CONFIRMATION_CODE.setStringValue(getActivity(), checkReservationData.getConfirmationCode());

        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(HOURS_FORMAT_24);
        sdf.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

        SimpleDateFormatterUS fullDay = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY);
        fullDay.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

        SimpleDateFormatterUS converter = new SimpleDateFormatterUS(DATE_FORMAT_FULL_DAY_12H);
        converter.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

        // A fresh search (date, time, guests or idle reset) clears the old selection and hides the
        // slot row; the first search from initView keeps the preselected slot.
        if (!isLastTime) {
            clearUISelection();
            reservationTimeSlotAdapter.setSelectedTimeSlot(null);
            reservationTimeSlotAdapter.notifyDataSetChanged();
        }

        // Without a slots array nothing in the UI changes here; the caller closes the progress
        // dialog.
        if (checkReservationData.getSlots() != null) {
            ArrayList<String> notQualifyTimeArray = new ArrayList<String>();
            // The returned slots pass through a chain of ReservationUtils steps before display:
            // getAvailableTimeToReservation with the "OP" type and 14, getFutureTimeToReserve,
            // getQualifyTimeSlots around start with 5, then extraction of the time part and
            // formatting into chip strings.
            notQualifyTimeArray.addAll(Arrays.asList(checkReservationData.getSlots()));

            ArrayList<String> availableTimeArray = ReservationUtils.getAvailableTimeToReservation("OP",
                    notQualifyTimeArray,
                    start,
                    mCalendar,
                    mRestaurantDetail,
                    14,
                    DATE_FORMAT_FULL);

            ArrayList<String> futureTimeArray = ReservationUtils.getFutureTimeToReserve(getActivity(),
                    DATE_FORMAT_FULL,
                    availableTimeArray,
                    mRestaurantDetail);

            ArrayList<String> qualifyTimeArray = ReservationUtils.getQualifyTimeSlots(DATE_FORMAT_FULL,
                    start,
                    futureTimeArray,
                    5);

            qualifyTimeArray = ReservationUtils.extractTimeFromDateTimeArray(DATE_FORMAT_FULL,
                    qualifyTimeArray,
                    HOURS_FORMAT_24);

            qualifyTimeArray = ReservationUtils.timeslotArrayTimeFormatter(qualifyTimeArray, mRestaurantDetail);
            String newReserveTime = reservationTimeText.getText().toString();

            boolean isCurrentTimesSelected = false;

            // When a saved reservation is being loaded, its time is reformatted to h:mma and
            // compared with the chip strings ignoring case, so "7:30PM" matches "7:30pm";
            // prepopulateData is cleared so this runs once.
            if (prepopulateData && null != editUserData) {
                prepopulateData = false;
                newReserveTime = CommonUtils.uiTimeFormatter(editUserData.getTimeReservation(), "h:mm a", HOURS_FORMAT_12, mRestaurantDetail);

                for (int i = 0; i < qualifyTimeArray.size(); i++) {
                    if (newReserveTime.equalsIgnoreCase(qualifyTimeArray.get(i))) {
                        isCurrentTimesSelected = true;
                    }
                }
            }

            // At least one slot: the row is rebuilt from scratch (clear, listener, data,
            // createView) and the confirm button is enabled.
            if (!qualifyTimeArray.isEmpty()) {
                showSelectTimeLayout(TIME_SLOT_AVAILABLE);
                setConfirmReservationButton(true);

                reservationTimeSlotAdapter.clear();
                reservationTimeSlotAdapter.setTimeSlotClickedListener(this);
                reservationTimeSlotAdapter.appendData(qualifyTimeArray);
                reservationTimeSlotAdapter.createView();

                // Dates of the future slots, taken before the getQualifyTimeSlots step, feed the
                // nearest-slot choice and the nearby check below.
                ArrayList<Date> qualifyTimeSlot = ReservationUtils.getDateFromDateString(DATE_FORMAT_FULL, futureTimeArray, mRestaurantDetail);

                if (isCurrentTimesSelected && newReserveTime.isEmpty()) {
                    setHighlightTime(newReserveTime);

                } else if (goToLoginPage) {

                    newReserveTime = CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, HOURS_FORMAT_12, mRestaurantDetail);
                    setHighlightTime(newReserveTime);
                    goToLoginPage = false;
                } else {

                    // Otherwise the slot nearest to mCalendar's time is picked by getNearestDate,
                    // converted from HH:mm:ss to h:mma and highlighted, which also sets the
                    // reserved fields.
                    String nearestDate = ReservationUtils.getNearestDate(qualifyTimeSlot, mCalendar.getTime(), mRestaurantDetail);
                    newReserveTime = CommonUtils.uiTimeFormatter(nearestDate, HOURS_FORMAT_24, HOURS_FORMAT_12, mRestaurantDetail);
                    setHighlightTime(newReserveTime);
                }
                // start is parsed back with the full date-time pattern in the restaurant's zone to
                // build four neighbours 15 and 30 minutes before and after it.
                SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_FULL, Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

                try {
                    Date currentDate = formatter.parse(start);

                    Calendar nextCalendar = Calendar.getInstance();
                    nextCalendar.setTime(currentDate);
                    nextCalendar.add(Calendar.MINUTE, 30);

                    Calendar nextCheckCalendar = Calendar.getInstance();
                    nextCheckCalendar.setTime(currentDate);
                    nextCheckCalendar.add(Calendar.MINUTE, 15);

                    Calendar previousCalendar = Calendar.getInstance();
                    previousCalendar.setTime(currentDate);
                    previousCalendar.add(Calendar.MINUTE, -30);

                    Calendar previousCheckCalendar = Calendar.getInstance();
                    previousCheckCalendar.setTime(currentDate);
                    previousCheckCalendar.add(Calendar.MINUTE, -15);

                    // The notice shows when none of the five times is a slot, e.g. start 19:00
                    // with slots only at 20:00 and 20:15: none of 18:30, 18:45, 19:00, 19:15 and
                    // 19:30 match. Date.equals compares milliseconds, so slot dates must carry the
                    // same seconds as start to count.
                    if (!qualifyTimeSlot.isEmpty() && //non-empty list
                            !qualifyTimeSlot.contains(currentDate) && //doesn't contain current
                                    !qualifyTimeSlot.contains(nextCalendar.getTime()) && //doesn't contain next
                                    !qualifyTimeSlot.contains(previousCalendar.getTime()) && //doesn't contain previous
                                    !qualifyTimeSlot.contains(nextCheckCalendar.getTime()) && //doesn't contain next
                                    !qualifyTimeSlot.contains(previousCheckCalendar.getTime())) {
                        noNearesthourAvailableLayout.setVisibility(View.VISIBLE);

                    } else {
                        noNearesthourAvailableLayout.setVisibility(View.GONE);

                        setConfirmReservationButton(true);
                    }

                } catch (Exception e) {
                    // If start cannot be parsed, the notice keeps its previous visibility.
                    Log.i(this.toString(), "Error Parse - " + e);
                }

                // The row's measured width is read here, after the row was made visible above, and
                // handed to the adapter for layout.
                int widthParent = reservationTimeSlotOption.getMeasuredWidth();
                reservationTimeSlotAdapter.setReservationTimeSlotContainerWidth(widthParent);
                reservationTimeSlotAdapter.notifyDataSetChanged();

                if (qualifyTimeArray.isEmpty()) {
                    setUpInterface();
                }

            } else {
                // An empty list after filtering shows the no-tables text and disables confirm.
                showSelectTimeLayout(TIME_SLOT_UNAVAILABLE);
                setConfirmReservationButton(false);
            }
        }
    }

    /**
     * Update date in the UI
     */
    private void updateDateText(boolean shouldUpdateDate) {
        // The cached label is reused unless shouldUpdateDate is set or nothing is cached yet.
        String format = dateToRetain;
        if (shouldUpdateDate || CommonUtils.isEmptyTextOrNull(dateToRetain)) {
            SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(DATE_FORMAT_WITH_NAME_OF_DAY);
            sdf.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

            SimpleDateFormatterUS clickToCallFormat = new SimpleDateFormatterUS("MMM dd");
            clickToCallFormat.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

            // clickToCallDate keeps an MMM dd form of the selection, taken before the date goes
            // through getValidRSelectedDate.
            clickToCallDate = clickToCallFormat.format(mCalendar.getTime());
            Date futureDate = ReservationUtils.getValidRSelectedDate(mRestaurantDetail, mCalendar.getTime());
            ReservationUtils.getReservationSiteConfig(getActivity());

            Calendar c = Calendar.getInstance();
            Date currentDate = c.getTime();
            long currentTimeStamp = currentDate.getTime() / 1000;

            // mCalendar takes the date returned by getValidRSelectedDate, so the calendar,
            // selectedDate and the label agree.
            mCalendar.setTime(futureDate);
            selectedDate = sdf.format(futureDate);
            format = sdf.format(futureDate);

            // A date on the restaurant's current day gets "Today" in place of the three-letter day
            // name, e.g. "Mon, ..." becomes "Today, ...".
            if (futureDate != null &&
                    DateUtils.isCurrentDay(futureDate.getTime(),
                            mRestaurantDetail)) {
                format = "Today" + format.substring(3);
            }
            dateToRetain = format;
        }
        reservationDateText.setText(format);
    }

    /**
     * Update data reservation for interface
     */
    private void setUpInterface() {
        // For a new reservation, the first failed check shows the service-off dialog and hides
        // both the slot row and the no-tables text; later failures, and any failure while editing,
        // show the no-tables text instead.
        if (firstTimeRequest && !isEditReservationStatus()) {
            CommonUtils.showServiceOffDialog(getActivity());
            showSelectTimeLayout(TIME_SLOT_UNAVAILABLE_FIRST_TIME);
            firstTimeRequest = false;
        } else {
            showSelectTimeLayout(TIME_SLOT_UNAVAILABLE);
        }
    }
    private boolean isEditReservationStatus() {
        // Any of the four flags puts the screen in edit mode: the edit title and analytics, locked
        // guest fields, and an update or a cancel-and-rebook instead of a new booking on confirm.
        return editFromReservationFlow || editFromProfile || editFromReservationList || editStatus;
    }

    /**
     * Highlight time
     *
     * @param selectTime set time value for view
     */
    private void setHighlightTime(String selectTime) {
        // Marks the chip and stores the booking choice. The date comes from mCalendar in the
        // restaurant's zone as yyyy-MM-dd, and the chip time is converted from h:mma, e.g.
        // "7:30PM" becomes "19:30:00"; mCalendar's own time is left as it was.
        showSelectTimeLayout(TIME_SLOT_SELECTED);
        reservationTimeSlotAdapter.setSelectedTimeSlot(selectTime);
        reservationTimeSlotAdapter.notifyDataSetChanged();

        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));

        String selectDateReserved = sdf.format(mCalendar.getTime());
        String selectTimeReserved = CommonUtils.uiTimeFormatter(selectTime, HOURS_FORMAT_12, HOURS_FORMAT_24, mRestaurantDetail);

        reservedDate = selectDateReserved;
        restaurantNumber = mRestaurantDetail.getRestaurantNumber();
        reservedGuest = selectedGuest;
        reservedTime = selectTimeReserved;
    }

    /**
     * Settings view to show or hide component in layout
     *
     * @param type the type of interface
     */
    private void showSelectTimeLayout(int type) {
        // Each mode only toggles visibility; NOT_SELECTED hides the slot row and leaves the
        // no-tables text as it is.
        switch (type) {
            case TIME_SLOT_AVAILABLE:
                timeSlotAvailableContent();
                break;
            case TIME_SLOT_UNAVAILABLE:
                timeSlotUnAvailableContent();
                break;
            case TIME_SLOT_NOT_SELECTED:
                reservationTimeSlotOption.setVisibility(View.GONE);
                break;
            case TIME_SLOT_SELECTED:
                timeSlotSelectedContent();
                break;
            case TIME_SLOT_UNAVAILABLE_FIRST_TIME:
                timeSlotUnAvailableFirstTimeContent();
                break;
            default:
                break;
        }
    }

    /**
     * Clear ui selection
     */
    private void clearUISelection() {
        // isAdded guards the view access, since this runs from the availability callback.
        if (isAdded()) {
            showSelectTimeLayout(TIME_SLOT_NOT_SELECTED);
        }
    }

    /**
     * Settings view to show or hide component in layout -- TIME_SLOT_UNAVAILABLE_FIRST_TIME
     */
    private void timeSlotUnAvailableFirstTimeContent() {
        noTablesHoursAvailable.setVisibility(View.GONE);
        reservationTimeSlotOption.setVisibility(View.GONE);
    }

    /**
     * Settings view to show or hide component in layout -- TIME_SLOT_AVAILABLE
     */
    private void timeSlotAvailableContent() {
        noTablesHoursAvailable.setVisibility(View.GONE);
        reservationTimeSlotOption.setVisibility(View.VISIBLE);
    }

    /**
     * Settings view to show or hide component in layout -- TIME_SLOT_UNAVAILABLE
     */
    private void timeSlotUnAvailableContent() {
        // The nearest-slot notice is hidden as well; it is made visible only in the slot branch of
        // mappingResponseCheckReservation.
        reservationTimeSlotOption.setVisibility(View.GONE);
        noNearesthourAvailableLayout.setVisibility(View.GONE);
        noTablesHoursAvailable.setVisibility(View.VISIBLE);
    }

    /**
     * Settings view to show or hide component in layout -- TIME_SLOT_SELECTED
     */
    private void timeSlotSelectedContent() {
        noTablesHoursAvailable.setVisibility(View.GONE);
        reservationTimeSlotOption.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Runs each time the tab shows. The page title and analytics state depend on edit mode,
        // and a new reservation also sends the reservation start flag.
        String pageTitle = getString(R.string.reservation_title_page);
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        if (isEditReservationStatus()) {
            pageTitle = getString(R.string.edit_reservation_page);
            TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                    "edit reservation",
                    "reservations",
                    contextData);
        } else {
            contextData.put("talrino.og.reservation.start", "1");
            TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                    "make a reservation",
                    "reservations",
                    contextData);
        }
        // The profile is re-read so a login finished on another screen takes effect here.
        userProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        // Back from change location: the restaurant chosen there is read from the
        // CURRENT_RESTAURANT preference, and slots are searched again for it.
        if (editFromChangeLocation) {
            mRestaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getContext()), RestaurantDetail.class);
            checkReservation(false);
        }

        // Edit from the confirmation dialog: the reservation just made becomes the one being
        // edited, and its guest fields are locked.
        if (editFromReservationFlow) {
            prepopulateData = true;
            editUserData = (ReservationAdapterListModel) reservationItemListModel;
            selectedRestaurantId = editUserData.getRestaurantId();
            disableFieldEditReservatio();
        }

        setHeaderContent(true, pageTitle, true, false);

        // Not logged in: the footer offers login and hides the cart.
        if (CommonUtils.isEmptyTextOrNull(userProfile)) {
            setLoginLayout();
            setCartLayout(false);
        }

        hideFooterMenu();

        // mIsPagePaused is cleared before setDataToView only when the user comes back logged in
        // after pressing login, so the profile is copied into the fields; after any other pause
        // the fields keep what was typed. Both flags are reset afterwards in all cases.
        if (!TextUtils.isEmpty(userProfile) && mIsLoginButtonClicked) {
            mIsPagePaused = false;
        }
        setDataToView();
        mIsLoginButtonClicked = false;
        mIsPagePaused = false;

        // The confirm button is enabled on each resume; a later failed check can disable it again.
        setConfirmReservationButton(true);
    }

    /**
     * Locks name, email and phone while editing; setFocusable(false) keeps the keyboard from
     * opening on them and the grey color marks them as read-only.
     */
    private void disableFieldEditReservatio(){
        mFNReservationEditText.setFocusable(false);
        mFNReservationEditText.setTextColor(getResources().getColor(R.color.disable_text_view_color));

        mLastNameResvEditText.setFocusable(false);
        mLastNameResvEditText.setTextColor(getResources().getColor(R.color.disable_text_view_color));

        mEmailEditText.setFocusable(false);
        mEmailEditText.setTextColor(getResources().getColor(R.color.disable_text_view_color));

        mPhoneNumberEditText.setFocusable(false);
        mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.disable_text_view_color));
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();
        mIsPagePaused = true;
    }

    /**
     * This method is used to set login footer layout
     */
    private void setLoginLayout() {
        // The footer button opens the login screen in this tab with FROM_RESERVATION_PAGE set, and
        // records the tap for onTabResumed.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mIsLoginButtonClicked = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean(FROM_RESERVATION_PAGE, true);
                getTabFragmentManager().addFragmentInCurrentTab(
                        (LoginFragment) Fragment.instantiate(getActivity(),
                                LoginFragment.class.getName(),
                                bundle)
                );
            }
        };
        setTextLayout(true, getString(R.string.login), 0, onClickListener);
    }

    /**
     * onTaps
     */
    private void onTaps() {
        // All clickable rows route to onClick, and the four guest fields share filterTextWatcher.
        mChangeLocationLayout.setOnClickListener(this);
        mConfirmReservationBtn.setOnClickListener(this);
        mNumberOfGuestField.setOnClickListener(this);
        reservationDateText.setOnClickListener(this);
        reservationTimeText.setOnClickListener(this);
        mRestaurantPhoneNumber.setOnClickListener(this);
        mFNReservationEditText.addTextChangedListener(filterTextWatcher);
        mLastNameResvEditText.addTextChangedListener(filterTextWatcher);
        mPhoneNumberEditText.addTextChangedListener(filterTextWatcher);
        mEmailEditText.addTextChangedListener(filterTextWatcher);

        // The PhoneNumberFormattingTextWatcher constructor that takes a country code exists from
        // API 21, so older devices get no phone formatting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setPhoneNumberFormatting();
        }
    }

    /**
     * This method was created to format phone number input to (***) ***-**** format
     * using the US format
     */
    private void setPhoneNumberFormatting() {
        mPhoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US") {
            // mAfter holds the count of inserted characters from beforeTextChanged; zero means the
            // change was a deletion.
            private int mAfter;
            private boolean mFormatting;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mAfter = after;
            }

            @Override
            public synchronized void afterTextChanged(Editable arg0) {
                // Numbers starting with 1 are formatted by CommonUtils instead.
                if (mPhoneNumberEditText.getText().toString().startsWith("1")) {
                    // mFormatting blocks re-entry, because setText below fires afterTextChanged on
                    // this watcher again. Deletions skip the reformat so backspace is not undone,
                    // and after an insert the cursor moves to the end.
                    if (!mFormatting) {

                        mFormatting = true;
                        if (mAfter != 0) {
                            String phoneNumber = String.valueOf(arg0);
                            mPhoneNumberEditText.setText(CommonUtils.formatPhoneNumber(phoneNumber));
                            int length = mPhoneNumberEditText.getText().length();
                            mPhoneNumberEditText.setSelection(length, length);
                        }
                        mFormatting = false;
                    }
                } else {
                    // Other numbers get the platform's US formatting.
                    super.afterTextChanged(arg0);
                }
            }
        });
    }

    /**
     * Set data to view
     */
    private void setDataToView() {
        // restaurant
        mRestaurantName.setText(mRestaurantDetail.getName());

        // The second address line is joined with a comma only when present, giving line one, ", "
        // line two, a newline, then city, state and the formatted zip code.
        String addrLineTwo = CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getAddress().getLineTwo()) ? StringUtils.EMPTY : ", " + mRestaurantDetail.getAddress().getLineTwo();
        String zipCode = CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode());
        StringBuilder sbAddress = new StringBuilder()
                .append(mRestaurantDetail.getAddress().getLineOne())
                .append(addrLineTwo)
                .append("\n")
                .append(mRestaurantDetail.getAddress().getCity())
                .append(", ")
                .append(mRestaurantDetail.getAddress().getState())
                .append(" ")
                .append(zipCode);
        // The address is kept for the directions intent in the confirmation dialog.
        address = sbAddress.toString();

        mRestaurantAddress.setText(sbAddress.toString());
        String phoneFormat = CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber());
        mRestaurantPhoneNumber.setText(phoneFormat);
        // Drive time is requested from the device location to the restaurant's
        // "latitude,longitude".
        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());

        mappingUserProfileDataToView();
    }

    /**
     * Mapping user profile information in UI
     */
    private void mappingUserProfileDataToView() {
        // Skipped while the tab is paused or the fragment is detached; see onTabResumed for when
        // this runs.
        if (isAdded() && !mIsPagePaused) {
            //get data profile from preference
            UserProfileModel profile = CommonUtils.convertJsonToClass
                    (PreferenceManager.USER_PROFILE.getStringValue(getActivity()), UserProfileModel.class);
            String firstName = StringUtils.EMPTY;
            String lastName = StringUtils.EMPTY;
            String phoneNumber = StringUtils.EMPTY;
            String email = StringUtils.EMPTY;
            String splReq = StringUtils.EMPTY;

            //editing an existing reservation
            if (isEditReservationStatus() && editUserData != null) {
                firstName = editUserData.getFirstName();
                lastName = editUserData.getLastName();
                // Saved phone numbers are reduced to digits and dots, e.g. "(312) 555-0100"
                // becomes "3125550100", and go through the phone watchers again when set below.
                if (TextUtils.isEmpty(editUserData.getPhoneNo())) {
                    phoneNumber = StringUtils.EMPTY;
                } else {
                    phoneNumber = editUserData.getPhoneNo().replaceAll("[^\\d.]", StringUtils.EMPTY);
                }
                email = editUserData.getEmail();
                if (!CommonUtils.isEmptyTextOrNull(editUserData.getSpecialInstructions())) {
                    splReq = editUserData.getSpecialInstructions();
                }
            } else {
                // New reservation: fields come from the stored profile, and each missing part
                // stays empty.
                if (profile != null && profile.getUserInfo() != null) {
                    if (profile.getUserInfo() != null && profile.getUserInfo().getName() != null) {
                        firstName = profile.getUserInfo().getName().getFirstname();
                    }
                    if (profile.getUserInfo() != null && profile.getUserInfo().getName() != null) {
                        lastName = profile.getUserInfo().getName().getLastname();
                    }
                    phoneNumber = getPhoneNumber(profile);
                    if (profile.getUserInfo() != null) {
                        email = profile.getUserInfo().getEmail();
                    }
                }
            }

            mFNReservationEditText.setText(firstName);
            mLastNameResvEditText.setText(lastName);
            // getPhoneNumber returns null when no phone matches the default id, and then the field
            // keeps its text.
            if (phoneNumber != null) {
                mPhoneNumberEditText.setText(phoneNumber);
            }
            if (isEditReservationStatus()) {
                if (email != null) {
                    // The stored request has '+' turned back into spaces and each site indicator
                    // key followed by a space removed, so a request "KEY window seat" shows as
                    // "window seat" for a key "KEY".
                    String splRequest = splReq.replace("+", " ");
                    List<String> keyList;
                    if(CommonUtils.isNull(siteConfigModel)) {
                        keyList = new ArrayList<>();
                    } else {
                        keyList = siteConfigModel.getReservationIndicatorList();
                    }

                    if (keyList != null) {
                        String key;
                        for (int i = 0; i < keyList.size(); i++) {
                            key = keyList.get(i);
                            splRequest = splRequest.replace(key + " ", "");
                        }
                    }
                    if (isLocationChanged) {
                        reservationSpecialRequest.setText(specialInstructions);
                        isLocationChanged = false;
                    } else {
                        reservationSpecialRequest.setText(splRequest);
                    }
                }
            }
            mEmailEditText.setText(email);

            //override to disable
            if (isEditReservationStatus()) {
                disableFieldEditReservatio();
            } else {
                // Outside edit mode, refilled fields start without error marks.
                resetErrorMessage();
            }

            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * get the phone number
     *
     * @param profile user profileModel
     * @return phone number
     */
    private String getPhoneNumber(UserProfileModel profile) {
        // Returns the number of the first phone whose id equals the default phone id, or null if
        // none does.
        String idPhone = profile.getUserInfo().getDefaultPhoneId();
        for (int i = 0; i < profile.getUserInfo().getPhones().size(); i++) {
            if (profile.getUserInfo().getPhones().get(i).getPhoneId().equals(idPhone)) {
                return profile.getUserInfo().getPhones().get(i).getPhoneNumber();
            }
        }
        return null;
    }

    /**
     * Get travel time to the restaurant
     *
     * @param destination restaurant latitude longitude destination in format String "latitude,longitude"
     */
    public void getDistanceMatrix(final String destination) {
        // No request is sent when the device has no location; the distance views then keep their
        // layout state.
        GPSUtils gpsUtils = GPSUtils.getInstance(getContext());
        Location originLocation = gpsUtils.getCurrentLocation();
        if (originLocation != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(), originLocation.getLatitude() + "," + originLocation.getLongitude(), destination,
                        CommonUtils.getGoogleApiKey(getActivity()),
                        new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call, final Response<DistanceMatrix> response) {
                                // Unsuccessful or empty responses leave the distance views
                                // unchanged.
                                if (!response.isSuccessful() || response.body() == null) {
                                    return;
                                }

                                try {
                                    DistanceMatrix responseObject = response.body();

                                    // Only the first row and its first element are read, matching
                                    // the single origin and single destination sent.
                                    if (responseObject.getRows().get(INDEX_0).getElements().get(INDEX_0) != null) {
                                        mDistanceLinearLayout.setVisibility(View.VISIBLE);
                                        String travelDistance = responseObject.getRows().get(INDEX_0).getElements().get(INDEX_0).getDuration().getText();
                                        if (!CommonUtils.isEmptyTextOrNull(travelDistance)) {
                                            // Durations of more than two words are split onto two
                                            // lines, e.g. "1 hour 5 mins" becomes "1 hour" and "5
                                            // mins".
                                            if (travelDistance.split(SPACE).length > 2) {
                                                String[] target = travelDistance.split(SPACE);
                                                travelDistance = target[INDEX_0] + SPACE + target[INDEX_1] + "\n" + target[2] + SPACE + target[3];
                                            }
                                            mRestaurantDistanceTxt.setText(travelDistance);
                                        }
                                    } else {
                                        mDistanceLinearLayout.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    // Any missing part of the response, such as an empty rows
                                    // list, lands here and hides the distance row.
                                    mDistanceLinearLayout.setVisibility(View.GONE);
                                    LOG.e(TAG, "Error: ", e);
                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                // A network failure, like a setup exception below, hides the outer
                                // distance layout but keeps its space (INVISIBLE rather than
                                // GONE).
                                mRestaurantDistanceLayout.setVisibility(View.INVISIBLE);
                            }
                        });
            } catch (BaseException e) {
                mRestaurantDistanceLayout.setVisibility(View.INVISIBLE);
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nmbr_guest_txt:
                // The current count is read back from the label's first word, e.g. "4 Guests"
                // gives 4.
                showSpinnerGuestReservationDialog(Integer.parseInt(mNumberOfGuestField.getText().toString().split(SPACE)[0]));
                break;
            case R.id.date_reservation:
                // The date picker runs from the restaurant's current day up to 365 days later.
                showDatePickerHolidayHours(mCalendar, DateUtils.instanceCalendarByTimeZone(mRestaurantDetail), DAY_TO_MONTH_FROM_TODAY, mRestaurantDetail, this);
                break;
            case R.id.time_reservation_txt:
                showTimePicker();
                break;
            case R.id.confirm_reservation_button:
                confirmButtonClicked();
                break;
            case R.id.reservation_change_location_and_direction_layout:
                gotoChangeLocationPage();
                break;
            case R.id.reservation_restaurant_phone_number:
                CommonUtils.makeCall(getContext(), mRestaurantDetail);
                break;
        }
    }

    /**
     * go to FindLocationReservation Page
     */
    private void gotoChangeLocationPage() {
        // Opens the location search with this restaurant's zip code and sets
        // editFromChangeLocation, which changes how initView, onTabResumed and confirm behave when
        // the user returns.
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_ZIPCODE", CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode()));
        editFromChangeLocation = true;
        getTabFragmentManager()
                .addFragmentInCurrentTab((FindLocationReservationFragment)
                        instantiate(getActivity(),
                                FindLocationReservationFragment.class.getName(), bundle));
    }

    /**
     * This method used to show date picker to choose day reservation
     *
     * @param selectedDate       the date to choose
     * @param minDateCal         Calendar value
     * @param daysToMax          the max date from today
     * @param restaurantDetails  the object restaurant detail
     * @param mDateListener      the listener for the chosen date
     */
    protected void showDatePickerHolidayHours(Calendar selectedDate, Calendar minDateCal, int daysToMax,
                                              RestaurantDetail restaurantDetails, DatePickerDialog.OnDateSetListener mDateListener) {
        // The max is counted from the restaurant's current day in its own zone.
        Calendar maxDateCal = DateUtils.instanceCalendarByTimeZone(restaurantDetails);
        maxDateCal.add(Calendar.DAY_OF_MONTH, daysToMax);

        showDatePickerHolidayHours(selectedDate, minDateCal, maxDateCal, restaurantDetails, mDateListener);
    }

    /**
     * This method used to show date picker to choose day reservation
     *
     * @param selectedDate       the date to choose
     * @param minDateCal         Calendar value
     * @param maxDateCal         Calendar value
     * @param restaurantDetails  the object restaurant detail
     * @param mDateListener      the listener for the chosen date
     */
    protected void showDatePickerHolidayHours(Calendar selectedDate, Calendar minDateCal, Calendar maxDateCal,
                                              RestaurantDetail restaurantDetails, DatePickerDialog.OnDateSetListener mDateListener) {
        // A null min falls back to the restaurant's current day.
        if (minDateCal == null)
            minDateCal = DateUtils.instanceCalendarByTimeZone(restaurantDetails);

        Calendar[] calendarHoliday = null;

        // Closed days, regular hours and special hours between min and max become calendars that
        // the picker disables; without restaurant details no day is disabled.
        if (restaurantDetails != null) {
            List<String> closedDays = restaurantDetails.getClosedDays();
            List<RestaurantHourInfo> restHourInfo = restaurantDetails.getRestHourInfo();
            List<RestaurantHourInfo> specialHourInfo = restaurantDetails.getSpecialHourInfo();
            String timeZone = restaurantDetails.getTimeZoneInUTC();
            calendarHoliday = RestaurantHourUtil.getInstance(getActivity().getApplicationContext())
                    .getCalendarHoliday(closedDays, minDateCal, maxDateCal, restHourInfo, timeZone, specialHourInfo);
        }

        showDatePicker(selectedDate, minDateCal, maxDateCal, calendarHoliday, mDateListener);
    }

    /**
     * This method are use to show date picker
     *
     * @param selectedDateCal       Calendar  value
     * @param minDateCal            Calendar value
     * @param maxDateCal            Calendar value
     * @param disableCalendarArray  Array calendar type
     * @param mDateListener         the listener for the chosen date
     */
    protected void showDatePicker(Calendar selectedDateCal, Calendar minDateCal, Calendar maxDateCal,
                                  Calendar[] disableCalendarArray, DatePickerDialog.OnDateSetListener mDateListener) {
        // Min and max are cloned so the dialog works on copies and the caller's calendars stay as
        // they are.
        if (minDateCal != null) {
            minDateCal = (Calendar) minDateCal.clone();
        }

        if (maxDateCal != null) {
            maxDateCal = (Calendar) maxDateCal.clone();
        }

        // Without a min date no picker is shown. The dialog opens on selectedDateCal's year, month
        // and day, read in that calendar's own zone.
        if (minDateCal != null) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(mDateListener,
                    selectedDateCal.get(Calendar.YEAR),
                    selectedDateCal.get(Calendar.MONTH),
                    selectedDateCal.get(Calendar.DATE));
            dpd.setMinDate(minDateCal);
            dpd.setMaxDate(maxDateCal);
            dpd.setThemeDark(true);
            dpd.setAccentColor(getResources().getColor(R.color.primary_color));
            if (disableCalendarArray != null) {
                dpd.setDisabledDays(disableCalendarArray);
            }
            dpd.show(getActivity().getFragmentManager(), StringUtils.EMPTY);
        }
    }

    /**
     * Show number guest
     *
     * @param selectedNumberGuest the number guests after user select
     */
    private void showSpinnerGuestReservationDialog(int selectedNumberGuest) {
        // The dialog starts from the current label text.
        final SpinnerGuestReservationDialog spinnerGuestReservationDialog = new SpinnerGuestReservationDialog(mNumberOfGuestField.getText().toString());
        spinnerGuestReservationDialog.setListener(new SpinnerGuestReservationDialog.OnClickListenerGuestReservation() {

            @Override
            public void dismissSpinnerGuest() {
                spinnerGuestReservationDialog.dismiss();
            }

            @Override
            public void onGuestSet(String numberGuestAfterSet) {
                spinnerGuestReservationDialog.dismiss();
                // The chosen label, e.g. "3 Guests", is reduced to its number; " Guests" is
                // removed first so the shorter " Guest" does not leave a stray "s". The new count
                // triggers a fresh availability check.
                selectedGuest = Integer.parseInt(numberGuestAfterSet.replace(" Guests", "").replace(" Guest", ""));
                updateNumberText(selectedGuest);
                checkReservation(false);
            }
        });
        spinnerGuestReservationDialog.show(getFragmentManager(), "reservation");
    }

    /**
     * Check validation form
     *
     * @return boolean
     */
    private boolean isFormValid() {
        // Email is lowercased before validation.
        String firstName = mFNReservationEditText.getText().toString();
        String lastName = mLastNameResvEditText.getText().toString();
        String phoneNumber = mPhoneNumberEditText.getText().toString();
        String email = mEmailEditText.getText().toString().toLowerCase();
        resetErrorMessage();

        // Each validator runs before the results are combined, so every invalid field shows its
        // error at once instead of stopping at the first.
        boolean isFirstNameValid = validateFirstName(firstName);
        boolean isLastNameValid = validateLastName(lastName);
        boolean isPhoneNumberValid = validatePhoneNumber(phoneNumber);
        boolean isEmailValid = validateEmail(email);

        return isFirstNameValid && isLastNameValid && isPhoneNumberValid && isEmailValid;
    }

    /**
     * Conform button click action
     */
    private void confirmButtonClicked() {
        // Needs a valid form and a chosen slot: reservedTime and reservedDate come from
        // setHighlightTime or from the reservation being edited.
        if (isFormValid() && (reservedTime != null && reservedDate != null)) {
            // If ReservationUtils.isAvailableToReserve rejects the chosen date and time, the idle
            // pop-up is shown instead of sending anything.
            boolean isTimeAvailable = ReservationUtils.isAvailableToReserve(getActivity(), reservedTime, reservedDate, mRestaurantDetail);
            if (isTimeAvailable) {
                checkEditReservationStatusForNavigation();
            } else if(isAdded()) {
                showIdlePopUp();
            }
        }
    }

    /**
     * Check status of navigation flow
     */
    private void checkEditReservationStatusForNavigation() {
        // An edit after a location change is sent as a cancel, and the cancel callback then books
        // the new reservation. A plain edit sends an update carrying the old confirmation number.
        // A new booking needs a successful availability check first (checkReservationData).
        if (isEditReservationStatus()) {
            if (editFromChangeLocation) {
                cancelReservation(editUserData);
            } else {
                confirmReservationAnalytics("edit reservation");
                sendUpdateReservation();
            }
        } else {
            if (checkReservationData != null) {
                confirmReservationAnalytics("make a reservation");
                sendConfirmReservation();
            }
        }
    }

    /**
     * reporting analytic for confirm reservation
     *
     * @param pageName String type
     */
    private void confirmReservationAnalytics(String pageName) {
        // preferredTime is mCalendar's time in the restaurant's zone, which can differ from
        // selectedTime, the chosen slot converted from HH:mm:ss.
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.linkName", "Confirm");
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.reservation.submit", "1");
        contextData.put("talrino.og.reservation.location", mRestaurantDetail.getName());
        contextData.put("talrino.og.reservation.date", CommonUtils.calendarFormattedToString(mCalendar, "yyyy-M-d", mRestaurantDetail.getTimeZoneInUTC()));
        contextData.put("talrino.og.reservation.guests", "" + selectedGuest);
        contextData.put("talrino.og.reservation.preferredTime", CommonUtils.calendarFormattedToString(mCalendar, "h:mm a", mRestaurantDetail.getTimeZoneInUTC()));
        contextData.put("talrino.og.reservation.selectedTime", CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "h:mm a", mRestaurantDetail));
        contextData.put("talrino.og.reservation.specialRequest", reservationSpecialRequest.getText().toString());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("reservations", contextData);
    }

    /**
     * reporting analytic for confirm reservation modal
     */
    private void reservationConfirmationModalAnalytic() {
        // Same fields as the confirm event, plus the lowercase weekday name taken from mCalendar.
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.pagename", "make a reservation");
        contextData.put("talrino.og.traffic.modalname", "reservation complete");
        contextData.put("talrino.og.traffic.modaldisplayed", "1");
        contextData.put("talrino.og.reservation.complete", "1");
        contextData.put("talrino.og.reservation.location", mRestaurantDetail.getName());
        contextData.put("talrino.og.reservation.date", CommonUtils.calendarFormattedToString(mCalendar, "yyyy-M-d", mRestaurantDetail.getTimeZoneInUTC()));
        contextData.put("talrino.og.reservation.guests", "" + selectedGuest);
        contextData.put("talrino.og.reservation.preferredTime", CommonUtils.calendarFormattedToString(mCalendar, "h:mm a", mRestaurantDetail.getTimeZoneInUTC()));
        contextData.put("talrino.og.reservation.selectedTime", CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "h:mm a", mRestaurantDetail));
        contextData.put("talrino.og.reservation.specialRequest", reservationSpecialRequest.getText().toString());
        contextData.put("talrino.og.reservation.dayOfWeek", CommonUtils.calendarFormattedToString(mCalendar, "EEEE", mRestaurantDetail.getTimeZoneInUTC()).toLowerCase());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("reservation complete", contextData);
    }

    /**
     * reporting analytic for cancelled reservation modal
     */
    private void reservationCancelledModalAnalytic() {
        // Sent when the cancelled dialog opens, under the same action name as the completion
        // event.
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.pagename", "make a reservation");
        contextData.put("talrino.og.traffic.modalname", "reservation cancelled");
        contextData.put("talrino.og.traffic.modaldisplayed", "1");
        contextData.put("talrino.og.reservation.cancel", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("reservation complete", contextData);
    }

    /**
     * Get reservation model
     *
     * @param isUpdate the stage update reservation
     * @return ReservationPayloadModel
     */
    private ReservationPayloadModel getReservationPostBody(boolean isUpdate) {
        // The date comes from mCalendar as MM/dd/yyyy and the time from the chosen slot, e.g.
        // reservedTime "19:30:00" becomes "07:30 PM".
        String dateReserved = CommonUtils.calendarFormattedToString(mCalendar, "MM/dd/yyyy", mRestaurantDetail.getTimeZoneInUTC());
        String timeReserved = CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "hh:mm a", mRestaurantDetail);
        // siteConfigModel must be loaded here. The indicator, when present, is put in front of the
        // guest's text with a space, and the whole string is encoded; with no indicator the text
        // starts with a space. The raw text is kept in the field for the confirmation record.
        String requirements = (CommonUtils.isEmptyTextOrNull(siteConfigModel.getReservationIndicator())) ? StringUtils.EMPTY : siteConfigModel.getReservationIndicator();
        String specialInstructions = requirements + SPACE + reservationSpecialRequest.getText().toString();
        specialInstructions = CommonUtils.encode(specialInstructions);
        this.specialInstructions = reservationSpecialRequest.getText().toString();
        String firstName = mFNReservationEditText.getText().toString();
        String lastName = mLastNameResvEditText.getText().toString();
        String phoneNumber = mPhoneNumberEditText.getText().toString();
        String email = mEmailEditText.getText().toString().toLowerCase();
        // The formatted phone text passes through CommonUtils.extractNumberFromString before it is
        // sent.
        phoneNumber = CommonUtils.extractNumberFromString(phoneNumber);

        ReservationPayloadModel reservationData = new ReservationPayloadModel();
        // An update carries the original confirmation number so the service changes that
        // reservation.
        if (isUpdate) {
            reservationData.setConfirmationNumber(editUserData.getConfirmationNumber());
        }
        reservationData.setDateReserved(dateReserved);
        reservationData.setTimeReserved(timeReserved);
        reservationData.setNumberOfGuest(selectedGuest);
        reservationData.setSpecialInstructions(specialInstructions);

        GuestInfoModel guest = new GuestInfoModel();
        guest.setFirstName(firstName);
        guest.setLastName(lastName);
        guest.setEmail(email);
        guest.setPhone(phoneNumber);

        reservationData.setGuestInfo(guest);
        return reservationData;
    }

    /**
     * Update reservation request
     */
    private void sendUpdateReservation() {
        RestaurantDetail model = mRestaurantDetail;
        // The progress dialog stays up until callBackConfirmReservation or the exception path
        // closes it.
        showLoadingProgressDialog(getContext());
        ReservationPayloadModel reservationData = getReservationPostBody(true);
        try {
            ReservationService.getInstance().updateReservation(getContext(), reservationData, model.getId(), callBackConfirmReservation);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Shared by create and update. A 200 body is read as JSON, or as JSON after decryptMessage
     * when plain parsing fails. A body with the error key, or any other status, disables confirm
     * and goes to the error handler. With a confirmation number, the result is stored in
     * reservationItemListModel; logged-in users then have their reservation list fetched before
     * the dialog shows, and guests see the dialog at once.
     */
    RetrofitCallBack<String> callBackConfirmReservation = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception e1) {
                        setConfirmReservationButton(false);
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        // If decryption also fails, the raw body is stripped of HTML for the error
                        // handler, and return skips the rest of the callback.
                        ReservationUtils.errorHandlerReservationService(ReservationFragment.this.getActivity(), Html.fromHtml(response.body()).toString());
                        return;
                    }
                }
                if (jsonObject.has(getString(R.string.error))) {
                    setConfirmReservationButton(false);
                    ReservationUtils.errorHandlerReservationService(getActivity(), jsonObject.toString());
                    ReservationFragment.this.dismissProgressDialog();
                } else {
                    setConfirmReservationButton(true);
                    ReservationResponseModel reservationResponse = CommonUtils.convertJsonToClass(jsonObject.toString(), ReservationResponseModel.class);

                    if (reservationResponse != null && reservationResponse.getConfirmation() != null) {

                        if (!CommonUtils.isEmptyTextOrNull(reservationResponse.getConfirmation().getConfirmationNumber())) {
                            String confirmaionNumber = reservationResponse.getConfirmation().getConfirmationNumber();
                            mappingDataToReservationObject(confirmaionNumber);


                            // Logged-in users get their reservation list refreshed by email first;
                            // the confirmation dialog follows from the search callback.
                            if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
                                UserProfileModel profile = CommonUtils.convertJsonToClass(userProfile, UserProfileModel.class);

                                //Fall back to the typed email when the profile has none
                                String email;
                                // The search email comes from the profile, or from the field when
                                // the profile has none, and is lowercased.
                                if (CommonUtils.isNull(profile.getUserInfo()) || CommonUtils.isEmptyTextOrNull(profile.getUserInfo().getEmail())) {
                                    email = mEmailEditText.getText().toString();
                                } else {
                                    email = profile.getUserInfo().getEmail();
                                }

                                requestSearchReservation(null, email.toLowerCase(), false, false);


                            } else {
                                sendNotification(null, false);
                            }
                        }
                    }
                }

            } else {
                setConfirmReservationButton(false);
                ReservationUtils.errorHandlerReservationService(getActivity(), response.toString());
            }
            // Closes the progress dialog on every path that reaches here; the search started above
            // continues on its own.
            ReservationFragment.this.dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            ReservationFragment.this.dismissProgressDialog();
            setConfirmReservationButton(false);
            ReservationUtils.errorHandlerReservationService(ReservationFragment.this.getActivity(), call.toString());
        }
    };

    /**
     * Confirm reservation request
     */
    private void sendConfirmReservation() {
        RestaurantDetail model = mRestaurantDetail;
        // Unlike the update path, any exception here, not only BaseException, shows the
        // service-off dialog.
        showLoadingProgressDialog(getContext());
        ReservationPayloadModel reservationData = getReservationPostBody(false);
        try {
            ReservationService.getInstance().confirmReservation(getActivity(), reservationData, model.getId(), callBackConfirmReservation);
        } catch (Exception e) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Request search reservation
     *
     * @param model              reservationAdapterList model
     * @param email              String
     * @param isCancelReservation the cancellation reservation
     * @param isUpdateReservation the update for reservation
     */
    private void requestSearchReservation(final ReservationAdapterListModel model,
                                          final String email,
                                          final boolean isCancelReservation,
                                          final boolean isUpdateReservation) {

        try {
            ReservationService.getInstance().searchReservation(getContext(), email, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Ignored once the fragment is detached.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    JSONObject jsonObject = getJsonObjectFromResponse(ReservationFragment.class, response);

                    // For logged-in users the search result is stored as RESERVATION_PROFILE, the
                    // list that cancelReservation later edits.
                    if (!CommonUtils.isEmptyTextOrNull(userProfile)) {
                        PreferenceManager.RESERVATION_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                    }

                    // With isUpdateReservation false, sendNotification shows the confirmation
                    // dialog unless this was a cancel.
                    if (!isUpdateReservation) {
                        sendNotification(model, isCancelReservation);
                    } else {
                        showReservationConfirmationDialog();
                    }


                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // A failed search still leads to the confirmation dialog, then the error is
                    // reported.
                    if (!isUpdateReservation) {
                        sendNotification(model, isCancelReservation);
                    }
                    dismissProgressDialog();
                    ReservationUtils.errorHandlerReservationService(getActivity(), call.toString());
                }
            });
        } catch (BaseException e) {
            Log.e("ERROR", e.toString());
            dismissProgressDialog();
        }
    }

    /**
     * Shows the reservation confirmation dialog unless the reservation was cancelled
     */
    private void sendNotification(final ReservationAdapterListModel model,
                                  final boolean isCancelReservation) {
        if (!isCancelReservation) {
            showReservationConfirmationDialog();
        }
    }

    /**
     * This method was to mapping data to reservationObject
     *
     * @param confirmationNumber the id of reservation
     */
    private void mappingDataToReservationObject(String confirmationNumber) {

        // Builds the record shown in the confirmation dialog and reused for edit, share and
        // cancel. The day stays yyyy-MM-dd from reservedDate and the time becomes hh:mm a, e.g.
        // "19:30:00" gives "07:30 PM"; showCancelReservationAlert and showCancelReservationModal
        // parse these forms.
        String phoneNumber = mPhoneNumberEditText.getText().toString();
        phoneNumber = CommonUtils.extractNumberFromString(phoneNumber);
        reservationItemListModel.setPhoneNo(phoneNumber);
        reservationItemListModel.setRestaurantNumber(restaurantNumber);
        reservationItemListModel.setRestaurantId(mRestaurantDetail.getId());
        reservationItemListModel.setDayReservation(reservedDate);

        String timeFormated = CommonUtils.uiTimeFormatter(reservedTime, HOURS_FORMAT_24, "hh:mm a", mRestaurantDetail);
        reservationItemListModel.setTimeReservation(timeFormated);

        reservationItemListModel.setFirstName(mFNReservationEditText.getText().toString());
        reservationItemListModel.setLastName(mLastNameResvEditText.getText().toString());
        reservationItemListModel.setEmail(mEmailEditText.getText().toString());
        reservationItemListModel.setNumberOfGuests(Integer.toString(reservedGuest));
        reservationItemListModel.setConfirmationNumber(confirmationNumber);
        reservationItemListModel.setPhoneNumberRestaurant(mRestaurantDetail.getPhoneNumber());
        reservationItemListModel.setLatitude(mRestaurantDetail.getLatitude());
        reservationItemListModel.setLongitude(mRestaurantDetail.getLongitude());
        // specialInstructions was filled by getReservationPostBody, which runs before the booking
        // callback reaches here.
        reservationItemListModel.setSpecialInstructions(specialInstructions);
    }

    /**
     * Show pop up when user away UI and return
     */
    private void showIdlePopUp() {
        // Show pop up when user away UI and return:
        final TalrinoDialog idleDialog = new TalrinoDialog(getActivity());
        // No title; one OK button whose listener is set below.
        idleDialog.createDialog(StringUtils.EMPTY,
                getResources().getString(R.string.idle_reservation_time),
                getResources().getString(R.string.ok_button),
                null);
        idleDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time is read in the restaurant's zone. The minute goes
                // through getRoundUpMinute with a step of 15.
                Calendar now = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
                mCalendar.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, ReservationUtils.getRoundUpMinute(now.get(Calendar.MINUTE), ROUNDUP_MINUTE_VALUE));
                updateTimeText();
                checkReservation(false);
                idleDialog.dismiss();
            }
        });
        // The check avoids showing the same dialog twice.
        if (!idleDialog.isShowing()) {
            idleDialog.show();
        }
    }

    /**
     * Access Pattern to validate
     *
     * @param id      String
     * @param pattern of match
     * @return boolean
     */
    public boolean isValid(String id, Pattern pattern) {
        // matches() needs the whole string to fit the pattern, not just a part of it.
        Matcher matcher = pattern.matcher(id);
        return matcher.matches();
    }

    /**
     * Reset error message in first name && last name && phone number && email
     */
    private void resetErrorMessage() {
        // Returns all four fields to black text and lines, with messages and icons hidden.
        mFirstNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mFNReservationEditText.setTextColor(getResources().getColor(R.color.text_black));
        mFirstNameErrorMsg.setVisibility(View.GONE);
        mFirstNameIconError.setVisibility(View.GONE);

        mLastNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mLastNameResvEditText.setTextColor(getResources().getColor(R.color.text_black));
        mLastNameErrorMessage.setVisibility(View.GONE);
        mLastNameIconError.setVisibility(View.GONE);

        mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.text_black));
        mPhoneNumberErrorMessage.setVisibility(View.GONE);
        mPhoneIconError.setVisibility(View.GONE);

        mEmailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
        mEmailEditText.setTextColor(getResources().getColor(R.color.text_black));
        mEmailErrorMessage.setVisibility(View.GONE);
        mEmailIconError.setVisibility(View.GONE);
    }

    /**
     * Show reservation confirmation dialog:
     */
    private void showReservationConfirmationDialog() {
        // Adds the address parts and the restaurant to the record before showing it;
        // setCancelable(false) means the dialog closes only through its own buttons.
        reservationConfirmationModalAnalytic();
        reservationItemListModel.setRestaurantName(mRestaurantDetail.getName());
        reservationItemListModel.setAddrLineOne(mRestaurantDetail.getAddress().getLineOne());
        reservationItemListModel.setAddrLineTwo(mRestaurantDetail.getAddress().getLineTwo());
        reservationItemListModel.setState(mRestaurantDetail.getAddress().getState());
        reservationItemListModel.setCity(mRestaurantDetail.getAddress().getCity());
        reservationItemListModel.setZipCode(mRestaurantDetail.getAddress().getZipCode());
        reservationItemListModel.setRestaurantDetail(mRestaurantDetail);

        reservationConfirmationDialog = new ReservationConfirmationDialog();
        reservationConfirmationDialog.setDataReservation(reservationItemListModel);
        reservationConfirmationDialog.setCancelable(false);
        reservationConfirmationDialog.setListener(new ReservationConfirmationDialog.OnClickListenerReservation() {
            @Override
            public void onCloseReservationDialog() {
                // Closing returns to the home screen by clearing the tab's back stack.
                if (getTabFragmentManager() != null) {
                    getTabFragmentManager().clearAllStackExceptHome();
                }

                reservationConfirmationDialog.dismiss();
            }

            @Override
            public void onSelectDirectionReservation(ReservationAdapterListModel model) {
                getActivity().startActivity(
                        CommonUtils.getDirectionsIntent(getActivity(),
                                mRestaurantDetail.getLatitude(),
                                mRestaurantDetail.getLongitude(),
                                address)
                );
            }

            @Override
            public void onEditReservation(ReservationAdapterListModel reservationItemList) {
                TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Edit", isEditReservationStatus() ? "edit reservation" : "make a reservation");
                // Edit asks for confirmation first; on yes the screen enters edit mode for this
                // reservation.
                showEditReservationModal(reservationConfirmationDialog);
            }

            @Override
            public void onShareReservation(ReservationAdapterListModel reservationItemList) {
                TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Share", isEditReservationStatus() ? "edit reservation" : "make a reservation");

                ReservationUtils.shareInfoButtonClicked(reservationItemList);
            }

            @Override
            public void onCancelReservation(ReservationAdapterListModel reservationItemList) {
                TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Cancel Reservation", isEditReservationStatus() ? "edit reservation" : "make a reservation");
                showCancelReservationAlert(reservationItemList);
            }
        });
        // Shown only while a fragment manager is available.
        if (getFragmentManager() != null)
            reservationConfirmationDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Show edit reservation modal
     *
     * @param reservationConfirmationDialog the reservation conf dialogue
     */
    private void showEditReservationModal(final ReservationConfirmationDialog reservationConfirmationDialog) {
        // Nothing is shown once the fragment is detached.
        if (getActivity() == null || !isAdded()) return;
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.edit_reservation_modal_title));
        customDialog.setMessage(getString(R.string.edit_reservation_modal_message));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // editFromReservationFlow must be set before onTabResumed, which reads it to load
                // reservationItemListModel and lock the fields.
                editFromReservationFlow = true;
                customDialog.dismiss();
                reservationConfirmationDialog.dismiss();
                onTabResumed();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isFromBackPress) {

            }
        });
        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    /**
     * Show cancel reservation pop to confirm
     *
     * @param reservationItemList {@link com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel}
     *                           objects
     */
    public void showCancelReservationAlert(final ReservationAdapterListModel reservationItemList) {
        // The party text is the count plus a word chosen by getGuestStringByCountOfGuest; the day
        // is reformatted from yyyy-MM-dd to a long form with the weekday.
        StringBuilder partySizeBuilder = new StringBuilder();
        String guestSize = reservationItemList.getNumberOfGuests();
        partySizeBuilder.append(guestSize)
                .append(ReservationUtils.getGuestStringByCountOfGuest(guestSize));

        String date = CommonUtils.uiTimeFormatter(reservationItemList.getDayReservation(), DATE_FORMAT, "EEEE, MMMM d, yyyy", mRestaurantDetail);
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getString(R.string.cancel_reservation_modal_title));
        customDialog.setMessage(getString(R.string.cancel_reservation_modal_message, partySizeBuilder.toString(), date, reservationItemList.getTimeReservation()));
        customDialog.setPositiveButtonText(R.string.yes_button);
        customDialog.setNegativeButtonText(R.string.no_button);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                customDialog.dismiss();
                // Both dialogs close before the cancel request starts.
                reservationConfirmationDialog.dismiss();
                cancelReservation(reservationItemList);
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }

            @Override
            public void onBackPressed(boolean isSolidButton) {

            }
        });
        customDialog.show(getFragmentManager(), "Edit Reservation");
    }

    /**
     * This method used to call service to Cancel Reservation, then follow this flow
     * 1) Cancel Reservation and
     * 2) Reservation List.
     *
     * @param reservationItemList the reservation to cancel
     */
    private void cancelReservation(final ReservationAdapterListModel reservationItemList) {
        // The cancel request carries only the confirmation number and the email.
        showLoadingProgressDialog(getContext());
        ReservationCancelModel cancelReservationData = new ReservationCancelModel();
        cancelReservationData.setConfirmationNumber(reservationItemList.getConfirmationNumber());
        cancelReservationData.setEmail(reservationItemList.getEmail());
        try {
            ReservationService.getInstance().cancelReservation(getActivity(),
                    cancelReservationData,
                    new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (getActivity() == null || !isAdded()) {
                                return;
                            }
                            JSONObject jsonObject = null;
                            // A 200 body that is not JSON shows the service-off dialog and leaves
                            // jsonObject null, so nothing below runs.
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                try {
                                    jsonObject = new JSONObject(response.body());
                                } catch (JSONException e) {
                                    LOG.e(TAG, "Error: ", e);
                                    dismissProgressDialog();
                                    CommonUtils.showServiceOffDialog(getActivity());
                                }
                                if (jsonObject != null) {
                                    if (jsonObject.has("error")) {
                                        ReservationFragment.this.dismissProgressDialog();
                                        ReservationUtils.errorHandlerReservationService(getActivity(),
                                                jsonObject.toString());
                                    } else {
                                        // After a location change this cancel is the first half of
                                        // an edit: the new reservation is booked from the current
                                        // form, and the flag is cleared.
                                        if (editFromChangeLocation) {
                                            sendConfirmReservation();
                                            editFromChangeLocation = false;
                                        } else {
                                            // For logged-in users the cancelled entry is removed
                                            // from the stored list; the loop stops at the first
                                            // confirmation number equal, ignoring case, to
                                            // reservationItemListModel's.
                                            if (!CommonUtils.isEmptyTextOrNull(userProfile)) {
                                                ReservationProfileModel model = CommonUtils.convertJsonToClass(PreferenceManager.RESERVATION_PROFILE.getStringValue(getActivity()), ReservationProfileModel.class);
                                                for (int i = 0; i < model.getReservations().size(); i++) {
                                                    if (model.getReservations().get(i).getConfirmationNumber().equalsIgnoreCase(reservationItemListModel.getConfirmationNumber())) {
                                                        model.getReservations().remove(i);
                                                        break;
                                                    }
                                                }
                                                PreferenceManager.RESERVATION_PROFILE.setStringValue(getContext(), CommonUtils.convertClassToJson(model));
                                            }
                                            ReservationFragment.this.dismissProgressDialog();
                                            showCancelReservationModal(reservationItemList);
                                        }
                                    }
                                }
                            } else {
                                // Non-200 status: the progress dialog closes and the error handler
                                // gets the response text.
                                ReservationFragment.this.dismissProgressDialog();
                                ReservationUtils.errorHandlerReservationService(getActivity(),
                                        response.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            ReservationFragment.this.dismissProgressDialog();
                            ReservationUtils.errorHandlerReservationService(getActivity(),
                                    call.toString());
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Show reservation cancel modal
     *
     * @param reservationItemList the cancelled reservation
     */
    private void showCancelReservationModal(ReservationAdapterListModel reservationItemList) {
        // The record passed in is changed in place into the forms the cancelled dialog expects:
        // yyyy-MM-dd becomes MM-dd-yyyy, and "07:30 PM" becomes "7:30 PM".
        reservationCancelledModalAnalytic();

        reservationItemList.setDayReservation(CommonUtils
                .uiTimeFormatter(reservationItemList.getDayReservation(), DATE_FORMAT, "MM-dd-yyyy", mRestaurantDetail));

        reservationItemList.setTimeReservation(CommonUtils
                .uiTimeFormatter(reservationItemList.getTimeReservation(), "hh:mm a", "h:mm a", mRestaurantDetail));

        ReservationCancelledDialog reservationCancelledDialog = new ReservationCancelledDialog();
        reservationCancelledDialog.setCancelable(false);
        reservationCancelledDialog.setDataReservation(reservationItemList);
        // A final reference lets the listener below dismiss this dialog.
        final ReservationCancelledDialog reservationCancelDialog = reservationCancelledDialog;
        reservationCancelledDialog.setListener(new ReservationCancelledDialog.OnClickListenerCancelReservation() {
            @Override
            public void onDismissDialog() {
                reservationCancelDialog.dismiss();
                getTabFragmentManager().clearAllStackExceptHome();
            }

            @Override
            public void onFindAnotherLocation() {
                // Find Another Location opens the location search the same way as the
                // change-location row.
                reservationCancelDialog.dismiss();
                TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Find Another Location", isEditReservationStatus() ? "edit reservation" : "make a reservation");
                gotoChangeLocationPage();
            }

            @Override
            public void onBackToHome() {
                TalrinoAnalyticUtils.reservationConfirmationModalAnalyticAction("Back to Home", isEditReservationStatus() ? "edit reservation" : "make a reservation");
                reservationCancelDialog.dismiss();
                getTabFragmentManager().clearAllStackExceptHome();
            }
        });
        if (getFragmentManager() != null) {
            reservationCancelledDialog.show(getFragmentManager(), "Cancel Reservation");
        }
    }

    private boolean validateLastName(String lastName) {
        // Empty names and badly formed names get different messages, and both fall through to the
        // shared red styling below.
        if (!CommonUtils.isEmptyTextOrNull(lastName)) {
            if (isValid(lastName, namePattern)) {
                mLastNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                mLastNameResvEditText.setTextColor(getResources().getColor(R.color.text_black));
                mLastNameErrorMessage.setVisibility(View.GONE);
                mLastNameIconError.setVisibility(View.GONE);
                return true;
            } else {
                mLastNameErrorMessage.setText(R.string.invalid_format_ln_error_message);
            }
        } else {
            mLastNameErrorMessage.setText(R.string.last_name_empty_error_message);
        }
        mLastNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
        mLastNameResvEditText.setTextColor(getResources().getColor(R.color.error_color));
        mLastNameIconError.setVisibility(View.VISIBLE);
        mLastNameErrorMessage.setVisibility(View.VISIBLE);
        return false;
    }

    private boolean validateFirstName(String firstName) {
        // Same checks and styling as validateLastName, applied to the first-name views.
        if (!CommonUtils.isEmptyTextOrNull(firstName)) {
            if (isValid(firstName, namePattern)) {
                mFirstNameLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                mFNReservationEditText.setTextColor(getResources().getColor(R.color.text_black));
                mFirstNameErrorMsg.setVisibility(View.GONE);
                mFirstNameIconError.setVisibility(View.GONE);
                return true;
            } else {
                mFirstNameErrorMsg.setText(R.string.invalid_format_fn_error_message);
            }
        } else {
            mFirstNameErrorMsg.setText(R.string.first_name_empty_error_message);
        }
        mFirstNameLine.setBackgroundColor(getResources().getColor(R.color.error_color));
        mFNReservationEditText.setTextColor(getResources().getColor(R.color.error_color));
        mFirstNameIconError.setVisibility(View.VISIBLE);
        mFirstNameErrorMsg.setVisibility(View.VISIBLE);
        return false;
    }

    private boolean validatePhoneNumber(String phoneNumber) {
        // The text is checked as shown, with its formatting, against Constants.PHONE_PATTERN.
        if (CommonUtils.isEmptyTextOrNull(phoneNumber)) {
            mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
            mPhoneIconError.setVisibility(View.VISIBLE);
            mPhoneNumberErrorMessage.setText(R.string.phone_number_reserv_empty_error_message);
            mPhoneNumberErrorMessage.setVisibility(View.VISIBLE);
            return false;
        } else if (isValid(phoneNumber, Constants.PHONE_PATTERN)) {
            mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.text_black));
            mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.text_black));
            mPhoneNumberErrorMessage.setVisibility(View.GONE);
            mPhoneIconError.setVisibility(View.GONE);
            return true;
        } else {
            mPhoneNumberLine.setBackgroundColor(getResources().getColor(R.color.error_color));
            mPhoneNumberEditText.setTextColor(getResources().getColor(R.color.error_color));
            mPhoneIconError.setVisibility(View.VISIBLE);
            mPhoneNumberErrorMessage.setText(R.string.phone_invalid_error_message);
            mPhoneNumberErrorMessage.setVisibility(View.VISIBLE);
            return false;
        }
    }

    private boolean validateEmail(String email) {
        // Blank or spaces-only input counts as empty; otherwise ValidationUtils decides.
        if (!CommonUtils.isEmptyTextOrNull(email.trim())) {
            if (ValidationUtils.validateEmail(email)) {
                mEmailLine.setBackgroundColor(getResources().getColor(R.color.text_black));
                mEmailEditText.setTextColor(getResources().getColor(R.color.text_black));
                mEmailErrorMessage.setVisibility(View.GONE);
                mEmailIconError.setVisibility(View.GONE);
                return true;
            } else {
                mEmailErrorMessage.setText(R.string.email_invalid_error_message);
            }
        } else {
            mEmailErrorMessage.setText(R.string.email_empty_error_message);
        }
        mEmailLine.setBackgroundColor(getResources().getColor(R.color.error_color));
        mEmailEditText.setTextColor(getResources().getColor(R.color.error_color));
        mEmailErrorMessage.setVisibility(View.VISIBLE);
        mEmailIconError.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Letters A-Z, whitespace, dots and apostrophes: "O'Neil" and "J. Smith" pass, while "José"
     * and "Smith2" fail. The empty string matches, which is why the validators test for empty
     * first.
     */
    private static final Pattern namePattern = Pattern.compile("^[a-zA-Z\\s\\.']*$");
    private static final Pattern emailPattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}");
    private static final Pattern phonePattern = Pattern.compile("^(\\+\\d{1,2}\\s)?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$");

    /**
     * Filter text for fields
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to a guest field enables the confirm button again after a failed request
            // disabled it, as long as time slots are shown.
            setConfirmReservationButton(reservationTimeSlotOption.getVisibility() == View.VISIBLE);
        }
    };

    @Override
    public void onTimeSlotItemClick(String time, int position) {
        // A tapped chip becomes the booking choice; no new check is sent.
        setHighlightTime(time);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year,
                          int monthOfYear,
                          int dayOfMonth) {
        // Picking a day resets the time to the default. updateTimeText then refreshes the
        // hourOfDay and minute fields before the check, and the date label is recomputed after it.
        if (null == mCalendar) {
            mCalendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
        }
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DATE, dayOfMonth);
        mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mTimeArray[0]));
        mCalendar.set(Calendar.MINUTE, Integer.parseInt(mTimeArray[1]));
        mCalendar.set(Calendar.SECOND, ZERO_VALUE);

        updateTimeText();
        checkReservation(false);
        updateDateText(true);
    }

    /**
     * Hour and minute last shown in reservationTimeText; checkReservation centres its search
     * window on these fields rather than reading mCalendar.
     */
    int hourOfDay = 0;
    int minute = 0;

    /**
     * Update data with time text
     */
    private void updateTimeText() {
        // If the converted text were "07:30 PM", the label and selectedTime become "7:30PM", the
        // h:mma form that setHighlightTime and the chip strings use.
        hourOfDay = mCalendar.get(Calendar.HOUR_OF_DAY);
        minute = mCalendar.get(Calendar.MINUTE);
        String time = DateUtils.convert24Hours12HoursFormat(hourOfDay, minute);

        if (time.startsWith(ZERO_VALUE_IN_STRING))
            time = time.substring(1);
        reservationTimeText.setText(time.replace(SPACE, StringUtils.EMPTY));
        selectedTime = time.replace(SPACE, StringUtils.EMPTY);
    }

    /**
     * check Reservation Request
     *
     * @param isLastTime keep the current time slot selection when true
     */
    private void checkReservation(final boolean isLastTime) {
        // The progress dialog stays until the callback or the catch block closes it.
        showLoadingProgressDialog(getActivity());
        try {
            SimpleDateFormatterUS dateFormatTime = new SimpleDateFormatterUS(DATE_FORMAT_FOR_CHECK_RESERVATION);
            SimpleDateFormatterUS dateFormatHour = new SimpleDateFormatterUS(HOURS_FORMAT_24);
            dateFormatTime.setTimeZone(TimeZone.getTimeZone(mRestaurantDetail.getTimeZoneInUTC()));
            // minDate is today in the device zone at the shown hour and minute; formatting it as
            // HH:mm:ss gives end, e.g. 19:00 gives "19:00:00".
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            minDate.set(Calendar.MINUTE, minute);
            minDate.set(Calendar.SECOND, ZERO_VALUE);

            // start is mCalendar's date and time in the restaurant's zone with seconds appended;
            // it is also handed to mappingResponseCheckReservation.
            String start = dateFormatTime.format(mCalendar.getTime()) + ":00";
            String end = dateFormatHour.format(minDate.getTime());

            final Date date1 = new SimpleDateFormat(HOURS_FORMAT_24).parse(end);

            // Search window: three hours before and after the selected time, capped at the end of the day
            Date fromDate = org.apache.commons.lang3.time.DateUtils.addHours(date1, -3);
            Date toDate = org.apache.commons.lang3.time.DateUtils.addHours(date1, 3);
            Calendar fromCal = Calendar.getInstance();
            fromCal.setTime(fromDate);

            Calendar toCal = Calendar.getInstance();
            toCal.setTime(toDate);

            // When adding three hours moves into the next day, the end is capped at 23:59:59. A
            // time of 22:30 gives a window from 19:30 to 23:59 instead of to 01:30, while 19:00
            // gives 16:00 to 22:00.
            if (fromCal.get(Calendar.DATE) < toCal.get(Calendar.DATE)) {
                toDate = new SimpleDateFormat(HOURS_FORMAT_24).parse("23:59:59");
            }

            final String sFromDate = new SimpleDateFormat("HH:mm").format(fromDate);
            final String toCheckDate = new SimpleDateFormat("HH:mm").format(toDate);

            // The request holds the start date-time, the party size and the window as HH:mm:00,
            // e.g. 16:00:00 and 22:00:00 for 19:00.
            CheckReservationRequestModel requestObject = new CheckReservationRequestModel();
            requestObject.setFullDateReserved(start);
            requestObject.setNumberOfGuest(selectedGuest);
            requestObject.setStartTime(sFromDate + ":00");
            requestObject.setEndTime(toCheckDate + ":00");

            ReservationService.getInstance().checkReservation(getContext(), mRestaurantDetail.getRestaurantNumber(), requestObject, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Ignored once the fragment is detached.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = getJsonObjectFromResponse(ReservationFragment.class, response);

                        // A body with the error key disables confirm and shows the failure state
                        // from setUpInterface.
                        if (jsonObject.has(getString(R.string.error))) {
                            setConfirmReservationButton(false);
                            ReservationFragment.this.setUpInterface();
                        } else {
                            // A good answer ends the first-request state and builds the slot list.
                            firstTimeRequest = false;
                            ReservationFragment.this.mappingResponseCheckReservation(jsonObject.toString(), start, end, isLastTime);
                        }
                    } else {
                        ReservationFragment.this.setUpInterface();
                        setConfirmReservationButton(false);

                    }
                    ReservationFragment.this.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    ReservationFragment.this.setUpInterface();
                    setConfirmReservationButton(false);
                    ReservationFragment.this.dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            // A format or parse error, or a BaseException from the service, closes the dialog and
            // shows the service-off dialog.
            setConfirmReservationButton(false);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The picked time is kept as it is; the search window centres on it.
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        updateTimeText();
        checkReservation(false);
    }

    /**
     * This method use to show time picker
     */
    private void showTimePicker() {
        // The picker opens on mCalendar's time in 15-minute steps, with bounds from
        // ReservationUtils for the selected date and the "OP" type.
        if (isAdded()) {
            TimePickerFragment timepicker = new TimePickerFragment();
            timepicker.setTime(mCalendar);
            timepicker.setCalendar(DateUtils.instanceCalendarByTimeZone(mRestaurantDetail));
            timepicker.setInterval(15);
            timepicker.setOnTimeSetListener(this);
            timepicker.setTargetFragment(this, 0);
            timepicker.setMax(ReservationUtils.getMaxTimePicker(-29, selectedDate, mRestaurantDetail, mCalendar,
                    "OP"));
            timepicker.setMin(ReservationUtils.getMinTimePicker(selectedDate, mRestaurantDetail, mCalendar,
                    "OP", false));

            timepicker.show(getFragmentManager(), getResources().getString(R.string.time_picker));
        }
    }

    /**
     * This method used to check current status to show right set reservation button
     *
     * @param activeButton boolean
     */
    private void setConfirmReservationButton(boolean activeButton) {
        // The button is a TextView, so its clickable state is toggled together with its colors;
        // while clickable, taps reach confirmButtonClicked through onClick.
        if (activeButton) {
            mConfirmReservationBtn.setTextColor(getResources().getColor(R.color.white));
            mConfirmReservationBtn.setBackground(getResources().getDrawable(R.drawable.primary));
            mConfirmReservationBtn.setClickable(true);
        } else {
            mConfirmReservationBtn.setClickable(false);
            mConfirmReservationBtn.setTextColor(getResources().getColor(R.color.text_shadow_color));
            mConfirmReservationBtn.setBackground(getResources().getDrawable(R.drawable.bg_grey_with_5dp_curve));
        }

    }

    /**
     * This method use for easy click clickable text
     *
     * @param clickedText type String
     */
    @Override
    public void OnSpannableTextClick(String clickedText) {
        // The clicked link text is matched, ignoring case, to one of two pages. Each page opens
        // only when some activity can handle the view intent, which avoids an
        // ActivityNotFoundException.
        Uri termOfUse = Uri.parse("http://www.opentable.com/info/agreement.aspx");
        Uri privacyPolicy = Uri.parse("http://www.opentable.com/info/privacypolicy.aspx");

        if (clickedText.equalsIgnoreCase("Terms of Use")) {
            Intent callIntent = new Intent(Intent.ACTION_VIEW, termOfUse);
            if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(callIntent);
            }
        } else if (clickedText.equalsIgnoreCase("Privacy Policy")) {
            Intent callIntent = new Intent(Intent.ACTION_VIEW, privacyPolicy);
            if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(callIntent);
            }
        }
    }
}
