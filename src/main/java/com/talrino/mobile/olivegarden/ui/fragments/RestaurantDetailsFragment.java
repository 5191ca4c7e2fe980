/*
 * Shows one restaurant's details tab. setArguments reads a restaurant id or number from the
 * arguments and requests the details, and restaurantDetailsCallBack then fills in the address,
 * phone, weekly hours list, map marker, drive time, and the to-go, reservation and waitlist
 * buttons. For a guest with no recorded entry, waitlist state is worked out by
 * checkWaitListAvailability, webAheadCallBack and getWaitListStatus in turn. When the preferences
 * already record an active entry, it goes through checkOnWaitList and getWebAHeadCallBack instead.
 * Marking the restaurant as preferred may pass through the login screen, then makes an "add" call
 * and a "default" call in that order, and ends in setRestaurantDetailsToPreference, which writes
 * several PreferenceManager entries.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.WeeklyHoursUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Elements;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.IndicatorCodeModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Rows;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WeeklyHours;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.FavoriteService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.adapters.RestaurantDetailHoursListAdapter;
import com.talrino.mobile.olivegarden.ui.view.CustomDialog;
import com.talrino.mobile.olivegarden.ui.view.CustomExpandableListView;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the hours adapter's item listener and as the map-ready callback. It is also the click
 * handler for the wifi and curbside icons, the to-go and waitlist buttons, and the header
 * preferred icon, and all of these clicks are dispatched by view id in onClick.
 */
