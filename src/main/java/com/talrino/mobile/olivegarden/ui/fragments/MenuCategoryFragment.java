/*
 * Runs a to-go menu screen with three panes: menu categories from a Realm cache or the menu
 * service, past orders that can be added to the cart again, and a grid of recommended items. Each
 * tab resume reads the saved restaurant and pickup settings from preferences and may first check
 * capacity slots for the pickup date. continueTabResume then fills in the location and pickup info
 * and selects either the menu pane or the reorder pane. The category list keeps a favorites row
 * first, and its Realm cache is refreshed when the restaurant or language changes, when it ages
 * out, or when a daily schedule passes. Typing three or more characters searches the cached items
 * locally, and reorder actions write into the cached cart order.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CategoryDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SubCategory;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.RecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationIntroTooltipListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.view.RecommendationIntroTooltip;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSearchSuggestionAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.MenuSubCategoryAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.ReorderRecyclerViewAdapter;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomTabLayout;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;

import io.realm.Case;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own listener for the tab buttons, category row clicks, search text edits, category
 * list scrolling and recommendation events. The wiring happens in setListeners,
 * initializeSmartRecommendation and setRecommendationsMenuListItem, so all three must run before
 * those callbacks can fire.
 */
public class MenuCategoryFragment extends OGBaseTabFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher, AbsListView.OnScrollListener, OnRecommendationIntroTooltipListener, OnRecommendationListener {

    /**
     * Adapter position of the favorites row. Each path that refills mMenuSubCategoryList calls
     * resetData first, and resetData puts that row at index 0. onItemClick relies on this:
     * position 0 opens favorites, and any other position indexes the same list that backs the
     * adapter.
     */
    public static final int FAVORITE = 0;
    public static final String DINNER_CATEGORY = "Dinner";
    public static final String FROM_QUICK_REORDER = "FROM_QUICK_REORDER";
    /**
     * Argument keys for the restaurant finder. goToFindFragment sets the change flag to true and
     * passes the computed zipCode under the zipcode key.
     */
    public static final String KEY_FROM_CHANGE_RESTAURANT_BROWSE_MENU = "FROM_BROWSE_CHANGE_RESTAURANT_MENU";
    public static final String KEY_FROM_SELECT_RESTAURANT_BROWSE_MENU = "FROM_BROWSE_MENUSELECT_RESTAURANT_";
    public static final String KEY_FROM_SELECT_RESTAURANT_BROWSE_MENU_DEEPLINK = "FROM_BROWSE_MENUSELECT_RESTAURANT_DEEPLINK";
    public static final String ZIPCODE_FROM_SELECT_RESTAURANT_BROWSE_MENU = "ZIPCODE_BROWSE_CHANGE_RESTAURANT_";
    public static final String MY_FAVORITES_TEXT = "My Favorites";
    public static final String MY_FAVORITES_TEXT_ESP = "Mis Favoritos";
    /**
     * Bundle key under which onItemClick passes the user profile data to FavoriteMenuFragment.
     */
    public static final String KEY_FAVORITE_MENU = "FAVORITE_MENU";
    /**
     * A key in the order-history JSON. When it is present, orderHistoryCallBack parses the body as
     * Orders and goes on to build the reorder list.
     */
    public static final String ORDERS = "orders";
    /**
     * The only order types getOrderDetails accepts, compared ignoring case. Orders of any other
     * type add no details to the reorder list.
     */
    public static final String ORDER_TYPE_MENU = "menu";
    public static final String ORDER_TYPE_TO_GO = "toGo";
    /**
     * Request code set on the pickup picker in showDateTimePicker. onActivityResult uses it to
     * read the chosen date and time extras and store them in preferences.
     */
    public static final int DATE_TIME_PICKER_REQ_CODE = 300;
    public static final int MINIMUM_SEARCH_LENGTH = 2;
    /**
     * Daily time at which the cached menu becomes stale. setInitialNextInvalidationTimestamp
     * parses it with the pattern "h:mm a" and moves it onto the current day.
     */
    public static final String MENU_INVALIDATION_SCHEDULE = "00:00 AM";
    public static final int MENU_CACHE_DURATION = 14400000; // 4 hours
    private static final String TAG = "MenuCategoryFragment";
    /**
     * Top margin, in dp, that onScrollStateChanged gives back to the category list when the search
     * bar reappears. For example, at a density of 3.0 it becomes 132 pixels.
     */
    private static final int MARGIN_TOP_SEARCH = 44;
    private static final String LUNCH_MENU_ID = "cat3060004"; // default catid for lunch menu
    /**
     * A key in the order-history JSON. When it is present, the reorder flow switches back to the
     * menu tab and shows the no-previous-order modal.
     */
    private static final String ERROR = "error";
    /**
     * These hold the same strings that getMenusFromDB passes as literal Realm field names in its
     * search queries.
     */
    static final String ID_KEY = "id";
    static final String NAME_KEY = "name";
    static final String KEYWORDS_KEY = "keywordsString";
    static final String LONG_DESC_KEY = "longDescriptionText";
    private static final String MENU_OPTION = "MenuOption";
    private static final String SUB_CATEGORY_ID = "cat1000034"; // default catId for sub category menu
    private static String FOOD_ITEM = "FoodItem";
    private static String MENU_ID = "id";
    /**
     * Extra keys read from the pickup picker's result intent in onActivityResult.
     */
    private static String KEY_FORMAT_PICK_UP_DATE = "format_pickUp_date";
    private static String KEY_PICK_UP_TIME = "pickUp_time";
    /**
     * Parsed from the stored site-settings JSON in onCreate and again on each tab resume.
     * getMenuData reads its all-category id to pick which category tree to request.
     */
    SiteConfigModel mSiteConfig;
    View rootView = null;
    /**
     * Backs the category adapter. Index 0 is the favorites row added by resetData, and the fetched
     * sub-categories follow. removeLunchCategory may remove the lunch category from this list
     * before the adapter is built.
     */
    private List<SubCategory> mMenuSubCategoryList;
    private ListView menuListView;
    private MenuSubCategoryAdapter mMenuAdapter;
    private RelativeLayout menuListRelativeLayout;
    /**
     * Restaurant whose menu is shown. It is set from the fragment arguments, from a deep link,
     * from the CURRENT_RESTAURANT_ID preference or from restaurantDetail. It is sent with the
     * category request and passed to every detail screen opened from here.
     */
    private String mRestaurantId;
    private AutoCompleteTextView searchField;
    private LinearLayout menuTabContentLayout;
    private RecyclerView reorderMenuRecyclerView;
    private LinearLayout reorderTabContentLayout;
    private LinearLayout guestUserLayout;
    private LinearLayout menuButton, reorderButton, recommendationButton;
    private TextView menuText, reorderText, locationInfo, distanceInfo, timeInfo, recommendationText, recommendationHint;
    private ImageView locationInfoIcon;
    private LinearLayout locationInfoLayout;
    private ImageView pickupInfoIcon;
    private LinearLayout pickupInfoLayout;
    private ReorderRecyclerViewAdapter mAdapter;
    /**
     * Countdown used by getOrderDetails. size starts at the order count and drops once per order
     * with details, and startSize holds the count to reset it to.
     */
    private int size;
    private int startSize;
    private MenuService menuService;
    private OrderService orderService;
    private FrameLayout searchMask;
    private LinearLayout gradientMask;
    private LinearLayout bottomSearchMask;
    private ListView searchSuggestion;
    private MenuSearchSuggestionAdapter searchSuggestionAdapter;
    // For tab mask
    private LinearLayout footerTabMask;
    private CustomTabLayout tabLayout;
    private LinearLayout searchContent;
    private FrameLayout bgSearchSuggestion;
    /**
     * Parsed from the CURRENT_RESTAURANT preference on each tab resume. It can be null when
     * nothing is saved, which is why most flows check it before use.
     */
    private RestaurantDetail restaurantDetail;
    /**
     * Items from the latest reorder action. onAddItemMenu clears this list and refills it with the
     * single item, while onAddAllItemMenu replaces the reference with a fresh list.
     */
    private List<OrderItemModel> reorderItems = new ArrayList<>();
    private boolean isCardMandateShowed;

    /**
     * States of the pane switcher. Each show...ContentLayout method sets tabState to the state of
     * the pane it makes visible.
     */
    enum MenuFragmentTabState {
        MENU, MENU_REORDER, SEARCH
    }

    MenuFragmentTabState tabState;

    /**
     * Bundle key for the quantity of a past order line, passed to the item detail screen.
     */
    private String QUANTITY = "qty";

    /**
     * Menu language. isLanguageChanged loads it from the MENU_LANGUAGE preference, and getMenuData
     * overwrites it with the current language before refetching. It is sent with the category
     * request.
     */
    private String language = "";

    /**
     * Category path from a deep link, in the form "first:second". goToSubCategoryMenuFromDeepLink
     * and loadSubCategoryMenu split it on ':'.
     */
    private String mCategoryIdDeepLink = "";

    /**
     * Set when a deep link is consumed by setArguments or checkOnDeeplink.
     * goToSubCategoryMenuFromDeepLink clears it once it has navigated, so the jump happens only
     * once.
     */
    private boolean isFromDeepLink;

    /**
     * True while the reorder pane is showing. It decides whether deep-link navigation runs and
     * what createOrderRequest reports as a reorder flow.
     */
    private boolean isReorderTabActive = false;

    /**
     * Pickup calendar that checkIdleTime and displayPickupTimeInfo recompute from preferences or
     * from the earliest available time.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private int lastVisibleItem = 0;

    /**
     * Derived from the restaurant's coordinates in mappingDataLocationInfo and handed to the
     * restaurant finder so it can prefill a search area.
     */
    private String zipCode = "";
    /**
     * First visible category row as of the last scroll-state change. onScrollStateChanged compares
     * against it to tell whether the list moved down or up.
     */
    private int mLastFirstVisibleItem = 0;

    /**
     * Preparation-plus-cook time used in every pickup-time calculation. continueTabResume loads it
     * from the cached order, with 0 when there is none, and onAddItemMenu overwrites it with the
     * chosen item's own preparation time.
     */
    private long prepAndCookTime;

    private boolean isSingleItemAdded;
    /**
     * True when the latest action came from the adapter's add-all callback with its addedToCart
     * flag set. processReorderResponse reads it to pick the "all added" text and the vibration
     * rule, then resets it.
     */
    private boolean isAddAllToCartClicked;

