/*
 * Shows recommendation items as grid cards in a RecyclerView, using the same
 * PairingRecommendationModel items as the pairing list. The constructor copies the list once and
 * nothing here changes it afterwards. onBindViewHolder passes the item and the listener held at
 * that moment to the holder's bind, which sets title, price, image and favorite icon and makes a
 * tap on the card call the listener. A listener set after rows are bound only reaches rows bound
 * later.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter responsible for displaying and presenting the items present in the list of
 * recommendations.
 */
public final class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.RecommendationViewHolder> {

    private final List<PairingRecommendationModel> pairingRecommendationModels;
    private OnRecommendationListener onRecommendationListener;

    /**
     * Constructor which keeps a copy of the given recommendation items
     */
    public RecommendationAdapter(final List<PairingRecommendationModel> pairingRecommendationModels) {
        // The copy keeps later edits to the caller's list from changing item count or content
        // under the RecyclerView.
        this.pairingRecommendationModels = new ArrayList<>(pairingRecommendationModels);
    }

    @Override
    public RecommendationAdapter.RecommendationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View itemView = inflater.inflate(R.layout.sr_grid_item_recommendation, parent, false);

        return new RecommendationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecommendationAdapter.RecommendationViewHolder holder, int position) {
        // The current listener is read here, at bind time, not when the card is tapped.
        holder.bind(pairingRecommendationModels.get(position), onRecommendationListener);
    }

    @Override
    public int getItemCount() {
        return pairingRecommendationModels.size();
    }

    /**
     * Set this before the list is shown; otherwise taps on rows bound earlier are ignored until
     * they are rebound.
     */
    public void setOnRecommendationListener(OnRecommendationListener pairingListener) {
        this.onRecommendationListener = pairingListener;
    }

    public static class RecommendationViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView priceView;
        private final ImageView productImageView;
        private final ImageView favoriteView;
        private final CardView cardView;

        public RecommendationViewHolder(final View itemView) {
            super(itemView);

            // The click target is this card view found in the layout, not the whole item view.
            this.cardView = (CardView) itemView.findViewById(R.id.cv_root_recommendation);
            this.titleView = (TextView) itemView.findViewById(R.id.rec_grid_menu_title);
            this.priceView = (TextView) itemView.findViewById(R.id.rec_grid_menu_price);
            this.productImageView = (ImageView) itemView.findViewById(R.id.rec_grid_view_logo);
            this.favoriteView = (ImageView) itemView.findViewById(R.id.rec_fav_logo);
        }

        public void bind(final PairingRecommendationModel pairingRecommendationModel, final OnRecommendationListener onRecommendationListener) {
            this.titleView.setText(pairingRecommendationModel.getName());
            this.priceView.setText(FormatUtils.getPriceFromList(pairingRecommendationModel.getPriceList(), itemView.getContext()));
            // The placeholder drawable shows until Picasso finishes loading the model's image.
            Picasso.with(itemView.getContext()).load(pairingRecommendationModel.getImage()).placeholder(R.drawable.default_images_menu_detail).into(this.productImageView);
            // Each bind replaces the card's click handler, so a recycled card reports the item it
            // now shows.
            cardView.setOnClickListener(view -> dispatchOnCardClick(onRecommendationListener, pairingRecommendationModel));

            // Non-favorites hide the icon with GONE; the selected state is set either way and only
            // matters while the icon is visible.
            this.favoriteView.setVisibility(pairingRecommendationModel.isFavorite() ? View.VISIBLE : View.GONE);
            this.favoriteView.setSelected(pairingRecommendationModel.isFavorite());
        }

        private void dispatchOnCardClick(final OnRecommendationListener onRecommendationListener,
                                         final PairingRecommendationModel recyclerData) {
            // Taps are dropped while no listener is set.
            if (onRecommendationListener != null) {
                onRecommendationListener.onRecommendationItemClick(recyclerData);
            }
        }
    }
}
