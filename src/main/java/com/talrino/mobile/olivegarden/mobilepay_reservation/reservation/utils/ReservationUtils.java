/*
 * Static helpers for the reservation screens. They turn a reservation into share text, narrow
 * lists of timeslot strings to those inside the restaurant's working hours or still ahead of now,
 * work out the earliest and latest times a time picker may offer, and turn service error bodies
 * into dialogs. Most time work happens in the restaurant's own zone, taken from
 * RestaurantDetail.getTimeZoneInUTC() through instanceCalendarByTimeZone or a formatter set to
 * that zone. Working hours come from RestaurantHourUtil for a type string and a date, as
 * colon-separated open and close strings. Error bodies flow from errorHandlerReservationService to
 * mappingErrorResponse and then to showErrorReservationMessage or the shared service-off dialog.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.WeeklyHoursUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Extends the framework CommonUtils imported above; the many fully qualified calls go to a
 * different class with the same simple name in the utils.ui package, so the qualification must be
 * kept when editing.
 */
public class ReservationUtils extends CommonUtils {
    /**
     * Pattern strings for SimpleDateFormat and uiTimeFormatter; H_MM_SS has a single-letter
     * 24-hour field, so both "9:30:00" and "21:30:00" fit it.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String EEEE_MMMM_D_YYYY = "EEEE, MMMM d, yyyy";
    public static final String DATE_FORMAT_TIME = "HH:mm:ss";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String H_MM_A = "h:mma";
    public static final String H_MM_SS = "H:mm:ss";
    public static final String YYYY_MM_DDTHH_MM_SS = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String TIME_FORMAT = "h:mm a";
    public static final String MM_DD_YYYY_H_MM_A = "MM-dd-yyyy h:mm a";
    public static final String SUBJECT_SHARE_RESERVATION = "Our Reservation";
    public static final String MEDIA_TYPE_TEXT_PLAIN = "text/plain";
    /**
     * Both carry a leading space so the caller can append them straight after a number, giving
     * e.g. "4 Guests".
     */
    public static final String GUEST = " Guest";
    public static final String GUESTS = " Guests";

    /**
     * Matched as a substring of both the error code and the error message in mappingErrorResponse;
     * the user sees RESERVATION_EXIST_MESSAGE instead of this text.
     */
    public static final String ERROR_DINE_OVERLAPPING = "Diner has overlapping reservations." +
            " Please try a different slot";
    /**
     * Compared case-insensitively with the error code; for this code and
     * FORM_VALIDATION_ERROR_CODE the server's own message is shown to the user.
     */
    public static final String ERROR_CODE_RESTAURANT_CLOSE = "atg.droplet.DropletException";

    public static final String CLOSED_DAY_FORMAT = "MM/dd/yyyy";
    public static final String FORM_VALIDATION_ERROR_CODE = "com.talrino.exceptions.TalrinoValidationException";
    public static final String SERVICE_OFF_MESSAGE = "Sorry, there's been a problem completing your request. Please try again later.";
    public static final String SERVICE_ERROR_MESSAGE = "Unable to proceed with your request at this moment.";
    public static final String RESERVATION_UNAVAILABLE_MESSAGE = "Reservations" +
            " are unavailable at your location.  Please find another location.";
    public static final String BUTTON_TEXT_OK = "OK";
    public static final String RESERVATION_EXIST_MESSAGE = "You already have a reservation within 2 hours of the requested time.";
    public static final String URL_ABOUT_US = "https://m.restaurant.example/about-us";

    public ReservationUtils() {
    }

    /**
     * Builds a plain multi-line text: a header with the restaurant name, the long date, the time
     * with the guest count, the street line, city/state/zip, the formatted phone, a blank line and
     * the about-us link. The day goes from yyyy-MM-dd to the "EEEE, MMMM d, yyyy" form and the
     * time from "h:mm a" to "h:mma", so "7:30 PM" becomes "7:30PM".
     */
    public static String getTextToShare(ReservationAdapterListModel reservationItem) {
        String sentDayReservation = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(reservationItem.getDayReservation(),
                DATE_FORMAT, EEEE_MMMM_D_YYYY, reservationItem.getRestaurantDetail());

        String sentTimeReservation = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(reservationItem.getTimeReservation(),
                TIME_FORMAT, H_MM_A, reservationItem.getRestaurantDetail());

        String sentNumberOfGuest =  reservationItem.getNumberOfGuests();
        String sentAddressRestaurant = reservationItem.getRestaurantName();
        String sentAddrLineOne = reservationItem.getAddrLineOne();
        // Joins the parts as "City, ST zip", with the zip passed through displayFormattedZipCode
        // first.
        String sentCityStateZipCode = reservationItem.getCity() +", "+
                reservationItem.getState() + " " +
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.displayFormattedZipCode(reservationItem.getZipCode());

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Reservation at Example Trattoria - ").append(sentAddressRestaurant);
        stringBuilder.append("\n").append(sentDayReservation);
        stringBuilder.append("\n").append(sentTimeReservation).append(" for ").append(sentNumberOfGuest).append(" people");
        stringBuilder.append("\n").append(sentAddrLineOne);
        stringBuilder.append("\n").append(sentCityStateZipCode);
        stringBuilder.append("\n").append(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.formatPhoneNumber(reservationItem.getPhoneNumberRestaurant()));
        // The parsed Uri is appended through its string form, so the text ends with the link
        // itself.
        stringBuilder.append("\n\n").append(Uri.parse(URL_ABOUT_US));

        return stringBuilder.toString();
    }

