/*
 * Immutable model for a recommendation response, nested four levels: RecommendationMenu holds a
 * Response, which holds a Content, which holds the list of Entity items. Callers reach that list
 * through getSuccessResponse().getContent().getRecEntitiesResults(). All four classes implement
 * Serializable and only store what their constructors receive, with no null checks, so any level
 * of that chain can be null if the source data lacks it.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.network.model;

import java.io.Serializable;
import java.util.List;

/**
 * This is a model class which serves as a POJO class for converting the response from the
 * recommendations service.
 *
 */
public final class RecommendationMenu implements Serializable {
    /**
     * Root of the chain; it stays null when built with null, so callers must check it before
     * calling getContent.
     */
    private final Response successResponse;

    public RecommendationMenu(Response successResponse) { this.successResponse = successResponse; }

    public Response getSuccessResponse() { return successResponse; }

    public static final class Response implements Serializable {
        private final Content content;

        public Response(Content content) { this.content = content; }

        public Content getContent() { return content; }
    }

    public static final class Content implements Serializable {
        /**
         * Stored as the caller's list reference, not a copy, so later edits to that list show
         * through this getter.
         */
        private final List<Entity> recEntitiesResults;

        public Content(List<Entity> recEntitiesResults) { this.recEntitiesResults = recEntitiesResults; }

        public List<Entity> getRecEntitiesResults() { return recEntitiesResults; }
    }

    public static final class Entity implements Serializable {
        private final boolean alcohol;
        /**
         * The null initializer is always replaced by the constructor, which assigns the price
         * argument, possibly null, unchanged.
         */
        private List<Double> priceList = null;
        private final String imageUrl;
        private final String description;
        private final boolean foodItem;
        private final boolean complex;
        private final String name;
        private final String plu;
        private final String pageUrl;
        private final String id;
        private final String skuId;
        private final boolean greyOut;

        /**
         * Argument order matters: price is the second parameter and maps to priceList, while the
         * String values plu, pageUrl, id and skuId sit side by side and share one type, so
         * swapping them compiles without error.
         */
        public Entity(final boolean alcohol, List<Double> price, final String imageUrl, final String description,
                final boolean foodItem, final boolean complex, final String name,
                final String plu, final String pageUrl, final String id, final String skuId,
                final boolean greyOut) {
            this.alcohol = alcohol;
            this.priceList = price;
            this.imageUrl = imageUrl;
            this.description = description;
            this.foodItem = foodItem;
            this.complex = complex;
            this.name = name;
            this.plu = plu;
            this.pageUrl = pageUrl;
            this.id = id;
            this.skuId = skuId;
            this.greyOut = greyOut;
        }

        public boolean isAlcohol() { return alcohol; }

        public String getImageUrl() { return imageUrl; }

        public String getDescription() { return description; }

        public boolean isFoodItem() { return foodItem; }

        public boolean isComplex() { return complex; }

        public String getName() { return name; }

        public String getPlu() { return plu; }

        public String getPageUrl() { return pageUrl; }

        public String getId() { return id; }

        public String getSkuId() { return skuId; }

        public boolean isGreyOut() { return greyOut; }

        public List<Double> getPriceList() { return priceList; }
    }
}
