/*
 * Finds restaurants around a searched address, a chosen history entry, a zip code or the device
 * location, lists them in pages of five with scroll-triggered loading, and pins them on a Google
 * map. Each search goes through getNearbyRestaurants into retrofitGetRestaurantCallBack, which
 * appends to searchResultRestaurants. getRestaurantsWaitListAvailability then requests each
 * restaurant's waitlist status and drive time, and checkRestStatusToLoadMap draws the map once
 * every entry has both. Tapping a restaurant opens its details, returns it to account creation,
 * offers to make it preferred, or loads its details and may check pickup capacity before storing
 * it as the current restaurant. The from* flags set by handleArguments choose among these paths,
 * while paging, isLoading and locationLatLng are shared by the search, the scroll listener and the
 * analytics.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Elements;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Rows;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.model.AvailableSlotsItem;
import com.talrino.mobile.olivegarden.network.services.FavoriteService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.CustomInfoWindowAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.PlaceSuggestAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.SearchHistoryAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.talrino.mobile.olivegarden.utils.ui.SearchResults;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * display the result of search Restaurant
 */
public class RestaurantFinderFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener,
        OnMapReadyCallback, View.OnClickListener {

    /**
     * Key whose presence in a preferred-restaurant JSON reply is treated as a failure by both
     * preferred-restaurant callbacks.
     */
    public static final String ERROR = "error";
    /**
     * Request code for the fine location permission request, matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 55;
    /**
     * Placeholder sent to analytics for the city or zip when the search point carries no such
     * value.
     */
    private static final String NA = "na";
    /**
     * Page size sent with every search. The scroll listener advances paging by the literal 5, so
     * the two must change together to keep the pages contiguous.
     */
    private static final int MAX_NUMBER_OF_RESTAURANT = 5;
    private static final String TAG = "RestaurantFinderFragment";
    /**
     * Lets the "choose location" analytics state be sent once, for the first non-empty result
     * after each onTabResumed, which resets it.
     */
    private boolean chooseLocationTracked = false;
    /**
     * Start index of the next search page. clear() and the zip-code search reset it to 0, and each
     * scroll-triggered page adds 5, giving start positions 0, 5, 10 and so on.
     */
    int paging = 0;
    /**
     * Null until onMapReady runs, so code that draws on the map either checks it or runs inside a
     * catch.
     */
    private GoogleMap mMap;
    private AutoCompleteTextView autoCompView;
    private SearchResults searchResultsHistory;
    private ListView restaurantsList;

    /**
     * The restaurants being shown, in server order. Pages are appended to it, clear() empties it,
     * and the list adapter and the map both read it.
     */
    private ArrayList<SearchResultRestaurant> searchResultRestaurants = new ArrayList<>();
    private RestaurantAdapter restaurantsAdapter;
    private SearchHistoryAdapter searchHistoryAdapter;

    private Handler loadMapHandler = new Handler();

    private Context context;
    /**
     * The current search point, with latitude and longitude stored as strings under
     * "keys.KEY_LATITUDE" and "keys.KEY_LONGITUDE", plus zip and city keys when it came from an
     * address lookup. The scroll listener reuses it so later pages stay around the same point.
     */
    private Map<String, String> locationLatLng = new HashMap<>();
    private MapWrapperLayout mMapLayout;

    private ListView mCachedSearchView;
    /**
     * History entries shown under the search box, rebuilt on every touch of the field.
     */
    private ArrayList<String> recentlySearched = new ArrayList<>();
    private String zipcodeFromCreateAccount = "";
    private String zipCodeFromMyAccount = "";
    /**
     * Id of the restaurant the user last picked. The details, preferred-restaurant and order calls
     * all use it.
     */
    private String selectedPreferredLocationID;
    /**
     * The from* flags record which screen opened this one and come from handleArguments. They
     * decide filtering, routing after a selection and whether pickup capacity is checked.
     * isLoading is true while a next-page request is pending with the footer shown.
     * isMaxRestaurants is true once a response added nothing, which stops further paging.
     * calledWebMethod lets only the first location update start a search, and none once an
     * automatic search has started.
     */
    private boolean fromCreateAccount = false, fromMyAccount = false, fromBrowseMenuChangeRestaurant = false,
            fromBrowseMenuSelectRestaurant = false, fromBrowseMenuSelectRestaurantDeeplink = false, isLoading = false,
            isMaxRestaurants = false, calledWebMethod = false, fromQuickReorder;
    /**
     * Comes from "keys.IS_SHOW_HEADER". Bundle.getBoolean returns false for a missing key, so the
     * header stays on only when the fragment has no arguments at all or the key is true.
     */
    private boolean isShowHeader = true;
    /**
     * Copied from the application when the arguments are read, and cleared after its single use
     * when a selection from the browse-menu flow is routed.
     */
    private boolean deepLink;
    private View footerView;
    private TextView enterLabel;
    /**
     * JSON of the detail most recently loaded, with its country filled in. successChangeRestaurant
     * saves it as the current restaurant.
     */
    private String currentUserSelectedRestaurant;
    private LocationService locationService;
    private boolean fromPickupInfo = false;
    /**
     * FROMSCREEN equal to "fromPopUp" makes a pickup or cart selection also set the shopping-cart
     * preference before returning.
     */
    private String zipcodeFromPickupInfo, prepopulateEditRestaurantName, FROMSCREEN;
    private boolean fromShoppingCart = false;
    /**
     * Zip code used by the automatic search. It is filled from a zip-code argument, from the
     * current restaurant in getCurrentRestaurant, or from the closest restaurant.
     */
    private String zipCode = "";
    private String zipCodeFromShoppingCart;
    /**
     * Stays false until the user confirms in the pickup-time dialog. After that,
     * onResponseGetCapacitySlot keeps moving the pickup time or date and checks the slots again
     * instead of asking again.
     */
    private boolean isCheckCapmanAgain;
    /**
     * Set by callRestaurantDetails so that the first successChangeRestaurant after a list tap
     * hands over to callRestaurantDetailsService, which clears it, instead of routing away.
     */
    private boolean restValue = false;
    /**
     * JSON of the restaurant that was current before this screen. Its id decides whether a
     * capacity check is needed, and it is written back when an order update fails.
     */
    private String oldRestDetails = null;
    /**
     * Order cache read in callRestaurantDetailsService and written back through
     * CacheUtils.updateOrder in successChangeRestaurant.
     */
    private CreateOrders createOrders;
    private boolean isDateUpdated;
    /**
     * Taken from the "prepAndCookTime" argument, defaulting to 0, and passed to every pickup-time
     * adjustment.
     */
    private long preparationTime;
    private View view = null;
    private String zipCodeFromBrowseMenuChangeRestaurant;

    /**
     * Handles each search page, the first one and every scroll-triggered one, merging it into
     * searchResultRestaurants and starting the status and drive-time lookups.
     */
    RetrofitCallBack<RestaurantFinderResult> retrofitGetRestaurantCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        @Override
        public void onResponse(Call<RestaurantFinderResult> call, final Response<RestaurantFinderResult> response) {
            isMaxRestaurants = false;
            // With no usable body, an HTTP 500 shows the prompt label. Any other code hides the
            // label and redraws the map from the restaurants already listed, and loadMap also
            // clears isLoading.
            if (!response.isSuccessful() || response.body() == null || response.body().getRestaurants() == null) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());

                if (response.raw().code() != 500) {
                    enterLabel.setVisibility(View.GONE);
                    loadMap();
                } else {
                    enterLabel.setVisibility(View.VISIBLE);
                }

                return;
            }
            // The cookie is stored only after the body has been checked, so failed replies do not
            // replace it.
            saveCookie(getActivity(), response);
            List<SearchResultRestaurant> restaurantsTmpList = response.body().getRestaurants();
            if (restaurantsTmpList != null && response.body().getRestaurants().size() > 0) {
                enterLabel.setVisibility(View.GONE);
                if (!chooseLocationTracked) {
                    TalrinoAnalyticUtils.setTrackingForState(
                            getActivity(), "location services|choose location", "location services");
                    chooseLocationTracked = true;
                }
            }
            // Each restaurant gets its distance from CommonUtils.getDistance, stored on the item
            // for the list rows, before filtering, so filtered-out items are computed too.
            List<SearchResultRestaurant> list = response.body().getRestaurants();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String distance = CommonUtils.getDistance(context,
                            list.get(i).getLatitude(),
                            list.get(i).getLongitude());
                    list.get(i).setExactDistance(distance);
                }
            }
            // Works on a copy of the response list, so removing "coming soon" restaurants leaves
            // the response body untouched.
            List<SearchResultRestaurant> result = CommonUtils.removeComingSoonRestaurant(new ArrayList<>(list));
            int previousRestaurantCount = searchResultRestaurants.size();
            // When this screen was opened from account, cart, pickup or browse-menu change flows,
            // restaurants rejected by removeRestaurantNotEnableToGo are dropped. An empty result
            // is appended as-is, which adds nothing.
            if (fromMyAccount || fromCreateAccount || fromShoppingCart || fromPickupInfo || fromBrowseMenuChangeRestaurant) {
                if (!CommonUtils.isNull(result) && result.size() > 0) {
                    List<SearchResultRestaurant> valuesAfterRemoving = CommonUtils.removeRestaurantNotEnableToGo(result);
                    searchResultRestaurants.addAll(valuesAfterRemoving);
                } else {
                    searchResultRestaurants.addAll(result);
                }
            } else {
                searchResultRestaurants.addAll(result);
            }

            // If the merged list did not grow, no further pages are requested. For example, 5
            // shown plus a page whose restaurants were all filtered out leaves 5, so paging stops.
            isMaxRestaurants = previousRestaurantCount == searchResultRestaurants.size();
            // A later page that is empty after the "coming soon" filter ends loading and removes
            // the spinner footer. The catch falls back to hiding the footer if removing it throws.
            if (paging > 0 && result.size() == 0) {
                dismissProgressDialog();
                isLoading = false;
                try {
                    restaurantsList.removeFooterView(footerView);
                    restaurantsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    footerView.setVisibility(View.GONE);
                }
                return;
            }

            // The first page (isLoading false) binds a new adapter over the shared list. A later
            // page only removes the footer, because the adapter already reads the list that just
            // grew.
            if (searchResultRestaurants.size() > 0) {
                if (!isLoading) {
                    restaurantsAdapter = new RestaurantAdapter(searchResultRestaurants, context, false);
                    restaurantsList.setAdapter(restaurantsAdapter);
                } else {
                    restaurantsList.removeFooterView(footerView);
                }
                // Starts the per-restaurant status and drive-time requests. The map is drawn from
                // their replies, not here.
                getRestaurantsWaitListAvailability();

                TalrinoAnalyticUtils.setTrackingForState(
                        getActivity(), "find locations|location search results", "find location", analyticTrackState(searchResultRestaurants.size()));
            } else {
                // Nothing is left to show even on the first page, so the user sees the not-found
                // message and the prompt label again.
                dismissProgressDialog();
                CommonUtils.showNotFoundLocation(getActivity());

                enterLabel.setVisibility(View.VISIBLE);

                TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
            }
        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            // Resets both paging flags and removes the footer, so the user can scroll again to
            // retry.
            isMaxRestaurants = false;
            isLoading = false;
            restaurantsList.removeFooterView(footerView);
            dismissProgressDialog();

            enterLabel.setVisibility(View.VISIBLE);
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * First half of the preferred-restaurant update. On a reply containing "userId" it stores the
     * returned profile and sends the "default" request for the same id, which
     * defaultPreferredRestaurantCallBack handles.
     */
    RetrofitCallBack<String> addPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The reply can arrive after the fragment is detached, when dialogs and resources are
            // no longer available.
            if (!isAdded()) {
                return;
            }
            // A null object means the reply could not be turned into JSON, and it is reported as a
            // service failure.
            JSONObject jsonObject = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
            if (jsonObject == null) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            try {
                if (jsonObject.has(ERROR)) {
                    CommonUtils.showServiceOffDialog(getActivity());
                    dismissProgressDialog();
                } else if (jsonObject.has("userId")) {
                    PreferenceManager.USER_PROFILE.setStringValue(context, jsonObject.toString());
                    try {
                        FavoriteService.getInstance().setPreferredRestaurant(getContext(), selectedPreferredLocationID, "default", defaultPreferredRestaurantCallBack);
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                    }
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Second half of the preferred-restaurant update. It stores the profile again, and when
     * "userInfo" is present it loads the restaurant details so the flow continues in
     * restaurantDetailsCallBack.
     */
    RetrofitCallBack<String> defaultPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {

            if (!isAdded()) {
                return;
            }
            JSONObject jsonObject = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
            if (jsonObject == null) {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            try {
                if (jsonObject.has(ERROR)) {
                    CommonUtils.showServiceOffDialog(getActivity());
                    dismissProgressDialog();
                } else if (jsonObject.has("userId")) {
                    PreferenceManager.USER_PROFILE.setStringValue(context, jsonObject.toString());
                    if (jsonObject.has("userInfo")) {
                        // A new progress dialog covers the details request. The other branches end
                        // the flow by dismissing it.
                        showLoadingProgressDialog(getActivity());
                        try {
                            LocationService.getInstance().getRestaurantDetails(getContext(), selectedPreferredLocationID, restaurantDetailsCallBack);
                        } catch (BaseException e) {
                            LOG.e(TAG, "Error: ", e);
                            CommonUtils.showServiceOffDialog(getActivity());
                            dismissProgressDialog();
                        }
                    } else {
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                }
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (!isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Last step of every details load started from this screen. A parsed detail goes to the
     * capacity check for ordering flows, and otherwise straight to successChangeRestaurant.
     */
    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }

            if (!response.isSuccessful() || CommonUtils.isEmptyTextOrNull(response.body())) {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
                return;
            }
            RestaurantDetail detail = null;
            try {
                // The body is parsed twice. detail drives the decision below. The second copy has
                // a missing country filled from selectedResultRestaurant, which a list tap must
                // have set, and is kept as currentUserSelectedRestaurant.
                detail = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);
                if (!CommonUtils.isEmptyTextOrNull(response.body())) {
                    RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);
                    if (restaurantDetail != null) {
                        if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getAddress().getCountry())) {
                            // Uses the tapped row's country, which throws if no list row has been
                            // tapped yet. That exception type is not caught here.
                            restaurantDetail.getAddress().setCountry(selectedResultRestaurant.getAddress().getCountry());
                        }
                        currentUserSelectedRestaurant = CommonUtils.convertClassToJson(restaurantDetail);
                    }
                }
            } catch (JsonSyntaxException e) {
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            }

            // Only a failed parse of the first copy stops the flow. The second copy only feeds
            // currentUserSelectedRestaurant.
            if (detail == null) {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
                return;
            }

            // Every screen that leads into an order goes through the pickup-capacity check.
            // Account and default flows skip it.
            if (fromPickupInfo || fromShoppingCart || fromBrowseMenuChangeRestaurant
                    || fromBrowseMenuSelectRestaurant || fromQuickReorder) {
                checkCapacityManagementValid(detail);
            } else {
                successChangeRestaurant(detail);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getContext() == null || getActivity() == null || !isAdded()) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };

    /**
     * Turns the closest restaurant into a search: its zip code is stored in zipCode, geocoded, and
     * the first match becomes the search point for page 0 of nearby restaurants.
     */
    RetrofitCallBack<String> closestRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (!response.isSuccessful()) {
                dismissProgressDialog();
                return;
            }
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);
            // A null detail or address leaves zipCode as it was, so the geocode below uses the
            // previous zip.
            getZipCodeFromRestaurantDetails(restaurantDetail);
            List<Address> addressList = CommonUtils.getGeoAddressList(context, zipCode);

            if (addressList != null && addressList.size() > 0) {
                try {
                    LatLng latLng = new LatLng(addressList.get(0).getLatitude(),
                            addressList.get(0).getLongitude());

                    // Saving the point first lets the scroll listener fetch later pages around the
                    // same place.
                    saveLocationLatitudeLongitude(latLng);

                    getNearbyRestaurants(String.valueOf(addressList.get(0).getLatitude()),
                            String.valueOf(addressList.get(0).getLongitude()),
                            String.valueOf(paging),
                            String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                } catch (Exception e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            } else {
                TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
            dismissProgressDialog();
        }
    };

    /**
     * Checks the pickup slots when the restaurant changes and capacity management is enabled
     **/
    private void checkCapacityManagementValid(final RestaurantDetail mRestaurantDetails) {
        String oldRestId = "";

        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(oldRestDetails, RestaurantDetail.class);
        if (restaurantDetail != null) {
            oldRestId = restaurantDetail.getId();
        }
        if (!oldRestId.isEmpty() && !oldRestId.equalsIgnoreCase(mRestaurantDetails.getId())) {
            if (CommonUtils.isCapmanEnable(context, mRestaurantDetails)) {
                checkUnavailableTimeSlot(mRestaurantDetails);
            } else {
                successChangeRestaurant(mRestaurantDetails);
            }
        } else {
            successChangeRestaurant(mRestaurantDetails);
        }
    }

    /**
     * Requests the unavailable pickup slots for the saved date and order type with the "DP"
     * argument. If the request fails, or the call throws BaseException, the restaurant is accepted
     * without a slot check.
     */
    private void checkUnavailableTimeSlot(final RestaurantDetail restaurantDetail) {
        showLoadingProgressDialog(getActivity());
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String restaurantId = restaurantDetail.getId();
        int orderType = PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity());
        try {
            OrderService.getInstance().getCapacitySlot(getActivity(), restaurantId, date, orderType, "DP",
                    new RetrofitCallBack() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            // During a repeated check the dialog is left up, because
                            // onResponseGetCapacitySlot may start another request. The branch that
                            // ends in successChangeRestaurant dismisses it there.
                            if (!isCheckCapmanAgain) {
                                dismissProgressDialog();
                            }
                            onResponseGetCapacitySlot(response, restaurantDetail);
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            dismissProgressDialog();
                            successChangeRestaurant(restaurantDetail);
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            successChangeRestaurant(restaurantDetail);
        }
    }

    /**
     * Decides what happens after a slot reply. The order of branches matters: a closed date on the
     * first check always asks the user, a free time is taken next, repeated checks advance, and
     * otherwise the user is asked.
     */
    private void onResponseGetCapacitySlot(Response response, RestaurantDetail restaurantDetail) {
        // A failed or empty reply accepts the restaurant without changing the pickup time.
        if (!response.isSuccessful() || response.body() == null) {
            successChangeRestaurant(restaurantDetail);
            return;
        }
        List<AvailableSlotsItem> unAvailableTimes = PickupTimeUtil.getUnavailableSlotsFromResponse(response.body().toString());
        boolean isPickupTimeAvailable = PickupTimeUtil.isPickupTimeAvailable(getActivity(), unAvailableTimes);
        String date = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        // With no saved date, today's pickup date for the new restaurant is computed and saved
        // before it is compared with the closed days.
        if (CommonUtils.isEmptyTextOrNull(date)) {
            Calendar calendar = Calendar.getInstance();
            date = CommonUtils.convertPickupDate(calendar, restaurantDetail);
            PreferenceManager.DATE_PICK.setStringValue(context, date);
        }
        List<String> closedDates = RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());
        // Candidate times for the date minus the unavailable slots. When pickup is possible, the
        // earliest remaining time becomes the saved pickup time.
        List<String> timeDropDownList = PickupTimeUtil.getPickupTimeAvailable(PickupTimeUtil.getPickupTimeList(getActivity()), date,
                restaurantDetail, null);
        List<String> newTimeList = PickupTimeUtil.removePickupTimeUnAvailable(timeDropDownList, unAvailableTimes);
        if (closedDates.contains(date) && !isCheckCapmanAgain) {
            showChangeRestaurantPickupTimeNotAvailable(restaurantDetail, unAvailableTimes);
        } else if (isPickupTimeAvailable && !newTimeList.isEmpty()) {
            String firstTime = newTimeList.get(0);
            PreferenceManager.TIME_PICK.setStringValue(context, firstTime);
            PickupTimeUtil.updatePickupTimeCapMan(getActivity(), unAvailableTimes, restaurantDetail, preparationTime);
            successChangeRestaurant(restaurantDetail);
        } else if (isCheckCapmanAgain) {
            if (newTimeList != null && !newTimeList.isEmpty() && !closedDates.contains(date)) {
                PickupTimeUtil.updatePickupTimeCapMan(getActivity(), unAvailableTimes, restaurantDetail, preparationTime);
            } else {
                isDateUpdated = true;
                PickupTimeUtil.updateToNextDate(getActivity());
            }
            showLoadingProgressDialog(getActivity());
            checkUnavailableTimeSlot(restaurantDetail);
        } else {
            showChangeRestaurantPickupTimeNotAvailable(restaurantDetail, unAvailableTimes);
        }

    }

    /**
     * @param restaurant what to do when user select a restaurant
     */
    private void onRestaurantItemClick(SearchResultRestaurant restaurant) {
        selectedPreferredLocationID = restaurant.getId();
        if (fromMyAccount) {
            showChangePreferredRestaurantPopup(getChangePreferredLocationPopUpMessage());
        } else if (fromPickupInfo || fromShoppingCart || fromBrowseMenuChangeRestaurant || fromBrowseMenuSelectRestaurant || fromQuickReorder) {
            callRestaurantDetails(selectedPreferredLocationID);
        } else if (fromCreateAccount) {
            OliveGardenApplication.getInstance().setSearchResultRestaurant(restaurant);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            goToRestaurantDetailsFragment();
        }
    }

    /**
     * Reads the country from selectedResultRestaurant, so it must run after a list tap has set
     * that field.
     */
    private void goToRestaurantDetailsFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", selectedPreferredLocationID);
        bundle.putString("key.country", selectedResultRestaurant.getAddress().getCountry());
        RestaurantDetailsFragment fragment = (RestaurantDetailsFragment) instantiate(getContext(), RestaurantDetailsFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * Marks the load as the first of two passes through successChangeRestaurant before requesting
     * the details. A BaseException only logs and dismisses the dialog.
     */
    private void callRestaurantDetails(String id) {
        try {
            showLoadingProgressDialog(getActivity());
            restValue = true;
            LocationService.getInstance().getRestaurantDetails(getContext(), id, restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    /**
     * Row the user last tapped. Besides routing, it supplies a missing country and the text of the
     * preferred-restaurant popups.
     */
    private SearchResultRestaurant selectedResultRestaurant;

    private void setAutoCompleteTextViewListeners() {
        // Each touch shows the history list, rebuilt from storage. The listener returns false so
        // the text field still handles the touch itself.
        autoCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoCompView.setCursorVisible(true);
                mCachedSearchView.setVisibility(View.VISIBLE);

                // A LinkedHashSet keeps the first occurrence of each entry, and the list is then
                // reversed. For example, stored ["a","b","a","c"] becomes ["a","b","c"] and is
                // shown as c, b, a.
                recentlySearched.clear();

                if (searchHistoryAdapter != null) {
                    searchHistoryAdapter.notifyDataSetChanged();
                }

                if (searchResultsHistory.getSearchResults(getContext()) != null) {
                    LinkedHashSet<String> listWithoutDuplicates =
                            new LinkedHashSet<>(searchResultsHistory.getSearchResults(getContext()));

                    recentlySearched.addAll(listWithoutDuplicates);
                    Collections.reverse(recentlySearched);
                    searchHistoryAdapter = new SearchHistoryAdapter(recentlySearched);
                    mCachedSearchView.setAdapter(searchHistoryAdapter);
                }
                // The click listener is set again on every touch. It reads recentlySearched as it
                // is at click time.
                mCachedSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        try {
                            // Passing false stops the autocomplete from filtering on the history
                            // text and opening its suggestion dropdown.
                            autoCompView.setText(recentlySearched.get(position), false);
                            enterLabel.setVisibility(View.GONE);
                            autoCompView.setCursorVisible(false);
                            hideSoftKeyboard();

                            mCachedSearchView.setVisibility(View.GONE);
                            if (locationLatLng == null) {
                                locationLatLng = new HashMap<>();
                            }

                            // Replaces the search point with the geocoded entry. clear() then
                            // resets paging to 0 and empties the old results before the new
                            // search.
                            locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), recentlySearched.get(position));
                            clear();

                            if (locationLatLng != null) {
                                showLoadingProgressDialog(getActivity());
                                // The zip from the lookup is kept in zipCode for later automatic
                                // searches.
                                zipCode = locationLatLng.get("keys.KEY_ZIPCODE");
                                getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                                        String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                                        String.valueOf(paging),
                                        String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                            } else {
                                enterLabel.setVisibility(View.VISIBLE);
                                CommonUtils.showNotFoundLocation(getActivity());

                                TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
                            }
                        } catch (Exception e) {
                            restaurantsAdapter = new RestaurantAdapter(searchResultRestaurants, context, false);
                            restaurantsList.setAdapter(restaurantsAdapter);
                            dismissProgressDialog();
                            loadMap();
                        }
                    }
                });

                return false;
            }
        });

        autoCompView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing hides the history list so it does not cover the autocomplete suggestions.
                mCachedSearchView.setVisibility(View.GONE);
            }
        });

        autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        doSearchLocation();
                        autoCompView.dismissDropDown();
                    } else {
                        CommonUtils.showEmptyInputLocation(getActivity());
                    }
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    private void setRestaurantListListeners() {
        restaurantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Positions map directly onto searchResultRestaurants, because the list has no
                // headers and the footer is added as not selectable.
                selectedResultRestaurant = searchResultRestaurants.get(i);
                onRestaurantItemClick(selectedResultRestaurant);
            }
        });
        restaurantsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                try {
                    // Only one page request is in flight at a time, and none once a page has added
                    // nothing.
                    if (isLoading || isMaxRestaurants) {
                        return;
                    }
                    if (totalItemCount != 0) {
                        // A page is requested when the last row is visible and its bottom edge
                        // fits in the list height. For example, with 5 rows shown, paging moves
                        // from 0 to 5 and asks for 5 more starting at index 5 while the footer
                        // spinner shows.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            View lastChild = restaurantsList.getChildAt(restaurantsList.getChildCount() - 1);
                            int lastChildY = lastChild.getBottom();
                            if (lastChildY <= restaurantsList.getHeight()) {
                                paging = paging + 5;
                                isLoading = true;
                                restaurantsList.addFooterView(footerView, null, false);
                                // Uses the saved search point rather than the text field, so later
                                // pages match the first page's location.
                                getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")), String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")), String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                }

            }
        });
    }

    /**
     * The typed text is saved to history before the search, so even an address that cannot be
     * found is listed.
     */
    private void doSearchLocation() {
        autoCompView.dismissDropDown();
        searchResultsHistory.addSearchResults(getContext(), autoCompView.getText().toString());
        fetchRestaurantsFromLocation(autoCompView.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_finder, container, false);
    }

    /**
     * Sets up the views, the footer and the adapters first. handleArguments runs before the
     * listeners, whose behaviour depends on the from* flags, and oldRestDetails is read from the
     * stored current restaurant.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        autoCompView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        ImageView currentLocation = (ImageView) view.findViewById(R.id.img_current_location);
        restaurantsList = (ListView) view.findViewById(R.id.restaurantsList);
        mMapLayout = (MapWrapperLayout) view.findViewById(R.id.RelativeLayout_map);

        mCachedSearchView = (ListView) view.findViewById(R.id.ListView_cacheSearch);
        enterLabel = (TextView) view.findViewById(R.id.enterLabel);

        if (getActivity() != null) {
            LayoutInflater inflaterHeader = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflaterHeader != null) {
                // The footer is inflated once and added and removed around each page load.
                footerView = inflaterHeader.inflate(R.layout.footer_landing_listview, null, false);
            }
        }
        context = getActivity();
        locationService = LocationService.getInstance();

        searchResultsHistory = new SearchResults();
        PlaceSuggestAdapter adapter = new PlaceSuggestAdapter(getActivity(), R.layout.placesuggest_row, getActivity());
        autoCompView.setAdapter(adapter);
        autoCompView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        autoCompView.setOnItemClickListener(this);

        currentLocation.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("keys.LOGGED_IN");
        filter.addAction("keys.UPDATE_HOME_UI");

        // SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning the map and list
        // when the search field gets focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Location permission is asked for only when a network is available.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            checkLocationPermission();
        }

        handleArguments();
        initializeMapView();
        setAutoCompleteTextViewListeners();
        setRestaurantListListeners();
        oldRestDetails = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());

        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "find location|find location landing", "find location");
    }

    private void checkLocationPermission() {
        if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    /**
     * The map is delivered later through onMapReady, so mMap stays null until then. The touch
     * listener returns false so the map still gets its gestures.
     */
    private void initializeMapView() {

        if (!isAdded()) {
            return;
        }
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(this);
        if (fragment.getView() != null) {
            fragment.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mCachedSearchView.setVisibility(View.GONE);
                    return false;
                }
            });
        }
    }

    /**
     * Reads the caller's flags and zip codes. "ZIP_CODE" fills both the create-account and
     * my-account zips, and "ZIPCODE" fills both the pickup and cart zips, with the from* flags
     * choosing which one applies. Missing booleans read as false, missing strings as null.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            zipcodeFromCreateAccount = bundle.getString("ZIP_CODE");
            fromCreateAccount = bundle.getBoolean("FROM_CREATE_ACCOUNT");

            zipCodeFromMyAccount = bundle.getString("ZIP_CODE");
            fromMyAccount = bundle.getBoolean("FROM_MY_ACCOUNT");

            fromPickupInfo = bundle.getBoolean("FROM_PICKUP");

            zipcodeFromPickupInfo = bundle.getString("ZIPCODE");

            fromQuickReorder = bundle.getBoolean("keys.KEY_IS_FROM_MORE_PAGE");
            fromShoppingCart = bundle.getBoolean("FROM_SHOPPING_CART");
            preparationTime = bundle.getLong("prepAndCookTime", 0);
            zipCodeFromShoppingCart = bundle.getString("ZIPCODE");

            fromBrowseMenuChangeRestaurant = bundle.getBoolean("FROM_BROWSE_CHANGE_RESTAURANT_MENU");
            fromBrowseMenuSelectRestaurant = bundle.getBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_");
            fromBrowseMenuSelectRestaurantDeeplink = bundle.getBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_DEEPLINK");

            isShowHeader = bundle.getBoolean("keys.IS_SHOW_HEADER");


            zipCodeFromBrowseMenuChangeRestaurant = bundle.getString("ZIPCODE_BROWSE_CHANGE_RESTAURANT_");
            prepopulateEditRestaurantName = bundle.getString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME");
            FROMSCREEN = bundle.getString("screen");
        }
        deepLink = OliveGardenApplication.getInstance().isDeepLink();
    }

    /**
     * Runs on every tab resume, but only with GPS on. It replaces oldRestDetails with the
     * restaurant from getHierarchicalRestaurant and takes its zip and name, which
     * autoRequestLocation may then search around.
     */
    private void getCurrentRestaurant() {
        if (isGPSEnabled()) {
            oldRestDetails = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getHierarchicalRestaurant(getActivity());
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(oldRestDetails, RestaurantDetail.class);
            getZipCodeFromRestaurantDetails(restaurantDetail);
        }
    }

    /**
     * With no detail or no address, zipCode and prepopulateEditRestaurantName keep their previous
     * values.
     */
    private void getZipCodeFromRestaurantDetails(RestaurantDetail restaurantDetail) {
        if (restaurantDetail != null && restaurantDetail.getAddress() != null) {
            zipCode = CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode());
            prepopulateEditRestaurantName = restaurantDetail.getName();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When fine location was granted but the permission helper still reports no permission,
        // coarse location is requested with code 1035. That code is not handled in this method.
        if (requestCode == PERMISSIONS_REQUEST_FINE_LOCATION
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1035);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the activity again and drops anything queued on loadMapHandler before the
        // fragment goes to the background.
        context = getActivity();
        if (loadMapHandler != null) {
            loadMapHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs each time this tab becomes visible. Existing results are only redrawn, while an empty
     * list starts the automatic search, after getCurrentRestaurant has had a chance to set
     * zipCode.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();

        if (getActivity() == null) {
            return;
        }
        setHeaderContent(isShowHeader, getResources().getString(R.string.find_restaurant_page_title), false, false);
        setCartLayout(true);
        if (!isShowHeader) {
            hideFooterMenu();
        }

        getCurrentRestaurant();

        if (restaurantsAdapter == null) {
            enterLabel.setVisibility(View.VISIBLE);
        }

        // Makes the next analytics map report a menu search. analyticTrackState clears it after
        // one use.
        if (fromBrowseMenuChangeRestaurant || fromBrowseMenuSelectRestaurant) {
            isMenuSearch = true;
        }

        // Allows the "choose location" state to be tracked again after this resume.
        chooseLocationTracked = false;

        if (searchResultRestaurants != null && !searchResultRestaurants.isEmpty()) {
            if (restaurantsAdapter != null) {
                restaurantsAdapter.notifyDataSetChanged();
            }
        } else {
            autoRequestLocation();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A chosen autocomplete suggestion is searched even when empty, but only non-empty text is
        // saved to history.
        String str = (String) adapterView.getItemAtPosition(position);
        if (!str.equalsIgnoreCase("")) {
            searchResultsHistory.addSearchResults(getContext(), str);
        }
        fetchRestaurantsFromLocation(str);
    }

    public void fetchRestaurantsFromLocation(String str) {
        enterLabel.setVisibility(View.GONE);
        mCachedSearchView.setVisibility(View.GONE);

        if (locationLatLng == null)
            locationLatLng = new HashMap<>();

        // If the address lookup returns null, the next get throws, and the catch below shows the
        // not-found message.
        locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), str);
        hideSoftKeyboard();
        clear();

        showLoadingProgressDialog(getActivity());
        try {
            locationLatLng.get("keys.KEY_ZIPCODE");

            getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                    String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                    String.valueOf(paging),
                    String.valueOf(MAX_NUMBER_OF_RESTAURANT));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            enterLabel.setVisibility(View.VISIBLE);
            restaurantsList.removeFooterView(footerView);

            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());

            TalrinoAnalyticUtils.setActionAnalyticWithParam("find locations|No search results", analyticTrackState(0));
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        try {
            mMap = googleMap;
            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabled(true);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            // The map starts over a fixed point at zoom 3.3 with zoom capped at 17, until
            // loadAllLocations fits the camera to the results.
            LatLng defaultUS = new LatLng(44.19270777344374, -97.166015);
            mMap.setMaxZoomPreference(17);
            float zoom = (float) 3.3;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultUS, zoom));
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    //Hide recent list when the map is clicked
                    mCachedSearchView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void locationServicesON() {

        // Only refreshes the rows. Results already shown are not searched again when location
        // services turn on or off.
        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void locationServicesOFF() {
        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a search around the device only for the first update while location services are on.
     * The point is saved first so that scroll paging follows it.
     */
    @Override
    public void locationUpdate(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        try {

            if (CommonUtils.isLocationEnabled(getContext())) {
                try {
                    // calledWebMethod is never set back in this class, so only the first location
                    // update with location services on starts a search, and none once an
                    // automatic search has started.
                    if (!calledWebMethod) {
                        try {
                            locationService = LocationService.getInstance();
                            saveLocationLatitudeLongitude(new LatLng(location.getLatitude(), location.getLongitude()));
                            getNearbyRestaurants(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), String.valueOf(paging), String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                            calledWebMethod = true;
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                }

            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Runs after the status and drive-time requests are started and after each reply. It draws the
     * map only once every restaurant has a non-empty status and a non-null drive time, where ""
     * counts as done. For example, with 5 rows and 2 drive times pending, only the last reply
     * draws the map.
     */
    private void checkRestStatusToLoadMap() {
        boolean isWSCalled = true;

        if (searchResultRestaurants.size() != 0) {
            for (int i = 0; i < searchResultRestaurants.size(); i++) {
                String currentStatus = searchResultRestaurants.get(i).getStatus();
                String restTime = searchResultRestaurants.get(i).getExactDriveTime();
                if (CommonUtils.isEmptyTextOrNull(currentStatus) || restTime == null) {
                    isWSCalled = false;
                    break;
                }
            }

        } else {
            // An empty list cannot be drawn, so any page load ends here and the footer is removed.
            isWSCalled = false;
            restaurantsList.removeFooterView(footerView);
            if (isLoading) {
                isLoading = false;
            }

            dismissProgressDialog();
        }

        if (isWSCalled) {
            loadMap();
            dismissProgressDialog();
            if (restaurantsAdapter != null)
                restaurantsAdapter.notifyDataSetChanged();
        }
    }

    //Used to update the waitlist status
    public void setRestaurantStatus(SearchResultRestaurant restaurant) {

        if (CommonUtils.isAvailableToJoinWaitList(getActivity(), restaurant.isEnableWebAheadForApp())) {
            boolean isOpen = false;

            // Calendar.DAY_OF_WEEK counts from Sunday=1, so an entry with days 2..6 covers Monday
            // to Friday in this comparison.
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (restaurant.getRestaurantWLHours() != null) {
                RestaurantHourUtil restaurantHourUtil = RestaurantHourUtil.getInstance();
                List<RestaurantHourInfo> restaurantHoursOperation = restaurantHourUtil.getMergedSpecialHours(restaurant);
                for (int i = 0; i < restaurantHoursOperation.size(); i++) {
                    RestaurantHourInfo restaurantHourOperation = restaurantHoursOperation.get(i);
                    boolean isWaitlistDayValid = getWaitListValidateDate(restaurantHourOperation.getStartDate().getTime(), restaurantHourOperation.getEndDate().getTime());
                    if (isWaitlistDayValid && currentDay >= restaurantHourOperation.getStartDayOfWeek() && currentDay <= restaurantHourOperation.getEndDayOfWeek()) {
                        if ("WL".equalsIgnoreCase(restaurantHourOperation.getHourCode().getHourCode())) {
                            // The local named currentTime holds the entry's end time.
                            String currentTime = restaurantHourOperation.getEndTime();
                            String startTime = restaurantHourOperation.getStartTime();
                            try {
                                isOpen = CommonUtils.checkWaitlistHourAgaintsTimezone(startTime, currentTime, restaurant.getTimeZoneInUTC());
                            } catch (ParseException e) {
                                LOG.e(TAG, "Error: ", e);
                            }
                            break;
                        }
                    }
                }
            } else {
                // With no waitlist hours at all, the restaurant is marked unavailable and no
                // waitlist request is made.
                restaurant.setStatus("Unavailable");
                return;
            }
            if (isOpen) {
                getWaitListStatus(restaurant);
            } else {
                restaurant.setStatus("Closed");
            }
        } else {
            restaurant.setStatus("Unavailable");
        }
    }

    /**
     * Returns true when start <= now < end in milliseconds. The start is inclusive and the end
     * exclusive, so an entry ending at this exact millisecond no longer counts.
     */
    protected boolean getWaitListValidateDate(long waitListStartDate, long waitListEndDate) {
        Timestamp timestampStart = new Timestamp(waitListStartDate);
        Date startDate = new Date(timestampStart.getTime());
        Timestamp timestampEnd = new Timestamp(waitListEndDate);
        Date endDate = new Date(timestampEnd.getTime());
        Date currentDate = Calendar.getInstance().getTime();

        return (currentDate.compareTo(startDate) == 0 || currentDate.after(startDate))
                && (currentDate.before(endDate));
    }

    /**
     * Passes the page start and size as strings, and the reply is handled by
     * retrofitGetRestaurantCallBack. Only BaseException is caught here.
     */
    public void getNearbyRestaurants(String latitude, String longitude, String startPosition, String itemsPerPage) {
        try {
            locationService.getRestaurantsListByLatLong(getContext(), latitude, longitude, String.valueOf(startPosition), String.valueOf(itemsPerPage), retrofitGetRestaurantCallBack);
        } catch (BaseException e) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Fetches the web-ahead waitlist availability of the restaurant
     */
    private void getWaitListStatus(final SearchResultRestaurant restaurant) {
        try {
            // corporationId defaults to "TOG". The restaurant's own corporation id wins, and "OGC"
            // is used when no id is set and the country is "CA".
            String corporationId = "TOG";

            if (!CommonUtils.isEmptyTextOrNull(restaurant.getCorporationId())) {
                corporationId = restaurant.getCorporationId();
            } else if (!CommonUtils.isEmptyTextOrNull(restaurant.getAddress().getCountry())
                    && restaurant.getAddress().getCountry().equalsIgnoreCase("CA")) {
                corporationId = "OGC";
            }

            WebAheadService.getInstance().getWebAheadAvailabilityV2(getActivity(), 0, restaurant.getRestaurantNumber(), corporationId, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    // Starts from "Unavailable" and is upgraded only when the XML reply reports
                    // the available status. The quote is then read for the site's default party
                    // size.
                    restaurant.setWebaHeadCalled(true);
                    restaurant.setStatus("Unavailable");
                    if (response.isSuccessful() && response.body() != null) {
                        Envelope envelope = CommonUtils.convertXMLToClass(response.body(), Envelope.class);
                        String status = CommonUtils.getWebAheadStatus(envelope);
                        if (getString(R.string.available).equalsIgnoreCase(status)) {

                            WAHeadQuote wAHeadQuote = CommonUtils.getWaHeadQuote(envelope,
                                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext())
                                            .getDefaultWaitTimePartySize());

                            CommonUtils.setWaitListStatus(restaurant, wAHeadQuote, getActivity());
                        }
                    }
                    checkRestStatusToLoadMap();

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    restaurant.setStatus("Unavailable");
                    restaurant.setWebaHeadCalled(true);
                    checkRestStatusToLoadMap();
                }
            });
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            restaurant.setStatus("Unavailable");
            restaurant.setWebaHeadCalled(true);
            checkRestStatusToLoadMap();
        }
    }

    /**
     * Renders the map_icon layout with the given pin image and the label count + 1 into a bitmap,
     * so index 0 shows "1" and the map numbers match the list order. It returns null when the
     * activity, inflater or layout is missing, or when drawing throws.
     */
    private Bitmap getMarkerBitmapFromView(int resId, final int count) {
        Bitmap returnedBitmap = null;
        try {
            if (getActivity() == null || getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) == null) {
                return null;
            }
            LayoutInflater inflater = (LayoutInflater)
                    getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null || inflater.inflate(R.layout.map_icon, null) == null) {
                return null;
            }
            View customMarkerView = inflater.inflate(R.layout.map_icon, null);
            TextView markerImageView = (TextView) customMarkerView.findViewById(R.id.TextView_count);
            markerImageView.setText(String.valueOf(count + 1));

            ((ImageView) customMarkerView.findViewById(R.id.ImageView_mapicon)).setImageResource(resId);
            // Measuring with UNSPECIFIED gives the view its natural size. Laying it out at that
            // size is what makes the measured width and height nonzero for createBitmap.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);

        } catch (Exception e) {
            LOG.e("RestaurantAdapter", "Error: ", e);
        }
        return returnedBitmap;
    }

    /**
     * Clears isLoading before drawing, because a pending page is finished once the map is redrawn.
     */
    public void loadMap() {
        try {
            if (isLoading) {
                isLoading = false;
            }
            loadAllLocations();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Requests a status only where it is still null and a drive time only where it is still null,
     * so rows kept from earlier pages are not requested again. For example, page 2 adds 5 new rows
     * and only those 5 are looked up. The final check covers the case where nothing needed a
     * request.
     */
    public void getRestaurantsWaitListAvailability() {
        searchResultRestaurants = CommonUtils.removeRestWithNullName(searchResultRestaurants);
        restaurantsAdapter.notifyDataSetChanged();
        for (int i = 0; i < searchResultRestaurants.size(); i++) {
            SearchResultRestaurant restaurant = searchResultRestaurants.get(i);
            if (restaurant.getStatus() == null) {
                setRestaurantStatus(restaurant);
            }
            String mLatitude = String.valueOf(restaurant.getLatitude());
            String mLongitude = String.valueOf(restaurant.getLongitude());

            if (restaurant.getExactDriveTime() == null) {
                String latLongDestination = mLatitude + "," + mLongitude;
                getDistanceMatrix(latLongDestination, restaurant);
            }
        }
        checkRestStatusToLoadMap();
    }

    /**
     * Clears the map, adds one numbered marker per restaurant, and fits the camera around all of
     * them. Any exception, including one from building bounds with no restaurants, is logged and
     * leaves the camera where it was.
     */
    public void loadAllLocations() {
        try {
            mMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (int index = 0; index < searchResultRestaurants.size(); index++) {
                SearchResultRestaurant location = searchResultRestaurants.get(index);
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                // Info window anchor offsets derived from fixed angles (in radians)
                double resX = 0.5;
                double angleX = 0.20943951023931953;
                // With these inputs the anchor comes to about x = 0.604 and y = 0.329, fractions
                // of the marker image's width and height measured from its top-left corner.
                resX = Math.sin(angleX) * resX + resX;

                double resY = 0.5;
                double angleY = -1.2217304763960306;
                resY = -(Math.cos(angleY) * resY - resY);
                // The snippet carries the info-window data as JSON, with "More than 1 hour"
                // shortened to "1+ hours".
                JsonObject contentObject = new JsonObject();
                contentObject.addProperty("address", getRestaurantAddress(location.getAddress()));
                if ("More than 1 hour".equalsIgnoreCase(location.getStatus())) {
                    contentObject.addProperty("status", "1+ hours");
                } else {
                    contentObject.addProperty("status", location.getStatus());
                }
                contentObject.addProperty("isDisplay", location.isDisplayWaitListTimeEnabled());
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .title(location.getName())
                        .snippet(contentObject.toString())
                        .infoWindowAnchor((float) resX, (float) resY)
                        .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.pin_find_location, index)));

                if (getActivity() != null) {
                    // setInfoWindowAdapter replaces the map's adapter on each pass, so after the
                    // loop the adapter built with the last restaurant is active. Each marker still
                    // carries its own title and snippet.
                    mMapLayout.init(mMap, CommonUtils.getPixelsFromDp(getActivity(), 45));

                    CustomInfoWindowAdapter adapter = new CustomInfoWindowAdapter(getActivity(), mMapLayout, location, null);
                    mMap.setInfoWindowAdapter(adapter);
                    mMap.addMarker(markerOptions);
                    builder.include(markerOptions.getPosition());
                    // Moves the camera up by the distance from the centre to the bottom edge
                    // before showing the info window. For example, centre 40.0 and south edge 39.0
                    // give an offset of 1.0, so a marker at 38.5 becomes centre 39.5. Returning
                    // true skips the map's default marker-click handling.
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            double ofset = mMap.getCameraPosition().target.latitude
                                    - mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude;

                            double lati = marker.getPosition().latitude + ofset;
                            CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(lati, marker.getPosition().longitude));
                            mMap.animateCamera(update);
                            marker.showInfoWindow();
                            return true;
                        }
                    });
                }
            }

            LatLngBounds bounds = builder.build();
            // The value named padding is the layout width, passed as the width. The real padding
            // is 10% of it, for example 100 px for a 1000 px wide layout.
            int padding = mMapLayout.getWidth();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding,
                    mMapLayout.getHeight(), (int) (padding * 0.1));
            mMap.animateCamera(cu);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Builds "line one", a line break, then "city, state zip" with the zip formatted for display.
     */
    private String getRestaurantAddress(RestaurantAddress address) {
        String zipCode = CommonUtils.displayFormattedZipCode(address.getZipCode());
        return address.getLineOne() + System.getProperty("line.separator")
                + address.getCity() + ", "
                + address.getState() + " "
                + zipCode;
    }

    /**
     * Sets the drive time from the device to the restaurant, using the text of the first element
     * of the first row. No device location, a failed call or an exception leaves "", which
     * checkRestStatusToLoadMap still counts as done.
     */
    public void getDistanceMatrix(String latLongDestination, final SearchResultRestaurant restaurant) {
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location == null) {
            restaurant.setExactDriveTime("");
            checkRestStatusToLoadMap();
            return;
        }

        String latLongOrigin = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
        try {
            locationService.getDistanceMatrix(context, latLongOrigin, latLongDestination,
                    CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                        @Override
                        public void onResponse(Call<DistanceMatrix> call, final Response<DistanceMatrix> response) {
                            restaurant.setExactDriveTime("");
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    Elements elements = (Elements) ((Rows) response.body().getRows().get(0)).getElements().get(0);
                                    if (elements.getDuration() != null) {
                                        restaurant.setExactDriveTime(elements.getDuration().getText());
                                    }
                                } catch (Exception e) {
                                    LOG.e(TAG, "Error: ", e);
                                }
                            }
                            checkRestStatusToLoadMap();
                        }

                        @Override
                        public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                            CommonUtils.showServiceOffDialog(getContext());
                            restaurant.setExactDriveTime("");
                            checkRestStatusToLoadMap();
                        }
                    });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            restaurant.setExactDriveTime("");
            checkRestStatusToLoadMap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_current_location:
                currentLocationTapEvent();
                break;
        }
    }

    /**
     * With no permission it asks for one. With GPS and location services on it resets the field
     * and the results and searches around the device. Otherwise it asks the user to enable
     * location.
     */
    private void currentLocationTapEvent() {
        if (getActivity() == null) {
            return;
        }
        if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
            checkLocationPermission();
        } else if (isGPSEnabled() && CommonUtils.isLocationEnabled(getActivity())) {
            autoCompView.setText("");
            clear();
            getCurrentForNearbyRestaurant();
            autoCompView.dismissDropDown();
            hideSoftKeyboard();
        } else {
            CommonUtils.showEnabledLocationService(getActivity());
        }
    }

    /**
     * This method will be called whenever user tap on current location
     */
    private void getCurrentForNearbyRestaurant() {
        // No fix means no search and no progress dialog. The point is saved before the request so
        // scroll paging follows it.
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location == null) {
            return;
        }

        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());

        if (!CommonUtils.isEmptyTextOrNull(latitude) && !CommonUtils.isEmptyTextOrNull(longitude)) {
            saveLocationLatitudeLongitude(new LatLng(location.getLatitude(), location.getLongitude()));
            showLoadingProgressDialog(getActivity());

            getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                    String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                    String.valueOf(paging),
                    String.valueOf(MAX_NUMBER_OF_RESTAURANT));
        }
    }

    /**
     * select restaurant
     */

    private void successChangeRestaurant(RestaurantDetail restaurantDetail) {

        if (getActivity() == null) {
            return;
        }
        if (!restaurantDetail.isOrderToGo()) {
            CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, restaurantDetail.getPhoneNumber());
            dismissProgressDialog();
            return;
        }

        OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());
        CommonUtils.checkLunchMenuAvailability(ordersModel, restaurantDetail, getContext(), TAG);
        CacheUtils.setOrderDetailCache(getActivity(), ordersModel);

        if (!fromMyAccount) {
            PreferenceManager.CURRENT_RESTAURANT.setStringValue(context, currentUserSelectedRestaurant);

            // A missing country is copied from the stored JSON of the same detail, whose country
            // was filled from the tapped row.
            if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getAddress().getCountry())) {
                RestaurantDetail restDetail = CommonUtils.convertJsonToClass(currentUserSelectedRestaurant,RestaurantDetail.class);
                restaurantDetail.getAddress().setCountry(restDetail.getAddress().getCountry());
            }

            if(!CommonUtils.isNull(restaurantDetail) && restaurantDetail.isEnableLocationDetail()) {
                CommonUtils.setStickyRestaurant(getActivity(), restaurantDetail);
            }
        }
        // First pass of the two-step selection. For example, a cart flow tap sets restValue,
        // arrives here, and goes to callRestaurantDetailsService. That updates the order and
        // reloads the details, which reach this method again with restValue false and continue to
        // the routing below.
        if (restValue) {
            dismissProgressDialog();
            restValue = false;
            callRestaurantDetailsService(restaurantDetail.getId());
            return;
        }
        dismissProgressDialog();
        CacheUtils.updateOrder(getActivity(), createOrders);

        // Routing is checked in this order: browse-menu change, pickup or cart, browse-menu
        // select, quick reorder, then the default of making the restaurant preferred.
        if (fromBrowseMenuChangeRestaurant) {
            getTabFragmentManager().popFragmentInCurrentTab();
        } else if (fromPickupInfo || fromShoppingCart) {
            if (!CommonUtils.isEmptyTextOrNull(FROMSCREEN) && FROMSCREEN.equalsIgnoreCase("fromPopUp")) {
                PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(getContext(), true);
            }
            // The calling fragment receives RESULT_OK with an empty intent before this screen is
            // popped.
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
            }
            getTabFragmentManager().popFragmentInCurrentTab();
        } else if (fromBrowseMenuSelectRestaurant) {
            // The deep link is used once. It pops this screen and then opens either the order tab
            // menu or the menu item named in the link.
            if (deepLink) {
                deepLink = false;
                getTabFragmentManager().popFragmentInCurrentTab();
                if (fromBrowseMenuSelectRestaurantDeeplink) {
                    selectOrderTabMenuCategory();
                } else {
                    gotoMenuItemDetailsFragment();
                }
            } else {
                selectOrderTabMenuCategory();
            }
        } else if (fromQuickReorder) {
            PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), true);
            // A reorder restarts pickup from today's date for the new restaurant.
            PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(Calendar.getInstance(), restaurantDetail));
            selectOrderTabReorder();
        } else {
            setRestaurantAsPreferred(restaurantDetail);
        }
    }


    private void gotoMenuItemDetailsFragment() {
        if (getActivity() == null) {
            return;
        }

        // Expects the host to be MainActivity. The new item screen reports back to the fragment
        // currently visible there with SHOW_TOAST_ADDED_CODE.
        MainActivity mainActivity = (MainActivity) getActivity();
        String mRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", mRestaurantId);
        bundle.putString("keys.KEY_MENU_ID", OliveGardenApplication.getInstance().getMenuIdFromDeepLink());
        MenuItemDetailsFragment fragment = (MenuItemDetailsFragment) instantiate(getActivity(), MenuItemDetailsFragment.class.getName(), bundle);
        fragment.setTargetFragment(mainActivity.getVisibleFragment(), Constants.SHOW_TOAST_ADDED_CODE);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    private void gotoOrderContainer(RestaurantDetail restaurant) {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", restaurant.getId());
        OrderContainer fragment = (OrderContainer) instantiate(getActivity(), OrderContainer.class.getName(), bundle);
        getTabFragmentManager().replaceFragmentInTab(R.id.order_container, fragment);
    }


    /**
     * Stores the same detail JSON as both the preferred and the nearest restaurant, with the id
     * from the user's selection.
     */
    private void setRestaurantAsPreferred(RestaurantDetail restaurantDetails) {
        String restDetails = CommonUtils.convertClassToJson(restaurantDetails);
        PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), restDetails);
        PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), selectedPreferredLocationID);
        PreferenceManager.NEAREST_RESTAURANT.setStringValue(getActivity(), restDetails);
        showSuccessChangePreferredRestaurantPopup();
    }

    /**
     * check nearest restaurant
     */

    private void checkNearestRestaurant() {
        //Get current location
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location == null) {
            return;
        }

        showLoadingProgressDialog(getContext());
        calledWebMethod = true;
        try {
            ((OliveGardenApplication) getActivity().getApplication()).getClosestRestaurantUsingLatLng(closestRestaurantCallBack,
                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            dismissProgressDialog();
        }

    }

    /**
     * Starts a search only with location services enabled and permission granted. A flagged
     * zip-code argument takes priority, otherwise zipCode keeps whatever getCurrentRestaurant or
     * an earlier search set. With no zip at all, the closest restaurant to the device is used. For
     * example, a cart flow passing "ZIPCODE" geocodes that zip and loads page 0 around it.
     */
    private void autoRequestLocation() {
        if (CommonUtils.isLocationEnabled(getContext())) {
            try {
                if (CommonUtils.isLocationPermissionGranted(getContext())) {
                    if ((fromCreateAccount && !"".equalsIgnoreCase(zipcodeFromCreateAccount))
                            || (fromMyAccount && !"".equalsIgnoreCase(zipCodeFromMyAccount))
                            || (fromPickupInfo && !CommonUtils.isEmptyTextOrNull(zipcodeFromPickupInfo))
                            || (fromShoppingCart && !CommonUtils.isEmptyTextOrNull(zipCodeFromShoppingCart))
                            || (fromBrowseMenuChangeRestaurant && !CommonUtils.isEmptyTextOrNull(zipCodeFromBrowseMenuChangeRestaurant))) {
                        paging = 0;

                        if (fromCreateAccount) {
                            zipCode = zipcodeFromCreateAccount;
                        } else if (fromMyAccount) {
                            zipCode = zipCodeFromMyAccount;
                        } else if (fromPickupInfo) {
                            zipCode = zipcodeFromPickupInfo;
                        } else if (fromShoppingCart) {
                            zipCode = zipCodeFromShoppingCart;
                        } else if (fromBrowseMenuChangeRestaurant) {
                            zipCode = zipCodeFromBrowseMenuChangeRestaurant;
                        }
                    }

                    if (!TextUtils.isEmpty(zipCode)) {
                        showLoadingProgressDialog(getActivity());

                        List<Address> addressList = CommonUtils.getGeoAddressList(getActivity(), zipCode);
                        if (addressList != null && addressList.size() > 0) {
                            try {
                                saveLocationLatitudeLongitude(new LatLng(addressList.get(0).getLatitude(),
                                        addressList.get(0).getLongitude()));

                                paging = 0;
                                calledWebMethod = true;
                                getNearbyRestaurants(String.valueOf(addressList.get(0).getLatitude()),
                                        String.valueOf(addressList.get(0).getLongitude()),
                                        String.valueOf(paging),
                                        String.valueOf(MAX_NUMBER_OF_RESTAURANT));
                            } catch (Exception e) {
                                dismissProgressDialog();
                                LOG.e(TAG, "Error: ", e);
                            }
                        } else {
                            // An unknown zip empties the field and the results, and shows the
                            // prompt label.
                            autoCompView.setText("");
                            clear();
                            dismissProgressDialog();
                            CommonUtils.showNotFoundLocation(getActivity());
                            enterLabel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        checkNearestRestaurant();
                    }
                }
            } catch (Exception e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }

        }
    }

    /**
     * Clearing first also drops any zip and city keys, so analytics for a device or zip-based
     * search reports "na" for both.
     */
    private void saveLocationLatitudeLongitude(LatLng latLng) {
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        locationLatLng.clear();
        locationLatLng.put("keys.KEY_LATITUDE", String.valueOf(latLng.latitude));
        locationLatLng.put("keys.KEY_LONGITUDE", String.valueOf(latLng.longitude));
    }

    private void showErrorDialogChangeLocation(String strTitle, String strMessage, final Boolean isFromTimeError) {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog(strTitle, strMessage,
                getActivity().getResources().getString(R.string.ok_button),
                getActivity().getResources().getString(R.string.cancel_text));
        TalrinoAnalyticUtils.setErrorAnalytic(strTitle, strMessage);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isAdded()) {
                    getTabFragmentManager().popFragmentInCurrentTab();
                }
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromTimeError) {
                    ShoppingCartFragment fragment =
                            (ShoppingCartFragment) instantiate(getActivity(), ShoppingCartFragment.class.getName());
                    getTabFragmentManager().addFragmentInCurrentTab(fragment);
                }
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Builds the analytics data of a location search
     */

    private boolean isMenuSearch = false;

    /**
     * Builds the analytics for a search. For example, size 3 gives search "1", resultCounts 3 and
     * the search point, while size 0 gives noSearchesResults "1". The city and zip fall back to
     * "na", and the typed text is added as-is.
     */
    private HashMap analyticTrackState(int size) {
        HashMap pageMap = new HashMap();
        if (size > 0) {
            pageMap.put("talrino.og.location.search", "1");
            pageMap.put("talrino.og.location.resultCounts", size);

            if (locationLatLng != null) {
                pageMap.put("talrino.og.location.searchpoilat", String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")));
                pageMap.put("talrino.og.location.searchpoilong", String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")));
            }
        } else {
            pageMap.put("talrino.og.location.noSearchesResults", "1");
        }
        if (isMenuSearch) {
            pageMap.put("talrino.og.location.searchType", "menu search");
            isMenuSearch = false;
        } else {
            pageMap.put("talrino.og.location.searchType", "find location");
        }

        pageMap.put("talrino.og.searchlocation", autoCompView.getText());

        if (locationLatLng != null) {
            if (locationLatLng.get("keys.KEY_CITYNAME") != null) {
                pageMap.put("talrino.og.location.city", locationLatLng.get("keys.KEY_CITYNAME"));
            } else {
                pageMap.put("talrino.og.location.city", NA);
            }
            if (locationLatLng.get("keys.KEY_ZIPCODE") != null) {
                pageMap.put("talrino.og.location.zip", locationLatLng.get("keys.KEY_ZIPCODE"));
            } else {
                pageMap.put("talrino.og.location.zip", NA);
            }

        } else {
            pageMap.put("talrino.og.location.city", NA);
            pageMap.put("talrino.og.location.zip", NA);
        }

        return pageMap;
    }

    /**
     * Second pass of a selection. Browse or reorder flows with no cart items only reload the
     * details. With cart items, or from cart or pickup, the order is moved to the new id, the
     * pickup time is shifted if it can no longer be ordered, and the details are reloaded. Other
     * flows send the "add" preferred-restaurant request.
     */
    public void callRestaurantDetailsService(final String id) {
        try {
            if (fromShoppingCart || fromPickupInfo || fromBrowseMenuChangeRestaurant || fromBrowseMenuSelectRestaurant || fromQuickReorder) {
                showLoadingProgressDialog(getActivity());
                createOrders = CacheUtils.getOrderCache(getActivity());
                if (!fromShoppingCart
                        && !fromPickupInfo
                        && (createOrders == null || createOrders.getMenus().isEmpty())) {
                    LocationService.getInstance().getRestaurantDetails(getContext(), id, restaurantDetailsCallBack);
                } else {
                    // The pickup check uses the restaurant stored for the order, read before the
                    // order is moved to the new id.
                    RestaurantDetail restaurantDetail = OrderUtils.getRestaurantDetail(getActivity());
                    Calendar pickupCalendar = PickupTimeUtil.getCalendar(getActivity(), restaurantDetail);
                    if (isAvailableTimeToOrder(restaurantDetail, preparationTime)) {
                        createOrders.setRestaurantId(id);
                    } else {
                        CommonUtils.updatePickupTime(getActivity(), pickupCalendar, preparationTime);
                        String pickupDate = CommonUtils.convertPickupDate(pickupCalendar, restaurantDetail);
                        String pickup = CommonUtils.convertPickupTime(pickupCalendar, restaurantDetail);
                        createOrders.setRestaurantId(id);
                        createOrders.setPickupTime(pickup);
                        createOrders.setPickupDate(pickupDate);
                    }
                    OrdersModel ordersModel = CacheUtils.getOrderDetailCache(getActivity());

                    if (ordersModel != null && ordersModel.getOrders() != null) {
                        // Marks the cart's restaurant as changed only when the id really differs,
                        // compared case-insensitively.
                        if (!id.equalsIgnoreCase(ordersModel.getOrders().getRestaurantId())) {
                            PreferenceManager.IS_CART_RESTAURANT_CHANGED.setBooleanValue(getActivity(), true);
                        }
                        ordersModel.getOrders().setRestaurantId(id);
                        successGetOrderService(CommonUtils.convertClassToJson(ordersModel), id, pickupCalendar);
                    }
                }
            } else {
                showLoadingProgressDialog(getActivity());
                FavoriteService.getInstance().setPreferredRestaurant(getContext(), selectedPreferredLocationID, "add", addPreferredRestaurantCallBack);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Saves the pickup time, caches a model parsed fresh from the JSON, and reloads the details
     * for the new id. If any step throws, the previous current restaurant is written back and a
     * service error is shown.
     */
    private void successGetOrderService(String jsonString, String id, Calendar calendar) {
        try {
            CommonUtils.savePickupTime(getActivity(), calendar, OrderUtils.getRestaurantDetail(getActivity()));
            OrdersModel ordersModel = CommonUtils.convertJsonToClass(jsonString, OrdersModel.class);
            CacheUtils.setOrderDetailCache(getActivity(), ordersModel);
            LocationService.getInstance().getRestaurantDetails(getContext(), id, restaurantDetailsCallBack);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            if (oldRestDetails != null) {
                PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), oldRestDetails);
            }
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    private JSONObject getOrderResponseJSON(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            LOG.e(TAG, "Error: ", e);
            try {
                jsonObject = new JSONObject(CommonUtils.decryptMessage(jsonString, getActivity()));
            } catch (Exception e1) {
                LOG.e(TAG, "Error: ", e1);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
        return jsonObject;
    }

    /**
     * The dialog cannot be cancelled. Its OK button hands the selected restaurant to the
     * application and goes back, but only while the fragment is still attached.
     */
    private void showSuccessChangePreferredRestaurantPopup() {
        if (getActivity() == null) {
            return;
        }
        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        dialog.createDialog("", getResources().getString(R.string.title_success_change_preferred),
                getResources().getString(R.string.ok_btn), null);
        TalrinoAnalyticUtils.setErrorAnalytic("", getResources().getString(R.string.title_success_change_preferred));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelAble(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && isAdded()) {
                    OliveGardenApplication.getInstance().setSearchResultRestaurant(selectedResultRestaurant);
                    getActivity().onBackPressed();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Message made of the current preferred name and address, the change text, then the new name
     * and address, one item per line. Any part that cannot be read stays empty.
     */
    private String getChangePreferredLocationPopUpMessage() {
        String currentRestaurantAddress = "";
        String replacedRestaurantAddress = "";
        String currentRestaurantName = "";
        String replacedRestaurantName = "";
        String currentPreferredRestaurant = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity());
        RestaurantDetail currentPreferredRestaurantDetails = CommonUtils.convertJsonToClass(currentPreferredRestaurant, RestaurantDetail.class);
        if (currentPreferredRestaurantDetails != null && currentPreferredRestaurantDetails.getAddress() != null) {
            String zipCode = CommonUtils.displayFormattedZipCode(currentPreferredRestaurantDetails.getAddress().getZipCode());
            currentRestaurantName = currentPreferredRestaurantDetails.getName();
            currentRestaurantAddress = (currentPreferredRestaurantDetails.getAddress().getLineOne() + "\n" + currentPreferredRestaurantDetails.getAddress().getCity() + ", "
                    + currentPreferredRestaurantDetails.getAddress().getState() + " " + zipCode);
        }
        if (selectedResultRestaurant != null && selectedResultRestaurant.getAddress() != null) {
            String zipCode = CommonUtils.displayFormattedZipCode(selectedResultRestaurant.getAddress().getZipCode());
            replacedRestaurantName = selectedResultRestaurant.getName();
            replacedRestaurantAddress = (selectedResultRestaurant.getAddress().getLineOne() + "\n" + selectedResultRestaurant.getAddress().getCity() + ", "
                    + selectedResultRestaurant.getAddress().getState() + " " + zipCode);
        }
        return (currentRestaurantName + "\n" + currentRestaurantAddress + "\n" + getResources().getString(R.string.change_preferred_to_text)
                + "\n" + replacedRestaurantName + "\n" + replacedRestaurantAddress);
    }

    /**
     * clear the cache
     */
    private void clear() {
        paging = 0;
        searchResultRestaurants.clear();

        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }

        if (mMap != null) {
            mMap.clear();
        }
    }

    /**
     * Confirming runs callRestaurantDetailsService. In the my-account flow none of the ordering
     * flags are set, so that sends the preferred-restaurant request, and the action is tracked.
     */
    private void showChangePreferredRestaurantPopup(String strMessage) {
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(getResources().getString(R.string.change_preferred_title));
        customDialog.setMessage(strMessage);
        TalrinoAnalyticUtils.setErrorAnalytic(getResources().getString(R.string.change_preferred_title), strMessage);
        customDialog.setPositiveButtonText(R.string.ok_button);
        customDialog.setNegativeButtonText(R.string.cancel_text_caps);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                callRestaurantDetailsService(selectedResultRestaurant.getId());
                myAccountAnalyticTrackAction();
            }

            @Override
            public void onBackPressed(boolean isPressed) {
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }
        });
        if (getFragmentManager() != null) {
            customDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * On the first Confirm, the pickup date is reset to today for the new restaurant. Later
     * Confirms move the time using the unavailable slots. Either way, repeat mode is turned on and
     * the slots are checked again. Cancel or back only closes the dialog and keeps the previous
     * restaurant.
     */
    private void showChangeRestaurantPickupTimeNotAvailable(final RestaurantDetail currentRestaurant, final List<AvailableSlotsItem> unAvailableTimes) {
        String strMessage = getString(R.string.your_selected_time_not_available);
        String strPositiveButtonText = getString(R.string.confirm_restaurant);
        String strNegativeButtonText = getString(R.string.cancel_text);
        final CustomDialog customDialog = new CustomDialog();
        customDialog.setContext(getActivity());
        customDialog.setTitle(null);
        customDialog.setMessage(strMessage);
        customDialog.setPositiveButtonText(strPositiveButtonText);
        customDialog.setNegativeButtonText(strNegativeButtonText);
        customDialog.shouldOutsideTouchDismiss(false);
        customDialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                if (!isCheckCapmanAgain) {
                    PreferenceManager.DATE_PICK.setStringValue(getActivity(), CommonUtils.convertPickupDate(Calendar.getInstance(), currentRestaurant));
                } else {
                    PickupTimeUtil.updatePickupTimeCapMan(getActivity(), unAvailableTimes, currentRestaurant, preparationTime);
                }
                isCheckCapmanAgain = true;
                checkUnavailableTimeSlot(currentRestaurant);
            }

            @Override
            public void onBackPressed(boolean isPressed) {
                customDialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                customDialog.dismiss();
            }
        });
        if (getFragmentManager() != null) {
            customDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Reports the my-account preferred-location search action with fixed page and link values.
     */
    private void myAccountAnalyticTrackAction() {
        HashMap<String, Object> pageMap = new HashMap<>();
        pageMap.put("talrino.og.traffic.pagename", "More Options | My Account : My Account Screen");
        pageMap.put("talrino.og.traffic.linkName", "Search");
        pageMap.put("talrino.og.traffic.linkClick", "1");
        pageMap.put("talrino.og.location.preferredLocation", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Search", pageMap);
    }

    private void showErrorCreate(String error, String restaurantId) {
        try {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(error, ErrorModel.class);
            String errorCode = errorModel != null ? errorModel.getError().getCode() : null;
            if ("itemNotAvailable".equalsIgnoreCase(errorCode)
                    || "OrderService-601".equalsIgnoreCase(errorCode)
                    || "itemMenuPeriodSwitch".equalsIgnoreCase(errorCode)) {
                handleUnavailableItems(TAG, error);
            } else {
                if (oldRestDetails != null) {
                    PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), oldRestDetails);
                }
                dismissProgressDialog();
                showErrorDialogChangeLocation(null, errorModel != null ? errorModel.getError().getMessage() : null, false);
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            if (oldRestDetails != null) {
                PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), oldRestDetails);
            }
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }
}
