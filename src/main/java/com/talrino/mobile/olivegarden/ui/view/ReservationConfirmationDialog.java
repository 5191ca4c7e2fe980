/*
 * Lays out one reservation in a dialog and forwards each button tap, with that reservation, to the
 * caller. The data is copied into the views once, when the view is created, so setDataReservation
 * must come before showing; a later call does not redraw. Without data, the texts keep their
 * layout values and the buttons pass null. Without a listener, taps do nothing and the dialog
 * stays open.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Confirmation of a reservation just made or edited: confirmation number, restaurant, address,
 * day, time and party size, with buttons for directions, edit, share and cancel, and a close
 * button. Every button only calls the listener; the caller decides when to dismiss.
 */
public class ReservationConfirmationDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Passed unchanged to every listener call except close.
     */
    private ReservationAdapterListModel reservation;
    private OnClickListenerReservation listener;

    public interface OnClickListenerReservation {
        void onCloseReservationDialog();

        void onSelectDirectionReservation(ReservationAdapterListModel reservationItem);

        void onEditReservation(ReservationAdapterListModel reservationItem);

        void onShareReservation(ReservationAdapterListModel reservationItem);

        void onCancelReservation(ReservationAdapterListModel reservationItem);
    }

    public void setDataReservation(ReservationAdapterListModel reservation) {
        this.reservation = reservation;
    }

    public void setListener(OnClickListenerReservation listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reservation_confirmation, container, false);
        // All five buttons share one click handler, which tells them apart by id.
        int[] buttons = {R.id.dlg_reservation_close, R.id.dlg_reservation_directions, R.id.dlg_reservation_edit,
                R.id.dlg_reservation_share, R.id.dlg_reservation_cancel};
        for (int button : buttons) {
            view.findViewById(button).setOnClickListener(this);
        }
        // No reservation means no text is set.
        if (reservation != null) {
            setReservationToView(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Fills in the number, restaurant, address and a details line; the address uses the same
     * format string as the pickup confirmation, with the zip code formatted first.
     */
    private void setReservationToView(View view) {
        ((TextView) view.findViewById(R.id.dlg_reservation_number)).setText(
                getString(R.string.dlg_reservation_number, reservation.getConfirmationNumber()));
        ((TextView) view.findViewById(R.id.dlg_reservation_restaurant)).setText(reservation.getRestaurantName());
        ((TextView) view.findViewById(R.id.dlg_reservation_address)).setText(
                getString(R.string.dlg_confirm_location_address_format, reservation.getAddrLineOne(),
                        reservation.getCity(), reservation.getState(),
                        CommonUtils.displayFormattedZipCode(reservation.getZipCode())));
        // The stored day is parsed with DATE_FORMAT and rewritten with the EEEE_MMMM_D_YYYY
        // pattern, using the restaurant detail for the conversion.
        String day = CommonUtils.uiTimeFormatter(reservation.getDayReservation(), ReservationUtils.DATE_FORMAT,
                ReservationUtils.EEEE_MMMM_D_YYYY, reservation.getRestaurantDetail());
        // The count followed by its word, e.g. "4 Guests", in the same form the guest spinner
        // uses.
        String guests = reservation.getNumberOfGuests()
                + ReservationUtils.getGuestStringByCountOfGuest(reservation.getNumberOfGuests());
        ((TextView) view.findViewById(R.id.dlg_reservation_details)).setText(
                getString(R.string.dlg_reservation_details, day, reservation.getTimeReservation(), guests));
    }

    @Override
    public void onClick(View view) {
        // Without a listener no tap closes the dialog; even the close button only reports to the
        // caller.
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.dlg_reservation_close:
                // The caller dismisses the dialog; nothing in this class does.
                listener.onCloseReservationDialog();
                break;
            case R.id.dlg_reservation_directions:
                listener.onSelectDirectionReservation(reservation);
                break;
            case R.id.dlg_reservation_edit:
                listener.onEditReservation(reservation);
                break;
            case R.id.dlg_reservation_share:
                listener.onShareReservation(reservation);
                break;
            case R.id.dlg_reservation_cancel:
                listener.onCancelReservation(reservation);
                break;
            default:
                break;
        }
    }
}
