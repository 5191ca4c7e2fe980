/*
 * Shows and edits the to-go cart, keeping two cached order forms in step: the create-order request
 * (`CreateOrders`, whose menus list is index-aligned with the items) and the order detail
 * (`OrdersModel`, with items and a pricing summary). Edits from the adapter, the upsell dialog and
 * the recommendation flow change both caches, recompute a local subtotal, and redraw through
 * `populateScreen`. Checkout runs a chain of checks: alcohol rules, greyed-out items, pickup time,
 * then recommendations or upsell, then the confirm-location dialog, and finally the create-order
 * call. The create-order result is written back by `processCreateOrdersResponseSuccess` before the
 * screen moves on to pickup info. Changing the restaurant runs capacity management, which rolls
 * the pickup date forward until a free slot is left. It then re-syncs the pickup time and
 * restaurant id into the caches.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments.ShoppingCartRecommendationFragment;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ShoppingCartUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.CartItemListViewAdapter;
import com.talrino.mobile.olivegarden.ui.view.ConfirmLocationDialog;
import com.talrino.mobile.olivegarden.ui.view.UpsellMenuDialog;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cart tab screen and click handler for the pickup time, pickup location and checkout views; its
 * fields hold the in-memory copies of both order caches and the flags that link the checkout
 * steps.
 */
public class ShoppingCartFragment extends OGBaseTabFragment implements View.OnClickListener {

    public static final String FROM_SHOPPING_CART = "FROM_SHOPPING_CART";
    /**
     * `TODAY` and `TOMORROW` are matched against the stored pickup date label in
     * `validatePickupTime`, where they are turned into a real calendar date.
     */
    public static final String TODAY ="Today";
    public static final String TOMORROW ="Tomorrow";
    /**
     * `validatePickupTime` uses the dotted forms to replace the `AM`/`PM` suffixes of the stored
     * pickup time before parsing.
     */
    public static final String A_M ="a.m.";
    public static final String P_M ="p.m.";
    public static final String PM = "PM";
    public static final String AM = "AM";
    /**
     * `validatePickupTime` parses a pickup date followed by a 12-hour time with this pattern, for
     * example "03/14/2025 06:30 PM"-shaped text.
     */
    public static final String DATE_TIME_PATTERN = "MM/dd/yyyy hh:mm a";
    public static final String DATE_PATTERN = "MM/dd/yyyy";
    /**
     * Callback for the unavailable-items request, built once by `getMenu()` and reused on every
     * later request.
     */
    private RetrofitCallBack<String> menuUnAvailable;
    private TextView locationInfo;
    private TextView locationDistanceInfo;
    private LinearLayout pickUpTimeLayout;
    private LinearLayout pickUpLocationLayout;
    public static final String ZIPCODE = "ZIPCODE";
    private LinearLayout checkOutButton;
    ConfirmLocationDialog confirmLocationDialog;
    private LinearLayout subTotalPriceLayout;
    private LinearLayout quantityLayout;
    private static final String TAG = ShoppingCartFragment.class.getSimpleName();
    private TextView timeInfo;
    /**
     * Cart index of the item that was last duplicated or deleted; `addItemAnalytics` reads it to
     * report the duplicated product.
     */
    private int position;
    private CartItemListViewAdapter mAdapter;
    private RecyclerView cartItemRecyclerView;
    /**
     * After `populateScreen` runs, this is the same list object as the item list inside
     * `ordersModel`, not a copy. Removing entries here (carry-out bags, greyed-out items)
     * therefore also shrinks the in-memory order detail.
     */
    private List<MenuItemModel> menuItemModelArrayList;
    /**
     * In-memory order detail, reloaded from the cache by `populateScreen` and `onTabResumed`; most
     * checkout decisions read its greyed-out and catering flags.
     */
    private OrdersModel ordersModel;
    /**
     * In-memory create-order request; its menus list must stay index-aligned with the detail
     * items, because duplicate, delete and repricing use one index for both.
     */
    private CreateOrders createOrders;
    /**
     * Holds the cached create-order copy that a simple upsell item is appended to before it
     * becomes the new menus list.
     */
    private CreateOrders tempOrders;
    private MenuService mMenuService;
    private String mRestaurantId;
    private TextView quantity;
    private TextView subtotal;
    /**
     * Set when the user confirms the location dialog; `processCreateOrdersResponseSuccess` reads
     * it to open pickup info, and the create-order callback clears it afterwards.
     */
    private boolean isNavigateToPickUpInfo;
    /**
     * Makes the first checkout tap with greyed-out items show the unavailable modal; later taps go
     * straight to `checkOutButtonTapEvent`.
     */
    private boolean isShowAlertNotAvailable;
    public static final String PREP_AND_COOK_TIME = "prepAndCookTime";
    /**
     * Set by a multi-item delete and cleared by the next `processCreateOrdersResponseSuccess`.
     */
    private boolean isDelete = false;
    private boolean isAdd = false;
    private RestaurantDetail restaurantDetail;
    /**
     * Pickup-time calendar, set by `checkIdleTime`, `displayPickupTimeInfo`, `rollPickupTime` and
     * the catering modal. `isAvailableToOrders` and `checkIsRestaurantChanged` read it and stay
     * null-sensitive until one of those has run.
     */
    private Calendar calendar;
    private MenuItemModel duplicationData;
    /**
     * Guards the empty-cart dialog so it opens once; it is set when the dialog shows, or when
     * another screen has already shown it, and reset when the user acknowledges it.
     */
    private boolean isDialogShown = false;
    public static final String SCREEN = "screen";
    public static final String FROM_POP_UP = "fromPopUp";
    public static final String ERROR = "error";
    public static final String DATE = "DATE";
    public static final String PICK_UP_TIME = "pickUp_time";
    /**
     * The unavailable-items dialog is built on first use and reused, so its listeners are attached
     * only once.
     */
    private TalrinoDialog greyOutItemDialog;
    /**
     * Prep-and-cook minutes copied from the cached order in `continueTabResume`; it is 0 when no
     * cached order exists.
     */
    private long prepAndCookTime;
    /**
     * Set when a simple upsell item is added directly, so the confirm-location dialog opens right
     * after the cart is redrawn.
     */
    private boolean isShowUpsellModal = false;
    /**
     * Time in milliseconds since boot of the last accepted click, used for the 2-second debounce
     * in `onClick`.
     */
    private long mLastClickTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and sets up the recycler here; cart data is loaded later, when
        // `onTabResumed` calls `populateScreen`.
        View view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        menuItemModelArrayList = new ArrayList<>();
        mMenuService = MenuService.getInstance();
        timeInfo = view.findViewById(R.id.time_info);
        subtotal = view.findViewById(R.id.subtotal);
        quantity = view.findViewById(R.id.quantity);
        quantityLayout = view.findViewById(R.id.quantity_layout);
        subTotalPriceLayout = view.findViewById(R.id.subtotal_price_layout);
        locationDistanceInfo = view.findViewById(R.id.location_distance_info);
        locationInfo = view.findViewById(R.id.location_info);
        pickUpTimeLayout = view.findViewById(R.id.pick_up_time);
        pickUpLocationLayout = view.findViewById(R.id.pick_up_location);
        checkOutButton = view.findViewById(R.id.checkOutButton);
        cartItemRecyclerView = view.findViewById(R.id.cart_item_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        cartItemRecyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        cartItemRecyclerView.setItemAnimator(itemAnimator);

        // Only the checkout, pickup time and pickup location views are wired to `onClick` here.
        setOnClickListeners();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the recommendation request as soon as the view exists, so the results can be
        // ready before the user taps checkout.
        configShoppingCartRecommendations();
    }

