/*
 * Lets the user choose a pickup date from a horizontal date list and a pickup time from three
 * wheels for hour, minute and AM/PM. On the first resume a background task builds the date list,
 * then on the main thread it restores the default or passed-in date and time, selects the matching
 * date, works out today's earliest time and optionally fetches unavailable slots before filling
 * the wheels. The fields pickupHour, pickupMinute and am_pm hold the current selection, and the
 * wheel listeners and rebuild helpers both read and change them. Saving either sends a
 * create-order request first, returns a CAPMAN date and time, or stores the choice in preferences
 * and the order cache and reports it to the target fragment through onActivityResult before going
 * back.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.adapters.DateRecyclerViewAdapter;
import com.talrino.mobile.olivegarden.ui.model.CartDate;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles its own clicks as a View.OnClickListener, but only the save button is registered in
 * initView, so onClick deals with that one id.
 */
public class PickupDateTimeFragment extends OGBaseTabFragment implements View.OnClickListener {

    private static final String TAG = PickupDateTimeFragment.class.getSimpleName();

    /**
     * Dates travel as MM/dd/yyyy strings and times as 12-hour hh:mm a strings; HH:mm is combined
     * with the date in compareTimeFormat and is used to read the restaurant-zone clock as a number
     * in isRestaurantClosed.
     */
    public static final String MM_DD_YYYY = "MM/dd/yyyy";
    public static final String HH_MM_A = "hh:mm a";
    private static final String _24HRS_FORMAT = "HH:mm";

    /**
     * Extra keys of the result Intent built in onSaveDate; ERROR is instead the key looked for in
     * a create-order response body.
     */
    public static final String FORMAT_PICK_UP_DATE = "format_pickUp_date";
    public static final String PICKUP_DATE = "pickUp_date";
    public static final String DATE = "DATE";
    public static final String PICKUP_TIME = "pickUp_time";
    public static final String ERROR = "error";

    /**
     * Patterns for the weekday name, two-digit day of month and month name that fill each CartDate
     * and that getSelectedDatePosition matches against.
     */
    public static final String EEEE = "EEEE";
    public static final String DD = "dd";
    public static final String MMMM = "MMMM";

    /**
     * Number of consecutive dates offered, counting today as the first; stays 30 unless the site
     * settings give a non-zero value.
     */
    private int offsetFutureOrders = 30;
    private LinearLayout timePickerLayout;
    private WheelPicker timePickerMinute, timePickerHour, timePickerPeriod;
    private LinearLayout savePickupDateBtn;
    private RecyclerView dateRecyclerView;
    private SimpleDateFormat dateFormatDay;
    private SimpleDateFormat dateFormatDate;
    private SimpleDateFormat dateFormatMonth;
    private SimpleDateFormat compareTimeFormat;
    /**
     * Built by SetupTimePickerDataTask; index i is the date i days after today in the restaurant's
     * time zone, so selectedDatePosition indexes straight into it.
     */
    private ArrayList<CartDate> cartDates;

    /**
     * Scratch values written by getCartDates and getSelectedDatePosition; getSelectedDatePosition
     * compares each CartDate against them.
     */
    private String day;
    private String mDate;
    private String month;
    /**
     * Selected date as MM/dd/yyyy; it drives the slot fetch, the available-time filter and the
     * values returned on save.
     */
    private String pickupDate;
    /**
     * Values from the fragment arguments; when not empty they override the computed default date
     * and time in setDefaultDataViews.
     */
    private String tempPickupDate;
    private String tempPickupTime;


    /**
     * Taken from the cached order details and passed to the lead-time, minimum-time and
     * extended-time helpers; it stays 0 when the cache holds no orders.
     */
    private long prepAndCookTime;

    /**
     * Two-digit strings as shown on the wheels, e.g. "09" and "45"; the hour is in 12-hour form.
     */
    private String pickupHour, pickupMinute;
    /**
     * Full 12-hour time string, rebuilt from the three parts by PickupTimeUtil.generatePickupTime
     * after each wheel selection.
     */
    private String pickupTime;


    /**
     * "AM" or "PM"; it is both compared against the period wheel data and searched for inside
     * pickupTimeAvailableList entries.
     */
    private String am_pm;
    /**
     * Set once a date other than the first one is selected, by a click or by the automatic skip
     * past dates without slots; while true, initializeTimePicker moves every wheel to its first
     * entry.
     */
    private boolean hasDateChanged;
    private int selectedDatePosition;
    private String fromScreen = "";

    /**
     * Selected date and time parsed with compareTimeFormat; setDefaultDataViews turns it into the
     * default pickup date and time.
     */
    private Date selectedTime;
    private CreateOrders createOrders;

    private RestaurantDetail restaurantDetail;
    /**
     * Entries for the selected date whose characters 0-2 are the hour and 3-5 the minute, and
     * which contain "AM" or "PM"; every wheel list is derived from it.
     */
    private List<String> pickupTimeAvailableList;
    /**
     * Replaced only after a successful response with a body, so when a fetch fails the list from
     * an earlier fetch is still removed from the times.
     */
    private List<AvailableSlotsItem> unavailableSlots;
    /**
     * Wheel indexes remembered between rebuilds; selectedPeriodPos chooses the AM or PM entry when
     * the period wheel has two items.
     */
    private int selectedHourPos;
    private int selectedMinutePos;
    private int selectedPeriodPos;

    /**
     * When true, saving first sends a create-order request and the date is stored only after
     * orderListener gets a usable response.
     */
    private boolean callCreateOrder;
    private String minimumPickupTime;
    private boolean isCapMan;
    private String timeZone;
    /**
     * Set in onPause and never cleared here, so onResume runs the setup task only until the
     * fragment has been paused once.
     */
    private boolean isPaused;
    private boolean isToday;
    /**
     * Index of the last AM hour in the hour wheel, or -1 when there are no AM hours; hour
     * positions at or below it count as AM because AM hours are listed before PM hours.
     */
    private int maxAmPosition;



