package com.talrino.mobile.olivegarden.common.ocfframework.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RestaurantHourUtil {

	/**
	 * Entries with these hour codes are dropped when building weekly hours.
	 */
	private final static String[] BANNED_HOUR_CODE = {"HOM_REST"};

	private static final String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";
	private static RestaurantHourUtil restairantHourUtil = null;
	private Context context;

	/**
	 * Initializes the singleton instance of RestaurantHourUtil.
	 */
	public static void initialize(Context context) {
		RestaurantHourUtil.getInstance(context);
	}

	public static RestaurantHourUtil getInstance() {

		return getInstance(null);
	}

	/**
	 * The context is taken only when the instance is first created, and later contexts are
	 * ignored. If getInstance() runs first, the context stays null for every preference read.
	 */
	public static RestaurantHourUtil getInstance(Context context) {
		if (restairantHourUtil == null) {
			restairantHourUtil = new RestaurantHourUtil(context);

		}
		return restairantHourUtil;
	}

	public RestaurantHourUtil(Context context) {

		if (context != null) {
			this.context = context;
		}
	}

    /**
     * Merging the Restaurant Hours and Special Hours together
     *
     * @param restHourInfo    Restaurant Hours Data
     * @param specialHourInfo Restaurant Special Hours Data
     * @param holidayDate     List of Holiday Date
     * @return List Containing Weekly Hours
     */
    public List<WeeklyHours> mergeRestHourAndSpecialHour(List<RestaurantHourInfo> restHourInfo,
                                                         List<RestaurantHourInfo> specialHourInfo, List<String> holidayDate) {
        return mergeRestHourAndSpecialHour(restHourInfo, specialHourInfo, holidayDate, null);
    }

    /**
     * Merging the Restaurant Hours and Special Hours together
     *
     * @param restHourInfo             Restaurant Hours Data
     * @param specialHourInfo          Restaurant Special Hours Data
     * @param holidayDate              List of Holiday Date
     * @param restaurantTimeZoneString timezone of restaurant
     * @return List Containing Weekly Hours
     */
    public List<WeeklyHours> mergeRestHourAndSpecialHour(List<RestaurantHourInfo> restHourInfo,
                                                         List<RestaurantHourInfo> specialHourInfo, List<String> holidayDate, String restaurantTimeZoneString) {
        // Special hours are converted with the same closed-day list, so closed dates also mark
        // special-hour days as holidays.
        List<WeeklyHours> weeklyHours = mergeWeeklyHourAndSpecialHour(restHourToWeeklyHours(restHourInfo, holidayDate,
                restaurantTimeZoneString), restHourToWeeklyHours(specialHourInfo, holidayDate, restaurantTimeZoneString));

        // Sorting uses WeeklyHours' own ordering. It runs after the merge, so appended special
        // entries are placed too.
        Collections.sort(weeklyHours);

        return weeklyHours;
    }

    /**
     * Converting rest hour to weekly hour
     *
     * @param restHourInfos    list of restaurant hour
     * @param holidayDates     List of Holiday Date
     * @param restaurantTimeZoneString timezone of restaurant
     * @return List Containing Weekly Hours
     */

    public List<WeeklyHours> restHourToWeeklyHours(List<RestaurantHourInfo> restHourInfos, List<String> holidayDates, String restaurantTimeZoneString) {

        List<String> closedDays = holidayDates;
        if (closedDays != null && !closedDays.isEmpty()) {
            // When the holiday simulation preference is on, today's date is appended to the list
            // passed in, so the caller's own list gains the entry. This only runs for a non-empty
            // list.
            closedDays = checkForHolidaySimulation(closedDays);
        }

        List<WeeklyHours> weeklyHoursList = new ArrayList<>();

        if (restHourInfos != null) {

            for (int count = 0; count < restHourInfos.size(); count++) {

                RestaurantHourInfo restHourInfo = restHourInfos.get(count);


                if (restHourInfo != null && restHourInfo.getHourCode() != null) {
                    RestaurantHourInfo.HourCode hourCodeObj = restHourInfo.getHourCode();

                    String hourCodeVal = hourCodeObj.getHourCode();

                    if (!Arrays.asList(BANNED_HOUR_CODE).contains(hourCodeVal)) {

                        int startDayOfWeek = restHourInfo.getStartDayOfWeek();
                        int endDayOfWeek = restHourInfo.getEndDayOfWeek();
                        boolean hasWorkingHours = validateWorkHour(restHourInfo.getStartDate(), restHourInfo.getEndDate(),
                                restHourInfo.getStartTime(), restHourInfo.getEndTime());

                        // One entry is produced per day from start to end day of week, both
                        // inclusive, in Calendar numbering (Sunday = 1). A range of 2 to 6 gives
                        // five entries, and a start after the end gives none.
                        for (int k = startDayOfWeek; k <= endDayOfWeek; k++) {

                            // This break must stay before the week check below. validateWorkHour
                            // guarantees both dates are non-null, and without it
                            // getStartDate().getTime() would throw for entries missing a date.
                            if (!hasWorkingHours) {
                                break;
                            }

                            // Skips days whose next occurrence, counted from today in the
                            // restaurant zone, falls outside the entry's date range.
                            if (!validateDayInCurrentWeek(k, restHourInfo.getStartDate().getTime(),
                                    restHourInfo.getEndDate().getTime(), restaurantTimeZoneString)) {
                                continue;
                            }

                            WeeklyHours weeklyHours = new WeeklyHours();
                            weeklyHours.setDayOfWeek(k);

                            String startTime = convert24HourTo12Hour(restHourInfo.getStartTime());
                            String endTime = convert24HourTo12Hour(restHourInfo.getEndTime());

                            // Missing, empty or unparsable times make convert24HourTo12Hour return
                            // null. The day is then shown as a holiday rather than dropped.
                            if (startTime == null || endTime == null) {
                                weeklyHours.setHolidayToday(true);
                            } else {
                                weeklyHours.setHolidayToday(false);
                                weeklyHours.setStartTime(startTime);
                                weeklyHours.setEndTime(endTime);
                            }

                            // A listed closed date overrides any hours set above. Only dates
                            // within today and the next six days can match.
                            if (closedDays != null) {
                                for (String holidayDate : closedDays) {
                                    if (isHolidayDate(k, holidayDate, restaurantTimeZoneString)) {
                                        weeklyHours.setHolidayToday(true);
                                        break;
                                    }
                                }
                            }

                            weeklyHours.setHourCode(hourCodeObj.getHourCode());
                            weeklyHours.setHourTypeDesc(hourCodeObj.getHourTypeName());
                            weeklyHours.setDisplayOrder(restHourInfo.getDisplayOrder());
                            weeklyHours.setHideRestHour(restHourInfo.isHideRestHour());
                            weeklyHours.setShowMessageOnly(restHourInfo.isShowMessageOnly());
                            weeklyHours.setMessage(restHourInfo.getMessage());
                            weeklyHours.setStartDayOfWeek(restHourInfo.getStartDayOfWeek());
                            weeklyHours.setEndDayOfWeek(restHourInfo.getEndDayOfWeek());
                            weeklyHoursList.add(weeklyHours);
                        }

                    }
                }// End if.
            }// End for loop.
        }

        return weeklyHoursList;
    }

    /**
     * Merging Weekly Hours and Special Hours together if hour code same will be overwritten
     *
     * @param restHourInfoList    Restaurant hour list
     * @param specialHourInfoList Special hour list
     * @return List of all Hours
     */
    public List<WeeklyHours> mergeWeeklyHourAndSpecialHour(List<WeeklyHours> restHourInfoList, List<WeeklyHours> specialHourInfoList) {

        for (int k = 0; k < specialHourInfoList.size(); k++) {

            boolean hourFound = false;
            WeeklyHours specialHour = specialHourInfoList.get(k);

            for (int l = 0; l < restHourInfoList.size(); l++) {
                WeeklyHours blendhourInfo = restHourInfoList.get(l);

                // A special entry replaces a regular one only when both day and hour code match.
                // The regular entry keeps its holiday flag, start and end day of week, and hour
                // type description.
                if (specialHour.getDayOfWeek() == blendhourInfo.getDayOfWeek() &&
                        specialHour.getHourCode().equals(blendhourInfo.getHourCode())) {
                    hourFound = true;
                    blendhourInfo.setStartTime(specialHour.getStartTime());
                    blendhourInfo.setEndTime(specialHour.getEndTime());
                    blendhourInfo.setDisplayOrder(specialHour.getDisplayOrder());
                    blendhourInfo.setMessage(specialHour.getMessage());
                    blendhourInfo.setShowMessageOnly(specialHour.isShowMessageOnly());
                    blendhourInfo.setHideRestHour(specialHour.isHideRestHour());
                    break;
                }
            }

            // Special entries without a regular counterpart are appended, so the result can hold
            // codes absent from the regular hours.
            if (!hourFound) {
                restHourInfoList.add(specialHour);
            }
        }

        // Special hour overwrite existing hourInfo list

        return restHourInfoList;
    }

    /**
     * Check to see if date is a closed day date
     *
     * @param currentDayOfWeek    Desire day of week
     * @param holidayDateString   Holiday date
     * @param restaurantTimeZoneString timezone of restaurant
     * @return True if it is false otherwise
     */
    public boolean isHolidayDate(int currentDayOfWeek, String holidayDateString, String restaurantTimeZoneString) {

        try {
            Calendar currentCalendar = Calendar.getInstance();
            SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS(DEFAULT_DATE_FORMAT);

            if (restaurantTimeZoneString != null) {
                TimeZone restaurantTimeZone = TimeZone.getTimeZone(restaurantTimeZoneString);
                currentCalendar.setTimeZone(restaurantTimeZone);
                dateFormat.setTimeZone(restaurantTimeZone);
            }

            Date holidayDate = dateFormat.parse(holidayDateString);

            // Only closed dates within today and the next six days count. A closed date on the
            // same weekday further ahead is ignored.
            if (!isDateInCurrentWeek(holidayDate, 0, restaurantTimeZoneString)) {
                return false;
            }

            currentCalendar.setTime(holidayDate);

            // Both the parse and the day-of-week read use the restaurant zone, so the date is not
            // shifted across midnight by the device zone.
            if (currentCalendar.get(Calendar.DAY_OF_WEEK) == currentDayOfWeek) {
                return true;
            }

        } catch (ParseException pe) {
            // Unparsable dates are logged and treated as not a holiday.
            Log.e("ERROR", "a base exception was thrown", pe);
        }

        return false;
    }

    /**
     * Simulate holiday for testing purposes
     *
     * @param closedDays Current closed days
     * @return Merge closed days with simulated one (Today)
     */
    private List<String> checkForHolidaySimulation(List<String> closedDays) {

        if (closedDays == null) {
            closedDays = new ArrayList<>();
        }

        if (PreferenceManager.SIMULATE_HOLIDAY.getBooleanValue(context)) {
            // Today as holiday
            SimpleDateFormatterUS formatter = new SimpleDateFormatterUS(DEFAULT_DATE_FORMAT);
            Calendar currentCalendar = Calendar.getInstance();
            String todayString = formatter.format(currentCalendar.getTime());
            if (!closedDays.contains(todayString)) {
                closedDays.add(todayString);
            }
        }

        return closedDays;
    }

    /**
     * Check to see if this Date is for the current week.
     *
     * @param currentDate              Date to check
     * @param dayOfWeek                Unused
     * @param restaurantTimeZoneString timezone of the restaurant
     * @return True if yes false otherwise
     */
    private boolean isDateInCurrentWeek(Date currentDate, int dayOfWeek, String restaurantTimeZoneString) {

        Calendar currentCalendar = Calendar.getInstance();
        Calendar compareCalendar = Calendar.getInstance();

        if (restaurantTimeZoneString != null) {
            TimeZone restaurantTimeZone = TimeZone.getTimeZone(restaurantTimeZoneString);
            currentCalendar.setTimeZone(restaurantTimeZone);
            compareCalendar.setTimeZone(restaurantTimeZone);
        }

        compareCalendar.setTime(currentDate);

        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH);
        formatter.setTimeZone(compareCalendar.getTimeZone());
        String formattedCompareDate = formatter.format(compareCalendar.getTime());

        // getDateOfWeek advances currentCalendar; it is not used afterwards.
        List<String> datesOfWeek = getDateOfWeek(currentCalendar);

        // Compares formatted strings in the restaurant zone, so time of day is ignored.
        return datesOfWeek.contains(formattedCompareDate);
    }

    /**
     * Get the seven consecutive dates starting from the given calendar.
     *
     * @param weekDay Starting calendar, advanced by this method
     * @return List of formatted dates
     */
    private List<String> getDateOfWeek(Calendar weekDay) {

        List<String> dateOfWeek = new ArrayList<>();

        for (int i = Calendar.SUNDAY; i < Calendar.SATURDAY + 1; i++) {

            if (i != Calendar.SUNDAY) {
                weekDay.add(Calendar.DATE, 1);
            }

            SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.ENGLISH);
            formatter.setTimeZone(weekDay.getTimeZone());
            String formattedDate = formatter.format(weekDay.getTime());

            dateOfWeek.add(formattedDate);
        }

        return dateOfWeek;
    }


    /**
     * Converting string time into 12 hour format (AM or PM)
     *
     * @param time Time in 24 hour format
     * @return Time in 12 hour format
     */
    private String convert24HourTo12Hour(String time) {

        if (time != null && !time.isEmpty()) {
            SimpleDateFormatterUS _24HourSDF = new SimpleDateFormatterUS("HH:mm:ss");
            Date _24HourDt;
            try {
                _24HourDt = _24HourSDF.parse(time);

                return new SimpleDateFormatterUS("h:mm a").format(_24HourDt);
            } catch (ParseException pe) {
                Log.e("ERROR", "a base exception was thrown", pe);
            }
        }

        return null;
    }

    /**
     * Search local holiday message
     *
     * @param specialHourInfo List of local special hours
     * @return Message for todays date
     */
    public String searchLocalHolidayMessage(List<RestaurantHourInfo> specialHourInfo) {

        String message = null;

        if (specialHourInfo != null && !specialHourInfo.isEmpty()) {

            Calendar currentCalendar = Calendar.getInstance();

            StringBuilder localMessageBuilder = new StringBuilder("");

            for (RestaurantHourInfo hourInfo : specialHourInfo) {

                // Weekly hours has date extend to complicate matter
                if (hourInfo.getStartDate() != null && hourInfo.getStartDate().getTime() != 0 &&
                        hourInfo.getEndDate() != null && hourInfo.getEndDate().getTime() != 0) {

                    // Precise check: an entry counts only if the current instant lies within its
                    // start and end timestamps.
                    if (validateWeeklyHourInterval(currentCalendar, hourInfo.getStartDate().getTime(),
                            hourInfo.getEndDate().getTime())) {

                        if (hourInfo.getMessage() != null) {
                            // Strips anything between angle brackets using the shortest match, so
                            // "<b>Closed</b> today" becomes "Closed today". Messages from all
                            // matching entries are joined with no separator, and message takes
                            // precedence over messageDefault.
                            localMessageBuilder.append(hourInfo.getMessage().replaceAll("\\<.*?\\>", ""));
                        } else if (hourInfo.getMessageDefault() != null) {
                            localMessageBuilder.append(hourInfo.getMessageDefault().replaceAll("\\<.*?\\>", ""));
                        }
                    }
                }
            }

            // Returns null, not an empty string, when no entry matched.
            if (!localMessageBuilder.toString().isEmpty()) {
                message = localMessageBuilder.toString();
            }
        }

        return message;
    }

    /**
     * Get array of holiday date for selection largeCalendarView
     *
     * @param holidays            List of closed day
     * @param minDate             Minimum enable date for calendar picker
     * @param maxDate             Maximum enable date for calendar picker
     * @param hourInfo            The hour info data contain all other hour info
     * @param specialHourInfoList list of special hours
     * @param restaurantTimeZoneString timezone of the restaurant
     * @return Array of calendar that is holiday
     */
    public Calendar[] getCalendarHoliday(List<String> holidays, Calendar minDate, Calendar maxDate, List<RestaurantHourInfo> hourInfo,
                                         String restaurantTimeZoneString, List<RestaurantHourInfo> specialHourInfoList) {

        List<Calendar> holidayCalendar = new ArrayList<>();

        // Mark current day as holiday for simulation
        if (PreferenceManager.SIMULATE_HOLIDAY.getBooleanValue(context)) {
            Calendar today = Calendar.getInstance();
            // The simulated holiday is the current instant in the device zone. The result can
            // contain the same day more than once.
            holidayCalendar.add(today);
        }

        if (holidays != null && !holidays.isEmpty()) {

            addCalendarFromClosedDays(holidays, holidayCalendar, restaurantTimeZoneString);
        }

        // Add calendar holiday by weekly hours
        if (minDate != null && maxDate != null) {
            // Clones because addCalendarFromRestHourInfo advances its first calendar day by day.
            // The caller's min and max stay untouched.
            addCalendarFromRestHourInfo((Calendar) minDate.clone(), (Calendar) maxDate.clone(), hourInfo, holidayCalendar, restaurantTimeZoneString, specialHourInfoList);
        }

        return holidayCalendar.toArray(new Calendar[holidayCalendar.size()]);
    }

    /**
     * Add calendar object to holidayCalendar using a list of holiday days
     *
     * @param holidays        List of holiday date
     * @param holidayCalendar Holiday calendar
     * @param restaurantTimeZoneString timezone of the restaurant
     */
    private void addCalendarFromClosedDays(List<String> holidays, List<Calendar> holidayCalendar, String restaurantTimeZoneString) {

        try {
            // The try encloses the whole loop, so the first unparsable entry stops it. Entries
            // parsed before it stay in holidayCalendar.
            for (String holiday : holidays) {
                Calendar closedDayCalendar = Calendar.getInstance();
                SimpleDateFormatterUS dateFormat = new SimpleDateFormatterUS(DEFAULT_DATE_FORMAT);

                if (restaurantTimeZoneString != null) {
                    TimeZone restaurantTimeZone = TimeZone.getTimeZone(restaurantTimeZoneString);
                    closedDayCalendar.setTimeZone(restaurantTimeZone);
                    dateFormat.setTimeZone(restaurantTimeZone);
                }

                closedDayCalendar.setTime(dateFormat.parse(holiday));
                holidayCalendar.add(closedDayCalendar);
            }
        } catch (ParseException pe) {
            Log.e("ERROR", "a parse exception was thrown", pe);
        }
    }

    /**
     * Find all missing holiday from information extracted from restaurant hour info
     *
     * @param currentCal       Current date calendar object
     * @param maxDate          Maximum allowed date
     * @param hourInfoList     Hour info list
     * @param holidayCalendar  Holiday array
     * @param specialHourInfoList       List of special hours
     * @param restaurantTimeZoneString timezone of the restaurent
     */
    private void addCalendarFromRestHourInfo(Calendar currentCal, Calendar maxDate, List<RestaurantHourInfo> hourInfoList,
                                             List<Calendar> holidayCalendar, String restaurantTimeZoneString, List<RestaurantHourInfo> specialHourInfoList) {

        // An empty closed-day list is passed so that only the hour data decides which weekdays are
        // holidays here. Explicit closed days are added separately.
        List<WeeklyHours> weeklyHoursList = mergeRestHourAndSpecialHour(hourInfoList, specialHourInfoList, new ArrayList<String>(), restaurantTimeZoneString);
        List<WorkHour> workHours = WeeklyHoursUtil.getInstance().getWeeklyHours(weeklyHoursList, restaurantTimeZoneString);

        // Walks every day from currentCal to maxDate inclusive, matching on the short English day
        // name such as "Mon".
        while (currentCal.compareTo(maxDate) <= 0) {

            String currentDayOfWeek = currentCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                    Locale.ENGLISH);

            for (int i = 0; i < workHours.size(); i++) {
                WorkHour workHour = workHours.get(i);

                if (workHour.getDayId().equalsIgnoreCase(currentDayOfWeek) &&
                        workHour.isHoliday()) {
                    holidayCalendar.add((Calendar) currentCal.clone());
                }
            }

            currentCal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Get the global holiday dates stored in shared preferences and return them as a list
     *
     * @return Global holiday hours
     */
    private List<String> getGlobalHolidayHours() {

        String globalHolidayDateString = PreferenceManager.GLOBAL_HOLIDAY_DATES.getStringValue(context);

        if (globalHolidayDateString == null || globalHolidayDateString.isEmpty()) {
            return null;
        }
        // Splits on commas without trimming, so spaces after commas stay in the entries. The
        // returned list is fixed-size.
        List<String> dates = Arrays.asList(globalHolidayDateString.split(","));
        return dates;
    }


    /**
     * Gets the global special hours from preferences
     *
     * @return Global special hours
     */
    public List<RestaurantHourInfo> getGlobalSpecialHours() {

        String siteSettingsData = PreferenceManager.SITE_SETTINGS.getStringValue(context);

        if (!TextUtils.isEmpty(siteSettingsData)) {
            SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteSettingsData, SiteConfigModel.class);

            if (siteConfigModel != null) {
                return siteConfigModel.getSpecialHourInfo();
            }
        }

        return null;
    }

    /**
     * Merge closed day of the restaurant with globally saved close days
     *
     * @param closedDayList List of closed day
     * @return Merge closed day list
     */
    public List<String> mergeClosedDays(List<String> closedDayList) {

        List<String> globalHolidayHours = getGlobalHolidayHours();

        if (globalHolidayHours == null) {
            globalHolidayHours = new ArrayList<>();
        }

        List<String> mergedClosedDays = new ArrayList<>(globalHolidayHours);

        if (closedDayList != null) {
            List<String> tempList = new ArrayList<>(closedDayList);
            // removeAll before addAll drops global dates that the restaurant also lists, so each
            // such date appears once. Duplicates inside closedDayList itself are kept.
            mergedClosedDays.removeAll(tempList);
            mergedClosedDays.addAll(tempList);
        }

        // Sorts by parsed date rather than by string, so 12/31 of one year precedes 01/01 of the
        // next. Pairs involving an unparsable value compare as equal.
        Collections.sort(mergedClosedDays, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {

                SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT);

                try {
                    Date date1 = format.parse(s1);
                    Date date2 = format.parse(s2);
                    return date1.compareTo(date2);
                } catch (ParseException pe) {
                    Log.e("ERROR", "a parse exception was thrown", pe);
                }
                return 0;
            }
        });

        return mergedClosedDays;
    }


    /**
     * Merge global special hour info with restaurant hour info
     *
     * @param globalSpecialHourInfo   Global special hour info
     * @param restaurantSpecialHourInfo special hour info
     * @return Merge special hour info
     */

    public List<RestaurantHourInfo> mergeGlobalSpecialHourInfo(List<RestaurantHourInfo> globalSpecialHourInfo, List<RestaurantHourInfo> restaurantSpecialHourInfo) {

        List<RestaurantHourInfo> specialHours = new ArrayList<>();

        // Restaurant entries come first and are always kept.
        if (restaurantSpecialHourInfo != null) {
            specialHours.addAll(restaurantSpecialHourInfo);
        }

        if (globalSpecialHourInfo != null) {

            if (specialHours.isEmpty()) {

                specialHours.addAll(globalSpecialHourInfo);

            } else {

                // A global entry is added unless it conflicts with an entry already in the list
                // that has the same hour code, ignoring case. Globals added earlier are part of
                // that search, and entries without an hour code never conflict.
                for (int i = 0; i < globalSpecialHourInfo.size(); i++) {

                    RestaurantHourInfo globalHourInfo = globalSpecialHourInfo.get(i);
                    boolean hasConflictHour = false;

                    for (int j = 0; j < specialHours.size(); j++) {

                        RestaurantHourInfo specialHourInfo = specialHours.get(j);
                        boolean hasSpecialHourHourCode = specialHourInfo != null &&
                                specialHourInfo.getHourCode() != null &&
                                !CommonUtils.isEmptyTextOrNull(specialHourInfo.getHourCode().getHourCode());
                        boolean hasGlobalHourHourCode = globalHourInfo != null &&
                                globalHourInfo.getHourCode() != null &&
                                !CommonUtils.isEmptyTextOrNull(globalHourInfo.getHourCode().getHourCode());

                        if (hasSpecialHourHourCode && hasGlobalHourHourCode) {

                            if (globalHourInfo.getHourCode().getHourCode().equalsIgnoreCase(
                                    specialHourInfo.getHourCode().getHourCode())) {
                                hasConflictHour = isHourConflicted(globalHourInfo, specialHourInfo);
                            }

                            if (hasConflictHour) {
                                break;
                            }
                        }
                    }

                    if (!hasConflictHour) {
                        specialHours.add(globalHourInfo);
                    }
                }

            }
        }

        // Returns null rather than an empty list when neither input has entries.
        return specialHours.isEmpty() ? null : specialHours;
    }


    /**
     * Check to see if the hour are conflicted
     *
     * @param globalHourInfo Global hour info
     * @param specialHour    Local special hour
     * @return Conflict hour then return tru otherwise false
     */
    private boolean isHourConflicted(RestaurantHourInfo globalHourInfo, RestaurantHourInfo specialHour) {

        boolean isConflicted = false;

        Calendar globalHourStartCalendar = Calendar.getInstance();
        Calendar specialHourStartCalendar = Calendar.getInstance();
        Calendar globalHourEndCalendar = Calendar.getInstance();
        Calendar specialHourEndCalendar = Calendar.getInstance();

        Long globalHourStartDate, specialHourStartDate;
        Long globalHourEndDate, specialHourEndDate;

        RestaurantHourInfo.DateTimeStamp globalHourStartTimeStamp = globalHourInfo.getStartDate();
        RestaurantHourInfo.DateTimeStamp specialHourStartTimeStamp = specialHour.getStartDate();
        RestaurantHourInfo.DateTimeStamp globalHourEndTimeStamp = globalHourInfo.getEndDate();
        RestaurantHourInfo.DateTimeStamp specialHourEndTimeStamp = specialHour.getEndDate();

        globalHourStartDate = globalHourStartTimeStamp != null ? globalHourStartTimeStamp.getTime() : null;
        specialHourStartDate = specialHourStartTimeStamp != null ? specialHourStartTimeStamp.getTime() : null;
        globalHourEndDate = globalHourEndTimeStamp != null ? globalHourEndTimeStamp.getTime() : null;
        specialHourEndDate = specialHourEndTimeStamp != null ? specialHourEndTimeStamp.getTime() : null;


        // Only entries with all four timestamps can conflict; a missing one means no conflict.
        if (globalHourStartDate != null && specialHourStartDate != null
                && globalHourEndDate != null && specialHourEndDate != null) {

            globalHourStartCalendar.setTimeInMillis(globalHourStartDate);
            specialHourStartCalendar.setTimeInMillis(specialHourStartDate);
            globalHourEndCalendar.setTimeInMillis(globalHourEndDate);
            specialHourEndCalendar.setTimeInMillis(specialHourEndDate);

            boolean isDateConflict = false;
            boolean isDayConflict = false;

            // Check Date conflict
            if (validateWeeklyHourInterval(globalHourStartCalendar, specialHourStartCalendar.getTimeInMillis(), specialHourEndCalendar.getTimeInMillis()) ||
                    validateWeeklyHourInterval(specialHourStartCalendar, globalHourStartCalendar.getTimeInMillis(),
                            globalHourEndCalendar.getTimeInMillis())) {
                isDateConflict = true;
            }

            // Check day conflict
            for (int i = globalHourInfo.getStartDayOfWeek(); i <= globalHourInfo.getEndDayOfWeek(); i++) {

                if (i >= specialHour.getStartDayOfWeek() && i <= specialHour.getEndDayOfWeek()) {

                    isDayConflict = true;

                } else {

                    isDayConflict = false;
                }

                if (isDayConflict) {
                    break;
                }
            }

            // Both the date ranges and the day-of-week ranges must overlap.
            if (isDateConflict && isDayConflict) {
                isConflicted = true;
            }
        }

        return isConflicted;
    }


    /**
     * Check to see if we have valid hour within current week
     *
     * @param dayOfWeek  Selected day of week
     * @param startTime  Start time
     * @param endTime    End time
     * @param restaurantTimeZoneString timezone of the restaurant
     * @return True if we have hour
     */
    public boolean validateDayInCurrentWeek(int dayOfWeek, long startTime, long endTime, String restaurantTimeZoneString) {

        // To determine whether date is within selected week grid
        Calendar currentCalendar = Calendar.getInstance();
        Calendar selectedCalendar = Calendar.getInstance();

        if (restaurantTimeZoneString != null) {
            TimeZone restaurantTimeZone = TimeZone.getTimeZone(restaurantTimeZoneString);
            currentCalendar.setTimeZone(restaurantTimeZone);
            selectedCalendar.setTimeZone(restaurantTimeZone);
        }

        // Counts the days ahead until the next occurrence of dayOfWeek, wrapping past Saturday.
        // Today Thursday (5) with dayOfWeek Monday (2) gives -3, then +7 = 4 days ahead. The same
        // day gives 0, so the window is today plus the next six days.
        int result = dayOfWeek - currentCalendar.get(Calendar.DAY_OF_WEEK);

        selectedCalendar.add(Calendar.DATE, result < 0 ? result + 7 : result);

        // Compared by date only, since both sides are trimmed to midnight.
        return validateWeeklyHourInterval(selectedCalendar, startTime, endTime, false);
    }

    /**
     * @param oldCalendar       old calendar
     * @param startTimeInterval open hour
     * @param endTimeInterval   close hour
     * @return true if if in between interval
     */
    public boolean validateWeeklyHourInterval(Calendar oldCalendar, long startTimeInterval, long endTimeInterval) {

        return validateWeeklyHourInterval(oldCalendar, startTimeInterval, endTimeInterval, true);
    }

    /**
     * Validate that the old calendar date lies between start time and end time
     *
     * @param oldCalendar Interval checked object
     * @param startInterval Starting interval
     * @param endInterval End interval
     * @param isPrecise If false, all dates are trimmed to midnight before comparing
     * @return true if the calendar is within the interval false otherwise
     */
    public boolean validateWeeklyHourInterval(Calendar oldCalendar, long startInterval, long endInterval, boolean isPrecise) {

        // Zero marks an unset timestamp, so an interval with either bound at zero never contains
        // anything.
        if (oldCalendar == null || startInterval == 0 || endInterval == 0) {
            return false;
        }

        if (startInterval == endInterval) {
            Calendar intervalCalendar = getTimeIntervalCalendar(startInterval);
            return (oldCalendar.get(Calendar.YEAR) == intervalCalendar.get(Calendar.YEAR) &&
                    oldCalendar.get(Calendar.DAY_OF_YEAR) == intervalCalendar.get(Calendar.DAY_OF_YEAR));
        }

        // Trimming makes the check date-only. The calendar is trimmed in its own zone and the
        // bounds at US/Eastern midnight, which the zone change below then moves to the calendar
        // zone's midnight.
        if (!isPrecise) {
            // Trim only if we don't care about precise time
            oldCalendar = trimToMidnight(oldCalendar);
            startInterval = trimToMidnight(startInterval);
            endInterval = trimToMidnight(endInterval);
        }

        // Using millisecond if the date are the same it will be equal
        long oldCalendarInMillis = oldCalendar.getTimeInMillis();

        Calendar newStartCalendar = getTimeIntervalCalendar(startInterval);
        Calendar newEndCalendar = getTimeIntervalCalendar(endInterval);
        // Interval bounds are read as US/Eastern wall-clock time and then given the same
        // wall-clock fields in the calendar's own zone. So an end of 23:59 Eastern is compared as
        // 23:59 in America/Chicago, not 22:59. Changing either step shifts every range check by
        // the offset difference.
        newStartCalendar = changeTimezone(newStartCalendar, oldCalendar.getTimeZone());
        newEndCalendar = changeTimezone(newEndCalendar, oldCalendar.getTimeZone());

        long intervalStartInMillis = newStartCalendar.getTimeInMillis();
        long intervalEndInMillis = newEndCalendar.getTimeInMillis();

        // Both bounds are inclusive.
        return (oldCalendarInMillis >= intervalStartInMillis && oldCalendarInMillis <= intervalEndInMillis);
    }

    public Calendar trimToMidnight(Calendar calendar) {

        if (calendar != null) {
            // Works on a clone so the caller's calendar keeps its time; null passes through
            // unchanged.
            calendar = (Calendar) calendar.clone();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        return calendar;
    }

    /**
     * Trims in US/Eastern, the zone getTimeIntervalCalendar uses.
     */
    public long trimToMidnight(long timeInMillis) {
        return trimToMidnight(getTimeIntervalCalendar(timeInMillis)).getTimeInMillis();
    }

    /**
     * Getting calendar object that is in Eastern time
     *
     * @param timeInMillis given date in millisecond
     * @return A calendar object in US/Eastern time zone
     */
    public Calendar getTimeIntervalCalendar(long timeInMillis) {

        Calendar cal = Calendar.getInstance();
        TimeZone easternTimeZone = TimeZone.getTimeZone("US/Eastern");
        cal.setTimeZone(easternTimeZone);
        cal.setTimeInMillis(timeInMillis);
        return cal;
    }

    /**
     * Copies wall-clock fields, not the instant, into a calendar in the given zone. The result has
     * the same date and time of day, but a different millisecond value whenever the two offsets
     * differ. Returns null if either argument is null.
     */
    public Calendar changeTimezone(Calendar cal, TimeZone timeZone) {

        if (cal != null && timeZone != null) {
            Calendar newCal = Calendar.getInstance(timeZone);
            newCal.set(Calendar.ERA, cal.get(Calendar.ERA));
            newCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            newCal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            newCal.set(Calendar.WEEK_OF_YEAR, cal.get(Calendar.WEEK_OF_YEAR));
            newCal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.WEEK_OF_MONTH));
            newCal.set(Calendar.DATE, cal.get(Calendar.DATE));
            newCal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
            newCal.set(Calendar.DAY_OF_WEEK, cal.get(Calendar.DAY_OF_WEEK));
            newCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, cal.get(Calendar.DAY_OF_WEEK_IN_MONTH));
            newCal.set(Calendar.AM_PM, cal.get(Calendar.AM_PM));
            newCal.set(Calendar.HOUR, cal.get(Calendar.HOUR));
            newCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            newCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            newCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
            newCal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
            return newCal;
        }
        return null;
    }

    /**
     * Validate weeklyhour info date time stamp and time
     *
     * @param startDate Start time stamp
     * @param endDate   End time stamp
     * @param startTime Start time string
     * @param endTime   End time string
     * @return True if everything is filled out false otherwise
     */
    private boolean validateWorkHour(RestaurantHourInfo.DateTimeStamp startDate, RestaurantHourInfo.DateTimeStamp endDate,
                                     String startTime, String endTime) {

        // Only presence is checked here. Empty time strings pass and are handled later by
        // convert24HourTo12Hour.
        Long startTimeStamp = null;
        Long endTimeStamp = null;

        if (startDate != null) {
            startTimeStamp = startDate.getTime();
        }

        if (endDate != null) {
            endTimeStamp = endDate.getTime();
        }

        boolean isTimeStampValid = false;
        boolean isTimeValid = false;

        if (startTimeStamp != null && endTimeStamp != null) {
            isTimeStampValid = true;
        }

        if (startTime != null && endTime != null) {
            isTimeValid = true;
        }

        if (isTimeStampValid && isTimeValid) {
            return true;
        }

        return false;
    }

    /**
     * Getting WorkHour (open close) for corresponding hour info code
     *
     * @param hourInfoCode    Hour code enum
     * @param dateSelected    Date to be formatted into id
     * @param restHourInfo    List containing all hour information for the restaurant
     * @param specialHourInfo List containing all hour information for the special hour
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public WorkHour getWorkHourForSelectedDateWithDefault(String hourInfoCode, Date dateSelected, List<RestaurantHourInfo> restHourInfo,
                                                          List<RestaurantHourInfo> specialHourInfo) {
        return getWorkHourForSelectedDateWithDefault(hourInfoCode, dateSelected, restHourInfo, specialHourInfo, null);
    }

    /**
     * Getting WorkHour (open close) for corresponding hour info code
     *
     * @param hourInfoCode             Hour code enum
     * @param dateSelected             Date to be formatted into id
     * @param restHourInfo             List containing all hour information for the restaurant
     * @param specialHourInfo          List containing all hour information for the special hour
     * @param restaurantTimeZoneString timezone of restaurant
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public WorkHour getWorkHourForSelectedDateWithDefault(String hourInfoCode, Date dateSelected, List<RestaurantHourInfo> restHourInfo,
                                                          List<RestaurantHourInfo> specialHourInfo, String restaurantTimeZoneString) {

        WorkHour workHour = getWorkHourForSelectedDate(hourInfoCode, dateSelected, restHourInfo, specialHourInfo, restaurantTimeZoneString);

        // Fallback chain: the requested code first, then "OTG" when the order type preference is 3
        // or 4, then "OP".
        if (workHour == null) {

            if (PreferenceManager.ORDER_TYPE.getIntegerValue(context) == 3 ||
                    PreferenceManager.ORDER_TYPE.getIntegerValue(context) == 4) {

                workHour = getWorkHourForSelectedDate("OTG", dateSelected, restHourInfo, specialHourInfo, restaurantTimeZoneString);
            }

            if (workHour == null) {

                workHour = getWorkHourForSelectedDate("OP", dateSelected, restHourInfo, specialHourInfo, restaurantTimeZoneString);
            }
        }

        return workHour;
    }

    /**
     * Getting WorkHour (open close) for corresponding hour info code
     *
     * @param hourInfoCode             Hour code enum
     * @param dateSelected             Date to be formatted into id
     * @param restHourInfo             List containing all hour information for the restaurant
     * @param specialHourInfo          List containing all hour information for the special hour
     * @param restaurantTimeZoneString timezone of restaurant
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public WorkHour getWorkHourForSelectedDate(String hourInfoCode, Date dateSelected, List<RestaurantHourInfo> restHourInfo,
                                               List<RestaurantHourInfo> specialHourInfo, String restaurantTimeZoneString) {
        // With closedDays null, the holiday flag is never set from closed dates.
        return getWorkHourForSelectedDate(hourInfoCode, dateSelected, null, restHourInfo, specialHourInfo, restaurantTimeZoneString);
    }

    /**
     * Getting WorkHour (open close) for corresponding hour info code
     *
     * @param hourInfoCode    Hour code enum
     * @param dateSelected    Date to be formatted into id
     * @param closedDays      List containing all hour information for closed days
     * @param restHourInfo    List containing all hour information for the restaurant
     * @param specialHourInfo List containing all hour information for the special hour
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public WorkHour getWorkHourForSelectedDate(String hourInfoCode, Date dateSelected, List<String> closedDays,
                                               List<RestaurantHourInfo> restHourInfo, List<RestaurantHourInfo> specialHourInfo) {
        return getWorkHourForSelectedDate(hourInfoCode, dateSelected, closedDays, restHourInfo, specialHourInfo, null);
    }

    /**
     * Getting WorkHour (open close) for corresponding hour info code
     *
     * @param hourInfoCode             Hour code enum
     * @param dateSelected             Date to be formatted into id
     * @param closedDays               List containing all hour information for closed days
     * @param restHourInfo             List containing all hour information for the restaurant
     * @param specialHourInfo          List containing all hour information for the special hour
     * @param restaurantTimeZoneString timezone of the restaurant
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public WorkHour getWorkHourForSelectedDate(String hourInfoCode, Date dateSelected, List<String> closedDays, List<RestaurantHourInfo> restHourInfo,
                                               List<RestaurantHourInfo> specialHourInfo, String restaurantTimeZoneString) {

        WorkHour workHour = new WorkHour();

        // Ensure restaurant is always close unless data proves otherwise
        workHour.setHoliday(true);
        workHour.setOpen("00:00:00");
        workHour.setClose("00:00:00");

        Calendar currentCal = Calendar.getInstance();

        if (restaurantTimeZoneString != null) {
            currentCal.setTimeZone(TimeZone.getTimeZone(restaurantTimeZoneString));
        }

        currentCal.setTime(dateSelected);
        String currentDayOfWeek = currentCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                Locale.ENGLISH);
        workHour.setDayId(currentDayOfWeek);

        if (closedDays != null && !closedDays.isEmpty()) {

            SimpleDateFormatterUS formatter = new SimpleDateFormatterUS(DEFAULT_DATE_FORMAT);

            if (restaurantTimeZoneString != null) {
                formatter.setTimeZone(TimeZone.getTimeZone(restaurantTimeZoneString));
            }

            String selectedDate = formatter.format(dateSelected);

            // Closed dates are matched as MM/dd/yyyy strings formatted in the restaurant zone.
            workHour.setHoliday(closedDays.contains(selectedDate));

        } else {

            // Closed days doesn't have any data set holiday to false
            workHour.setHoliday(false);
        }

        if (!workHour.isHoliday()) {

            // A matching special-hour entry takes precedence over regular hours.
            RestaurantHourInfo hourInfo = getHourInfo(hourInfoCode, dateSelected, specialHourInfo, restaurantTimeZoneString);

            if (hourInfo != null) {

                workHour.setOpen(hourInfo.getStartTime());
                workHour.setClose(hourInfo.getEndTime());

            } else {

                // This replaces the default object, so the method returns null when no regular
                // hour matches either. getWorkHourForSelectedDateWithDefault relies on that null
                // to try other codes.
                workHour = getRegularWorkHour(hourInfoCode, dateSelected, restHourInfo, restaurantTimeZoneString);
            }
        }

        return workHour;
    }

    /**
     * Getting hour information for corresponding hour code
     *
     * @param hourInfoCode             Hour code enum
     * @param dateSelected             Date to be formatted into id
     * @param dataSource               List to be searched for corresponding hour code and date
     * @param restaurantTimeZoneString timezone of the restaurant
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public RestaurantHourInfo getHourInfo(String hourInfoCode, Date dateSelected, List<RestaurantHourInfo> dataSource, String restaurantTimeZoneString) {

        RestaurantHourInfo hourInfo;

        for (int i = 0; dataSource != null && i < dataSource.size(); i++) {
            hourInfo = dataSource.get(i);

            // hourInfoCode must not be null. The first entry in list order that matches code, date
            // range and day wins.
            if (hourInfo != null && hourInfo.getHourCode() != null &&
                    !CommonUtils.isEmptyTextOrNull(hourInfo.getHourCode().getHourCode()) &&
                    hourInfoCode.equalsIgnoreCase(hourInfo.getHourCode().getHourCode())) {

                Calendar currentCal = Calendar.getInstance();

                if (restaurantTimeZoneString != null) {
                    currentCal.setTimeZone(TimeZone.getTimeZone(restaurantTimeZoneString));
                }

                currentCal.setTime(dateSelected);

                int currentDayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);

                // Entries whose code matches must carry start and end dates. The comparison
                // ignores time of day.
                boolean isInCurrentWeek = validateWeeklyHourInterval(currentCal, hourInfo.getStartDate().getTime(),
                        hourInfo.getEndDate().getTime(), false);

                // Day range is inclusive, in Calendar numbering.
                boolean isDayEqual = currentDayOfWeek >= hourInfo.getStartDayOfWeek() && currentDayOfWeek <= hourInfo.getEndDayOfWeek();

                if (isInCurrentWeek && isDayEqual) {
                    return hourInfo;
                }
            }
        }

        return null;
    }

    /**
     * Getting WorkHour (open close) for corresponding hour info code from weekly hour
     *
     * @param hourInfoCode Hour code enum
     * @param dateSelected Date to be formatted into id
     * @param dataSource   List to be searched for corresponding hour code and date
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public WorkHour getRegularWorkHour(String hourInfoCode, Date dateSelected, List<RestaurantHourInfo> dataSource) {
        return getRegularWorkHour(hourInfoCode, dateSelected, dataSource, null);
    }

    /**
     * Getting WorkHour (open close) for corresponding hour info code from weekly hour
     *
     * @param hourInfoCode             Hour code enum
     * @param dateSelected             Date to be formatted into id
     * @param dataSource               List to be searched for corresponding hour code and date
     * @param restaurantTimeZoneString timezone of the restaurant
     * @return WorkHour Object (open close) for the corresponding hour code and date
     */
    public WorkHour getRegularWorkHour(String hourInfoCode, Date dateSelected, List<RestaurantHourInfo> dataSource, String restaurantTimeZoneString) {

        Calendar currentCal = Calendar.getInstance();
        if (restaurantTimeZoneString != null) {
            currentCal.setTimeZone(TimeZone.getTimeZone(restaurantTimeZoneString));
        }

        currentCal.setTime(dateSelected);
        String currentDayOfWeek = currentCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                Locale.ENGLISH);

        // Closed days are left out so only the hour data shapes the result.
        List<WeeklyHours> blendRestHourInfoList = restHourToWeeklyHours(dataSource, new ArrayList<String>(), restaurantTimeZoneString);
        List<WorkHour> workHours = WeeklyHoursUtil.getInstance().getWeeklyHours(blendRestHourInfoList, hourInfoCode, restaurantTimeZoneString);

        // First we check to see if currentDayOfWeek matches any data in workHours First
        for (int i = 0; i < workHours.size(); i++) {
            WorkHour workHour = workHours.get(i);

            // Day ids are matched first against the long English day name, then against the name
            // in WeeklyHoursUtil's locale; null when neither matches.
            if (workHour.getDayId().equalsIgnoreCase(currentDayOfWeek)) {
                return workHour;
            }
        }
        // FOR OCF (SWITCHER)
        String nextCallLocalizeDayof = currentCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,
                WeeklyHoursUtil.getInstance().getLocale());

        for (int i = 0; i < workHours.size(); i++) {
            WorkHour workHour = workHours.get(i);

            if (workHour.getDayId().equalsIgnoreCase(nextCallLocalizeDayof)) {
                return workHour;
            }
        }
        // END FOR OCF (SWITCHER)
        return null;
    }

    /**
     * Getting merged list of global holiday with restaurant holiday data
     *
     * @param context Application context
     * @return Merged list of closed days
     */
    public List<String> getMergedClosedDays(Context context) {

        // Restaurant closed days come first, then site-wide ones; duplicates are not removed.
        List<String> mergedClosedDays = new ArrayList<>();
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(context), RestaurantDetail.class);

        if (restaurantDetail != null && restaurantDetail.getClosedDays() != null) {
            mergedClosedDays.addAll(restaurantDetail.getClosedDays());
        }

        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);

        if (siteConfig != null && siteConfig.getClosedDays() != null) {
            mergedClosedDays.addAll(siteConfig.getClosedDays());
        }

        return mergedClosedDays;
    }

    /**
     * Getting merged special hours with restaurant search restaurant result
     *
     * @param searchResultRestaurant restaurant need to merge with global
     * @return the merged special hour list
     */
    public List<RestaurantHourInfo> getMergedSpecialHours(SearchResultRestaurant searchResultRestaurant) {

        // Global entries come first, then restaurant ones; never returns null.
        List<RestaurantHourInfo> mergedSpecialHours = new ArrayList<>();

        List<RestaurantHourInfo> globalSpecialHours = getGlobalSpecialHours();
        if (globalSpecialHours != null) {
            mergedSpecialHours.addAll(globalSpecialHours);
        }

        if (searchResultRestaurant != null && searchResultRestaurant.getRestaurantWLHours() != null) {
            mergedSpecialHours.addAll(searchResultRestaurant.getRestaurantWLHours());
        }

        return mergedSpecialHours;
    }

    public List<RestaurantHourInfo> getMergedSpecialHours(RestaurantDetail restaurantDetail) {

        List<RestaurantHourInfo> mergedSpecialHours = new ArrayList<>();

        List<RestaurantHourInfo> globalSpecialHours = getGlobalSpecialHours();
        if (globalSpecialHours != null) {
            mergedSpecialHours.addAll(globalSpecialHours);
        }

        if (restaurantDetail != null && restaurantDetail.getSpecialHourInfo() != null) {
            mergedSpecialHours.addAll(restaurantDetail.getSpecialHourInfo());
        }

        return mergedSpecialHours;
    }
}
