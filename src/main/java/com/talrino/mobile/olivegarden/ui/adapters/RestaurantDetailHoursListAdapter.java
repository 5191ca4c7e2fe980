/*
 * Shows a restaurant's opening hours in an ExpandableListView, with one group row per WorkHour day
 * and one child row per service period of that day. The constructor deduplicates and sorts each
 * day's details in place and maps each WorkHour to its detail list. It also records today's
 * weekday index in the restaurant's time zone. getGroupView compares each row's weekday index,
 * from getDayIndex, against that stored index to pick the today, tomorrow or plain label. It then
 * builds the spoken description and wires the row's click to notify the host fragment and toggle
 * expansion. The host fragment must implement RestaurantDetailWorkhourItemClickedListener, because
 * the constructor casts it.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.adapters.ExpandListAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantWorkHourDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RestaurantDetailHoursListAdapter extends ExpandListAdapter {

    /**
     * Sets the group order: group positions index straight into this list.
     */
    private List<WorkHour> workHours;
    /**
     * Keyed by the WorkHour objects themselves, so child lookups depend on WorkHour's equals and
     * hashCode.
     */
    private HashMap<WorkHour, List<RestaurantWorkHourDetail>> workHourListHashMap;
    private Context mContext;
    /**
     * Fixed to US, so the weekday names built in the constructor and getDayIndex are English full
     * names.
     */
    private Locale locale;
    private final RestaurantDetail restaurantDetail;
    /**
     * Calendar.DAY_OF_WEEK value of today, computed once here: 1 for Sunday through 7 for
     * Saturday, or 0 when the name matched no weekday.
     */
    private int currentDayIndex;
    RestaurantDetailWorkhourItemClickedListener restaurantDetailWorkhourItemClickedListener;

    public RestaurantDetailHoursListAdapter(Context context, Fragment hostFragment, List<WorkHour> workHourList, RestaurantDetail restaurantDetail) {
        locale = Locale.US;
        mContext = context;
        workHours = workHourList;
        workHourListHashMap = new HashMap<>();
        this.restaurantDetail = restaurantDetail;
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        currentDayIndex = getDayIndex(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale).toLowerCase());
        // Throws ClassCastException when the host fragment does not implement the listener
        // interface.
        restaurantDetailWorkhourItemClickedListener = (RestaurantDetailWorkhourItemClickedListener) hostFragment;
        for (int index = 0; index < workHourList.size(); index++) {
            WorkHour workHour = workHourList.get(index);
            // Remove duplicate details while keeping their order, then sort them
            Set<RestaurantWorkHourDetail> uniqueElements = new LinkedHashSet<>(workHour.getDetails());
            // Clearing and refilling the same list keeps the caller's list object but changes its
            // contents; for example, details [B, A, B] become [B, A] and then [A, B] after
            // sorting.
            workHour.getDetails().clear();
            workHour.getDetails().addAll(uniqueElements);
            Collections.sort(workHour.getDetails());
            // The stored value is the same list object held by the WorkHour, so later changes to
            // its details show up in the child rows.
            workHourListHashMap.put(workHourList.get(index), workHour.getDetails());
        }
    }

    @Override
    public int getGroupCount() {
        return workHours.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the deduplicated list stored for that day in the
        // constructor.
        return workHourListHashMap.get(workHours.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return workHours.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosititon, int childPosititon) {
        return workHourListHashMap.get(workHours.get(groupPosititon)).get(
                childPosititon);
    }

    @Override
    public boolean hasStableIds() {

        // Ids are not stable, so the list cannot keep row identity across data changes by id.
        return false;
    }

    /**
     * A function to customise the parent group view
     */
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View
            parentView, final ViewGroup parent) {

        final WorkHour workHour = (WorkHour) getGroup(groupPosition);
        View workHours = parentView;
        try {
            RestaurantWorkHourHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused, so every field set below must be set again on each
            // bind.
            if (parentView == null) {
                workHours = LayoutInflater.from(mContext).inflate(R.layout
                        .location_details_adapter, parent, false);
                holder = new RestaurantWorkHourHolder();
                holder.layoutContainer = (LinearLayout) workHours.findViewById(R.id.adapter_layout);
                holder.restaurantOpenDay = (TextView) workHours.findViewById(R.id
                        .restaurant_detail_open_day);
                holder.restaurantOpenHour = (TextView) workHours.findViewById(R.id
                        .restaurant_detail_open_hour);
                holder.accordionImage = (ImageView) workHours.findViewById(R.id
                        .restaurant_detail_chevron_btn);
                // The holder is tagged on both the container and the root, but recycled rows read
                // it back from the root only.
                holder.layoutContainer.setTag(holder);
                workHours.setTag(holder);
            } else {
                holder = (RestaurantWorkHourHolder) workHours.getTag();
            }

            // Customizing the fonts
            Typeface typefacebold = Typeface.createFromAsset(mContext.getAssets(),
                    mContext.getString(R.string.lato_bold));
            Typeface typefacenormal = Typeface.createFromAsset(mContext.getAssets(),
                    mContext.getString(R.string.lato_regular));
            // Today gets the bold "today" label. The next day of the week gets the "tomorrow"
            // label. Indices wrap: when today is Saturday (7), Sunday (1) is tomorrow. A dayId
            // matching no weekday gets index 0 and the plain label.
            if (getDayIndex(workHour.getDayId().toLowerCase()) == currentDayIndex) {
                holder.restaurantOpenDay
                        .setText(mContext.getResources().getString(R.string.work_hour_today_info,
                                workHour.getDayId()));
                holder.restaurantOpenDay.setTypeface(typefacebold);
                holder.restaurantOpenHour.setTypeface(typefacebold);
            } else if (getDayIndex(workHour.getDayId().toLowerCase()) == currentDayIndex % 7 + 1) {
                holder.restaurantOpenDay
                        .setText(mContext.getResources().getString(R.string.work_hour_tomorrow_info
                                , workHour.getDayId()));
                holder.restaurantOpenDay.setTypeface(typefacenormal);
                holder.restaurantOpenHour.setTypeface(typefacenormal);
            } else {
                holder.restaurantOpenDay.setText(workHour.getDayId());
                holder.restaurantOpenDay.setTypeface(typefacenormal);
                holder.restaurantOpenHour.setTypeface(typefacenormal);
            }
            // Each time is converted from a 24-hour "HH:mm:ss" input pattern to a 12-hour "h:mm a"
            // output pattern before the two are joined with " - ".
            String openTime = CommonUtils.uiTimeFormatter(workHour.getOpen(),
                    "HH:mm:ss", "h:mm a", "");
            String closeTime = CommonUtils.uiTimeFormatter(workHour.getClose(),
                    "HH:mm:ss", "h:mm a", "");
            holder.restaurantOpenHour.setText(openTime + " - " + closeTime);

            // Reads back the text just shown, then replaces every hyphen with a string resource so
            // the spoken version matches the visible range.
            String talkBackTime = holder.restaurantOpenHour.getText().toString();
            talkBackTime = talkBackTime.replace("-",
                    mContext.getString(R.string.talk_order_togo_strip));
            String talkBackDate = String.format(mContext.getString(R.string.talk_dial_open_hours),
                    holder.restaurantOpenDay.getText(), talkBackTime);

            holder.layoutContainer.setContentDescription(talkBackDate + ", " +
                    mContext.getString(R.string.talk_dial_restaurant_hours));

            // Notifies the host first and then toggles. isExpanded is the state captured when this
            // row was bound, so the toggle depends on the row being bound again after each expand
            // or collapse.
            holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restaurantDetailWorkhourItemClickedListener
                            .onRestaurantDetailWorkhourItemClicked((ExpandableListView) parent,
                                    groupPosition);
                    if (isExpanded) {
                        ((ExpandableListView) parent).collapseGroup(groupPosition);
                    } else {
                        ((ExpandableListView) parent).expandGroup(groupPosition, true);
                    }
                }
            });

            // Check to set the accordion image for the restaurant details page
            if (isExpanded) {
                holder.accordionImage.setImageResource(R.drawable.icon_chevron_down);

            } else {
                holder.accordionImage.setImageResource(R.drawable.icon_chevron_right);
            }

            // Runs after the click listener and chevron are set, so a holiday overrides them: grey
            // closed label, no click handling, and a grey chevron. INVISIBLE hides the hours but
            // keeps their space in the layout.
            if (workHour.isHoliday()) {
                holder.restaurantOpenDay.setTextColor(mContext.getResources().getColor(R.color
                        .middle_gray));
                holder.restaurantOpenDay.setText(R.string.holiday_hours_closed);
                holder.layoutContainer.setOnClickListener(null);
                holder.restaurantOpenHour.setVisibility(View.INVISIBLE);
                holder.accordionImage.setImageResource(R.drawable.chevron_grey);
            } else {
                // Resets the colour and visibility, because a recycled row may last have been
                // bound as a holiday.
                holder.restaurantOpenDay.setTextColor(mContext.getResources().getColor(R.color
                        .text_black));
                holder.restaurantOpenHour.setVisibility(View.VISIBLE);
            }
            // Restores the chevron, which a recycled row may have hidden on an earlier bind.
            holder.accordionImage.setVisibility(View.VISIBLE);

            // Hidden hours remove the chevron and the click handling. Otherwise, a message-only
            // day shows its message in place of the time range set above.
            if (workHour.isHideRestHour()) {
                holder.accordionImage.setVisibility(View.INVISIBLE);
                holder.layoutContainer.setOnClickListener(null);
            } else if (workHour.isShowMessageOnly()) {
                holder.restaurantOpenHour.setText(workHour.getMessage());
            }

        } catch (Exception e) {
            LOG.e("RestHoursAdap", "Error: " + e);
        }
        return workHours;
    }

    /**
     * A function to customise the child view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, final View
            childView, ViewGroup parent) {

        final RestaurantWorkHourDetail workHourData = (RestaurantWorkHourDetail) getChild(
                groupPosition, childPosition);
        View convertView = childView;
        RestaurantServiceDetailHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                    .location_details_adapter_child, parent, false);
            holder = new RestaurantServiceDetailHolder();
            holder.serviceTypeName = (TextView) convertView
                    .findViewById(R.id.restaurant_workhour_service_name);
            holder.serviceTypeTime = (TextView) convertView
                    .findViewById(R.id.restaurant_workhour_service_time);
            convertView.setTag(holder);
        } else {
            holder = (RestaurantServiceDetailHolder) convertView.getTag();
        }

        // The "-" in the joined range is later replaced for the spoken text, as in getGroupView.
        String openTime = "", closeTime = "", serviceName = "";
        openTime = CommonUtils.uiTimeFormatter(workHourData.getOpen(),
                "HH:mm:ss", "h:mm a", "");
        closeTime = CommonUtils.uiTimeFormatter(workHourData.getClose(),
                "HH:mm:ss", "h:mm a", "");

        // Hour code "L" or "D", in either case, maps to the lunch or dinner label; any other code
        // shows the service name from the data.
        if (workHourData.getHourCode().equalsIgnoreCase("L")) {
            serviceName = mContext.getResources().getString(R.string.lunch);
        } else if (workHourData.getHourCode().equalsIgnoreCase("D")) {
            serviceName = mContext.getResources().getString(R.string.dinner);
        } else {
            serviceName = workHourData.getServiceName();
        }
        String serviceTime = openTime + " - " + closeTime;
        // Both views are made visible on every bind, because a recycled child may have been hidden
        // by an earlier hidden-hours bind.
        holder.serviceTypeName.setVisibility(View.VISIBLE);
        holder.serviceTypeTime.setVisibility(View.VISIBLE);
        holder.serviceTypeName.setText(serviceName);
        holder.serviceTypeTime.setText(serviceTime);

        String talkBackTime = serviceTime;
        talkBackTime = talkBackTime.replace("-", mContext.getString(R.string.talk_order_togo_strip));
        // Only the time view gets a spoken description; the name view is read from its text.
        holder.serviceTypeTime.setContentDescription(talkBackTime);

        // Hidden hours collapse both views with GONE. Otherwise, message-only replaces the time
        // text, while the content description set above keeps the time range.
        if (workHourData.isHideRestHour()) {
            holder.serviceTypeName.setVisibility(View.GONE);
            holder.serviceTypeTime.setVisibility(View.GONE);
        } else if (workHourData.isShowMessageOnly()) {
            holder.serviceTypeTime.setText(workHourData.getMessage());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children take no selection; clicks are handled only on the group container.
        return false;
    }

    private class RestaurantWorkHourHolder {
        private TextView restaurantOpenDay;
        private TextView restaurantOpenHour;
        private ImageView accordionImage;
        private LinearLayout layoutContainer;
    }

    /**
     * Sets DAY_OF_WEEK from 1 (Sunday) through 7 (Saturday) on a calendar in the restaurant's time
     * zone and formats each day's full English name. It returns the index whose name equals the
     * input, ignoring case; for example, "tuesday" gives 3. When no name matches, it returns 0.
     */
    private int getDayIndex(String day) {
        int dayNum = 0;
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", locale);
        for (int i = Calendar.SUNDAY; i < Calendar.SATURDAY + 1; i++) {
            calendar.set(Calendar.DAY_OF_WEEK, i);
            if (dayFormat.format(calendar.getTime()).equalsIgnoreCase(day)) {
                dayNum = i;
            }
        }
        return dayNum;
    }

    private class RestaurantServiceDetailHolder {
        private TextView serviceTypeName;
        private TextView serviceTypeTime;
    }

    // Event holder to indicate the clicked event
    public interface RestaurantDetailWorkhourItemClickedListener {
        public void onRestaurantDetailWorkhourItemClicked(
                ExpandableListView parent, int groupPosition);
    }

}