    /**
     * Splits a time string on "-" when it comes from the picker library and on ":" otherwise; e.g.
     * "18:30:00" gives ["18","30","00"]. Null or empty input, or input lacking the separator,
     * gives an empty array, so callers that index parts 0 to 2 must supply well-formed strings.
     * Both separators are plain characters when read as the regex that split expects.
     */
    public static String[] getTimeList(String date, boolean fromTimePickerLib) {
        String[] timeItems = new String[0];
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(date)) {
            String seperator = ":";
            if (fromTimePickerLib) {
                seperator = "-";
                if (date.contains(seperator)) {
                    timeItems = date.split(seperator);
                }
            } else if (date.contains(seperator)) {
                timeItems = date.split(seperator);
            }
        }
        return timeItems;
    }

    /**
     * Converts the time from H:mm:ss to "hh:mm a" and the day from yyyy-MM-dd to MM/dd/yyyy, lets
     * parsePickupDate combine them into one instant, and compares it with now in the restaurant's
     * zone.
     */
    public static boolean isAvailableToReserve(Context context, String timeReservation, String dayReservation, RestaurantDetail restaurantDetail) {
        timeReservation = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(timeReservation, H_MM_SS,
                "hh:mm a", restaurantDetail);
        String formattedDayReservation = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(dayReservation, DATE_FORMAT,
                CLOSED_DAY_FORMAT, restaurantDetail);

        // The empty check reads the original day string but the already converted time string; any
        // failed check gives false.
        if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(dayReservation)
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(timeReservation)
                || restaurantDetail == null) {
            return false;
        } else {
            Calendar calendar = instanceCalendarByTimeZone(restaurantDetail);

            Date now = calendar.getTime();

            Date date = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.parsePickupDate(
                    formattedDayReservation,
                    timeReservation,
                    restaurantDetail);

            if (now != null && date != null) {
                long dateTime = date.getTime();
                long nowTime = now.getTime();
                long difference = (dateTime - nowTime);

                // Only a strictly positive gap counts, so a reservation at exactly the current
                // millisecond is not available.
                if (difference > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Keeps the slots that fall from the day's opening time up to an adjusted closing time. Hours
     * are looked up for myCalendar's date, while the window is anchored to selectedDate. The
     * closing time is first changed by getUpdateRestaurantCloseTime using
     * timeExpectedReservationAvailability and the status for the type. Missing input gives an
     * empty list.
     */
    public static ArrayList<String> getAvailableTimeToReservation(String typeOfRestaurant,
                                                                  ArrayList<String> reservationTimeslots,
                                                                  String selectedDate, Calendar myCalendar,
                                                                  RestaurantDetail restaurantDetail,
                                                                  int timeExpectedReservationAvailability,
                                                                  String formatDate) {
        ArrayList<String> availableTime = new ArrayList<>();
        if (reservationTimeslots == null || reservationTimeslots.isEmpty()
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(selectedDate) || myCalendar == null
                || restaurantDetail == null) {
            return availableTime;
        }

        try {
            final WorkHour defaultWorkingTime = RestaurantHourUtil.getInstance().getWorkHourForSelectedDateWithDefault(
                    typeOfRestaurant,
                    myCalendar.getTime(),
                    restaurantDetail.getRestHourInfo(),
                    restaurantDetail.getSpecialHourInfo(),
                    restaurantDetail.getTimeZoneInUTC()
            );

            boolean reservationTimeStatus = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getReservationTimeStatus(typeOfRestaurant);

            String updateClosedTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getUpdateRestaurantCloseTime(defaultWorkingTime.getClose(),
                    timeExpectedReservationAvailability, reservationTimeStatus);
            String openTime = defaultWorkingTime.getOpen();

            // The caller's formatDate parses both selectedDate and every slot, so all of them must
            // share it; Locale.ENGLISH fixes month, weekday and AM/PM text. All three parsers run
            // in the restaurant's zone so the window and the slots are read alike.
            SimpleDateFormat parserSDF = new SimpleDateFormat(formatDate, Locale.ENGLISH);
            SimpleDateFormat parserSDFDate = new SimpleDateFormat(DATE_FORMAT);
            SimpleDateFormat parserSDFForD = new SimpleDateFormat(YYYY_MM_DDTHH_MM_SS);

            parserSDF.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            parserSDFDate.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            parserSDFForD.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

            Date closedTime;
            Date openedTime;

            // Normalises selectedDate to yyyy-MM-dd so it can be glued to "T" and an hour string
            // and parsed as one local date-time.
            selectedDate = parserSDFDate.format(parserSDF.parse(selectedDate));

            closedTime = parserSDFForD.parse(selectedDate + "T" + updateClosedTime);
            openedTime = parserSDFForD.parse(selectedDate + "T" + openTime);

            // A close before the open means the hours run past midnight, so the close moves one
            // day on; e.g. open 11:00 and close 01:00 gives a window ending at 01:00 the next day.
            if (closedTime.before(openedTime)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(closedTime);
                cal.add(Calendar.DATE, 1);
                closedTime = cal.getTime();
            }

            for (int i = 0; i < reservationTimeslots.size(); i++) {
                // Slots are compared as full instants against a window on selectedDate, so
                // formatDate must carry the date as well as the time.
                Date currentDate = parserSDF.parse(reservationTimeslots.get(i));

                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTime(closedTime);
                Calendar currentCalendarOpen = Calendar.getInstance();
                currentCalendarOpen.setTime(openedTime);
                // Moving the open back by one millisecond makes after() include a slot exactly at
                // opening time; before() still drops a slot exactly at the close. With open 11:00
                // and close 22:00, 11:00 is kept and 22:00 is dropped.
                currentCalendarOpen.add(Calendar.MILLISECOND, -1);
                if (currentDate.after(currentCalendarOpen.getTime()) && currentDate.before(currentCalendar.getTime())) {
                    availableTime.add(reservationTimeslots.get(i));
                }
            }
        } catch (Exception ex) {
            Log.e("ERROR", "a parse exception was thrown", ex);
        }
        return availableTime;
    }

    /**
     * Maps each "HH:mm:ss" slot to the "h:mma" display form, e.g. "18:30:00" to "6:30PM", giving
     * one output entry per input entry in the same order.
     */
    public static ArrayList<String> timeslotArrayTimeFormatter(ArrayList<String> timeslots, RestaurantDetail restaurantDetail) {
        ArrayList<String> time12hoursFormat = new ArrayList<>();
        for (int i = 0; i < timeslots.size(); i++) {
            String eachTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(timeslots.get(i), DATE_FORMAT_TIME,
                    H_MM_A, restaurantDetail);
            time12hoursFormat.add(eachTime);
        }
        return time12hoursFormat;
    }

    /**
     * Picks the slot nearest to currentDate and returns it as H:mm:ss in the restaurant's zone;
     * null currentDate gives "".
     */
    public static String getNearestDate(ArrayList<Date> timeSlotsArr, Date currentDate,
                                        RestaurantDetail restaurantDetail) {
        if (currentDate == null) {
            return "";
        }

        long currentDateInMilis = currentDate.getTime();
        long smallestDifference = -1;
        Date bestDate = null;
        for (Date time : timeSlotsArr) {
            long timeInMilis = time.getTime();
            long difference = currentDateInMilis - timeInMilis;
            // A slot after currentDate gets its distance plus one millisecond, so on an equal gap
            // the earlier slot wins. With now 12:00 and slots 11:45 and 12:15, the gaps are 900000
            // and 900001 ms and 11:45 is chosen.
            if (difference < 0) {
                difference = 0 - difference + 1;
            }

            difference = Math.abs(difference);

            // -1 marks "nothing chosen yet"; the strict comparison keeps the first of several
            // slots with the same gap.
            if (smallestDifference == -1 || difference < smallestDifference) {
                smallestDifference = difference;
                bestDate = time;
            }
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS(H_MM_SS);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        return simpleDateFormat.format(bestDate);
    }

    /**
     * Parses each string with the given pattern in the restaurant's zone. Unparseable entries are
     * logged and skipped, so the result can be shorter than the input and its indexes need not
     * line up with it.
     */
    public static ArrayList<Date> getDateFromDateString(String currentTimeFormat, ArrayList<String> timeSlotsArr,
                                                        RestaurantDetail restaurantDetail) {
        ArrayList<Date> dates = new ArrayList<>();
        for (int i = 0; i < timeSlotsArr.size(); i++) {
            SimpleDateFormat parserSDF = new SimpleDateFormat(currentTimeFormat, Locale.ENGLISH);
            parserSDF.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            try {
                dates.add(parserSDF.parse(timeSlotsArr.get(i)));
            } catch (ParseException ex) {
                Log.e("ERROR", "a parse exception was thrown", ex);
            }
        }
        return dates;
    }

    /**
     * Joins selectedDate with each slot as "yyyy-MM-dd HH:mm:ss", parses it in the restaurant's
     * zone and keeps the slots that are not yet past. selectedDate must therefore be in yyyy-MM-dd
     * form and the slots in HH:mm:ss form.
     */
    public static ArrayList<String> filterFutureTimes(ArrayList<String> timeSlotsArr,
                                                      String selectedDate,
                                                      RestaurantDetail restaurantDetail,
                                                      FragmentActivity activity) {
        ArrayList<String> futureTime = new ArrayList<>();

        Calendar currentCalendar = ReservationUtils.instanceCalendarByTimeZone(restaurantDetail);

        for (int i = 0; i < timeSlotsArr.size(); i++) {
            SimpleDateFormat parserSDF = new SimpleDateFormatterUS(YYYY_MM_DD_HH_MM_SS);
            parserSDF.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            try {
                Date convertedDate = parserSDF.parse(selectedDate + " " + timeSlotsArr.get(i));
                // keep a slot that started within the last 59 seconds
                convertedDate.setTime(convertedDate.getTime() + 59000L);
                // A slot is kept while slot + 59 s is not before now; with slot 18:30:00 it
                // survives until 18:30:59 and is dropped from 18:31:00 on.
                if (!convertedDate.before(currentCalendar.getTime()))
                    futureTime.add(timeSlotsArr.get(i));

            } catch (ParseException ex) {
                Log.e("ERROR", "a parse exception was thrown", ex);
            }
        }
        return futureTime;
    }

    /**
     * Only a JSON object with an "error" key goes on to detailed mapping, and the raw string is
     * passed on, not the parsed object. Any other body, and any exception while parsing, shows the
     * generic service-off dialog.
     */
    public static void errorHandlerReservationService(Context context, String errorResponse) {
        try {
            JSONObject responseError = new JSONObject(errorResponse);
            if (responseError.has("error")) {
                mappingErrorResponse(context, errorResponse);
            } else {
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
            }
        } catch (Exception ex) {
            //error unknown response body
            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
        }
    }

    private static void mappingErrorResponse(Context context, String errorResponse) {
        try {
            // Removes newlines and collapses whitespace runs to one space before the body is
            // converted to ErrorModel.
            errorResponse = errorResponse.replace("\n", "").replaceAll("\\s+", " ");
            ErrorModel errorStatus = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(errorResponse, ErrorModel.class);

            if (errorStatus == null || errorStatus.getError() == null) {
                com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
            } else {
                String code = errorStatus.getError().getCode();
                String message = errorStatus.getError().getMessage();

                // Order matters: the overlap text is checked first, then any "SERVER_ERROR"
                // substring in code or message, and only then the exact codes whose server message
                // may be shown.
                if (code.contains(ERROR_DINE_OVERLAPPING) || message.contains(ERROR_DINE_OVERLAPPING)) {
                    showErrorReservationMessage(context, RESERVATION_EXIST_MESSAGE);
                } else if (code.contains("SERVER_ERROR")
                        || message.contains("SERVER_ERROR")) {
                    showErrorReservationMessage(context, SERVICE_ERROR_MESSAGE);
                } else {
                    // Only these two codes show the server's own message; every other code shows
                    // SERVICE_OFF_MESSAGE.
                    if (ERROR_CODE_RESTAURANT_CLOSE.equalsIgnoreCase(code)
                            || FORM_VALIDATION_ERROR_CODE.equalsIgnoreCase(code)) {
                        message = errorStatus.getError().getMessage();
                    } else {
                        message = SERVICE_OFF_MESSAGE;
                    }
                    showErrorReservationMessage(context, message);
                }
            }
        } catch (JsonSyntaxException ex) {
            //error unknown response body
            Log.e("ERROR", "a json syntax exception was thrown", ex);
            com.talrino.mobile.olivegarden.utils.ui.CommonUtils.showServiceOffDialog(context);
        }
    }

    /**
     * Shows a one-button dialog with no title and an OK label; a null context shows nothing. Both
     * listeners only dismiss, so either button simply closes it.
     */
    public static void showErrorReservationMessage(Context context, String message) {
        if (context != null) {
            final TalrinoDialog dialogs = new TalrinoDialog(context);
            dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.dismiss();
                }
            });
            dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs.dismiss();
                }
            });
            dialogs.createDialog(null, message, BUTTON_TEXT_OK, null);
            dialogs.show();
        }
    }

    /**
     * Gives the latest time the picker may offer. The date text is parsed with "EEE, MMMM dd,
     * yyyy" in the restaurant's zone, falling back to myCalendar on failure. The returned calendar
     * starts at now and only its hour and minute change, so it keeps today's date.
     */
    public static Calendar getMaxTimePicker(int minimumExpectedReservationTime, String selectedDate,
                                            RestaurantDetail restaurantDetail, Calendar myCalendar,
                                            String typeOfReservation){
        Calendar selectedDateCalendar = instanceCalendarByTimeZone(restaurantDetail);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS("EEE, MMMM dd, yyyy");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        try {
            selectedDateCalendar.setTime(simpleDateFormat.parse(selectedDate));
        } catch (Exception ex) {
            Log.e("ERROR", "a parse exception was thrown", ex);
            selectedDateCalendar.setTime(myCalendar.getTime());
        }

        Calendar maximumTimeToReserve = instanceCalendarByTimeZone(restaurantDetail);
        String restaurantCloseHour = getRestaurantHourFromDay(selectedDateCalendar, false, restaurantDetail, typeOfReservation);
        // Close and open strings need at least "H:mm"; parse errors here are not caught and reach
        // the caller.
        String[] restaurantCloseTime = restaurantCloseHour.split(":");

        String restaurantOpenHour = getRestaurantHourFromDay(selectedDateCalendar, true, restaurantDetail, typeOfReservation);
        String[] restaurantOpenTime = restaurantOpenHour.split(":");

        int closeHour = Integer.parseInt(restaurantCloseTime[0]);
        int closeMinute = Integer.parseInt(restaurantCloseTime[1]);
        maximumTimeToReserve.set(Calendar.HOUR_OF_DAY, closeHour);
        maximumTimeToReserve.set(Calendar.MINUTE, closeMinute);

        // For every type except "L" the close is pushed later by minimumExpectedReservationTime
        // minutes; e.g. close 22:00 with 30 gives 22:30.
        if (!typeOfReservation.equalsIgnoreCase("L")) {
            maximumTimeToReserve.add(Calendar.MINUTE, minimumExpectedReservationTime);
        }

        // A close hour at or before the open hour, as with hours past midnight, caps the picker at
        // 23:45 and replaces any minutes added above; e.g. open 11 and close 1 gives 23:45.
        if (closeHour <= Integer.parseInt(restaurantOpenTime[0])) {
            maximumTimeToReserve.set(Calendar.HOUR_OF_DAY, 23);
            maximumTimeToReserve.set(Calendar.MINUTE, 45);
        }

        return maximumTimeToReserve;
    }

    /**
     * Gives the earliest time the picker may offer: on a future day the opening time, otherwise
     * the later of now rounded up to the quarter hour and the opening time.
     */
    public static Calendar getMinTimePicker(String selectedDate, RestaurantDetail restaurantDetail,
                                            Calendar myCalendar, String typeOfReservation, boolean fromTimePickerLib) {
        Calendar minimumTimeToReserve = instanceCalendarByTimeZone(restaurantDetail);
        // Rounds now up to the next quarter hour; e.g. :07 becomes :15, :15 becomes :30 and :52
        // becomes 60, which the default lenient Calendar turns into the next hour. Year, month and
        // day are read after this, so just before midnight they may already be the next day.
        minimumTimeToReserve.set(Calendar.MINUTE,
                getRoundUpMinute(minimumTimeToReserve.get(Calendar.MINUTE), 15));
        int currentYear = minimumTimeToReserve.get(Calendar.YEAR);
        int currentMonth = minimumTimeToReserve.get(Calendar.MONTH);
        int currentDay = minimumTimeToReserve.get(Calendar.DAY_OF_MONTH);

        Calendar selectedDateCalendar = instanceCalendarByTimeZone(restaurantDetail);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS("EEE, MMMM dd, yyyy");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));

        int currentHourRestaurant, currentMinuteRestaurant;

        try {
            // A missing date falls back to myCalendar instead of parsing.
            if(selectedDate == null || TextUtils.isEmpty(selectedDate)){
                selectedDateCalendar.setTime(myCalendar.getTime());
            }else{
                selectedDateCalendar.setTime(simpleDateFormat.parse(selectedDate));
            }

            String[] restaurantOpenTime;
            // From the picker library, the "opening" time is the rounded current time split into
            // HH:mm:ss parts; otherwise it is the working-hours open for that day.
            if(fromTimePickerLib){
                restaurantOpenTime = getDefaultCalendarTime(restaurantDetail, minimumTimeToReserve);
            }else{
                String restaurantOpeningHour = getRestaurantHourFromDay(selectedDateCalendar, true, restaurantDetail, typeOfReservation);
                restaurantOpenTime = restaurantOpeningHour.split(":");
            }
            // Fewer than two parts falls back to myCalendar's hour and minute.
            if(restaurantOpenTime.length > 1){
                currentHourRestaurant = Integer.parseInt(restaurantOpenTime[0]);
                currentMinuteRestaurant = Integer.parseInt(restaurantOpenTime[1]);
            }else{
                currentHourRestaurant = myCalendar.get(Calendar.HOUR_OF_DAY);
                currentMinuteRestaurant = myCalendar.get(Calendar.MINUTE);
            }
            selectedDateCalendar.set(Calendar.HOUR_OF_DAY, currentHourRestaurant);
            selectedDateCalendar.set(Calendar.MINUTE, currentMinuteRestaurant);
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
            selectedDateCalendar.setTime(myCalendar.getTime());
            currentHourRestaurant = myCalendar.get(Calendar.HOUR_OF_DAY);
            currentMinuteRestaurant = myCalendar.get(Calendar.MINUTE);
        }

        int selectedDateYear = selectedDateCalendar.get(Calendar.YEAR);
        int selectedDateMonth = selectedDateCalendar.get(Calendar.MONTH);
        int selectedDateDay = selectedDateCalendar.get(Calendar.DAY_OF_MONTH);

        // Compares year, then month, then day, so it is true only for a calendar day after today
        // in the restaurant's zone.
        boolean isFutureDay = (selectedDateYear > currentYear) ||
                (selectedDateYear == currentYear && selectedDateMonth >currentMonth) ||
                (selectedDateYear == currentYear && selectedDateMonth ==currentMonth && selectedDateDay > currentDay);

        // For today, e.g. now 10:07 rounds to 10:15 and an 11:00 opening lifts it to 11:00, while
        // 11:20 rounds to 11:30 and stays.
        if (isFutureDay) {
            minimumTimeToReserve = selectedDateCalendar;
        } else {
            if (minimumTimeToReserve.get(Calendar.HOUR_OF_DAY) < currentHourRestaurant) {
                minimumTimeToReserve.set(Calendar.HOUR_OF_DAY, currentHourRestaurant);
                minimumTimeToReserve.set(Calendar.MINUTE, currentMinuteRestaurant);
            } else if (minimumTimeToReserve.get(Calendar.HOUR_OF_DAY) == currentHourRestaurant && minimumTimeToReserve.get
                    (Calendar.MINUTE) < currentMinuteRestaurant) {
                minimumTimeToReserve.set(Calendar.MINUTE, currentMinuteRestaurant);
            }
        }
        return minimumTimeToReserve;
    }

    /**
     * Resolves the work hours for the calendar's date and type and returns its open string when
     * the flag is true, otherwise its close string.
     */
    private static String getRestaurantHourFromDay(Calendar selectedDateCalendar, boolean shouldGetOpenTimeCurrentDay,
                                                   RestaurantDetail restaurantDetail, String typeOfReservation) {
        WorkHour workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDateWithDefault(typeOfReservation,
                selectedDateCalendar.getTime(),
                restaurantDetail.getRestHourInfo(),
                restaurantDetail.getSpecialHourInfo(),
                restaurantDetail.getTimeZoneInUTC()
        );
        String restaurantCloseHour = workHour.getClose();
        String restaurantOpenHour = workHour.getOpen();
        return shouldGetOpenTimeCurrentDay ? restaurantOpenHour : restaurantCloseHour;
    }

    /**
     * Takes the two configured lunch times, or the five dinner times, and keeps those that
     * convertAndGetAvailableTime still accepts for now in the restaurant's zone.
     */
    public static ArrayList<String> filterSiteConfigDefaultTime(Context context, RestaurantDetail restaurantDetail,
                                                                boolean isLunchTimeTapped) {
        Calendar currentTime = instanceCalendarByTimeZone(restaurantDetail);
        SiteConfigModel siteConfigModelResponse =
                getReservationSiteConfig(context);

        String[] defaultInnerTimeList;
        if (isLunchTimeTapped) {
            defaultInnerTimeList = new String[]{siteConfigModelResponse.getLunchDefaultTime(),
                    siteConfigModelResponse.getLunchUnavailableDefaultTime()};
        } else {
            defaultInnerTimeList = new String[]{siteConfigModelResponse.getDineDefaultTime(),
                    siteConfigModelResponse.getDineDefaultTime2(),
                    siteConfigModelResponse.getDineDefaultTime3(),
                    siteConfigModelResponse.getDineDefaultTime4(),
                    siteConfigModelResponse.getDineDefaultTime5()};
        }
        return filterAvailableDefaultTime(defaultInnerTimeList, currentTime, restaurantDetail, isLunchTimeTapped);
    }

    /**
     * If any of the four default-time fields is empty, the whole config is replaced by the one
     * read from "siteConfig.json", not just the missing fields.
     */
    public static SiteConfigModel getReservationSiteConfig(Context context) {
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getSiteConfig(context);
        if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getDineDefaultTime())
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getLunchDefaultTime())
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getLunchUnavailableDefaultTime())
                || com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getReservationDefaultTime())) {
            siteConfigModel = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertStreamToJsonClass(context, "siteConfig.json",
                    SiteConfigModel.class);
        }
        return siteConfigModel;
    }

    /**
     * Entries that convertAndGetAvailableTime turns into empty strings are dropped; the rest keep
     * their order.
     */
    private static ArrayList<String> filterAvailableDefaultTime(String[] defaultTimeListFromMock,
                                                                Calendar currentTime,
                                                                RestaurantDetail restaurantDetail,
                                                                boolean isLunchTimeTapped) {
        ArrayList<String> defaultTimeAvailable = new ArrayList<>();
        for (String defaultTime : defaultTimeListFromMock) {
            String availableTime = convertAndGetAvailableTime(
                    defaultTime, currentTime,
                    restaurantDetail, isLunchTimeTapped);
            if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(availableTime)) {
                defaultTimeAvailable.add(availableTime);
            }
        }
        return defaultTimeAvailable;
    }

    /**
     * Returns the time unchanged or "". It is blanked when it is at or before now on today's date,
     * or, for dinner only, when it is at or after today's close for type "D". Close hours come
     * from getWorkHourForSelectedDate; a missing close gives "" and skips the close check. With
     * now 17:05 and close "22:00:00", "17:00:00" is blanked and "18:00:00" is kept.
     */
    public static String convertAndGetAvailableTime(String defaultTimeItem, Calendar currentTime,
                                                    RestaurantDetail restaurantDetail,
                                                    boolean isLunchTimeTapped) {
        Calendar currentTimeCalendar = getCalendarModify(defaultTimeItem, currentTime);
        String timeCloseRestaurant = getCloseRestaurant(currentTime, restaurantDetail, "D");

        boolean isRestaurantCloseCheck = !isLunchTimeTapped
                && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(timeCloseRestaurant)
                && isRestaurantClose(defaultTimeItem, timeCloseRestaurant, currentTime);

        boolean pastTimePhoneCompare = currentTimeCalendar.getTime().getTime() <= currentTime.getTime().getTime();
        defaultTimeItem = pastTimePhoneCompare || (!isLunchTimeTapped
                && isRestaurantCloseCheck) ? "" : defaultTimeItem;

        return defaultTimeItem;
    }

    /**
     * Copies the instant and zone of the given calendar and replaces hour, minute and second with
     * the "HH:mm:ss" parts, keeping the date and milliseconds. A string without three
     * colon-separated parts yields an empty or short array and fails on indexing.
     */
    public static Calendar getCalendarModify(String defaultTimeItem, Calendar mCalendarRestaurant) {
        Calendar currentTimeCalendar = Calendar.getInstance();
        currentTimeCalendar.setTimeZone(TimeZone.getTimeZone(mCalendarRestaurant.getTimeZone().getID()));
        currentTimeCalendar.setTime(mCalendarRestaurant.getTime());
        String[] defaultTimeArray = getTimeList(defaultTimeItem, false);
        int resultedHour24Format = Integer.parseInt(defaultTimeArray[0]);
        int resultedMin24Format = Integer.parseInt(defaultTimeArray[1]);
        int resultedSecond24Format = Integer.parseInt(defaultTimeArray[2]);
        currentTimeCalendar.set(Calendar.HOUR_OF_DAY, resultedHour24Format);
        currentTimeCalendar.set(Calendar.MINUTE, resultedMin24Format);
        currentTimeCalendar.set(Calendar.SECOND, resultedSecond24Format);
        return currentTimeCalendar;
    }

    /**
     * Close string for the date and type, or "" when no work hours are found.
     */
    public static String getCloseRestaurant(Calendar calendar, RestaurantDetail restaurantDetail, String timeTypeStatus) {
        WorkHour workHour = RestaurantHourUtil.getInstance().getWorkHourForSelectedDate(timeTypeStatus, calendar.getTime(),
                restaurantDetail.getRestHourInfo(),
                restaurantDetail.getSpecialHourInfo(),
                restaurantDetail.getTimeZoneInUTC());
        return workHour != null ? workHour.getClose() : "";
    }

    /**
     * True when the default time is at or after the close time on the same day, e.g. "22:00:00"
     * against a "22:00:00" close.
     */
    public static boolean isRestaurantClose(String defaultTime, String timeCloseRestaurant,
                                            Calendar currentTime) {
        Calendar currentTimeCalendar = getCalendarModify(defaultTime, currentTime);
        Calendar timeCloseRestaurantCalendar = getCalendarModify(timeCloseRestaurant, currentTime);
        return currentTimeCalendar.getTime().getTime() >= timeCloseRestaurantCalendar.getTime().getTime();
    }

    /**
     * Tells whether the restaurant is open now using today's weekly hours of type "OP". The open
     * test uses whole hours: the current hour must be at least the opening hour and below the
     * closing hour. Inside that range the minutes since the start of the opening hour must exceed
     * the opening minute. With open 11:30 and now 12:10 that is 10 + 60 = 70 > 30, so open; at
     * 11:20 it is 20, not above 30, so closed.
     */
    public static boolean checkStatusOpenRestaurant(RestaurantDetail restaurantInformationDetail) {
        if (restaurantInformationDetail == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone(restaurantInformationDetail.getTimeZoneInUTC()));
        List<WorkHour> weekOpeningTime = WeeklyHoursUtil.getInstance()
                .getWeeklyHours(restaurantInformationDetail.getWeeklyHours(), "OP");
        final int CONVERT_HOUR_TO_MINUTE = 60;

        int currentTimeHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentTimeMinute = calendar.get(Calendar.MINUTE);
        int currentTime = currentTimeMinute;

        String openTimeFromServer = weekOpeningTime.get(getCurrentDayNumber(restaurantInformationDetail)).getOpen();
        String closedTimeFromServer = weekOpeningTime.get(getCurrentDayNumber(restaurantInformationDetail)).getClose();

        String openingTimeFormatted = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(openTimeFromServer, H_MM_SS,
                "mm", restaurantInformationDetail);

        String openTimeHour = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(openTimeFromServer, H_MM_SS,
                "HH", restaurantInformationDetail);

        String closedTimeHour = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(closedTimeFromServer, H_MM_SS,
                "HH", restaurantInformationDetail);

        if (Integer.parseInt(openTimeHour) <= currentTimeHour &&
                currentTimeHour < Integer.parseInt(closedTimeHour)) {
            currentTime += (currentTimeHour - Integer.parseInt(openTimeHour)) * CONVERT_HOUR_TO_MINUTE;
            return Integer.parseInt(openingTimeFormatted) < currentTime;
        } else {
            return false;
        }
    }

    /**
     * Maps Calendar's Sunday 1 to Saturday 7 onto an index 0 to 6 with Sunday 0, taken in the
     * restaurant's zone. When Calendar's day number exceeds the length of the weekly hours list, 7
     * is returned instead.
     */
    public static int getCurrentDayNumber(RestaurantDetail restDetails) {
        Calendar myCalendar = instanceCalendarByTimeZone(restDetails);

        final int SUNDAY = 0;
        final int MONDAY = 1;
        final int TUESDAY = 2;
        final int WEDNESDAY = 3;
        final int THURSDAY = 4;
        final int FRIDAY = 5;
        final int SATURDAY = 6;
        final int OUT_OF_DAY = 7;

        int dayOfWeek = myCalendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek > restDetails.getWeeklyHours().size()) {
            return OUT_OF_DAY;
        }
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return MONDAY;
            case Calendar.TUESDAY:
                return TUESDAY;
            case Calendar.WEDNESDAY:
                return WEDNESDAY;
            case Calendar.THURSDAY:
                return THURSDAY;
            case Calendar.FRIDAY:
                return FRIDAY;
            case Calendar.SATURDAY:
                return SATURDAY;
            default:
                return SUNDAY;
        }
    }

    /**
     * Formats the calendar's instant in the restaurant's zone as HH:mm:ss when isReturnTime is
     * true, otherwise as yyyy-MM-dd; a null Boolean fails on unboxing.
     */
    public static String getTimeFormatted(Boolean isReturnTime, Calendar mCalendar,
                                          RestaurantDetail restaurantDetail) {
        String format = isReturnTime ? DATE_FORMAT_TIME : DATE_FORMAT;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormatterUS(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        return simpleDateFormat.format(mCalendar.getTime());
    }

    /**
     * E.g. 14:45 in the restaurant's zone gives ["14","45","00"].
     */
    public static String[] getDefaultCalendarTime(RestaurantDetail restaurantDetail, Calendar mCalendar) {
        return getTimeList(getTimeFormatted(true, mCalendar, restaurantDetail), false);
    }

    /**
     * "1", "0" and negative counts give " Guest", counts above 1 give " Guests", and empty or
     * non-numeric text gives "".
     */
    public static String getGuestStringByCountOfGuest(String siteConfigNumberOfReservedGuest) {
        String guestStr = "";
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigNumberOfReservedGuest)) {
            try {
                int valueNumberOfGuest = Integer.parseInt(siteConfigNumberOfReservedGuest);
                guestStr = valueNumberOfGuest > 1 ? GUESTS : GUEST;
            } catch (NumberFormatException e) {
                //not a number, leave empty
            }
        }
        return guestStr;
    }

    /**
     * Picks a window of validTimeslotsNumber slots around currentTime, expecting slots sorted
     * ascending. Slots not after currentTime are all collected. At the first later slot the number
     * of later slots to take is fixed once, then taking stops. Lists shorter than the window are
     * returned as the same list.
     */
    public static ArrayList<String> getQualifyTimeSlots(String format, String currentTime,
                                                        ArrayList<String> timeslotsFromResponse,
                                                        int validTimeslotsNumber) {
        final int DIVIDE_BY_2 = 2;
        int newItemCount = 0;
        boolean needCalculateItemCount = true;
        int returnTimeSLotCount = validTimeslotsNumber / DIVIDE_BY_2;
        ArrayList<String> returnTimeslotArray = new ArrayList<>();

        if (timeslotsFromResponse.size() < validTimeslotsNumber) {
            return timeslotsFromResponse;
        }
        try {
            Date currentTime1 = new SimpleDateFormat(format).parse(currentTime);
            for (int index = 0; index < timeslotsFromResponse.size(); index++) {
                String eachTimeSlot = timeslotsFromResponse.get(index);
                Date convertedTimeSlot = new SimpleDateFormat(format).parse(eachTimeSlot);

                if (convertedTimeSlot.compareTo(currentTime1) > 0) {

                    if (needCalculateItemCount) {

                        // With enough earlier slots, half the window is taken from later slots;
                        // otherwise the later slots fill the window. With window 5 and four
                        // earlier slots, 5/2 = 2 later slots are taken, giving 6, and the tail
                        // below trims to 5. With only one earlier slot, 4 later slots are taken.
                        if (returnTimeslotArray.size() >= (validTimeslotsNumber - returnTimeSLotCount)) {
                            newItemCount = returnTimeSLotCount;
                        } else {
                            newItemCount = validTimeslotsNumber - returnTimeslotArray.size();
                        }
                        needCalculateItemCount = false;
                    }

                    if (newItemCount != 0) {
                        returnTimeslotArray.add(eachTimeSlot);
                        newItemCount--;
                    } else {
                        break;
                    }
                } else {
                    returnTimeslotArray.add(eachTimeSlot);
                }
            }

            // Keeps the last validTimeslotsNumber entries, so the oldest earlier slots are the
            // ones dropped.
            if (returnTimeslotArray.size() > validTimeslotsNumber) {
                ArrayList<String> finalArray = new ArrayList<>();
                finalArray.addAll(returnTimeslotArray.subList(returnTimeslotArray.size() - validTimeslotsNumber,
                        returnTimeslotArray.size()));
                return finalArray;
            } else {
                return returnTimeslotArray;
            }
        } catch (ParseException e) {
            LOG.e("ERROR", "an ParseException was thrown", e);
        }
        return returnTimeslotArray;
    }

    /**
     * Reparses each string from currentFormat and reformats it into desiredFormat, e.g. a full
     * date-time into a time only; failed entries are logged and left out.
     */
    public static ArrayList<String> extractTimeFromDateTimeArray(String currentFormat, ArrayList<String> dateTimes, String desiredFormat) {
        ArrayList<String> times = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormatterUS(currentFormat);
        SimpleDateFormat desiredSDF = new SimpleDateFormatterUS(desiredFormat);

        for (int i = 0; i < dateTimes.size(); i++) {
            String dateTime = dateTimes.get(i);
            try {
                Date date = sdf.parse(dateTime);
                String extractedDate = desiredSDF.format(date);
                times.add(extractedDate);
            } catch (ParseException e) {
                LOG.e("ERROR", "an ParseException was thrown", e);
            }
        }

        return times;
    }

    /**
     * Steps forward a day at a time until the date, written as MM/dd/yyyy in the restaurant's
     * zone, contains none of the trimmed closed-day strings, then returns it. A null closed-day
     * list returns the input unchanged.
     */
    public static Date getValidRSelectedDate(RestaurantDetail rd, Date selectedDate) {
        if (rd.getClosedDays() == null) return selectedDate;
        List<String> closedDays = rd.getClosedDays();
        SimpleDateFormatterUS sdF = new SimpleDateFormatterUS(CLOSED_DAY_FORMAT);
        sdF.setTimeZone(TimeZone.getTimeZone(rd.getTimeZoneInUTC()));
        String convertedDate = sdF.format(selectedDate);
        boolean isValidSelectedDate = true;
        for (String closedDay : closedDays) {
            if (convertedDate.contains(closedDay.trim())) {
                isValidSelectedDate = false;
                break;
            }
        }

        if (!isValidSelectedDate) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return getValidRSelectedDate(rd, calendar.getTime());
        } else {
            return selectedDate;
        }
    }

    /**
     * Keeps the slots strictly later than the current minute, comparing both as values of the same
     * pattern; unparseable slots are skipped.
     */
    public static ArrayList<String> getFutureTimeToReserve(Context context, String format,
                                                           ArrayList<String> timeSlot,
                                                           RestaurantDetail restaurantDetail) {
        Date currentDate = getTime(context, format, restaurantDetail);
        ArrayList<String> newTimeArr = new ArrayList<>();
        for (int i = 0; i < timeSlot.size(); i++) {

            String eachTimeSlot = timeSlot.get(i);

            SimpleDateFormat currentSDF = new SimpleDateFormat(format);
            Date convertedTimeSlot = null;
            try {
                convertedTimeSlot = currentSDF.parse(eachTimeSlot);
            } catch (ParseException e) {
                LOG.e("ERROR", "an ParseException was thrown", e);
            }
            if (convertedTimeSlot != null && convertedTimeSlot.compareTo(currentDate) > 0) {
                newTimeArr.add(eachTimeSlot);
            }
        }
        return newTimeArr;
    }

    /**
     * Writes now, with seconds zeroed, in the restaurant's zone using the pattern, then parses it
     * back in the default zone like the slots. Both sides therefore compare as restaurant
     * wall-clock values; with "HH:mm" a restaurant time of 18:30 keeps "19:00" and drops "18:30".
     * If parsing fails, the raw current instant is returned.
     */
    private static Date getTime(Context context, String currentTimeFormat, RestaurantDetail restaurantDetail) {
        SimpleDateFormat currentSDF = new SimpleDateFormat(currentTimeFormat);
        SimpleDateFormat sdf = new SimpleDateFormat(currentTimeFormat);
        sdf.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        Calendar currentCalendar = instanceCalendarByTimeZone(restaurantDetail);

        currentCalendar.set(Calendar.SECOND, 0);
        Date currentDate = new Date();
        String currentTimeString = sdf.format(currentCalendar.getTime());

        try {
            currentDate = currentSDF.parse(currentTimeString);
        } catch (ParseException e) {
            LOG.e("ERROR", "an ParseException was thrown", e);
        }

        return currentDate;
    }

    /**
     * Copies selectedDate's instant into a restaurant-zone calendar and sets hour and minute to
     * that day's close. Unlike getMaxTimePicker it keeps the selected date and adds no minutes and
     * no 23:45 cap.
     */
    public static Calendar getMaxTimeToReserve(RestaurantDetail restaurantDetail, Calendar selectedDate, String typeOfReservation) {
        Calendar calendar = instanceCalendarByTimeZone(restaurantDetail);
        calendar.setTime(selectedDate.getTime());
        String closingHours = getRestaurantHourFromDay(calendar, false, restaurantDetail, typeOfReservation);
        int closingHour = Integer.parseInt(closingHours.split(":")[0]);
        int closingMinute = Integer.parseInt(closingHours.split(":")[1]);
        calendar.set(Calendar.HOUR_OF_DAY, closingHour);
        calendar.set(Calendar.MINUTE, closingMinute);
        return calendar;
    }

    /**
     * Falls back to the device's default zone when the detail or its zone is null;
     * TimeZone.getTimeZone gives GMT for an unknown ID.
     */
    public static Calendar instanceCalendarByTimeZone(RestaurantDetail restaurantDetail) {
        Calendar currentCalendar = Calendar.getInstance();

        if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
            String timeZoneString = restaurantDetail.getTimeZoneInUTC();
            currentCalendar.setTimeZone(TimeZone.getTimeZone(timeZoneString));
        }

        return currentCalendar;
    }

    /**
     * Sends the share text as a text/plain ACTION_SEND intent started from getActivity().
     */
    public static void shareInfoButtonClicked(ReservationAdapterListModel reservationItem) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getTextToShare(reservationItem));
        intent.setType(MEDIA_TYPE_TEXT_PLAIN);
        getActivity().startActivity(intent);
    }

    /**
     * Shows the "reservations unavailable" message with an OK button that only dismisses.
     */
    public static void notAvailableReservationDialog() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog("", RESERVATION_UNAVAILABLE_MESSAGE, "OK", null);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * True only for "D" and "OP"; a null argument throws, as a switch on a null String does.
     */
    public static boolean getReservationTimeStatus(String timeTypeStatus) {
        switch(timeTypeStatus) {
            case "D":
            case "OP":
                return true;

            default:
                return false;
        }
    }

    /**
     * Adds enough minutes to reach the next multiple of the step, and a value already on a
     * multiple moves a full step: 7 with 15 gives 15, 30 gives 45 and 52 gives 60. A step of 0
     * returns 0.
     */
    public static int getRoundUpMinute(int currentMinute, int NUMBER_MINUTE_PER_ROUND){
        return NUMBER_MINUTE_PER_ROUND != 0 ? (NUMBER_MINUTE_PER_ROUND - (currentMinute % NUMBER_MINUTE_PER_ROUND)) + currentMinute : 0;
    }
}
