/*
 * Builds the pop-up shown over a restaurant marker on a Google Map: the restaurant name, a
 * wait-time line, and a touch target that opens driving directions. The constructor copies the
 * wait-list flags, time zone and hours from the search result, or, when there is no search result,
 * only the display flag and weekly hours from the detail. getInfoWindow reads a JSON snippet on
 * the marker for status, address and an optional display flag, then picks the wait-time text from
 * the status. For a closed restaurant it hands the text over to showEstimateWaitListTime, which
 * looks up today's wait-list hours.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.talrino.mobile.olivegarden.utils.ui.OnInfoWindowElemTouchListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.List;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * An Activity is needed both to inflate the window and to start the directions activity.
     */
    private Activity context;
    private MapWrapperLayout mapWrapperLayout;
    private boolean isDisplayWaitListTimeEnabled;
    private boolean isWaitListOpen;
    /**
     * Set only from a search result; when built from a restaurant detail it stays null and is
     * passed on as it is to the calendar and time formatting.
     */
    private String timeInUTC;
    /**
     * Special hours merged by RestaurantHourUtil; read only by showEstimateWaitListTime.
     */
    private List<RestaurantHourInfo> restaurantWLHours;
    private List<WeeklyHours> weeklyHoursList;
    public static final String MINS = "mins";


    /**
     * @param context activity
     * @param mapWrapperLayout map wrapper
     * @param searchResultRestaurant selected Restaurant info.
     * @param restaurantDetail restaurantData
     */
    public CustomInfoWindowAdapter(Activity context, MapWrapperLayout mapWrapperLayout,
                            SearchResultRestaurant searchResultRestaurant, RestaurantDetail
                                           restaurantDetail) {
        this.context = context;
        this.mapWrapperLayout = mapWrapperLayout;
        initValues(searchResultRestaurant, restaurantDetail);
    }

    /**
     * Initiate the data for the Custom InfoWindow based on waitlist open/close
     *
     * @param searchResultRestaurant Search Result Restaurant
     * @param restaurantDetail       Restaurant Detail
     */
    private void initValues(SearchResultRestaurant searchResultRestaurant,
                            RestaurantDetail restaurantDetail) {
        // The search result wins when both are given. The detail path leaves isWaitListOpen false,
        // and timeInUTC and restaurantWLHours null.
        if (searchResultRestaurant != null) {
            isDisplayWaitListTimeEnabled = searchResultRestaurant.isDisplayWaitListTimeEnabled();
            isWaitListOpen = searchResultRestaurant.isWaitListOpen();
            timeInUTC = searchResultRestaurant.getTimeZoneInUTC();
            restaurantWLHours = RestaurantHourUtil.getInstance().getMergedSpecialHours(searchResultRestaurant);
            weeklyHoursList = searchResultRestaurant.getWeeklyHours();
        } else if (restaurantDetail != null) {
            isDisplayWaitListTimeEnabled = restaurantDetail.isDisplayWaitListTimeEnabled();
            weeklyHoursList = restaurantDetail.getWeeklyHours();
        }
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        final String address;
        // Getting the Site Config Data before inflating the view
        final SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(context);
        // Getting a reference to the view of the info window
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh view is inflated, with no parent, on every call. The map draws the returned view
        // as an image each time the window is shown.
        ViewGroup infoWindow = (ViewGroup) inflater.inflate(R.layout.custom_info_window, null);

        // Getting reference to the views of our info windows layout
        final TextView restaurantName = infoWindow.findViewById(R.id.restaurantBranchName);
        final TextView restaurantWaitStatus = infoWindow
                .findViewById(R.id.restaurant_wait_status);
        final RelativeLayout driveTimeContentView = infoWindow.findViewById(R
                .id.drive_time_content);
        JsonObject jsonObject = null;
        JsonParser jsonParser = new JsonParser();
        // The snippet must hold a JSON object; Gson throws on malformed text or on a value that is
        // not an object.
        if (marker.getSnippet() != null) {
            jsonObject = jsonParser.parse(marker.getSnippet()).getAsJsonObject();
        }
        String status = null;
        if (jsonObject != null && jsonObject.get("status") != null) {
            status = jsonObject.get("status").getAsString();
        }
        if (jsonObject != null && jsonObject.get("address") != null) {
            // Final so the touch handler below can use it; it is null when the snippet has no
            // address.
            address = jsonObject.get("address").getAsString();
        } else {
            address = null;
        }
        // When the snippet has isDisplay, it overrides the restaurant-wide flag for this marker
        // only.
        boolean displayWaitTime = isDisplayWaitListTimeEnabled;
        if (jsonObject != null && jsonObject.has("isDisplay")) {
            displayWaitTime = jsonObject.get("isDisplay").getAsBoolean();
        }
        // MapWrapperLayout initialization
        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
        // Setting the restaurant name as the title for the marker
        restaurantName.setText(marker.getTitle());
        // The default is a visible "unavailable" text; the branches below either hide it or
        // replace the text. A status of "Unavailable", or an empty status with display on, keeps
        // this default.
        restaurantWaitStatus.setVisibility(View.VISIBLE);
        restaurantWaitStatus.setText(context.getResources().
                getString(R.string.unavailable_wait_time));
        // Comparing on the constant makes a null status simply fail the test.
        if ("Currently No Wait".equalsIgnoreCase(status)) {
            if (!displayWaitTime) {
                restaurantWaitStatus.setVisibility(View.GONE);
            } else {
                restaurantWaitStatus.setText(context.getResources().getString(R
                        .string.estimated_wait_time, context.getResources().getString(R
                                .string.rest_find_no_wait),
                        ""));
            }
        } else if (!"Closed".equalsIgnoreCase(status)
                && !"Unavailable".equalsIgnoreCase(status)
                && !com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(status)) {
            // Reached by any non-empty status other than no wait, closed or unavailable. Any
            // status except "1+ hours" or the threshold text, say 20, is shown as the estimated
            // wait with 20 and the mins string.
            if (!displayWaitTime) {
                restaurantWaitStatus.setVisibility(View.GONE);
            } else if ("1+ hours".equalsIgnoreCase(status)) {
                restaurantWaitStatus.setText(context.getResources()
                        .getString(R.string.estimated_wait_time, status, ""));
            } else {
                final String baseString = context.getResources().getString(R.string
                        .estimated_wait_time, status, context.getResources().getString(R
                        .string.mins));
                // Falls back to a fixed call-the-restaurant text when the site config has none, so
                // siteConfigModel must be non-null. A status equal to the threshold text, ignoring
                // case, is shown on its own instead of as a minutes estimate.
                final String threshHold =
                        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedThresholdText())
                                ? "Estimated Wait:Call Restaurant" :
                                siteConfigModel.getEstimatedThresholdText();
                restaurantWaitStatus.setText(status != null && threshHold.equalsIgnoreCase
                        (status) ? status : baseString);
            }
        } else if ("Closed".equalsIgnoreCase(status)) {
            // A closed restaurant hides the line only when display is off and the wait list is
            // open; otherwise it shows wait-list hours. Built from a detail, isWaitListOpen is
            // false, so a closed status always goes to the hours.
            if (!displayWaitTime && isWaitListOpen) {
                restaurantWaitStatus.setVisibility(View.GONE);
            } else {
                showEstimateWaitListTime(restaurantWaitStatus);
            }
        } else if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(status) && !displayWaitTime) {
            // An empty or null status hides the line only when display is off.
            restaurantWaitStatus.setVisibility(View.GONE);
        }
        // calling the google maps implicit intent to redirect to google maps
        // once clicked on the drive time view under Custom info window.
        driveTimeContentView.setOnTouchListener(new OnInfoWindowElemTouchListener(driveTimeContentView,
                marker) {
            @Override
            protected void onClickConfirmed(View v, Marker marker1) {
                // The marker handed to the touch listener supplies the position, and the snippet's
                // address, possibly null, goes with it.
                if (marker1 != null) {
                    // Any failure while building or starting the directions intent, such as no app
                    // to handle it, is logged and the touch has no effect.
                    try {
                        context.startActivity(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getDirectionsIntent(context,
                                marker1.getPosition().latitude,
                                marker1.getPosition().longitude, address));
                    } catch (Exception e) {
                        LOG.e("CustomInfoWindowAdapter", "Error: ",
                                e);
                    }
                }
            }
        });

        return infoWindow;
    }

    /**
     * @param restWaitStatus restaurant wait status
     */
    private void showEstimateWaitListTime(TextView restWaitStatus) {
        // Shows today's waitlist hours from the special hours, if any.
        String finalStartTimeFormatter;
        String finalEndTimeFormatter;
        String startTime;
        String endTime;
        // The calendar is in the restaurant's zone, so the weekday is the restaurant's, numbered
        // by Calendar from Sunday 1 to Saturday 7.
        Calendar nowLocalInES = DateUtils.instanceCalendarByTimeZone(timeInUTC);
        int currentDay = nowLocalInES.get(Calendar.DAY_OF_WEEK);
        boolean waitListStatus;
        if (restaurantWLHours != null) {
            // The two patterns given to uiTimeFormatter are 24-hour time with seconds and 12-hour
            // time with an AM/PM marker.
            finalStartTimeFormatter = "HH:mm:ss";
            finalEndTimeFormatter = "h:mm a";
            // An entry matches when today lies within its start and end weekdays, inclusive, and
            // getWaitListValidateDate accepts its dates; for example, Tuesday (3) matches an entry
            // from 2 to 6. Only WL entries set text, and the first one ends the loop.
            for (RestaurantHourInfo hourData : restaurantWLHours) {
                waitListStatus = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getWaitListValidateDate(hourData.getStartDate().getTime(),
                        hourData.getEndDate().getTime());
                if (currentDay >= hourData.getStartDayOfWeek() && currentDay <= hourData.getEndDayOfWeek()
                                && waitListStatus) {
                    if ("WL".equalsIgnoreCase(hourData.getHourCode().getHourCode())) {
                        startTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(hourData.getStartTime(),
                                finalStartTimeFormatter, finalEndTimeFormatter, timeInUTC);
                        endTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(hourData.getEndTime(),
                                finalStartTimeFormatter, finalEndTimeFormatter, timeInUTC);
                        String finalTime = context.getString(
                                R.string.waitlist_available_between, startTime, endTime);
                        restWaitStatus.setText(finalTime);
                        break;
                    }
                }
            }
        }
        // Here will check hour code with regular timings.
        String hourCodeTime = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getWaitListStatusFromWeeklyHours(context, weeklyHoursList,
                timeInUTC, getClass().getSimpleName());
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(hourCodeTime)) {
            restWaitStatus.setText(hourCodeTime);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map calls this only when getInfoWindow returns null, which it never does here.
        return null;
    }
}
