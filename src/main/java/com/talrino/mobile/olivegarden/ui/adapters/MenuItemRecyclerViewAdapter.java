/*
 * Lists past order items in a RecyclerView, showing each item's name, image, a first-option
 * summary and a greyed style. Row taps and add-to-cart taps go to an OnItemClickListener. setData
 * replaces the list together with a count that getItemCount subtracts, so that many trailing items
 * are not shown. setData must be called before the first layout, because getItemCount reads the
 * list directly. Every bind resets the image, options and colors, because holders are reused.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class MenuItemRecyclerViewAdapter extends RecyclerView.Adapter<MenuItemRecyclerViewAdapter.MyViewHolder> {
    /**
     * In dp; scaled by screen density where the placeholder margins are set.
     */
    private static final int MARGIN = 5;

    private Context mContext;

    private OnItemClickListener listener;

    private List<OrderItemModel> orderItemModels;
    /**
     * Shared by all holders and overwritten on each bind, so it holds the options of the most
     * recently bound row.
     */
    List<MenuOption> menuOptionList;
    int count;

    /**
     * count must lie between 0 and the list size, or getItemCount turns negative.
     */
    public void setData(final List<OrderItemModel> orderItemModelList, final int count) {
        this.orderItemModels = orderItemModelList;
        this.count = count;
        notifyDataSetChanged();
    }

    public MenuItemRecyclerViewAdapter(final Context mContext, final OnItemClickListener clickListener) {
        this.mContext = mContext;
        this.listener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reorder_menu_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder menuHolder, final int position) {
        menuHolder.bindViews(orderItemModels, position);
    }

    @Override
    public int getItemCount() {
        // For example, 10 items with count 3 show 7 rows, at positions 0 to 6.
        return orderItemModels.size() - count;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView listTitle, optionName, optionType, displayName, pickup_time, addAllToCart, listPrice, addOnItemPrice;
        private ImageView listImageView, addToCartImageView, listExpanded;
        private LinearLayout itemContainer;
        private LinearLayout optionsContainer;
        private LinearLayout orderMenuItemContainer;
        private LinearLayout complexItemContainer;
        LinearLayout reorderItemLayout;
        private final ColorStateList defaultTitleColors;
        private final Drawable.ConstantState defaultBackgroundState;

        MyViewHolder(final View itemView) {
            super(itemView);

            listTitle = itemView.findViewById(R.id.list_cart_item_title);
            listImageView = itemView.findViewById(R.id.list_item_image);
            addToCartImageView = itemView.findViewById(R.id.add_to_cart);
            listPrice = itemView.findViewById(R.id.list_cart_item_price);
            displayName = itemView.findViewById(R.id.displayName);
            pickup_time = itemView.findViewById(R.id.pickup_time);
            addAllToCart = itemView.findViewById(R.id.add_all_to_cart);
            optionName = itemView.findViewById(R.id.option_name);
            optionType = itemView.findViewById(R.id.optionType);
            addOnItemPrice = itemView.findViewById(R.id.add_on_item_price);
            orderMenuItemContainer = itemView.findViewById(R.id.order_menu_item_container);
            reorderItemLayout = itemView.findViewById(R.id.reorder_item_layout);
            listExpanded = itemView.findViewById(R.id.list_expanded);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            optionsContainer = itemView.findViewById(R.id.root_layout);
            // Captured from the freshly inflated layout so that rows which are not greyed can
            // restore the original colors after a greyed bind.
            defaultTitleColors = listTitle.getTextColors();
            final Drawable background = itemContainer.getBackground();
            // The ConstantState is kept so that each restore makes a new Drawable; a missing
            // background restores as null.
            defaultBackgroundState = background == null ? null : background.getConstantState();
        }

        /**
         * Clears the margins and uses center crop so remote images fill the frame, undoing the
         * margins the fallback branch sets.
         */
        private void loadImage(ViewGroup.MarginLayoutParams marginLayoutParams, String image) {
            final Picasso picasso = Picasso.with(mContext);
            final RequestCreator requestCreator = picasso.load(image);
            requestCreator.placeholder(R.drawable.new_default_images_browse_menu).into(listImageView);
            marginLayoutParams.setMargins(0, 0, 0, 0);
            listImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public void bindViews(final List<OrderItemModel> orderItemModels, final int position) {
            listTitle.setText(orderItemModels.get(position).getName());
            menuOptionList = orderItemModels.get(position).getOptions();
            int itemCount = menuOptionList.size();

            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) listImageView.getLayoutParams();
            // Converts dp to pixels for the fallback image's top and bottom margins.
            int defaultMargin = (int) (MARGIN * mContext.getResources().getDisplayMetrics().density);

            // The large image is used whenever it is non-null; the other URL is used only when it
            // is non-empty.
            if (orderItemModels.get(position).getMobileAppLargeImage() != null) {
                loadImage(marginLayoutParams, orderItemModels.get(position).getMobileAppLargeImage());
            } else if (!CommonUtils.isEmptyTextOrNull(orderItemModels.get(position).getImageURL())) {
                loadImage(marginLayoutParams, orderItemModels.get(position).getImageURL());
            } else {
                // Cancelling stops an earlier load on this recycled holder from replacing the
                // default image.
                Picasso.with(mContext).cancelRequest(listImageView);
                listImageView.setImageResource(R.drawable.new_default_images_browse_menu);
                marginLayoutParams.setMargins(0, defaultMargin, 0, defaultMargin);
                listImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            // Only the first option is named, with "..." added when there are more. For example, a
            // type "Extra" and name "Ranch" with two options give "Extra Ranch...". An empty type
            // leaves a leading space.
            if (itemCount > 0) {
                displayName.setVisibility(View.GONE);
                optionsContainer.setVisibility(View.VISIBLE);
                optionName.setVisibility(View.VISIBLE);
                final String optionalType = CommonUtils.isEmptyTextOrNull(menuOptionList.get(0).getOptionType()) ? "" :
                        menuOptionList.get(0).getOptionType();
                if (itemCount == 1) {
                    optionName.setText(optionalType + " " + menuOptionList.get(0).getName());
                } else {
                    optionName.setText(optionalType + " " + menuOptionList.get(0).getName() + "...");
                }
                optionType.setVisibility(View.GONE);
                addOnItemPrice.setVisibility(View.GONE);
            } else {
                optionsContainer.setVisibility(View.GONE);
            }
            addToCartImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time, so the size check guards against a
                    // shorter list after setData. Greyed items ignore add-to-cart taps but still
                    // pass row taps through.
                    if (position < orderItemModels.size() && !orderItemModels.get(position).isGreyOut()) {
                        listener.onAddToCartClick(view, position, orderItemModels.get(position));
                    }
                }
            });
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position >= orderItemModels.size()) {
                        return;
                    }
                    listener.onItemClick(v, position, orderItemModels.get(position));
                }
            });

            // A saturation of 0 renders both icons in gray; the else branch undoes each of these
            // changes for recycled holders.
            if (orderItemModels.get(position).isGreyOut()) {
                itemContainer.setBackgroundColor(mContext.getResources().getColor(R.color.bg_light_gray));
                listTitle.setTextColor(mContext.getResources().getColor(R.color.dark_gray_color));
                final ColorMatrix desaturatedMatrix = new ColorMatrix();
                desaturatedMatrix.setSaturation(0);
                final ColorMatrixColorFilter desaturatedFilter = new ColorMatrixColorFilter(desaturatedMatrix);
                addToCartImageView.setColorFilter(desaturatedFilter);
                listImageView.setColorFilter(desaturatedFilter);
            } else {
                itemContainer.setBackground(defaultBackgroundState == null ? null
                        : defaultBackgroundState.newDrawable(mContext.getResources()));
                listTitle.setTextColor(defaultTitleColors);
                addToCartImageView.clearColorFilter();
                listImageView.clearColorFilter();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, OrderItemModel orderItemModel);

        void onAddToCartClick(View view, int position, OrderItemModel orderItemModel);
    }
}
