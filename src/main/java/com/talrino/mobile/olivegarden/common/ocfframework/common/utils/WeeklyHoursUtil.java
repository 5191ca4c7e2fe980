/*
 * Builds a seven-day opening-hours list that starts at today's weekday in a given time zone and
 * wraps past Saturday to Sunday. getWeeklyHours stores the raw entries in the shared instance
 * field, then calls getAvailableRestaurantHour once per day; each call picks the entries for that
 * day, puts the entry whose hour code matches into the day's open and close times, and collects
 * the other entries as detail rows. Because the list is kept on the single shared instance, each
 * getWeeklyHours call replaces the data that any later per-day lookup reads.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantWorkHourDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeeklyHoursUtil {
    public static final String HOLIDAY_MESSAGE_RESTAURANT_LEVEL = "Holiday Message Restaurant Level";
    private static final String WEB_AHEAD_SERVICE_NAME = "WEBAHEAD";
    /**
     * Lazily created single instance handed out by getInstance; the creation check has no locking.
     */
    private static WeeklyHoursUtil mWeeklyHoursUtil;
    /**
     * Set by each getWeeklyHours call and read by getAvailableRestaurantHour, so it must be set
     * before any per-day lookup.
     */
    private List<WeeklyHours> mWeeklyHoursList;
    /**
     * Locale used to format weekday names; a change through setLocale affects every later call on
     * the shared instance.
     */
    private Locale locale = Locale.US;

    public static WeeklyHoursUtil getInstance() {
        if (mWeeklyHoursUtil == null) {
            mWeeklyHoursUtil = new WeeklyHoursUtil();
        }
        return mWeeklyHoursUtil;
    }

    public List<WorkHour> getWeeklyHours(List<WeeklyHours> restHours, String restaurantTimeZoneString) {
        // Uses "OP" as the hour code that fills a day's main open and close times.
        return getWeeklyHours(restHours, "OP", restaurantTimeZoneString);
    }

    public List<WorkHour> getWeeklyHours(List<WeeklyHours> restHours, String hourCode, String restaurantTimeZoneString) {
        mWeeklyHoursList = restHours;
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(restaurantTimeZoneString));
        // Calendar numbers days from Sunday = 1 to Saturday = 7, and the entries' getDayOfWeek
        // values are compared against these same numbers.
        final int todayDayOfWeekNum = cal.get(Calendar.DAY_OF_WEEK);
        List<WorkHour> weeklyHourList = new ArrayList<>();
        
        // from today up to Saturday, then wrap around from Sunday
        for (int i = todayDayOfWeekNum; i < 8; i++) {
            WorkHour hour;
            hour = getAvailableRestaurantHour(i, hourCode);
            weeklyHourList.add(hour);
        }

        // Counts the days still missing. If today is Wednesday (4), the first loop adds days 4 to
        // 7, so endValue is 8 - 4 = 4 and this loop adds days 1 to 3, giving seven entries. On
        // Sunday (1) the first loop already adds all seven, endValue is 1 and this loop adds
        // nothing.
        int endValue = 8 - weeklyHourList.size();

        for (int j = 1; j < endValue; j++) {
            WorkHour hour;
            hour = getAvailableRestaurantHour(j, hourCode);
            weeklyHourList.add(hour);
        }
        return weeklyHourList;
    }

    private WorkHour getAvailableRestaurantHour(int dayOfTheWeekInt, String hourCode) {  //day of the week

        Calendar c = Calendar.getInstance();
        SimpleDateFormat todayDayOfWeek = new SimpleDateFormat("EEEE",locale);
        String dayOfWeek;
        List<RestaurantWorkHourDetail> restaurantWorkHourDetailList = new ArrayList<>();
        final SimpleDateFormatterUS usLocaleTimeFormat = new SimpleDateFormatterUS("h:mm a");
        final SimpleDateFormatterUS usLocaleDateFormat = new SimpleDateFormatterUS("HH:mm:ss");

        WorkHour workHour = new WorkHour();
        // Moves the current date to the requested weekday only so the formatter below can produce
        // that day's name.
        c.set(Calendar.DAY_OF_WEEK, dayOfTheWeekInt);
        dayOfWeek = todayDayOfWeek.format(c.getTime());
        dayOfWeek = CommonUtils.sentenceCaseText(dayOfWeek);

        workHour.setDayId(dayOfWeek);

        if (mWeeklyHoursList != null) {
            for (WeeklyHours weeklyHours : mWeeklyHoursList) {
                if (weeklyHours.getDayOfWeek() == dayOfTheWeekInt) {
                    // When several entries share this day, the holiday flag comes from whichever
                    // matching entry is checked last.
                    workHour.setHoliday(weeklyHours.isHolidayToday());

                    try {
                        // Times are parsed in the "h:mm a" form and written back as 24-hour
                        // "HH:mm:ss", so "9:30 PM" becomes "21:30:00". If parsing fails, only this
                        // entry is skipped and the loop continues.
                        final Date startDateObj = usLocaleTimeFormat.parse(weeklyHours.getStartTime());
                        final Date endDateObj = usLocaleTimeFormat.parse(weeklyHours.getEndTime());

                        // Only entries whose code equals the requested code, ignoring case, set
                        // the day's main hours; entries with any other code, or with no code,
                        // become detail rows.
                        if (weeklyHours.getHourCode() != null && weeklyHours.getHourCode().equalsIgnoreCase(hourCode)) {
                            workHour.setOpen(usLocaleDateFormat.format(startDateObj));
                            workHour.setClose(usLocaleDateFormat.format(endDateObj));
                            workHour.setHideRestHour(weeklyHours.isHideRestHour());
                            workHour.setShowMessageOnly(weeklyHours.isShowMessageOnly());
                            workHour.setMessage(weeklyHours.getMessage());
                        } else {
                            RestaurantWorkHourDetail detail = new RestaurantWorkHourDetail();
                            detail.setHourCode(weeklyHours.getHourCode());
                            detail.setServiceName(weeklyHours.getHourTypeDesc());
                            detail.setOpen(usLocaleDateFormat.format(startDateObj));
                            detail.setClose(usLocaleDateFormat.format(endDateObj));
                            detail.setMessage(weeklyHours.getMessage());
                            detail.setHideRestHour(weeklyHours.isHideRestHour());
                            detail.setShowMessageOnly(weeklyHours.isShowMessageOnly());

                            if (weeklyHours.getDisplayOrder() != null) {
                                detail.setDisplayOrder(weeklyHours.getDisplayOrder());
                            }

                            // Don't add WebAhead in details.
                            if (!detail.getServiceName().equalsIgnoreCase(WEB_AHEAD_SERVICE_NAME)) {
                                restaurantWorkHourDetailList.add(detail);
                            }
                        }
                    } catch (ParseException ex) {
                        Log.e("ERROR", "a parse exception was thrown", ex);
                    }
                }
            }
            // A day with no entry carrying the requested code gets zeroed times and is marked as a
            // holiday, even if its own entries said otherwise. This fallback runs only when a list
            // was supplied.
            if (workHour.getOpen()==null || workHour.getClose()==null){
                workHour.setOpen("00:00:00");
                workHour.setClose("00:00:00");
                workHour.setHoliday(true);
            }
        }
        // Details hold every other-code entry for the day; the list is empty when there are none
        // or when no list was supplied.
        workHour.setDetails(restaurantWorkHourDetailList);
        return workHour;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
