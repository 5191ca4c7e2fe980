package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuOption;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.NutritionFactAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MenuItemDetailsFragment extends OGBaseTabFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    //region Properties
    private LinearLayout dineInButtonContent, cartButtonContent;
    private LinearLayout addCheckoutButton, addToChartButton;
    private List<MenuOption> menuOptionList;
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    private RestaurantDetail restaurantDetail;
    private LinearLayout mNutritionalFactsContent;
    private RecyclerView mNutritionFactsListView;
    /**
     * Holds 3 until a portion is picked; 1 means lunch portion and 2 means dinner portion, as read
     * by setPortionSizeView.
     */
    private int portionType = 3;
    private LinearLayout optionsContent, sizeSelectedContent, lunchTimeLayout;
    private CustomTextView optionNameText, sizePortionText, mLunchTimeAvailability;
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    private MenuDetails mMenuDetails;
    private boolean moreOptionSelected = false;
    private boolean animating = false;
    private LinearLayout nutritionInfoSelectedContent;
    private ImageView nutritionInfoArrow;
    private TextView mMoreNutritional;
    private CustomTextView mPriceTextView;
    private FrameLayout transitionsContainerImageComplex;
    private boolean nutritionalFactsExpanded = false;
    private double mItemPrice = 0.0;
    private double mStartPrice = 0.0;
    private int mCalories = 0;
    private int mStartCalories = 0;
    private LinearLayout mLayoutItemInstructionContent;
    private boolean isComplex = false;
    private boolean isFromShoppingCart = false;
    private double mPrice;
    private LinearLayout cartComplimentariesLayout;
    private boolean isFromQuickReOrder = false;
    private List<String> comboImagesSKU = new ArrayList<>();
    private boolean isZoomMode;
    private List<OptionsMenuList> options = new ArrayList<OptionsMenuList>();
    private FrameLayout containerImageComplexLayer;
    private boolean isAlcohol = false;
    private boolean isFoodItem = false;
    private CustomTextView mTypePriceTexView;
    private CustomTextView dineInButtonText;
    //endregion Properties

    //region Setup
    //region MoreComplex
    private void setMenuComplexView(MenuDetails mMenuDetails){
        // Complex options are only built when there are options and a price list. Several prices
        // mean a choice between portions or options; a single price is matched to its option by
        // SKU.
        if (mMenuDetails.getComplexOptions() != null && !mMenuDetails.getComplexOptions().isEmpty() && mMenuDetails.getPrice() != null) {
            if (mMenuDetails.getPrice().size() > 1) {
                    if (mMenuDetails.isHasLunchPortion()) {
                        sizeSelectedContent.setOnClickListener(this);
                        // Runs first so calories are reset to the SKU base. The default complex
                        // option then adds restored cart calories on top.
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
                for (ComplexOptionsList option : mMenuDetails.getComplexOptions()) {
                    if (!mMenuDetails.getPrice().isEmpty() && mMenuDetails.getPrice().get(0)
                            .getSkuId().equalsIgnoreCase(option.getOptionId())) {
                        if (option.getOptions() != null && !option.getOptions().isEmpty()) {
                            isComplex = true;
                            // Cart and re-order items leave options unfilled here; their choices
                            // are restored from menuOptionList below.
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
                            if (optionsMenuList.isDynamicImage()) {
                                FrameLayout frameLayout = new FrameLayout(getActivity());
                                frameLayout.setTag(optionsMenuList.getOptionId());
                                LinearLayout.LayoutParams params =
                                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
                                transitionsContainerImageComplex.addView(frameLayout, params);
                                //layer
                                FrameLayout frameLayout1 = new FrameLayout(getActivity());
                                // The layer container is found by option id plus "100", so id "42"
                                // becomes tag "42100".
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

            // Restored choices add their calories to the base already set.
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
         * Overwrites both calorie fields with the selected SKU's value, or 0 when it has none,
         * which discards anything added earlier. Callers must reset before adding option calories.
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
        // Falls back to the device clock when no pickup date and time are stored.
        Calendar instance = Calendar.getInstance();
        if (date != null) {
            instance = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
            instance.setTimeInMillis(date.getTime());
        }
        // "L" selects the lunch period; its close time feeds the availability text.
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
        // Must follow setting the catalog ref, since the calorie lookup reads the selected SKU.
        resetCaloriesFromSelectedSku();
        if(mMenuDetails.getPrice() != null) {
                for (int i = 0; i < mMenuDetails.getPrice().size(); i++) {
                    if (mMenuDetails.getCatalogRefId().equalsIgnoreCase(mMenuDetails.getPrice().get(i).getSkuId())) {
                        mItemPrice = mMenuDetails.getPrice().get(i).getPrice();
                        mStartPrice = mMenuDetails.getPrice().get(i).getPrice();
                        if (isFromShoppingCart || isFromQuickReOrder) {
                            // Items from the cart or a re-order show their stored price when
                            // positive; otherwise the SKU price is shown.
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
        // Outside lunch hours the size selector stops responding, so the portion cannot be
        // switched.
        if (!CommonUtils.isLunchTime(restaurantDetail, instance)) {
            sizeSelectedContent.setOnClickListener(null);
        }
    }

    /**
     * Uses the first complex option whose portion size equals portionType and stops. A price of 0
     * keeps the price already shown. options is replaced, not appended to.
     */
    private void setDefaultComplexForSizePortion(MenuDetails mMenuDetails) {
        if (mMenuDetails.getComplexOptions() != null && !mMenuDetails.getComplexOptions().isEmpty()) {
            for (ComplexOptionsList complexOptions : mMenuDetails.getComplexOptions()) {
                if (complexOptions.getPortionSize() == portionType) {
                    availableOptions.addAll(complexOptions.getOptions());
                    moreOptionSelected = true;
                    optionNameText.setText(complexOptions.getDisplayName());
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
     * Matches the default SKU case-insensitively and stops at the first hit.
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
        // Rebuilds the default selection from scratch. Calories go back to the SKU base first, so
        // each default found adds to that base rather than to an earlier total.
        selectedComplexOption.clear();
        resetCaloriesFromSelectedSku();
        for (OptionsMenuList optionsMenuList : complexOption) {
            OptionsMenuList optionsMenuListCopy;

            // The JSON round trip yields a separate object, so setOptions and pruning below leave
            // the menu's own lists untouched.
            String json = CommonUtils.convertClassToJson(optionsMenuList);
            optionsMenuListCopy = CommonUtils.convertJsonToClass(getContext(), json, OptionsMenuList.class);

            List<MoreOptionsMenu> options = new ArrayList<>();

            // Takes only the first entry matching the default config option. A list with no
            // default adds nothing to the selection.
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
     * Prunes a copied option tree in place and adds calories for what stays. Nested lists without
     * a default are emptied. In a single-select list only the first entry survives; for [A, B, C]
     * that is A, and A's calories are added. An entry with its own nested options is recursed into
     * instead of pruned, but it still advances the position count.
     */
    private void setDefaultConfigMoreOption(MoreOptionsMenu moreOptionsMenuCopy) {
        for (OptionsMenuList optionsMenuList : moreOptionsMenuCopy.getMoreOptions()) {
            if (!TextUtils.isEmpty(optionsMenuList.getDefaultSelectedConfigOption())) {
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

    private void setConfigOptionCalories(OptionsMenuList optionsMenuList, MoreOptionsMenu moreOption,
                                         int size, Iterator<MoreOptionsMenu> iterator) {
        // Multi-select lists drop every "no"-type entry, after adding its calories if present.
        // Other entries stay and add nothing. Calories must parse as an int, or parseInt throws.
        if (optionsMenuList.isMultiSelect()) {
            if ("no".equalsIgnoreCase(moreOption.getOptionType())) {
                if(!CommonUtils.isEmptyTextOrNull(moreOption.getCalories())) {
                    mCalories += Integer.parseInt(moreOption.getCalories());
                }
                iterator.remove();
            }
        } else {
            // The position counts every entry walked, so only the entry at position 0 can add
            // calories; later ones are removed through the iterator to avoid a
            // ConcurrentModificationException.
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
     * Shows the message in place of the cart buttons and detaches their listeners, so taps on them
     * do nothing.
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

    private void showButton() {
        dineInButtonContent.setVisibility(View.GONE);
        cartButtonContent.setVisibility(View.VISIBLE);
        cartComplimentariesLayout.setVisibility(View.VISIBLE);
        addToChartButton.setOnClickListener(this);
        addCheckoutButton.setOnClickListener(this);
    }

    private void setNutritionFactsView() {
        mMoreNutritional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation and expand or collapse are ignored while zoomed.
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

                // The animating flag keeps a second tap from starting an overlapping animation;
                // only onAnimationEnd clears it.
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

        // Merges nutrients from all fact groups, keyed by lowercase name: the first occurrence
        // wins and order is kept. Null or empty names all share one entry.
        if (mMenuDetails.getNutritionFacts() != null && !mMenuDetails.getNutritionFacts().isEmpty()) {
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
            // The adapter is attached only once, while the list has no children.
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
     * Appends the value in brackets when present, e.g. "Fat" and "10g" give "Fat (10g)".
     */
    protected String getCompleteNutrientName(String name, String value) {
        if (!CommonUtils.isEmptyTextOrNull(value)) {
            return name + " (" + value + ")";
        } else {
            return name;
        }
    }

    private void expandedNutritionFact() {
        animating = true;
        nutritionalFactsExpanded = true;
        // getResources needs the fragment attached, so the animation and icon change run only
        // then.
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
}
