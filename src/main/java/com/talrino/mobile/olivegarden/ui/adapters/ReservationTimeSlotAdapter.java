/*
 * Builds a row of tappable time-slot views by hand inside a given parent ViewGroup. appendData
 * replaces the slot list. createView, or notifyDataSetChanged, then inflates one TextView per slot
 * and sizes each to about a third of the screen width. It highlights the slot that matches the
 * selected value, ignoring case, and keeps that view for getSelectedSlocTextView. Taps send the
 * slot string and its index to the listener. The context must be an Activity, because the screen
 * width is read from its window manager.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationTimeSlotAdapter {

    /**
     * Slot height in dp, converted to pixels in getLayoutParamForHolder.
     */
    public static final int HEIGHT_OF_TIME_SLOT_VIEW = 37;

    private static final int ADD_INDEX_DEFAULT = 1;
    private static final int MIN_CONTAINER_WIDTH = 900;
    public static final int DP_15 = 15;
    public static final int DP_20 = 20;
    /**
     * Set from the display metrics on first use, then reused by getDpToPixel.
     */
    private Float density;
    private TextView selectedSlocTextView;
    @FunctionalInterface
    public interface TimeSlotClickedListener{
        void onTimeSlotItemClick(String timeSlot, int position);
    }

    private TimeSlotClickedListener timeSlotClickedListener;
    private List<String> timeSlots = new ArrayList<>();
    private Context mContext;
    private int reservationTimeSlotContainerWidth;
    private ViewGroup parentView;
    private String selectedTimeSlot;
    private boolean isFromMakeReservationScreen;

    public ReservationTimeSlotAdapter(Context mContext, ViewGroup parentView, String selectedTimeSlot,
                                      boolean isFromMakeReservationScreen) {
        this.mContext = mContext;
        this.parentView = parentView;
        this.selectedTimeSlot = selectedTimeSlot;
        this.isFromMakeReservationScreen = isFromMakeReservationScreen;
    }

    public void setTimeSlotClickedListener(TimeSlotClickedListener timeSlotClickedListener) {
        this.timeSlotClickedListener = timeSlotClickedListener;
    }


    public void setSelectedTimeSlot(String selectedTimeSlot) {
        this.selectedTimeSlot = selectedTimeSlot;
    }

    public void appendData(List<String> personObjectList) {
        // Replaces the list rather than adding to it, and keeps the caller's list itself. A later
        // clear() therefore empties the caller's list as well.
        timeSlots = personObjectList;
    }

    private String getItem(int position) {
        return timeSlots.get(position);
    }

    /**
     * Also removes all slot views and drops the remembered selection.
     */
    public void clear() {
        if (timeSlots != null) {
            timeSlots.clear();
            parentView.removeAllViews();
            selectedSlocTextView = null;
        }
    }

    /**
     * Rebuilds every slot view from scratch.
     */
    public void notifyDataSetChanged() {
        parentView.removeAllViews();
        createView();
    }

    public void createView() {

        final int widthDeviceScreen = getDeviceScreenSize();
        // Reset so getSelectedSlocTextView returns null when no slot matches the selection.
        selectedSlocTextView = null;

        for (int i = 0; i < timeSlots.size(); i++) {

            final String item = getItem(i);
            View view = LayoutInflater.from(mContext).inflate(R.layout.timeslot_reservation_item, parentView, false);
            TimeSlotItemHolder holder = new TimeSlotItemHolder();
            holder.timeSlotTextView = view.findViewById(R.id.timeslot_item);

            // set parament
            final LinearLayout.LayoutParams layoutParamForHolder = getLayoutParamForHolder(widthDeviceScreen, i);
            holder.timeSlotTextView.setLayoutParams(layoutParamForHolder);

            if (item != null) {
                holder.timeSlotTextView.setText(item);
            }

            // If more than one slot matches, the last one is the view that is kept.
            if (selectedTimeSlot != null && selectedTimeSlot.equalsIgnoreCase(item)) {
                holder.timeSlotTextView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.purple_text));
                holder.timeSlotTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                selectedSlocTextView = holder.timeSlotTextView;
            }

            final int finalI = i;

            holder.timeSlotTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before a tap, because it is called without a null
                    // check.
                    timeSlotClickedListener.onTimeSlotItemClick(getItem(finalI), finalI);
                }
            });
            parentView.addView(view);
        }
    }

    private LinearLayout.LayoutParams getLayoutParamForHolder(int widthDeviceScreen, int position) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int maxIndex = timeSlots.size() - 1;
        // Example: only the last slot also gets a 15dp right margin; every slot gets a 15dp left
        // margin.
        if (position == maxIndex) {
            layoutParams.setMargins(getDpToPixel(DP_15), 0, getDpToPixel(DP_15), 0);
        } else {
            layoutParams.setMargins(getDpToPixel(DP_15), 0, 0, 0);
        }

        // Example at density 2 on the make-reservation screen: 20dp is 40px, and 40 * 4 / 3 gives
        // 53 in integer math. On a 1080px screen the width is then 1080 / 3 - 53 = 307px. Off that
        // screen it is 15dp, or 30px, which gives 40 and a width of 320px.
        int extraWidth = (getDpToPixel(isFromMakeReservationScreen ? DP_20 : DP_15)) * 4 / 3;
        layoutParams.height = getDpToPixel(HEIGHT_OF_TIME_SLOT_VIEW);

        layoutParams.width = widthDeviceScreen / 3 - extraWidth;
        return layoutParams;
    }


    public void setReservationTimeSlotContainerWidth(int reservationTimeSlotContainerWidth) {
        this.reservationTimeSlotContainerWidth = reservationTimeSlotContainerWidth;
    }

    private int getDpToPixel(int p) {
        if (density == null) {
            density = mContext.getResources().getDisplayMetrics().density;
        }

        // Adds 0.5 and then truncates to round. Example: 15dp at density 2.625 is 39.375 + 0.5,
        // which truncates to 39px.
        return (int) ((p * density) + 0.5f);
    }

    private int getTimeSlotWidth(int reservationContainerWidth, int numberOfTimeSlot) {
        // Takes 60dp off the container width, raises the result to at least 900px, and then splits
        // it evenly. Example at density 2: 1200px becomes 1080, so 3 slots get 360 each; 800px
        // becomes 680, is raised to 900, so 3 slots get 300 each. Zero slots throws
        // ArithmeticException.
        int containerWidth = reservationContainerWidth - getDpToPixel(60);
        if (containerWidth < MIN_CONTAINER_WIDTH) containerWidth = MIN_CONTAINER_WIDTH;
        return containerWidth / numberOfTimeSlot;
    }


    public int getDeviceScreenSize() {
        // Throws ClassCastException if the context is not an Activity.
        WindowManager wm = ((Activity) mContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The full display width in pixels, not the width of the parent view.
        return size.x;
    }

    public TextView getSelectedSlocTextView() {
        return selectedSlocTextView;
    }

    private class TimeSlotItemHolder {
        TextView timeSlotTextView;
    }

}
