package com.talrino.mobile.olivegarden.ui.fragments;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.model.MainContentDisclaimerModel;
import com.talrino.mobile.olivegarden.ui.model.NutritionDisclaimerModel;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Menu item detail screen. menuDetailsRetrofitCallBack fills in the price, calories, image,
 * disclaimers and options from the MenuDetails response, or leaves the tab on error.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {
    private static final String TAG;
    private ViewGroup transitionsContainerImage;
    private ImageView menuItemDetailsImage, menuItemDetailsDefaultImage;
    private CustomTextView optionNameText, rawMenuDescriptionTextDefault;
    private CustomTextView rawMenuDescriptionText;
    private CustomTextView mCaloriesTextView;
    private LinearLayout optionsContent;
    private LinearLayout mTootipContentInfo;
    private CustomTextView mPriceTextView;
    private CustomTextView mMenuDescriptionTextView;
    private ImageView imageFull;
    private MenuDetails mMenuDetails;
    private boolean isSingleMenu;
    /**
     * Replaced only when a cart or reorder SKU matches a complex option on an item that has a
     * lunch portion.
     */
    private int portionType = 3;
    private double mPrice;
    /**
     * Both hold the base price chosen in onResponse: the matched SKU's price for cart and reorder,
     * otherwise the lowest price.
     */
    private double mItemPrice = 0.0;
    private double mStartPrice = 0.0;
    private int mCalories = 0;
    private int mStartCalories = 0;
    private String menuCatagoryName;
    private String menuCatalogRefId = "";
    private String moreString;
    private boolean isComplex = false;
    private boolean isFromShoppingCart = false;
    private boolean isFromQuickReOrder = false;
    List<ComplexOptionsList> rawComplexOptions;
    private List<OptionsMenuList> options = new ArrayList<>();
    private RelativeLayout rlParent;
    private RestaurantDetail restaurantDetail;
    private int favMenuCount = 0;
    /**
     * True while the full-size image may still open when its load succeeds.
     */
    private boolean isLoadingMenuImage = false;
    private boolean isAlcohol = false;

    private RetrofitCallBack<MenuDetails> menuDetailsRetrofitCallBack = new RetrofitCallBack<MenuDetails>() {
        @Override
        public void onResponse(Call<MenuDetails> call, Response<MenuDetails> response) {

            // The response can arrive after the fragment is detached; everything below uses
            // getResources, getActivity or view fields, so the response is dropped then.
            if (!isAdded()) return;

            if (response.isSuccessful()) {

                mMenuDetails = response.body();
                hidePairingAndRecommendationIfFromRecommendation();
                // rawComplexOptions comes from the object returned by cloneObject, not from
                // mMenuDetails, which is changed further down by setDefaultSelectedSku,
                // setCatalogRefId and the options list.
                MenuDetails menuDetails = CommonUtils.cloneObject(response.body(), MenuDetails.class);
                rawComplexOptions = menuDetails.getComplexOptions();
                if (mMenuDetails == null || mMenuDetails.getError() != null) {
                    navigateBackToMenuCategory();
                } else {
                    // Set before the image request so that only a successful load opens the full
                    // image. Both failure paths clear it.
                    isLoadingMenuImage = true;
                    getUserData();
                    favMenuCount = getFavoriteMenuList().size();
                    setHeaderContent(true, mMenuDetails.getName(), false, true);
                    favoriteIconChecked();
                    setAnalyticsState();

                    // Cart and quick reorder reopen a chosen SKU. An empty menuCatalogRefId leaves
                    // optionId null, so the default SKU is set to null.
                    if (isFromShoppingCart || isFromQuickReOrder) {
                        String optionId = null;
                        if (!CommonUtils.isEmptyTextOrNull(menuCatalogRefId)) {
                            optionId = menuCatalogRefId;
                        }
                        mMenuDetails.setDefaultSelectedSku(optionId);

                        if (mMenuDetails.isHasLunchPortion()) {
                            for (ComplexOptionsList complexOptionsList : mMenuDetails.getComplexOptions()) {
                                // equalsIgnoreCase(null) returns false, so with no ref id nothing
                                // matches and portionType keeps its initial 3. If several options
                                // match, the last one wins.
                                if (complexOptionsList.getOptionId().equalsIgnoreCase(optionId)) {
                                    portionType = complexOptionsList.getPortionSize();
                                }
                            }
                        }
                        if (!CommonUtils.isEmptyTextOrNull(optionId)) {
                            mMenuDetails.setCatalogRefId(optionId);
                        }

                        // isComplex becomes true only if the default SKU's option has a non-empty
                        // options list. Every matching entry appends its options, so repeated ids
                        // add duplicates.
                        for (ComplexOptionsList optionsList : mMenuDetails.getComplexOptions()) {
                            if (optionsList.getOptionId().equalsIgnoreCase(mMenuDetails.getDefaultSelectedSku())) {
                                if (optionsList.getOptions() != null && !optionsList.getOptions().isEmpty()) {
                                    isComplex = true;
                                    options.addAll(optionsList.getOptions());
                                }
                            }
                        }
                    }

                    if (mMenuDetails.getDescription() != null) {
                        try {
                            String html = URLDecoder.decode(mMenuDetails.getDescription(), "UTF-8");
                            mMenuDescriptionTextView.setText(Html.fromHtml(html));

                        } catch (UnsupportedEncodingException e) {
                            Log.e("ERROR", "a unsupported encoding exception was thrown", e);
                            mMenuDescriptionTextView.setText(Html.fromHtml(mMenuDetails.getDescription()));
                        }
                        doResizeTextView(mMenuDescriptionTextView, 3, moreString, true);

                    }

                    if (mMenuDetails.getPrice() != null && !mMenuDetails.getPrice().isEmpty()) {

                        if (isFromShoppingCart || isFromQuickReOrder) {

                            // Price of the SKU matching the catalog ref id, zero if none matches
                            double price = 0.0;
                            for (Price price2 : mMenuDetails.getPrice()) {

                                double finalPrice = price2.getPrice();
                                if (price2.getSkuId().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                                    price = finalPrice;
                                    break;
                                } else {
                                    price = 0.0;
                                }
                            }

                            mStartPrice = price;
                            mItemPrice = price;
                            // A positive mPrice is displayed instead of the SKU price, but
                            // mStartPrice and mItemPrice still hold the SKU price.
                            if (mPrice > 0) {
                                mPriceTextView.setText(String.format("$%.2f", mPrice));
                            } else {
                                mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                            }
                        } else {

                            // Lowest price, where zero means not set yet
                            double startPrice = 0.0;
                            for (Price price : mMenuDetails.getPrice()) {
                                // Comparing bit patterns means only +0.0 counts as unset; -0.0
                                // does not. For example, prices 12.99, 9.49 and 14.00 give 12.99,
                                // then 9.49, and 9.49 is kept.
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


                    // More than one nutrition fact hides the calories view. Exactly one uses the
                    // SKU calories. None leaves the view as it is.
                    if (mMenuDetails.getNutritionFacts().size() > 1) {
                        mCaloriesTextView.setVisibility(View.GONE);
                    } else if (mMenuDetails.getNutritionFacts().size() == 1) {

                        String catalogId = getCaloriesFromSku();
                        if (!CommonUtils.isEmptyTextOrNull(catalogId)) {
                            // parseInt throws NumberFormatException on non-integer text, and
                            // nothing here catches it. The value is added to mCalories rather than
                            // replacing it.
                            mStartCalories = Integer.parseInt(catalogId);
                            mCalories = mCalories + Integer.parseInt(catalogId);
                        }
                        // get(0) requires at least one complex option when there is a single
                        // nutrition fact.
                        calculateTotalCaloriesFromNoOptionsDefaultToggleState(mMenuDetails.getComplexOptions().get(0));
                        getCalories();
                    }

                    if (mMenuDetails.getMobileAppLargeImage() != null && !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        menuItemDetailsImage.setVisibility(View.VISIBLE);
                        transitionsContainerImage.setVisibility(View.GONE);
                        menuItemDetailsDefaultImage.setVisibility(View.GONE);
                        menuItemDetailsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        Picasso.with(getActivity()).load(mMenuDetails.getMobileAppLargeImage()).noPlaceholder().into(menuItemDetailsImage);
                        // The same URL is loaded twice, once into the inline view and once into
                        // the full-size view. Only the second load has a callback.
                        Picasso.with(getActivity()).load(mMenuDetails.getMobileAppLargeImage()).noPlaceholder().into(imageFull, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The full image opens only if the flag is still set when loading
                                // finishes.
                                if (isLoadingMenuImage) {
                                    showFullImageContent();
                                }
                            }

                            @Override
                            public void onError() {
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

                    if (!CommonUtils.isEmptyTextOrNull(mMenuDetails.getLegalDisclaimer())) {

                        NutritionDisclaimerModel nutritionDisclaimerModel = CommonUtils.convertJsonToClass(
                                PreferenceManager.SET_NUTRITION_DISCLAIMER.getStringValue(getActivity()),
                                NutritionDisclaimerModel.class);
                        // Only the first main-content entry of the stored disclaimer is used, and
                        // only when its content is non-empty. Otherwise the default text is left
                        // unchanged.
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

                    setMenuComplexView(mMenuDetails);
                    setNutritionFactsView();

                    if (isSingleMenu && menuCatagoryName != null) {
                        analyticSingleMenuItem(menuCatagoryName);
                    }

                    // The checks run in order: dine-in only, then alcohol, then greyed out. The
                    // first match decides the button. Alcohol greys it out only when the
                    // restaurant is known and disallows to-go alcohol, with an empty message if
                    // none is provided.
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
                // Runs for every successful response, including the one that just navigated back.
                rlParent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                validateAvailableDayTimePeriodInfo();
            } else {
                try {
                    if (response.errorBody() != null) {
                        ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(response.errorBody().string(), ErrorModel.class);
                        dismissProgressDialog();
                        // The screen is popped before the dialog is shown, so the dialog appears
                        // over the previous fragment.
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

            // Runs after both branches, so a failed response still updates the description if
            // mMenuDetails was set earlier.
            if (mMenuDetails != null && optionNameText != null) {
                optionsContent.setContentDescription(getResources().getString(R.string.options_text) + ", " + optionNameText.getText() + ", " + String.format(getString(R.string.talk_options_content), mMenuDetails.getName()));
            }
        }

        @Override
        public void onFailure(Call<MenuDetails> call, Throwable t) {
            dismissProgressDialog();
            // Unlike onResponse, there is no isAdded check here, so the tab manager is
            // null-checked before popping.
            if (getTabFragmentManager() != null) {
                getTabFragmentManager().popFragmentInCurrentTab();
            }
            CommonUtils.showServiceOffDialog(getContext());
        }

    };

    /**
     * Hides the tooltip content. It ends in GONE, so it takes no layout space.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);
        }
    };
}