    /**
     * Handles the create-order response: the body is read as JSON, or decrypted first if it is not
     * plain JSON. A body with an "error" key goes to handleUnavailableItems, and a non-empty
     * result still saves the date; any other body becomes the new cached order before the date is
     * saved. A failed HTTP status goes through the same item check using the error body, but saves
     * with isErrorOnDateTime true so the target receives RESULT_CANCELED.
     */
    RetrofitCallBack<String> orderListener = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                dismissProgressDialog();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException jsonException) {
                    LOG.e(TAG, "Error: ", jsonException);
                    try {
                        // Second attempt when the body is not JSON: CommonUtils.decryptMessage
                        // turns it into text that is parsed again; if that also fails, jsonObject
                        // stays null and the service-off dialog is shown.
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), PickupDateTimeFragment.this.getActivity()));

                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                } catch (Exception e) {
                    try {
                        jsonObject = new JSONObject(response.errorBody().string());
                    } catch (Exception error) {
                        LOG.e(TAG, "Error: ", error);
                    }
                }
                if (jsonObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                } else {
                    try {
                        if (jsonObject.has(ERROR)) {
                            dismissProgressDialog();
                            // A non-empty list from handleUnavailableItems still lets the date be
                            // saved and the screen closed; an empty list is treated as a service
                            // failure.
                            ArrayList<String> featuredItems = handleUnavailableItems(TAG, jsonObject.toString());
                            if (!featuredItems.isEmpty()) {
                                onSaveDate(true, false);
                            } else {
                                showServiceOffDialog(TAG, response);
                            }
                        } else {
                            OrdersModel ordersModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), OrdersModel.class);
                            CommonUtils.checkLunchMenuAvailability(ordersModel, restaurantDetail, getContext(), TAG);
                            OrdersModel cacheModel = CacheUtils.getOrderDetailCache(getActivity());
                            // Carries the food and alcohol flags over from the cached order to the
                            // new one by matching item index. The loop runs over the cached list's
                            // size, so a shorter item list in the response throws and ends in the
                            // service-off dialog of the catch below.
                            if (cacheModel != null && cacheModel.getOrders() != null && cacheModel.getOrders().getItems() != null) {
                                for (int i = 0; i < cacheModel.getOrders().getItems().size(); i++) {
                                    MenuItemModel menuItemModel = ordersModel.getOrders().getItems().get(i);
                                    menuItemModel.setFoodItem(cacheModel.getOrders().getItems().get(i).isFoodItem());
                                    menuItemModel.setAlcohol(cacheModel.getOrders().getItems().get(i).isAlcohol());
                                }
                            }
                            // The new order details are cached and the request object is stored
                            // before onSaveDate, which then reads the order cache to write the
                            // pickup date and time.
                            CacheUtils.setOrderDetailCache(getActivity(), ordersModel);
                            CacheUtils.updateOrder(getActivity(), createOrders);
                            onSaveDate(true, false);
                        }
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
                    }
                }
            } else {
                try {
                    dismissProgressDialog();
                    if (response.errorBody() != null) {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        // Here the request is stored before the error body is examined, so the
                        // sent pickup date and time are kept even when the result is
                        // RESULT_CANCELED.
                        CacheUtils.updateOrder(getActivity(), createOrders);
                        ArrayList<String> featuredItems = handleUnavailableItems(TAG, jsonObject.toString());
                        if (!featuredItems.isEmpty()) {
                            onSaveDate(true, true);
                        } else {
                            showServiceOffDialog(TAG, response);
                        }
                    } else {
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                }
                dismissProgressDialog();
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Keeps save usable only while the wheels are still: a state of 0 is the wheel's idle state,
     * and any other state dims the button to half opacity and disables it. This stops a save from
     * reading a wheel position in the middle of a scroll.
     */
    private WheelPicker.OnWheelChangeListener timePickerScrollListener = new WheelPicker.OnWheelChangeListener() {
        @Override
        public void onWheelScrolled(int offset) {

        }

        @Override
        public void onWheelSelected(int position) {

        }

        @Override
        public void onWheelScrollStateChanged(int state) {
            if (state == 0) {
                savePickupDateBtn.setAlpha(1.0f);
                savePickupDateBtn.setEnabled(true);
            } else {
                savePickupDateBtn.setAlpha(0.5f);
                savePickupDateBtn.setEnabled(false);
            }
        }
    };

    /**
     * Updates the selection after a wheel stops on an item. An hour choice also sets the period
     * from its position, since hours are listed AM first and then PM, and then refreshes the
     * minutes. A period choice rebuilds the hour list, and a minute choice is only recorded. In
     * every case pickupTime is rebuilt and set as the layout's content description for
     * accessibility.
     */
    private WheelPicker.OnItemSelectedListener onItemSelectedListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            String currentSelection = (String) picker.getData().get(position);
            switch (picker.getId()) {
                case R.id.time_picker_hour:
                    pickupHour = currentSelection;
                    selectedHourPos = position;
                    if (timePickerPeriod.getData().size() == 2) {
                        am_pm = (String) timePickerPeriod.getData().get(selectedPeriodPos);
                    } else {
                        am_pm = (String) timePickerPeriod.getData().get(0);
                    }
                    // Example: AM hours "10","11" give maxAmPosition 1, so position 2 (the first
                    // PM hour) makes am_pm "PM". The period wheel moves to index 1 when it holds
                    // both periods, or stays at 0 when PM is its only entry.
                    if (position <= maxAmPosition) {
                        am_pm = "AM";
                        selectedPeriodPos = 0;
                        timePickerPeriod.setSelectedItemPosition(0);
                    } else {
                        am_pm = "PM";
                        if (timePickerPeriod.getData().size() == 2) {
                            selectedPeriodPos = 1;
                            timePickerPeriod.setSelectedItemPosition(1);
                        } else {
                            selectedPeriodPos = 0;
                            timePickerPeriod.setSelectedItemPosition(0);
                        }
                    }
                    setAvailableMinutesByHour(pickupHour, am_pm);
                    break;
                case R.id.time_picker_minute:
                    pickupMinute = currentSelection;
                    selectedMinutePos = position;
                    break;
                case R.id.time_picker_period:
                    am_pm = currentSelection;
                    selectedPeriodPos = position;
                    setAvailableHourByPeriod();
                    break;
            }
            pickupTime = PickupTimeUtil.generatePickupTime(pickupHour, pickupMinute, am_pm);
            timePickerLayout.setContentDescription(pickupTime);
        }
    };


    /**
     * Rebuilds the hour wheel as the sorted AM hours followed by the sorted PM hours, then keeps
     * the current hour if it exists in the current period or moves to the first hour of a period
     * that has one. It finishes by rebuilding the minutes for the resulting hour and period.
     */
    private void setAvailableHourByPeriod() {
        List<String> amHours;
        List<String> pmHours;
        List<String> availableList = new ArrayList<>();
        amHours = getAvailableHourByPeriod("AM");
        pmHours = getAvailableHourByPeriod("PM");
        maxAmPosition = amHours.isEmpty() ? -1 : amHours.size() - 1;
        // Sorting as strings puts "12" after "11", but 12 PM comes before 1 PM, so "12" is moved
        // to the front. Example: PM hours ["01","02","12"] become ["12","01","02","12"], and
        // removing the last entry leaves ["12","01","02"]; "12" is always the largest two-digit
        // hour, so the removed entry is the duplicate.
        if (!pmHours.isEmpty() && (pmHours.contains("12"))) {
            availableList.addAll(amHours);
            List<String> newList = new ArrayList<>();
            newList.add("12");
            newList.addAll(pmHours);
            newList.remove(newList.size() - 1);
            availableList.addAll(newList);
        } else {
            availableList.addAll(amHours);
            availableList.addAll(pmHours);
        }
        timePickerHour.setData(availableList);
        if (getAvailableHourByPeriod(am_pm).contains(pickupHour)) {
            updateAvailablePickupHour(availableList);
        } else {
            if (am_pm.equalsIgnoreCase("AM") && !amHours.isEmpty()) {
                timePickerHour.setSelectedItemPosition(0);
                pickupHour = availableList.get(0);
            } else if (am_pm.equalsIgnoreCase("PM") && !pmHours.isEmpty()) {
                // The PM block starts right after the AM hours, so its first index is the list
                // size minus the number of PM hours; e.g. 3 AM and 4 PM hours put the first PM
                // hour at index 3.
                timePickerHour.setSelectedItemPosition(availableList.size() - pmHours.size());
                pickupHour = pmHours.get(0);
            } else if (am_pm.equalsIgnoreCase("AM") && amHours.isEmpty()) {
                am_pm = "PM";
                timePickerHour.setSelectedItemPosition(0);
                pickupHour = availableList.get(0);
            } else if (am_pm.equalsIgnoreCase("PM") && pmHours.isEmpty()) {
                am_pm = "AM";
                timePickerHour.setSelectedItemPosition(0);
                pickupHour = availableList.get(0);
            }
        }
        setAvailableMinutesByHour(pickupHour, am_pm);
    }

    /**
     * Moves the hour wheel to pickupHour. When the hour is missing it steps one hour forward
     * (wrapping 12 to 1 and setting PM, otherwise AM), pads it to two digits and tries again.
     */
    private void updateAvailablePickupHour(List<String> initialList) {
        if (initialList.contains(pickupHour)) {

            for (int i = 0; i < initialList.size(); i++) {
                String item = initialList.get(i);
                // The same label can appear twice, e.g. 11 AM and 11 PM both give "11". With PM
                // selected and both periods present, the loop runs without a break so the last
                // match, the PM position, wins. The else branch stops at the first match, which is
                // the AM position or the only one.
                if (!am_pm.equalsIgnoreCase("AM") && (!getAvailableHourByPeriod("AM").isEmpty() || getAvailableHourByPeriod("PM").isEmpty())) {
                    if (am_pm.equalsIgnoreCase("PM") && ((!getAvailableHourByPeriod("AM").isEmpty() && !getAvailableHourByPeriod("PM").isEmpty()))) {
                        if (item.equalsIgnoreCase(pickupHour)) {
                            timePickerHour.setSelectedItemPosition(i);
                        }
                    }
                } else {
                    if (item.equalsIgnoreCase(pickupHour)) {
                        timePickerHour.setSelectedItemPosition(i);
                        break;
                    }
                }
            }
        } else {
            // Example: "09" becomes 10, which is not above 12, giving "10" with AM; "12" becomes
            // 13, which wraps to "01" with PM.
            int intPickupHour = Integer.valueOf(pickupHour);
            intPickupHour = intPickupHour + 1;
            if (intPickupHour > 12) {
                intPickupHour = 1;
                am_pm = "PM";
            } else {
                am_pm = "AM";
            }
            String strPickupHour = String.valueOf(intPickupHour).length() == 1 ? "0" + intPickupHour : String.valueOf(intPickupHour);
            pickupHour = strPickupHour;
            updateAvailablePickupHour(initialList);
        }
    }

    /**
     * Moves the minute wheel to pickupMinute. A missing minute is advanced by the to-go interval,
     * with values above 55 wrapping to 0, and the search repeats.
     */
    private void updateAvailablePickupMinute(List<String> initialList) {
        if (initialList.contains(pickupMinute)) {
            for (int i = 0; i < initialList.size(); i++) {
                String item = initialList.get(i);
                if (item.equalsIgnoreCase(pickupMinute)) {
                    timePickerMinute.setSelectedItemPosition(i);
                    break;
                }
            }
        } else {
            int intPickupMinute = Integer.valueOf(pickupMinute);
            // Example with an interval of 15: "50" becomes 65, which is above 55 and wraps to
            // "00"; "20" becomes "35".
            intPickupMinute = intPickupMinute + PickupTimeUtil.getTogoInterval(getContext());
            if (intPickupMinute > 55) {
                intPickupMinute = 0;
            }
            pickupMinute = getFormattedPickupMinute(intPickupMinute);
            updateAvailablePickupMinute(initialList);
        }
    }

    /**
     * Pads single-digit minutes, so 5 becomes "05", to match the two-digit entries of the minute
     * wheel.
     */
    private String getFormattedPickupMinute(int pickupMinute) {
        String strPickupMinute = String.valueOf(pickupMinute);
        strPickupMinute = strPickupMinute.length() == 1 ? "0" + strPickupMinute : strPickupMinute;
        return strPickupMinute;
    }

    /**
     * Collects the hours, the first two characters of each entry, whose entries contain filter;
     * e.g. "12:15 PM" gives "12" for "PM". Duplicates are removed through a HashSet, whose order
     * is undefined, so the result is then sorted as strings.
     */
    private List<String> getAvailableHourByPeriod(String filter) {
        List<String> originalHourList = new ArrayList<>();
        for (int i = 0; i < pickupTimeAvailableList.size(); i++) {
            String item = pickupTimeAvailableList.get(i);
            if (item.contains(filter)) {
                item = item.substring(0, 2);
                originalHourList.add(item);
            }
        }
        ArrayList<String> arrayList = new ArrayList<>(new HashSet<String>(originalHourList));
        Collections.sort(arrayList);
        return arrayList;
    }

    /**
     * Fills the minute wheel with characters 3-5 of each entry that has the given hour and period,
     * e.g. "11:45 AM" gives "45" for "11" and "AM". The wheel is given the list even when it is
     * empty, but a selection is made only when it has entries.
     */
    private void setAvailableMinutesByHour(String hour, String period) {
        List<String> availableList = new ArrayList<>();
        for (int i = 0; i < pickupTimeAvailableList.size(); i++) {
            String item = pickupTimeAvailableList.get(i);
            String pickupHour = item.substring(0, 2);
            if (item.contains(period)) {
                if (pickupHour.equalsIgnoreCase(hour)) {
                    item = item.substring(3, 5);
                    availableList.add(item);
                }
            }
        }
        timePickerMinute.setData(availableList);
        if (!availableList.isEmpty()) {
            updateAvailablePickupMinute(availableList);
        }
    }

    public PickupDateTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pickup_date_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the cache is read before the arguments, so an argument bundle's
        // CALLCREATEORDER value (false when absent) replaces the value getCacheData set, and
        // isCapMan is still false while getCacheData reads it. The views exist after initView, but
        // their data is filled only once onResume's task finishes.
        super.onViewCreated(view, savedInstanceState);
        getCacheData();
        handleArguments();
        setOffsetFutureOrders();
        initView(view);
        initTimeFormat();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume builds the dates and time wheels; after any pause nothing is rebuilt
        // here, though the idle dialog can still start the task.
        if(!isPaused) {
            new SetupTimePickerDataTask().execute();
        }
    }

    /**
     * Both branches end by building the wheels and dismissing the progress dialog opened by the
     * setup task; when CommonUtils.isCapmanEnable is true, the slots are fetched first.
     */
    private void checkCapacityManagementEnable() {
        if (CommonUtils.isCapmanEnable(getActivity())) {
            getUnavailableSlots();
        } else {
            setTimePicker();
            dismissProgressDialog();
        }
    }

    /**
     * Fetches the slots to remove from the chosen date's times, then builds the wheels on success,
     * on failure and when the call cannot be started, so each path leaves the picker built and the
     * dialog dismissed.
     */
    private void getUnavailableSlots() {
        final String date = pickupDate;
        final String restaurantId = restaurantDetail.getId();
        final int method_type = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
        // The request type depends on the CAPMAN argument, and the order type integer comes from
        // preferences.
        final String type = isCapMan ? "DASH" : "DP";

        try {
            showLoadingProgressDialog(getActivity());
            OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId, date, method_type, type, new RetrofitCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() && response.body() != null) {
                        unavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
                    }
                    setTimePicker();
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    setTimePicker();
                    dismissProgressDialog();
                }
            });
        } catch (BaseException e) {
            Log.e(TAG, "Error: ", e);
            setTimePicker();
            dismissProgressDialog();
        }
    }

    /**
     * Shows the dates in a horizontal list with the current pickupDate selected. A click on a
     * different date marks the date as changed, sets pickupDate, rebuilds the time wheels for that
     * date and moves every wheel to its first entry.
     */
    private void setDateAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        dateRecyclerView.setLayoutManager(layoutManager);
        DateRecyclerViewAdapter dateRecyclerViewAdapter = new DateRecyclerViewAdapter(cartDates, restaurantDetail.getClosedDays(), getActivity(), new DateRecyclerViewAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (selectedDatePosition != position) {
                    hasDateChanged = true;
                    selectedDatePosition = position;
                    setPickupDate(position);
                    timePickerHour.setSelectedItemPosition(0);
                    timePickerMinute.setSelectedItemPosition(0);
                    timePickerPeriod.setSelectedItemPosition(0);
                }
            }
        });
        selectedDatePosition = getSelectedDatePosition(pickupDate);
        dateRecyclerViewAdapter.setDefaultPosition(selectedDatePosition);
        dateRecyclerView.setAdapter(dateRecyclerViewAdapter);
        // Scrolls to one index before the selection, so the date before the selected one is
        // included in the scroll target; e.g. position 5 scrolls to 4, while position 0 needs no
        // scroll.
        if (selectedDatePosition > 0) {
            dateRecyclerView.scrollToPosition(selectedDatePosition - 1);
        }
    }

    /**
     * The wheel layout is hidden instead of built when any of the three wheels was not found in
     * the layout.
     */
    private void setTimePicker() {
        if (timePickerHour != null && timePickerMinute != null && timePickerPeriod != null) {
            initializeTimePicker();
        } else {
            timePickerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the selected date, recomputes the earliest allowed time for it and then fetches
     * slots and rebuilds the wheels. selectedTime combines the new date with the current hour,
     * minute and period in MM/dd/yyyy HH:mm form; when parsing fails the wheels are not rebuilt.
     */
    private void setPickupDate(int position) {
        pickupDate = cartDates.get(position).getPickup_date();
        setMinimumPickupTime();
        try {
            selectedTime = compareTimeFormat.parse(pickupDate + " " + CalenderUtils.get_24HrsFormat(pickupHour + ":" + pickupMinute + " " + am_pm));
            checkCapacityManagementEnable();
        } catch (ParseException e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * Runs on the background thread. It starts from the current time in the restaurant's zone and
     * adds one day per step for offsetFutureOrders steps. Every formatter gets the restaurant's
     * zone through setFormatter, so the weekday, day and month shown match the restaurant's
     * calendar rather than the device's.
     */
    private ArrayList<CartDate> getCartDates() {

        ArrayList<CartDate> cartDateList = new ArrayList<CartDate>();

        // Uses en-US as default for parsing
        dateFormatDay = new SimpleDateFormat(EEEE, Locale.US);
        dateFormatDate = new SimpleDateFormat(DD, Locale.US);
        dateFormatMonth = new SimpleDateFormat(MMMM, Locale.US);
        SimpleDateFormat formatDateSend = new SimpleDateFormat(MM_DD_YYYY, Locale.US);
        SimpleDateFormat formatTimeSend = new SimpleDateFormat(HH_MM_A, Locale.US);
        setFormatter(dateFormatDay);
        setFormatter(dateFormatDate);
        setFormatter(dateFormatMonth);
        setFormatter(formatDateSend);
        setFormatter(formatTimeSend);

        String jsonRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
        Calendar calNow = DateUtils.instanceCalendarByTimeZone(CommonUtils.convertJsonToRestaurantDetail(getActivity(), jsonRestaurant));

        for (int i = 0; i < offsetFutureOrders; i++) {
            CartDate cartDate = new CartDate();
            day = dateFormatDay.format(calNow.getTime());
            String dateString = dateFormatDate.format(calNow.getTime());
            month = dateFormatMonth.format(calNow.getTime());
            cartDate.setDate(dateString);
            cartDate.setDay(day);
            cartDate.setMonth(month);
            String cartPickupDate = formatDateSend.format(calNow.getTime());
            cartDate.setPickup_date(cartPickupDate);
            // A date is closed when its MM/dd/yyyy string appears in the merged closed-day list;
            // closed dates are kept in the list so the indexes still count days from today.
            cartDate = setClosedDays(cartDate, cartPickupDate);
            cartDateList.add(cartDate);
            calNow.add(Calendar.DAY_OF_MONTH, 1);
        }

        return cartDateList;
    }
    /**
     * Compares by exact string equality, so closed days only match when written in the same
     * MM/dd/yyyy form; a null list leaves the date open.
     */
    private CartDate setClosedDays(CartDate cartDate, String date) {
        List<String> mergedCloseDays = getMergedCloseDays();
        if (mergedCloseDays != null) {
            for (int i = 0; i < mergedCloseDays.size(); i++) {
                if (mergedCloseDays.get(i).equals(date)) {
                    cartDate.setClosedDay(true);
                    return cartDate;
                }
            }
        }
        return cartDate;
    }

    private void initView(View view) {
        dateRecyclerView = view.findViewById(R.id.recycler_view_date);
        timePickerLayout = view.findViewById(R.id.time_picker_layout);
        timePickerHour =  view.findViewById(R.id.time_picker_hour);
        timePickerMinute =  view.findViewById(R.id.time_picker_minute);
        timePickerPeriod =  view.findViewById(R.id.time_picker_period);
        savePickupDateBtn =  view.findViewById(R.id.save_pickup_date);
        // Hidden until buildPickupTime has data to show, so empty wheels do not appear while the
        // first load runs.
        timePickerLayout.setVisibility(View.GONE);
        savePickupDateBtn.setOnClickListener(this);
    }

    /**
     * Unlike the formatters in getCartDates, this one is given no zone through setFormatter, so
     * parsing uses the device's default time zone.
     */
    private void initTimeFormat() {
        compareTimeFormat = new SimpleDateFormat(MM_DD_YYYY + " " + _24HRS_FORMAT, Locale.US);
    }

    /**
     * Builds the time wheels for the selected date. It takes all pickup times, keeps those valid
     * for the date, restaurant and minimum time, and removes the unavailable slots. When any time
     * remains on an open date, the wheels are filled and selected; otherwise the layout is made
     * invisible and the next date is tried.
     */
    private void initializeTimePicker() {
        List<String> pickupTimeList = PickupTimeUtil.getPickupTimeList(getActivity());
        pickupTimeAvailableList = PickupTimeUtil.getPickupTimeAvailable(pickupTimeList, pickupDate, restaurantDetail, minimumPickupTime);
        pickupTimeAvailableList = PickupTimeUtil.removePickupTimeUnAvailable(pickupTimeAvailableList, unavailableSlots);

        // Checks whether the extended pickup time from CommonUtils.getTimeExtended already falls
        // on another date; if so, a selected today is treated as having no slots even when times
        // remain in the list.
        Calendar maxExtended = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);

        String maxExtendPickUpDate = CommonUtils.convertPickupDate(maxExtended, OrderUtils.getRestaurantDetail(getActivity()));
        String todayPickUpDate = CommonUtils.convertPickupDate(DateUtils.instanceCalendarByTimeZone(restaurantDetail), OrderUtils.getRestaurantDetail(getActivity()));

        // Today is selected while the extended pickup time already falls on another date
        boolean isTodayPastExtendedTime = todayPickUpDate.equalsIgnoreCase(pickupDate) && !maxExtendPickUpDate.equalsIgnoreCase(pickupDate);

        if (pickupTimeAvailableList != null && !pickupTimeAvailableList.isEmpty() && !cartDates.get(selectedDatePosition).isClosedDay() && !isTodayPastExtendedTime) {
            buildPickupTime(pickupTimeAvailableList);
            timePickerHour.setOnItemSelectedListener(onItemSelectedListener);
            timePickerMinute.setOnItemSelectedListener(onItemSelectedListener);
            timePickerPeriod.setOnItemSelectedListener(onItemSelectedListener);
            timePickerHour.setOnWheelChangeListener(timePickerScrollListener);
            timePickerMinute.setOnWheelChangeListener(timePickerScrollListener);
            timePickerPeriod.setOnWheelChangeListener(timePickerScrollListener);
            // Finds the indexes of the current hour and minute labels; when no label matches, the
            // index from the previous build is reused.
            for (int i = 0; i < timePickerHour.getData().size(); i++) {
                String item = (String) timePickerHour.getData().get(i);
                if (pickupHour.equalsIgnoreCase(item)) {
                    selectedHourPos = i;
                    break;
                }
            }
            timePickerHour.setSelectedItemPosition(selectedHourPos);
            for (int i = 0; i < timePickerMinute.getData().size(); i++) {
                String item = (String) timePickerMinute.getData().get(i);
                if (pickupMinute.equalsIgnoreCase(item)) {
                    selectedMinutePos = i;
                    break;
                }
            }
            timePickerMinute.setSelectedItemPosition(selectedMinutePos);
            // After a date change the selection starts from the first hour, minute and period on
            // offer, and the minutes are rebuilt for that hour so pickupMinute refers to the
            // refreshed list.
            if (hasDateChanged){
                timePickerHour.setSelectedItemPosition(0);
                timePickerMinute.setSelectedItemPosition(0);
                timePickerPeriod.setSelectedItemPosition(0);
                pickupHour = timePickerHour.getData().get(0).toString();
                pickupMinute = timePickerMinute.getData().get(0).toString();
                am_pm = timePickerPeriod.getData().get(0).toString();
                setAvailableMinutesByHour(pickupHour,am_pm);
                pickupTime = PickupTimeUtil.generatePickupTime(pickupHour,pickupMinute,am_pm);
                timePickerLayout.setContentDescription(pickupTime);
            }
        } else {
            // INVISIBLE keeps the layout's space, so the screen does not shift while the date
            // moves forward.
            timePickerLayout.setVisibility(View.INVISIBLE);
            setEntireDateNotAvailable();
        }

        String pickupTimeForAccessibility = getPickupTime();
        timePickerLayout.setContentDescription(pickupTimeForAccessibility);
    }

    /**
     * Reads the time from the wheels' current positions rather than from the fields, so the result
     * is what the user sees. Each wheel's data must hold an entry at its current position.
     */
    private String getPickupTime() {
        List periodList = timePickerPeriod.getData();
        List hourList = timePickerHour.getData();
        List minuteList = timePickerMinute.getData();


        String pickupPeriod = (String) periodList.get(timePickerPeriod.getCurrentItemPosition());
        String pickupHour = (String) hourList.get(timePickerHour.getCurrentItemPosition());
        String pickupMinute = (String) minuteList.get(timePickerMinute.getCurrentItemPosition());

        return PickupTimeUtil.generatePickupTime(pickupHour, pickupMinute, pickupPeriod);
    }

    /**
     * Splits the current pickupTime into pickupHour, pickupMinute and am_pm; the wheel argument is
     * not read.
     */
    private void setSelectedTimeDefault(WheelPicker timePickerList) {
        setPickupHourMinutePeriods(pickupTime);
    }

    /**
     * Finds the first entry that contains the current time in PickupTimeUtil's normal format,
     * ignoring spaces and case, so "10:30 AM" matches "10:30am". It returns 0 when nothing
     * matches.
     */
    private int getDefaultSelectedPickupTime(List<String> pickupTimeDummy) {
        int position = 0;
        String compareTime = PickupTimeUtil.getPickupTimeNormalFormat(pickupTime, pickupHour);
        for (int i = 0; i < pickupTimeDummy.size(); i++) {
            String at = pickupTimeDummy.get(i);
            if (at.replaceAll(" ", "").toLowerCase().contains(compareTime.replaceAll(" ", "").toLowerCase())) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Acts only while the fragment is attached. The period wheel gets the periods found in the
     * list, then the hour and minute wheels are rebuilt for am_pm before the layout is shown.
     */
    private void buildPickupTime(List<String> pickupTimeList) {
        if (getActivity() != null && isAdded()) {
            if (pickupTimeList != null && !pickupTimeList.isEmpty()) {
                List<String> amPmList = PickupTimeUtil.getPeriods(pickupTimeList);
                timePickerPeriod.setData(amPmList);
                // Index 1 is chosen for any value other than "AM", which expects the period list
                // to hold both AM and PM.
                if ("AM".equalsIgnoreCase(am_pm)) {
                    timePickerPeriod.setSelectedItemPosition(0);
                } else {
                    timePickerPeriod.setSelectedItemPosition(1);
                }
                setAvailableHourByPeriod();
                timePickerLayout.setVisibility(View.VISIBLE);
            } else {
                timePickerLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Marks the current date closed and moves to the next one. setPickupDate rebuilds the picker,
     * which lands back here while a day has no slots, so this keeps advancing one date at a time
     * until a day with slots is found or the last date is reached.
     */
    private void setEntireDateNotAvailable(){
        // On the last date there is nothing to move to, so the layout stays invisible with no date
        // selected for pickup.
        if (selectedDatePosition + 1 >= cartDates.size()) {
            return;
        }
        hasDateChanged = true;
        // Scrolls two past the old index, which is one past the date being selected, so the new
        // selection is brought into view.
        dateRecyclerView.scrollToPosition(selectedDatePosition + 2);
        cartDates.get(selectedDatePosition).setClosedDay(true);
        selectedDatePosition = selectedDatePosition + 1;
        DateRecyclerViewAdapter adapter = (DateRecyclerViewAdapter) dateRecyclerView.getAdapter();
        adapter.setDefaultPosition(selectedDatePosition);
        // The adapter refresh is posted to run later on the main thread, after this call chain,
        // including the nested setPickupDate and any further skips, has returned.
        dateRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        setPickupDate(selectedDatePosition);

    }

    /**
     * Sends the screen-state analytics event with the capacity-management flag and, when the
     * cached order has items, the to-go flow type of those items.
     */
    private void stateAnalyticsTracking() {
        HashMap<String, Object> contextData = new HashMap<String, Object>();
        contextData.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        OrdersModel model = CacheUtils.getOrderDetailCache(getActivity());
        if (model != null && model.getOrders().getItems() != null && model.getOrders().getItems().size() > 0) {
            String type = CommonUtils.getToGoFlow(model.getOrders().getItems());
            contextData.put("talrino.og.togoFlow.orderType", type);
        }
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|checkout|pickup Date and time", "order to go", contextData);
    }

    /**
     * Loads the cached order request, the restaurant and its UTC time zone, and the order details.
     * callCreateOrder is switched on when the cached order has items and isCapMan is false.
     */
    private void getCacheData() {
        createOrders = CacheUtils.getOrderCache(getActivity());
        restaurantDetail = OrderUtils.getRestaurantDetail(getActivity());
        if (restaurantDetail != null) {
            timeZone = restaurantDetail.getTimeZoneInUTC();
        }
        OrdersModel model = CacheUtils.getOrderDetailCache(getActivity());
        if (model.getOrders() != null) {
            prepAndCookTime = model.getPrepAndCookTime();
            if (model.getOrders().getItems() != null && (!model.getOrders().getItems().isEmpty())) {
                if (!isCapMan) {
                    callCreateOrder = true;
                }
            }
        }
    }

    /**
     * Reads the date count from the site settings in preferences; a missing or zero value keeps
     * the current count, so a setting of 14 offers 14 dates and a setting of 0 keeps 30.
     */
    private void setOffsetFutureOrders() {
        int futureOrders = 0;
        SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass
                (PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        if (siteConfig != null) {
            futureOrders = siteConfig.getOffsetFutureOrders();
        }
        if (futureOrders != 0) {
            offsetFutureOrders = siteConfig.getOffsetFutureOrders();
        }
    }

    /**
     * Finds the index of pickUpDate in cartDates by comparing day of month, weekday name and month
     * name instead of the full date string. It returns 0, today, when nothing matches, e.g. for a
     * date beyond the offered range.
     */
    private int getSelectedDatePosition(String pickUpDate) {
        int selectedPosition = 0;
        Locale locale = Locale.US;
        dateFormatDay = new SimpleDateFormat(EEEE, locale);
        dateFormatDate = new SimpleDateFormat(DD, locale);
        dateFormatMonth = new SimpleDateFormat(MMMM, locale);
        SimpleDateFormat formatDateSend = new SimpleDateFormat(MM_DD_YYYY, locale);

        Date date = null;
        try {
            date = formatDateSend.parse(pickUpDate);
        } catch (ParseException e) {
            Log.e(TAG, "Error: ", e);
        }
        day = dateFormatDay.format(date);
        mDate = dateFormatDate.format(date);
        month = dateFormatMonth.format(date);
        for (int i = 0; i < cartDates.size(); i++) {
            String numberDate = cartDates.get(i).getDate();
            String day = cartDates.get(i).getDay();
            String month = cartDates.get(i).getMonth();
            // Compares with the fields this.day, mDate and this.month, which were just set from
            // pickUpDate; the local day and month hold the list entry's values.
            if (numberDate.equals(mDate) && day.equals(this.day) && month.equals(this.month)) {
                selectedPosition = i;
                break;
            }
        }
        return selectedPosition;
    }

    /**
     * Computes the default date and time from selectedTime after CommonUtils.updatePickupTime
     * adjusts it with prepAndCookTime. Non-empty values passed in the arguments then replace them,
     * and the result is split into the wheel fields.
     */
    private void setDefaultDataViews() {
        Calendar calendarSelected = OrderUtils.getCalenderFromDateTime(getActivity(), selectedTime);
        CommonUtils.updatePickupTime(getActivity(), calendarSelected, prepAndCookTime);
        pickupDate = CommonUtils.convertPickupDate(calendarSelected, OrderUtils.getRestaurantDetail(getActivity()));
        pickupTime = CommonUtils.convertPickupTime(calendarSelected, OrderUtils.getRestaurantDetail(getActivity()));

        if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(tempPickupDate)) {
            pickupDate = tempPickupDate;
        }

        if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(tempPickupTime)) {
            pickupTime = tempPickupTime;
        }
        setPickupHourMinutePeriods(pickupTime);
        // The period index follows from the string: 0 when it contains "AM", otherwise 1, which
        // also covers a null pickupTime.
        if (pickupTime != null && pickupTime.contains("AM")) {
            selectedPeriodPos = 0;
        } else {
            selectedPeriodPos = 1;
        }
    }

    /**
     * A future date has no minimum time. For today the minimum is just after closing when the lead
     * time already reaches closing; otherwise it comes from PickupTimeUtil.getMinimumPickupTime.
     */
    private void setMinimumPickupTime() {
        if (isSelectedTimeAfterToday()) {
            minimumPickupTime = null;
            isToday = false;
        } else {
            isToday = true;
            if (isRestaurantClosed()) {
                minimumPickupTime = getMinimumTimeAfterHour();
            } else {
                minimumPickupTime = PickupTimeUtil.getMinimumPickupTime(getActivity(), restaurantDetail, prepAndCookTime);
            }
        }
    }

    /**
     * Both the selected date and today are set to midnight in the restaurant's zone, so only the
     * calendar day decides; today itself returns false.
     */
    private boolean isSelectedTimeAfterToday() {
        Calendar calSelected = CalenderUtils.getCalendarSelected(pickupDate, restaurantDetail);
        calSelected.set(calSelected.get(Calendar.YEAR), calSelected.get(Calendar.MONTH), calSelected.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date dateSelected = calSelected.getTime();
        Calendar calCurrent = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        calCurrent.set(calCurrent.get(Calendar.YEAR), calCurrent.get(Calendar.MONTH), calCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Date currentDate = calCurrent.getTime();
        return dateSelected.after(currentDate);
    }

    /**
     * Builds a time one minute after today's closing time, taken as HH:mm in 24-hour form.
     * Example: a close of "21:30" gives hours "21" and minute 31, so "21:31" goes to
     * get_12HrsFormat, with PM because 21 is above 12.
     */
    private String getMinimumTimeAfterHour() {
        Calendar calCurrent = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Map<String, String> openAndClose = CommonUtils.getOpenAndCloseHours("OTG", calCurrent, restaurantDetail);

        String time = openAndClose.get("close");
        String hrs = time.substring(0, 2);
        String min = time.substring(3, 5);
        int minutesIncrement = Integer.valueOf(min) + 1;
        String am_pm = Integer.parseInt(hrs) > 12 ? "PM" : "AM";

        String timeString12Format = CalenderUtils.get_12HrsFormat(hrs + ":" + minutesIncrement);
        return timeString12Format + " " + am_pm;
    }

    /**
     * Tells whether the earliest order, now plus the base lead time in minutes, is at or past
     * today's closing time. That moment is formatted as HH:mm in the restaurant's zone and turned
     * into a number by dropping the colon; e.g. 20:35 plus 30 minutes gives "21:05", which becomes
     * 2105.
     */
    private boolean isRestaurantClosed() {
        Calendar cal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Map<String, String> openAndClose = CommonUtils.getOpenAndCloseHours("OTG", cal, restaurantDetail);
        String closeTime = openAndClose.get("close");
        Calendar baseLeadCalender = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        int baseLeadTime = CommonUtils.getBaseLeadTime(getActivity(), baseLeadCalender,PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity()), prepAndCookTime);

        Date dateNow = cal.getTime();
        Date dateAfterIncrement = new Date(dateNow.getTime() + baseLeadTime*60000);
        DateFormat dateFormat = new SimpleDateFormat(_24HRS_FORMAT);
        dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        Integer currentTime = Integer.valueOf(dateFormat.format(dateAfterIncrement).replace(":", ""));
        return currentTime >= PickupTimeUtil.getPickupTimeIntFrom24hrFormat(closeTime);
    }

    /**
     * Splits a 12-hour time into two-digit hour and minute fields. Example: "02:30 PM" becomes
     * "14:30"; 14 is above 12, so the hour becomes 2 and then "02", with minute "30" and period
     * PM. When the 24-hour value comes back empty, hour and minute keep their old values but am_pm
     * is still set.
     */
    private void setPickupHourMinutePeriods(String pickupTime) {
        String pickupTime24 = CalenderUtils.get_24HrsFormat(pickupTime);

        if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(pickupTime24)) {
            String[] timeSplit24 = pickupTime24.split(":");
            pickupHour = timeSplit24[0];
            int intPickupHour = Integer.valueOf(pickupHour);
            if (intPickupHour > 12) {
                intPickupHour -= 12;
                pickupHour = String.valueOf(intPickupHour);
            }
            if (pickupHour.length() == 1) {
                pickupHour = "0" + pickupHour;
            }
            pickupMinute = timeSplit24[1];
        }
        am_pm = pickupTime.contains("PM") ? "PM" : "AM";
    }

    /**
     * Reads the flow flags, the passed-in date and time and the source screen; fromScreen stays ""
     * when no "screen" argument is given.
     */
    private void handleArguments() {
        if (getArguments() != null) {
            callCreateOrder = getArguments().getBoolean("CALLCREATEORDER", false);
            isCapMan = getArguments().getBoolean("CAPMAN", false);
            tempPickupTime = getArguments().getString("tempPickupTime");
            tempPickupDate = getArguments().getString("tempPickupDate");
            if (getArguments().getString("screen") != null) {
                fromScreen = getArguments().getString("screen");
            }
        }
    }

    /**
     * Each time the tab resumes, it sets the header title, hides the footer menu and sends the
     * screen-state analytics.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getString(R.string.pickUp_data_time), true, false);
        hideFooterMenu();
        stateAnalyticsTracking();
    }

    private List<String> getMergedCloseDays() {
        RestaurantHourUtil hourUtil = RestaurantHourUtil.getInstance(getActivity());
        return hourUtil.getMergedClosedDays(getActivity());
    }

    /**
     * Leaves the formatter in the device's default zone when the restaurant or its zone is
     * unknown.
     */
    public void setFormatter(SimpleDateFormat dateFormat) {
        if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        }
    }

    /**
     * The stale-time check runs first and blocks every save path. Then the order is created on the
     * server when callCreateOrder is set, a CAPMAN date is returned when isCapMan is set, and
     * otherwise the date is saved directly.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_pickup_date) {
            if(isIdleTimeValid()){
                showIdleModalPickupTimeDialog();
            } else {
                if (callCreateOrder) {
                    createOrderRequest(createOrders);
                } else {
                    if (isCapMan) {
                        onSaveCapManDate();
                    } else {
                        onSaveDate(true, false);
                    }
                }
            }
        }
    }

    /**
     * Returns true, which blocks saving, when the selected time is on today's date and
     * CommonUtils.isAvailableToOrders rejects it with the current base lead time; qaNowDate is
     * only used to carry the selected moment into isToday.
     */
    private boolean isIdleTimeValid(){
        Calendar qaNowDate = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        String pickupTime = CalenderUtils.get_12HrsFormat(pickupHour + ":" + pickupMinute) + " " + am_pm;
        Date qaRestaurantSelected =  DateUtils.convertOrderToGoPickupDate(pickupDate, pickupTime, restaurantDetail);
        qaNowDate.setTime(qaRestaurantSelected);
        Calendar baseLeadCalender = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        int baseLeadTime = CommonUtils.getBaseLeadTime(getActivity(), baseLeadCalender,PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity()), prepAndCookTime);
        return CalenderUtils.isToday(qaNowDate.getTime(), OrderUtils.getRestaurantDetail(getActivity())) && !CommonUtils.isAvailableToOrders(baseLeadTime, pickupDate, pickupTime, restaurantDetail);
    }


    /**
     * Shows a dialog that cannot be cancelled or dismissed by touching outside it. Its OK button
     * reruns the setup task, which rebuilds the dates and wheels against the current time before
     * the user saves again.
     */
    private void showIdleModalPickupTimeDialog() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String message = getResources().getString(R.string.idle_pickup_modal_msg);
        dialog.createDialog(getResources().getString(R.string.idle_pickup_modal_title),
                message, getResources().getString(R.string.ok),
                null);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new SetupTimePickerDataTask().execute();
            }
        });
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TalrinoAnalyticUtils.setModalAnalytic("Idle Dialog", message);
    }

    /**
     * Sends the order with the validated pickup time and date written into the cached request; the
     * response goes to orderListener. onClick passes the field itself, so the object sent is the
     * one just updated.
     */
    private void createOrderRequest(CreateOrders createOrders) {
        try {
            showLoadingProgressDialog(getContext());
            OrderService orderService = OrderService.getInstance();
            // Must run before setPickupDate, because getValidationPickupTime can move pickupDate
            // to the date of the extended time.
            String pickupTime = getValidationPickupTime();
            this.createOrders.setPickupTime(pickupTime);
            this.createOrders.setPickupDate(pickupDate);
            orderService.createOrders(getActivity(), createOrders
                    , "payment", orderListener);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Saves the chosen date and time to preferences and the order cache, sends the analytics flag
     * and returns the values to the target fragment. After a create-order request pickupTime keeps
     * the validated value; otherwise it is read from the wheels. condition decides whether the
     * screen then closes.
     */
    private void onSaveDate(boolean condition, boolean isErrorOnDateTime) {
        if (!callCreateOrder) {
            pickupTime = getPickupTime();
        }
        // The previous choice is read before the preferences are overwritten, so the analytics can
        // compare old and new: "0" when the new time is later, and "1" when it is not later or
        // there was no previous choice.
        Date previousDate = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK.getStringValue
                        (getContext()),
                PreferenceManager.TIME_PICK.getStringValue(getContext()), restaurantDetail);

        PreferenceManager.DATE_PICK.setStringValue(getContext(), pickupDate);
        PreferenceManager.TIME_PICK.setStringValue(getContext(), pickupTime);

        CreateOrders cache = CacheUtils.getOrderCache(getActivity());
        if (cache != null) {
            cache.setPickupDate(pickupDate);
            cache.setPickupTime(pickupTime);
            CacheUtils.setOrderCache(getActivity(), cache);
        }

        Date currentDate = DateUtils.convertOrderToGoPickupDate(pickupDate, pickupTime, restaurantDetail);

        if (previousDate == null) {
            TalrinoAnalyticUtils.callTrackActionDefaultPickupTime("order to go|checkout|pickup Date and time", "1");
        } else {
            if (currentDate.compareTo(previousDate) > 0) {
                TalrinoAnalyticUtils.callTrackActionDefaultPickupTime("order to go|checkout|pickup Date and time", "0");
            } else {
                TalrinoAnalyticUtils.callTrackActionDefaultPickupTime("order to go|checkout|pickup Date and time", "1");
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra(FORMAT_PICK_UP_DATE, pickupDate);
        returnIntent.putExtra(PICKUP_DATE, CalenderUtils.getFormattedDate(pickupDate, true, getActivity()));
        returnIntent.putExtra(DATE, CalenderUtils.getFormattedDate(pickupDate, false, getActivity()));
        returnIntent.putExtra(PICKUP_TIME, pickupTime);


        if (getTargetFragment() != null && getActivity() != null) {
            // The cart flag is cleared on RESULT_CANCELED and set on success only when the screen
            // was opened with "fromPopUp"; nothing is returned when there is no target fragment or
            // activity.
            if (isErrorOnDateTime) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, returnIntent);
                PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), false);
            } else {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
                if (fromScreen.equalsIgnoreCase("fromPopUp")) {
                    PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
                }
            }
            if (condition) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Reads pickupTime from the wheels' current positions and returns it with the date.
     */
    private void onSaveCapManDate() {
        pickupTime = getPickupTime();
        Intent returnIntent = new Intent();
        // Uses its own extra keys and writes nothing to preferences or the order cache; the target
        // stores the values.
        returnIntent.putExtra("capmanPickupDate", pickupDate);
        returnIntent.putExtra("capmanPickupTime", pickupTime);

        if (getTargetFragment() != null && getActivity() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, returnIntent);
            getActivity().onBackPressed();
        }
    }

    /**
     * Validates the wheel selection against the opening and closing hours of the selected day and
     * returns the time to send. A time before opening, or after closing on a day other than today,
     * becomes the opening time; after closing today it becomes the extended time, which may also
     * change pickupDate; any other time is kept.
     */
    private String getValidationPickupTime() {
        Calendar selectedDate = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        String pickupTime = CalenderUtils.get_12HrsFormat(pickupHour + ":" + pickupMinute) + " " + am_pm;
        Date selectedDatePickUp = DateUtils.convertOrderToGoPickupDate(pickupDate, pickupTime, restaurantDetail);
        selectedDate.setTime(selectedDatePickUp);
        Map<String, String> restaurantHours = CommonUtils.getOpenAndCloseHours("OTG", selectedDate, restaurantDetail);

        String restaurantOpenTime = restaurantHours.get("open");
        String restaurantCloseTime = restaurantHours.get("close");

        String hrs = restaurantOpenTime.substring(0, 2);
        String min = restaurantOpenTime.substring(3, 5);
        // The period comes from the 24-hour opening hour, e.g. "11:00" gives 11, which is not
        // above 12, so AM; "17:00" gives PM.
        String am_pm = Integer.parseInt(hrs) > 12 ? "PM" : "AM";
        String timeOnChangeMin = CalenderUtils.get_12HrsFormat(hrs + ":" + min) + " " + am_pm;
        if (!CommonUtils.isAfterOpenHour(selectedDate, restaurantOpenTime)
                || (CommonUtils.isAfterCloseHour(selectedDate, restaurantCloseTime) && !CalenderUtils.isToday(selectedDate.getTime(), OrderUtils.getRestaurantDetail(getActivity())))) {
            this.pickupTime = timeOnChangeMin;
        } else if (CommonUtils.isAfterCloseHour(selectedDate, restaurantCloseTime) && CalenderUtils.isToday(selectedDate.getTime(), OrderUtils.getRestaurantDetail(getActivity()))) {
            selectedDate.setTimeInMillis(CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime).getTime().getTime());
            this.pickupTime = CommonUtils.convertPickupTime(selectedDate, OrderUtils.getRestaurantDetail(getActivity()));
            this.pickupDate = CommonUtils.convertPickupDate(selectedDate, OrderUtils.getRestaurantDetail(getActivity()));
        } else {

            this.pickupTime = pickupTime;
        }
        return this.pickupTime;
    }

    /**
     * Recomputes pickupTime and pickupDate from selectedTime after CommonUtils.updatePickupTime
     * adjusts it with prepAndCookTime.
     */
    private void setUpdatedTime() {
        Calendar calendarSelected = OrderUtils.getCalenderFromDateTime(getActivity(), selectedTime);
        CommonUtils.updatePickupTime(getActivity(), calendarSelected, prepAndCookTime);
        pickupTime = CommonUtils.convertPickupTime(calendarSelected, OrderUtils.getRestaurantDetail(getActivity()));
        pickupDate = CommonUtils.convertPickupDate(calendarSelected, OrderUtils.getRestaurantDetail(getActivity()));
    }

    /**
     * Builds cartDates off the main thread, then on the main thread sets the default date and
     * time, selects the date, computes today's minimum time and builds the wheels. Each step needs
     * the values set by the one before it, and the progress dialog opened in onPreExecute is
     * dismissed at the end of checkCapacityManagementEnable's path.
     */
    private class  SetupTimePickerDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            cartDates = getCartDates();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingProgressDialog(getActivity());
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setDefaultDataViews();
            setDateAdapter();
            setMinimumPickupTime();
            checkCapacityManagementEnable();
        }
    }
}
