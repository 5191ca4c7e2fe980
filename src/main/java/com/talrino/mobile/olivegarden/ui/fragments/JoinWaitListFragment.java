/*
 * Runs a screen where a guest picks a restaurant and party size, sees the quoted wait, and
 * creates, updates or cancels a waitlist visit. Each time the tab resumes, the site settings are
 * loaded, the restaurant is fetched, its availability is requested, and the XML reply becomes
 * waHeadSearchModel, which the status views, the wine banner and the auto-remove note all read. In
 * edit mode the stored visit is fetched next; when joinWaitList is set, the chain goes on to
 * update that visit, or to cancel it at the stored restaurant and create it again at the new one.
 * Party sizes live in the PARTY_COUNT and UPDATED_PARTY_COUNT preferences, and mSiteConfig must be
 * loaded before any default party size is computed.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateWebHeadReq;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Elements;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Rows;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistData;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitlistQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WebAheadInfoRequest;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.ui.adapters.NumberOfGuestsRecyclerViewAdapter;
import com.talrino.mobile.olivegarden.utils.DateUtils;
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
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is its own map-ready callback, so the restaurant pin is drawn once the async map is
 * ready, and its own click listener, so onClick dispatches on view id for the location, join,
 * call, cancel, update and banner-close views.
 */
