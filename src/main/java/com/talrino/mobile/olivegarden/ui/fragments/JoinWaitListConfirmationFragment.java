/*
 * Shows the confirmation screen after a party has joined a restaurant wait list. It displays the
 * restaurant's name, address, phone, drive time and map pin, the party's place in line, and
 * buttons to edit, go home or share. onCreateView binds the views, maps a serialized restaurant
 * from the arguments, starts the map and drive-time requests, attaches listeners and records a
 * page-state analytics event. Each time the tab resumes, it reads guest info and party size from
 * preferences, optionally reloads an edited restaurant, and then requests the wait-list status.
 * The status callback parses the reply into a WaitList and then shows the position and wine promo,
 * pops the screen, or runs the auto-remove/rejoin flow that ends on the home screen. State is
 * shared through fields such as mRestaurantDetail, waitList, partySize, firstName and address,
 * plus preference flags that are read and cleared along the way.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.WinePromoUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.TextViewUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment to display the Join WaitList confirmation.
 */
public class JoinWaitListConfirmationFragment extends OGBaseTabFragment
        implements OnMapReadyCallback, View.OnClickListener {
    private static final String TAG = JoinWaitListConfirmationFragment.class.getSimpleName();
    /**
     * Appended after a blank line at the very end of the text built in sharedWaitList.
     */
    private static final String SHARE_WAIT_LIST_URL = "http://m.olivegarden.com";

    /**
     * Refreshed from IS_USER_LOGGED_IN on every onTabResumed, before setConfirmationLayout uses it
     * to hide or show the guest create-account block.
     */
    private boolean loginStatus = false;
    /**
     * Filled by setUserData from the stored guest info; the empty default keeps the confirmation
     * and share format strings from receiving null when no guest info is stored.
     */
    private String firstName = "";
    /**
     * Sent as the email of the CancelWebAHead request in getWaitListDetails, so setUserData must
     * run before that request is built.
     */
    private String email = "";
    /**
     * Built by mappingRestaurantDetailsDataToView as two lines (street, then city, state and zip)
     * and reused by sharedWaitList; it stays null until restaurant details have been mapped.
     */
    private String address;
    /**
     * Comes from the fragment arguments or from restaurantDetailsCallBack after an edited
     * location. The map, phone dialer, wine promo and every navigation bundle read it.
     */
    private RestaurantDetail mRestaurantDetail;
    /**
     * Chosen in setConfirmationLayout from the updated or regular party count preference. It is
     * then read by the confirmation text, the quote lookup, the share text and the edit flow.
     */
    private String partySize = "";
    /**
     * Restaurant id of an edited location, taken from the application instance before
     * requestRestaurantDetails sends it.
     */
    private String mRestaurantId = "";
    /**
     * Set only by getWebAHeadCallBack from the parsed status reply, so it is null until the first
     * successful status response. Code that reads it either checks for null or runs after that
     * response.
     */
    private WaitList waitList;
    /**
     * Set by gotoJoinWaitListFragment and consumed once in onTabResumed, which then clears the
     * stored wait-list data when the user comes back from the rejoin flow.
     */
    private boolean isFromRejoin;

    //view
    private RelativeLayout wineWhileYouWaitAlert;
    /**
     * Close button of the wine promo banner; its click goes through onClick to wineAlertHide.
     */
    private ImageView wineWhileYouWaitClose;
    private TextView wineWhileYouWaitMessage;

    //waitlist status
    private LinearLayout countdownStatusLayout;
    /**
     * Position number and its ordinal suffix, shown only when the party is not first in line.
     */
    private TextView numberOfPositionText;
    private TextView numberIndicatorText;
    /**
     * Layout shown instead of the countdown when the party's place in the waiting list is 1.
     */
    private LinearLayout lastStatusLayout;
    private LinearLayout estimateTimeStatusLayout;
    private TextView estimateTimeStatusText;

    //restaurant details
    private TextView restaurantNameText;
    private TextView restaurantDetailsText;
    private LinearLayout restaurantDriveTimeLayout;
    private TextView restaurantDriveTimeText;
    private TextView restaurantDetailsPhoneText;
    private TextView directionLink;
    private ImageView directionIcon;

    //confirmation
    private LinearLayout confirmationLayout;
    private TextView confirmationUserInfoText;
    private TextView confirmationNumberOfPeopleText;
    private LinearLayout guestUserCreateAccountLayout;
    private TextView confirmationCreateAccountTextLink;
    /**
     * Bound in onCreateView to one of two view ids depending on login state at creation time;
     * setNoteAutoRemoveWaitlistText later fills or hides whichever one was bound.
     */
    private TextView noteAutoRemoveWaitList;

    //buttons
    private LinearLayout buttonsLayout;
    /**
     * The texts of this button and the next one are set from string resources in
     * setConfirmationLayout, and onClick compares them against the same resources before acting.
     */
    private TextView returnToHomeButton;
    private TextView editCancelButton;
    /**
     * Made visible on every resume in onTabResumed.
     */
    private FrameLayout estimatedWaitTimeLayout;

    /**
     * Inflates the layout, looks up every view into the fields, and then, in order, starts the
     * map, maps the argument restaurant, attaches listeners and sends the page-state analytics.
     * The view lookups must come first because the later steps write to these fields.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_join_wait_list, container, false);

        //view
        estimateTimeStatusLayout = rootView.findViewById(R.id.waitlist_estimate_wait_time_info);
        estimateTimeStatusText = rootView.findViewById(R.id.estimated_wait_time_info);
        wineWhileYouWaitAlert = rootView.findViewById(R.id.wine_while_you_wait_alert_layout);
        wineWhileYouWaitClose = rootView.findViewById(R.id.close_alert_button);
        wineWhileYouWaitMessage = rootView.findViewById(R.id.wine_while_you_wait_alert_message);

        //waitlist status
        countdownStatusLayout = rootView.findViewById(R.id.waitlist_countdown_status);
        numberOfPositionText = rootView.findViewById(R.id.waitlist_number_position);
        numberIndicatorText = rootView.findViewById(R.id.waitlist_number_indicator);
        lastStatusLayout = rootView.findViewById(R.id.waitlist_last_status);

        //restaurant details
        restaurantNameText = rootView.findViewById(R.id.waitlist_location_details_name);
        restaurantDetailsText = rootView.findViewById(R.id.waitlist_location_detail);
        restaurantDriveTimeLayout = rootView.findViewById(R.id.waitlist_drive_time_layout);
        restaurantDriveTimeText = rootView.findViewById(R.id.waitlist_max_drive_time);
        restaurantDetailsPhoneText = rootView
                .findViewById(R.id.waitlist_restaurant_details_phone_number);
        directionLink = rootView
                .findViewById(R.id.waitlist_change_location_and_direction_link);
        directionIcon = rootView
                .findViewById(R.id.waitlist_change_location_and_direction_icon);

        //confirmation
        confirmationLayout = rootView.findViewById(R.id.waitlist_confirmation_layout);
        confirmationUserInfoText = rootView.findViewById(R.id.waitlist_user_info);
        confirmationNumberOfPeopleText = rootView.findViewById(R.id.waitlist_number_of_people);
        guestUserCreateAccountLayout = rootView
                .findViewById(R.id.guest_user_create_account_layout);
        confirmationCreateAccountTextLink = rootView
                .findViewById(R.id.waitlist_create_account_link);

        // Logged-in and guest users each use a different note view in the same layout, so only one
        // of the two ids is used per creation.
        if (isUserLoggedIn()) {
            noteAutoRemoveWaitList = rootView.findViewById(R.id.note_auto_remove_waitlist);
        } else {
            noteAutoRemoveWaitList = rootView.findViewById(
                    R.id.note_auto_remove_waitlist_confirmation);
        }

        //buttons
        buttonsLayout = rootView.findViewById(R.id.waitlist_buttons_layout);
        returnToHomeButton = rootView.findViewById(R.id.waitlist_cancel_and_return_to_home_button);
        editCancelButton = rootView.findViewById(R.id.waitlist_edit_update_button);
        estimatedWaitTimeLayout = rootView.findViewById(R.id.waitlist_status_info_layout);

        // getMapAsync delivers onMapReady later, and onMapReady reads mRestaurantDetail, which
        // setArguments on the next call fills from the arguments.
        initializeSupportMapFragment();

        // Needs the restaurant views bound above, because it writes the name, address and phone
        // and starts the drive-time request.
        setArguments();

        setAllListeners();

        // Reads the stored wait list, restaurant and party count from preferences rather than from
        // the fields, which have not been filled yet at this point.
        setPageAnalyticTrackState();
        return rootView;
    }

    /**
     * Asks the map declared in this fragment's layout to load asynchronously, with this fragment
     * as the callback. It is also called again from restaurantDetailsCallBack after an edited
     * location is loaded.
     */
    private void initializeSupportMapFragment() {
        // The child fragment manager lookup below is skipped when the fragment is not attached,
        // for example when a late network callback calls this method.
        if (!isAdded()) {
            return;
        }

        // The map fragment is a child declared in the layout, so it is found by its view id rather
        // than created here.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.waitlist_location_details);
        supportMapFragment.getMapAsync(this);
    }

    private void setArguments() {
        // With no arguments or no serialized restaurant, nothing is mapped here; the views stay
        // empty until an edit-location reload fills them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key string must match the one used by senders; onClick and
            // gotoJoinWaitListFragment in this class put the restaurant under the same key.
            mRestaurantDetail = (RestaurantDetail) bundle
                    .getSerializable("keys.KEY_RESTAURANT_DETAIL");
            if (mRestaurantDetail == null) {
                return;
            }
            mappingRestaurantDetailsDataToView();
        }
    }

    /**
     * Retrieves the drive time from the current location to the restaurant
     *
     * @param latLongDestination latitude and longitude of the restaurant
     */
    public void getDistanceMatrix(final String latLongDestination) {
        // When no current location is available, no request is made and the drive-time layout
        // keeps whatever visibility the layout gives it.
        final Location currentLocation = GPSUtils.getInstance(getContext())
                .getCurrentLocation();

        if (currentLocation != null) {
            try {
                // Origin and destination are both plain "latitude,longitude" strings, for example
                // "40.1,-75.2", built from the device location and from the restaurant
                // coordinates.
                LocationService.getInstance().getDistanceMatrix(getContext(),
                        String.valueOf(currentLocation.getLatitude()) + ","
                                + String.valueOf(currentLocation.getLongitude()),
                        latLongDestination,
                        CommonUtils.getGoogleApiKey(getActivity()),
                        new RetrofitCallBack<DistanceMatrix>() {
                            @Override public void onResponse(
                                    final Call<DistanceMatrix> call,
                                    final Response<DistanceMatrix> response) {

                                // A non-successful HTTP response is ignored silently; only
                                // transport failures reach onFailure and its dialog.
                                if (response.isSuccessful()) {
                                    DistanceMatrix distanceMatrix = response.body();

                                    try {
                                        // Only the first element of the first row is used; an
                                        // empty rows or elements list throws, which the catch
                                        // below logs without changing the view.
                                        if (distanceMatrix.getRows().get(0).getElements()
                                                .get(0) != null) {
                                            restaurantDriveTimeLayout.setVisibility(View.VISIBLE);
                                            // Shows the duration text exactly as returned, and
                                            // makes the drive-time layout visible only when that
                                            // element exists.
                                            restaurantDriveTimeText.setText(
                                                    distanceMatrix.getRows().get(0)
                                                    .getElements().get(0).getDuration().getText());
                                        }
                                    } catch (final Exception e) {
                                        LOG.e(TAG, "Error: ", e);
                                    }
                                }
                            }

                            @Override public void onFailure(final Call<DistanceMatrix> call,
                                                            final Throwable t) {
                                // Uses the framework's CommonUtils, a different class from the ui
                                // CommonUtils imported at the top of the file.
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                        .showServiceOffDialog(getContext());

                            }
                        });
            } catch (final BaseException e) {
                // A BaseException thrown while issuing the request is only logged, and no drive
                // time is shown.
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * Retrieves the restaurant details data and sets it to the view
     */
    private void mappingRestaurantDetailsDataToView() {
        // Expects a non-null mRestaurantDetail with an address; both callers check for null before
        // calling this method.
        String zipCode = CommonUtils.displayFormattedZipCode(mRestaurantDetail.getAddress().getZipCode());
        // Produces two lines in the form "<line one>", the platform line separator, then "<city>,
        // <state> <formatted zip>", and keeps the result in the address field for sharing.
        address = mRestaurantDetail.getAddress().getLineOne()
                + System.getProperty("line.separator")
                + mRestaurantDetail.getAddress().getCity()
                + ", "
                + mRestaurantDetail.getAddress().getState()
                + " "
                + zipCode;
        final String name = mRestaurantDetail.getName();
        restaurantNameText.setText(name);
        restaurantDetailsText.setText(address);
        restaurantDetailsPhoneText.setText(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));
        // Starts the drive-time request with the restaurant's coordinates as the
        // "latitude,longitude" destination.
        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());
    }

    /**
     * Sets the listeners in all views
     */
    private void setAllListeners() {
        // All of these views share the single onClick switch below; only the phone number gets its
        // own listener.
        directionLink.setOnClickListener(this);
        directionIcon.setOnClickListener(this);
        confirmationCreateAccountTextLink.setOnClickListener(this);
        returnToHomeButton.setOnClickListener(this);
        editCancelButton.setOnClickListener(this);
        wineWhileYouWaitClose.setOnClickListener(this);
        // The share icon belongs to the activity's header, not to this fragment's layout, so both
        // the activity and the view are checked before attaching the listener.
        if (getActivity() != null && getActivity().findViewById(R.id.header_share_icon) != null) {
            ImageView mHeaderShare = getActivity().findViewById(R.id.header_share_icon);
            mHeaderShare.setOnClickListener(this);
        }
        restaurantDetailsPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dials when a restaurant with a non-empty phone number is loaded.
                // ACTION_DIAL opens the dialer pre-filled with the number from the string-resource
                // prefix plus the phone number, without placing the call.
                if (mRestaurantDetail != null &&
                        !TextUtils.isEmpty(mRestaurantDetail.getPhoneNumber())) {
                    TalrinoAnalyticUtils.callTrackActionWaitListCall("waitlist|waitlist confirmation");

                    Uri call = Uri.parse(
                            getResources().getString(R.string.rest_find_tel_numb) +
                                    mRestaurantDetail.getPhoneNumber());
                    Intent surf = new Intent(Intent.ACTION_DIAL, call);
                    startActivity(surf);
                }
            }
        });
    }

    /**
     * Sets the confirmation layout
     */
    private void setConfirmationLayout() {
        if (PreferenceManager.WAITLIST_UPDATED.getBooleanValue(getActivity())) {
            partySize = PreferenceManager.UPDATED_PARTY_COUNT
                    .getStringValue(getActivity());
        } else {
            partySize = PreferenceManager.PARTY_COUNT
                    .getStringValue(getActivity());
        }

        // An empty party size only shows the service dialog; the method goes on and still stores
        // and displays the empty value.
        if (CommonUtils.isEmptyTextOrNull(partySize)) {
            CommonUtils.showServiceOffDialog(getActivity());
        }

        PreferenceManager.PARTY_COUNT.setStringValue(
                getActivity(), partySize);
        PreferenceManager.WAITLIST_UPDATED.setBooleanValue(
                getActivity(), false);

        confirmationLayout.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.VISIBLE);

        // These texts are what onClick compares against, so changing the resources here also
        // changes which clicks take effect.
        directionLink.setText(getResources().getString(R.string.waitlist_direction_location));
        editCancelButton.setText(getResources().getString(R.string.waitlist_edit_cancel));
        returnToHomeButton.setText(getResources().getString(R.string.waitlist_return_home));

        confirmationNumberOfPeopleText.setText(partySize);
        // The create-account block is shown only to guests, based on loginStatus read earlier in
        // onTabResumed.
        guestUserCreateAccountLayout.setVisibility(loginStatus ? View.GONE : View.VISIBLE);
        confirmationUserInfoText.setText(getResources().getString(
                R.string.waitlist_confirmation_user, firstName));

    }

    /**
     * Sets the wait list status
     */
    private void setWaitlistStatus() {

        // The estimate info layout is hidden on every status update, while its text is reset to
        // the party resource string.
        estimateTimeStatusLayout.setVisibility(View.GONE);
        estimateTimeStatusText.setText(getResources().getString(R.string.waitlist_estimated_time_party));


        // If no wait list has been parsed yet, both status layouts keep their current state.
        if (waitList != null) {
            int placeInWaitingList = waitList.getPlaceInWaitingList();
            // Position 1 swaps the countdown for the "last" layout. Any other value, for example
            // 3, shows "3" plus the suffix that CommonUtils.getSuffixNumber returns for 3.
            if (placeInWaitingList == 1) {

                countdownStatusLayout.setVisibility(View.GONE);
                lastStatusLayout.setVisibility(View.VISIBLE);
            } else {

                lastStatusLayout.setVisibility(View.GONE);
                countdownStatusLayout.setVisibility(View.VISIBLE);
                numberOfPositionText.setText(String.valueOf(placeInWaitingList));
                numberIndicatorText.setText(CommonUtils.getSuffixNumber(placeInWaitingList));
            }
        }
    }

    /**
     * Shows the restaurant location in the google map
     *
     * @param googleMap map to show the restaurant in
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {

        try {
            // Any exception below, for example from a still-null mRestaurantDetail, is caught and
            // logged, and the map is left without a marker.
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            LatLng latLngPosition = new LatLng(mRestaurantDetail.getLatitude(),
                    mRestaurantDetail.getLongitude());
            // Cleared first because onMapReady can run again after an edited location is loaded,
            // and the old restaurant's marker must not remain.
            googleMap.clear();
            // The marker icon is a bitmap rendered from the map_icon layout by
            // getMarkerBitmapFromView.
            googleMap.addMarker(new MarkerOptions()
                    .position(latLngPosition)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map))));

            // Centers on the restaurant at zoom level 10.
            googleMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(latLngPosition, 10.0F));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }

    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // Clears the stored wait-list data only once after returning from the rejoin flow, and
        // resets the flag so later resumes skip it.
        if (isFromRejoin) {
            isFromRejoin = false;
            CommonUtils.resetWaitListData(getActivity());
        }

        // Hidden on every resume; setWinePromoAlert slides it back in only if the promo conditions
        // still hold.
        wineWhileYouWaitAlert.setVisibility(View.GONE);
        boolean fromUpdateWaitList = PreferenceManager.FROM_UPDATE_WAIT_LIST
                .getBooleanValue(getActivity());
        estimatedWaitTimeLayout.setVisibility(View.VISIBLE);

        // The flag is consumed once, and SHOULD_NAVIGATE_TO_HOME_PAGE is raised in its place;
        // onClick lowers that flag again on any click except share.
        if (fromUpdateWaitList) {
            PreferenceManager.FROM_UPDATE_WAIT_LIST
                    .setBooleanValue(getActivity(), false);

            PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        }

        loginStatus = PreferenceManager.IS_USER_LOGGED_IN
                .getBooleanValue(getActivity());

        // Header shows the on-waitlist title with the given flags, the share icon is enabled, and
        // the footer menu is hidden on this screen.
        setHeaderContent(
                true,
                getResources().getString(R.string.waitlist_on_waitlist_button),
                false,
                true
        );
        setShareIcon(true);
        hideFooterMenu();

        //set data
        setUserData();

        // Either reloads an edited restaurant and then the status, or requests the status
        // directly; both paths are asynchronous.
        setDataFromEditLocation();

        setConfirmationLayout();

        // Uses whatever mRestaurantDetail is current at this moment, which can still be the
        // previous restaurant while an edit-location reload is pending.
        setNoteAutoRemoveWaitlistText();
    }

    /**
     * To Set Wine Promo Alert
     */
    private void setWinePromoAlert() {
        // The org id falls back in order: corporation id, then location number, then the constant
        // "TOG"; getWaitListDetails uses the same chain.
        String orgID = "";
        if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getCorporationId())) {
            orgID = mRestaurantDetail.getCorporationId();
        } else if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber())) {
            orgID = mRestaurantDetail.getLocationNumber();
        } else {
            orgID = "TOG";
        }
        WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(),0,
            mRestaurantDetail.getRestaurantNumber(),
            orgID,
            new RetrofitCallBack<String>() {
                @Override
                public void onResponse(final Call<String> call,
                                       final Response<String> response) {
                    // If the fragment is detached, the reply is not parsed, but the progress
                    // dialog is still dismissed at the end.
                    boolean isSuccessfulConnected =
                            getActivity() != null ? true : false;
                    if (response.isSuccessful() && isSuccessfulConnected) {
                        final Envelope quoteInfo =
                                CommonUtils.convertXMLToClass(
                                        response.body(),
                                        Envelope.class);

                        // The party size for the quote is partySize when it is set. Otherwise it
                        // is the default party count derived from the site config's default
                        // wait-time party size, for example partySize "4" asks for the quote for 4
                        // guests.
                        WAHeadQuote waHeadQuote = CommonUtils
                                .getWaHeadQuote(quoteInfo, Integer
                                        .parseInt(
                                                CommonUtils
                                                        .isEmptyTextOrNull(partySize) ?
                                                        String.valueOf(
                                                                CommonUtils.getDefaultPartyCount(
                                                                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                                                                .getSiteConfig(
                                                                                        getContext())
                                                                                .getDefaultWaitTimePartySize()))
                                                        : partySize));

                        // Copies exact, high, low and units into the existing quote so the promo
                        // check below and later share text use the fresh numbers.
                        waitList.getQuote()
                                .setExactTime(waHeadQuote.getExactTime());
                        waitList.getQuote()
                                .setHighTime(waHeadQuote.getHighTime());
                        waitList.getQuote()
                                .setLowTime(waHeadQuote.getLowTime());
                        waitList.getQuote()
                                .setUnits(waHeadQuote.getUnits());

                        // Site config and the joined restaurant are read from stored data, not
                        // from mRestaurantDetail, for the promo decision.
                        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(getActivity());
                        final RestaurantDetail waitlistRestaurantDetails =
                                CommonUtils.getJWLRestaurant(getActivity());

                        final boolean isWineWhileYouWaitEnable = WinePromoUtils
                                .isWineWhileYouWaitEnable(
                                        siteConfig,
                                        waitlistRestaurantDetails,
                                        waitList);


                        final boolean isDismistWineWhileYouWait =
                                PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(
                                        getActivity());

                        final String wineWhileYouWaitMessage =
                                WinePromoUtils.getWineWhileYouWaitMessage(
                                        siteConfig,
                                        waitlistRestaurantDetails
                                );


                        // All three must hold: the promo is enabled for this site, restaurant and
                        // wait list, the user has not dismissed it, and the message is non-empty.
                        if (isWineWhileYouWaitEnable && !isDismistWineWhileYouWait
                                && !TextUtils.isEmpty(wineWhileYouWaitMessage)) {
                            // Slides the banner in after a 250 ms delay, then records a
                            // banner-shown analytics event.
                            slideDownBannerWithDelay(wineWhileYouWaitAlert,
                                250L);
                            //Call Wine while you wait Banner shown event
                            TalrinoAnalyticUtils.callTrackActionShowWWYW();
                            JoinWaitListConfirmationFragment.this.wineWhileYouWaitMessage
                                    .setText(wineWhileYouWaitMessage);
                            // The tag is cleared before the resize helper is applied, which is
                            // given a line count of 2 and the label "show more".
                            JoinWaitListConfirmationFragment.this.wineWhileYouWaitMessage.setTag(null);
                            TextViewUtil.makeTextViewResizable(
                                    JoinWaitListConfirmationFragment.this
                                            .wineWhileYouWaitMessage,
                                    2,
                                    "show more", true);

                        } else {
                            wineWhileYouWaitAlert.setVisibility(View.GONE);
                        }
                    }
                    // Runs for every response, successful or not.
                    dismissProgressDialog();
                }

                // Transport failure closes the progress dialog and shows the service-off dialog;
                // the banner keeps the hidden state set on resume.
                @Override public void onFailure(final Call<String> call, final Throwable t) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            });

    }

    private void setNoteAutoRemoveWaitlistText() {
        // The Boolean may be null, which counts as disabled, just like false.
        if (mRestaurantDetail != null && mRestaurantDetail.getWaitlistAutoRemoveEnabled() != null
                && mRestaurantDetail.getWaitlistAutoRemoveEnabled()) {
            // This local wait list is the stored copy from preferences, not the waitList field
            // filled by the status callback.
            WaitList waitList = CommonUtils.getWaitListData(getActivity());

            int waitTimeMinutes = 0;

            // The high time is used as the minute count, for example "25" gives 25. When the quote
            // or its high time is missing, 0 is passed.
            if (waitList != null && waitList.getQuote() != null && !CommonUtils.isEmptyTextOrNull(
                    waitList.getQuote().getHighTime())) {
                String hightTime = waitList.getQuote().getHighTime();

                waitTimeMinutes = CommonUtils.stringToInteger(hightTime);
            }

            CommonUtils.setNoteAutoRemoveWaitlistText(
                    getActivity(),
                    noteAutoRemoveWaitList,
                    waitTimeMinutes,
                    null);
        } else {
            // With no restaurant or auto-remove disabled, the note is hidden.
            noteAutoRemoveWaitList.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the user data from waitlist
     */
    private void setUserData() {
        // With no stored guest info, firstName and email keep their previous values, which start
        // as empty strings.
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());
        if (guestInfo != null) {
            firstName = guestInfo.getFirstName();
            email = guestInfo.getEmail();
        }
    }

    /**
     * Sets the restaurant details data from Join WaitList by edit location
     */
    private void setDataFromEditLocation() {
        // The edit-location flag is moved to EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION and
        // cleared, so the reload happens only on the first resume after an edit.
        boolean fromJoinWaitListFlag = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST
                .getBooleanValue(getActivity());

        if (fromJoinWaitListFlag) {
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_CONFIRMATION
                    .setBooleanValue(getActivity(), true);
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST
                    .setBooleanValue(getActivity(), false);
            mRestaurantId = OliveGardenApplication.getInstance()
                    .getEditLocationIdJoinWaitList();
            // Restaurant details are loaded first; restaurantDetailsCallBack then re-runs the map
            // and view mapping and calls getWaitListDetails itself.
            requestRestaurantDetails();

        } else {
            getWaitListDetails();
        }

    }

    /**
     * Retrieves restaurant details by restaurant ID
     */
    private void requestRestaurantDetails() {
        try {
            // The progress dialog opened here is closed by restaurantDetailsCallBack or by the
            // status callback it leads to.
            showLoadingProgressDialog(getActivity());
            LocationService.getInstance().getRestaurantDetails(getContext(),
                    mRestaurantId, restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Handles clicks on the views
     * @param v view
     */
    @Override
    public void onClick(final View v) {
        // Every click builds a bundle with the current restaurant and lowers
        // SHOULD_NAVIGATE_TO_HOME_PAGE; only the share case raises it again.
        final Bundle bundle = new Bundle();
        bundle.putSerializable(
                "keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);

            switch (v.getId()) {
                case R.id.waitlist_create_account_link:
                    // Tells the create-account screen it was opened from the wait-list guest flow.
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST_GUEST_FORM", true);
                    getTabFragmentManager().addFragmentInCurrentTab(
                            (CreateAccountFragment) instantiate(
                                    getContext(),
                                    CreateAccountFragment.class.getName(),
                                    bundle
                            )
                    );
                    break;
                case R.id.waitlist_edit_update_button:
                    // Acts only when the button shows the edit/cancel resource text that
                    // setConfirmationLayout sets; any other text makes the click do nothing.
                    String editCancelText = editCancelButton.getText().toString();

                    if (getResources().
                            getString(R.string.waitlist_edit_cancel).
                            equalsIgnoreCase(editCancelText)) {
                        // With a parsed wait list, the edit screen opens in edit mode with that
                        // wait list. Without one, the rejoin flow starts instead.
                        if (waitList != null) {
                            editCancelTrackAction();

                            bundle.putBoolean("keys.KEY_EDIT_MODE", true);

                            //set party size
                            if (!CommonUtils.isEmptyTextOrNull(partySize)) {
                                // partySize "4" gives 4 guests; an empty party size falls back to
                                // 2.
                                waitList.setNumberOfGuest(Integer.parseInt(partySize));
                            } else {
                               waitList.setNumberOfGuest(2); // set default value
                            }

                            bundle.putSerializable("keys.KEY_WAITLIST_EDIT_DATA", waitList);

                            getTabFragmentManager().addFragmentInCurrentTab(
                                    (JoinWaitListFragment) instantiate(
                                            getContext(),
                                            JoinWaitListFragment.class.getName(),
                                            bundle
                                    )
                            );
                        } else {
                            gotoJoinWaitListFragment(true);

                        }
                    }
                    break;
                case R.id.waitlist_cancel_and_return_to_home_button:
                    String returnHomeText = returnToHomeButton.getText().toString();

                    // Goes home only when the button shows the return-home resource text.
                    if (getResources().getString(R.string.waitlist_return_home).
                            equalsIgnoreCase(returnHomeText)) {
                        gotoHomeScreen();
                    }
                    break;
                // The link and the icon both open directions.
                case R.id.waitlist_change_location_and_direction_link:
                    openNativeGoogleMapDirection();

                    break;
                case R.id.waitlist_change_location_and_direction_icon:
                    openNativeGoogleMapDirection();

                    break;
                case R.id.close_alert_button:
                    wineAlertHide();

                    break;
                case R.id.header_share_icon:
                    // Sharing leaves the navigate-home flag raised, unlike the other clicks.
                    PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
                    sharedWaitList();
                    break;
                default:
                    break;
            }
    }

    /**
     * Records the return-home analytics action, then clears the tab's back stack down to home, but
     * only while the fragment is attached and has a tab manager.
     */
    private void gotoHomeScreen(){
        returnHomeTrackAction();

        if(getActivity() != null && isAdded() && getTabFragmentManager() != null){
            this.getTabFragmentManager().clearAllStackExceptHome();
        }
    }

    /**
     * Persists the dismissal, so setWinePromoAlert will not show the banner again while
     * WINE_PROMO_DISMISSED stays true.
     */
    private void wineAlertHide() {
        slideUpBanner(wineWhileYouWaitAlert);
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), true);
        //Call Wine button click
        TalrinoAnalyticUtils.callTrackActionHideWWYW();
    }

    /**
     * Renders the map_icon layout with the given image into a bitmap. Measuring with UNSPECIFIED
     * gives the view its natural size, layout places it at that size, and the view is drawn onto
     * an ARGB_8888 canvas of the same size. Any exception is logged and null is returned.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {
        Bitmap bitmap = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View customMarkerView = inflater.inflate(R.layout.map_icon, null);
            final ImageView markerImageView = customMarkerView
                    .findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(resId);

            customMarkerView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            customMarkerView.layout(0,
                    0,
                    customMarkerView.getMeasuredWidth(),
                    customMarkerView.getMeasuredHeight());

            customMarkerView.buildDrawingCache();
            bitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                    customMarkerView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            // Erase previous the image drawn on canvas
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            final Drawable customMarkerViewBackground = customMarkerView.getBackground();
            // The background is drawn when present, then the view itself is drawn over it.
            if (customMarkerViewBackground != null) {
                customMarkerViewBackground.draw(canvas);
            }
            customMarkerView.draw(canvas);
        } catch (Exception e) {
            LOG.e("RestaurantAdapter", "Error: ", e);
        }
        return bitmap;

    }

    /**
     * Get waitlist data and restaurant address to share.
     */
    private void sharedWaitList() {
        // Uses the join time stored in preferences.
        final String timeJoinWaitList = PreferenceManager.TIME_JOIN_WAITLIST
                .getStringValue(getActivity());
        // Builds the message from the party resource with firstName and partySize, then the
        // address, the lower-cased estimate and join time, and finally a blank line plus
        // SHARE_WAIT_LIST_URL.
        String textSharedWaitlist = getString(R.string.waitlist_share_added_party, firstName, partySize);
        textSharedWaitlist = textSharedWaitlist.concat(address + ". " + getString(R.string.waitlist_share_estimated_time,
                getEstimatedText(waitList).toLowerCase(), timeJoinWaitList));

        textSharedWaitlist = textSharedWaitlist.concat("\n\n" + SHARE_WAIT_LIST_URL);

        setTextToShare(textSharedWaitlist);
    }

    /**
     * Send waitlist text through a share chooser.
     *
     * @param text The waitlist text
     */
    private void setTextToShare(String text) {
        // A plain-text ACTION_SEND wrapped in a chooser with an empty title, so the user picks the
        // app to share with.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, ""));
    }
    /**
     * Retrieves Estimated waitTime from waitList Object
     *
     * @param waitList contain waitList details
     * @return estimated waitTime
     */
    private String getEstimatedText(final WaitList waitList) {
        // Returns "" when there is no wait list or quote. Returns "0 minutes" when either time is
        // empty or "0". Otherwise the quote's low and high times give "15 minutes" when equal or
        // "15-25 minutes" for low 15 and high 25.
        String estimatedTime = "";
        if (waitList == null || waitList.getQuote() == null) {
            return estimatedTime;
        } else {
            String lowTime = waitList.getQuote().getHighTime();
            String highTime = waitList.getQuote().getLowTime();
            if (TextUtils.isEmpty(lowTime) || "0".equalsIgnoreCase(lowTime) ||
                    TextUtils.isEmpty(highTime) || "0".equalsIgnoreCase(highTime)) {
                estimatedTime = "0 minutes";
            } else if (lowTime.equalsIgnoreCase(highTime)) {
                estimatedTime = waitList.getQuote().getLowTime()
                        + " minutes";
            } else {
                estimatedTime = waitList.getQuote().getLowTime()
                        + "-"
                        + waitList.getQuote().getHighTime()
                        + " minutes";
            }
        }
        return estimatedTime;
    }
    /**
     * Retrieves waitList details and set the data view like party size,
     * restaurant details and number of position.
     */
    private void getWaitListDetails() {


        RestaurantDetail jwlRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));

        if (jwlRestaurantDetail != null) {
            showLoadingProgressDialog(getContext());
            try {
                final CancelWebAHead cancelWebAHead = new CancelWebAHead();
                // Statuses from the whole business day are requested, not only active ones, so
                // that completed or removed parties are also returned.
                cancelWebAHead.setEmail(email);
                cancelWebAHead.setIncludeAllStatusForSameBusinessDay(true);

                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                // A missing restaurant number is sent as an empty string.
                String restaurantNo = jwlRestaurantDetail.getRestaurantNumber() != null ?
                        jwlRestaurantDetail.getRestaurantNumber() : "";
                String orgId = "";
                if (!CommonUtils.isEmptyTextOrNull(jwlRestaurantDetail.getCorporationId())) {
                    orgId = jwlRestaurantDetail.getCorporationId();
                } else if (!CommonUtils.isEmptyTextOrNull(jwlRestaurantDetail.getLocationNumber())) {
                    orgId = jwlRestaurantDetail.getLocationNumber();
                } else {
                    orgId = "TOG";
                }

                // The reply is handled by getWebAHeadCallBack, which also closes the progress
                // dialog shown above.
                WebAheadService.getInstance().getWebAheadDetails(getContext(), cancelWebAHead, visitId,
                        restaurantNo, orgId, getWebAHeadCallBack);

            } catch (final BaseException ex) {
                LOG.e(TAG, "Error: ", ex);

            }
        }
    }

    /**
     * This network call will retrieve the waitlist status information of
     * each party by their visit id.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(final Call<String> call,
                               final Response<String> response) {
            // Late replies after the fragment is detached are dropped without touching views or
            // dialogs.
            if (getActivity() == null || !isAdded()) {
                return;
            }

            // Only HTTP 200 is parsed; any other code goes to the auto-remove check.
            if (response.code() == 200) {
                JSONObject jsonObject;
                // The body is parsed as plain JSON first. If that fails it is decrypted and parsed
                // again, and if that also fails the progress dialog is dismissed and the callback
                // returns.
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(),
                                getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                        dismissProgressDialog();
                        return;
                    }
                }

                // An "error" key in the body is treated like a missing record and goes to the
                // auto-remove check.
                if (jsonObject.has("error")) {
                    checkAutoRemoveWaitListEnable();
                } else {
                    final Gson gson = new Gson();
                    // The whole JSON object is mapped to WaitList with Gson and kept in the field
                    // for status display, sharing and editing.
                    waitList = gson.fromJson(jsonObject.toString(), WaitList.class);

                    final String status = waitList.getStatus();
                    // Status names are compared case-insensitively. NotYetArrived and Waiting show
                    // the position and promo. Completed pops this screen. Any other status opens
                    // the auto-remove modal.
                    if (status.equalsIgnoreCase("NotYetArrived")
                            || status.equalsIgnoreCase("Waiting")) {
                        setWaitlistStatus();
                        setWinePromoAlert();
                    } else if (status.equalsIgnoreCase("Completed")) {
                        getTabFragmentManager().popFragmentInCurrentTab();
                    } else {
                        showAutoRemoveWaitListModal();
                    }
                }
            } else {
                checkAutoRemoveWaitListEnable();
            }
            // Dismissed after every branch of a parsed reply; the only early returns are the
            // detached case and the failed decryption, which dismisses its own dialog.
            dismissProgressDialog();
        }

        @Override
        public void onFailure(final Call<String> call, final Throwable t) {
            // A transport failure is handled like a missing record.
            dismissProgressDialog();
            checkAutoRemoveWaitListEnable();
        }
    };

    /**
     * Handles the edited-location lookup: it parses the restaurant, then refreshes the map,
     * restaurant views and status, in that order. A failure or empty result shows the service-off
     * dialog.
     */
    private RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(
                final Call<String> call,
                final Response<String> response) {
            if (response.isSuccessful()) {
                mRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(),
                        response.body());

                if (mRestaurantDetail == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                } else {
                    // The map is refreshed so onMapReady re-centers on the new restaurant;
                    // getWaitListDetails keeps the progress dialog open until the status reply.
                    initializeSupportMapFragment();
                    mappingRestaurantDetailsDataToView();
                    getWaitListDetails();
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override public void onFailure(final Call<String> call, final Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());

        }
    };

    /**
     * Tracks the return home action
     */
    private void returnHomeTrackAction() {
        // Sends a link-click action with page name, link name and a click count of "1".
        final HashMap<String, Object> analMapPage = new HashMap<>();
        analMapPage.put("talrino.og.traffic.pagename", "waitlist|waitlist confirmation");
        analMapPage.put("talrino.og.traffic.linkName", "Return Home");
        analMapPage.put("talrino.og.traffic.linkClick", "1");
        //call analytic traffic action
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Return Home", analMapPage);

    }

    /**
     * Tracks the page state with the restaurant details, waitList details,
     * number of the party, and date-time data
     */
    private void setPageAnalyticTrackState() {
        // Sends the page state with the stored visit id, status and estimate, the restaurant id,
        // and the party count. The time is sent as "MM/dd/yyyy|h:mm a" in US locale.
        final HashMap<String, Object> analyticsEntries = new HashMap<>();

        WaitList waitList = CommonUtils.getWaitListData(getActivity());
        RestaurantDetail restaurantDetail = CommonUtils.getWaitListRestaurantDetail(getActivity());
        String noOfPeople = PreferenceManager.PARTY_COUNT.getStringValue(getActivity());

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("h:mm a", Locale.US);

        if (waitList != null) {
            analyticsEntries.put("talrino.og.waitlist.waitlistID", waitList.getVisitId());
            analyticsEntries.put("talrino.og.waitlist.waitListStatus", waitList.getStatus());
            analyticsEntries.put("talrino.og.waitlist.waitListTime", getEstimatedText(waitList).toLowerCase());
        }
        if (restaurantDetail != null) {
            analyticsEntries.put("talrino.og.orderConfirmation.restaurantid", restaurantDetail.getId());
        }

        analyticsEntries.put("talrino.og.waitlist.waitListConfirm", "1");
        analyticsEntries.put("talrino.og.waitlist.dateandtime",
                simpleDateFormat.format(date) + "|" + simpleTimeFormat.format(date));
        analyticsEntries.put("talrino.og.waitlist.NoOfGuest", noOfPeople);
        TalrinoAnalyticUtils.setTrackingForState(
                getActivity(),
                "waitlist|waitlist confirmation",
                "waitlist",
                analyticsEntries);
    }

    /**
     * Triggers when cancel/edit button is clicked
     */
    private void editCancelTrackAction() {
        // Sends an Edit/Cancel link-click action with the same page name and a click count of "1".
        final HashMap<String, Object> analyticsEntries = new HashMap<>();
        analyticsEntries.put("talrino.og.traffic.pagename", "waitlist|waitlist confirmation");
        analyticsEntries.put("talrino.og.traffic.linkName", "Edit/Cancel");
        analyticsEntries.put("talrino.og.traffic.linkClick", "1");

        TalrinoAnalyticUtils.setActionAnalyticWithParam(
                "Edit/Cancel", analyticsEntries);
    }


    /**
     * Retrieves the auto remove waitlist value
     */
    private void checkAutoRemoveWaitListEnable() {
        // Uses the joined restaurant stored in preferences, not mRestaurantDetail, to decide on
        // auto-removal.
        String restaurantDetailString = PreferenceManager.WAITLIST_RESTAURANT_DETAIL
                .getStringValue(getActivity());
        RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(
                getActivity(), restaurantDetailString);

        boolean isAutoRemoveWaitListEnable = CommonUtils
                .isWaitlistAutoRemoveEnabled(getContext(), restaurantDetail);

        // When auto-remove is enabled, the user is offered a rejoin. Otherwise the stored data is
        // cleared and the app goes home.
        if (isAutoRemoveWaitListEnable) {
            showAutoRemoveWaitListModal();
        } else {
            checkNoRecordsData();
        }
    }

    /**
     * Displays the auto remove waitlist modal
     * when auto remove waitlist value is enable
     */
    private void showAutoRemoveWaitListModal() {
        String title = getString(R.string.auto_remove_waitlist_pop_up_title);
        String message = getString(R.string.auto_remove_waitlist_pop_up_message);
        String buttonText = getString(R.string.rejoin_wait_list);
        String cancelButtonText = getString(R.string.cancel_text);

        final TalrinoDialog dialog = new TalrinoDialog(getActivity());

        dialog.createDialog(title, message, buttonText, cancelButtonText);
        dialog.setCancelAble(false);

        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalrinoAnalyticUtils.trackActionRejoinWaitList("Return Home");
                dialog.dismiss();
                gotoJoinWaitListFragment(true);
            }
        });

        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {

            @Override public void onClick(final View view) {
                TalrinoAnalyticUtils.trackActionCancelRejoinWaitList("Return Home");
                dialog.dismiss();
                checkNoRecordsData();
            }
        });

        //Track auto remove waitlist modal-pop up
        TalrinoAnalyticUtils
                .trackActionAutoRemoveWaitListModal("Return Home");
        dialog.show();
    }

    /**
     * Remove all waitlist data
     */
    private void checkNoRecordsData() {
        // Data is cleared before navigation, so the home screen no longer sees an active wait
        // list.
        CommonUtils.resetWaitListData(getActivity());
        gotoHomeScreen();
    }

    /**
     * Opens the join screen with the current restaurant and the rejoin flag. isFromRejoin is
     * remembered so onTabResumed resets the stored wait-list data when this screen comes back.
     */
    private void gotoJoinWaitListFragment(boolean isRejoin) {
        isFromRejoin = isRejoin;
        final Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        bundle.putBoolean("keys.REJOIN_WAITLIST", isRejoin);

        getTabFragmentManager().addFragmentInCurrentTab(
                (JoinWaitListFragment) instantiate(
                        getContext(),
                        JoinWaitListFragment.class.getName(),
                        bundle));
    }
}
