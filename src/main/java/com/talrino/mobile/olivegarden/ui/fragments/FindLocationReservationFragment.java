/*
 * Lets the user pick a restaurant for a reservation by finding nearby restaurants from a typed or
 * suggested place, a zip code passed in the arguments, the device location, or the zip code of the
 * restaurant closest to the device. Each search turns into a latitude and longitude and ends in
 * getNearbyRestaurants, whose callback filters each page, appends it to searchResultRestaurants
 * (the list behind the results adapter) and asks for a drive time per entry. Scrolling to the
 * bottom loads the next page of five from the coordinates kept in locationLatLng, guarded by
 * isLoading and isMaxRestaurants. Tapping a result loads its detail, saves it as the current
 * restaurant preference and pops this fragment from its tab.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.adapters.PlaceSuggestAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantAdapter;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.SearchResults;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class FindLocationReservationFragment extends OGBaseTabFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "FindLocationReservationFragment";
    private LocationService locationService;
    private RestaurantAdapter restaurantsAdapter;
    /**
     * Accumulates every page shown so far; the RestaurantAdapter is built over this same list, so
     * appending plus notifyDataSetChanged is enough to show new rows.
     */
    private ArrayList<SearchResultRestaurant> searchResultRestaurants = new ArrayList<>();
    private Context context;

    private AutoCompleteTextView autoCompView;

    private ListView restaurantsList;

    View rootView = null;
    private ListView mCachedSearchView;
    /**
     * Filled from the fragment arguments and, in the closest-restaurant flow, replaced by that
     * restaurant's zip code before geocoding.
     */
    private String zipCode;
    private SearchResults searchResultsHistory;

    private String currentUserSelectedRestaurant;
    /**
     * Kept so the detail callback can borrow this entry's country when the fetched detail has
     * none.
     */
    private SearchResultRestaurant selectedResultRestaurant;

    private TextView enterLabel;
    private String prepopulateEditRestaurantName;
    /**
     * Holds "keys.KEY_LATITUDE" and "keys.KEY_LONGITUDE" for the current search; the scroll
     * listener reads it to request further pages at the same point.
     */
    private Map<String, String> locationLatLng = new HashMap<>();
    /**
     * Page size sent with each request and the step by which paging grows.
     */
    private static final int MAX_NUMBER_OF_RESTAURANT = 5;
    /**
     * Offset of the next page; 0 for a new search, then 5, 10, 15 as the user scrolls.
     */
    int paging = 0;
    private View footerView;
    private ImageView searchIcon;
    /**
     * Set when a page adds no restaurants to the list, which stops the scroll listener from asking
     * for more.
     */
    private boolean isMaxRestaurants = false;
    /**
     * True while a next-page request is outstanding; the list callback uses it to tell a follow-up
     * page from a first page.
     */
    private boolean isLoading = false;
    private boolean restValue = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.find_location_reservation_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because every later step uses the views and services it looks
        // up; the arguments are read before autoRequestLocation, which depends on zipCode.
        initView(view);
        getArgumentsDetail();
        onTaps();
        setRestaurantListListeners();

        autoRequestLocation();
    }

    private void setRestaurantListListeners() {
        restaurantsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes searchResultRestaurants directly because the footer view is
                // only ever attached below the last result row.
                selectedResultRestaurant = searchResultRestaurants.get(position);
                callRestaurantDetails(selectedResultRestaurant.getId());
            }
        });

        restaurantsList.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int previousVisibleItemCount, int
                    visibleItemCount, int totalItemCount) {
                try {
                    if (isLoading || isMaxRestaurants) {
                        return;
                    }
                    // Triggers only when the last adapter row is visible and its view's bottom
                    // edge sits inside the list, so one more page is asked for only after a real
                    // scroll to the end.
                    if (totalItemCount != 0 && previousVisibleItemCount + visibleItemCount == totalItemCount) {
                        View view1 = restaurantsList.getChildAt(restaurantsList.getChildCount() - 1);
                        if (view1.getBottom() <= restaurantsList.getHeight()) {
                            // With paging at 5, for example, this makes it 10, so the request asks
                            // for results from offset 10 onward, five at a time.
                            paging = paging + MAX_NUMBER_OF_RESTAURANT;
                            // Setting isLoading before the request keeps repeated onScroll calls
                            // from sending the same page twice while the footer spinner is shown.
                            isLoading = true;
                            restaurantsList.addFooterView(
                                    footerView, null, false);
                            getNearbyRestaurants(String.valueOf(locationLatLng.get
                                    ("keys.KEY_LATITUDE")), String.valueOf(locationLatLng.get
                                    ("keys.KEY_LONGITUDE")), String.valueOf(paging), String
                                    .valueOf(MAX_NUMBER_OF_RESTAURANT));
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERROR", "an exception was thrown", e);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    private void callRestaurantDetails(String selectedPreferredLocationID) {
        try {
            showLoadingProgressDialog(getActivity());
            // restValue is set here and not read anywhere in this class.
            restValue = true;
            LocationService.getInstance().getRestaurantDetails(getContext(),
                    selectedPreferredLocationID,
                    restaurantDetailsCallBack);
        } catch (BaseException e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
        }
    }

    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The reply can arrive after the fragment has left its activity; touching dialogs or
            // the tab manager then would fail.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            if (!response.isSuccessful() || CommonUtils.isEmptyTextOrNull(response
                    .body())) {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();

            } else {
                RestaurantDetail restaurantDetail = null;
                try {
                    // This parse decides the outcome below; a JsonSyntaxException here skips the
                    // saving block and leaves restaurantDetail null, which shows the service-off
                    // dialog.
                    restaurantDetail = CommonUtils.convertJsonToClass(response
                            .body(), RestaurantDetail.class);
                    if (!CommonUtils.isEmptyTextOrNull(response.body())) {
                        // A second object is parsed from the same body so that the country patch
                        // below only touches the copy that is saved.
                        RestaurantDetail restaurantDetailEdited = CommonUtils
                                .convertJsonToClass(response.body(),
                                        RestaurantDetail.class);
                        if (restaurantDetailEdited != null) {
                            // A detail with no country takes the country from the list entry the
                            // user picked. The detail is then written to CURRENT_RESTAURANT.
                            if (CommonUtils.isEmptyTextOrNull(restaurantDetailEdited.getAddress().getCountry())) {
                                restaurantDetailEdited.getAddress().setCountry(selectedResultRestaurant.getAddress().getCountry());
                            }
                            // Stored as JSON so other screens can read the chosen restaurant back
                            // from preferences.
                            currentUserSelectedRestaurant = CommonUtils.convertClassToJson(restaurantDetailEdited);
                            PreferenceManager.CURRENT_RESTAURANT.setStringValue(context, currentUserSelectedRestaurant);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    LOG.e(TAG, "Error: ", e);
                }

                if (restaurantDetail == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                } else {
                    // Returning from this screen is how the selection is handed back to the tab
                    // that opened it.
                    getTabFragmentManager().popFragmentInCurrentTab();
                }
                dismissProgressDialog();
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

    private void getArgumentsDetail() {
        Bundle bundle = getArguments();
        if (!CommonUtils.isNull(bundle)) {
            // A missing key leaves zipCode null, which sends autoRequestLocation to the
            // nearest-restaurant lookup instead.
            zipCode = bundle.getString("keys.KEY_ZIPCODE");
        }
    }

    private void onTaps() {
        searchIcon.setOnClickListener(this);
        autoCompView.setOnItemClickListener(this);
        autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query shows a prompt instead of searching; either way the search
                    // action is consumed by returning true.
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        doSearchLocation();
                        autoCompView.dismissDropDown();
                    } else {
                        CommonUtils.showEmptyInputLocation(getActivity());
                    }
                    return true;
                }
                return false;
            }
        });
        setAutoCompleteTextViewListeners();
    }

    private void doSearchLocation() {
        autoCompView.dismissDropDown();
        // The typed text is saved to the search history before the lookup, so it is remembered
        // even if geocoding finds nothing.
        searchResultsHistory.addSearchResults(getContext(),
                autoCompView.getText().toString());
        fetchRestaurantsFromLocation(autoCompView.getText()
                .toString());
    }

    public void fetchRestaurantsFromLocation(String address) {
        // Both the hint label and the cached-search list are hidden so that only results or the
        // not-found message remain.
        enterLabel.setVisibility(View.GONE);
        mCachedSearchView.setVisibility(View.GONE);

        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        // Replaces the map with the geocoding result for the text; pages loaded later by scrolling
        // reuse these coordinates.
        locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), address);
        hideSoftKeyboard();
        // Resets paging to 0 and empties the old results so the new search starts from its first
        // page.
        clear();
        showLoadingProgressDialog(getActivity());
        try {
            // Reading the map inside the try means a null result from geocoding ends in the catch
            // below, which restores the label and shows the not-found message.
            locationLatLng.get("keys.KEY_ZIPCODE");
            getNearbyRestaurants(String.valueOf(locationLatLng.get("keys.KEY_LATITUDE"))
                    , String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE"))
                    , String.valueOf(paging)
                    , String.valueOf(MAX_NUMBER_OF_RESTAURANT)
            );

        } catch (Exception e) {
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
            enterLabel.setVisibility(View.VISIBLE);
            // Removes the loading footer in case a paging request had added it.
            restaurantsList.removeFooterView(footerView);
            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());
        }
    }

    private void initView(View view) {
        autoCompView = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        searchIcon = (ImageView) view.findViewById(R.id.img_current_location);
        restaurantsList = (ListView) view.findViewById(R.id.restaurants_list);
        mCachedSearchView = (ListView) view.findViewById(R.id.ListView_cacheSearch);
        enterLabel = (TextView) view.findViewById(R.id.enter_label);

        LayoutInflater layoutInflater = null;
        // Without an activity no inflater is available and footerView stays null.
        if (getActivity() != null)
            layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            footerView = layoutInflater.inflate(R.layout.footer_landing_listview, null, false);
        }
        // context is kept for later callbacks, which use it for distances, preferences and the
        // adapter.
        context = getActivity();
        locationService = LocationService.getInstance();
        searchResultsHistory = new SearchResults();
        PlaceSuggestAdapter mPlaceArrayAdapter = new PlaceSuggestAdapter(getActivity(), R.layout.placesuggest_row, getActivity());
        autoCompView.setAdapter(mPlaceArrayAdapter);
        // Makes the keyboard show a search key, which the editor listener in onTaps handles.
        autoCompView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // The header needs resources from the attached activity, so nothing is set while detached.
        if (getActivity() == null) {
            return;
        }
        setHeaderContent(true, getResources().getString(R.string.select_a_location_title), true, false);
    }

    private void autoRequestLocation() {
        // With location services off, only the manual-entry label is shown and no lookup runs.
        if (!CommonUtils.isLocationEnabled(getContext())) {
            enterLabel.setVisibility(View.VISIBLE);
            return;
        }
        try {
            if (CommonUtils.isLocationPermissionGranted(getContext())) {
                // A zip code from the arguments takes precedence over the device position.
                if (!TextUtils.isEmpty(zipCode)) {
                    showLoadingProgressDialog(getActivity());
                    List<Address> locationAddresses = CommonUtils.getGeoAddressList(
                            getActivity(), zipCode);
                    if (locationAddresses != null && locationAddresses.size() > 0) {
                        try {
                            // Only the first geocoding match is used; its coordinates are stored
                            // so later pages use the same point.
                            LatLng firstLocationAddress = new LatLng(locationAddresses.get(0)
                                    .getLatitude(),
                                    locationAddresses.get(0).getLongitude());
                            saveLocationLatitudeLongitude(firstLocationAddress);
                            paging = 0;
                            getNearbyRestaurants(String.valueOf(locationAddresses.get(0).getLatitude()),
                                    String.valueOf(locationAddresses.get(0).getLongitude()),
                                    String.valueOf(paging),
                                    String.valueOf(MAX_NUMBER_OF_RESTAURANT)
                            );
                        } catch (Exception e) {
                            dismissProgressDialog();
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
                        }
                    } else {
                        // No match for the zip code: the field and results are cleared and the
                        // user is told the location was not found.
                        autoCompView.setText("");
                        clear();
                        dismissProgressDialog();
                        CommonUtils.showNotFoundLocation(getActivity());
                        enterLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No zip code: fall back to the restaurant closest to the device, whose zip
                    // code then seeds the search.
                    checkNearestRestaurant();
                }
            } else {
                enterLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
        }
    }

    private void checkNearestRestaurant() {
        // logic to get Nearest Restaurant
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        // If the device has no known position, nothing is requested and the screen stays as it is.
        if (currentLocation != null) {
            showLoadingProgressDialog(getContext());
            try {
                ((OliveGardenApplication) getActivity().getApplication()).getClosestRestaurantUsingLatLng(closestRestaurantCallBack,
                        String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
            } catch (Exception e) {
                Log.e("ERROR", "an exception was thrown", e);
                dismissProgressDialog();
            }

        }
    }

    /**
     * Turns the closest restaurant into a search: its zip code is geocoded and the first match is
     * used as the search point for a page of nearby restaurants.
     */
    RetrofitCallBack<String> closestRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A response that is not successful only closes the progress dialog.
            if (response.isSuccessful()) {
                RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(response.body(), RestaurantDetail.class);
                getZipCodeFromRestaurantDetails(restaurantDetail);
                // zipCode is updated by the previous call only when the detail has an address;
                // otherwise its earlier value is geocoded.
                List<Address> addresses = CommonUtils.getGeoAddressList(context, zipCode);
                if (addresses != null && addresses.size() > 0) {
                    try {
                        LatLng firstLocationAddress = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                        saveLocationLatitudeLongitude(firstLocationAddress);
                        getNearbyRestaurants(String.valueOf(addresses.get(0)
                                        .getLatitude()),
                                String.valueOf(addresses.get(0).getLongitude()),
                                String.valueOf(paging),
                                String.valueOf(MAX_NUMBER_OF_RESTAURANT)
                        );
                    } catch (Exception e) {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
        }
    };

    /**
     * Copies the restaurant's formatted zip code and name into fields; a null detail or address
     * leaves both fields as they were.
     */
    private void getZipCodeFromRestaurantDetails(RestaurantDetail
                                                         restaurantDetail) {
        if (restaurantDetail != null && restaurantDetail.getAddress() != null) {
            zipCode = CommonUtils.displayFormattedZipCode(restaurantDetail
                    .getAddress().getZipCode());
            prepopulateEditRestaurantName = restaurantDetail.getName();
        }
    }

    RetrofitCallBack<RestaurantFinderResult> retrofitGetRestaurantCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        @Override
        public void onResponse(Call<RestaurantFinderResult> call, final Response<RestaurantFinderResult> response) {
            // Reset on every reply and recomputed below from whether this page added anything.
            isMaxRestaurants = false;
            if (response.isSuccessful() && response.body() != null) {
                // The response cookies are saved before anything else so later requests can send
                // them.
                saveCookie(getActivity(), response);
                if (response.body().getRestaurants().size() > 0) {
                    enterLabel.setVisibility(View.GONE);
                }
                List<SearchResultRestaurant> searchResultRestaurantList = response.body()
                        .getRestaurants();
                // Each restaurant gets a distance string computed from its coordinates before
                // filtering, so every row kept already has one.
                for (int i = 0; i < response.body().getRestaurants().size(); i++) {
                    String distanceLocation = CommonUtils.getDistance(context, searchResultRestaurantList
                                    .get(i)
                                    .getLatitude(),
                            searchResultRestaurantList
                                    .get(i).getLongitude());
                    searchResultRestaurantList.get(i).setExactDistance(distanceLocation);
                }
                // remove coming soon restaurants
                searchResultRestaurantList = CommonUtils.removeComingSoonRestaurant(new ArrayList<>(searchResultRestaurantList));

                // Sizes before and after appending show whether this page contributed anything;
                // for example 5 before and 5 after sets isMaxRestaurants and ends paging.
                int previousSearchListSize = searchResultRestaurants.size();
                List<SearchResultRestaurant> searchResultRestaurantList1 = null;
                if (!CommonUtils.isNull(searchResultRestaurantList) && searchResultRestaurantList.size() > 0) {
                    // This filter works in place, so searchResultRestaurantList is itself reduced
                    // to the reservation-enabled entries here.
                    searchResultRestaurantList1 = removeRestaurantNotEnableReservation(searchResultRestaurantList);
                    searchResultRestaurants.addAll(searchResultRestaurantList1);
                }
                int currentPreviousListSize = searchResultRestaurants.size();
                //Checking for next increment list size is same to previous or not to enable disable listview on scroll
                isMaxRestaurants = (previousSearchListSize == currentPreviousListSize) ? true : false;
                // On a later page that kept nothing, the request ends here: the footer goes and
                // isLoading is cleared, while the rows already shown stay.
                if (paging > 0 && !CommonUtils.isNull(searchResultRestaurantList) && searchResultRestaurantList.size() == 0) {
                    dismissProgressDialog();
                    isLoading = false;
                    restaurantsList.removeFooterView(footerView);
                    return;
                }

                if (searchResultRestaurants.size() > 0) {
                    // Drive times are requested for every accumulated restaurant, not only for the
                    // new page, and each reply updates its row.
                    for (int i = 0; i < searchResultRestaurants.size(); i++) {
                        SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(i);
                        String latitude = String
                                .valueOf(searchResultRestaurant.getLatitude());
                        String longitude = String
                                .valueOf(searchResultRestaurant.getLongitude());
                        getDistanceMatrix(latitude + "," + longitude, searchResultRestaurant);
                    }

                    // A first page (isLoading false) gets a fresh adapter; a later page reuses the
                    // existing adapter and only notifies it, then clears isLoading.
                    if (!isLoading) {
                        setAutoCompleteTextViewListeners();
                    } else {
                        restaurantsList.removeFooterView(footerView);
                        restaurantsAdapter.notifyDataSetChanged();
                        isLoading = false;
                    }
                    dismissProgressDialog();

                } else {
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                    enterLabel.setVisibility(View.VISIBLE);
                }

            } else {
                dismissProgressDialog();
                isLoading = false;
                restaurantsList.removeFooterView(footerView);
                CommonUtils.showNotFoundLocation(getActivity());

                // The label returns only for a 500 status; other error codes leave it hidden.
                if (response.raw().code() != 500) {
                    enterLabel.setVisibility(View.GONE);
                } else {
                    enterLabel.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            // Both flags are reset so the next scroll or search can request again.
            isMaxRestaurants = false;
            isLoading = false;
            restaurantsList.removeFooterView(footerView);
            dismissProgressDialog();
            enterLabel.setVisibility(View.VISIBLE);
            CommonUtils.showNotFoundLocation(getActivity());
        }
    };

    /**
     * Requests the drive time from the current location to the restaurant and stores it
     * on the restaurant object
     *
     * @param latLongDestination        lat long for destination
     * @param searchResultRestaurant    Restaurant object
     */
    public void getDistanceMatrix(String latLongDestination, final SearchResultRestaurant searchResultRestaurant) {

        // The origin is the device's current position sent as "lat,lng"; with no position the
        // drive time is simply left empty.
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {
            try {
                locationService.getDistanceMatrix(context, currentLocation.getLatitude() + "," +
                                currentLocation.getLongitude(),
                        latLongDestination, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call, final Response<DistanceMatrix> response) {
                                // Cleared first so a reply without a usable duration leaves the
                                // row blank instead of showing an older time.
                                searchResultRestaurant.setExactDriveTime("");
                                if (response.isSuccessful() && response.body() != null) {
                                    try {
                                        // Reads only the first row's first element, matching the
                                        // single origin and destination sent; an empty rows or
                                        // elements list throws and is logged below.
                                        if (response.body().getRows().get(0).getElements().get(0).getDuration() != null) {
                                            searchResultRestaurant.setExactDriveTime(response.body().getRows().get(0).getElements().get(0).getDuration().getText());
                                        }
                                        if (restaurantsAdapter != null) {
                                            restaurantsAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                // Runs once per failed restaurant, so one failing page can raise
                                // the service-off dialog several times.
                                CommonUtils.showServiceOffDialog(getContext());
                                searchResultRestaurant.setExactDriveTime("");
                            }
                        }
                );

            } catch (BaseException e) {
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
                searchResultRestaurant.setExactDriveTime("");
            }
        } else {
            searchResultRestaurant.setExactDriveTime("");
        }
    }

    /**
     * method is for remove restaurant which is not having enabled flag as true
     *
     * @param searchResultRestaurantList
     * @return List<SearchResultRestaurant>
     */
    public static List<SearchResultRestaurant> removeRestaurantNotEnableReservation(List<SearchResultRestaurant> searchResultRestaurantList) {

        // Null and empty input are returned unchanged.
        if (searchResultRestaurantList != null && searchResultRestaurantList.size() > 0) {

            for (int i = 0; i < searchResultRestaurantList.size(); i++) {
                // Works in place on the caller's list and returns that same list.
                if (!searchResultRestaurantList.get(i).isReservationEnabled()) {
                    searchResultRestaurantList.remove(i);
                    // Stepping back one index re-checks the element that shifted into this slot;
                    // for [A off, B on], A is removed at 0, i goes to -1 then 0, and B is checked.
                    i--;
                }
            }
        }
        return searchResultRestaurantList;
    }

    private void clear() {
        // Paging goes back to 0 so the next request starts at the first page of results.
        paging = 0;
        searchResultRestaurants.clear();
        if (restaurantsAdapter != null) {
            restaurantsAdapter.notifyDataSetChanged();
        }
    }

    private void saveLocationLatitudeLongitude(LatLng latLng) {
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }
        // Cleared first so only the two coordinate keys of the newest search point remain.
        locationLatLng.clear();
        locationLatLng.put("keys.KEY_LATITUDE", String.valueOf(latLng.latitude));
        locationLatLng.put("keys.KEY_LONGITUDE", String.valueOf(latLng.longitude));
    }

    private void setAutoCompleteTextViewListeners() {
        // Binds a new RestaurantAdapter over the shared results list, dropping any previous
        // adapter on the list view.
        restaurantsAdapter = new RestaurantAdapter(searchResultRestaurants, context, true);
        restaurantsList.setAdapter(restaurantsAdapter);
    }

    @Override
    public void onClick(View view) {
        // Only the current-location icon is wired to this listener, in onTaps.
        switch (view.getId()) {
            case R.id.img_current_location:
                currentLocationTapEvent();
                break;
        }
    }

    private void currentLocationTapEvent() {
        if (getActivity() == null) {
            return;
        }
        // Without permission the system prompt is shown instead, and the search waits for a later
        // tap.
        if (CommonUtils.isLocationPermissionGranted(getActivity())) {
            if (isGPSEnabled() && CommonUtils.isLocationEnabled(getActivity())) {
                // The field and results are reset before the device-location search so paging
                // restarts at 0.
                autoCompView.setText("");
                clear();
                getCurrentForNearbyRestaurant();
                autoCompView.dismissDropDown();
                hideSoftKeyboard();
            } else {
                CommonUtils.showEnabledLocationService(getActivity());
            }
        } else {
            checkLocationPermission();
        }
    }

    private void checkLocationPermission() {
        if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
            // Fragment.requestPermissions delivers the user's answer to onRequestPermissionsResult
            // with this request code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    private void getCurrentForNearbyRestaurant() {
        // With no known position nothing is requested and no progress dialog is shown.
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {
            String latitude = String.valueOf(currentLocation.getLatitude());
            String longitude = String.valueOf(currentLocation.getLongitude());
            if (!CommonUtils.isEmptyTextOrNull(latitude) && !CommonUtils.isEmptyTextOrNull(longitude)) {
                // The point is stored so the scroll listener can load further pages around the
                // device position.
                saveLocationLatitudeLongitude(new LatLng(currentLocation.getLatitude()
                        , currentLocation.getLongitude()));
                showLoadingProgressDialog(getActivity());

                getNearbyRestaurants(
                        String.valueOf(locationLatLng.get("keys.KEY_LATITUDE")),
                        String.valueOf(locationLatLng.get("keys.KEY_LONGITUDE")),
                        String.valueOf(paging),
                        String.valueOf(MAX_NUMBER_OF_RESTAURANT)
                );
            }
        }
    }

    /**
     * paging is the result offset and data is the page size; both are sent as strings, and every
     * reply goes to retrofitGetRestaurantCallBack.
     */
    public void getNearbyRestaurants(String lat, String lon, String paging, String data) {
        try {
            locationService.getRestaurantsListByLatLong(getContext(), lat, lon, paging, data,
                    retrofitGetRestaurantCallBack);
        } catch (BaseException e) {
            // A failure to build the request is reported like an empty search: progress closed and
            // the not-found message shown.
            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The suggestion adapter is assumed to hold strings; the item is cast directly.
        String item = (String) parent.getItemAtPosition(position);
        //Adding to cache only if user is not selecting blank line above
        if (!item.equalsIgnoreCase("")) {
            searchResultsHistory.addSearchResults(getContext(), item);
        }

        // Even a blank suggestion is searched; only storing it in history is skipped.
        fetchRestaurantsFromLocation(item);
    }
}
