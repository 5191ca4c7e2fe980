/*
 * Turns the cart, the cached user profile and stored preferences into CreateOrders post bodies for
 * creating orders and adding to cart, and derives order type, grey-out flags, selected option
 * trees and calorie totals from order and menu models. constructCreateOrderPostBody fills one
 * CreateOrders through small helpers for phone, date and curbside, user info and payment fields.
 * addToCart turns an OrderItemModel into an OrderMenuItem, hands it to CacheUtils, and then fills
 * user and pickup fields. All members are static; shared state lives in PreferenceManager values
 * and in the order detail cache, which setIsGreyOut and setIsGreyOutByTime read, change and write
 * back. Selected options are matched by string keys that join catalogRefId, configurablePropertyId
 * and parentSkuHierarchy from each MenuOption, compared against the same three parts rebuilt from
 * the option tree.
 */
package com.talrino.mobile.olivegarden.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SpecialInstruction;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.model.MenuItemModel;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OrderUtils {

    private static final String TAG = OrderUtils.class.getSimpleName();
    /**
     * Order-type codes compared against the integer stored under PreferenceManager.ORDER_TYPE;
     * setOrderType re-tags only when the stored type is not ORDER_TYPE_CATERING_PICKUP.
     */
    public static final int ORDER_TYPE_TOGO = 0;
    public static final int ORDER_TYPE_CATERING_PICKUP = 3;
    public static final int ORDER_TYPE_TOGO_CATERING = 4;

    // 4 cases in this method - carSideEnabled = YES or NO || deliveryDate - deliveryTime - pickup date - pickup time
    public static CreateOrders constructCreateOrderPostBody(Context context, String instructions, String isoDatetime, String couponCode, OrderDetails orderDetails,
                                                            boolean isCatering, RestaurantDetail restaurantDetail) {
        // Defaults isFromPaymentScreen to true, so every cart item goes into the post body
        // regardless of its availability flags.
        return constructCreateOrderPostBody(context, instructions, isoDatetime, couponCode, orderDetails, isCatering, restaurantDetail, true);
    }

    /**
     * Copies the profile's first stored phone into the given model, formatted by
     * CommonUtils.formatPhoneNumber. A null or empty type becomes "Mobile", and a missing or empty
     * phone list yields a fixed placeholder number typed "Primary". The profile and its user info
     * must be non-null, as both are dereferenced unchecked.
     */
    private static PhoneNumberModel getUserPhone(PhoneNumberModel phone, UserProfileModel userProfileBase) {
        List<PhoneModel> listPhone = userProfileBase.getUserInfo().getPhones();
        if (listPhone != null && !listPhone.isEmpty()) {
            phone.setPhoneNumber(CommonUtils.formatPhoneNumber(listPhone.get(0).getPhoneNumber()));
            if (listPhone.get(0).getType() != null && !listPhone.get(0).getType().isEmpty()) {
                phone.setType(listPhone.get(0).getType());
            } else {
                phone.setType("Mobile");
            }
        } else {
            phone.setPhoneNumber("(555)555-5555");
            phone.setType("Primary");
        }
        return phone;
    }

    /**
     * Catering orders get the date and time in the delivery fields, others in the pickup fields;
     * the date is the order date formatted for the restaurant, and the time is the ISO string as
     * given.
     */
    private static CreateOrders getTempOrders(RestaurantDetail restaurantDetail, String isoDatetime, OrderDetails orderDetails, CreateOrders tempOrders,
                                              boolean isCatering) {
        if (isCatering) {
            tempOrders.setDeliveryDate(DateUtils.formatSimpleDate(orderDetails.getOrderDate(), restaurantDetail));
            tempOrders.setDeliveryTime(isoDatetime);
        } else {
            tempOrders.setPickupDate(DateUtils.formatSimpleDate(orderDetails.getOrderDate(), restaurantDetail));
            tempOrders.setPickupTime(isoDatetime);
        }
        // Curbside is "YES" only when pickup info exists with both car colour and type set; a
        // missing colour or type alone gives "NO", with both car fields blanked to empty strings.
        if (orderDetails.getPickUpInfo() != null && orderDetails.getPickUpInfo().getCarColor() != null && orderDetails.getPickUpInfo().getCarType() != null) {
            tempOrders.setCarSideEnabled("YES");
            tempOrders.setCarType(orderDetails.getPickUpInfo().getCarType());
            tempOrders.setCarColor(orderDetails.getPickUpInfo().getCarColor());
        } else {
            tempOrders.setCarSideEnabled("NO");
            tempOrders.setCarType("");
            tempOrders.setCarColor("");
        }
        return tempOrders;
    }

    /**
     * Fills the remaining order fields; with no pickup info, silverware defaults to false and the
     * pickup name to null.
     */
    private static CreateOrders getTempOrdersPayment(boolean isFromPaymentScreen, String instructions, String couponCode, CreateOrders tempOrders,
                                                     OrderDetails orderDetails) {
        if (orderDetails.getPickUpInfo() != null) {
            tempOrders.setIncludeSilverware(orderDetails.getPickUpInfo().isIncludeSilverware());
        } else {
            tempOrders.setIncludeSilverware(false);
        }
        tempOrders.setPickUpName((orderDetails.getPickUpInfo() != null ? orderDetails.getPickUpInfo().getPickUpName() : null));
        // couponCode must be non-null, since it is upper-cased without a check; e.g. "save10" is
        // sent as "SAVE10".
        tempOrders.setCouponCode(couponCode.toUpperCase());
        tempOrders.setInstructions(instructions);
        tempOrders.setOrderName(orderDetails.getOrderName());
        // Passes isFromPaymentScreen through so that getMenusOrder decides whether unavailable
        // items are filtered out.
        tempOrders.setMenus(getMenusOrder(orderDetails, isFromPaymentScreen));
        return tempOrders;
    }

    /**
     * Mutates and returns the caller's OrderDetails, replacing any existing special instruction
     * with a new one that holds the given text.
     */
    private static OrderDetails getOrderDetails(OrderDetails orderDetails, String instructions) {
        SpecialInstruction specialInstruction = new SpecialInstruction();
        specialInstruction.setInstructionText(instructions);
        orderDetails.setSpecialInstruction(specialInstruction);
        return orderDetails;
    }

    // 4 cases in this method - carSideEnabled = YES or NO || deliveryDate - deliveryTime - pickup date - pickup time
    public static CreateOrders constructCreateOrderPostBody(Context context, String instructions, String isoDatetime, String couponCode, OrderDetails orderDetails,
                                                            boolean isCatering, RestaurantDetail restaurantDetail, boolean isFromPaymentScreen) {
        // Steps run in this order: parse the cached profile, derive the phone, attach the
        // instructions to orderDetails, set date, time and curbside fields, set user info and the
        // stored restaurant id, then set the payment-side fields and menu items.
        PhoneNumberModel phone = new PhoneNumberModel();
        CreateOrders tempOrders = new CreateOrders();
        // The profile is the JSON cached under USER_PROFILE. It must parse to a profile with user
        // info, because getUserPhone, getUserName and getUserInfo read it without null checks.
        UserProfileModel userProfileBase = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        phone = getUserPhone(phone, userProfileBase);
        orderDetails = getOrderDetails(orderDetails, instructions);
        tempOrders = getTempOrders(restaurantDetail, isoDatetime, orderDetails, tempOrders, isCatering);
        NameUserModel name = getUserName(userProfileBase);
        UserInfo userInfo = getUserInfo(userProfileBase, phone, name);
        tempOrders.setUserInfo(userInfo);
        // The restaurant id comes from CURRENT_RESTAURANT_ID in preferences, not from the
        // restaurantDetail argument, which here only drives date formatting.
        tempOrders.setRestaurantId(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(context));
        tempOrders = getTempOrdersPayment(isFromPaymentScreen, instructions, couponCode, tempOrders, orderDetails);
        return tempOrders;
    }

    /**
     * Builds a fresh UserInfo from the profile email plus the already-built phone and name; the
     * profile must carry user info.
     */
    public static UserInfo getUserInfo(UserProfileModel userProfileBase, PhoneNumberModel phone, NameUserModel name) {
        UserInfo userInfo = new UserInfo();
        userInfo.setEmail(userProfileBase.getUserInfo().getEmail());
        userInfo.setPhone(phone);
        userInfo.setName(name);
        return userInfo;
    }

    /**
     * Copies first and last name; the profile's user info and its name must both be non-null.
     */
    public static NameUserModel getUserName(UserProfileModel userProfileBase) {
        NameUserModel name = new NameUserModel();
        name.setFirstName(userProfileBase.getUserInfo().getName().getFirstname());
        name.setLastName(userProfileBase.getUserInfo().getName().getLastname());
        return name;
    }

    /**
     * Same as the two-argument form with isFromPaymentScreen set to true, so no item is filtered
     * out.
     */
    public static List<OrderMenuItem> getMenusOrder(OrderDetails orderDetails) {
        return getMenusOrder(orderDetails, true);
    }

    /**
     * Maps each cart item to an OrderMenuItem, keeping input order; orderDetails.getItems() must
     * be non-null.
     */
    public static List<OrderMenuItem> getMenusOrder(OrderDetails orderDetails, boolean isFromPaymentScreen) {
        List<OrderMenuItem> menusOrder = new ArrayList<>();
        for (int j = 0; j < orderDetails.getItems().size(); j++) {
            OrderItemModel anOrderItemModel = orderDetails.getItems().get(j);
            // Outside the payment screen, an item is kept only when it is available both at the
            // selected pickup time and at the selected restaurant; e.g. an item available at the
            // restaurant but not at that time is dropped.
            if (isFromPaymentScreen || (anOrderItemModel.isAvailableForSelectedPickUpTime() && anOrderItemModel.isAvailableForSelectedRestaurant())) {
                OrderMenuItem orderMenuItem = new OrderMenuItem();
                orderMenuItem.setQuantity(anOrderItemModel.getQuantity());
                orderMenuItem.setName(anOrderItemModel.getName());
                orderMenuItem.setCatalogRefId(anOrderItemModel.getCatalogRefId());
                orderMenuItem.setId(anOrderItemModel.getId());
                orderMenuItem.setImageURL(anOrderItemModel.getImageURL());
                orderMenuItem.setPrice(anOrderItemModel.getPrice());
                // Options are flattened into their string identifiers by getOptionMenu.
                orderMenuItem.setOptions(getOptionMenu(anOrderItemModel.getOptions()));
                menusOrder.add(orderMenuItem);
            }
        }
        return menusOrder;
    }

    /**
     * Returns one string per option that has a selected id or a parent sku hierarchy, preferring
     * the selected id. Options with neither are skipped, and a null list gives an empty list.
     */
    public static List<String> getOptionMenu(List<MenuOption> list) {
        List<String> optionMenu = new ArrayList<>();
        if (list != null) {
            for (int k = 0; k < list.size(); k++) {
                if (!CommonUtils.isEmptyTextOrNull(list.get(k).getSelectedId())) {
                    optionMenu.add(list.get(k).getSelectedId());
                } else if (!CommonUtils.isEmptyTextOrNull(list.get(k).getParentSkuHierarchy())) {
                    // The lookahead regex splits before each "sku" and keeps it, so the last piece
                    // is the final sku segment. E.g. "cat1sku10sku20" splits into "cat1", "sku10"
                    // and "sku20", and yields
                    // "cat1sku10sku20:<catalogRefId>:sku20:<configurablePropertyId>:". A hierarchy
                    // with no "sku" stays one piece, which is the whole string.
                    String[] splitParentSkuHierachyResult = list.get(k).getParentSkuHierarchy().split("(?=sku)");
                    optionMenu.add(list.get(k).getParentSkuHierarchy() + ":" + list.get(k).getCatalogRefId() + ":" + splitParentSkuHierachyResult[splitParentSkuHierachyResult.length - 1] + ":" +
                                   list.get(k).getConfigurablePropertyId() + ":");
                }
            }
        }

        return optionMenu;
    }

    /**
     * Sets the item's total price from the menu's price list by matching each Price sku id to the
     * item's catalogRefId. A null item is ignored, and a null or empty price list leaves the price
     * at 0.
     */
    public static void updatePriceData(MenuDetails menu, MenuItemModel orderDetailItem) {
        if (orderDetailItem != null) {
            double price = 0;

            if (menu.getPrice() != null && !menu.getPrice().isEmpty()) {
                for (Price p : menu.getPrice()) {
                    // If several prices share the sku, the last match wins. If none match, the
                    // price stays 0.
                    if (p.getSkuId() != null && p.getSkuId().equals(orderDetailItem.getCatalogRefId())) {
                        price = p.getPrice();
                    }
                }
            }
            // Only quantities above 1 scale the unit price; e.g. a unit price of 7.5 with quantity
            // 3 stores 22.5, while quantity 0 or 1 keeps the unit price unchanged.
            if (orderDetailItem.getQuantity() > 1) {
                price *= orderDetailItem.getQuantity();
            }
            orderDetailItem.setPrice((float) price);
        }
    }

    /**
     * Accepts an OrdersModel, an OrderDetails or a MenuDetails; null or any other type returns
     * false.
     */
    public static boolean hasCateringItem(Object orderModel) {
        boolean hasCateringItem = false;
        if (orderModel != null) {
            if (orderModel instanceof OrdersModel) {
                List<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel> items = null;
                CreateOrderModel orders = ((OrdersModel) orderModel).getOrders();
                if (orders != null) {
                    items = orders.getItems();
                }
                if (items != null) {
                    for (com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel item : items) {
                        // Items with a null id are skipped, and the loop stops at the first
                        // catering item found.
                        if (item.getId() != null && item.isCateringItem()) {
                            hasCateringItem = true;
                            break;
                        }
                    }
                }
            }
            if (orderModel instanceof OrderDetails) {
                List<OrderItemModel> items = ((OrderDetails) orderModel).getItems();
                if (items != null) {
                    for (OrderItemModel item : items) {
                        // Same rule as above for cart items: a null id is skipped and the first
                        // catering item ends the scan.
                        if (item.getId() != null && item.getIsCateringItem()) {
                            hasCateringItem = true;
                            break;
                        }
                    }
                }
            }
            // For a single menu, the result is the menu's own catering flag, not a scan of items.
            if (orderModel instanceof MenuDetails) {
                hasCateringItem = ((MenuDetails) orderModel).isCateringItem();
            }
        }
        return hasCateringItem;
    }

    public static void setOrderTypeByOrderResponse(Context context, OrdersModel createOrderResponse) {
        // The two-argument overloads pass a null calendar to the three-argument ones, which then
        // reach the Object overload with the model's own prep-and-cook time.
        setOrderTypeByOrderResponse(context, createOrderResponse, null);
    }

    public static void setOrderTypeByOrderResponse(Context context, OrderDetails orderDetailsResponse) {
        setOrderTypeByOrderResponse(context, orderDetailsResponse, null);
    }

    public static void setOrderTypeByOrderResponse(Context context, MenuDetails menu) {
        setOrderTypeByOrderResponse(context, menu, null);
    }

    public static void setOrderTypeByOrderResponse(Context context, OrdersModel createOrderResponse, Calendar calendarSelected) {
        // The response must be non-null, since its prep-and-cook time is read here before any type
        // check.
        setOrderTypeByOrderResponse(context, createOrderResponse, calendarSelected, createOrderResponse.getPrepAndCookTime());
    }

    public static void setOrderTypeByOrderResponse(Context context, OrderDetails orderDetailsResponse, Calendar calendarSelected) {
        setOrderTypeByOrderResponse(context, orderDetailsResponse, calendarSelected, orderDetailsResponse.getPrepAndCookTime());
    }

    public static void setOrderTypeByOrderResponse(Context context, MenuDetails menuDetails, Calendar calendarSelected) {
        // For a menu, the prep-and-cook time is looked up by the menu's own catalogRefId.
        setOrderTypeByOrderResponse(context, menuDetails, calendarSelected, menuDetails.getPrepAndCookTime(menuDetails.getCatalogRefId()));
    }

    // Switches between to-go and to-go with catering items; catering pickup orders are left unchanged
    public static void setOrderType(long currentTimeForResPrepCookTime, Calendar calendarSelected, int orderType, Context context, Object orderModelOrOrderDetailsOrMenuDetails) {
        if (orderType != OrderUtils.ORDER_TYPE_CATERING_PICKUP) {
            if (hasCateringItem(orderModelOrOrderDetailsOrMenuDetails)) {
                // Catering content always sends the to-go-with-catering tag, even when the stored
                // type already has that value.
                CommonUtils.tagOrderTypeEntryPoint(context, OrderUtils.ORDER_TYPE_TOGO_CATERING, calendarSelected, currentTimeForResPrepCookTime);
            } else {
                // With no catering items, only a stored ORDER_TYPE_TOGO_CATERING is reset to
                // ORDER_TYPE_TOGO; any other stored type, such as ORDER_TYPE_TOGO, stays as it is.
                if (orderType == OrderUtils.ORDER_TYPE_TOGO_CATERING) {
                    CommonUtils.tagOrderTypeEntryPoint(context, OrderUtils.ORDER_TYPE_TOGO, calendarSelected, currentTimeForResPrepCookTime);
                }
            }
        }
    }

    /**
     * Reads the stored order type from preferences and lets setOrderType decide whether to re-tag;
     * the calendar, which may be null, and the prep time are passed through unchanged.
     */
    public static void setOrderTypeByOrderResponse(Context context, Object orderModelOrOrderDetailsOrMenuDetails, Calendar calendarSelected, long preparationTime) {
        long currentTimeForResPrepCookTime = preparationTime;
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(context);
        setOrderType(currentTimeForResPrepCookTime, calendarSelected, orderType, context, orderModelOrOrderDetailsOrMenuDetails);
    }

    /**
     * Copies the core item fields into the given OrderMenuItem. The price is copied only when it
     * is non-null, so any existing price on the target stays. Options are reset to an empty list,
     * which addToCart then replaces with the real option strings.
     */
    private static OrderMenuItem getMenu(OrderMenuItem orderItem, OrderItemModel itemMenu) {
        orderItem.setId(itemMenu.getId());
        orderItem.setCatalogRefId(itemMenu.getCatalogRefId());
        orderItem.setQuantity(itemMenu.getQuantity());
        orderItem.setItemInstructions(itemMenu.getItemInstructions());

        if (itemMenu.getPrice() != null) {
            orderItem.setPrice(itemMenu.getPrice());
        }
        orderItem.setName(itemMenu.getName());
        orderItem.setOptions(new ArrayList<>());
        orderItem.setAddOrderName("");
        // A null or empty customize name is normalised to an empty string.
        if (!TextUtils.isEmpty(itemMenu.getCustomizeName())) {
            orderItem.setCustomizeName(itemMenu.getCustomizeName());
        } else {
            orderItem.setCustomizeName("");
        }
        orderItem.setOptions(new ArrayList<>());
        return orderItem;
    }

    /**
     * Fills the pickup date and time from the pickers and the restaurant id from
     * currentRestaurant, which must be non-null. An empty curbside flag becomes "NO" and a null or
     * empty coupon becomes an empty string, while the car and silverware fields keep their current
     * values.
     */
    public static void setCreateOrders(RestaurantDetail currentRestaurant, String timePicker, String datePicker, CreateOrders dataSend) {
        dataSend.setPickupDate(datePicker);
        dataSend.setPickupTime(timePicker);
        dataSend.setCarSideEnabled(TextUtils.isEmpty(dataSend.getCarSideEnabled()) ? "NO" : dataSend.getCarSideEnabled());
        dataSend.setCarType(dataSend.getCarType());
        dataSend.setCarColor(dataSend.getCarColor());
        dataSend.setIncludeSilverware(dataSend.getIncludeSilverware());
        dataSend.setRestaurantId(currentRestaurant.getId());
        dataSend.setCouponCode(CommonUtils.isEmptyTextOrNull(dataSend.getCouponCode()) ? "" : dataSend.getCouponCode());
    }

    /**
     * Parses the restaurant cached as JSON under CURRENT_RESTAURANT with the framework
     * CommonUtils, not the utils.ui one used elsewhere in this class.
     */
    public static RestaurantDetail getCurrentRestaurantDetails(Activity context) {
        return com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(context), RestaurantDetail.class);
    }

    public static boolean addToCart(Activity context, CreateOrders mCreateOrders, OrderItemModel mOrderItemModel, RestaurantDetail currentRestaurant) {
        // The date and time come from the stored DATE_PICK and TIME_PICK preferences and are
        // written as the pickup date and time after the item is inserted.
        String currentDate = PreferenceManager.DATE_PICK.getStringValue(context);
        String currentTime = PreferenceManager.TIME_PICK.getStringValue(context);

        OrderMenuItem orderMenu = new OrderMenuItem();
        orderMenu = getMenu(orderMenu, mOrderItemModel);
        List<String> optionMenu = getOptionMenu(mOrderItemModel.getOptions());
        orderMenu.setOptions(optionMenu);
        // isHasOptions tells CacheUtils.insertOrderMenu whether the item carries any option
        // strings.
        boolean isHasOptions = false;
        if (optionMenu.size() > 0) {
            isHasOptions = true;
        }
        mCreateOrders = CacheUtils.insertOrderMenu(mCreateOrders, orderMenu, isHasOptions, false, 0, null, -1);
        // User info is written only when CacheUtils reports that no delivery data has been entered
        // yet; once such data exists, this step is skipped.
        if (!CacheUtils.isAlreadyInputDeliveryData(context)) {
            setUserInfoToPostBody(PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(context), mCreateOrders,
                    PreferenceManager.USER_PROFILE.getStringValue(context));
        }
        setCreateOrders(currentRestaurant, currentTime, currentDate, mCreateOrders);
        // Returns true on every path that completes.
        return true;
    }

    /**
     * @param dataSend     - the order create/update post body
     * @param phone        - the {@link PhoneNumberModel} to fill with the user's phone data
     * @param userJsonData - the parsed user profile, or null when no profile is available
     */
    private static void setUserInformation(CreateOrders dataSend, PhoneNumberModel phone, UserInfo userInfo, NameUserModel name, UserProfileModel userJsonData) {
        // A parsed profile with user info supplies the name, email and first phone; a null
        // profile, or one without user info, gets the guest defaults below.
        if (userJsonData != null && userJsonData.getUserInfo() != null) {
            name.setFirstName(userJsonData.getUserInfo().getName().getFirstname());
            name.setLastName(userJsonData.getUserInfo().getName().getLastname());
            userInfo.setEmail(userJsonData.getUserInfo().getEmail());

            List<PhoneModel> listPhone = userJsonData.getUserInfo().getPhones();
            if (listPhone != null && !listPhone.isEmpty()) {
                // A NullPointerException while reading or formatting the first phone is logged and
                // swallowed, which can leave the phone model partly or wholly unset.
                try {
                    phone.setPhoneNumber(CommonUtils.formatPhoneNumber(listPhone.get(0).getPhoneNumber()));
                    if (listPhone.get(0).getType() != null && !listPhone.get(0).getType().isEmpty()) {
                        phone.setType(listPhone.get(0).getType());
                    } else {
                        phone.setType("Mobile");
                    }
                } catch (NullPointerException e) {
                    Log.e("ERROR", "a null pointer exception was thrown", e);
                }
            } else {
                phone.setPhoneNumber("(555)555-5555");
                phone.setType("Primary");
            }
        } else {
            // Fall back to guest defaults when no user profile is available
            name.setFirstName("Guest");
            name.setLastName("User");
            userInfo.setEmail("guest@user.com");
            phone.setPhoneNumber("(555)555-5555");
            phone.setType("Primary");
        }
        // Phone and name are attached in both branches, so the post body gets a UserInfo whether
        // or not a profile was found.
        userInfo.setPhone(phone);
        userInfo.setName(name);
        dataSend.setUserInfo(userInfo);
    }

    /**
     * @param isLoggedIn      - true for if user is logged in and false for guest
     * @param dataSend        - this is a {@link CreateOrders} data-object which is the post-body object for adding to cart
     * @param userCachedModel - the cached user profile JSON
     */
    private static void setUserInfoToPostBody(boolean isLoggedIn, CreateOrders dataSend, String userCachedModel) {
        PhoneNumberModel phone = new PhoneNumberModel();
        UserInfo userInfo = new UserInfo();
        NameUserModel name = new NameUserModel();
        UserProfileModel userJsonData = null;
        // The cached JSON is parsed only for a logged-in user; a guest, or a missing cache entry,
        // leads to the guest defaults in setUserInformation.
        if (isLoggedIn && userCachedModel != null) {
            userJsonData = CommonUtils.convertJsonToClass(userCachedModel, UserProfileModel.class);
        }
        setUserInformation(dataSend, phone, userInfo, name, userJsonData);
    }

    /**
     * Sets the calendar to the date when one is given; with a null date, the calendar keeps the
     * time it already had.
     */
    private static Calendar getCalendar(Calendar c, Date date, RestaurantDetail restaurantDetail) {
        if (date != null) {
            c.setTime(date);
        }
        return c;
    }

    /**
     * An explicit dateTimeSet takes priority. Otherwise the stored date pick and time pick are
     * joined with a space and parsed as "MM/dd/yyyy hh:mm a" in the US locale.
     */
    private static Date getDate(Context mContext, Date date, Date dateTimeSet, RestaurantDetail restaurantDetail) {
        if (dateTimeSet != null) {
            date = dateTimeSet;
        } else {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US);
                // When the restaurant's time zone is known, parsing in it makes the picked
                // wall-clock time refer to the restaurant's local time rather than the device's.
                if (restaurantDetail != null && restaurantDetail.getTimeZoneInUTC() != null) {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(restaurantDetail.getTimeZoneInUTC()));
                }
                date = simpleDateFormat.parse(PreferenceManager.DATE_PICK.getStringValue(mContext) + " " + PreferenceManager.TIME_PICK.getStringValue(mContext));
            } catch (ParseException e) {
                Log.e(TAG, "Error: ", e);
            }
        }
        return date;
    }

    /**
     * Builds a calendar in the restaurant's time zone and sets it to the explicit or stored pickup
     * date-time. If neither yields a date, the calendar keeps its initial time from
     * DateUtils.instanceCalendarByTimeZone.
     */
    public static Calendar getCalenderFromDateTime(Context mContext, Date dateTimeSet) {
        String restaurantInJsonFmt = PreferenceManager.CURRENT_RESTAURANT.getStringValue(mContext);
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(mContext, restaurantInJsonFmt);
        Date date = getDate(mContext, null, dateTimeSet, restaurantDetail);
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        calendar = getCalendar(calendar, date, restaurantDetail);
        return calendar;
    }

    /**
     * Resolves the restaurant through CommonUtils.getHierarchicalRestaurant, instead of the
     * CURRENT_RESTAURANT preference used by getCurrentRestaurantDetails.
     */
    public static RestaurantDetail getRestaurantDetail(Context mContext) {
        String restaurant = CommonUtils.getHierarchicalRestaurant(mContext);
        return CommonUtils.convertJsonToRestaurantDetail(mContext, restaurant);
    }

    /**
     * Marks each order item whose catalogRefId equals any listed id, ignoring case, as greyed out;
     * the model and its orders object must be non-null. items.set stores the same object back, so
     * the change is made in place.
     */
    private static OrdersModel getOrdersModelIsGreyOut(OrdersModel ordersObject, ArrayList<String> listCatalogRefIds) {
        List<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel> items = ordersObject.getOrders().getItems();
        for (int i = 0; i < items.size(); i++) {
            com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel itemMenu = items.get(i);
            for (int j = 0; j < listCatalogRefIds.size(); j++) {
                if (listCatalogRefIds.get(j).equalsIgnoreCase(itemMenu.getCatalogRefId())) {
                    itemMenu.setGreyOut(true);
                    items.set(i, itemMenu);
                }
            }
        }
        ordersObject.getOrders().setItems(items);
        return ordersObject;
    }

    public static void setIsGreyOut(ArrayList<String> listCatalogRefIds, Context mContext) {
        // Read-modify-write on the cached order detail: the cache is loaded, matching items are
        // flagged, and the same model is stored back.
        CacheUtils.setOrderDetailCache(mContext, getOrdersModelIsGreyOut(CacheUtils.getOrderDetailCache(mContext), listCatalogRefIds));
    }

    /**
     * A direct catalogRefId match sets the time-based grey-out flag, while a match on one of the
     * item's options sets the plain grey-out flag instead. E.g. the ids {"sku1"} flag an item
     * "sku1" by time, and mark an item "sku9" that has an option "sku1" as greyed out.
     */
    private static OrdersModel getOrdersModelIsGreyOutByTime(OrdersModel ordersObject, ArrayList<String> listCatalogRefIds) {
        List<com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel> items = ordersObject.getOrders().getItems();
        for (int i = 0; i < items.size(); i++) {
            com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel itemMenu = items.get(i);
            for (int j = 0; j < listCatalogRefIds.size(); j++) {
                if (listCatalogRefIds.get(j).equalsIgnoreCase(itemMenu.getCatalogRefId())) {
                    itemMenu.setGreyOutByTime(true);
                    items.set(i, itemMenu);
                } else {
                    if (itemMenu.getOptions() != null && !itemMenu.getOptions().isEmpty()) {
                        for (int k = 0; k < itemMenu.getOptions().size(); k++) {
                            // Options are cast to MenuOption, so the option list must hold only
                            // MenuOption instances.
                            if (listCatalogRefIds.get(j).equalsIgnoreCase(((MenuOption) itemMenu.getOptions().get(k)).getCatalogRefId())) {
                                itemMenu.setGreyOut(true);
                                items.set(i, itemMenu);
                            }
                        }
                    }
                }
            }
        }
        ordersObject.getOrders().setItems(items);
        return ordersObject;
    }

    public static void setIsGreyOutByTime(ArrayList<String> listCatalogRefIds, Context mContext) {
        // Same cache round trip as setIsGreyOut, but with the time-aware marking.
        CacheUtils.setOrderDetailCache(mContext, getOrdersModelIsGreyOutByTime(CacheUtils.getOrderDetailCache(mContext), listCatalogRefIds));
    }

    /**
     * Adds to selectedMoreSubOptions each option of the copied list whose key is in optionIds. The
     * key joins the option id, the parent list's option id and the selected id up to its first
     * colon, mirroring the keys built in getSelectedOptions; e.g. option "o1", list "p2" and
     * selected id "h3:x" give "o1 p2 h3".
     */
    public static List<MoreOptionsMenu> getMoreSubOptions(List<MoreOptionsMenu> selectedMoreSubOptions, OptionsMenuList selectedMoreOptionsList, OptionsMenuList moreOption,
                                                          LinkedHashSet<String> optionIds) {
        for (MoreOptionsMenu temp : selectedMoreOptionsList.getOptions()) {
            // selectedId must be non-null and contain a colon; otherwise substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            String optionId = temp.getOptionId() + " " + moreOption.getOptionId() + " " + temp.getSelectedId().substring(0, temp.getSelectedId().indexOf(":"));
            if (optionIds.contains(optionId)) {
                selectedMoreSubOptions.add(temp);
            }
        }
        return selectedMoreSubOptions;
    }

    /**
     * For each nested list of the sub-option, a clone is filtered down to its selected options and
     * kept only when at least one remains, so lists with no selection are dropped from the result.
     */
    public static List<OptionsMenuList> getMoreOptionMenus(MoreOptionsMenu moreSubOptions,
                                                           LinkedHashSet<String> optionIds, List<OptionsMenuList> subMoreOptoins) {
        for (OptionsMenuList moreOption : moreSubOptions.getMoreOptions()) {
            OptionsMenuList selectedMoreOptionsList = CommonUtils.cloneObject(moreOption, OptionsMenuList.class);
            List<MoreOptionsMenu> selectedMoreSubOptions = new ArrayList<>();
            selectedMoreSubOptions =
                    OrderUtils.getMoreSubOptions(selectedMoreSubOptions, selectedMoreOptionsList, moreOption, optionIds);
            if (!selectedMoreSubOptions.isEmpty()) {
                selectedMoreOptionsList.setOptions(selectedMoreSubOptions);
                subMoreOptoins.add(selectedMoreOptionsList);
            }
        }
        return subMoreOptoins;
    }

    /**
     * A sub-option with nested lists is cloned, and the clone's nested lists are replaced by the
     * filtered ones from getMoreOptionMenus; a sub-option without nested lists is added as is,
     * without a copy.
     */
    public static List<MoreOptionsMenu> getSubOptions(List<MoreOptionsMenu> moreSubOptions, MoreOptionsMenu subOption,
                                                      LinkedHashSet<String> optionIds) {
        if (subOption.getMoreOptions() != null && !subOption.getMoreOptions().isEmpty()) {
            MoreOptionsMenu temp = CommonUtils.cloneObject(subOption, MoreOptionsMenu.class);
            List<OptionsMenuList> subMoreOptoins = new ArrayList<>();
            subMoreOptoins = OrderUtils.getMoreOptionMenus(subOption, optionIds, subMoreOptoins);

            temp.setMoreOptions(subMoreOptoins);

            moreSubOptions.add(temp);
        } else {
            moreSubOptions.add(subOption);
        }
        return moreSubOptions;
    }

    /**
     * When a nested option was checked, a JSON copy of the sub-option that carries the filtered
     * nested lists is added. Otherwise the copy is added only if the sub-option's own key is
     * selected; with neither, the list is returned unchanged.
     */
    public static List<MoreOptionsMenu> getSelectedMoreOption(LinkedHashSet<String> optionIds, List<MoreOptionsMenu> selectedMoreOption,
                                                              boolean isCheckedSubMoreOption, Context mContext, List<OptionsMenuList> subMoreOptoins,
                                                              MoreOptionsMenu subOption, OptionsMenuList moreOption,
                                                              String subOptionsString) {
        MoreOptionsMenu newSubOption = new MoreOptionsMenu();
        if (isCheckedSubMoreOption) {
            newSubOption = CommonUtils.convertJsonToClass(mContext, subOptionsString, MoreOptionsMenu.class);
            if (newSubOption != null) {
                newSubOption.setMoreOptions(subMoreOptoins);
            }
            selectedMoreOption.add(newSubOption);
        } else {
            String optionId = subOption.getOptionId() + " " + moreOption.getOptionId() + " " + subOption.getSelectedId().substring(0, subOption.getSelectedId().indexOf(":"));
            if (optionIds.contains(optionId)) {
                newSubOption = CommonUtils.convertJsonToClass(mContext, subOptionsString, MoreOptionsMenu.class);
                if (newSubOption != null) {
                    newSubOption.setMoreOptions(subMoreOptoins);
                }
                selectedMoreOption.add(newSubOption);
            }
        }
        return selectedMoreOption;
    }

    /**
     * Round-trips moreOption through JSON to get a separate object, then replaces its options with
     * the accumulated selection; returns null when the conversion yields null.
     */
    public static OptionsMenuList getSelectedOptionList(List<MoreOptionsMenu> selectedMoreOption, OptionsMenuList selectedOptionsList,
                                                        Context mContext, OptionsMenuList moreOption) {
        String moreOptionsString = CommonUtils.convertClassToJson(moreOption);
        selectedOptionsList = CommonUtils.convertJsonToClass(mContext, moreOptionsString, OptionsMenuList.class);
        if (selectedOptionsList != null) {
            selectedOptionsList.setOptions(selectedMoreOption);
        }
        return selectedOptionsList;
    }

    /**
     * For each top-level list in fullMoreOptoins that has options, returns a copy holding only the
     * selected sub-options, with nested lists pruned the same way. Null or empty options give an
     * empty result.
     */
    public static List<OptionsMenuList> getSelectedOptions(Context mContext, List<MenuOption> options,
                                                           List<OptionsMenuList> fullMoreOptoins) {
        List<OptionsMenuList> selectedMoreOptoins = new ArrayList<>();
        if (options != null && options.size() > 0) {
            // Keys are "catalogRefId configurablePropertyId parentSkuHierarchy"; the set drops
            // duplicates and keeps insertion order.
            LinkedHashSet optionIds = new LinkedHashSet<>();
            for (int i = 0; i < options.size(); i++) {
                optionIds.add(options.get(i).getCatalogRefId() + " " + options.get(i).getConfigurablePropertyId() + " " + options.get(i).getParentSkuHierarchy());
            }
            List<MoreOptionsMenu> selectedMoreOption = new ArrayList<>();
            for (OptionsMenuList option : fullMoreOptoins) {
                OptionsMenuList selectedOptionsList = new OptionsMenuList();

                if (option.getOptions() != null && !option.getOptions().isEmpty()) {
                    selectedMoreOption = new ArrayList<>();
                    for (MoreOptionsMenu subOption : option.getOptions()) {
                        String subOptionsString;
                        // For a sub-option with nested lists, each nested list is copied and its
                        // options are filtered; isCheckedSubMoreOption records whether any nested
                        // option at all was selected.
                        if (subOption.getMoreOptions() != null && !subOption.getMoreOptions().isEmpty()) {
                            boolean isCheckedSubMoreOption = false;
                            List<OptionsMenuList> subMoreOptoins = new ArrayList<>();
                            for (OptionsMenuList moreOption1 : subOption.getMoreOptions()) {
                                OptionsMenuList moreOption2 = CommonUtils.convertJsonToClass(mContext, CommonUtils.convertClassToJson(moreOption1), OptionsMenuList.class);
                                List<MoreOptionsMenu> selectedMoreSubOptions = new ArrayList<>();
                                for (MoreOptionsMenu temp : moreOption1.getOptions()) {
                                    String optionId = temp.getOptionId() + " " + moreOption1.getOptionId() + " " + temp.getSelectedId().substring(0, temp.getSelectedId().indexOf(":"));
                                    if (optionIds.contains(optionId)) {
                                        // A selected nested option that itself has nested lists is
                                        // cloned, with those lists pruned by getSubOptions.
                                        selectedMoreSubOptions =
                                                OrderUtils.getSubOptions(selectedMoreSubOptions, temp, optionIds);
                                        isCheckedSubMoreOption = true;
                                    }
                                }
                                if (moreOption2 != null) {
                                    moreOption2.setOptions(selectedMoreSubOptions);
                                }
                                subMoreOptoins.add(moreOption2);
                            }
                            subOptionsString = CommonUtils.convertClassToJson(subOption);
                            selectedMoreOption =
                                    OrderUtils.getSelectedMoreOption(optionIds, selectedMoreOption, isCheckedSubMoreOption, mContext, subMoreOptoins, subOption, option, subOptionsString);
                        } else {
                            String optionId = subOption.getOptionId() + " " + option.getOptionId() + " " + subOption.getSelectedId().substring(0, subOption.getSelectedId().indexOf(":"));
                            if (optionIds.contains(optionId)) {
                                selectedMoreOption.add(subOption);
                            }
                        }
                        // The copy is rebuilt after every sub-option, so the one kept is the last,
                        // holding this list's full selection. A list with options but no selection
                        // still contributes a copy with an empty option list.
                        selectedOptionsList =
                                OrderUtils.getSelectedOptionList(selectedMoreOption, selectedOptionsList, mContext, option);
                    }
                    selectedMoreOptoins.add(selectedOptionsList);
                }
            }
        }
        return selectedMoreOptoins;

    }

    /**
     * Options of type "no", in any case, add their calories only when not selected; all other
     * types add them only when selected. E.g. starting from 100, an unselected "no" option of 40
     * gives 140, and a selected one leaves 100.
     */
    public static int getCaloriesFromSubOption(MoreOptionsMenu subOption, boolean isCheckedSubMoreOption, int calories) {
        if ("no".equalsIgnoreCase(subOption.getOptionType())) {
            if (!isCheckedSubMoreOption) {
                calories = calories + CommonUtils.getCaloriesFromString(subOption.getCalories());
            }
        } else {
            if (isCheckedSubMoreOption) {
                calories = calories + CommonUtils.getCaloriesFromString(subOption.getCalories());
            }
        }
        return calories;
    }

    /**
     * Adds the checked option to the selection and sets the flag. An unchecked option leaves both
     * as they were, so once the flag is true it stays true.
     */
    public static boolean getSubOptionAvailable(boolean isCheckedSubMoreOption, MoreOptionsMenu subOption, List<MoreOptionsMenu> selectedMoreSubOptions,
                                                boolean isSubOptionAvailable) {
        if (isCheckedSubMoreOption) {
            selectedMoreSubOptions.add(subOption);
            isSubOptionAvailable = true;
        }
        return isSubOptionAvailable;
    }

    /**
     * When the flag is set, appends a JSON copy of the sub-option whose nested lists are replaced
     * by mSubMoreOptoins; otherwise the list is returned unchanged.
     */
    public static List<MoreOptionsMenu> getSelectedMoreOptions(List<MoreOptionsMenu> selectedMoreOption,
                                                               boolean isSubOptionAvailable, Context mContext, List<OptionsMenuList> mSubMoreOptoins,
                                                               String subOptionsString) {
        MoreOptionsMenu newSubOption = new MoreOptionsMenu();
        if (isSubOptionAvailable) {
            newSubOption = CommonUtils.convertJsonToClass(mContext, subOptionsString, MoreOptionsMenu.class);
            if (newSubOption != null) {
                newSubOption.setMoreOptions(mSubMoreOptoins);
            }
            selectedMoreOption.add(newSubOption);
        }
        return selectedMoreOption;
    }

    /**
     * With a selection, a JSON copy of moreOption holds the selected options; without one, the
     * supplied empty OptionsMenuList gets the empty selection. Either way, each call appends one
     * entry, unless the copy comes back null.
     */
    public static List<OptionsMenuList> getOptionMenus(OptionsMenuList moreOption, List<MoreOptionsMenu> selectedMoreSubOptions,
                                                       List<OptionsMenuList> mSubMoreOptoins, Context mContext, boolean isSubOptionAvailable,
                                                       OptionsMenuList selectedMoreOptionsList) {
        String selectedMoreOptionsListString;
        if (isSubOptionAvailable) {
            selectedMoreOptionsListString = CommonUtils.convertClassToJson(moreOption);
            selectedMoreOptionsList =
                    CommonUtils.convertJsonToClass(mContext, selectedMoreOptionsListString, OptionsMenuList.class);
            if (selectedMoreOptionsList != null) {
                selectedMoreOptionsList.setOptions(selectedMoreSubOptions);
                mSubMoreOptoins.add(selectedMoreOptionsList);
            }
        } else {
            selectedMoreOptionsList.setOptions(selectedMoreSubOptions);
            mSubMoreOptoins.add(selectedMoreOptionsList);
        }
        return mSubMoreOptoins;
    }

    /**
     * Adds the sub-option to selectedMoreSubOptions when its key is selected. The calorie sum here
     * only changes this method's own int copy, so the caller detects the add by the list size and
     * adds the calories itself.
     */
    public static void setCaloriesFromMoreOption(int calories, List<MoreOptionsMenu> selectedMoreSubOptions,
                                                 OptionsMenuList moreOption, MoreOptionsMenu subOption, LinkedHashSet<String> optionIds) {
        String optionId;
        optionId = subOption.getOptionId() + " " + moreOption.getOptionId() + " " + subOption.getSelectedId().substring(0, subOption.getSelectedId().indexOf(":"));
        if (optionIds.contains(optionId)) {
            selectedMoreSubOptions.add(subOption);
            calories = calories + CommonUtils.getCaloriesFromString(subOption.getCalories());
        }

    }

    /**
     * Sums calories over the option tree. Each selected top-level sub-option adds its own
     * calories, and every sub-option with nested lists, selected or not, adds its nested options
     * by the rule in getCaloriesFromSubOption. E.g. a selected sub-option of 200, with a selected
     * regular nested option of 30 and an unselected "no" nested option of 50, totals 280. Null or
     * empty options return 0.
     */
    public static int getCaloriesFromSelectedOptions(Context mContext, List<MenuOption> options,
                                                     List<OptionsMenuList> fullMoreOptions) {
        int calories = 0;
        List<OptionsMenuList> mSubMoreOptoins;
        if (options != null && options.size() > 0) {
            LinkedHashSet optionIds = new LinkedHashSet<>();

            for (int i = 0; i < options.size(); i++) {
                optionIds.add(options.get(i).getCatalogRefId() + " " + options.get(i).getConfigurablePropertyId() + " " + options.get(i).getParentSkuHierarchy());
            }
            String optionId;
            List selectedMoreOption;
            for (OptionsMenuList option : fullMoreOptions) {
                OptionsMenuList selectedMoreOptionsList = new OptionsMenuList();
                selectedMoreOption = new ArrayList<>();
                // Each top-level list must have a non-null options list, as it is iterated without
                // a check.
                for (MoreOptionsMenu subOption : option.getOptions()) {
                    // Comparing the selection size before and after the call shows whether this
                    // sub-option's key matched.
                    int selectedCountBefore = selectedMoreOption.size();
                    setCaloriesFromMoreOption(calories, selectedMoreOption, option, subOption, optionIds);
                    if (selectedMoreOption.size() > selectedCountBefore) {
                        calories = calories + CommonUtils.getCaloriesFromString(subOption.getCalories());
                    }

                    if (subOption.getMoreOptions() != null && !subOption.getMoreOptions().isEmpty()) {
                        boolean hasMoreOptions = false;
                        mSubMoreOptoins = new ArrayList<>();
                        for (OptionsMenuList moreOption1 : subOption.getMoreOptions()) {
                            OptionsMenuList emptyMoreOptionsList = new OptionsMenuList();
                            List<MoreOptionsMenu> selectedMoreSubOptions = new ArrayList<>();
                            boolean isSubOptionAvailable = false;
                            boolean isCheckedSubMoreOption;
                            for (MoreOptionsMenu myOption : moreOption1.getOptions()) {
                                isCheckedSubMoreOption = false;
                                // Same key rule as in getMoreSubOptions: option id, nested list id
                                // and the selected id before its first colon.
                                optionId = myOption.getOptionId() + " " + moreOption1.getOptionId() + " " + myOption.getSelectedId().substring(0, myOption.getSelectedId().indexOf(":"));
                                if (optionIds.contains(optionId)) {
                                    isCheckedSubMoreOption = true;
                                }
                                calories = OrderUtils.getCaloriesFromSubOption(myOption, isCheckedSubMoreOption, calories);
                                isSubOptionAvailable = OrderUtils.getSubOptionAvailable(isCheckedSubMoreOption, myOption, selectedMoreSubOptions, isSubOptionAvailable);
                            }
                            mSubMoreOptoins = OrderUtils.getOptionMenus(moreOption1, selectedMoreSubOptions,
                                    mSubMoreOptoins, mContext, isSubOptionAvailable, emptyMoreOptionsList);
                            hasMoreOptions = true;
                        }
                        String subOptionsString = CommonUtils.convertClassToJson(subOption);
                        selectedMoreOption =
                                OrderUtils.getSelectedMoreOptions(selectedMoreOption, hasMoreOptions, mContext, mSubMoreOptoins, subOptionsString);
                    }
                    selectedMoreOptionsList = CommonUtils.convertJsonToClass(mContext, CommonUtils.convertClassToJson(option), OptionsMenuList.class);
                    if (selectedMoreOptionsList != null) {
                        selectedMoreOptionsList.setOptions(selectedMoreOption);
                    }
                }
            }
        }
        return calories;
    }

}
