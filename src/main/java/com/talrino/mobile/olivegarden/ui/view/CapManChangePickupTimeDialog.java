/*
 * Works out a replacement pickup slot, shows it with its date, and reports the guest's choice to
 * the caller through the listener. Every setter must be called before the view is created, because
 * onViewCreated reads them once to pick the offer. The search uses today's unavailable slots
 * first. When that day runs out, a capacity request fetches the next day's slots, and the offer
 * appears only when the request returns, with the caller told to show and hide progress around it.
 * newPickupDate and newPickupTime hold the current offer, and every button passes them on.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shown when the restaurant's capacity manager has no room at the guest's pickup time. It offers
 * the next available time: the first slot after the stored pickup time (never before the minimum
 * pickup time today) that is outside the unavailable slots, or, when today has none left, the
 * first one of the next day. A date and time the guest chose in the picker (setChangeSelectedByUser)
 * are offered as they are. The guest confirms, cancels or opens the picker with the arrow row.
 * Times are "h:mm a" and dates MM/dd/yyyy, as in PreferenceManager.TIME_PICK and DATE_PICK.
 */
public class CapManChangePickupTimeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Log tag for errors from the closing-hour check and the capacity request.
     */
    private static final String TAG = "CapManChangePickupTime";

    /**
     * Falls back to the hosting activity in onViewCreated when setContext was not called.
     */
    private Context mContext;
    private long prepTime;
    private RestaurantDetail restaurantDetail;
    /**
     * Today's unavailable slots, used only for the first search; the next day's slots come from
     * the capacity request instead.
     */
    private List<AvailableSlotsItem> unavailableSlots;
    /**
     * Earliest time the kitchen can have the order ready today; it replaces the stored pickup time
     * when that time is empty or, on today's date, earlier.
     */
    private String minimumPickupTime;
    private String selectedAvailableDate;
    private String selectedAvailableTime;
    /**
     * The guest's selection is offered instead of a search only when this is true and both the
     * selected date and time are non-empty.
     */
    private boolean isChangeSelectedByUser;
    private OnChangePickupTimeButtonListener listener;
    /**
     * The offered date and time; both stay null until showNewPickupTime runs, and the confirm
     * button checks the time before acting.
     */
    private String newPickupDate;
    private String newPickupTime;
    private TextView newPickupTimeText;

    public interface OnChangePickupTimeButtonListener {
        /**
         * Also called with two nulls when the next day's slots could not be loaded.
         */
        void onCancel(String newTimeSlot, String newPickupDate);

        void onConfirm(String newTimeSlot, String pickUpDate);

        void onArrowButton(String newPickupDateSelectedDefault, String newPickupTimeSelectedDefault);

        /**
         * Called with true before the capacity request and with false on each of its outcomes,
         * including a thrown exception.
         */
        void onProgressDialogVisibility(boolean isShow);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Preparation and cook time of the order in minutes, used for the next day's earliest time.
     */
    public void setPrepTimd(long prepTime) {
        this.prepTime = prepTime;
    }

    public void setRestaurantDetail(RestaurantDetail restaurantDetail) {
        this.restaurantDetail = restaurantDetail;
    }

    public void setUnavailableSlots(List<AvailableSlotsItem> unavailableSlots) {
        this.unavailableSlots = unavailableSlots;
    }

    public void setMinimumPickupTime(String minimumPickupTime) {
        this.minimumPickupTime = minimumPickupTime;
    }

    public void setSelectedAvailableDate(String selectedAvailableDate) {
        this.selectedAvailableDate = selectedAvailableDate;
    }

    public void setSelectedAvailableTime(String selectedAvailableTime) {
        this.selectedAvailableTime = selectedAvailableTime;
    }

    public void setChangeSelectedByUser(boolean changeSelectedByUser) {
        isChangeSelectedByUser = changeSelectedByUser;
    }

    public void setListener(OnChangePickupTimeButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the window while the picker screen is open; reshow brings it back unchanged.
     */
    public void hide() {
        // getDialog is null before the dialog is created and after it is destroyed; the call is
        // then skipped.
        if (getDialog() != null) {
            getDialog().hide();
        }
    }

    /**
     * Shows the hidden window again; like hide, it does nothing when there is no dialog.
     */
    public void reshow() {
        if (getDialog() != null) {
            getDialog().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_capman_change_pickup_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
        newPickupTimeText = view.findViewById(R.id.dlg_capman_new_time);
        view.findViewById(R.id.dlg_capman_time_row).setOnClickListener(this);
        view.findViewById(R.id.dlg_capman_cancel).setOnClickListener(this);
        view.findViewById(R.id.dlg_capman_confirm).setOnClickListener(this);
        // A picker choice wins only if the guest made it and both parts are set; otherwise the
        // offer is computed from the stored preferences.
        if (isChangeSelectedByUser && !CommonUtils.isEmptyTextOrNull(selectedAvailableDate)
                && !CommonUtils.isEmptyTextOrNull(selectedAvailableTime)) {
            showNewPickupTime(selectedAvailableDate, selectedAvailableTime);
        } else {
            findNextAvailableTime();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Full screen width with height fitted to the content; set in onStart because the
            // dialog's window exists by then.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener the buttons cannot report anything, so any tap just closes the dialog.
        if (listener == null) {
            dismiss();
            return;
        }
        switch (view.getId()) {
            case R.id.dlg_capman_time_row:
                // The caller hides this dialog and opens the picker with the offered slot.
                listener.onArrowButton(newPickupDate, newPickupTime);
                break;
            case R.id.dlg_capman_cancel:
                dismiss();
                // The offered slot is passed even on cancel, and the dialog is dismissed before
                // the caller is told.
                listener.onCancel(newPickupTime, newPickupDate);
                break;
            case R.id.dlg_capman_confirm:
                // Nothing to confirm while the next day's slots are still loading.
                if (CommonUtils.isEmptyTextOrNull(newPickupTime)) {
                    return;
                }
                dismiss();
                listener.onConfirm(newPickupTime, newPickupDate);
                break;
            default:
                break;
        }
    }

    private void findNextAvailableTime() {
        // Stored pickup date and time, in the formats given in the class comment.
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(mContext);
        String startTime = PreferenceManager.TIME_PICK.getStringValue(mContext);
        // The minimum applies only when the stored date equals the restaurant's current date; a
        // missing restaurant or date counts as not today.
        boolean isToday = restaurantDetail != null && pickupDate != null
                && pickupDate.equals(CalenderUtils.getCurrentDate(restaurantDetail));
        // Today the kitchen cannot be ready before the minimum pickup time.
        if (CommonUtils.isEmptyTextOrNull(startTime) || (isToday && !CommonUtils.isEmptyTextOrNull(minimumPickupTime)
                && PickupTimeUtil.isNewTimeEarlier(minimumPickupTime, startTime))) {
            // Example: a stored 11:00 AM today with a minimum of 11:30 AM starts the search at
            // 11:30 AM.
            startTime = minimumPickupTime;
        }
        String nextTime = PickupTimeUtil.getNextPickupTime(mContext, startTime, unavailableSlots);
        // Stepping past midnight gives an earlier clock time: no slot is left that day.
        if (PickupTimeUtil.isNewTimeEarlier(startTime, nextTime) || isAfterClosing(pickupDate, nextTime)) {
            // A slot past closing also moves the search to the next day, whose offer is shown only
            // when its capacity request returns.
            findFirstTimeOfDay(CalenderUtils.getNextDate(pickupDate));
        } else {
            showNewPickupTime(pickupDate, nextTime);
        }
    }

    private boolean isAfterClosing(String pickupDate, String pickupTime) {
        try {
            // Any RuntimeException here is logged and treated as not past closing, so the next-day
            // choice then rests on the midnight check alone.
            return PickupTimeUtil.isTimeOverCloseHour(pickupDate, pickupTime, restaurantDetail);
        } catch (RuntimeException e) {
            // No hours for that day: the time is kept.
            LOG.e(TAG, "Error: ", e);
            return false;
        }
    }

    /**
     * Loads the unavailable slots of the given day and offers its earliest free time.
     */
    private void findFirstTimeOfDay(final String pickupDate) {
        // Turned off again on success, on failure, and when the request throws before it is sent.
        setProgressVisibility(true);
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(mContext);
        try {
            // "DASH" is passed as given to the capacity service, along with the restaurant id, the
            // day and the stored order type.
            OrderService.getInstance().getCapacitySlot(mContext, restaurantDetail.getId(), pickupDate, orderType,
                    "DASH", new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Progress is hidden before the isAdded check, so the caller's
                            // indicator clears even when the dialog is gone.
                            setProgressVisibility(false);
                            // After the fragment is detached, its view and context cannot be used,
                            // so the result is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            List<AvailableSlotsItem> slots = null;
                            // A failed response or an empty body is handled like a network
                            // failure: the guest is told and the dialog closes.
                            if (!response.isSuccessful() || CommonUtils.isEmptyTextOrNull(response.body())) {
                                onSlotsUnavailable();
                                return;
                            }
                            slots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body());
                            Calendar day = CalenderUtils.getCalendarSelected(pickupDate, restaurantDetail);
                            // The earliest time of that day is rebuilt from prepTime and its day
                            // of month, since the minimum passed in is used for today only.
                            String earliestTime = PickupTimeUtil.getMinimumPickupTimeByDate(mContext, restaurantDetail,
                                    prepTime, day.get(Calendar.DAY_OF_MONTH));
                            // The search starts from that earliest time and skips the fetched
                            // unavailable slots.
                            showNewPickupTime(pickupDate, PickupTimeUtil.getNextPickupTime(mContext, earliestTime, slots));
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            setProgressVisibility(false);
                            onSlotsUnavailable();
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            setProgressVisibility(false);
            onSlotsUnavailable();
        }
    }

    private void onSlotsUnavailable() {
        // Guards the service-off dialog and dismiss, which need the fragment to be attached.
        if (!isAdded()) {
            return;
        }
        CommonUtils.showServiceOffDialog(mContext);
        dismiss();
        if (listener != null) {
            // Two nulls tell the caller that no replacement slot exists.
            listener.onCancel(null, null);
        }
    }

    private void setProgressVisibility(boolean isShow) {
        // Showing progress is the caller's job; with no listener nothing is shown.
        if (listener != null) {
            listener.onProgressDialogVisibility(isShow);
        }
    }

    private void showNewPickupTime(String pickupDate, String pickupTime) {
        // Stored first, so the buttons pass exactly what the text shows.
        newPickupDate = pickupDate;
        newPickupTime = pickupTime;
        // Needs the view from onViewCreated; the date goes through the capman formatter and the
        // time is shown as given.
        newPickupTimeText.setText(getString(R.string.dlg_capman_new_time,
                CalenderUtils.getFormattedDateCapman(pickupDate, mContext), pickupTime));
    }
}
