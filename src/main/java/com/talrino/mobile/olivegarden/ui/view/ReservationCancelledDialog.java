/*
 * Shows a dialog stating that a reservation was cancelled, with close, find another location and
 * back to home buttons. onCreateView inflates the layout over a transparent window background.
 * onViewCreated binds the views, copies the five message fields out of the arguments and registers
 * this class as the click handler, and onResume then formats the message from those fields. Button
 * taps are forwarded to the OnClickListenerCancelReservation given to setListener.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Message fields come from either the arguments bundle or setDataReservation, which also puts them
 * in the arguments so that a recreated dialog shows them. Without a listener, as after the dialog
 * is recreated, a tap on any button only dismisses it.
 */
public class ReservationCancelledDialog extends DialogFragment implements View.OnClickListener {

    private TextView mReservationCancelledMsg;
    private ImageView mCloseBtn;
    private LinearLayout mFindAnotherLocation;
    private LinearLayout mBackToHome;
    private OnClickListenerCancelReservation onReservationCancelledDialog;
    private ReservationAdapterListModel reservationItem;
    private String restaurantNameReservation;
    private String firstNameReservation;
    /**
     * Already-formatted text, built in setDataReservation: the guest count followed by the guest
     * word from ReservationUtils.
     */
    private String numberOfGuest;
    private String timeOfReservation;
    private String dayReservation;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setArgumentDetails();
        setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reformatted on every resume, which comes after onViewCreated has read the arguments, so
        // the text reflects the current field values.
        setDataToUI();
    }

    private void setDataToUI() {
        // Argument order must match the placeholders of reservation_cancelled_message_dialog:
        // first name, guests, time, day, restaurant. Fields that neither source has set are passed
        // as null.
        String cancelledReservationMessage = getResources().getString(R.string.reservation_cancelled_message_dialog,
                firstNameReservation,
                numberOfGuest,
                timeOfReservation,
                dayReservation,
                restaurantNameReservation);
        mReservationCancelledMsg.setText(cancelledReservationMessage);
    }

    private void setArgumentDetails() {
        Bundle args = getArguments();
        // With no arguments, the fields keep any values that setDataReservation set directly on
        // this instance. The keys here must match those written in setDataReservation.
        if (!CommonUtils.isNull(args)) {
            firstNameReservation = args.getString("key.KEY_FIRST_NAME_RESERVATION");
            numberOfGuest = args.getString("key.KEY_NUMBER_OF_GUEST_RESERVATION");
            timeOfReservation = args.getString("key.KEY_TIME_RESERVATION");
            dayReservation = args.getString("key.KEY_DAY_RESERVATION");
            restaurantNameReservation = args.getString("key.KEY_RESTAURANT_RESERVATION");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assumes the fragment is shown as a dialog, because getDialog() is dereferenced to swap
        // in a transparent window background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.reservation_cancelled_dialog, container, false);
    }

    private void setOnClickListener() {
        mCloseBtn.setOnClickListener(this);
        mFindAnotherLocation.setOnClickListener(this);
        mBackToHome.setOnClickListener(this);
    }

    private void initView(@NonNull View view) {
        mCloseBtn = view.findViewById(R.id.reservation_cancelled_close_btn);
        mReservationCancelledMsg = view.findViewById(R.id.reservation_cancelled_message);
        mFindAnotherLocation = view.findViewById(R.id.reservation_find_another_location_button);
        mBackToHome = view.findViewById(R.id.reservation_back_to_home_button);
    }

    @Override
    public void onClick(View v) {
        if (onReservationCancelledDialog == null) {
            dismiss();
            return;
        }
        // The button callbacks do not dismiss the dialog here; that is left to the listener. Views
        // other than the three buttons are ignored.
        switch (v.getId()) {
            case R.id.reservation_cancelled_close_btn:
                onReservationCancelledDialog.onDismissDialog();
                break;
            case R.id.reservation_find_another_location_button:
                onReservationCancelledDialog.onFindAnotherLocation();
                break;
            case R.id.reservation_back_to_home_button:
                onReservationCancelledDialog.onBackToHome();
                break;
        }
    }

    public interface OnClickListenerCancelReservation {
        void onDismissDialog();

        void onFindAnotherLocation();

        void onBackToHome();
    }

    public void setDataReservation(ReservationAdapterListModel reservationItem) {
        // Only the day is reformatted, through CommonUtils.formatReservationDay; the other fields
        // are copied from the item as given.
        dayReservation = CommonUtils.formatReservationDay(reservationItem.getDayReservation());
        firstNameReservation = reservationItem.getFirstName();
        // The count is placed directly before the word returned for that count, with no separator
        // added here.
        numberOfGuest = reservationItem.getNumberOfGuests() + ReservationUtils.getGuestStringByCountOfGuest(reservationItem.getNumberOfGuests());
        timeOfReservation = reservationItem.getTimeReservation();
        restaurantNameReservation = reservationItem.getRestaurantName();
        // A new Bundle replaces any earlier arguments. It uses the same keys that
        // setArgumentDetails reads, so the two sources always agree.
        Bundle args = new Bundle();
        args.putString("key.KEY_FIRST_NAME_RESERVATION", firstNameReservation);
        args.putString("key.KEY_NUMBER_OF_GUEST_RESERVATION", numberOfGuest);
        args.putString("key.KEY_TIME_RESERVATION", timeOfReservation);
        args.putString("key.KEY_DAY_RESERVATION", dayReservation);
        args.putString("key.KEY_RESTAURANT_RESERVATION", restaurantNameReservation);
        setArguments(args);
    }

    public void setListener(OnClickListenerCancelReservation onClickListenerCancelReservation) {
        this.onReservationCancelledDialog = onClickListenerCancelReservation;
    }

}
