/*
 * Builds the "hh:mm AM/PM" pickup time lists, filters them, and moves the stored pickup time out
 * of blocked capacity slots. Times are compared as integers made from the digits of their 24-hour
 * form, so "13:30" becomes 1330. Those integers are checked against the opening and closing hours,
 * a minimum time and the unavailable slot ranges. A capacity response is parsed into slots sorted
 * in ascending order, and the stored time is stepped forward by the configured interval past each
 * slot. If that step wraps to an earlier time, the stored date moves one day ahead. The minute
 * step comes from site settings and falls back to 10.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.model.CapacitySlotResponse;
import com.talrino.mobile.olivegarden.network.model.CapacitySlots;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PickupTimeUtil {

    public static final String AM = "AM";
    public static final String PM = "PM";
    private static final String TIME_FORMAT = "hh:mm a";
    /**
     * Default minute step, used when site settings are missing or give an interval of zero.
     */
    private static final int TIME_PICKER_INTERVAL = 10;


    /**
     * Generate the raw pick up time slot separated by period
     * hh:mm PERIOD
     * e.g 12:00 AM, 12:10 AM, 01:00 PM, 01:20 PM
     *
     * @param context
     * @return
     */
    public static List<String> getPickupTimeList(Context context) {

        // AM slots come before PM slots, and each period starts at hour 12, so the combined list
        // is in clock order: 12:00 AM through 11:50 PM with a 10-minute step, which is 144
        // entries.
        List<String> pickupTimeSlot = getPickupTimeList(context, AM);
        pickupTimeSlot.addAll(getPickupTimeList(context, PM));

        return pickupTimeSlot;
    }

    /**
     * Generate the raw pick up time slot separated by period
     * hh:mm PERIOD
     * e.g 12:00 AM, 12:10 AM, 01:00 PM, 01:20 PM
     *
     * @param context
     * @param period  - AM or PM
     * @return
     */
    public static List<String> getPickupTimeList(Context context, String period) {
        List<String> hours = getHours();
        List<String> minutes = getMinutes(context);

        List<String> pickupTimeSlot = new ArrayList<>();

        // Hours form the outer loop so minutes ascend within each hour; a 10-minute step gives 12
        // × 6 = 72 entries per period.
        for (String hour : hours) {
            for (String minute : minutes) {
                pickupTimeSlot.add(hour + ":" + minute + " " + period);

            }
        }

        return pickupTimeSlot;
    }

    /**
     * Get both AM and PM period that available for selected date
     *
     * @param rawPickupTimeSlots
     * @return
     */
    public static List<String> getPeriods(List<String> rawPickupTimeSlots) {
        List<String> periods = new ArrayList<>();

        // The result holds at most two entries, in the order each period first appears in the
        // input.
        for (int i = 0; i < rawPickupTimeSlots.size(); i++) {
            String currentSelectedItem = rawPickupTimeSlots.get(i);

            // This is a substring test on the whole slot string, not a check of a separate period
            // field.
            if (currentSelectedItem.contains(AM) && !periods.contains(AM)) {
                periods.add(AM);
            }

            if (currentSelectedItem.contains(PM) && !periods.contains(PM)) {
                periods.add(PM);
            }
        }

        return periods;
    }

    public static String generatePickupTime(String hour, String minutes, String period) {
        return hour + ":" + minutes + " " + period;
    }

    public static List<String> getMinutes(Context context) {
        List<String> minutes = new ArrayList<>();

        // The step comes from site settings; an interval of 15 gives "00", "15", "30", "45", and
        // any interval of 60 or more gives only "00".
        int gapBetweenTime = getTogoInterval(context);

        for (int i = 0; i < 60; i += gapBetweenTime) {
            minutes.add(String.format("%02d", i));
        }
        return minutes;
    }

    /**
     * Get hard coded hours, added with zeros if single digit
     *
     * @return
     */
    public static List<String> getHours() {
        List<String> hours = new ArrayList<>();

        for (int i = 0; i < 12; i++) {

            // Index 0 is written as "12", so the list reads 12, 01 … 11, which is the order the
            // clock shows within one period.
            if (i == 0) {
                //Hour zero is shown as 12
                hours.add(String.format("%02d", 12));

            } else {
                hours.add(String.format("%02d", i));
            }
        }

        return hours;
    }


    /**
     * Retrieved available time for every date based on open / close hours
     *
     * @param rawPickupTimeSlotList
     * @return
     */
    public static List<String> getPickupTimeAvailable(List<String> rawPickupTimeSlotList, String pickUpdate, RestaurantDetail restaurantDetail, String minimumTime) {

        // Opening and closing hours become HHMM integers taken from the first five characters of
        // the hours for the pickup date, for example "22:00" becomes 2200.
        int openHoursInt = getOpenCloseTimeInt("open", restaurantDetail, pickUpdate);
        int closeHoursInt = getOpenCloseTimeInt("close", restaurantDetail, pickUpdate);
        List<String> rawPickupTimeAvailable = new ArrayList<>();
        int minimumTimeinInteger = 0;

        boolean isUpdatedTime;

        // With no minimum the bound stays 0, which every slot passes.
        if (!CommonUtils.isEmptyTextOrNull(minimumTime)) {
            minimumTimeinInteger = getPickupTimeInt(minimumTime);
        }

        for (String pickupTime : rawPickupTimeSlotList) {
            int pickupTimeInt = getPickupTimeInt(pickupTime);
            // All bounds are inclusive. With open 1100, close 2200 and minimum 1345, a slot
            // converting to 1340 is dropped, while slots at 1350 and at exactly 2200 are kept.
            isUpdatedTime = pickupTimeInt >= minimumTimeinInteger;

            if (isUpdatedTime && pickupTimeInt >= openHoursInt) {
                if (pickupTimeInt <= closeHoursInt) {
                    rawPickupTimeAvailable.add(pickupTime);
                }
            }

        }

        return rawPickupTimeAvailable;
    }

    /**
     * Remove item that way between capacity manager start and end time
     *
     * @param rawPickupTimeAvailableList
     * @return
     */
    public static List<String> removePickupTimeUnAvailable(List<String> rawPickupTimeAvailableList, List<AvailableSlotsItem> unavailableSlots) {
        List<String> availablePickupTime = new ArrayList<>();

        // Both branches return a new list, so the caller's list is never changed; a null or empty
        // slot list keeps every time.
        if (unavailableSlots != null && !unavailableSlots.isEmpty()) {
            for (String rawString : rawPickupTimeAvailableList) {
                boolean isOnScheduledTime = isBetweenUnavailableSlots(rawString, unavailableSlots);

                if (!isOnScheduledTime) {
                    availablePickupTime.add(rawString);
                }
            }

        } else {
            /**
             * copy available to-go time
             */
            availablePickupTime.addAll(rawPickupTimeAvailableList);
        }


        return availablePickupTime;
    }


    /**
     * Helper function to check for unavailable pick up time
     *
     * @param rawPickupTime
     * @param unavailableSlots
     * @return
     */
    private static boolean isBetweenUnavailableSlots(String rawPickupTime, List<AvailableSlotsItem> unavailableSlots) {
        // The pickup time is converted once, but each slot's start and end are converted on every
        // pass; the loop stops at the first slot that contains the time.
        int rawPickupTimeInt = getPickupTimeInt(rawPickupTime);
        boolean isBetweenTime = false;

        for (AvailableSlotsItem unavailableSlot : unavailableSlots) {
            String startTime = unavailableSlot.getStartTime();
            String endTime = unavailableSlot.getEndTime();

            isBetweenTime = isPickupTimeBetweenUnavailableTime(rawPickupTimeInt, getPickupTimeInt(startTime), getPickupTimeInt(endTime));

            if (isBetweenTime) {
                break;
            }
        }

        return isBetweenTime;

    }


    /**
     * Get the pick up integer based on user selection time
     *
     * @param rawSelectedTime
     * @return
     */
    public static int getPickupTimeInt(String rawSelectedTime) {
        // Null or empty input yields 0, which sorts before any real time of day.
        int rawSelectedTimeInt = 0;
        if (!CommonUtils.isEmptyTextOrNull(rawSelectedTime)) {
            // Spacing is normalised first, so "01:30PM" and "01:30 PM" both reach the converter as
            // "01:30 PM".
            String selectedTime = getSelectedTimeFromRaw(rawSelectedTime);

            String time24HrsFormat = CalenderUtils.get_24HrsFormat(selectedTime);

            if (time24HrsFormat != null) {
                // Every non-digit is removed, so a 24-hour "13:30" becomes 1330; hours outweigh
                // minutes, so integer order matches time order within one day. A null conversion
                // leaves the result at 0.
                rawSelectedTimeInt = Integer.valueOf(time24HrsFormat.replaceAll("[^0-9]", ""));
            }

        }
        return rawSelectedTimeInt;

    }

    /**
     * Get the pick up integer based on user selection time
     *
     * @param rawSelectedTime
     * @return
     */
    public static int getPickupTimeIntFrom24hrFormat(String rawSelectedTime) {
        // The input must already be in 24-hour form with at least five characters; "14:05:00"
        // gives "14:05" and then 1405, and a shorter string throws.
        String time = rawSelectedTime.substring(0, 5);
        int hurlyRate = Integer.valueOf(time.replaceAll("[^0-9]", ""));
        return hurlyRate;

    }

    public static long getPickupTimeInMillis(String rawSelectedTime, String pickupdate, RestaurantDetail restaurantDetail) {
        // The time is normalised to "hh:mm PERIOD" and then combined with the pickup date into
        // epoch milliseconds in the restaurant's time context.
        String selectedTime = getSelectedTimeFromRaw(rawSelectedTime);
        return DateUtils.convertOrderToGoPickupDate(pickupdate, selectedTime, restaurantDetail).getTime();
    }

    /**
     * preferredTime is the key read from the hours map, "open" or "close"; the result is an HHMM
     * integer for the calendar built from PickUpdate.
     */
    public static int getOpenCloseTimeInt(String preferredTime, RestaurantDetail restaurantDetail, String PickUpdate) {
        int hourslyRate = 0;
        Calendar calndar = getSelectedCalendar(restaurantDetail, PickUpdate);
        Context activity = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getActivity();
        // Order type preference 3 selects the "P" hours; any other value, or no current activity,
        // selects the "OTG" hours.
        int orderType = activity != null && PreferenceManager.ORDER_TYPE.getIntegerValue(activity) == 3 ? 2 : 1;
        Map map = CommonUtils.getOpenAndCloseHours(orderType == 2 ? "P" : "OTG", calndar, restaurantDetail);
        // Only the first five characters are used, so an "hh:mm" prefix such as "09:30" gives 930.
        String time = ((String) map.get(preferredTime)).substring(0, 5);
        hourslyRate = Integer.valueOf(time.replaceAll("[^0-9]", ""));
        return hourslyRate;
    }

    /**
     * Generate the proper time format
     *
     * @param rawSelectedTime hhmmPERIOD, for example, 1200PM
     * @return hh:mm PERIOD, for example 12:00 PM
     */
    public static String getSelectedTimeFromRaw(String rawSelectedTime) {
        // Spaces are removed and one space is put back before the last two characters, so
        // "01:30PM" and "01:30 PM" both give "01:30 PM"; input shorter than two characters throws.
        String selectedTimeWithoutSpace = rawSelectedTime.replaceAll(" ", "");
        StringBuilder selectedTimeWithSpace = new StringBuilder(selectedTimeWithoutSpace);
        return selectedTimeWithSpace.insert(selectedTimeWithoutSpace.length() - 2, " ").toString();
    }

    /**
     * Get a calendar with timezone
     *
     * @param restaurantDetail
     * @return
     */
    private static Calendar getSelectedCalendar(RestaurantDetail restaurantDetail, String pickupdate) {
        // The calendar starts at the current moment in the restaurant's zone; if the date fails to
        // parse, that moment is kept and the error is logged.
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        try {
            // The pickup date must be MM/dd/yyyy and is parsed in the restaurant's UTC zone, so
            // the calendar lands on that date's midnight there.
            DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
            Date dateObj = formatter.parse(pickupdate);
            calendar.setTime(dateObj);
        } catch (ParseException parseException) {
            LOG.e("GetCalendar", "Error: ", parseException);
        }

        return calendar;
    }

    /**
     * Checked if pick up time is between capacity manager start and end time
     *
     * @param pickUpTimeString
     * @param capacityManagerStartTime
     * @param capacityManagerEndTime
     * @return
     */
    public static boolean isPickupTimeBetweenUnavailableTime(String pickUpTimeString, String capacityManagerStartTime, String capacityManagerEndTime) {

        // All three strings go through getPickupTimeInt, so empty strings count as 0, and both
        // ends of the range are inclusive.
        int pickupTime = getPickupTimeInt(pickUpTimeString);
        int capacityManagerStart = getPickupTimeInt(capacityManagerStartTime);
        int capacityManagerEnd = getPickupTimeInt(capacityManagerEndTime);

        return pickupTime >= capacityManagerStart && pickupTime <= capacityManagerEnd;
    }

    public static boolean isNewTimeEarlier(String pickupTimeSelected, String nextAvailablePickupTime) {
        int selectedTime = getPickupTimeInt(pickupTimeSelected);
        int newPostAvailableTime = getPickupTimeInt(nextAvailablePickupTime);

        // A strict comparison; for example 11:50 PM (2350) pushed to 12:00 AM (0) counts as
        // earlier, which is how a wrap past midnight is detected.
        return newPostAvailableTime < selectedTime;
    }

    public static boolean isNewTimeEarliest(String minimumPickupTime, String pickupTimeSelected, String nextAvailablePickupTime) {
        boolean isEarly = false;
        try {
            // Parses "hh:mm a" in the US locale and compares actual times of day; if any string
            // fails to parse, the error is logged and false is returned.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
            Date dateOld = simpleDateFormat.parse(pickupTimeSelected);
            Date date = simpleDateFormat.parse(nextAvailablePickupTime);
            Date minimumTime = simpleDateFormat.parse(minimumPickupTime);
            // True when the new time is before either the selected time or the minimum time.
            isEarly = date.compareTo(dateOld) < 0 || date.compareTo(minimumTime) < 0;
        } catch (Exception exception) {
            Log.e("PickupTimeUtil", "Unable to parse time format = " + exception.getMessage());
        }
        return isEarly;
    }

    public static Calendar getCalendar(Context context, RestaurantDetail restaurantDetail) {
        // Joins the stored pickup date and time into one instant and presents it in a calendar set
        // to the restaurant's zone.
        Date date = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK.getStringValue(context), PreferenceManager.TIME_PICK.getStringValue(context), restaurantDetail);
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        calendar.setTimeInMillis(date.getTime());
        return calendar;
    }

    /**
     * Only the time of day is formatted, so the result wraps: with a 10-minute interval "11:55 PM"
     * becomes "12:05 AM". Unparsable input returns null.
     */
    public static String getTimePlusInterval(Context context, String mytime) {
        int interval_minutes = getTogoInterval(context);
        SimpleDateFormat dateformat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        Date date = null;
        try {
            date = dateformat.parse(mytime);
        } catch (Exception e) {
            LOG.e("getTimePlusInterval", "Error: ", e);
        }
        if (date != null) {
            // Minutes are converted to milliseconds in int arithmetic before being added to the
            // parsed time.
            long duration = date.getTime() + interval_minutes * 60 * 1000;
            date.setTime(duration);
            return dateformat.format(date);
        }

        return null;
    }

    public static String getEndTimePlusInterval(Context context, String mytime) {
        // One minute less than the interval gives the last minute inside a slot, so with a
        // 10-minute interval "01:00 PM" gives "01:09 PM".
        int interval_minutes = getTogoInterval(context) - 1;
        SimpleDateFormat dateformat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        Date date = null;
        try {
            date = dateformat.parse(mytime);
        } catch (Exception e) {
            LOG.e("getTimePlusInterval", "Error: ", e);
        }
        if (date != null) {
            long duration = date.getTime() + interval_minutes * 60 * 1000;
            date.setTime(duration);
            return dateformat.format(date);
        }

        return null;
    }

    public static String getTimeMinusInterval(Context context, String mytime) {
        int interval_minutes = getTogoInterval(context);
        SimpleDateFormat date_format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        Date date = null;
        try {
            date = date_format.parse(mytime);
        } catch (Exception e) {
            LOG.e("getTimeMinusInterval", "Error: ", e);
        }
        if (date != null) {
            // Subtracting wraps backward as well, so "12:05 AM" minus 10 minutes gives "11:55 PM".
            long duration = date.getTime() - interval_minutes * 60 * 1000;
            date.setTime(duration);
            return date_format.format(date);
        }
        return null;
    }

    public static int getTogoInterval(Context context) {
        int intverVal = TIME_PICKER_INTERVAL;

        // Site settings are parsed from their stored JSON on every call; if parsing yields no
        // object, or the interval is 0, the default stays.
        SiteConfigModel siteSettings = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(context), SiteConfigModel.class);
        if (siteSettings != null && siteSettings.getTogoTimeInterval() != 0) {
            intverVal = siteSettings.getTogoTimeInterval();
        }

        return intverVal;
    }

    public static boolean isPickupTimeAvailable(Context context, List<AvailableSlotsItem> unavailableSlots) {
        boolean available = true;

        // No context, or no slots, means nothing can block the time, so it counts as available.
        if (context == null || unavailableSlots == null || unavailableSlots.isEmpty()) {
            return true;
        }
        // The time checked is the one saved in preferences, not a value passed in.
        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(context);
        for (AvailableSlotsItem item : unavailableSlots) {
            String capacityManagerStartTime = item.getStartTime();
            String capacityManagerEndTime = item.getEndTime();
            boolean unavailableTime = PickupTimeUtil.isPickupTimeBetweenUnavailableTime(pickupTime, capacityManagerStartTime, capacityManagerEndTime);
            if (unavailableTime) {
                available = false;
                break;
            }
        }
        return available;

    }

    public static boolean isPickupTimeAvailable(Context context, List<AvailableSlotsItem> unavailableSlots, String pickupTime) {
        boolean available = true;

        // Same check as the overload above, but for a given time; an empty time also counts as
        // available.
        if (context == null || unavailableSlots == null || unavailableSlots.isEmpty() || CommonUtils.isEmptyTextOrNull(pickupTime)) {
            return true;
        }
        for (AvailableSlotsItem item : unavailableSlots) {
            String capacityManagerStartTime = item.getStartTime();
            String capacityManagerEndTime = item.getEndTime();
            boolean unavailableTime = PickupTimeUtil.isPickupTimeBetweenUnavailableTime(pickupTime, capacityManagerStartTime, capacityManagerEndTime);
            if (unavailableTime) {
                available = false;
                break;
            }
        }
        return available;

    }

    public static void updatePickupTimeCapMan(Context context, List<AvailableSlotsItem> unavailableSlots) {
        if (context == null || unavailableSlots == null || unavailableSlots.isEmpty()) {
            return;
        }
        // The old time is read before it is overwritten, so it can be compared with the new time
        // afterward.
        String oldTime = PreferenceManager.TIME_PICK.getStringValue(context);
        String nextAvailablePickupTime =
                getNextPickupTime(context, PreferenceManager.TIME_PICK.getStringValue(context), unavailableSlots);
        PreferenceManager.TIME_PICK.setStringValue(context, nextAvailablePickupTime);
        // If moving past the slots wrapped the time around midnight, the stored date moves forward
        // one day to match.
        if (isNewTimeEarlier(oldTime, nextAvailablePickupTime)) {
            updateToNextDate(context);
        }
    }

    public static void updateToNextDate(Context context) {
        // The stored pickup date is replaced with the date that getNextDate returns for it.
        String nextPickupDate = CalenderUtils.getNextDate(PreferenceManager.DATE_PICK.getStringValue(context));
        PreferenceManager.DATE_PICK.setStringValue(context, nextPickupDate);
    }

    public static void updatePickupTimeCapMan(Context context, List<AvailableSlotsItem> unavailableSlots, RestaurantDetail restaurantDetail, long prepCookTime) {

        // The time is first moved out of the blocked slots, and only then is the pickup time
        // updated using the prep and cook time.
        updatePickupTimeCapMan(context,unavailableSlots);

        CommonUtils.updatePickupTime(context, restaurantDetail, prepCookTime);
    }

    /**
     * Returns null when the JSON cannot be parsed or holds no unavailable slots; otherwise it
     * returns the response's own list, sorted in place.
     */
    public static List<AvailableSlotsItem> getUnavailableSlotsFromResponse(String capacitySlotResponseString) {
        CapacitySlotResponse capacitySlotResponse = CommonUtils.convertJsonToClass(capacitySlotResponseString, CapacitySlotResponse.class);
        if (capacitySlotResponse != null
                && capacitySlotResponse.getSuccessResponse() != null
                && capacitySlotResponse.getSuccessResponse().getCapacitySlots() != null) {
            CapacitySlots capacitySlots = capacitySlotResponse.getSuccessResponse().getCapacitySlots();
            if (capacitySlots != null && capacitySlots.getUnavailableSlots() != null && !capacitySlots.getUnavailableSlots().isEmpty()) {
                List<AvailableSlotsItem> unavailableSlots = capacitySlots.getUnavailableSlots();
                sortUnavailableSlotAsc(unavailableSlots);
                return unavailableSlots;
            }
        }
        return null;
    }

    private static List<AvailableSlotsItem> sortUnavailableSlotAsc(List<AvailableSlotsItem> unavailableSlots) {
        // Sorts in place with the item's comparator and returns the same list.
        Collections.sort(unavailableSlots, AvailableSlotsItem.timeSlotComparator);
        return unavailableSlots;
    }

    public static String getMinimumPickupTime(Context context, RestaurantDetail restaurantDetail, long prepCookTime) {
        String dateTime;
        String AM_PM;
        String hourString;
        String minuteString;

        // Converts the earliest time from getTimeExtended into 12-hour text; 13:05 becomes "01:05
        // PM" and then "1:05 PM".
        Calendar myCalendar = CommonUtils.getTimeExtended(context, restaurantDetail, prepCookTime);

        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);
        int AM = Calendar.AM;
        int getAM_PM = myCalendar.get(Calendar.AM_PM);
        AM_PM = (getAM_PM == AM) ? "AM" : "PM";

        // Hour 0 becomes 12 (AM), 13–23 become 1–11, and 12 stays 12, where AM_PM already marks it
        // as PM.
        if (hour == 0) {
            hour = hour + 12;
        } else if (hour > 12) {
            hour = hour - 12;
        }

        hourString = (String.valueOf(hour).length() > 1) ? String.valueOf(hour) : "0" + String.valueOf(hour);
        minuteString = (String.valueOf(minute).length() > 1) ? String.valueOf(minute) : "0" + String.valueOf(minute);

        dateTime = hourString + ":" + minuteString + " " + AM_PM;
        // A leading zero is dropped, so this text can differ from the zero-padded entries in the
        // slot lists.
        if (dateTime.startsWith("0")) {
            dateTime = dateTime.substring(1);
        }
        return dateTime;
    }

    public static String getMinimumPickupTimeByDate(Context context, RestaurantDetail restaurantDetail, long prepCookTime, int dateTobeUpdated) {
        String dateTime;
        String AM_PM;
        String hourString;
        String minuteString;
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        // dateTobeUpdated is a day of the month; a day earlier than today's means next month, so
        // on the 28th a value of 3 targets the 3rd of the following month.
        if (dateTobeUpdated < calendar.get(Calendar.DAY_OF_MONTH)) {
            calendar.add(Calendar.MONTH, 1);
        }
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), dateTobeUpdated);
        String openHours = (String) CommonUtils.getOpenAndCloseHours("OTG", calendar, restaurantDetail).get("open");

        // The earliest time is computed from the calendar for the target date rather than from
        // today.
        Calendar myCalendar = CommonUtils.getTimeExtended(context, restaurantDetail, calendar, prepCookTime);

        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);
        int AM = Calendar.AM;
        int getAM_PM = myCalendar.get(Calendar.AM_PM);
        AM_PM = (getAM_PM == AM) ? "AM" : "PM";

        if (hour == 0) {
            hour = hour + 12;
        } else if (hour > 12) {
            hour = hour - 12;
        }

        hourString = (String.valueOf(hour).length() > 1) ? String.valueOf(hour) : "0" + String.valueOf(hour);
        minuteString = (String.valueOf(minute).length() > 1) ? String.valueOf(minute) : "0" + String.valueOf(minute);

        dateTime = hourString + ":" + minuteString + " " + AM_PM;
        if (dateTime.startsWith("0")) {
            dateTime = dateTime.substring(1);
        }
        return dateTime;
    }

    public static String getNextPickupTime(Context context, String pickupTimeToUpdate, AvailableSlotsItem unavailableSlots) {
        String capacityManagerStartTime = unavailableSlots.getStartTime();
        String capacityManagerEndTime = unavailableSlots.getEndTime();
        // Steps one interval at a time and recurses while still inside the slot. With slot
        // 12:00–12:30 PM and a 10-minute step, 12:10 moves to 12:20, then 12:30, then 12:40, which
        // is returned; times outside the slot come back unchanged.
        boolean isPickupTimeBetween = isPickupTimeBetweenUnavailableTime(pickupTimeToUpdate, capacityManagerStartTime, capacityManagerEndTime);
        if (isPickupTimeBetween) {
            pickupTimeToUpdate = getTimePlusInterval(context, pickupTimeToUpdate);
            isPickupTimeBetween = PickupTimeUtil.isPickupTimeBetweenUnavailableTime(pickupTimeToUpdate, capacityManagerStartTime, capacityManagerEndTime);
            if (isPickupTimeBetween) {
                pickupTimeToUpdate = getNextPickupTime(context, pickupTimeToUpdate, unavailableSlots);
            }
        }
        return pickupTimeToUpdate;
    }

    public static String getNextPickupTime(Context context, String pickupTimeToUpdate, List<AvailableSlotsItem> unavailableSlots) {
        if (unavailableSlots == null || unavailableSlots.isEmpty()) {
            return pickupTimeToUpdate;
        }
        // Slots are applied in list order, so leaving one slot can only be corrected for slots
        // later in the list; this is why the response's slots are sorted ascending.
        for (AvailableSlotsItem item : unavailableSlots) {
            pickupTimeToUpdate = getNextPickupTime(context, pickupTimeToUpdate, item);
        }

        return pickupTimeToUpdate;

    }

    public static String getPickupTimeNormalFormat(String pickupTime, String pickupTimeHour) {
        if (!(CommonUtils.isEmptyTextOrNull(pickupTime) || CommonUtils.isEmptyTextOrNull(pickupTimeHour))) {
            // When the hour value is above 12 and the time is under eight characters, a zero is
            // prefixed, so "1:05 PM" becomes "01:05 PM"; empty input is returned as it is.
            if (Integer.valueOf(pickupTimeHour) > 12) {
                if (pickupTime.length() < 8) {
                    pickupTime = "0" + pickupTime;
                }
            }
        }
        return pickupTime;
    }

    public static boolean isTimeOverCloseHour(String selectedDate, String earliestpickupTime, RestaurantDetail restaurantDetail) {
        // A time exactly at the closing hour is not over it; only a strictly greater HHMM value
        // returns true.
        int closeHour = getOpenCloseTimeInt("close", restaurantDetail, selectedDate);
        int newTimeHour = PickupTimeUtil.getPickupTimeInt(earliestpickupTime);
        return newTimeHour > closeHour;
    }


    /**
     * Checked if pick up time is between capacity manager start and end time
     *
     * @param pickupTime
     * @param unavailableSlotStart
     * @param unavailableSlotEnd
     * @return
     */
    public static boolean isPickupTimeBetweenUnavailableTime(int pickupTime, int unavailableSlotStart, int unavailableSlotEnd) {
        // Both ends are inclusive, so a time equal to the slot's start or end counts as blocked.
        return pickupTime >= unavailableSlotStart && pickupTime <= unavailableSlotEnd;
    }


}
