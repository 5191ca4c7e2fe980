package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DaySelectionModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.MenuService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.zoomy.FlingListener;
import com.talrino.mobile.olivegarden.utils.zoomy.TapListener;
import com.talrino.mobile.olivegarden.utils.zoomy.ZoomListener;
import com.talrino.mobile.olivegarden.utils.zoomy.Zoomy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one menu item's details. A pinch-zoom on either image container locks page scrolling and
 * the label field until the zoom ends, and the item's calorie line is built from its nutrition
 * facts and selected options.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        OnPairingAndRecommendationListener {

    private static final String TAG = MenuItemDetailsFragment.class.getSimpleName();

    private LinearLayout mLayoutItemInstructionContent;
    private LinearLayout addToChartButton;
    private LinearLayout addCheckoutButton;
    private LinearLayout nutritionInfoSelectedContent;
    private ImageView minusIcon;
    private ImageView plusIcon;
    private CustomTextView mCaloriesTextView;
    private LinearLayout containerImageComplex;
    private CustomTextView mCaloriesSizeContent;
    private CustomTextView mCaloriesOptionsContent;
    private LinearLayout sizeSelectedContent;
    private LinearLayout soupOrSaladSelectedContent;
    private CustomTextView moreText;
    private CustomTextView caloriesMoreText;
    private EditText editTextLabelItem;
    private MenuDetails mMenuDetails;
    private ViewGroup transitionsContainerImage;
    private String moreString;
    private RestaurantDetail restaurantDetail;
    private String mRestaurantId;
    private ImageView mPreferredIcon;
    private MenuService mMenuService;
    private boolean isZoomMode;
    private View rootView;
    private String pageName;
    private String menuCatagoryName;
    private boolean isFromRecommendation;
    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    private boolean moreOptionSelected = false;
    private boolean isAlcohol = false;
    private boolean isFoodItem = false;
    private final List<PairingRecommendationModel> greatPairingToYourMeals
            = new ArrayList<>();

    /**
     * Views must be bound before this runs. mPreferredIcon is the only one allowed to be null.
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

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoadingProgressDialog(getContext());
        setListener();
        enableZoomy();
    }

    private void enableZoomy() {
        registerZoomy(transitionsContainerImage);
        registerZoomy(containerImageComplex);
    }

    private void disableZoomy() {
        Zoomy.unregister(transitionsContainerImage);
        Zoomy.unregister(containerImageComplex);
    }

    /**
     * Taps and flings on the zoom target go to this fragment's own handlers. The zoom listener
     * keeps isZoomMode, page scrolling and the label field in step with the zoom gesture.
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
                        // Zoom callbacks can arrive after the fragment is detached, so the host is
                        // checked first. The cast assumes the host is MainActivity.
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).setZoomyActive(true);
                            isZoomMode = true;
                            MenuItemDetailsFragment.this.setScrollEnable(false);
                            // The label field is disabled for the whole zoom so it cannot take
                            // focus or input under the zoomed image.
                            editTextLabelItem.setEnabled(false);
                        }
                    }

                    @Override
                    public void onViewEndedZooming(final View view) {
                        if (getActivity() != null && isAdded()) {
                            ((MainActivity) getActivity()).setZoomyActive(false);
                            // isZoomMode is cleared here; the nutrition link ignores clicks while
                            // it is set.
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
        // Each call installs a new listener in place of the previous one, so the most recent call
        // decides whether touches are consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return !isEnable;
            }
        });
    }

    private void getMenuItemDetails(final String storeId) {
        try {
            // The id is recorded before the request, so it is set even when the call throws.
            mRestaurantId = storeId;
            showLoadingProgressDialog(getContext());
            mMenuService.getMenuUnavailable(getContext(), storeId,
                    "https://www.restaurant.example/web-api/restaurant/86edSkus?restaurantId=", menuUnAvailable);
        } catch (final BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Greys out the order buttons when the pickup day has no matching availability entry, or the
     * pickup time falls outside that day's window. Only the first period-info entry is examined.
     * Nothing happens when the period or day lists are null or empty.
     */
    private void validateAvailableDayTimePeriodInfo() {
        if (mMenuDetails.getAvailableDayTimePeriodInfo() != null && !mMenuDetails.getAvailableDayTimePeriodInfo().isEmpty()) {
            if (mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection() != null
                    && !mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection().isEmpty()) {
                List<DaySelectionModel> daySelectionModels = mMenuDetails.getAvailableDayTimePeriodInfo().get(0).getDaysSelection();

                String selectDateValue = PreferenceManager.DATE_PICK.getStringValue(getActivity());
                Date pickupdateOrder = DateUtils.convertOrderToGoPickupDate(selectDateValue
                        , PreferenceManager.TIME_PICK.getStringValue(getActivity()), restaurantDetail);
                Calendar cal = Calendar.getInstance();
                // With no pickup date the calendar stays at the current time, so the day lookup
                // uses today. The window check further down is then skipped.
                if (pickupdateOrder != null) {
                    cal.setTime(pickupdateOrder);
                }

                int dayOfWeekOrderToGo = cal.get(Calendar.DAY_OF_WEEK);
                DaySelectionModel daySelectionModelForOrderDate = null;
                for (int i = 0; i < daySelectionModels.size(); i++) {
                    // getDayName must use Calendar.DAY_OF_WEEK numbering (SUNDAY = 1 to SATURDAY =
                    // 7) for a match. The first matching entry wins.
                    if (dayOfWeekOrderToGo == daySelectionModels.get(i).getDayName()) {
                        daySelectionModelForOrderDate = daySelectionModels.get(i);
                        break;
                    }

                }

                if (daySelectionModelForOrderDate != null) {
                    // The window is built from the selected date string combined with that day's
                    // start and end times.
                    Date startTime = DateUtils.convertSelectedDateAndTime(selectDateValue,
                            daySelectionModelForOrderDate.getStartTime(),
                            restaurantDetail);

                    Date endTime = DateUtils.convertSelectedDateAndTime(selectDateValue,
                            daySelectionModelForOrderDate.getEndTime(),
                            restaurantDetail);

                    // If any of the three dates failed to convert, the item is left available.
                    if (pickupdateOrder != null && startTime != null && endTime != null) {
                        // Both bounds are inclusive. A pickup exactly at the start or end time
                        // still counts as available.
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
     * True if any complex option is flagged as alcohol. Null or empty options give false.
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
     * True if any complex option is flagged as a food item. Null or empty options give false.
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
     * Returns the calories of the first fact whose SKU matches catalogRefId, ignoring case, or
     * null when none matches.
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
     * The calculate* methods only add to this total, so it holds the sum of every pass since it
     * was last set. Calorie strings must be plain integers, or parseInt throws
     * NumberFormatException.
     */
    private int mCalories = 0;

    /**
     * Adds calories from multi-select groups only, counting every option of type "no". Example:
     * two "no" options at "120" and "80" add 200.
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
     * For each selected group, finds the complex option whose id equals catalogRefId. It then
     * finds the group with the same id there and sums only single-select groups that have
     * selections. Multi-select groups are counted by the default-state method instead.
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
     * Adds the catalog calories of each option whose id matches a selected one, then descends into
     * that option's nested groups. This method and the next recurse into each other, one level per
     * nesting depth.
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
     * Nested multi-select groups add every "no" option whether or not it was selected. Nested
     * single-select groups recurse only into the groups present in the selection.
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
     * Uses the first nutrition fact whose SKU matches catalogRefId and stops there. Nothing
     * changes beyond showing the view when the facts list is null.
     */
    private void getCalories() {
        mCaloriesTextView.setVisibility(View.VISIBLE);
        if (mMenuDetails.getNutritionFacts() != null) {
            for (NutritionFact nutritionFact : mMenuDetails.getNutritionFacts()) {
                if (nutritionFact.getSku().equalsIgnoreCase(mMenuDetails.getCatalogRefId())) {
                    String calories = nutritionFact.getCalories();
                    if (nutritionFact.getNutritionDynamic()) {
                        // Dynamic nutrition with no calorie value shows the FDA message only once
                        // an option is chosen or the item has exactly one price. Otherwise the
                        // line is hidden.
                        if (CommonUtils.isEmptyTextOrNull(calories)) {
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
                            // With more than one complex option, the running total mCalories is
                            // shown only after an option is chosen. With one option it is always
                            // shown.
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

                        // The options and size labels show the SKU's own calories, not the running
                        // total, and only once an option is chosen.
                        if (moreOptionSelected && !CommonUtils.isEmptyTextOrNull(calories)) {
                            mCaloriesOptionsContent.setVisibility(View.VISIBLE);
                            String caloricCount = String.format("%s%s", calories, getResources().getString(R.string.cal_text));
                            mCaloriesOptionsContent.setText(caloricCount);
                            mCaloriesSizeContent.setText(caloricCount);
                        } else {
                            mCaloriesOptionsContent.setVisibility(View.GONE);
                        }
                    } else {
                        if (nutritionFact.getNutriCollections() != null && !nutritionFact.getNutriCollections().isEmpty()
                                && !CommonUtils.isEmptyTextOrNull(nutritionFact.getNutritionalFDAMessage())) {
                            mCaloriesTextView.setText(nutritionFact.getNutritionalFDAMessage());
                            doResizeTextView(mCaloriesTextView, 2, moreString, true);
                        } else if (nutritionFact.getNutritions() != null && !nutritionFact.getNutritions().isEmpty()) {
                            Integer totalCalories = null;
                            // With several nutrition entries, every nutrient whose metric is "cal"
                            // is summed, each value truncated to int. Example: 250.0 and 120.7
                            // give 370. A single entry uses the calories string instead.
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
                            // A null total means no calorie figure was found, so the nutrition
                            // link is offered in place of a number.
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
     * Restyles the calorie line as a link to the nutrition screen. Clicks are ignored while an
     * image is being zoomed.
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
                // The nutrition screen is opened with an empty bundle.
                Bundle bundle = new Bundle();
                getTabFragmentManager().
                        addFragmentInCurrentTab((NutritionInfoFragment) Fragment.instantiate(getActivity(),
                                NutritionInfoFragment.class.getName(),
                                bundle));
            }
        });
    }

	/**
	 * The page name is "order to go|menu", then the category and the item name, each appended only
	 * when non-empty. Example: category "Soups" and item "Minestrone" give "order to
	 * go|menu|Soups|Minestrone".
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

            HashMap<String, String> eventsMap = new HashMap<>();
            eventsMap.put("talrino.og.orderToGo.item", menuName);

            // The product value is the item id preceded by a semicolon, for example ";123".
            eventsMap.put("talrino.og.products", ";" + mMenuDetails.getId());

            eventsMap.put("talrino.og.productview", "1");
            eventsMap.put("talrino.og.orderTOGO.ProductView", "1");

            eventsMap.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
            // Extra recommendation flags are sent only when the item was opened from a
            // recommendation or pairings are present.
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
}
