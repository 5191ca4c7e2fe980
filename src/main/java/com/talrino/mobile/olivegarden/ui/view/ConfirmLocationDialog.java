/*
 * Shows where and when the order will be picked up, and lets the guest accept it or go back to
 * change either. Creating the view only wires the buttons and the catering note. The name, address
 * and time are filled in onStart, so returning to the dialog after a change shows the newly stored
 * values. setValue should be called before showing so the buttons have a listener.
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
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Checkout confirmation of the pickup restaurant and time, read from the stored current
 * restaurant and pickup date and time each time the dialog starts. Every button closes the
 * dialog and then calls the listener: change location, change time, or confirm.
 */
public class ConfirmLocationDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Taken from the hosting activity when setValue was not called before the view was created.
     */
    private Context mContext;
    private OnDialogClickListener listener;
    /**
     * True by default: a tap outside closes the dialog without calling the listener.
     */
    private boolean isCancelableOutside = true;
    private boolean isMenuCatering;
    private TextView restaurantName;
    private TextView restaurantAddress;
    private TextView pickupTime;

    public interface OnDialogClickListener {
        void onClickLocation();

        void onClickTime();

        void onClickConfirm();
    }

    public void setValue(Context context, OnDialogClickListener listener) {
        mContext = context;
        this.listener = listener;
    }

    public void setCancelableOutside(boolean cancelableOutside) {
        isCancelableOutside = cancelableOutside;
    }

    /**
     * true when the cart holds a catering item: a note about catering pickup times is shown.
     */
    public void setMenuCatering(boolean menuCatering) {
        isMenuCatering = menuCatering;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm_location, container, false);
        if (mContext == null) {
            mContext = getActivity();
        }
        restaurantName = view.findViewById(R.id.dlg_confirm_location_name);
        restaurantAddress = view.findViewById(R.id.dlg_confirm_location_address);
        pickupTime = view.findViewById(R.id.dlg_confirm_location_time);
        // Read once here, so setMenuCatering must be called before the view is created.
        view.findViewById(R.id.dlg_confirm_location_catering_note).setVisibility(isMenuCatering ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.dlg_confirm_location_change_location).setOnClickListener(this);
        view.findViewById(R.id.dlg_confirm_location_change_time).setOnClickListener(this);
        view.findViewById(R.id.dlg_confirm_location_confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Applied on every start, so a change made before the next show takes effect.
            getDialog().setCanceledOnTouchOutside(isCancelableOutside);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        showPickupDetails();
    }

    private void showPickupDetails() {
        // The current restaurant is stored as JSON and parsed on each call; if parsing yields
        // null, the name and address keep their layout text.
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(mContext,
                PreferenceManager.CURRENT_RESTAURANT.getStringValue(mContext));
        if (restaurantDetail != null) {
            restaurantName.setText(restaurantDetail.getName());
            RestaurantAddress address = restaurantDetail.getAddress();
            if (address != null) {
                // The address is line one, city, state and zip code, in the shared address format
                // string.
                restaurantAddress.setText(getString(R.string.dlg_confirm_location_address_format, address.getLineOne(),
                        address.getCity(), address.getState(), address.getZipCode()));
            }
        }
        // The time is set even when no restaurant could be read.
        pickupTime.setText(CommonUtils.getPickupTimeToDisplay(mContext));
    }

    @Override
    public void onClick(View view) {
        // Dismissed before the listener runs, so the caller can open the next screen or dialog
        // without this one on top; with no listener, a tap only closes it.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.dlg_confirm_location_change_location:
                listener.onClickLocation();
                break;
            case R.id.dlg_confirm_location_change_time:
                listener.onClickTime();
                break;
            case R.id.dlg_confirm_location_confirm:
                listener.onClickConfirm();
                break;
            default:
                break;
        }
    }
}
