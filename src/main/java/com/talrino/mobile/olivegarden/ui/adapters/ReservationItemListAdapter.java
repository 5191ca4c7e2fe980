/*
 * Fills a list of reservations for a BaseAdapter-backed list view. Each row shows the month, the
 * weekday and day, the time, the party size, the restaurant name, its address and a formatted
 * phone number, plus edit, share and delete icons. getView reuses rows through a holder stored in
 * the view tag. setHolderViewContent then rebinds the text and click listeners for the row's
 * position on every call. setData swaps the list and redraws; setListener must be called before
 * any icon is tapped, since the clicks call that listener directly.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model.ReservationAdapterListModel;
import com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.utils.ReservationUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.ParseException;
import java.util.List;

public class ReservationItemListAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, and getCount and getItem read it directly.
     */
    private List<ReservationAdapterListModel> mReservationList;

    private OnReservationIconClickedListener onReservationIconClickedListener;

    private Context mContext;

    public ReservationItemListAdapter(Context context, List<ReservationAdapterListModel> reservationList) {
        mReservationList = reservationList;
        mContext = context;
    }

    public void setData(List<ReservationAdapterListModel> reservationList) {
        mReservationList = reservationList;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mReservationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mReservationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across setData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ReservationHolder holder;
        // A new row inflates the layout and looks up its views once. A recycled row gets its
        // holder back from the tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ongoing_reservation_list_adapter, viewGroup, false);
            holder = new ReservationHolder();

            holder.reservationItemLayout = convertView.findViewById(R.id.reservation_item_layout);

            holder.monthReservation = convertView.findViewById(R.id.month_reservation);
            holder.dateReservation = convertView.findViewById(R.id.date_reservation);
            holder.timeReservation = convertView.findViewById(R.id.time_reservation);
            holder.guestNumber = convertView.findViewById(R.id.guest_reservation_number);
            holder.restaurantName = convertView.findViewById(R.id.reservation_restaurant_name);
            holder.restaurantAddressLineOne = convertView.findViewById(R.id.reservation_restaurant_address_line_one);
            holder.restaurantAddressLineTwo = convertView.findViewById(R.id.reservation_restaurant_address_line_two);
            holder.restaurantPhoneNumber = convertView.findViewById(R.id.reservation_restaurant_phone_number);
            holder.editReservation = convertView.findViewById(R.id.edit_reservation_btn);
            holder.shareReservation = convertView.findViewById(R.id.share_reservation_btn);
            holder.deleteReservation = convertView.findViewById(R.id.delete_reservation_btn);


            // Storing the holder in the tag is what lets recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ReservationHolder) convertView.getTag();
        }
        setHolderViewContent(position, holder);
        return convertView;
    }

    private void setHolderViewContent(final int position, ReservationHolder holder) {
        final ReservationAdapterListModel reservationAdapterListModel = (ReservationAdapterListModel) getItem(position);

        // The guest count is joined directly with the suffix that ReservationUtils picks for that
        // count; no separator is added here.
        String guestText = reservationAdapterListModel.getNumberOfGuests() +
                ReservationUtils.getGuestStringByCountOfGuest(reservationAdapterListModel.getNumberOfGuests());
        holder.guestNumber.setText(guestText);

        // The time is parsed and formatted again with the same h:mm a pattern. The day is parsed
        // as MM-dd-yyyy and formatted both as the full month name (MMMM) and as the short weekday
        // plus day (EEE dd).
        @SuppressLint("SimpleDateFormat") SimpleDateFormatterUS sdft = new SimpleDateFormatterUS("h:mm a");
        @SuppressLint("SimpleDateFormat") SimpleDateFormatterUS originalDateTimeFormat = new SimpleDateFormatterUS("h:mm a");
        @SuppressLint("SimpleDateFormat") SimpleDateFormatterUS sdf2 = new SimpleDateFormatterUS("MMMM");
        @SuppressLint("SimpleDateFormat") SimpleDateFormatterUS sdf3 = new SimpleDateFormatterUS("EEE dd");
        @SuppressLint("SimpleDateFormat") SimpleDateFormatterUS originalTopFormat = new SimpleDateFormatterUS("MM-dd-yyyy");

        String timeString = null;
        String dateString = null;
        String monthString = null;
        // The parses run in the order month, time, date, and the first failure ends the block.
        // Example: a bad time string leaves the month set but the time and date null, so the date
        // view keeps its old text.
        try {
            monthString = sdf2.format(originalTopFormat.parse(reservationAdapterListModel.getDayReservation()));
            timeString = sdft.format(originalDateTimeFormat.parse(reservationAdapterListModel.getTimeReservation()));
            dateString = sdf3.format(originalTopFormat.parse(reservationAdapterListModel.getDayReservation()));
        } catch (ParseException e) {
            Log.e("error", "a parse exception was thrown", e);
        }

        // Only the date is checked for null. The time and month views are given null, which a
        // TextView shows as empty text.
        if (dateString != null) {
            holder.dateReservation.setText(dateString.toUpperCase());
        }
        holder.timeReservation.setText(timeString);
        holder.monthReservation.setText(monthString);


        holder.restaurantAddressLineOne.setText(reservationAdapterListModel.getAddrLineOne());
        holder.restaurantAddressLineTwo.setText(reservationAdapterListModel.getAddrLineTwo());
        holder.restaurantPhoneNumber.setText(CommonUtils.formatPhoneNumber(reservationAdapterListModel.getPhoneNumberRestaurant()));
        holder.restaurantName.setText(reservationAdapterListModel.getRestaurantName());

        // Listeners are replaced on every bind so a recycled row acts on the current model. The
        // delete callback also gets the row position captured here.
        holder.editReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReservationIconClickedListener.onEditClicked(reservationAdapterListModel);
            }
        });
        holder.shareReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReservationIconClickedListener.onShareClicked(reservationAdapterListModel);
            }
        });
        holder.deleteReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReservationIconClickedListener.onDeleteClicked(reservationAdapterListModel, position);
            }
        });


    }

    public void setListener(OnReservationIconClickedListener onReservationIconClickedListener) {
        this.onReservationIconClickedListener = onReservationIconClickedListener;
    }


    /**
     * Caches the row's views so a recycled row can be filled without looking them up again.
     */
    private class ReservationHolder {
        private TextView dateReservation;
        private TextView timeReservation;
        private TextView monthReservation;
        private TextView guestNumber;
        private TextView restaurantName;
        private TextView restaurantAddressLineOne;
        private TextView restaurantAddressLineTwo;
        private TextView restaurantPhoneNumber;
        private ImageView editReservation;
        private ImageView deleteReservation;
        private ImageView shareReservation;

        private LinearLayout reservationItemLayout;
    }


    public interface OnReservationIconClickedListener {
        void onEditClicked(ReservationAdapterListModel orderItemModel);

        void onDeleteClicked(ReservationAdapterListModel orderItemModel, int position);

        void onShareClicked(ReservationAdapterListModel orderItemModel);


    }


}
