package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.dialog;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.talrino.mobile.olivegarden.ui.fragments.OrderDetailFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A view for selecting a particular time of day, in either 24-hour or 12-hour
 * time format.  This TimePickerDialog supports limiting the selectable time and
 * a minute interval.
 */
public class BaseTimePickerDialog extends TimePickerDialog{
	
	/**
	 * Used both as the mode to compare against and as the default when the theme leaves the mode
	 * unset.
	 */
	public static final int MODE_SPINNER = 1;
	/**
	 * API level 24.
	 */
	public static final int BUILD_VERSION_NOUGAT = 24;
	protected static final int HOURS_IN_HALF_DAY = 12;
	protected TimePicker timePicker;
	protected TimePickerDialog.OnTimeSetListener callback;
	protected int timePickerInterval = 10;
	protected boolean is24HourView = false;
	protected boolean mIsAm = false;
	/**
	 * The defaults 0:00 to 24:60 admit every time. Because the range checks count 12 AM as hour
	 * 24, midnight still fits.
	 */
	protected int mMaxHour = 24;
	protected int mMinHour = 0;
	protected int mMaxMinute = 60;
	protected int mMinMinute = 0;
	protected NumberPicker mHourSpinner;
	protected NumberPicker mMinuteSpinner;
	protected NumberPicker mAmPmSpinner;
	protected int currentHour;
	protected int currentMinute;
    

