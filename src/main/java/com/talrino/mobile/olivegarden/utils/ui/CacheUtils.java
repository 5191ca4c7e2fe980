/*
 * Stores the app's menu, cart, last order, order details, catering order and gift card shipping
 * addresses as JSON strings in one private SharedPreferences file, with CommonUtils converting
 * between model objects and JSON. Most readers fall back to a per-key default JSON when a key was
 * never written, so a first read describes an empty menu, cart or list instead of nothing. Cart
 * changes follow a read, modify, write cycle: getOrderCache loads a CreateOrders, helpers such as
 * updateOrder or insertOrderMenu change it, and setOrderCache stores it again. Some clear and
 * query methods also read or reset flags held through PreferenceManager, such as the picked date
 * and time and the catering reorder flag.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AddressModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Categories;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Category;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetailsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MetricsModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteMetaInfoModel;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache Utils to manage all the caching.
 */
public class CacheUtils {

    /**
     * Keys for the JSON blobs and the counter kept in the PREFERENCE_NAME file; a getter and its
     * setter must use the same key, and most clear methods overwrite these keys with their
     * defaults instead of removing them.
     */
    private static final String MENU_CACHE = "menuCache";
    private static final String MENU_SUBCATEGORIES_CACHE = "menuSubcategoriesCache";
    private static final String ORDER_CACHE = "orderCache";
    private static final String LAST_ORDER_CACHE = "lastOrderCache";
    private static final String ORDER_DETAIL_CACHE = "orderDetailCache";
    private static final String SITECONFIG_CACHE = "siteConfig";
    private static final String GIFT_CARD_ORDER_CACHE = "giftCardOrderCache";
    private static final String CATERING_ORDER_CACHE = "cateringOrderCache";
    private static final String GIFT_CARD_ORDER_CACHE_COUNT = "giftCardOrderCacheCount";
    private static final String GIFT_CARD_SHIPPING_ADDRESS = "giftCardShipping";
    /**
     * Every getSharedPreferences call in this class opens this one file in MODE_PRIVATE, so all
     * keys above live side by side in it.
     */
    private static final String PREFERENCE_NAME = "OgPreferences";

    /**
     * Category ids that getOfflineMenuCache keeps; ids are matched ignoring case.
     */
    private static final String DINNER_ID = "cat1000034";
    private static final String PRONTO_LUNCH_ID = "cat100003";
    /**
     * Compared case-insensitively with CreateOrders.getOrderType() to tell a catering order from a
     * normal one.
     */
    public static final String CATERING = "catering";

    /**
     * Fallback JSON used when a key has never been written; each holds an empty list or empty
     * object, so the parsed model describes an empty menu, cart, order detail or address list.
     * ORDER_CACHE_DEFAULT also serves as the reset value for both the cart and the last order.
     */
    private static final String MENU_CACHE_DEFAULT = "{\"categories\":[]}";
    private static final String MENU_SUBCATEGORIES_CACHE_DEFAULT = "{\"categoriesDetailsList\":[]}";
    private static final String ORDER_CACHE_DEFAULT = "{\"menus\":[]}";
    private static final String ORDER_DETAIL_CACHE_DEFAULT = "{\"orders\" : {}}";
    private static final String GIFT_CARD_ORDER_CACHE_DEFAULT = "{\"giftCardList\":[]}";
    private static final String CATERING_ORDER_CACHE_DEFAULT = "{\"menus\":[]}";
    private static final String GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT = "{\"giftCardShippingAddressList\":[]}";
    private static final String SITECONFIG_CACHE_DEFAULT = "{}";

    private static final String CREDIT_CARD_GUEST = "guestCreditCard";
    private static final String GIFT_CARD_GUEST = "guestGiftCard";

