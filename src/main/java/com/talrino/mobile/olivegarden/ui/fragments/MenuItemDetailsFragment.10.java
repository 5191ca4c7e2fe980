package com.talrino.mobile.olivegarden.ui.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.adapters.PairingRecommendationAdapter;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.interfaces.OnPairingAndRecommendationListener;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.PairingRecommendationModel;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.RecommendationsSiteConfig;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.ScreenUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.JsonSyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Details screen for one menu item. It checks the pickup slot against capacity data before
 * creating an order, and it shows a grid of pairing recommendations that can open further details
 * screens in the same tab.
 */
public class MenuItemDetailsFragment extends OGBaseTabFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, OnPairingAndRecommendationListener {
    private static final String TAG;

    private View rootView;
    private Calendar calendarCatering;
    private String updatedPickupDate;
    private String updatedPickupTime;
    private String menuCatagoryName;
    private String phoneNumberOrderServices;
    private long prepAndCookTime;
    private boolean hideParingAndRecommendation;
    private EditText mTxtSpecialInstruction;
    private MenuDetails mMenuDetails;
    private boolean isFavorite = false;
    private RecyclerView pairingRecommendationRecyclerView;
    private LinearLayout pairRecommendationLayout;

    private TextView txtVwPairingTitle;

    private List<AvailableSlotsItem> capmanUnavailableSlots;
    /**
     * This one list instance is kept and refilled, and each adapter is built over it, so clearing
     * it also changes what a live adapter holds.
     */
    private final List<PairingRecommendationModel> greatPairingToYourMeals = new ArrayList<>();
    private RestaurantDetail restaurantDetail;

