package com.talrino.mobile.olivegarden.ui.fragments;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.MenuItemDetailListSelectionAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The type Menu item details fragment.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {
    private static final String TAG;

    /**
     * The Restaurant id.
     */
    private String mRestaurantId;

    /**
     * The M prefered icon.
     */
    private ImageView mPreferredIcon;
    /**
     * The Edit text label.
     */
    private EditText editTextLabelItem;
    /**
     * The Add to chart text.
     */
    private CustomTextView addToChartText, optionNameText;
    /**
     * The cart button contents.
     */
    private LinearLayout cartButtonContent, cartButtonContentUpsell,
            addCheckoutButtonUpsell, cancelButtonUpsell;
    /**
     * The Handler.
     */
    private Handler mHandler;

    /**
     * The Adapter.
     */
    private MenuItemDetailListSelectionAdapter mAdapter;
    /**
     * The List view menu complex content.
     */
    private NestedListView listViewMenuComplexContent;
    /**
     * The M calories text view.
     */
    private CustomTextView mCaloriesTextView;
    /**
     * The Restaurant detail.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * The Menu details.
     */
    private MenuDetails mMenuDetails;
    /**
     * The Is favorite.
     */
    private boolean isFavorite = false;
    /**
     * The Order qty total.
     */
    private int orderQtyTotal = 1;
    /**
     * The Is add to chart.
     */
    private boolean isAddToChart = false;
    /**
     * The Selected complex option.
     */
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<OptionsMenuList>();
    /**
     * The More option selected.
     */
    private boolean moreOptionSelected = false;
    /**
     * The M calories.
     */
    private int mCalories = 0;
    /**
     * The Menu catalog ref id.
     */
    private String menuCatalogRefId = "";
    /**
     * The Is from upsell menu.
     */
    private boolean isFromUpsellMenu;
    /**
     * The Temp orders.
     */
    private CreateOrders tempOrders;
    /**
     * The Is from shopping cart.
     */
    private boolean isFromShoppingCart = false;
    /**
     * The Is from quick re order.
     */
    private boolean isFromQuickReOrder = false;
    /**
     * The Menu position.
     */
    private int menuPosition = -1;
    /**
     * The Is from shopping cart recommendation.
     */
    private boolean isFromShoppingCartRecommendation;
    /**
     * The Is zoom mode.
     */
    private boolean isZoomMode;
    /**
     * The M runnable.
     */
    private Runnable mRunnable = new Runnable() {

        // This runnable hides the tooltip. Every indicator click removes pending posts of it from
        // mHandler before showing a new tooltip, so a hide queued for an earlier tooltip cannot
        // close the new one.
        @Override
        public void run() {
            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);
        }
    };
    /**
     * The Is login.
     */
    private Boolean isLogin = false;
    /**
     * The Result recommendation list.
     */
    List<RecommendationMenu.Entity> result_recommendation_list;
    /**
     * The Page name.
     */
    private String pageName;
    /**
     * The Menu catagory name.
     */
    private String menuSubCatagoryName, menuCatagoryName;

    /**
     * The options content.
     */
    private LinearLayout optionsContent;

    /**
     * Sets up the list of options of the menu item.
     * The options are sorted with the mandatory ones first, Soup or Salad at the top
     * and a non-mandatory Beverage or Add Drink at the bottom.
     */
    private void setListViewMenuComplexContent(List<OptionsMenuList> complexOption) {

        // Default options are applied to new items. An item opened from the cart or a quick
        // reorder keeps its stored selections unless its catalog ref id differs from the menu's.
        if (!isFromShoppingCart && !isFromQuickReOrder) {
            setDefaultConfigOption(complexOption);
        } else {
            try {

                //Calculate and set Calories for shopping Cart and QuickReOrder
                if (menuCatalogRefId == null || mMenuDetails.getCatalogRefId() == null || !menuCatalogRefId.
                        equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                    setDefaultConfigOption(complexOption);
                }
                mCaloriesTextView.setVisibility(View.VISIBLE);
                mCaloriesTextView.setText(String.format("%s%s", mCalories, getResources()
                        .getString(R.string.cal_text)));
                getCalories();

                OrderMenuItem orderMenuItem = new OrderMenuItem();
                double itemPrice = getSelectedPrice();
                orderMenuItem.setId(mMenuDetails.getId());
                orderMenuItem.setCatalogRefId(mMenuDetails.getCatalogRefId());
                orderMenuItem.setQuantity(orderQtyTotal);
                orderMenuItem.setPrice(itemPrice);
                orderMenuItem.setName(mMenuDetails.getName());
                orderMenuItem.setOptions(new ArrayList<String>());
                orderMenuItem.setAddOrderName("");
                orderMenuItem.setCustomizeName(editTextLabelItem.getText().toString());

                orderMenuItem.setOptions(getComplexOptionList(selectedComplexOption));

                setComplexImage(selectedComplexOption);
            } catch (Exception ex) {
                LOG.e(TAG, "Error: " + ex);
            }
        }
        // Sorting reorders complexOption in place, so the caller's list has the display order too.
        List<OptionsMenuList> sortedOptionList = sortOptionListForDisplay(complexOption);
        mAdapter = new MenuItemDetailListSelectionAdapter(getActivity(), sortedOptionList,
                selectedComplexOption, mMenuDetails);
        listViewMenuComplexContent.setAdapter(mAdapter);
        listViewMenuComplexContent.setOnItemClickListener(this);
        // Calories are recomputed each time the list is laid out again, so they follow changes to
        // the rows.
        listViewMenuComplexContent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                addCaloriesFromOptions();
                getCalories();
            }
        });
    }

    /**
     * The Sort Option list for the Display.
     *
     * @param complexOption The complex option.
     * @return the list
     */
    private List<OptionsMenuList> sortOptionListForDisplay(List<OptionsMenuList> complexOption) {

        // The order of these steps decides the result. For [Beverage (optional), Size (mandatory),
        // Soup or Salad (mandatory), Add Drink (optional)], the partition gives [Size, Soup or
        // Salad, Beverage, Add Drink]. The next step gives [Soup or Salad, Size, Beverage, Add
        // Drink], and the two moves leave Add Drink last. Soup or Salad goes to index 0 even when
        // it is not mandatory.
        complexOption = sortOptionListMandatoryPriority(complexOption);

        /**
         * If Soup or Salad option is available, move it up.
         */
        complexOption = moveOptionOrder(complexOption, "Soup or Salad", 0);

        /**
         * If Beverage option is available, move it down.
         */
        OptionsMenuList beverageOption = getOptionMenuByName(complexOption, "Beverage");
        // Lookups here match by substring, but moveOptionOrder needs the exact name, so an option
        // named "Beverage Choice" is checked here but not moved.
        OptionsMenuList addDrinkOption = getOptionMenuByName(complexOption, "Add Drink");

        if (beverageOption != null && !beverageOption.isMandatory()) {
            // The return value can be ignored because moveOptionOrder reorders the list it is
            // given.
            moveOptionOrder(complexOption, "Beverage", complexOption.size() - 1);
        }

        if (addDrinkOption != null && !addDrinkOption.isMandatory()) {
            moveOptionOrder(complexOption, "Add Drink", complexOption.size() - 1);
        }

        return complexOption;
    }

    /**
     * Get Option based on the the optionName.
     */
    private OptionsMenuList getOptionMenuByName(List<OptionsMenuList> complexOptions, String optionName) {

        for (int i = 0; i < complexOptions.size(); i++) {
            OptionsMenuList menu = CommonUtils.cloneObject(complexOptions.get(i), OptionsMenuList.class);
            if (menu.getOptionName().toLowerCase().contains(optionName.toLowerCase())) {
                return menu;
            }
        }
        return null;
    }

    /**
     * Sorts the list of Options so that the mandatory ones come first.
     *
     * @param complexOptions The complex Options.
     * @return the list
     */
    private List<OptionsMenuList> sortOptionListMandatoryPriority(List<OptionsMenuList> complexOptions) {

        //add all the Mandatory option to mandatory List
        List<OptionsMenuList> mandatoryOptions = new ArrayList<OptionsMenuList>();

        //non-Mandatory list
        List<OptionsMenuList> nonMandatoryOptions = new ArrayList<OptionsMenuList>();

        // This is a stable partition: options keep their relative order within each group. The
        // argument is cleared and refilled, so the caller's list is reordered and the same
        // instance is returned.
        for (OptionsMenuList menu : complexOptions) {
            if (menu.isMandatory()) {
                mandatoryOptions.add(menu);
            } else {
                nonMandatoryOptions.add(menu);
            }
        }
        complexOptions.clear();
        complexOptions.addAll(mandatoryOptions);
        complexOptions.addAll(nonMandatoryOptions);
        return complexOptions;
    }

    /**
     * Method to Sort the option to respective position.
     *
     * @param complexOptions the Option list
     * @param optionName     the Option to move
     * @param expectedIndex  the expects index that option should located after sort
     * @return the sorted list (List<OptionsMenuList>)
     */
    private List<OptionsMenuList> moveOptionOrder(List<OptionsMenuList> complexOptions, String optionName, int expectedIndex) {
        // Only the first option whose name equals optionName (case-insensitively) is moved, and
        // the list is left as is when none does. The element put back is the object returned by
        // CommonUtils.cloneObject, not the one removed. Callers pass size() - 1, read before the
        // removal, so the add lands at the end: with 4 options, index 3 is passed, the removal
        // leaves 3 and add(3) appends.
        for (int i = 0; i < complexOptions.size(); i++) {

            OptionsMenuList menu = CommonUtils.cloneObject(complexOptions.get(i), OptionsMenuList.class);
            if (optionName.equalsIgnoreCase(menu.getOptionName())) {
                complexOptions.remove(i);
                complexOptions.add(expectedIndex, menu);
                break;
            }
        }

        return complexOptions;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (mPreferredIcon != null) {
            mPreferredIcon.setOnClickListener(this);
        }

        hideFooterMenu();
        // A changed restaurant makes this item's details invalid, so the page is left.
        if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
            getActivity().onBackPressed();
        } else {
            OliveGardenApplication.getInstance().callNutritionDisclaimer(false);
            isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
            boolean FROM_BIOMETRIC_PAGE = PreferenceManager.FROM_BIOMETRIC_PAGE
                    .getBooleanValue(getActivity());
            boolean isLoginAndCreateAccountFromMenuDetail = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                    .getBooleanValue(getActivity());

            // The biometric flag is consumed once: it is reset, and that resume skips the header,
            // favorite and analytics refresh.
            if (FROM_BIOMETRIC_PAGE) {
                PreferenceManager.FROM_BIOMETRIC_PAGE
                        .setBooleanValue(getActivity(), false);
            } else if (mMenuDetails != null) {
                if (result_recommendation_list != null) {
                    onGreatPairingToYourMeal(result_recommendation_list);
                }
                setHeaderContent(true, mMenuDetails.getName(), false, true);
                favoriteIconChecked();
                // The flag was set before opening login from the favorite icon. After a successful
                // login the favorite is set automatically, but only when online; otherwise the
                // flag is still cleared below and the favorite is not set.
                if (isLogin && isLoginAndCreateAccountFromMenuDetail && !isFavorite && mMenuDetails != null) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        setFavoriteMenu();
                    }
                }
                // The flag is reset so the automatic favorite runs at most once per login trip.
                PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                        .setBooleanValue(getActivity(), false);
                setAnalyticsState();
            }
            // Upsell entries replace the normal cart buttons with add-and-checkout and cancel.
            if (isFromUpsellMenu || isFromShoppingCartRecommendation) {
                cartButtonContent.setVisibility(View.GONE);
                cartButtonContentUpsell.setVisibility(View.VISIBLE);
                addCheckoutButtonUpsell.setOnClickListener(this);
                cancelButtonUpsell.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the image is zoomed.
        if (getActivity() == null || isZoomMode) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.iv_header_preferred_icon:
                try {
                    // The menu id is stored whether or not the user is logged in, before login may
                    // be opened.
                    PreferenceManager.FAVORITE_MENU_ID.setStringValue(
                            getActivity(), mMenuDetails.getId()
                    );
                    if (isLogin) {
                        setFavoriteMenu();
                    } else {
                        // This flag makes the favorite get set in onTabResumed once the user
                        // returns logged in.
                        PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                                .setBooleanValue(getActivity(), true);

                        LoginFragment fragment = (LoginFragment) instantiate(getActivity(),
                                LoginFragment.class.getName());
                        getTabFragmentManager().addFragmentInCurrentTab(fragment);

                    }
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: " + ex);
                }
                break;
            case R.id.minusIcon:
                setOrderQty(false);
                break;
            case R.id.plusIcon:
                setOrderQty(true);
                break;
            case R.id.chefSpeciality:
                // The first indicator whose code matches, ignoring case, shows its tooltip; with
                // no match nothing happens. The cases below do the same with their own codes, as
                // showDescriptionTooltip does.
                for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
                    if (mMenuDetails.getIndicators().get(i).getIndicatorCode().
                            getIndicatorCode().equalsIgnoreCase("OGS")) {
                        mHandler.removeCallbacks(mRunnable);
                        showTootipContent(mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getLongDescription(),
                                mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getImageUrl());
                        break;
                    }
                }
                break;
            case R.id.tasteMediterranean:
                for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
                    if (mMenuDetails.getIndicators().get(i).getIndicatorCode().
                            getIndicatorCode().equalsIgnoreCase("LIF")) {
                        mHandler.removeCallbacks(mRunnable);
                        showTootipContent(mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getLongDescription(),
                                mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getImageUrl());
                        break;
                    }
                }
                break;
            case R.id.vegetarian:
                for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
                    if (mMenuDetails.getIndicators().get(i).getIndicatorCode().
                            getIndicatorCode().equalsIgnoreCase("V")) {
                        mHandler.removeCallbacks(mRunnable);
                        showTootipContent(mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getLongDescription(),
                                mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getImageUrl());
                        break;
                    }
                }
                break;
            case R.id.glutenSensitive:
                for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
                    if (mMenuDetails.getIndicators().get(i).getIndicatorCode().
                            getIndicatorCode().equalsIgnoreCase("GS")) {
                        mHandler.removeCallbacks(mRunnable);
                        showTootipContent(mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getLongDescription(),
                                mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getImageUrl());
                        break;
                    }
                }
                break;
            case R.id.sodium:
                for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
                    if (mMenuDetails.getIndicators().get(i).getIndicatorCode().
                            getIndicatorCode().equalsIgnoreCase("Sodium")) {
                        mHandler.removeCallbacks(mRunnable);
                        showTootipContent(mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getLongDescription(),
                                mMenuDetails.getIndicators().get(i).
                                        getIndicatorCode().getImageUrl());
                        break;
                    }
                }
                break;
            case R.id.addCheckoutButton:
                // While the options row is visible and its label is still the specify text, a
                // required choice is unmade and adding is blocked.
                if (optionsContent.getVisibility() == View.VISIBLE && optionNameText.getText().
                        toString().equalsIgnoreCase(getString(R.string.specify_text))) {
                    showAlert(null, getResources()
                            .getString(R.string.you_forget_to_make_selection), null);
                } else if (mMenuDetails != null) {
                    validateOrderItem(false);
                }
                break;
            case R.id.addToChartbutton:
                if (optionsContent.getVisibility() == View.VISIBLE && optionNameText.getText().
                        toString().equalsIgnoreCase(getString(R.string.specify_text))) {
                    showAlert(null, getResources()
                            .getString(R.string.you_forget_to_make_selection), null);
                } else if (mMenuDetails != null) {
                    String chartText = addToChartText.getText().toString();
                    // The button label decides the action: a label equal to the remove text,
                    // ignoring case, removes the item instead of adding it.
                    if (getResources().getString(R.string.remove).equalsIgnoreCase(chartText)) {
                        removeMenuFromCart();
                    } else {
                        validateOrderItem(true);
                    }
                }
                break;
            case R.id.addAndCheckoutUpsell:
                addAndCheckoutUpsellEvent();
                break;
            case R.id.cancelButtonUpsell:
                cancelUpsellEvent();
                break;
            case R.id.size_info_content:
                goToOptionSelectionPage();
                break;
            case R.id.options_content:
                goToOptionSelectionPage();
                break;
            default:
                break;
        }
    }

