/*
 * Binds a list of CartDate entries into date tiles and keeps exactly one tile selected. The
 * selected position lives in rowIndex. setDefaultPosition seeds it, and a tap on an open day moves
 * it and forces every row to rebind. Each bind then paints its row as selected or unselected, and
 * closed days get a closed style on top. Binding the selected row is also what reports the
 * selection through CustomItemClickListener.onItemClick, so the listener hears it on every rebind
 * of that row, not only on taps.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.ui.model.CartDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DateRecyclerViewAdapter extends
        RecyclerView.Adapter<DateRecyclerViewAdapter.DateViewHolder>
{
    public static final String DATE_FORMAT = "MM/dd/yyyy";
    private static final String EEEE = "EEEE";
    private static final String MMMM = "MMMM";
    private static final String DD = "dd";
    private Context context;
    private CustomItemClickListener listener;
    private String date, day, month;
    private ArrayList<CartDate> cartDateList;
    /**
     * Adapter position of the selected tile. It starts at 0, so the first date is selected until
     * setDefaultPosition or a tap changes it.
     */
    private int rowIndex = 0;

    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormatDay;
    private SimpleDateFormat dateFormatDate;
    private SimpleDateFormat dateFormatMonth;
    List<String> closedDays;


    /**
     * Keeps the caller's list by reference, so later edits to cartDateList appear after a notify
     * call.
     */
    public DateRecyclerViewAdapter(ArrayList<CartDate> cartDateList,
            List<String>  closedDays,Context context, CustomItemClickListener listener)
    {
        this.cartDateList = cartDateList;
        this.context = context;
        this.listener = listener;
        this.closedDays = closedDays ;
    }

    /**
     * Receives the adapter position of the selected date each time the selected row is bound.
     */
    public static interface CustomItemClickListener
    {
        public void onItemClick( int position);
    }

    /**
     * Inflates with the parent but attachToRoot false, so the tile gets RecyclerView layout params
     * and RecyclerView attaches it itself.
     */
    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_date, parent, false);
        DateViewHolder holder = new DateViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final DateViewHolder holder, final int position)
    {
        final CartDate cartDate = cartDateList.get(position);
        try
        {
            // parseInt drops leading zeros, so "07" shows as "7". Concatenating "" turns the int
            // into a String, because setText with an int would treat it as a resource id.
            holder.date.setText(Integer.parseInt(cartDate.getDate())+ "" );

        }
        catch (Exception e)
        {
            // A non-numeric date such as "7th" is shown as given, and the exception is logged.
            holder.date.setText(cartDate.getDate());
            Log.e(toString(), "unable to set date value "  + e.toString() );
        }
        // Title-cases the day, so "MONDAY" becomes "Monday". getDay must be non-null and
        // non-empty, because substring(0, 1) throws on an empty string.
        String dayText = cartDate.getDay().substring(0, 1).toUpperCase()
                + cartDate.getDay().substring(1).toLowerCase();
        holder.day.setText(dayText);

        // Same title-casing for the month, with the same non-empty requirement.
        String monthText = cartDate.getMonth().substring(0, 1).toUpperCase()
                + cartDate.getMonth().substring(1).toLowerCase();
        holder.month.setText(monthText);
        // Positions 0 and 1 are labelled today and tomorrow by position alone, whatever dates they
        // hold.
        if (position == 0)
        {
            holder.c_day.setVisibility(View.VISIBLE);
            holder.c_day.setText(context.getString(R.string.today_date));
        }
        else if (position == 1)
        {
            holder.c_day.setVisibility(View.VISIBLE);
            holder.c_day.setText(context.getString(R.string.tomorrow_date));
        }
        else
        {
            // INVISIBLE keeps the label's space so tiles keep the same height. Clearing the text
            // stops a recycled holder's old label from reaching the content description.
            holder.c_day.setVisibility(View.INVISIBLE);
            holder.c_day.setText("");
        }
        // Built after all four texts are set because it reads them back from the views. It passes
        // month, date, day and the today/tomorrow label in that order.
        holder.calender.setContentDescription(context.getResources().getString(R.string.talk_date_and_time_pick_up,
                holder.month.getText(),holder.date.getText(),holder.day.getText(),
                holder.c_day.getText()));
        /**
         * Selects the tapped date unless it is a closed day
         */
        holder.itemLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if(!cartDate.isClosedDay()) {
                    // Uses the holder's current position rather than the captured position, which
                    // can be stale after items move. notifyDataSetChanged then rebinds every row,
                    // so the old tile repaints unselected and the new one selected.
                    rowIndex = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }

            }
        });
        // Every bind applies one of the two styles. Selected, unselected and closed styles each
        // set the same eight view attributes, so a recycled holder carries no styling from its
        // previous row.
        if (rowIndex == position) {
            onItemClickSelected(holder);
        } else {
            onItemClickUnSelected(holder);
        }
        // Applied after the selection style so the grey closed look wins. If rowIndex points at a
        // closed day, onItemClickSelected has already notified the listener.
        if (cartDate.isClosedDay()) {
            itemClosedDays(holder);
        }

    }

    @Override
    public int getItemCount()
    {
        return cartDateList.size();
    }

    /**
     * Caches the tile's views so each bind avoids repeated findViewById lookups.
     */
    class DateViewHolder extends RecyclerView.ViewHolder
    {
        private TextView month, date, day, c_day;
        private LinearLayout itemLayout;
        private  LinearLayout dayDateLayout;
        private LinearLayout monthLayout;
        private ImageView selectedChevron;
        private LinearLayout calender;
        private DateViewHolder(View itemView)
        {
            super(itemView);
            month = (TextView) itemView.findViewById(R.id.month);
            date = (TextView) itemView.findViewById(R.id.date);
            day = (TextView) itemView.findViewById(R.id.day);
            c_day = (TextView) itemView.findViewById(R.id.c_day);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.border_layout);
            dayDateLayout = (LinearLayout) itemView.findViewById(R.id.day_date_layout);
            monthLayout = (LinearLayout) itemView.findViewById(R.id.month_layout);
            selectedChevron = (ImageView) itemView.findViewById(R.id.selected_chevron);
            calender = (LinearLayout) itemView.findViewById(R.id.calender);
        }



    }

    /**
     * Apply design when item selected
     *
     * @param holder
     */
    private void onItemClickSelected(DateViewHolder holder) {

        // Green month and label text, white day and date on a green gradient, a transparent month
        // block, a green border and a visible chevron.
        holder.month.setTextColor(context.getResources().getColor(
                R.color.green_color_text));
        holder.date.setTextColor(context.getResources().getColor(R.color.white));
        holder.day.setTextColor(context.getResources().getColor(R.color.white));
        holder.dayDateLayout.setBackground(ContextCompat.getDrawable(context,
                R.drawable.bg_green_gradient_corner));
        holder.monthLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        holder.c_day.setTextColor(context.getResources().getColor(R.color.green_color_text));
        // Both branches set the same border. API 21 and later go through ContextCompat, and older
        // versions go through Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            holder.itemLayout.setBackground(ContextCompat.getDrawable(
                    context, R.drawable.border_green));
        } else {
            holder.itemLayout.setBackground(context.getResources()
                    .getDrawable(R.drawable.border_green));
        }
        holder.selectedChevron.setVisibility(View.VISIBLE);

        // Because this runs during binding, onItemClick fires on each rebind of the selected row,
        // including the rebind that notifyDataSetChanged causes after a tap.
        listener.onItemClick(holder.getAdapterPosition());

    }

    /**
     * This method is used for unselected item that they can be show their
     * default state
     *
     * @param holder
     */
    private void onItemClickUnSelected(DateViewHolder holder) {

        // The inverse of the selected look: white month text on a black gradient, black day, date
        // and label text, a grey border and a hidden chevron.
        holder.month.setTextColor(context.getResources().getColor(
                R.color.white));
        holder.date.setTextColor(context.getResources().getColor(R.color.black));
        holder.day.setTextColor(context.getResources().getColor(R.color.black));
        holder.dayDateLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        holder.monthLayout.setBackground(ContextCompat.getDrawable(context,
                R.drawable.bg_black_gradient_corner));
        holder.c_day.setTextColor(context.getResources().getColor(R.color.black));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.itemLayout.setBackground(ContextCompat.getDrawable(
                    context, R.drawable.border_grey));
        } else {
            holder.itemLayout.setBackground(context.getResources()
                    .getDrawable(R.drawable.border_grey));
        }
        holder.selectedChevron.setVisibility(View.INVISIBLE);

    }

    /**
     * This method will set the design for an item that falls on a closed day
     *
     * @param holder
     */
    private void itemClosedDays(DateViewHolder holder) {

        // Grey text, a grey month gradient and a hidden chevron. Tap blocking does not depend on
        // this style, because the click handler checks isClosedDay itself.
        holder.month.setTextColor(context.getResources().getColor(
                R.color.white));
        holder.date.setTextColor(context.getResources().getColor(R.color.pressed_item_color_grey));
        holder.day.setTextColor(context.getResources().getColor(R.color.pressed_item_color_grey));
        holder.dayDateLayout.setBackground(ContextCompat.getDrawable(context, R.color.transparent));
        holder.monthLayout.setBackground(ContextCompat.getDrawable(context,
                R.drawable.bg_grey_gradient_corner));
        holder.c_day.setTextColor(context.getResources().getColor(R.color.pressed_item_color_grey));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.itemLayout.setBackground(ContextCompat.getDrawable(
                    context, R.drawable.border_grey));
        } else {
            holder.itemLayout.setBackground(context.getResources()
                    .getDrawable(R.drawable.border_grey));
        }
        holder.selectedChevron.setVisibility(View.INVISIBLE);

    }

    /**
     * Only stores the position. It takes effect at the next bind, since it does not call
     * notifyDataSetChanged.
     */
    public void setDefaultPosition(int position)
    {
        this.rowIndex = position;
    }
}