public class RestaurantDetailsFragment extends OGBaseTabFragment implements RestaurantDetailHoursListAdapter.RestaurantDetailWorkhourItemClickedListener, OnMapReadyCallback, View.OnClickListener {
    /**
     * Each of the restaurant's indicator codes is compared with this value, ignoring case, in
     * getRestaurantDetails. Any match makes the wifi icon visible.
     */
    public static final String INDICATOR_CODE = "WA";
    private static final String TAG = RestaurantDetailsFragment.class.getSimpleName();
    private CustomExpandableListView customExpandableListView;
    /**
     * A value of -1 means no hours group has been expanded yet. The expand listener compares
     * against it to collapse the previously open group, so only one group stays expanded at a
     * time.
     */
    private int lastExpandedPosition = -1;
    private GoogleMap mMap;
    private RestaurantDetail mRestaurantDetails;
    /**
     * Raw JSON of the loaded restaurant, possibly re-serialised with the argument country filled
     * in. This string, not the parsed object, is what gets saved as the current, preferred and
     * nearest restaurant.
     */
    private String mRestaurantDetailsString;
    private TextView mReservationButton;
    private TextView orderToGoButton;
    private TextView joinWaitListButton;
    private TextView waitListInfo;
    private TextView restaurantMessage;
    private ImageView headerPreferredIcon;
    private boolean loginStatus = false;
    /**
     * Set to true on tab resume when the preferences report an active waitlist entry, and cleared
     * by checkNoRecordsData. While it is true, setJoinWaitListButton keeps the button enabled and
     * uses the on-waitlist label, whatever availability flag it is passed.
     */
    private boolean isOnWaitList;
    private List<WorkHour> workHourList;
    private TextView restaurantNameView;
    private TextView restaurantAddress;
    private TextView restaurantPhone;
    private TextView driveTime;
    private ImageView wifiAvailable;
    private ImageView carPickUpAvailable;
    private LinearLayout maxDriveLayout;
    private Context context;
    private TextView tooltipWifiContent;
    private TextView tooltipCurbsideContent;
    private ViewGroup transitionsContainerWifiTooltip;
    private ViewGroup transitionsContainerCurbsideTooltip;
    /**
     * These visibility flags for the two tooltips are read by onClick and by the delayed
     * runnables. A tooltip is therefore hidden only if it is still showing, and a second tap on an
     * open one does nothing.
     */
    private boolean tooltipWifiShowed;
    private boolean tooltipCurbsideShowed;
    private Handler wifiTooltipHandler;
    private Handler curbsideTooltipHandler;
    private HashMap<Integer, List<WeeklyHours>> weeklyHoursMap;
    private String address;
    private String restaurantName;
    private String restaurantNumber;
    private String restaurantId;
    /**
     * Country taken from the arguments, or an empty string when the key is missing or blank. It is
     * written into the loaded detail only when the server leaves the address country empty.
     */
    private String country;
    /**
     * A bundle shared across calls. The login screen receives it as its arguments, together with
     * the new-preferred-restaurant flag set in onClick. The to-go branch also stores the current
     * restaurant id in it.
     */
    private Bundle bundle;
    /**
     * Recomputed when the request starts and on every tab resume through
     * checkIsPreferredRestaurant, and forced to true by setRestaurantDetailsToPreference.
     * onTabResumed uses it to draw the favorite icon and to decide whether to rebind the icon's
     * click listener.
     */
    private boolean isPreferredRestaurant;
    /**
     * Handles the details response. This is where mRestaurantDetails and mRestaurantDetailsString
     * get set, and the map, hours, address, reservation and waitlist steps below all read them, so
     * their order matters.
     */
    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Work stops here when the fragment has lost its activity or is detached, because the
            // steps below need resources, views and the child fragment manager.
            Activity activity = getActivity( );
            if (activity == null) {
                return;
            }
            if (!isAdded( )) {
                return;
            }
            dismissProgressDialog( );
            if (response.isSuccessful( ) && response.body( ) != null) {
                // The stored current restaurant is parsed before anything is replaced. This lets
                // its id be compared with the new restaurant's id further down.
                RestaurantDetail oldRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                        PreferenceManager.CURRENT_RESTAURANT.getStringValue(context));
                mRestaurantDetailsString = response.body();
                if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetailsString)) {
                    RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(mRestaurantDetailsString,
                            RestaurantDetail.class);
                    // When the server sends no country, the argument country is copied into the
                    // address and the JSON is re-serialised, so the stored string and the parsed
                    // object agree. For example, an empty country with argument "CA" stores an
                    // address country of "CA", which getRestaurantDetails then uses to keep the
                    // raw zip.
                    if (restaurantDetail != null && CommonUtils.isEmptyTextOrNull(restaurantDetail.getAddress().getCountry())) {
                        restaurantDetail.getAddress().setCountry(country);
                        mRestaurantDetailsString = CommonUtils.convertClassToJson(restaurantDetail);
                    }
                }
                // The detail is parsed a second time from the possibly rewritten string, so
                // mRestaurantDetails matches exactly what later gets stored in the preferences.
                mRestaurantDetails = CommonUtils.convertJsonToRestaurantDetail(getActivity(), mRestaurantDetailsString);
                // The restaurant is made sticky only when its location-detail flag is on. A null
                // parse skips this step.
                if (mRestaurantDetails != null && mRestaurantDetails.isEnableLocationDetail( )) {
                    CommonUtils.setStickyRestaurant(getActivity( ), mRestaurantDetailsString);
                }
                // The application's closed-system alert flag is reset only when the newly loaded
                // restaurant has a different id from the stored current one. Reloading the same
                // restaurant leaves the flag as it was.
                if (oldRestaurantDetail != null && mRestaurantDetails != null
                        && !oldRestaurantDetail.getId().equalsIgnoreCase(mRestaurantDetails.getId())) {
                    OliveGardenApplication.getInstance().setClosedSystemAlert(false);
                }
                // A body that cannot be parsed is treated like a failed call: the service-off
                // dialog is shown and none of the views are filled in.
                if (null == mRestaurantDetails) {
                    CommonUtils.showServiceOffDialog(getContext());
                    return;
                } else {
                    // The to-go button is greyed out and made unclickable only when both
                    // order-to-go and in-restaurant to-go are off, and the info line then reports
                    // it. If either flag is on, the button gets the active white-on-primary style.
                    if (false == mRestaurantDetails.isOrderToGo( ) && !mRestaurantDetails.isInRestaurantTogo( )) {
                        orderToGoButton.setClickable(false);
                        orderToGoButton.setTextColor(getResources().getColor(R.color.text_light_grey));
                        orderToGoButton.setBackground(getResources().getDrawable(R.drawable.bg_grey_with_5dp_curve));
                        setWaitListInfoView("ToGo not Available at this location.");
                    } else {
                        orderToGoButton.setTextColor(getResources().getColor(R.color.white));
                        orderToGoButton.setBackground(getResources().getDrawable(R.drawable.primary));
                        orderToGoButton.setClickable(true);
                    }

                }
                if (isAdded() == false) {
                    return;
                }
                // The map loads asynchronously. mRestaurantDetails is already set at this point,
                // which onMapReady needs because it reads the coordinates from it.
                SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_details_map));
                mapFragment.getMapAsync(RestaurantDetailsFragment.this);
                // The destination is sent as "latitude,longitude". For example, 41.5 and -81.7
                // become "41.5,-81.7".
                getDistanceMatrix(mRestaurantDetails.getLatitude() + "," + mRestaurantDetails.getLongitude());
                // Hours are built from the weekly hours of type "OP" using the restaurant's UTC
                // offset. If any resulting entry has no open time, the whole list is replaced by
                // the restaurant's plain work hours, not just that entry.
                workHourList = WeeklyHoursUtil.getInstance().getWeeklyHours(mRestaurantDetails.getWeeklyHours(), "OP", mRestaurantDetails.getTimeZoneInUTC());
                for (WorkHour work : workHourList) {
                    if (work.getOpen() == null) {
                        workHourList = mRestaurantDetails.getWorkHours();
                        break;
                    }
                }
                // The hours list is bound only when it has at least one entry.
                // checkWaitListAvailability also treats an empty or null list as waitlist
                // unavailable.
                if (workHourList != null && workHourList.size( ) > 0) {
                    setMoreListView(workHourList);
                }
                // Fills in the name, address, phone, feature icons and holiday message, and builds
                // the restaurantName and address texts that the preferred-restaurant popup reuses.
                getRestaurantDetails( );
                CommonUtils.handleWaitlistInformationText("com.talrino.mobile.olivegarden", waitListInfo);
                // This runs after workHourList is assigned, because the availability check reads
                // that list to decide whether waitlist hours apply.
                checkWaitListAvailability( );
                CommonUtils.handleReservationButton(getActivity(), getTabFragmentManager(),
                        mRestaurantDetails, "com.talrino.mobile.olivegarden",
                        mReservationButton, joinWaitListButton, false);
                // The header icon comes from the activity layout and may be missing. When it is
                // present, it is shown only for restaurants that allow being set as a favorite
                // location.
                if (headerPreferredIcon != null) {
                    if (!CommonUtils.isNull(mRestaurantDetails) && mRestaurantDetails.isAllowFavoriteLocation()) {
                        headerPreferredIcon.setVisibility(View.VISIBLE);
                    } else {
                        headerPreferredIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                // An unsuccessful response or a null body ends with the service-off dialog. The
                // progress dialog was already dismissed at the top.
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // On a failed call, a fragment that is still attached shows the service-off dialog and
            // closes the progress dialog. A detached one does nothing.
            if (isAdded() == false) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog( );
        }
    };
    private boolean isCardMandateShowed;
    /**
     * Posted three seconds after the wifi tooltip opens. It hides the tooltip only if it is still
     * showing, so a tooltip that was closed by tapping the curbside icon is not touched again.
     */
    private Runnable wifiRunnable = new Runnable() {
        public void run() {
            if (tooltipWifiShowed) {
                showTooltipWifi(false);
            }
        }
    };
    /**
     * Curbside counterpart of wifiRunnable, with the same three-second hide and the same
     * still-showing check.
     */
    private Runnable curbsideRunnable = new Runnable() {
        public void run() {
            if (tooltipCurbsideShowed) {
                showTooltipCarPickup(false);
            }
        }
    };
    /**
     * First step of setting a preferred restaurant, answering the "add" request sent by
     * setPreferredRestaurant. On a body containing userId, it stores the returned profile and
     * sends a second, "default" request handled by defaultPreferredRestaurantCallBack. The
     * progress dialog stays open across both requests.
     */
    RetrofitCallBack<String> addPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (isAdded() == false) {
                return;
            }
            // A null result means the response could not be read as a JSON object. The dialog is
            // closed and the service-off message is shown.
            JSONObject json = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
            if (null == json) {
                dismissProgressDialog( );
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            try {
                // An "error" key counts as failure. The profile is stored, and the follow-up
                // request sent, only when a "userId" key is present.
                if (json.has("error")) {
                    dismissProgressDialog( );
                    CommonUtils.showServiceOffDialog(getActivity());
                } else if (json.has("userId")) {
                    // The stored user profile is replaced with this response before the second
                    // request goes out.
                    PreferenceManager.USER_PROFILE.setStringValue(context, json.toString( ));
                    try {
                        FavoriteService service = FavoriteService.getInstance( );
                        service.setPreferredRestaurant(getContext( ), mRestaurantDetails.getId( ), "default",
                                defaultPreferredRestaurantCallBack);
                    } catch (Exception exception) {
                        dismissProgressDialog( );
                        LOG.e(TAG, "Error: ", exception);
                    }


                }
            } catch (Exception e) {
                dismissProgressDialog( );
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
            }

        }


        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (isAdded() == false) {
                return;
            }
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog( );
        }
    };
    /**
     * Final step of the preferred-restaurant sequence. Only a body that has both "userId" and
     * "userInfo" saves this restaurant as preferred and shows the success popup. A body with
     * "userId" alone refreshes the stored profile and nothing else.
     */
    RetrofitCallBack<String> defaultPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (isAdded() == false) {
                return;
            }

            // The null path returns early after dismissing the dialog. Every other path reaches
            // the dismiss call after the try block, including the error and exception branches.
            JSONObject json = getJsonObjectFromResponse(RestaurantDetailsFragment.class, response);
            if (null == json) {
                dismissProgressDialog( );
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }
            try {
                if (json.has("error")) {
                    CommonUtils.showServiceOffDialog(getActivity());
                } else if (json.has("userId")) {
                    PreferenceManager.USER_PROFILE.setStringValue(context, json.toString( ));
                    if (json.has("userInfo")) {
                        setRestaurantDetailsToPreference( );
                        showSuccessChangePreferredRestaurantPopup( );
                    }
                }

            } catch (Exception e) {
                LOG.e(TAG, "Error: ", e);
                CommonUtils.showServiceOffDialog(getActivity());
            }
            dismissProgressDialog( );

        }


        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (isAdded() == false) {
                return;
            }

            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog( );
        }
    };
    /**
     * Answers the availability request made by checkWaitListAvailability. If the preferences
     * already show the guest on a waitlist and hold that restaurant's details, the availability
     * reply is ignored and checkOnWaitList fetches the guest's place in line instead.
     */
    private RetrofitCallBack<String> webAheadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            final Activity activity = getActivity( );
            if (activity == null) {
                return;
            }
            if (isAdded() == false) {
                return;
            }
            boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(activity);
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(activity),
                    RestaurantDetail.class);
            if (isOnWaitList && restaurantDetail != null) {
                checkOnWaitList( );
            } else {
                if (response.body( ) != null) {
                    // The body is XML. A quote is looked up for the site config's default party
                    // size only when the status equals the "available" string resource, ignoring
                    // case.
                    final Envelope envelope = CommonUtils.convertXMLToClass(response.body( ), Envelope.class);
                    String status = CommonUtils.getWebAheadStatus(envelope);
                    if (getString(R.string.available).equalsIgnoreCase(status)) {
                        SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext( ));
                        WAHeadQuote waHeadQuote = CommonUtils.getWaHeadQuote(envelope, siteConfigModel.getDefaultWaitTimePartySize( ));
                        getWaitListStatus(waHeadQuote, siteConfigModel);
                    } else {
                        // Any other status disables the join button with the unavailable text and
                        // clears the stored waitlist data. A missing body below is handled the
                        // same way.
                        dismissProgressDialog( );
                        setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
                        CommonUtils.resetWaitListData(getActivity( ));
                    }
                } else {
                    dismissProgressDialog( );
                    setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
                    CommonUtils.resetWaitListData(getActivity( ));
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            final Activity activity = getActivity( );
            if (activity == null) {
                return;
            }
            if (isAdded() == false) {
                return;
            }
            // A failed availability call is shown exactly like an unavailable status.
            dismissProgressDialog( );
            setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
            CommonUtils.resetWaitListData(getActivity( ));
        }
    };
    /**
     * Answers checkOnWaitList. An HTTP 200 body without an error key is mapped to a WaitList and
     * shown as the guest's place. An error key, a non-200 code or a failed call all lead to
     * checkAutoRemoveWaitListEnable, which may offer to rejoin.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (isAdded() == false) {
                return;
            }
            if (response.code( ) == 200) {
                JSONObject jsonObject;
                // The body is first parsed as plain JSON. If that fails, it is decrypted and
                // parsed again. If both attempts fail, the callback logs, dismisses the progress
                // dialog and returns.
                try {
                    jsonObject = new JSONObject(response.body( ));
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body( ),
                                getActivity( )));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog( );
                        return;
                    }
                }
                // The key tested is the text of the error string resource, looked up at run time,
                // not a fixed literal.
                if (jsonObject.has(getString(R.string.error))) {
                    checkAutoRemoveWaitListEnable( );
                } else {
                    // Gson maps the parsed object's JSON text onto WaitList, so the decrypted and
                    // the plain forms are handled the same way from here on.
                    WaitList waitList = new Gson( ).fromJson(jsonObject.toString( ), WaitList.class);
                    setWaitListStatus(waitList);
                    dismissProgressDialog( );

                }
            } else {
                checkAutoRemoveWaitListEnable( );
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // On failure the progress dialog is closed after the auto-remove check, which may
            // already have shown its modal.
            checkAutoRemoveWaitListEnable( );
            dismissProgressDialog( );
        }
    };
    /**
     * Set when the join screen is opened in rejoin mode. The next tab resume clears it and resets
     * the stored waitlist data before redrawing.
     */
    private boolean isFromRejoin;
    /**
     * Whether the restaurant's current local time falls within waitlist hours, set in
     * checkWaitListAvailability before the availability request is sent. getWaitListStatus
     * requires it to be true to show a quote, and setWaitListInfoView reads it when the time
     * display is disabled.
     */
    private boolean waitListOpen;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login state is read here and again when the preferred icon is tapped. A login
        // completed later reaches setDialogPreferedLocation through onActivityResult instead.
        loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity( ));
        // Each Handler is tied to the looper of the thread that runs onCreate, the main thread, so
        // the delayed tooltip runnables can safely change views.
        wifiTooltipHandler = new Handler( );
        curbsideTooltipHandler = new Handler( );
        bundle = new Bundle( );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_location_details, container, false);
        restaurantNameView = (TextView) rootView.findViewById(R.id.location_details_name);
        restaurantAddress = (TextView) rootView.findViewById(R.id.location_detail);
        restaurantPhone = (TextView) rootView.findViewById(R.id.loc_details_restaurant_phone);
        customExpandableListView = (CustomExpandableListView) rootView.findViewById(R.id.location_details_open_schedule);
        driveTime = (TextView) rootView.findViewById(R.id.max_drive_time);
        wifiAvailable = (ImageView) rootView.findViewById(R.id.restaurant_wifi_available);
        carPickUpAvailable = (ImageView) rootView.findViewById(R.id.car_pick_up_available);
        maxDriveLayout = (LinearLayout) rootView.findViewById(R.id.drive_time_layout);
        orderToGoButton = (TextView) rootView.findViewById(R.id.order_togo_button);
        joinWaitListButton = (TextView) rootView.findViewById(R.id.join_wait_list_button);
        waitListInfo = (TextView) rootView.findViewById(R.id.waiting_list_info);
        restaurantMessage = (TextView) rootView.findViewById(R.id.restaurant_message);
        transitionsContainerWifiTooltip = (ViewGroup) rootView.findViewById(R.id.wifi_tooltip_layout);
        transitionsContainerCurbsideTooltip = (ViewGroup) rootView.findViewById(R.id.curbside_tooltip_layout);
        tooltipWifiContent = (TextView) transitionsContainerWifiTooltip.findViewById(R.id.wifi_tooltip_text);
        tooltipCurbsideContent = (TextView) transitionsContainerCurbsideTooltip.findViewById(R.id.curbside_tooltip_text);
        mReservationButton=(TextView)rootView.findViewById(R.id.reservation_button);
        // Listeners are attached only after every view has been looked up. setArguments then
        // starts the details request, whose callback writes into these views.
        setListeners( );
        setArguments();
        customExpandableListView.setGroupIndicator(null);
        customExpandableListView.setChildIndicator(null);
        customExpandableListView.setChildDivider(getResources().getDrawable(R.color.primary_txt_color_light));
        // context is assigned after the request has started. This works because the callback,
        // which reads context to load the stored current restaurant, only runs after this method
        // returns.
        context = inflater.getContext();
        customExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // Example: with group 2 open, expanding group 4 collapses group 2 and recalculates
                // the list height. Expanding the group that is already recorded collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    customExpandableListView.collapseGroup(lastExpandedPosition);
                    CommonUtils.setListViewHeight(customExpandableListView);
                }
                lastExpandedPosition = groupPosition;
            }
        });
        // Records the screen state for analytics each time the view is created.
        TalrinoAnalyticUtils.setTrackingForState(getActivity( ), "find location| restaurant details", "find location");

        return rootView;
    }

    /**
     * Reads the restaurant keys and starts one details request. The id takes priority over the
     * restaurant number. Before the request goes out, the preferred flag is computed with the
     * lookup that matches whichever key is used.
     */
    private void setArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            restaurantId = bundle.getString("keys.KEY_RESTAURANT_ID");
            restaurantNumber = bundle.getString("keys.KEY_RESTAURANT_NUMBER");
            // A missing or blank country becomes an empty string, so the country fill-in in the
            // callback never copies a null.
            country = CommonUtils.isEmptyTextOrNull(bundle.getString("key.country")) ? ""
                    : bundle.getString("key.country");

            try {
                showLoadingProgressDialog(getActivity());
                LocationService service = LocationService.getInstance();
                if (!TextUtils.isEmpty(restaurantId)) {
                    isPreferredRestaurant = checkIsPreferredRestaurant(true);
                    service.getRestaurantDetails(getContext(), restaurantId, restaurantDetailsCallBack);
                } else if (!TextUtils.isEmpty(restaurantNumber)) {
                    isPreferredRestaurant = checkIsPreferredRestaurant(false);
                    service.getRestaurantDetailsByRestaurantNumber(getContext(),
                            restaurantNumber, restaurantDetailsCallBack);
                }
            } catch (BaseException baseException) {
                LOG.e(TAG, "Error: ", baseException);
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }
    }

    /**
     * Returns true only for a logged-in user. For an id request, restaurantId is compared with the
     * stored preferred id. Otherwise, the stored preferred restaurant JSON is parsed and its
     * number compared with restaurantNumber. Both comparisons ignore case. For example, "0123"
     * matches "0123", while an unparseable stored JSON gives false.
     */
    private boolean checkIsPreferredRestaurant(boolean isRestaurantIdRequest) {
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            if (isRestaurantIdRequest) {
                String preferredRestaurantId = PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(getActivity());
                if (!TextUtils.isEmpty(restaurantId) && restaurantId.equalsIgnoreCase(preferredRestaurantId)) {
                    return true;
                }
            } else {
                String prefRestaurant = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity());
                RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                        prefRestaurant);
                if (restaurantDetail != null) {
                    String preferredRestaurantNumber = restaurantDetail.getRestaurantNumber();
                    if (!TextUtils.isEmpty(restaurantNumber) && restaurantNumber.equalsIgnoreCase(preferredRestaurantNumber)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The header preferred icon belongs to the activity's layout, so it is looked up through the
     * activity and can be absent. The other listeners are attached to this fragment's own views.
     */
    private void setListeners() {
        if (isAdded() && getActivity() != null) {
            headerPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);
            if (headerPreferredIcon != null) {
                headerPreferredIcon.setOnClickListener(this);
            }
        }
        wifiAvailable.setOnClickListener(this);
        carPickUpAvailable.setOnClickListener(this);
        orderToGoButton.setOnClickListener(this);
        joinWaitListButton.setOnClickListener(this);
        restaurantPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials only when a phone number is known. Outside the US (any country other than
                // empty, "US" or "United States") the country code, if present, goes in front in
                // parentheses. For example, code 52 and number 5551234 dial "(52) 5551234". The
                // text is appended to the tel prefix resource and opened with ACTION_DIAL, which
                // needs no call permission.
                if (mRestaurantDetails != null && !TextUtils.isEmpty(mRestaurantDetails.getPhoneNumber())) {
                    String country = mRestaurantDetails.getAddress().getCountry();
                    String phoneNumber = mRestaurantDetails.getPhoneNumber();
                    String newPhoneNumber;
                    if (!country.equalsIgnoreCase("") && !country.equalsIgnoreCase("US") && !country.equalsIgnoreCase("United States")) {
                        newPhoneNumber = !CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getCountryCode()) ? "(" + mRestaurantDetails.getCountryCode() + ") " : "";
                        newPhoneNumber += mRestaurantDetails.getPhoneNumber();
                    } else {
                        newPhoneNumber = phoneNumber;
                    }
                    Uri number = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + newPhoneNumber);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            }
        });
        waitListInfo.setOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs each time the tab brings this screen back. A pending rejoin flag clears the waitlist
     * data first. The title and favorite icon are then redrawn from a freshly computed preferred
     * flag. The icon's click listener is rebound only while the restaurant is not preferred.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed( );
        if (isFromRejoin) {
            isFromRejoin = false;
            CommonUtils.resetWaitListData(getActivity( ));
        }
        setHeaderContent(true, getResources().getString(R.string.restaurant_details_title), true, false);
        if (!TextUtils.isEmpty(restaurantId)) {
            isPreferredRestaurant = checkIsPreferredRestaurant(true);
        } else if (!TextUtils.isEmpty(restaurantNumber)) {
            isPreferredRestaurant = checkIsPreferredRestaurant(false);
        }
        setFavoriteIcon(true, isPreferredRestaurant, false);
        if (!isPreferredRestaurant && getActivity() != null) {
            headerPreferredIcon = (ImageView) getActivity().findViewById(R.id.iv_header_preferred_icon);
            if (headerPreferredIcon != null) {
                headerPreferredIcon.setOnClickListener(this);
            }
        }
        // When the preferences say the guest is on a waitlist, the button is drawn in its
        // on-waitlist state and no availability check runs. Otherwise the check runs again, but
        // only once the details have loaded.
        boolean isOnWL=PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());
        if(isOnWL){
            isOnWaitList=true;
            setJoinWaitListButton(true,"");
        }

        if (mRestaurantDetails != null  && !isOnWL) {
            checkWaitListAvailability();
        }
    }

    /**
     * A new adapter is built from the given hours on every call. The list height is then
     * recalculated by setListViewHeight to fit the new content.
     */
    private void setMoreListView(List<WorkHour> listData) {
        customExpandableListView.setDivider(null);
        RestaurantDetailHoursListAdapter adapter = new RestaurantDetailHoursListAdapter(context, this,
                listData,
                mRestaurantDetails);
        customExpandableListView.setAdapter(adapter);
        CommonUtils.setListViewHeight(customExpandableListView);
    }

    /**
     * Builds the address and phone text. Example US case: "1 Main St", no second line, "Austin",
     * "TX" gives "1 Main St\nAustin, TX " followed by the formatted zip. For "CA" the raw zip is
     * used. For any country other than empty, "US" or "United States", the country is added as a
     * third line and the phone becomes the raw number with the country code in front.
     */
    private void getRestaurantDetails() {
        String countryRest = mRestaurantDetails.getAddress().getCountry();
        String zip = CommonUtils.displayFormattedZipCode(mRestaurantDetails.getAddress().getZipCode());
        String addressLine2 = CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getAddress().getLineTwo()) ? "" : ", " + mRestaurantDetails.getAddress().getLineTwo();
        String phoneNumberLocal = CommonUtils.formatPhoneNumber(mRestaurantDetails.getPhoneNumber());
        String zipcodeLocal = zip;
        if (countryRest.equalsIgnoreCase("CA")) {
            zipcodeLocal = mRestaurantDetails.getAddress().getZipCode();
        }

        address = mRestaurantDetails.getAddress().getLineOne() + addressLine2 + "\n" + mRestaurantDetails.getAddress().getCity() + ", " +
                mRestaurantDetails.getAddress().getState() + " " + zipcodeLocal;
        if (!countryRest.equalsIgnoreCase("") && !countryRest.equalsIgnoreCase("US") && !countryRest.equalsIgnoreCase("United States")) {
            address += "\n" + countryRest;
            String countryCode = "";
            if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getCountryCode())) {
                countryCode = "(" + mRestaurantDetails.getCountryCode() + ") ";
            }
            phoneNumberLocal = countryCode + mRestaurantDetails.getPhoneNumber();
        }
        restaurantName = mRestaurantDetails.getName();
        restaurantNameView.setText(restaurantName);
        restaurantAddress.setText(address);
        restaurantPhone.setText(phoneNumberLocal);
        // The spoken description combines the displayed number with the dial-prompt string, which
        // is formatted with the restaurant name.
        restaurantPhone.setContentDescription(phoneNumberLocal + ", "
                + String.format(getString(R.string.talk_dial_number),
                mRestaurantDetails.getName()));

        // The wifi icon is shown only when at least one indicator code matches INDICATOR_CODE. A
        // null code list hides it.
        boolean isWifiAvailable = false;
        if (mRestaurantDetails.getIndicatorCode() != null) {
            for (IndicatorCodeModel code : mRestaurantDetails.getIndicatorCode()) {
                if (INDICATOR_CODE.equalsIgnoreCase(code.getIndicatorCode())) {
                    isWifiAvailable = true;
                    break;
                }
            }
        }

        if (isWifiAvailable) {
            wifiAvailable.setVisibility(View.VISIBLE);
        } else {
            wifiAvailable.setVisibility(View.GONE);
        }

        if (mRestaurantDetails.isCarPickup()) {
            carPickUpAvailable.setVisibility(View.VISIBLE);
        } else {
            carPickUpAvailable.setVisibility(View.GONE);
        }

        setRestaurantMessageView( );

        // If a cached cart with items belongs to a different restaurant id, the cart is moved to
        // this restaurant, saved back to the cache, and the cart-changed flag is set. When
        // restaurantId is null, as when only a restaurant number was passed, the cart is left
        // alone.
        OrdersModel orderLocal = CacheUtils.getOrderDetailCache(getActivity( ));
        if (orderLocal != null && orderLocal.getOrders( ) != null && orderLocal.getOrders( ).getItems( ) != null
                && !orderLocal.getOrders( ).getItems( ).isEmpty( ) && this.restaurantId != null && !this.restaurantId.equalsIgnoreCase(orderLocal.getOrders( ).getRestaurantId( ))) {
            PreferenceManager.IS_CART_RESTAURANT_CHANGED.setBooleanValue(getActivity( ), true);
            orderLocal.getOrders( ).setRestaurantId(this.restaurantId);
            CacheUtils.setOrderDetailCache(getActivity( ), orderLocal);
        }
    }


    /**
     * Passes the clicked group's position so the list height can be recalculated around that
     * group.
     */
    @Override
    public void onRestaurantDetailWorkhourItemClicked(ExpandableListView parent, int groupPosition) {
        CommonUtils.setListViewHeight(parent, groupPosition);
    }

    /**
     * Enables all gestures, places one custom marker at the restaurant's coordinates, and animates
     * the camera to zoom level 10 centred on the marker. Any exception is only logged, leaving the
     * map as it was.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            LatLng ann_arbor = new LatLng(mRestaurantDetails.getLatitude(), mRestaurantDetails.getLongitude());
            googleMap.addMarker(new MarkerOptions().position(ann_arbor).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map))));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(ann_arbor, 10.00f);

            mMap.animateCamera(cameraUpdate);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Renders the map_icon layout, with the given drawable, into a bitmap used as the marker icon.
     * The view is measured without limits, laid out at its measured size, and drawn onto an
     * ARGB_8888 canvas of that size, with its background first when it has one. Any exception is
     * logged and null is returned.
     */
    private Bitmap getMarkerBitmapFromView(final int resId) {
        Bitmap returnedBitmap = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customMarkerView = inflater.inflate(R.layout.map_icon, null);
            ImageView markerImageView = (ImageView) customMarkerView.findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(resId);
            // UNSPECIFIED lets the view take its natural size. layout must follow measure so that
            // the measured size is applied before the view is drawn.
            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
            customMarkerView.buildDrawingCache();
            returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = customMarkerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            customMarkerView.draw(canvas);
        } catch (Exception e) {
            LOG.e("RestaurantAdapter","BASE_EXCEPTION:",e);
        }
        return returnedBitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restaurant_wifi_available:
                // Opening the wifi tooltip first closes the curbside one and cancels its pending
                // hide, so the two are never shown together. Tapping the wifi icon while its
                // tooltip is already open returns at once and does not restart its timer.
                if (tooltipCurbsideShowed) {
                    curbsideTooltipHandler.removeCallbacks(curbsideRunnable);
                    showTooltipCarPickup(false);
                }

                if (tooltipWifiShowed) {
                    return;
                }

                showTooltipWifi(true);
                hideWifiTooltipHandler();
                break;
            case R.id.car_pick_up_available:
                // Mirrors the wifi case: the wifi tooltip closes and its timer is cancelled, then
                // the curbside tooltip opens with a fresh three-second hide.
                if (tooltipWifiShowed) {
                    wifiTooltipHandler.removeCallbacks(wifiRunnable);
                    showTooltipWifi(false);
                }

                if (tooltipCurbsideShowed) {
                    return;
                }

                showTooltipCarPickup(true);
                hideCarPickupTooltipHandler();
                break;
            // There are three outcomes. With no static menu link and view-menu enabled, this
            // restaurant is stored as current and the tab at index 2 is selected. A link
            // containing "pdf" opens the in-app PDF viewer. Any other link opens externally, but
            // only if some installed activity can handle it.
            case R.id.order_togo_button:
                if (mRestaurantDetails != null) {
                    if (CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getRestStaticMenuLink())) {
                        if (mRestaurantDetails.isEnableViewMenu()) {
                            String currentRestId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity( ));
                            // The analytics action fires only when switching away from a
                            // different, non-empty current restaurant id, so reopening the same
                            // restaurant is not counted.
                            if(!TextUtils.isEmpty(currentRestId) && !currentRestId.equalsIgnoreCase(mRestaurantDetails.getId( ))){
                                trackAction();
                            }
                            PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity( ), true);
                            PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity( ), mRestaurantDetailsString);
                            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity( ), mRestaurantDetails.getId( ));

                            String id = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity( ));
                            bundle.putString("keys.KEY_RESTAURANT_ID", id);
                            ((MainActivity) getActivity( )).getmTabLayout().getTabAt(2).select();
                        } else {
                            // When the menu is disabled and there is no link, a not-available
                            // dialog is shown and the current restaurant preferences are left
                            // unchanged.
                            CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.not_available_order_to_go_message));
                        }
                    } else if (mRestaurantDetails.getRestStaticMenuLink().contains("pdf")) {
                        String pdfUrl = mRestaurantDetails.getRestStaticMenuLink();
                        if (!pdfUrl.contains("https://") && !pdfUrl.contains("http://")) {
                            pdfUrl = "https://" + pdfUrl;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("pdf", pdfUrl);
                        PdfViewerFragment pdfViewerFragment = (PdfViewerFragment) instantiate(getContext(), PdfViewerFragment.class.getName(), bundle);
                        getTabFragmentManager().addFragmentInCurrentTab(pdfViewerFragment);

                    } else {
                        // Non-PDF links are converted by getStaticMenuUrl before parsing. The
                        // resolveActivity check keeps startActivity from being called when no app
                        // can open the page.
                        Uri webPage = Uri.parse(CommonUtils.getStaticMenuUrl(mRestaurantDetails.getRestStaticMenuLink()));
                        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }

                break;
            case R.id.iv_header_preferred_icon:
                // The login state is re-read on each tap. Logged-in users go straight to the
                // preferred-location flow. Others go to the login screen with the
                // new-preferred-restaurant flag in the shared bundle.
                loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity( ));
                if (loginStatus) {
                    setDialogPreferedLocation();
                } else {
                    bundle.putBoolean("keys.KEY_NEW_PREFERRED_RESTAURANT", true);
                    navigateToLoginPage();
                }
                break;
            case R.id.join_wait_list_button:
                // The button's current label decides the action. The on-waitlist label opens the
                // confirmation screen, and any other label starts a fresh join with the rejoin
                // flag false.
                if (joinWaitListButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.waitlist_on_waitlist_button))) {
                    navigateToWaitListConfirmation();
                } else {
                    gotoJoinWaitListFragment(false);
                }
            default:
                break;
        }
    }

    /**
     * Passes the whole restaurant detail as a serializable extra, together with the rejoin flag.
     * isFromRejoin is recorded so that the next tab resume clears the stored waitlist data.
     */
    private void gotoJoinWaitListFragment(boolean isRejoinWaitlist) {
        isFromRejoin = isRejoinWaitlist;
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetails);
        bundle.putBoolean("keys.REJOIN_WAITLIST", isRejoinWaitlist);
        JoinWaitListFragment joinWaitListFragment = (JoinWaitListFragment) instantiate(getContext(), JoinWaitListFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(joinWaitListFragment);
    }

    /**
     * With no stored preferred restaurant, or one that cannot be parsed, the add request starts at
     * once. If the stored restaurant has a different id, a confirmation popup lists both
     * restaurants. If it is the same restaurant, it is saved locally without any network call.
     */
    private void setDialogPreferedLocation() {
        String prefRestaurant = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity( ));
        if (!TextUtils.isEmpty(prefRestaurant)) {
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(prefRestaurant, RestaurantDetail.class);
            if (restaurantDetail != null) {
                String zip = CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode());
                String currentAddress = restaurantDetail.getAddress().getLineOne() + "\n" + restaurantDetail.getAddress().getCity() + ", " +
                        restaurantDetail.getAddress().getState() + " " + zip;
                String currentRestName = restaurantDetail.getName();
                if (mRestaurantDetails != null && !restaurantDetail.getId().equalsIgnoreCase(mRestaurantDetails.getId())) {
                    // restaurantName and address come from getRestaurantDetails, so the popup
                    // shows the displayed restaurant correctly only after the details have loaded.
                    showChangePreferredRestaurantPopup(currentRestName + "\n" + currentAddress + "\n" +
                            getResources().getString(R.string.change_preferred_to_text) + "\n" + restaurantName + "\n" + address);
                } else {
                    setRestaurantDetailsToPreference();
                }
            } else {
                setPreferredRestaurant();
            }
        } else {
            setPreferredRestaurant();
        }
    }

    /**
     * The login screen receives the shared bundle and this fragment as its target, with request
     * code FROM_LOGIN. onActivityResult checks that code to resume the preferred-location flow.
     */
    private void navigateToLoginPage() {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        loginFragment.setTargetFragment(this, Constants.FROM_LOGIN);
        getTabFragmentManager().addFragmentInCurrentTab(loginFragment);
    }

    /**
     * Does nothing before the details load. When the waitlist time display is disabled and the
     * waitlist is open, the line is hidden. Otherwise it shows the text, or hides when the text is
     * empty. In either case, a restaurant with both to-go modes off always ends up showing the
     * to-go unavailable message.
     */
    private void setWaitListInfoView(String infoText) {
        if (mRestaurantDetails != null) {
            if (!mRestaurantDetails.isDisplayWaitListTimeEnabled() && waitListOpen) {
                waitListInfo.setVisibility(View.GONE);
            } else {
                if (CommonUtils.isEmptyTextOrNull(infoText)) {
                    waitListInfo.setVisibility(View.GONE);
                } else {
                    waitListInfo.setVisibility(View.VISIBLE);
                }
                waitListInfo.setText(infoText);
            }

            if(!mRestaurantDetails.isOrderToGo() && !mRestaurantDetails.isInRestaurantTogo()){
                waitListInfo.setVisibility(View.VISIBLE);
                waitListInfo.setText("ToGo not Available at this location.");
            }
        }
    }

    /**
     * A local holiday message from the restaurant's messages takes priority. Without one, the
     * brand holiday message stored in the preferences is shown. When neither exists, the line is
     * hidden.
     */
    private void setRestaurantMessageView() {
        String localHolidayMessage = RestaurantHourUtil.getInstance(getActivity()).searchLocalHolidayMessage(mRestaurantDetails.getMessagesInfo());
        if (localHolidayMessage != null) {
            restaurantMessage.setVisibility(View.VISIBLE);
            restaurantMessage.setText(localHolidayMessage);
        } else {
            String brandHolidayMessage = PreferenceManager.BRAND_HOLIDAY_MESSAGE.getStringValue(getActivity());
            if (!TextUtils.isEmpty(brandHolidayMessage)) {
                restaurantMessage.setVisibility(View.VISIBLE);
                restaurantMessage.setText(brandHolidayMessage);
            } else {
                restaurantMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button is disabled only when joining is unavailable and the guest is not already on the
     * list. For example, calling it with false while isOnWaitList is true still gives an enabled
     * green button with the on-waitlist label. In both branches the status text is passed through
     * setWaitListInfoView.
     */
    private void setJoinWaitListButton(boolean isAvailableToJoinWaitList, String waitListStatusText) {
        if (!isAvailableToJoinWaitList && !isOnWaitList) {
            joinWaitListButton.setClickable(false);
            joinWaitListButton.setTextColor(getResources().getColor(R.color.text_light_grey));
            joinWaitListButton.setBackground(getResources().getDrawable(R.drawable.bg_grey_with_5dp_curve));
            joinWaitListButton.setText(getResources().getString(R.string.join_wait_list_button_text));
            setWaitListInfoView(waitListStatusText);
        } else {
            joinWaitListButton.setTextColor(getResources().getColor(R.color.green_color_text));
            joinWaitListButton.setBackground(getResources().getDrawable(R.drawable.border_green));
            joinWaitListButton.setClickable(true);
            setWaitListInfoView(waitListStatusText);
            if (isOnWaitList) {
                joinWaitListButton.setText(getResources().getString(R.string.waitlist_on_waitlist_button));
            } else {
                joinWaitListButton.setText(getResources().getString(R.string.join_wait_list_button_text));
            }
        }
    }

    /**
     * A one-button confirmation with no title. It records the modal for analytics, and OK simply
     * dismisses it.
     */
    private void showSuccessChangePreferredRestaurantPopup() {
        final TalrinoDialog dialog = new TalrinoDialog(getActivity( ));
        dialog.createDialog("", getResources( ).getString(R.string.title_success_change_preferred),
                "OK", null);
        TalrinoAnalyticUtils.setModalAnalytic("", getResources().getString(R.string.title_success_change_preferred));
        dialog.setOnPositiveButtonClickListener(
                new View.OnClickListener( ) {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss( );
                    }
                });
        dialog.show( );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the call-phone request code is handled. The stored phone number is dialled when the
        // first result is a grant, and any other request code is ignored.
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mRestaurantDetails != null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getPhoneNumber())) {
                        callIntent(mRestaurantDetails.getPhoneNumber());
                    }
                }

                break;
        }
    }

    /**
     * OK starts the add request. Cancel and back only dismiss. Touches outside the dialog do not
     * close it, so the user has to choose one of the buttons.
     */
    private void showChangePreferredRestaurantPopup(String message) {
        final CustomDialog dialog = new CustomDialog();
        dialog.setContext(getActivity());
        dialog.setTitle(getResources().getString(R.string.change_preferred_title));
        dialog.setMessage(message);
        TalrinoAnalyticUtils.setModalAnalytic(getResources().getString(R.string.change_preferred_title), message);
        dialog.setPositiveButtonText(R.string.ok_button);
        dialog.setNegativeButtonText(R.string.cancel_text_caps);
        dialog.shouldOutsideTouchDismiss(false);
        dialog.setOnDialogListener(new CustomDialog.OnDialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                setPreferredRestaurant();
            }

            @Override
            public void onBackPressed(boolean isTextField) {
                dialog.dismiss();
            }

            @Override
            public void onNegativeButtonClicked() {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * A scale-from-70% plus fade transition is started on the container before the visibility
     * changes, so the change animates. The text, the visibility and the flag change only while the
     * fragment is attached.
     */
    private void showTooltipWifi(boolean isShow) {
        if (isAdded()) {
            TransitionSet set = new TransitionSet()
                    .addTransition(new Scale(0.7f))
                    .addTransition(new Fade());
            TransitionManager.beginDelayedTransition(transitionsContainerWifiTooltip, set);
            tooltipWifiContent.setText(getResources().getString(R.string.wifi_text));
            tooltipWifiContent.setVisibility(isShow ? View.VISIBLE : View.GONE);
            tooltipWifiShowed = isShow;
        }

    }

    /**
     * The transition starts before the attachment check here, but the text, visibility and flag
     * still change only while the fragment is attached.
     */
    private void showTooltipCarPickup(boolean isShow) {
        TransitionSet set = new TransitionSet()
                .addTransition(new Scale(0.7f))
                .addTransition(new Fade());
        TransitionManager.beginDelayedTransition(transitionsContainerCurbsideTooltip, set);
        if (isAdded()) {
            tooltipCurbsideContent.setText(getResources().getString(R.string.curbside_text));
            tooltipCurbsideContent.setVisibility(isShow ? View.VISIBLE : View.GONE);
            tooltipCurbsideShowed = isShow;
        }

    }

    private void hideWifiTooltipHandler() {
        // The hide runs after 3000 ms. A second post while one is pending is avoided because
        // onClick returns early when the tooltip is already showing.
        wifiTooltipHandler.postDelayed(wifiRunnable, 3000L);
    }

    private void hideCarPickupTooltipHandler() {
        curbsideTooltipHandler.postDelayed(curbsideRunnable, 3000L);
    }

    /**
     * Starts the two-request preferred-restaurant sequence with an "add" call. Any exception,
     * including one raised while reading the details id, closes the progress dialog and is logged.
     */
    public void setPreferredRestaurant() {
        try {
            FavoriteService service = FavoriteService.getInstance();
            showLoadingProgressDialog(getActivity());
            service.setPreferredRestaurant(getContext(), mRestaurantDetails.getId( ), "add",
                    addPreferredRestaurantCallBack);
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Saves the same JSON as the preferred, nearest and current restaurant, and the id as both the
     * preferred and current id. If the parsed object is missing but the JSON exists, it is parsed
     * again first so that the ids can still be stored. Finally the header icon shows the filled
     * drawable and stops responding to taps.
     */
    private void setRestaurantDetailsToPreference() {
        isPreferredRestaurant = true;
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
        PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), mRestaurantDetailsString);
        PreferenceManager.NEAREST_RESTAURANT.setStringValue(getActivity(), mRestaurantDetailsString);
        PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), mRestaurantDetailsString);
        if (mRestaurantDetails == null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetailsString)) {
            mRestaurantDetails = CommonUtils.
                    convertJsonToClass(mRestaurantDetailsString, RestaurantDetail.class);
        }
        if (mRestaurantDetails != null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getId())) {
            PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), mRestaurantDetails.getId());
            PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), mRestaurantDetails.getId());
        }
        if (getActivity() != null) {
            preferredIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_preferred_loc_filled));
            preferredIcon.setClickable(false);
        }
    }

    public void getDistanceMatrix(String destinationLatLong) {
        // Nothing is requested when GPSUtils has no current position, and the drive-time row stays
        // as it is.
        Location mCurrentPos = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (mCurrentPos != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(), String.valueOf(mCurrentPos.getLatitude()) + "," + String.valueOf(mCurrentPos.getLongitude()),
                        destinationLatLong, CommonUtils.getGoogleApiKey(getActivity( )),
                        new RetrofitCallBack<DistanceMatrix>() {

                            @Override
                            public void onResponse(Call<DistanceMatrix> call, final Response<DistanceMatrix> response) {
                                if (response.isSuccessful()) {
                                    DistanceMatrix matrix = response.body();
                                    try {
                                        // Only the duration of the first element in the first row
                                        // is read and shown, and only then is the drive-time row
                                        // made visible. A missing row or element throws, gets
                                        // logged, and leaves the row unchanged.
                                        if (((Rows) response.body().getRows().get(0)).getElements().get(0) != null
                                                && ((Elements) ((Rows) response.body().getRows().get(0)).getElements().get(0)).getDuration() != null) {
                                            maxDriveLayout.setVisibility(View.VISIBLE);
                                            driveTime.setText(((Elements) ((Rows) response.body().getRows().get(0)).getElements().get(0)).getDuration().getText());
                                        }
                                    } catch (Exception e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                LOG.e(TAG, "Error: ", t.toString());
                            }
                        });
            } catch (BaseException baseException) {
                LOG.e(TAG, "Error: ", baseException);
            }
        }
    }

    /**
     * Looks up the guest's existing entry at the restaurant stored with the waitlist, which is not
     * necessarily the one on screen. The email comes from the stored guest info and is empty
     * without it. Nothing is sent without a network connection or stored details.
     */
    private void checkOnWaitList() {
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToClass(PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity( )),
                RestaurantDetail.class);
        String email = "";
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity( ));
        if (guestInfo != null) {
            email = guestInfo.getEmail( );
        }
        if (restaurantDetail != null) {
            if (CommonUtils.isNetworkAvailable(getActivity( ))) {
                showLoadingProgressDialog(getContext( ));
                try {
                    CancelWebAHead cancelWebAHead = new CancelWebAHead( );
                    cancelWebAHead.setEmail(email);
                    cancelWebAHead.setIncludeAllStatusForSameBusinessDay(true);
                    String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext( ));
                    // The site identifier uses the corporation id first, then the location number,
                    // and falls back to "TOG" when both are empty.
                    String corpOrLoc = "TOG";
                    if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getCorporationId( ))) {
                        corpOrLoc = restaurantDetail.getCorporationId( );
                    } else if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber( ))) {
                        corpOrLoc = restaurantDetail.getLocationNumber( );
                    }
                    WebAheadService service = WebAheadService.getInstance( );
                    service.getWebAheadDetails(getContext( ), cancelWebAHead, visitId,
                            restaurantDetail.getRestaurantNumber( ),
                            corpOrLoc, getWebAHeadCallBack);
                } catch (BaseException baseException) {
                    LOG.e(TAG, "Error: ", baseException);
                }


            }
        }
    }

    private String getUserEmail() {
        String mEmail = "";
        try {
            mEmail = CommonUtils.getEmail(getContext( ));
        } catch (Exception e) {
            LOG.e(TAG, "Error: " + e);
        }
        return mEmail;
    }

    private void errorWebAheadCallback(String response) {
        try {
            ErrorModel errorModel = CommonUtils.convertJsonToClass(response,
                    ErrorModel.class);
            CommonUtils.checkErrorWaitList(errorModel, getActivity( ));
            dismissProgressDialog( );
        } catch (JsonSyntaxException e) {
            dismissProgressDialog( );
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Called when the entry lookup fails, returns an error, or gets a non-200 code. If auto-remove
     * is enabled for the stored waitlist restaurant, the rejoin modal opens. Otherwise the local
     * waitlist state is cleared and the progress dialog closed.
     */
    private void checkAutoRemoveWaitListEnable() {
        String restaurantDetailString = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity( ));
        RestaurantDetail restaurantDetailLocal = CommonUtils.convertJsonToRestaurantDetail(
                getActivity( ), restaurantDetailString);
        if (CommonUtils.isWaitlistAutoRemoveEnabled(getContext( ), restaurantDetailLocal)) {
            showAutoRemoveWaitListModal( );
        } else {
            checkNoRecordsData( );
            dismissProgressDialog( );
        }
    }

    /**
     * The modal cannot be cancelled, so the guest must choose. Rejoin opens the join screen in
     * rejoin mode, and cancel clears the local waitlist state. Showing the modal and each choice
     * are tracked with the page name.
     */
    private void showAutoRemoveWaitListModal() {
        String waitlistAutoRemovePopUpTitle =
                getString(R.string.auto_remove_waitlist_pop_up_title);
        String waitlistAutoRemovePopUpMessage =
                getString(R.string.auto_remove_waitlist_pop_up_message);
        String postiveButtonString = getString(R.string.rejoin_wait_list);
        String negativeButtonString = getString(R.string.cancel_text);
        final TalrinoDialog rejoinWaitlistDialog = new TalrinoDialog(getActivity( ));
        rejoinWaitlistDialog.createDialog(waitlistAutoRemovePopUpTitle,
                waitlistAutoRemovePopUpMessage, postiveButtonString, negativeButtonString);

        rejoinWaitlistDialog.setCancelAble(false);
        rejoinWaitlistDialog.setOnNegativeButtonClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                TalrinoAnalyticUtils.trackActionCancelRejoinWaitList("find location| restaurant details");
                rejoinWaitlistDialog.dismiss( );
                checkNoRecordsData( );
            }
        });
        rejoinWaitlistDialog.setOnPositiveButtonClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View view) {
                TalrinoAnalyticUtils.trackActionRejoinWaitList("find location| restaurant details");
                rejoinWaitlistDialog.dismiss( );
                gotoJoinWaitListFragment(true);
            }
        });
        TalrinoAnalyticUtils.trackActionAutoRemoveWaitListModal("find location| restaurant details");
        rejoinWaitlistDialog.show( );
    }

    /**
     * Clears both the field and the stored waitlist data. The button is not redrawn here, so its
     * look updates the next time setJoinWaitListButton runs.
     */
    private void checkNoRecordsData() {
        isOnWaitList = false;
        CommonUtils.resetWaitListData(getActivity( ));

    }

    /**
     * Place 1 shows the next-in-line text. Any other place is written as the number followed by
     * the suffix from getSuffixNumber and inserted into the queue string. In every case the button
     * stays enabled.
     */
    private void setWaitListStatus(WaitList waitList) {
        if (waitList != null) {
            int waitListStatusPlace = waitList.getPlaceInWaitingList();
            String suffixFormattedPlaceInWaitlist = CommonUtils.getSuffixNumber(waitListStatusPlace);
            setJoinWaitListButton(true, waitListStatusPlace == 1 ?
                    getResources().getString(R.string.waitlist_next_in_line_info) :
                    getResources().getString(R.string.wait_in_queue, String.valueOf(waitListStatusPlace) + suffixFormattedPlaceInWaitlist));
        }
    }

    /**
     * Opens the confirmation screen for the restaurant stored with the waitlist entry, which can
     * differ from the restaurant shown here.
     */
    private void navigateToWaitListConfirmation() {
        String jsonWaitListDetails = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity( ));
        Bundle bundle = new Bundle( );
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", CommonUtils.convertJsonToRestaurantDetail(getActivity( ), jsonWaitListDetails));
        JoinWaitListConfirmationFragment joinWaitListConfirmationFragment = (JoinWaitListConfirmationFragment)
                instantiate(getContext( ), JoinWaitListConfirmationFragment.class.getName( ), bundle);
        getTabFragmentManager( ).addFragmentInCurrentTab(joinWaitListConfirmationFragment);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the login screen
        if (requestCode == Constants.FROM_LOGIN) {
            // The card acknowledgement check runs first, then the preferred-location flow resumes
            // with the freshly stored login.
            checkCardAcknowledgement( );
            setDialogPreferedLocation( );
        }
    }

    /**
     * Decides the waitlist button before any network call. A holiday gives the closed-today text.
     * Joining not allowed gives a disabled button with no text. An empty hours list gives the
     * unavailable text. Outside waitlist hours, today's window is shown converted from "HH:mm:ss"
     * to "h:mm a", so 16:00:00 becomes 4:00 PM. Only inside waitlist hours is the service called.
     */
    private void checkWaitListAvailability() {
        try {
            showLoadingProgressDialog(getActivity( ));
            boolean isHoliday = CommonUtils.isHolidayToday(context, mRestaurantDetails.getTimeZoneInUTC());
            Boolean isAvailableToJoinWaitList = CommonUtils.isAvailableToJoinWaitList(getActivity( ),
                    mRestaurantDetails.isEnableWebAheadForApp( ));
            if (isAvailableToJoinWaitList && !isHoliday) {
                if (workHourList != null && workHourList.size() > 0) {
                    try {
                        // Current time is taken in the restaurant's own time zone, so the hours
                        // check does not depend on the device's zone.
                        Calendar currentTime = DateUtils.instanceCalendarByTimeZone(mRestaurantDetails);
                        waitListOpen = CommonUtils.isWaitlistTime(mRestaurantDetails, currentTime);
                        if (!waitListOpen) {
                            Map<String, String> hours = CommonUtils.getOpenAndCloseHours("WL", currentTime, mRestaurantDetails);
                            String convertedOpenTime = hours.get("open");
                            String convertedCloseTime = hours.get("close");
                            setJoinWaitListButton(false,
                                    getString(R.string.waitlist_available_between,
                                            CommonUtils.uiTimeFormatter(convertedOpenTime, "HH:mm:ss", "h:mm a", mRestaurantDetails),
                                            CommonUtils.uiTimeFormatter(convertedCloseTime, "HH:mm:ss", "h:mm a", mRestaurantDetails)));
                            dismissProgressDialog( );
                        } else {
                            // Same identifier rule as checkOnWaitList: corporation id, then
                            // location number, then "TOG". webAheadCallBack finishes the decision
                            // and closes the dialog.
                            String corporationOrLocation = "TOG";
                            if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getCorporationId( ))){
                                corporationOrLocation = mRestaurantDetails.getCorporationId( );
                            } else if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetails.getLocationNumber( ))) {
                                corporationOrLocation = mRestaurantDetails.getLocationNumber( );
                            }
                            WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0,
                                    mRestaurantDetails.getRestaurantNumber( ),
                                    corporationOrLocation, webAheadCallBack);
                        }
                    } catch (Exception e) {
                        dismissProgressDialog( );
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
                    dismissProgressDialog( );
                }

            } else {
                if (isHoliday) {
                    setJoinWaitListButton(false, getString(R.string.waitlist_status_waitlist_closed_today));
                } else {
                    setJoinWaitListButton(isAvailableToJoinWaitList, "");
                }
                dismissProgressDialog( );
            }
        } catch (Exception e) {
            // Any exception while deciding closes the dialog and disables the button with the
            // unavailable text.
            dismissProgressDialog( );
            setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
            LOG.e(TAG, "Error: ", e);
        }
    }


    /**
     * The threshold is 300 when the site config gives none, and the threshold text has a fixed
     * fallback. Examples: low 0 and high 0 shows no wait. Low 10 and high 20 shows "10", a hyphen,
     * "20" and the minute text. Low 15 and high 15 shows "15" with the minutes string. A bound
     * above the threshold shows the threshold text.
     */
    private void getWaitListStatus(WAHeadQuote waHeadQuote, SiteConfigModel siteConfigModel) {
        int estimateWaitTimeThresold;
        if (CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedWaitTimeThreshold( ))) {
            estimateWaitTimeThresold = 300;
        } else {
            estimateWaitTimeThresold = Integer.parseInt(siteConfigModel.getEstimatedWaitTimeThreshold( ));
        }
        String estimateThreshholdText = CommonUtils.isEmptyTextOrNull(siteConfigModel.getEstimatedThresholdText( ))
                ? "Estimated Wait:Call Restaurant" : siteConfigModel.getEstimatedThresholdText( );
        // Without an open waitlist or a quote, the button is disabled with the unavailable text.
        // In every case the progress dialog is closed at the end.
        if (waitListOpen && waHeadQuote != null) {
            if (waHeadQuote.getHighTime( ) != null && waHeadQuote.getHighTime( ).equalsIgnoreCase("0") && waHeadQuote.getHighTime( ).equalsIgnoreCase(waHeadQuote.getLowTime( ))) {
                setJoinWaitListButton(true, getResources().getString(R.string.no_wait_text_info));
            } else if (waHeadQuote.getHighTime( ) != null && !CommonUtils.isEmptyTextOrNull(waHeadQuote.getLowTime( )) && Integer.parseInt(waHeadQuote.getLowTime( )) <= estimateWaitTimeThresold && Integer.parseInt(waHeadQuote.getHighTime( )) <= estimateWaitTimeThresold) {
                String timeRange = waHeadQuote.getHighTime( ).equalsIgnoreCase(waHeadQuote.getLowTime( )) ?
                        waHeadQuote.getLowTime( ) + getResources( ).getString(R.string.minutes) :
                        waHeadQuote.getLowTime( ) + getString(R.string.hypen_simbol)
                                + waHeadQuote.getHighTime( ) + " " + getString(R.string.minute_txt);
                setJoinWaitListButton(true, getResources().getString(R.string.wait_text_info, timeRange));
            } else {
                setJoinWaitListButton(true, estimateThreshholdText);
            }
        } else {
            setJoinWaitListButton(false, getString(R.string.unavailable_wait_time));
        }
        dismissProgressDialog( );
    }

    /**
     * Sends one analytics action for this page, with the link name, link-click and change-location
     * values set.
     */
    private void trackAction() {
        Map<String, Object> update = new HashMap<>();
        update.put("talrino.og.traffic.linkName", "order to go");
        update.put("talrino.og.traffic.pagename", "find location| restaurant details");
        update.put("talrino.og.traffic.linkClick", "1");
        update.put("talrino.og.location.changelocation", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam("find location| restaurant details", update);
    }

}
