/*
 * Shows recommendation items as rows in a RecyclerView. The constructor copies the given list once
 * and the adapter offers no way to change that copy, so new data means a new adapter.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder hands the item at that position
 * plus the listener held at that moment to the holder's bind. bind fills the name, price, image
 * and favorite icon and wires the row click. Because the listener is passed at bind time, a
 * listener set after rows are bound only reaches rows bound later.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter responsible for displaying and presenting the items present in the list of
 * recommendations.
 */
public class PairingRecommendationAdapter extends RecyclerView.Adapter<PairingRecommendationAdapter.PairingRecommendationViewHolder> {

    private final List<PairingRecommendationModel> pairingRecommendationModels;
    private OnPairingAndRecommendationListener pairingRecommendationListener;

    /**
     * Constructor which keeps a copy of the given recommendation items
     */
    public PairingRecommendationAdapter(List<PairingRecommendationModel> pairingRecommendationModels) {
        // Copying here means later changes to the caller's list do not alter getItemCount or what
        // the rows show.
        this.pairingRecommendationModels = new ArrayList<>(pairingRecommendationModels);
    }

    @Override
    public PairingRecommendationAdapter.PairingRecommendationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.sr_row_pair_recommendation, parent, false);

        return new PairingRecommendationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PairingRecommendationAdapter.PairingRecommendationViewHolder holder, int position) {
        // The listener is handed over by value, so this row keeps whatever listener was set when
        // it was bound.
        holder.bind(pairingRecommendationModels.get(position), pairingRecommendationListener);
    }

    @Override
    public int getItemCount() {
        return pairingRecommendationModels.size();
    }

    /**
     * Call this before the list is shown; rows already bound keep the previous listener, which may
     * be null, until they are rebound.
     */
    public void setPairingRecommendationListener(OnPairingAndRecommendationListener pairingListener) {
        this.pairingRecommendationListener = pairingListener;
    }

    public static class PairingRecommendationViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView priceView;
        private final ImageView productImageView;
        private final View itemView;
        private final ImageView favoriteView;

        public PairingRecommendationViewHolder(View itemView) {
            super(itemView);

            // Holds the same view passed to super; it is used for the click handler and for the
            // Context in bind.
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.pairings_name_view);
            this.priceView = (TextView) itemView.findViewById(R.id.pairings_price_view);
            this.productImageView = (ImageView) itemView.findViewById(R.id.pairings_product_view);

            favoriteView = (ImageView) itemView.findViewById(R.id.pairings_favorite_view);
        }

        public void bind(final PairingRecommendationModel pairingRecommendationModel, final OnPairingAndRecommendationListener onPairingAndRecommendationListener) {
            this.nameView.setText(pairingRecommendationModel.getName());
            this.priceView.setText(FormatUtils.getPriceFromList(pairingRecommendationModel.getPriceList(), itemView.getContext()));
            Picasso.with(itemView.getContext())
                    .load(pairingRecommendationModel.getImage())
                    .placeholder(R.drawable.default_images_menu_detail)
                    .into(this.productImageView);
            // A fresh click listener replaces the old one on each bind, so a recycled row reports
            // its current item, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dispatchOnCardClick(onPairingAndRecommendationListener, pairingRecommendationModel);
                }
            });

            // The icon is only shown for favorites; for others it is set to GONE, so it takes no
            // space in the row.
            favoriteView.setSelected(pairingRecommendationModel.isFavorite());
            favoriteView.setVisibility(pairingRecommendationModel.isFavorite() ? View.VISIBLE : View.GONE);
        }

        private void dispatchOnCardClick(OnPairingAndRecommendationListener onPairingAndRecommendationListener, PairingRecommendationModel recyclerData) {
            // Without a listener a click is ignored.
            if (onPairingAndRecommendationListener != null) {
                onPairingAndRecommendationListener.onPairingAndRecommendationItemClick(recyclerData);
            }
        }
    }
}