    /**
     * populateScreen
     */
    private void populateScreen() {
        // Reloads the current restaurant and both order caches. It then reconciles the detail
        // items with the create-order menus, refreshes quantity and subtotal, and rebuilds the
        // adapter; every cart edit ends by calling this method.
        updateTime();
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
        createOrders = CacheUtils.getOrderCache(getActivity());
        ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        // When the two caches disagree in size, detail items whose catalog ref id has no matching
        // menu are dropped. For example, menus [A, B] and items [A, B, C] leave [C] after
        // `removeAll`, so item C is removed and the detail cache is saved.
        if (createOrders.getMenus() != null && ordersModel.getOrders() != null
                && ordersModel.getOrders().getItems() != null &&
                createOrders.getMenus().size() != ordersModel.getOrders().getItems().size()) {
            List<String> cachedOrdersMenus = new ArrayList<>();
            for (int i = 0; i < createOrders.getMenus().size(); i++) {
                cachedOrdersMenus.add(createOrders.getMenus().get(i).getCatalogRefId());
            }
            List<String> orderDetailsMenus = new ArrayList<>();
            for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
                orderDetailsMenus.add(ordersModel.getOrders().getItems().get(i).getCatalogRefId());
            }
            orderDetailsMenus.removeAll(cachedOrdersMenus);
            for (int i = 0; i < orderDetailsMenus.size(); i++) {
                int finalI = i;
                // `removeIf` compares case-insensitively and removes every item with that ref id,
                // including duplicated copies.
                ordersModel.getOrders().getItems().removeIf(item -> item.getCatalogRefId().equalsIgnoreCase(orderDetailsMenus.get(finalI)));
            }
            CacheUtils.setOrderDetailCache(getActivity(), ordersModel);
        }
        if (restaurantDetail != null) {
            // The destination is passed as "lat,lng" text built by string concatenation, for
            // example "12.5,-45.25".
            getDistanceMatrix(restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude());
            locationInfo.setText(CommonUtils.isEmptyTextOrNull(restaurantDetail.getName()) ? "" : restaurantDetail.getName());
            CommonUtils.checkLunchMenuAvailability(ordersModel, restaurantDetail, getContext(), TAG);
        }
        // For a logged-in user, the user info is copied into the create-order body and cached
        // again before the cart is shown.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            createOrders = setUserInfoToPostBody(createOrders, true) ;
            CacheUtils.updateOrder(getContext(),createOrders);
        }
        if (ordersModel.getOrders() != null && ordersModel.getOrders().getItems() != null) {
            menuItemModelArrayList = ordersModel.getOrders().getItems();
            // A cart with no catering item forces the order type preference back to 0.
            if (!CommonUtils.isCateringMenuItem(menuItemModelArrayList))
                PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 0);
            if (!ordersModel.getOrders().getItems().isEmpty()) {
                int quantitys = 0;

                // Carry-out bag items are left out of the badge count. For example, pastas with
                // quantities 1 and 2 plus a bag with quantity 1 show 3.
                for (MenuItemModel item : menuItemModelArrayList) {
                    if (!item.isCarryOutBagItem()) {
                        quantitys = quantitys + item.getQuantity();
                    }
                }
                String qty = String.valueOf(quantitys);
                quantity.setText(qty);
                quantityLayout.setContentDescription(qty + " " + getContext().getString(R.string.items));
            } else {
                String qty = String.valueOf(0);
                quantity.setText(qty);
                quantityLayout.setContentDescription(qty + " " + getContext().getString(R.string.items));
            }
        }
        // The subtotal shown is the pricing summary's amount without item discount, formatted as
        // US currency; the label keeps its old text when there is no summary.
        if (ordersModel.getOrders() != null && ordersModel.getOrders().getPricingSummary() != null) {
            String subTotal = CommonUtils.formatUSAmount(ordersModel.getOrders().getPricingSummary().getSubTotalWithoutItemDiscount());
            subtotal.setText(subTotal);
            subTotalPriceLayout.setContentDescription(getString(R.string.subtotal) + " " + subTotal);
        }
        // The adapter is rebuilt on every redraw, so `restaurantDetail` must be non-null by this
        // point, because `adapterListener` reads it directly.
        adapterListener();
        trackStateAnalytics(menuItemModelArrayList);
    }

    /**
     * trackStateAnalytics
     */
    private void trackStateAnalytics(List<MenuItemModel> menuItemModelArrayList) {
        // Sends the cart-view state analytics: a products string built from every item id, an
        // order type and the capacity-management flag.
        HashMap<String, Object> contextDataMap = new HashMap<>();
        boolean isCatHasItem = false;

        StringBuilder alreadyAddedProducts = new StringBuilder();
        if (menuItemModelArrayList != null) {
            for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                // Ids are joined as ";id" with ", " between them. For example, ids 11 and 22 give
                // ";11, ;22".
                if (i == 0) {
                    alreadyAddedProducts.append(";").append(menuItemModelArrayList.get(i).getId());
                } else {
                    alreadyAddedProducts.append(", ").append(";").append(menuItemModelArrayList.get(i).getId());
                }
                if (menuItemModelArrayList.get(i).isCateringItem()) {
                    isCatHasItem = true;
                }
            }
        }
        // A single catering item anywhere in the cart makes the whole view report "catering
        // pickup".
        contextDataMap.put("talrino.og.togoFlow.orderType", isCatHasItem ? "catering pickup" : "order to go");
        contextDataMap.put("&&products", alreadyAddedProducts.toString());
        contextDataMap.put("talrino.og.cart.cartview", "1");
        contextDataMap.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity())? "yes" : "no");
        analyticAppendRecommendedProductIdInCart(menuItemModelArrayList , contextDataMap);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|cart", "order to go", contextDataMap);
    }

    /**
     * updateTime
     */
    private void updateTime() {
        // Pickup time text is computed from the stored date and time preferences by `CommonUtils`.
        String time = CommonUtils.getPickupTimeToDisplay(getActivity());
        timeInfo.setText(time);
    }

    /**
     * Builds the cart adapter with the item click, duplicate, delete and add handlers.
     */
    private void adapterListener() {
        // Each handler below works on the cached copies and ends with `populateScreen`, which
        // replaces this adapter with a new one.
        mAdapter = new CartItemListViewAdapter(getActivity(), new CartItemListViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // An empty restaurant id is passed when no restaurant is loaded.
                String restaurantId = restaurantDetail != null ? restaurantDetail.getId() : "";
                // Reads from the fragment list that was handed to the adapter, so `pos` lines up
                // once carry-out bags have been filtered out.
                MenuItemModel menuItemModelArrayList = ShoppingCartFragment.this.menuItemModelArrayList.get(pos);
                Bundle bundle = getBundleMenuDetails(menuItemModelArrayList, restaurantId, pos);
                gotoMenuDetailsFragment(bundle);
            }

            @Override
            public void onDuplicateClick(SwipeLayout view, int pos) {
                //Duplicate this item
                position = pos;
                // Closes the swipe actions with animation before the data changes.
                view.close(true);
                duplicationData = mAdapter.getSelectedItem(position);

                // The copy is inserted right after the original in the detail cache, and the same
                // index is used for the create-order menus below, which keeps the two lists
                // aligned.
                OrdersModel orders = CacheUtils.getOrderDetailCache(getActivity());
                //Add selected item inside mMenuItemModels
                orders.getOrders().getItems().add(position + 1, duplicationData);

                PricingSummary pricingSummary = new PricingSummary();
                float sum = 0
                        ;
                // Rebuilds the subtotal from scratch over every item. Each term divides the price
                // by the quantity and multiplies back, so a price of "12.50" with quantity 2 adds
                // 12.50.
                for(int i =0 ; i < orders.getOrders().getItems().size(); i++){
                    sum = sum + (Float.parseFloat(orders.getOrders().getItems().get(i).getPrice())
                            / orders.getOrders().getItems().get(i).getQuantity()) * orders.getOrders().getItems().get(i).getQuantity();
                }
                pricingSummary.setSubTotalWithoutItemDiscount(sum);
                pricingSummary.setPrice(sum);
                orders.getOrders().setPricingSummary(pricingSummary);
                CacheUtils.setOrderDetailCache(getActivity(),orders);

                CreateOrders order = CacheUtils.getOrderCache(getActivity());
                // The create-order entry at `position` is inserted again at `position + 1`,
                // mirroring the detail-cache insert.
                order.getMenus().add(position + 1, order.getMenus().get(position));
                CacheUtils.updateOrder(getActivity(),order);

                populateScreen();
                mAdapter.notifyDataSetChanged();
                // Runs after `populateScreen`, so the analytics read the list that already
                // contains the duplicate.
                addItemAnalytics(position);
            }

            @Override
            public void onDeleteClick(View view, int pos) {
                // Any temporary gift card is dropped before the cart changes.
                OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                // Deleting the only item empties the whole cart through `cleaCache` instead of
                // removing it by index.
                if (menuItemModelArrayList.size() == 1) {
                    deleteItemAnalytics(true,menuItemModelArrayList.get(pos).getId());
                    cleaCache();
                } else {
                    isDelete = true;
                    deleteItemAnalytics(true,menuItemModelArrayList.get(pos).getId());
                    position = pos;
                    OrdersModel orders = CacheUtils.getOrderDetailCache(getActivity());
                    // The same index is removed from the detail items and the create-order menus,
                    // and the subtotal becomes the plain sum of the remaining price strings.
                    orders.getOrders().getItems().remove(pos);
                    float sum = 0;
                    PricingSummary pricingSummary = new PricingSummary();
                    for(int i =0 ; i < orders.getOrders().getItems().size(); i++){
                        sum = sum + (Float.parseFloat(orders.getOrders().getItems().get(i).getPrice()));
                    }
                    pricingSummary.setSubTotalWithoutItemDiscount(sum);
                    pricingSummary.setPrice(sum);
                    orders.getOrders().setPricingSummary(pricingSummary);
                    CacheUtils.setOrderDetailCache(getActivity(),orders);

                    CreateOrders order = CacheUtils.getOrderCache(getActivity());
                    order.getMenus().remove(pos);
                    CacheUtils.updateOrder(getActivity(),order);

                    populateScreen();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAddItemClicked() {
                // Goes back first, then pushes the menu category screen onto the current tab.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) Fragment.instantiate(getActivity(), MenuCategoryFragment.class.getName()));
            }
        }, restaurantDetail.isEnableItemLevelInstructions());
        // Carry-out bags are hidden from the list; because this list is the order detail's own
        // list, they also leave the in-memory `ordersModel` until the cache is reloaded.
        menuItemModelArrayList.removeIf(item -> item.isCarryOutBagItem());
        mAdapter.setMenuItemModel(menuItemModelArrayList);
        cartItemRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the add-to-cart action for a single product: only the id at `position` goes into the
     * products string, while the order type still looks at every item.
     */
    private void addItemAnalytics(int position){
        Map<String, Object> contextDataMap = new HashMap<>();
        contextDataMap.put("talrino.og.traffic.linkName", "add to cart");
        contextDataMap.put("talrino.og.traffic.pagename", "order to go|cart");
        contextDataMap.put("talrino.og.traffic.linkClick", "1");
        StringBuilder alreadyAddedProducts = new StringBuilder();
        boolean isCateringItem = false;
        if (menuItemModelArrayList != null) {
            for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                if(i == position)
                    alreadyAddedProducts.append(";").append(menuItemModelArrayList.get(i).getId());
                if (menuItemModelArrayList.get(i).isCateringItem())
                    isCateringItem = true;
            }
        }
        contextDataMap.put("&&products", alreadyAddedProducts.toString());
        contextDataMap.put("talrino.og.cart.cartadd", "1");
        contextDataMap.put("talrino.og.orderToGo.addToCartLocation", "order to go|cart");
        contextDataMap.put("talrino.og.togoFlow.orderType", isCateringItem ? "catering pickup" : "order to go");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|cart",contextDataMap);
    }

    /**
     * Sends the remove action: for one item only `prodId` is reported, and for a full clear every
     * current item id is joined the same way as in `trackStateAnalytics`.
     */
    private void deleteItemAnalytics(boolean isOneItem, String prodId){
        Map<String, Object> contextDataMap = new HashMap<>();
        StringBuilder alreadyAddedProducts = new StringBuilder();
        if(isOneItem) {
            contextDataMap.put("talrino.og.traffic.linkName", "one item remove");
            alreadyAddedProducts.append(";").append(prodId);
        }else {
            contextDataMap.put("talrino.og.traffic.linkName", "all cart item removed");
            if (menuItemModelArrayList != null) {
                for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                    if (i == 0) {
                        alreadyAddedProducts.append(";").append(menuItemModelArrayList.get(i).getId());
                    } else {
                        alreadyAddedProducts.append(", ").append(";").append(menuItemModelArrayList.get(i).getId());
                    }
                }
            }
        }
        contextDataMap.put("talrino.og.traffic.pagename", "order to go|cart");
        contextDataMap.put("talrino.og.traffic.linkClick", "1");
        contextDataMap.put("&&products", alreadyAddedProducts.toString());
        contextDataMap.put("talrino.og.cart.cartremove", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|cart", contextDataMap);
    }

    /**
     * Builds the arguments for editing a cart item in the menu details screen.
     */
    private Bundle getBundleMenuDetails(MenuItemModel menuItemModel, String mRestaurantId, int pos) {
        // `MenuPosition` carries the cart index so the details screen can edit the same cart slot;
        // this reads `ordersModel`, which must already be loaded.
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_MENU_ID", menuItemModel.getId());
        bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        bundle.putBoolean(FROM_SHOPPING_CART, true);
        bundle.putLong(PREP_AND_COOK_TIME,ordersModel.getPrepAndCookTime());
        bundle.putString("price", menuItemModel.getPrice());
        bundle.putInt("qty", menuItemModel.getQuantity());
        bundle.putString("keys.KEY_CUSTOMIZE_LABEL", menuItemModel.getCustomizeName());
        bundle.putString("keys.KEY_SPECIAL_INSTRUCTION", menuItemModel.getItemInstructions());
        // The option list is stored as `Serializable` by casting, so it must be a serializable
        // list implementation.
        bundle.putSerializable("MenuOption", (Serializable) menuItemModel.getOptions());
        bundle.putString("keys.KEY_CATALOG_REF_ID", menuItemModel.getCatalogRefId());
        bundle.putInt("MenuPosition", pos);
        return bundle;
    }

    /**
     * Minimal arguments for opening a menu that is not in the cart yet; the upsell flow uses it
     * and then adds its own flag.
     */
    private Bundle getBundleMenuDetails(MenuDetails menuDetails, String restaurantId) {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_MENU_ID", menuDetails.getId());
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        return bundle;
    }

    private void gotoMenuDetailsFragment(Bundle bundle) {
        MenuItemDetailsFragment menuItemDetailsFragment = new MenuItemDetailsFragment();
        menuItemDetailsFragment.setArguments(bundle);
        getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
    }

    /**
     * cleaCache
     */
    private void cleaCache() {
        // Empties the visible list first, so the adapter redraws even when the fragment is
        // detached; the cache reset below needs an attached activity and is skipped otherwise.
        menuItemModelArrayList.clear();
        mAdapter.notifyDataSetChanged();
        if (!isAdded()) {
            return;
        }
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderMenuCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        CacheUtils.clearGiftCardOrderCache(getActivity());
        // Clearing the picked date and time makes the next visit compute a fresh pickup time.
        PreferenceManager.DATE_PICK.setStringValue(getActivity(), "");
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), "");
        // Logged-in users get a login reset, while guests get a new empty create-order model.
        if (isUserLoggedIn()) {
            OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
        } else {
            OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        }
        // The tip preference goes back to the `fifteen_per` string before the empty-cart dialog
        // opens.
        PreferenceManager.TIP_PERCENTAGE.setStringValue(getContext(), getString(R.string.fifteen_per));
        showEmptyCartModal();
    }

    /**
     * setOnClickListeners
     */
    private void setOnClickListeners() {
        checkOutButton.setOnClickListener(this);
        pickUpTimeLayout.setOnClickListener(this);
        pickUpLocationLayout.setOnClickListener(this);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // If another screen already showed the empty-cart dialog, that app-wide flag is consumed
        // here and this screen treats its own dialog as shown.
        if (OliveGardenApplication.getInstance().isEmptyCartShowed()) {
            OliveGardenApplication.getInstance().setEmptyCartShowed(false);
            isDialogShown = true;
        }
        ordersModel = CacheUtils.getOrderDetailCache(getActivity());

        // Expects the cached order detail to contain an orders object; the item list itself may be
        // null or empty.
        menuItemModelArrayList = ordersModel.getOrders().getItems();
        // An empty cart shows the dialog unless it was already shown. Otherwise, a pending flag
        // set when time or location was changed from the confirm popup reopens the checkout flow
        // and is then cleared.
        if ((menuItemModelArrayList == null || menuItemModelArrayList.isEmpty()) && !isDialogShown) {
            showEmptyCartModal();
        } else if (PreferenceManager.PREFERENCE_SHOPPING_CART.getBooleanValue(getContext())) {
            onCheckoutButton(true);
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), false);
        }
        populateScreen();
        // A pickup time that is no longer valid is moved forward automatically for regular orders;
        // catering carts wait for the modal at checkout.
        if(!isAvailableToOrders() && !ordersModel.isCartHasCateringItem()){
            rollPickupTime();
        }
        setHeaderContent(true, getString(R.string.shopping_cart_screen_title), false, true);
        setCloseButtonListener();
        hideFooterMenu();
        // The header's Clear action asks for confirmation and does nothing once the fragment is
        // detached.
        setTextLayout(true, getString(R.string.clear), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded())
                    return;
                showModalOnClear();
            }
        });

        // After the cart's restaurant changes, the unavailable list is fetched again. The order's
        // own restaurant id is used, or the current restaurant when that id is empty, and then
        // each item is repriced.
        if (menuItemModelArrayList != null && !menuItemModelArrayList.isEmpty() && PreferenceManager.IS_CART_RESTAURANT_CHANGED.getBooleanValue(getActivity())) {
            PreferenceManager.IS_CART_RESTAURANT_CHANGED.setBooleanValue(getActivity(), false);
            checkMenuUnavailable(CommonUtils.isEmptyTextOrNull(ordersModel.getOrders().getRestaurantId()) ? restaurantDetail.getId() : ordersModel.getOrders().getRestaurantId());
        }
    }

    /**
     * Moves the order to the currently selected restaurant when the order still names a different
     * one. It recomputes the pickup date and time from `calendar` and applies the change locally
     * through `processCreateOrdersResponseSuccess`, without a network call.
     */
    private void checkIsRestaurantChanged(){
        String restaurantId = "";
        if (ordersModel.getOrders() != null) {
            restaurantId = ordersModel.getOrders().getRestaurantId();
        }
		if (restaurantDetail != null && !CommonUtils.isEmptyTextOrNull(restaurantId) && !restaurantId.equals(restaurantDetail.getId())) {
            String pickupDate = CommonUtils.convertPickupDate(calendar, restaurantDetail);
            String pickupTime = CommonUtils.convertPickupTime(calendar, restaurantDetail);
            createOrders.setRestaurantId(restaurantDetail.getId());
            createOrders.setPickupTime(pickupTime);
            createOrders.setPickupDate(pickupDate);
            CacheUtils.updateOrder(getContext(),createOrders);

            OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
            ordersModel.getOrders().setRestaurantId(restaurantDetail.getId());
            processCreateOrdersResponseSuccess(createOrders, ordersModel);
		}
    }

    /**
     * Reprices the cart one item at a time: each call advances `shoppingCartIndex`, fetches that
     * item's details, and calls itself again from the callback. Starting at -1 with 3 items, it
     * fetches indexes 0, 1 and 2, and the next call stops because 2 ≥ 2.
     */
    private void getMenuItemDetailsInShoppingCart() {
        showLoadingProgressDialog(getActivity());
        // When the walk ends, items on the unavailable list are greyed out, and the adapter is
        // rebuilt only if any item ended up greyed.
        if (shoppingCartIndex >= ordersModel.getOrders().getItems().size() - 1) {
            dismissProgressDialog();
            validateUnavailableItem();
            if (ordersModel.isOrderHasGreyoutItem())
                adapterListener();
            return;
        }
        shoppingCartIndex += 1;
        try {
            String restaurantId;
            // The restaurant id from the order is preferred; the current restaurant's id is the
            // fallback when it is empty.
            restaurantId = CommonUtils.isEmptyTextOrNull(ordersModel.getOrders().getRestaurantId()) ? restaurantDetail.getId() : ordersModel.getOrders().getRestaurantId();
            mMenuService.getMenuItemDetailById(getContext(), restaurantId, ordersModel.getOrders().getItems().get(shoppingCartIndex).getId(), new RetrofitCallBack<MenuDetails>() {
                @Override
                public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                    // A detached fragment stops the walk here, since no further call is made.
                    if (getActivity() == null || !isAdded())
                        return;
                    if (response.isSuccessful()) {
                        MenuDetails mMenuDetails = response.body();
                        OrdersModel orders = CacheUtils.getOrderDetailCache(getActivity());
                        MenuItemModel item = orders.getOrders().getItems().get(shoppingCartIndex);
                        double optionPrice = 0.0;
                        double itemPrice = 0.0;
                        // Items with saved complex choices have their options rebuilt from the
                        // fresh menu data, and each option price is added to the item price.
                        List<OptionsMenuList> selectedComplexOption = item.getSelectedComplexOption();
                        if(selectedComplexOption != null && !item.getSelectedComplexOption().isEmpty()){
                            List<MenuOption> options = getComplexOptionListOff(mMenuDetails, item.getSelectedComplexOption());
                            orders.getOrders().getItems().get(shoppingCartIndex).setOptions(options);
                            for(int i = 0; i< orders.getOrders().getItems().get(shoppingCartIndex).getOptions().size(); i++) {
                                optionPrice = optionPrice + orders.getOrders().getItems().get(shoppingCartIndex).getOptions().get(i).getPrice();
                            }
                        }
                        // The base price is taken from the price entry whose sku id matches the
                        // item's catalog ref id, ignoring case; it stays 0.0 when no entry
                        // matches. For example, a 10.99 base with options 1.50 and 0.75 gives
                        // 13.24.
                        for (Price itemPrices : mMenuDetails.getPrice()) {
                            double tempPrice = itemPrices.getPrice();
                            if(itemPrices.getSkuId() != null && itemPrices.getSkuId().equalsIgnoreCase(item.getCatalogRefId())){
                                itemPrice = tempPrice;
                                break;
                            }
                        }
                        itemPrice = itemPrice + optionPrice;
                        orders.getOrders().getItems().get(shoppingCartIndex).setPrice(itemPrice+"");
                        orders.getOrders().getItems().get(shoppingCartIndex).setListPrice((float) itemPrice);
                        // The create-order menu at the same index gets the same price, which
                        // relies on the two lists being aligned.
                        createOrders.getMenus().get(shoppingCartIndex).setPrice(itemPrice);
                        float sum = 0;
                        PricingSummary pricingSummary = new PricingSummary();
                        // Here the subtotal multiplies each unit price by its quantity. For
                        // example, 13.24 × 2 plus 5.00 × 1 gives 31.48.
                        for(int i =0 ; i < orders.getOrders().getItems().size(); i++){
                            sum = sum + (Float.parseFloat(orders.getOrders().getItems().get(i).getPrice()) * orders.getOrders().getItems().get(i).getQuantity());
                        }
                        pricingSummary.setSubTotalWithoutItemDiscount(sum);
                        pricingSummary.setPrice(sum);
                        orders.getOrders().setPricingSummary(pricingSummary);

                        processCreateOrdersResponseSuccess(createOrders, orders);
                    }
                    // The walk continues whether or not this response succeeded, and failures and
                    // exceptions also move on to the next item.
                    getMenuItemDetailsInShoppingCart();
                }

                @Override
                public void onFailure(Call<MenuDetails> call, Throwable t) {
                    getMenuItemDetailsInShoppingCart();
                }
            });
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            getMenuItemDetailsInShoppingCart();
        }
    }

    /**
     * Callback for the unavailable-items request. A 200 response stores the `successResponse`
     * string in a preference and restarts the repricing walk from index -1 when the cart has
     * items. Any other outcome closes the progress dialog and shows the service-off dialog.
     */
    private RetrofitCallBack<String> getMenu(){
        if(menuUnAvailable == null){
            menuUnAvailable = new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() == null || !isAdded())
                        return;
                    if (response.code() == 200) {
                        JSONObject jsonObject = getJsonObjectFromResponse(MenuItemDetailsFragment.class, response);
                        if (jsonObject != null) {
                            try {
                                String value = jsonObject.getString("successResponse");
                                PreferenceManager.MENU_NOT_AVAILABLE.setStringValue(getContext(), value);
                                shoppingCartIndex = -1;
                                OrdersModel orders = CacheUtils.getOrderDetailCache(getActivity());
                                if(orders.getOrders() != null && orders.getOrders().getItems() != null && !orders.getOrders().getItems().isEmpty()) {
                                    getMenuItemDetailsInShoppingCart();
                                }
                            }catch (JSONException e) {
                                dismissProgressDialog();
                                CommonUtils.showServiceOffDialog(getContext());
                            }
                        }else{
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            };
        }
        return menuUnAvailable;
    }

    private void checkMenuUnavailable(String restaurantId) {
        try {
            showLoadingProgressDialog(getContext());
            // The restaurant id and a fixed endpoint string are passed to the menu service; the
            // progress dialog shown here is closed at the end of the repricing walk or on error.
            mMenuService.getMenuUnavailable(getContext(), restaurantId, "https://www.shop.example/web-api/restaurant/86edSkus?restaurantId=", getMenu());
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Marks cached order items as greyed out when their own catalog ref id, or the ref id of any
     * of their options, is on the stored unavailable list. It only sets flags to true on the
     * in-memory `ordersModel` and does not save them.
     */
    private void validateUnavailableItem() {
        MenuItemUnAvailability menuItemUnAvailability =
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(getContext()), MenuItemUnAvailability.class);
        if (menuItemUnAvailability != null) {
            List<String> skus86ed = menuItemUnAvailability.getSkus86ed();
            if (skus86ed.size() > 0) {
                for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
                    if (skus86ed.contains(ordersModel.getOrders().getItems().get(i).getCatalogRefId())) {
                        ordersModel.getOrders().getItems().get(i).setGreyOut(true);
                    } else {
                        if (ordersModel.getOrders().getItems().get(i).getOptions() != null) {
                            for (int j = 0; j < ordersModel.getOrders().getItems().get(i).getOptions().size(); j++) {
                                if (skus86ed.contains(ordersModel.getOrders().getItems().get(i).getOptions().get(j).getCatalogRefId())) {
                                    ordersModel.getOrders().getItems().get(i).setGreyOut(true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Drops taps that come within 2000 ms of the last accepted one. For example, after a tap
        // at 10,000 ms, a tap at 11,500 is ignored and one at 12,100 goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.pick_up_time:
                onSaveDate(false);
                break;
            case R.id.pick_up_location:
                onPickupLocationClick(false);
                break;
            case R.id.add_items:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) Fragment.instantiate(getActivity(), MenuCategoryFragment.class.getName()));
                break;

            // Checkout reads the food and alcohol flags from the cache, then checks in order:
            // alcohol not allowed, alcohol without food, unavailable items shown once, and finally
            // the time and catering checks.
            case R.id.checkOutButton:
                OrdersModel mOrdersModel = CacheUtils.getOrderDetailCache(getActivity());
                boolean isFoodAvailable = false;
                boolean isAlcoholAvailable = false;
                for (int i =0 ; i< mOrdersModel.getOrders().getItems().size() ; i++){
                    if(mOrdersModel.getOrders().getItems().get(i).isFoodItem()){
                        isFoodAvailable = true;
                    }
                    if(mOrdersModel.getOrders().getItems().get(i).isAlcohol()){
                        isAlcoholAvailable = true;
                    }
                }
                // Greys out unavailable items first, so the greyed-out check below sees the
                // current list.
                validateUnavailableItem();
                if(!restaurantDetail.isAlcoholAllowedForToGo() && isAlcoholAvailable){
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.alcohol_not_allowed));
                    return;
                }
                // This rule applies only when the restaurant allows alcohol to go and requires
                // food with it; a cart with alcohol but no food item is blocked.
                if(restaurantDetail.isAlcoholAllowedForToGo() && restaurantDetail.isAlcoholRequiredFoodItem()
                        && !isFoodAvailable && isAlcoholAvailable) {
                    CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.alcohol_require_food_item));
                    return;
                }
                if (ordersModel.isOrderHasGreyoutItem() && !isShowAlertNotAvailable) {
                    greyoutItemModal();
                    isShowAlertNotAvailable = true;
                    adapterListener();
                } else {
                    checkOutButtonTapEvent();
                }
                break;
        }
    }

    private void checkOutButtonTapEvent(){
        // The first matching case wins: a regular cart with an expired time rolls the time
        // forward, a catering cart with an expired time gets the lead-time modal, unavailable
        // items get their modal, and only a cart that passes all of these proceeds to checkout.
        if(!isAvailableToOrders() && !ordersModel.isCartHasCateringItem()){
            rollPickupTime();
        }else if(!isAvailableToOrders() && ordersModel.isCartHasCateringItem()) {
            cateringItemModal();
        } else if (ordersModel.isOrderHasGreyoutItem()) {
            greyoutItemModal();
        }else{
            onCheckoutButton(true);
        }
    }

    /**
     * Compares the create-order pickup date and time against the base lead time, which comes from
     * `calendar` and the order's prep-and-cook minutes; it returns false when no order detail is
     * loaded.
     */
    private boolean isAvailableToOrders(){
        if(ordersModel == null)
            return false;
        boolean isAvailableToOrder;
        int baseLeadTimeMins = CommonUtils.getBaseLeadTime(getContext(), calendar, ordersModel.getPrepAndCookTime());
        String pickupDate = createOrders.getPickupDate();
        String pickupTime = createOrders.getPickupTime();
        isAvailableToOrder = CommonUtils.isAvailableToOrders(baseLeadTimeMins, pickupDate, pickupTime, restaurantDetail);

        return isAvailableToOrder;
    }

    /**
     * Opens the restaurant finder with the current restaurant's zip code and name. From the
     * confirm popup it also sets the shopping-cart flag, so `onTabResumed` reopens checkout on
     * return, and the result comes back through `onActivityResult` with `CHANGE_LOCATION`.
     */
    public void onPickupLocationClick(boolean isFromPopUp) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_SHOPPING_CART, true);
        bundle.putLong(PREP_AND_COOK_TIME, ordersModel.getPrepAndCookTime());
        bundle.putString(ZIPCODE,CommonUtils.getZipCodeFromLatLng(getActivity(),
                restaurantDetail.getLatitude(), restaurantDetail.getLongitude()));
        bundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantDetail.getName());
        if (isFromPopUp) {
            bundle.putString(SCREEN,FROM_POP_UP);
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
        }

        RestaurantFinderFragment restaurantFinderFragment = new RestaurantFinderFragment();
        restaurantFinderFragment.setArguments(bundle);
        restaurantFinderFragment.setTargetFragment(this, Constants.CHANGE_LOCATION);

        if (getActivity() != null && isAdded() && getTabFragmentManager() != null)
            getTabFragmentManager().addFragmentInCurrentTab(restaurantFinderFragment);
    }

    /**
     * Returns true when the stored pickup date and time fall before the current minute. The time's
     * AM/PM suffix is first swapped for the dotted form, and a "Today" or "Tomorrow" label is
     * turned into an MM/dd/yyyy date.
     */
    private boolean validatePickupTime() {
        SimpleDateFormat sdformat = new SimpleDateFormat(DATE_TIME_PATTERN);
        SimpleDateFormat sdformatDate = new SimpleDateFormat(DATE_PATTERN);
        Calendar calendar = Calendar.getInstance();
        String selectedDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String selectedTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        String activeDate = null;
        if (PreferenceManager.TIME_PICK.getStringValue(getActivity()).contains("PM"))
            selectedTime = (PreferenceManager.TIME_PICK.getStringValue(getActivity()).replace(PM, "p.m."));
        else if (PreferenceManager.TIME_PICK.getStringValue(getActivity()).contains("AM"))
            selectedTime = (PreferenceManager.TIME_PICK.getStringValue(getActivity()).replace(AM, "a.m."));
        if (PreferenceManager.DATE_PICK.getStringValue(getActivity()).contains(TODAY)) {
            activeDate = sdformatDate.format(calendar.getTime());
        } else if (PreferenceManager.DATE_PICK.getStringValue(getActivity()).contains(TOMORROW)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            activeDate = sdformatDate.format(calendar.getTime());
        } else {
            try {
                // A stored date that is not a day label is parsed together with the time; a parse
                // failure is logged and leaves `activeDate` null.
                activeDate = sdformat.format(sdformat.parse(selectedDate + " " + selectedTime));
            } catch (ParseException e) {
                Log.e(TAG, "Error: ", e);
            }
        }

        Date selectedDateTime = null;
        try {
            selectedDateTime = sdformat.parse(activeDate + " " + selectedTime);
        } catch (ParseException e) {
            Log.e(TAG, "Error: ", e);
        }
        Date reserveDate = null;
        // The current time is formatted and parsed back, which drops the seconds so the two values
        // compare at minute precision.
        String todayDate = sdformat.format(calendar.getTime());
        try {
            reserveDate = sdformat.parse(todayDate);
        } catch (ParseException e) {
            Log.e(TAG, "Error: ", e);
        }
        if (selectedDateTime != null && (selectedDateTime.compareTo(reserveDate) < 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the catering lead time as hours and minutes. For example, 150 minutes gives "2 hours
     * 30 minutes", and a part that is 0 is left out.
     */
    private void cateringItemModal() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        int baseLeadTime = CommonUtils.getBaseLeadTime(getContext(), this.calendar, ordersModel.getPrepAndCookTime());
        int hours = baseLeadTime / 60;
        int minutes = baseLeadTime % 60;
        String msg = "";

        if (hours > 0) {
            msg = hours + " " + getString(R.string.hours) + " ";
        }

        if (minutes > 0) {
            msg = msg + minutes + " " + getString(R.string.minutes);
        }
        dialog.createDialog(getResources().getString(R.string.need_more_time_modal_msg, String.valueOf(msg)), "", getResources().getString(R.string.ok), null);
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.need_more_time_modal_msg, String.valueOf(msg)), "");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Confirming resets the pickup time to the earliest allowed from now plus prep
                // time, stores it in the preferences and the create-order body, and resubmits the
                // order.
                calendar = OrderUtils.getCalenderFromDateTime(getActivity(), null);
                RestaurantDetail detail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
                CommonUtils.updatePickupTime(getActivity(), calendar, ordersModel.getPrepAndCookTime());
                String pickupDate = CommonUtils.convertPickupDate(calendar, detail);
                String pickupTime = CommonUtils.convertPickupTime(calendar, detail);
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), pickupDate);
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), pickupTime);

                createOrders.setPickupTime(pickupTime);
                createOrders.setPickupDate(pickupDate);
                createOrderRequest(createOrders);
            }
        });
        dialog.setOnBackButtonClickListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The back key is consumed, so the modal can only be closed with its OK button.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.show();
    }

    private void greyoutItemModal(){
        // The first call builds the dialog and its listeners; later calls only show it again if it
        // is not already showing.
        if (greyOutItemDialog == null) {
            greyOutItemDialog = new TalrinoDialog(getActivity());
            greyOutItemDialog.createDialog(getResources().getString(R.string.items_not_available_modal_msg), "",
                    getResources().getString(R.string.continuetext), getResources().getString(R.string.cancel_text));
            TalrinoAnalyticUtils.setErrorAnalytic(getResources().getString(R.string.items_not_available_modal_msg), "");
            greyOutItemDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    greyOutItemDialog.dismiss();
                    // Continue removes every greyed-out item, whether by sku or by time, from the
                    // visible list, and removes create-order menus with a matching id, ignoring
                    // case. It then saves both caches.
                    MenuItemUnAvailability menuItemUnAvailability =
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(getContext()), MenuItemUnAvailability.class);
                    if (menuItemUnAvailability != null) {
                        List<String> skus86ed = menuItemUnAvailability.getSkus86ed();
                        Iterator<MenuItemModel> menuItemModelIterator = menuItemModelArrayList.iterator();
                        while (menuItemModelIterator.hasNext()) {
                            MenuItemModel menuItemModel = menuItemModelIterator.next();
                            if (menuItemModel.isGreyOut() || menuItemModel.isGreyOutByTime()) {
                                List<OrderMenuItem> order = createOrders.getMenus();
                                Iterator<OrderMenuItem> orderMenuItemIterator = order.iterator();
                                while (orderMenuItemIterator.hasNext()) {
                                    OrderMenuItem orderMenuItem = orderMenuItemIterator.next();
                                    if (menuItemModel.getId().equalsIgnoreCase(orderMenuItem.getId())) {
                                        if (orderMenuItem.getOptions() != null && !orderMenuItem.getOptions().isEmpty() && !skus86ed.isEmpty() && !menuItemModel.isGreyOut()  && !menuItemModel.isGreyOutByTime()) {
                                            boolean isAvailable = false;
                                            for (int i = 0; i < orderMenuItem.getOptions().size(); i++) {
                                                for (int j = 0; j < skus86ed.size(); j++) {
                                                    if (orderMenuItem.getOptions().get(i).contains(skus86ed.get(j))) {
                                                        orderMenuItemIterator.remove();
                                                        isAvailable = true;
                                                        break;
                                                    }
                                                }
                                                if (isAvailable) {
                                                    break;
                                                }
                                            }
                                        } else {
                                            orderMenuItemIterator.remove();
                                        }
                                    }
                                }
                                createOrders.setMenus(order);
                                CacheUtils.setOrderCache(getActivity(), createOrders);
                                // Removing through the iterator also removes the item from
                                // `ordersModel`'s list, since they are the same list; that is why
                                // the subtotal below can sum `ordersModel` directly.
                                menuItemModelIterator.remove();
                            }
                        }
                        float sum = 0;
                        PricingSummary pricingSummary = new PricingSummary();
                        for (int i = 0; i < ordersModel.getOrders().getItems().size(); i++) {
                            sum = sum + (Float.parseFloat(ordersModel.getOrders().getItems().get(i).getPrice()));
                        }
                        pricingSummary.setSubTotalWithoutItemDiscount(sum);
                        pricingSummary.setPrice(sum);
                        ordersModel.getOrders().setPricingSummary(pricingSummary);
                        CacheUtils.setOrderDetailCache(getActivity(), ordersModel);
                        adapterListener();
                        populateScreen();
                        // If any menu is left, checkout continues with the confirm dialog;
                        // otherwise the empty-cart dialog opens.
                        if (createOrders.getMenus().size() > 0) {
                            onCheckoutButton(true);
                        } else {
                            showEmptyCartModal();
                        }
                    }
                }
            });

            greyOutItemDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    greyOutItemDialog.dismiss();
                }
            });
        }
        if(greyOutItemDialog!=null && !greyOutItemDialog.isShowing()) {
            greyOutItemDialog.show();
        }
    }

    /**
     * Moves the pickup time to the earliest allowed from now plus prep time. It saves the new time
     * to the preferences and the create-order body, stamps the detail cache with the current
     * restaurant, and applies both locally.
     */
    private void rollPickupTime(){
        calendar = OrderUtils.getCalenderFromDateTime(getActivity(), null);
        RestaurantDetail detail =  CommonUtils.convertJsonToRestaurantDetail(getActivity(),PreferenceManager.
                    CURRENT_RESTAURANT.getStringValue(getActivity()));
        CommonUtils.updatePickupTime(getActivity(), calendar, ordersModel.getPrepAndCookTime());
        String pickupDate = CommonUtils.convertPickupDate(calendar, detail);
        String pickupTime = CommonUtils.convertPickupTime(calendar, detail);
        PreferenceManager.DATE_PICK.setStringValue(getActivity(), pickupDate);
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), pickupTime);
        createOrders.setPickupTime(pickupTime);
        createOrders.setPickupDate(pickupDate);
        OrdersModel orders = CacheUtils.getOrderDetailCache(getActivity());
        orders.getOrders().setRestaurantId(detail.getId());
        processCreateOrdersResponseSuccess(createOrders,orders);
    }

    /**
     * Confirm-location dialog buttons: change location, change time (both mark that they came from
     * the popup), or confirm.
     */
    ConfirmLocationDialog.OnDialogClickListener confirmLocationDialogListener = new ConfirmLocationDialog.OnDialogClickListener() {
        @Override
        public void onClickLocation() {
            onPickupLocationClick(true);
        }

        @Override
        public void onClickTime() {
            onSaveDate(true);
        }

        @Override
        public void onClickConfirm() {
            onClickConfirmLocationDialog();
        }
    };

    /**
     * Sends the start-purchase analytics. With unavailable items it shows their modal; otherwise
     * it marks that pickup info should open next and submits the freshly cached create-order body.
     * Any exception is only logged.
     */
    private void onClickConfirmLocationDialog() {
        try {
            if (!isAdded())
                return;
            HashMap<String, Object> contextDataMap = new HashMap<>();
            contextDataMap.put("talrino.og.traffic.linkName", "Confirm");
            contextDataMap.put("talrino.og.traffic.pagename", getString(R.string.shopping_cart_screen_title));
            TalrinoAnalyticUtils.setTrackingStartPurchaseAnalytic("TimeUntilPurchase", contextDataMap);
            if (ordersModel.isOrderHasGreyoutItem()) {
                greyoutItemModal();
            } else {
                isNavigateToPickUpInfo = true;
                if (restaurantDetail != null)
                    CacheUtils.updateRestaurantId(getActivity(), restaurantDetail.getId());
                createOrderRequest(CacheUtils.getOrderCache(getActivity()));
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * With cart recommendations enabled and loaded, the popup shows only while the shared
     * first-time flag is set, and the flag is cleared so later checkouts go straight to the
     * confirm dialog. Otherwise an upsell check runs when one should be suggested and a restaurant
     * is known.
     */
    private void onCheckoutButton(boolean isFromPopUp) {
        if (RecommendationsSiteConfig.isEnableShoppingCartSmartRecommendationsThreshold(getContext())
                && !shoppingCartRecommendations.isEmpty()) {

            if (SmartRecommendationConstants.IsFirstShoppingRecommendationCart) {
                SmartRecommendationConstants.IsFirstShoppingRecommendationCart = false;

                showShoppingCartRecommendationPopup();
            } else {
                controlConfirmLocationDialog(isFromPopUp);
            }
        } else {
            if (UpsellManager.isShouldSuggestMenu(getActivity())
                    && restaurantDetail != null) {
                isSuggestionMenuAvailable(isFromPopUp);
            } else {
                controlConfirmLocationDialog(isFromPopUp);
            }
        }
    }

    /**
     * Asks the upsell manager for a suggestion based on the current items; without one, checkout
     * continues to the confirm dialog.
     */
    private void isSuggestionMenuAvailable(final boolean isFromPopUp) {
        showLoadingProgressDialog(getActivity());
        UpsellManager.isSuggestionMenuAvailable(getActivity(), menuItemModelArrayList, restaurantDetail.getId(),
                (isAvailable, upsellMenu) -> {
                    dismissProgressDialog();
                    if (isAvailable && upsellMenu != null) {
                        showUpsellMenuDialog(upsellMenu, isFromPopUp);
                    } else {
                        controlConfirmLocationDialog(isFromPopUp);
                    }
                });
    }

    /**
     * No thanks records analytics and continues to the confirm dialog. Accepting a complex menu
     * opens its details screen with the upsell flag. Accepting a simple menu adds one unit
     * straight to both caches.
     */
    private void showUpsellMenuDialog(final MenuDetails upsellMenu, final boolean isFromPopUp) {
        String noThanksButtonCTA = getString(R.string.link_acc_no_thanks_txt);
        UpsellMenuDialog upsellMenuDialog = new UpsellMenuDialog();
        upsellMenuDialog.setMenu(upsellMenu);
        upsellMenuDialog.setListener(getActivity(), new UpsellMenuDialog.OnUpsellClickListener() {
            @Override
            public void onCancel() {
                UpsellManager.trackUpSellMBox2(noThanksButtonCTA);
                UpsellManager.trackActionCancelSmartUpsell("order to go|cart");
                controlConfirmLocationDialog(isFromPopUp);
            }

            @Override
            public void onConfirm() {
                // Track that the user accepted the smarter upsell
                UpsellManager.trackActionAcceptSmartUpsell("order to go|cart");
                if (upsellMenu.isComplex()) {
                    Bundle bundle = getBundleMenuDetails(upsellMenu, restaurantDetail.getId());
                    bundle.putBoolean("UPSELL_MENU", true);
                    gotoMenuDetailsFragment(bundle);
                } else {
                    isShowUpsellModal = true;
                    OrderMenuItem orderMenuItem = new OrderMenuItem();
                    double orderPrice = 0;
                    String skuId = upsellMenu.getCatalogRefId();
                    List<String> options = new ArrayList<>();
                    String catalogRefId = "";
                    // The price comes from the entry whose sku id equals the menu's catalog ref
                    // id; it stays 0 when none matches. `catalogRefId` ends up holding the last
                    // sku id checked and is later used to look up prep and cook times.
                    if (upsellMenu.getPrice() != null && !upsellMenu.getPrice().isEmpty()) {
                        for (Price item : upsellMenu.getPrice()) {
                            catalogRefId = item.getSkuId();
                            if (catalogRefId.equals(skuId)) {
                                orderPrice = item.getPrice();
                                break;
                            }
                        }
                    }
                    tempOrders = CacheUtils.getOrderCache(getActivity());
                    orderMenuItem.setId(upsellMenu.getId());
                    orderMenuItem.setCatalogRefId(skuId);
                    orderMenuItem.setPrice(orderPrice);
                    orderMenuItem.setName(upsellMenu.getName());
                    orderMenuItem.setQuantity(1);
                    orderMenuItem.setAddOrderName("");
                    orderMenuItem.setCustomizeName("");
                    orderMenuItem.setOptions(options);
                    // The new entry is appended to the cached menus, and that list becomes
                    // `createOrders`' menus before the cache is written.
                    List<OrderMenuItem> orderMenuItemList = tempOrders.getMenus();
                    orderMenuItemList.add(tempOrders.getMenus().size(), orderMenuItem);
                    createOrders.setMenus(orderMenuItemList);

                    MenuItemModel menuItemModel = new MenuItemModel();
                    menuItemModel.setId(upsellMenu.getId());
                    menuItemModel.setName(upsellMenu.getName());
                    menuItemModel.setCatalogRefId(upsellMenu.getCatalogRefId());
                    menuItemModel.setQuantity(1);
                    menuItemModel.setMobileAppLargeImage(upsellMenu.getMobileAppLargeImage());
                    menuItemModel.setPortionSize(3);
                    menuItemModel.setPreparationTime(upsellMenu.getPreparationTime(catalogRefId));
                    menuItemModel.setMaxCookTime(upsellMenu.getMaxCookTime(catalogRefId));
                    menuItemModel.setCateringItem(upsellMenu.isCateringItem());
                    menuItemModel.setGreyOut(upsellMenu.isGreyOut());
                    menuItemModel.setComplex(upsellMenu.isComplex());
                    menuItemModel.setOptions(new ArrayList<>());
                    menuItemModel.setCustomizeName("");
                    menuItemModel.setPrice(orderMenuItem.getPrice() + "");
                    menuItemModel.setListPrice((float) orderMenuItem.getPrice());
                    menuItemModel.setDisplayName(upsellMenu.getName());

                    OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
                    ordersModel.getOrders().getItems().add(menuItemModel);
                    // The subtotal is the plain sum of the item price strings, including the new
                    // item priced for one unit.
                    float sum = 0;
                    PricingSummary pricingSummary = new PricingSummary();
                    for(int i =0 ; i < ordersModel.getOrders().getItems().size(); i++){
                        sum = sum + (Float.parseFloat(ordersModel.getOrders().getItems().get(i).getPrice()));
                    }
                    pricingSummary.setSubTotalWithoutItemDiscount(sum);
                    pricingSummary.setPrice(sum);
                    ordersModel.getOrders().setPricingSummary(pricingSummary);
                    CacheUtils.setOrderDetailCache(getActivity(),ordersModel);
                    CacheUtils.updateOrder(getActivity(), createOrders);

                    populateScreen();
                    mAdapter.notifyDataSetChanged();

                    // The upsell flag is cleared here before opening the confirm dialog, so
                    // `processCreateOrdersResponseSuccess` does not open it a second time.
                    if (isShowUpsellModal) {
                        isShowUpsellModal = false;
                        controlConfirmLocationDialog(true);
                    }
                }
            }
        });
        if (getFragmentManager() != null) {
            upsellMenuDialog.show(getFragmentManager(), TAG);
            UpsellManager.trackStateSmarterUpsell(upsellMenu.getName());
        }
    }

    /**
     * Creates the confirm-location dialog once: it cannot be cancelled, and it is marked as
     * catering when any cart item is catering. It returns early while the dialog is already added.
     */
    private void controlConfirmLocationDialog(boolean isFromPopUp) {
        if(getActivity().getSupportFragmentManager() == null){
            return;
        }
        if(confirmLocationDialog == null){
            confirmLocationDialog = new ConfirmLocationDialog();
            confirmLocationDialog.setValue(getActivity(), confirmLocationDialogListener);
            confirmLocationDialog.setCancelable(false);
            confirmLocationDialog.setCancelableOutside(false);
            for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                if (menuItemModelArrayList.get(i).isCateringItem()) {
                    confirmLocationDialog.setMenuCatering(menuItemModelArrayList.get(i).isCateringItem());
                }
            }
        }
        if(confirmLocationDialog != null && confirmLocationDialog.isAdded()){
            return;
        }
        // From a popup path the dialog opens unless the cart has unavailable items. Otherwise it
        // opens only when the shopping-cart return flag is set; show failures on the first path
        // are logged.
        if (getFragmentManager() != null && isFromPopUp && !confirmLocationDialog.isAdded() && !ordersModel.isOrderHasGreyoutItem()) {
            try {
                confirmLocationDialog.show(getFragmentManager(), TAG);
            } catch (Exception e){
                LOG.e(TAG,"Error: ", e);
            }
        } else if(getFragmentManager() != null && confirmLocationDialog !=null && !confirmLocationDialog.isAdded()
                && PreferenceManager.PREFERENCE_SHOPPING_CART.getBooleanValue(getContext())){
            confirmLocationDialog.show(getFragmentManager(), TAG);
        }
    }

    /**
     * Opens the pickup date-time picker with the text currently shown, telling it not to create an
     * order. Request code 100 leads back to a `populateScreen` in `onActivityResult`.
     */
    private void onSaveDate(boolean isFromPopUp) {
        PickupDateTimeFragment dateTimeFragment= new PickupDateTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TIME", timeInfo.getText().toString());
        bundle.putBoolean("CALLCREATEORDER",false);
        if(isFromPopUp){
            bundle.putString(SCREEN, FROM_POP_UP);
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
        }
        dateTimeFragment.setArguments(bundle);
        dateTimeFragment.setTargetFragment(this, 100);
        if (getTabFragmentManager() != null) {
            getTabFragmentManager().addFragmentInCurrentTab(dateTimeFragment);
        }
    }

    /**
     * Confirming Clear sends the all-items-removed analytics before `cleaCache` empties the list,
     * so the analytics still see every id.
     */
    private void showModalOnClear() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(getActivity().getResources().getString(R.string.clear_cart_confirmation), "", getActivity().getResources().getString(R.string.clear_continue), getActivity().getResources().getString(R.string.cancel_text));
        TalrinoAnalyticUtils.setModalAnalytic(getActivity().getResources().getString(R.string.clear_cart_confirmation), "");
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                deleteItemAnalytics(false,null);
                OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
                cleaCache();
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the empty-cart notice at most once until it is acknowledged. Acknowledging pops the
     * current screen when the selected tab is not ORDER, selects the order tab's menu categories,
     * and allows the dialog again.
     */
    private void showEmptyCartModal() {

        if (getActivity() == null)
            return;
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);

        CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.new_togo_order), getString(R.string.cart_dialog_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (getTabFragmentManager() != null) {
                            if (getCurrentSelectedTabFragmentTag() != null && !getCurrentSelectedTabFragmentTag().equalsIgnoreCase("ORDER"))
                                getTabFragmentManager().popFragmentInCurrentTab();
                            selectOrderTabMenuCategory();
                        }
                        isDialogShown = false;
                    }
                }, false);
        if (!isDialogShown) {
            dialog.show();
            isDialogShown = true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results only redraw. A restaurant change also reloads the restaurant and runs
        // capacity management. Request code 310 redraws, and the recommendation screen's code
        // shows its added-item message.
        switch (requestCode){
            case 100:
                populateScreen();
                break;
            case Constants.CHANGE_LOCATION:
                setRestaurantDetail();
                populateScreen();
                checkCapacityManagement();
                break;
            case 310:
                populateScreen();
                break;
            case Constants.SHOW_TOAST_ADDED_CODE:
                ShoppingCartUtils.showAddedMessage(this);
                break;
        }
    }

    /**
     * Joins the returned date and time with a space, for example "Today 6:30 PM"-shaped text.
     */
    private void setTimeDetail(Intent data) {
        String date = data.getStringExtra(DATE);
        String time = data.getStringExtra(PICK_UP_TIME);
        String messageTimeInfo = date + " " + time;
        timeInfo.setText(messageTimeInfo);
    }

    /**
     * setRestaurantDetail
     */
    private void setRestaurantDetail() {
        // Reloads the current restaurant from preferences and refreshes its name and travel time;
        // nothing changes when none is stored.
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
        if (restaurantDetail != null) {
            getDistanceMatrix(restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude());
            locationInfo.setText(CommonUtils.isEmptyTextOrNull(restaurantDetail.getName()) ? "" : restaurantDetail.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requests the travel duration from the current location to the restaurant and shows it.
     */
    public void getDistanceMatrix(String destinationLocation) {

        // Runs only when a current location is known; the origin is sent as "lat,lng" text along
        // with the map API key.
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(), String.valueOf(location.getLatitude()) + "," +
                                String.valueOf(location.getLongitude()), destinationLocation,
                        CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call, final Response<DistanceMatrix> response) {
                                if (response.isSuccessful()) {
                                    try {
                                        // Shows the duration text of the first element in the
                                        // first row, and hides the label when there is no
                                        // duration. An empty or missing body throws, which is
                                        // caught and logged below.
                                        if (response.body().getRows().get(0).getElements().get(0).getDuration() != null) {

                                            locationDistanceInfo.setText(response.body().getRows().get(0).getElements().get(0).getDuration().getText());
                                            locationDistanceInfo.setVisibility(View.VISIBLE);
                                        } else {
                                            locationDistanceInfo.setText("");
                                            locationDistanceInfo.setVisibility(View.GONE);
                                        }

                                    } catch (Exception ex) {
                                        LOG.e(TAG, "Error: ", ex);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                CommonUtils.showServiceOffDialog(getContext());
                            }
                        });
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * called api for create order
     */
    @SuppressLint("LogNotTimber")
    private void createOrderRequest(CreateOrders createOrders) {
        // Shows progress, then adjusts the body before sending it with source "cart": item
        // instructions are cleared when the restaurant does not allow them. Car-side pickup is
        // turned off and car details emptied when the restaurant lacks it or no curbside time is
        // available.
        try {
            showLoadingProgressDialog(getContext());
            OrderService orderService = OrderService.getInstance();
            if (!restaurantDetail.isEnableItemLevelInstructions()) {
                for (int i = 0; i < createOrders.getMenus().size(); i++) {
                    createOrders.getMenus().get(i).setItemInstructions(null);
                }
            }
            if (!restaurantDetail.isCarPickup()
                    || !CommonUtils.isCurbSidePickupTimeAvailable(getActivity(),
                    restaurantDetail, null, null)) {
                createOrders.setCarSideEnabled("NO");
                createOrders.setCarType("");
                createOrders.setCarColor("");
            }

            orderService.createOrders(getActivity(), createOrders, "cart", getCallBack(createOrders));
        } catch (BaseException ex) {
            LOG.e(TAG, "Error: ", ex);
        }
    }

    /**
     * getCallBack to get response data
     */
    @SuppressLint("LogNotTimber")
    private RetrofitCallBack<String> getCallBack(final CreateOrders createOrders) {
        // Handles the create-order reply. It reads the body as JSON, and if that fails it decrypts
        // the body and reads it again. An `error` key or an HTTP failure goes to
        // `showErrorCreate`, and any other reply becomes an `OrdersModel` applied through
        // `processCreateOrdersResponseSuccess`.
        return new RetrofitCallBack<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    dismissProgressDialog();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body());
                        dismissProgressDialog();
                    } catch (JSONException ex) {
                        LOG.e(TAG, "Error: ", ex);

                        try {
                            jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        } catch (Exception ex1) {
                            LOG.e(TAG, "Error: ", ex1);
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                    // If neither the plain nor the decrypted body gave JSON, the service-off
                    // dialog ends the flow.
                    if (jsonObject == null) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }

                    try {
                        if (jsonObject.has(ERROR)) {
                            dismissProgressDialog();
                            showErrorCreate(jsonObject.toString());
                        } else {
                            OrdersModel orders = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(jsonObject.toString(), OrdersModel.class);
                            processCreateOrdersResponseSuccess(createOrders, orders);
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            showErrorCreate(jsonObject.toString());
                        } else {
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        CommonUtils.showServiceOffDialog(getContext());
                    }

                    dismissProgressDialog();
                }
                // Cleared only after `processCreateOrdersResponseSuccess` has already used it to
                // decide whether to open pickup info.
                isNavigateToPickUpInfo = false;
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                isNavigateToPickUpInfo = false;
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
            }
        };
    }

    /**
     * processCreateOrdersResponseSuccess
     */
    public void processCreateOrdersResponseSuccess(CreateOrders createOrders, OrdersModel orders) {
        // Clears at most one of the delete and add flags per call, the delete flag first.
        if (isDelete)
            isDelete = false;
        else if (isAdd)
            isAdd = false;
        CommonUtils.checkLunchMenuAvailability(orders, restaurantDetail, getContext(), TAG);
        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
        // Copies the food and alcohol flags by index from the cached detail into the new model,
        // which needs at least as many items as the cache; checkout's alcohol rules depend on
        // these flags.
        for(int i =0 ; i < orderDetailCache.getOrders().getItems().size(); i++){
            orders.getOrders().getItems().get(i).setFoodItem(orderDetailCache.getOrders().getItems().get(i).isFoodItem());
            orders.getOrders().getItems().get(i).setAlcohol(orderDetailCache.getOrders().getItems().get(i).isAlcohol());
        }
        CacheUtils.setOrderDetailCache(getActivity(), orders);
        CacheUtils.updateOrder(getActivity(), createOrders);
        // A pickup time is saved from the restaurant's time zone only when none is stored yet.
        if(CommonUtils.isEmptyTextOrNull(PreferenceManager.TIME_PICK.getStringValue(getContext()))){
            calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            CommonUtils.savePickupTime(getActivity(), calendar, restaurantDetail);
        }
        populateScreen();
        mAdapter.notifyDataSetChanged();

        if (isShowUpsellModal) {
            isShowUpsellModal = false;
            controlConfirmLocationDialog(true);
        }

        // `ordersModel` here is the copy just reloaded by `populateScreen`. Unavailable items show
        // their modal ahead of the pickup-info navigation.
        if (ordersModel.isOrderHasGreyoutItem()) {
            greyoutItemModal();
        } else if (isNavigateToPickUpInfo) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(FROM_SHOPPING_CART, true);
            bundle.putLong(PREP_AND_COOK_TIME,ordersModel.getPrepAndCookTime());
            getTabFragmentManager().addFragmentInCurrentTab((PickupInfoFragment) Fragment.instantiate(getActivity(), PickupInfoFragment.class.getName(), bundle));
        }
    }

    /**
     * Shows the order-limit message with the extracted order-services number; its call button goes
     * through the phone permission check.
     */
    private void showPopUpMaximumQuantity() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String message = getResources().getString(R.string.message_order_qty_amt_threshold, phoneNumberOrderServices);
        dialog.createDialog(getResources().getString(R.string.title_order_qty_amt_threshold),
                message, getResources().getString(R.string.call_popup_button),
                getResources().getString(R.string.return_popup_button));
        TalrinoAnalyticUtils.setErrorAnalytic(getResources().getString(R.string.title_order_qty_amt_threshold), message);
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCallingPermission(false);
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @SuppressLint("LogNotTimber")
    public void checkCallingPermission(boolean isRestaurant) {

        // Without the phone permission it only requests it, and the call happens in
        // `onRequestPermissionsResult`. With it, it calls the restaurant or the order-services
        // number.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            if (isRestaurant) {
                CommonUtils.makeCall(getActivity(), restaurantDetail);
            } else {
                callIntent(phoneNumberOrderServices);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant, it dials the stored order-services number.
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callIntent(phoneNumberOrderServices);
        }
    }

    /**
     * Filled by `showErrorCreate` from a threshold error message and read by the order-limit
     * dialog and the permission result.
     */
    private String phoneNumberOrderServices;

    /**
     * Shows the dialog that matches the error code returned by the create order call.
     */
    @SuppressLint("LogNotTimber")
    private void showErrorCreate(String response) {
        // Runs the shared unavailable-item handling first, then picks a dialog by error code,
        // ignoring case. Threshold codes show the limit popup, unavailable and menu-period codes
        // show an apology, and service and other exceptions show their message and redraw.
        // Anything else gets the generic dialog.
        try {
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(response, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                handleUnavailableItems(TAG, response);
                if (errorModel.getError().getCode().equalsIgnoreCase("cart_qtyThreshold")
                        || errorModel.getError().getCode().equalsIgnoreCase("cart_AmtThreshold")) {
                    String msg = errorModel.getError().getMessage();
                    // Takes 14 characters starting at the first "(", which fits a number shaped
                    // like "(ddd) ddd-dddd".
                    int indexOf = msg.indexOf("(");
                    phoneNumberOrderServices = msg.substring(indexOf, indexOf + 14);
                    showPopUpMaximumQuantity();
                } else if ("itemNotAvailable".equalsIgnoreCase(errorModel.getError().getCode()) || "itemMenuPeriodSwitch".equalsIgnoreCase(errorModel.getError().getCode())) {
                    showAlert(getResources().getString(R.string.our_apologies), "", null);
                } else if ("OrderService-601".equalsIgnoreCase(errorModel.getError().getCode()) || "otherExceptions".equalsIgnoreCase(errorModel.getError().getCode())) {
                    showAlert(errorModel.getError().getMessage(), "", null);
                    populateScreen();
                    mAdapter.notifyDataSetChanged();
                } else {
                    showServiceOffDialog(response);
                }

            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (JsonSyntaxException e) {
            CommonUtils.showServiceOffDialog(getActivity());
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Moves the stored pickup time into the restaurant's time zone. If that time can no longer be
     * ordered given prep time, it saves the next extended time and runs capacity management again
     * when the date changed.
     */
    private void checkIdleTime() {
        try {
            String datePik = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            Date pickupDateBaseRestaurant = DateUtils.convertOrderToGoPickupDate(datePik, PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
            calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            if (pickupDateBaseRestaurant != null) {
                calendar.setTimeInMillis(pickupDateBaseRestaurant.getTime());
            }
            if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime) && calendar != null) {
                calendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
                CommonUtils.savePickupTime(getActivity(), calendar, restaurantDetail);
                if (!datePik.equalsIgnoreCase(PreferenceManager.DATE_PICK.getStringValue(getActivity()))) {
                    checkCapacityManagement();
                }
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * Capacity management runs only when it is enabled for the restaurant and a pickup date is
     * stored; otherwise the resume sequence continues directly.
     */
    private void checkCapacityManagement() {
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        if (CommonUtils.isCapmanEnable(getActivity(), restaurantDetail) && !CommonUtils.isEmptyTextOrNull(date))
            checkUnavailableTimeSlot();
        else
            continueTabResume();
    }

    /**
     * Unavailable capacity slots from the last successful response; they stay null until one
     * arrives.
     */
    private List<AvailableSlotsItem> capmanUnavailableSlots;
    @SuppressLint("LogNotTimber")
    private void checkUnavailableTimeSlot() {
        showLoadingProgressDialog(getActivity());
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String restaurantNumber = restaurantDetail.getId();
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
        try {
            OrderService.getInstance().getCapacitySlot(getActivity(), restaurantNumber, date, orderType, "DP", new RetrofitCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    onResponseGetCapacitySlot(response);
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    continueTabResume();
                    dismissProgressDialog();
                }
            });
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, e.toString());
            continueTabResume();
            dismissProgressDialog();
        }
    }

    @SuppressLint("LogNotTimber")
    private void onResponseGetCapacitySlot(Response response) {
        if (response.isSuccessful() && response.body() != null) {
            String responseString = response.body().toString();
            capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(responseString);
            populateAvailableTime();
        } else {
            continueTabResume();
        }
    }

    /**
     * Builds the day's pickup times, keeps those within restaurant hours, and removes full slots.
     * If nothing is left or the date is a closed day, the date moves to the next day and capacity
     * management runs again.
     */
    private void populateAvailableTime() {
        if (getActivity() == null || !isAdded())
            return;
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        List<String> pickupTimeList = PickupTimeUtil.getPickupTimeList(getActivity());
        pickupTimeList = PickupTimeUtil.getPickupTimeAvailable(pickupTimeList, date, restaurantDetail, null);
        pickupTimeList = PickupTimeUtil.removePickupTimeUnAvailable(pickupTimeList, capmanUnavailableSlots);

        List<String> listClosedDates = RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());
        if (pickupTimeList == null || pickupTimeList.isEmpty() || listClosedDates.contains(date)) {
            PickupTimeUtil.updateToNextDate(getActivity());
            checkCapacityManagement();
        } else {
            continueTabResume();
        }
    }

    /**
     * Runs in order: prep time from the cache, the idle-time check that sets `calendar`, the
     * location and time display, and then the restaurant sync that reads `calendar`.
     */
    private void continueTabResume() {
        OrdersModel orders = CacheUtils.getOrderDetailCache(getActivity());
        prepAndCookTime = orders != null ? orders.getPrepAndCookTime() : 0;
        checkIdleTime();
        mappingDataLocationInfo();
        checkIsRestaurantChanged();
    }

    /**
     * Refreshes the location name, its accessibility text and travel time, and the pickup time
     * display; it does nothing when no restaurant is loaded.
     */
    private void mappingDataLocationInfo() {

        if (restaurantDetail != null) {

            // Null coordinates and distance are replaced with 0.0 so later reads of these values
            // get a number.
            normalizeDoubleValue(restaurantDetail);

            locationInfo.setText(restaurantDetail.getName());
            locationInfo.setContentDescription(restaurantDetail.getName() + ", " + getString(R.string.talk_change_location));
            getDistanceMatrix(restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude());
            displayPickupTimeInfo();
        }
    }

    /**
     * Checks the stored time against full capacity slots first. When either the stored date or
     * time is empty, it computes an extended time and runs capacity management again; otherwise it
     * parses the stored values into `calendar` and shows them.
     */
    private void displayPickupTimeInfo() {
        if (getActivity() == null || !isAdded())
            return;
        validateCapmanPickupTime();
        String dateTime = null;
        String datePickString = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String timePickString = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        mRestaurantId = restaurantDetail.getId();
        if (TextUtils.isEmpty(datePickString) || TextUtils.isEmpty(timePickString)) {
            calendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
            // Pickup date or time missing: compute a new one and run capacity management again
            checkCapacityManagement();
        } else {
            calendar = CommonUtils.convertPickupTimeToCalendar(datePickString, timePickString);
            dateTime = CommonUtils.getPickupTimeToDisplay(getActivity());
            timeInfo.setText(dateTime);
        }
        timeInfo.setContentDescription(CommonUtils.getPickupTimeToDisplay(getActivity()).replace("-", "") + ". Double tap here to set ToGo order pickup date and time");
    }

    /**
     * A stored time that lands in a full slot is replaced through `updatePickupTimeCapMan`.
     */
    private void validateCapmanPickupTime() {
        String timePick = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        boolean isTimeAvailable = PickupTimeUtil.isPickupTimeAvailable(getActivity(), capmanUnavailableSlots, timePick);

        if (!isTimeAvailable) {
            PickupTimeUtil.updatePickupTimeCapMan(getActivity(), capmanUnavailableSlots, restaurantDetail, prepAndCookTime);
        }
    }

    /**
     * Mutates the given restaurant object in place.
     */
    private void normalizeDoubleValue(RestaurantDetail restaurantDetail) {
        if (restaurantDetail.getLatitude() == null) {
            restaurantDetail.setLatitude(0.0);
        }
        if (restaurantDetail.getLongitude() == null) {
            restaurantDetail.setLongitude(0.0);
        }
        if (restaurantDetail.getDistance() == null) {
            restaurantDetail.setDistance(0.0);
        }
    }

    /**
     * Flattens the saved complex choices into order options, depth first, with each parent before
     * its children. Only entries with a selected id become options, but the children of unselected
     * entries are still searched.
     */
    @SuppressLint("LogNotTimber")
    private List<MenuOption> getComplexOptionListOff(MenuDetails mMenuDetails, List<OptionsMenuList> optionsMenuLists){

        List<MenuOption> complexMenuOption= new ArrayList<>();
        if(optionsMenuLists != null && !optionsMenuLists.isEmpty()) {
            for (OptionsMenuList menuList : optionsMenuLists) {

                if (menuList.getSelectedId() != null) {
                    MenuOption menuOption = new MenuOption();
                    menuOption.setName(menuList.getOptionName());
                    menuOption.setDescription(menuList.getDescription());
                    menuOption.setCatalogRefId(menuList.getOptionId());
                    menuOption.setConfigurablePropertyId(menuList.getOptionId());
                    String catlogefId=mMenuDetails.getCatalogRefId();
                    // The parent sku is the text before ":" in the selected id, or else the menu's
                    // catalog ref id; for example, "sku12:opt3" gives "sku12".
                    if(menuList.getSelectedId().contains(":"))
                         catlogefId = menuList.getSelectedId().split(":")[0];
                    menuOption.setParentSkuHierarchy(catlogefId);
                    menuOption.setOptionType(null);
                    menuOption.setDisplayName(menuList.getOptionName());
                    // The price goes through its string form into a float.
                    menuOption.setPrice(Float.parseFloat("" + menuList.getPrice()));
                    complexMenuOption.add(menuOption);
                }
                complexMenuOption.addAll(getNestedComplexDataOff(mMenuDetails, menuList, menuList.getOptions()));
            }
        }
        return complexMenuOption;
    }

    @SuppressLint("LogNotTimber")
    private List<MenuOption> getNestedComplexDataOff(MenuDetails mMenuDetails, OptionsMenuList menuList, List<MoreOptionsMenu> moreOptions){
        List<MenuOption> nestMenuOption= new ArrayList<>();
        for (MoreOptionsMenu moreOptionsMenu : moreOptions){
            if (moreOptionsMenu.getSelectedId() != null) {
                MenuOption menuOption = new MenuOption();
                menuOption.setName(moreOptionsMenu.getName());
                menuOption.setDescription(moreOptionsMenu.getDescription());
                menuOption.setCatalogRefId(moreOptionsMenu.getOptionId());
                menuOption.setConfigurablePropertyId(menuList.getOptionId());
                String catlogefId=mMenuDetails.getCatalogRefId();
                if(moreOptionsMenu.getSelectedId().contains(":"))
                     catlogefId=moreOptionsMenu.getSelectedId().split(":")[0];
                menuOption.setParentSkuHierarchy(catlogefId);
                menuOption.setOptionType("no".equalsIgnoreCase(moreOptionsMenu.getOptionType())? moreOptionsMenu.getOptionType():null);
                menuOption.setDisplayName(moreOptionsMenu.getName());
                menuOption.setPrice(Float.parseFloat("" + moreOptionsMenu.getPrice()));
                nestMenuOption.add(menuOption);
            }
            nestMenuOption.addAll(getNestedSubComplexDataOff(mMenuDetails, moreOptionsMenu, moreOptionsMenu.getMoreOptions()));
        }
        return nestMenuOption;
    }

    /**
     * Third level and below: selected lists become options, and their selected choices follow,
     * each tied to the list's option id. A selected choice with deeper lists recurses through this
     * method again.
     */
    private List<MenuOption> getNestedSubComplexDataOff(MenuDetails mMenuDetails, MoreOptionsMenu moreOptionsMenu, List<OptionsMenuList> nestedOptions){
        List<MenuOption> nestComplexMenuOption= new ArrayList<>();
        for (OptionsMenuList optionsMenu2 : nestedOptions){

            if (optionsMenu2.getSelectedId() != null) {
                MenuOption menuOption = new MenuOption();
                menuOption.setName(optionsMenu2.getOptionName());
                menuOption.setDescription(optionsMenu2.getDescription());
                menuOption.setCatalogRefId(optionsMenu2.getOptionId());
                menuOption.setConfigurablePropertyId(moreOptionsMenu.getOptionId());
                String catlogefId=mMenuDetails.getCatalogRefId();
                if(optionsMenu2.getSelectedId().contains(":"))
                     catlogefId=optionsMenu2.getSelectedId().split(":")[0];
                menuOption.setParentSkuHierarchy(catlogefId);
                menuOption.setOptionType(null);
                menuOption.setDisplayName(optionsMenu2.getOptionName());
                menuOption.setPrice(Float.parseFloat("" + optionsMenu2.getPrice()));
                nestComplexMenuOption.add(menuOption);
            }
            // Choices are read even when their list itself was not selected.
            for (MoreOptionsMenu moreOptionsMenu2 : optionsMenu2.getOptions()) {
                if (moreOptionsMenu2.getSelectedId() != null) {
                    MenuOption menuOption = new MenuOption();
                    menuOption.setName(moreOptionsMenu2.getName());
                    menuOption.setDescription(moreOptionsMenu2.getDescription());
                    menuOption.setCatalogRefId(moreOptionsMenu2.getOptionId());
                    menuOption.setConfigurablePropertyId(optionsMenu2.getOptionId());
                    String catlogefId=mMenuDetails.getCatalogRefId();
                    if(moreOptionsMenu2.getSelectedId().contains(":"))
                         catlogefId=moreOptionsMenu2.getSelectedId().split(":")[0];
                    menuOption.setParentSkuHierarchy(catlogefId);
                    menuOption.setOptionType("no".equalsIgnoreCase(moreOptionsMenu2.getOptionType())? moreOptionsMenu2.getOptionType():null);
                    menuOption.setDisplayName(moreOptionsMenu2.getName());
                    menuOption.setPrice(Float.parseFloat("" + moreOptionsMenu2.getPrice()));
                    nestComplexMenuOption.add(menuOption);
                    if(moreOptionsMenu2.getMoreOptions() != null && !moreOptionsMenu2.getMoreOptions().isEmpty()){
                        nestComplexMenuOption.addAll(getNestedSubComplexDataOff(mMenuDetails, moreOptionsMenu2, moreOptionsMenu2.getMoreOptions()));
                    }
                }
            }
        }
        return nestComplexMenuOption;
    }

    /*** Shopping Cart Recommendations **/
    private int shoppingCartIndex = -1;
    /**
     * Menu details for the recommended items, added as each details request returns, so they are
     * in arrival order rather than rank order.
     */
    private final List<MenuDetails> shoppingCartRecommendations = new ArrayList<>();
    /**
     * Recommended entities in the order the service ranked them; `reorder` uses this order to sort
     * the details.
     */
    private final List<RecommendationMenu.Entity> shoppingCartRecommendationEntities = new ArrayList<>();

    /**
     * The fetch happens only when the site config enables cart recommendations.
     */
    private void configShoppingCartRecommendations() {
        if (RecommendationsSiteConfig.isEnableShoppingCartSmartRecommendationsThreshold(getContext())) {
            getShoppingCartRecommendations();
        }
    }

    /**
     * Asks for the configured number of recommendations for the current restaurant. The order type
     * is catering when any cart item is catering, and current cart ids are excluded.
     */
    private void getShoppingCartRecommendations() {
        try {
            showLoadingProgressDialog(getContext());
            String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
            RecommendationMenuPayload payload = new RecommendationMenuPayload();
            payload.setRestaurantId(restaurantId);
            payload.setNumberOfRecommendations(RecommendationsSiteConfig.getShoppingCartSmartRecommendationsThreshold(getContext()));
            payload.setOrderType(hasCateringItem() ? "catering" : "togo");
            payload.setExcludedIds(getExcludeIds());

            SmartRecommendationService.getInstance().getRecommendationShoppingCartItem(getContext(), payload, shoppingCartRecommendationCallBack);

        } catch (BaseException be) {
            Log.e("ERROR", "an exception was thrown", be);
        }
    }

    /**
     * Unwraps the success response, then the content, then the entity list; a missing level or an
     * empty list passes null, which clears the stored entities. A failed call does the same and
     * also shows the service-off dialog.
     */
    private final RetrofitCallBack<RecommendationMenu> shoppingCartRecommendationCallBack =
            new RetrofitCallBack<RecommendationMenu>() {
                @Override
                public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
                    if (getActivity() == null || !isAdded())
                        return;

                    dismissProgressDialog();

                    if (response.isSuccessful()) {
                        RecommendationMenu recommendationMenu = response.body();

                        if (recommendationMenu != null) {
                            RecommendationMenu.Response smartResponse = recommendationMenu.getSuccessResponse();
                            if (smartResponse != null) {
                                RecommendationMenu.Content content = smartResponse.getContent();
                                if (content != null && content.getRecEntitiesResults().size() > 0) {
                                    onRecommendationShoppingCartItem(content.getRecEntitiesResults());
                                } else {
                                    onRecommendationShoppingCartItem(null);
                                }
                                return;
                            }
                        }
                    }
                    onRecommendationShoppingCartItem(null);
                }


                @Override
                public void onFailure(Call<RecommendationMenu> call, Throwable t) {
                    dismissProgressDialog();
                    onRecommendationShoppingCartItem(null);
                    CommonUtils.showServiceOffDialog(getContext());
                }
            };

    /**
     * Sorts the fetched details into ranked order; if none matched, checkout continues straight to
     * the confirm dialog.
     */
    private void showShoppingCartRecommendationPopup() {
        final List<MenuDetails> orderedRecommendations = reorder(shoppingCartRecommendationEntities, shoppingCartRecommendations);
        if (!orderedRecommendations.isEmpty()) {
            ShoppingCartRecommendationFragment recommendationFragment = ShoppingCartRecommendationFragment.initiate(orderedRecommendations);
            recommendationFragment.setTargetFragment(this, Constants.SHOW_TOAST_ADDED_CODE);
            getTabFragmentManager().addFragmentInCurrentTab(recommendationFragment);
        } else {
            controlConfirmLocationDialog(true);
        }
    }

    /**
     * Replaces the ranked entities and starts one details request per entity; the details arrive
     * later through their own callback.
     */
    private void onRecommendationShoppingCartItem(List<RecommendationMenu.Entity> shoppingCartItems) {
        shoppingCartRecommendationEntities.clear();
        if (shoppingCartItems != null && !shoppingCartItems.isEmpty()) {
            shoppingCartRecommendationEntities.addAll(shoppingCartItems);

            for (RecommendationMenu.Entity entity : shoppingCartItems) {
                getMenuDetailsForCartRecommendation(entity.getId());
            }

        }
    }

    private void getMenuDetailsForCartRecommendation(String menuId) {
        try {
            showLoadingProgressDialog(getContext());
            // The restaurant id falls back from the current-restaurant preference to the order's
            // restaurant, then to the loaded restaurant; with no id, no request is sent.
            String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
            if (TextUtils.isEmpty(restaurantId)) {
                if (ordersModel != null && ordersModel.getOrders() != null && !TextUtils.isEmpty(ordersModel.getOrders().getRestaurantId()))
                    restaurantId = ordersModel.getOrders().getRestaurantId();
                else if (restaurantDetail != null)
                    restaurantId = restaurantDetail.getId();
                else
                    restaurantId = null;
            }
            if (!TextUtils.isEmpty(restaurantId)) {
                mMenuService.getMenuItemDetailById(getContext(), restaurantId, menuId, menuDetailsForCartRecommendationCallback);
            }
        } catch (BaseException ex) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Each successful response with a body adds one menu to the recommendation list; a failure or
     * empty body shows the service-off dialog.
     */
    private final RetrofitCallBack<MenuDetails> menuDetailsForCartRecommendationCallback = new RetrofitCallBack<MenuDetails>() {
        @Override
        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
            dismissProgressDialog();

            if (response.isSuccessful()) {
                MenuDetails mMenuDetails = response.body();
                if (mMenuDetails != null) {
                    shoppingCartRecommendations.add(mMenuDetails);
                    return;
                }
            }

            CommonUtils.showServiceOffDialog(getActivity(), response.message());
        }

        @Override
        public void onFailure(Call<MenuDetails> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Reads the cached order detail, not the in-memory copy, and returns false when any level is
     * missing.
     */
    private boolean hasCateringItem() {
        boolean found = false;
        OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        if (ordersModel != null) {
            CreateOrderModel createOrderModel = ordersModel.getOrders();
            if (createOrderModel != null) {
                List<MenuItemModel> menuItemModels = createOrderModel.getItems();
                if (menuItemModels != null) {
                    for (MenuItemModel menuItemModel : menuItemModels) {
                        if (menuItemModel.isCateringItem()) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Joins the ids of the non-null cached items with commas, for example "101,202". It returns an
     * empty string when the cache has no items list.
     */
    private String getExcludeIds() {
        OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        if (ordersModel != null) {
            CreateOrderModel createOrderModel = ordersModel.getOrders();
            if (createOrderModel != null) {
                List<MenuItemModel> menuItemModels = createOrderModel.getItems();
                if (menuItemModels != null) {
                    return menuItemModels.stream()
                            .filter(Objects::nonNull)
                            .map(MenuItemModel::getId)
                            .collect(Collectors.joining(","));
                }
            }
        }
        return "";
    }

    /**
     * Returns the details in entity order, skipping entities with no fetched details and details
     * with a null id. For example, entities [B, A] with details [A, B] give [B, A].
     */
    private static List<MenuDetails> reorder(List<RecommendationMenu.Entity> trendingEntities,
                                             List<MenuDetails> recommendedMenuData) {
        List<MenuDetails> orderedMenuData = new ArrayList<>();
        for (RecommendationMenu.Entity entity : trendingEntities) {
            for (MenuDetails menuDetails : recommendedMenuData) {
                if (menuDetails.getId() != null && menuDetails.getId().equals(entity.getId())) {
                    orderedMenuData.add(menuDetails);
                }
            }
        }
        return orderedMenuData;
    }

    /**
     * Adds the in-cart recommendation flag when any item id was recorded as recommended; once one
     * matches, the rest are not checked.
     */
    private void analyticAppendRecommendedProductIdInCart(List<MenuItemModel> menuItemModelArrayList, Map<String, Object> contextDataMap) {
        boolean isRecommendedProductId = false;
        if (menuItemModelArrayList != null) {
            for (MenuItemModel menuItemModel : menuItemModelArrayList) {
                if (isRecommendedProductId || SmartRecommendationAnalytics.isRecommendedProductIdInCart(getContext(), menuItemModel.getId())) {
                    isRecommendedProductId = true;
                }
            }
        }
        if (isRecommendedProductId) {
            contextDataMap.put("talrino.recommendations.incart", "1");
        }
    }

}
