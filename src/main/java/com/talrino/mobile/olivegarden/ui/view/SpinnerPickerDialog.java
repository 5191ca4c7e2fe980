package com.talrino.mobile.olivegarden.ui.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;

import java.util.Calendar;

/**
 * Date picker with month, day and year wheels (used for the birth date). It opens on setCalendar,
 * or on the latest allowed date when that is null, and never goes past setMaxCalendar. Set calls
 * onSetDate with a zero-based month, Cancel and back call onCancel, and closing the dialog in any
 * way calls onDismiss. The look is set by the caller: background, accent color of the header and
 * buttons, text color of the header, and the header's arrow image.
 */
public class SpinnerPickerDialog extends DialogFragment implements View.OnClickListener {

    private Activity mContext;
    private Calendar calendar;
    private Calendar maxCalendar;
    private Drawable dialogBackground;
    private Drawable arrowButton;
    private int allColor;
    private int mTextColor;
    private OnDialogListener onDialogListener;
    private DatePicker datePicker;

    public interface OnDialogListener {
        void onSetDate(int month, int day, int year);

        void onCancel();

        void onDismiss();
    }

    public void setContext(Activity context) {
        mContext = context;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setMaxCalendar(Calendar maxCalendar) {
        this.maxCalendar = maxCalendar;
    }

    public void setDialogBackground(Drawable dialogBackground) {
        this.dialogBackground = dialogBackground;
    }

    public void setArrowButton(Drawable arrowButton) {
        this.arrowButton = arrowButton;
    }

    public void setAllColor(int allColor) {
        this.allColor = allColor;
    }

    public void setmTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_spinner_picker, container, false);
        if (dialogBackground != null) {
            view.setBackground(dialogBackground);
        }
        TextView title = view.findViewById(R.id.dlg_picker_title);
        TextView setButton = view.findViewById(R.id.dlg_picker_set);
        TextView cancelButton = view.findViewById(R.id.dlg_picker_cancel);
        ImageView arrow = view.findViewById(R.id.dlg_picker_arrow);
        // A color of 0 means "not set": the layout's colors stay.
        if (allColor != 0) {
            setButton.setTextColor(allColor);
            cancelButton.setTextColor(allColor);
            arrow.setColorFilter(allColor);
        }
        if (mTextColor != 0) {
            title.setTextColor(mTextColor);
        }
        if (arrowButton != null) {
            arrow.setImageDrawable(arrowButton);
            arrow.setVisibility(View.VISIBLE);
        }
        datePicker = view.findViewById(R.id.dlg_picker_date);
        Calendar initial = calendar != null ? calendar : maxCalendar != null ? maxCalendar : Calendar.getInstance();
        if (maxCalendar != null) {
            datePicker.setMaxDate(maxCalendar.getTimeInMillis());
            if (initial.after(maxCalendar)) {
                initial = maxCalendar;
            }
        }
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), null);
        setButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (onDialogListener == null) {
            dismiss();
        } else if (view.getId() == R.id.dlg_picker_set) {
            datePicker.clearFocus();
            onDialogListener.onSetDate(datePicker.getMonth(), datePicker.getDayOfMonth(), datePicker.getYear());
        } else {
            onDialogListener.onCancel();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onDialogListener != null) {
            onDialogListener.onCancel();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogListener != null) {
            onDialogListener.onDismiss();
        }
    }
}