    private LinearLayout recommendationTabContent, recommendationNoRecord, recommendation_tab_layout;
    private RecyclerView recommendationMenuRecyclerView;
    private TextView recommendationNoRecordTextView;
    /**
     * Details of past orders keyed by order id, filled by getOrderDetails. An order repeating an
     * earlier id replaces that earlier entry.
     */
    HashMap<String, OrderDetails> orderDetailsList;
    /**
     * Past orders after sorting. The reorder adapter receives them together with orderDetailsList.
     */
    List<Order> orderList;
    /**
     * Cart order read from CacheUtils. orderHistoryRequest and createOrder reload it,
     * OrderUtils.addToCart writes items into it, and processReorderResponse writes it back with
     * CacheUtils.updateOrder.
     */
    private CreateOrders createOrders;
    /**
     * Capacity-blocked slots for the pickup date. It stays null until a capacity response has been
     * parsed. validateCapmanPickupTime and populateAvailableTime filter pickup times against it.
     */
    private List<AvailableSlotsItem> capmanUnavailableSlots;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The site config is read here, before any view exists, so that getMenuData can already
        // use it on the first resume.
        mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS
                .getStringValue(getActivity()), SiteConfigModel.class);
        // Seeds the list with the favorites row so that position 0 exists before any category data
        // arrives.
        resetData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_menu_list_category,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        menuService = MenuService.getInstance();
        menuListView = (ListView) rootView.findViewById(R.id.menu_list);
        menuListRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.menuListRelativeLayout);
        reorderMenuRecyclerView = (RecyclerView) rootView.findViewById(R.id.reorder_menu_list);
        menuButton = (LinearLayout) rootView.findViewById(R.id.menu_button);
        menuText = (TextView) rootView.findViewById(R.id.menu_text);
        menuTabContentLayout = (LinearLayout) rootView.findViewById(R.id.menu_tab_content);
        reorderButton = (LinearLayout) rootView.findViewById(R.id.reorder_button);
        reorderText = (TextView) rootView.findViewById(R.id.reorder_text);
        reorderTabContentLayout = (LinearLayout) rootView.findViewById(R.id.reorder_tab_content);
        locationInfoLayout = (LinearLayout) rootView.findViewById(R.id.menu_category_location_layout);
        locationInfoIcon = (ImageView) rootView.findViewById(R.id.menu_category_location_icon);
        pickupInfoLayout = (LinearLayout) rootView.findViewById(R.id.pickup_info_layout);
        pickupInfoIcon = (ImageView) rootView.findViewById(R.id.pickup_info_icon);
        locationInfo = (TextView) rootView.findViewById(R.id.location_info);
        distanceInfo = (TextView) rootView.findViewById(R.id.location_distance_info);
        timeInfo = (TextView) rootView.findViewById(R.id.time_info);
        searchField = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        searchMask = (FrameLayout) rootView.findViewById(R.id.search_mask);
        gradientMask = (LinearLayout) rootView.findViewById(R.id.gradient_mask);
        bottomSearchMask = (LinearLayout) rootView.findViewById(R.id.bottom_search_mask);
        searchSuggestion = (ListView) rootView.findViewById(R.id.search_suggestion);
        searchContent = (LinearLayout) rootView.findViewById(R.id.search_content);
        guestUserLayout = (LinearLayout) rootView.findViewById(R.id.guest_user_layout);
        // The gradient runs from bottom to top: the first color fills the bottom edge and the
        // second fills the top. It dims the list behind the search overlay.
        int[] algoColors = new int[] { Color.parseColor("#CC171717"), Color.parseColor("#FFFFFF") };
        GradientDrawable algo = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, algoColors);
        gradientMask.setBackground(algo);

        int[] bottomColors = new int[] { Color.parseColor("#000000"), Color.parseColor("#CC171717") };
        GradientDrawable bottomSearchMaskColor = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, bottomColors);
        bottomSearchMask.setBackground(bottomSearchMaskColor);
        bgSearchSuggestion = (FrameLayout) rootView.findViewById(R.id.search_suggestion_bg);
        // footer tab mask
        if (isAdded()) {
            footerTabMask = (LinearLayout) getActivity().findViewById(R.id.tab_mask);
            tabLayout = (CustomTabLayout) getActivity().findViewById(R.id.tab_layout);
        }

        orderService = OrderService.getInstance();
        // New layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getContext());

        reorderMenuRecyclerView.setLayoutManager(llm);
        reorderMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The search action opens the full results screen only when the text has more than two
        // characters. It returns true for every search action, so a too-short query is consumed
        // and does nothing instead of falling through to the default handling.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(textView.getText().toString()) && textView.getText().toString().length() > 2) {
                        analyticSearchSuggestion(textView.getText().toString());
                        goToSearchSuggestionFragment();
                        resetSearchMenuLayout();

                    }
                    return true;
                }
                return false;
            }

        });
        // On focus, the hint is set to a sentence that repeats the current text, so a screen
        // reader announces what is already typed.
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(searchField.getText().toString())) {
                        searchField.setHint(String.format("Menu search field %s", searchField.getText().toString()));
                    }
                }
            }

        });
        // initializeSmartRecommendation must run before anything calls hideAllTabContentLayout,
        // because that method touches the recommendation views. setArguments reads a pending deep
        // link before the first resume, and setListeners wires the views bound above.
        initializeSmartRecommendation();
        setArguments();
        setListeners();

        configurationsForRecommendationTab();
    }

    /**
     * Sends the menu page-state analytics, including whether capacity management is enabled for
     * the current context.
     */
    private void trackStateAnalyticMenu() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.orderTOGO.startyourorder", "1");
        map.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|menu", "order to go", map);
    }

    /**
     * Modal shown when the user has no usable order history. Both buttons only dismiss it, and the
     * caller has already switched back to the menu pane.
     */
    private void showEmptyOrderModal() {
        TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String title = getResources().getString(R.string.you_have_no_previous_order);
        dialog.createDialog(title, "", getResources().getString(R.string.ok_btn), "");
        TalrinoAnalyticUtils.setModalAnalytic("", title);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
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
     * Opens the full search results screen, passing the raw typed text under the suggestion key.
     */
    private void goToSearchSuggestionFragment() {
        Bundle bundle = new Bundle();
        SearchResultFragment suggestionFragment;
        bundle.putSerializable("keys.KEY_SEARCH_SUGGESTION", searchField.getText().toString());
        suggestionFragment = (SearchResultFragment) Fragment
                .instantiate(getActivity(),
                        SearchResultFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(suggestionFragment);
    }

    /**
     * Fills in the location row from restaurantDetail and then fetches the drive time and the
     * pickup display. Without a restaurant, nothing is updated.
     */
    private void mappingDataLocationInfo() {
        if (restaurantDetail != null) {
            // Null coordinates and distance are replaced with 0.0 first, so the coordinate string
            // and the zip lookup below always receive numbers.
            normalizeDoubleValue(restaurantDetail);
            locationInfo.setText(restaurantDetail.getName());
            if (getActivity() != null) {
                locationInfo.setContentDescription(restaurantDetail.getName() + ", " + getActivity().getResources().getString(R.string.talk_change_location));
            }
            // The destination is sent as "latitude,longitude", the same format getDistanceMatrix
            // builds for the device's own location.
            getDistanceMatrix(String.valueOf(restaurantDetail.getLatitude()) + "," + String.valueOf(restaurantDetail.getLongitude()));
            zipCode = CommonUtils.getZipCodeFromLatLng(getActivity(),
                    restaurantDetail.getLatitude(), restaurantDetail.getLongitude());
            displayPickupTimeInfo();
        }
    }

    /**
     * Shows the pickup date and time. If none is stored, it computes the earliest possible pickup,
     * stores it through the base-class populate helpers and reruns the capacity check. Otherwise
     * it shows the stored value.
     */
    private void displayPickupTimeInfo() {

        if (getActivity() == null || !isAdded()) return;

        // Runs before the stored values are read, so that a time falling in a blocked capacity
        // slot has already been replaced in preferences.
        validateCapmanPickupTime();

        final String datePickUp = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        final String timePickUp = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        // Assumes restaurantDetail is non-null. Callers reach this through
        // mappingDataLocationInfo, which checks it.
        mRestaurantId = restaurantDetail.getId();

        // A missing date or time means nothing has been chosen yet. The earliest time is the
        // current time plus prepAndCookTime, adjusted by CommonUtils.getTimeExtended for this
        // restaurant.
        if (TextUtils.isEmpty(datePickUp) || TextUtils.isEmpty(timePickUp)) {
            mCalendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
            getPopulatedDate(getActivity(), mCalendar, restaurantDetail,
                    true);
            getPopulatedTime(getActivity(), mCalendar, true);
            // The date may just have been set for the first time, so the capacity slots for that
            // date are checked again.
            checkCapacityManagement();
        } else {
            String dateTime = CommonUtils.getPickupTimeToDisplay(getActivity());
            timeInfo.setText(dateTime);
        }

        // Dashes are removed so a screen reader does not read "date - time" with a pause or a
        // spoken dash.
        timeInfo.setContentDescription(CommonUtils.getPickupTimeToDisplay(getActivity()).replace("-", "") + ". Double tap here to set ToGo order pickup date and time");
    }

    /**
     * Replaces the stored pickup time through PickupTimeUtil whenever it is not in the allowed set
     * given capmanUnavailableSlots. That list is null when no capacity response has arrived.
     */
    private void validateCapmanPickupTime() {
        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        if (!PickupTimeUtil.isPickupTimeAvailable(getActivity(), capmanUnavailableSlots, pickupTime)) {
            PickupTimeUtil.updatePickupTimeCapMan(getActivity(), capmanUnavailableSlots, restaurantDetail, prepAndCookTime);
        }
    }

    /**
     * Works in place on the shared restaurantDetail object, so the zeros also appear in any later
     * reads of it during this resume.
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
     * Shows the stored pickup as "<formatted date> - <time>" only when both parts are present. It
     * also refreshes mRestaurantId from preferences.
     */
    private void updateUIPickupTime() {
        final String datePickUp = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        final String timePickUp = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        if (!TextUtils.isEmpty(datePickUp) && !TextUtils.isEmpty(timePickUp)) {
            String dateTime = CommonUtils.getSelectedDateFormat(datePickUp, getActivity()) + " - " + timePickUp;
            timeInfo.setText(dateTime);
        }
    }

    /**
     * Starts a new list containing only the favorites row. Without an activity, the row label
     * comes from the two constants, chosen by comparing getCurrentLanguage with "es_US".
     */
    private void resetData() {
        mMenuSubCategoryList = new ArrayList<>();
        SubCategory myFavSubCategory = new SubCategory();
        String text;
        if (getActivity() != null) {
            text = getActivity().getResources().getString(R.string.my_favorites);
        } else {
            text = "es_US".equalsIgnoreCase(getCurrentLanguage())
                    ? MY_FAVORITES_TEXT_ESP : MY_FAVORITES_TEXT;
        }
        myFavSubCategory.setName(text);
        mMenuSubCategoryList.add(myFavSubCategory);
    }

    /**
     * Asks the distance service for the travel time from the device's current location to place, a
     * "lat,lng" string. If GPSUtils has no current location, no request is made and the distance
     * text is left unchanged.
     */
    public void getDistanceMatrix(String place) {
        Location source = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (source != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(),
                        String.valueOf(source.getLatitude()) + "," + String.valueOf(source.getLongitude()),
                        place, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call,
                                                   final Response<DistanceMatrix> response) {
                                if (response.isSuccessful()) {
                                    DistanceMatrix distanceModel = response.body();
                                    try {
                                        // Reads only the first row and first element. An empty
                                        // rows or elements list throws, and the catch below logs
                                        // it, leaving the distance view as it was.
                                        if (distanceModel.getRows().get(0).getElements().get(0).getDuration() != null) {
                                            distanceInfo.setText(distanceModel.getRows().get(0).getElements().get(0).getDuration().getText());
                                            distanceInfo.setVisibility(View.VISIBLE);
                                        } else {
                                            distanceInfo.setText("");
                                            distanceInfo.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                LOG.e(TAG, "Error: ", t.toString());
                            }
                        });
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Decides whether the cached category tree is still usable. If it is, the list is built from
     * Realm; if not, the cache is purged and refetched from the menu service.
     */
    private void getMenuData() {

        boolean shouldRefreshCache = false;

        // if the restaurant has changed OR if user changed Language
        if (isRestaurantChanged() || isLanguageChanged()) {
            shouldRefreshCache = true;
        }

        Long currentDeviceTimestamp = Calendar.getInstance().getTimeInMillis();

        if (isCacheExpired(currentDeviceTimestamp)) {
            shouldRefreshCache = true;
        }

        // will set next invalidation timestamp for first load, if it hasn't been set yet
        setInitialNextInvalidationTimestamp();

        if (hasPassedSchedule(currentDeviceTimestamp)) {
            shouldRefreshCache = true;
        }

        try {

            // The first CategoryDetails row serves only as a presence check for the whole cached
            // tree.
            CategoryDetails categoryDetails = (CategoryDetails) realm.where(CategoryDetails.class).findFirst();
            boolean isDataAvailable = categoryDetails != null;

            // purge the cache if the database has data
            if (isDataAvailable) {
                if (shouldRefreshCache) {
                    // After the purge, the query runs again so isDataAvailable reflects what is
                    // left in Realm rather than the stale row.
                    removeAllFromRealm();
                    categoryDetails = (CategoryDetails) realm.where(CategoryDetails.class).findFirst();
                    isDataAvailable = (categoryDetails != null);
                }
            }

            // The request is made when nothing is cached or when the stored language differs from
            // the current one. The current language is stored before the request, so the next
            // isLanguageChanged call returns false.
            if (!isDataAvailable || isLanguageChanged()) {

                language = getCurrentLanguage();
                PreferenceManager.MENU_LANGUAGE.setStringValue(getContext(), language);
                // Falls back to the built-in sub-category id when the site config has no
                // all-category id.
                String catId = CommonUtils.isEmptyTextOrNull(mSiteConfig.getAllCategoryId()) ?
                        SUB_CATEGORY_ID : mSiteConfig.getAllCategoryId();
                onMenuSubCategoryServiceCall(mRestaurantId, catId);
            } else {
                // With cached data, the list is rebuilt the same way as after a fresh response:
                // favorites row first, then the sub-categories, then lunch filtering, then a new
                // adapter.
                if (categoryDetails.getSubCategories() != null) {
                    resetData();
                    mMenuSubCategoryList.addAll(categoryDetails.getSubCategories());
                    removeLunchCategory();
                    mMenuAdapter = new MenuSubCategoryAdapter(getContext(),
                            mMenuSubCategoryList);
                    menuListView.setAdapter(mMenuAdapter);

                    // Deep-link navigation runs only while the menu pane is active; if the reorder
                    // pane is showing, the pending link waits.
                    if (isFromDeepLink && !isReorderTabActive) {
                        goToSubCategoryMenuFromDeepLink();
                    }
                }
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e);
        }
    }

    /**
     * Returns true only when both the id saved with the cache and the current mRestaurantId are
     * non-empty and differ, ignoring case. On a first launch with no saved id it returns false.
     */
    private boolean isRestaurantChanged() {

        String menuSavedRestaurantId = PreferenceManager.SAVED_MENU_RESTAURANT_ID.getStringValue(getContext());

        if (!CommonUtils.isEmptyTextOrNull(menuSavedRestaurantId) && !CommonUtils.isEmptyTextOrNull(mRestaurantId)
                && !mRestaurantId.equalsIgnoreCase(menuSavedRestaurantId)) {
            return true;
        }

        return false;
    }

    private boolean isLanguageChanged() {

        // As a side effect, the language field is overwritten with the stored menu language.
        // getMenuData replaces it again before any fetch.
        language = PreferenceManager.MENU_LANGUAGE.getStringValue(getContext());
        if (!language.equalsIgnoreCase(getCurrentLanguage())) {
            return true;
        }

        return false;

    }

    /**
     * A cachedTimestamp of 0 means nothing was ever saved, which counts as not expired. For
     * example, with the 4-hour limit, a cache saved at 10:00 is expired at 14:00, because the
     * difference of 14400000 ms equals the limit.
     */
    private boolean isCacheExpired(Long currentDeviceTimestamp) {
        int cacheTimeLimit;

        Long cachedTimestamp = PreferenceManager.SAVED_MENU_TIMESTAMP.getLongValue(getContext());

        cacheTimeLimit = getMenuCacheDuration();

        return cachedTimestamp != 0 &&
                (currentDeviceTimestamp - cachedTimestamp >= cacheTimeLimit);
    }

    /**
     * returns the menu cache duration value depending on the environment;
     * {@link Constants.Environment#PRODUCTION} always uses {@link #MENU_CACHE_DURATION}
     *
     * @return the duration of the menu cache in milliseconds
     */
    private int getMenuCacheDuration() {

        int expirationTime = MENU_CACHE_DURATION; // the only expiration time for production

        if (!Constants.getEnvironment().equals(Constants.Environment.PRODUCTION)) {
            // if the value has never been set, then it will default to MENU_CACHE_DURATION
            int configuredTimeValue = PreferenceManager.MENU_CACHE_DURATION_CONFIG.getIntegerValue(getContext());

            if (configuredTimeValue != 0) {
                expirationTime = configuredTimeValue;
            }
        }

        return expirationTime;
    }

    /**
     * Sets the initial next Menu invalidation timestamp to be the next upcoming time of the day
     * that the menu should be invalidated
     */
    private void setInitialNextInvalidationTimestamp() {

        // A stored value of 0 means the schedule has never been written.
        boolean neverInitialized = PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP.getLongValue(getContext()) == 0;

        if (neverInitialized) {
            try {
                SimpleDateFormatterUS simpleDateFormat = new SimpleDateFormatterUS("h:mm a");
                Date scheduledTime = simpleDateFormat.parse(MENU_INVALIDATION_SCHEDULE);

                Calendar scheduledTimeCal = Calendar.getInstance();
                scheduledTimeCal.setTime(scheduledTime);

                Calendar currentTimeCal = Calendar.getInstance();
                // Copies the hour, minute and AM/PM of the parsed schedule onto a calendar for the
                // current day. Seconds and milliseconds are zeroed so the stored timestamp is
                // exactly the scheduled minute.
                currentTimeCal.set(Calendar.HOUR, scheduledTimeCal.get(Calendar.HOUR));
                currentTimeCal.set(Calendar.MINUTE, scheduledTimeCal.get(Calendar.MINUTE));
                currentTimeCal.set(Calendar.SECOND, 0);
                currentTimeCal.set(Calendar.MILLISECOND, 0);
                currentTimeCal.set(Calendar.AM_PM, scheduledTimeCal.get(Calendar.AM_PM));

                PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP.setLongValue(getContext(), currentTimeCal.getTimeInMillis());

            } catch (ParseException pe) {
                Log.e("ERROR", "a parse exception was thrown", pe);
            }
        }
    }

    /**
     * determines if the menu should be invalidated if the next invalidation timestamp has passed.
     * If the catalog should be invalidated, then this will also increment the next invalidation
     * timestamp. If the user doesn't visit the catalog the next invalidation timestamp will not increment.
     *
     * @param currentDeviceTimestamp the current time that we are trying to fetch the catalog
     * @return a status indicating if the menu was invalidated
     */
    private boolean hasPassedSchedule(Long currentDeviceTimestamp) {
        boolean hasPassedInvalidationSchedule = false;

        Long nextInvalidationTimestamp = PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP.getLongValue(getContext());
        Calendar nextInvalidationCal = Calendar.getInstance();
        nextInvalidationCal.setTimeInMillis(nextInvalidationTimestamp);

        Calendar currentDeviceCal = Calendar.getInstance();
        currentDeviceCal.setTimeInMillis(currentDeviceTimestamp);

        // For example, if the stored time is 00:00 on day D and the device reads 09:00 on day D+2,
        // the loop adds three days, reaching 00:00 on D+3. That value is saved and the method
        // returns true.
        if (currentDeviceCal.after(nextInvalidationCal)) {

            // increments the next invalidation timestamp by days until it is greater than the current timestamp
            while (currentDeviceCal.after(nextInvalidationCal)) nextInvalidationCal.add(Calendar.DAY_OF_YEAR, 1);
            PreferenceManager.SAVED_MENU_NEXT_INVALIDATION_TIMESTAMP.setLongValue(getContext(),
                    nextInvalidationCal.getTimeInMillis());

            hasPassedInvalidationSchedule = true;
        }

        return hasPassedInvalidationSchedule;
    }
    /**
     * The recommendation button's click listener is set separately, in
     * initializeSmartRecommendation.
     */
    private void setListeners() {
        menuButton.setOnClickListener(this);
        reorderButton.setOnClickListener(this);
        menuListView.setOnItemClickListener(this);
        searchField.addTextChangedListener(this);
        locationInfoIcon.setOnClickListener(this);
        locationInfoLayout.setOnClickListener(this);
        pickupInfoIcon.setOnClickListener(this);
        pickupInfoLayout.setOnClickListener(this);
        menuListView.setOnScrollListener(this);
        setOnTouchListener();
    }

    /**
     * A touch on either mask closes the suggestion overlay while keeping the typed text. Returning
     * false lets the touch continue to the views beneath.
     */
    private void setOnTouchListener() {
        bottomSearchMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                resetSearchMenuLayoutRetainData();
                return false;
            }
        });

        gradientMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                resetSearchMenuLayoutRetainData();
                return false;
            }
        });
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();
        setTabMask(false, true);
    }

    // Tab active state changed back
    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // The header and site config are refreshed on every resume, since another tab may have
        // changed the stored settings.
        setHeaderContent(true, getString(R.string.menu_page_title), true, false);

        mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS
                .getStringValue(getActivity()), SiteConfigModel.class);

        // The restaurant is parsed again on each resume because the restaurant finder can replace
        // the stored one while this tab is in the background.
        String restDetail = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
        restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                restDetail);

        setCartLayout(true);

        // The menu pane is shown right away. setMenuCategoryTab, reached later through
        // continueTabResume, may switch to the reorder pane.
        showMenuTabContentLayout();
        // Continues the resume through continueTabResume, either directly or after an asynchronous
        // capacity-slot request.
        checkCapacityManagement();

        // A restaurant that does not take to-go orders gets a non-cancelable dialog, and its only
        // button clears this tab's stack and returns to the home tab.
        if (restaurantDetail != null && !restaurantDetail.isOrderToGo()) {
            final TalrinoDialog dialog = new TalrinoDialog(getActivity());
            dialog.createDialog(getResources().getString(R.string.currently_not_available_to_go_message),
                    "", getResources().getString(R.string.dismiss_txt_btn), "");
            dialog.setCancelAble(false);
            dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    getTabFragmentManager().clearStackInTabAndSelect(OGTabId.HOME);
                }
            });
            dialog.show();
        }
    }

    /**
     * check the current pickuptime is available
     */
    private void checkCapacityManagement() {
        // A capacity-slot request is made only when capacity management is enabled for this
        // restaurant and a pickup date is stored. Every other case goes straight on to
        // continueTabResume.
        final String datePickUp = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        if (CommonUtils.isCapmanEnable(getActivity(), restaurantDetail) && !CommonUtils.isEmptyTextOrNull(datePickUp)) {
            checkUnavailableTimeSlot();
        } else {
            continueTabResume();
        }
    }

    /**
     * Finishes the resume in order: prep time, pickup validity check, location and pickup display,
     * closing the search overlay, consuming any pending deep link, and finally choosing the pane.
     */
    private void continueTabResume() {
        OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        // With no cached order, the prep time is 0, so pickup times are computed from the
        // restaurant's base lead time alone.
        prepAndCookTime = ordersModel != null ? ordersModel.getPrepAndCookTime() : 0;

        // checkIdleTime may move the stored pickup to a new date and call checkCapacityManagement
        // again, which can run continueTabResume a second time, nested inside this call.
        checkIdleTime();
        mappingDataLocationInfo();
        hideSearchMenuLayout();
        checkOnDeeplink();
        setMenuCategoryTab();
    }

    /**
     * The FROM_REORDER preference decides the pane. The guest login button sets it to true, so a
     * user returning from login lands on the reorder pane.
     */
    private void setMenuCategoryTab() {
        isReorderTabActive = PreferenceManager.FROM_REORDER.getBooleanValue(getActivity());
        if (isReorderTabActive) {
            onClickReorderTab();
        } else {
            if (!isReorderTabActive)
                onClickMenuTab();
        }

        if (isFromDeepLink) {
            // After a deep link, the reorder flag is cleared so the menu pane is not overridden on
            // the next resume.
            PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), false);
        }
        PreferenceManager.IS_FINGERPRINT_SCREEN_ALREADY_SHOWN.setBooleanValue(getContext(), false);
    }

    /**
     * Consumes a pending deep link from the application object: its restaurant and category are
     * copied into this fragment, then the global flag and category are cleared so the link is
     * handled once.
     */
    private void checkOnDeeplink() {
        if (OliveGardenApplication.getInstance().isDeepLink()) {
            mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
            mCategoryIdDeepLink = OliveGardenApplication.getInstance().getCategoryIdFromDeepLink();
            isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();
            OliveGardenApplication.getInstance().setDeeplink(false);
            OliveGardenApplication.getInstance().setCategoryIdFromDeepLink("");
        }
    }

    @Override
    public void onClick(View view) {
        // Both the location icon and its row open the restaurant finder, and both the pickup icon
        // and its row open the date/time picker.
        switch (view.getId()) {
            case R.id.menu_button:
                onClickMenuTab();
                break;
            case R.id.reorder_button:
                onClickReorderTab();
                break;
            case R.id.menu_category_location_icon:
            case R.id.menu_category_location_layout:
                goToFindFragment();
                break;
            case R.id.pickup_info_icon:
            case R.id.pickup_info_layout:
                showDateTimePicker();
                break;
            case R.id.recommendation_button:
                onClickRecommendationTab();
                break;
        }
    }

    /**
     * Passes the currently shown pickup text to the picker, with the order-creation flag off. The
     * result returns through onActivityResult with DATE_TIME_PICKER_REQ_CODE.
     */
    private void showDateTimePicker() {
        PickupDateTimeFragment pickupDateTimeFragment = new PickupDateTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TIME", timeInfo.getText().toString());
        bundle.putBoolean("CALLCREATEORDER", false);
        pickupDateTimeFragment.setArguments(bundle);
        pickupDateTimeFragment.setTargetFragment(this, DATE_TIME_PICKER_REQ_CODE);
        getTabFragmentManager().addFragmentInCurrentTab(pickupDateTimeFragment);
    }

    /**
     * Without a network connection, the pane is shown but getMenuData is not called, so the list
     * keeps whatever adapter it had before.
     */
    private void onClickMenuTab() {
        trackStateAnalyticMenu();
        showMenuTabContentLayout();
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            getMenuData();
        }
    }

    /**
     * Guests see only the sign-in prompt and make no requests. For a signed-in user, the
     * unavailable-items list is fetched first when a restaurant is known, and order history is
     * requested afterwards in every case.
     */
    private void onClickReorderTab() {
        resetSearchMenuLayout();
        showReorderTabContentLayout();
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            if (restaurantDetail != null) {
                try {
                    showLoadingProgressDialog(getContext());
                    // Its callback, menuUnAvailable, calls orderHistoryRequest whether the request
                    // succeeds or fails.
                    MenuService.getInstance().getMenuUnavailable(getContext(), restaurantDetail.getId(), "https://www.restaurant.example/web-api/restaurant/86edSkus?restaurantId=", menuUnAvailable);
                } catch (BaseException e) {
                    e.printStackTrace();
                    orderHistoryRequest();
                }
            } else {
                orderHistoryRequest();
            }
        }
    }

    /**
     * On HTTP 200, it stores the response's successResponse string under MENU_NOT_AVAILABLE, where
     * other screens can read it. If the fragment is detached when the response arrives, nothing
     * happens, not even the order-history request.
     */
    private RetrofitCallBack<String> menuUnAvailable = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                if (response.code() == 200) {
                    JSONObject jsonObject = getJsonObjectFromResponse(MenuItemDetailsFragment.class, response);
                    if (jsonObject != null) {
                        try {
                            PreferenceManager.MENU_NOT_AVAILABLE.setStringValue(getContext(),
                                    jsonObject.getString("successResponse"));
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    }
                }
                orderHistoryRequest();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            orderHistoryRequest();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results from child screens by request code; unrecognized codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DATE_TIME_PICKER_REQ_CODE:
                // The picker sends the formatted date and time as extras. They are stored as the
                // new pickup values, and the display is refreshed on the next resume.
                String user_selected_formated_date = data
                        .getStringExtra(KEY_FORMAT_PICK_UP_DATE);

                String user_selected_time = data.getStringExtra(KEY_PICK_UP_TIME);
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), user_selected_formated_date);
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), user_selected_time);

                break;
            case 156:
                onClickMenuTab();
                break;
            case Constants.SHOW_TOAST_ADDED_CODE:
                // Item detail screens opened from search, the reorder list or a single-item
                // category return this code after an add, which shows the added-to-cart banner.
                showAddedChartContent();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the restaurant finder in change mode, prefilled with the current restaurant name when
     * one is known.
     */
    private void goToFindFragment() {
        Bundle args = new Bundle();
        RestaurantFinderFragment restaurantFinderFragment;
        args.putBoolean(KEY_FROM_CHANGE_RESTAURANT_BROWSE_MENU, true);
        args.putString(ZIPCODE_FROM_SELECT_RESTAURANT_BROWSE_MENU, zipCode);
        if (restaurantDetail != null) {
            args.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantDetail.getName());
        }
        restaurantFinderFragment = (RestaurantFinderFragment) Fragment
                .instantiate(getActivity(),
                        RestaurantFinderFragment.class.getName(), args);
        getTabFragmentManager().addFragmentInCurrentTab(restaurantFinderFragment);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (CommonUtils.isEmptyTextOrNull(editable.toString()) || editable.toString().length() < 3) {
            hideSearchMenuLayout();
            searchField.setHint(getString(R.string.search_menu));
        } else {
            List<MenuItem> menuItems = getMenusFromDB(editable.toString());
            if (!menuItems.isEmpty()) {
                showSearchMenuResults(editable, menuItems);
            } else {
                hideSearchMenuLayout();
                searchField.setHint(getString(R.string.search_menu));
            }
        }
    }

    /**
     * Installs a new suggestion adapter for this query on each call. It also dims the screen and
     * masks the footer tabs so only the suggestions accept touches.
     */
    private void showSearchMenuResults(Editable editable, List<MenuItem> menuItems) {
        searchSuggestionAdapter = new MenuSearchSuggestionAdapter(getActivity(), menuItems,
                false, editable.toString());
        searchSuggestion.setAdapter(searchSuggestionAdapter);
        searchSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter by position, and its id is what the detail
                // screen uses to load the full item.
                MenuItem selectedItem = (MenuItem) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                try {
                    analyticSearchSuggestion(selectedItem.getName());
                    bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
                    bundle.putString("keys.KEY_MENU_ID", selectedItem.getId());

                    MenuItemDetailsFragment menuDetailFragment = (MenuItemDetailsFragment) Fragment
                            .instantiate(getActivity(),
                                    MenuItemDetailsFragment.class.getName(), bundle);
                    // Setting the target fragment lets the detail screen report a successful add
                    // back through onActivityResult.
                    menuDetailFragment.setTargetFragment(MenuCategoryFragment.this, Constants.SHOW_TOAST_ADDED_CODE);
                    getTabFragmentManager().addFragmentInCurrentTab(menuDetailFragment);
                    resetSearchMenuLayoutRetainData();
                } catch (IllegalStateException e) {
                    LOG.e(TAG, "Error: ", e);
                }
            }
        });
        // Any scroll-state change in the suggestions hides the keyboard, so the list has room to
        // show more rows.
        searchSuggestion.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        searchMask.setVisibility(View.VISIBLE);
        bgSearchSuggestion.setVisibility(View.VISIBLE);
        // Shows the black mask over the footer tabs so that tabs cannot be switched while
        // suggestions are open.
        setTabMask(true, false);
    }

    /**
     * Closes the suggestion overlay and the keyboard but leaves the typed query in the field.
     */
    private void resetSearchMenuLayoutRetainData() {
        searchSuggestion.setAdapter(null);
        bgSearchSuggestion.setVisibility(View.GONE);
        searchMask.setVisibility(View.GONE);
        hideSoftKeyboard();
        setTabMask(false, false);
    }

    /**
     * Closes the suggestion overlay like the method above but leaves the keyboard as it is; used
     * when moving to another screen or pane.
     */
    private void resetSearchMenuLayout() {
        searchSuggestion.setAdapter(null);
        bgSearchSuggestion.setVisibility(View.GONE);
        searchMask.setVisibility(View.GONE);
        setTabMask(false, false);
    }

    /**
     * Runs two case-insensitive substring queries on the cached items, each distinct by id.
     * Keyword matches come first, sorted by keyword text; name or description matches follow,
     * sorted by name then description, skipping any id already listed. For example, an item that
     * matches "pasta" in both its keywords and its name appears once, in the keyword block.
     */
    private List<MenuItem> getMenusFromDB(String searchKeyword) {
        RealmResults<MenuItem> menuByKeywords = realm.where(MenuItem.class)
                .contains("keywordsString", searchKeyword, Case.INSENSITIVE)
                .distinct("id")
                .sort("keywordsString", Sort.ASCENDING);
        RealmResults<MenuItem> menuByProductName = realm.where(MenuItem.class)
                .contains("name", searchKeyword, Case.INSENSITIVE)
                .or()
                .contains("longDescriptionText", searchKeyword, Case.INSENSITIVE)
                .distinct("id")
                .sort("name", Sort.ASCENDING, "longDescriptionText", Sort.ASCENDING);
        // merge cached filtered keywords based search
        List<MenuItem> searchResult = new ArrayList<>(menuByKeywords);

        // The second result set is copied into a plain list before iterating, so the loop does not
        // walk a live Realm collection.
        for (MenuItem menuItem : new ArrayList<>(menuByProductName)) {
            if (!isMenuIdExisted(menuItem.getId(), searchResult)) {
                // skip, if added to cached result from filtered keywords
                searchResult.add(menuItem);
            }
        }
        return searchResult;
    }

    /**
     * Linear scan comparing ids ignoring case. The merge above therefore does work proportional to
     * the product of the two result sizes.
     */
    private boolean isMenuIdExisted(String menuId, List<MenuItem> searchResult) {
        for (MenuItem menuItem : searchResult) {
            if (menuId.equalsIgnoreCase(menuItem.getId())) {
                return true;
            }
        }
        return false;
    }

    private void hideSearchMenuLayout() {
        searchMask.setVisibility(View.GONE);
        bgSearchSuggestion.setVisibility(View.GONE);
        setTabMask(false, false);
    }

    /**
     * Selects the reorder pane after resetting all tabs. Signed-in users get the order list, and
     * guests get the sign-in prompt, rebuilt each time.
     */
    private void showReorderTabContentLayout() {
        hideAllTabContentLayout();
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            reorderTabContentLayout.setVisibility(View.VISIBLE);
            guestUserLayout.setVisibility(View.GONE);
        } else {
            guestUserLayout.setVisibility(View.VISIBLE);
            reorderTabContentLayout.setVisibility(View.GONE);
            reorderGuestUser();
        }

        // The selected-tab background and text colors are applied after hideAllTabContentLayout
        // has reset every tab to unselected.
        reorderButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_reorder));
        reorderText.setTextColor(getResources().getColor(R.color.white));
        menuText.setTextColor(getResources().getColor(R.color.black));
        recommendationText.setTextColor(getResources().getColor(R.color.black));
        reorderMenuRecyclerView.setVisibility(View.VISIBLE);
        tabState = MenuFragmentTabState.MENU_REORDER;
        isReorderTabActive = true;
        // The reorder selection is also stored in the application object, where other screens can
        // read it.
        OliveGardenApplication.getInstance().setReorderTabSelected(true);
    }

    /**
     * Selects the menu pane. It does nothing while the fragment is detached, since the view
     * lookups and resources below need an attached activity.
     */
    private void showMenuTabContentLayout() {
        if (getActivity() == null || !isAdded()) return;
        hideAllTabContentLayout();
        reorderTabContentLayout.setVisibility(View.GONE);
        guestUserLayout.setVisibility(View.GONE);
        menuTabContentLayout.setVisibility(View.VISIBLE);
        menuButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_menu));
        menuText.setTextColor(getResources().getColor(R.color.white));
        recommendationText.setTextColor(getResources().getColor(R.color.black));
        reorderText.setTextColor(getResources().getColor(R.color.black));
        menuListView.setVisibility(View.VISIBLE);
        tabState = MenuFragmentTabState.MENU;
        isReorderTabActive = false;
        OliveGardenApplication.getInstance().setReorderTabSelected(false);
    }

    /**
     * Resets the whole switcher: it hides the keyboard and every pane, and gives all three tab
     * buttons their unselected backgrounds and black text. The show methods then highlight only
     * the chosen one.
     */
    private void hideAllTabContentLayout() {
        if (getActivity() == null || !isAdded()) return;
        CommonUtils.hideSoftKeyboard(getActivity());
        menuTabContentLayout.setVisibility(View.GONE);
        reorderTabContentLayout.setVisibility(View.GONE);
        menuListView.setVisibility(View.GONE);
        reorderMenuRecyclerView.setVisibility(View.GONE);
        recommendationMenuRecyclerView.setVisibility(View.GONE);
        recommendationTabContent.setVisibility(View.GONE);
        menuButton.setBackground(getActivity().getResources().getDrawable(R.drawable.border_green_left_radius));
        reorderButton.setBackground(getActivity().getResources().getDrawable(R.drawable.border_green_right_radius));
        recommendationButton.setBackground(getActivity().getResources().getDrawable(R.drawable.border_green_center_radius));
        menuText.setTextColor(getActivity().getResources().getColor(R.color.black));
        reorderText.setTextColor(getActivity().getResources().getColor(R.color.black));
        recommendationText.setTextColor(getActivity().getResources().getColor(R.color.black));
    }

    /**
     * Inflates the guest prompt. Both buttons open their screens with the more-page flag set.
     */
    private void reorderGuestUser() {
        View view = null;
        final LayoutInflater guestUserReorder = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (guestUserReorder != null) {
            view = guestUserReorder.inflate(R.layout.guest_user_reorder_layout, null, false);
            final Bundle bundle = new Bundle();
            bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);

            LinearLayout createAccountButton = (LinearLayout) view.findViewById(R.id.create_acc_button);
            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getTabFragmentManager()
                            .addFragmentInCurrentTab((CreateAccountFragment) Fragment.instantiate(getActivity(),
                                    CreateAccountFragment.class.getName(), bundle));
                }
            });

            LinearLayout loginButton = (LinearLayout) view.findViewById(R.id.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This flag makes setMenuCategoryTab open the reorder pane when the user comes
                    // back after logging in.
                    PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), true);
                    getTabFragmentManager()
                            .addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(),
                                    LoginFragment.class.getName(), bundle));
                }
            });
        }

        // Replaces the guest view each time the reorder tab is shown to a guest.
        guestUserLayout.removeAllViews();
        guestUserLayout.addView(view);
    }

    /**
     * Position 0 opens the user's favorites with the profile data. Any other position is looked up
     * in mMenuSubCategoryList, whose order matches the adapter because the adapter was built from
     * that list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        if (position == FAVORITE) {
            bundle.putSerializable(KEY_FAVORITE_MENU, getUserProfileData());
            getTabFragmentManager().addFragmentInCurrentTab((FavoriteMenuFragment) Fragment
                    .instantiate(getActivity(),
                            FavoriteMenuFragment.class.getName(), bundle));

        } else {
            loadSubCategoryMenu(mMenuSubCategoryList.get(position), bundle);
        }
    }

    /**
     * Fetches the category tree for a restaurant and shows it. Only when nothing was cached yet is
     * the response flattened for search and written to Realm, together with the restaurant id and
     * fetch time that later cache checks compare against.
     */
    private void onMenuSubCategoryServiceCall(final String restId,
                                              String catId) {
        Context context = getContext();
        try {
            showLoadingProgressDialog(getActivity());
            menuService.getMenuSubCategories(context, restId, catId,
                    new RetrofitCallBack<CategoryDetails>() {
                        @Override
                        public void onResponse(Call<CategoryDetails> call,
                                               Response<CategoryDetails> response) {
                            // realm is closed in onDestroy; a response arriving after that is dropped.
                            if (realm == null || realm.isClosed()) {
                                dismissProgressDialog();
                                return;
                            }
                            if (response.isSuccessful()) {
                                CategoryDetails oldCategoryDetails = realm.where(CategoryDetails.class).findFirst();
                                CategoryDetails menuList = response.body();
                                // A tree that is already cached is not overwritten. The new
                                // response is still displayed.
                                if (oldCategoryDetails == null) {
                                    // Keywords and descriptions are flattened to plain strings
                                    // before saving, because getMenusFromDB searches those string
                                    // fields.
                                    menuList = modifiedMenuKeywords(menuList);
                                    saveToRealm(menuList);
                                    // The restaurant id and fetch time saved here are what
                                    // isRestaurantChanged and isCacheExpired read on later loads.
                                    PreferenceManager.SAVED_MENU_RESTAURANT_ID.setStringValue(context,
                                            restId);
                                    PreferenceManager.SAVED_MENU_TIMESTAMP.setLongValue(context,
                                            Calendar.getInstance().getTimeInMillis());
                                }
                                // The list is rebuilt in the same order as on the cached path, so
                                // position 0 stays the favorites row.
                                if (menuList.getSubCategories() != null) {
                                    resetData();
                                    mMenuSubCategoryList.addAll(menuList.getSubCategories());
                                    removeLunchCategory();
                                    mMenuAdapter = new MenuSubCategoryAdapter(context,
                                            mMenuSubCategoryList);
                                    menuListView.setAdapter(mMenuAdapter);

                                    if (isFromDeepLink && !isReorderTabActive) {
                                        goToSubCategoryMenuFromDeepLink();
                                    }
                                } else if (menuList.getError().toString() != null) {
                                    CommonUtils.showServiceOffDialog(context, menuList.getError().getMessage());
                                }
                            } else {
                                // On an HTTP error for a newly chosen restaurant that does not
                                // take to-go orders, the list is replaced with an empty one.
                                if (isRestaurantChanged() && !restaurantDetail.isOrderToGo()) {
                                    mMenuSubCategoryList = new ArrayList<>();
                                    mMenuAdapter = new MenuSubCategoryAdapter(context,
                                            mMenuSubCategoryList);
                                    menuListView.setAdapter(mMenuAdapter);
                                }
                            }
                            // The progress dialog is dismissed after every handled response,
                            // including the early return for a closed Realm above.
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<CategoryDetails> call, Throwable t) {
                            CommonUtils.showServiceOffDialog(getContext());
                            dismissProgressDialog();
                        }
                    }, language);
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    /**
     * Walks two levels: the items of each sub-category and the items of each nested category.
     * Every sub-category and nested category is expected to carry a non-null menu list; a
     * sub-category without nested categories may carry none. The objects are changed in place and
     * the same instance is returned.
     */
    private CategoryDetails modifiedMenuKeywords(CategoryDetails menuList) {
        for (SubCategory subCategory : menuList.getSubCategories()) {
            for (MenuItem menuItem : subCategory.getMenu()) {
                // Joining the keyword list with spaces gives one string field that a single
                // case-insensitive contains query can match.
                String keyword = TextUtils.join(" ", menuItem.getKeywords());
                String longDescriptionText = getLongDescriptionText(menuItem.getLongDescription());

                menuItem.setKeywordsString(keyword);
                menuItem.setLongDescriptionText(longDescriptionText.trim());
            }
            if (subCategory.getMenucategories() == null) {
                continue;
            }
            for (SubCategory subCategoryOfSubCategory : subCategory.getMenucategories()) {
                for (MenuItem menuOfSubCategory : subCategoryOfSubCategory.getMenu()) {
                    String keyword = TextUtils.join(" ", menuOfSubCategory.getKeywords());
                    String longDescriptionText = getLongDescriptionText(menuOfSubCategory.getLongDescription());

                    menuOfSubCategory.setKeywordsString(keyword);
                    menuOfSubCategory.setLongDescriptionText(longDescriptionText.trim());
                }

            }
        }
        return menuList;
    }

    /**
     * Turns an encoded description into plain text. URL-decoding comes first, then Jsoup keeps
     * only simple text tags, then Html.fromHtml renders those. For example,
     * "a%20%3Cb%3Ebold%3C%2Fb%3E" becomes "a <b>bold</b>" and then "a bold". URL-decoding also
     * turns '+' into a space, and a null input gives an empty string.
     */
    private String getLongDescriptionText(String longDesc) {
        String unEscapeTextFromApi;
        String cleanText = "";
        if (longDesc != null) {
            try {
                Whitelist noFormatting = Whitelist.simpleText();
                unEscapeTextFromApi = URLDecoder.decode(longDesc, "UTF-8");
                String stripedHtmlText = Jsoup.clean(unEscapeTextFromApi, noFormatting);
                cleanText = String.valueOf(Html.fromHtml(stripedHtmlText));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                // Used when decoding fails, for example on a stray '%': the raw text is rendered
                // without cleaning and "\n[More]" is appended.
                cleanText = Html.fromHtml(longDesc) + "\n[More]";
            }

        }

        return cleanText;
    }

    /**
     * Shows the progress dialog before the request. The supplied callback must dismiss it, which
     * the reorder item-click callback does in both outcomes.
     */
    private void onMenuDetailsServiceCall(String restId, String menuId, RetrofitCallBack<MenuDetails> retrofitCallBack) {
        try {
            showLoadingProgressDialog(getActivity());
            MenuService.getInstance().getMenuItemDetailById(getContext(), restId,
                    menuId, retrofitCallBack);
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    /**
     * Routes a category tap, but only for a to-go restaurant. The category is stored in the
     * application object and the bundle first. A category with nested categories opens
     * MenuSubCategoryFragment, one with exactly one item opens that item directly, and any other
     * opens the item listing.
     */
    public void loadSubCategoryMenu(SubCategory menuSubCatergoryItem, Bundle bundle) {
        if (menuSubCatergoryItem != null && getActivity() != null && getTabFragmentManager() != null) {
            try {
                if (restaurantDetail != null && restaurantDetail.isOrderToGo()) {
                    OliveGardenApplication.getInstance().setMenuSubcategory(menuSubCatergoryItem);
                    bundle.putSerializable("keys.KEY_MENU_SUB_CATEGORY_MODEL", menuSubCatergoryItem);
                    if (menuSubCatergoryItem.getMenucategories() != null && menuSubCatergoryItem.getMenucategories().size() > 0) {
                        // It will redirect to MenuSubCategoryFragment when there is more then 1 sub category under the main category else go to MenuFragment.
                        String catId = "";
                        if (!TextUtils.isEmpty(mCategoryIdDeepLink)) {
                            // Keeps the part after the first ':'. For example, "A:B" gives "B",
                            // while "A" gives "A" because indexOf returns -1 and substring(0) is
                            // the whole string.
                            catId = mCategoryIdDeepLink.substring(mCategoryIdDeepLink.indexOf(":") + 1);
                        }

                        // The trimmed id, or an empty string without a deep link, is stored
                        // globally for the next screen to read.
                        OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(catId);

                        MenuSubCategoryFragment menuSubCategoryFragment = (MenuSubCategoryFragment) Fragment
                                .instantiate(getActivity(),
                                        MenuSubCategoryFragment.class.getName(),
                                        bundle);

                        if (getTabFragmentManager() != null) {
                            getTabFragmentManager().addFragmentInCurrentTab(menuSubCategoryFragment);
                        }
                    } else if (menuSubCatergoryItem.getMenu().size() == 1) {
                        MenuItem menuItem = menuSubCatergoryItem.getMenu().get(0);
                        gotoMenuDetails(menuItem, menuSubCatergoryItem.getName());
                    } else {
                        MenuItemListingFragment menuItemListingFragment = (MenuItemListingFragment) Fragment
                                .instantiate(getActivity(),
                                        MenuItemListingFragment.class.getName(),
                                        bundle);
                        if (getTabFragmentManager() != null) {
                            getTabFragmentManager().addFragmentInCurrentTab(menuItemListingFragment);
                        }
                    }
                } else {
                    // A restaurant that does not take to-go orders shows only the not-available
                    // dialog, and no screen is opened.
                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                            getResources().getString(R.string.currently_not_available_to_go_message));
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }
        }

    }

    /**
     * Splits the deep-link path on ':' and looks for the sub-category whose id matches the first
     * part, ignoring case. For "A:B", the category with id A is opened and "B" is passed under the
     * sub-category key. When nothing matches, no navigation happens and the flag stays set.
     */
    private void goToSubCategoryMenuFromDeepLink() {
        Bundle bundle = new Bundle();
        List<String> categoryIds = new ArrayList<>();
        if (!TextUtils.isEmpty(mCategoryIdDeepLink)) {
            categoryIds = Arrays.asList(mCategoryIdDeepLink.split(":"));
        }
        bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);

        if (mMenuSubCategoryList != null) {
            for (int i = 0; i < mMenuSubCategoryList.size(); i++) {
                SubCategory menuSubCatergoryItem = mMenuSubCategoryList.get(i);
                if (menuSubCatergoryItem.getId() != null && !categoryIds.isEmpty() && menuSubCatergoryItem.getId().equalsIgnoreCase(categoryIds.get(0))) {
                    if (categoryIds.size() > 1) {
                        bundle.putString("keys.KEY_MENU_SUB_CATEGORY", categoryIds.get(1));
                    }
                    // The global deep-link flag is raised again so that the next screen knows it
                    // was reached from a link, while the local flag is cleared so this jump does
                    // not repeat on later loads.
                    OliveGardenApplication.getInstance().setDeeplink(isFromDeepLink);
                    isFromDeepLink = false;
                    loadSubCategoryMenu(menuSubCatergoryItem, bundle);
                    break;
                }
            }
        }
    }

    /**
     * Takes the restaurant id from the fragment arguments and then lets a pending deep link
     * override it. The link is consumed exactly as in checkOnDeeplink.
     */
    private void setArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRestaurantId = bundle.getString("keys.KEY_RESTAURANT_ID");
        }
        if (OliveGardenApplication.getInstance().isDeepLink()) {
            mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
            mCategoryIdDeepLink = OliveGardenApplication.getInstance().getCategoryIdFromDeepLink();
            isFromDeepLink = OliveGardenApplication.getInstance().isDeepLink();
            OliveGardenApplication.getInstance().setDeeplink(false);
            OliveGardenApplication.getInstance().setCategoryIdFromDeepLink("");
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int i) {

        // Changed margin
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                menuListView.getLayoutParams();
        float scale = getContext().getResources().getDisplayMetrics().density;
        // convert the DP into pixel
        int margin = (int) (scale * MARGIN_TOP_SEARCH);

        if (view.getId() == menuListView.getId()) {
            // Only the category list's own scroll changes the search bar. The position is saved
            // afterwards so the next event compares against it.
            final int currentFirstVisibleItem = menuListView.getFirstVisiblePosition();

            if (currentFirstVisibleItem > mLastFirstVisibleItem) {

                params.setMargins(0, 0, 0, 0);
                searchContent.setVisibility(View.GONE);

            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {

                params.setMargins(0, margin, 0, 0);
                searchContent.setVisibility(View.VISIBLE);

            }

            mLastFirstVisibleItem = currentFirstVisibleItem;
        }

        // The keyboard is hidden for every scroll-state change, including an unchanged position.
        hideSoftKeyboard();
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * Reloads the cached cart order, clears the details map and requests the user's recent orders.
     * If the request cannot be built, the flow goes straight on to checkCardAcknowledgement.
     */
    private void orderHistoryRequest() {
        createOrders = CacheUtils.getOrderCache(getActivity());
        orderDetailsList = new HashMap<>();
        UserId userId = new UserId(PreferenceManager.PREF_USERID
                .getStringValue(getActivity()));
        try {
            showLoadingProgressDialog(getContext());
            OrderService.getInstance().getAllRecentMenuOrders(getContext(), userId, 0,
                    10, "4", orderHistoryCallBack, "-365");
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            checkCardAcknowledgement();
        }
    }

    /**
     * Parses the history response and, when orders exist, hands them to getOrderDetails. Apart
     * from the early returns for a detached fragment or an unreadable body, it ends by calling
     * checkCardAcknowledgement.
     */
    private RetrofitCallBack<String> orderHistoryCallBack = new RetrofitCallBack<String>() {

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
            checkCardAcknowledgement();
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (!isAdded()) {
                dismissProgressDialog();
                return;
            }
            if (response.code() == 200) {
                JSONObject jObj = null;
                try {
                    // The body is tried as plain JSON first. If that fails, it is decrypted with
                    // CommonUtils.decryptMessage and parsed again, and a second failure leaves
                    // jObj null.
                    jObj = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        String msg = CommonUtils.decryptMessage(response.body(), getActivity());
                        jObj = new JSONObject(msg);
                    } catch (Exception ee) {
                        LOG.e(TAG, "Error: ", ee);
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                if (jObj == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    // An error key means there is no usable history, so the user is sent back to
                    // the menu pane with the empty-order modal.
                    if (jObj.has(ERROR)) {
                        dismissProgressDialog();
                        onClickMenuTab();
                        showEmptyOrderModal();
                    } else if (jObj.has(ORDERS)) {
                        // The response's cookies are stored before parsing so later order requests
                        // can send them.
                        saveCookie(getActivity(), response);
                        Orders orderHistory = (Orders) CommonUtils
                                .convertJsonToClass(jObj.toString(),
                                        Orders.class);

                        if (orderHistory != null) {

                            // Sorts in descending order of the string form of each order's
                            // submitted timestamp, comparing rhs to lhs.
                            Collections.sort(orderHistory.getOrders(), new Comparator<Order>() {
                                @Override
                                public int compare(Order lhs, Order rhs) {

                                    return Long.toString(rhs.getSubmittedDateTimeStamp()).compareTo(Long.toString(lhs.getSubmittedDateTimeStamp()));
                                }
                            });

                            orderList = new ArrayList<>();
                            orderList = orderHistory.getOrders();
                            // An empty order list is handled like the error case: the menu pane is
                            // shown and the empty-order modal appears.
                            if (orderList.size() > 0) {
                                getOrderDetails(orderList);
                            } else {
                                onClickMenuTab();
                                showEmptyOrderModal();
                            }
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }

            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
            checkCardAcknowledgement();
        }

    };

    /**
     * Collects the details embedded in each to-go or menu order into orderDetailsList, counting
     * down size for each one found. populateReorderItems runs only when the counter reaches zero,
     * meaning every order in the list contributed details. For example, three qualifying orders
     * take size from 3 to 0, and the list is shown once.
     */
    private void getOrderDetails(List<Order> allOrderList) {
        startSize = allOrderList.size();
        size = allOrderList.size();

        for (int i = 0; i < allOrderList.size(); i++) {
            String type = allOrderList.get(i).getOrderType();
            if (type.equalsIgnoreCase(ORDER_TYPE_MENU)
                    || type.equalsIgnoreCase(ORDER_TYPE_TO_GO)) {
                OrderDetailsEmail email = new OrderDetailsEmail();
                email.setEmailId(allOrderList.get(i).getEmailId());

                String orderId = allOrderList.get(i).getOrderId();

                try {
                    showLoadingProgressDialog(getActivity());
                    OrderDetails itemsList = allOrderList.get(i)
                            .getOrderDetails();
                    // Details come embedded in the history response, so no extra request is made
                    // per order. A missing details object shows the service-off dialog.
                    if (itemsList != null) {
                        orderDetailsList.put(itemsList.getOrderId(), itemsList);
                        size -= 1;
                        if (size == 0) {
                            size = startSize;
                            populateReorderItems(orderDetailsList);
                        }
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }

            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Builds the reorder adapter. Its callbacks handle single-item add, add-all and opening an
     * item's details, and each checks restaurantDetail first.
     */
    private void populateReorderItems(final HashMap<String, OrderDetails> orderItemModel) {
        trackingStateReorder();
        mAdapter = new ReorderRecyclerViewAdapter(getActivity(),
                new ReorderRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onAddToCartClick(View v, int position, OrderItemModel orderItemModel) {
                        isSingleItemAdded = true;
                        if (orderItemModel != null && restaurantDetail != null) {
                            // With no static menu link, an add goes to the cart when the
                            // restaurant takes to-go orders. Otherwise it shows either the
                            // call-the-restaurant popup or the not-available dialog.
                            if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                                if (restaurantDetail.isOrderToGo()) {
                                    onAddItemMenu(orderItemModel);
                                } else if (restaurantDetail.isInRestaurantTogo()) {
                                    CommonUtils.showUnavailableOrderToGoPopup(getActivity(), MenuCategoryFragment.this, restaurantDetail.getPhoneNumber());
                                } else {
                                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                                            getResources().getString(R.string.currently_not_available_to_go_message));
                                }
                            } else {
                                String url = CommonUtils.getStaticMenuUrl(restaurantDetail.getRestStaticMenuLink());
                                Uri webPage = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                                // The browser is started only when some activity can handle the
                                // link, which avoids ActivityNotFoundException.
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    }

                    @Override
                    public void onExpandedClick(View v, int position) {
                    }

                    @Override
                    public void onItemClick(View v, int position, final OrderDetails orderDetails, final OrderItemModel orderItem) {
                        if (restaurantDetail != null && orderDetails != null && orderItem != null) {
                            // The item's current details are fetched before it is opened. A
                            // greyed-out item or a failed HTTP response shows the apology modal
                            // instead.
                            onMenuDetailsServiceCall(restaurantDetail.getId(), orderItem.getId(), new RetrofitCallBack<MenuDetails>() {
                                @Override
                                public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {
                                    dismissProgressDialog();
                                    if (response.isSuccessful()) {
                                        MenuDetails menuDetails = response.body();
                                        if (!menuDetails.isGreyOut()) {
                                            Bundle args = new Bundle();
                                            MenuItemDetailsFragment menuItemDetailFragment;

                                            args.putString("keys.KEY_MENU_ID", orderItem.getId());
                                            args.putString("keys.KEY_RESTAURANT_ID", restaurantDetail.getId());
                                            args.putBoolean(FROM_QUICK_REORDER, true);
                                            // The price goes as a string: "0" when it is missing,
                                            // otherwise the double's text, such as "12.5".
                                            args.putString("price", String.valueOf(orderItem.getPrice() != null ? orderItem.getPrice().doubleValue() : 0));
                                            args.putInt(QUANTITY, orderItem.getQuantity());
                                            args.putString("keys.KEY_CATALOG_REF_ID", orderItem.getCatalogRefId());
                                            args.putSerializable(MENU_OPTION, (Serializable) orderItem.getOptions());
                                            args.putString("keys.KEY_SPECIAL_INSTRUCTION", orderItem.getItemInstructions());

                                            menuItemDetailFragment = (MenuItemDetailsFragment) Fragment
                                                    .instantiate(getActivity(),
                                                            MenuItemDetailsFragment.class
                                                                    .getName(), args);
                                            // Same target-fragment setup as the search path, so an
                                            // add from the detail screen triggers the added banner
                                            // here.
                                            menuItemDetailFragment.setTargetFragment(MenuCategoryFragment.this, Constants.SHOW_TOAST_ADDED_CODE);
                                            getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailFragment);
                                        } else {
                                            itemGreyOutModal();
                                        }
                                    } else {
                                        itemGreyOutModal();
                                    }
                                }

                                @Override
                                public void onFailure(Call<MenuDetails> call, Throwable t) {
                                    CommonUtils.showServiceOffDialog(getContext());
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }

                    // Mirrors the single-item branch. A to-go restaurant passes the whole past
                    // order to onAddAllItemMenu together with the adapter's addedToCart flag.
                    @Override
                    public void onAddAllToCartClick(View v, int position, OrderDetails listObject, boolean addedToCart) {
                        if (restaurantDetail != null) {
                            if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                                if (restaurantDetail.isOrderToGo()) {
                                    onAddAllItemMenu(listObject, addedToCart);
                                } else if (restaurantDetail.isInRestaurantTogo()) {
                                    CommonUtils.showUnavailableOrderToGoPopup(getActivity(), MenuCategoryFragment.this, restaurantDetail.getPhoneNumber());
                                } else {
                                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                                            getResources().getString(R.string.currently_not_available_to_go_message));
                                }
                            } else {
                                String url = CommonUtils.getStaticMenuUrl(restaurantDetail.getRestStaticMenuLink());
                                Uri webPage = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
        // The adapter receives both the details map and the sorted order list.
        mAdapter.setData(orderItemModel, orderList);
        reorderMenuRecyclerView.setAdapter(mAdapter);
        // Clears the reorder flag once the list is shown, so the next resume opens the menu pane
        // unless the flag is set again.
        PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), false);
        dismissProgressDialog();
    }

    /**
     * Copies all lines of a past order and either adds them directly or first asks the user to
     * move the pickup time. The popup appears only when the order contains catering items and the
     * stored pickup is too soon for catering. An empty order does nothing.
     */
    private void onAddAllItemMenu(final OrderDetails orderDetails, boolean addedToCart) {
        List<OrderItemModel> items = new ArrayList<>();
        items.addAll(orderDetails.getItems());
        if (items.size() > 0) {
            reorderItems = items;
            isAddAllToCartClicked = addedToCart;
            isSingleItemAdded = items.size() == 1;
            boolean isCateringOrder = CommonUtils.isCateringOrderItem(items);

            String datePick = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            String timePick = PreferenceManager.TIME_PICK.getStringValue(getActivity());
            Date pickupTimeSelectedWithPrepCookTimeExtended = DateUtils.convertOrderToGoPickupDate(datePick,
                    timePick, restaurantDetail);
            // When the stored date and time cannot be converted, the current device time is used
            // instead of the restaurant-zone calendar.
            Calendar pickupTimeSelectedWithPrepCookTime = Calendar.getInstance();
            if (pickupTimeSelectedWithPrepCookTimeExtended != null) {
                pickupTimeSelectedWithPrepCookTime = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                pickupTimeSelectedWithPrepCookTime.setTimeInMillis(pickupTimeSelectedWithPrepCookTimeExtended.getTime());
            }

            // The earliest to-go pickup is based on now plus prepAndCookTime; createOrder later
            // uses this value when it has to roll the pickup time.
            Calendar pickupTimeTogoWithPrepCookTime = CommonUtils.getTimeExtended(getContext(), restaurantDetail,
                    prepAndCookTime);
            Calendar currentTimeSelectedWithPrepCookTimeExtended = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            Calendar currentTimeSelectedWithPrepCookTime = CommonUtils.getTimeExtended(getContext(), restaurantDetail,
                    currentTimeSelectedWithPrepCookTimeExtended, 3, prepAndCookTime);
            // needToChangeTime is true only when both the catering-availability check fails and at
            // least one line is a catering item.
            boolean needToChangeTime = !CommonUtils.isAvailableToOrderCatering(getContext(), datePick, timePick, restaurantDetail, prepAndCookTime)
                    && isCateringOrder;
            if (needToChangeTime) {
                String pickupTimeChangeMessage = getChangePickupTimeMessage(pickupTimeSelectedWithPrepCookTime,
                        currentTimeSelectedWithPrepCookTime, restaurantDetail);
                showChangePickupTimePopup(pickupTimeChangeMessage, currentTimeSelectedWithPrepCookTime,
                        pickupTimeTogoWithPrepCookTime, items, orderDetails);

            } else {
                createOrder(pickupTimeTogoWithPrepCookTime, items, orderDetails);
            }
        }
    }

    /**
     * Single-item version of onAddAllItemMenu. It replaces prepAndCookTime with this item's
     * preparation time before computing any pickup calendar, so the item's own lead time drives
     * the check.
     */
    private void onAddItemMenu(OrderItemModel orderItemModel) {
        reorderItems.clear();
        reorderItems.add(orderItemModel);
        prepAndCookTime = orderItemModel.getPreparationTime();
        String datePick = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String timePick = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        Date pickupTimeSelectedWithPrepCookTimeExtended = DateUtils.convertOrderToGoPickupDate(datePick,
                timePick, restaurantDetail);
        Calendar pickupTimeSelectedWithPrepCookTime = Calendar.getInstance();
        if (pickupTimeSelectedWithPrepCookTimeExtended != null) {
            pickupTimeSelectedWithPrepCookTime = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            pickupTimeSelectedWithPrepCookTime.setTimeInMillis(pickupTimeSelectedWithPrepCookTimeExtended.getTime());
        }

        Calendar pickupTimeTogoWithPrepCookTime = CommonUtils.getTimeExtended(getContext(), restaurantDetail,
                prepAndCookTime);
        Calendar currentTimeSelectedWithPrepCookTimeExtended = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        Calendar currentTimeSelectedWithPrepCookTime = CommonUtils.getTimeExtended(getContext(), restaurantDetail,
                currentTimeSelectedWithPrepCookTimeExtended, 3, prepAndCookTime);

        boolean isAvailableToOrderCatering = CommonUtils.isAvailableToOrderCatering(getContext(), datePick, timePick,
                restaurantDetail, prepAndCookTime);
        List<OrderItemModel> items = new ArrayList<>();
        items.add(orderItemModel);
        // The change-time popup is passed a null order, so no instructions or car details are
        // copied from a past order in this path.
        if (!isAvailableToOrderCatering && orderItemModel.getIsCateringItem()) {
            String pickupTimeChangeMessage = getChangePickupTimeMessage(pickupTimeSelectedWithPrepCookTime,
                    currentTimeSelectedWithPrepCookTime, restaurantDetail);
            showChangePickupTimePopup(pickupTimeChangeMessage, currentTimeSelectedWithPrepCookTime,
                    pickupTimeTogoWithPrepCookTime, items, null);

        } else {
            createOrder(pickupTimeTogoWithPrepCookTime, items, null);
        }
    }

    /**
     * Sends the reorder page-state analytics with the capacity-management flag.
     */
    private void trackingStateReorder() {
        HashMap<String, Object> trackingData = new HashMap<>();
        trackingData.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");

        TalrinoAnalyticUtils.setTrackingForState(getActivity(),
                "order to go|reorder", "order to go", trackingData);
    }

    /**
     * Asks before moving the pickup. OK stores the earlier computed time as the new date and time,
     * refreshes the display and then adds the items. Cancel and back only dismiss, so nothing is
     * added.
     */
    private void showChangePickupTimePopup(String pickupTimeChangeMessage, final Calendar currentTimeSelectedWithPrepCookTime,
                                           final Calendar pickupTimeTogoWithPrepCookTime, final List<OrderItemModel> items,
                                           final OrderDetails orderDetails) {

        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getResources().getString(R.string.change_pickup_time_title));
        customDialog.setMessage(pickupTimeChangeMessage);
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.change_pickup_time_title), pickupTimeChangeMessage);
        customDialog.setPositiveButtonText(R.string.button_text_ok);
        customDialog.setNegativeButtonText(R.string.cancel_text_caps);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // The order-type preference is set before the pickup time is updated, so the
                // updated time is stored under that order type.
                PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
                CommonUtils.updatePickupTime(getActivity(), currentTimeSelectedWithPrepCookTime, prepAndCookTime);
                PreferenceManager.DATE_PICK.setStringValue(getActivity(),
                        CommonUtils.convertPickupDate(currentTimeSelectedWithPrepCookTime, restaurantDetail));

                PreferenceManager.TIME_PICK.setStringValue(getActivity(),
                        CommonUtils.convertPickupTime(currentTimeSelectedWithPrepCookTime, restaurantDetail));

                updateUIPickupTime();
                createOrder(pickupTimeTogoWithPrepCookTime, items, orderDetails);
            }

            @Override
            public void onBackPressed(boolean touchOutside) {
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }
        });
        customDialog.show(getFragmentManager(), "");
    }

    /**
     * Sends add-all analytics, with the product ids joined in the analytics format. For example,
     * ids A and B give ";A, ;B". A null list gives an empty string.
     */
    private void addItemAnalytics(List<OrderItemModel> items) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.linkName", "Add All To Cart");
        map.put("talrino.og.traffic.pagename", "order to go|reorder");
        map.put("talrino.og.traffic.linkClick", "1");
        map.put("talrino.og.cart.cartadd", "1");
        map.put("talrino.og.orderToGo.addToCartLocation", "Quick Reorder");
        String productIds = "";
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                OrderItemModel itemModel = items.get(i);
                if (i == 0) {
                    productIds = ";" + itemModel.getId();
                } else {
                    productIds += ", ;" + itemModel.getId();
                }
            }
        }
        map.put("&&products", productIds);
        map.put("talrino.og.orderTOGO.TOGOreorder", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|reorder", map);
    }

    /**
     * Stores the supplied time as the new pickup, refreshes the display and then builds the cart,
     * for items whose stored time is no longer available.
     */
    private void rollPickupTime(Calendar currentTimeSelectedWithPrepCookTime, List<OrderItemModel> items) {

        CommonUtils.updatePickupTime(getActivity(), currentTimeSelectedWithPrepCookTime, prepAndCookTime);
        PreferenceManager.DATE_PICK.setStringValue(getActivity(),
                CommonUtils.convertPickupDate(currentTimeSelectedWithPrepCookTime, restaurantDetail));

        PreferenceManager.TIME_PICK.setStringValue(getActivity(),
                CommonUtils.convertPickupTime(currentTimeSelectedWithPrepCookTime, restaurantDetail));
        updateUIPickupTime();
        createOrderRequest(createOrders, items);
    }

    private void itemGreyOutModal() {
        showAlert(getResources().getString(R.string.our_apologies), "", null);
    }

    /**
     * Builds the cart locally: items already in the cached order are kept and the new items
     * appended, then a subtotal is summed over all of them. Each new line's price is turned into a
     * string and parsed back as a float; a missing price counts as 0.
     */
    private void createOrderOffline(final List<OrderItemModel> items) {
        OrdersModel OrdersModel = new OrdersModel();
        CreateOrderModel createOrderModel = new CreateOrderModel();
        List<MenuItemModel> menuItems = new ArrayList<>();
        OrdersModel OrdersModelCache = CacheUtils.getOrderDetailCache(getActivity());
        // Lines already in the cached order come first, so an add extends the cart rather than
        // replacing it.
        if (null != OrdersModelCache && OrdersModelCache.getOrders() != null &&
                OrdersModelCache.getOrders().getItems() != null && !OrdersModelCache.getOrders().getItems().isEmpty()) {
            menuItems.addAll(OrdersModelCache.getOrders().getItems());
        }

        float subTotal = 0f;

        for (int i = 0; i < items.size(); i++) {
            OrderItemModel orderItemModel = items.get(i);
            MenuItemModel menuItemModel = new MenuItemModel();

            menuItemModel.setId(orderItemModel.getId());
            menuItemModel.setName(orderItemModel.getName());
            menuItemModel.setCatalogRefId(orderItemModel.getCatalogRefId());
            menuItemModel.setQuantity(orderItemModel.getQuantity());
            menuItemModel.setMobileAppLargeImage(orderItemModel.getMobileAppLargeImage());
            menuItemModel.setPortionSize(orderItemModel.getPortionSize());
            menuItemModel.setPreparationTime(orderItemModel.getPreparationTime());
            menuItemModel.setMaxCookTime(orderItemModel.getMaxCookTime());
            menuItemModel.setCateringItem(orderItemModel.getIsCateringItem());
            menuItemModel.setGreyOut(orderItemModel.isGreyOut());
            menuItemModel.setItemInstructions(orderItemModel.getItemInstructions());
            if (!TextUtils.isEmpty(orderItemModel.getCustomizeName())) {
                menuItemModel.setCustomizeName(orderItemModel.getCustomizeName());
            } else {
                menuItemModel.setCustomizeName("");
            }
            if (orderItemModel.getOptions() != null && !orderItemModel.getOptions().isEmpty()) {
                menuItemModel.setOptions(orderItemModel.getOptions());
                menuItemModel.setComplex(true);
            } else {
                menuItemModel.setOptions(new ArrayList<>());
                menuItemModel.setComplex(false);
            }
            menuItemModel.setFoodItem(true);
            // A missing price is stored as the int text "0", and any other price as its double
            // text. The list price below parses that same string back as a float.
            menuItemModel.setPrice(String.valueOf(orderItemModel.getPrice() != null ? orderItemModel.getPrice().doubleValue() : 0));
            menuItemModel.setDisplayName(orderItemModel.getName());
            menuItemModel.setListPrice(Float.parseFloat(menuItemModel.getPrice() + ""));
            menuItems.add(menuItemModel);
        }

        PricingSummary pricingSummary = new PricingSummary();
        for (int i = 0; i < menuItems.size(); i++) {
            // The subtotal covers all lines, old and new. For example, a cached line at "5.0" plus
            // a new line at 12.5 gives 17.5. Every cached price must parse as a float.
            subTotal = subTotal + Float.parseFloat((menuItems.get(i).getPrice()));
        }
        pricingSummary.setSubTotalWithoutItemDiscount(subTotal);
        pricingSummary.setPrice(subTotal);
        createOrderModel.setPricingSummary(pricingSummary);
        createOrderModel.setItems(menuItems);
        OrdersModel.setOrders(createOrderModel);
        processReorderResponse(OrdersModel);
    }

    /**
     * Marks the cached order as part of a reorder flow when the reorder pane is active, then
     * builds the cart locally.
     */
    private void createOrderRequest(CreateOrders createOrders, final List<OrderItemModel> items) {
        createOrders.setReOrderFlow(isReorderTabActive);
        createOrderOffline(items);
    }

    /**
     * Stores the rebuilt cart after the lunch-availability check, shows the added banner and
     * refreshes the cart view.
     */
    private void processReorderResponse(OrdersModel OrdersModel) {
        CommonUtils.checkLunchMenuAvailability(OrdersModel, restaurantDetail, getContext(), TAG);
        List<String> catalogRefIds = new ArrayList<>();
        List<String> menuIds = new ArrayList<>();
        List<MenuItemModel> items = OrdersModel.getOrders().getItems();
        for (int i = 0; i < items.size(); i++) {
            MenuItemModel itemModel = items.get(i);
            if (itemModel.isGreyOut() || itemModel.isGreyOutByTime()) {
                String itemModelid = itemModel.getId();
                catalogRefIds.add(itemModel.getCatalogRefId());
                menuIds.add(itemModelid);
            }
        }
        dismissProgressDialog();

        // The banner reads "all added" after an add-all and "added" after a single add.
        if (isAddAllToCartClicked) {
            setCartAddedTextViewText(getString(R.string.all_added));
        } else {
            setCartAddedTextViewText(getString(R.string.added));
        }
        PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(getActivity(), true);
        // The cart detail cache and the order cache are both written, so the cart screen and later
        // adds see the new lines.
        CacheUtils.setOrderDetailCache(getActivity(), OrdersModel);
        CacheUtils.updateOrder(getActivity(), createOrders);

        // An add-all vibrates only when the cart ends up with exactly one line, while a single add
        // always vibrates. The flag is reset before the banner is shown.
        if (isAddAllToCartClicked) {
            isAddAllToCartClicked = false;
            if (items.size() == 1) {
                vibrate();
            }
            showAddedChartContent();
            updateCartView();
        } else {
            showAddedChartContent();
            updateCartView();
            vibrate();
        }
    }

    /**
     * A 100 ms vibration. It is skipped when the fragment has no activity or the device has no
     * vibrator service.
     */
    private void vibrate() {
      if(getActivity()!=null) {
          Vibrator vibe = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
          if (vibe != null) {
              vibe.vibrate(100);
          }
      }
    }

    /**
     * Removes the lunch category when the stored pickup falls outside lunch time, with the lunch
     * window extended by the configured number of extra minutes if any. The category id and
     * extension come from the site config, with the built-in id and 0 as defaults.
     */
    private void removeLunchCategory() {
        String datePicked = PreferenceManager.DATE_PICK.getStringValue(getContext());
        String timePicked = PreferenceManager.TIME_PICK.getStringValue(getContext());
        String timePicked24HFormat = CalenderUtils.get24HrsFormat(timePicked);
        Date pickupTimeSelectedWithPrepCookTimeExtended = DateUtils.convertOrderToGoPickupDate(datePicked,
                timePicked, restaurantDetail);
        Calendar pickupTimeSelectedWithPrepCookTime = Calendar.getInstance();
        if (pickupTimeSelectedWithPrepCookTimeExtended != null) {
            pickupTimeSelectedWithPrepCookTime = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            pickupTimeSelectedWithPrepCookTime.setTimeInMillis(pickupTimeSelectedWithPrepCookTimeExtended.getTime());
        }
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(getContext());
        String lunchCategoryId = LUNCH_MENU_ID;
        int lunchHourExtensionTime = 0;
        if (siteConfig != null && !CommonUtils.isEmptyTextOrNull(siteConfig.getLunchCategoryId())) {
            lunchCategoryId = siteConfig.getLunchCategoryId();
        }

        if (siteConfig != null && siteConfig.getLunchHourExtensionTime() > 0) {
            lunchHourExtensionTime = siteConfig.getLunchHourExtensionTime();
        }


        if (restaurantDetail != null && !CommonUtils.isEmptyTextOrNull(lunchCategoryId)) {
            boolean isAvailableForLunch = CommonUtils.isLunchTime(restaurantDetail, pickupTimeSelectedWithPrepCookTime, timePicked24HFormat, lunchHourExtensionTime);
            // The loop runs over a copy because removing from the list it iterates would throw
            // ConcurrentModificationException.
            List<SubCategory> tempList = new ArrayList<>(mMenuSubCategoryList);
            for (SubCategory subCategory : tempList) {
                if (lunchCategoryId.equalsIgnoreCase(subCategory.getId()) && !isAvailableForLunch) {
                    mMenuSubCategoryList.remove(subCategory);
                }
            }
        }
    }

    /**
     * Checks whether the stored pickup can still be met. If not, it stores the earliest valid
     * pickup instead. Any exception is logged and the stored values are left as they were.
     */
    private void checkIdleTime() {
        try {
            String datePicked = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            String TimePicked = PreferenceManager.TIME_PICK.getStringValue(getActivity());
            Date pickupTimeSelectedWithPrepCookTimeExtended = DateUtils.convertOrderToGoPickupDate(datePicked,
                    TimePicked, restaurantDetail);
            mCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            if (pickupTimeSelectedWithPrepCookTimeExtended != null) {
                mCalendar.setTimeInMillis(pickupTimeSelectedWithPrepCookTimeExtended.getTime());
            }

            if (!isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
                if (mCalendar != null) {
                    mCalendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, prepAndCookTime);
                    CommonUtils.savePickupTime(getActivity(), mCalendar, restaurantDetail);
                    // A capacity recheck is needed only when the stored date actually changed. A
                    // new time on the same date keeps the slots already fetched.
                    if (!datePicked.equalsIgnoreCase(PreferenceManager.DATE_PICK.getStringValue(getActivity()))) {
                        checkCapacityManagement();
                    }
                }
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e);
        }
    }


    /**
     * Returns a fixed value, so isLanguageChanged compares the stored menu language against
     * "en_US".
     */
    private String getCurrentLanguage() {
        return "en_US";
    }

    /**
     * Sends search analytics with the chosen keyword or item name.
     */
    private void analyticSearchSuggestion(String foodItem) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "order to go|menu");
        map.put("talrino.og.traffic.linkName", "Search");
        map.put("talrino.og.traffic.linkClick", "1");
        map.put("talrino.og.orderToGo.menuSearch", "1");
        map.put("talrino.og.orderToGo.menuSearchKeyword", foodItem);

        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|menu", map);
    }

    /**
     * @param isShow      is visibility
     * @param isChangeTab used for check if the tab is change then mask should be transparent so that user can view the tab icon
     */
    public void setTabMask(boolean isShow, boolean isChangeTab) {
        // Does nothing while detached or when the activity's footer views were not found in
        // onViewCreated.
        if (!isAdded()) return;
        if (tabLayout == null || footerTabMask == null) return;

        if (isShow) {
            // Both gradient colors are the same, so the mask is solid. Making it clickable and
            // focusable makes it absorb taps meant for the tabs beneath.
            int[] colorTabMask = new int[]{Color.parseColor("#000000"), Color.parseColor("#000000")};
            GradientDrawable maskGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colorTabMask);
            footerTabMask.setBackground(maskGradient);
            footerTabMask.setVisibility(View.VISIBLE);
            footerTabMask.setClickable(true);
            footerTabMask.setFocusable(true);
            tabLayout.setBackground(getResources().getDrawable(R.color.white));
        } else {
            footerTabMask.setBackgroundResource(0);
            footerTabMask.setVisibility(View.GONE);
            footerTabMask.setClickable(false);
            footerTabMask.setFocusable(false);
            // A tab change leaves the bar transparent; otherwise the normal white bottom
            // background is restored.
            if (isChangeTab) {
                tabLayout.setBackground(getResources().getDrawable(R.color.transparent_background));
            } else {
                tabLayout.setBackground(getResources().getDrawable(R.drawable.background_bottom_menu_white));
            }
        }
    }

    /**
     * Adds the given lines to the cached cart order. For a past order, its special instructions
     * and car details are copied over, the car details only when both color and type are present.
     * The order is then built at the stored pickup time, or at the supplied time when the stored
     * one is no longer available.
     */
    private void createOrder(Calendar currentTimeSelectedWithPrepCookTime, final List<OrderItemModel> items, OrderDetails orderDetails) {
        addItemAnalytics(items);
        createOrders = CacheUtils.getOrderCache(getActivity());

        if (orderDetails != null && orderDetails.getSpecialInstruction() != null &&
                !TextUtils.isEmpty(orderDetails.getSpecialInstruction().getInstructionText())) {
            createOrders.setInstructions(orderDetails.getSpecialInstruction().getInstructionText());
        }

        if (orderDetails != null && orderDetails.getPickUpInfo() != null
                && !TextUtils.isEmpty(orderDetails.getPickUpInfo().getCarColor())
                && !TextUtils.isEmpty(orderDetails.getPickUpInfo().getCarType())) {
            createOrders.setCarColor(orderDetails.getPickUpInfo().getCarColor());
            createOrders.setCarType(orderDetails.getPickUpInfo().getCarType());
            createOrders.setCarSideEnabled("YES");
        }

        // Each line goes through OrderUtils.addToCart with the current restaurant details.
        for (int i = 0; i < items.size(); i++) {
            OrderUtils.addToCart(getActivity(), createOrders, items.get(i), OrderUtils.getCurrentRestaurantDetails(getActivity()));
        }

        // The stored pickup is checked against prepAndCookTime. When it is too soon,
        // rollPickupTime stores the supplied time first and then builds the order.
        if (isAvailableTimeToOrder(restaurantDetail, prepAndCookTime)) {
            createOrderRequest(createOrders, items);
        } else {
            rollPickupTime(currentTimeSelectedWithPrepCookTime, items);
        }
    }

    /**
     * Requests CALL_PHONE if it has not been granted yet; otherwise it dials the restaurant's
     * number straight away.
     */
    public void checkCallingPermission(boolean isFromLocationInfo) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callIntent(restaurantDetail.getPhoneNumber());
        }
    }

    /**
     * Requests the blocked capacity slots for the stored pickup date and order type. An empty
     * restaurant id is sent when no restaurant is known. A failure, or a request that cannot be
     * built, goes straight on to continueTabResume.
     */
    private void checkUnavailableTimeSlot() {
        showLoadingProgressDialog(getActivity());
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String restaurantId = (null == restaurantDetail || (null == restaurantDetail.getId() ||
                restaurantDetail.getId().isEmpty())) ? "" : restaurantDetail.getId();
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());

        try {
            OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId,
                    pickupDate, orderType, "DP", new RetrofitCallBack() {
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

    /**
     * A successful response with a body is parsed into capmanUnavailableSlots. Any other response
     * continues the resume with the slots unchanged.
     */
    private void onResponseGetCapacitySlot(Response response) {
        if (response.isSuccessful() && response.body() != null) {
            capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
            populateAvailableTime();
        } else {
            continueTabResume();
        }
    }

    /**
     * Works out the pickup times still open on the stored date once blocked slots are removed.
     */
    private void populateAvailableTime() {
        if (getActivity() == null || !isAdded()) return;
        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        List<String> availableTimes = PickupTimeUtil.getPickupTimeAvailable(PickupTimeUtil.getPickupTimeList(getActivity()), pickupDate, restaurantDetail, null);
        availableTimes = PickupTimeUtil.removePickupTimeUnAvailable(availableTimes, capmanUnavailableSlots);

        List<String> closeDays = RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());
        // When the date has no open times or is a closed day, the stored date moves forward one
        // day and the slots are checked again. This repeats day by day until some date has times,
        // and then the resume continues.
        if (null == availableTimes || availableTimes.isEmpty() || closeDays.contains(pickupDate)) {
            PickupTimeUtil.updateToNextDate(getActivity());
            checkCapacityManagement();

        } else {
            continueTabResume();
        }
    }

    /**
     * Opens a single item's details when it is not greyed out; otherwise it shows the apology
     * alert. The sub-category name is sent empty and the single-menu flag set, because this path
     * skips the listing screen.
     */
    private void gotoMenuDetails(MenuItem menuCatItemClickItem, String menuCategoryName) {
        if (menuCatItemClickItem != null && !menuCatItemClickItem.isGreyOut()) {
            Bundle bundle = new Bundle();
            MenuItemDetailsFragment menuItemDetailFragment;
            bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
            bundle
                    .putString("keys.KEY_MENU_ID", menuCatItemClickItem
                            .getId());
            bundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME",
                    "");
            bundle
                    .putString("key.KEY_MENU_CATAGORY_NAME", menuCategoryName);
            bundle.putBoolean("key.SINGLE_MENU", true);
            menuItemDetailFragment = (MenuItemDetailsFragment) Fragment
                    .instantiate(getActivity(), MenuItemDetailsFragment.class
                                    .getName(),
                            bundle);
            menuItemDetailFragment.setTargetFragment(this, Constants.SHOW_TOAST_ADDED_CODE);
            getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailFragment);
        } else {
            showAlert(getResources().getString(R.string.our_apologies), "", null);
        }
    }

    /**
     * Linear scan of the user's favorites, comparing menu ids exactly. A null favorites list means
     * not a favorite.
     */
    private boolean isFavorite(String menuId) {
        List<UserInfoFavoriteMenu> favoriteMenuList = getFavoriteMenuList();
        if (favoriteMenuList != null) {
            for (int i = 0; i < favoriteMenuList.size(); i++) {
                if (menuId.equals(favoriteMenuList.get(i).getMenuId())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Smart recommendations added
    private void initializeSmartRecommendation() {

        recommendationNoRecord = (LinearLayout) rootView.findViewById(R.id.recommendation_tab_content_no_record);
        recommendationButton = (LinearLayout) rootView.findViewById(R.id.recommendation_button);
        recommendationButton.setOnClickListener(this);
        recommendationTabContent = (LinearLayout) rootView.findViewById(R.id.recommendation_tab_content);
        recommendationText = (TextView) rootView.findViewById(R.id.recommendation_text);

        recommendationMenuRecyclerView = (RecyclerView) rootView.findViewById(R.id.recommendation_menu_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recommendationMenuRecyclerView.setLayoutManager(gridLayoutManager);
        recommendationMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recommendationNoRecordTextView = (TextView) rootView.findViewById(R.id.recommendation_no_record_one);
        recommendationHint = (TextView) rootView.findViewById(R.id.recommendation_hint);
        recommendation_tab_layout = (LinearLayout) rootView.findViewById(R.id.recommendation_tab_layout);
        // Set site config
        recommendationText.setText(RecommendationsSiteConfig.getSmartRecTabModalLabel(getContext()));
        recommendationHint.setText(RecommendationsSiteConfig.getSmartRecMenuGridOrderHistoryText(getContext()));
        recommendationNoRecordTextView.setText(RecommendationsSiteConfig.getSmartRecMenuGridNoRecord(getContext()));
    }

    /**
     * Show subtab based on the smart config service threshold
     */
    private void configurationsForRecommendationTab() {
        if (RecommendationsSiteConfig.isEnableMenuGridSmartRecommendationsThreshold(getContext())) {
            recommendation_tab_layout.setVisibility(View.VISIBLE);
            recommendationHint.setVisibility(View.VISIBLE);
        } else {
            recommendation_tab_layout.setVisibility(View.GONE);
            recommendationHint.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the recommendation pane. tabState is set to MENU and the reorder flags are cleared.
     */
    private void showRecommendationTabContentLayout() {
        if (getActivity() == null || !isAdded()) return;
        hideAllTabContentLayout();
        reorderTabContentLayout.setVisibility(View.GONE);
        guestUserLayout.setVisibility(View.GONE);
        menuTabContentLayout.setVisibility(View.GONE);
        recommendationTabContent.setVisibility(View.VISIBLE);
        reorderText.setTextColor(getResources().getColor(R.color.black));
        menuText.setTextColor(getResources().getColor(R.color.black));
        recommendationText.setTextColor(getResources().getColor(R.color.white));
        recommendationButton.setBackground(getResources().getDrawable(R.drawable.sr_bg_tab_recommendation_selected));
        tabState = MenuFragmentTabState.MENU;
        isReorderTabActive = false;
        OliveGardenApplication.getInstance().setReorderTabSelected(false);
    }

    /**
     * Shows stored recommendations when there are any. Otherwise it fetches them when the network
     * is available, after refreshing mRestaurantId from preferences. The first-time intro tooltip
     * is offered in every case.
     */
    private void onClickRecommendationTab() {
        SmartRecommendationAnalytics.trackActionForRecommendationsTabOnClick();
        showRecommendationTabContentLayout();
        // on page load only fetch data from local storage
        final List<RecommendationMenu.Entity> savedMenuList = FormatUtils.getRecommendationMenuList(getActivity());
        // If the value in local storage have no data then only it should check in API
        if (savedMenuList != null && savedMenuList.size() > 0) {
            onRecommendationMenuItem(savedMenuList);
        } else {
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
                getRecommendationsMenuItem(mRestaurantId);
            }
        }
        showRecommendationPopup();
    }

    /**
     * Requests as many recommendations as the site-config threshold allows for the restaurant. The
     * result goes to recommendationsMenuItemCallBack.
     */
    public void getRecommendationsMenuItem(final String restaurantId) {
        try {
            RecommendationMenuPayload recommendationMenuPayload = new RecommendationMenuPayload();
            recommendationMenuPayload.setRestaurantId(restaurantId);
            recommendationMenuPayload.setNumberOfRecommendations(RecommendationsSiteConfig.getMenuGridSmartRecommendationsThreshold(getContext()));
            SmartRecommendationService.getInstance().getRecommendationMenuListItem(getContext(), recommendationMenuPayload, recommendationsMenuItemCallBack);
        } catch (BaseException e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }

    /**
     * Reused across loads: onRecommendationMenuItem clears and refills this same list, which is
     * the one the adapter receives.
     */
    private final List<PairingRecommendationModel> recommendationsMenuItems = new ArrayList<>();

    /**
     * Passes non-empty results to the grid and stores them locally, so the next tab click can skip
     * the request. Any empty or failed result shows the no-record view, and only a failed or
     * bodiless response also shows the service-off dialog.
     */
    private final RetrofitCallBack<RecommendationMenu> recommendationsMenuItemCallBack = new RetrofitCallBack<RecommendationMenu>() {

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            dismissProgressDialog();
            onRecommendationMenuItem(null);
            CommonUtils.showServiceOffDialog(getContext());
        }

        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RecommendationMenu recommendationMenu = response.body();
                if (recommendationMenu != null
                        && recommendationMenu.getSuccessResponse() != null) {
                    RecommendationMenu.Response menuResponse = recommendationMenu.getSuccessResponse();
                    if (menuResponse.getContent() != null) {
                        RecommendationMenu.Content content = menuResponse.getContent();
                        if (content.getRecEntitiesResults().size() > 0) {
                            // Set the value in local storage
                            FormatUtils.setMenuRecommendationTab(getActivity(), recommendationMenu);
                            onRecommendationMenuItem(content.getRecEntitiesResults());
                        }else{
                            onRecommendationMenuItem(null);
                        }
                    } else {
                        onRecommendationMenuItem(null);
                    }
                } else {
                    onRecommendationMenuItem(null);
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                onRecommendationMenuItem(null);
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
    };

    /**
     * Builds grid models from the results, marking each one that is among the user's favorites. A
     * null or empty list hides the grid and hint and shows the no-record view instead. Each case
     * sends its own analytics.
     */
    private void onRecommendationMenuItem(List<RecommendationMenu.Entity> results) {

        if (results != null && !results.isEmpty()) {
            recommendationsMenuItems.clear();
            for (RecommendationMenu.Entity menuRecords : results) {
                PairingRecommendationModel recommendationModel = new PairingRecommendationModel(
                        menuRecords.getId(),
                        menuRecords.getName(),
                        menuRecords.getPlu(),
                        menuRecords.getPriceList(),
                        menuRecords.getImageUrl(),
                        false,
                        isFavorite(menuRecords.getId())
                );
                recommendationsMenuItems.add(recommendationModel);
            }
            setRecommendationsMenuListItem(recommendationsMenuItems);
            SmartRecommendationAnalytics.trackStateForRecommendationTabWithRecords(getContext());
        } else {
            recommendationHint.setVisibility(View.GONE);
            recommendationMenuRecyclerView.setVisibility(View.GONE);
            recommendationNoRecord.setVisibility(View.VISIBLE);
            SmartRecommendationAnalytics.trackStateForRecommendationTabWithNoRecords(getContext());
        }
    }

    /**
     * A new adapter is created on every load, with this fragment as its click listener.
     */
    private void setRecommendationsMenuListItem(List<PairingRecommendationModel> recommendationMenuItems) {
        recommendationMenuRecyclerView.setVisibility(View.VISIBLE);
        recommendationHint.setVisibility(View.VISIBLE);
        RecommendationAdapter recommendationAdapter = new RecommendationAdapter(recommendationMenuItems);
        recommendationMenuRecyclerView.setAdapter(recommendationAdapter);
        recommendationAdapter.setOnRecommendationListener(MenuCategoryFragment.this);
    }

    @Override
    public void onRecommendationItemClick(PairingRecommendationModel model) {
        SmartRecommendationAnalytics.trackActionForRecommendationTabProductOnClick();
        String restaurantPreference = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());

        MenuItemDetailsFragment menuItemDetailsFragment;
        Bundle bundle = new Bundle();

        bundle.putBoolean("HIDE_PAIRING_AND_RECOMMENDATION", false);
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantPreference);
        bundle.putString("keys.KEY_MENU_ID", model.getId());
        bundle.putBoolean("FROM_RECOMMENDATION", true);
        menuItemDetailsFragment = (MenuItemDetailsFragment) instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);

        getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
    }

    /**
     * Shown only while the first-time preference is true, and the flag is cleared right after, so
     * the tooltip appears once. A greeting line is added only when both greeting texts are
     * non-blank. For example, a greeting text "Hi" with first name "X" gives "Hi X,\n" before the
     * title.
     */
    private void showRecommendationPopup() {
        if (PreferenceManager.FIRST_TIME_RECOMMENDATION_TAB.getBooleanValue(getContext())) {
            String title = "";

            // personal name is added if logged in, a generic greeting otherwise
            if (RecommendationsSiteConfig.getSmartRecHiText(getContext()).trim().length() > 0 &&
                    RecommendationsSiteConfig.getSmartRecThereText(getContext()).trim().length() > 0) {
                String firstLetter = "";
                // A signed-in user with profile data is greeted by first name; anyone else gets
                // the configured generic word.
                if (isUserLoggedIn() && getUserProfileData() != null) {
                    firstLetter = getUserProfileData().getUserInfo().getName().getFirstname();
                } else {
                    firstLetter = RecommendationsSiteConfig.getSmartRecThereText(getContext()).trim();
                }

                if (firstLetter.trim().length() > 0) {
                    title = RecommendationsSiteConfig.getSmartRecHiText(getContext()).trim() + " " +
                            firstLetter + ",\n";
                }
            }

            // Title
            title = title + RecommendationsSiteConfig.getSmartRecTabPopUpTitle(getContext());
            // Descriptions
            RecommendationIntroTooltip.on(recommendationButton)
                    .heading(title)
                    .description(RecommendationsSiteConfig.getSmartRecTabPopUpDescription(getContext()))
                    .overlayTargetStrokeColor(SmartRecommendationConstants.RECOMMENDATION_POPUP_STOKE_COLOR)
                    .listener(MenuCategoryFragment.this)
                    .closeDelay(SmartRecommendationConstants.RECOMMENDATION_POPUP_CLOSE_TIME)
                    .gotItText(RecommendationsSiteConfig.getSmartRecGotItText(getContext()))
                    .show();
            PreferenceManager.FIRST_TIME_RECOMMENDATION_TAB.setBooleanValue(getContext(), false);
        }
    }

    @Override
    public void onShowRecommendationIntroTooltip() {
        SmartRecommendationAnalytics.trackActionForRecommendationTabIntroductionModalOnDisplay();
    }

    @Override
    public void onCloseRecommendationIntroTooltip(boolean isAutomatically) {
        SmartRecommendationAnalytics.trackActionForRecommendationTabIntroductionModalOnClose();
    }
}
