/*
 * Fills this LinearLayout with one inflated row per order item. init must be called with a context
 * before setMenus, because setMenuDetails inflates each row through that stored context. setMenus
 * removes any existing rows and then appends one row per item in list order. Each row shows the
 * name with a quantity suffix, a multi-line text of options and decoded instructions, and the
 * formatted list price.
 */
package com.talrino.mobile.olivegarden.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.net.URLDecoder;
import java.util.List;

/**
 * OrderMenuListWidget Class - lists the items of an order with their options and prices
 */
public class OrderMenuListWidget extends LinearLayout {

    /**
     * Stays null until init is called; none of the constructors set it.
     */
    Context context;

    public OrderMenuListWidget(Context context) {
        super(context);
    }

    public OrderMenuListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderMenuListWidget(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OrderMenuListWidget(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Stores the context used to inflate the item rows
     *
     * @return this widget
     */
    public OrderMenuListWidget init(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Sets the menu item details
     *
     * @param orderItems OrderItems to show
     */
    public void setMenus(List<OrderItemModel> orderItems) {

        // Removing the old rows first makes repeated calls replace the list instead of adding
        // duplicate rows.
        removeAllViews();

        for (int i = 0; i < orderItems.size(); i++) {
            setMenuDetails(orderItems.get(i));
        }
    }


    /**
     * Populates the menu item order description
     *
     * @param orderItemModel OrderItems to show
     */
    @SuppressLint("InflateParams")
    public void setMenuDetails(OrderItemModel orderItemModel) {
        // Relies on the context stored by init.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; addView at the end attaches it with this layout's default
        // layout parameters.
        View orderItemsWidgetLayout = inflater.inflate(R.layout.orderdetailslist_inflate, null, false);

        CustomTextView itemName = orderItemsWidgetLayout.findViewById(R.id.itemName);
        CustomTextView itemOptions = orderItemsWidgetLayout.findViewById(R.id.itemOptions);
        CustomTextView itemPrice = orderItemsWidgetLayout.findViewById(R.id.itemPrice);

        String name = orderItemModel.getName();
        // The suffix appears only for quantities above 1, so "Salad" with quantity 2 becomes
        // "Salad x 2", and quantity 1 shows just "Salad".
        if (orderItemModel.getQuantity() > 1) {
            name = name + " x " + orderItemModel.getQuantity();
        }
        itemName.setText(name);

        StringBuilder options = new StringBuilder();

        if (orderItemModel.getOptions() != null && orderItemModel.getOptions().size() > 0) {
            for (int j = 0; j < orderItemModel.getOptions().size(); j++) {
                // An option whose type is "no" in any case is prefixed with that type, so type
                // "No" with name "Onions" becomes "No Onions"; any other option shows only its
                // name. Every option is followed by a line separator.
                options.append(!CommonUtils.isEmptyTextOrNull(orderItemModel.getOptions().get(j).getOptionType()) && "no".equalsIgnoreCase(orderItemModel.getOptions().get(j).getOptionType()) ? orderItemModel.getOptions().get(j).getOptionType() + " " + orderItemModel.getOptions().get(j).getName() : orderItemModel.getOptions().get(j).getName());
                options.append(System.lineSeparator());
            }
        }

        if (!TextUtils.isEmpty(orderItemModel.getItemInstructions())) {
            try {
                // Instructions are URL-decoded as UTF-8, so "Extra+sauce%21" becomes "Extra
                // sauce!"; if decoding throws, for example on a malformed % sequence, the raw text
                // is appended instead.
                options.append(URLDecoder.decode(orderItemModel.getItemInstructions(), "UTF-8"));
                options.append(System.lineSeparator());
            } catch (Exception e) {
                options.append(orderItemModel.getItemInstructions());
                options.append(System.lineSeparator());
            }
        }

        if (options.length() > 0) {
            // trim drops the line separator after the last line; with no options and no
            // instructions the whole text view is hidden.
            itemOptions.setText(options.toString().trim());
            itemOptions.setVisibility(VISIBLE);
        } else
            itemOptions.setVisibility(GONE);

        // The list price is shown as given, without being multiplied by the quantity here.
        double total = orderItemModel.getListPrice();
        itemPrice.setText(CommonUtils.formatUSAmount(total));

        addView(orderItemsWidgetLayout);
    }
}
