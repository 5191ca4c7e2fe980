package com.talrino.mobile.olivegarden.ui.fragments;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ProfileForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoForFavMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.network.services.ProfileService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.ui.adapters.MenuItemDetailListSelectionAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MenuItemDetailsFragment extends OGBaseTabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {

    private static final String TAG = MenuItemDetailsFragment.class.getSimpleName();
    private RestaurantDetail restaurantDetail;
    private ImageView menuItemDetailsImage;
    private CustomTextView optionNameText;
    private CustomTextView mPriceTextView;
    private CustomTextView addToChartText;
    private LinearLayout addToChartButton;
    private Calendar calendarCatering;
    private ImageView imageFull;
    private boolean isZoomMode;
    private MenuItemDetailListSelectionAdapter mAdapter;
    private Handler mHandler;
    private double mPrice;
    private ImageView mTooltipInfoImage;
    private LinearLayout mTootipContentInfo;
    private String menuCatagoryName;
    private CustomTextView tooltipInfoText;
    private CustomTextView valueOfOrders;

    private double mItemPrice = 0.0;
    private int orderQtyTotal = 1;
    private int portionType = 3;
    private int mCalories = 0;
    private int mStartCalories = 0;
    private boolean isFromShoppingCart = false;
    private List<String> comboImagesSKU = new ArrayList<>();
    private boolean isAlcohol = false;
    private boolean isFoodItem = false;

    private List<OptionsMenuList> selectedComplexOption = new ArrayList<>();
    private List<OptionsMenuList> options = new ArrayList<>();
    private String favMenuID;
    private UserProfileModel userProfileModel;
    private boolean isFavorite = false;
    private String menuId;
    private String giftId;
    private MenuDetails mMenuDetails;
    private double mStartPrice = 0.0;
    private List<OptionsMenuList> availableOptions = new ArrayList<>();
    private String menuFavId;
    private CreateOrders tempOrders;
    private boolean moreOptionSelected = false;
    private long prepAndCookTime;
    private boolean isComplex = false;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1603 re-shows the added-to-cart content. 220 returns the chosen SKU as MenuDetails. 230
        // returns one option group from MenuDetailsOptionSelectionFragment, the target set in
        // onItemClick.
        if (requestCode == 1603) {
            showAddedChartContent();
        } else if (requestCode == 220) {

            final MenuDetails menuDetails =
                    (MenuDetails) data.getSerializableExtra("keys.KEY_MENU_RETURN_DATA");
            List<ComplexOptionsList> complexOptionsList = menuDetails.getComplexOptions();
            // Every pass overwrites price, name, catalog ref id and prep time, so with several
            // entries the last one wins. options is replaced only when the entry has options, but
            // the selection is cleared on every pass.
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
                // A zero price leaves the previous item and start prices unchanged.
                if (complexOptionList.getPrice() != 0) {
                    mPrice = 0.0;
                    mItemPrice = complexOptionList.getPrice();
                    mStartPrice = complexOptionList.getPrice();
                    mPriceTextView.setText(String.format("$%.2f", mItemPrice));
                }
                mMenuDetails.setCatalogRefId(complexOptionList.getOptionId());

                if (menuDetails.isHasLunchPortion()) {
                    portionType = complexOptionList.getPortionSize();
                    setPortionSizeView(complexOptionList);
                } else {
                    resetCaloriesFromSelectedSku();
                }

                // Only option groups with a non-empty sub-option list are offered in the list.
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
            // Calories, the option list and availability are refreshed once, after all entries are
            // applied.
            getCalories();
            setListViewMenuComplexContent(availableOptions);
            isAlcohol = isAlcohol(menuDetails);
            isFoodItem = isFoodItem(menuDetails);
            validateAvailableDayTimePeriodInfo();
        } else if (requestCode == 230) {
            handleComplexOptions((OptionsMenuList) data.getSerializableExtra("keys.KEY_MENU_OPTION_RETURN_DATA"));
        }
    }

    /**
     * Calories are the start value plus each per-item value from the adapter, e.g. 500 + [120, 80]
     * = 700. A missing or empty adapter list leaves the start value.
     */
    private void addCaloriesFromOptions() {
        mCalories = mStartCalories;
        if (mAdapter != null && mAdapter.getCaloriePerItems() != null && !mAdapter.getCaloriePerItems().isEmpty()) {
            for (int calories : mAdapter.getCaloriePerItems()) {
                mCalories += calories;
            }
        }
    }


    private void handleComplexOptions(OptionsMenuList complexOption) {
        if (complexOption != null) {
            boolean isReplace = false;
            // An option id already selected (matched case-insensitively) is replaced in place, so
            // each option appears at most once in selectedComplexOption.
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

            // Rebuild the selection in the order of options, so it follows menu order no matter
            // which option was picked first. Selected entries whose id is not in options are
            // dropped here.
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

            // Start again from the price set when the SKU was chosen, then recompute from the
            // current selections.
            mItemPrice = mStartPrice;
            getComplexOptionList(selectedComplexOption);
            setComplexImage(selectedComplexOption);

            // The shown price is the unit price times the quantity, e.g. 12.50 × 2 shows "$25.00".
            mPriceTextView.setText(String.format("$%.2f", (mItemPrice * orderQtyTotal)));
        }
    }

    private FrameLayout transitionsContainerImageComplex;
    private FrameLayout containerImageComplexLayer;
    private void setComplexImage(List<OptionsMenuList> mSelectedComplexOption) {
        if (mMenuDetails.isEnableAppImageAnimation()) {
            String comboUrl = getMediaURL() + mMenuDetails.getId();
            List<String> comboImageIds = new ArrayList<>();
            if (mSelectedComplexOption != null && !mSelectedComplexOption.isEmpty()) {
                for (OptionsMenuList opList : mSelectedComplexOption) {
                    if (opList.isDynamicImage() && !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage())) {
                        FrameLayout currentLayer = transitionsContainerImageComplex.findViewWithTag(opList.getOptionId());
                        // The second layer is found by the option id with "100" appended. Both
                        // layers are cleared and get the same sub-option images.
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
                        // Combo URL is the media URL plus the menu id, then for each combo option
                        // a "-" and its PLU codes joined by "-". For menu id M1 with PLUs 11 and
                        // 22 this gives "<media>M1-11-22", and a second combo option with PLU 33
                        // adds "-33". loadImageWithPicasso appends ".png".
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
            // The combo image is loaded only when the count of combo options selected equals the
            // count in comboImagesSKU, and a large image exists to fall back on.
            if (comboImagesSKU.size() != 0 && !CommonUtils.isEmptyTextOrNull(mMenuDetails.getMobileAppLargeImage()) && comboImageIds.size() == comboImagesSKU.size()) {
                loadImageWithPicasso(comboUrl, imageFull, mMenuDetails.getMobileAppLargeImage());
                loadImageWithPicasso(comboUrl, menuItemDetailsImage, mMenuDetails.getMobileAppLargeImage());
            }
        }
    }

    //set selected value from available option for selected sub menu items
    private List<OptionsMenuList> setComplexValue(List<OptionsMenuList> mSelectedOption, List<OptionsMenuList> moreOption) {
        // For each available option with a matching selected entry (case-insensitive), copies the
        // image flags and heading and swaps in the available sub-options. Returns the same list,
        // changed in place.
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
        // Keeps the selected order and takes the first case-insensitive match from the available
        // list. Selected sub-options with no match are dropped.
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

    private void loadImageWithPicasso(String finalUrl, final ImageView imageView, final String placeholder) {
        // The ".png" URL is tried first. On error the placeholder URL is loaded into the same view
        // instead.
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
        // New items cannot go below 1. Cart edits can reach 0, which turns the button into Remove
        // with the error background.
        int minInteger = !isFromShoppingCart ? 1 : 0;
        if (isIncrease) {
            orderQtyTotal++;
        } else {
            if (orderQtyTotal > minInteger) {
                orderQtyTotal--;
            }
        }
        // This local shadows the field mPrice, so the field is not changed here.
        double mPrice = mItemPrice * orderQtyTotal;
        // At quantity 0 the price text is not updated and keeps the last non-zero total.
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
        Picasso.with(getActivity())
                .load(url)
                .noPlaceholder()
                .resize(0, dpToPx(20))
                .into(mTooltipInfoImage);
        mTootipContentInfo.setVisibility(View.VISIBLE);
        // The tooltip is hidden by mRunnable after 3 seconds.
        mHandler.postDelayed(mRunnable, 3000L);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mTootipContentInfo.setVisibility(View.INVISIBLE);
            mTootipContentInfo.setVisibility(View.GONE);
        }
    };

    private void favoriteIconChecked() {
        if (CommonUtils.isEmptyTextOrNull(menuFavId)) menuFavId =
                PreferenceManager.FAVORITE_MENU_ID.getStringValue(getActivity());

        // Favorite when no stored id exists or when the stored id equals favMenuID.
        isFavorite = menuFavId == null || menuFavId.equals(favMenuID);
        setFavoriteIcon(true, isFavorite, true);
    }


    public void setFavoriteMenu() {

        // Toggle first. The new value picks add or delete both here and in
        // callServiceFavoriteMenu.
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
            // Delete uses the gift list id and entry id loaded by getUserData, and clears the
            // stored favorite id before the request is sent.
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
        // A BaseException from either call is logged and not rethrown.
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
        userProfileModel = getUserProfileData();
        UserInfoFavoriteMenu favoriteMenu = getFavoriteId(mMenuDetails);
        // With no favorite entry, giftId, menuId and favMenuID keep their previous values.
        if (favoriteMenu != null) {
            giftId = favoriteMenu.getGiftListId();
            menuId = favoriteMenu.getId();
            favMenuID = favoriteMenu.getMenuId();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Taps are ignored while the image is zoomed.
        if (isZoomMode) {
            return;
        }
        Bundle b = new Bundle();
        b.putSerializable("key.KEY_MENU_OPTION_DATA", availableOptions.get(position));
        // This local shadows the field of the same name and only tracks whether the tapped group
        // has a selection.
        boolean moreOptionSelected = false;
        if (!selectedComplexOption.isEmpty()) {
            for (int i = 0; i < selectedComplexOption.size(); i++) {
                String complexOls = CommonUtils.convertClassToJson(selectedComplexOption.get(i));
                // The matching selection is sent as the object rebuilt from its JSON form, not the
                // stored instance.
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
        // Without a match an empty OptionsMenuList is sent, so the selected-option key is always
        // present.
        if (!moreOptionSelected) {
            b.putSerializable("key.KEY_MENU_SELECTED_OPTION_DATA", new OptionsMenuList());
        }
        b.putSerializable("keys.KEY_MENU_OPTION", mMenuDetails);
        b.putString("key.KEY_MENU_CATAGORY_NAME", menuCatagoryName);
        b.putString("key.KEY_MENU_NAME", mMenuDetails.getName());
        MenuDetailsOptionSelectionFragment showAddToCartDialogFragment =
                new MenuDetailsOptionSelectionFragment();
        showAddToCartDialogFragment.setArguments(b);
        // Request code 230 sends the result to handleComplexOptions.
        showAddToCartDialogFragment.setTargetFragment(this, 230);
        getTabFragmentManager().addFragmentInCurrentTab(showAddToCartDialogFragment);
    }

    private void validateCateringItemStatus(final RestaurantDetail data) {
        tempOrders = CacheUtils.getOrderCache(getActivity());
        calendarCatering = Calendar.getInstance();
        String dateForService = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String timeForService = PreferenceManager.TIME_PICK.getStringValue(getActivity());
        Date dateCatering = DateUtils.convertOrderToGoPickupDate(dateForService,
                timeForService, data);
        // If the stored date and time do not convert, calendarCatering stays at the current time
        // from Calendar.getInstance().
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


        // The first catering item in an order with no catering items goes to the capacity check
        // instead of creating the order. Otherwise the chosen time is kept when orderable, or
        // moved to the extended time.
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
        long mPrepAndCookTime = 0;
        if (mMenuDetails != null) {
            String modifiedCatalogRefId = mMenuDetails.getCatalogRefId();
            mPrepAndCookTime = mMenuDetails.getPrepAndCookTime(modifiedCatalogRefId);
        }
        // Prep time is the larger of the menu's time for the current catalog ref id and the time
        // from the last SKU selection.
        if (prepAndCookTime > mPrepAndCookTime) {
            mPrepAndCookTime = prepAndCookTime;
        }
        return mPrepAndCookTime;
    }

    private void updatePickUpTime(final boolean isCateringMenu, final Calendar calendar) {
        if (isCateringMenu) {
            PreferenceManager.ORDER_TYPE.setIntegerValue(getActivity(), 3);
        }
        CommonUtils.updatePickupTime(getActivity(), calendar, getItemPreparationTime());
        List<String> closeDateList = RestaurantHourUtil.getInstance(
                getActivity()).getMergedClosedDays(getActivity());
        // The passed calendar is changed in place. A pickup date on a merged closed day moves
        // forward one day before the date and time are stored.
        if (closeDateList.contains(CommonUtils.convertPickupDate(calendar,
                restaurantDetail))) {
            calendar.add(Calendar.DATE, 1);
        }
        PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils
                .convertPickupDate(calendar, restaurantDetail));
        PreferenceManager.TIME_PICK.setStringValue(getActivity(), CommonUtils
                .convertPickupTime(calendar, restaurantDetail));
    }

}