    /**
     * Gets sub categories cache.
     *
     * @param context the context
     * @return the sub categories cache
     */
    public static CategoryDetailsList getSubCategoriesCache(final Context context) {
        // With a null context no preferences can be read, so an empty CategoryDetailsList is
        // returned instead.
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final String value =
                    preferences.getString(MENU_SUBCATEGORIES_CACHE, MENU_SUBCATEGORIES_CACHE_DEFAULT);
            // With nothing stored yet, MENU_SUBCATEGORIES_CACHE_DEFAULT is what gets parsed here.
            return CommonUtils.convertJsonToClass(value, CategoryDetailsList.class);
        }
        return new CategoryDetailsList();
    }

    /**
     * Sets sub categories cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void setSubCategoriesCache(final Context context, final List<CategoryDetails> value) {
        if (context != null) {
            try {
                final SharedPreferences preferences =
                        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();
                // The list is wrapped in a CategoryDetailsList so the stored JSON has the shape
                // that getSubCategoriesCache parses back.
                final CategoryDetailsList list = new CategoryDetailsList();
                list.setCategoriesDetailsList(value);
                editor.putString(MENU_SUBCATEGORIES_CACHE, CommonUtils.convertClassToJson(list));
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so an immediate getSubCategoriesCache already sees the new list.
                editor.apply();
            } catch (NullPointerException exception) {
                // A NullPointerException during the write is logged and not rethrown, so the
                // caller carries on and the previously stored value is left in place.
                Log.e("ERROR", "a null pointer exception was thrown", exception);
            }
        }
    }

    /**
     * Is menu cached.
     */
    public static boolean isMenuCached(final Context context) {
        // Both the main menu and the subcategory cache are read and handed to
        // CommonUtils.isMenuCached, which decides from the two together.
        return CommonUtils.isMenuCached(getMenuCache(context), getSubCategoriesCache(context));
    }

    /**
     * Gets menu cache.
     *
     * @param context the context
     * @return the menu cache
     */
    public static Categories getMenuCache(final Context context) {
        final SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final String value =
                preferences.getString(MENU_CACHE, MENU_CACHE_DEFAULT);
        // Returns the parsed stored menu, or the parsed MENU_CACHE_DEFAULT, without any filtering,
        // unlike getOfflineMenuCache.
        return CommonUtils.convertJsonToClass(value, Categories.class);
    }

    /**
     * Get the offline version of the Menu Cache
     *
     * @param context the context
     * @return the menu cache with only the dinner and pronto lunch categories
     */
    public static Categories getOfflineMenuCache(final Context context) {
        final SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        final String value =
                preferences.getString(MENU_CACHE, MENU_CACHE_DEFAULT);
        // The full stored menu is parsed first and then its category list is replaced by a
        // filtered copy; the stored JSON itself is left unchanged.
        final Categories menuCategories =  CommonUtils.convertJsonToClass(value, Categories.class);
        if (menuCategories != null) {
            final List<Category> list = menuCategories.getCategories();
            final List<Category> filteredList = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    final Category category = list.get(i);
                    final String id = category.getId();
                    // Only categories whose id equals DINNER_ID or PRONTO_LUNCH_ID, ignoring case,
                    // are kept; a stored menu of five categories containing both ids comes back
                    // with just those two, in their stored order.
                    if (id.equalsIgnoreCase(DINNER_ID) || id.equalsIgnoreCase(PRONTO_LUNCH_ID)) {
                        filteredList.add(category);
                    }
                }
            }
            // setCategories runs even when the stored list was null or empty, so the returned menu
            // then has an empty list rather than null.
            menuCategories.setCategories(filteredList);
        }
        return menuCategories;
    }

    /**
     * Sets menu cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void setMenuCache(final Context context, final List<Category> value) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // Wrapping in Categories keeps the stored JSON in the shape that getMenuCache and
            // getOfflineMenuCache parse.
            final Categories categories = new Categories();
            categories.setCategories(value);
            editor.putString(MENU_CACHE, CommonUtils.convertClassToJson(categories));
            editor.apply();
        }
    }

    /**
     * Update order menu create orders.
     *
     * @param context  the context
     * @param value    the value
     * @param position the position
     * @return the create orders
     */
    public static CreateOrders updateOrderMenu(final Context context,
                                               final OrderMenuItem value, final int position) {
        // Works on a freshly read copy of the cart; only the returned object changes, and the
        // stored cart stays as it was until the result is passed to setOrderCache.
        final CreateOrders cache = getOrderCache(context);
        final List<OrderMenuItem> menus = cache.getMenus();
        // A null or empty cart, or a position at or past the end, leaves the cart untouched and it
        // is returned as read.
        if (menus != null && !menus.isEmpty() && position < menus.size()) {
            // The existing entry is updated field by field rather than replaced, so fields not
            // copied here, such as customize name and item instructions, keep their cached values.
            final OrderMenuItem item = menus.get(position);
            item.setCatalogRefId(value.getCatalogRefId());
            item.setQuantity(value.getQuantity());
            item.setName(value.getName());
            item.setPrice(value.getPrice());
            item.setOptions(value.getOptions());
            item.setSelectedOptionId(value.getSelectedOptionId());
            item.setAddOrderName(value.getAddOrderName());
            menus.set(position, item);
            cache.setMenus(menus);
        }
        return cache;
    }

    /**
     * Insert order menu create orders.
     *
     * @param cache            the cache
     * @param value            the value
     * @param varyByQuantities the vary by quantities
     * @param fromShoppingCart the from shopping cart
     * @param retrievePosition the retrieve position
     * @param selectedOptions  the selected options
     * @param cartItemPosition the cart item position
     * @return the create orders
     */
    public static CreateOrders insertOrderMenu(final CreateOrders cache,
                                               final OrderMenuItem value,
                                               final boolean varyByQuantities,
                                               final boolean fromShoppingCart,
                                               final int retrievePosition,
                                               final List<String> selectedOptions,
                                               final int cartItemPosition) {
        // Get current order menus or create a new list for it
        List<OrderMenuItem> list = new ArrayList<>();
        // When the cart already has entries, list is that same list object, so the changes below
        // act on the cart directly; otherwise a new empty list is used.
        if (cache.getMenus() != null && !cache.getMenus().isEmpty()) {
            list = cache.getMenus();
        }
        // cartItemPosition is checked against the current size first; at or past the end nothing
        // is inserted and the cart comes back unchanged. Because an empty list has size 0, the
        // empty-cart branch below is reached only with a negative cartItemPosition such as -1.
        if (list.size() > cartItemPosition) {
            // Case When Cart is Empty
            if (list.isEmpty()) {
                // With varyByQuantities each unit becomes its own line: a value of quantity 3 is
                // added three times, each time with quantity 1, and all three entries are the same
                // value instance.
                if (varyByQuantities) {
                    final int quantity = value.getQuantity();
                    for (int i = 0; i < quantity; i++) {
                        value.setQuantity(1);
                        list.add(value);
                    }
                } else {
                    // Otherwise one line carries the whole amount: the unit price is summed once
                    // per unit, so quantity 3 at 4.5 each is stored as a single entry with
                    // quantity 3 and price 13.5; a quantity of 0 gives price 0.
                    double totalPrice = 0;
                    for (int j = 0; j < value.getQuantity(); j++) {
                        totalPrice += value.getPrice();
                    }
                    value.setPrice(totalPrice);
                    list.add(value);
                }
                // Main Order Logic
            } else {
                if (varyByQuantities) {
                    int quantity = value.getQuantity();
                    // Coming from the cart with a real position, the edited line is replaced by
                    // value with quantity 1 and one unit is taken off before the rest are
                    // appended. Example: position 1 and quantity 3 replace entry 1 and append two
                    // more entries, so the cart grows by two.
                    if (fromShoppingCart && cartItemPosition != -1) {
                        value.setQuantity(1);
                        list.set(cartItemPosition, value);
                        quantity--;
                    }
                    for (int k = 0; k < quantity; k++) {
                        value.setQuantity(1);
                        list.add(value);
                    }
                } else {
                    // Without varyByQuantities only the entry at cartItemPosition can be merged;
                    // every other index is passed over, and the loop stops as soon as a merge
                    // happens.
                    boolean isFound = false;
                    for (int i = 0; i < list.size() && !isFound; i++) {
                        final OrderMenuItem data = list.get(i);
                        // If Menu Item to Be Updated
                        if (i == cartItemPosition) {
                            if (fromShoppingCart) {
                                // From the cart, a merge needs the entry's options to match
                                // selectedOptions one for one, in order and ignoring case, with
                                // equal counts; any mismatch leaves isFound false and value is
                                // appended as a new line.
                                if (selectedOptions.size() == data.getOptions().size()) {
                                    boolean isSame = true;
                                    for (int l = 0; l < selectedOptions.size() && isSame; l++) {
                                        final String selected = selectedOptions.get(l);
                                        if (!selected.equalsIgnoreCase(data.getOptions().get(l))) {
                                            isSame = false;
                                        }
                                    }
                                    if (isSame) {
                                        updateData(fromShoppingCart,
                                                selectedOptions, data, value);
                                        isFound = true;
                                    }
                                }
                            } else {
                                // Not from the cart, the entry at cartItemPosition is merged
                                // without comparing options, so updateData adds the quantities and
                                // prices together.
                                updateData(fromShoppingCart, selectedOptions, data, value);
                                isFound = true;
                            }
                        }
                    }
                    // When nothing was merged, for example with cartItemPosition -1 on a non-empty
                    // cart, value is appended as a new line; a null options list is replaced by an
                    // empty one, since the cart-merge check above calls size() on a stored entry's
                    // options.
                    if (!isFound) {
                        if (value.getOptions() == null) {
                            value.setOptions(new ArrayList<>());
                        }
                        list.add(value);
                    }
                }
            }
            // Setting the list back matters when the cart started empty, because the new list was
            // not yet part of the cache; the result is still not stored until setOrderCache is
            // called.
            cache.setMenus(list);
        }
        return cache;
    }

    /**
     * Merges value into the existing cart line data, in place. From the cart, value's quantity
     * replaces data's; otherwise the two quantities are added. From the cart the price becomes
     * value's price times value's quantity; otherwise that amount is added on top of data's
     * current price. Example without the
     * cart: data holds 2 for 20.0 and value is 1 at 10.0, which gives 3 for 30.0.
     */
    public static void updateData(final boolean isFromShoppingCart,
                                  final List<String> options,
                                  final OrderMenuItem data, final OrderMenuItem value) {
        int newQuantity;
        // From the cart the edited quantity replaces the stored one; otherwise the stored quantity
        // is the starting point and value's quantity is added just below.
        if (isFromShoppingCart) {
            newQuantity = value.getQuantity();
        } else {
            newQuantity = data.getQuantity();
        }
        double totalPrice = 0;
        if (!isFromShoppingCart) {
            newQuantity = newQuantity + value.getQuantity();
        }
        // The amount for this change is value's unit price added once per unit of value's
        // quantity, so a quantity of 0 or less contributes 0.
        for (int j = 0; j < value.getQuantity(); j++) {
            totalPrice += value.getPrice();
        }
        // From the cart the entry's price is rebuilt from value alone; otherwise the new amount is
        // added to the price data already carries.
        final double newPrice = isFromShoppingCart ? totalPrice : totalPrice + data.getPrice();
        // The remaining fields are taken from value unconditionally, so a null field in value
        // clears the stored one.
        data.setCatalogRefId(value.getCatalogRefId());
        data.setQuantity(newQuantity);
        data.setPrice(newPrice);
        data.setOptions(value.getOptions());
        data.setSelectedOptionId(value.getSelectedOptionId());
        data.setAddOrderName(value.getAddOrderName());
        data.setCustomizeName(value.getCustomizeName());
        data.setItemInstructions(value.getItemInstructions());
    }

    /**
     * Save last order for reorder.
     *
     * @param context the context
     */
    public static void saveLastOrderForReorder(final Context context) {
        // The current cart is copied into the last-order slot with its coupon code blanked, so the
        // stored copy carries an empty coupon; the cart itself is not rewritten.
        final CreateOrders cache = getOrderCache(context);
        cache.setCouponCode("");

        if (context != null) {
            saveLastOrderForReorder(context, cache);
        }
    }

    /**
     * Save last order for reorder.
     *
     * @param context the context
     */
    public static void saveLastOrderForReorder(final Context context, final CreateOrders orders) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // The whole CreateOrders is serialized under LAST_ORDER_CACHE, replacing any order
            // saved earlier.
            editor.putString(LAST_ORDER_CACHE, CommonUtils.convertClassToJson(orders));
            editor.apply();
        }
    }

    /**
     * Get last order for reorder.
     *
     * @param context the context
     */
    public static CreateOrders getLastOrderForReorder(final Context context) {
        // Starts from an empty CreateOrders so a null context still yields an object; when the key
        // is missing, ORDER_CACHE_DEFAULT is parsed, giving an order with an empty menu list.
        CreateOrders lastOrder = new CreateOrders();
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final String orderData =
                    preferences.getString(LAST_ORDER_CACHE, ORDER_CACHE_DEFAULT);
            if (!TextUtils.isEmpty(orderData)) {
                lastOrder = CommonUtils.convertJsonToClass(orderData, CreateOrders.class);
            }
        }
        return lastOrder;
    }

    /**
     * Clear last order for reorder.
     *
     * @param context the context
     */
    public static void clearLastOrderForReorder(final Context context) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // Clearing writes the default JSON rather than removing the key, so
            // getLastOrderForReorder afterwards returns an order with an empty menu list.
            editor.putString(LAST_ORDER_CACHE, ORDER_CACHE_DEFAULT);
            editor.apply();
        }
    }

    /**
     * Clear order cache.
     *
     * @param context the context
     */
    public static void clearOrderCache(final Context context) {
        // The one-argument form also resets every slot-time and order flag handled in the
        // two-argument form.
        clearOrderCache(context, true);
    }

    /**
     * Clear order cache by context
     *
     * @param context the context
     */
    public static void clearOrderCache(final Context context, final boolean isSlotTimeDetails) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(ORDER_CACHE, ORDER_CACHE_DEFAULT);
            editor.apply();
            // Besides the cart, this resets the picked date and time, the catering reorder and
            // input flags, per-person cost, catering restaurant and order, pickup instructions,
            // order type, order history and carryout bag flags, so the date and time read by
            // isHaveOrder are blank and getCartCount no longer returns early on the catering
            // reorder flag.
            if (isSlotTimeDetails) {
                PreferenceManager.DATE_PICK.setStringValue(context, "");
                PreferenceManager.TIME_PICK.setStringValue(context, "");
                PreferenceManager.IS_REORDER_CATERING.setBooleanValue(context, false);
                PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(context, false);
                PreferenceManager.TOTAL_COST_PER_PERSON.setStringValue(context, "0");
                PreferenceManager.RESTAURANT_CATERING.setStringValue(context, "");
                PreferenceManager.ORDER_CATERING.setStringValue(context, "");
                PreferenceManager.IS_UPDATE_CATERING_MENU_CACHE.setBooleanValue(context, false);
                PreferenceManager.PICKUP_SPECIAL_INSTRUCTIONS.setStringValue(context, null);
                PreferenceManager.ORDER_TYPE.setIntegerValue(context, 0);
                PreferenceManager.ORDER_HISTORY_LIST.setStringValue(context, "");
                PreferenceManager.IS_CARRYOUTBAG_OPTION_MODIFIED.setBooleanValue(context, false);
                PreferenceManager.IS_CARRYOUTBAG_MODIFIED_CHECKED.setBooleanValue(context, false);
            }
        }
    }

    /**
     * Clear order menu cache.
     *
     * @param context the context
     */
    public static void clearOrderMenuCache(final Context context) {
        // Resets only the cart JSON, the same as clearOrderCache(context, false); the
        // PreferenceManager flags keep their values.
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(ORDER_CACHE, ORDER_CACHE_DEFAULT);
            editor.apply();
        }
    }

    /**
     * Sets order cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void setOrderCache(final Context context, final CreateOrders value) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // Overwrites the whole stored cart with value; nothing is merged from the previous
            // cart, which is what updateOrder does instead.
            editor.putString(ORDER_CACHE, CommonUtils.convertClassToJson(value));
            editor.apply();
        }
    }

    /**
     * Sets order detail cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void setOrderDetailCache(final Context context, final OrdersModel value) {
        if (context != null) {
            try {
                final SharedPreferences preferences =
                        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString(ORDER_DETAIL_CACHE, CommonUtils.convertClassToJson(value));
                editor.apply();
            } catch (NullPointerException exception) {
                // As in setSubCategoriesCache, a NullPointerException is logged and swallowed and
                // the earlier stored value remains.
                Log.e("ERROR", "a null pointer exception was thrown", exception);
            }
        }
    }

    /**
     * Gets order detail cache.
     *
     * @param context the context
     */
    public static OrdersModel getOrderDetailCache(Context context) throws JsonSyntaxException {
        // A null context or an empty stored string leaves this fresh empty OrdersModel; with no
        // stored value, ORDER_DETAIL_CACHE_DEFAULT is parsed instead.
        OrdersModel ordersDetailCache = new OrdersModel();
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final String value =
                    preferences.getString(ORDER_DETAIL_CACHE, ORDER_DETAIL_CACHE_DEFAULT);
            if (!TextUtils.isEmpty(value)) {
                ordersDetailCache = CommonUtils.convertJsonToClass(value, OrdersModel.class);
            }
        }
        return ordersDetailCache;
    }

    /**
     * Clear order detail cache items.
     *
     */
    public static void clearOrderDetailCache(final Context context) {
        if (context != null) {
            // Only the item list is emptied, and only when every level down to it exists; the rest
            // of the order details is written back unchanged, while a model without orders or
            // items is not rewritten at all.
            final OrdersModel model = getOrderDetailCache(context);
            if (model != null && model.getOrders() != null && model.getOrders().getItems() != null) {
                model.getOrders().getItems().clear();
                setOrderDetailCache(context, model);
            }
        }
    }

    /**
     * Update order cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void updateOrder(final Context context, final CreateOrders value) {
        // Merges value into the stored cart and saves it; a null value changes nothing. Most
        // fields are copied only when value has them, but silverware, plate, bowl, cup, ice, bread
        // and condiments are always copied, so a default in value overwrites the stored choice.
        if (value != null) {
            final CreateOrders menusCategories = getOrderCache(context);
            if (value.getPickupDate() != null) {
                menusCategories.setPickupDate(value.getPickupDate());
            }
            if (value.getPickupTime() != null) {
                menusCategories.setPickupTime(value.getPickupTime());
            }
            // Car type and colour are copied only when car side is "YES", in any case; otherwise
            // the stored car details stay, even if value carries different ones.
            if ("YES".equalsIgnoreCase(value.getCarSideEnabled())) {
                menusCategories.setCarSideEnabled(value.getCarSideEnabled());
                menusCategories.setCarType(value.getCarType());
                menusCategories.setCarColor(value.getCarColor());
            }
            menusCategories.setSilverwareQty(value.getSilverwareQty());
            menusCategories.setIncludeSilverware(value.isIncludeSilverware());
            menusCategories.setIncludePlate(value.isIncludePlate());
            menusCategories.setPlateQty(value.getPlateQty());
            menusCategories.setIncludeBowl(value.isIncludeBowl());
            menusCategories.setBowlQty(value.getBowlQty());
            menusCategories.setIncludeCup(value.isIncludeCup());
            menusCategories.setCupQty(value.getCupQty());
            menusCategories.setIncludeIce(value.isIncludeIce());
            menusCategories.setIceQty(value.getIceQty());
            menusCategories.setBreadIncluded(value.isBreadIncluded());
            menusCategories.setCondimentsList(value.getCondimentsList());
            if (value.getRestaurantId() != null) {
                menusCategories.setRestaurantId(value.getRestaurantId());
            }
            if (value.getInstructions() != null) {
                menusCategories.setInstructions(value.getInstructions());
            }
            if (value.getPickUpName() != null) {
                menusCategories.setPickUpName(value.getPickUpName());
            }
            // A non-null menu list replaces the whole cached list rather than merging entry by
            // entry.
            if (value.getMenus() != null) {
                menusCategories.setMenus(value.getMenus());
            }
            if (value.getCouponCode() != null) {
                // Coupon codes are stored upper-cased, so "save10" is saved as "SAVE10".
                menusCategories.setCouponCode(value.getCouponCode().toUpperCase());
            }
            if (value.getUserInfo() != null) {
                menusCategories.setUserInfo(value.getUserInfo());
            }
            if (value.getDeliveryTime() != null) {
                menusCategories.setDeliveryTime(value.getDeliveryTime());
            }
            if (value.getDeliveryDate() != null) {
                menusCategories.setDeliveryDate(value.getDeliveryDate());
            }
            if (value.getCateringInfo() != null) {
                menusCategories.setCateringInfo(value.getCateringInfo());
            }
            if (value.getOrderType() != null) {
                menusCategories.setOrderType(value.getOrderType());
            }
            if (value.getRestaurantId() != null) {
                menusCategories.setRestaurantId(value.getRestaurantId());
            }
            if (value.getCateringInfo() != null && value.getCateringInfo().getDeliveryContact() != null &&
                    menusCategories.getCateringInfo() != null && menusCategories.getCateringInfo().getDeliveryContact() != null) {
                menusCategories.getCateringInfo().setDeliveryContact(menusCategories.getCateringInfo().getDeliveryContact());
            }
            // The merged cart is written back here, so callers need not call setOrderCache
            // themselves.
            CacheUtils.setOrderCache(context, menusCategories);
        }
    }

    /**
     * Update restaurant id in order cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void updateRestaurantId(final Context context, final String value) {
        // A null context stops before any read or write; a null value still reads and rewrites the
        // cart unchanged.
        if (context == null) {
            return;
        }

        final CreateOrders createOrders = CacheUtils.getOrderCache(context);
        if (value != null) {
            createOrders.setRestaurantId(value);
        }

        CacheUtils.setOrderCache(context, createOrders);
    }

    /**
     * Is have order boolean.
     *
     * @param context the context
     * @return the boolean
     */
    public static boolean isHaveOrder(final Context context) {
        final CreateOrders cache = getOrderCache(context);
        final String date = PreferenceManager.DATE_PICK.getStringValue(context);
        final String time = PreferenceManager.TIME_PICK.getStringValue(context);

        boolean isSlotTimePicked = false;
        // The slot counts as picked only when neither the date nor the time string is empty or
        // null according to CommonUtils.isEmptyTextOrNull.
        if (!CommonUtils.isEmptyTextOrNull(date) && !CommonUtils.isEmptyTextOrNull(time)) {
            // if already picked date and time
            isSlotTimePicked = true;
        }

        // Any menu line makes this true on its own; with an empty cart the answer falls back to
        // the slot check, so a picked date without a time gives false.
        if (cache != null && cache.getMenus() != null && !cache.getMenus().isEmpty()) {
            return true;
        } else {
            return isSlotTimePicked;
        }
    }

    /**
     * Gets order cache.
     *
     * @param context the context
     * @return the order cache
     * @throws JsonSyntaxException the json syntax exception
     */
    public static CreateOrders getOrderCache(final Context context) throws JsonSyntaxException {
        // Starts from an empty CreateOrders so a null context still returns an object, which
        // callers such as removeCouponCode and updateRestaurantId use directly.
        CreateOrders createOrderCache = new CreateOrders();
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final String orderData =
                    preferences.getString(ORDER_CACHE, ORDER_CACHE_DEFAULT);
            if (!TextUtils.isEmpty(orderData)) {
                createOrderCache = CommonUtils.convertJsonToClass(orderData, CreateOrders.class);
            }
        }
        return createOrderCache;
    }

    /**
     * Remove coupon code.
     *
     * @param context the context
     * @throws JsonSyntaxException the json syntax exception
     */
    public static void removeCouponCode(final Context context) throws JsonSyntaxException {
        final CreateOrders menusCategories = getOrderCache(context);
        // The blank code and the remove flag are set together and then saved, so the stored cart
        // records both.
        menusCategories.setCouponCode("");
        menusCategories.setRemoveCouponFromOrder(true);
        CacheUtils.setOrderCache(context, menusCategories);
    }

    /**
     * Gets cart count.
     *
     * @param context the context
     * @return the cart count
     */
    public static int getCartCount(final Context context) {
        int quantity = 0;
        final CreateOrders cache = getOrderCache(context);
        if (cache != null) {
            final List<OrderMenuItem> menus = cache.getMenus();
            // carryout bag item should not consider in cart count
            if (menus != null) {
                // removeIf acts on the freshly read copy only, so carryout bag lines are left out
                // of the count without being removed from the stored cart.
                menus.removeIf(menuItem -> menuItem.isCarryOutBagItem());
            }
            // Catering scenario check
            if (PreferenceManager.IS_REORDER_CATERING.getBooleanValue(context)) {
                // With the catering reorder flag set the count is 0, whatever the cart holds.
                return quantity;
            }
            if (menus != null && !menus.isEmpty()) {
                for (OrderMenuItem data : menus) {
                    // The count is the sum of quantities, not the number of lines: lines with
                    // quantity 2 and 3 plus a carryout bag line give 5.
                    quantity = quantity + data.getQuantity();
                }
            }
        }
        return quantity;
    }

    /**
     * Get cart header base order type
     *
     * @param context the context
     * @return true: Catering, false: Normal
     */
    public static boolean getCateringOrderStatus(final Context context) {
        final CreateOrders cache = getOrderCache(context);
        // True only for an order type of catering, ignoring case, with at least one menu line in
        // the cart.
        return (cache != null && cache.getOrderType() != null &&
                cache.getOrderType().equalsIgnoreCase(CATERING)) && !cache.getMenus().isEmpty();
    }

    /**
     * Gets site config.
     *
     * @param context the context
     * @return the site config
     */
    public static SiteConfigModel getSiteConfig(final Context context) {
        // Site settings come from PreferenceManager.SITE_SETTINGS rather than this class's file; a
        // null context or an empty setting gives an empty SiteConfigModel.
        SiteConfigModel siteConfigModel = new SiteConfigModel();
        if (context != null) {
            final String siteConfig = PreferenceManager.SITE_SETTINGS.getStringValue(context);
            if (!TextUtils.isEmpty(siteConfig)) {
                siteConfigModel = CommonUtils.convertJsonToClass(siteConfig, SiteConfigModel.class);
            }
        }
        return siteConfigModel;
    }

    /**
     * If the selected restaurant has cal metric it returns true
     * else false.
     *
     * @param context the context
     * @param restId  the rest id
     * @return true if selected restaurant has cal metric else false
     */
    public static boolean isCaloriesRestaurant(final Context context, final String restId) {
        final SiteConfigModel siteConfigModel = getSiteConfig(context);
        // Each meta info entry is checked on its own: it matches when its metrics include the code
        // "cal", ignoring case, and its restaurant ids contain restId. The first match returns
        // true; no meta info, no metrics or no matching entry gives false.
        if (siteConfigModel.getSiteMetaInfo() != null && !siteConfigModel.getSiteMetaInfo().isEmpty()) {
            for (SiteMetaInfoModel siteMetaInfoModel : siteConfigModel.getSiteMetaInfo()) {
                boolean isCaloriesRestaurant = false;
                final List<MetricsModel> metrics = siteMetaInfoModel.getMetrics();
                if (metrics != null && !metrics.isEmpty()) {
                    for (MetricsModel metricsModel : metrics) {
                        if (("cal").equalsIgnoreCase(metricsModel.getMetricCode())) {
                            isCaloriesRestaurant = true;
                        }
                    }
                }
                if (siteMetaInfoModel.getRestaurantIds().contains(restId)
                        && isCaloriesRestaurant) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets shipping address cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void setShippingAddressCache(final Context context, final List<AddressModel> value) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // Wrapped in AddressList so the stored JSON matches what getShippingAddressCache
            // parses back.
            AddressList addressList = new AddressList();
            addressList.setAddress(value);
            editor.putString(GIFT_CARD_SHIPPING_ADDRESS, CommonUtils.convertClassToJson(addressList));
            editor.apply();
        }
    }

    /**
     * Gets shipping address cache.
     *
     * @param context the context
     * @return the shipping address cache
     * @throws JsonSyntaxException the json syntax exception
     */
    public static AddressList getShippingAddressCache(final Context context) throws JsonSyntaxException {
        // Same fallback as the other getters: a null context or empty stored string leaves this
        // empty AddressList, and an unset key parses GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT.
        AddressList addressList = new AddressList();
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final String giftCardData =
                    preferences.getString(GIFT_CARD_SHIPPING_ADDRESS, GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT);
            if (!TextUtils.isEmpty(giftCardData)) {
                addressList = CommonUtils.convertJsonToClass(giftCardData, AddressList.class);
            }
        }
        return addressList;
    }

    /**
     * Clear gift card order cache.
     *
     * @param context the context
     */
    public static void clearGiftCardOrderCache(final Context context) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // All three gift card keys are reset through one editor and one apply, so they change
            // together; the count goes back to 0.
            editor.putString(GIFT_CARD_ORDER_CACHE, GIFT_CARD_ORDER_CACHE_DEFAULT);
            editor.putString(GIFT_CARD_SHIPPING_ADDRESS, GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT);
            editor.putInt(GIFT_CARD_ORDER_CACHE_COUNT, 0);
            editor.apply();
        }
    }

    /**
     * Clear shipping address cache.
     *
     * @param context the context
     */
    public static void clearShippingAddressCache(final Context context) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // Resets only the shipping addresses; the gift card order JSON and its count are left
            // as they are.
            editor.putString(GIFT_CARD_SHIPPING_ADDRESS, GIFT_CARD_SHIPPING_ADDRESS_CACHE_DEFAULT);
            editor.apply();
        }
    }

    /**
     * Is delivery data already input.
     *
     * @param context the context
     * @return true if the order data was already input
     */
    public static boolean isAlreadyInputDeliveryData(final Context context) {
        // Reads the flag that clearOrderCache(context, true) resets to false.
        return PreferenceManager.IS_ALREADY_INPUT_ORDER.getBooleanValue(context);
    }

    /**
     * isFooterBaseOrderType
     *
     * @param context the context
     * @return true if the catering preference or the order cache has the catering order type
     */
    public static boolean isFooterBaseOrderType(final Context context) {
        // The catering order JSON held in PreferenceManager.ORDER_CATERING is checked first and
        // the cart second; either one having the catering order type, ignoring case, is enough,
        // and unlike getCateringOrderStatus no menu lines are required.
        final CreateOrders cateringOrderCache =
                CommonUtils.convertJsonToClass(PreferenceManager.ORDER_CATERING.getStringValue(context), CreateOrders.class);
        final CreateOrders orderCache = CacheUtils.getOrderCache(context);
        return (cateringOrderCache != null && cateringOrderCache.getOrderType() != null
                && CATERING.equalsIgnoreCase(cateringOrderCache.getOrderType()))
                || (orderCache != null && orderCache.getOrderType() != null
                && CATERING.equalsIgnoreCase(orderCache.getOrderType()));
    }

    /**
     * Sets catering order cache.
     *
     * @param context the context
     * @param value   the value
     */
    public static void setCateringOrderCache(final Context context, final CreateOrders value) {
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // Kept under its own key, separate from the cart that setOrderCache stores.
            editor.putString(CATERING_ORDER_CACHE, CommonUtils.convertClassToJson(value));
            editor.apply();
        }
    }

    /**
     * Gets catering order cache.
     *
     * @param context the context
     * @return the catering order cache
     * @throws JsonSyntaxException the json syntax exception
     */
    public static CreateOrders getCateringOrderCache(final Context context) throws JsonSyntaxException {
        // A null context or empty stored string leaves this empty CreateOrders; an unset key
        // parses CATERING_ORDER_CACHE_DEFAULT, an order with no menus.
        CreateOrders createOrderCache = new CreateOrders();
        if (context != null) {
            final SharedPreferences preferences =
                    context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            final String value =
                    preferences.getString(CATERING_ORDER_CACHE, CATERING_ORDER_CACHE_DEFAULT);
            if (!TextUtils.isEmpty(value)) {
                createOrderCache = CommonUtils.convertJsonToClass(value, CreateOrders.class);
            }
        }
        return createOrderCache;
    }

    /**
     * Clear catering order cache.
     *
     * @param context the context
     */
    public static void clearCateringOrderCache(final Context context) {
        // Each step runs only when the one before it produced a value, so a null context makes
        // this method do nothing.
        SharedPreferences pref = null;
        if (context != null) {
            pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = null;
        if (pref != null) {
            editor = pref.edit();
        }
        if (editor != null) {
            editor.putString(CATERING_ORDER_CACHE, CATERING_ORDER_CACHE_DEFAULT);
            editor.apply();
        }
    }

    public static boolean isOrderNotNullOrEmpty(OrdersModel ordersModel) {
        // Checks only that the model and its orders object exist; an orders object with no items
        // still returns true.
        return ordersModel != null && ordersModel.getOrders() != null;
    }

    /**
     * Clear checkout data.
     *
     * @param context the context
     */
    public static void clearCheckoutData(final Context context) {
        // Blanks the guest pickup name, email, phone, pickup person, instructions and car details
        // by writing null through PreferenceManager; the cart and order caches are not touched.
        PreferenceManager.PICKUP_GUEST_FIRSTNAME.setStringValue(context, null);
        PreferenceManager.PICKUP_GUEST_LASTNAME.setStringValue(context, null);
        PreferenceManager.PICKUP_GUEST_EMAIL.setStringValue(context, null);
        PreferenceManager.PICKUP_GUEST_PHONE.setStringValue(context, null);
        PreferenceManager.PICKUP_GUEST_SOMENE_PICKUP_NAME.setStringValue(context, null);
        PreferenceManager.PICKUP_SPECIAL_INSTRUCTIONS.setStringValue(context, null);
        PreferenceManager.PICKUP_GUEST_CAR_TYPE.setStringValue(context, null);
        PreferenceManager.PICKUP_GUEST_CAR_COLOR.setStringValue(context, null);
    }
}
