/*
 * Builds a wheel of party sizes from 1 to 20. Its value is the guest count itself, and its
 * displayed labels are the same text the dialog returns. The starting text is fixed at
 * construction and parsed once, when the view is created.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;

/**
 * Spinner for the party size of a reservation. It opens on the count of the given text ("4
 * Guests") and reports the chosen one in the same form ("1 Guest", "2 Guests"). Done and Cancel
 * only call the listener, which dismisses the dialog.
 */
public class SpinnerGuestReservationDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The picker range; counts in the starting text that fall below or above it are clamped.
     */
    private static final int MIN_GUESTS = 1;
    private static final int MAX_GUESTS = 20;

    private final String currentGuests;
    private OnClickListenerGuestReservation listener;
    private NumberPicker guestPicker;

    public interface OnClickListenerGuestReservation {
        void onGuestSet(String numberGuestAfterSet);

        void dismissSpinnerGuest();
    }

    /**
     * Used when the system recreates the fragment; the empty text opens the picker on 2.
     */
    public SpinnerGuestReservationDialog() {
        this("");
    }

    public SpinnerGuestReservationDialog(String currentGuests) {
        this.currentGuests = currentGuests;
    }

    public void setListener(OnClickListenerGuestReservation listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_spinner_guest_reservation, container, false);
        // One label per count, stored at index count minus MIN_GUESTS, so value 1 shows values[0]
        // and value 20 shows values[19].
        String[] values = new String[MAX_GUESTS - MIN_GUESTS + 1];
        for (int count = MIN_GUESTS; count <= MAX_GUESTS; count++) {
            values[count - MIN_GUESTS] = getGuestText(count);
        }
        guestPicker = view.findViewById(R.id.dlg_guest_picker);
        guestPicker.setMinValue(MIN_GUESTS);
        guestPicker.setMaxValue(MAX_GUESTS);
        guestPicker.setDisplayedValues(values);
        // The wheel stops at 1 and 20 instead of wrapping around.
        guestPicker.setWrapSelectorWheel(false);
        // Keeps the keyboard from editing the wheel's text, so only the listed counts can be
        // chosen.
        guestPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        guestPicker.setValue(getCurrentCount());
        view.findViewById(R.id.dlg_guest_done).setOnClickListener(this);
        view.findViewById(R.id.dlg_guest_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // With no listener, either button simply closes the dialog.
        if (listener == null) {
            dismiss();
        } else if (view.getId() == R.id.dlg_guest_done) {
            listener.onGuestSet(getGuestText(guestPicker.getValue()));
        } else {
            listener.dismissSpinnerGuest();
        }
    }

    private static String getGuestText(int count) {
        return count + ReservationUtils.getGuestStringByCountOfGuest(String.valueOf(count));
    }

    /**
     * The leading number of the text, kept within the picker's range; 2 when there is none.
     */
    private int getCurrentCount() {
        // Examples: "25 Guests" gives 20, "0" gives 1, and "", null or "Guests" all fall back to
        // 2.
        String number = currentGuests == null ? "" : currentGuests.trim().split(" ")[0];
        try {
            return Math.max(MIN_GUESTS, Math.min(Integer.parseInt(number), MAX_GUESTS));
        } catch (NumberFormatException e) {
            return 2;
        }
    }
}
