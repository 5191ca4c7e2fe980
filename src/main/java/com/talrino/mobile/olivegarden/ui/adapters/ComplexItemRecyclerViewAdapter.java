/*
 * Shows menu options in a RecyclerView, one row per option with its display name and name. The
 * owner builds it with a context and an order item, then hands over the options through setData,
 * which swaps the list and redraws all rows. onCreateViewHolder inflates a row whose four text
 * views MyViewHolder looks up once, and onBindViewHolder fills them by position.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;

import java.util.List;

/**
 * Complex Item RecyclerView Adapter
 */
public class ComplexItemRecyclerViewAdapter extends RecyclerView.Adapter<ComplexItemRecyclerViewAdapter.MyViewHolder> {
    private List<MenuOption> menuOptionList;
    private OrderItemModel orderItemModel;
    private Context mContext;

    int minVisibleCount = 2;

    ComplexItemRecyclerViewAdapter(Context context, OrderItemModel orderItemModel) {
        this.orderItemModel = orderItemModel;
        this.mContext = context;
    }

    /**
     * setData for the adapter
     * @param menuOptionList Option List
     */
    public void setData(List<MenuOption> menuOptionList) {
        // The list is kept by reference, not copied. notifyDataSetChanged rebinds every visible
        // row, since no finer change is known.
        this.menuOptionList = menuOptionList;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params of the row's XML root take effect.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.complex_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder menuHolder, final int position) {
        menuHolder.displayName.setText(menuOptionList.get(position).getDisplayName());
        menuHolder.optionName.setText(menuOptionList.get(position).getName());
        // The type and add-on price views are hidden on every bind, so no recycled row ever shows
        // them.
        menuHolder.optionType.setVisibility(View.GONE);
        menuHolder.addOnItemPrice.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The list comes only from setData, so setData has to run before the RecyclerView asks for
        // the count.
        return menuOptionList.size();
    }

    /**
     * Itemview layout
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView displayName, optionName, optionType, addOnItemPrice;

        MyViewHolder(View view) {
            super(view);
            // Views are found once per holder here and reused on every later bind of that holder.
            displayName = view.findViewById(R.id.displayName);
            optionName = view.findViewById(R.id.option_name);
            optionType = view.findViewById(R.id.optionType);
            addOnItemPrice = view.findViewById(R.id.add_on_item_price);
        }
    }
}
