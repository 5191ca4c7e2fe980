package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for one menu item's details. Bundle flags record where it was opened from (shopping cart,
 * quick reorder, recommendation, upsell), and those flags change which buttons show and which cart
 * state is restored. It also handles favorite toggling and "great pairing" recommendations.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    private static final String TAG = "MenuItemDetailsFragment";

    private View rootView;
    private MenuDetails mMenuDetails;
    private UserProfileModel userProfileModel;
    private EditText editTextLabelItem;

    private CustomTextView mMenuDescriptionTextView;
    private CustomTextView mPriceTextView;
    private CustomTextView mCaloriesTextView;
    private CustomTextView mTypePriceTexView;

    private NestedListView listViewMenuComplexContent;

    private CustomTextView sizePortionText;

    private ImageView menuItemDetailsImage;
    private ImageView menuItemDetailsDefaultImage;
    private ImageView mVegetarianTooltip, chefSpecialityTooltip, gluteenSensitiveTooltip, tasteMediterraneanTooltip;
    private ImageView sodiumLogo;
    private ImageView imageFull;

    private LinearLayout optionsContent;
    private CustomTextView optionNameText;
    private CustomTextView addToChartText;
    private LinearLayout addToChartButton;
    private CustomTextView moreText;
    private LinearLayout addCheckoutButton;
    private LinearLayout addCheckoutButtonUpsell;
    private LinearLayout cancelButtonUpsell;
    private LinearLayout dineInButtonContent;
    private LinearLayout cartButtonContent, cartButtonContentUpsell;
    private CustomTextView dineInButtonText;
    private ImageView minusIcon, plusIcon;
    private CustomTextView valueOfOrders;
    private CustomTextView caloriesMoreText;
    private ImageView mTooltipInfoImage;
    private CustomTextView tooltipInfoText;
    private ImageView mPreferredIcon;
    private ImageView nutritionInfoArrow;
    private boolean isFavorite = false;
    private LinearLayout newItemContent;
    private String menuFavId;
    /**
     * The quantity starts at 1. When opened from the cart or quick reorder it is replaced by the
     * bundle's "qty".
     */
    private int orderQtyTotal = 1;
    /**
     * Holds the quantity the item had when it was loaded for editing, so later changes can be
     * compared against it.
     */
    private int editQuantity = 1;
    private String menuCatalogRefId = "";
    private boolean isFromShoppingCart = false;
    private boolean isFromQuickReOrder = false;
    /**
     * -1 means no cart position was given.
     */
    private int menuPosition = -1;
    /**
     * Number of favorites seen after the last successful toggle. A changed count in the server
     * profile is what marks a toggle as successful.
     */
    private int favMenuCount = 0;
    private FrameLayout transitionsContainerImageComplex;

    private RestaurantDetail restaurantDetail;
    private LinearLayout containerImageComplex;
    private FrameLayout containerImageComplexLayer;
    private ViewGroup transitionsContainerImage;
    private MenuService mMenuService;
    private NestedScrollView scrollContentView;

    private String menuSubCatagoryName, menuCatagoryName;
    private LinearLayout mLayoutItemInstructionContent;
    private EditText mTxtSpecialInstruction;
    private Handler mHandler;

    /**
     * Every failure path flips isFavorite back, so the flag must already hold the requested state
     * when this request is sent.
     */
    RetrofitCallBack<String> favoriteMenuCallback = new RetrofitCallBack<String>() {

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            JSONObject jsonObject = null;
            if (response.isSuccessful()) {
                try {
                    // The body is parsed as plain JSON first. Only a JSONException leads to the
                    // decryption attempt below.
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e1) {
                    // The response may be encrypted; try decrypting it before parsing
                    LOG.e(TAG, "Error: ", e1);
                    // If decryption or the second parse fails, jsonObject stays null and the null
                    // check below reports the failure.
                    try {
                        String responseString = CommonUtils.decryptMessage(response.body(), getActivity());
                        jsonObject = new JSONObject(responseString);
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                } catch (Exception e) {
                    isFavorite = !isFavorite;
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                // A null here means neither the plain nor the decrypted body parsed as JSON.
                if (jsonObject == null) {
                    isFavorite = !isFavorite;
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }

                try {
                    // "error" is checked before "userId", so a body holding both is treated as a
                    // failure.
                    if (jsonObject.has("error")) {
                        isFavorite = !isFavorite;
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    } else if (jsonObject.has("userId")) {
                        // The raw profile JSON is saved to preferences before it is converted. It
                        // stays saved even if the checks below then report a failure.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), jsonObject.toString());
                        userProfileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(jsonObject.toString(), UserProfileModel.class);
                        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {
                            // A favorite list whose size has not changed is treated as a failed
                            // toggle, even though the server sent a profile.
                            if (userProfileModel.getUserInfo().getFavoriteMenus() != null &&
                                    userProfileModel.getUserInfo().getFavoriteMenus().size() != favMenuCount) {
                                setFavoriteIcon(true, isFavorite, true);
                                analyticFavoriteMenu();
                                PreferenceManager.FAVORITE_MENU_ID.setStringValue(getActivity(), mMenuDetails.getId());
                                getUserData();
                                // The count is refreshed so the next toggle compares against the
                                // current list size.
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

            // Runs after both success and failure responses. The early return when no JSON was
            // parsed skips it.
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
    private RelativeLayout rlParent;
    private String moreString;
    private RecyclerView mNutritionFactsListView;
    private LinearLayout mNutritionalFactsContent;
    private LinearLayout cartComplimentariesLayout, lunchTimeLayout;
    private CustomTextView mCaloriesOptionsContent;
    private CustomTextView mCaloriesSizeContent;
    private CustomTextView mLunchTimeAvailability;
    private LinearLayout mTooltipLayoutContent;
    private TextView mMoreNutritional;

    List<RecommendationMenu.Entity> result_recommendation_list;

    private CustomTextView rawMenuDescriptionText;
    private CustomTextView rawMenuDescriptionTextDefault;

    private LinearLayout sizeSelectedContent;
    private LinearLayout nutritionInfoSelectedContent;
    private LinearLayout soupOrSaladSelectedContent;
    private LinearLayout mTootipContentInfo;

    private SiteConfigModel mSiteConfig;
    private boolean isFromRecommendation;
    private boolean isFromShoppingCartRecommendation;
    private boolean isFromUpsellMenu;
    private boolean isSingleMenu;
    private List<MenuOption> menuOptionList;
    private double mPrice;
    private boolean hideParingAndRecommendation;

    private final List<PairingRecommendationModel> greatPairingToYourMeals = new ArrayList<>();

    /**
     * Loads "great pairing" recommendations for this item. The progress dialog is dismissed on
     * every outcome.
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
                        // An empty result list is passed on as null, the same as missing content,
                        // but it is not an error and shows no dialog.
                        if (content != null && content.getRecEntitiesResults().size() > 0) {
                            // Set only when there are results, so an empty response leaves the
                            // previous list in place.
                            result_recommendation_list = content.getRecEntitiesResults();
                            onGreatPairingToYourMeal(content.getRecEntitiesResults());
                        } else {
                            onGreatPairingToYourMeal(null);
                        }
                        // Returning here keeps a well-formed response from reaching the
                        // service-off dialog below.
                        return;
                    }
                }
            }
            // Reached only for an unsuccessful response or a missing body or success response.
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
        mTxtSpecialInstruction.setContentDescription(getActivity().getResources().getString(R.string.talk_special_instruction_hint));
        nutritionInfoSelectedContent.setContentDescription(getResources().getString(R.string.talk_nutrition_info));

        if (isAdded()) {
            mPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);
        }
        // With ADJUST_PAN the window pans to keep the focused field visible above the keyboard
        // instead of being resized.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        moreString = getResources().getString(R.string.more_text);
        mHandler = new Handler();
        // Without arguments, no item details are fetched and the instruction section keeps its
        // layout default visibility.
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
            // Cart and quick-reorder entry points carry the saved line item, so only these restore
            // the label, instructions, price and quantity.
            if (isFromShoppingCart || isFromQuickReOrder) {
                menuPosition = bundle.getInt("MenuPosition", -1);
                menuOptionList = (List<MenuOption>) bundle.getSerializable("MenuOption");
                // A missing label becomes "", so the field is cleared instead of keeping earlier
                // text.
                String customLabel = bundle.getString("keys.KEY_CUSTOMIZE_LABEL") != null ?
                        bundle.getString("keys.KEY_CUSTOMIZE_LABEL") : "";
                editTextLabelItem.setText(customLabel);
                String encodedSpecialInstruction = bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") != null ?
                        bundle.getString("keys.KEY_SPECIAL_INSTRUCTION") : "";
                setMTxtSpecialInstruction(encodedSpecialInstruction);
                // "price" must be present as a numeric string. Double.parseDouble throws on null
                // or non-numeric text.
                mPrice = Double.parseDouble(bundle.getString("price"));
                // getInt returns 0 when "qty" is absent. In that case the quantity text below is
                // left unchanged.
                orderQtyTotal = bundle.getInt("qty");
                menuCatalogRefId = bundle.getString("keys.KEY_CATALOG_REF_ID");
                // Keeps the loaded quantity so edits in the cart can be compared against it.
                editQuantity = orderQtyTotal;
                if (orderQtyTotal > 0) {
                    valueOfOrders.setText(String.valueOf(orderQtyTotal));
                }
            }
            isFromUpsellMenu = bundle.getBoolean("UPSELL_MENU");
            isFromShoppingCartRecommendation = bundle.getBoolean("FROM_SHOPPING_CART_RECOMMENDATION");
            isFromRecommendation = bundle.getBoolean("FROM_RECOMMENDATION");
            // Read before the visibility check below, which dereferences it. The current
            // restaurant must therefore already be stored in preferences.
            restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(
                    PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);

            getMenuItemDetails(restaurantId);

            // Item instructions are shown only when enabled by both the site and the restaurant
            mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS
                    .getStringValue(getActivity()), SiteConfigModel.class);
            // Both the site settings and the current restaurant must be stored, because neither
            // model is null-checked here.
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
            // Editing an existing cart line hides add-and-checkout, and the add button becomes
            // Save.
            addCheckoutButton.setVisibility(View.GONE);
            addToChartText.setText(getResources().getString(R.string.save));
        }

        // Runs last, after every bundle flag and the cart-edit state have been set.
        smartRecommendationInitialization();

        return rootView;
    }
}
