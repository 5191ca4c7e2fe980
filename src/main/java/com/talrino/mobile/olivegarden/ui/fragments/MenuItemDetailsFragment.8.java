package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Item details screen that turns the current option choices into a cart line. It also keeps a
 * running price for the selected options, which is added to the base price.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        OnPairingAndRecommendationListener {

    // Raw complex option hierarchy, used to restore the order of the selected options.
    List<ComplexOptionsList> rawComplexOptions;

    /**
     * First-level options of the item. Mandatory ones must come before optional ones, because the
     * validation in createOrder stops at the first optional entry.
     */
    private List<OptionsMenuList> availableOptions = new ArrayList<>();

    private MenuDetails mMenuDetails;
    private String mRestaurantId;
    /**
     * Number of units ordered. For complex items this becomes the number of one-unit cart rows,
     * not the quantity on a single row.
     */
    private int orderQtyTotal = 1;
    private List<MenuOption> menuOptionList;
    private int editQuantity = 1;
    private String updatedPickupDate;
    private int portionType = 3;
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<OptionsMenuList>();
    private double mItemPrice = 0.00;
    private double mItemPriceOff = 0.00;
    private boolean isComplex = false;
    private boolean isFromShoppingCart = false;
    /**
     * Cart index of the line being edited. It is passed to mlist.set when isFromShoppingCart is
     * true, so it must then be a valid index.
     */
    private int menuPosition = -1;
    private List<OptionsMenuList> options = new ArrayList<OptionsMenuList>();
    private boolean isAlcohol = false;
    private boolean isFoodItem = false;
    private String currentSelectedSku;
    private List<MenuOption> menuOptions = new ArrayList<MenuOption>();
    private RestaurantDetail restaurantDetail;
    private CreateOrders tempOrders;
    private EditText editTextLabelItem;

    /**
     * Confirms a new pickup time before the item is added. Outside touches do not dismiss it, so
     * the user must choose OK, cancel or back.
     */
    private void showChangePickupTimePopup(String message,final Calendar calendar) {

        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getResources().getString(R.string.change_pickup_time_title));
        customDialog.setMessage(message);
        customDialog.setPositiveButtonText(R.string.button_text_ok);
        customDialog.setNegativeButtonText(R.string.cancel_text_caps);
        customDialog.shouldOutsideTouchDismiss(false);

        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {

            @Override
            public void onPositiveButtonClicked() {

                CommonUtils.updatePickupTime(getActivity(), calendar, getItemPreparationTime());
                // The date and time must be stored before createOrder, because createOrder reads
                // both back from preferences.
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendar, restaurantDetail));
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendar, restaurantDetail));
                createOrder();
            }

            @Override
            public void onBackPressed(boolean param) {
                // Leaving the dialog discards the proposed date, and no order is created.
                updatedPickupDate = null;
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                updatedPickupDate = null;
                customDialog.dismiss();
            }
        });
        customDialog.show(getFragmentManager(), "");

    }

    private void createOrder() {

        Activity activity = getActivity();
        // The fragment may be detached when the dialog callback fires. In that case nothing can be
        // read from preferences or the cache.
        if (activity == null) {
            return;
        }

        if (mMenuDetails == null) {
            return;
        }

        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(activity);
        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(activity);
        OrderMenuItem menuItem = new OrderMenuItem();
        // This is read before getComplexOptionList at 125 adds this call's option prices to
        // mItemPrice. It therefore reflects only earlier additions, or the catalog price when one
        // matches.
        double selectedPrice = getSelectedPrice();

        menuItem.setId(mMenuDetails.getId());
        menuItem.setCatalogRefId(mMenuDetails.getCatalogRefId());
        menuItem.setQuantity(orderQtyTotal);
        menuItem.setPrice(selectedPrice);
        menuItem.setName(mMenuDetails.getName());
        menuItem.setOptions(new ArrayList<>());
        menuItem.setAddOrderName("");
        menuItem.setCustomizeName(editTextLabelItem.getText().toString());

        menuItem.setOptions(
                getComplexOptionList(selectedComplexOption));

        // Special instructions added
        menuItem.setItemInstructions(getMTxtSpecialInstruction());

        // Validate that every mandatory option has a selection
        if (availableOptions != null && !availableOptions.isEmpty()) {

            List<String> mandatoryOptionIds = new ArrayList<String>();
            for (int i = 0; i < availableOptions.size(); i++) {

                // Only a leading run of mandatory options is checked. A mandatory option listed
                // after an optional one is never registered.
                if (!availableOptions.get(i).isMandatory()) // End for loop if
                    // Optional Options
                    // has come
                    break;

                // Register default mandatory option
                mandatoryOptionIds.add(availableOptions.get(i).getOptionId());

                OptionsMenuList openOptionMenuItem = availableOptions.get(i);
                // For each mandatory option that was selected and has sub-options, register the
                // mandatory third-level options under the chosen second-level entries.
                for (int j = 0; j < selectedComplexOption.size(); j++) {

                    OptionsMenuList selectedMenuItem = selectedComplexOption
                            .get(j);

                    // if there is no option list present inside option -
                    // possible it doesn't have inner option items
                    if (selectedMenuItem.getOptions() == null
                            || selectedMenuItem.getOptions().isEmpty())
                        continue;

                    // Collect mandatory sub-options of the selected first-level option
                    if (availableOptions.get(i).getOptionId()
                            .equalsIgnoreCase(selectedMenuItem.getOptionId())) {

                        for (int optionMenuIndex = 0; optionMenuIndex < selectedMenuItem
                                .getOptions().size(); optionMenuIndex++) {

                            String selectedOptionMenuId = selectedMenuItem
                                    .getOptions().get(optionMenuIndex)
                                    .getOptionId();

                            // if there's no children options
                            if (openOptionMenuItem.getOptions() == null
                                    || openOptionMenuItem.getOptions()
                                    .isEmpty())
                                break;

                            // Handling for mandatory options on the second level
                            for (int optMenuIndex = 0; optMenuIndex < openOptionMenuItem
                                    .getOptions().size(); optMenuIndex++) {

                                MoreOptionsMenu optionsMenuItem = openOptionMenuItem
                                        .getOptions().get(optMenuIndex);

                                String openRefOptionid = optionsMenuItem
                                        .getOptionId();

                                if (openRefOptionid
                                        .equalsIgnoreCase(selectedOptionMenuId)) {

                                    for (int k = 0; k < optionsMenuItem
                                            .getMoreOptions().size(); k++) {

                                        if (optionsMenuItem.getMoreOptions()
                                                .get(k).isMandatory()) {
                                            mandatoryOptionIds.add(optionsMenuItem
                                                    .getMoreOptions()
                                                    .get(k)
                                                    .getOptionId());
                                        }
                                    }
                                }
                            }

                        }
                    }

                }

            }

            // A selected first-level option counts as answered only when it carries sub-options.
            // Nested entries are likewise answered only when they carry options.
            for (OptionsMenuList list : selectedComplexOption) {

                if (list.getOptions().isEmpty())
                    continue;

                // remove(Object) drops one occurrence, matched case-sensitively.
                mandatoryOptionIds.remove(list.getOptionId());

                if (list.getOptions() == null || list.getOptions().isEmpty())
                    continue;

                List<MoreOptionsMenu> optionsList = list.getOptions();

                for (int i = 0; i < optionsList.size(); i++) {

                    if (optionsList.get(i).getMoreOptions() == null
                            || optionsList.get(i).getMoreOptions().isEmpty()) {
                        continue;
                    }

                    List<OptionsMenuList> subList = optionsList.get(i)
                            .getMoreOptions();
                    if (subList == null || subList.isEmpty())
                        continue;

                    for (int j = 0; j < subList.size(); j++) {

                        if (subList.get(j).getOptions() == null
                                || subList.get(j).getOptions().isEmpty())
                            continue;
                        mandatoryOptionIds.remove(subList.get(j).getOptionId());
                    }
                }
            }

            // First level - all
            for (OptionsMenuList openOptionMenuItem : availableOptions) {

                // Only the first outstanding mandatory id is matched to a name. If nothing at all
                // was selected, the alert names the first available option. Either way the method
                // returns before the cart is touched.
                if ((!mandatoryOptionIds.isEmpty() &&
                        openOptionMenuItem.getOptionId().equalsIgnoreCase(mandatoryOptionIds.get(0))) ||
                        (menuItem.getOptions().isEmpty() && !mandatoryOptionIds.isEmpty())) {

                    showAlert(null, getResources().getString(R.string.you_forget_to_make_selection_choice) + " " +
                            openOptionMenuItem.getOptionName(), null);
                    return;
                }

                if (openOptionMenuItem.getOptions() == null
                        || openOptionMenuItem.getOptions().isEmpty())
                    continue;

                List<MoreOptionsMenu> optionsList = openOptionMenuItem
                        .getOptions();

                for (int i = 0; i < optionsList.size(); i++) {

                    if (optionsList.get(i).getMoreOptions() == null
                            || optionsList.get(i).getMoreOptions().isEmpty()) {
                        continue;
                    }

                    List<OptionsMenuList> subList = optionsList.get(i)
                            .getMoreOptions();
                    if (subList == null || subList.isEmpty())
                        continue;

                    for (int j = 0; j < subList.size(); j++) {
                        // Same check one level down, so a missing third-level choice is reported
                        // by its own option name.
                        if ((!mandatoryOptionIds.isEmpty() && subList
                                .get(j).getOptionId()
                                .equalsIgnoreCase(mandatoryOptionIds.get(0)))
                                || (menuItem.getOptions().isEmpty() && !mandatoryOptionIds
                                .isEmpty())) {

                            showAlert(null, getResources()
                                    .getString(
                                            R.string.you_forget_to_make_selection_choice)
                                    + " "
                                    + subList.get(j).getOptionName(), null);
                            return;
                        }
                    }

                }

            }

        }

        // getComplexOptionList runs a second time below. Every call adds the selected option
        // prices to mItemPrice again.
        tempOrders = CacheUtils.getOrderCache(activity);

        // handle order menu for complex
        List<String> complexList = getComplexOptionList(sortRevertOptionListMandatoryPriority(
                OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions)));

        // The option ids passed here follow the order of rawComplexOptions, not the order in which
        // the user picked them.
        tempOrders = CacheUtils.insertOrderMenu(tempOrders, menuItem,
                isComplex, isFromShoppingCart, editQuantity, complexList,
                menuPosition);

        // init user information
        if (!CacheUtils.isAlreadyInputDeliveryData(activity)) {
            // User details are filled into the order only when delivery data has not been entered
            // before.
            tempOrders = setUserInfoToPostBody(tempOrders, true);
        }

        tempOrders.setPickupDate(pickupDate);
        tempOrders.setPickupTime(pickupTime);

        // Every add from this screen resets the car-side choice, car details and silverware on the
        // cached order.
        tempOrders.setCarSideEnabled("NO");
        tempOrders.setCarType("");
        tempOrders.setCarColor("");
        tempOrders.setIncludeSilverware(false);
        tempOrders.setRestaurantId(mRestaurantId);
        // An empty or null coupon code is stored as "". A present code is kept.
        tempOrders.setCouponCode(!CommonUtils.isEmptyTextOrNull(tempOrders.getCouponCode())
                ? tempOrders.getCouponCode() : "");

        createOrderOffline(menuPosition, isFromShoppingCart, false);
    }

    private List<OptionsMenuList> sortRevertOptionListMandatoryPriority(List<OptionsMenuList> selectedList) {
        List<OptionsMenuList> sortedList = new ArrayList<>();

        // The result is in rawComplexOptions order. Selected options absent from that hierarchy
        // are dropped, and an id listed twice there is added twice. rawComplexOptions must be
        // non-null.
        for (ComplexOptionsList complexOption : rawComplexOptions) {
            for (OptionsMenuList optionsMenuList : complexOption.getOptions()) {
                OptionsMenuList optionsMenu = getOptionMenuById(selectedList, optionsMenuList.getOptionId());
                if (optionsMenu != null) sortedList.add(optionsMenu);
            }
        }
        return sortedList;
    }

    private OptionsMenuList getOptionMenuById(List<OptionsMenuList> list, String optionId) {
        for (OptionsMenuList optionsMenuList : list) {
            // The comparison is case-insensitive and the first match wins. optionId must be
            // non-null.
            if (optionId.equalsIgnoreCase(optionsMenuList.getOptionId())) {
                return optionsMenuList;
            }
        }
        return null;
    }

    private List<String> getComplexOptionList(
            List<OptionsMenuList> selectedComplexOption) {

        List<String> optionlist = new ArrayList<String>();

        if (selectedComplexOption == null || selectedComplexOption.isEmpty())
            return optionlist;

        for (OptionsMenuList list : selectedComplexOption) {
            if (list.getSelectedId() != null) {
                optionlist.add(list.getSelectedId());
                // mItemPrice only grows here and is never reset in this class. getSelectedPrice
                // returns it only when no catalog price matches.
                mItemPrice = mItemPrice + list.getPrice();

            }

            optionlist.addAll(getNestedComplexData(list.getOptions()));

        }

        return optionlist;
    }

    private List<String> getNestedComplexData(List<MoreOptionsMenu> options) {

        List<String> optionlist = new ArrayList<String>();

        for (MoreOptionsMenu more : options) {

            if (more.getSelectedId() != null) {
                optionlist.add(more.getSelectedId());
                mItemPrice = mItemPrice + more.getPrice();
            }

            optionlist.addAll(getNestedSubComplexData(more, more.getMoreOptions(),
                    CommonUtils.getCaloriesFromString(more.getCalories())));

        }

        return optionlist;

    }

    /**
     * Nested complex items for add item
     */
    private List<String> getNestedSubComplexData(MoreOptionsMenu morePrent, List<OptionsMenuList> options,
                                                 int calories) {

        List<String> optionlist = new ArrayList<String>();

        for (OptionsMenuList more : options) {

            if (more.getSelectedId() != null) {
                optionlist.add(more.getSelectedId());
                mItemPrice = mItemPrice + more.getPrice();
            }

            for (MoreOptionsMenu s : more.getOptions()) {

                if (s.getSelectedId() != null) {
                    optionlist.add(s.getSelectedId());
                    mItemPrice = mItemPrice + s.getPrice();

                    if (s.getMoreOptions() != null && !s.getMoreOptions().isEmpty())
                        optionlist.addAll(getNestedSubComplexData(s, s.getMoreOptions(),
                                CommonUtils.getCaloriesFromString(s.getCalories())));


                }

            }

        }

        return optionlist;
    }

    //////create order offline start /////////////

    private void getComplexOptionListOff(List<OptionsMenuList> selectedComplexOption) {

        if (selectedComplexOption == null || selectedComplexOption.isEmpty())
            return;

        for (OptionsMenuList list : selectedComplexOption) {
            if (list.getSelectedId() != null) {

                mItemPriceOff = mItemPriceOff + list.getPrice();
                MenuOption menuOption = new MenuOption();

                menuOption.setName(list.getOptionName());
                menuOption.setDescription(list.getDescription());
                menuOption.setCatalogRefId(list.getOptionId());
                menuOption.setConfigurablePropertyId(list.getOptionId());

                String parentRefCatId = mMenuDetails.getCatalogRefId();

                // The parent SKU is the text before the first colon, so "A:B" gives "A". An id
                // without a colon falls back to the item's catalog ref id.
                if (list.getSelectedId().contains(":")) {
                    parentRefCatId = list.getSelectedId().split(":")[0];
                }

                menuOption.setParentSkuHierarchy(parentRefCatId);
                menuOption.setOptionType(null);
                menuOption.setDisplayName(list.getOptionName());
                // The double price goes through its string form to a float, so 1.5 becomes "1.5"
                // and then 1.5f. Float precision applies from here on.
                menuOption.setPrice(Float.parseFloat(list.getPrice() + ""));

                menuOptions.add(menuOption);
            }

            getNestedComplexDataOff(list, list.getOptions());

        }
    }


    /**
     * Nested complex items for add item
     */
    private void getNestedComplexDataOff(OptionsMenuList prentList, List<MoreOptionsMenu> options) {

        MenuOption menuOption = null;

        for (MoreOptionsMenu more : options) {

            if (more.getSelectedId() != null) {

                mItemPriceOff = mItemPriceOff + more.getPrice();

                menuOption = new MenuOption();
                menuOption.setName(more.getName());
                menuOption.setDescription(more.getDescription());
                menuOption.setCatalogRefId(more.getOptionId());
                menuOption.setConfigurablePropertyId(prentList.getOptionId());

                String parentRefCatId = mMenuDetails.getCatalogRefId();

                if (more.getSelectedId().contains(":")) {
                    parentRefCatId = more.getSelectedId().split(":")[0];
                }

                menuOption.setParentSkuHierarchy(parentRefCatId);
                // The option type is kept only when it is "no" (any case). Every other value is
                // stored as null.
                menuOption.setOptionType(("no".equalsIgnoreCase(more.getOptionType())) ? more.getOptionType() : null);
                menuOption.setDisplayName(more.getName());
                menuOption.setPrice(Float.parseFloat(more.getPrice() + ""));

                menuOptions.add(menuOption);

            }

            getNestedSubComplexDataOff(more, more.getMoreOptions());

        }

    }


    /**
     * Nested complex items for add item
     */
    private void getNestedSubComplexDataOff(MoreOptionsMenu prentList, List<OptionsMenuList> options) {

        MenuOption menuOption = null;

        for (OptionsMenuList more : options) {

            if (more.getSelectedId() != null) {

                mItemPriceOff += more.getPrice();
                menuOption = new MenuOption();
                menuOption.setName(more.getOptionName());
                menuOption.setDescription(more.getDescription());
                menuOption.setCatalogRefId(more.getOptionId());
                menuOption.setConfigurablePropertyId(prentList.getOptionId());

                String parentRefCatId = mMenuDetails.getCatalogRefId();

                if (more.getSelectedId().contains(":")) {
                    parentRefCatId = more.getSelectedId().split(":")[0];
                }

                menuOption.setParentSkuHierarchy(parentRefCatId);
                menuOption.setOptionType(null);
                menuOption.setDisplayName(more.getOptionName());
                menuOption.setPrice(Float.parseFloat(more.getPrice() + ""));

                menuOptions.add(menuOption);

            }

            // Third-level entries use the enclosing second-level option as their configurable
            // property. Deeper levels recurse only under selected entries.
            for (MoreOptionsMenu s : more.getOptions()) {

                if (s.getSelectedId() != null) {

                    mItemPriceOff += s.getPrice();
                    menuOption = new MenuOption();
                    menuOption.setName(s.getName());
                    menuOption.setDescription(s.getDescription());
                    menuOption.setCatalogRefId(s.getOptionId());
                    menuOption.setConfigurablePropertyId(more.getOptionId());

                    String parentRefCatId = mMenuDetails.getCatalogRefId();

                    if (s.getSelectedId().contains(":")) {
                        parentRefCatId = s.getSelectedId().split(":")[0];
                    }

                    menuOption.setParentSkuHierarchy(parentRefCatId);
                    menuOption.setOptionType(("no".equalsIgnoreCase(s.getOptionType())) ? s.getOptionType() : null);
                    menuOption.setDisplayName(s.getName());
                    menuOption.setPrice(Float.parseFloat(s.getPrice() + ""));

                    menuOptions.add(menuOption);

                    if (s.getMoreOptions() != null && !s.getMoreOptions().isEmpty())
                        getNestedSubComplexDataOff(s, s.getMoreOptions());

                }
            }
        }
    }

    private double getSelectedPrice() {

        String parentRefCat = mMenuDetails.getCatalogRefId();
        double price = mItemPrice;

        // A catalog price whose SKU equals the item's catalog ref id replaces the running option
        // total. If several match, the last one wins. equals here is case-sensitive.
        if (mMenuDetails.getPrice() != null
                && !mMenuDetails.getPrice().isEmpty()) {

            for (Price priceModel : mMenuDetails.getPrice()) {

                if (priceModel.getSkuId().equals(parentRefCat)) {
                    price = priceModel.getPrice();
                }

            }

        }

        return price;
    }

    private void createOrderOffline(int position,
                                    boolean isMenuUpdate, boolean isRemove) {

        OrdersModel ordersModel = new OrdersModel();
        CreateOrderModel orders = new CreateOrderModel();
        List<MenuItemModel> mlist = new ArrayList<MenuItemModel>();

        OrdersModel temp = CacheUtils.getOrderDetailCache(getActivity());

        // An empty or missing cached cart is replaced by an empty item list, so the addAll below
        // always has a list to copy.
        if (temp.getOrders() == null || temp.getOrders().getItems() == null || temp.getOrders().getItems().isEmpty()) {
            CreateOrderModel newSnap = new CreateOrderModel();
            newSnap.setItems(new ArrayList<MenuItemModel>());
            temp.setOrders(newSnap);
        }

        mlist.addAll(temp.getOrders().getItems());

        // Remove the item at the given cart position
        if (isRemove) {
            // The removal uses position as an index into the copied list, so position must be
            // within its bounds.
            if (temp == null || temp.getOrders() == null || temp.getOrders().getItems() == null || temp.getOrders().getItems().isEmpty())
                ;
            else
                mlist.remove(position);

        } else {

            MenuItemModel item = new MenuItemModel();

            item.setId(mMenuDetails.getId());
            item.setName(mMenuDetails.getName());
            item.setCatalogRefId(mMenuDetails.getCatalogRefId());

            // A complex item is stored as one-unit rows. The quantity selection turns into
            // repeated rows below.
            if (mMenuDetails.isComplex())
                item.setQuantity(1);
            else
                item.setQuantity(orderQtyTotal);

            item.setMobileAppLargeImage(mMenuDetails
                    .getMobileAppLargeImage());
            item.setPortionSize(portionType);
            item.setPreparationTime(mMenuDetails
                    .getPreparationTime(currentSelectedSku));
            item.setMaxCookTime(mMenuDetails
                    .getMaxCookTime(currentSelectedSku));
            item.setCateringItem(mMenuDetails.isCateringItem());
            item.setGreyOut(mMenuDetails.isGreyOut());
            item.setComplex(mMenuDetails.isComplex());
            item.setSelectedComplexOption(selectedComplexOption);

            // menuOptions and the offline price are both filled by getComplexOptionListOff. The
            // list is cleared here; mItemPriceOff is not.
            menuOptions.clear();
            getComplexOptionListOff(selectedComplexOption);
            item.setOptions(menuOptions);
            item.setCustomizeName(editTextLabelItem.getText().toString());

            // Row price is unit price times quantity plus the option total. For example, 8.99 × 2
            // + 1.50 = 19.48. The result is stored as a string.
            double xx = (getSelectedPrice() * item.getQuantity()) + mItemPriceOff;
            item.setPrice("" + xx);
            item.setListPrice(Float.parseFloat(item.getPrice() + ""));
            item.setDisplayName(mMenuDetails.getName());

            if (mMenuDetails.getComplexOptions() != null) {

                for (int i = 0; i < mMenuDetails.getComplexOptions().size(); i++) {

                    // The display name is taken from the complex option whose id equals the item's
                    // catalog ref id, if one exists. Otherwise the menu name stays.
                    if (mMenuDetails.getComplexOptions().get(i).getOptionId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                        item.setDisplayName(mMenuDetails.getComplexOptions().get(i).getDisplayName());
                        break;
                    }

                }

            }
            item.setAlcohol(isAlcohol);
            item.setFoodItem(isFoodItem);
            item.setItemInstructions(getMTxtSpecialInstruction() != null ? getMTxtSpecialInstruction() : "");

            // When editing, the row at position is replaced. For a complex item, orderQtyTotal − 1
            // more references to the same item are inserted there, so 3 units give 3 adjacent
            // rows.
            if (isMenuUpdate) {
                mlist.set(position, item);

                if (mMenuDetails.isComplex()) {

                    for (int i = 0; i < orderQtyTotal - 1; i++) {
                        mlist.add(position, item);
                    }

                }

            } else {

                if (mMenuDetails.isComplex()) {

                    // When adding a complex item, orderQtyTotal identical rows go to the end of
                    // the cart. A simple item gets one row carrying the full quantity.
                    for (int i = 0; i < orderQtyTotal; i++) {
                        mlist.add(item);
                    }

                } else {
                    mlist.add(item);
                }
            }
        }

        float total = 0;
        PricingSummary pricingSummary = new PricingSummary();

        for (int i = 0; i < mlist.size(); i++) {
            // The subtotal is recomputed from every row's price string. It is summed as a float,
            // and a row with an unparsable price throws.
            total = total + Float.parseFloat(mlist.get(i).getPrice());
        }

        pricingSummary.setSubTotalWithoutItemDiscount(total);
        pricingSummary.setPrice(total);
        orders.setPricingSummary(pricingSummary);
        orders.setRestaurantId(mRestaurantId);
        orders.setItems(mlist);
        ordersModel.setOrders(orders);
        createOrderOfflineProcess(ordersModel);
    }
    //////create order offline end /////////////
}
