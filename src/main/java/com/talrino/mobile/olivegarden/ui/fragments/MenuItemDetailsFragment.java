/*
 * Runs the detail screen for one menu item inside a tab. onCreateView reads the arguments and
 * requests an unavailable-items message. That callback then requests the item details, and
 * menuDetailsRetrofitCallBack fills in price, calories, description, images, indicator icons,
 * option groups and nutrition facts. Size and option choices are made in child fragments that
 * report back through onActivityResult, which rewrites the shared state in mMenuDetails,
 * availableOptions, selectedComplexOption, mItemPrice and mCalories. Adding to the cart goes
 * through validateOrderItem and validateCateringItemStatus, and sometimes a capacity and
 * pickup-time check, before createOrder checks mandatory choices and createOrderOffline rebuilds
 * the cached cart. Most handlers assume the details response has already arrived and mMenuDetails
 * is set.
 */
package com.talrino.mobile.olivegarden.ui.fragments;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.MenuItemDetailListSelectionAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.ui.model.MainContentDisclaimerModel;
import com.talrino.mobile.olivegarden.ui.model.NutritionDisclaimerModel;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DaySelectionModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.zoomy.FlingListener;
import com.talrino.mobile.olivegarden.utils.zoomy.TapListener;
import com.talrino.mobile.olivegarden.utils.zoomy.ZoomListener;
import com.talrino.mobile.olivegarden.utils.zoomy.Zoomy;
import java.util.Date;
import java.util.HashMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.talrino.mobile.olivegarden.ui.adapters.NutritionFactAdapter;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import java.util.Iterator;
import java.util.LinkedHashMap;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderMenuItem;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.utils.UpsellManager;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import android.app.Activity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PricingSummary;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.IndicatorModel;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.utils.ui.FontEnum;
import android.graphics.Rect;
import androidx.recyclerview.widget.GridLayoutManager;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.PairingRecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.JsonSyntaxException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * MenuItemDetailsFragment Controller for MenuItemDetails view.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    /**
     * Argument key for the cart-edit flag; onCreateView reads the same text as a literal when it
     * fills isFromShoppingCart.
     */
    public static final String FROM_SHOPPING_CART = "FROM_SHOPPING_CART";
    private static final String BEVERAGE = "Beverage";
    private static final String ADD_DRINK = "Add Drink";
    /**
     * Staging base for combined option images. setComplexImage builds its addresses from
     * getMediaURL, which returns a literal with the same text as MEDIA_URL_PROD.
     */
    public static final String MEDIA_URL = "https://media.restaurant.example/stage/stage3/en_us/images/product/og-mapp-mh-";
    public static final String MEDIA_URL_PROD = "https://media.restaurant.example/en_us/images/product/og-mapp-mh-";
    /**
     * Angle bounds in degrees; onMenuImageFling compares against the same values written as
     * literals to split a fling into vertical and horizontal sectors.
     */
    public static final int DEGREE_180 = 180;
    public static final int DEGREE_45 = 45;
    public static final int DEGREE_135 = 135;
    public static final int DEGREE_MINUS_45 = -45;
    public static final int DEGREE_MINUS_135 = -135;
    public static final int DEGREE_MINUS_180 = -180;
    private static final String TAG = MenuItemDetailsFragment.class.getSimpleName();
    private static final String MENU_OPTION = "MenuOption";
    private static final String MENU_POSITION = "MenuPosition";
    /**
     * Same number as the "100" suffix that setMenuComplexView and setComplexImage append to an
     * option id to tag the second image layer.
     */
    public static final int ADDITIONAL_TAG = 100;

    /**
     * MAX_DURATION matches the 300 ms nutrition expand and collapse, and DELAY_MILIS matches the
     * 3000 ms tooltip hide delay; both call sites pass literals.
     */
    private static final int MAX_LENGTH = 3;
    private static final int MAX_DURATION = 300;
    private static final int DELAY_MILIS = 3000;
    private static final String ORDER_ACTION_TYPE_ADD = "add";
    private static final String ORDER_ACTION_TYPE_DELETE = "delete";
    private static final String SOUP_OR_SALAD = "Soup or Salad";
    /**
     * Same keys as the "price" and "qty" arguments that onCreateView reads when a cart line is
     * edited.
     */
    private static final String PRICE = "price";
    private static final String QUANTITY = "qty";
    /**
     * Same length that showErrorCreate cuts from the error text, starting at the first "(", to get
     * the order-services phone number.
     */
    public static final int QTY_STRING_OF_PHONE_NUMBER_THRESHOLD = 14;

    private RecyclerView mNutritionFactsListView;
    private MenuItemDetailListSelectionAdapter mAdapter;
    private CustomTextView mCaloriesOptionsContent;
    private CustomTextView mMenuDescriptionTextView;

    /**
     * Set from the details response and null before it arrives; the click, option and order
     * handlers dereference it without a check, so they rely on the details having loaded.
     */
    private MenuDetails mMenuDetails;
    private ImageView mTooltipInfoImage, mPreferredIcon;
    private EditText mTxtSpecialInstruction;
    private EditText editTextLabelItem;

    private ImageView menuItemDetailsImage, menuItemDetailsDefaultImage;
    private ImageView imageFull;
    private FrameLayout containerImageComplexLayer, transitionsContainerImageComplex;
    private LinearLayout containerImageComplex;
    private ViewGroup transitionsContainerImage;

    private CustomTextView moreText;
    private String moreString;
    private TextView mMoreNutritional;
    private LinearLayout newItemContent, cartComplimentariesLayout;
    private LinearLayout lunchTimeLayout;

    // Options part
    private LinearLayout optionsContent;
    private CustomTextView optionNameText;
    private CustomTextView sizePortionText;
    private LinearLayout sizeSelectedContent;
    private LinearLayout soupOrSaladSelectedContent;

    // Nutrition Facts
    private LinearLayout mNutritionalFactsContent;
    private ImageView nutritionInfoArrow;
    private ImageView sodiumLogo;

    private LinearLayout mTootipContentInfo;
    private LinearLayout mLayoutItemInstructionContent;
    private CustomTextView mLunchTimeAvailability;

    private CustomTextView mTypePriceTexView;
    private CustomTextView rawMenuDescriptionText;
    private CustomTextView rawMenuDescriptionTextDefault;

    private NestedScrollView scrollContentView;
    private NestedListView listViewMenuComplexContent;

    //AddCheckOut button
    private LinearLayout addCheckoutButton;
    private LinearLayout addCheckoutButtonUpsell;
    private LinearLayout cancelButtonUpsell;
    private LinearLayout cartButtonContent;
    private LinearLayout cartButtonContentUpsell;

    private LinearLayout addToChartButton;
    private CustomTextView addToChartText;
    private ImageView minusIcon;
    private ImageView plusIcon;
    private CustomTextView valueOfOrders;

    /**
     * Gift-list id of the stored favorite entry, filled by getUserData and sent only when a
     * favorite is deleted.
     */
    private String giftId;

    /**
     * True while a Zoomy pinch is active; onClick, onItemClick and the nutrition and "more" links
     * return early so a zoom gesture triggers no navigation.
     */
    private boolean isZoomMode;
    private boolean isFromUpsellMenu;

    private LinearLayout mTooltipLayoutContent;

    /**
     * Id of the favorite entry itself (not of the menu item); setFavoriteMenu sends it in the
     * delete request.
     */
    private String menuId;
    private String menuCatagoryName;
    private String menuSubCatagoryName;
    /**
     * Menu id of the stored favorite; favoriteIconChecked marks the item as a favorite when it
     * equals menuFavId.
     */
    private String favMenuID;
    private String pageName;
    private String prodId;
    private String currentSelectedSku;

    private CustomTextView mCaloriesTextView;
    private CustomTextView mPriceTextView;
    /**
     * Price passed in with a cart line being edited. While it is above zero it is shown instead of
     * the list price; onActivityResult zeroes it once a new size is picked.
     */
    private double mPrice;
    /**
     * Preparation time from the last size chosen, or from the order cache in continueTabResume;
     * getItemPreparationTime takes the larger of this and the SKU time.
     */
    private long prepAndCookTime;
    /**
     * Pickup date and time the guest has already chosen, in the restaurant time zone;
     * checkIdleTime compares the proposed time with it before asking to change.
     */
    private Calendar calendarCatering;

    private ImageView mVegetarianTooltip;
    private ImageView tasteMediterraneanTooltip;
    private ImageView chefSpecialityTooltip;
    private ImageView gluteenSensitiveTooltip;

    private CustomTextView mCaloriesSizeContent;
    /**
     * Next day being tried when the chosen day has no free capacity slots. Null means no day has
     * been moved yet; cancelling the change dialog resets it.
     */
    private String updatedPickupDate;
    private String updatedPickupTime;

    private SiteConfigModel mSiteConfig;
    private UserProfileModel userProfileModel;

    private LinearLayout dineInButtonContent;
    private CustomTextView dineInButtonText;

    private RestaurantDetail restaurantDetail;
    /**
     * Phone number cut from a quantity or amount threshold error; the maximum-quantity popup shows
     * and dials it.
     */
    private String phoneNumberOrderServices;
    /**
     * Order request cache, loaded before an insert or delete and written back by
     * createOrderOfflineProcess through CacheUtils.updateOrder.
     */
    private CreateOrders tempOrders;
    private MenuService mMenuService;
    private Handler mHandler;

    private boolean isPhillyLocation;
    /**
     * Slots the capacity service reported as full; removed from the candidate pickup times and
     * passed to getNextPickupTime.
     */
    private List<AvailableSlotsItem> capmanUnavailableSlots;

    /**
     * Options of the cart line being edited, from the arguments; OrderUtils turns them back into
     * selections and calories.
     */
    private List<MenuOption> menuOptionList;

    // Pairing And Recommendation
    private LinearLayout pairRecommendationLayout;

    private RecyclerView pairingRecommendationRecyclerView;
    private CustomTextView caloriesMoreText;

    /**
     * Kept so that onTabResumed can rebuild the pairing section without a new request.
     */
    List<RecommendationMenu.Entity> result_recommendation_list;
    /**
     * Complex options from an independent clone of the response, so later changes to mMenuDetails
     * do not alter them; sortRevertOptionListMandatoryPriority uses their server order.
     */
    List<ComplexOptionsList> rawComplexOptions;

    private boolean isFromShoppingCartRecommendation;

    private TextView txtVwPairingTitle;

    private RelativeLayout rlParent;
    private View rootView;

    private boolean isFromRecommendation = false;

    private boolean hideParingAndRecommendation;
    private boolean isSingleMenu;

    // Tooltip
    private CustomTextView tooltipInfoText;

    private LinearLayout nutritionInfoSelectedContent;

    /**
     * Restaurant the details were requested for; onTabResumed compares it with the current
     * restaurant and leaves the screen if they differ.
     */
    private String mRestaurantId;

    /**
     * Menu id from the arguments, used for the details request; favoriteIconChecked falls back to
     * the stored favorite id when it is empty.
     */
    private String menuFavId;

    private boolean isFavorite = false;
    /**
     * Option groups of the current SKU that have choices. sortOptionListForDisplay reorders this
     * list in place, so adapter row positions match its indexes in onItemClick and createOrder.
     */
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    /**
     * Quantity on screen; starts at 1 and is replaced by the cart line's quantity when editing.
     */
    private int orderQtyTotal = 1;
    /**
     * Quantity the cart line had when the screen opened, passed to CacheUtils.insertOrderMenu so
     * the edit can find the old line.
     */
    private int editQuantity = 1;
    /**
     * Portion code: 3 is the starting value for no portion chosen, and setPortionSizeView shows 1
     * as lunch and 2 as dinner.
     */
    private int portionType = 3;
    /**
     * Set by validateOrderItem; createOrderOfflineProcess stays on the "added" path when true and
     * opens or returns to the cart when false.
     */
    private boolean isAddToChart = false;
    /**
     * The guest's choices, held as copies trimmed to the chosen entries; the adapter, price, image
     * and order code all read it.
     */
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    /**
     * True once a size or SKU has been chosen; getCalories hides or shows calorie text for
     * multi-size items based on it.
     */
    private boolean moreOptionSelected = false;
    /**
     * Blocks a second expand or collapse of the nutrition panel until the running animation ends.
     */
    private boolean animating = false;
    private boolean nutritionalFactsExpanded = false;
    /**
     * mItemPrice is the unit price including option prices that getComplexOptionList adds;
     * mItemPriceOff sums option prices for the cached cart line; mStartPrice is the SKU price that
     * option prices are added back onto.
     */
    private double mItemPrice = 0.0;
    private double mItemPriceOff = 0.0;
    private double mStartPrice = 0.0;
    /**
     * mStartCalories is the SKU's own calories; addCaloriesFromOptions resets mCalories to it and
     * then adds each option's calories.
     */
    private int mCalories = 0;
    private int mStartCalories = 0;
    /**
     * SKU of the cart line being edited; empty for a new item.
     */
    private String menuCatalogRefId = "";
    private Boolean isLogin = false;
    private boolean isComplex = false;
    private boolean isFromShoppingCart = false;
    private boolean isFromQuickReOrder = false;
    /**
     * Index of the edited line in the cached cart items; -1 when not editing.
     */
    private int menuPosition = -1;
    /**
     * Whether the full-size image is shown; the fling handler uses it to ignore a repeated open or
     * close.
     */
    private boolean showed = false;
    /**
     * Ids of option groups whose choices make up a combined image; setComplexImage builds that
     * image only when every one of them is selected.
     */
    private List<String> comboImagesSKU = new ArrayList<>();
    /**
     * All option groups of the current SKU in server order; handleComplexOptions reorders
     * selections to follow it.
     */
    private List<OptionsMenuList> options = new ArrayList<>();
    /**
     * Favorite count before a favorite request; a changed count in the response means the change
     * took effect.
     */
    private int favMenuCount = 0;
    /**
     * True only during the first image load. It makes the full image appear at once and slide
     * away, and makes showFullImageContent hide itself when it ends.
     */
    private boolean isLoadingMenuImage = false;
    private boolean isAlcohol = false;
    private boolean isFoodItem = false;
    /**
     * Cart option records, cleared and refilled by getComplexOptionListOff each time
     * createOrderOffline builds a line.
     */
    private List<MenuOption> menuOptions = new ArrayList<>();

    /**
     * Stores the "menu not available" message, then loads the menu item details
     * whether or not that request succeeded.
     */
    private RetrofitCallBack<String> menuUnAvailable = new RetrofitCallBack<String>() {
        // The message is stored only for an HTTP 200 with a successResponse field; any other
        // outcome still goes on to the details request below.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            // Skips everything once the fragment is detached, since getContext and the preference
            // write need an attached activity.
            if (getActivity() != null && isAdded()) {
                if (response.code()==200){
                    JSONObject resultJson = getJsonObjectFromResponse(MenuItemDetailsFragment.class,response);

                    if (resultJson != null){
                        try {
                            String successResponse = resultJson.getString("successResponse");
                            PreferenceManager.MENU_NOT_AVAILABLE.setStringValue(getContext(), successResponse);
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    }
                }

                // If the details request cannot even be started, the spinner shown by
                // getMenuItemDetails is dismissed and the screen stays empty.
                try {
                    mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
                } catch (BaseException e) {
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            try {
                mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
            } catch (BaseException e) {
                dismissProgressDialog();
            }
        }
    };

    /**
     * Second step of loading. On success it stores the body, restores the edited cart line's SKU
     * and options, then sets description, price, calories, image, disclaimer, indicators, options
     * and nutrition facts in that order, and finally picks the button state. On an HTTP error or a
     * failure it closes the screen with a service dialog.
     */
    private RetrofitCallBack<MenuDetails> menuDetailsRetrofitCallBack = new RetrofitCallBack<MenuDetails>() {
        @Override
        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {

            // Detached fragments have no views or resources, so the response is dropped.
            if (!isAdded()) return;

            if (response.isSuccessful()) {

                mMenuDetails = response.body();
                // A 2xx body that is empty or carries an error object is treated as a failure and
                // the screen is closed.
                if (mMenuDetails == null || mMenuDetails.getError() != null) {
                    navigateBackToMenuCategory();
                } else {
                    // Starts the pairing request early so it runs while the rest of the screen is
                    // built.
                    hidePairingAndRecommendationIfFromRecommendation();
                    // The clone gives rawComplexOptions its own lists, so later edits to
                    // mMenuDetails options keep the server order intact.
                    MenuDetails menuDetails = CommonUtils.cloneObject(response.body(), MenuDetails.class);
                    rawComplexOptions = menuDetails.getComplexOptions();
                    // Makes the first image load show the full image at once and slide it away.
                    isLoadingMenuImage = true;
                    getUserData();
                    // Baseline for favoriteMenuCallback, which compares the new favorite count
                    // with it.
                    favMenuCount = getFavoriteMenuList().size();
                    setHeaderContent(true, mMenuDetails.getName(), false, true);
                    favoriteIconChecked();
                    setAnalyticsState();

                    // When editing a cart line or reordering, the stored SKU becomes the default
                    // and current SKU, so the matching size, portion and options are restored.
                    if (isFromShoppingCart || isFromQuickReOrder) {
                        String optionId = null;
                        if (!CommonUtils.isEmptyTextOrNull(menuCatalogRefId)) {
                            optionId = menuCatalogRefId;
                        }
                        mMenuDetails.setDefaultSelectedSku(optionId);

                        // For portioned items the portion comes from the option whose id matches
                        // the stored SKU; with several matches the last one wins.
                        if (mMenuDetails.isHasLunchPortion()) {
                            for (ComplexOptionsList complexOptionsList : mMenuDetails.getComplexOptions()) {
                                if (complexOptionsList.getOptionId().equalsIgnoreCase(optionId)) {
                                    portionType = complexOptionsList.getPortionSize();
                                }
                            }
                        }
                        if (!CommonUtils.isEmptyTextOrNull(optionId)) {
                            mMenuDetails.setCatalogRefId(optionId);
                        }

                        // Marks the item as complex and gathers its option groups when the default
                        // SKU has options; the single-price path in setMenuComplexView skips this
                        // gathering for cart edits to avoid doubling it.
                        for (ComplexOptionsList optionsList : mMenuDetails.getComplexOptions()) {
                            if (optionsList.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())) {
                                if (optionsList.getOptions() != null && !optionsList.getOptions().isEmpty()) {
                                    isComplex = true;
                                    options.addAll(optionsList.getOptions());
                                }
                            }
                        }
                    }

                    // The description may be URL-encoded HTML. If decoding fails, for example on a
                    // stray "%" that URLDecoder rejects, the raw text is rendered instead.
                    if (mMenuDetails.getDescription() != null) {
                        try {
                            String html = URLDecoder.decode(mMenuDetails.getDescription(), "UTF-8");
                            mMenuDescriptionTextView.setText(Html.fromHtml(html));

                        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                            Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                            mMenuDescriptionTextView.setText(Html.fromHtml(mMenuDetails.getDescription()));
                        }
                        // Clamps the description to three lines and adds a tappable "more" link.
                        doResizeTextView(mMenuDescriptionTextView, 3, moreString, true);

                    }

                    if (mMenuDetails.getPrice() != null && !mMenuDetails.getPrice().isEmpty()) {

                        // For a cart edit the price is that of the SKU being edited. For example,
                        // with prices A 10.99 and B 12.99 and SKU B, the loop gives 12.99; with no
                        // match it gives 0.0.
                        if (isFromShoppingCart || isFromQuickReOrder) {

                            // Price of the SKU matching the catalog ref id, zero if none matches
                            double price = 0.0;
                            for (Price price2 : mMenuDetails.getPrice()) {

                                double finalPrice = price2.getPrice();
                                if (price2.getSkuId() != null && price2.getSkuId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                                    price = finalPrice;
                                    break;
                                } else {
                                    price = 0.0;
                                }
                            }

                            mStartPrice = price;
                            mItemPrice = price;
                            // mPrice from the arguments is shown as is while it is positive;
                            // otherwise the SKU unit price is shown.
                            if (mPrice > 0) {
                                mPriceTextView.setText(String.format("$%.2f", mPrice));
                            } else {
                                mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                            }
                        } else {

                            // Lowest price, where zero means not set yet
                            double startPrice = 0.0;
                            // For a new item the lowest listed price is shown. For example, 12.99,
                            // 9.99 and 11.49 give 9.99.
                            for (Price price : mMenuDetails.getPrice()) {
                                if (Double.doubleToLongBits(startPrice) == Double.doubleToLongBits(0.0)
                                        || price.getPrice() < startPrice) {
                                    startPrice = price.getPrice();
                                }
                            }
                            mStartPrice = startPrice;
                            mItemPrice = startPrice;
                            mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                        }
                    }


                    // With several nutrition facts (one per size) calories depend on the size, so
                    // the line stays hidden until a size is picked.
                    if (mMenuDetails.getNutritionFacts().size() > 1) {
                        mCaloriesTextView.setVisibility(View.GONE);
                    } else if (mMenuDetails.getNutritionFacts().size() == 1) {

                        // A single fact gives the SKU's base calories; these become the starting
                        // total before option calories are added.
                        String catalogId = getCaloriesFromSku();
                        if (!CommonUtils.isEmptyTextOrNull(catalogId)) {
                            mStartCalories = Integer.parseInt(catalogId);
                            mCalories = mCalories + Integer.parseInt(catalogId);
                        }
                        // Adds calories of the "no"-type choices in the first complex option's
                        // multi-select groups.
                        calculateTotalCaloriesFromNoOptionsDefaultToggleState(mMenuDetails.getComplexOptions().get(0));
                        getCalories();
                    }

                    // The same image goes to the inline view and to the full-size view; only the
                    // full-size load's callback starts the reveal animation.
                    if (mMenuDetails.getMobileAppLargeImage() != null && !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        menuItemDetailsImage.setVisibility(View.VISIBLE);
                        transitionsContainerImage.setVisibility(View.GONE);
                        menuItemDetailsDefaultImage.setVisibility(View.GONE);
                        menuItemDetailsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getActivity()).load(mMenuDetails.getMobileAppLargeImage()).noPlaceholder().into(menuItemDetailsImage);
                        Picasso.with(getActivity()).load(mMenuDetails.getMobileAppLargeImage()).noPlaceholder().into(imageFull, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The reveal runs only while the first load is in progress, not on
                                // later image loads.
                                if (isLoadingMenuImage) {
                                    showFullImageContent();
                                }
                            }

                            @Override
                            public void onError() {
                                // On a failed load the default image is shown and the first-load
                                // flag is cleared so no reveal animation runs.
                                isLoadingMenuImage = false;
                                menuItemDetailsImage.setVisibility(View.GONE);
                                transitionsContainerImage.setVisibility(View.GONE);
                                menuItemDetailsDefaultImage.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        isLoadingMenuImage = false;
                        menuItemDetailsImage.setVisibility(View.GONE);
                        transitionsContainerImage.setVisibility(View.GONE);
                        menuItemDetailsDefaultImage.setVisibility(View.VISIBLE);
                    }

                    // A legal disclaimer turns on the disclaimer text. The default text beside it
                    // comes from the first main-content entry of the stored nutrition disclaimer,
                    // if that entry has content.
                    if (!CommonUtils.isEmptyTextOrNull(mMenuDetails.getLegalDisclaimer())) {

                        NutritionDisclaimerModel nutritionDisclaimerModel = CommonUtils.convertJsonToClass(
                                PreferenceManager.SET_NUTRITION_DISCLAIMER.getStringValue(getActivity()),
                                NutritionDisclaimerModel.class);
                        if (nutritionDisclaimerModel != null
                                && nutritionDisclaimerModel.getMainContent() != null
                                && nutritionDisclaimerModel.getMainContent().get(0) != null
                                && !TextUtils.isEmpty(((MainContentDisclaimerModel) nutritionDisclaimerModel.getMainContent().get(0)).getContent()))
                            rawMenuDescriptionTextDefault.setText(Html.fromHtml(((MainContentDisclaimerModel) nutritionDisclaimerModel.getMainContent().get(0)).getContent()));
                        rawMenuDescriptionText.setVisibility(View.VISIBLE);
                        SpannableStringBuilder span = (SpannableStringBuilder) CommonUtils.
                                getHtmlParseWithImage(getContext(), mMenuDetails.getLegalDisclaimer(), rawMenuDescriptionText, 2);
                        span = CommonUtils.trimSpannable(span);
                        rawMenuDescriptionText.setText(span);
                    }

                    if (mMenuDetails.getIndicators() != null && mMenuDetails.getIndicators().size() > 0) {
                        setTooltipIndicator(mMenuDetails.getIndicators());
                    }

                    // setMenuComplexView sets the current SKU and the options before
                    // setNutritionFactsView builds the nutrition list, which reads mMenuDetails.
                    setMenuComplexView(mMenuDetails);
                    setNutritionFactsView();

                    if (isSingleMenu && menuCatagoryName != null) {
                        analyticSingleMenuItem(menuCatagoryName);
                    }

                    // Button state, in priority order: dine-in only, then alcohol (greyed only
                    // when the restaurant bars alcohol to go), then a grey-out flag; otherwise the
                    // cart buttons stay active.
                    if (mMenuDetails.isDineInOnly()) {
                        dismissProgressDialog();
                        showGreyoutButton(getResources().getString(R.string.dine_in_only));
                    } else if (isAlcohol) {

                        if (restaurantDetail != null && !restaurantDetail.isAlcoholAllowedForToGo()) {
                            showGreyoutButton(!TextUtils.isEmpty(mMenuDetails.getGuestMsgWhenAlcoholNtAllowedInToGo())
                                    ? mMenuDetails.getGuestMsgWhenAlcoholNtAllowedInToGo() : "");
                        }

                        dismissProgressDialog();
                    } else if (mMenuDetails.isGreyOut()) {
                        dismissProgressDialog();
                        showGreyoutButton(getResources().getString(R.string.not_available));
                    } else {
                        dismissProgressDialog();
                    }
                }
                // The focus change runs for every successful response, including the one that just
                // navigated back.
                rlParent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                // The day and time window check can still grey out the buttons after the decisions
                // above.
                if (mMenuDetails != null) {
                    validateAvailableDayTimePeriodInfo();
                }
            } else {
                // Non-2xx: shows the server's error message when the error body parses, otherwise
                // a generic dialog, and closes the screen either way.
                try {
                    if (response.errorBody() != null) {
                        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(response.errorBody().string(), ErrorModel.class);
                        dismissProgressDialog();
                        getTabFragmentManager().popFragmentInCurrentTab();
                        if (errorModel != null && errorModel.getError() != null) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                        getTabFragmentManager().popFragmentInCurrentTab();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity(), response.message());
                    dismissProgressDialog();
                    getTabFragmentManager().popFragmentInCurrentTab();
                }
            }

            // Accessibility label for the options row, built from the current option name and the
            // item name.
            if (mMenuDetails != null && optionNameText != null) {
                optionsContent.setContentDescription(getResources().getString(R.string.options_text) + ", " + optionNameText.getText() + ", " + String.format(getString(R.string.talk_options_content), mMenuDetails.getName()));
            }
        }

        @Override
        public void onFailure(Call<MenuDetails> call, Throwable t) {
            // A network failure closes the screen only if the tab manager is available, then shows
            // the generic dialog.
            dismissProgressDialog();
            if (getTabFragmentManager() != null) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
            CommonUtils.showServiceOffDialog(getContext());
        }

    };

    /**
     * Hides the indicator tooltip; showTootipContent posts it 3 seconds after showing, and each
     * indicator click first removes any pending post.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);
        }
    };

    /**
     * Result of adding or removing a favorite. setFavoriteMenu flips isFavorite before the
     * request, so every failure branch flips it back. checkCardAcknowledgement runs after any
     * response.
     */
    RetrofitCallBack<String> favoriteMenuCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            JSONObject jsonObject = null;
            if (response.isSuccessful()) {
                try {
                    // The body is first parsed as plain JSON; only when that fails is it decrypted
                    // and parsed again.
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e1) {
                    // The response may be encrypted; try decrypting it before parsing
                    LOG.e(TAG, "Error: ", e1);
                    try {
                        String responseString = CommonUtils.decryptMessage(response.body(), getActivity());
                        jsonObject = new JSONObject(responseString);
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                } catch (Exception e) {
                    // Any other parse problem counts as a failed request and ends early, before
                    // checkCardAcknowledgement.
                    isFavorite = !isFavorite;
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }

                if (jsonObject == null) {
                    isFavorite = !isFavorite;
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }

                try {
                    // An "error" key means the change failed; a "userId" key means the body is the
                    // updated profile.
                    if (jsonObject.has("error")) {
                        isFavorite = !isFavorite;
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    } else if (jsonObject.has("userId")) {
                        // The returned profile replaces the stored one, so getFavoriteMenuList
                        // reads the new favorites.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                        userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(jsonObject.toString(), UserProfileModel.class);
                        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
                            // A favorite count different from favMenuCount confirms the add or
                            // delete. An equal count is treated as a failure and the flag is
                            // restored.
                            if (userProfileModel.getUserInfo().getFavoriteMenus() != null &&
                                    userProfileModel.getUserInfo().getFavoriteMenus().size() != favMenuCount) {
                                setFavoriteIcon(true, isFavorite, true);
                                analyticFavoriteMenu();
                                PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(), mMenuDetails.getId());
                                getUserData();
                                favMenuCount = getFavoriteMenuList().size();
                            } else {
                                isFavorite = !isFavorite;
                                CommonUtils.showServiceOffDialog(getContext());
                            }
                        } else {
                            isFavorite = !isFavorite;
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    isFavorite = !isFavorite;
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                }
            } else {
                isFavorite = !isFavorite;
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }

            checkCardAcknowledgement();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            isFavorite = !isFavorite;
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
            checkCardAcknowledgement();
        }
    };

    /**
     * Pairing items currently shown; cleared and refilled on each result so a repeat call does not
     * duplicate them.
     */
    private final List<PairingRecommendationModel> greatPairingToYourMeals = new ArrayList<>();

    /**
     * A success with results fills the pairing section. A success with an empty content hides it
     * without an error. Anything else hides it and shows the service dialog.
     */
    private final RetrofitCallBack<RecommendationMenu> greatPairingToYourMealCallBack = new RetrofitCallBack<RecommendationMenu>() {

        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            dismissProgressDialog();
            if (response.isSuccessful()) {
                RecommendationMenu menu = response.body();
                if (menu != null) {
                    RecommendationMenu.Response successResponse = menu.getSuccessResponse();
                    if (successResponse != null) {
                        RecommendationMenu.Content content = successResponse.getContent();
                        if (content != null && content.getRecEntitiesResults().size() > 0) {
                            result_recommendation_list = content.getRecEntitiesResults();
                            onGreatPairingToYourMeal(content.getRecEntitiesResults());
                        } else {
                            onGreatPairingToYourMeal(null);
                        }
                        return;
                    }
                }
            }
            onGreatPairingToYourMeal(null);
            CommonUtils.showServiceOffDialog(getContext());
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable t) {
            dismissProgressDialog();
            onGreatPairingToYourMeal(null);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };


    /**
     * Binds views, reads the navigation arguments, restores cart-line fields and starts loading.
     * The rest of the screen is filled later by the response callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mMenuService = MenuService.getInstance();
        rootView = inflater.inflate(R.layout.fragment_menu_item_details, container, false);
        mMenuDescriptionTextView = (CustomTextView) rootView.findViewById(R.id.menu_description_textview);
        mPriceTextView = (CustomTextView) rootView.findViewById(R.id.price_textview);
        mCaloriesTextView = (CustomTextView) rootView.findViewById(R.id.calories_textview);
        mTypePriceTexView = (CustomTextView) rootView.findViewById(R.id.type_menu_price);

        listViewMenuComplexContent = rootView.findViewById(R.id.listItemComplex);
        menuItemDetailsImage = (ImageView) rootView.findViewById(R.id.menu_details_image);
        menuItemDetailsDefaultImage = (ImageView) rootView.findViewById(R.id.menu_details_default_image);
        mVegetarianTooltip = (ImageView) rootView.findViewById(R.id.vegetarian);
        chefSpecialityTooltip = (ImageView) rootView.findViewById(R.id.chefSpeciality);
        gluteenSensitiveTooltip = (ImageView) rootView.findViewById(R.id.glutenSensitive);
        tasteMediterraneanTooltip = (ImageView) rootView.findViewById(R.id.tasteMediterranean);
        sodiumLogo = (ImageView) rootView.findViewById(R.id.sodium);
        mTootipContentInfo = (LinearLayout) rootView.findViewById(R.id.tootipInfoContent);
        optionsContent = (LinearLayout) rootView.findViewById(R.id.options_content);
        optionNameText = (CustomTextView) rootView.findViewById(R.id.option_name_text);
        tooltipInfoText = (CustomTextView) rootView.findViewById(R.id.toolTipText);
        addToChartText = (CustomTextView) rootView.findViewById(R.id.add_to_chart_text);
        moreText = (CustomTextView) rootView.findViewById(R.id.moreText);
        rawMenuDescriptionText = (CustomTextView) rootView.findViewById(R.id.raw_menu_description_content);
        rawMenuDescriptionTextDefault = (CustomTextView) rootView.findViewById(R.id.raw_menu_description_content_default);
        sizeSelectedContent = (LinearLayout) rootView.findViewById(R.id.size_info_content);
        soupOrSaladSelectedContent = (LinearLayout) rootView.findViewById(R.id.soup_salad_content);
        nutritionInfoSelectedContent = (LinearLayout) rootView.findViewById(R.id.nutrition_info_content);

        minusIcon = (ImageView) rootView.findViewById(R.id.minusIcon);
        plusIcon = (ImageView) rootView.findViewById(R.id.plusIcon);
        valueOfOrders = (CustomTextView) rootView.findViewById(R.id.orderQtyText);
        cartButtonContent = (LinearLayout) rootView.findViewById(R.id.buttonContent);
        cartButtonContentUpsell = (LinearLayout) rootView.findViewById(R.id.buttonContentUpsell);
        addCheckoutButton = (LinearLayout) rootView.findViewById(R.id.addCheckoutButton);
        addCheckoutButtonUpsell = (LinearLayout) rootView.findViewById(R.id.addAndCheckoutUpsell);
        addToChartButton = (LinearLayout) rootView.findViewById(R.id.addToChartbutton);
        cancelButtonUpsell = (LinearLayout) rootView.findViewById(R.id.cancelButtonUpsell);

        dineInButtonContent = (LinearLayout) rootView.findViewById(R.id.dine_in_button);
        sizePortionText = (CustomTextView) rootView.findViewById(R.id.size_portion_text);
        dineInButtonText = (CustomTextView) rootView.findViewById(R.id.dine_in_text);

        mNutritionFactsListView = (RecyclerView) rootView.findViewById(R.id.nutritional_item_layout);
        mNutritionalFactsContent = (LinearLayout) rootView.findViewById(R.id.nutritional_facts_content);
        cartComplimentariesLayout = (LinearLayout) rootView.findViewById(R.id.cart_complimentaries);
        lunchTimeLayout = (LinearLayout) rootView.findViewById(R.id.lunch_time_layout);
        nutritionInfoArrow = (ImageView) rootView.findViewById(R.id.arrow_icon_nutrition);
        mMoreNutritional = (TextView) rootView.findViewById(R.id.more_nutritional_details);

        mCaloriesOptionsContent = (CustomTextView) rootView.findViewById(R.id.options_cal_info);
        mCaloriesSizeContent = (CustomTextView) rootView.findViewById(R.id.size_cal_info);
        mLunchTimeAvailability = (CustomTextView) rootView.findViewById(R.id.available_text);
        mTooltipLayoutContent = (LinearLayout) rootView.findViewById(R.id.tooltipContent);
        mTooltipInfoImage = (ImageView) rootView.findViewById(R.id.toolTipImg);

        newItemContent = (LinearLayout) rootView.findViewById(R.id.tagNewContent);
        editTextLabelItem = (EditText) rootView.findViewById(R.id.editTextLabelItem);
        CommonUtils.setEditTextInputFilter(editTextLabelItem);

        transitionsContainerImage = (LinearLayout) rootView.findViewById(R.id.full_image_layout);
        transitionsContainerImageComplex = (FrameLayout) rootView.findViewById(R.id.fullframe_image_layout);
        containerImageComplexLayer = (FrameLayout) rootView.findViewById(R.id.full_image_layout_layer);
        containerImageComplex = (LinearLayout) rootView.findViewById(R.id.menu_details_image_layout);
        caloriesMoreText = (CustomTextView) rootView.findViewById(R.id.calories_more_text);
        rlParent = (RelativeLayout) rootView.findViewById(R.id.RelativeMap);
        imageFull = (ImageView) rootView.findViewById(R.id.menu_image_full);
        scrollContentView = (NestedScrollView) rootView.findViewById(R.id.scrollViewMenuContent);
        mLayoutItemInstructionContent = (LinearLayout) rootView.findViewById(R.id.item_instruction_content);
        mTxtSpecialInstruction = (EditText) rootView.findViewById(R.id.et_special_instructions);
        CommonUtils.setEditTextInputFilterItemInstruction(mTxtSpecialInstruction, 50);
        // Spoken hint for the instructions field, read from the activity's resources.
        mTxtSpecialInstruction.setContentDescription(getActivity().getResources().getString(R.string.talk_special_instruction_hint));
        nutritionInfoSelectedContent.setContentDescription(getResources().getString(R.string.talk_nutrition_info));

        if (isAdded()) {
            // The favorite icon lives in the activity's header, not in this layout, so it can be
            // null.
            mPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);
        }
        // Pan mode keeps the focused text field visible above the keyboard without resizing the
        // layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        moreString = getResources().getString(R.string.more_text);
        mHandler = new Handler();
        final Bundle bundle = getArguments();
        if (bundle != null) {
            final String restaurantId = bundle.getString("keys.KEY_RESTAURANT_ID");
            menuSubCatagoryName = bundle.getString("key.KEY_MENU_SUB_CATAGORY_NAME");
            menuCatagoryName = bundle.getString("key.KEY_MENU_CATAGORY_NAME");
            menuFavId = bundle.getString("keys.KEY_MENU_ID");
            isFromShoppingCart = bundle.getBoolean("FROM_SHOPPING_CART");
            isFromQuickReOrder = bundle.getBoolean("FROM_QUICK_REORDER");
            isSingleMenu = bundle.getBoolean("key.SINGLE_MENU");
            hideParingAndRecommendation = bundle.getBoolean("HIDE_PAIRING_AND_RECOMMENDATION");
            // Cart edits and quick reorders pass the line's position, options, label,
            // instructions, price, quantity and SKU.
            if (isFromShoppingCart || isFromQuickReOrder) {
                menuPosition = bundle.getInt("MenuPosition", -1);
                menuOptionList = (List<MenuOption>) bundle.getSerializable("MenuOption");
                String customLabel = bundle.getString("keys.KEY_CUSTOMIZE_LABEL") != null ?
                        bundle.getString("keys.KEY_CUSTOMIZE_LABEL") : "";
                editTextLabelItem.setText(customLabel);
                String encodedSpecialInstruction = bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") != null ?
                        bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") : "";
                setMTxtSpecialInstruction(encodedSpecialInstruction);
                // The price argument must be present and numeric here; Double.parseDouble throws
                // otherwise.
                mPrice = Double.parseDouble(bundle.getString("price"));
                orderQtyTotal = bundle.getInt("qty");
                menuCatalogRefId = bundle.getString("keys.KEY_CATALOG_REF_ID");
                editQuantity = orderQtyTotal;
                // A quantity of zero leaves the counter's default text.
                if (orderQtyTotal > 0) {
                    valueOfOrders.setText(String.valueOf(orderQtyTotal));
                }
            }
            isFromUpsellMenu = bundle.getBoolean("UPSELL_MENU");
            isFromShoppingCartRecommendation = bundle.getBoolean("FROM_SHOPPING_CART_RECOMMENDATION");
            isFromRecommendation = bundle.getBoolean("FROM_RECOMMENDATION");
            restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                    PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);

            // The request starts before the site settings are read; its callback runs later on the
            // main thread.
            getMenuItemDetails(restaurantId);

            // Item instructions are shown only when enabled by both the site and the restaurant
            mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS
                    .getStringValue(getActivity()), SiteConfigModel.class);
            // Both the stored site settings and the current restaurant must be present, since both
            // are dereferenced here.
            if (mSiteConfig.isEnableItemInstrsApprvlRule() && restaurantDetail.isEnableItemLevelInstructions()) {
                mLayoutItemInstructionContent.setVisibility(View.VISIBLE);
            } else {
                mLayoutItemInstructionContent.setVisibility(View.GONE);
            }
        }

        //Clear previously stored menu id in application class and setting deeplink to false
        if (!TextUtils.isEmpty(OliveGardenApplication.getInstance().getMenuIdFromDeepLink())) {
            OliveGardenApplication.getInstance().setMenuIdFromDeepLink("");
            OliveGardenApplication.getInstance().setDeeplink(false);
        }

        //if enters from shopping cart
        if (isFromShoppingCart) {
            // Editing a cart line hides "add and checkout" and relabels the main button as save.
            addCheckoutButton.setVisibility(View.GONE);
            addToChartText.setText(getResources().getString(R.string.save));
        }

        // Sets up the pairing grid and title; the data arrives later from
        // greatPairingToYourMealCallBack.
        smartRecommendationInitialization();

        return rootView;
    }

    /**
     * Routes these views to onClick. The options and size rows get their listeners later in
     * setMenuComplexView, and setNutritionFactsView later replaces the nutrition row's listener.
     */
    private void setListener() {

        moreText.setOnClickListener(this);
        sizeSelectedContent.setOnClickListener(this);
        soupOrSaladSelectedContent.setOnClickListener(this);
        nutritionInfoSelectedContent.setOnClickListener(this);
        minusIcon.setOnClickListener(this);
        plusIcon.setOnClickListener(this);
        addToChartButton.setOnClickListener(this);
        addCheckoutButton.setOnClickListener(this);
        caloriesMoreText.setOnClickListener(this);
        mLayoutItemInstructionContent.setOnClickListener(this);

        if (mPreferredIcon != null) {
            mPreferredIcon.setOnClickListener(this);
        }
    }

    /**
     * Shows the loading dialog and wires clicks and zoom. getMenuItemDetails has already shown a
     * dialog from onCreateView.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoadingProgressDialog(getContext());
        setListener();
        enableZoomy();
    }

    /**
     * Zoom is attached to both image containers. It is removed during the full-image animations so
     * gestures cannot start mid-move.
     */
    private void enableZoomy() {
        registerZoomy(transitionsContainerImage);
        registerZoomy(containerImageComplex);
    }

    private void disableZoomy() {
        Zoomy.unregister(transitionsContainerImage);
        Zoomy.unregister(containerImageComplex);
    }

    /**
     * A tap toggles the full image and a fling opens or closes it. While zooming, the activity is
     * told zoom is active, scrolling is blocked and label editing is disabled.
     */
    private void registerZoomy(final View zoomView) {
        new Zoomy.Builder(getActivity())
                .target(zoomView)
                .tapListener(new TapListener() {
                    @Override
                    public void onTap(final View v) {
                        onTapMenuImage();
                    }
                })
                .flingListener(new FlingListener() {
                    @Override
                    public void onFling(final View v, final MotionEvent e1, final MotionEvent e2, final float velocityX,
                                        final float velocityY) {
                        onMenuImageFling(e1, e2, velocityX, velocityY);
                    }
                })
                .zoomListener(new ZoomListener() {
                    @Override
                    public void onViewStartedZooming(final View view) {
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).setZoomyActive(true);
                            isZoomMode = true;
                            MenuItemDetailsFragment.this.setScrollEnable(false);
                            editTextLabelItem.setEnabled(false);
                        }
                    }

                    @Override
                    public void onViewEndedZooming(final View view) {
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).setZoomyActive(false);
                            isZoomMode = false;
                            MenuItemDetailsFragment.this.setScrollEnable(true);
                            editTextLabelItem.setEnabled(true);
                        }
                    }
                })
                .register();
    }

    // The root view consumes touch events while scrolling is disabled
    private void setScrollEnable(final boolean isEnable) {
        // Each call replaces the root's touch listener; returning true consumes the events.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return !isEnable;
            }
        });
    }

    /**
     * Stores the restaurant id for later requests, then asks for the unavailable-items message.
     * Its callback requests the details with this id and menuFavId.
     */
    private void getMenuItemDetails(final String storeId) {
        try {
            mRestaurantId = storeId;
            showLoadingProgressDialog(getContext());
            mMenuService.getMenuUnavailable(getContext(), storeId,
                    "https://www.restaurant.example/web-api/restaurant/86edSkus?restaurantId=", menuUnAvailable);
        } catch (final BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Greys out the item when the pickup time falls outside the first availability period for that
     * weekday. For example, with a 11:00 to 15:00 window, a 15:30 pickup greys out the buttons,
     * while 11:00 and 15:00 themselves pass.
     */
    private void validateAvailableDayTimePeriodInfo() {
        if (mMenuDetails.getAvailableDayTimePeriodInfo() != null && !mMenuDetails.getAvailableDayTimePeriodInfo().isEmpty()) {
            if (mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection() != null
                    && !mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection().isEmpty()) {
                List<DaySelectionModel> daySelectionModels = mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection();

                String selectDateValue = PreferenceManager.DATE_PICK.getStringValue(getActivity());
                Date pickupdateOrder = DateUtils.convertOrderToGoPickupDate(selectDateValue
                        , PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
                // When the stored pickup date cannot be turned into a date, the current day is
                // used instead.
                Calendar cal = Calendar.getInstance();
                if (pickupdateOrder != null) {
                    cal.setTime(pickupdateOrder);
                }

                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and getDayName is
                // compared against that number directly.
                int dayOfWeekOrderToGo = cal.get(Calendar.DAY_OF_WEEK);
                DaySelectionModel daySelectionModelForOrderDate = null;
                for (int i = 0; i < daySelectionModels.size(); i++) {
                    if (dayOfWeekOrderToGo == daySelectionModels.get(i).getDayName()) {
                        daySelectionModelForOrderDate = daySelectionModels.get(i);
                        break;
                    }

                }

                // A weekday with no entry in the period list counts as unavailable.
                if (daySelectionModelForOrderDate != null) {
                    Date startTime = DateUtils.convertSelectedDateAndTime(selectDateValue,
                            daySelectionModelForOrderDate.getStartTime(),
                            restaurantDetail);

                    Date endTime = DateUtils.convertSelectedDateAndTime(selectDateValue,
                            daySelectionModelForOrderDate.getEndTime(),
                            restaurantDetail);

                    // If any of the three times cannot be built, no grey-out happens.
                    if (pickupdateOrder != null && startTime != null && endTime != null) {
                        if (pickupdateOrder.compareTo(startTime) < 0 || endTime.compareTo(pickupdateOrder) < 0) {
                            showGreyoutButton(getResources().getString(R.string.item_currently_not_available));
                        }
                    }
                } else {
                    showGreyoutButton(getResources().getString(R.string.item_currently_not_available));
                }
            }
        }
    }

    /**
     * True when any complex option is flagged as alcohol; false for null or empty details.
     */
    private boolean isAlcohol(MenuDetails menuDetails) {
        if (menuDetails != null && menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {
            for (ComplexOptionsList complexOptionsLists : menuDetails.getComplexOptions()) {
                if (complexOptionsLists.isAlcohol()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any complex option is flagged as a food item.
     */
    private boolean isFoodItem(MenuDetails menuDetails) {
        if (menuDetails != null && menuDetails.getComplexOptions() != null && !menuDetails.getComplexOptions().isEmpty()) {
            for (ComplexOptionsList complexOptionsLists : menuDetails.getComplexOptions()) {
                if (complexOptionsLists.isFoodItem()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calories of the first nutrition fact whose SKU matches the current catalog id, ignoring
     * case; null if none match.
     */
    private String getCaloriesFromSku() {
        String calories = null;
        for (NutritionFact nutritionFact : mMenuDetails.getNutritionFacts()) {
            if (nutritionFact.getSku().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                calories = nutritionFact.getCalories();
                break;
            }
        }
        return calories;
    }

    /**
     * Adds the calories of every "no"-type choice in the multi-select groups of the given option.
     * Single-select groups are skipped.
     */
    private void calculateTotalCaloriesFromNoOptionsDefaultToggleState(ComplexOptionsList complexOptions) {
        if (complexOptions.getOptions() != null && !complexOptions.getOptions().isEmpty()) {
            for (OptionsMenuList optionsMenuLists : complexOptions.getOptions()) {
                if (optionsMenuLists.getOptions() != null && !optionsMenuLists.getOptions().isEmpty()) {
                    if (optionsMenuLists.isMultiSelect()) {
                        for (MoreOptionsMenu moreOptions : optionsMenuLists.getOptions()) {
                            if (moreOptions.getOptionType() != null && moreOptions.getOptionType().equalsIgnoreCase("no")
                                    && !CommonUtils.isEmptyTextOrNull(moreOptions.getCalories())) {
                                mCalories += Integer.parseInt(moreOptions.getCalories());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each selected group in the current SKU's options, adds calories only from single-select
     * groups that have both choices and selections.
     */
    private void calculateTotalCaloriesFromNoOptionDefaultToggleStateInMoreOptions() {
        if (selectedComplexOption != null && !selectedComplexOption.isEmpty()) {
            for (OptionsMenuList selectedOptionsMenuLists : selectedComplexOption) {
                for (ComplexOptionsList complexOptionsLists : mMenuDetails.getComplexOptions()) {
                    if (complexOptionsLists.getOptionId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                        if (complexOptionsLists.getOptions() != null && !complexOptionsLists.getOptions().isEmpty()) {
                            for (OptionsMenuList optionsMenuLists : complexOptionsLists.getOptions()) {
                                if (selectedOptionsMenuLists.getOptionId().equalsIgnoreCase(optionsMenuLists.getOptionId())) {
                                    if (optionsMenuLists.getOptions() != null && !optionsMenuLists.getOptions().isEmpty()) {
                                        if (!optionsMenuLists.isMultiSelect()) {
                                            if (selectedOptionsMenuLists.getOptions() != null && !selectedOptionsMenuLists.getOptions().isEmpty()) {
                                                calculateTotalCaloriesFromNoOptionToggleStateInOptionMenuList(selectedOptionsMenuLists, optionsMenuLists);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    /**
     * Adds the calories of each listed choice that is also selected, matched by id, and then
     * recurses into the choice's nested groups.
     */
    private void calculateTotalCaloriesFromNoOptionToggleStateInOptionMenuList(OptionsMenuList selectedOptionsMenuLists, OptionsMenuList optionsMenuLists) {
        for (MoreOptionsMenu selectedMoreOptions : selectedOptionsMenuLists.getOptions()) {
            for (MoreOptionsMenu moreOptions : optionsMenuLists.getOptions()) {
                if (selectedMoreOptions.getOptionId().equalsIgnoreCase(moreOptions.getOptionId())) {
                    if (!CommonUtils.isEmptyTextOrNull(moreOptions.getCalories())) {
                        mCalories += Integer.parseInt(moreOptions.getCalories());
                    }

                    if (selectedMoreOptions.getMoreOptions() != null) {
                        calculateTotalCaloriesFromNoOptionToggleStateInMoreOptions(selectedMoreOptions, moreOptions);
                    }
                }
            }
        }
    }

    /**
     * In nested groups, multi-select groups add their "no"-type calories. Single-select groups
     * recurse only into the selected nested group with the same id.
     */
    private void calculateTotalCaloriesFromNoOptionToggleStateInMoreOptions(MoreOptionsMenu selectedMoreOptions, MoreOptionsMenu moreOptions) {
        for (OptionsMenuList moreOptionsMenus : moreOptions.getMoreOptions()) {
            if (moreOptionsMenus.getOptions() != null && !moreOptionsMenus.getOptions().isEmpty()) {
                if (moreOptionsMenus.isMultiSelect()) {
                    for (MoreOptionsMenu moreOptionsMenu : moreOptionsMenus.getOptions()) {
                        if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getOptionType())) {
                            if (moreOptionsMenu.getOptionType().equalsIgnoreCase("no")) {
                                if (!CommonUtils.isEmptyTextOrNull(moreOptionsMenu.getCalories())) {
                                    mCalories += Integer.parseInt(moreOptionsMenu.getCalories());
                                }
                            }
                        }

                    }
                } else {
                    if (selectedMoreOptions.getMoreOptions() != null && !selectedMoreOptions.getMoreOptions().isEmpty()) {
                        for (OptionsMenuList selectedMoreOptionList : selectedMoreOptions.getMoreOptions()) {
                            if (selectedMoreOptionList.getOptionId().equalsIgnoreCase(moreOptionsMenus.getOptionId())) {
                                calculateTotalCaloriesFromNoOptionToggleStateInOptionMenuList(selectedMoreOptionList, moreOptionsMenus);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Writes the calorie line for the current SKU's nutrition fact. Dynamic facts show the running
     * total, or a regulatory message when calories are empty. Static facts show a message, a
     * summed total or a link to full nutrition. Only the first matching fact is used.
     */
    private void getCalories() {
        mCaloriesTextView.setVisibility(View.VISIBLE);
        if (mMenuDetails.getNutritionFacts() != null) {
            for (NutritionFact nutritionFact : mMenuDetails.getNutritionFacts()) {
                if (nutritionFact.getSku().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                    String calories = nutritionFact.getCalories();
                    if (nutritionFact.getNutritionDynamic()) {
                        if (CommonUtils.isEmptyTextOrNull(calories)) {
                            // Empty calories fall back to the regulatory message, but only after a
                            // size is picked or when there is a single price.
                            if (!CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage())
                                    && moreOptionSelected) {
                                mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            } else if (!CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage())
                                    && mMenuDetails.getPrice() != null && mMenuDetails.getPrice().size() == 1) {
                                mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            } else {
                                mCaloriesTextView.setVisibility(View.GONE);
                            }
                        } else {
                            // Several sizes and no size picked yet: the running total would be
                            // misleading, so the line is hidden.
                            if (mMenuDetails.getComplexOptions().size() > 1) {
                                if (!moreOptionSelected) {
                                    mCaloriesTextView.setVisibility(View.GONE);
                                } else {
                                    String calorieCount = String.format("%s%s", mCalories, getResources().getString(R.string.cal_text));
                                    mCaloriesTextView.setText(calorieCount);
                                }
                            } else {
                                String calorieCount = String.format("%s%s", mCalories, getResources().getString(R.string.cal_text));
                                mCaloriesTextView.setText(calorieCount);
                            }
                        }

                        // After a size is picked, the SKU's own calories also go into the options
                        // and size rows.
                        if (moreOptionSelected && !CommonUtils.isEmptyTextOrNull(calories)) {
                            mCaloriesOptionsContent.setVisibility(View.VISIBLE);
                            String caloricCount = String.format("%s%s", calories, getResources().getString(R.string.cal_text));
                            mCaloriesOptionsContent.setText(caloricCount);
                            mCaloriesSizeContent.setText(caloricCount);
                        } else {
                            mCaloriesOptionsContent.setVisibility(View.GONE);
                        }
                    } else {
                        // A nutrient collection with a message shows the message, clamped to two
                        // lines.
                        if (nutritionFact.getNutriCollections() != null && !nutritionFact.getNutriCollections().isEmpty()
                                && !CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage())) {
                            mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            doResizeTextView(mCaloriesTextView, 2, moreString, true);
                        } else if (nutritionFact.getNutritions() != null && !nutritionFact.getNutritions().isEmpty()) {
                            Integer totalCalories = null;
                            // Several nutrition blocks: sums every "cal" nutrient, cast to int.
                            // For example, 250 and 180 give "430" plus the calorie suffix. A
                            // single block uses the fact's calories string.
                            if (nutritionFact.getNutritions().size() > 1) {
                                for (Nutrition nutrition : nutritionFact.getNutritions()) {
                                    for (Nutrient nutrient : nutrition.getNutrients()) {
                                        if (nutrient.getMetric().equalsIgnoreCase("cal")) {
                                            if (totalCalories == null) {
                                                totalCalories = 0;
                                            }
                                            totalCalories += (int) nutrient.getValue();
                                        }
                                    }
                                }
                            } else {
                                if (!CommonUtils.isEmptyTextOrNull(calories)) {
                                    totalCalories = Integer.parseInt(calories);
                                }
                            }
                            // No calorie value found: the line turns into a link to the full
                            // nutrition screen.
                            if (totalCalories == null) {
                                showNutritionInfoLink();
                            } else {
                                String calorieCount = String.format("%s%s", totalCalories, getResources().getString(R.string.cal_text));
                                mCaloriesTextView.setText(calorieCount);
                            }
                        } else {
                            showNutritionInfoLink();
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Restyles the calorie line as a green bold 14dp link that opens the nutrition screen, unless
     * zoom is active.
     */
    private void showNutritionInfoLink() {
        mCaloriesTextView.setText(getActivity().getResources().getString(R.string.view_complete_nutrition_link));
        mCaloriesTextView.setTextColor(getResources().getColor(R.color.green_color_text));
        mCaloriesTextView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), getResources().getString(R.string.lato_bold)));
        mCaloriesTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mCaloriesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isZoomMode) {
                    return;
                }
                Bundle bundle = new Bundle();
                getTabFragmentManager().
                        addFragmentInCurrentTab((NutritionInfoFragment) Fragment.instantiate(getActivity(),
                                NutritionInfoFragment.class.getName(),
                                bundle));
            }
        });
    }

	/**
	 * Builds the page name from category and item name; for example, category "Pasta" and item
	 * "Alfredo" give "order to go|menu|Pasta|Alfredo". It also sends the product-view state.
	 * Called again after pairings load so the "present" flag reflects them.
	 */
	private void setAnalyticsState() {
        if (getActivity() != null && isAdded() && mMenuDetails != null) {
            pageName = "order to go|menu";
            String menuName = mMenuDetails.getName();

            if (!CommonUtils.isEmptyTextOrNull(menuCatagoryName)) {
                pageName = pageName + "|" + menuCatagoryName;
            }

            if (!CommonUtils.isEmptyTextOrNull(menuName)) {
                pageName = pageName + "|" + menuName;
            }

            HashMap<String, Object> eventsMap = new HashMap<>();
            eventsMap.put("talrino.og.orderToGo.item", menuName);

            eventsMap.put("talrino.og.products", ";" + mMenuDetails.getId());

            eventsMap.put("talrino.og.productview", "1");
            eventsMap.put("talrino.og.orderTOGO.ProductView", "1");

            eventsMap.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
            if (isFromRecommendation) {
                eventsMap.put("talrino.recommendations.productview", "1");
            }

            if (!greatPairingToYourMeals.isEmpty()) {
                eventsMap.put("talrino.recommendations.present", "1");
            }

            TalrinoAnalyticUtils.setTrackingForState(getActivity(), pageName, "order to go",
                    eventsMap);
        }
    }

    //endregion Properties

    //region Setup
    //region MoreComplex
    private void setMenuComplexView(MenuDetails mMenuDetails){
        // With several prices, a portioned item gets the portion row and other items get the
        // options row. With one price, option groups of the SKU matching the first price are
        // collected, along with combo and dynamic-image layers. Cart edits then restore selections
        // and calories.
        if (mMenuDetails.getComplexOptions() != null && !mMenuDetails.getComplexOptions().isEmpty() && mMenuDetails.getPrice() != null) {
            if (mMenuDetails.getPrice().size() > 1) {
                    if (mMenuDetails.isHasLunchPortion()) {
                        sizeSelectedContent.setOnClickListener(this);
                        setPortionSizeView(null);
                        setDefaultComplexForSizePortion(mMenuDetails);
                        sizeSelectedContent.setVisibility(View.VISIBLE);
                    } else {
                        optionsContent.setVisibility(View.VISIBLE);
                        optionsContent.setOnClickListener(this);
                        setDefaultComplex(mMenuDetails);
                    }
            } else {
                if (mMenuDetails.isHasLunchPortion()) {
                    setPortionSizeView(mMenuDetails.getComplexOptions().get(0));
                }
                // Only the complex option whose id equals the first price's SKU is used.
                for (ComplexOptionsList option : mMenuDetails.getComplexOptions()) {
                    if (!mMenuDetails.getPrice().isEmpty() && mMenuDetails.getPrice().get(0).getSkuId() != null
                            && mMenuDetails.getPrice().get(0).getSkuId().equalsIgnoreCase(option.getOptionId())) {
                        if (option.getOptions() != null && !option.getOptions().isEmpty()) {
                            isComplex = true;
                            // Cart edits already added these groups in the details callback, so
                            // they are not added twice.
                            if (!isFromShoppingCart && !isFromQuickReOrder) {
                                options.addAll(option.getOptions());
                            }
                        }
                        for (OptionsMenuList optionsMenuList : option.getOptions()) {
                            List<MoreOptionsMenu> moreOptionsMenuList = optionsMenuList.getOptions();
                            if (moreOptionsMenuList != null && !moreOptionsMenuList.isEmpty()) {
                                availableOptions.add(optionsMenuList);
                            }
                            if (optionsMenuList.isComboImage()) {
                                comboImagesSKU.add(optionsMenuList.getOptionId());
                            }
                            // Each dynamic-image group gets two stacked frames, tagged with its id
                            // and with its id plus "100", which setComplexImage fills with choice
                            // images.
                            if (optionsMenuList.isDynamicImage()) {
                                FrameLayout frameLayout = new FrameLayout(getActivity());
                                frameLayout.setTag(optionsMenuList.getOptionId());
                                LinearLayout.LayoutParams params =
                                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                transitionsContainerImageComplex.addView(frameLayout, params);
                                //layer
                                FrameLayout frameLayout1 = new FrameLayout(getActivity());
                                frameLayout1.setTag(optionsMenuList.getOptionId() + "100");
                                LinearLayout.LayoutParams params1 =
                                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                containerImageComplexLayer.addView(frameLayout1, params1);
                            }
                        }
                    }
                }
            }

            // Rebuilds the edited line's selections from the stored options and adds their
            // calories on top of the base.
            if (isFromShoppingCart || isFromQuickReOrder) {
                selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
            }
            isAlcohol = isAlcohol(mMenuDetails);
            isFoodItem = isFoodItem(mMenuDetails);
            setListViewMenuComplexContent(availableOptions);
        }
    }

        /**
         * Makes the current SKU's calories both the start and the running total, or zero when the
         * SKU has no calorie value.
         */
        private void resetCaloriesFromSelectedSku() {
        String caloriesFromSku = getCaloriesFromSku();
        //Calories
        if (!CommonUtils.isEmptyTextOrNull(caloriesFromSku)) {
            mCalories = Integer.parseInt(caloriesFromSku);
            mStartCalories = mCalories;
        } else {
            mStartCalories = 0;
            mCalories = mStartCalories;
        }
    }

    //endregion MoreComplex

    //region SizePortion
    private void setPortionSizeView(ComplexOptionsList currentComplexOption) {
        //Check if current time is on range with lunch hour
        Date date = DateUtils.convertOrderToGoPickupDate(
                PreferenceManager.DATE_PICK.getStringValue(getActivity()),
                PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
        // The pickup time, converted to the restaurant's time zone when it parses, decides the
        // lunch end time shown and whether the portion row stays tappable.
        Calendar instance = Calendar.getInstance();
        if (date != null) {
            instance = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            instance.setTimeInMillis(date.getTime());
        }
        String lunchEndTime = (String) CommonUtils.getOpenAndCloseHours("L", instance, restaurantDetail).get("close");
        //Defaul use case portionType
        if (portionType == 3) {
            if(currentComplexOption != null && currentComplexOption.getPortionSize() == 1){
                portionType = 1;
            }else if(currentComplexOption != null && currentComplexOption.getPortionSize() == 2){
                portionType = 2;
            }
        }
        //Lunch Portion
        if (portionType == 1) {
            sizePortionText.setText(R.string.lunch_portion_text);
            mLunchTimeAvailability.setText(
                    getResources().getString(R.string.available_text,
                            CommonUtils.uiTimeFormatter(lunchEndTime, "hh:mm:ss", "ha", restaurantDetail)));

            lunchTimeLayout.setVisibility(View.VISIBLE);

            mTypePriceTexView.setVisibility(View.VISIBLE);
            mTypePriceTexView.setText(R.string.lunch_price);
        } else if (portionType == 2) {  //Dinner Portion
            sizePortionText.setText(R.string.dine_portion_text);
            lunchTimeLayout.setVisibility(View.INVISIBLE);

            mTypePriceTexView.setVisibility(View.VISIBLE);
            mTypePriceTexView.setText(R.string.dinner_price);
        }
        //Setting option id (sku)
        for (ComplexOptionsList optionsMenuList : mMenuDetails.getComplexOptions()) {
            if (optionsMenuList.getPortionSize() == portionType) {
                mMenuDetails.setCatalogRefId(optionsMenuList.getOptionId());
            }
        }
        resetCaloriesFromSelectedSku();
        // Price follows the new SKU; a cart edit still shows its passed-in price while that price
        // is positive.
        if(mMenuDetails.getPrice() != null) {
                for (int i = 0; i < mMenuDetails.getPrice().size(); i++) {
                    if (mMenuDetails.getCatalogRefId().equalsIgnoreCase(mMenuDetails.getPrice().get(i).getSkuId())) {
                        mItemPrice = mMenuDetails.getPrice().get(i).getPrice();
                        mStartPrice = mMenuDetails.getPrice().get(i).getPrice();
                        if (isFromShoppingCart || isFromQuickReOrder) {
                            if(mPrice > 0){
                                mPriceTextView.setText(String.format("$%.2f", mPrice));
                            }else {
                                mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                            }
                        }else{
                            mPriceTextView.setText(String.format("$%.2f",mItemPrice));
                        }
                    }
                }
        }
        getCalories();
        // Outside lunch hours the portion row is not tappable, so the portion cannot be changed.
        if (!CommonUtils.isLunchTime(restaurantDetail, instance)) {
            sizeSelectedContent.setOnClickListener(null);
        }
    }

    /**
     * Picks the complex option whose portion equals portionType, shows its name and price (a zero
     * price keeps the old one) and makes it current. Its groups then fill both availableOptions
     * and options.
     */
    private void setDefaultComplexForSizePortion(MenuDetails mMenuDetails) {
        if (mMenuDetails.getComplexOptions() != null && !mMenuDetails.getComplexOptions().isEmpty()) {
            for (ComplexOptionsList complexOptions : mMenuDetails.getComplexOptions()) {
                if (complexOptions.getPortionSize() == portionType) {
                    availableOptions.addAll(complexOptions.getOptions());
                    moreOptionSelected = true;
                    optionNameText.setText(complexOptions.getDisplayName());
                    // A zero option price leaves the earlier price on screen.
                    if (complexOptions.getPrice() != 0) {
                        mItemPrice = complexOptions.getPrice();
                        mStartPrice = complexOptions.getPrice();
                        mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                    }
                    mMenuDetails.setCatalogRefId(complexOptions.getOptionId());
                    if (isFromShoppingCart || isFromQuickReOrder) {
                        selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                        mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                    }
                    setListViewMenuComplexContent(availableOptions);
                    options.clear();
                    options.addAll(complexOptions.getOptions());
                    break;
                }
            }
        }
    }

    /**
     * Uses the server's default SKU: sets name, price, current SKU and base calories, then
     * restores cart selections and builds the list.
     */
    private void setDefaultComplex(MenuDetails mMenuDetails) {
        if (mMenuDetails.getDefaultSelectedSku() != null && mMenuDetails.getComplexOptions() != null && !mMenuDetails.getComplexOptions().isEmpty()) {
            for (ComplexOptionsList complexOptions : mMenuDetails.getComplexOptions()) {
                if (complexOptions.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())) {
                    availableOptions.addAll(complexOptions.getOptions());
                    moreOptionSelected = true;
                    optionNameText.setText(complexOptions.getDisplayName());
                    if (complexOptions.getPrice() != 0) {
                        mItemPrice = complexOptions.getPrice();
                        mStartPrice = complexOptions.getPrice();
                        mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                    }
                    mMenuDetails.setCatalogRefId(complexOptions.getOptionId());
                    //Calories
                    resetCaloriesFromSelectedSku();
                    if (isFromShoppingCart || isFromQuickReOrder) {
                        selectedComplexOption = OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions);
                        mCalories += OrderUtils.getCaloriesFromSelectedOptions(getContext(), menuOptionList, availableOptions);
                    }
                    setListViewMenuComplexContent(availableOptions);
                    break;
                }
            }
        }
    }

    //endregion SizePortion

    //region ImageDisplay
    private void setDefaultConfigOption(List<OptionsMenuList> complexOption) {
        // Starts the selection from defaults. Each group with a default gets a JSON copy holding
        // only the default choice, with nested groups trimmed, and that choice's calories are
        // added. Copies keep the displayed groups unchanged.
        selectedComplexOption.clear();
        resetCaloriesFromSelectedSku();
        for (OptionsMenuList optionsMenuList : complexOption) {
            OptionsMenuList optionsMenuListCopy;

            String json = CommonUtils.convertClassToJson(optionsMenuList);
            optionsMenuListCopy = CommonUtils.convertJsonToClass(getContext(), json, OptionsMenuList.class);

            List<MoreOptionsMenu> options = new ArrayList<>();

            for (MoreOptionsMenu moreOption : optionsMenuList.getOptions()) {
                //Default Option
                if (optionsMenuList.getOptions() != null && !optionsMenuList.getOptions().isEmpty() && optionsMenuList.getDefaultSelectedConfigOption() != null &&
                        optionsMenuList.getDefaultSelectedConfigOption().equalsIgnoreCase(moreOption.getOptionId())) {
                    MoreOptionsMenu moreOptionsMenuCopy;
                    String moreOptionJson = CommonUtils.convertClassToJson(moreOption);
                    moreOptionsMenuCopy = CommonUtils.convertJsonToClass(getContext(), moreOptionJson, MoreOptionsMenu.class);
                    setDefaultConfigMoreOption(moreOptionsMenuCopy);
                    options.add(moreOptionsMenuCopy);
                    optionsMenuListCopy.setOptions(options);
                    selectedComplexOption.add(optionsMenuListCopy);
                    mCalories += CommonUtils.getCaloriesFromString(moreOptionsMenuCopy.getCalories());
                    getCalories();
                    break;
                }
            }
        }

        setComplexImage(selectedComplexOption);
    }

    /**
     * Trims a copied choice's nested groups in place. A group with a default keeps entries as
     * setConfigOptionCalories decides and recurses into entries with further groups; a group
     * without a default is emptied.
     */
    private void setDefaultConfigMoreOption(MoreOptionsMenu moreOptionsMenuCopy) {
        for (OptionsMenuList optionsMenuList : moreOptionsMenuCopy.getMoreOptions()) {
            if (!TextUtils.isEmpty(optionsMenuList.getDefaultSelectedConfigOption())) {
                // The entry's index within its group; setConfigOptionCalories keeps index 0 of
                // single-select groups.
                int size = 0;
                for (Iterator<MoreOptionsMenu> iterator = optionsMenuList.getOptions().iterator(); iterator.hasNext(); ) {
                    MoreOptionsMenu moreOption = iterator.next();
                    if (moreOption.getMoreOptions() != null && !moreOption.getMoreOptions().isEmpty()) {
                        setDefaultConfigMoreOption(moreOption);
                    } else {
                        setConfigOptionCalories(optionsMenuList, moreOption, size, iterator);
                    }

                    size++;
                }
            } else {
                optionsMenuList.setOptions(new ArrayList<MoreOptionsMenu>());
            }
        }
    }

    /**
     * Multi-select: "no"-type entries add their calories and are removed from the copy.
     * Single-select: the first entry adds its calories and all later entries are removed. For
     * example, entries A, B, C leave only A.
     */
    private void setConfigOptionCalories(OptionsMenuList optionsMenuList, MoreOptionsMenu moreOption,
                                         int size, Iterator<MoreOptionsMenu> iterator) {
        if (optionsMenuList.isMultiSelect()) {
            if ("no".equalsIgnoreCase(moreOption.getOptionType())) {
                if(!CommonUtils.isEmptyTextOrNull(moreOption.getCalories())) {
                    mCalories += Integer.parseInt(moreOption.getCalories());
                }
                iterator.remove();
            }
        } else {
            if (size == 0) {
                if(!CommonUtils.isEmptyTextOrNull(moreOption.getCalories())) {
                    mCalories += Integer.parseInt(moreOption.getCalories());
                }
            }else if (size > 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Replaces the cart buttons with a disabled bar showing the message, removes the add listeners
     * and hides the instructions field.
     */
    private void showGreyoutButton(String message) {
        dineInButtonText.setText(message);
        dineInButtonContent.setVisibility(View.VISIBLE);
        cartButtonContent.setVisibility(View.GONE);
        cartComplimentariesLayout.setVisibility(View.INVISIBLE);
        addToChartButton.setOnClickListener(null);
        addCheckoutButton.setOnClickListener(null);
        mLayoutItemInstructionContent.setVisibility(View.GONE);
    }

    /**
     * Brings back the cart buttons and their listeners.
     */
    private void showButton() {
        dineInButtonContent.setVisibility(View.GONE);
        cartButtonContent.setVisibility(View.VISIBLE);
        cartComplimentariesLayout.setVisibility(View.VISIBLE);
        addToChartButton.setOnClickListener(this);
        addCheckoutButton.setOnClickListener(this);
    }

    /**
     * Wires the nutrition links and fills the facts list once. With no facts, the nutrition row is
     * hidden.
     */
    private void setNutritionFactsView() {
        mMoreNutritional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isZoomMode) return;
                Bundle args = new Bundle();
                Fragment fragment = Fragment.instantiate(getActivity(), NutritionInfoFragment.class.getName(), args);
                getTabFragmentManager().addFragmentInCurrentTab((NutritionInfoFragment) fragment);
            }
        });

        nutritionInfoSelectedContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isZoomMode){
                    return;
                }

                // Collapses only when expanded and idle; otherwise expands when idle, so taps
                // during an animation are ignored.
                if (nutritionalFactsExpanded && !animating) {
                    animating = true;
                    nutritionalFactsExpanded = false;
                    // 1 collapses the content, over 300 ms
                    CommonUtils.expandOrCollapse(mNutritionalFactsContent, 1, 300,
                            new com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.AnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            animating = false;
                        }
                    });
                    nutritionInfoArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_chevron_right));
                } else {
                    if (!animating) {
                        expandedNutritionFact();
                    }
                }
            }
        });

        if (mMenuDetails.getNutritionFacts() != null && !mMenuDetails.getNutritionFacts().isEmpty()) {
            // Merges nutrition blocks across all facts by lower-cased name, keeping the first seen
            // in insertion order. For example, "Sodium" and "sodium" give one row.
            LinkedHashMap<String, Nutrition> nutritionMap = new LinkedHashMap<>();
            for (int i = 0; i < mMenuDetails.getNutritionFacts().size(); i++) {
                List<Nutrition> nutritions = mMenuDetails.getNutritionFacts().get(i).getNutritions();
                if (nutritions != null && !nutritions.isEmpty()) {
                    for (Nutrition nutrition : nutritions) {
                        String nutritionName = (!CommonUtils.isEmptyTextOrNull(nutrition.getName())) ? nutrition.getName().toLowerCase() : "";
                        if (!nutritionMap.containsKey(nutritionName)) {
                            nutritionMap.put(nutritionName, nutrition);
                        }
                    }
                }
            }
            List<Nutrition> nutritionList = new ArrayList<>(nutritionMap.values());
            // The adapter is set only while the list has no children, so a repeat call does not
            // rebuild it.
            if (mNutritionFactsListView.getChildCount() == 0) {
                setNutritionFactContentView(nutritionList);
            }
        } else {
            nutritionInfoSelectedContent.setVisibility(View.GONE);
        }
    }

    private void setNutritionFactContentView(List<Nutrition> nutritionList) {
        NutritionFactAdapter adapter = new NutritionFactAdapter(getActivity(), nutritionList);
        mNutritionFactsListView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mNutritionFactsListView.setLayoutManager(layoutManager);
    }

    /**
     * Appends a non-empty value in parentheses; for example, "Fat" and "10g" give "Fat (10g)".
     */
    protected String getCompleteNutrientName(String name, String value) {
        if (!CommonUtils.isEmptyTextOrNull(value)) {
            return name + " (" + value + ")";
        } else {
            return name;
        }
    }

    /**
     * Marks the panel expanded before animating so the next tap collapses it; the arrow changes
     * only when attached.
     */
    private void expandedNutritionFact() {
        animating = true;
        nutritionalFactsExpanded = true;
        if(isAdded()) {
            // 0 expands the content, over 300 ms
            CommonUtils.expandOrCollapse(mNutritionalFactsContent, 0, 300,
                    new com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.AnimationListener() {
                @Override
                public void onAnimationEnd() {
                    animating = false;
                }
            });
            nutritionInfoArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_chevron_down));
        }
    }
    //endregion ImageDisplay

    //endregion Setup

    /**
     * Sets up the list of options of the menu item.
     * The options are sorted with the mandatory ones first, Soup or Salad at the top
     * and a non-mandatory Beverage or Add Drink at the bottom.
     */
    private void setListViewMenuComplexContent(List<OptionsMenuList> complexOption) {

        // New items start from default selections; cart edits keep the stored selections unless
        // the SKU changed.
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
                // getComplexOptionList below adds the selected option prices to mItemPrice as it
                // collects ids.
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
        // Sorting works in place on the list passed in, so availableOptions itself is reordered
        // and adapter positions line up with it.
        List<OptionsMenuList> sortedOptionList = sortOptionListForDisplay(complexOption);
        mAdapter = new MenuItemDetailListSelectionAdapter(getActivity(), sortedOptionList,
                selectedComplexOption, mMenuDetails);
        listViewMenuComplexContent.setAdapter(mAdapter);
        listViewMenuComplexContent.setOnItemClickListener(this);
        // After each layout of the options list, the total is recomputed from the adapter's
        // per-item calories and the calorie line is refreshed.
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

        // Order: mandatory first (stable), then "Soup or Salad" at the top, then an optional
        // Beverage or Add Drink at the bottom. For example, Beverage (optional), Entree
        // (mandatory), Soup or Salad (optional) ends as Soup or Salad, Entree, Beverage.
        complexOption = sortOptionListMandatoryPriority(complexOption);

        /**
         * If Soup or Salad option is available, move it up.
         */
        complexOption = moveOptionOrder(complexOption, "Soup or Salad", 0);

        /**
         * If Beverage option is available, move it down.
         */
        OptionsMenuList beverageOption = getOptionMenuByName(complexOption, "Beverage");
        // Lookup matches by substring, while moveOptionOrder needs an exact name ignoring case.
        OptionsMenuList addDrinkOption = getOptionMenuByName(complexOption, "Add Drink");

        if (beverageOption != null && !beverageOption.isMandatory()) {
            // The list is changed in place, so the return value is not needed.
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

        // Returns a clone of the first group whose name contains the text, ignoring case; null
        // when none does.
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

        // Stable split that rewrites the given list in place: mandatory groups keep their order,
        // followed by the rest.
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
        // Moves the first group named exactly like optionName to expectedIndex. The element put
        // back is a clone, not the original object; an absent name leaves the list unchanged.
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

    /**
     * Runs each time the tab is shown. It leaves if the restaurant changed, otherwise refreshes
     * login, pairings, header, favorite state and analytics, and switches to upsell buttons when
     * opened from an upsell.
     */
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
        // The item belongs to a different restaurant now, so the screen is closed.
        if (CommonUtils.isRestaurantChanged(getContext(), mRestaurantId)) {
            getActivity().onBackPressed();
        } else {
            OliveGardenApplication.getInstance().callNutritionDisclaimer(false);
            isLogin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
            boolean FROM_BIOMETRIC_PAGE = PreferenceManager.FROM_BIOMETRIC_PAGE
                    .getBooleanValue(getActivity());
            boolean isLoginAndCreateAccountFromMenuDetail = PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                    .getBooleanValue(getActivity());

            // The biometric flag is consumed once; that return skips the favorite and analytics
            // refresh.
            if (FROM_BIOMETRIC_PAGE) {
                PreferenceManager.FROM_BIOMETRIC_PAGE
                        .setBooleanValue(getActivity(), false);
            } else if (mMenuDetails != null) {
                if (result_recommendation_list != null) {
                    onGreatPairingToYourMeal(result_recommendation_list);
                }
                setHeaderContent(true, mMenuDetails.getName(), false, true);
                favoriteIconChecked();
                // Completes a favorite tap that required logging in first; the flag is cleared
                // afterwards.
                if (isLogin && isLoginAndCreateAccountFromMenuDetail && !isFavorite && mMenuDetails != null) {
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        setFavoriteMenu();
                    }
                }
                PreferenceManager.LOGIN_AND_CREATE_ACCOUNT_FROM_MENU_DETAIL
                        .setBooleanValue(getActivity(), false);
                setAnalyticsState();
            }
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
        // Ignored until the fragment is attached and while zooming.
        if (getActivity() == null || isZoomMode) {
            return;
        }
        int id = v.getId();
        switch (id) {
            // Logged-in users toggle the favorite directly. Others are sent to login with a flag
            // so onTabResumed finishes the toggle.
            case R.id.iv_header_preferred_icon:
                try {
                    PreferenceManager.FAVORITE_MENU_ID.setStringValue(
                            getActivity(), mMenuDetails.getId()
                    );
                    if (isLogin) {
                        setFavoriteMenu();
                    } else {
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
            // Each indicator icon shows the tooltip for its code, the same lookup as
            // showDescriptionTooltip.
            case R.id.chefSpeciality:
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
                // An options row still showing the "specify" text means no size is chosen, so the
                // add is refused.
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
                    // The main button reads "remove" when a cart edit's quantity reaches zero.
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
        // Shows the first indicator whose code matches, ignoring case, after cancelling any
        // pending hide.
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
        // menuPosition indexes the cached cart items. Removing the last item clears the whole
        // order and shows the empty-cart dialog; otherwise only that line is deleted.
        OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        List<MenuItemModel> orderItems = ordersModel.getOrders().getItems();
        MenuItemModel selectedItem = orderItems.get(menuPosition);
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
        // The dialog's button pops two screens when the current tab is not the order tab, then
        // selects the order tab's menu category.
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
        // Clears every order cache, resets the order model according to login, puts the tip back
        // to its default and empties the pickup date and time.
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderMenuCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        CacheUtils.clearGiftCardOrderCache(getActivity());
        if (isUserLoggedIn()) {
            OliveGardenApplication.getInstance().resetUserLoginAfterPayment();
        } else {
            OliveGardenApplication.getInstance().initializeCreateOrdersModel();
        }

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
        // Finds the request line with the same SKU and quantity and either no options or the same
        // option ids, removes it, and moves the pickup time later when it is no longer reachable.
        // Then it rebuilds the cart without that position.
        tempOrders = CacheUtils.getOrderCache(getActivity());
        List<OrderMenuItem> orderMenuItems = tempOrders.getMenus();
        OrderMenuItem selectedItem = null;
        int count = 0;
        for (OrderMenuItem orderedMenuItem : orderMenuItems) {
            if (menuItemModel.getCatalogRefId() != null &&
                    menuItemModel.getCatalogRefId().equals(orderedMenuItem.getCatalogRefId()) &&
                    menuItemModel.getQuantity() == orderedMenuItem.getQuantity()) {
                // A cart item without options matches on SKU and quantity alone.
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
        // If nothing matched, selectedItem is null and List.remove(Object) leaves the list as it
        // is.
        orderMenuItems.remove(selectedItem);
        tempOrders.setMenus(orderMenuItems);
        // When the prep time no longer fits the chosen slot, the pickup moves to a fresh time in
        // the restaurant's zone.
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
        createOrderOffline(menuPosition, isFromShoppingCart, true);
    }

    /**
     * Cancel upsell event.
     */
    private void cancelUpsellEvent() {
        // Tracks the cancel, clears the shopping-cart preference and closes the screen without
        // adding.
        UpsellManager.trackUpSellMBox2(getString(R.string.cancel));

        UpsellManager.trackActionCancelUpsell(pageName);

        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), false);
        getTabFragmentManager().popFragmentInCurrentTab();
    }

    /**
     * Add and checkout upsell event.
     */
    private void addAndCheckoutUpsellEvent() {
        // The upsell add uses the checkout path.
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
        // Without to-go ordering, the guest sees either the in-restaurant popup with the phone
        // number or a not-available dialog; nothing happens when the restaurant is unknown.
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
                this.isAddToChart = isAddToChart;
                validateCateringItemStatus(restaurantDetail);
            }
        }
    }

    /**
     * Go to option selection page.
     */
    private void goToOptionSelectionPage() {

        // Opens the size picker with the whole details object and targets this fragment, so
        // onActivityResult receives GET_OPTION.
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_MENU_OPTION", mMenuDetails);
        bundle.putBoolean("keys.KEY_MENU_OPTION_SELECTED", moreOptionSelected);
        bundle.putString("key.KEY_MENU_SUB_CATAGORY_NAME", menuSubCatagoryName);
        bundle.putString("key.KEY_MENU_CATAGORY_NAME", menuCatagoryName);
        bundle.putString("key.KEY_MENU_NAME", mMenuDetails.getName());
        MenuDetailsMultipleOptionsFragment optionsFragment = new
                MenuDetailsMultipleOptionsFragment();
        optionsFragment.setArguments(bundle);
        optionsFragment.setTargetFragment(MenuItemDetailsFragment.this,
                Constants.GET_OPTION);
        getTabFragmentManager().addFragmentInCurrentTab(optionsFragment);
    }


    /**
     * Routes results: the added-to-cart notice, a new size from the size picker, or one option
     * group from the option picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.SHOW_TOAST_ADDED_CODE) {
            showAddedChartContent();
        } else if (requestCode == Constants.GET_OPTION) {

            // The size picker must return data; a null intent fails here.
            final MenuDetails menuDetails =
                    (MenuDetails) data.getSerializableExtra("keys.KEY_MENU_RETURN_DATA");
            List<ComplexOptionsList> complexOptionsList = menuDetails.getComplexOptions();
            // Each returned complex option is applied in turn, so the last one decides SKU, name,
            // price, portion and button state.
            for (ComplexOptionsList complexOptionList : complexOptionsList) {
                prepAndCookTime = complexOptionList.getPreparationTime();
                if (complexOptionList.getOptions() != null && !complexOptionList.getOptions().isEmpty()) {
                    isComplex = true;
                    options.clear();
                    options.addAll(complexOptionList.getOptions());
                    availableOptions.clear();
                }
                selectedComplexOption.clear();
                moreOptionSelected = true;
                optionNameText.setText(complexOptionList.getDisplayName());
                if (complexOptionList.getPrice() != 0) {
                    // Choosing a size drops the cart line's passed-in price so the new SKU price
                    // is shown.
                    mPrice = 0.0;
                    mItemPrice = complexOptionList.getPrice();
                    mStartPrice = complexOptionList.getPrice();
                    mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                }
                mMenuDetails.setCatalogRefId(complexOptionList.getOptionId());

                // Portioned items recompute through setPortionSizeView; others just reset calories
                // for the new SKU.
                if (menuDetails.isHasLunchPortion()) {
                    portionType = complexOptionList.getPortionSize();
                    setPortionSizeView(complexOptionList);
                } else {
                    resetCaloriesFromSelectedSku();
                }

                for (OptionsMenuList optionsMenuList : complexOptionList.getOptions()) {
                    List<MoreOptionsMenu> moreOptionsMenuList = optionsMenuList.getOptions();
                    if (moreOptionsMenuList != null && !moreOptionsMenuList.isEmpty()) {
                        availableOptions.add(optionsMenuList);
                    }
                }

                //Grey out region
                if (mMenuDetails.isDineInOnly()) {
                    dismissProgressDialog();
                    showGreyoutButton(getResources().getString(R.string.dine_in_only));
                } else if (complexOptionList.isAlcohol()) {
                    if (restaurantDetail != null && !restaurantDetail.isAlcoholAllowedForToGo()) {
                        showGreyoutButton(!TextUtils.isEmpty(mMenuDetails.getGuestMsgWhenAlcoholNtAllowedInToGo()) ? mMenuDetails.getGuestMsgWhenAlcoholNtAllowedInToGo() : "");
                    }
                    dismissProgressDialog();
                } else if (mMenuDetails.isGreyOut()) {
                    dismissProgressDialog();
                    showGreyoutButton(getResources().getString(R.string.not_available));
                } else {
                    showButton();
                }

            }
            getCalories();
            setListViewMenuComplexContent(availableOptions);
            isAlcohol = isAlcohol(menuDetails);
            isFoodItem = isFoodItem(menuDetails);
            validateAvailableDayTimePeriodInfo();
        } else if (requestCode == Constants.GET_MENU_OPTION) {
            handleComplexOptions((OptionsMenuList) data.getSerializableExtra("keys.KEY_MENU_OPTION_RETURN_DATA"));
        }
    }

    /**
     * Example: base 600 with per-item calories 120, 0 and 80 gives 800.
     */
    private void addCaloriesFromOptions() {
        mCalories = mStartCalories;
        if (mAdapter != null && mAdapter.getCaloriePerItems() != null && !mAdapter.getCaloriePerItems().isEmpty()) {
            for (int calories : mAdapter.getCaloriePerItems()) {
                mCalories += calories;
            }
        }
    }


    /**
     * Replaces the selection with the same group id, or appends it. Selections are then reordered
     * to follow options, and the price is rebuilt from mStartPrice. For example, 12.99 plus a 1.50
     * choice at quantity 2 shows $28.98.
     */
    private void handleComplexOptions(OptionsMenuList complexOption) {
        if (complexOption != null) {
            boolean isReplace = false;
            for (int i = 0; i < selectedComplexOption.size(); i++) {
                if (selectedComplexOption.get(i).getOptionId().equalsIgnoreCase(complexOption.getOptionId())) {
                    selectedComplexOption.set(i, complexOption);
                    isReplace = true;
                    break;
                }
            }

            if (!isReplace) {
                selectedComplexOption.add(complexOption);
            }

            List<OptionsMenuList> sequentialOptions = new ArrayList<>();
            for (OptionsMenuList option : options) {
                for (OptionsMenuList selectedOption : selectedComplexOption) {
                    if (option.getOptionId().equalsIgnoreCase(selectedOption.getOptionId())) {
                        sequentialOptions.add(selectedOption);
                    }
                }
            }
            selectedComplexOption.clear();
            selectedComplexOption.addAll(sequentialOptions);

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            mItemPrice = mStartPrice;
            getComplexOptionList(selectedComplexOption);
            setComplexImage(selectedComplexOption);

            mPriceTextView.setText(String.format("$%.2f", (mItemPrice * orderQtyTotal)));
        }
    }

    /**
     * Only when image animation is enabled. Dynamic groups refill their two layers with one image
     * per chosen entry. Combo groups extend a URL such as base + item id + "-A1-B2" from the
     * entries' PLU codes, and that URL loads once every combo group is selected.
     */
    private void setComplexImage(List<OptionsMenuList> mSelectedComplexOption) {
        if (mMenuDetails.isEnableAppImageAnimation()) {
            String comboUrl = getMediaURL() + mMenuDetails.getId();
            List<String> comboImageIds = new ArrayList<>();
            if (mSelectedComplexOption != null && !mSelectedComplexOption.isEmpty()) {
                for (OptionsMenuList opList : mSelectedComplexOption) {
                    if (opList.isDynamicImage() && !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        FrameLayout currentLayer = transitionsContainerImageComplex.findViewWithTag(opList.getOptionId());
                        FrameLayout previousLayer = containerImageComplexLayer.findViewWithTag(opList.getOptionId() + "100");
                        if (currentLayer != null && previousLayer != null) {
                            currentLayer.removeAllViews();
                            previousLayer.removeAllViews();
                            for (MoreOptionsMenu op : opList.getOptions()) {
                                ImageView iv = new ImageView(getActivity());
                                ImageView previousIv = new ImageView(getActivity());
                                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                previousIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                currentLayer.addView(iv, lp);
                                previousLayer.addView(previousIv, lp);
                                Picasso.with(getActivity()).load(op.getMobileAppLargeImage()).into(iv);
                                Picasso.with(getActivity()).load(op.getMobileAppLargeImage()).into(previousIv);
                            }
                        }

                    } else if (opList.isComboImage()) {
                        comboUrl += "-";
                        comboImageIds.add(opList.getOptionId());
                        for (int i = 0; i < opList.getOptions().size(); i++) {
                            comboUrl += opList.getOptions().get(i).getPluCode();
                            if ((i + 1) == opList.getOptions().size()) {
                                continue;
                            }
                            comboUrl += "-";
                        }
                    }
                }
            }
            if (comboImagesSKU.size() != 0 && !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage()) && comboImageIds.size() == comboImagesSKU.size()) {
                loadImageWithPicasso(comboUrl, imageFull, mMenuDetails.getMobileAppLargeImage());
                loadImageWithPicasso(comboUrl, menuItemDetailsImage, mMenuDetails.getMobileAppLargeImage());
            }
        }
    }

    //set selected value from available option for selected sub menu items
    private List<OptionsMenuList> setComplexValue(List<OptionsMenuList> mSelectedOption, List<OptionsMenuList> moreOption) {
        // Copies image flags and heading from the matching available group into each selected
        // group and swaps its entries for the available ones.
        for (OptionsMenuList moplist : moreOption) {
            if (mSelectedOption != null && !mSelectedOption.isEmpty()) {
                for (OptionsMenuList selListData : mSelectedOption) {
                    if (moplist.getOptionId().equalsIgnoreCase(selListData.getOptionId())) {
                        selListData.setDynamicImage(moplist.isDynamicImage());
                        selListData.setComboImage(moplist.isComboImage());
                        selListData.setHeading(moplist.getHeading());
                        selListData.setOptions(setSubOptionValue(selListData.getOptions(), moplist.getOptions()));
                    }
                }
            }
        }
        return mSelectedOption;
    }

    private List<MoreOptionsMenu> setSubOptionValue(List<MoreOptionsMenu> subSelectedOption, List<MoreOptionsMenu> mSubOption) {
        // Returns the available entries whose ids were selected, in selection order.
        List<MoreOptionsMenu> dataMoreOption = new ArrayList<>();
        for (MoreOptionsMenu menuOp : subSelectedOption) {
            for (MoreOptionsMenu submenuOp : mSubOption) {
                if (menuOp.getOptionId().equalsIgnoreCase(submenuOp.getOptionId())) {
                    dataMoreOption.add(submenuOp);
                    break;
                }
            }
        }

        return dataMoreOption;
    }

    /**
     * Loads the URL with ".png" appended; if that fails, the item's own large image is loaded into
     * the same view.
     */
    private void loadImageWithPicasso(String finalUrl, final ImageView imageView, final String placeholder) {
        Picasso.with(getActivity()).load(finalUrl + ".png").into(imageView, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // load placeholder here
                Picasso.with(getActivity()).load(placeholder).into(imageView);
            }
        });
    }

    private void setOrderQty(boolean isIncrease) {
        // A new item cannot go below 1; a cart edit can reach 0, which turns the button into a red
        // remove.
        int minInteger = !isFromShoppingCart ? 1 : 0;
        if (isIncrease) {
            orderQtyTotal++;
        } else {
            if (orderQtyTotal > minInteger) {
                orderQtyTotal--;
            }
        }
        double mPrice = mItemPrice * orderQtyTotal;
        // The price is redrawn only for positive quantities, as unit price times quantity.
        if (orderQtyTotal > 0) {
            mPriceTextView.setText(String.format("$%.2f", mPrice));
        }
        valueOfOrders.setText(String.valueOf(orderQtyTotal));
        if (isFromShoppingCart) {
            if (orderQtyTotal == 0) {
                addToChartText.setText(getResources().getString(R.string.remove));
                addToChartButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.error_gradient_layout));
            } else {
                addToChartText.setText(getResources().getString(R.string.save));
                addToChartButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.primary));
            }
        }
    }

    private void showTootipContent(String message, String url) {
        tooltipInfoText.setText(message);
        // A target width of 0 with a 20dp height lets Picasso keep the aspect ratio.
        Picasso.with(getActivity())
                .load(url)
                .noPlaceholder()
                .resize(0, dpToPx(20))
                .into(mTooltipInfoImage);
        mTootipContentInfo.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mRunnable, 3000L);
    }

    private void favoriteIconChecked() {
        // Falls back to the stored favorite id when no id was passed in.
        if (CommonUtils.isEmptyTextOrNull(menuFavId)) menuFavId =
                PreferenceManager.FAVORITE_MENU_ID.getStringValue(getActivity());

        // The item counts as a favorite when its id is null or equals the stored favorite's menu
        // id.
        isFavorite = menuFavId == null || menuFavId.equals(favMenuID);
        setFavoriteIcon(true, isFavorite, true);
    }


    public void setFavoriteMenu() {

        // The flag flips before the request; favoriteMenuCallback flips it back on any failure.
        // The new value picks add or delete.
        isFavorite = !isFavorite;
        ProfileForFavMenu profileForFavMenu = new ProfileForFavMenu();
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        profileForFavMenu.setUserId(userId);

        UserInfoForFavMenu userInfoForMenu = new UserInfoForFavMenu();

        String mEmail = CommonUtils.getEmail(getActivity());
        userInfoForMenu.setEmail(mEmail);
        userInfoForMenu.setConceptCode("OG");
        userInfoForMenu.setLocale("en_US");

        NameModel name = new NameModel();
        String mFirstName = CommonUtils.getUserFirstName(getActivity());
        String mLastName = CommonUtils.getUserLastName(getActivity());
        name.setFirstName(mFirstName);
        name.setLastname(mLastName);

        UserInfoFavoriteMenu favoriteMenu = new UserInfoFavoriteMenu();
        String action = "";
        if (isFavorite) {
            favoriteMenu.setId(mMenuDetails.getId());
            action = "add";
        } else {
            favoriteMenu.setGiftListId(giftId);
            favoriteMenu.setId(menuId);
            PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(), "");
            isFavorite = false;
            action = "delete";
        }

        favoriteMenu.setAction(action);
        userInfoForMenu.setName(name);
        userInfoForMenu.setFavoriteMenu(favoriteMenu);
        profileForFavMenu.setUserInfo(userInfoForMenu);

        callServiceFavoriteMenu(profileForFavMenu);

    }

    private void callServiceFavoriteMenu(ProfileForFavMenu profileForFavMenu) {
        showLoadingProgressDialog(getActivity());
        // Add and delete go to different service calls, both answered by favoriteMenuCallback.
        if (isFavorite) {
            try {
                ProfileService
                        .getInstance()
                        .addFavoriteMenu(getActivity(), profileForFavMenu, favoriteMenuCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);

            }
        } else {
            try {
                ProfileService
                        .getInstance()
                        .deleteFavoriteMenu(getActivity(), profileForFavMenu, favoriteMenuCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);

            }
        }
    }

    private void getUserData() {
        // Reads the stored profile and keeps the ids of this item's favorite entry, if there is
        // one, for delete requests.
        userProfileModel = getUserProfileData();
        UserInfoFavoriteMenu favoriteMenu = getFavoriteId(mMenuDetails);
        if (favoriteMenu != null) {
            giftId = favoriteMenu.getGiftListId();
            menuId = favoriteMenu.getId();
            favMenuID = favoriteMenu.getMenuId();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (isZoomMode) {
            return;
        }
        Bundle b = new Bundle();
        // The tapped row indexes availableOptions, which the sort keeps in display order. The
        // picker gets a JSON copy of the current selection for that group, or an empty one.
        b.putSerializable("key.KEY_MENU_OPTION_DATA", availableOptions.get(position));
        boolean moreOptionSelected = false;
        if (!selectedComplexOption.isEmpty()) {
            for (int i = 0; i < selectedComplexOption.size(); i++) {
                String complexOls = CommonUtils.convertClassToJson(selectedComplexOption.get(i));
                OptionsMenuList complexOptionL = CommonUtils.convertJsonToClass(getContext(), complexOls, OptionsMenuList.class);
                if (selectedComplexOption.get(i).getOptionId().equalsIgnoreCase(availableOptions.get(position).getOptionId())) {
                    moreOptionSelected = true;
                    b.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", complexOptionL);
                    break;
                }
            }
        } else {
            b.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", new OptionsMenuList());
        }
        if (!moreOptionSelected) {
            b.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", new OptionsMenuList());
        }
        b.putSerializable("keys.KEY_MENU_OPTION", mMenuDetails);
        b.putString("key.KEY_MENU_CATAGORY_NAME", menuCatagoryName);
        b.putString("key.KEY_MENU_NAME", mMenuDetails.getName());
        MenuDetailsOptionSelectionFragment showAddToCartDialogFragment =
                new MenuDetailsOptionSelectionFragment();
        showAddToCartDialogFragment.setArguments(b);
        showAddToCartDialogFragment.setTargetFragment(this, Constants.GET_MENU_OPTION);
        getTabFragmentManager().addFragmentInCurrentTab(showAddToCartDialogFragment);
    }

    private void validateCateringItemStatus(final RestaurantDetail data) {
        // Decides the pickup time before adding. The first catering item goes through the capacity
        // check. A reachable slot keeps the chosen time. Otherwise an extended time is used, then
        // the order is created.
        tempOrders = CacheUtils.getOrderCache(getActivity());
        calendarCatering = Calendar.getInstance();
        String dateForService = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String timeForService = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        Date dateCatering = DateUtils.convertOrderToGoPickupDate(dateForService,
                timeForService, data);
        if (dateCatering != null) {
            calendarCatering = DateUtils.instanceCalendarByTimeZone(data);
            calendarCatering.setTimeInMillis(dateCatering.getTime());
        }
        long estimatedItemTime = getItemPreparationTime();
        Calendar nowCater = DateUtils.instanceCalendarByTimeZone(data);
        Calendar calendarTimeExtendedCater = CommonUtils.getTimeExtended(getContext(), data, nowCater, 3, estimatedItemTime);

        boolean isAvailableCateringParam = CommonUtils.isAvailableToOrderCatering(getContext(),
                dateForService, timeForService, data, estimatedItemTime);
        final boolean isCateringMenu = mMenuDetails != null &&
                mMenuDetails.isCateringItem();


        // A catering item in a cart without one goes through capacity management first.
        if (!OrderUtils.hasCateringItem(tempOrders) &&
                (isCateringMenu)) {
            //check if capacity management already turn on
            checkCapacityManagement();
        } else if (isCateringMenu ? isAvailableCateringParam :
                isAvailableTimeToOrder(data, estimatedItemTime)) {
            updatePickUpTime(isCateringMenu, calendarCatering);
            createOrder();
        } else {
            Calendar extendDate = isCateringMenu ?
                    calendarTimeExtendedCater : CommonUtils.getTimeExtended(getContext(), data,
                    estimatedItemTime);
            updatePickUpTime(isCateringMenu, extendDate);
            createOrder();
        }
    }

    private long getItemPreparationTime() {
        // Larger of the current SKU's time and the stored prep time; for example, 20 and 25 give
        // 25.
        long mPrepAndCookTime = 0;
        if (mMenuDetails != null) {
            String modifiedCatalogRefId = mMenuDetails.getCatalogRefId();
            mPrepAndCookTime = mMenuDetails.getPrepAndCookTime(modifiedCatalogRefId);
        }
        if (prepAndCookTime > mPrepAndCookTime) {
            mPrepAndCookTime = prepAndCookTime;
        }
        return mPrepAndCookTime;
    }

    private void updatePickUpTime(final boolean isCateringMenu, final Calendar calendar) {
        // Catering sets order type 3. The time is adjusted by prep time, and a closed date moves
        // it one day only, before the date and time are stored.
        if (isCateringMenu) {
            PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
        }
        CommonUtils.updatePickupTime(getActivity(), calendar, getItemPreparationTime());
        List<String> closeDateList = RestaurantHourUtil.getInstance(
                getActivity()).getMergedClosedDays(getActivity());
        if (closeDateList.contains(CommonUtils.convertPickupDate(calendar,
                restaurantDetail))) {
            calendar.add(Calendar.DATE, 1);
        }
        PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils
                .convertPickupDate(calendar, restaurantDetail));
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils
                .convertPickupTime(calendar, restaurantDetail));
    }

    private void showChangePickupTimePopup(String message,final Calendar calendar) {

        // Asks whether to accept a new pickup time. OK stores it and creates the order; cancel or
        // back clears updatedPickupDate and closes the dialog.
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
                PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(calendar, restaurantDetail));
                PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils.convertPickupTime(calendar, restaurantDetail));
                createOrder();
            }

            @Override
            public void onBackPressed(boolean param) {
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

        // Builds the order line, checks that every mandatory group and nested mandatory group is
        // selected, and then merges the line into the cached order request. It finishes by
        // rebuilding the cart.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mMenuDetails == null) {
            return;
        }

        String pickupDate = PreferenceManager.DATE_PICK.getStringValue(activity);
        String pickupTime = PreferenceManager.TIME_PICK.getStringValue(activity);
        OrderMenuItem menuItem = new OrderMenuItem();
        // This is read before getComplexOptionList below. The option prices that call adds to
        // mItemPrice are taken back out after it, so a failed attempt leaves the price as it was.
        double selectedPrice = getSelectedPrice();

        menuItem.setId(mMenuDetails.getId());
        menuItem.setCatalogRefId(mMenuDetails.getCatalogRefId());
        menuItem.setQuantity(orderQtyTotal);
        menuItem.setPrice(selectedPrice);
        menuItem.setName(mMenuDetails.getName());
        menuItem.setOptions(new ArrayList<>());
        menuItem.setAddOrderName("");
        menuItem.setCustomizeName(editTextLabelItem.getText().toString());

        // Collecting option ids changes mItemPrice, so it is put back to keep the unit price as it
        // was.
        double priceBeforeOptions = mItemPrice;
        menuItem.setOptions(
                getComplexOptionList(selectedComplexOption));
        mItemPrice = priceBeforeOptions;

        // Special instructions added
        menuItem.setItemInstructions(getMTxtSpecialInstruction());

        // Validate that every mandatory option has a selection
        if (availableOptions != null && !availableOptions.isEmpty()) {

            List<String> mandatoryOptionIds = new ArrayList<String>();
            // Walks groups from the top and stops at the first optional one. This relies on the
            // sort having put mandatory groups first. Nested mandatory groups under selected
            // entries are also listed.
            for (int i = 0; i < availableOptions.size(); i++) {

                if (!availableOptions.get(i).isMandatory()) // End for loop if
                    // Optional Options
                    // has come
                    break;

                // Register default mandatory option
                mandatoryOptionIds.add(availableOptions.get(i).getOptionId());

                OptionsMenuList openOptionMenuItem = availableOptions.get(i);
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

            // Each selected group with entries, and each nested group with entries, is crossed off
            // the mandatory list.
            for (OptionsMenuList list : selectedComplexOption) {

                // Selected groups are expected to carry a non-null entry list here.
                if (list.getOptions().isEmpty())
                    continue;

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

                // Alerts on the first remaining mandatory id. If no options were collected while
                // something mandatory remains, it alerts on the first group. For example, with
                // "Side" and "Dressing" mandatory and only "Side" chosen, the alert names
                // "Dressing".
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

        tempOrders = CacheUtils.getOrderCache(activity);

        // handle order menu for complex
        List<String> complexList = getComplexOptionList(sortRevertOptionListMandatoryPriority(
                OrderUtils.getSelectedOptions(getContext(), menuOptionList, availableOptions)));

        // The option list comes from the edited line's stored options, ordered as the server
        // listed them; collecting it again adds option prices to mItemPrice.
        tempOrders = CacheUtils.insertOrderMenu(tempOrders, menuItem,
                isComplex, isFromShoppingCart, editQuantity, complexList,
                menuPosition);

        // init user information
        if (!CacheUtils.isAlreadyInputDeliveryData(activity)) {
            // Guest details are copied into the order only when they have not been entered before.
            tempOrders = setUserInfoToPostBody(tempOrders, true);
        }

        tempOrders.setPickupDate(pickupDate);
        tempOrders.setPickupTime(pickupTime);

        // Curbside, silverware and car fields are reset, and an existing coupon is kept.
        tempOrders.setCarSideEnabled("NO");
        tempOrders.setCarType("");
        tempOrders.setCarColor("");
        tempOrders.setIncludeSilverware(false);
        tempOrders.setRestaurantId(mRestaurantId);
        tempOrders.setCouponCode(!CommonUtils.isEmptyTextOrNull(tempOrders.getCouponCode())
                ? tempOrders.getCouponCode() : "");

        createOrderOffline(menuPosition, isFromShoppingCart, false);
    }

    private List<OptionsMenuList> sortRevertOptionListMandatoryPriority(List<OptionsMenuList> selectedList) {
        // Reorders the selected groups into the server's option order from rawComplexOptions,
        // skipping groups that are not selected.
        List<OptionsMenuList> sortedList = new ArrayList<>();

        for (ComplexOptionsList complexOption : rawComplexOptions) {
            for (OptionsMenuList optionsMenuList : complexOption.getOptions()) {
                OptionsMenuList optionsMenu = getOptionMenuById(selectedList, optionsMenuList.getOptionId());
                if (optionsMenu != null) sortedList.add(optionsMenu);
            }
        }
        return sortedList;
    }

    private OptionsMenuList getOptionMenuById(List<OptionsMenuList> list, String optionId) {
        // First group with this id, ignoring case; null if absent.
        for (OptionsMenuList optionsMenuList : list) {
            if (optionId.equalsIgnoreCase(optionsMenuList.getOptionId())) {
                return optionsMenuList;
            }
        }
        return null;
    }

    private List<String> getComplexOptionList(
            List<OptionsMenuList> selectedComplexOption) {

        // Depth-first list of selected ids. Each selected id's price is added to mItemPrice on the
        // way, so callers that need the old price restore it.
        List<String> optionlist = new ArrayList<String>();

        if (selectedComplexOption == null || selectedComplexOption.isEmpty())
            return optionlist;

        for (OptionsMenuList list : selectedComplexOption) {
            if (list.getSelectedId() != null) {
                optionlist.add(list.getSelectedId());
                mItemPrice = mItemPrice + list.getPrice();

            }

            optionlist.addAll(getNestedComplexData(list.getOptions()));

        }

        return optionlist;
    }

    private List<String> getNestedComplexData(List<MoreOptionsMenu> options) {

        // Adds each selected entry's id and price, then descends into its nested groups.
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

        // Adds selected nested groups and entries, recursing only below selected entries with
        // further groups.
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

        // Turns the selections into cart option records in menuOptions and sums their prices into
        // mItemPriceOff.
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

                // A selected id holding ":" names its parent SKU before the colon; for example,
                // "123:456" gives "123". Otherwise the current SKU is the parent.
                if (list.getSelectedId().contains(":")) {
                    parentRefCatId = list.getSelectedId().split(":")[0];
                }

                menuOption.setParentSkuHierarchy(parentRefCatId);
                menuOption.setOptionType(null);
                menuOption.setDisplayName(list.getOptionName());
                // Converts the double price to float through its string form.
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

        // Second-level records point at the parent group's id as their configurable property.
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
                // The option type is kept only when it is "no"; any other type is stored as null.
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

        // Third-level records, for groups and entries, recursing below selected entries.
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

        // Price of the current SKU, matched case-sensitively; mItemPrice when no price matches.
        String parentRefCat = mMenuDetails.getCatalogRefId();
        double price = mItemPrice;

        if (mMenuDetails.getPrice() != null
                && !mMenuDetails.getPrice().isEmpty()) {

            for (Price priceModel : mMenuDetails.getPrice()) {

                if (priceModel.getSkuId() != null && priceModel.getSkuId().equals(parentRefCat)) {
                    price = priceModel.getPrice();
                }

            }

        }

        return price;
    }

    private void createOrderOffline(int position,
                                    boolean isMenuUpdate, boolean isRemove) {

        // Rebuilds the cached cart from the stored items: removes the line at position, or adds or
        // replaces a new line. It recomputes the subtotal and hands the result to
        // createOrderOfflineProcess.
        OrdersModel ordersModel = new OrdersModel();
        CreateOrderModel orders = new CreateOrderModel();
        List<MenuItemModel> mlist = new ArrayList<MenuItemModel>();

        OrdersModel temp = CacheUtils.getOrderDetailCache(getActivity());

        // An empty or missing item list is replaced with an empty one, so the copy below works.
        if (temp.getOrders() == null || temp.getOrders().getItems() == null || temp.getOrders().getItems().isEmpty()) {
            CreateOrderModel newSnap = new CreateOrderModel();
            newSnap.setItems(new ArrayList<MenuItemModel>());
            temp.setOrders(newSnap);
        }

        mlist.addAll(temp.getOrders().getItems());

        // Remove the item at the given cart position
        if (isRemove) {
            // Removal happens only when the cache had items.
            if (temp == null || temp.getOrders() == null || temp.getOrders().getItems() == null || temp.getOrders().getItems().isEmpty())
                ;
            else
                mlist.remove(position);

        } else {

            MenuItemModel item = new MenuItemModel();

            item.setId(mMenuDetails.getId());
            item.setName(mMenuDetails.getName());
            item.setCatalogRefId(mMenuDetails.getCatalogRefId());

            // Complex items are stored one unit per line, repeated orderQtyTotal times below.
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

            menuOptions.clear();
            getComplexOptionListOff(selectedComplexOption);
            item.setOptions(menuOptions);
            item.setCustomizeName(editTextLabelItem.getText().toString());

            // Line price is SKU price times quantity plus option prices; for example, 12.99 × 1 +
            // 2.50 = 15.49.
            double rowPrice = (getSelectedPrice() * item.getQuantity()) + mItemPriceOff;
            item.setPrice("" + rowPrice);
            item.setListPrice(Float.parseFloat(item.getPrice() + ""));
            item.setDisplayName(mMenuDetails.getName());

            // The display name becomes the chosen size's name when a complex option matches the
            // SKU.
            if (mMenuDetails.getComplexOptions() != null) {

                for (int i = 0; i < mMenuDetails.getComplexOptions().size(); i++) {

                    if (mMenuDetails.getComplexOptions().get(i).getOptionId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                        item.setDisplayName(mMenuDetails.getComplexOptions().get(i).getDisplayName());
                        break;
                    }

                }

            }
            item.setAlcohol(isAlcohol);
            item.setFoodItem(isFoodItem);
            item.setItemInstructions(getMTxtSpecialInstruction() != null ? getMTxtSpecialInstruction() : "");

            // Editing replaces the line at position; for complex items, quantity 3 inserts two
            // more copies at the same position.
            if (isMenuUpdate) {
                mlist.set(position, item);

                if (mMenuDetails.isComplex()) {

                    for (int i = 0; i < orderQtyTotal - 1; i++) {
                        mlist.add(position, item);
                    }

                }

            } else {

                if (mMenuDetails.isComplex()) {

                    for (int i = 0; i < orderQtyTotal; i++) {
                        mlist.add(item);
                    }

                } else {
                    mlist.add(item);
                }
            }
        }

        // The subtotal is the float sum of every line's price string.
        float total = 0;
        PricingSummary pricingSummary = new PricingSummary();

        for (int i = 0; i < mlist.size(); i++) {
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

    private void createOrderOfflineProcess(OrdersModel createOrders) {
        // Sends analytics, checks lunch availability, stores both order caches and vibrates. Then
        // it shows the added state, or closes the screen, or opens the cart, depending on how the
        // screen was reached.
        String offlineResponse = CommonUtils.convertClassToJson(createOrders);
        LOG.e(TAG + "response", offlineResponse);

        if (isFromUpsellMenu) {
            UpsellManager.trackActionAddToCartUpsell(mMenuDetails, pageName);
        } else {
            //isAddToChart to know which action is triggered
            analyticAddToCart(!isAddToChart);
        }

        if (isFromRecommendation) {
            SmartRecommendationAnalytics.addRecommendedProductIdInCart(requireContext(), mMenuDetails.getId());
        }

        // May change the model for lunch-only items before the JSON is rebuilt and cached.
        CommonUtils.checkLunchMenuAvailability(createOrders, restaurantDetail, getContext(), TAG);

        //update the response for first service
        offlineResponse = CommonUtils.convertClassToJson(createOrders);
        LOG.e(TAG + "response", offlineResponse);

        //cache order details
        PreferenceManager.IS_ALREADY_INPUT_ORDER.setBooleanValue(getActivity(), isLogin);

        // A cart containing catering items sets order type 3.
        if (OrderUtils.hasCateringItem(createOrders)) {
            PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
        }

        //Save order Details
        CacheUtils.setOrderDetailCache(getActivity(), createOrders);
        CacheUtils.updateOrder(getActivity(), tempOrders);

        Bundle bundle = new Bundle();

        vibrate();

        // Add-to-cart tells the target fragment and goes back; edits and upsells close the screen;
        // a plain checkout opens the cart.
        if (isAddToChart) {
            setCartAddedTextViewText(getString(R.string.added));
            dismissProgressDialog();
            onShowToastAddedChart();
        } else if (isFromShoppingCart) {
            getTabFragmentManager().popFragmentInCurrentTab();
        } else if (isFromUpsellMenu || isFromShoppingCartRecommendation) {
            PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
            getTabFragmentManager().popFragmentInCurrentTab();
        } else {
            ShoppingCartFragment shoppingcart = (ShoppingCartFragment) instantiate(getActivity(),
                    ShoppingCartFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(shoppingcart);
        }
    }

    private void vibrate() {
        if (getActivity() != null) {
            // A short 100 ms buzz confirms the add.
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
        }
    }

    private void onShowToastAddedChart() {
        try {
            Intent intent = new Intent();
            // The target fragment receives the same request code it set; without a target the
            // catch still goes back.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            getActivity().onBackPressed();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            getActivity().onBackPressed();
        }
    }

    /**
     * Method set the expandable textview
     *
     * @param tv      Textview
     * @param maxLine no of max line
     */
    @SuppressLint("ClickableViewAccessibility")
    public void doResizeTextView(final CustomTextView tv, final int maxLine, final String expandText,
                                 final boolean viewMore) {

        // The full text is kept in the tag on the first call so the view can be restored. After
        // layout, text longer than maxLine lines is cut and ends with "... " and the link. For
        // example, a line end of 180 with "more" keeps characters 0 to 176.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                // The listener removes itself so the cut runs once per call.
                obs.removeGlobalOnLayoutListener(this);
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);

                    String text = tv.getText().subSequence(0, (lineEndIndex -
                            expandText.length() + 1)) + "... " + expandText;
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());

                    tv.setText(
                            addClickablePartTextViewResizable(Html.fromHtml(tv.getText()
                                            .toString()), tv, expandText, viewMore),
                            TextView.BufferType.SPANNABLE);
                }
            }
        });
    }

    /**
     * Makes the link text clickable. Clicking re-runs the resize with -1 to show all text and no
     * cut, or with 3 to clamp again, swapping the viewMore flag each time.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(
            final Spanned strSpanned, final CustomTextView tv,
            final String spanableText, final boolean viewMore) {

        String str = strSpanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);

        TypedArray styledAttributes = getActivity().obtainStyledAttributes(null, R.styleable.TypefaceTextView);

        // Reads the font attribute at index 0, defaulting to 2, for the link typeface.
        int fontValue = styledAttributes.getInteger(0, 2);
        styledAttributes.recycle();

        final Typeface typeface = FontEnum.getTypefaceByValue(getActivity(), fontValue);

        if (str.contains(spanableText)) {
            ssb.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getActivity().getResources().getColor(R.color.green_color_text));
                    ds.setTypeface(typeface);
                }

                @Override
                public void onClick(View v) {
                    if (isZoomMode) {
                        return;
                    }

                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        doResizeTextView(tv, -1, spanableText, false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        doResizeTextView(tv, 3, spanableText, true);
                    }

                }
            }, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 0);

        }
        return ssb;

    }

    private void setTooltipIndicator(List<IndicatorModel> indicatorModels) {
        mTooltipLayoutContent.setVisibility(View.VISIBLE);
        // Each indicator is shown only when now falls inside its effective and expiration times;
        // missing times become 0.
        for (int index = 0; index < indicatorModels.size(); index++) {
            String indicatorCode = indicatorModels.get(index).getIndicatorCode().getIndicatorCode();
            String longDescription = indicatorModels.get(index).getIndicatorCode().getLongDescription();
            String imageUrl = indicatorModels.get(index).getIndicatorCode().getImageUrl();
            long effectiveDate = 0L;
            long expirationDate = 0L;

            if (indicatorModels.get(index).getEffectiveDate() != null
                    && indicatorModels.get(index).getEffectiveDate().getTime() != null) {
                effectiveDate = Long.parseLong(indicatorModels.get(index).getEffectiveDate().getTime());
            }

            if (indicatorModels.get(index).getExpirationDate() != null
                    && indicatorModels.get(index).getExpirationDate().getTime() != null) {
                expirationDate = Long.parseLong(indicatorModels.get(index).getExpirationDate().getTime());
            }

            if (RestaurantHourUtil.getInstance().validateWeeklyHourInterval(Calendar.getInstance(), effectiveDate, expirationDate)) {
                setTooltipIcon(indicatorCode, longDescription, imageUrl);
            }
        }
    }

    public void setTooltipIcon(String indicatorCode, String longDescription, String imageUrl) {
        // Shows and wires the icon for a known code. The Philly sodium code reuses the sodium icon
        // and sets isPhillyLocation; unknown codes are ignored.
        isPhillyLocation = false;

        switch (indicatorCode) {
            case "NI":
                newItemContent.setVisibility(View.VISIBLE);
                break;
            case "LIF":
                tasteMediterraneanTooltip.setVisibility(View.VISIBLE);
                tasteMediterraneanTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(tasteMediterraneanTooltip);
                break;
            case "GS":
                gluteenSensitiveTooltip.setVisibility(View.VISIBLE);
                gluteenSensitiveTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(gluteenSensitiveTooltip);
                break;
            case "OGS":
                chefSpecialityTooltip.setVisibility(View.VISIBLE);
                chefSpecialityTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(chefSpecialityTooltip);
                break;
            case "V":
                mVegetarianTooltip.setVisibility(View.VISIBLE);
                mVegetarianTooltip.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(mVegetarianTooltip);
                break;
            case "Sodium":
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            case "OG-Sodium Philly":
                isPhillyLocation = true;
                sodiumLogo.setVisibility(View.VISIBLE);
                sodiumLogo.setOnClickListener(this);
                Picasso.with(getActivity()).load(imageUrl).noPlaceholder().resize(0, dpToPx(20)).into(sodiumLogo);
                break;
            default:
                break;
        }
    }


    private void showPopUpMaximumQuantity() {
        // Offers to call the number from the threshold error or to return.
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        String message = getResources().getString(R.string.message_order_qty_amt_threshold, phoneNumberOrderServices);
        dialog.createDialog(
                getResources().getString(R.string.title_order_qty_amt_threshold),
                message,
                getResources().getString(R.string.call_popup_button),
                getResources().getString(R.string.return_popup_button));
        dialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCallingPermission(false);
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void checkCallingPermission(boolean isRestaurantPhoneNo) {
        // Without the call permission it asks for it. Otherwise it dials the restaurant or the
        // order-services number.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            if (isRestaurantPhoneNo) {
                callIntent(restaurantDetail.getPhoneNumber());
            } else {
                callIntent(phoneNumberOrderServices);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // After a grant, the order-services number is dialed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callIntent(phoneNumberOrderServices);
            }
        }
    }

    public void showFullImageContent() {
        // Starts the full image 150dp above its place, less the scroll offset, and slides its
        // margin to 0. On the first load this takes 0 ms and then hides it over 800 ms; taps use
        // 800 ms.
        containerImageComplex.setVisibility(View.INVISIBLE);
        transitionsContainerImage.setVisibility(View.VISIBLE);
        imageFull.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();
        layoutParams.topMargin = dpToPx(-150) - scrollContentView.getScrollY();
        transitionsContainerImage.requestLayout();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.topMargin, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isLoadingMenuImage) {
                    hideFullImageContent();
                }
                enableZoomy();
            }
        });

        if (isLoadingMenuImage) {
            valueAnimator.setDuration(0);
        } else {
            valueAnimator.setDuration(800);
        }

        valueAnimator.start();
    }

    private void hideFullImageContent() {
        // Slides the image up to 150dp plus the scroll, in dp, above its place, then restores the
        // inline image and clears the first-load flag.
        int scrollY = dpFromPx(scrollContentView.getScrollY());
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) transitionsContainerImage.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.topMargin, dpToPx(-150 - scrollY));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                layoutParams.topMargin = (Integer) valueAnimator.getAnimatedValue();
                transitionsContainerImage.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableZoomy();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                containerImageComplex.setVisibility(View.VISIBLE);
                transitionsContainerImage.setVisibility(View.GONE);
                imageFull.setVisibility(View.GONE);
                isLoadingMenuImage = false;
                enableZoomy();
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    private static int dpToPx(int dp) {
        // Uses system density; for example, 20dp at density 2.0 gives 40px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpFromPx(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    private void onTapMenuImage() {
        // A tap opens the full image only when neither it nor the default image is shown, and
        // blocks scrolling while open.
        if (imageFull.getVisibility() == View.GONE && menuItemDetailsDefaultImage.getVisibility() == View.GONE) {
            showFullImageContent();
            showed = true;
            enableScroll(false);
        } else {
            hideFullImageContent();
            showed = false;
            enableScroll(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void enableScroll(final boolean enable) {
        // Returning true consumes touches, so the content cannot scroll.
        scrollContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
    }

    private void onMenuImageFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            // The angle uses screen y flipped, so a downward fling is about -90 degrees and opens
            // the image, and an upward fling is about 90 and closes it. Horizontal flings are
            // ignored. For example, (100,100) to (100,300) gives -90.
            float angle = (float) Math.toDegrees(Math.atan2(e1.getY() - e2.getY(), e2.getX() - e1.getX()));
            if (angle > -45 && angle <= 45) {
                return;
            }
            if (angle >= 135 && angle < 180 || angle < -135 && angle > -180) {
                return;
            }


            if (angle < -45 && angle >= -135) {
                if (showed) {
                    return;
                }
                showFullImageContent();
                showed = true;
            }
            if (angle > 45 && angle <= 135) {
                if (!showed) {
                    return;
                }
                hideFullImageContent();
                showed = false;
            }
        }
    }

    private void showNotAvailableOrderToGoModal() {
        // Shows the in-restaurant to-go popup with the restaurant phone number.
        CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, restaurantDetail.getPhoneNumber());
    }

    private void navigateBackToMenuCategory() {
        // Shows the response's error message when there is one, or a generic dialog, but only when
        // online, then closes the screen.
        dismissProgressDialog();
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (mMenuDetails != null && mMenuDetails.getError() != null) {
                CommonUtils.showServiceOffDialog(getActivity(), mMenuDetails.getError().getMessage());
            } else {
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
        getTabFragmentManager().popFragmentInCurrentTab();
    }


    public void analyticFavoriteMenu() {
        // Tracks a favorite toggle with the page name and item name.
        HashMap<String, Object> contextData = new HashMap<>();

        contextData.put("talrino.og.traffic.linkName", "favorites");
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");

        contextData.put("talrino.og.orderToGo.item", mMenuDetails.getName());
        contextData.put("talrino.og.orderToGo.favoritemeal", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
    }

    public void analyticAddToCart(boolean isPlaceOrder) {

        HashMap<String, Object> contextData = new HashMap<>();
        String orderType = "catering pickup";

        if (mMenuDetails != null && !TextUtils.isEmpty(mMenuDetails.getId())) {
            prodId = ";" + mMenuDetails.getId();
            contextData.put("talrino.og.togoFlow.orderType",
                    mMenuDetails.isCateringItem() ? orderType : "order to go");
        }
        contextData.put("talrino.og.traffic.linkName",
                isPlaceOrder ? "add to cart and checkout" : "add to cart");

        if (mMenuDetails != null) {
            contextData.put("talrino.og.togoFlow.orderType",
                    !mMenuDetails.isCateringItem() ? "order to go" : orderType);
        }
        contextData.put("talrino.og.traffic.pagename", pageName);
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("&&products", prodId);
        contextData.put("talrino.og.cart.cartadd", "1");
        contextData.put("talrino.og.orderToGo.addToCartLocation", pageName);

        if (isPlaceOrder) {
            contextData.put("talrino.og.orderToGo.addCheckout", "1");
        }

        if (isFromRecommendation) {
            contextData.put("talrino.recommendations.cartadd", "1");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam(pageName, contextData);
    }

    private void showErrorCreate(String errorMessage) {
        // Threshold errors take the 14 characters from the first "(" as the phone number, for
        // example "(555) 555-5555". Unavailable-item codes show an apology. Other errors show the
        // raw message.
        boolean isItemNotAvailable = false;
        try {
            ErrorModel model = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                    .convertJsonToClass(errorMessage, ErrorModel.class);
            if (model != null && model.getError() != null) {
                handleUnavailableItems(TAG, errorMessage);
                if (model.getError().getCode().equalsIgnoreCase("cart_qtyThreshold")
                        || model.getError().getCode().equalsIgnoreCase("cart_AmtThreshold")) {
                    String msg = model.getError().getMessage();
                    int indexPhoneNumber = msg.indexOf("(");
                    phoneNumberOrderServices = msg.substring(indexPhoneNumber, indexPhoneNumber + 14);
                    showPopUpMaximumQuantity();
                } else {
                    if ("itemNotAvailable".equalsIgnoreCase(model.getError().getCode())
                            || "OrderService-601".equalsIgnoreCase(model.getError().getCode())
                            || "itemMenuPeriodSwitch".equalsIgnoreCase(model.getError().getCode())) {
                        isItemNotAvailable = true;
                    }
                    if (isItemNotAvailable) {
                        showAlert(getResources().getString(R.string.our_apologies), "", null);
                    } else {
                        showServiceOffDialog(errorMessage);
                    }
                }
            } else {
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (JsonSyntaxException e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void analyticSingleMenuItem(String value) {
        // Tracks a single-item menu view with its category.
        String screenName = "order to go|menu|" + value + "|" + mMenuDetails.getName();
        HashMap<String, Object> dataObj = new HashMap<String, Object>();
        dataObj.put("talrino.og.orderToGo.menuType", value);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), screenName, "order to go", dataObj);
    }

    @Override
    public void onTabPaused() {
        ((MainActivity) getActivity()).setZoomyActive(false);
        super.onTabPaused();
    }

    private void checkCapacityManagement() {
        // Capacity slots are checked only with capacity management on and a pickup date stored;
        // otherwise the flow goes on to the idle-time check.
        String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        boolean isCapmanEnable = CommonUtils.isCapmanEnable(getActivity(), restaurantDetail);
        if (isCapmanEnable && !CommonUtils.isEmptyTextOrNull(pickUpDate)) {
            checkUnavailableTimeSlot(pickUpDate);
        } else {
            continueTabResume();
        }
    }

    private void checkUnavailableTimeSlot(final String pickUpDate) {
        // Failures and exceptions skip the slot data and go on to the idle-time check.
        showLoadingProgressDialog(getActivity());
        String restaurantId = restaurantDetail.getId();
        try {
            OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId, pickUpDate,
                    3, "DP", new RetrofitCallBack() {
                        @Override
                        public void onResponse(Call call, Response res) {
                            onResponseGetCapacitySlot(res, pickUpDate);
                            dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call call, Throwable e) {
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

    private void onResponseGetCapacitySlot(Response res, String pickUpDate) {
        // A successful body yields the full slots; any other response continues without them.
        if (res.isSuccessful() && res.body() != null) {
            capmanUnavailableSlots = PickupTimeUtil.getUnavailableSlotsFromResponse(res.body().toString());
            populateAvailableTime(pickUpDate);
        } else {
            continueTabResume();
        }
    }

    private void populateAvailableTime(String pickUpDate) {
        if (getActivity() == null || !isAdded()) {
            // The Fragment is not attached -> stop the execution.
            return;
        }
        // Removes full slots and unavailable times. If nothing is left, or the day is closed, it
        // retries with the next day until a slot is found, then continues with the first free
        // time.
        List<String> pickupTimeList = PickupTimeUtil.getPickupTimeList(getActivity());
        pickupTimeList = PickupTimeUtil.getPickupTimeAvailable(pickupTimeList,
                pickUpDate, restaurantDetail, null);
        pickupTimeList = PickupTimeUtil.removePickupTimeUnAvailable(pickupTimeList, capmanUnavailableSlots);
        List<String> listOfMergeClosedDays = RestaurantHourUtil.getInstance(getActivity())
                .getMergedClosedDays(getActivity());
        if (pickupTimeList == null || pickupTimeList.isEmpty() || listOfMergeClosedDays.contains(pickUpDate)) {
            updatedPickupDate = updatedPickupDate != null ? updatedPickupDate : pickUpDate;
            updatedPickupDate = CalenderUtils.getNextDate(updatedPickupDate);
            checkUnavailableTimeSlot(updatedPickupDate);
        } else {
            updatedPickupTime = pickupTimeList.get(0);
            continueTabResume();
        }
    }

    private void continueTabResume() {
        // Check for the prepAndCookTime in the order details cache
        OrdersModel orderDetailsCache = CacheUtils.getOrderDetailCache(getActivity());
        // If the prepAndCookTime is zero, use the preparation time of the current item
        if (orderDetailsCache != null && orderDetailsCache.getPrepAndCookTime() != 0) {
            // The cart's prep time wins over the item's when the cache has a nonzero value.
            prepAndCookTime = orderDetailsCache.getPrepAndCookTime();
        } else {
            prepAndCookTime = getItemPreparationTime();
        }
        checkIdleTime();
    }

    private void checkIdleTime() {
        // Proposes a pickup time no earlier than the one chosen. With capacity on and no day
        // moved, a next slot earlier than the new time makes it try the next day. An unchanged
        // time creates the order directly; a changed one asks first.
        try {
            String pickUpTime = PreferenceManager.TIME_PICK.getStringValue(getActivity());
            String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
            Calendar calendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            // Apply the extended time unless a pickup date has already been moved
            if (updatedPickupDate == null) {
                calendar = CommonUtils.getTimeExtended(getContext(), restaurantDetail, calendar,
                        3, prepAndCookTime);
            } else {
                Date updatedPickupDateTime = DateUtils.convertOrderToGoPickupDate(
                        updatedPickupDate, updatedPickupTime, restaurantDetail);
                calendar.setTime(updatedPickupDateTime);
            }
            // Never go earlier than the selected pickup date and time
            Calendar currentCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            Date restaurantCurrentDate = DateUtils.convertOrderToGoPickupDate(pickUpDate, pickUpTime, restaurantDetail);
            currentCalendar.setTime(restaurantCurrentDate);

            if (calendar.before(currentCalendar)) {
                calendar.setTime(restaurantCurrentDate);
            }
            String time = getPopulatedTime(getActivity(), calendar, false);
            String nextPickupTime = PickupTimeUtil.getNextPickupTime(getActivity(), time, capmanUnavailableSlots);
            // checking, pickup time should be nearest time
            boolean isCapmanEnable = CommonUtils.isCapmanEnable(getActivity(), restaurantDetail);
            if (PickupTimeUtil.isNewTimeEarliest(pickUpTime, time, nextPickupTime) &&
                    CommonUtils.isEmptyTextOrNull(updatedPickupDate) && isCapmanEnable) {
                updatedPickupDate = CalenderUtils.getNextDate(pickUpDate);
                checkUnavailableTimeSlot(updatedPickupDate);
                return;
            }
            // For example, "05:30 PM" becomes "17:30", setting hour 17 and minute 30.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(convertPeriodToFullTime(nextPickupTime).split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(convertPeriodToFullTime(nextPickupTime).split(":")[1]));
            if (isSameDateTime(calendar, calendarCatering)) {
                updatePickUpTime(true, calendarCatering);
                createOrder();
            } else {
                String message = getChangePickupTimeMessage(calendarCatering, calendar, restaurantDetail);
                showChangePickupTimePopup(message, calendar);
            }
        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: " + e);
        }
    }


    public String convertPeriodToFullTime(final String time) {
        // Returns null when the text does not match "hh:mm a".
        String outDateString = null;
        final SimpleDateFormat sdfInput = new SimpleDateFormat("hh:mm a", Locale.US);
        final SimpleDateFormat sdfOutput = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            final Date date = sdfInput.parse(time);
            outDateString = sdfOutput.format(date);
        } catch (final ParseException e) {
            Log.e(toString(), "Error Date Format : " + e.getMessage());
        }
        return outDateString;
    }

    public boolean isSameDateTime(Calendar firstCal, Calendar secondCal) {
        // Compares formatted dates first and formatted times only when the dates are equal.
        String firstPickupDate = getPopulatedDate(getActivity(), firstCal, restaurantDetail, false);
        String secondPickupDate = getPopulatedDate(getActivity(), secondCal, restaurantDetail, false);
        if (!firstPickupDate.equalsIgnoreCase(secondPickupDate)) {
            return false;
        }
        // if the dates are the same,compare times
        String firstPickupTime = getPopulatedTime(getActivity(), firstCal, false);
        String secondPickupTime = getPopulatedTime(getActivity(), secondCal, false);
        return firstPickupTime.equalsIgnoreCase(secondPickupTime);
    }

    private String getMTxtSpecialInstruction() {
        // URL-encodes the text, so "no onions" becomes "no+onions"; null on failure.
        String strEncode = null;
        try {
            strEncode = URLEncoder.encode(mTxtSpecialInstruction.getText().toString(), "UTF-8");
        } catch (Exception e) {
            // null is returned when the text cannot be encoded
        }
        return strEncode;
    }

    private void setMTxtSpecialInstruction(String special_instruction) {
        // Decodes the stored text for display; malformed input is shown as stored.
        try {
            String url = URLDecoder.decode(special_instruction, "UTF-8");
            mTxtSpecialInstruction.setText(url);
        } catch (Exception e) {
            mTxtSpecialInstruction.setText(special_instruction);
        }
    }

    private void smartRecommendationInitialization() {
        // Two columns with 15dp gaps; the title text comes from site config.
        pairingRecommendationRecyclerView = rootView.findViewById(R.id.rv_pairing_recommendation);
        pairingRecommendationRecyclerView.addItemDecoration(new PairingsItemDecoration());
        pairRecommendationLayout = rootView.findViewById(R.id.lL_pair_recommendation);
        txtVwPairingTitle = rootView.findViewById(R.id.txtVw_pairing_title);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        pairingRecommendationRecyclerView.setLayoutManager(gridLayoutManager);
        txtVwPairingTitle.setText(RecommendationsSiteConfig.getProductDetailsSmartDescription(getContext()));
    }

    private void hidePairingAndRecommendationIfFromRecommendation() {
        // Requests pairings unless this screen was itself opened from a pairing.
        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        if (!hideParingAndRecommendation) {
            greatPairingToYourMealConfig(restaurantId);
        } else {
            pairRecommendationLayout.setVisibility(View.GONE);
        }
    }

    private void showPairingsAndRecommendationSection() {
        // Shows the grid when there are pairings and hides the whole section otherwise.
        if (greatPairingToYourMeals != null && !greatPairingToYourMeals.isEmpty()) {
            pairRecommendationLayout.setVisibility(View.VISIBLE);
            pairingRecommendationRecyclerView.setVisibility(View.VISIBLE);
            PairingRecommendationAdapter pairingRecommendationAdapter = new PairingRecommendationAdapter(greatPairingToYourMeals);
            pairingRecommendationRecyclerView.setAdapter(pairingRecommendationAdapter);
            pairingRecommendationAdapter.setPairingRecommendationListener(this);
        } else {
            pairRecommendationLayout.setVisibility(View.GONE);
            pairingRecommendationRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPairingAndRecommendationItemClick(PairingRecommendationModel item) {
        // Opens another copy of this screen for the tapped item with pairings hidden. It targets
        // this fragment so a later add reports SHOW_TOAST_ADDED_CODE.
        SmartRecommendationAnalytics.trackActionForGreatPairingAndRecommendationProductOnClick(menuCatagoryName, mMenuDetails.getName());
        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        Bundle bundle = new Bundle();
        bundle.putBoolean("HIDE_PAIRING_AND_RECOMMENDATION", true);
        bundle.putBoolean("FROM_RECOMMENDATION", true);
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        bundle.putString("keys.KEY_MENU_ID", item.getId());
        MenuItemDetailsFragment fragment = (MenuItemDetailsFragment) instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
        fragment.setTargetFragment(this, Constants.SHOW_TOAST_ADDED_CODE);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    private void getGreatPairingToYourMeal(final String restaurantId) {
        try {
            // Asks for the configured number of pairings for this item's category, excluding items
            // already in the cart.
            RecommendationMenuPayload payload = new RecommendationMenuPayload();
            payload.setRestaurantId(restaurantId);
            payload.setNumberOfRecommendations(RecommendationsSiteConfig.getProductDetailsSmartRecommendationsThreshold(getContext()));
            payload.setExcludedIds(getExcludeIds());
            payload.setCategoryType(mMenuDetails.getCategoryType());
            payload.setId(mMenuDetails.getId());
            SmartRecommendationService.getInstance().getGreatPairingWithYourMeal(
                    getContext(), payload, greatPairingToYourMealCallBack);
        } catch (BaseException e) {
            Log.e("ERROR", "an exception was thrown", e);
        }
    }

    private void onGreatPairingToYourMeal(List<RecommendationMenu.Entity> recommendationModels) {
        // Rebuilds the shown list, resends analytics with the new count and redraws the section.
        greatPairingToYourMeals.clear();
        if (recommendationModels != null && !recommendationModels.isEmpty()) {
            greatPairingToYourMeals.addAll(getRecommendationModel(recommendationModels));
        }
        setAnalyticsState();
        showPairingsAndRecommendationSection();
    }

    private List<PairingRecommendationModel> getRecommendationModel(List<RecommendationMenu.Entity> rawList) {
        // Each pairing is marked as a favorite when its id is among the stored favorites.
        List<PairingRecommendationModel> list = new ArrayList<>();
        for (RecommendationMenu.Entity menu : rawList) {
            list.add(new PairingRecommendationModel(
                            menu.getId(),
                            menu.getName(),
                            menu.getPlu(),
                            menu.getPriceList(),
                            menu.getImageUrl(),
                            menu.isAlcohol(),
                            isFavorite(menu.getId())
                    )
            );
        }
        return list;
    }

    private boolean isFavorite(String id) {
        // A null favorites list means no favorites.
        List<UserInfoFavoriteMenu> favMenuList = getFavoriteMenuList();
        if (favMenuList == null) {
            return false;
        }
        for (int i = 0; i < favMenuList.size(); i++) {
            if (id.equals(favMenuList.get(i).getMenuId())) {
                return true;
            }
        }
        return false;
    }

    private void greatPairingToYourMealConfig(String restaurantId) {
        // Pairings are requested only when site config enables them.
        if (RecommendationsSiteConfig.isEnableMenuDetailsSmartRecommendationsThreshold(getContext())) {
            getGreatPairingToYourMeal(restaurantId);
        }
    }

    private String getExcludeIds() {
        // Joins cart item ids with commas, for example "12,34"; empty without a cart.
        OrdersModel orderDetailsCache = CacheUtils.getOrderDetailCache(getActivity());
        if (orderDetailsCache != null) {
            CreateOrderModel cartOrders = orderDetailsCache.getOrders();
            if (cartOrders != null) {
                Collection<MenuItemModel> cartItems = cartOrders.getItems();
                if (cartItems != null) {
                    return cartItems.stream()
                            .filter(Objects::nonNull)
                            .map(MenuItemModel::getId)
                            .collect(Collectors.joining(","));
                }
            }
        }
        return "";
    }

    private String getMediaURL() {
        // Same base as MEDIA_URL_PROD; setComplexImage appends the item id and PLU codes.
        return "https://media.restaurant.example/en_us/images/product/og-mapp-mh-";
    }

    /**
     * Spaces a two-column grid with 15dp gaps and no outer edge. For example, with a 45px gap,
     * column 0 gets left 0 and right 23, and column 1 gets left 22 and right 0. Rows after the
     * first get top spacing.
     */
    public static class PairingsItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public PairingsItemDecoration() {
            this.spanCount = 2;
            this.spacing = ScreenUtils.dp(15);
            this.includeEdge = false;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // The column is the position modulo the span count, so items fill rows left to right.
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
