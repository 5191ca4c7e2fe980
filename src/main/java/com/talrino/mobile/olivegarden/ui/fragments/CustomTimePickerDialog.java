/*
 * Limits a spinner-style time picker to a window between a minimum and a maximum time by hooking
 * the platform picker's internal hour and AM/PM spinners once the dialog is attached. Minutes are
 * held as step indexes, so they are multiplied by the picker interval before range checks and
 * before being reported. An hour change in 12-hour mode, or any AM/PM flip, moves the spinners to
 * the bound the time crossed, then refreshes the shown time.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.dialog.BaseTimePickerDialog;

/**
 * Time picker dialog that keeps the selected time inside the allowed hour and minute range.
 */
class CustomTimePickerDialog extends BaseTimePickerDialog {

    private static final String COM_ANDROID_INTERNAL_ID = "com.android.internal.R$id";

    private static final String HOUR = "hour";
    private static final String AM_PM = "amPm";
    private static final String ERROR = "ERROR";
    /**
     * Threshold on the minimum minute: above it the step index is written directly; at or below it
     * the write goes through setMinuteSpinnerValue from the AM/PM listener, or through a try/catch
     * from the hour check.
     */
    private static final int TEN_MINUTE = 10;

    CustomTimePickerDialog(final Context context,
                           final TimePickerDialog.OnTimeSetListener callBack,
                           final int hourOfDay, final int minute, final boolean is24HourView,
                           final int amPm, final int interval) {
        super(context, callBack, hourOfDay, minute, is24HourView, amPm, interval);

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only the positive button reports a time; other buttons do nothing here. Clearing focus
        // first ends any text entry in a spinner, and the minute index is multiplied out, for
        // example index 2 with a 15-minute interval gives 30.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (callback != null && timePicker != null) {
                timePicker.clearFocus();
                callback.onTimeSet(timePicker, currentHour, currentMinute * timePickerInterval);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The views are found by their platform resource names in the order picker, minute
        // spinner, hour spinner, AM/PM spinner; any exception, such as from a view that is not
        // found, is logged and the steps after it are skipped.
        try {
            timePicker = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));

            //overriding minute spinner
            setMinuteSpinner(timePicker);
            // Hour picker spinner
            mHourSpinner = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier(HOUR,
                    "id", "android"));
            // Keep the spinner's children from taking focus
            mHourSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mHourSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
                    // In 24-hour mode the hour is used as is; in 12-hour mode it is mapped first
                    // and then clamped, so the range check sees the mapped hour.
                    if (!is24HourView) {
                        mappingMHourSpinnerVal(picker, oldVal, newVal);
                        checkRangeHourSpinner();
                    }
                    updateTime();
                }
            });

            // Am Pm spinner
            mAmPmSpinner = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier(
                    AM_PM, "id", "android"));
            mAmPmSpinner.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mAmPmSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    picker.requestFocus();
                    // mIsAm is flipped before the range checks run, and is overwritten below from
                    // the bound's hour when the time is moved to a bound.
                    mIsAm = !mIsAm;
                    if (!insideMaxRange(mHourSpinner.getValue(), (mMinuteSpinner.getValue()
                            * timePickerInterval))) {
                        mHourSpinner.setValue(mMaxHour);
                        // Bounds are turned into step indexes. For example, a 45-minute bound
                        // with a 15-minute interval gives index 3.
                        if (mMaxMinute > TEN_MINUTE) {
                            mMinuteSpinner.setValue(mMaxMinute / timePickerInterval);
                        } else {
                            mMinuteSpinner.setValue(mMaxMinute / timePickerInterval);
                        }
                        mIsAm = isAM(mMaxHour);
                    } else if (!insideMinRange(mHourSpinner.getValue(), (mMinuteSpinner.getValue()
                            * timePickerInterval))) {
                        mHourSpinner.setValue(mMinHour);
                        // Minimum minutes of ten or less go through setMinuteSpinnerValue, which
                        // skips the write when the index lies outside the spinner's limits.
                        if (mMinMinute > TEN_MINUTE) {
                            mMinuteSpinner.setValue(mMinMinute / timePickerInterval);
                        } else {
                            setMinuteSpinnerValue();
                        }
                        mIsAm = isAM(mMinHour);
                    }
                    // The AM/PM control and shown time are refreshed on every flip, whether or not
                    // a bound was applied.
                    updateAmPmControl();
                    updateTime();
                }
            });

            updateTime();
        } catch (Exception e) {
            Log.e(ERROR, "an exception was thrown", e);
        }
    }

    /**
     * Moves the hour and minute spinners back to the maximum or minimum time
     * when the current selection is out of range.
     */
    private void checkRangeHourSpinner() {
        // The maximum is checked first, so the minimum is only checked when the time is within the
        // maximum.
        if (!insideMaxRange(mHourSpinner.getValue(), (mMinuteSpinner.getValue()
                * timePickerInterval))) {
            mHourSpinner.setValue(mMaxHour);
            if (mMaxMinute > TEN_MINUTE) {
                mMinuteSpinner.setValue(mMaxMinute / timePickerInterval);
            } else {
                mMinuteSpinner.setValue(mMaxMinute / timePickerInterval);
            }
        } else if (!insideMinRange(mHourSpinner.getValue(), (mMinuteSpinner.getValue()
                * timePickerInterval))) {
            mHourSpinner.setValue(mMinHour);
            if (mMinMinute > TEN_MINUTE) {
                mMinuteSpinner.setValue(mMinMinute / timePickerInterval);
            } else {
                // A failure writing a small minimum minute index is only logged, with the hour
                // already moved to the minimum.
                try {
                    mMinuteSpinner.setValue(mMinMinute / timePickerInterval);
                } catch (Exception e) {
                    Log.e(ERROR, "an exception was thrown", e);
                }
            }
        }
    }

    /**
     * Sets the minute spinner to the minimum minute when it lies within the spinner's range.
     */
    private void setMinuteSpinnerValue() {
        try {
            // Integer division rounds the minute down to a step, for example 8 minutes with a
            // 5-minute interval gives index 1.
            if (mMinMinute / timePickerInterval >= mMinuteSpinner.getMinValue()
                    && mMinMinute / timePickerInterval <= mMinuteSpinner.getMaxValue()) {
                mMinuteSpinner.setValue(mMinMinute / timePickerInterval);
            }
        } catch (Exception e) {
            Log.e(ERROR, "an exception was thrown", e);
        }
    }

}
