/*
 * Time picker whose minute spinner steps by a fixed interval, five minutes unless SetTimerInterval
 * changes it. Once attached, it finds the platform minute NumberPicker by reflection and shrinks
 * it to one slot per step. setCurrentMinute and getCurrentMinute convert between real minutes and
 * slot indexes. If the spinner cannot be set up, the interval falls back to one and the picker
 * shows plain minutes.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomTimerPicker extends TimePicker {
    private final String TAG = "CustomTimerPicker";
    private int TIME_PICKER_INTERVAL = 5;

    public CustomTimerPicker(Context context) {
        super(context);
    }

    public CustomTimerPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimerPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomTimerPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setCurrentMinute(Integer currentMinute) {
        // The interval is still 0 while the super constructor runs
        if (TIME_PICKER_INTERVAL != 0) {
            // Integer division rounds down to a slot: 37 minutes with interval 5 gives slot 7,
            // which getCurrentMinute reads back as 35.
            super.setCurrentMinute(currentMinute / TIME_PICKER_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            // The minute spinner's id is not public API, so it is read from the internal R id
            // class at runtime.
            Class<?> classForId = Class.forName("com.android.internal.R$id");
            Field field = classForId.getField("minute");

            NumberPicker minutePicker = (NumberPicker) findViewById(field.getInt(null));
            minutePicker.setMinValue(0);
            // With interval 5 the range is 0 to 11, labelled 00, 05 through 55.
            minutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            // super.getCurrentMinute returns the raw slot, so multiplying by the old interval
            // recovers minutes before the interval becomes 1; the super setter applies no
            // division.
            int minute = super.getCurrentMinute() * TIME_PICKER_INTERVAL;
            TIME_PICKER_INTERVAL = 1;
            super.setCurrentMinute(minute);
        }
    }

    @Override
    public Integer getCurrentMinute() {
        return super.getCurrentMinute() * TIME_PICKER_INTERVAL;
    }

   /**
    * Only changes the conversion factor; the spinner is sized from it in onAttachedToWindow, so
    * call this before attaching.
    */
   public void SetTimerInterval(int minutesInterval)
   {
       this.TIME_PICKER_INTERVAL = minutesInterval;
   }
}
