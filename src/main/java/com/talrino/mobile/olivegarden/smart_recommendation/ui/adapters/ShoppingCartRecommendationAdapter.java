/*
 * Backs a RecyclerView of cart recommendation cards built from MenuDetails items. Items arrive
 * through updateItems, which replaces the whole list and redraws; the popup listener is fixed at
 * construction and handed to each holder on every bind. Each holder's bind fills header, name,
 * price, calories and image, labels the add button by whether ShoppingCartUtils sees the item as
 * simple, and routes the add and close buttons to the listener. The holder also acts as a
 * SimpleConfigOptionsView config listener, whose callback overwrites the price text with the
 * chosen price.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnShoppingCartRecommendationPopupListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.view.SimpleConfigOptionsView;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ShoppingCartUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public final class ShoppingCartRecommendationAdapter extends RecyclerView.Adapter<ShoppingCartRecommendationAdapter.CartRecommendationViewHolder> {
    /**
     * Starts empty, so the list shows no rows until updateItems is called.
     */
    private final List<MenuDetails> menuDetails = new ArrayList<>();
    private final OnShoppingCartRecommendationPopupListener onShoppingCartRecommendationPopupListener;

    /**
     * The listener may be null; every dispatch in the holder checks it before calling.
     */
    public ShoppingCartRecommendationAdapter(final OnShoppingCartRecommendationPopupListener onShoppingCartRecommendationPopupListener) {
        this.onShoppingCartRecommendationPopupListener = onShoppingCartRecommendationPopupListener;
    }

    @Override
    public CartRecommendationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CartRecommendationViewHolder(inflater.inflate(R.layout.sr_shopping_cart_recommendation_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CartRecommendationViewHolder holder, final int position) {
        holder.bind(menuDetails.get(position));
        // Order relative to bind does not matter here, since the click handlers read the holder's
        // listener field only when a button is tapped.
        holder.setOnShoppingCartRecommendationPopupListener(onShoppingCartRecommendationPopupListener);
    }

    @Override
    public int getItemCount() {
        return menuDetails.size();
    }

    /**
     * Replaces all items: the old ones are always cleared, a null argument leaves the list empty,
     * and the whole list is redrawn either way. For example, passing three items after five shows
     * exactly those three.
     */
    public void updateItems(final List<MenuDetails> menuDetails) {
        this.menuDetails.clear();
        if (menuDetails == null) {
            notifyDataSetChanged();
            return;
        }
        // Items are copied into this adapter's list, so later edits to the caller's list have no
        // effect until the next call.
        this.menuDetails.addAll(menuDetails);
        notifyDataSetChanged();
    }

    public static final class CartRecommendationViewHolder extends RecyclerView.ViewHolder
            implements SimpleConfigOptionsView.OnConfigClickedListener {
        /**
         * Taken from the item view once and used for string resources in bind and getPrice.
         */
        private final Context context;
        private final ImageView productImageView;
        private final TextView nameTextView;
        private final TextView priceTextView;
        private final TextView caloriesTextView;
        private final TextView addButton;
        private final ImageView closeButton;
        private OnShoppingCartRecommendationPopupListener onShoppingCartRecommendationPopupListener;
        private final TextView headerTextView;

        public CartRecommendationViewHolder(final View itemView) {
            super(itemView);
            context = itemView.getContext();
            this.productImageView = (ImageView) itemView.findViewById(R.id.product_view);
            this.nameTextView = (TextView) itemView.findViewById(R.id.name_view);
            this.priceTextView = (TextView) itemView.findViewById(R.id.price_view);
            this.caloriesTextView = (TextView) itemView.findViewById(R.id.calories_view);
            this.addButton = (TextView) itemView.findViewById(R.id.add_button);
            this.closeButton = (ImageView) itemView.findViewById(R.id.close_button);
            this.headerTextView = (TextView) itemView.findViewById(R.id.header_text_view);
        }

        private void dispatchOnShoppingCartRecommendationPopupClose() {
            if (onShoppingCartRecommendationPopupListener != null) {
                onShoppingCartRecommendationPopupListener.onShoppingCartRecommendationPopupClose();
            }
        }

        private void dispatchOnShoppingCartRecommendationPopupAddToCartClick(
                final MenuDetails menuItem
        ) {
            if (onShoppingCartRecommendationPopupListener != null) {
                onShoppingCartRecommendationPopupListener.onShoppingCartRecommendationPopupAddToCartClick(menuItem);
            }
        }

        public void setOnShoppingCartRecommendationPopupListener(final OnShoppingCartRecommendationPopupListener onShoppingCartRecommendationPopupListener) {
            this.onShoppingCartRecommendationPopupListener = onShoppingCartRecommendationPopupListener;
        }

        public void bind(final MenuDetails menuItem) {
            // The header comes from RecommendationsSiteConfig for this Context and is set again on
            // each bind.
            headerTextView.setText(RecommendationsSiteConfig.getAddExtrasInfo(context));
            nameTextView.setText(menuItem.getName());
            priceTextView.setText(getPrice(menuItem.getPrice()));
            FormatUtils.setCaloriesText(caloriesTextView, menuItem);
            final String mobileAppSmallImage = menuItem.getMobileAppSmallImage();
            // A null or empty image URL cancels any pending Picasso load and shows the default
            // drawable directly. This also clears any image left behind by a recycled row.
            if (!TextUtils.isEmpty(mobileAppSmallImage)) {
                Picasso.with(productImageView.getContext())
                        .load(mobileAppSmallImage)
                        .placeholder(R.drawable.default_images_menu_detail)
                        .into(productImageView);
            } else {
                Picasso.with(productImageView.getContext()).cancelRequest(productImageView);
                productImageView.setImageResource(R.drawable.default_images_menu_detail);
            }
            // Items that ShoppingCartUtils.isSimple accepts get the sr_add label; all others get
            // sr_add_customize.
            addButton.setText(context.getResources().getString(ShoppingCartUtils.isSimple(menuItem) ? R.string.sr_add : R.string.sr_add_customize));
            addButton.setAllCaps(true);
            // Listeners are rebound on each bind so a recycled card adds the item it now shows,
            // not an earlier one.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dispatchOnShoppingCartRecommendationPopupAddToCartClick(menuItem);
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dispatchOnShoppingCartRecommendationPopupClose();
                }
            });
        }

        /**
         * A null or empty list returns null, which TextView.setText shows as empty text.
         */
        private String getPrice(final List<Price> prices) {
            if (prices == null || prices.isEmpty()) {
                return null;
            }
            final String price;
            // For prices 12.99 and 9.99 this branch yields the starting_at text, a space, then
            // FormatUtils.formatPrice(9.99).
            if (prices.size() > 1) {
                // Several prices: show the lowest one as a starting price
                final double minPrice = prices.stream()
                        .map(Price::getPrice)
                        .min(Double::compareTo)
                        .orElse(null);

                price = context.getResources().getString(R.string.starting_at) + " "
                        + FormatUtils.formatPrice(minPrice);
            } else if (prices.size() == 1 && prices.get(0).getPrice() > 0 && prices.get(0).getPrice() > 0.0001) {
                price = FormatUtils.formatPrice(prices.get(0).getPrice());
            } else {
                // Reached only for a single price at or below 0.0001, since empty lists returned
                // earlier and longer lists took the first branch.
                price = "";
            }
            return price;
        }

        @Override
        public void configRadioClicked(final String selectedPrice) {
            if (selectedPrice == null || selectedPrice.length() <= 0) {
                return;
            }
            priceTextView.setText(selectedPrice);
        }
    }
}
