/*
 * Wraps a custom time picker dialog in a DialogFragment. Callers store the listener, start time,
 * limits and minute step through the setters, and onCreateDialog turns them into the dialog.
 * onSaveInstanceState writes the same values so that a recreated dialog starts from them.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * The setters must be called before the dialog is created, because onCreateDialog reads the fields
 * only once. The times are kept in the saved state, and a recreated picker reports to its target
 * fragment, which must then be the listener.
 */
public class TimePickerFragment extends DialogFragment {
    /**
     * Minute step used when no interval is set or when a restored interval reads as zero.
     */
    public static final int DEFAULT_INTERVAL = 30;

    private TimePickerDialog.OnTimeSetListener mOnTimeSetListener = null;
    private Calendar mTime = null;
    private Calendar mMinTime = null;
    private Calendar mMaxTime = null;
    private Calendar mCalendar = null;
    private int mInterval = DEFAULT_INTERVAL;

    public Calendar getCalendar() {
        return mCalendar;
    }

    public void setCalendar(Calendar calendar) {
        this.mCalendar = calendar;
    }

    public void setOnTimeSetListener(final TimePickerDialog.OnTimeSetListener l) {
        mOnTimeSetListener = l;
    }

    public void setTime(final Calendar c) {
        mTime = c;
    }

    public void setMin(Calendar c) {
        mMinTime = c;
    }

    public void setMax(Calendar c) {
        mMaxTime = c;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restored values overwrite whatever the setters left in the fields; if there is no target
        // fragment, the listener becomes null.
        if (savedInstanceState != null) {
            mTime = (Calendar) savedInstanceState.getSerializable("time");
            mMinTime = (Calendar) savedInstanceState.getSerializable("min");
            mMaxTime = (Calendar) savedInstanceState.getSerializable("max");
            mCalendar = (Calendar) savedInstanceState.getSerializable("calendar");
            mInterval = savedInstanceState.getInt("interval");
            mOnTimeSetListener = (TimePickerDialog.OnTimeSetListener) getTargetFragment();
        }
        // Start time precedence: mTime if set, else mCalendar, else the current time.
        Calendar calendar = mCalendar;
        if (calendar == null) {
            // Use the current time as the default values for the picker
            calendar = Calendar.getInstance();
        }

        if (mTime != null) {
            calendar = mTime;
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int amPm = calendar.get(Calendar.AM_PM);

        // Bundle.getInt returns 0 for a missing key, and a zero step is replaced here by 30.
        if (mInterval == 0) {
            mInterval = DEFAULT_INTERVAL;
        }

        // Create a new instance of timepickerdialog and return it
        CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(getActivity(), mOnTimeSetListener, hour, minute, false, amPm, mInterval);
        // The starting hour and minute are first passed to setMinValue, and mMinTime overrides
        // them below when it is set.
        customTimePickerDialog.setMinValue(hour, minute);

        if (mMinTime != null) {
            customTimePickerDialog.setMinValue(mMinTime.get(Calendar.HOUR_OF_DAY), mMinTime.get(Calendar.MINUTE));
        }

        if (mMaxTime != null) {
            customTimePickerDialog.setMaxValue(mMaxTime.get(Calendar.HOUR_OF_DAY), mMaxTime.get(Calendar.MINUTE));
        }

        return customTimePickerDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each Calendar is stored as a Serializable; null fields are saved as null and read back
        // as null in onCreateDialog.
        outState.putSerializable("time", mTime);
        outState.putSerializable("min", mMinTime);
        outState.putSerializable("max", mMaxTime);
        outState.putSerializable("calendar", mCalendar);
        outState.putInt("interval", mInterval);
    }
}