// START : Indicator Click

    /**
     * Shows the tooltip of the indicator with the given code.
     *
     * @param indicatorCode - the indicator code, e.g. V, GS, LIF, OGS or Sodium
     */
    private void showDescriptionTooltip(String indicatorCode) {
        for (int i = 0; i < mMenuDetails.getIndicators().size(); i++) {
            if (mMenuDetails.getIndicators().get(i).getIndicatorCode().
                    getIndicatorCode().equalsIgnoreCase(indicatorCode)) {
                mHandler.removeCallbacks(mRunnable);
                showTootipContent(mMenuDetails.getIndicators().get(i).
                                getIndicatorCode().getLongDescription(),
                        mMenuDetails.getIndicators().get(i).
                                getIndicatorCode().getImageUrl());
                break;
            }
        }
    }
// END : Indicator Click

    /**
     * Removes the current selected item from Order Cache.
     */
    private void removeMenuFromCart() {
        OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        List<MenuItemModel> orderItems = ordersModel.getOrders().getItems();
        // menuPosition must be a valid index into the cached items; its default of -1 would throw
        // here.
        MenuItemModel selectedItem = orderItems.get(menuPosition);
        // When the last item is removed, the whole order cache is cleared and the empty cart modal
        // is shown, rather than deleting one entry.
        if (orderItems.size() == 1) {
            clearOrderCache();
            showEmptyCartModal();
        } else {
            deleteMenuItem(selectedItem, ordersModel.getPrepAndCookTime());
        }
    }

    /**
     * Display the popup indicating that cart is empty and returns the user to the previous page.
     */
    private void showEmptyCartModal() {
        if (getActivity() == null) {
            return;
        }
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        CommonUtils.showServiceOffDialog(getActivity(),
                getString(R.string.new_togo_order),
                getString(R.string.cart_dialog_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (getTabFragmentManager() != null) {
                            // Outside the ORDER tab, two fragments are popped from the current tab
                            // before the order category is selected.
                            if (getCurrentSelectedTabFragmentTag() != null &&
                                    !getCurrentSelectedTabFragmentTag().equalsIgnoreCase("ORDER")) {
                                OliveGardenApplication.getInstance().setEmptyCartShowed(true);
                                getTabFragmentManager().popFragmentInCurrentTab();
                                getTabFragmentManager().popFragmentInCurrentTab();
                            }
                            selectOrderTabMenuCategory();
                        }
                    }
                }, false);
        dialog.show();
    }

    /**
     * Clears the pick up date, time and menu.
     */
    private void clearOrderCache() {
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderMenuCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        CacheUtils.clearGiftCardOrderCache(getActivity());
        // Logged-in users get their login state reset after the clear; guests get a new orders
        // model.
        if (isUserLoggedIn()) {
            OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
        } else {
            OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        }

        // The tip falls back to the fifteen_per string and the pickup date and time are emptied.
        PreferenceManager.TIP_PERCENTAGE
                .setStringValue(getContext(), getString(R.string.fifteen_per));
        PreferenceManager.DATE_PICK.setStringValue(getContext(), "");
        PreferenceManager.TIME_PICK.setStringValue(getContext(), "");
    }

    /**
     * Delete the Menu item from the Cart and update the pickup time if it is needed.
     *
     * @param menuItemModel - Model Class for Order Items
     * @param prepAndCookTime - cooking time
     */
    private void deleteMenuItem(MenuItemModel menuItemModel, long prepAndCookTime) {
        // The cart entry is the first whose catalog ref id and quantity match and whose option
        // strings equal the converted options of the model. When the model has no options, ref id
        // and quantity alone decide. When nothing matches, selectedItem stays null and the remove
        // below deletes nothing.
        tempOrders = CacheUtils.getOrderCache(getActivity());
        List<OrderMenuItem> orderMenuItems = tempOrders.getMenus();
        OrderMenuItem selectedItem = null;
        int count = 0;
        for (OrderMenuItem orderedMenuItem : orderMenuItems) {
            if (menuItemModel.getCatalogRefId() != null &&
                    menuItemModel.getCatalogRefId().equals(orderedMenuItem.getCatalogRefId()) &&
                    menuItemModel.getQuantity() == orderedMenuItem.getQuantity()) {
                if (menuItemModel.getOptions() == null) {
                    selectedItem = orderMenuItems.get(count);
                    break;
                } else if (menuItemModel.getOptions().size()
                        == orderedMenuItem.getOptions().size()) {
                    List<String> optionMenuList =
                            OrderUtils.getOptionMenu(menuItemModel.getOptions());
                    if (orderedMenuItem.getOptions().equals(optionMenuList)) {
                        selectedItem = orderMenuItems.get(count);
                        break;
                    }
                }
            }
            count++;
        }
        orderMenuItems.remove(selectedItem);
        tempOrders.setMenus(orderMenuItems);
        // prepAndCookTime is taken from the order model before this deletion. The pickup date and
        // time are rewritten only when the current slot is no longer available for that time.
        if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            Calendar pickupCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            CommonUtils.updatePickupTime(getActivity(), pickupCalendar, prepAndCookTime);
            String formattedDateForPickup = CommonUtils.
                    convertPickupDate(pickupCalendar, restaurantDetail);
            String formattedTimeForPickup = CommonUtils
                    .convertPickupTime(pickupCalendar, restaurantDetail);
            tempOrders.setPickupTime(formattedTimeForPickup);
            tempOrders.setPickupDate(formattedDateForPickup);
        }
        // The order is rebuilt from tempOrders, which now lacks the removed item.
        createOrderOffline(menuPosition, isFromShoppingCart, true);
    }

    /**
     * Cancel upsell event.
     */
    private void cancelUpsellEvent() {
        UpsellManager.trackUpSellMBox2(getString(R.string.cancel));

        UpsellManager.trackActionCancelUpsell(pageName);

        // The shopping cart flag is cleared before leaving, so the cart does not reopen from it.
        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), false);
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    /**
     * Add and checkout upsell event.
     */
    private void addAndCheckoutUpsellEvent() {
        // Upsell add-and-checkout always goes through checkout, never only add to cart.
        validateOrderItem(false);
    }

    /**
     * This function validates the Order State of a Restaurant. If Order To Go is present
     * the selected item is added to the Cart.
     *
     * @param isAddToChart Boolean value that determines the click is performed on
     *                     Add To Chart or Add and Checkout button.
     */
    private void validateOrderItem(boolean isAddToChart) {
        // Nothing happens while restaurantDetail is null.
        if (restaurantDetail != null) {
            if (!restaurantDetail.isOrderToGo()) {
                if (restaurantDetail.isInRestaurantTogo()) {
                    CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this,
                            restaurantDetail.getPhoneNumber());
                } else {
                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                            getResources().getString(R.string.
                                    currently_not_available_to_go_message));
                }
            } else {
                // The choice is stored in the field because validateCateringItemStatus continues
                // the flow; the parameter shadows the field, so this. is needed.
                this.isAddToChart = isAddToChart;
                validateCateringItemStatus(restaurantDetail);
            }
        }
    }

    /**
     * Go to option selection page.
     */
    private void goToOptionSelectionPage() {

        // The keys mix "keys." and "key." prefixes; the receiving fragment must read these exact
        // strings.
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_MENU_OPTION", mMenuDetails);
        bundle.putBoolean("keys.KEY_MENU_OPTION_SELECTED", moreOptionSelected);
        bundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME", menuSubCatagoryName);
        bundle.putString("key.KEY_MENU_CATAGORY_NAME", menuCatagoryName);
        bundle.putString("key.KEY_MENU_NAME", mMenuDetails.getName());
        MenuDetailsMultipleOptionsFragment optionsFragment = new
                MenuDetailsMultipleOptionsFragment();
        optionsFragment.setArguments(bundle);
        // Request code 220 lets this fragment tell the option selection result apart from other
        // results.
        optionsFragment.setTargetFragment(MenuItemDetailsFragment.this,
                220);
        getTabFragmentManager().addFragmentInCurrentTab(optionsFragment);
    }

}
