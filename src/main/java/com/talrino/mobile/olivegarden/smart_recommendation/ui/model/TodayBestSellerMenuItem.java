/*
 * Holds one best seller menu item whose fields are all fixed at construction, apart from the
 * favorite flag, which setFavorite can change in place.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * A today's best seller card on the home page. Only the favorite flag can change after
 * construction. Serializable because the list is passed to TodayBestSellerFragment in a Bundle.
 */
public final class TodayBestSellerMenuItem implements Serializable {
    private final String id;
    private final String name;
    private final String description;
    private final String plu;
    /**
     * The list reference is stored as given and returned as is by getPriceList, so changes made to
     * that list elsewhere show through this item.
     */
    private final List<Double> priceList;
    private final String image;
    private final String pageUrl;
    /**
     * The only non-final field, so it is the one piece of state that can differ between two
     * moments of the same instance.
     */
    private boolean isFavorite;

    public TodayBestSellerMenuItem(final String id, final String name, final String description,
            final String plu, final List<Double> priceList, final String image, final String pageUrl,
            boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.plu = plu;
        this.priceList = priceList;
        this.image = image;
        this.pageUrl = pageUrl;
        this.isFavorite = isFavorite;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Double> getPriceList() {
        return priceList;
    }

    public String getImage() {
        return image;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * The only mutator; the new value is seen by every holder of this instance, such as the list
     * that passed it to the fragment.
     */
    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
