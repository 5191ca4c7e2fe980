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
import com.talrino.mobile.olivegarden.utils.LOG;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * MenuItemDetailsFragment Controller for MenuItemDetails view.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    public static final String FROM_SHOPPING_CART = "FROM_SHOPPING_CART";
    private static final String BEVERAGE = "Beverage";
    private static final String ADD_DRINK = "Add Drink";
    /**
     * The staging and production values differ only in their path. Both end part-way through a
     * file name, so they serve as prefixes rather than complete URLs.
     */
    public static final String MEDIA_URL = "https://media.restaurant.example/stage/stage3/en_us/images/product/og-mapp-mh-";
    public static final String MEDIA_URL_PROD = "https://media.restaurant.example/en_us/images/product/og-mapp-mh-";
    public static final int DEGREE_180 = 180;
    public static final int DEGREE_45 = 45;
    public static final int DEGREE_135 = 135;
    public static final int DEGREE_MINUS_45 = -45;
    public static final int DEGREE_MINUS_135 = -135;
    public static final int DEGREE_MINUS_180 = -180;
    private static final String TAG;
    private static final String MENU_OPTION = "MenuOption";
    private static final String MENU_POSITION = "MenuPosition";
    public static final int ADDITIONAL_TAG = 100;

    private static final int MAX_LENGTH = 3;
    private static final int MAX_DURATION = 300;
    /**
     * Despite the spelling, the name marks this as milliseconds, so 3000 is three seconds.
     */
    private static final int DELAY_MILIS = 3000;
    private static final String ORDER_ACTION_TYPE_ADD = "add";
    private static final String ORDER_ACTION_TYPE_DELETE = "delete";
    private static final String SOUP_OR_SALAD = "Soup or Salad";
    private static final String PRICE = "price";
    private static final String QUANTITY = "qty";
    public static final int QTY_STRING_OF_PHONE_NUMBER_THRESHOLD = 14;

    private RecyclerView mNutritionFactsListView;
    private MenuItemDetailListSelectionAdapter mAdapter;
    private CustomTextView mCaloriesOptionsContent;
    private CustomTextView mMenuDescriptionTextView;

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

    private String giftId;

    private boolean isZoomMode;
    private boolean isFromUpsellMenu;

    private LinearLayout mTooltipLayoutContent;

    private String menuId;
    private String menuCatagoryName;
    private String menuSubCatagoryName;
    private String favMenuID;
    private String pageName;
    private String prodId;
    private String currentSelectedSku;

    private CustomTextView mCaloriesTextView;
    private CustomTextView mPriceTextView;
    private double mPrice;
    private long prepAndCookTime;
    private Calendar calendarCatering;

    private ImageView mVegetarianTooltip;
    private ImageView tasteMediterraneanTooltip;
    private ImageView chefSpecialityTooltip;
    private ImageView gluteenSensitiveTooltip;

    private CustomTextView mCaloriesSizeContent;
    private String updatedPickupDate;
    private String updatedPickupTime;

    private SiteConfigModel mSiteConfig;
    private UserProfileModel userProfileModel;

    private LinearLayout dineInButtonContent;
    private CustomTextView dineInButtonText;

    private RestaurantDetail restaurantDetail;
    private String phoneNumberOrderServices;
    private CreateOrders tempOrders;
    private MenuService mMenuService;
    private Handler mHandler;

    private boolean isPhillyLocation;
    private List<AvailableSlotsItem> capmanUnavailableSlots;

    private List<MenuOption> menuOptionList;

    // Pairing And Recommendation
    private LinearLayout pairRecommendationLayout;

    private RecyclerView pairingRecommendationRecyclerView;
    private CustomTextView caloriesMoreText;

    List<RecommendationMenu.Entity> result_recommendation_list;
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

    private String mRestaurantId;

    private String menuFavId;

    private boolean isFavorite = false;
    /**
     * These lists start out empty rather than null, so code can iterate or add to them before any
     * menu data has arrived.
     */
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    /**
     * The order quantity starts at 1, so adding an item without touching the quantity controls
     * orders a single unit.
     */
    private int orderQtyTotal = 1;
    private int editQuantity = 1;
    private int portionType = 3;
    private boolean isAddToChart = false;
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    private boolean moreOptionSelected = false;
    private boolean animating = false;
    private boolean nutritionalFactsExpanded = false;
    private double mItemPrice = 0.0;
    private double mItemPriceOff = 0.0;
    private double mStartPrice = 0.0;
    private int mCalories = 0;
    private int mStartCalories = 0;
    private String menuCatalogRefId = "";
    /**
     * This is a boxed Boolean. Starting it at false keeps unboxing from throwing unless null is
     * later assigned.
     */
    private Boolean isLogin = false;
    private boolean isComplex = false;
    private boolean isFromShoppingCart = false;
    private boolean isFromQuickReOrder = false;
    /**
     * Starts at -1 until a position is assigned. Treat -1 as distinct from every valid list index.
     */
    private int menuPosition = -1;
    private boolean showed = false;
    private List<String> comboImagesSKU = new ArrayList<>();
    private List<OptionsMenuList> options = new ArrayList<>();
    private int favMenuCount = 0;
    private boolean isLoadingMenuImage = false;
    private boolean isAlcohol = false;
    private boolean isFoodItem = false;
    private List<MenuOption> menuOptions = new ArrayList<>();

    /**
     * Stores the "menu not available" message, then loads the menu item details
     * whether or not that request succeeded.
     */
    private RetrofitCallBack<String> menuUnAvailable = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            // The response can arrive after the fragment has been detached. Without this check
            // getContext() would be null, and neither the preference write nor the details request
            // could run against a live screen.
            if (getActivity() != null && isAdded()) {
                // Only an HTTP 200 body is read. Any other status skips storing the message and
                // goes straight to the details request, so the previously stored value stays in
                // place.
                if (response.code()==200){
                    JSONObject resultJson = getJsonObjectFromResponse(MenuItemDetailsFragment.class,response);

                    // A missing or unparseable body gives null here. The stored message is then
                    // left unchanged rather than cleared.
                    if (resultJson != null){
                        try {
                            // org.json throws JSONException when "successResponse" is absent, so a
                            // body without that key is logged and ignored instead of stopping the
                            // details load.
                            String successResponse = resultJson.getString("successResponse");
                            PreferenceManager.MENU_NOT_AVAILABLE.setStringValue(getContext(), successResponse);
                        } catch (JSONException e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    }
                }

                // This runs after the message has been stored, so the details callback can already
                // read the updated preference. It sits outside the status check, which means every
                // response, successful or not, still leads to loading the item.
                try {
                    mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
                } catch (BaseException e) {
                    // The details request could not be started, so nothing will come back to close
                    // the progress dialog. It is closed here so the screen is not left blocked.
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failed message request still loads the item details, so the detail screen does not
            // depend on that message being fetched.
            try {
                mMenuService.getMenuItemDetailById(getContext(), mRestaurantId, menuFavId, menuDetailsRetrofitCallBack);
            } catch (BaseException e) {
                // Same as in onResponse: with no request in flight, the progress dialog would
                // otherwise never be dismissed.
                dismissProgressDialog();
            }
        }
    };
}
