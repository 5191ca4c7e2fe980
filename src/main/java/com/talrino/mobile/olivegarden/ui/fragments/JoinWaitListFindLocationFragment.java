/*
 * Lets the user pick a restaurant from a map to join its wait list. Search coordinates can come
 * from typed or remembered text geocoded into a latitude/longitude map, the device location,
 * stored or argument restaurants, or the restaurant nearest the device. Each of these paths ends
 * in getNearbyRestaurants, whose callback refills the shared searchResultRestaurants list.
 * getRestaurantsWaitListAvailability then gives every entry a status, either locally from
 * wait-list hours or from an asynchronous web-ahead call, and checkRestStatusToLoadMap draws
 * markers only once no status is left empty. loadAllLocations builds a bitmap marker per
 * restaurant, fits the camera to them, and a marker tap either opens the join screen, returns the
 * chosen id in edit mode, or shows an unavailable dialog.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantHourInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.adapters.PlaceSuggestAdapter;
import com.talrino.mobile.olivegarden.ui.adapters.SearchHistoryAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves three roles: item-click listener for the place-suggestion drop-down, callback for the
 * asynchronously loaded map, and click listener for the current-location, preferred-location and
 * clear-search icons.
 */
public class JoinWaitListFindLocationFragment extends OGBaseTabFragment implements AdapterView
        .OnItemClickListener, OnMapReadyCallback, View.OnClickListener {


    /**
     * Request codes for requestPermissions; onRequestPermissionsResult acts only on the
     * fine-location code, and the coarse-location request is issued from there as a follow-up.
     */
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 55;
    public static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 56;
    /**
     * Current search result, cleared and refilled by each successful restaurant lookup; marker
     * tags are indices into this list, so its order must not change between drawing the markers
     * and handling a tap.
     */
    private ArrayList<SearchResultRestaurant> searchResultRestaurants = new ArrayList<>();


    private static final String TAG = "JoinWaitListFindLocationFragment";
    /**
     * Taken from the inflater in onCreateView and replaced by the activity in onPause; onMapReady
     * uses it for the permission checks.
     */
    private Context context;
    private RelativeLayout waitlistFindLocationLayout;
    private ListView mCachedSearchView;
    private AutoCompleteTextView autoCompView;
    /**
     * onPause removes every pending callback and message on this handler.
     */
    private Handler loadMapHandler = new Handler();
    /**
     * Last search coordinates stored as strings under "keys.KEY_LATITUDE" and
     * "keys.KEY_LONGITUDE"; handleMap repeats a search around them on each tab resume, and a
     * geocoder call may replace the whole map object.
     */
    private Map<String, String> locationLatLng = new HashMap<>();
    private SearchResults searchResultsHistory;
    /**
     * Deduplicated and reversed copy of the search history shown in the history list; the history
     * item click reads entries by the clicked position in this list.
     */
    private ArrayList<String> recentlySearched;
    private String prepopulateEditRestaurantName = "";
    private LocationService locationService;
    /**
     * Set after the first location update starts a search, so later updates do not search again.
     */
    private boolean calledWebMethod = false;
    /**
     * True when the last drawn map holds a pin for the user's preferred restaurant; the
     * preferred-location icon then zooms to that pin instead of running a new search.
     */
    private boolean containsPreferredRestaurant = false;
    /**
     * Limits the footer snackbar shown after a map load to the first load.
     */
    private boolean firstLaunched = true;
    private boolean loginStatus = false;
    private boolean editMode = false;
    /**
     * Reset to false wherever a restaurant search fails, finds nothing, or finishes drawing.
     */
    private boolean requesting = false;
    private boolean fragmentPaused = false;
    /**
     * While the permission dialog is up, a tab pause is not counted, so closing the dialog does
     * not make onTabResumed show the footer snackbar again.
     */
    private boolean requestPermissionDialogShowed = false;
    private String latitude = "";
    private String longitude = "";
    /**
     * Coordinates of a restaurant passed in the arguments; when both are non-empty, handleMap
     * recentres the search on them at every tab resume.
     */
    private String latitudeFromJoinWaitList = "";
    private String longitudeFromJoinWaitList = "";

    //Map
    private GoogleMap mMap;
    private MapWrapperLayout mMapLayout;
    /**
     * Position of the preferred restaurant's pin, written by checkIsPreferredRestaurant and read
     * by the preferred-location icon.
     */
    private LatLng latitudeLongitudePreferredRestaurant;
    /**
     * Fallback search radius, used when the site settings give no positive wait-list radius. Every
     * search in this fragment asks for at most MAX_RESTAURANTS results, starting at OFFSET, with
     * both passed to the service as strings.
     */
    public static final int DEFAULT_RADIUS = 100;
    public static final String MAX_RESTAURANTS = "5";
    public static final String OFFSET = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login state is read once at creation and decides only whether the preferred-location
        // icon is shown; checkIsPreferredRestaurant reads the preference again when it runs.
        loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_wait_list_find_location, container,
                false);
        autoCompView = (AutoCompleteTextView) view.findViewById(R.id.waitlist_auto_complete_text_view);
        waitlistFindLocationLayout = (RelativeLayout) view.findViewById(R.id.waitlist_find_location_layout);
        ImageView currentLocation = (ImageView) view.findViewById(R.id.waitlist_img_current_location);
        ImageView preferredLocationIcon = (ImageView) view.findViewById(R.id.waitlist_preferred_location_icon);
        ImageView clearSearch = (ImageView) view.findViewById(R.id.waitlist_clear_search);
        mMapLayout = (MapWrapperLayout) view.findViewById(R.id.waitlist_relative_layout_map);
        mCachedSearchView = (ListView) view.findViewById(R.id.waitlist_search_history);

        context = inflater.getContext();

        locationService = LocationService.getInstance();

        searchResultsHistory = new SearchResults();
        // Supplies place suggestions to the search box; picking one is handled by this fragment's
        // onItemClick.
        PlaceSuggestAdapter adapter = new PlaceSuggestAdapter(getActivity(), R.layout
                .placesuggest_row, context);
        autoCompView.setAdapter(adapter);
        // Makes the keyboard's action key a Search key, which the editor-action listener set in
        // setAutoCompleteTextViewListeners handles.
        autoCompView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        autoCompView.setOnItemClickListener(this);

        currentLocation.setOnClickListener(this);
        clearSearch.setOnClickListener(this);
        preferredLocationIcon.setOnClickListener(this);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("keys.LOGGED_IN");
        filter.addAction("keys.UPDATE_HOME_UI");

        // ADJUST_NOTHING stops the window from resizing when the keyboard opens, so the map layout
        // keeps the size that loadAllLocations later reads for the camera bounds.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);


        if (loginStatus) {
            preferredLocationIcon.setVisibility(View.VISIBLE);
        }

        // The location permission is requested only when a network is available.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            checkLocationPermission();
        }

        // Arguments are read here so that handleMap, which runs on tab resume, finds the
        // coordinates and prefill name already in place.
        handleArguments();

        initializeMapView();
        setAutoCompleteTextViewListeners();

        HashMap<String, Object> trackingState = new HashMap<>();
        trackingState.put("talrino.og.waitlist.waitliststart", "1");
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|select restaurant map",
                "waitlist", trackingState);

        return view;
    }

    /**
     * Asks only for fine location. requestPermissionDialogShowed stays true until
     * onRequestPermissionsResult clears it, which keeps onTabPaused from marking the fragment
     * paused while the dialog is open.
     */
    private void checkLocationPermission() {
        if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
            requestPermissionDialogShowed = true;
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    /**
     * getMapAsync returns at once and onMapReady runs later, so mMap can still be null until then,
     * which is why clearMap checks for null. The touch listener hides the keyboard, the drop-down
     * and the history list whenever the map is touched.
     */
    private void initializeMapView() {
        if (!isAdded()) {
            return;
        }

        final SupportMapFragment mSupportMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.waitlist_map);
        mSupportMapFragment.getMapAsync(this);

        if (mSupportMapFragment.getView() != null) {
            mSupportMapFragment.getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    resetMapView();

                    mSupportMapFragment.getView().performClick();
                    // Returning false leaves the touch unconsumed, so the map still receives the
                    // pan and zoom gestures.
                    return false;
                }
            });
        }
    }

    private void setAutoCompleteTextViewListeners() {

        // Each touch on the search box rebuilds the history list from stored searches and shows
        // it. Returning false lets the text view still handle the touch for focus and cursor
        // placement.
        autoCompView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mCachedSearchView.setVisibility(View.GONE);
                recentlySearched = new ArrayList<>();
                recentlySearched.clear();
                autoCompView.setCursorVisible(true);

                if (searchResultsHistory.getSearchResults(getContext()) != null) {
                    mCachedSearchView.setVisibility(View.VISIBLE);
                    recentlySearched.addAll(searchResultsHistory.getSearchResults(getContext()));
                    // Worked example: stored history [a, b, a, c] becomes [a, b, c] after the
                    // LinkedHashSet keeps first occurrences in order, then [c, b, a] after the
                    // reverse.
                    Set<String> hashSet = new LinkedHashSet<>(recentlySearched);
                    recentlySearched.clear();
                    recentlySearched.addAll(hashSet);
                    Collections.reverse(recentlySearched);
                    SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter
                            (recentlySearched);
                    mCachedSearchView.setAdapter(searchHistoryAdapter);

                }

                // The listener is set again on each touch and reads recentlySearched by position,
                // so positions match the adapter built just above.
                mCachedSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            resetMapView();
                            autoCompView.setText(recentlySearched.get(i), false);

                            if (locationLatLng == null) {
                                locationLatLng = new HashMap<>();
                            }

                            clearMap();
                            // The chosen history text is geocoded into locationLatLng, so later
                            // tab resumes repeat this search. Any exception while geocoding or
                            // starting the search closes the progress dialog and shows the
                            // not-found message.
                            locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(),
                                    recentlySearched.get(i));
                            showLoadingProgressDialog(getActivity());
                            getNearbyRestaurants(locationLatLng.get("keys.KEY_LATITUDE"),
                                    locationLatLng.get("keys.KEY_LONGITUDE"), OFFSET, MAX_RESTAURANTS);

                        } catch (Exception e) {
                            dismissProgressDialog();
                            CommonUtils.showNotFoundLocation(getActivity());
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
                // Any text change hides the history list, so it stays visible only until the first
                // edit after a touch.
                mCachedSearchView.setVisibility(View.GONE);

            }
        });

        autoCompView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Search the old markers are cleared first. Empty text shows an empty-input
                // message instead of searching, the keyboard is hidden either way, and returning
                // true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    clearMap();
                    if (!TextUtils.isEmpty(v.getText().toString())) {
                        doSearchLocation();
                    } else {
                        CommonUtils.showEmptyInputLocation(getActivity());
                    }
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * With arguments, the edit flag, the prefill name and the restaurant coordinates are stored,
     * and handleMap applies the coordinates later. Without arguments, the stored hierarchical
     * restaurant seeds locationLatLng directly, so the first handleMap searches around it. The
     * prefill name can end up null if the bundle lacks that key.
     */
    private void handleArguments() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            editMode = bundle.getBoolean("keys.KEY_EDIT_MODE");
            prepopulateEditRestaurantName = bundle.getString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME");
            RestaurantDetail restaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            if (restaurantDetail != null) {
                latitudeFromJoinWaitList = String.valueOf(restaurantDetail.getLatitude());
                longitudeFromJoinWaitList = String.valueOf(restaurantDetail.getLongitude());
            }
        } else {
            String restaurantDetailString = CommonUtils.getHierarchicalRestaurant(getActivity());
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail
                    (getActivity(), restaurantDetailString);
            if (restaurantDetail!=null) {
                setLatLongForMapView(String.valueOf(restaurantDetail.getLatitude()),
                        String.valueOf(restaurantDetail.getLongitude()));
                prepopulateEditRestaurantName = restaurantDetail.getName();

            }
        }
    }

    /**
     * The query is added to the search history before the search starts, so it appears in the
     * history list even when geocoding finds nothing.
     */
    private void doSearchLocation() {
        searchResultsHistory.addSearchResults(getContext(), autoCompView.getText().toString());
        autoCompView.setText(autoCompView.getText().toString());
        fetchRestaurantsFromLocation(autoCompView.getText().toString());
    }

    /**
     * Asks the application for the restaurant closest to the last GPS fix and does nothing when
     * there is no fix. The progress dialog opened here is closed either by
     * closestRestaurantCallBack or by the search it starts.
     */
    private void checkNearestRestaurant() {
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();

        if (currentLocation != null) {
            try {
                showLoadingProgressDialog(getActivity());
                ((OliveGardenApplication) getActivity().getApplication()).
                        getClosestRestaurantUsingLatLng(
                                closestRestaurantCallBack,
                                String.valueOf(currentLocation.getLatitude()),
                                String.valueOf(currentLocation.getLongitude()));
            } catch (Exception e) {
                dismissProgressDialog();
                Log.e("ERROR", "an exception was thrown", e);
            }


        }

    }

    /**
     * Puts the closest restaurant's name in the search box and searches around its coordinates.
     * Every branch that does not start that search closes the progress dialog.
     */
    RetrofitCallBack<String> closestRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail
                        (getActivity(), response.body());
                if (restaurantDetail != null) {
                    prepopulateEditRestaurantName = restaurantDetail.getName();
                    autoCompView.setText(prepopulateEditRestaurantName);

                    resetMapView();
                    try {
                        getNearbyRestaurants(String.valueOf(restaurantDetail.getLatitude()),
                                String.valueOf(restaurantDetail.getLongitude()), OFFSET,
                                MAX_RESTAURANTS);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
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
     * Only the fine-location result is handled. If it was granted but the helper still reports
     * location as not granted, coarse location is requested next. The dialog flag is cleared
     * whatever the answer.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_FINE_LOCATION) {

            if (grantResults.length > 0 && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED) {

                if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSIONS_REQUEST_COARSE_LOCATION);
                }
            }

            requestPermissionDialogShowed = false;
        }
    }

    @Override
    public void onTabPaused() {
        super.onTabPaused();
        if (!requestPermissionDialogShowed) {
            fragmentPaused = true;
        }
    }

    /**
     * Removes pending handler work so nothing queued runs while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        context = getActivity();
        if (loadMapHandler != null) {
            loadMapHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // The stored restaurant JSON is parsed, and when it yields a restaurant its name is
        // announced through accessibility using the talk string format.
        String restaurantDetailString = CommonUtils.getHierarchicalRestaurant(getActivity());
        if (CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantDetailString) != null) {
            getView().announceForAccessibility(String.format(getResources().
                    getString(R.string.talk_restaurant_name), CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantDetailString).getName()));
        }
        setHeaderContent(false, "", false, false);
        hideFooterMenu();

        // The footer info is shown again only after a real tab pause; pauses caused by the
        // permission dialog were not counted in onTabPaused.
        if (fragmentPaused) {
            showFooterInfo();
            fragmentPaused = false;
        }

        handleMap();
    }

    /**
     * Order matters here. Argument coordinates are copied into locationLatLng first, so the next
     * check finds them and searches around them. For example, a restaurant passed from the join
     * screen is stored by setLatLongForMapView, and then getNearbyRestaurants runs with its
     * coordinates. The closest-restaurant lookup runs only when there are no stored coordinates
     * and location permission and services are both on.
     */
    private void handleMap() {

        if (!TextUtils.isEmpty(latitudeFromJoinWaitList) && !TextUtils.isEmpty(longitudeFromJoinWaitList)) {
            resetMapView();
            setLatLongForMapView(latitudeFromJoinWaitList, longitudeFromJoinWaitList);
            autoCompView.setText(prepopulateEditRestaurantName);
        }

        if (locationLatLng != null && !TextUtils.isEmpty(locationLatLng.get("keys.KEY_LATITUDE"))
                && !TextUtils.isEmpty(locationLatLng.get("keys.KEY_LONGITUDE"))) {
            try {
                showLoadingProgressDialog(getActivity());
                getNearbyRestaurants(locationLatLng.get("keys.KEY_LATITUDE"), locationLatLng.get
                        ("keys.KEY_LONGITUDE"), OFFSET, MAX_RESTAURANTS);
            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
            }

        } else if (CommonUtils.isLocationPermissionGranted(getContext()) && CommonUtils
                .isLocationEnabled(getContext())) {

            checkNearestRestaurant();
        }
    }

    /**
     * Stores a non-blank suggestion in the history, clears the markers, and geocodes and searches
     * the chosen text.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String str = (String) adapterView.getItemAtPosition(i);
        if (!str.equalsIgnoreCase("")) {
            searchResultsHistory.addSearchResults(getContext(), str);
        }

        clearMap();
        fetchRestaurantsFromLocation(str);
    }

    /**
     * The geocoded result replaces locationLatLng, so tab resumes repeat this search. Any
     * exception while starting the search, including one caused by a failed geocode, closes the
     * dialog and shows the not-found message.
     */
    public void fetchRestaurantsFromLocation(String location) {
        resetMapView();

        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }

        locationLatLng = CommonUtils.getLatLngMapFromAddress(getContext(), location);
        try {
            showLoadingProgressDialog(getActivity());
            getNearbyRestaurants(locationLatLng.get("keys.KEY_LATITUDE"), locationLatLng.get("keys.KEY_LONGITUDE"), OFFSET, MAX_RESTAURANTS);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showNotFoundLocation(getActivity());
        }
    }


    /**
     * Only the first update received while location is enabled starts a search. Its coordinates
     * are stored in locationLatLng so that handleMap reuses them.
     */
    @Override
    public void locationUpdate(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        try {
            if (CommonUtils.isLocationEnabled(getContext())) {
                if (!calledWebMethod) {
                    try {
                        locationService = LocationService.getInstance();
                        setLatLongForMapView(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        getNearbyRestaurants(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude), OFFSET, MAX_RESTAURANTS);
                        calledWebMethod = true;
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    @Override
    public void locationServicesOFF() {
    }

    @Override
    public void locationServicesON() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // The my-location layer is enabled only when both fine and coarse location are
            // granted. The built-in button is hidden because the fragment's own current-location
            // icon handles that action.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
            }

            mMap.getUiSettings().setAllGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabled(true);

            // Fixed starting camera at zoom 3.3 until the first search draws markers and refits
            // the view.
            LatLng latLng = new LatLng(44.19270777344374, -97.166015);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, (float) 3.3));
            // Tapping empty map hides the keyboard, the drop-down and the history list.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    resetMapView();
                }
            });

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Called after the local status pass and again after each web-ahead reply; the map is drawn
     * only once no restaurant has an empty status. An empty list closes the dialog and draws
     * nothing. For example, with three restaurants where two get local statuses and one awaits
     * web-ahead, the first call returns without drawing, and the call made from that reply draws
     * the map.
     */
    private void checkRestStatusToLoadMap() {

        boolean isAllWebAheadCalled = true;

        if (searchResultRestaurants.size() == 0) {
            isAllWebAheadCalled = false;
            dismissProgressDialog();
        }

        // Wait until every restaurant has a status before drawing the map
        for (int i = 0; i < searchResultRestaurants.size(); i++) {
            if (CommonUtils.isEmptyTextOrNull(searchResultRestaurants.get(i).getStatus())) {
                isAllWebAheadCalled = false;
                break;
            }
        }

        if (isAllWebAheadCalled) {

            dismissProgressDialog();
            loadMap();
        }
    }


    /**
     * Finds the first merged hour entry that covers today by day-of-week range and date range and
     * has hour code "WL". It then checks the time in the restaurant's time zone. In session starts
     * a web-ahead call, which sets the status later. Otherwise the status becomes
     * getRestaurantStatus's value, or "Unavailable" when no entry matches. Example: Calendar
     * numbers SUNDAY as 1 through SATURDAY as 7, so an entry with days 2 to 6 matches Monday
     * through Friday.
     */
    public void setRestaurantStatus(SearchResultRestaurant searchResultRestaurant) {

        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        List<RestaurantHourInfo> restaurantWLHoursArrayList = searchResultRestaurant.getRestaurantWLHours();
        boolean inSession = false;
        String restaurantStatus = "Unavailable";

        if (restaurantWLHoursArrayList != null) {
            List<RestaurantHourInfo> mergedSpecialHoursArrayList = RestaurantHourUtil.getInstance().getMergedSpecialHours(searchResultRestaurant);
            for (int i = 0; i < mergedSpecialHoursArrayList.size(); i++) {
                boolean isBetweenStartEndDate = CommonUtils.getWaitListValidateDate(mergedSpecialHoursArrayList.get(i).getStartDate().getTime(), mergedSpecialHoursArrayList.get(i).getEndDate().getTime());
                if ((dayOfWeek >= mergedSpecialHoursArrayList.get(i).getStartDayOfWeek()) && (dayOfWeek <= mergedSpecialHoursArrayList.get(i).getEndDayOfWeek()) && isBetweenStartEndDate) {
                    if ("WL".equalsIgnoreCase(mergedSpecialHoursArrayList.get(i).getHourCode().getHourCode())) {

                        String timeZoneInUTC = searchResultRestaurant.getTimeZoneInUTC();

                        Calendar calendar = Calendar.getInstance();
                        // An empty time zone id leaves the calendar on the device's default zone.
                        if (!TextUtils.isEmpty(timeZoneInUTC)) {
                            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
                        }

                        boolean afterOpenHour = CommonUtils.isAfterOpenHour(calendar, mergedSpecialHoursArrayList.get(i).getStartTime());
                        boolean afterCloseHour = CommonUtils.isAfterCloseHour(calendar, mergedSpecialHoursArrayList.get(i).getEndTime());

                        if (afterOpenHour && !afterCloseHour) {
                            inSession = true;
                        }
                        restaurantStatus = getRestaurantStatus(inSession, timeZoneInUTC, mergedSpecialHoursArrayList.get(i).getStartTime(), mergedSpecialHoursArrayList.get(i).getEndTime());
                        break;
                    }
                }
            }
        } else {
            searchResultRestaurant.setStatus("Unavailable");
        }

        // When in session, no status is set here; the restaurant keeps an empty status until the
        // web-ahead reply fills it, which holds back checkRestStatusToLoadMap.
        if (inSession) {
            getWebAheadAvailability(searchResultRestaurant);

        } else {
            searchResultRestaurant.setStatus(restaurantStatus);
        }
    }


    /**
     * Returns "Open" in session. Otherwise it returns "Closed" when both the open-hour and
     * close-hour helpers report true, and "Open at" in every other case. loadAllLocations and the
     * marker click compare against these exact strings, ignoring case, so they must change
     * together.
     */
    private String getRestaurantStatus(boolean inSession, String timeZoneInUTC, String startTime, String closeTime) {
        String restaurantStatus = "Open at";
        if (!inSession) {
            Calendar calendar = Calendar.getInstance();

            if (!TextUtils.isEmpty(timeZoneInUTC)) {
                calendar.setTimeZone(TimeZone.getTimeZone(timeZoneInUTC));
            }

            boolean afterOpenHour = CommonUtils.isAfterOpenHour(calendar, startTime);
            boolean afterCloseHour = CommonUtils.isAfterCloseHour(calendar, closeTime);

            if (afterOpenHour && afterCloseHour) {
                restaurantStatus = "Closed";
            }
        } else {
            restaurantStatus = "Open";
        }

        return restaurantStatus;
    }

    /**
     * Search the restaurants using the given lat/long
     */
    public void getNearbyRestaurants(String lat, String longitude, String offset, String max) {
        // The radius comes from the cached site settings when positive, otherwise DEFAULT_RADIUS;
        // a settings radius of 0 or missing settings give 100. Results arrive in
        // retrofitGetRestaurantCallBack. Only BaseException is caught here, closing the dialog and
        // showing the service-off dialog, so other exceptions reach callers, which wrap this call
        // in try blocks.
        try {
            String siteConfigString = PreferenceManager.SITE_SETTINGS.getStringValue(getActivity());
            SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(siteConfigString, SiteConfigModel.class);
            int defaultRadius = DEFAULT_RADIUS;

            if ((siteConfigModel != null) && (siteConfigModel.getWaitlistRadius() > 0)) {
                defaultRadius = siteConfigModel.getWaitlistRadius();
            }

            locationService.getRestaurantsListByLatLongWithRadius(getContext(), lat, longitude, offset, max, String.valueOf(defaultRadius), retrofitGetRestaurantCallBack);


        } catch (BaseException e) {
            dismissProgressDialog();
            requesting = false;
            CommonUtils.showServiceOffDialog(getContext());
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * On success it saves the response cookie and drops coming-soon restaurants. The local list
     * shadows the field, so the field is reached through JoinWaitListFindLocationFragment.this.
     * The field is cleared and the markers removed before refilling. A non-empty result goes on to
     * the status pass, and an empty one shows the not-found message.
     */
    RetrofitCallBack<RestaurantFinderResult> retrofitGetRestaurantCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        @Override
        public void onResponse(Call<RestaurantFinderResult> call, final Response<RestaurantFinderResult> response) {
            if (response.isSuccessful()) {
                saveCookie(getActivity(), response);

                List<SearchResultRestaurant> searchResultRestaurants = response.body().getRestaurants();
                searchResultRestaurants = CommonUtils.removeComingSoonRestaurant(searchResultRestaurants);

                JoinWaitListFindLocationFragment.this.searchResultRestaurants.clear();
                clearMap();

                if (searchResultRestaurants != null) {
                    JoinWaitListFindLocationFragment.this.searchResultRestaurants.addAll(searchResultRestaurants);
                }

                if (JoinWaitListFindLocationFragment.this.searchResultRestaurants.size() > 0) {

                    getRestaurantsWaitListAvailability();

                } else {
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                    requesting = false;

                }
            } else {
                requesting = false;
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            requesting = false;
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
            LOG.e(TAG, "Error: " + t.getMessage());
        }
    };

    /**
     * The corp code is the restaurant's corporation id when present, otherwise "OGC" for an
     * address with country "CA" (any case), otherwise "TOG". For example, no corporation id and
     * country "ca" give "OGC". The availability call is made with party size 0.
     */
    private void getWebAheadAvailability(final SearchResultRestaurant searchResultRestaurant) {
        try {
            String corpCode = "TOG";
            if (!CommonUtils.isEmptyTextOrNull(searchResultRestaurant.getCorporationId())) {
                corpCode = searchResultRestaurant.getCorporationId();

            } else if (!CommonUtils.isEmptyTextOrNull(searchResultRestaurant.getAddress().getCountry())
                    && searchResultRestaurant.getAddress().getCountry().equalsIgnoreCase("CA")) {
                corpCode = "OGC";
            }
            WebAheadService.getInstance().getWebAheadAvailabilityV2(getActivity(), 0, searchResultRestaurant.getRestaurantNumber(), corpCode, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, final Response<String> response) {
                    if ((getActivity() != null) && isAdded()) {
                        // Setting "Unavailable" first means the restaurant counts as having a
                        // status even if the reply cannot be parsed. Only a status that matches
                        // the available string resource lets setWaitListStatus replace it, using
                        // the quote for the default party size. Replies that arrive after the
                        // fragment is detached are ignored.
                        searchResultRestaurant.setWebaHeadCalled(true);
                        searchResultRestaurant.setStatus("Unavailable");
                        Envelope envelopeObject;
                        if (response.isSuccessful() && response.body() != null) {
                            envelopeObject = CommonUtils.convertXMLToClass(response.body(), Envelope.class);
                            String waitListStatus = CommonUtils.getWebAheadStatus(envelopeObject);
                            String availableStr = getActivity().getResources().getString(R.string.available);

                            if (!CommonUtils.isEmptyTextOrNull(waitListStatus) && availableStr
                                    .equalsIgnoreCase(waitListStatus)) {
                                WAHeadQuote waHeadQuote = CommonUtils.getWaHeadQuote
                                        (envelopeObject, com.talrino.mobile.olivegarden
                                                .common.ocfframework.common.utils.CommonUtils
                                                .getSiteConfig(getContext())
                                                .getDefaultWaitTimePartySize());
                                CommonUtils.setWaitListStatus(searchResultRestaurant, waHeadQuote, getActivity());
                            }
                        }
                        // Each reply handled while attached re-checks the list, so the reply that
                        // fills the last empty status draws the map.
                        checkRestStatusToLoadMap();

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if ((getActivity() != null) && isAdded()) {
                        searchResultRestaurant.setStatus("Unavailable");
                        searchResultRestaurant.setWebaHeadCalled(true);
                        checkRestStatusToLoadMap();
                    }
                }
            });

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);

            // An exception while starting the call marks the restaurant unavailable at once, so it
            // does not block drawing.
            searchResultRestaurant.setStatus("Unavailable");
            checkRestStatusToLoadMap();
        }

    }

    /**
     * Inflates the marker layout and shows labels according to the status. A textColor of 0 hides
     * both title and subtitle, leaving only the pin image. The view is measured with UNSPECIFIED
     * so the bitmap fits its content, then laid out and drawn into an ARGB_8888 bitmap. The method
     * returns null if any step throws.
     */
    private Bitmap getMarkerBitmapFromView(int pinMapIcon, int textColor, String text,
                                           String status) {
        Bitmap returnedBitmap = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMarkerView = inflater.inflate(R.layout.waitlist_map_icon, null);
            TextView markerTitle = (TextView) customMarkerView.findViewById(R.id.waitlist_title);
            TextView markerSubTitle = (TextView) customMarkerView.findViewById(R.id.waitlist_subtitle);
            TextView restaurantClosed = (TextView) customMarkerView.findViewById(R.id.restaurant_closed);
            TextView waitListClosed = (TextView) customMarkerView.findViewById(R.id.wait_list_closed);

            if (textColor != 0) {
                if ("Closed".equalsIgnoreCase(status)) {
                    markerTitle.setVisibility(View.GONE);
                    markerSubTitle.setVisibility(View.GONE);
                    restaurantClosed.setVisibility(View.VISIBLE);
                    restaurantClosed.setTextColor(getResources().getColor(textColor));

                } else if ("Waitlist Closed".equalsIgnoreCase(status)) {
                    markerTitle.setVisibility(View.GONE);
                    markerSubTitle.setVisibility(View.GONE);
                    restaurantClosed.setVisibility(View.GONE);
                    waitListClosed.setVisibility(View.VISIBLE);
                    waitListClosed.setTextColor(getResources().getColor(textColor));


                } else {
                    markerTitle.setVisibility(View.VISIBLE);
                    markerSubTitle.setVisibility(View.VISIBLE);
                    restaurantClosed.setVisibility(View.GONE);
                    markerTitle.setText(text);
                    markerSubTitle.setText(status);
                    markerSubTitle.setTextColor(getResources().getColor(textColor));
                }
            } else {
                markerTitle.setVisibility(View.GONE);
                markerSubTitle.setVisibility(View.GONE);
                restaurantClosed.setVisibility(View.GONE);
            }

            ImageView markerImage = (ImageView) customMarkerView.findViewById(R.id.pin_map_icon);
            markerImage.setImageResource(pinMapIcon);
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView
                    .getMeasuredHeight());
            customMarkerView.buildDrawingCache();

            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                    customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null) {
                drawable.draw(canvas);
            }
            customMarkerView.draw(canvas);


        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return returnedBitmap;
    }


    /**
     * Resets the preferred flag before redrawing; loadAllLocations sets it again from the pins it
     * actually places.
     */
    public void loadMap() {
        try {
            containsPreferredRestaurant = false;
            loadAllLocations();
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Removes restaurants without a name, then gives each one either a local or web-ahead status,
     * or "Unavailable" when joining the wait list is not allowed for it. The final check draws at
     * once unless a web-ahead call has left a status empty.
     */
    public void getRestaurantsWaitListAvailability() {
        searchResultRestaurants = CommonUtils.removeRestWithNullName(searchResultRestaurants);
        for (int i = 0; i < searchResultRestaurants.size(); i++) {

            SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(i);
            boolean isWebAheadForApp = searchResultRestaurant.isEnableWebAheadForApp();
            boolean waitListEnable = CommonUtils.isAvailableToJoinWaitList(getActivity(), isWebAheadForApp);

            if (waitListEnable) {
                setRestaurantStatus(searchResultRestaurant);

            } else {
                searchResultRestaurant.setStatus("Unavailable");
            }
        }

        checkRestStatusToLoadMap();
    }

    /**
     * Has side effects. When a logged-in user's preferred id matches this restaurant's id
     * (ignoring case), it records the pin position and sets containsPreferredRestaurant.
     * loadAllLocations calls it several times per restaurant, and each call gives the same answer.
     */
    private boolean checkIsPreferredRestaurant(int index, LatLng latlng) {
        String preferredID = PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(getActivity());

        if ((PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) && (!TextUtils.isEmpty(preferredID)) &&
                (searchResultRestaurants.get(index).getId().equalsIgnoreCase(preferredID))) {
            containsPreferredRestaurant = true;
            latitudeLongitudePreferredRestaurant = latlng;
            return true;
        }
        return false;
    }


    /**
     * For each restaurant with wait-list hours, finds the first merged entry for today's weekday
     * with code "WL" (no date-range check here, unlike setRestaurantStatus). It builds the message
     * and status labels, then places a marker tagged with the list index. Restaurants with no
     * matching entry get no marker and do not widen the camera bounds.
     */
    public void loadAllLocations() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Marker marker;
            LatLng latLng;
            int pinLocationDrawableID, pinLocationDrawableID_Color; // Pin Location Drawable ID for Map
            boolean preferredPinAdded = false;
            SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext());

            for (int i = 0; i < searchResultRestaurants.size(); i++) {

                SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(i);
                latLng = new LatLng(searchResultRestaurant.getLatitude(), searchResultRestaurant
                        .getLongitude());


                // Purple pin and text for the preferred restaurant, green for the others.
                pinLocationDrawableID = checkIsPreferredRestaurant(i, latLng) ?
                        R.drawable.pin_location_new_purple : R.drawable
                        .pin_location_new_green;

                pinLocationDrawableID_Color = checkIsPreferredRestaurant(i, latLng) ?
                        R.color.purple_text : R.color.green_color_text;

                // Skipped before any marker is made, although the preferred checks above may
                // already have recorded it; the flag is corrected after the loop.
                if (searchResultRestaurant.getRestaurantWLHours() == null) {
                    continue;
                }


                int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                List<RestaurantHourInfo> mergedWAHoursArrayList = RestaurantHourUtil.getInstance().getMergedSpecialHours(searchResultRestaurant);
                for (int m = 0; m < mergedWAHoursArrayList.size(); m++) {
                    if ((dayOfWeek >= mergedWAHoursArrayList.get(m).getStartDayOfWeek()) && (dayOfWeek <= mergedWAHoursArrayList.get(m).getEndDayOfWeek()) && "WL".equalsIgnoreCase(mergedWAHoursArrayList.get(m).getHourCode().getHourCode())) {

                        String status = searchResultRestaurant.getStatus();
                        String estimatedTimeMessage = siteConfigModel.getEstimatedThresholdText();

                        if (CommonUtils.isEmptyTextOrNull(estimatedTimeMessage)) {
                            estimatedTimeMessage = "Estimated Wait:Call Restaurant";
                        }

                        String message = "";
                        // Closed, unavailable, "Open at" and empty statuses get explanatory
                        // labels. "Open at" shows the entry's start time, reformatted with the
                        // given patterns.
                        if ("Closed".equalsIgnoreCase(status) || "Unavailable".equalsIgnoreCase(status) || "Open at".equalsIgnoreCase(status) || CommonUtils.isEmptyTextOrNull(status)) {
                            if ("Closed".equalsIgnoreCase(status)) {
                                status = getResources().getString(R.string.waitlist_closed);
                            } else if ("Open at".equalsIgnoreCase(status)) {
                                message = getResources().getString(R.string.waitlist_opens_at);
                                String startTime = CommonUtils.uiTimeFormatter(mergedWAHoursArrayList.get(m).getStartTime(), "HH:mm:ss", "h:mm a", "");
                                status = startTime;
                            } else {
                                message = getResources().getString(R.string.waitlist_text);
                                status = getResources().getString(R.string.waitlist_unavailable);
                            }
                        } else {
                            // Example of the available branch: status "Currently No Wait" shows
                            // the no-wait string. A status equal to the threshold text "Estimated
                            // Wait:Call Restaurant" becomes "Call Restaurant", the part after the
                            // first colon. Any other value, such as "15", becomes "15 " plus the
                            // minutes string.
                            message = getResources().getString(R.string.waitlist_est_time);

                            if ("Currently No Wait".equalsIgnoreCase(status)) {
                                status = getResources().getString(R.string.waitlist_no_wait);
                            } else if (status.equalsIgnoreCase(estimatedTimeMessage)) {
                                if (status.contains(":")) {
                                    status = status.substring(status.indexOf(':') + 1);
                                }
                            } else {
                                status = status + " " + getActivity().getResources().getString(R.string.mins);
                            }
                            // Plain pin without wait time when the restaurant doesn't display it
                            if (!searchResultRestaurants.get(i).isDisplayWaitListTimeEnabled()) {
                                pinLocationDrawableID = checkIsPreferredRestaurant(i, latLng) ?
                                        R.drawable.pin_map_purple : R.drawable
                                        .pin_map_green;
                                pinLocationDrawableID_Color = 0;
                            }
                        }

                        // A non-empty status derived from weekly hours overrides everything
                        // computed above. When it matches the waitlist-closed string ignoring
                        // case, it is replaced by that resource's exact text.
                        String waitTimeFromWeeklyHoursStr = CommonUtils.getWaitListStatusFromWeeklyHours(getContext(),
                                searchResultRestaurant.getWeeklyHours(), searchResultRestaurant.getTimeZoneInUTC(),
                                this.getClass().getSimpleName());

                        if (getActivity() != null && getActivity().getResources() != null
                                && getActivity().getResources().getString(R.string.waitlist_status_waitlist_closed)
                                .equalsIgnoreCase(waitTimeFromWeeklyHoursStr)) {
                            waitTimeFromWeeklyHoursStr = getActivity().getResources().
                                    getString(R.string.waitlist_status_waitlist_closed);
                        }


                        if (!CommonUtils.isEmptyTextOrNull(waitTimeFromWeeklyHoursStr)) {
                            status = waitTimeFromWeeklyHoursStr;
                        }

                        // The final label is stored on the restaurant, and the marker click reads
                        // it back to decide what a tap does.
                        searchResultRestaurants.get(i).setEstimateTimeText(status);
                        marker = mMap.addMarker(new MarkerOptions().position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap
                                        (getMarkerBitmapFromView(pinLocationDrawableID,
                                                pinLocationDrawableID_Color, message, status))));
                        // The tag is the index into searchResultRestaurants and is the only link
                        // from a marker back to its restaurant.
                        marker.setTag(i);
                        preferredPinAdded = preferredPinAdded || checkIsPreferredRestaurant(i, latLng);
                        // The same kind of listener is set again for each marker, and the last one
                        // set handles every tap; this works because it resolves the restaurant
                        // through the marker's tag.
                        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {

                                if (searchResultRestaurants.size() > 0) {


                                    int position = (Integer) marker.getTag();
                                    // A tag past the end of the current list returns false, so the
                                    // map applies its default marker handling.
                                    if (position >= searchResultRestaurants.size()) {
                                        return false;
                                    }
                                    SearchResultRestaurant searchResultRestaurant = searchResultRestaurants.get(position);
                                    String waitListText = (searchResultRestaurant.getEstimateTimeText() == null) ? ""
                                            : searchResultRestaurant.getEstimateTimeText();
                                    String status = searchResultRestaurant.getStatus();

                                    int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                                    List<RestaurantHourInfo> mergedWAHoursArrayList = RestaurantHourUtil.getInstance().getMergedSpecialHours(searchResultRestaurant);
                                    for (int m = 0; m < mergedWAHoursArrayList.size(); m++) {
                                        if ((dayOfWeek >= mergedWAHoursArrayList.get(m).getStartDayOfWeek()) && (dayOfWeek <= mergedWAHoursArrayList.get(m).getEndDayOfWeek()) && "WL".equalsIgnoreCase(mergedWAHoursArrayList.get(m).getHourCode().getHourCode())) {
                                            // Joining is allowed only when neither the label nor
                                            // the status shows closed, unavailable, "Open at" or
                                            // empty. In edit mode the chosen id is stored for the
                                            // join screen and the fragment goes back. Otherwise
                                            // JoinWaitListFragment opens with the restaurant id.
                                            if (!"Closed".equalsIgnoreCase(waitListText) &&
                                                    !"Waitlist Closed".equalsIgnoreCase(waitListText) && !waitListText.contains("Open at") && !"Closed".equalsIgnoreCase(status) && !"Unavailable".equalsIgnoreCase(status) && !"Open at".equalsIgnoreCase(status) && !"".equalsIgnoreCase(status)) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("keys.KEY_RESTAURANT_ID", searchResultRestaurant.getId());
                                                if (editMode) {
                                                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), true);
                                                    OliveGardenApplication.getInstance().setEditLocationIdJoinWaitList(searchResultRestaurant.getId());
                                                    getActivity().onBackPressed();
                                                } else {
                                                    getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFragment) (Fragment.instantiate(getContext(), JoinWaitListFragment.class.getName(), bundle)));
                                                }
                                            } else if (!"Closed".equalsIgnoreCase(waitListText) && !"Waitlist Closed".equalsIgnoreCase(waitListText) && !waitListText.contains("Open at") && !"Open at".equalsIgnoreCase(status) && !"Closed".equalsIgnoreCase(status)) {

                                                CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                                            } else {

                                                // Closed and "Open at" cases show the restaurant
                                                // name with today's wait-list start and end times.
                                                String startTime = CommonUtils.uiTimeFormatter(mergedWAHoursArrayList.get(m).getStartTime(), "HH:mm:ss", "h:mm a", "");
                                                String endTime = CommonUtils.uiTimeFormatter(mergedWAHoursArrayList.get(m).getEndTime(), "HH:mm:ss", "h:mm a", "");
                                                CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(), searchResultRestaurant.getName(), startTime, endTime, false);
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Returning true consumes the tap, so the map neither moves the
                                // camera nor opens an info window.
                                return true;
                            }
                        });
                        // Only placed markers extend the bounds. If none were placed, build()
                        // throws IllegalStateException and the outer catch skips the camera move,
                        // the footer and the reset of requesting.
                        builder.include(marker.getPosition());
                        break;
                    }
                }
            }

            // Only pins actually placed count, so a preferred restaurant skipped for lack of hours
            // does not enable zooming to it.
            containsPreferredRestaurant = preferredPinAdded;
            LatLngBounds bounds = builder.build();
            int width = mMapLayout.getWidth();
            int height = mMapLayout.getHeight();
            // Edge padding is 20% of the map width; a 1080 px wide map gives 216 px.
            int padding = (int) (width * 0.2);

            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
            mMap.setPadding(50, 250, 50, 10);
            mMap.animateCamera(cu);

            if (firstLaunched) {
                showFooterInfo();
                firstLaunched = false;
            }

            requesting = false;
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * The current-location icon needs both GPS and location services on, and searches around the
     * last fix when there is one. The preferred icon zooms to the drawn pin at zoom 13, or
     * otherwise searches around the stored preferred restaurant. Both icons hide the keyboard and
     * clear the search box afterwards.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.waitlist_img_current_location:

                if (isGPSEnabled() && CommonUtils.isLocationEnabled(getActivity())) {
                    Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
                    if (location != null) {
                        String latitude = String.valueOf(location.getLatitude());
                        String longitude = String.valueOf(location.getLongitude());
                        if (!CommonUtils.isEmptyTextOrNull(latitude) && !CommonUtils.isEmptyTextOrNull(longitude)) {
                            setLatLongForMapView(latitude, longitude);
                            showLoadingProgressDialog(getActivity());
                            getNearbyRestaurants(latitude, longitude, OFFSET, MAX_RESTAURANTS);
                        }
                    }
                } else {
                    CommonUtils.showEnabledLocationService(getActivity());
                }

                resetMapView();
                autoCompView.setText("");

                break;
            case R.id.waitlist_preferred_location_icon:
                if (containsPreferredRestaurant) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeLongitudePreferredRestaurant.latitude, latitudeLongitudePreferredRestaurant.longitude), 13);
                    mMap.animateCamera(update);
                } else {

                    String restaurantDetailString = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity());
                    RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), restaurantDetailString);

                    // The dialog opens before the null check and is closed straight away when no
                    // preferred restaurant is stored.
                    showLoadingProgressDialog(getActivity());
                    if (restaurantDetail != null) {
                        try {
                            searchResultRestaurants.clear();
                            setLatLongForMapView(String.valueOf(restaurantDetail.getLatitude()), String.valueOf(restaurantDetail.getLongitude()));
                            getNearbyRestaurants(String.valueOf(restaurantDetail.getLatitude()), String.valueOf(restaurantDetail.getLongitude()), OFFSET, MAX_RESTAURANTS);
                        } catch (Exception e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    } else {
                        dismissProgressDialog();
                    }
                }

                resetMapView();
                autoCompView.setText("");
                break;
            case R.id.waitlist_clear_search:

                // The promo flag is set after the back press, based on whatever
                // getCurrentTabFragment then returns.
                getActivity().onBackPressed();
                setPromoAlertWhenBackToHome();
                break;
        }
    }

    /**
     * Resets the wine-promo dismissed flag to false when the current tab fragment is the home
     * screen; otherwise it writes back its current value unchanged.
     */
    private void setPromoAlertWhenBackToHome() {
        Fragment currentTabFragment = getTabFragmentManager().getCurrentTabFragment();
        boolean isWinePromo = PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(getActivity());

        if (currentTabFragment instanceof HomeScreenFragment) {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);
        } else {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), isWinePromo);
        }
    }

    /**
     * Shows a 3000 ms snackbar whose text includes the default party count from the site settings,
     * styled with the purple background, Lato font, the font11 size in pixels and centred text.
     */
    private void showFooterInfo() {
        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext());

        Typeface latoRegular =
                Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.lato_regular));
        Snackbar snackbar = Snackbar
                .make(waitlistFindLocationLayout, getResources().getString(R.string.waitlist_time_find_location_info, String.valueOf(CommonUtils.getDefaultPartyCount(siteConfigModel.getDefaultWaitTimePartySize()))), 3000);
        View view = snackbar.getView();
        view.setBackgroundResource(R.drawable.purple_gradient);
        // Style the snackbar text
        TextView textview = (TextView) view.findViewById(R.id.snackbar_text);
        textview.setTypeface(latoRegular);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font11));
        textview.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    /**
     * Shared by search, history, map taps and the icons to hide the keyboard, the suggestion
     * drop-down, the cursor and the history list.
     */
    private void resetMapView() {
        hideSoftKeyboard();
        autoCompView.dismissDropDown();
        autoCompView.setCursorVisible(false);
        mCachedSearchView.setVisibility(View.GONE);
    }

    /**
     * Replaces the stored coordinates, which handleMap reads on the next tab resume to repeat the
     * search.
     */
    private void setLatLongForMapView(String latitude, String longitude) {
        if (locationLatLng == null) {
            locationLatLng = new HashMap<>();
        }

        locationLatLng.clear();
        locationLatLng.put("keys.KEY_LATITUDE", latitude);
        locationLatLng.put("keys.KEY_LONGITUDE", longitude);
    }

    /**
     * mMap stays null until onMapReady runs, so markers are cleared only once the map exists.
     */
    private void clearMap() {
        if (mMap != null) {
            mMap.clear();
        }
    }


}
