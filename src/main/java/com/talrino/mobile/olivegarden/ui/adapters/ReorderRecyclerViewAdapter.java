/*
 * Shows a list of past orders for reordering. Each row has the order's pickup time, a nested list
 * of its menu items that starts collapsed, and an add-all action. Items whose catalog id, or any
 * option's id, is in a stored unavailable-SKU list are greyed out. A row's position picks an order
 * id from orderList, and that id is looked up in the orderDetailsList map. getItemCount reads
 * orderList, so setData must run before the list is laid out. Item clicks, single add-to-cart and
 * add-all are passed on to the caller's OnItemClickListener, and item clicks also carry the outer
 * row position.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ReorderRecyclerViewAdapter extends RecyclerView.Adapter<ReorderRecyclerViewAdapter.MyViewHolder> {
    /**
     * Number of items that count as always shown. bindView passes the item count minus this value
     * to the nested adapter as the collapsed offset. The expand toggle appears only when there are
     * more items than this.
     */
    private int minVisibleCount = 3;
    private Context mContext;
    /**
     * Keyed by order id. A row whose id has no entry here is not bound.
     */
    private HashMap<String,OrderDetails> orderDetailsList;
    private List<Order> orderList;
    private OnItemClickListener listener;
    private SimpleDateFormat sd_pickup_dateTime;

    /**
     * Each holder owns one nested MenuItemRecyclerViewAdapter, created on the first bind and
     * reused on later binds. boundOrderDetails and boundIndex hold the latest bind, so the click
     * callback created once still reports the row that is currently shown.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView pickupTime, addAllToCart;
        private LinearLayout orderMenuItemContainer;
        LinearLayout reorderItemLayout;
        private ImageView list_expanded;
        private boolean isExpanded = false;
        private OrderDetails boundOrderDetails;
        private int boundIndex;
        MenuItemRecyclerViewAdapter mAdapter;
        private RecyclerView itemRecyclerView;
        RecyclerView.LayoutManager mLayoutManager;
        DividerItemDecoration dividerItemDecoration;

        MyViewHolder(View view) {
            super(view);
            pickupTime = view.findViewById(R.id.pickup_time);
            addAllToCart = view.findViewById(R.id.add_all_to_cart);
            orderMenuItemContainer = view.findViewById(R.id.order_menu_item_container);
            reorderItemLayout = view.findViewById(R.id.reorder_item_layout);
            list_expanded = view.findViewById(R.id.list_expanded);
            itemRecyclerView = view.findViewById(R.id.order_menu_item_recyclerView);
            // The decoration and layout manager are created once per holder and reattached on each
            // bind.
            dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
            mLayoutManager = new LinearLayoutManager(mContext);
        }


        private void bindView(final OrderDetails orderDetails, final int index) {
            if (orderDetails.getPickUpInfo() != null) {
                pickupTime.setText(CalenderUtils.getDisplayTimefromTimeStamp(orderDetails.getPickUpInfo().getTimestamp(), "MM/dd/yyyy '-' h:mm aa"));
            }
            itemRecyclerView.setLayoutManager(mLayoutManager);
            itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Removing the decoration before adding it again stops dividers from stacking when a
            // holder is bound again.
            itemRecyclerView.removeItemDecoration(dividerItemDecoration);
            itemRecyclerView.addItemDecoration(dividerItemDecoration);
            // These must be updated on every bind because the nested listener below is only built
            // on the first bind and reads these fields when a click happens.
            boundOrderDetails = orderDetails;
            boundIndex = index;

            if (mAdapter == null) {
                mAdapter = new MenuItemRecyclerViewAdapter(mContext,
                        new MenuItemRecyclerViewAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int childPos, OrderItemModel orderItemModel) {
                                // childPos is not used; the outer row index and its order are sent
                                // instead.
                                listener.onItemClick(v, boundIndex, boundOrderDetails, orderItemModel);
                            }

                            @Override
                            public void onAddToCartClick(View v, int position, OrderItemModel orderItemModel) {
                                listener.onAddToCartClick(v, position, orderItemModel);
                            }
                        });
            }
            // Changes the order's own item list in place, so bag items are also gone for the
            // listener and for later binds. This must run before endIndex and the grey-out scan
            // use the size.
            orderDetails.getItems().removeIf(item -> item.isCarryOutBagItem());
            // Example: 5 items gives 5 - 3 = 2, and 2 items gives -1, which is clamped to 0. This
            // uses the count after carry-out bag items are removed.
            int endIndex = orderDetails.getItems().size() - minVisibleCount;
            if (endIndex < 0)
                endIndex = 0;

            int unavailItemCount = 0;
            // The unavailable list is parsed from preferences as JSON on every bind. When it is
            // null, no SKU check runs, and only items already flagged by isGreyOut are counted.
            MenuItemUnAvailability unAvailable = CommonUtils.convertJsonToClass(PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext), MenuItemUnAvailability.class);

            // Grey out items whose SKU or any option SKU is currently unavailable
            for (int i = 0; i < orderDetails.getItems().size(); i++) {
                // An item already flagged counts as unavailable too. This loop never clears the
                // flag, so a grey-out from an earlier bind stays.
                if ((unAvailable != null && unAvailable.getSkus86ed().contains(orderDetails.getItems().get(i).getCatalogRefId())) || orderDetails.getItems().get(i).isGreyOut()) {
                    orderDetails.getItems().get(i).setGreyOut(true);
                    unavailItemCount++;
                } else {
                    boolean isBreak = false;
                    if (orderDetails.getItems().get(i).getOptions() != null) {
                        for (int z = 0; z < orderDetails.getItems().get(i).getOptions().size(); z++) {
                            // The first matching option greys the item and stops the option scan,
                            // so each item is counted at most once.
                            if (unAvailable != null && unAvailable.getSkus86ed().contains(orderDetails.getItems().get(i).getOptions().get(z).getCatalogRefId())) {
                                orderDetails.getItems().get(i).setGreyOut(true);
                                unavailItemCount++;
                                isBreak = true;
                                break;
                            }
                        }
                    }
                    if (!isBreak) {
                        continue;
                    }
                }
            }

            // Example: 4 items with 4 greyed hides add-all, and 4 with 3 greyed shows it. An order
            // with no items also gives 0 == 0 and hides it.
            if (unavailItemCount == orderDetails.getItems().size())
                addAllToCart.setVisibility(View.GONE);
            else
                addAllToCart.setVisibility(View.VISIBLE);

            // Each bind resets to collapsed, with the matching icon and offset, so a recycled
            // holder does not keep another row's expansion.
            isExpanded = false;
            list_expanded.setImageResource(R.drawable.icon_expanded);
            mAdapter.setData(orderDetails.getItems(), endIndex);
            itemRecyclerView.setAdapter(mAdapter);
            // Example: 3 items gives endIndex 0 and no toggle, while 4 items gives endIndex 1 and
            // shows the toggle.
            if (orderDetails.getItems().size() > minVisibleCount)
                list_expanded.setVisibility(View.VISIBLE);
            else
                list_expanded.setVisibility(View.GONE);


            addAllToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grey flags are checked when the click happens, not when the row was
                    // bound.
                    boolean isGreyOut = false;
                    for (int j = 0; j < orderDetails.getItems().size(); j++) {
                        if (orderDetails.getItems().get(j).isGreyOut()) {
                            isGreyOut = true;
                            break;
                        }
                    }
                    if (isGreyOut) {

                        TalrinoDialog alertDialog = new TalrinoDialog(mContext);
                        alertDialog.createDialog(mContext.getResources().getString(R.string.some_items_currently_un_avail)
                                , mContext.getResources().getString(R.string.would_you_like)
                                , mContext.getResources().getString(R.string.continuetext)
                                , mContext.getResources().getString(R.string.cancel_text));

                        alertDialog.setOnPositiveButtonClickListener(view -> {
                            alertDialog.dismiss();
                            // Continue removes the greyed items from the order in place. j steps
                            // back after each removal so the item that moves into that slot is not
                            // skipped. The trimmed order is then reported with isAddAllItem false.
                            for (int j = 0; j < orderDetails.getItems().size(); j++) {
                                if (orderDetails.getItems().get(j).isGreyOut()) {
                                    orderDetails.getItems().remove(j);
                                    j--;
                                }
                            }
                            listener.onAddAllToCartClick(v, getAdapterPosition(), orderDetails, false);
                        });
                        alertDialog.setOnNegativeButtonClickListener(view -> {
                            alertDialog.dismiss();
                        });
                        alertDialog.show();
                    } else {
                        // When nothing is greyed, the order is passed on unchanged with
                        // isAddAllItem true.
                        listener.onAddAllToCartClick(v, getAdapterPosition(), orderDetails, true);
                    }
                }
            });

            // An effectively final copy of the collapsed offset, which the anonymous click
            // listener needs to use.
            int finalCount = endIndex;
            list_expanded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The expanded state lives on the holder and is reset to collapsed on each
                    // bind.
                    isExpanded = !isExpanded;
                    if (isExpanded) {
                        list_expanded.setImageResource(R.drawable.icon_collapsed);
                        // Offset 0 is passed when expanded; the collapse branch passes the offset
                        // from bind time again.
                        mAdapter.setData(orderDetails.getItems(), 0);
                    } else {
                        list_expanded.setImageResource(R.drawable.icon_expanded);
                        mAdapter.setData(orderDetails.getItems(), finalCount);
                    }

                }
            });
        }
    }

    public ReorderRecyclerViewAdapter(Context mContext, OnItemClickListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        sd_pickup_dateTime = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
    }

    /**
     * Only stores the references and does not call notifyDataSetChanged, so the caller must do
     * that after replacing the data.
     */
    public void setData(HashMap<String,OrderDetails> orderDetailsList, List<Order> orderList) {
        this.orderDetailsList = orderDetailsList;
        this.orderList = orderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reorder_item_layout, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder menuHolder, int position) {

        // Position maps to an order id, and the id maps to its details. A missing entry skips
        // bindView.
        final OrderDetails orderDetails = orderDetailsList.get(orderList.get(position).getOrderId());
        if(orderDetails !=null)
            menuHolder.bindView(orderDetails, position);
    }


    @Override
    public int getItemCount() {
        // The count comes from orderList, the same list rows are read from by position.
        return orderList.size();

    }

    /**
     * parentPos in onItemClick is the outer row index. pos in onAddToCartClick is the position
     * passed up by the nested adapter.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int parentPos, OrderDetails orderDetails, OrderItemModel orderItemModel);

        void onAddToCartClick(View v, int pos, OrderItemModel orderItemModel);

        void onExpandedClick(View view, int position);

        void onAddAllToCartClick(View view, int position, OrderDetails orderDetails,boolean isAddAllItem);

    }
}
