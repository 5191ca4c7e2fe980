package com.talrino.mobile.olivegarden.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every method creates its own SimpleDateFormat with Locale.US, because SimpleDateFormat is not
 * thread-safe and shared instances would need locking.
 */
@SuppressWarnings({"WeakerAccess", "SimpleDateFormat"})
public class CalenderUtils {
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    public static final String DATE_TIME_FORMATTING = "h:mm a";
    public static final String ORDER_DETAIL_FORMAT = "MM/dd/yyyy '-' h:mm aa";
    public static final String ORDER_SUMMARY_FORMAT = "MMMM dd', ' yyyy 'at' h:mm aa";
    private static final String TAG = "CalenderUtils";
    private static final String _24HRS_FORMAT = "HH:mm";
    private static final String _12HRS_FORMAT = "h:mm";



    /**
     * This method converts time from 24 hrs to 12 hrs format
     *
     * @param _24HourTime 24 hrs format time to be converted
     * @return Time in 12 hrs format
     */
    @Nullable
    public static String get_12HrsFormat(String _24HourTime) {
        // "13:05" becomes "1:05". The AM/PM marker is dropped, so "01:05" and "13:05" give the
        // same result. Null or unparseable input returns null.
        SimpleDateFormat _24HourSDF = new SimpleDateFormat(_24HRS_FORMAT, Locale.US);
        SimpleDateFormat _12HourSDF = new SimpleDateFormat(_12HRS_FORMAT, Locale.US);
        try {
            return _12HourSDF.format(_24HourSDF.parse(_24HourTime));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

    /**
     * This method converts time from 12 hrs to 24 hrs format
     *
     * @param _12HourTime 12 hrs format time to be converted
     * @return Time in 24 hrs format
     */
    @Nullable
    public static String get_24HrsFormat(String _12HourTime) {
        SimpleDateFormat _24HourSDF = new SimpleDateFormat(_24HRS_FORMAT, Locale.US);
        // The input needs the AM/PM marker: "1:05 PM" gives "13:05", while "1:05" fails to parse
        // and returns null.
        SimpleDateFormat _12HourSDF = new SimpleDateFormat(DATE_TIME_FORMATTING, Locale.US);
        try {
            return _24HourSDF.format(_12HourSDF.parse(_12HourTime));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

    /**
     * This method converts time from 12 hrs seconds to 24 hrs seconds format
     *
     * @param _12HourTime 12 hrs format time to be converted
     * @return Time in 24 hrs format
     */
    @Nullable
    public static String get24HrsFormat(String _12HourTime) {
        // "1:05 PM" gives "13:05:00". Seconds are always 00 because the input has none.
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm:ss", Locale.US);
        SimpleDateFormat _12HourSDF = new SimpleDateFormat(DATE_TIME_FORMATTING, Locale.US);
        try {
            return _24HourSDF.format(_12HourSDF.parse(_12HourTime));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

    /**
     * This method will return the display an input text will validate the input date and convert the
     * input date into Today and tomorrow.
     *
     * @param date       date in input format
     * @param mContext   context is required for the getting the string for today and tomorow from resource
     * @return final date display with day manipulation.
     */
    public static String getFormattedDate(String date, boolean withDate, Context mContext) {
        // The restaurant detail from OrderUtils supplies the time zone for "today" and "tomorrow".
        return getFormattedDate(date, withDate, mContext, OrderUtils.getRestaurantDetail(mContext));
    }

    /**
     * This method based on the date passed with the time zone and the flag tells whether
     * required date with or without date in the string format.
     *
     * @param date             date in string format
     * @param withDate         flag to define whether to show date with date or not.
     * @param mContext         context is required for the getting the string for today and tomorow from resource
     * @param restaurantDetail restaurant details holding the time zone
     * @return date formatted in the string format.
     */
    public static String getFormattedDate(String date, boolean withDate, Context mContext,
                                          RestaurantDetail restaurantDetail) {
        String mInputTimeZone = "";

        // Null or empty input returns "" before parsing. Any other value must be MM/dd/yyyy, or
        // getCalendarSelected throws.
        if (CommonUtils.isEmptyTextOrNull(date)) {
            return "";
        }
        if (restaurantDetail != null) {
            mInputTimeZone = restaurantDetail.getTimeZoneInUTC();
        }


        Calendar calSelected = getCalendarSelected(date, restaurantDetail);
        Date mPickupDate = calSelected.getTime();
        Calendar calendarTomorrow = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Date mTomorrowDate = calendarTomorrow.getTime();
        //Building tomorrow date
        mTomorrowDate.setTime(mTomorrowDate.getTime() + (1440 * 60 * 1000));
        calendarTomorrow.setTime(mTomorrowDate);
        // This check comes after parsing, so a malformed date throws even when the context is
        // null.
        if (mContext == null || mContext.getResources() == null) {
            return "";
        }
        if (withDate) {
            String mDisplayDate = getFormatterByFormat(mContext.getResources().getString(R.string.date),
                    restaurantDetail).format(mPickupDate);
            // Tomorrow is tested first. Any other date before the moment one day from now,
            // including past dates, is labelled today.
            if (isSame(calSelected, calendarTomorrow)) {
                return mContext.getString(R.string.tomorrow_date) + " (" + mDisplayDate + ")";
            } else if (mPickupDate.before(mTomorrowDate)) {
                return mContext.getString(R.string.today_date) + " (" + mDisplayDate + ")";
            }
            return mDisplayDate;

        } else {
            // Dates other than today and tomorrow return the input string unchanged, followed by "
            // -".
            String mDisplayString = date + " -";
            if (isSame(calSelected, calendarTomorrow)) {
                return mContext.getString(R.string.tomorrow_date) + " -";
            } else if (mPickupDate.before(mTomorrowDate)) {
                return mContext.getString(R.string.today_date) + " -";
            }
            return mDisplayString;

        }


    }

    /**
     * This method return the date according to the input date and the restaurant's time zone.
     *
     * @param date           date in string format
     * @param mContext       context
     *
     * @return date in the particular format.
     */
    public static String getFormattedDateCapman(String date, Context mContext) {
        RestaurantDetail restaurantDetail = OrderUtils.getRestaurantDetail(mContext);
        // The selected day uses the device's default zone and is formatted with no zone override;
        // only "tomorrow" uses the restaurant zone.
        Calendar calSelected = Calendar.getInstance();
        if (CommonUtils.isEmptyTextOrNull(date)) {
            return "";
        }
        // Expects MM/dd/yyyy. Fewer than three parts throws ArrayIndexOutOfBoundsException,
        // non-numeric parts throw NumberFormatException, and neither is caught.
        String[] arrMonths = date.split("/");
        calSelected.set(Calendar.YEAR, Integer.parseInt(arrMonths[2]));
        calSelected.set(Calendar.MONTH, Integer.parseInt(arrMonths[0]) - 1);
        calSelected.set(Calendar.DATE, Integer.parseInt(arrMonths[1]));
        Date mPickupDate = calSelected.getTime();
        Calendar calendarTomorrow = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        //Building tomorrow date
        calendarTomorrow.add(Calendar.DATE, 1);

        if (mContext == null || mContext.getResources() == null) {
            return "";
        }
        String mDisplayDate = getFormatterByFormat(mContext.getResources().getString(R.string.date),
                null).format(mPickupDate);
        // Today is tested before tomorrow; any other date is labelled with a weekday name.
        if (isToday(mPickupDate, OrderUtils.getRestaurantDetail(mContext))) {
            return mContext.getString(R.string.today_date) + " (" + mDisplayDate + ")";
        } else if (isSame(calSelected, calendarTomorrow)) {
            return mContext.getString(R.string.tomorrow_date) + " (" + mDisplayDate + ")";
        }
        // getDay returns 0 for Sunday through 6 for Saturday, so work_hour_list needs seven
        // entries starting with Sunday.
        String dayList = mContext.getResources().getStringArray(R.array.work_hour_list)[mPickupDate.getDay()];
        return dayList + " (" + mDisplayDate + ")";
    }

    /**
     * This method validate the input date from string to zoned date.
     *
     * @param selectedDate     selected Date
     * @param restaurantDetail RestaurantDetail has the information about the restaurant details
     *                         like time zone
     * @return Calendar instance.
     */
   public static Calendar getCalendarSelected(String selectedDate, RestaurantDetail restaurantDetail) {
       // Only year, month and day are set. Time of day stays at the current moment in the
       // restaurant zone. Calendar is lenient, so a month of 13 rolls into January of the next
       // year.
       Calendar calSelected = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
       String[] strings = selectedDate.split("/");
       calSelected.set(Calendar.YEAR, Integer.parseInt(strings[2]));
       calSelected.set(Calendar.MONTH, Integer.parseInt(strings[0]) - 1);
       calSelected.set(Calendar.DATE, Integer.parseInt(strings[1]));
       return calSelected;
   }

    /**
     * This method return the SimpleDateFormat instance for the input format passed and get
     * the time zone information from the restaurant detail.
     *
     * @param format           input date format
     * @param restaurantDetail RestaurantDetail contains the information about restaurant
     *                         information including time zone.
     * @return SimpleDateFormat simple date format instance.
     */
    private static SimpleDateFormat getFormatterByFormat(String format, RestaurantDetail restaurantDetail) {

        // Without a restaurant detail, the formatter uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        if (restaurantDetail != null) {
            dateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
        }
        return dateFormat;
    }




    /**
     * This method validates the day
     *
     * @param toCheckTodayDate date to be check against today date
     * @return boolean if it is today's date
     */
    public static boolean isToday(Date toCheckTodayDate, RestaurantDetail restaurantDetail) {
        Calendar today = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Calendar calSelected = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        calSelected.setTime(toCheckTodayDate);
        return isSame(today, calSelected);
    }

    // Compares only day, month and year, each read in its own calendar's time zone. Time of day is
    // ignored.
    public static boolean isSame(Calendar selectedCal, Calendar tomorrowCal) {
        return selectedCal.get(Calendar.DAY_OF_MONTH) == tomorrowCal.get(Calendar.DAY_OF_MONTH) &&
                selectedCal.get(Calendar.MONTH) == tomorrowCal.get(Calendar.MONTH) &&
                selectedCal.get(Calendar.YEAR) == tomorrowCal.get(Calendar.YEAR);
    }

    /**
     * This method return the current date in the String format.
     *
     * @param restaurantDetail RestaurantDetail has the restaurant information to get the time zone
     * @return current date in string format.
     */
    public static String getCurrentDate(RestaurantDetail restaurantDetail) {
        Calendar instance = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Date curDate = instance.getTime();
        return getFormatterByFormat(DATE_FORMAT, restaurantDetail).format(curDate);
    }


    public static String getTomorrowDate(RestaurantDetail restaurantDetail) {
        Calendar instance = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        // Adds one calendar day in the restaurant zone, not a fixed 24 hours.
        instance.add(Calendar.DATE, 1);
        Date tomorrowDate = instance.getTime();
        return getFormatterByFormat(DATE_FORMAT, restaurantDetail).format(tomorrowDate);
    }

    /**
     * This method return the next date for the date provided to the function
     * @param nextDate next date
     * @return next date for the date provided to the function
     */
    public static String getNextDate(String nextDate) {
        // Unparseable input falls back to the current date, so the result is tomorrow in the
        // device zone instead of an error.
        Date selectedDate = getDateFromString(nextDate);
        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);
        c.add(Calendar.DATE, 1);
        Date tomorrow = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        return sdf.format(tomorrow);
    }

    /**
     * This method returns the displaytime from time stamp in milliseconds
     *
     * @param millisecond       time in milliseconds
     * @param mDisplayTimeForamt output format
     * @return string in the proper format.
     */
    public static String getDisplayTimefromTimeStamp(long millisecond, String mDisplayTimeForamt) {
        Date resultdate = new Date(millisecond);
        SimpleDateFormat sdf = new SimpleDateFormat(mDisplayTimeForamt, Locale.US);
        // Output is always in US/Eastern, whatever the device or restaurant zone. Periods are
        // removed and the text is lowercased, so "1:05 P.M." becomes "1:05 pm".
        sdf.setTimeZone(TimeZone.getTimeZone("US/Eastern"));
        String formatedTime = sdf.format(resultdate);
        return formatedTime.replace(".", "").toLowerCase();
    }

    /**
     * This method validates and parse the date based on MM/dd/yyyy format
     *
     * @param stringDate String date to be parsed
     * @return Date date instance
     */
    public static Date getDateFromString(String stringDate) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(stringDate);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            // Failure returns the current moment, not null, so callers cannot tell a bad string
            // from today.
            return new Date();
        }
    }

    /**
     * This method parsing of the input string according to the dateFormat passed and returns data in the Date format
     * @param dateString input data in the string format
     * @param dateFormat date format to parse the input string and return date
     * @return parsed date, or null if parsing fails
     */
    @Nullable
    public static Date getDateFromTimeString(String dateString, String dateFormat) {
        try {
            return new SimpleDateFormat(dateFormat, Locale.US).parse(dateString);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

    /**
     * This method parse the input string data, time in the specified format and return date, to the time
     * zone passed as a timeZone.
     *
     * @param parsingData data string
     * @param dateFormat format of the time part, "h:mm a" when empty
     * @param dateTime time to be used with the parsing date
     * @param timeZone time zone used to get the date object according to that
     * @return parsed date, or null if parsing fails
     */
    static Date getDateFromString(String parsingData, String dateTime, String dateFormat,
                                  String timeZone) {
        // The date and time strings are joined with a space and parsed as "MM/dd/yyyy h:mm a" by
        // default. TimeZone.getTimeZone falls back to GMT for an unknown zone ID.
        if (CommonUtils.isEmptyTextOrNull(dateFormat)) {
            dateFormat = DATE_TIME_FORMATTING;
        }
        try {
            String dataToParse = DATE_FORMAT + " " + dateFormat;
            SimpleDateFormat sdf = new SimpleDateFormat(dataToParse, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            return sdf.parse(parsingData + " " + dateTime);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            return null;
        }
    }

}
