/*
 * Binds a list of search-result restaurants into list rows, filling in the name, a numbered
 * marker, the address, the drive time, a preferred badge and a wait-list status line. getView
 * reuses rows through a ViewHolder kept in each row's tag. It stores the row being bound in
 * mSearchResultRestaurant, and the private helpers read that shared field, so they are only
 * meaningful during the bind that set it. The wait text is first reset to the "unavailable"
 * string, then overwritten by controlEstimateWailListTime and then checkWaitListBeforeClosedHour,
 * so the later one wins when it produces a message. The adapter is also the click listener for
 * each row's info icon, which opens a tip popup.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RestaurantAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The constructor stores this reference as passed, and getCount and getItem read it directly.
     */
    private List<SearchResultRestaurant> searchResultRestaurantList;
    private Context mContext;
    /**
     * Row currently being bound; getView overwrites it on every call, and the helper methods below
     * read it instead of taking it as a parameter.
     */
    private SearchResultRestaurant mSearchResultRestaurant;
    /**
     * When true, the wait-time line is hidden early in each bind, and nothing later in that bind
     * sets it visible again.
     */
    private boolean isFromReservation;
    private LayoutInflater inflater;

    public RestaurantAdapter(List<SearchResultRestaurant> searchResultRestaurantList,
                             Context context, boolean isFromReservation) {
        this.searchResultRestaurantList = searchResultRestaurantList;
        mContext = context;
        this.isFromReservation = isFromReservation;
    }

    @Override
    public int getCount() {
        return searchResultRestaurantList.size();
    }

    @Override
    public Object getItem(int i) {
        return searchResultRestaurantList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated without being attached and has its views looked up once; a
        // recycled row already carries its ViewHolder as its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.restaurant_row, viewGroup, false);
            holder.restaurantBranchName = (TextView) view.findViewById(R.id.restaurantBranchName);
            holder.restaurantBranchAddress = (TextView) view.findViewById(R.id.restaurantBranchAddress);
            holder.restaurantBranchAddressLine2 = (TextView) view.findViewById(R.id.restaurantBranchAddressLine2);
            holder.preferredLogo = (ImageView) view.findViewById(R.id.restaurant_preferred);
            holder.markerCount = (TextView) view.findViewById(R.id.restaurant_count);
            holder.driveTime = (TextView) view.findViewById(R.id.drive_time_textview);
            holder.waitTime = (TextView) view.findViewById(R.id.restaurant_wait_status);
            // Captured from the layout on first inflation so each bind can restore it after
            // checkFontSize has shrunk the text to 9sp.
            holder.defaultWaitTimeSize = holder.waitTime.getTextSize();
            holder.carIcon = (ImageView) view.findViewById(R.id.car_icon);
            holder.countLayout = (LinearLayout) view.findViewById(R.id.restaurant_detail_layout);
            holder.infoRestaurantWaitList = (ImageView) view.findViewById(R.id.img_tip_info);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only the content binding is guarded; the size reset, content description and click
        // listener below run in every call.
        if (searchResultRestaurantList.size() > 0) {
            mSearchResultRestaurant = searchResultRestaurantList.get(index);
            holder.restaurantBranchName.setText(mSearchResultRestaurant.getName());
            // The marker number is one-based, so index 0 shows "1".
            holder.markerCount.setText(String.valueOf(index + 1));
            String branchAddressLineOne = "", restZip = "", branchAddressLineTwo = "";
            branchAddressLineOne = mSearchResultRestaurant.getAddress().getLineOne();
            branchAddressLineTwo = mSearchResultRestaurant.getAddress().getLineTwo();

            // A non-empty line two is appended to line one with a space, e.g. "12 Main St" and
            // "Suite 4" become "12 Main St Suite 4"; the second address TextView holds city, state
            // and zip instead.
            if (branchAddressLineTwo != null && !"".equals(mSearchResultRestaurant.getAddress().getLineTwo())) {
                branchAddressLineOne = branchAddressLineOne + " " + mSearchResultRestaurant.getAddress().getLineTwo();
            }
            if (checkIsPreferredRestaurant()) {
                holder.preferredLogo.setVisibility(View.VISIBLE);
            } else {
                holder.preferredLogo.setVisibility(View.GONE);
            }
            // Most zips go through displayFormattedZipCode, but for country "CA"
            // (case-insensitive) the raw zip is kept; with no zip, restZip stays "" and the city
            // line ends after the state and a space.
            if (mSearchResultRestaurant.getAddress() != null && !TextUtils.isEmpty(mSearchResultRestaurant.getAddress().getZipCode())) {
                restZip = CommonUtils.displayFormattedZipCode(mSearchResultRestaurant.getAddress().getZipCode());
                if (mSearchResultRestaurant.getAddress().getCountry().equalsIgnoreCase("CA")) {
                    restZip = mSearchResultRestaurant.getAddress().getZipCode();
                }
            }
            // Recycled rows may carry the previous restaurant's state, so visibility, text and the
            // info icon are reset here before any wait logic runs.
            holder.waitTime.setVisibility(View.VISIBLE);
            String unavailableText = mContext.getResources().getString(R.string.unavailable_wait_time);
            holder.waitTime.setText(unavailableText);
            holder.infoRestaurantWaitList.setVisibility(View.GONE);
            if (isFromReservation) {
                holder.waitTime.setVisibility(View.GONE);
            }
            // The status and hours checks run only when joining the wait list is available;
            // otherwise the wait line is hidden.
            if (CommonUtils.isAvailableToJoinWaitList(mContext, mSearchResultRestaurant.isEnableWebAheadForApp())) {
                controlEstimateWailListTime(holder);
                checkWaitListBeforeClosedHour(holder,mSearchResultRestaurant);
            } else {
                holder.waitTime.setVisibility(View.GONE);
            }

            if (!CommonUtils.isEmptyTextOrNull(mSearchResultRestaurant.getExactDriveTime())) {
                String displayDistance = mSearchResultRestaurant.getExactDriveTime();
                // Break a four-part drive time ("1 hour 5 mins") into two lines
                if (mSearchResultRestaurant.getExactDriveTime().split(" ").length > 3) {
                    // Only the first four tokens are used, e.g. "1 hour 5 mins" gives "1 hour\n5
                    // mins"; any fifth token is dropped.
                    String[] arrayTime = mSearchResultRestaurant.getExactDriveTime().split(" ");
                    displayDistance = arrayTime[0] + " " + arrayTime[1]+"\n"+arrayTime[2]+" "+arrayTime[3];
                }
                holder.driveTime.setText(displayDistance);
                holder.carIcon.setVisibility(View.VISIBLE);
            } else {
                holder.driveTime.setText("");
                holder.carIcon.setVisibility(View.GONE);
            }
            // For example, city "Springfield", state "IL" and zip "62701" give "Springfield, IL
            // 62701".
            String addressStr = mSearchResultRestaurant.getAddress().getCity() + ", " + mSearchResultRestaurant.getAddress().getState() + " " + restZip;
            holder.restaurantBranchAddress.setText(branchAddressLineOne);
            holder.restaurantBranchAddressLine2.setText(addressStr);

        }
        // Restoring the captured pixel size first is what lets checkFontSize shrink the text only
        // for this row's content and not carry 9sp over from an earlier bind.
        holder.waitTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultWaitTimeSize);
        checkFontSize(holder.waitTime);
        // Spoken description for accessibility services, built from the texts just set; it
        // includes the wait text even when that line is hidden, since getText still returns it.
        String detailLayoutDescription = "Restaurant Details, " + holder.restaurantBranchName.getText() + ". "
                + holder.restaurantBranchAddress.getText() + ". "
                + holder.restaurantBranchAddressLine2.getText() + ". "
                + holder.waitTime.getText() + ". "
                + mContext.getResources().getString(R.string.talk_find_restaurant_navigate_restaurant_details_button);
        holder.countLayout.setContentDescription(detailLayoutDescription);
        // Set on every bind; onClick filters by view id, so the shared listener works for every
        // row.
        holder.infoRestaurantWaitList.setOnClickListener(this);
        return view;
    }

    /**
     * Adds special hours, converted to WeeklyHours, to the regular weekly hours and asks
     * CommonUtils for a wait-list status message. The text is replaced only if the status is not
     * "Unavailable" and the message is non-empty; otherwise the text from
     * controlEstimateWailListTime stays.
     */
    private void checkWaitListBeforeClosedHour(ViewHolder viewHolder, SearchResultRestaurant mSearchResultRestaurant) {
        boolean isOutOfService = "Unavailable".equalsIgnoreCase(mSearchResultRestaurant.getStatus());
        List<WeeklyHours> arrayList = mSearchResultRestaurant.getWeeklyHours();
        List<RestaurantHourInfo> listMergedSpecial = RestaurantHourUtil.getInstance().getMergedSpecialHours(mSearchResultRestaurant);
        List<WeeklyHours> listSpecialHour = RestaurantHourUtil.getInstance().restHourToWeeklyHours(
                listMergedSpecial, null, mSearchResultRestaurant.getTimeZoneInUTC());
        // The weekly list is copied before adding so the restaurant's own list is not modified;
        // when it is null, the special hours are not added and null is passed on.
        if (!CommonUtils.isNull(arrayList)) {
            arrayList = new ArrayList<>(arrayList);
            arrayList.addAll(listSpecialHour);
        }
        String timezone = mSearchResultRestaurant.getTimeZoneInUTC();
        String message = CommonUtils.getWaitListStatusFromWeeklyHours(mContext, arrayList, timezone, this.getClass().getSimpleName());
        if (!isOutOfService && !CommonUtils.isEmptyTextOrNull(message)) {
            viewHolder.waitTime.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        // The popup is anchored to the tapped icon and closes on an outside touch; both numbers go
        // unchanged into setMarginLeftAndRight.
        if (v.getId() == R.id.img_tip_info) {
            int widthDisplay = 180;
            int dialogDistanceAroundScreen = 100;
            int gravity = 0;
            EasyDialog easyDialog = new EasyDialog(mContext)
                    .setLayoutResourceId(R.layout.layout_tip_no_wait)
                    .setBackgroundColor(Color.WHITE)
                    .setLocationByAttachedView(v)
                    .setGravity(gravity)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(widthDisplay, dialogDistanceAroundScreen)
                    .setOutsideColor(Color.parseColor("#0D1E1E1E"));
            easyDialog.show();
        }
    }

    /**
     * Per-row cache of child views stored as the row's tag, plus the wait-time text size captured
     * when the row was inflated.
     */
    public class ViewHolder {
        private TextView restaurantBranchName;
        private TextView restaurantBranchAddress;
        private TextView restaurantBranchAddressLine2;
        private TextView markerCount;
        private TextView driveTime;
        private TextView waitTime;
        private ImageView preferredLogo;
        private ImageView carIcon;
        private LinearLayout countLayout;
        private ImageView infoRestaurantWaitList;
        private float defaultWaitTimeSize;
    }

    /**
     * Does nothing while the TextView has no Layout, as before its first layout pass; otherwise it
     * shrinks the text only when it spans more than one line.
     */
    private void checkFontSize(TextView textView) {
        if (textView != null) {
            final Layout layout = textView.getLayout();
            if (layout != null) {
                int countLine = textView.getLineCount();
                if (countLine > 1) {
                    // Switches to 9sp only when the text wraps. getView restores the original
                    // size on each bind before this runs.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                }
            }
        }
    }

    /**
     * Chooses the wait text from the status string. "Currently No Wait" is the only case that
     * shows the info icon. "Closed" may show today's wait-list hours. An empty status or
     * "Unavailable" keeps the unavailable text unless the line is hidden. Any other status is read
     * as a wait estimate.
     */
    private void controlEstimateWailListTime(ViewHolder holder) {
        // Fully qualified because the imported CommonUtils is a different class from this one.
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(mContext);
        String estimateWaitTime = mSearchResultRestaurant.getStatus();
        boolean isDisplayEstimateWailList = mSearchResultRestaurant.isDisplayWaitListTimeEnabled();
        boolean isWaitListOpen = mSearchResultRestaurant.isWaitListOpen();
        holder.infoRestaurantWaitList.setVisibility(View.GONE);
        if ("Currently No Wait".equalsIgnoreCase(estimateWaitTime)) {
            if (!isDisplayEstimateWailList) {
                holder.waitTime.setVisibility(View.GONE);
            } else {
                String textShowWaitTime = mContext.getResources().getString(R.string.estimated_wait_time, mContext.getResources().getString(R.string.rest_find_no_wait), "");
                holder.waitTime.setText(textShowWaitTime);
                holder.infoRestaurantWaitList.setVisibility(View.VISIBLE);
            }
        } else if ("Closed".equalsIgnoreCase(estimateWaitTime) || CommonUtils.isEmptyTextOrNull(estimateWaitTime) || "Unavailable".equalsIgnoreCase(estimateWaitTime)) {
            if ("Closed".equalsIgnoreCase(estimateWaitTime)) {
                // A closed restaurant is hidden only when wait display is off and the wait list is
                // open; in every other case today's wait-list hours are looked up, and the
                // unavailable text stays if none match.
                if (!isDisplayEstimateWailList && isWaitListOpen) {
                    holder.waitTime.setVisibility(View.GONE);
                } else {
                    showEstimateWaitListTime(holder);
                }
            } else if (CommonUtils.isEmptyTextOrNull(estimateWaitTime) && !isDisplayEstimateWailList) {
                holder.waitTime.setVisibility(View.GONE);
            }
        } else {
            if (!isDisplayEstimateWailList) {
                holder.waitTime.setVisibility(View.GONE);
            } else if ("More than 1 hour".equalsIgnoreCase(estimateWaitTime)) {
                String textShowWaitTime = mContext.getResources().getString(R.string.estimated_wait_time, "1+ hours", "");
                holder.waitTime.setText(textShowWaitTime);
                holder.infoRestaurantWaitList.setVisibility(View.GONE);
            } else {
                // Default used when the site config has no threshold text; a status equal to it,
                // ignoring case, is shown as is, without the minutes suffix.
                String estimatedThresholdText = "Estimated Wait:Call Restaurant";
                if (!CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedThresholdText())) {
                    estimatedThresholdText = siteConfigModel.getEstimatedThresholdText();
                }
                // For example, status "25" fills estimated_wait_time with "25" and the "mins"
                // string.
                String textShowWaitTime = mContext.getResources().getString(R.string.estimated_wait_time, estimateWaitTime, mContext.getResources().getString(R.string.mins));
                if (estimateWaitTime.equalsIgnoreCase(estimatedThresholdText)) {
                    textShowWaitTime = estimateWaitTime;
                }
                holder.waitTime.setText(textShowWaitTime);
                holder.infoRestaurantWaitList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs the restaurant to have wait-list hours. Today's day of week is taken in the
     * restaurant's time zone, where Calendar counts Sunday as 1 and Saturday as 7.
     */
    private void showEstimateWaitListTime(ViewHolder holder) {
        if (mSearchResultRestaurant != null && mSearchResultRestaurant.getRestaurantWLHours() != null) {
            String timeZone = mSearchResultRestaurant.getTimeZoneInUTC();
            Calendar currentCalendar = DateUtils.instanceCalendarByTimeZone(timeZone);
            int dayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
            List<RestaurantHourInfo> mergedHours = RestaurantHourUtil.getInstance().getMergedSpecialHours(mSearchResultRestaurant);
            // Takes the first merged entry whose inclusive day range covers today, whose dates
            // pass getWaitListValidateDate and whose hour code is "WL"; if none match, the text is
            // left unchanged.
            for (RestaurantHourInfo restaurantHourInfo : mergedHours) {
                long startMilli = restaurantHourInfo.getStartDate().getTime();
                long endMilli = restaurantHourInfo.getEndDate().getTime();
                boolean isInTime = CommonUtils.getWaitListValidateDate(startMilli, endMilli);
                if (dayOfWeek >= restaurantHourInfo.getStartDayOfWeek() && dayOfWeek <= restaurantHourInfo.getEndDayOfWeek()
                        && isInTime && "WL".equalsIgnoreCase(restaurantHourInfo.getHourCode().getHourCode())) {
                    String startTime = restaurantHourInfo.getStartTime();
                    String endTime = restaurantHourInfo.getEndTime();
                    String FROM_PATTERN = "HH:mm:ss";
                    String TO_PATTERN = "h:mm a";
                    // Converts 24-hour times to 12-hour form, e.g. "17:30:00" becomes "5:30 PM".
                    startTime = CommonUtils.uiTimeFormatter(startTime, FROM_PATTERN, TO_PATTERN, timeZone);
                    endTime = CommonUtils.uiTimeFormatter(endTime, FROM_PATTERN, TO_PATTERN, timeZone);
                    String textAvailable = mContext.getString(R.string.waitlist_available_between, startTime, endTime);
                    holder.waitTime.setText(textAvailable);
                    holder.infoRestaurantWaitList.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    /**
     * True only when a user is logged in, a stored preferred id is non-empty, and it equals the
     * current row's id ignoring case; the preferences are read again on every bind.
     */
    private boolean checkIsPreferredRestaurant() {
        String strPreferredRestaurantId =
                PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(mContext);
        boolean isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(mContext);

        if (isLogin && !TextUtils.isEmpty(strPreferredRestaurantId)) {
            if (mSearchResultRestaurant.getId().equalsIgnoreCase(strPreferredRestaurantId)) {
                return true;
            }
        }
        return false;
    }
}
