/*
 * Lists past orders by order number, adding the pickup date, the total paid, and the item names
 * from a separately supplied map of details keyed by order id. setOrderList provides the orders,
 * the details map, and the click listener; it has to run before the adapter counts or binds rows,
 * because those fields are only assigned there. Each bind looks up the details by order id and
 * passes them to MyViewHolder.bind. That method resets the row and then fills it only when details
 * exist.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {

    private ArrayList<Order> orderList;
    private Context mContext;
    private OnItemClickListener listener;
    private HashMap<String, OrderDetails> orderDetailsHashMap;

    public OrderHistoryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setOrderList(List<Order> orderList, HashMap<String, OrderDetails> orderDetailsHashMap, OnItemClickListener onItemClickListener) {
        // Copies the orders into a new list, so later changes to the caller's list do not change
        // the rows. The details map is kept by reference.
        this.orderList = new ArrayList<>();
        this.orderList.addAll(orderList);
        this.listener = onItemClickListener;
        this.orderDetailsHashMap = orderDetailsHashMap;
    }

    public interface OnItemClickListener {
        void onItemClick(Order order, OrderDetails orderDetails);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_history_adapter, viewGroup, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        Order order = orderList.get(position);
        // Returns null when the map has no entry for this order id; bind then shows only the order
        // number.
        OrderDetails orderDetails = orderDetailsHashMap.get(order.getOrderId());
        myViewHolder.bind(orderDetails, order, listener);
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNumber;
        private TextView orderDate;
        private TextView amount;
        private TextView menuList;

        private MyViewHolder(View view) {
            super(view);
            orderNumber = view.findViewById(R.id.order_number);
            orderDate = view.findViewById(R.id.order_date);
            amount = view.findViewById(R.id.amount);
            menuList = view.findViewById(R.id.menu_list);
        }

        private void bind(final OrderDetails orderDetails, final Order order, final OnItemClickListener listener) {
            // Recycled holders keep old text and click handlers, so every field is cleared before
            // filling. A row with no details therefore stays blank apart from its number and
            // cannot be clicked.
            orderNumber.setText(order.getOrderId());
            orderDate.setText("");
            amount.setText("");
            menuList.setText("");
            itemView.setOnClickListener(null);
            if (orderDetails != null) {
                if (orderDetails.getPickUpInfo() != null) {
                    orderDate.setText(CalenderUtils.getDisplayTimefromTimeStamp(orderDetails.getPickUpInfo().getTimestamp(), "MM/dd/yyyy '-' h:mm aa"));
                }
                float totalAmount = 0.0f;
                if (orderDetails.getPricingSummary() != null) {
                    // The shown amount is the pricing total plus the tip. For example, a total of
                    // 20.00 and a tip of 3.00 show 23.00. Without a pricing summary it stays 0.
                    totalAmount = orderDetails.getPricingSummary().getTotal() + orderDetails.getPricingSummary().getTip();
                }
                amount.setText(CommonUtils.formatUSAmount(totalAmount));
                if (orderDetails.getItems() != null && orderDetails.getItems().size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Counts kept items, not loop positions, so the separator goes before every
                    // kept name except the first. Skipped bag items never add a blank line.
                    int count = 1;
                    for (OrderItemModel itemModel : orderDetails.getItems()) {
                        // Carry-out bag items are left out of the menu text.
                        if (!itemModel.isCarryOutBagItem()) {
                            builder.append("");
                            if (count > 1) {
                                builder.append(System.getProperty("line.separator"));
                            }
                            // A quantity above one adds " x" and the count. For example, Pasta
                            // quantity 2, a bag item, and Soup quantity 1 give "Pasta x2" and
                            // "Soup" on separate lines.
                            if (itemModel.getQuantity() > 1) {
                                builder.append(itemModel.getName());
                                builder.append(" x");
                                builder.append(itemModel.getQuantity());
                            } else {
                                builder.append(itemModel.getName());
                            }
                            count++;
                        }
                    }
                    menuList.setText(builder);
                }
                // The listener is attached only when details exist, and it passes this row's own
                // order and details back.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(order, orderDetails);
                    }
                });
            }

        }

    }
}