	/** 
	 * @param context
	 * @param listener the callback, if called, will contain the selected hour and minute
	 * @param hourOfDay the initial hour
	 * @param minute the initial minute
	 * @param is24HourView the type of dialog
	 * @param amPm indicate if the initial value is AM or PM. A value of 0 means AM, 1 means PM.
	 * @param timePickerInterval the interval of the minute
	 */
	public BaseTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView, int amPm, int timePickerInterval)
	{		
		// The minute spinner holds an index, not minutes: minute 30 with interval 10 becomes index
		// 3. The interval must be positive.
		super(context,
				AlertDialog.THEME_HOLO_DARK,
				listener, 
				hourOfDay, (minute / timePickerInterval), is24HourView);
		this.timePickerInterval = timePickerInterval;
		this.is24HourView = is24HourView;
		callback = listener;

		// 0 means AM; any other value means PM.
		mIsAm = (amPm == 0);

		// Must run after timePickerInterval is set, because the swap below divides the minute by
		// it.
		this.fixSpinner(context, hourOfDay, minute, is24HourView);
	}
	 
    /**
     * On Android Nougat, when the theme's time picker mode is not the spinner mode, replaces
     * the delegate of the dialog's TimePicker with a TimePickerSpinnerDelegate through reflection.
     * @param context
     * @param savedHourOfDay
     * @param savedMinute
     * @param savedIs24HourView
     */
	 private void fixSpinner(Context context,int savedHourOfDay,int savedMinute,
			 boolean savedIs24HourView) {
		 // only applied on Android Nougat
		 if(Build.VERSION.SDK_INT == BUILD_VERSION_NOUGAT) { 
			 // Any reflection failure is rethrown as a RuntimeException, which makes the
			 // constructor fail.
			 try {
				 // Android.R.attr.timePickerMode
				 Class<?> idClass = Class.forName("com.android.internal.R$styleable");
				 Field timePickerStyleableField = idClass.getField("TimePicker");
				 int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);
				 final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable,
						 android.R.attr.timePickerStyle, 0);
				 Field timePickerModeStyleableField = idClass.getField("TimePicker_timePickerMode");
				 int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
				 // If the theme does not set a mode, this yields MODE_SPINNER and no swap happens.
				 final int mMode = a.getInt(timePickerModeStyleable, MODE_SPINNER);
				 // The TypedArray must not be read after recycle.
				 a.recycle();
				 if (mMode != MODE_SPINNER) {
					 Class<?> delegateClass = Class.forName("android.widget.TimePicker$TimePickerDelegate");
					 Field delegateField = findField(TimePickerDialog.class, TimePicker.class, "mTimePicker");
					 TimePicker time_picker =  null;
					 if (delegateField != null) {
						 time_picker = (TimePicker) delegateField.get(this);
					 }
					 Field field = findField(TimePicker.class, delegateClass, "mDelegate");
					 // If either field lookup fails, the existing delegate is kept without any
					 // error.
					 if (field != null && time_picker != null ) {
						 Object rawDelegate = field.get(time_picker);
						 Class<?> spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
						 // A picker that already has a spinner delegate is left untouched.
						 if (rawDelegate.getClass() != spinnerDelegateClass) {
							 // The picker is cleared before the new delegate is built, so the
							 // spinner views inflate into an empty TimePicker.
							 field.set(time_picker, null); // throw out the TimePickerClockDelegate!
							 time_picker.removeAllViews(); // remove the TimePickerClockDelegate views
							 Constructor spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(TimePicker.class,
									 Context.class, AttributeSet.class, int.class, int.class);
							 spinnerDelegateConstructor.setAccessible(true);
							 // Instantiate a TimePickerSpinnerDelegate
							 Object spinnerDelegate = spinnerDelegateConstructor.newInstance(time_picker, context, null,
									 android.R.attr.timePickerStyle, 0);
							 // The setters below go through mDelegate, so the new delegate must be
							 // installed first.
							 field.set(time_picker, spinnerDelegate); // set the TimePicker.mDelegate to the spinner
							 // set the rest of the TimePicker values like in the constructor of TimePicker.
							 time_picker.setIs24HourView(savedIs24HourView);
							 time_picker.setCurrentHour(savedHourOfDay);
							 // Same minute-to-index conversion as in the super call.
							 time_picker.setCurrentMinute(savedMinute / timePickerInterval);
							 // Reattaches the dialog so it receives changes from the new delegate.
							 time_picker.setOnTimeChangedListener(this);
						 }
					 }
				 }
			 } catch (Exception e) {
				 throw new RuntimeException(e);
			 }
		 }
	 }
    
    /**
     * Finds a declared field by name, or else the first declared field of the given type,
     * and makes it accessible.
     * @param objectClass
     * @param fieldClass
     * @param expectedName
     * @return the field, or null if none was found
     */
    private static Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            // The name is tried first. If it is absent, the failure is only logged and the search
            // falls back to the field's type.
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
        	LOG.e(OrderDetailFragment.TAG,e);
        }
        // search for it if it wasn't found under the expected name
        for (Field field : objectClass.getDeclaredFields()) {
			// Exact type match only: fields of a subtype, or fields declared in superclasses, are
			// not found.
			if (field.getType() == fieldClass) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }
    
    /**
     * users can set the minimum time to be displayed for selection
     * @param hour the min hour value to display
     * @param minute the minute value to display
     */
    public void setMinValue(int hour, int minute)
    {
    	// Takes a 24-hour hour. No validation is done, and the limit only affects checks made
    	// after this call.
    	mMinHour = hour;
    	mMinMinute = minute;
    }
    
    /**
     * users can set the maximum time to be displayed for selection
     * @param hour the max hour value to display
     * @param minute the minute value to display
     */
    public void setMaxValue(int hour, int minute)
    {
    	mMaxHour = hour;
    	mMaxMinute = minute;
    }
    
    /**
     *  validate the hour spinner when each time the spinner value is changed
     * @param mHourSpinner the hour NumberPicker
     * @param oldVal the old value before change
     * @param newVal the new value after change
     */
    protected void mappingMHourSpinnerVal(NumberPicker mHourSpinner, int oldVal, int newVal)
	{
		/*
		 * The hour counts as decreasing when it goes down or wraps from 1 to 12,
		 * but not when it wraps from 12 to 1.
		 */
		boolean isHourDecreasing = !(oldVal == HOURS_IN_HALF_DAY && newVal == 1) &&
		                  ((oldVal == 1 && newVal == HOURS_IN_HALF_DAY) || (newVal < oldVal));
	    // When the new hour is out of range, the other half of the day is tried first. If neither
	    // half fits, the hour is clamped to the bound or the old hour is restored. Example: with
	    // max 22:00, moving PM 9 to 11 gives 23 > 22. Flipping to AM makes it 11, which is kept
	    // and shown as AM.
	    if(isHourDecreasing){
	    	/* below the minimum time: try the other half of the day */
			if(!insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
			{
				// This flip is tentative and must happen before the range checks, which read
				// mIsAm. It is undone below if the flipped time does not fit.
				mIsAm = !mIsAm;
				//see if the new hour with the current minute is within the valid range and set the value
				if(insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval) &&
						insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
				{
					mHourSpinner.setValue(newVal);
					updateAmPmControl();
				}
				else //not within valid range, set the minimum hour value
				{
					mIsAm = !mIsAm;
					// For example, mMinHour 15 shows as 3.
					mHourSpinner.setValue(getMinHour12Hour());	
				}
			}else{ 
				/* above the maximum time: try the other half of the day */ 
				if(!insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
				{
					mIsAm = !mIsAm;
					//see if the new hour with the current minute is within the valid range and set the value
					if(insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval) &&
							insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
					{
						mHourSpinner.setValue(newVal);
						updateAmPmControl();
					}
					else //not within valid range, set the old hour value
					{
						mIsAm = !mIsAm;
						mHourSpinner.setValue(oldVal);	
					}
				}
			}
			
		}else //increase the hour value
		{
			/* above the maximum time: try the other half of the day */
			if(!insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
			{
				mIsAm = !mIsAm;
				//see if the new hour with the current minute is within the valid range and set the value
				if(insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval) &&
						insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
				{
					mHourSpinner.setValue(newVal);
					updateAmPmControl();
				}
				else //not within valid range, set the maximum hour value
				{
					mIsAm = !mIsAm;
					mHourSpinner.setValue(getMaxHour12Hour());		
				}
			}else{ //below the minimum time: try the other half of the day
				if(!insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
				{
					mIsAm = !mIsAm;
					//see if the new hour with the current minute is within the valid range and set the value
					if(insideMinRange(newVal, mMinuteSpinner.getValue() * timePickerInterval) &&
							insideMaxRange(newVal, mMinuteSpinner.getValue() * timePickerInterval))
					{
						mHourSpinner.setValue(newVal);
						updateAmPmControl();
					}
					else //not within valid range, set the old hour value
					{
						mIsAm = !mIsAm;
						mHourSpinner.setValue(oldVal);	
					}
				}
			}
		}
	}
    
    /**
     * initial the minute spinner UI and its event handler
     * @param timePicker the owner of minute spinner
     * @throws Exception
     */
    protected void setMinuteSpinner(TimePicker timePicker) throws Exception
	{
		mMinuteSpinner = (NumberPicker) timePicker.findViewById(Resources.getSystem().getIdentifier(
				"minute", "id", "android"));
		mMinuteSpinner.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		mMinuteSpinner.setMinValue(0);
		// Spinner indexes run from 0 to 60/interval - 1: 0..5 for interval 10.
		mMinuteSpinner.setMaxValue((60/timePickerInterval)-1); 
		
		List<String> displayedValues = new ArrayList<>();
		for (int i = 0; i < 60; i+=timePickerInterval) {
			// For interval 10 this gives "00", "10", ..., "50".
			displayedValues.add(String.format("%02d", i));
		}
		// toArray allocates a full-size array when the given one is too small, so every label is
		// kept.
		mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size() -1]));
		mMinuteSpinner.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() 
		{
            @Override
            public void onValueChange(final NumberPicker picker, 
                int oldVal, int newVal) 
            {
                //revert the minute if the selected time is out of the valid range
                final int newMin = (newVal * timePickerInterval);
        		// Until the hour spinner is assigned, no range check is made.
        		if(mHourSpinner != null)
        		{
    				if(!insideMinRange(mHourSpinner.getValue(),newMin)){
    					picker.setValue(oldVal);
    				}else if(!insideMaxRange(mHourSpinner.getValue(),newMin)){
    					picker.setValue(oldVal);
    				}
        		}
        		
        		// Runs even after a revert, so the title shows the restored value.
        		updateTime();
            }
        });
		
	}
	
    /**
     * get the maximum value of the hour in 12 hours format
     * @return the hour value
     */
	protected int getMaxHour12Hour()
	{
		// Maps 24 to 12 and 13 to 1. Values of 12 or less are unchanged.
		int maxHour12Hour =  mMaxHour;
		if (maxHour12Hour > 12)
		{
			maxHour12Hour -= 12;
		}
		return maxHour12Hour;
	}
	
	/**
     * get the minimum value of the hour in 12 hours format
     * @return the hour value
     */
	protected int getMinHour12Hour()
	{
		int minHour12Hour = mMinHour;
		if (minHour12Hour > 12)
		{
			minHour12Hour -= 12;
		}
		return minHour12Hour;
	}
	
	/** 
	 * Is the time is earlier than the maximum time
	 * @param hour
	 * @param minute
	 * @return true if the time is in the valid range, otherwise return false
	 */
	protected boolean insideMaxRange(int hour,int minute)
	{
		// 12 AM counts as hour 24
		int hour24Hour = mIsAm ? (hour == HOURS_IN_HALF_DAY ? hour + HOURS_IN_HALF_DAY : hour) :
							((hour == HOURS_IN_HALF_DAY) ? hour : hour + HOURS_IN_HALF_DAY);
		// Examples: AM 12 becomes 24, AM 9 stays 9, PM 12 stays 12, PM 3 becomes 15. At the
		// boundary hour only the minute decides, and the minute must be in minutes, not an index.
		if (hour24Hour > mMaxHour)
		{
			return false;
		}else if((hour24Hour == mMaxHour) && (minute > mMaxMinute))
		{
			return false;
		}
		return true;
	}
	
	/** 
	 * Is the time is later than the minimum time
	 * @param hour
	 * @param minute
	 * @return true if the time is in the valid range, otherwise return false
	 */
	protected boolean insideMinRange(int hour,int minute)
	{
		// 12 AM counts as hour 24
		int hour24Hour = mIsAm ? (hour == HOURS_IN_HALF_DAY ? hour + HOURS_IN_HALF_DAY : hour) :
									((hour == HOURS_IN_HALF_DAY) ? hour : hour + HOURS_IN_HALF_DAY);
		// Same hour mapping as insideMaxRange. Midnight counts as 24, so it passes any minimum
		// hour.
		if (hour24Hour < mMinHour)
		{
			return false;
		}else if((hour24Hour == mMinHour) && (minute < mMinMinute))
		{
			return false;
		}
		return true;
	}
	
    /**
     * Sets the current AM / PM value
     */
    protected void updateAmPmControl() 
    {                                                 
        if (is24HourView) {
        	if(mAmPmSpinner != null) {
        		mAmPmSpinner.setVisibility(View.GONE);
        	}
        } else          
        {
            // Index 0 is AM and 1 is PM, matching the constructor's amPm convention.
            int index = !mIsAm?1:0;
            if(mAmPmSpinner != null) {
            	mAmPmSpinner.setValue(index); 
            	mAmPmSpinner.setVisibility(View.VISIBLE);
            }
        }

        timePicker.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Updates the current time and the dialog title.
     */
    protected void updateTime() {
        final String minutesFormats = "%02d";
        String minuteString = String.format(minutesFormats, mMinuteSpinner.getValue()* timePickerInterval);
        // A zero minute becomes "00" so the title reads like "12:00".
        if("0".equalsIgnoreCase(minuteString))
        	minuteString = "00";
        
        int mHour = mHourSpinner.getValue();
        if(!is24HourView)
        {
            // PM 3 becomes 15 and PM 12 stays 12. AM 12 becomes 24, matching the range checks.
            if(!mIsAm) {
            	if(mHour != HOURS_IN_HALF_DAY)
            		mHour += HOURS_IN_HALF_DAY;
            }else if(mHour == HOURS_IN_HALF_DAY)
            {
            	mHour += HOURS_IN_HALF_DAY;
            } 
            
        }
        
        String dayTime = mIsAm ? "AM" : "PM";
        
        // currentHour runs 1 to 24, while currentMinute stays a spinner index, not minutes.
        currentHour = mHour;
        currentMinute = mMinuteSpinner.getValue();
        // The title shows the raw 12-hour spinner value, not mHour.
        setTitle(mHourSpinner.getValue()+":"+minuteString+" "+dayTime);
    }
    
    /**
     * Check if input time is AM or PM
     * @param hour
     * @return true if it's AM, otherwise return false means PM.
     */
    protected boolean isAM(int hour) {
        // Hour 24 counts as AM, consistent with 12 AM mapping to 24. Hours 0 to 11 are AM and 12
        // to 23 are PM.
        if(hour<HOURS_IN_HALF_DAY || hour==24) {
            return true;
        } else {
            return false;
        }
    }
}
