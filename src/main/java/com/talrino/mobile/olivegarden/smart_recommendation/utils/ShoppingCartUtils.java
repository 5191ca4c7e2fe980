/*
 * Sorts menu details into simple, semi-complex, complex and mixed-simple kinds, looks up SKU
 * prices, and adds one item to the cart. Adding writes to two cached cart stores from CacheUtils:
 * the CreateOrders order cache and the OrdersModel order-detail cache. It then rebuilds the detail
 * cache's pricing summary and records the product id in the recommendation-in-cart preference.
 * Navigation helpers push a MenuItemDetailsFragment into the current tab with restaurant and menu
 * ids in its arguments. A separate helper shows the "added" banner on a tab fragment.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ShoppingCartUtils {

    private ShoppingCartUtils() {

    }

    /**
     * True only for a non-null item that is not flagged complex and has fewer than two price
     * entries, so a null, empty or single-entry price list counts as simple.
     */
    public static boolean isSimple(@Nullable final MenuDetails menuDetails) {
        if (menuDetails == null) {
            return false;
        }


        return !menuDetails.isComplex() && !isSemiComplex(menuDetails);

    }

    public static boolean isSemiComplex(@Nullable final MenuDetails menuDetails) {
        if (menuDetails == null) {
            return false;
        }

        // A non-complex item with two or more price entries (for example two SKUs with their own
        // prices) is semi-complex, which is why isSimple excludes it.
        return !menuDetails.isComplex() && menuDetails.getPrice() != null && menuDetails.getPrice().size() > 1;
    }

    public static boolean isComplex(@Nullable final MenuDetails menuDetails) {
        if (menuDetails == null) {
            return false;
        }
        // A complex-flagged item that also passes isMixedSimple is not counted as complex here.
        return menuDetails.isComplex() && !isMixedSimple(menuDetails);
    }

    public static boolean isMixedSimple(@Nullable final MenuDetails menuDetails) {
        if (menuDetails == null || menuDetails.getComplexOptions() == null) {
            return false;
        }

        // Needs exactly one complex-option entry, and every non-null options list must hold
        // exactly one mandatory option. Null entries and null option lists are filtered out before
        // allMatch, so allMatch is true when nothing is left, as with a single entry whose
        // getOptions() is null.
        boolean isMixedSimple = menuDetails.getComplexOptions().size() == 1
                && menuDetails.getComplexOptions().stream()
                .filter(Objects::nonNull)
                .map(ComplexOptionsList::getOptions)
                .filter(Objects::nonNull)
                .allMatch(optionsMenuLists -> optionsMenuLists.size() == 1
                        && optionsMenuLists.get(0).isMandatory());

        // The option-shape test alone is not enough; the item must also carry the complex flag.
        return menuDetails.isComplex() && isMixedSimple;
    }

    /**
     * Returns the first non-null price whose SKU id matches simpleItemId ignoring case, or 0 when
     * the menu, its price list or any match is missing.
     */
    public static double getPrice(MenuDetails menu, String simpleItemId) {

        if (menu == null || menu.getPrice() == null) {
            return 0;
        }

        return menu.getPrice()
                .stream()
                .filter(price -> price.getSkuId() != null && price.getSkuId().equalsIgnoreCase(simpleItemId))
                .map(Price::getPrice)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(0D);
    }

    /**
     * Passing a null skuId means no complex option is selected, so the menu's own catalog ref id,
     * name and the default portion size are used.
     */
    public static boolean addSimpleItem(
            @Nullable final Context context,
            @Nullable final MenuDetails menuDetails) {
        return addItem(context, menuDetails, null);
    }

    /**
     * Add item to cart.
     *
     * @param context     Application context.
     * @param menuDetails Menu details to add menu to cart.
     * @param skuId       Id of the selected complex option, or null.
     * @return Item is added into cart or not.
     */
    public static boolean addItem(
            @Nullable final Context context,
            @Nullable MenuDetails menuDetails,
            final String skuId) {

        //  Check validation for menu details
        if (context == null || menuDetails == null) {
            return false;
        }

        try {
            // Works on a copy because setCatalogRefId below changes the object; if cloning throws,
            // the exception is only printed and the caller's instance is changed instead.
            menuDetails = (MenuDetails) menuDetails.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }

        ComplexOptionsList selectedOption = getSelectedOptions(menuDetails, skuId);

        // An option selected by skuId supplies the catalog ref id and display title; otherwise
        // both come from the menu itself.
        String catalogRefId = selectedOption != null
                ? selectedOption.getOptionId()
                : menuDetails.getCatalogRefId();

        String title = selectedOption != null
                ? selectedOption.getDisplayName()
                : menuDetails.getName();

        // The selected option's portion size is used only when the menu also has a lunch portion;
        // in every other case the portion size is 3.
        int portionSize = selectedOption != null && menuDetails.isHasLunchPortion()
                ? selectedOption.getPortionSize()
                : 3;

        menuDetails.setCatalogRefId(catalogRefId);
        OrderMenuItem orderMenuItem = new OrderMenuItem();
        //  Check validation for price
        String skuIdTemp = "";
        double price = 0;
        if (menuDetails.getPrice() != null && !menuDetails.getPrice().isEmpty()) {
            for (Price price1 : menuDetails.getPrice()) {
                skuIdTemp = price1.getSkuId();
                if (skuIdTemp != null && skuIdTemp.equals(catalogRefId)) {
                    price = price1.getPrice();
                    break;
                }
            }
        }

        CreateOrders createOrders = CacheUtils.getOrderCache(context);

        orderMenuItem.setId(menuDetails.getId());
        orderMenuItem.setCatalogRefId(catalogRefId);
        orderMenuItem.setPrice(price);
        orderMenuItem.setName(menuDetails.getName());
        orderMenuItem.setQuantity(1);
        orderMenuItem.setAddOrderName("");
        orderMenuItem.setCustomizeName("");
        orderMenuItem.setOptions(Collections.emptyList());

        List<OrderMenuItem> orderMenuItems = createOrders.getMenus();

        // Inserting at index size() appends the new item after every existing menu.
        orderMenuItems.add(createOrders.getMenus().size(), orderMenuItem);

        createOrders.setMenus(orderMenuItems);

        MenuItemModel menuItemModel = new MenuItemModel();
        menuItemModel.setId(menuDetails.getId());
        menuItemModel.setName(menuDetails.getName());
        menuItemModel.setCatalogRefId(menuDetails.getCatalogRefId());
        menuItemModel.setQuantity(1);
        menuItemModel.setMobileAppLargeImage(menuDetails.getMobileAppLargeImage());
        menuItemModel.setPortionSize(portionSize);
        menuItemModel.setPreparationTime(menuDetails.getPreparationTime(skuIdTemp));
        menuItemModel.setMaxCookTime(menuDetails.getMaxCookTime(skuIdTemp));
        menuItemModel.setCateringItem(menuDetails.isCateringItem());
        menuItemModel.setGreyOut(menuDetails.isGreyOut());
        menuItemModel.setComplex(menuDetails.isComplex());
        menuItemModel.setOptions(Collections.emptyList());
        menuItemModel.setCustomizeName("");
        // The price is stored as a string through concatenation, for example 12.5 becomes "12.5".
        // The subtotal loop below parses it back.
        menuItemModel.setPrice("" +orderMenuItem.getPrice());
        menuItemModel.setListPrice((float) orderMenuItem.getPrice());
        menuItemModel.setDisplayName(title);

        OrdersModel ordersModel = CacheUtils.getOrderDetailCache(context);
        ordersModel.getOrders().getItems().add(menuItemModel);

        // The subtotal is rebuilt from every item in the detail cache, not just the new one. For
        // example, prices "12.5" and "7.0" give 19.5, which is set as both the subtotal and the
        // price.
        float price1 = 0;
        PricingSummary pricingSummary = new PricingSummary();
        for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
            price1 += Float.parseFloat(ordersModel.getOrders().getItems().get(i).getPrice());
        }
        pricingSummary.setSubTotalWithoutItemDiscount(price1);
        pricingSummary.setPrice(price1);
        ordersModel.getOrders().setPricingSummary(pricingSummary);

        // The detail cache is written first, then the order cache is updated with the appended
        // menu list.
        CacheUtils.setOrderDetailCache(context, ordersModel);
        CacheUtils.updateOrder(context, createOrders);

        // The id is appended on every add, so adding the same item twice records it twice.
        SmartRecommendationAnalytics.addRecommendedProductIdInCart(context, menuDetails.getId());
        return true;
    }

    @Nullable
    private static ComplexOptionsList getSelectedOptions(MenuDetails menuDetails, String skuId) {
        // Returns the first non-null option whose option id equals skuId exactly. It returns null
        // when skuId or the option list is null, or when nothing matches.
        if (skuId != null && menuDetails.getComplexOptions() != null) {
            for (ComplexOptionsList option : menuDetails.getComplexOptions()) {
                if (option != null && option.getOptionId().equals(skuId)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Returns false and navigates nowhere if any argument is null. Existing fragment arguments are
     * reused so their other keys survive, and only the restaurant and menu id keys are
     * overwritten.
     */
    public static boolean navigateToMenuItemDetails(
            @Nullable final OGBaseTabFragment tabFragment,
            @Nullable final MenuDetails menuDetails,
            @Nullable final MenuItemDetailsFragment otherSeguePage) {

        if (tabFragment == null || menuDetails == null || otherSeguePage == null) {
            return false;
        }

        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(tabFragment.getContext());
        Bundle bundle;
        if (otherSeguePage.getArguments() != null) {
            bundle = otherSeguePage.getArguments();
        } else {
            bundle = new Bundle();
        }

        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        bundle.putString("keys.KEY_MENU_ID", menuDetails.getId());

        otherSeguePage.setArguments(bundle);
        tabFragment.getTabFragmentManager().addFragmentInCurrentTab(otherSeguePage);
        return true;
    }

    public static boolean navigateToMenuItemDetails(
            @Nullable final OGBaseTabFragment tabFragment,
            @Nullable final MenuDetails menuDetails,
            @Nullable final MenuItemDetailsFragment otherSeguePage,
            int targetRequestCode) {

        if (null == otherSeguePage) {
            return false;
        }

        // The target fragment and request code are set before delegating, so they stay set even
        // when the delegate returns false because tabFragment or menuDetails is null.
        otherSeguePage.setTargetFragment(tabFragment, targetRequestCode);
        return ShoppingCartUtils.navigateToMenuItemDetails(tabFragment, menuDetails, otherSeguePage);
    }

    public static void showAddedMessage(@Nullable final OGBaseTabFragment tabFragment) {
        if (tabFragment == null) {
            return;
        }
        // The label is set from the added string resource before the cart-added content is shown.
        tabFragment.setCartAddedTextViewText(tabFragment.getString(R.string.added));
        tabFragment.showAddedChartContent();

    }
}