public class JoinWaitListFragment extends OGBaseTabFragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Fallback corporation id sent to the web-ahead service when the restaurant has no usable id.
     * The availability and visit-detail requests try the corporation id, then the location number,
     * then this value. The cancel request and the info record try only the location number, then
     * this value.
     */
    public static final String CORPORATE_ID = "TOG";
    public static final int DEFAULT_NUMBER_OF_GUESTS_LH = 5;
    /**
     * Number of party-size choices used when no restaurant detail is loaded or its guest threshold
     * is zero or less. For example, with this value of 6 the picker offers 1 to 6 guests.
     */
    public static final int DEFAULT_NUMBER_OF_GUESTS_OTHER_APP = 6;
    /**
     * Error codes read from a cancel response. Codes 550, 551 and 552 show one message, clear the
     * local waitlist data and return to the home stack. Codes 900 and 901 show another message and
     * leave the screen as it is.
     */
    private static final String DRI_550 = "DRI-550";
    private static final String DRI_551 = "DRI-551";
    private static final String DRI_552 = "DRI-552";
    private static final String DRI_900 = "DRI-900";
    private static final String DRI_901 = "DRI-901";
    /**
     * System property key for the platform line separator, used to split the address into a street
     * line and a city line.
     */
    private static final String LINE_SEPARATOR_STR = "line.separator";
    private static final String TAG = JoinWaitListFragment.class.getSimpleName();
    private LinearLayout buttonsLayout;
    private LinearLayout countdownStatusLayout;
    private LinearLayout estimateTimeStatusLayout;
    private LinearLayout lastStatusLayout;
    private LinearLayout loginUserLayout;
    private LinearLayout restaurantDriveTimeLayout;
    private LinearLayout singleButtonLayout;
    private LinearLayout waitlistUnavailableLayout;
    private RecyclerView recyclerView;
    private RelativeLayout wineWhileYouWaitAlert;
    private TextView cancelButton;
    private TextView estimateTimeInfoBottomText;
    private TextView estimateTimeStatusText;
    private TextView estimateTimeText;
    private TextView locationLink;
    private TextView noteAutoRemoveWaitList;
    private TextView noteGuestThreshold;
    private TextView numberIndicatorText;
    private TextView numberOfPositionText;
    private TextView restaurantDetailsPhoneText;
    private TextView restaurantDetailsText;
    private TextView restaurantDriveTimeText;
    private TextView restaurantNameText;
    private TextView restaurantPhoneText;
    private TextView singleButton;
    private TextView updateButton;
    private TextView wineWhileYouWaitMessage;
    private boolean dismissedWinePromo;
    /**
     * Set on each party-size pick in edit mode while the banner has been closed at most once. It
     * is one of the conditions that lets setWinePromoAlert show the banner again.
     */
    private boolean editPartySize;
    /**
     * Read from preferences in setDataFromEditLocation. When true, the restaurant id comes from
     * the location picker and the stored party counts are reset to the site default.
     */
    private boolean fromEditLocation;
    private boolean fromGuestUserForm;
    private boolean isRejoin;
    /**
     * Request body built by setRequestBodyCreateAndUpdateWebAhead. createWebAheadJoinWaitList and
     * updateWebAheadJoinWaitList send it as it stands, so it must be built before either runs.
     */
    private CreateWebHeadReq createWebHeadReq;
    /**
     * Guest details built with the request body. After a successful join they are stored in
     * preferences and read for the info record and the analytics party size, so they are null
     * until the body has been built.
     */
    private GuestInfo guestInfoModel;
    private ImageView locationIcon;
    private ImageView wineWhileYouWaitClose;
    private RestaurantDetail mRestaurantDetail;
    /**
     * Site settings parsed from the SITE_SETTINGS preference on every tab resume. getPartyCount,
     * setDataFromEditLocation and setWaitlistStatus dereference it, so none of them may run before
     * onTabResumed has loaded it.
     */
    private SiteConfigModel mSiteConfig;
    /**
     * Restaurant id from the fragment arguments. setDataFromEditLocation prefers it over the id of
     * the passed-in detail.
     */
    private String restaurantId;
    /**
     * Availability status and quote from the latest successWebAhead. It stays null until the first
     * availability reply arrives, and setWaitlistStatus and getHighTime treat null as "no quote".
     */
    private WAHeadSearchModel waHeadSearchModel;
    /**
     * The visit being edited. It is loaded from the arguments, replaced by the fetched visit
     * details in getWebAHeadCallBack, and read back from the arguments each time the guest picker
     * is rebuilt.
     */
    private WaitList waitList;
    private FrameLayout estimateWaitTimeLayout;
    private boolean loginStatus = false;
    /**
     * Taken from the arguments in setArguments and possibly changed by the bundle given to
     * showWaitListNoteModal. It decides which party-count preference is read and written and which
     * header and buttons are shown.
     */
    private boolean editMode = false;
    private boolean waitListSuspended = false;
    /**
     * When true, the availability and visit-detail callbacks go on to create or update the visit
     * instead of only refreshing the status views. Each branch that acts on it resets it to false,
     * so one request chain consumes it once.
     */
    private boolean joinWaitList = false;
    /**
     * Set when the guest confirms the cancel dialog. A successful cancel then opens the removed
     * screen; while it is false, a successful cancel is one step of a location change and is
     * followed by creating the visit at the new restaurant.
     */
    private boolean fromCancelWebAheadModal = false;
    private int selectedNumberOfPeople;

    /**
     * Counts how often the wine banner has been closed. A pick made after the second close no
     * longer sets editPartySize, so the banner stops coming back for party-size changes.
     */
    private int dismissedPromoAlert = 0;

    private boolean isError = false;

    /**
     * Result of updating an existing visit in place. A 200 response stores the visit id and
     * restaurant and reports the change. Any other code shows the service-off dialog, as a failure
     * does.
     */
    private RetrofitCallBack<String> updateWebAheadCallback = new RetrofitCallBack<String>() {
        // After dismissing the spinner, a 200 body that does not parse as JSON is run through
        // CommonUtils.decryptMessage and parsed again. If that also fails, the method returns with
        // only a log entry and no dialog.
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            String successResponse;
            if (response.code() == 200) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        successResponse = CommonUtils.decryptMessage(response.body(), getActivity());
                        jsonObject = new JSONObject(successResponse);
                    } catch (Exception e2) {
                        LOG.e(TAG, "Error: ", e2);
                        return;
                    }
                }
                // Serialising the parsed object again gives Gson the same JSON text whether the
                // body arrived plain or encrypted.
                successResponse = jsonObject.toString();

                Gson gson = new Gson();
                WaitList waitList = gson.fromJson(successResponse, WaitList.class);
                // The new visit id and the current restaurant are stored so that later detail and
                // cancel calls go to the restaurant the visit now belongs to.
                PreferenceManager.VISIT_ID.setStringValue(getContext(), waitList.getVisitId());
                PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(getContext(), CommonUtils.convertClassToJson(mRestaurantDetail));
                PreferenceManager.FROM_UPDATE_WAIT_LIST.setBooleanValue(getActivity(), true);
                updateSuccessTrackAction(waitList);
                // With a null bundle, editMode keeps its value and the dialog's OK button opens
                // the guest form with a fresh bundle.
                showWaitListNoteModal(null);
            } else {
                CommonUtils.showServiceOffDialog(getContext());
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };
    /**
     * Result of creating a visit. Unlike the update callback, a body that cannot be read even
     * after decryption shows the service-off dialog. A readable body with an "error" key shows the
     * server's message when it has one, otherwise the generic dialog; any other body is treated as
     * the new visit.
     */
    private RetrofitCallBack<String> joinWaitListCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            if (response.code() == 200) {
                JSONObject jsonObject;
                String successResponse;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        successResponse = CommonUtils.decryptMessage(response.body(), getActivity());
                        jsonObject = new JSONObject(successResponse);
                    } catch (Exception e2) {
                        LOG.e(TAG, "Error: ", e2);
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }
                }
                if (jsonObject.has("error")) {
                    dismissProgressDialog();
                    try {
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        if (errorModel != null && errorModel.getError() != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorModel.getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } catch (JsonSyntaxException e) {
                        LOG.e(TAG, "Error: ", e);
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    successJoinWaitListCallback(jsonObject.toString());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    };
    /**
     * Result of loading the restaurant. On success it fills the views, requests the map and starts
     * the availability check; on an error response or a failure it still builds the guest picker
     * and the buttons from the detail already held, then shows the service-off dialog.
     */
    private RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                // The old id is read before the field is overwritten, because getOldRestaurantId
                // reads mRestaurantDetail. For example, with the old id "A" and the new detail id
                // "B", PARTY_COUNT is reset to the site default.
                String oldRestaurantId = getOldRestaurantId();
                mRestaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
                if (mRestaurantDetail == null) {
                    CommonUtils.showServiceOffDialog(getContext());
                    dismissProgressDialog();
                    return;
                }
                // Update the Default Party Size, only if the restaurant is changed.
                if (!CommonUtils.isEmptyTextOrNull(oldRestaurantId) && !oldRestaurantId.equalsIgnoreCase(mRestaurantDetail.getId())) {
                    PreferenceManager.PARTY_COUNT.setStringValue(getActivity(), String.valueOf(
                            CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize())));
                }
                // The detail and the party count are saved before this check, so they are kept
                // even when the fragment has already been detached; only the view work below is
                // skipped.
                if (!isAdded()) {
                    return;
                }
                CommonUtils.setStickyRestaurant(getActivity(), mRestaurantDetail);

                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.waitlist_location_details);
                // The pin is drawn later in onMapReady, which reads mRestaurantDetail as it stands
                // when the map becomes ready.
                mapFragment.getMapAsync(JoinWaitListFragment.this);

                if (fromEditLocation || fromGuestUserForm) {
                    changeLocationTrackAction();
                    // Both one-shot flags are cleared, so the next resume loads the restaurant
                    // from the arguments and not from the location picker.
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getActivity(), false);
                    PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM.setBooleanValue(getActivity(), false);
                }

                // The views are filled first, then the availability request is started, then the
                // guest picker is built, so the picker uses the new restaurant's guest threshold
                // and phone number.
                mappingRestaurantDetailsDataToView();
                checkWaitListAvailability();
                setNumberOfGuestsView();
                setUserView();
                setNoteAutoRemoveWaitlistText();

            } else {
                setNumberOfGuestsView();
                setUserView();
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            setNumberOfGuestsView();
            setUserView();
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };

    /**
     * An unsuccessful response only closes the spinner, with no dialog. A success is handled only
     * while the fragment still has an activity, because successWebAhead reads string resources and
     * shows dialogs.
     */
    private RetrofitCallBack<String> webAheadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            boolean mIsAddedTemp = getActivity() != null;
            if (response.isSuccessful() && mIsAddedTemp) {
                successWebAhead(response.body());
            }
            dismissProgressDialog();
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };
    private RetrofitCallBack<String> cancelWebAheadCallback = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            dismissProgressDialog();
            String successResponse;
            // A 200 response needs a body before it can be parsed. If neither the plain nor the
            // decrypted body parses, the method returns after logging, with the spinner already
            // closed.
            if (response.code() == 200 && response.body() != null) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        successResponse = CommonUtils.decryptMessage(response.body(), getActivity());
                        jsonObject = new JSONObject(successResponse);
                    } catch (Exception e2) {
                        LOG.e(TAG, "Error: ", e2);
                        return;
                    }
                }
                if (jsonObject.has("error")) {
                    cancelWebAheadErrorHandler(jsonObject.toString());
                } else {
                    // Only a status equal to "SUCCESS", in any case, moves on. Any other status,
                    // or none, leaves the screen unchanged.
                    String status = jsonObject.optString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        // A confirmed cancel opens the removed screen. Otherwise the cancel was
                        // the first half of a location change, and the visit is created at the new
                        // restaurant with the request body built earlier.
                        if (fromCancelWebAheadModal) {
                            navigateToJoinWaitListRemoved();
                        } else {
                            createWebAheadJoinWaitList();
                        }
                        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);
                    }
                }
            } else {
                // Non-200 replies are read from the error body. If the error body is missing or is
                // not JSON, the exception is caught and the generic dialog is shown.
                try {
                    JSONObject object = new JSONObject(response.errorBody().string());
                    if (object.has("error")) {
                        cancelWebAheadErrorHandler(object.toString());
                    } else {
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getContext());
                }
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            CommonUtils.showServiceOffDialog(getContext());
            dismissProgressDialog();
        }
    };
    /**
     * Result of fetching the stored visit in edit mode. Both a readable 200 reply and a non-200
     * reply end in setWaitlistStatus and, when joinWaitList is set, in the update-or-move
     * decision. A 200 reply that carries an error key is only handed to checkErrorWaitList.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Replies that arrive after the fragment has left its activity are ignored, because
            // the code below reads resources and shows dialogs.
            if (getActivity() == null || !JoinWaitListFragment.this.isAdded()) {
                return;
            }
            String successResponse;
            if (response.code() == 200) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        successResponse = CommonUtils.decryptMessage(response.body(), getActivity());
                        jsonObject = new JSONObject(successResponse);
                    } catch (Exception e2) {
                        LOG.e(TAG, "Error: ", e2);
                        return;
                    }
                }
                // The error key is read from a string resource here, while the other callbacks use
                // the literal "error".
                if (jsonObject.has(getString(R.string.error))) {
                    try {
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(jsonObject.toString(), ErrorModel.class);
                        CommonUtils.checkErrorWaitList(errorModel, getActivity());
                        dismissProgressDialog();
                    } catch (JsonSyntaxException e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    successResponse = jsonObject.toString();
                    Gson gson = new Gson();
                    waitList = gson.fromJson(successResponse, WaitList.class);
                    setWaitlistStatus();
                    // When a join or update is pending, checkLocationChanged compares the stored
                    // restaurant with mRestaurantDetail. A change cancels the visit at the old
                    // restaurant, and the cancel callback then creates it again; no change updates
                    // the visit in place.
                    if (editMode && joinWaitList) {
                        boolean locationChanged = CommonUtils.checkLocationChanged(getActivity(), mRestaurantDetail);
                        if (locationChanged) {
                            cancelJoinWaitList();
                        } else {
                            updateWebAheadJoinWaitList();
                        }
                        joinWaitList = false;
                    } else {
                        dismissProgressDialog();
                    }
                }
            } else {
                try {
                    if (response.errorBody() != null) {
                        // On a non-200 reply the status views are still refreshed from the visit
                        // details held from before, after the error model has been handed to
                        // checkErrorWaitList.
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(response.errorBody().string(), ErrorModel.class);
                        CommonUtils.checkErrorWaitList(errorModel, getActivity());
                    }
                    setWaitlistStatus();
                    if (editMode && joinWaitList) {
                        boolean locationChanged = CommonUtils.checkLocationChanged(getActivity(), mRestaurantDetail);
                        if (locationChanged) {
                            cancelJoinWaitList();
                        } else {
                            updateWebAheadJoinWaitList();
                        }
                        joinWaitList = false;
                    } else {
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                }
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getActivity() == null || !JoinWaitListFragment.this.isAdded()) {
                return;
            }

            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only views are bound here. The restaurant request starts in onTabResumed, which runs
        // after this method and loads the site settings first.
        View view = inflater.inflate(R.layout.fragment_join_wait_list, container, false);

        wineWhileYouWaitAlert = (RelativeLayout) view.findViewById(R.id.wine_while_you_wait_alert_layout);
        wineWhileYouWaitClose = (ImageView) view.findViewById(R.id.close_alert_button);
        wineWhileYouWaitMessage = (TextView) view.findViewById(R.id.wine_while_you_wait_alert_message);

        estimateTimeStatusLayout = (LinearLayout) view.findViewById(R.id.waitlist_estimate_wait_time_info);
        estimateTimeStatusText = (TextView) view.findViewById(R.id.estimated_wait_time_info);
        estimateTimeText = (TextView) view.findViewById(R.id.estimated_wait_time);
        estimateTimeInfoBottomText = (TextView) view.findViewById(R.id.estimated_wait_time_info_bottom);
        estimateWaitTimeLayout = (FrameLayout) view.findViewById(R.id.waitlist_status_info_layout);
        countdownStatusLayout = (LinearLayout) view.findViewById(R.id.waitlist_countdown_status);
        numberOfPositionText = (TextView) view.findViewById(R.id.waitlist_number_position);
        numberIndicatorText = (TextView) view.findViewById(R.id.waitlist_number_indicator);
        lastStatusLayout = (LinearLayout) view.findViewById(R.id.waitlist_last_status);

        restaurantNameText = (TextView) view.findViewById(R.id.waitlist_location_details_name);
        restaurantDetailsText = (TextView) view.findViewById(R.id.waitlist_location_detail);
        restaurantDriveTimeLayout = (LinearLayout) view.findViewById(R.id.waitlist_drive_time_layout);
        restaurantDriveTimeText = (TextView) view.findViewById(R.id.waitlist_max_drive_time);
        restaurantDetailsPhoneText = (TextView) view.findViewById(R.id.waitlist_restaurant_details_phone_number);
        locationLink = (TextView) view.findViewById(R.id.waitlist_change_location_and_direction_link);
        locationIcon = (ImageView) view.findViewById(R.id.waitlist_change_location_and_direction_icon);
        loginUserLayout = (LinearLayout) view.findViewById(R.id.waitlist_login_user_layout);

        recyclerView = (RecyclerView) view.findViewById(R.id.waitlist_recycler_view_guest);

        restaurantPhoneText = (TextView) view.findViewById(R.id.waitlist_restaurant_phone_number);
        noteAutoRemoveWaitList = (TextView) view.findViewById(R.id.note_auto_remove_waitlist);
        noteGuestThreshold = (TextView) view.findViewById(R.id.waitlist_guest_threshold_note);
        singleButtonLayout = (LinearLayout) view.findViewById(R.id.waitlist_single_button_layout);
        singleButton = (TextView) view.findViewById(R.id.waitlist_single_button);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.waitlist_buttons_layout);
        cancelButton = (TextView) view.findViewById(R.id.waitlist_cancel_and_return_to_home_button);
        updateButton = (TextView) view.findViewById(R.id.waitlist_edit_update_button);
        // The accessibility label joins two strings with a comma, so a screen reader reads both
        // the button text and its hint.
        singleButton.setContentDescription(getResources().getString(R.string.clear_continue) + ", " +
                getResources().getString(R.string.talk_continue_join_wait_list));
        waitlistUnavailableLayout = (LinearLayout) view.findViewById(R.id.waitlist_unavailable_layout);
        // setArguments must run first, because the analytics state and the party-count reset below
        // both depend on editMode.
        setArguments();
        setAllListeners();
        setPageAnalyticTrackState();

        // Reset the Party Count value.
        if (!editMode) {
            PreferenceManager.PARTY_COUNT.setStringValue(getContext(), "");
            PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(getContext(), "");
        }

        return view;
    }

    /**
     * Sets clickability and look together. A disabled button takes the line_view text colour and
     * the btn_pay_drawable background, the enabled one white text on the primary background.
     */
    private void enableSingleButtonLayout(boolean enable) {
        singleButton.setClickable(enable);
        if (enable) {
            singleButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            singleButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.primary));
        } else {
            singleButton.setTextColor(ContextCompat.getColor(getContext(), R.color.line_view));
            singleButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_pay_drawable));
        }
    }

    /**
     * Rebuilds the horizontal party-size picker. The preselected size comes from the visit when
     * editing without a location change, and from getPartyCount otherwise; every pick is saved and
     * starts a new availability check.
     */
    private void setNumberOfGuestsView() {

        if (getActivity() == null || !isAdded()) {
            return;
        }

        // The visit is read back from the arguments each time, which replaces any visit details
        // fetched in the meantime.
        waitList = (WaitList) getArguments().getSerializable("keys.KEY_WAITLIST_EDIT_DATA");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        String partyCount;
        if (editMode && !fromEditLocation) {
            partyCount = "" + waitList.getNumberOfGuest();
        } else {
            partyCount = getPartyCount();
        }
        // The picker index is zero-based, so a count of "4" preselects position 3. A count that is
        // not a number makes parseInt throw.
        int selectedItem = Integer.parseInt(partyCount) - 1;

        // A restaurant threshold of 8 gives 8 choices, and the note then asks parties of 9 to call
        // the restaurant. A threshold of 0, or no detail, gives 6 choices and hides the note.
        int numberOfGuests = mRestaurantDetail != null && mRestaurantDetail.getWaitlistGuestThreshold() > 0 ?
                mRestaurantDetail.getWaitlistGuestThreshold() : DEFAULT_NUMBER_OF_GUESTS_OTHER_APP;
        estimateTimeStatusText.setText(getResources().getString(R.string.waitlist_estimated_time_party, String.valueOf(partyCount)));

        if (mRestaurantDetail != null) {
            noteGuestThreshold.setVisibility(View.VISIBLE);
            noteGuestThreshold.setText(getResources()
                    .getString(R.string.waitlist_info_more_parties,
                            String.valueOf(numberOfGuests + 1),
                            CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber())));
        } else {
            noteGuestThreshold.setVisibility(View.GONE);
        }

        NumberOfGuestsRecyclerViewAdapter adapter = new NumberOfGuestsRecyclerViewAdapter(numberOfGuests, getActivity(), selectedItem, editMode, new NumberOfGuestsRecyclerViewAdapter.CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions are zero-based, so position 2 means 3 guests.
                selectedNumberOfPeople = position + 1;
                if (editMode) {
                    // The result is true while the banner has been closed zero or one times and
                    // false from the second close on.
                    editPartySize = dismissedPromoAlert <= 1;
                    // Edit mode writes only UPDATED_PARTY_COUNT and leaves PARTY_COUNT as the
                    // starting value, which updateSuccessTrackAction later compares against to
                    // report an increase or decrease.
                    PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(getActivity(), String.valueOf(selectedNumberOfPeople));
                } else {
                    PreferenceManager.PARTY_COUNT.setStringValue(getActivity(), String.valueOf(selectedNumberOfPeople));
                }

                estimateTimeStatusText.setText(getResources().getString(R.string.waitlist_estimated_time_party, String.valueOf(selectedNumberOfPeople)));

                // The spinner is shown before the new availability check, so the quote shown
                // always belongs to the size just picked; the chain closes the spinner when it
                // ends.
                showLoadingProgressDialog(getActivity());
                checkWaitListAvailability();
            }
        });

        recyclerView.setAdapter(adapter);

    }

    /**
     * In edit mode the result is the updated count, else the stored count, else the site default;
     * for example, an empty updated count and a stored "3" give "3". Outside edit mode an empty or
     * "0" stored count is replaced by the site default. mSiteConfig must be loaded whenever the
     * default is needed.
     */
    private String getPartyCount() {
        String partyCount = PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
        String updatedPartyCount = PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity());
        if (editMode) {
            partyCount = (!TextUtils.isEmpty(updatedPartyCount))
                    ? updatedPartyCount
                    : (TextUtils.isEmpty(partyCount))
                    ? String.valueOf(CommonUtils.getDefaultPartyCount(
                    mSiteConfig.getDefaultWaitTimePartySize()))
                    : partyCount;
        } else if (TextUtils.isEmpty(partyCount) || "0".equalsIgnoreCase(partyCount)) {
            partyCount = String.valueOf(CommonUtils.getDefaultPartyCount(
                    mSiteConfig.getDefaultWaitTimePartySize()));
        }
        return partyCount;
    }


    /**
     * Reads the restaurant, the visit being edited and the mode flags from the arguments. A
     * restaurant passed in is shown at once, before the fresh copy arrives from the network.
     */
    private void setArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            restaurantId = bundle.getString("keys.KEY_RESTAURANT_ID");

            mRestaurantDetail = (RestaurantDetail) bundle.getSerializable("keys.KEY_RESTAURANT_DETAIL");
            CommonUtils.setStickyRestaurant(getActivity(), mRestaurantDetail);
            waitList = (WaitList) bundle.getSerializable("keys.KEY_WAITLIST_EDIT_DATA");
            editMode = bundle.getBoolean("keys.KEY_EDIT_MODE");
            isRejoin = bundle.getBoolean("keys.REJOIN_WAITLIST");

            if (mRestaurantDetail != null) {
                mappingRestaurantDetailsDataToView();
            }
        }
    }

    /**
     * The reply goes to restaurantDetailsCallBack. If the service throws before sending, the guest
     * picker and buttons are still built from what is held, and the spinner is closed.
     */
    private void requestRestaurantDetails(String restaurantId) {
        try {
            showLoadingProgressDialog(getActivity());
            LocationService.getInstance().getRestaurantDetails(getContext(), restaurantId, restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            setNumberOfGuestsView();
            setUserView();
            dismissProgressDialog();
        }
    }

    /**
     * The origin is sent as "latitude,longitude" of the current GPS fix, and the drive time shown
     * is the duration text of the first element of the first row. An unsuccessful reply leaves the
     * drive-time layout as it was.
     */
    public void getDistanceMatrix(String latLongDestination) {
        // The drive time is only requested when the current location is known
        Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (currentLocation != null) {
            try {
                LocationService.getInstance().getDistanceMatrix(getContext(),
                        currentLocation.getLatitude() + "," + currentLocation.getLongitude(),
                        latLongDestination,
                        CommonUtils.getGoogleApiKey(getActivity()),
                        new RetrofitCallBack<DistanceMatrix>() {
                            @Override
                            public void onResponse(Call<DistanceMatrix> call, final Response<DistanceMatrix> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    try {
                                        // An empty rows or elements list, or a missing duration,
                                        // throws here and is caught below, which hides the layout.
                                        if (((Rows) response.body().getRows().get(0)).getElements().get(0) != null) {
                                            restaurantDriveTimeLayout.setVisibility(View.VISIBLE);
                                            restaurantDriveTimeText.setText(((Elements) ((Rows) response.body().getRows().get(0)).getElements().get(0)).getDuration().getText());
                                        } else {
                                            // No element returned for the route
                                            restaurantDriveTimeLayout.setVisibility(View.GONE);
                                        }


                                    } catch (Exception e) {
                                        restaurantDriveTimeLayout.setVisibility(View.GONE);
                                        LOG.e(TAG, "Error: ", e);
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                                restaurantDriveTimeLayout.setVisibility(View.GONE);
                            }


                        });
            } catch (BaseException e) {
                restaurantDriveTimeLayout.setVisibility(View.GONE);
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * The address becomes two lines, for example "Main St" then "Springfield, IL 62701", split by
     * the platform line separator, and the drive-time request starts at the end. The address must
     * be present, or the getters throw.
     */
    private void mappingRestaurantDetailsDataToView() {
        String zipCode = CommonUtils.displayFormattedZipCode(
                mRestaurantDetail.getAddress().getZipCode());
        String restaurantDetailsSir = mRestaurantDetail.getAddress().getLineOne()
                + System.getProperty(LINE_SEPARATOR_STR) + mRestaurantDetail.getAddress().getCity()
                + ", " + mRestaurantDetail.getAddress().getState() + " " + zipCode;

        String restaurantName = mRestaurantDetail.getName();
        restaurantNameText.setText(restaurantName);
        restaurantDetailsText.setText(restaurantDetailsSir);
        restaurantDetailsPhoneText.setText(CommonUtils
                .formatPhoneNumber(mRestaurantDetail.getPhoneNumber()));
        // The second phone line adds the restaurant-phone label after the formatted number; a
        // click on it reaches startCall through onClick.
        restaurantPhoneText.setText(CommonUtils.formatPhoneNumber(mRestaurantDetail.getPhoneNumber()) + " " + getResources().getString(R.string.waitlist_info_restaurant_phone));
        getDistanceMatrix(mRestaurantDetail.getLatitude() + "," + mRestaurantDetail.getLongitude());
    }

    /**
     * Most views share onClick. The details phone number has its own listener, which opens the
     * dialer only when a restaurant with a non-empty phone number is loaded.
     */
    private void setAllListeners() {
        locationLink.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        singleButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        wineWhileYouWaitClose.setOnClickListener(this);
        restaurantPhoneText.setOnClickListener(this);


        restaurantDetailsPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRestaurantDetail != null && !TextUtils.isEmpty(mRestaurantDetail.getPhoneNumber())) {
                    TalrinoAnalyticUtils.callTrackActionWaitListCall("waitlist|select guest");
                    Uri telUri = Uri.parse(
                            getResources().getString(R.string.rest_find_tel_numb)
                                    + mRestaurantDetail.getPhoneNumber()
                    );
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent callDinner = new Intent(Intent.ACTION_DIAL, telUri);
                    startActivity(callDinner);
                }
            }
        });
    }

    /**
     * In edit mode the update and cancel pair is shown with its labels. onClick compares those
     * labels with the same resources to choose the action, so both places must use the same
     * strings.
     */
    private void setUserView() {
        if (!isAdded()) {
            return;
        }
        loginUserLayout.setVisibility(View.VISIBLE);
        locationLink.setText(getResources().getString(R.string.waitlist_change_location));

        if (editMode) {
            buttonsLayout.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
            updateButton.setText(getResources().getString(R.string.waitlist_update));
            cancelButton.setText(getResources().getString(R.string.waitlist_cancel_visit));
        } else {
            buttonsLayout.setVisibility(View.GONE);
            singleButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the quote state. Without a quote it shows the unavailable dialog and stops. Edit mode
     * shows the place in line; a new join shows the estimated time and enables the join button by
     * the no-wait and threshold rules. The party line is hidden when the quote text equals the
     * estimated-threshold text.
     */
    private void setWaitlistStatus() {
        if (getActivity() == null) {
            return;
        }

        if (waHeadSearchModel == null || waHeadSearchModel.getmWaHeadQuote() == null) {
            CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
            return;
        }

        setNoteAutoRemoveWaitlistText();

        String waitListTime = CommonUtils.getWaitListTimeStatus(waHeadSearchModel, getActivity());

        String partyAndEstimatedTimeText = "";

        if (editMode) {
            estimateTimeStatusLayout.setVisibility(View.GONE);
            estimateWaitTimeLayout.setVisibility(View.VISIBLE);
            if (waitList != null) {
                int position = waitList.getPlaceInWaitingList();
                // Place 1 gets the separate "last" layout. Any other place shows the number and
                // the suffix from getSuffixNumber, for example 3 with its ordinal suffix.
                if (position == 1) {
                    countdownStatusLayout.setVisibility(View.GONE);
                    lastStatusLayout.setVisibility(View.VISIBLE);
                } else {
                    lastStatusLayout.setVisibility(View.GONE);
                    countdownStatusLayout.setVisibility(View.VISIBLE);
                    numberOfPositionText.setText(String.valueOf(position));
                    numberIndicatorText.setText(CommonUtils.getSuffixNumber(position));
                }
            }
            estimateWaitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            countdownStatusLayout.setVisibility(View.GONE);
            estimateTimeStatusLayout.setVisibility(View.VISIBLE);
            estimateTimeText.setText(waitListTime);
            // The estimate block appears only for restaurants that show wait times, though the
            // time text is set either way.
            if (mRestaurantDetail.isDisplayWaitListTimeEnabled()) {
                estimateWaitTimeLayout.setVisibility(View.VISIBLE);
            } else {
                estimateWaitTimeLayout.setVisibility(View.GONE);
            }

            SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());
            if (waitListTime.equalsIgnoreCase(getString(R.string.waitlist_no_wait))) {
                // A "no wait" quote disables the join button unless the site settings allow
                // joining when there is no wait.
                if (!siteConfigModel.isEnableJoinWaitListforNoWait()) {
                    enableSingleButtonLayout(false);
                }
                estimateTimeInfoBottomText.setText(getString(R.string.waitlist_no_wait_info_bottom));
                estimateTimeText.setText(getString(R.string.waitlist_no_wait_full));
            } else {
                estimateTimeInfoBottomText.setText(getString(R.string.estimated_wait_time_message_greather_zero));
                int restrictWaitlistThreshold = mSiteConfig.getRestrictWaitlistThreshold();
                if (restrictWaitlistThreshold > 0) {
                    String lowTime = waHeadSearchModel.getmWaHeadQuote().getLowTime();
                    String highTime = waHeadSearchModel.getmWaHeadQuote().getHighTime();

                    // Quote times must be numeric strings, because parseInt throws otherwise. A
                    // quote without a low time is judged by its high time alone.
                    if (!CommonUtils.isEmptyTextOrNull(lowTime) && restrictWaitlistThreshold > Integer.parseInt(lowTime)) {
                        enableSingleButtonLayout(true);
                        waitlistUnavailableLayout.setVisibility(View.GONE);
                    } else if (restrictWaitlistThreshold <= Integer.parseInt(highTime)) {
                        enableSingleButtonLayout(false);
                        waitlistUnavailableLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    enableSingleButtonLayout(true);
                    waitlistUnavailableLayout.setVisibility(View.GONE);
                }
            }
        }
        // In edit mode the party line shows UPDATED_PARTY_COUNT as stored, which can be empty when
        // no new size was picked.
        String partySize = editMode
                ? PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity())
                : getPartyCount();
        // When the site settings have no estimated-threshold text, the literal fallback is
        // compared with the quote text.
        String estimatedThresholdText = CommonUtils.isEmptyTextOrNull(mSiteConfig.getEstimatedThresholdText())
                ? "Estimated Wait:Call Restaurant" : mSiteConfig.getEstimatedThresholdText();
        if (waitListTime.equalsIgnoreCase(estimatedThresholdText)) {
            estimateTimeStatusText.setVisibility(View.GONE);
        } else {
            estimateTimeStatusText.setVisibility(View.VISIBLE);
            partyAndEstimatedTimeText = getResources().getString(R.string.waitlist_estimated_time_party, partySize);
            estimateTimeStatusText.setText(partyAndEstimatedTimeText);
        }
    }

    /**
     * Enables gestures, then places the pin bitmap at the restaurant and zooms to level 10. Any
     * exception, such as a null restaurant detail, is logged and leaves the map without a pin.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            LatLng restaurantPosition = new LatLng(mRestaurantDetail.getLatitude(), mRestaurantDetail.getLongitude());
            googleMap.addMarker(new MarkerOptions()
                    .position(restaurantPosition)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map))));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(restaurantPosition, 10));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * The site settings are loaded before anything that computes a default party size. The banner
     * is hidden until a new quote arrives. A guest-edit return is handled as a one-shot: the flag
     * is cleared, the update flag is set and the screen steps back.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();

        mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        wineWhileYouWaitAlert.setVisibility(View.GONE);

        boolean fromGuestUserEditMode = PreferenceManager.FROM_GUEST_USER_EDIT_MODE.getBooleanValue(getActivity());

        loginStatus = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());

        if (fromGuestUserEditMode) {
            PreferenceManager.FROM_GUEST_USER_EDIT_MODE.setBooleanValue(getActivity(), false);
            PreferenceManager.FROM_UPDATE_WAIT_LIST.setBooleanValue(getActivity(), true);
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else {
            if (editMode) {
                setHeaderContent(true, getResources().getString(R.string.waitlist_edit_waitlist), true, false);
                setTextLayout(false, "", 0, null);
            } else {
                setHeaderContent(true, getResources().getString(R.string.join_wait_list_button_text), true, false);
                setHeaderLoginOption();
            }
            hideFooterMenu();
            // This starts the network chain: restaurant details, then availability, then the
            // status views.
            setDataFromEditLocation();
        }
        // This runs in both branches, so the note reflects whatever quote is held, or 0 minutes
        // when none is.
        setNoteAutoRemoveWaitlistText();
    }

    /**
     * Shows the banner when it is enabled, its message is non-empty, and one of four conditions
     * holds: edit mode after a location change, edit or new join with the banner not dismissed, or
     * a party-size change while editPartySize is true. The enable check gets a WaitList that holds
     * only the current high time.
     */
    private void setWinePromoAlert() {
        SiteConfigModel siteConfig = CommonUtils.getSiteConfig(getActivity());
        WaitList waitList = getWaitListHighTime();

        boolean isWWYWEnabled = WinePromoUtils.isWineWhileYouWaitEnable(siteConfig, mRestaurantDetail, waitList);
        String wineWhileYouWaitMessage = WinePromoUtils.getWineWhileYouWaitMessage(siteConfig, mRestaurantDetail);

        boolean promoWasDismissed = PreferenceManager.WINE_PROMO_DISMISSED.getBooleanValue(getActivity());

        boolean dismissFromEditLocation = editMode && fromEditLocation;
        boolean dismissFromPartySize = editMode && !promoWasDismissed;
        boolean dismissFromWaitListStatus = !editMode && !promoWasDismissed;

        boolean shouldShowEstimateTime =
                isWWYWEnabled && !TextUtils.isEmpty(wineWhileYouWaitMessage)
                        && (dismissFromEditLocation || dismissFromPartySize ||
                        dismissFromWaitListStatus || editPartySize);

        if (shouldShowEstimateTime) {
            // Animating only when the banner is hidden keeps each new quote from replaying the
            // slide and the show event.
            if (wineWhileYouWaitAlert.getVisibility() != View.VISIBLE) {
                slideDownBannerWithDelay(wineWhileYouWaitAlert, 250L);
                TalrinoAnalyticUtils.callTrackActionShowWWYW();
                this.wineWhileYouWaitMessage.setText(wineWhileYouWaitMessage);
                // The tag is cleared before the resize helper runs, and the text is then limited
                // to two lines with a "show more" link.
                this.wineWhileYouWaitMessage.setTag(null);
                TextViewUtil.makeTextViewResizable(this.wineWhileYouWaitMessage, 2, "show more", true);

            }
        } else {
            wineWhileYouWaitAlert.setVisibility(View.GONE);
        }
    }

    /**
     * The note uses the quote's high time, or 0 when there is no quote, and is hidden for
     * restaurants without auto-remove.
     */
    private void setNoteAutoRemoveWaitlistText() {
        if (mRestaurantDetail != null && mRestaurantDetail.getWaitlistAutoRemoveEnabled()) {
            int waitTime = getHighTime();
            CommonUtils.setNoteAutoRemoveWaitlistText(getActivity(), noteAutoRemoveWaitList, waitTime, null);
        } else {
            noteAutoRemoveWaitList.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the current high time in a new WaitList with only a quote set, because the wine helper
     * takes a WaitList.
     */
    private WaitList getWaitListHighTime() {
        WaitList waitList = new WaitList();
        WaitlistQuote quote = new WaitlistQuote();
        int highTime = getHighTime();
        quote.setHighTime(String.valueOf(highTime));
        waitList.setQuote(quote);
        return waitList;
    }

    /**
     * Returns 0 when there is no quote or no high time. A high time that is not a number makes
     * valueOf throw.
     */
    private int getHighTime() {
        if (waHeadSearchModel == null
                || waHeadSearchModel.getmWaHeadQuote() == null
                || CommonUtils.isEmptyTextOrNull(waHeadSearchModel.getmWaHeadQuote().getHighTime())) {
            return 0;
        }
        return Integer.valueOf(waHeadSearchModel.getmWaHeadQuote().getHighTime());
    }

    /**
     * Only signed-out users get the header login link. It opens the login screen in the current
     * tab with a flag that marks the return to this screen.
     */
    private void setHeaderLoginOption() {
        if (!loginStatus) {
            setTextLayout(true, getResources().getString(R.string.log_in_btn), 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_FROM_JOIN_WAIT_LIST", true);

                    LoginFragment loginFragment = (LoginFragment) instantiate(JoinWaitListFragment.this.getActivity(), LoginFragment.class.getName(), bundle);
                    getTabFragmentManager().addFragmentInCurrentTab(loginFragment);
                }
            });
        }
    }

    /**
     * Coming back from the location picker with an id resets both party counts to the site default
     * and loads that restaurant; the flags are cleared once it loads. Otherwise the argument id is
     * preferred over the passed detail's id. With neither, no request runs and the guest picker is
     * not built.
     */
    private void setDataFromEditLocation() {
        fromEditLocation = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.getBooleanValue(getActivity());
        fromGuestUserForm = PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST_GUEST_FORM.getBooleanValue(getActivity());
        if (fromEditLocation || fromGuestUserForm) {
            String locationId = OliveGardenApplication.getInstance().getEditLocationIdJoinWaitList();
            if (!CommonUtils.isEmptyTextOrNull(locationId)) {
                PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(getActivity(), String.valueOf(
                        CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize())));
                PreferenceManager.PARTY_COUNT.setStringValue(getActivity(), String.valueOf(
                        CommonUtils.getDefaultPartyCount(mSiteConfig.getDefaultWaitTimePartySize())));
                requestRestaurantDetails(locationId);
                return;
            }
        }

        if (!TextUtils.isEmpty(restaurantId)) {
            requestRestaurantDetails(restaurantId);
        } else if (mRestaurantDetail != null) {
            requestRestaurantDetails(mRestaurantDetail.getId());
        }
    }

    @Override
    public void onClick(View view) {
        // Every destination gets the current restaurant and search model, although only some
        // branches pass the bundle on.
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        bundle.putSerializable("waHeadSearchModelV2", waHeadSearchModel);
        int viewId = view.getId();
        switch (viewId) {
            case R.id.waitlist_change_location_and_direction_link:
            case R.id.waitlist_change_location_and_direction_icon:
                editJoinWaitListFindLocation(bundle);
                break;
            case R.id.waitlist_single_button:
                continueTrackAction();
                navigateToGuestUserFormLayout(bundle);
                handleWineNotification();
                break;
            case R.id.waitlist_restaurant_phone_number:
                TalrinoAnalyticUtils.callTrackActionWaitListCall(
                        "waitlist|select guest");
                startCall();
                break;
            case R.id.waitlist_cancel_and_return_to_home_button:
                String cancelText = cancelButton.getText().toString();
                // The cancel and update actions run only while the buttons carry the labels set by
                // setUserView in edit mode.
                if (getResources().getString(R.string.waitlist_cancel_visit).equalsIgnoreCase(cancelText)) {
                    cancelVisitTrackAction();
                    showConfirmationDilaog();
                }
                break;
            case R.id.waitlist_edit_update_button:
                String saveChangesText = updateButton.getText().toString();
                if (getResources().getString(R.string.waitlist_update).equalsIgnoreCase(saveChangesText)) {
                    continueTrackAction();
                    bundle.putBoolean("keys.KEY_EDIT_MODE", true);
                    bundle.putSerializable("keys.KEY_WAITLIST_EDIT_DATA", waitList);
                    showWaitListNoteModal(bundle);
                    handleWineNotification();
                }
                break;
            case R.id.close_alert_button:
                wineAlertHide();
                break;
        }
    }

    /**
     * Records whether the banner was still on screen when the guest moved on. Visible stores "not
     * dismissed", hidden stores "dismissed", and setWinePromoAlert reads this flag later.
     */
    private void handleWineNotification() {
        // Wine Notification still shown
        if (wineWhileYouWaitAlert.getVisibility() == View.VISIBLE) {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);
        }
        // Wine Notification dismissed
        else {
            PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), true);
        }

    }

    /**
     * The count feeds editPartySize in the party-size picker, so closing the banner twice stops
     * size changes from bringing it back.
     */
    private void wineAlertHide() {
        dismissedWinePromo = true;
        dismissedPromoAlert++;

        slideUpBanner(wineWhileYouWaitAlert);
        TalrinoAnalyticUtils.callTrackActionHideWWYW();
    }

    /**
     * Builds the create and update body from the signed-in user and the party count (the updated
     * count in edit mode, otherwise getPartyCount). The guest count is left unset when the count is
     * empty. getDefaultPhoneNumber must not return null.
     */
    private void setRequestBodyCreateAndUpdateWebAhead() {
        String firstName = CommonUtils.getUserFirstName(getActivity());
        String lastName = CommonUtils.getUserLastName(getActivity());
        String email = CommonUtils.getUserEmail(getActivity());
        createWebHeadReq = new CreateWebHeadReq();
        if (mRestaurantDetail != null) {
            // The location and restaurant numbers are set only when a restaurant is loaded;
            // otherwise the body carries guest data alone.
            createWebHeadReq.setLocationId(mRestaurantDetail.getLocationNumber());

            createWebHeadReq.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
        }

        guestInfoModel = new GuestInfo();
        guestInfoModel.setEmail(email);
        guestInfoModel.setFirstName(firstName);
        guestInfoModel.setLastName(lastName);
        String partyCount = editMode ? PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity()) : getPartyCount();
        if (!TextUtils.isEmpty(partyCount)) {
            // A non-numeric count makes parseInt throw here.
            guestInfoModel.setNumberOfGuest(Integer.parseInt(partyCount));
        }
        PhoneModel phoneModel = getDefaultPhoneNumber();
        String phoneNumber = !TextUtils.isEmpty(phoneModel.getPhoneNumber()) ? CommonUtils.formatPhoneNumber(phoneModel.getPhoneNumber()) : "";
        guestInfoModel.setPhone(phoneNumber);
        createWebHeadReq.setGuestInfo(guestInfoModel);
    }

    private void updateWebAhead() {
        setRequestBodyCreateAndUpdateWebAhead();
        if (mRestaurantDetail != null) {
            joinWaitList = true;
            showLoadingProgressDialog(getActivity());
            getWaitListDetails();
        }
    }

    /**
     * The location picker always opens in edit mode and gets the current restaurant and search
     * model.
     */
    private void editJoinWaitListFindLocation(Bundle bundle) {
        bundle.putBoolean("keys.KEY_EDIT_MODE", true);
        JoinWaitListFindLocationFragment fragment = (JoinWaitListFindLocationFragment) instantiate(getContext(), JoinWaitListFindLocationFragment.class.getName(),
                bundle);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * A null bundle is replaced, and the search model and rejoin flag are always added, so the
     * note dialog's OK path still passes them.
     */
    private void navigateToGuestUserFormLayout(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("waHeadSearchModelV2", waHeadSearchModel);
        bundle.putBoolean("keys.REJOIN_WAITLIST", isRejoin);

        JoinWaitListGuestUserFormFragment fragment = (JoinWaitListGuestUserFormFragment) instantiate(getContext(), JoinWaitListGuestUserFormFragment.class.getName(),
                bundle);
        getTabFragmentManager().addFragmentInCurrentTab(fragment);
    }

    /**
     * Inflates the map_icon layout with the given image, measures it with no limits, lays it out
     * at that size and draws it into an ARGB_8888 bitmap. If any step throws, null is returned.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {

        Bitmap returnedBitmap = null;
        try {
            View customMarkerView = ((LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.map_icon, null);
            ImageView markerImageView = (ImageView) customMarkerView.findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(resId);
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
     * Opens the dialer with the tel prefix from resources followed by the restaurant number. A
     * restaurant must be loaded, or the number lookup throws.
     */
    private void startCall() {
        Uri telUri = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + mRestaurantDetail.getPhoneNumber());
        Intent callDinner = new Intent(Intent.ACTION_DIAL, telUri);
        startActivity(callDinner);
    }

    /**
     * Yes marks the cancel as user-confirmed before cancelling, so the cancel callback opens the
     * removed screen. No only closes the dialog.
     */
    private void showConfirmationDilaog() {
        cancelDialogTrackAction();

        final TalrinoDialog commonPopupDialog = new TalrinoDialog(getActivity());
        commonPopupDialog.createDialog("", getResources().getString(R.string.waitlist_cancel_confirmation), getResources().getString(R.string.yes_button), getResources().getString(R.string.no_button));
        TalrinoAnalyticUtils.setModalAnalytic("NULL", getResources().getString(R.string.waitlist_cancel_confirmation));
        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonPopupDialog.dismiss();
                fromCancelWebAheadModal = true;
                cancelJoinWaitList();

            }
        });
        commonPopupDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonPopupDialog.dismiss();
            }
        });
        commonPopupDialog.show();
    }

    private void joinWaitListButtonEvent() {
        setRequestBodyCreateAndUpdateWebAhead();
        if (mRestaurantDetail != null) {
            joinWaitList = true;
            showLoadingProgressDialog(getActivity());
            checkWaitListAvailability();
        }
    }

    /**
     * Sends the body built earlier; the reply goes to joinWaitListCallback. An error while sending
     * closes the spinner and shows the service-off dialog.
     */
    public void createWebAheadJoinWaitList() {
        showLoadingProgressDialog(getActivity());
        try {
            WebAheadService.getInstance()
                    .createWebAhead(getContext(), createWebHeadReq, joinWaitListCallback);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * The join time is taken in the restaurant's time zone and stored in 12-hour form, for example
     * 18:05 becomes the 12-hour text from convert24Hours12HoursFormat. The join date is the
     * device's current time in milliseconds. The raw reply, visit id, restaurant and guest are
     * stored before the info record is sent.
     */
    private void successJoinWaitListCallback(String successResponse) {
        Calendar calendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
        String timeStamp = DateUtils.convert24Hours12HoursFormat(
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        Calendar rightNow = Calendar.getInstance();
        Gson gson = new Gson();
        WaitList waitList = gson.fromJson(successResponse, WaitList.class);
        Context context = getContext();
        PreferenceManager.WAITLIST.setStringValue(context, successResponse);
        PreferenceManager.ON_WAIT_LIST.setBooleanValue(context, true);
        PreferenceManager.VISIT_ID.setStringValue(context, waitList.getVisitId());
        PreferenceManager.WAITLIST_RESTAURANT_DETAIL.setStringValue(context,
                CommonUtils.convertClassToJson(mRestaurantDetail));
        PreferenceManager.TIME_JOIN_WAITLIST.setStringValue(context, timeStamp);
        PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(),
                CommonUtils.convertClassToJson(guestInfoModel));
        PreferenceManager.DATE_JOIN_WAITLIST.setLongValue(context, rightNow.getTimeInMillis());

        getWebAheadInfo(waitList);

    }

    private void getWebAheadInfo(WaitList waitList) {

        showLoadingProgressDialog(getActivity());
        WebAheadInfoRequest request = getWebAheadInfoRequest(waitList);
        try {
            // Success, failure and an error thrown while sending all lead to
            // successJoinWaitListEvent, so the info record never blocks the join.
            WebAheadService.getInstance().getWebAheadInfoRecord(getContext(), request, new RetrofitCallBack() {
                @Override
                public void onResponse(Call call, Response response) {
                    successJoinWaitListEvent();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // Allow to continue following the App behavior
                    successJoinWaitListEvent();
                }
            });
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            successJoinWaitListEvent();
        }
    }

    /**
     * Collects a WebAheadInfoRequest object containing the Wait List Info
     *
     * @param waitList WaitList required
     * @return Collected object
     */
    private WebAheadInfoRequest getWebAheadInfoRequest(WaitList waitList) {
        WebAheadInfoRequest request = new WebAheadInfoRequest();
        WebAheadInfo webAheadInfo = new WebAheadInfo();

        webAheadInfo.setVisitId(waitList.getVisitId());
        webAheadInfo.setRestaurantId(mRestaurantDetail.getId());
        // Only the location number is tried before the fallback, unlike the availability request,
        // which tries the corporation id first.
        webAheadInfo.setCorporationId(CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber()) ?
                CORPORATE_ID : mRestaurantDetail.getLocationNumber());
        webAheadInfo.setPhone(waitList.getPhoneNumber());
        webAheadInfo.setRestaurantNumber(mRestaurantDetail.getRestaurantNumber());
        webAheadInfo.setProfileId("");
        webAheadInfo.setPositionInWailtList(waitList.getPlaceInWaitingList());
        webAheadInfo.setStatus(waitList.getStatus());

        WaitlistData waitlistData = new WaitlistData();

        // The exact, high and low quote times must be numeric strings, or Integer.valueOf throws.
        // This method runs before the try in getWebAheadInfo.
        waitlistData.setExactWaitTime(Integer.valueOf(waitList.getQuote().getExactTime()));
        waitlistData.setFirstName(guestInfoModel.getFirstName());
        waitlistData.setLastName(guestInfoModel.getLastName());
        waitlistData.setLocale(CommonUtils.getCurrentLocale(getActivity()).getCountry());
        waitlistData.setHighQuote(Integer.valueOf(waitList.getQuote().getHighTime()));
        waitlistData.setLowQuote(Integer.valueOf(waitList.getQuote().getLowTime()));
        waitlistData.setPartySize(String.valueOf(guestInfoModel.getNumberOfGuest()));
        waitlistData.setSiteId("oliveGardenMobileSite");

        webAheadInfo.setWaitlistData(waitlistData);

        request.setWebAheadInfo(webAheadInfo);

        return request;
    }

    /**
     * In edit mode this is reached after the cancel-and-create of a location change, so it sets
     * the edit-location flag and shows the note. A new join records the purchase end and opens the
     * confirmation.
     */
    private void successJoinWaitListEvent() {
        if (editMode) {
            PreferenceManager.EDIT_LOCATION_FROM_JOIN_WAIT_LIST.setBooleanValue(getContext(), true);
            showWaitListNoteModal(null);
        } else {
            trackEndPurchaseJoinWaitList();
            navigateToJoinWaitListConfirmation();
        }
    }

    /**
     * The wine flag is reset for the next visit, and the home-navigation and transaction-type
     * flags are set before the confirmation screen opens.
     */
    private void navigateToJoinWaitListConfirmation() {
        PreferenceManager.WINE_PROMO_DISMISSED.setBooleanValue(getActivity(), false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(), "keys.TRANSACTION_WAIT_LIST");
        JoinWaitListConfirmationFragment joinWaitListConfirmation = (JoinWaitListConfirmationFragment)
                instantiate(getActivity(), JoinWaitListConfirmationFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(joinWaitListConfirmation);

    }

    /**
     * Prefers the loaded restaurant's id, then the argument id, and returns an empty string when
     * both are missing, which skips the party-count reset.
     */
    private String getOldRestaurantId() {

        if (mRestaurantDetail != null && !CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getId())) {
            return mRestaurantDetail.getId();
        } else if (!CommonUtils.isEmptyTextOrNull(restaurantId)) {
            return restaurantId;
        }

        return "";

    }

    /**
     * Checks app availability, then waitlist hours in the restaurant's time zone, then asks the
     * service, with a party size of 0, for availability, which goes on to successWebAhead. Outside
     * hours it shows the hours, for example "17:30:00" as "5:30 PM". Any exception, such as a null
     * restaurant, closes the spinner.
     */
    private void checkWaitListAvailability() {
        if (getActivity() == null) {
            return;
        }
        try {
            boolean isAvailableToJoin = CommonUtils.isAvailableToJoinWaitList(getActivity(), mRestaurantDetail.isEnableWebAheadForApp());
            if (isAvailableToJoin) {
                Calendar calendar = DateUtils.instanceCalendarByTimeZone(mRestaurantDetail);
                boolean isWaitListTime = CommonUtils.isWaitlistTime(mRestaurantDetail, calendar);
                if (isWaitListTime) {
                    try {
                        String corporationId = CORPORATE_ID;
                        if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getCorporationId())) {
                            corporationId = mRestaurantDetail.getCorporationId();
                        } else if (!CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getLocationNumber())) {
                            corporationId = mRestaurantDetail.getLocationNumber();
                        }
                        // The corporation id is the restaurant's corporation id, else its location
                        // number, else the fallback "TOG".
                        WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0, mRestaurantDetail.getRestaurantNumber(), corporationId, webAheadCallBack);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    dismissProgressDialog();
                    Map<String, String> openCloseHours = CommonUtils.getOpenAndCloseHours("WL", calendar, mRestaurantDetail);
                    String openTime = openCloseHours.get("open");
                    String closedTime = openCloseHours.get("close");
                    if (!TextUtils.isEmpty(openTime) && !TextUtils.isEmpty(closedTime)) {

                        // The pending-join flag is consumed here, and it is the last argument
                        // passed to the dialog.
                        if (joinWaitList) {
                            joinWaitList = false;
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(), mRestaurantDetail.getName(),
                                    CommonUtils.uiTimeFormatter(openTime, "HH:mm:ss", "h:mm a", ""),
                                    CommonUtils.uiTimeFormatter(closedTime, "HH:mm:ss", "h:mm a", ""), true);
                        } else {
                            CommonUtils.showUnavailableJoinWaitListCurrentRestaurant(getActivity(), mRestaurantDetail.getName(),
                                    CommonUtils.uiTimeFormatter(openTime, "HH:mm:ss", "h:mm a", ""),
                                    CommonUtils.uiTimeFormatter(closedTime, "HH:mm:ss", "h:mm a", ""), false);
                        }

                    } else {
                        // make sure that we only show this popup once
                        if (joinWaitList) {
                            joinWaitList = false;
                            CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
                        } else {
                            CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                        }
                    }
                }
            } else {
                // When joining is not available to the app, a pending join shows the dialog.
                // Otherwise the status refresh shows it, because no quote is held at that point.
                if (joinWaitList) {
                    CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
                    dismissProgressDialog();
                    joinWaitList = false;
                } else {
                    setWaitlistStatus();
                    dismissProgressDialog();
                }
            }
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Parses the XML reply and reads its status. Available quotes the current party size and
     * refreshes the note and the banner; the three closed statuses mark the waitlist suspended.
     * Any other status keeps the previous suspended value. The result then creates the visit,
     * fetches the visit in edit mode, or refreshes the status.
     */
    private void successWebAhead(String response) {
        if (getActivity() == null) {
            return;
        }
        String status;
        Envelope object = CommonUtils.convertXMLToClass(response, Envelope.class);
        status = CommonUtils.getWebAheadStatus(object);
        waHeadSearchModel = new WAHeadSearchModel();
        waHeadSearchModel.setStatus(status);
        if (getString(R.string.available).equalsIgnoreCase(status)) {
            waitListSuspended = false;

            // getPartyCount must return a number here, or valueOf throws.
            WAHeadQuote waHeadQuote = CommonUtils.getWaHeadQuote(object, Integer.valueOf(getPartyCount()));

            waHeadSearchModel.setmWaHeadQuote(waHeadQuote);
            setNoteAutoRemoveWaitlistText();

            setWinePromoAlert();
        } else if (getString(R.string.notaccepting).equalsIgnoreCase(status)
                || getString(R.string.disabled).equalsIgnoreCase(status)
                || getString(R.string.not_available).equalsIgnoreCase(status)) {
            waitListSuspended = true;
        }
        if (!waitListSuspended) {
            if (joinWaitList) {
                createWebAheadJoinWaitList();
                joinWaitList = false;
            } else if (editMode) {
                getWaitListDetails();
            } else {
                setWaitlistStatus();
            }
        } else {
            if (joinWaitList) {
                CommonUtils.showUnavailableJoinWaitList(getActivity(), true);
            } else {
                CommonUtils.showUnavailableJoinWaitList(getActivity(), false);
            }
        }
        // The spinner is closed here, and webAheadCallBack closes it again afterwards.
        dismissProgressDialog();
    }

    /**
     * Updates the visit stored under VISIT_ID with the prepared body. A send error is logged, the
     * spinner closed and the service-off dialog shown.
     */
    private void updateWebAheadJoinWaitList() {
        String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
        try {
            showLoadingProgressDialog(getActivity());
            WebAheadService.getInstance().updateWebAhead(getContext(), createWebHeadReq, visitId, null, null, updateWebAheadCallback);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * Cancels at the restaurant stored with the visit, not at mRestaurantDetail, which is what
     * lets a location change cancel at the old restaurant. Without a stored restaurant nothing
     * happens, and no spinner is shown.
     */
    private void cancelJoinWaitList() {

        RestaurantDetail restaurantDetail = CommonUtils
                .convertJsonToRestaurantDetail(getActivity(),
                        PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));
        if (restaurantDetail != null) {
            showLoadingProgressDialog(getActivity());
            try {
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(CommonUtils.getUserEmail(getActivity()));
                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String corporationId = CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber()) ?
                        CORPORATE_ID : restaurantDetail.getLocationNumber();
                WebAheadService.getInstance()
                        .cancelWebAhead(getContext(), cancelWebAHead, visitId, restaurantDetail.getRestaurantNumber(),
                                corporationId, cancelWebAheadCallback);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    }

    /**
     * The error code is read only when the error message is non-empty; otherwise the generic
     * dialog is shown.
     */
    private void cancelWebAheadErrorHandler(String errorStr) {
        ErrorModel errorModel = CommonUtils.convertJsonToClass(errorStr, ErrorModel.class);
        if (errorModel != null && !CommonUtils.isEmptyTextOrNull(errorModel.getError().getMessage())) {

            String errorCode = errorModel.getError().getCode();

            if (DRI_551.equalsIgnoreCase(errorCode) || DRI_550.equalsIgnoreCase(errorCode)
                    || DRI_552.equalsIgnoreCase(errorCode)) {
                showDRI551ErrorModal();
            } else if (DRI_900.equalsIgnoreCase(errorCode) || DRI_901.equalsIgnoreCase(errorCode)) {
                showDRI900ErrorModal();
            } else {
                CommonUtils.showServiceOffDialog(getContext());
            }

        } else {
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    private void showDRI900ErrorModal() {
        String errorMessage = getString(R.string.cancel_waitlist_error_message_900_901);
        CommonUtils.showServiceOffDialog(getContext(), errorMessage);
    }

    /**
     * Besides the message, clears the local waitlist data and returns to the home stack.
     */
    private void showDRI551ErrorModal() {
        String errorMessage = getString(R.string.cancel_waitlist_error_message_550_551);
        CommonUtils.showServiceOffDialog(getContext(), errorMessage);
        CommonUtils.resetWaitListData(getActivity());
        gotoHomeScreen();
    }

    /**
     * Clears the home-navigation flag and the stored guest before the tab stack is cut back to
     * home.
     */
    private void gotoHomeScreen() {
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        PreferenceManager.WAITLIST_GUEST_INFO.setStringValue(getContext(), "");
        // Clean Fragments, Add Home and Redirect there
        getTabFragmentManager().clearAllStackExceptHome();
    }

    /**
     * The local waitlist data is reset first, and the removed screen gets the restaurant and the
     * id of the visit held in waitList, which must be set.
     */
    private void navigateToJoinWaitListRemoved() {
        CommonUtils.resetWaitListData(getActivity());
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", mRestaurantDetail);
        bundle.putString("keys.KEY_WAITLIST_ID", waitList.getVisitId());
        JoinWaitListRemovedListFragment joinWaitListRemoved = (JoinWaitListRemovedListFragment)
                instantiate(getContext(), JoinWaitListRemovedListFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(joinWaitListRemoved);
    }

    /**
     * Fetches the visit stored under VISIT_ID from the restaurant saved with it, using the same
     * corporation-id order as the availability request. Without a saved restaurant it closes the
     * spinner and refreshes the status views from what is held.
     */
    private void getWaitListDetails() {

        RestaurantDetail restaurantDetail = CommonUtils
                .convertJsonToClass(PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()),
                        RestaurantDetail.class);
        if (restaurantDetail != null) {
            try {
                CancelWebAHead cancelWebAHead = new CancelWebAHead();
                cancelWebAHead.setEmail(CommonUtils.getUserEmail(getActivity()));
                String visitId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                String corporationId = CORPORATE_ID;
                if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getCorporationId())) {
                    corporationId = restaurantDetail.getCorporationId();
                } else if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber())) {
                    corporationId = restaurantDetail.getLocationNumber();
                }
                WebAheadService.getInstance()
                        .getWebAheadDetails(getContext(), cancelWebAHead, visitId, restaurantDetail.getRestaurantNumber(),
                                corporationId, getWebAHeadCallBack);
            } catch (BaseException e) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", e);
            }
        } else {
            dismissProgressDialog();
            setWaitlistStatus();
        }
    }

    /**
     * A bundle given here can switch editMode before the dialog opens. OK opens the guest form
     * with that same bundle.
     */
    public void showWaitListNoteModal(final Bundle bundle) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        final TalrinoDialog commonPopupDialog = new TalrinoDialog(getActivity());
        if (bundle != null) {
            editMode = bundle.getBoolean("keys.KEY_EDIT_MODE");
            isError = bundle.getBoolean("keys.KEY_CHECKED_IN");
        }

        commonPopupDialog.createDialog("", getActivity().getResources().getString(R.string.waitlist_success_validation),
                getActivity().getResources().getString(R.string.ok_button), null);
        TalrinoAnalyticUtils.setModalAnalytic("NULL", getActivity().getResources().getString(R.string.waitlist_success_validation));
        commonPopupDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToGuestUserFormLayout(bundle);
                commonPopupDialog.dismiss();
            }
        });

        commonPopupDialog.show();
    }


    /**
     * The edit page state carries the stored visit id and restaurant id when they exist; a new
     * join sends only the page name.
     */
    private void setPageAnalyticTrackState() {
        if (editMode) {
            HashMap<String, Object> stateMap = new HashMap<>();
            WaitList waitList = CommonUtils.getWaitListData(getActivity());
            RestaurantDetail restaurantDetail = CommonUtils.getWaitListRestaurantDetail(getActivity());
            if (waitList != null) {
                stateMap.put("talrino.og.waitlist.waitlistID", waitList.getVisitId());
            }

            if (restaurantDetail != null) {
                stateMap.put("talrino.og.orderConfirmation.restaurantid", restaurantDetail.getId());
            }

            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|edit waitlist", "waitlist", stateMap);
        } else {
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "waitlist|select guest", "waitlist");
        }
    }

    private void updateTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|edit waitlist");
        map.put("talrino.og.traffic.linkName", "update waitlist");
        map.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("update waitlist", map);
    }

    private void cancelVisitTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|edit waitlist");
        map.put("talrino.og.traffic.linkName", "cancel visit");
        map.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("cancel visit", map);
    }

    /**
     * Compares the new size with the starting size, for example 4 against 2 gives "Guests
     * Increased" and 2 against 2 gives "No Changes", and sends the new size and the visit id.
     */
    private void updateSuccessTrackAction(WaitList waitList) {
        HashMap<String, Object> map = new HashMap<>();
        String updatedCount = PreferenceManager.UPDATED_PARTY_COUNT.getStringValue(getActivity());
        String oldCount = PreferenceManager.PARTY_COUNT.getStringValue(getActivity());
        int updatedNumber = 0;
        int oldNumber = 0;
        try {
            updatedNumber = Integer.parseInt(updatedCount);
            oldNumber = Integer.parseInt(oldCount);
        } catch (NumberFormatException e) {
            // Any unreadable count is reported as no change
            updatedNumber = 0;
            oldNumber = 0;
        }

        String waitListUpdateType = updatedNumber == oldNumber
                ? "No Changes"
                : updatedNumber > oldNumber
                ? "Guests Increased"
                : "Guests Decreased";

        map.put("talrino.og.waitlist.updateNoOfGuests", updatedCount);
        map.put("talrino.og.waitlist.waitListUpdateType", waitListUpdateType);
        map.put("talrino.og.waitlist.waitlistID", waitList.getVisitId());
        TalrinoAnalyticUtils.setActionAnalyticWithParam("update waitlist", map);
    }

    /**
     * Recorded when the cancel confirmation opens, before the guest chooses.
     */
    private void cancelDialogTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.modal.modalname", "cancel visit modal");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("waitlist|edit waitlist", map);
    }

    private void joinTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|select guest");
        map.put("talrino.og.traffic.linkName", "Join");
        map.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Join", map);
    }

    private void continueTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|select guest");
        map.put("talrino.og.traffic.linkName", "Continue");
        map.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Continue", map);
    }

    private void changeLocationTrackAction() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename", "waitlist|select guest");
        map.put("talrino.og.traffic.linkName", "Change Location");
        map.put("talrino.og.traffic.linkClick", "1");
        map.put("talrino.og.waitlist.waitlistchangelocation", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Change Location", map);
    }

    private void trackStartPurchaseJoinWaitList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.linkName", "Join");
        map.put("talrino.og.traffic.pagename",
                getResources().getString(R.string.join_wait_list_button_text));
        TalrinoAnalyticUtils.setTrackingStartPurchaseAnalytic(
                "JoinAWaitlist", map);
    }

    /**
     * Sends the purchase-end event, then a Join action carrying the party size, so guestInfoModel
     * must already be built.
     */
    private void trackEndPurchaseJoinWaitList() {
        HashMap<String, Object> trackEndPuchase = new HashMap<>();
        trackEndPuchase.put("talrino.og.traffic.pagename",
                getResources().getString(R.string.waitlist_on_waitlist_button));
        TalrinoAnalyticUtils.setTrackingEndPurchaseAnalytic(
                "JoinAWaitlist", trackEndPuchase);

        HashMap<String, Object> map = new HashMap<>();
        map.put("talrino.og.traffic.pagename",
                "waitlist|waitlist confirmation");
        map.put("talrino.og.traffic.linkName", "Join");
        map.put("talrino.og.traffic.linkClick", "1");
        map.put("partySize", guestInfoModel.getNumberOfGuest() + "");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Join", map);
    }
}
