/*
 * Builds analytics event maps for recommendation screens and hands them to the shared analytics
 * helper as actions or page states. Modal, product-click and add-to-cart events share private
 * builders that fill page, link and flag keys. The page name comes from fixed strings or from
 * category and subcategory names. The class also keeps a comma-separated list of recommended
 * product ids in a preference, which is appended by addRecommendedProductIdInCart and read back by
 * the two lookup methods.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public final class SmartRecommendationAnalytics {

    /**
     * Page name for events fired from the recommendations tab.
     */
    public static final String PAGE_RECOMMENDATION = "order to go|recommendations";

    /**
     * Each TAG_ constant is a context-data key whose value is sent as "1" to flag the event.
     */
    public static final String TAG_Recommendation_Norecs = "talrino.recommendations.norecs";
    public static final String TAG_Recommendation_Present = "talrino.recommendations.present";
    public static final String TAG_Recommendation_InCart = "talrino.recommendations.incart";
    public static final String TAG_Recommendation_InOrder = "talrino.recommendations.inorder";
    public static final String TAG_Recommendation_CartAdd = "talrino.recommendations.cartadd";
    public static final String TAG_Recommendation_ProductClick = "talrino.recommendations.productclick";
    public static final String TAG_Recommendation_ProductView = "talrino.recommendations.productview";

    /**
     * The NAME_ constants serve both as link or modal names inside the data and as the action name
     * passed to the helper.
     */
    public static final String NAME_RecommendationsProductClick = "recommended product click";
    public static final String NAME_RecommendationsIntro = "recommendations|intro";
    public static final String NAME_RecommendationsIdea = "recommendations|idea";
    public static final String NAME_RecommendationsCart = "recommendations|cart";

    public static final String RECOMMENDATIONS = "recommendations";

    private SmartRecommendationAnalytics() {
    }

    /**
     * Records the tab click as seen from the menu page, with the link name and click flag.
     */
    public static void trackActionForRecommendationsTabOnClick() {

        HashMap<String, Object> analyticsData = new HashMap<>();

        analyticsData.put("talrino.og.traffic.linkName", RECOMMENDATIONS);
        analyticsData.put("talrino.og.traffic.pagename", "order to go|menu");
        analyticsData.put("talrino.og.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam(RECOMMENDATIONS, analyticsData);
    }

    public static void trackStateForRecommendationTabWithRecords(final Context context) {
        // State event with no extra data, used when the tab has records; the no-records variant
        // below adds the Norecs flag.
        TalrinoAnalyticUtils.setTrackingForState(context, PAGE_RECOMMENDATION, "order to go");
    }

    public static void trackStateForRecommendationTabWithNoRecords(final Context context) {

        HashMap<String, Object> analyticsData = new HashMap<>();

        analyticsData.put(TAG_Recommendation_Norecs, "1");
        TalrinoAnalyticUtils.setTrackingForState(context, PAGE_RECOMMENDATION, "order to go", analyticsData);
    }

    /**
     * Display and close events differ only in the boolean, which picks the modal-displayed or
     * modal-closed key; no item name is attached.
     */
    public static void trackActionForRecommendationTabIntroductionModalOnDisplay() {
        trackActionForModal(PAGE_RECOMMENDATION, null, NAME_RecommendationsIntro, true);
    }

    public static void trackActionForRecommendationTabIntroductionModalOnClose() {
        trackActionForModal(PAGE_RECOMMENDATION, null, NAME_RecommendationsIntro, false);
    }

    public static void trackActionForRecommendationTabProductOnClick() {
        trackActionForRecommendationProductOnClick(PAGE_RECOMMENDATION);
    }

    /**
     * The page name is built from the menu's category and subcategory, and the item name is
     * attached to the modal event.
     */
    public static void trackActionForMenuListingYouMightLikeModalOnDisplay(String parentCategoryName, SubCategory subCategory, String menuItemName) {
        String pageName = getCurrentPageNameForMenuPage(parentCategoryName, subCategory);
        trackActionForModal(pageName, menuItemName, NAME_RecommendationsIdea, true);
    }

    public static void trackActionForMenuListingYouMightLikeModalOnClose(String parentCategoryName, SubCategory subCategory, String menuItemName) {
        String pageName = getCurrentPageNameForMenuPage(parentCategoryName, subCategory);
        trackActionForModal(pageName, menuItemName, NAME_RecommendationsIdea, false);
    }

    public static void trackActionForMenuListingRecommendationProductOnClick(String parentCategoryNam, SubCategory subCategory) {
        String pageName = getCurrentPageNameForMenuPage(parentCategoryNam, subCategory);
        trackActionForRecommendationProductOnClick(pageName);
    }
    public static void trackActionForGreatPairingAndRecommendationProductOnClick(String parentCategoryName, String menuName) {
        // Uses the string overload, so the page name ends with the menu name instead of a
        // subcategory.
        String pageName = getCurrentPageNameForMenuPage(parentCategoryName, menuName);
        trackActionForRecommendationProductOnClick(pageName);
    }

    public static void trackActionForShoppingCartRecommendationPopupOnDisplay(final String menuItemName) {
        final String pageName = "order to go|cart";
        trackActionForModal(pageName, menuItemName, NAME_RecommendationsCart, true);
    }

    public static void trackActionForShoppingCartRecommendationPopupOnClose(final String menuItemName) {
        final String pageName = "order to go|cart";
        trackActionForModal(pageName, menuItemName, NAME_RecommendationsCart, false);
    }

    /**
     * productIds is stored unchanged under the products key, so the caller must pass it already
     * formatted. The event also carries the cart-add and recommendation cart-add flags.
     */
    public static void trackActionForShoppingCartRecommendationAddToCart(final String orderType, final String productIds) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("talrino.og.traffic.linkName", "add to cart");
        data.put("talrino.og.togoFlow.orderType", orderType);
        data.put("talrino.og.traffic.pagename", "order to go|cart");
        data.put("talrino.og.traffic.linkClick", "1");
        data.put("&&products", productIds);
        data.put("talrino.og.cart.cartadd", "1");
        data.put("talrino.og.orderToGo.addToCartLocation", "order to go|cart");
        data.put(TAG_Recommendation_CartAdd, "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam(
                "order to go|cart", data);
    }

    public static void trackActionForShoppingCartProductOnClick() {
        trackActionForRecommendationProductOnClick("order to go|cart");
    }

    /**
     * Shared by every product-click variant; only the page name changes between callers.
     */
    private static void trackActionForRecommendationProductOnClick(String pageName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("talrino.og.traffic.pagename", pageName);
        data.put("talrino.og.traffic.linkName", NAME_RecommendationsProductClick);
        data.put("talrino.og.traffic.linkClick", "1");
        data.put(TAG_Recommendation_ProductClick, "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(NAME_RecommendationsProductClick, data);
    }

    private static void trackActionForModal(String pageName, String menuItemName, String modalName, boolean isOpenStatus) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("talrino.og.traffic.pagename", pageName);
        data.put("talrino.og.traffic.modalname", modalName);
        // Exactly one of the displayed or closed keys is set per event, and the item key is added
        // only when a menu item name is given.
        data.put(isOpenStatus ? "talrino.og.traffic.modaldisplayed" : "talrino.og.traffic.modalclosed", "1");
        if (menuItemName != null) {
            data.put("talrino.og.orderToGo.item", menuItemName);
        }

        TalrinoAnalyticUtils.setActionAnalyticWithParam(modalName, data);
    }

    /**
     * Appends after a comma when a list already exists, so stored "12,34" plus "56" becomes
     * "12,34,56". Duplicates are kept and nothing is trimmed on write.
     */
    public static void addRecommendedProductIdInCart(final Context context, final String productId) {
        String listOfIds = PreferenceManager.PREFERENCE_RECOMMENDATION_IN_SHOPPING_CART.getStringValue(context);

        StringBuilder productsCommaSeparated = new StringBuilder();
        if (listOfIds != null && !listOfIds.isEmpty()) {
            productsCommaSeparated.append(listOfIds)
                    .append(",")
                    .append(productId);
        } else {
            productsCommaSeparated.append(productId);
        }

        String allProductsToAdd = productsCommaSeparated.toString();

        PreferenceManager.PREFERENCE_RECOMMENDATION_IN_SHOPPING_CART.setStringValue(context, allProductsToAdd);
    }

    /**
     * Splits on commas and trims each part, so "12, 34" gives ["12", "34"]. A null or empty
     * preference returns an immutable empty list.
     */
    public static List<String> getRecommendedProductIdInCart(final Context context) {

        String listOfIds = PreferenceManager.PREFERENCE_RECOMMENDATION_IN_SHOPPING_CART.getStringValue(context);
        if (listOfIds == null || listOfIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> ids = new ArrayList<>();
        String productIds[] = listOfIds.split(",");
        for (String productID : productIds) {
            ids.add(productID.trim());
        }

        return ids;
    }

    /**
     * Uses an exact, case-sensitive match against the parsed ids and returns a boxed Boolean.
     */
    public static Boolean isRecommendedProductIdInCart(final Context context, final String productId) {
        List<String> productsInCartIds = getRecommendedProductIdInCart(context);
        for (String recommendedInCart : productsInCartIds) {
            if (recommendedInCart.equals(productId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With parent "Pasta" and subcategory "Classics" this gives "order to go|menu|Pasta|Classics".
     * A null subcategory or name leaves a trailing "|", and a null or empty parent gives just
     * "order to go|menu".
     */
    private static String getCurrentPageNameForMenuPage(String parentCategoryName, SubCategory subCategory) {

        // set subcategory name
        final String subCategoryName = parentCategoryName != null && !parentCategoryName.isEmpty() ?
                parentCategoryName + "|" +
                        (subCategory == null ||
                                subCategory.getName() == null
                                ? ""
                                : subCategory.getName())

                : null;

        return "order to go|menu" + (subCategoryName != null ? "|" + subCategoryName : "");
    }

    /**
     * With parent "Pasta" and menu "Lasagna" this gives "order to go|menu|Pasta|Lasagna", and
     * without a parent it gives "order to go|menu|Lasagna". A null menuName is concatenated as
     * "null".
     */
    private static String getCurrentPageNameForMenuPage(String parentCategoryNam, String menuName) {

        // set subcategory name
        final String subCategoryName = parentCategoryNam != null && !parentCategoryNam.isEmpty() ?
                "|" + parentCategoryNam : "";

        return "order to go|menu" + subCategoryName + "|" + menuName;
    }
}
