/*
 * Formats, parses and builds dates and times, mostly in a restaurant's time zone taken from
 * RestaurantDetail.getTimeZoneInUTC() and otherwise in the device's default zone. Parsing and
 * formatting go through SimpleDateFormatterUS, so text patterns are read with US month, day and
 * AM/PM names. Several methods build on instanceCalendarByTimeZone, which gives "now" in the
 * restaurant zone and moves it back by the zone's daylight offset when the restaurant is flagged
 * as not observing daylight time. The 12-hour and weekday helpers work on plain numbers or
 * Calendar fields and need no zone.
 */
package com.talrino.mobile.olivegarden.utils;

import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date Util Class
 */

public class DateUtils {

    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * Patterns for formatDate and the parse helpers; SIMPLE_DATE_FORMAT is also the day part that
     * getTimeStampFromString builds before adding a time.
     */
    public static final String DATE_FORMAT_WITH_DAY = "EEE, MM/dd/yyyy";
    public static final String SIMPLE_DATE_FORMAT = "MM/dd/yyyy";
    public static final String SIMPLE_TIME_FORMAT = "h:mm a";

    /**
     * Joins date and time with one space and parses them as "MM/dd/yyyy h:mm a", so the time must
     * be 12-hour text such as "6:30 PM". The restaurant zone is used when it is set, otherwise the
     * device zone. Returns null when parsing fails.
     */
    public static Date convertOrderToGoPickupDate(String anorderToGoPickupDate,
                                                      String anorderToGoPickupTime,
                                                      RestaurantDetail rest) {
        Date date = null;
        try {
            final SimpleDateFormatterUS formatter = new SimpleDateFormatterUS("MM/dd/yyyy h:mm a");
            if(rest != null && rest.getTimeZoneInUTC() != null) {
                formatter.setTimeZone(TimeZone.getTimeZone(rest.getTimeZoneInUTC()));
            }
            date = formatter.parse(anorderToGoPickupDate + " " + anorderToGoPickupTime);
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        return date;
    }

    public static String formatSimpleDate(long timeStamp, RestaurantDetail rest) {
        return formatDate(timeStamp, SIMPLE_DATE_FORMAT, rest);
    }

    /**
     * A null restaurant or a null zone id leaves the TimeZone null, and the overload below then
     * formats in the device's default zone.
     */
    public static String formatDate(long timeStamp, String format, RestaurantDetail rest) {
        TimeZone restaurantTimeZone = null;
        if(rest != null && rest.getTimeZoneInUTC() != null) {
            restaurantTimeZone = TimeZone.getTimeZone(rest.getTimeZoneInUTC());
        }
        return formatDate(timeStamp, format, restaurantTimeZone);
    }

    public static String formatDate(long timeStamp, String format, TimeZone currentZone) {
        String dateText = null;
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(format);
        if (currentZone != null) {
            sdf.setTimeZone(currentZone);
        }
        Date date = null;
        try {
            date = new Date(timeStamp);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        dateText = sdf.format(date);
        return dateText;
    }

    /**
     * TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an unknown id
     * formats in GMT and does not fail.
     */
    public static String formatDate(long timeStamp, String format, String timeZoneInUTC) {
        String dateText = null;
        SimpleDateFormatterUS sdf = new SimpleDateFormatterUS(format);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
        Date date = null;
        try {
            date = new Date(timeStamp);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        dateText = sdf.format(date);
        return dateText;
    }

    /**
     * Converts a 0–23 hour to a zero-padded 12-hour string. Hour 0 is first mapped to 24 so that
     * midnight ends as "12:mm AM", and noon stays "12:mm PM". For example, (0, 5) becomes 24, then
     * 12 AM, giving "12:05 AM", and (15, 30) becomes 3 PM, giving "03:30 PM". Minutes are only
     * padded and not range-checked.
     */
    public static String convert24Hours12HoursFormat(int hr, int min) {
        if (hr == 0) {
            hr = 24;
        }
        String timeSet = "PM";
        if (hr < 12) {
            timeSet = "AM";
        } else if (hr != 12) {
            if (hr == 24) {
                timeSet = "AM";
                hr = 12;
            } else {
                hr -= 12;
            }
        }

        String strHr = Integer.toString(hr).length() > 1 ? Integer.toString(hr) : "0" + Integer.toString(hr);
        String strMin = Integer.toString(min).length() > 1 ? Integer.toString(min) : "0" + Integer.toString(min);
        return strHr + ":" + strMin + " " + timeSet;
    }

    /**
     * Takes a zero-based index where 0 is Sunday and 6 is Saturday. Any other value matches no
     * case and returns an empty string.
     */
    public static String getDayOfWeek(int dayInt) {
        String dayOfWeek = "";
        // Need to add 1 since the calendar days of week start from 1
        switch (dayInt+1) {
            case Calendar.SUNDAY:
                dayOfWeek = "Sunday";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "Monday";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "Friday";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "Saturday";
                break;
        }
        return dayOfWeek;
    }

    /**
     * Returns the upper-case English day name, or its first three letters when isShortForm is set,
     * for example "WED". A null calendar returns an empty string, and the substring step is then
     * skipped.
     */
    public static String getDayOfWeekFromCalendar(Calendar calendar, boolean isShortForm) {
        String dayOfWeek = "";
        if (calendar != null) {
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    dayOfWeek = "SUNDAY";
                    break;
                case Calendar.MONDAY:
                    dayOfWeek = "MONDAY";
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = "TUESDAY";
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = "WEDNESDAY";
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = "THURSDAY";
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = "FRIDAY";
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = "SATURDAY";
                    break;
            }
            if (isShortForm) {
                dayOfWeek = dayOfWeek.substring(0, 3);
            }
        }
        return dayOfWeek;
    }


    /**
     * Calendar set to now in the restaurant zone. When that zone is in daylight time at this
     * moment but the restaurant is flagged as not observing it, the instant is moved back by the
     * zone's daylight savings. A savings of 3,600,000 ms moves it back one hour, so its fields
     * read standard time. Without a restaurant or zone id it is a plain device calendar.
     */
    public static Calendar instanceCalendarByTimeZone(RestaurantDetail rest) {
        Calendar calendar = Calendar.getInstance();
        if (rest != null && rest.getTimeZoneInUTC() != null) {
            calendar.setTimeZone(TimeZone.getTimeZone(rest.getTimeZoneInUTC()));
            boolean inDaylight = TimeZone.getTimeZone(rest.getTimeZoneInUTC()).inDaylightTime(new Date());
            boolean observesDaylight = rest.isDaylightSavingTime();
            if (inDaylight && !observesDaylight) {
                int dstValue = TimeZone.getTimeZone(rest.getTimeZoneInUTC()).getDSTSavings();
                calendar.add(Calendar.MILLISECOND,(dstValue * - 1));
            }
        }
        return calendar;
    }

    /**
     * A null or empty id leaves the device's default zone, and no daylight adjustment is made
     * here.
     */
    public static Calendar instanceCalendarByTimeZone(String timeZoneInUTC) {
        Calendar calendar = Calendar.getInstance();
        if (!CommonUtils.isEmptyTextOrNull(timeZoneInUTC)) {
            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
        }
        return calendar;
    }

    /**
     * Current device-zone time in the 12-hour form of convert24Hours12HoursFormat, for example
     * "09:07 PM".
     */
    public static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        return convert24Hours12HoursFormat(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Builds today's date in the restaurant's time as an MM/dd/yyyy string and passes it, with the
     * time text, its format and the zone id, to CalenderUtils.getDateFromString. rest must not be
     * null because its zone id is read directly. Returns 0 when no date comes back.
     */
    public static long getTimeStampFromString(String time, String timeFormat, RestaurantDetail rest) {
        long timeStamp = 0;
        String restaurantTimeZone = formatDate(instanceCalendarByTimeZone(rest).getTimeInMillis(), SIMPLE_DATE_FORMAT, TimeZone.getTimeZone(rest.getTimeZoneInUTC()));
        Date date = CalenderUtils.getDateFromString(restaurantTimeZone, time, timeFormat, rest.getTimeZoneInUTC());
        if (date != null) {
            timeStamp = date.getTime();
        }
        return timeStamp;
    }

    /**
     * Changes the calendar passed in: it takes the hour and minute of the parsed time and clears
     * seconds and milliseconds, keeping the calendar's date and zone. getHours and getMinutes read
     * the parsed Date in the device zone. When parsing gives null, the calendar is left as it was
     * and its current instant is returned.
     */
    public static long setTimeStampFromString(String time, String timeFormat, Calendar calendar) {
        Date date = CalenderUtils.getDateFromTimeString(time, timeFormat);
        if (date != null) {
            calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
            calendar.set(Calendar.MINUTE, date.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar.getTime().getTime();
    }

    /**
     * Both calendars start in the restaurant zone. cal1 is then moved to the given instant, so
     * only cal2 keeps "now", with any daylight adjustment. The timestamp counts as today when year
     * and day-of-year match in that zone.
     */
    public static boolean isCurrentDay(long timeStamp, RestaurantDetail rest) {
        Calendar cal1 = instanceCalendarByTimeZone(rest);
        Calendar cal2 = instanceCalendarByTimeZone(rest);
        Date date = null;
        try {
            date = new Date(timeStamp);
        } catch (Exception e) {
            LOG.e(TAG, e);
        }
        cal1.setTime(date);
        // Compare year and day of year
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Same as convertOrderToGoPickupDate, but the time must be 24-hour text with seconds, for
     * example "18:30:00".
     */
    public static Date convertSelectedDateAndTime(String anorderToGoPickupDate,  String anorderToGoPickupTime, RestaurantDetail rest) {
        Date date = null;
        try {
            final SimpleDateFormatterUS formatter = new SimpleDateFormatterUS("MM/dd/yyyy HH:mm:ss");
            if(rest != null && rest.getTimeZoneInUTC() != null) {
                formatter.setTimeZone(TimeZone.getTimeZone(rest.getTimeZoneInUTC()));
            }
            date = formatter.parse(anorderToGoPickupDate + " " + anorderToGoPickupTime);
        } catch (ParseException e) {
            Log.e("ERROR", "a parse exception was thrown", e);
        }
        return date;
    }



}
