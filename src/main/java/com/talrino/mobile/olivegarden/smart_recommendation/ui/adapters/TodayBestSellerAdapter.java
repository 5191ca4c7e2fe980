/*
 * Displays best-selling menu items in a RecyclerView, with each row showing a name, a decoded
 * description, a price and an image, and sending its clicks to one shared listener. The adapter
 * keeps its own list of items. updateItems replaces that list and redraws every row, while
 * updateFavorite changes one flag in place and redraws only the rows that match. The location flag
 * given to the constructor decides, for every row, whether the price is visible or hidden with its
 * space kept. Each view holder looks up its child views once and sets its click handlers again on
 * every bind, so a recycled row always reports the item it currently shows.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnTodayBestSellerListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.TodayBestSellerMenuItem;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public final class TodayBestSellerAdapter extends RecyclerView.Adapter<TodayBestSellerAdapter.TodayBestSellerViewHolder> {

    /**
     * One listener shared by all rows, which receives detail, close and favorite clicks.
     */
    private final OnTodayBestSellerListener onTodayBestSellerListener;
    /**
     * Fixed for the life of the adapter, so showing prices after a location change needs a new
     * adapter.
     */
    private final boolean isLocationEnabled;
    /**
     * Internal list that callers never get directly, because getTodayBestSellerMenuItems hands out
     * a copy, so its size always matches what was last notified.
     */
    private final List<TodayBestSellerMenuItem> todayBestSellerMenuItems = new ArrayList<>();

    public TodayBestSellerAdapter(final OnTodayBestSellerListener onTodayBestSellerListener,
                                  final boolean isLocationEnabled) {
        this.onTodayBestSellerListener = onTodayBestSellerListener;
        this.isLocationEnabled = isLocationEnabled;
    }

    @NonNull
    @Override
    public TodayBestSellerViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        return new TodayBestSellerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_today_best_seller_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TodayBestSellerViewHolder holder, int position) {
        final TodayBestSellerMenuItem menuItem = todayBestSellerMenuItems.get(position);
        holder.bind(menuItem, onTodayBestSellerListener, isLocationEnabled);
    }

    @Override
    public int getItemCount() {
        return todayBestSellerMenuItems.size();
    }

    /**
     * Copies the contents of the given list, so later changes to the caller's list don't reach the
     * rows. It refreshes everything with notifyDataSetChanged because no diff is computed, and a
     * null argument throws.
     */
    public void updateItems(final List<TodayBestSellerMenuItem> todayBestSellerMenuItems) {
        this.todayBestSellerMenuItems.clear();
        this.todayBestSellerMenuItems.addAll(todayBestSellerMenuItems);
        notifyDataSetChanged();
    }

    /**
     * Updates every row whose id matches, not just the first, so duplicate ids all change. Each
     * match gets its own notifyItemChanged so only those rows rebind. Null entries are skipped,
     * and menuId must not be null.
     */
    public void updateFavorite(final String menuId, final boolean isFavorite) {
        for (int i = 0; i < todayBestSellerMenuItems.size(); i++) {
            final TodayBestSellerMenuItem item = todayBestSellerMenuItems.get(i);
            if (item != null && menuId.equals(item.getId())) {
                item.setFavorite(isFavorite);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The list is a new copy, but its items are the same objects, so calling setFavorite on one
     * changes adapter state without redrawing its row.
     */
    public List<TodayBestSellerMenuItem> getTodayBestSellerMenuItems() {
        return new ArrayList<>(todayBestSellerMenuItems);
    }

    /**
     * Returns the first item whose id equals menuId, or null when no item matches.
     */
    public TodayBestSellerMenuItem getTodayBestSellerMenuItem(final String menuId) {
        for (TodayBestSellerMenuItem item : todayBestSellerMenuItems) {
            if (menuId.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }

    public static final class TodayBestSellerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView productImageView;
        private final TextView nameTextView;
        private final TextView descriptionTextView;
        private final TextView priceTextView;
        private final Button detailsButton;
        private final View closeView;
        private final View favoriteView;

        public TodayBestSellerViewHolder(@NonNull final View itemView) {
            super(itemView);
            productImageView = itemView.findViewById(R.id.today_best_seller_item_image_view);
            nameTextView = itemView.findViewById(R.id.today_best_seller_item_title_view);
            descriptionTextView = itemView.findViewById(R.id.today_best_seller_item_description_view);
            priceTextView = itemView.findViewById(R.id.today_best_seller_item_price_view);
            detailsButton = itemView.findViewById(R.id.today_best_seller_item_details_button);
            closeView = itemView.findViewById(R.id.today_best_seller_item_close_view);
            favoriteView = itemView.findViewById(R.id.today_best_seller_item_favorite_view);
        }

        public void bind(@NonNull final TodayBestSellerMenuItem menuItem,
                         @NonNull final OnTodayBestSellerListener onTodayBestSellerListener,
                         final boolean isLocationEnabled) {
            // INVISIBLE rather than GONE keeps the price's space in the layout, so rows have the
            // same shape whatever the flag is.
            if (isLocationEnabled) {
                priceTextView.setVisibility(View.VISIBLE);
            } else {
                priceTextView.setVisibility(View.INVISIBLE);
            }
            nameTextView.setText(menuItem.getName());
            descriptionTextView.setText(getMenuDescription(menuItem.getDescription()));
            // The price string is built by FormatUtils from the item's price list, using the
            // view's context for resources.
            final String price = FormatUtils.getPriceFromList(menuItem.getPriceList(), priceTextView.getContext());
            priceTextView.setText(price);
            // The placeholder shows until the image loads. Picasso drops an earlier pending load
            // for the same ImageView, so a recycled row won't show the previous item's image.
            Picasso.with(productImageView.getContext())
                    .load(menuItem.getImage())
                    .placeholder(R.drawable.default_images_menu_detail)
                    .into(productImageView);
            // The selected state mirrors the item's favorite flag, which is how updateFavorite
            // followed by notifyItemChanged shows up here.
            favoriteView.setSelected(menuItem.isFavorite());
            // The name, the image and the details button all send the same detail click. The
            // listeners are replaced on each bind, so they capture the item currently bound.
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTodayBestSellerListener.onClickDetail(menuItem);
                }
            });
            productImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTodayBestSellerListener.onClickDetail(menuItem);
                }
            });
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTodayBestSellerListener.onClickDetail(menuItem);
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close click carries no item.
                    onTodayBestSellerListener.onClickClose();
                }
            });
            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTodayBestSellerListener.onClickFavorite(menuItem);
                }
            });
        }

        // The description arrives URL-encoded HTML; falls back to the raw text if decoding fails.
        private String getMenuDescription(final String rawDescription) {
            // A null or empty description returns an empty string without calling the decoder.
            String formattedDescription = "";
            if (!CommonUtils.isEmptyTextOrNull(rawDescription)) {
                try {
                    // URL decoding turns escapes back into characters, e.g. "Pasta+%26+Sauce"
                    // becomes "Pasta & Sauce". Html.fromHtml then removes the markup, so
                    // "<b>Rich</b>" becomes "Rich".
                    formattedDescription = URLDecoder.decode(rawDescription, "UTF-8");
                    formattedDescription = String.valueOf(Html.fromHtml(formattedDescription));
                } catch (UnsupportedEncodingException | IllegalArgumentException unsupportedEncodingException) {
                    Log.e("ERROR", "the description could not be decoded", unsupportedEncodingException);
                    formattedDescription = String.valueOf(Html.fromHtml(rawDescription));
                }
            }
            return formattedDescription;
        }
    }
}