    private void showErrorCreate(String errorMessage) {
        boolean isItemNotAvailable = false;
        try {
            ErrorModel model = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                    .convertJsonToClass(errorMessage, ErrorModel.class);
            if (model != null && model.getError() != null) {
                // Unavailable items are handled for every parsed error, before the code decides
                // which dialog to show.
                handleUnavailableItems(TAG, errorMessage);
                if (model.getError().getCode().equalsIgnoreCase("cart_qtyThreshold")
                        || model.getError().getCode().equalsIgnoreCase("cart_AmtThreshold")) {
                    String msg = model.getError().getMessage();
                    int indexPhoneNumber = msg.indexOf("(");
                    // This expects the message to hold a phone number in the form (123) 456-7890,
                    // exactly 14 characters starting at the first '('.
                    phoneNumberOrderServices = msg.substring(indexPhoneNumber, indexPhoneNumber + 14);
                    showPopUpMaximumQuantity();
                } else {
                    // These three codes show a generic apology with no server text. Any other code
                    // passes the raw message to the service-off dialog.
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
                // If the body parses but has no error object, the dialog gets no message.
                CommonUtils.showServiceOffDialog(getActivity());
            }
        } catch (JsonSyntaxException e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private void analyticSingleMenuItem(String value) {
        // With value "entrees" and item name "x", the screen name is "order to go|menu|entrees|x".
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

    /**
     * The capacity lookup runs only when capacity management is enabled and a pickup date is
     * stored. Otherwise the resume flow continues with no slot data.
     */
    private void checkCapacityManagement() {
        String pickUpDate = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        boolean isCapmanEnable = CommonUtils.isCapmanEnable(getActivity(), restaurantDetail);
        if (isCapmanEnable && !CommonUtils.isEmptyTextOrNull(pickUpDate)) {
            checkUnavailableTimeSlot(pickUpDate);
        } else {
            continueTabResume();
        }
    }

    /**
     * Each call is asynchronous and may call itself again through populateAvailableTime, one day
     * later each time. If the request fails, the flow still resumes, using whatever
     * capmanUnavailableSlots already holds.
     */
    private void checkUnavailableTimeSlot(final String pickUpDate) {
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
        // An unsuccessful or empty response leaves capmanUnavailableSlots unchanged and goes
        // straight to the resume flow.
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
        List<String> pickupTimeList = PickupTimeUtil.getPickupTimeList(getActivity());
        pickupTimeList = PickupTimeUtil.getPickupTimeAvailable(pickupTimeList,
                pickUpDate, restaurantDetail, null);
        pickupTimeList = PickupTimeUtil.removePickupTimeUnAvailable(pickupTimeList, capmanUnavailableSlots);
        List<String> listOfMergeClosedDays = RestaurantHourUtil.getInstance(getActivity())
                .getMergedClosedDays(getActivity());
        // If no pickup time is left for this date, or the date is a merged closed day, move to the
        // next day and query again.
        if (pickupTimeList == null || pickupTimeList.isEmpty() || listOfMergeClosedDays.contains(pickUpDate)) {
            // The first pass starts from the stored date. Later passes keep moving from the date
            // already advanced.
            updatedPickupDate = updatedPickupDate != null ? updatedPickupDate : pickUpDate;
            updatedPickupDate = CalenderUtils.getNextDate(updatedPickupDate);
            checkUnavailableTimeSlot(updatedPickupDate);
        } else {
            // The first remaining time becomes the pickup time for the date just found.
            updatedPickupTime = pickupTimeList.get(0);
            continueTabResume();
        }
    }

    /**
     * A nonzero prepAndCookTime from the cached order wins over the current item's own preparation
     * time.
     */
    private void continueTabResume() {
        // Check for the prepAndCookTime in the order details cache
        OrdersModel orderDetailsCache = CacheUtils.getOrderDetailCache(getActivity());
        // If the prepAndCookTime is zero, use the preparation time of the current item
        if (orderDetailsCache != null && orderDetailsCache.getPrepAndCookTime() != 0) {
            prepAndCookTime = orderDetailsCache.getPrepAndCookTime();
        } else {
            prepAndCookTime = getItemPreparationTime();
        }
        checkIdleTime();
    }

    /**
     * Works out the pickup date and time to use. It creates the order when that matches
     * calendarCatering, and otherwise asks the user to accept the new time.
     */
    private void checkIdleTime() {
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
            // This shift applies only on the first pass, before any date was moved, and only when
            // capacity management is on. The return stops this pass, so no order or popup comes
            // from it.
            if (PickupTimeUtil.isNewTimeEarliest(pickUpTime, time, nextPickupTime) &&
                    CommonUtils.isEmptyTextOrNull(updatedPickupDate) && isCapmanEnable) {
                updatedPickupDate = CalenderUtils.getNextDate(pickUpDate);
                checkUnavailableTimeSlot(updatedPickupDate);
                return;
            }
            // nextPickupTime is in "hh:mm a". For example, "05:30 PM" becomes "17:30", giving hour
            // 17 and minute 30. The date part of calendar is left as it is.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(convertPeriodToFullTime(nextPickupTime).split(":")[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(convertPeriodToFullTime(nextPickupTime).split(":")[1]));
            // The dates and times are compared as formatted strings, not as instants, so calendars
            // that format the same count as equal.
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


    /**
     * Locale.US makes the AM/PM marker parse the same on every device locale. Input that does not
     * parse returns null.
     */
    public String convertPeriodToFullTime(final String time) {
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

    /**
     * The date is compared first, and times are formatted only when the dates match.
     */
    public boolean isSameDateTime(Calendar firstCal, Calendar secondCal) {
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
        String strEncode = null;
        try {
            // URL-encoded as UTF-8, so "no onions" becomes "no+onions". Returns null when encoding
            // throws.
            strEncode = URLEncoder.encode(mTxtSpecialInstruction.getText().toString(), "UTF-8");
        } catch (Exception e) {
            // null is returned when the text cannot be encoded
        }
        return strEncode;
    }

    private void setMTxtSpecialInstruction(String special_instruction) {
        try {
            // This reverses getMTxtSpecialInstruction. Text that does not decode, such as a stray
            // '%', is shown as it was given.
            String url = URLDecoder.decode(special_instruction, "UTF-8");
            mTxtSpecialInstruction.setText(url);
        } catch (Exception e) {
            mTxtSpecialInstruction.setText(special_instruction);
        }
    }

    private void smartRecommendationInitialization() {
        pairingRecommendationRecyclerView = rootView.findViewById(R.id.rv_pairing_recommendation);
        pairingRecommendationRecyclerView.addItemDecoration(new PairingsItemDecoration());
        pairRecommendationLayout = rootView.findViewById(R.id.lL_pair_recommendation);
        txtVwPairingTitle = rootView.findViewById(R.id.txtVw_pairing_title);
        // The two columns must match spanCount in PairingsItemDecoration so that the offsets line
        // up.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        pairingRecommendationRecyclerView.setLayoutManager(gridLayoutManager);
        txtVwPairingTitle.setText(RecommendationsSiteConfig.getProductDetailsSmartDescription(getContext()));
    }

    private void hidePairingAndRecommendationIfFromRecommendation() {
        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        // When the flag is set, the section is hidden and no recommendation request is made.
        if (!hideParingAndRecommendation) {
            greatPairingToYourMealConfig(restaurantId);
        } else {
            pairRecommendationLayout.setVisibility(View.GONE);
        }
    }

    private void showPairingsAndRecommendationSection() {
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
        SmartRecommendationAnalytics.trackActionForGreatPairingAndRecommendationProductOnClick(menuCatagoryName, mMenuDetails.getName());
        String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        Bundle bundle = new Bundle();
        // The nested details screen hides its own pairings, so tapping a recommendation opens at
        // most one level of them.
        bundle.putBoolean("HIDE_PAIRING_AND_RECOMMENDATION", true);
        bundle.putBoolean("FROM_RECOMMENDATION", true);
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurantId);
        bundle.putString("keys.KEY_MENU_ID", item.getId());
        MenuItemDetailsFragment fragment = (MenuItemDetailsFragment) instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
        fragment.setTargetFragment(this, 1603);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    private void getGreatPairingToYourMeal(final String restaurantId) {
        try {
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
        // The list is cleared first, so a null or empty response hides the section instead of
        // keeping stale items.
        greatPairingToYourMeals.clear();
        if (recommendationModels != null && !recommendationModels.isEmpty()) {
            greatPairingToYourMeals.addAll(getRecommendationModel(recommendationModels));
        }
        setAnalyticsState();
        showPairingsAndRecommendationSection();
    }

    private List<PairingRecommendationModel> getRecommendationModel(List<RecommendationMenu.Entity> rawList) {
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

    /**
     * This fetches the favorites list and scans it linearly on every call, once per
     * recommendation. id must not be null.
     */
    private boolean isFavorite(String id) {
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
        if (RecommendationsSiteConfig.isEnableMenuDetailsSmartRecommendationsThreshold(getContext())) {
            getGreatPairingToYourMeal(restaurantId);
        }
    }

    /**
     * Returns the cart item ids joined by commas, e.g. "a,b", or "" when there is no cart.
     * Collectors.joining writes a null id as "null".
     */
    private String getExcludeIds() {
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
        return "https://media.restaurant.example/en_us/images/product/og-mapp-mh-";
    }

    /**
     * Spacing for a grid with two columns. With spacing 30 px, column 0 gets left 0 and right 15,
     * and column 1 gets left 15 and right 0. That makes a 30 px gap between columns with no outer
     * margin.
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
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // The integer division splits an odd spacing unevenly but keeps the total. With
                // spacing 15, the gap is 8 + 7 = 15.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Every row after the first gets a top gap, so the first row stays flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }
}
