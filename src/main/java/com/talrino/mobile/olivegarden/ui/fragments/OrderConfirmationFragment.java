/*
 * Shows the screen that follows a placed to-go order. onCreateView loads the saved restaurant, the
 * order id and the last cached order, then requests the order details. orderDetailsCallBack turns
 * the body into OrderDetails, falling back to decrypting it when it is not plain JSON. It then
 * requests the restaurant details, and restaurantDetailsCallBack stores them, posts the map setup,
 * fills the screen through populateScreen and may register a pickup geofence or offer the
 * background-location settings dialog. The fields orderDetailsData, restaurantDetail,
 * createOrders, pickupAddress and pickupDisplayTime are shared by the screen, the analytics, the
 * share text and the geofence code. Most of those methods dereference orderDetailsData without a
 * check, so they depend on the details having arrived first.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrderModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Distance;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.DistanceMatrix;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrdersModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PaymentInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.geofence.GeofenceUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.network.services.TextBasedService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationAnalytics;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.SmartRecommendationConstants;
import com.talrino.mobile.olivegarden.ui.adapters.CustomInfoWindowAdapter;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.MapWrapperLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Serves as the click listener for its four tappable views and as the ready callback for the
 * embedded map fragment. It runs inside a tab whose header, footer and back stack come from the
 * base class.
 */
public class OrderConfirmationFragment extends OGBaseTabFragment implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = OrderConfirmationFragment.class.getSimpleName();
    /**
     * This request code is matched in onRequestPermissionsResult. A grant under this code
     * registers the geofence, but only while notifications are also enabled.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION = 112;
    private LinearLayout orderSummaryLayout, goToHomeButton, directionLayout, rewardPointsLayout;
    private TextView pickupTime, phoneNumber, rewardPoints, summarySubtitle, pickupLocation,
            summaryAmount, travelTime, startSurvey;
    /**
     * orderID comes from preferences. eMailId comes from the last cached order's user info, or is
     * "" when that info is missing, and it overrides any other email in orderDetailsServiceCall.
     */
    private String orderID, eMailId;
    /**
     * pickupPhoneNumber holds whatever text ends up in the phoneNumber view, which is a counter or
     * curbside message string rather than a dialable number. couponCode stays null when the
     * argument is absent or empty.
     */
    private String pickupPhoneNumber, couponCode;
    private OrderService orderService;
    /**
     * Built in populateScreen and null before that. launchMap checks it for null, and dataToShare
     * passes it as one of the share text arguments.
     */
    private StringBuilder pickupAddress;
    private RestaurantDetail restaurantDetail;
    /**
     * This is the same list object as orderDetailsData.getItems(), so removing entries from either
     * one changes both.
     */
    private List<OrderItemModel> menuItemModelArrayList;
    /**
     * Set only by orderDetailsCallBack. Analytics, sharing and the geofence read it later, and all
     * but the last assume it is non-null.
     */
    private OrderDetails orderDetailsData;
    private View rootView;
    /**
     * The pickup date and time string built in populateScreen, such as "<date> at 6:30 PM". It is
     * reused in the share text.
     */
    private String pickupDisplayTime;
    private GoogleMap mMap;
    private MapWrapperLayout mMapLayout;
    /**
     * Set when the user opens app settings from the background-location dialog. onTabResumed reads
     * it once to report the resulting permission state and then resets it.
     */
    private boolean isFromPermissionSetting;
    private OrdersModel ordersModel;
    private CreateOrders createOrders;
    /**
     * Written only by openOrderSummaryPage. The other screens build a local bundle instead.
     */
    private Bundle bundle;

    /**
     * First step of the load chain. It parses the order details, adjusts them and then starts the
     * restaurant details request, which this callback hands to restaurantDetailsCallBack.
     */
    private RetrofitCallBack<String> orderDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A response that arrives after the fragment is detached is dropped, because every
            // later step needs a context.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            // Any status other than 200, or an empty body, goes straight to the service-off
            // dialog.
            if (response.code() == 200 && response.body() != null) {
                JSONObject jObject = null;
                try {
                    // The progress dialog is dismissed only when the body is plain JSON. On the
                    // decrypt path it stays up until the restaurant request finishes or an error
                    // path dismisses it.
                    jObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                    try {
                        // A body that is not valid JSON is treated as encrypted and decrypted with
                        // the activity as context. If decryption also fails, jObject stays null.
                        jObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception exception) {
                        LOG.e(TAG, "Error: ", exception);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                // Every parse path that failed ends here, so the null check is the single exit for
                // unreadable bodies.
                if (jObject == null) {
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                            .showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    // A top-level "error" key means the server rejected the lookup. The order
                    // caches are cleared so the same order is not picked up again by later
                    // screens.
                    if (jObject.has("error")) {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                showServiceOffDialog(getContext());
                        clearCache();
                    } else {
                        // saveCookie receives the raw response before the body is mapped.
                        saveCookie(getActivity(), response);
                        orderDetailsData = (OrderDetails) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                convertJsonToClass(jObject.toString(), OrderDetails.class);

                        if (orderDetailsData != null) {
                            // The pickup date preference is filled only when it is empty, so a
                            // date already chosen earlier in the flow is kept. Otherwise the
                            // server timestamp is formatted as MM/dd/yyyy.
                            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                    isEmptyTextOrNull(PreferenceManager.DATE_PICK.getStringValue(getContext()))) {
                                PreferenceManager.DATE_PICK.
                                        setStringValue(getContext(), CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.
                                                        getPickUpInfo().getTimestamp(),
                                                "MM/dd/yyyy"));
                            }

                            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                    isEmptyTextOrNull(PreferenceManager.TIME_PICK.getStringValue(getContext()))) {
                                // The pickup time is filled the same way, using the "h:mm a"
                                // pattern and upper case, for example "6:30 PM".
                                PreferenceManager.TIME_PICK.
                                        setStringValue(getContext(), CalenderUtils.getDisplayTimefromTimeStamp(
                                                        orderDetailsData.getPickUpInfo().getTimestamp(),
                                                        "h:mm a").
                                                toUpperCase());
                            }
                            // The order id from preferences replaces whatever the server returned.
                            // Analytics, sharing and the geofence therefore all use the locally
                            // stored id.
                            orderDetailsData.setOrderId(orderID);
                            // Carry-out bag entries are removed before anything reads the list, so
                            // item counts and the product list in analytics exclude them.
                            orderDetailsData.getItems().removeIf(model -> model.isCarryOutBagItem());
                            LocationService locationService = LocationService.getInstance();
                            // A second progress dialog covers the restaurant request, and
                            // restaurantDetailsCallBack dismisses it on each of its outcomes.
                            showLoadingProgressDialog(getActivity());
                            locationService.getRestaurantDetails(getContext(),
                                    orderDetailsData.getPickUpInfo().getRestaurantId(),
                                    restaurantDetailsCallBack);
                        } else {
                            dismissProgressDialog();
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                            return;
                        }
                        // The analytics run right after the restaurant request is issued. The
                        // restaurantDetail they read is whatever the field holds at this moment,
                        // which may still be the copy loaded from preferences.
                        trackStateAnalytics();
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                }

            } else {
                dismissProgressDialog();
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A network failure here leaves the screen with only the views from onCreateView.
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Second step of the load chain. Only a successful, parsable response fills the screen;
     * everything else ends in the service-off dialog.
     */
    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                if (response.isSuccessful()) {
                    // A null result means the body could not be converted, and the same dialog is
                    // shown as for a failed request.
                    restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());
                    if (restaurantDetail == null) {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                showServiceOffDialog(getContext());
                        return;
                    }
                    // The map setup is posted to the current thread's looper, so it runs after
                    // this callback returns and after populateScreen has filled the views.
                    Handler handler = new Handler();
                    handler.post(runnable);
                    // The dialog is dismissed before populateScreen runs, because populateScreen
                    // may open its own dialog for the curbside text request.
                    dismissProgressDialog();
                    populateScreen();
                    // These are the same conditions registerGeofenceforThisRestaurant checks: a
                    // car-pickup restaurant with geofencing enabled both in the site config and
                    // for that restaurant.
                    if (restaurantDetail != null && orderDetailsData != null && restaurantDetail.isCarPickup() &&
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                    getSiteConfig(getContext()).isEnableGeoFence() &&
                            restaurantDetail.isEnableGeoFence()) {
                        // Registration goes ahead when the flag that the "No thanks" button sets
                        // is already true, or when background location is not denied and
                        // notifications are enabled. In every other case the settings dialog is
                        // shown instead.
                        if (PreferenceManager.BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG.getBooleanValue(getContext())
                                || (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_DENIED &&
                                NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled())) {
                            registerGeofenceforThisRestaurant();
                        } else   {
                            // The activity is captured once so that both dialog button handlers
                            // use the same reference.
                            FragmentActivity activity =getActivity();
                            GeofenceUtils.showAlertDialog(getActivity(),
                                    getString(R.string.improve_your_pickup_experiance),
                                    getString(R.string.request_locationg_background_permission),
                                    getString(R.string.settings), (dialog, which) -> {
                                        // Marking this lets onTabResumed report which location
                                        // permission the user chose when they come back from
                                        // settings.
                                        isFromPermissionSetting = true;
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", activity.getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        TalrinoAnalyticUtils.improveYourExperianceModalAnalyticActionSettings(activity,
                                                restaurantDetail.getId());
                                    },
                                    getString(R.string.no_thanks), (dialog, which) -> {
                                        dialog.dismiss();
                                        // The choice is stored so later confirmation screens skip
                                        // this dialog and take the registration branch above.
                                        PreferenceManager.BACKGROUND_LOCATION_PERMISSION_SHOW_DIALOG.setBooleanValue(activity,true);
                                        TalrinoAnalyticUtils.improveYourExperianceModalAnalyticActionNoThanks(activity,
                                                restaurantDetail.getId());
                                    });
                            // Records that the dialog was shown; the two button handlers record
                            // which button was tapped.
                            TalrinoAnalyticUtils.trackActionImproveYourExperianceModal(requireContext(),restaurantDetail.getId());
                        }
                    }
                } else {
                    dismissProgressDialog();
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A failure after detach is ignored, because the dialog helpers need an attached
            // fragment.
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Posted from restaurantDetailsCallBack so that the map is requested only after
     * restaurantDetail holds the server copy.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getMapAsync();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "OrderConfirmationFragment-onViewCreated");
        rootView = inflater.inflate(R.layout.fragment_order_confirmation, container, false);
        orderSummaryLayout = (LinearLayout) rootView.findViewById(R.id.order_summary_layout);
        rewardPointsLayout = (LinearLayout) rootView.findViewById(R.id.reward_points_layout);
        directionLayout = (LinearLayout) rootView.findViewById(R.id.direction_layout);
        pickupTime = (TextView) rootView.findViewById(R.id.pickup_time);
        rewardPoints = (TextView) rootView.findViewById(R.id.reward_points);
        phoneNumber = (TextView) rootView.findViewById(R.id.phone_number);
        pickupLocation = (TextView) rootView.findViewById(R.id.pickup_location);
        travelTime = (TextView) rootView.findViewById(R.id.travel_time);
        summarySubtitle = (TextView) rootView.findViewById(R.id.summary_subtitle);
        summaryAmount = (TextView) rootView.findViewById(R.id.summary_amount);
        mMapLayout = rootView.findViewById(R.id.mapWrapperLayout);
        startSurvey = (TextView) rootView.findViewById(R.id.start_survey);
        orderService = OrderService.getInstance();
        goToHomeButton = (LinearLayout) rootView.findViewById(R.id.confirm_button);
        // The saved restaurant JSON gives an initial restaurantDetail, and the server copy from
        // restaurantDetailsCallBack replaces it later.
        restaurantDetail = (RestaurantDetail) com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.
                        getStringValue(getActivity()), RestaurantDetail.class);
        orderID = PreferenceManager.ORDER_ID.getStringValue(getActivity());
        // createOrders is dereferenced without a check, so the last-order cache must return an
        // object. Its user info may be null, which is handled below.
        createOrders = CacheUtils.getLastOrderForReorder(getContext());
        if (createOrders.getUserInfo() != null) {
            eMailId = createOrders.getUserInfo().getEmail();
        } else {
            eMailId = "";
        }
        // Listeners are attached before the request starts, so taps work while details are still
        // loading. openOrderSummaryPage and openSurveyPage need only orderID.
        setListeners();
        // This must come after eMailId is set, because orderDetailsServiceCall uses it as the
        // preferred email.
        orderDetailsServiceCall();
        // Temporary credit and gift cards held by the application object are dropped once the
        // confirmation screen opens.
        OliveGardenApplication.getInstance().removeTemporaryCreditCard(getActivity());
        OliveGardenApplication.getInstance().removeTemporaryGiftCard(getActivity());
        // An empty coupon code is treated as no coupon
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is used exactly as written, so the caller must put the coupon under the same
            // string.
            couponCode = bundle.getString("keys,KEY_PAYMEN_COUPON_CODE");
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(couponCode)) {
                couponCode = null;
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "OrderConfirmationFragment-onViewCreated");
    }

    /**
     * Builds the order-confirmation page-state event from orderDetailsData, createOrders,
     * restaurantDetail and couponCode. The total amount is total plus tip, for example 25.5 and
     * 4.5 give 30.0.
     */
    private void trackStateAnalytics() {
        HashMap<String, Object> contextData = new HashMap<>();
        setPaymentTypeForAnalytics(contextData);
        setOrderType(contextData);
        contextData.put("talrino.og.orderConfirmation.totalamount", orderDetailsData.getPricingSummary().getTotal() + orderDetailsData.getPricingSummary().getTip());
        contextData.put("talrino.og.orderConfirmation.salesTax", orderDetailsData.getPricingSummary().getTax());

        // An exception in this block, such as a null coupon info, skips only the optional keys
        // that follow it. Keys already added, and everything after the block, are still sent.
        try {
            if (orderDetailsData.getPricingSummary().getTip() > 0.0) {
                contextData.put("talrino.og.orderConfirmation.isTipAdded", "1");

                contextData.put("talrino.og.orderConfirmation.tipAmount", orderDetailsData.getPricingSummary().getTip());
            }
            if (orderDetailsData.getEstimatedLoyaltyPoints() > 0) {
                contextData.put("talrino.og.orderToGo.loyaltyInfo", orderDetailsData.getEstimatedLoyaltyPoints());
            }
            if (Math.abs(orderDetailsData.getCouponInfo().getAmount()) > 0.0) {
                // The absolute value is used, so a discount stored as -5.0 is reported as 5.0.
                contextData.put("talrino.og.orderConfirmation.CouponAmount", Math.abs(+orderDetailsData.getCouponInfo().getAmount()));
            }
        } catch (Exception exception) {
            LOG.e(TAG, "Error: " + exception);
        }
        setCartItemsForAnalytics(contextData);
        contextData.put("talrino.og.order.purchase", "1");
        // The three restaurant keys are omitted entirely when restaurantDetail is null.
        if (null != restaurantDetail){
            contextData.put("talrino.og.orderConfirmation.restaurantid", restaurantDetail.getId());
            contextData.put("talrino.og.orderConfirmation.togoZip",com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode()));
            contextData.put("talrino.og.orderConfirmation.locationid",restaurantDetail.getRestaurantNumber());
        }
        // couponCode may be null; HashMap accepts a null value, so the key is still present.
        contextData.put("talrino.og.orderConfirmation.couponCode", couponCode);
        contextData.put("talrino.og.orderConfirmation.orderID", orderDetailsData.getOrderId());
        contextData.put("talrino.og.orderConfirmation.togoID", orderDetailsData.getOrderId());
        contextData.put("talrino.og.orderToGo.loyaltyrestaurant", orderDetailsData.getRestaurantName());
        contextData.put("talrino.og.cart.toGoPickUpTime", CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "h:mm a"));
        contextData.put("talrino.og.cart.toGoOrderDate", createOrders.getPickupDate());
        // Both keys count order lines, not quantities. Two lines with quantities 3 and 1 give 2.
        contextData.put("talrino.og.orderConfirmation.itemNumber", orderDetailsData.getItems().size());
        contextData.put("talrino.og.orderConfirmation.numberOfItems", orderDetailsData.getItems().size());
        contextData.put("talrino.og.orderToGo.capacitymgmt", CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no");
        // This reads the order detail cache, which works here because the call happens in the
        // details callback, before populateScreen runs clearCache.
        analyticAppendRecommendedProductIdInCart(contextData);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|order confirmation", "order to go", contextData);
    }

    /**
     * Marks the whole order as catering if at least one line is a catering item, stopping at the
     * first such line. An empty item list gives "order to go".
     */
    private void setOrderType(HashMap<String, Object> contextData) {
        boolean isCateringOrder = false;
        int itemSize = orderDetailsData.getItems().size();
        for (int i = 0; i < itemSize; i++) {
            if (orderDetailsData.getItems().get(i).getIsCateringItem()) {
                isCateringOrder = true;
                break;

            }
        }
        if (isCateringOrder) {
            contextData.put("talrino.og.togoFlow.orderType", "catering pickup");
        } else {
            contextData.put("talrino.og.togoFlow.orderType", "order to go");
        }
    }

    /**
     * Maps each payment entry's type to an analytics label by case-insensitive comparison with
     * string resources, and records per-method amounts only for split payments. Types matching
     * none of the five resources add no label.
     */
    private void setPaymentTypeForAnalytics(HashMap<String, Object> contextData) {
        ArrayList<String> paymentType = new ArrayList<>();
        int pmtInfoSize = orderDetailsData.getPaymentInfo().size();
        for (int i = 0; i < pmtInfoSize; i++) {
            if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.instorepayment))) {
                paymentType.add(getString(R.string.pay_at_restaurant).toLowerCase());
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.creditcard))) {
                paymentType.add(getString(R.string.creditcardname));
                // With more than one credit card entry, each one overwrites this key, so the last
                // card's type is the one sent.
                contextData.put("talrino.og.orderConfirmation.creditCardType", orderDetailsData.getPaymentInfo().get(i).getCardInfo().getType().toLowerCase());
                // Per-method amounts are sent only when there is more than one payment entry. A
                // single payment is fully covered by the total amount key.
                if (pmtInfoSize > 1) {
                    contextData.put("talrino.og.orderconfirmation.creditcardamount", orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.gift_card_type))) {
                paymentType.add(getString(R.string.giftcardname));
                if (pmtInfoSize > 1) {
                    contextData.put("talrino.og.orderconfirmation.giftcardamount", orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.paypal_type))) {
                paymentType.add(getString(R.string.paypal_analytics_identifier));
                if (pmtInfoSize > 1) {
                    contextData.put("talrino.og.orderconfirmation.paypalamount", orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            } else if (orderDetailsData.getPaymentInfo().get(i).getType().equalsIgnoreCase(getString(R.string.googlePay_type))) {
                paymentType.add(getString(R.string.gpay_analytics_identifier));
                if (pmtInfoSize > 1) {
                    contextData.put("talrino.og.orderconfirmation.googlepayamount", orderDetailsData.getPaymentInfo().get(i).getCardInfo().getAmount());
                }
            }
        }
        // The labels are joined in payment order. A credit card plus a gift card gives
        // "<creditcardname> and <giftcardname>", and no entries give "".
        String joinedPaymentType = TextUtils.join(" and ", paymentType);
        contextData.put("talrino.og.orderConfirmation.toGoPaymentType", joinedPaymentType);
        contextData.put("talrino.og.payment.storedpayment", joinedPaymentType);

        // Any count above one is reported as a split payment, even when two entries share the same
        // method.
        if (pmtInfoSize > 1) {
            contextData.put("talrino.og.payment.splitpayment", "yes");
        } else {
            contextData.put("talrino.og.payment.splitpayment", "no");
        }
    }
    /**
     * Builds the product string as ";id;quantity;quantity×price" per line, joined with commas. For
     * example, id 101, quantity 2 and price 7.5 give ";101;2;15.0".
     */
    private void setCartItemsForAnalytics(HashMap<String, Object> contextData) {
        ArrayList<String> cartItems = new ArrayList<>();
        for (int i = 0; i < orderDetailsData.getItems().size(); i++) {
            OrderItemModel item = orderDetailsData.getItems().get(i);
            String temp = ";" + item.getId() + ";" + item.getQuantity() + ";" + (item.getQuantity() * item.getPrice());
            cartItems.add(temp);
        }
        contextData.put("&&products", TextUtils.join(",", cartItems));

    }

    /**
     * Clears both order caches and flags the next cart to be treated as the first
     * shopping-recommendation cart. It runs when the screen is filled and when the server reports
     * an error.
     */
    private void clearCache() {
        CacheUtils.clearOrderCache(getActivity());
        CacheUtils.clearOrderDetailCache(getActivity());
        SmartRecommendationConstants.IsFirstShoppingRecommendationCart = true;
    }

    /**
     * Fills every view from orderDetailsData, createOrders and restaurantDetail, starts the
     * travel-time and curbside-text requests, and finally clears the order caches. It runs once,
     * from restaurantDetailsCallBack.
     */
    private void populateScreen() {
        if (!isAdded()) {
            return;
        }
        // The date is taken from the last order's pickup date first. The server timestamp is used
        // only when that formatting yields an empty result.
        String sDefaultPickUpDateDisplay = CalenderUtils.getFormattedDate(createOrders.getPickupDate(), true, getActivity());
        if (orderDetailsData != null && orderDetailsData.getPickUpInfo() != null) {
            if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(sDefaultPickUpDateDisplay)) {
                sDefaultPickUpDateDisplay = CalenderUtils.getFormattedDate(CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "MM/dd/yyyy"), true, getActivity());
            }
            // Produces "<date> <at> <time>", with the time formatted from the server timestamp as
            // h:mm a in upper case.
            pickupDisplayTime = sDefaultPickUpDateDisplay + " " + getString(R.string.at) + " " + CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "h:mm a").toUpperCase();
        } else {
            // Without server pickup info, the last order's own time string is used as is.
            pickupDisplayTime = sDefaultPickUpDateDisplay + " " + getString(R.string.at) + " " + createOrders.getPickupTime();
        }
        pickupTime.setText(pickupDisplayTime);
        // For car pickup with a curbside slot available, the instruction text comes from the text
        // service. responseCallBackText then dismisses the dialog and either shows that text or
        // calls showTextFromApp.
        if (restaurantDetail.isCarPickup() && CommonUtils.isCurbSidePickupTimeAvailable(getActivity(), restaurantDetail, createOrders.getPickupDate(), createOrders.getPickupTime())) {
            try {
                showLoadingProgressDialog(getContext());
                TextBasedService.getInstance().getSpecialNewsService(getContext(), "orderconfirmation", responseCallBackText);
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
                dismissProgressDialog();
                showTextFromApp();
            }
        } else {
            // Every other order shows the to-go counter text, with no network request.
            pickupPhoneNumber = getResources().getString(R.string.togo_counter);
            phoneNumber.setText(pickupPhoneNumber);
            phoneNumber.setVisibility(View.VISIBLE);
        }
        if (restaurantDetail != null) {
            // Builds the address as three lines: the name, line one, and "city state zip" with the
            // zip passed through the shared formatter. The same builder is reused for directions
            // and sharing.
            pickupAddress = new StringBuilder();
            pickupAddress.append(restaurantDetail.getName());
            pickupAddress.append(System.lineSeparator());
            pickupAddress.append(restaurantDetail.getAddress().getLineOne());
            pickupAddress.append(System.lineSeparator());
            pickupAddress.append(restaurantDetail.getAddress().getCity());
            pickupAddress.append(" ");
            pickupAddress.append(restaurantDetail.getAddress().getState());
            pickupAddress.append(" ");
            pickupAddress.append(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                    displayFormattedZipCode(restaurantDetail.getAddress().getZipCode()));
            pickupLocation.setText(pickupAddress);

            // The destination is given to the distance request as a "lat,lng" string.
            String destination = restaurantDetail.getLatitude() + "," + restaurantDetail.getLongitude();
            getDistanceMatrix(destination);
            if (restaurantDetail.isLoyaltyEnabled()) {
                // The points line appears only for loyalty-enabled restaurants with a non-zero
                // estimate. Zero, or missing order details, hides it.
                int point = orderDetailsData != null ? orderDetailsData.getEstimatedLoyaltyPoints() : 0;
                if (point != 0) {
                    rewardPointsLayout.setVisibility(View.VISIBLE);
                    rewardPoints.setText(MessageFormat.format("{0} {1}",
                            getString(R.string.estimated_points), orderDetailsData.getEstimatedLoyaltyPoints()));
                } else {
                    rewardPointsLayout.setVisibility(View.GONE);
                }
            } else {
                rewardPointsLayout.setVisibility(View.GONE);
            }
        }
        if (orderDetailsData != null) {
            if (orderDetailsData.getPricingSummary() != null) {
                // Total and tip are added as numbers before the empty string is appended. For
                // example, 25.5 and 4.5 become "30.0", which is parsed to a float and formatted as
                // US currency.
                String orderTotal = orderDetailsData.getPricingSummary().getTotal() + orderDetailsData.getPricingSummary().getTip() + "";
                summaryAmount.setText(CommonUtils.formatUSAmount(Float.parseFloat(orderTotal)));
            }

            if (orderDetailsData.getItems() != null) {
                // Bag items were already removed in the details callback. Removing them again on
                // the shared list changes nothing, unless the list gained bag items in between.
                menuItemModelArrayList = orderDetailsData.getItems();
                SpannableStringBuilder summaryMenuItem = new SpannableStringBuilder();
                menuItemModelArrayList.removeIf(model -> model.isCarryOutBagItem());
                for (int i = 0; i < menuItemModelArrayList.size(); i++) {
                    OrderItemModel item = menuItemModelArrayList.get(i);
                    String itemName = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                            isNull(item.getName()) ? "" : item.getName();
                    // Each name is shown bold in the green text color. A null name becomes "",
                    // which gives zero-length spans.
                    SpannableString menuItemSpannableName = new SpannableString(itemName);
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                    menuItemSpannableName.setSpan(boldSpan, 0, itemName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    menuItemSpannableName.setSpan(new ForegroundColorSpan(
                                    ContextCompat.getColor(getContext(), R.color.green_color_text)),
                            0, itemName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    summaryMenuItem.append(menuItemSpannableName);
                    // The quantity suffix appears only above one, so quantity 3 appends " x 3" and
                    // quantity 1 appends nothing.
                    if (item.getQuantity() > 1) {
                        String quantitySuffix = " x " + item.getQuantity();
                        SpannableString menuItemQuantitySpannableName = new SpannableString(quantitySuffix);
                        menuItemQuantitySpannableName.setSpan(boldSpan, 0, quantitySuffix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        menuItemQuantitySpannableName.setSpan(new ForegroundColorSpan(
                                        ContextCompat.getColor(getContext(), R.color.green_color_text)),
                                0, quantitySuffix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        summaryMenuItem.append(menuItemQuantitySpannableName);
                    }
                    summaryMenuItem.append(System.lineSeparator());
                    // Instructions are URL-decoded, so "no+onions" displays as "no onions". If
                    // decoding throws, for example on a malformed % escape, the raw text is shown
                    // with the same styling.
                    if (!TextUtils.isEmpty(item.getItemInstructions())) {
                        StyleSpan menuItemInstructionsSpannableName = new StyleSpan(Typeface.NORMAL);
                        try {
                            String instructions = URLDecoder.decode(item.getItemInstructions(), "UTF-8");
                            SpannableString menuItemInstructSpannableName = new SpannableString(instructions);
                            menuItemInstructSpannableName.setSpan(menuItemInstructionsSpannableName, 0, instructions.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            menuItemInstructSpannableName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_90)), 0, instructions.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            summaryMenuItem.append(menuItemInstructSpannableName);
                            summaryMenuItem.append(System.lineSeparator());
                        } catch (Exception e) {
                            SpannableString menuItemInstructSpannableName = new SpannableString(item.getItemInstructions());
                            menuItemInstructSpannableName.setSpan(menuItemInstructionsSpannableName, 0, item.getItemInstructions().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            menuItemInstructSpannableName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.black_90)), 0, item.getItemInstructions().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            summaryMenuItem.append(menuItemInstructSpannableName);
                            summaryMenuItem.append(System.lineSeparator());
                        }
                    }
                }

                // The summary lists each line as its name, an optional quantity suffix, and an
                // optional instructions line, each ending in a line separator.
                summarySubtitle.setText(summaryMenuItem);
            }
        }
        // The caches are cleared only after all views are filled. Anything read from the order
        // detail cache after this point finds it empty.
        clearCache();
    }

    /**
     * If CALL_PHONE is already granted, the number is dialed straight away. Otherwise a runtime
     * request is issued under the shared call-phone request code.
     */
    public void checkCallingPermission(String pickupPhoneNumber) {
        if (getActivity() != null && isAdded()) {
            int hasPermission = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.CALL_PHONE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                callIntent(pickupPhoneNumber);
            }
        }
    }

    /**
     * Requests the driving duration from the device's current location to the restaurant. With no
     * current location, nothing is requested and the travel time view keeps its layout text.
     */
    public void getDistanceMatrix(String destination) {
        Location location = GPSUtils.getInstance(getContext()).getCurrentLocation();
        if (location != null) {
            try {
                LocationService locationService = LocationService.getInstance();
                String source = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
                locationService.getDistanceMatrix(getContext(), source, destination, CommonUtils.getGoogleApiKey(getActivity()), new RetrofitCallBack<DistanceMatrix>() {
                    @Override
                    public void onResponse(Call<DistanceMatrix> call, Response<DistanceMatrix> response) {
                        if (getActivity() != null && isAdded()) {
                            // The view can be missing if the response outlives the layout, so the
                            // update is skipped in that case.
                            if (travelTime == null) {
                                return;
                            }
                            if (response.isSuccessful() && response.body() != null) {
                                try {
                                    // Only the first row and first element are read. An empty rows
                                    // or elements list throws inside the try block, and the view
                                    // then shows "--".
                                    if (response.body().getRows().get(0).getElements().get(0) != null) {
                                        Distance distance = response.body().getRows().get(0).getElements().get(0).getDuration();
                                        if (distance != null) {
                                            String time = distance.getText();
                                            if (!CommonUtils.isEmptyTextOrNull(time)) {
                                                String[] words = time.split(" ");
                                                // A four-word duration is split into two lines. "1
                                                // hour 5 mins" becomes "1 hour" over "5 mins", while
                                                // "15 mins" stays on one line.
                                                if (words.length > 2) {
                                                    time = words[0] + " " + words[1] + "\n" + words[2] + " " + words[3];
                                                }
                                                travelTime.setText(time);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.e(TAG, "Error: ", e);
                                    travelTime.setText("--");
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DistanceMatrix> call, Throwable t) {
                        // A failed distance request only logs, leaving the travel time unchanged.
                        LOG.e(TAG, "Error: ", t.toString());
                    }
                });
            } catch (BaseException e) {
                LOG.e(TAG, "Error: ", e);
            }
        }
    }

    /**
     * All four views are routed to onClick, which dispatches on the view id.
     */
    private void setListeners() {
        orderSummaryLayout.setOnClickListener(this);
        goToHomeButton.setOnClickListener(this);
        directionLayout.setOnClickListener(this);
        startSurvey.setOnClickListener(this);
    }

    /**
     * Runs each time this tab is shown. It sets the navigate-home flag, configures the header and
     * share icon, retries geofence registration, and reports the permission chosen in settings.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Set true here and cleared by the three navigation actions. Its value therefore reflects
        // whether the user left this screen through one of those buttons.
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), true);
        setHeaderContent(true, getString(R.string.order_confirmation), false, false);
        hideFooterMenu();
        shareIcon(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the order details arrive, the share icon does nothing.
                if (orderDetailsData != null) {
                    shareAnalytics();
                    shareDataExternal(dataToShare());
                }
            }
        });

        // This call runs on every resume. Before both details have loaded, its conditions fail and
        // it only logs.
        registerGeofenceforThisRestaurant();
        if (isFromPermissionSetting) {
            // Checked in order: background granted reports "all", then fine location granted
            // reports "using", and both denied reports "deny". Any other combination, such as
            // coarse location only, reports nothing.
            if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(toString(), "always");
                TalrinoAnalyticUtils.trackActionLocPermission(requireContext(), "all", restaurantDetail.getId());
            } else if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                TalrinoAnalyticUtils.trackActionLocPermission(requireContext(), "using", restaurantDetail.getId());
            } else if (requireActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                    PackageManager.PERMISSION_DENIED &&
                    requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_DENIED) {
                TalrinoAnalyticUtils.trackActionLocPermission(requireContext(), "deny", restaurantDetail.getId());
            }
            // Reset so the permission report is sent once per visit to settings.
            isFromPermissionSetting = false;
        }
    }


    /**
     * Registers an entry alert around the restaurant with the curbside token, order id, push flag
     * and pickup timestamp. The permission checks happen in the callers; this method checks only
     * the data and the feature flags.
     */
    private void registerGeofenceforThisRestaurant() {
        if (restaurantDetail != null && orderDetailsData != null && restaurantDetail.isCarPickup() &&
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                        getSiteConfig(getContext()).isEnableGeoFence() &&
                restaurantDetail.isEnableGeoFence()) {
            Log.d(TAG, "Flags: site isEnableGeoFence: " +
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                            getSiteConfig(getContext()).isEnableGeoFence() +
                    " site getGeoFenceLocationRadius: " + com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                    getSiteConfig(getContext()).getGeoFenceLocationRadius()
                    + " site getEstimatedGeoFenceAlertThreshold: " +
                    com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                            getSiteConfig(getContext()).getEstimatedGeoFenceAlertThreshold()
                    + " restaurant isEnableGeoFence: " +
                    restaurantDetail.isEnableGeoFence()
                    + " restaurant getGeoFenceLocationRadius: " +
                    restaurantDetail.getGeoFenceLocationRadius());

            GeofenceTrackManager.getInstance(requireActivity()).notifyWhenEnterRestaurant(
                    orderDetailsData.getCurbSidePickUpToken(),
                    restaurantDetail.getLatitude(),
                    restaurantDetail.getLongitude(),
                    restaurantDetail.getGeoFenceLocationRadius() > 0 ? restaurantDetail.getGeoFenceLocationRadius() :
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                                    getSiteConfig(getContext()).getGeoFenceLocationRadius(),
                    orderDetailsData.getOrderId(),
                    restaurantDetail.isGeoFencePushNotificationEnabled(),
                    orderDetailsData.getPickUpInfo().getTimestamp());

        } else {
            Log.d(TAG, "restaurantDetail == null || orderDetailsData == null  so Geofence registration failed");
        }
    }

    /**
     * Sends a link-click event for the share action, tagged with the confirmation page name.
     */
    private void shareAnalytics() {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.linkName", "share order details");
        contextData.put("talrino.og.traffic.pagename",
                "order to go|order confirmation");
        contextData.put("talrino.og.traffic.linkClick", "1");
        contextData.put("talrino.og.shareorder", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("order to go|order confirmation", contextData);
    }

    /**
     * Sends the text through the system share sheet with an empty chooser title. Nothing happens
     * while detached.
     */
    private void shareDataExternal(String data) {
        if (getActivity() != null && isAdded()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, data);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, ""));
        }
    }

    /**
     * Returns "" when the activity is gone or finishing. Otherwise it fills the share template
     * with, in order: the id, pickup time, address, name, paid-or-due label, amount and pickup
     * instructions.
     */
    private String dataToShare() {
        String textToShare = "";
        if (getActivity() != null && !getActivity().isFinishing()) {
            boolean isInStorePayment = false;
            int paymentInfoSize = orderDetailsData.getPaymentInfo().size();
            for (int i = 0; i < paymentInfoSize; i++) {
                // Any in-store payment entry switches the label from total paid to total due at
                // the restaurant.
                if (orderDetailsData.getPaymentInfo().get(i).getType().
                        equalsIgnoreCase(getResources().getString(R.string.instorepayment))) {
                    isInStorePayment = true;
                }
            }
            // The first name is used when no separate pickup name was given.
            String customerName = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                    isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getPickUpName()) ? orderDetailsData.getPickUpInfo().getFirstName() : orderDetailsData.getPickUpInfo().getPickUpName();
            String subText = !isInStorePayment ? getResources().getString(R.string.total_paid) :
                    getResources().getString(R.string.total_due_at_restaurant);
            // Unlike the on-screen total, this amount is not currency formatted, so 25.5 plus 4.5
            // appears as "30.0".
            String amount = orderDetailsData.getPricingSummary().getTotal() + orderDetailsData.getPricingSummary().getTip() + "";
            String carType = getResources().getString(R.string.car_side_data_share, com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                    formatPhoneNumber(restaurantDetail.getPhoneNumber()));
            // Without a car type, the counter text is shared. With one, the curbside text is
            // shared, including the restaurant phone number formatted by the shared helper.
            String pickUpInfo = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                    isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getCarType()) ?
                    getResources().getString(R.string.togo_counter) :
                    carType;
            textToShare = getResources().getString(R.string.order_confirmation_shareText, orderDetailsData.getOrderId(), pickupDisplayTime,
                    pickupAddress, customerName, subText, amount, pickUpInfo);
        }
        return textToShare;
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four registered views fall through and do nothing.
        switch (view.getId()) {

            case R.id.order_summary_layout:
                openOrderSummaryPage();
                break;

            case R.id.confirm_button:
                setGoToHomePage();
                break;

            case R.id.direction_layout:
                launchMap();
                break;

            case R.id.start_survey:
                openSurveyPage();
                break;
        }
    }

    /**
     * Opens the survey for this order as a child screen in the current tab. The navigate-home flag
     * is cleared first, and onTabResumed sets it back when this tab returns.
     */
    private void openSurveyPage() {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_ORDER_ID", orderID);
        bundle.putBoolean("keys.IS_FROM_MOBILE_PAY", false);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        getTabFragmentManager().addFragmentInCurrentTab((SurveyFragment)
                instantiate(getActivity(), SurveyFragment.class.getName(), bundle));
    }

    /**
     * Does nothing until populateScreen has built the address. The address string and the
     * coordinates go to the shared directions intent helper.
     */
    private void launchMap() {
        if (restaurantDetail != null && pickupAddress != null) {
            getActivity().startActivity(CommonUtils.getDirectionsIntent(getActivity(),
                    restaurantDetail.getLatitude(), restaurantDetail.getLongitude(), pickupAddress.toString()));
        }
    }

    /**
     * Pushes the order summary with the order id and the last order's email, clearing the
     * navigate-home flag in the same way as the survey.
     */
    private void openOrderSummaryPage() {
        bundle = new Bundle();
        bundle.putString("keys.KEY_ORDER_ID", orderID);
        bundle.putString("keys.KEY_EMAIL_ID", eMailId);
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        getTabFragmentManager().addFragmentInCurrentTab((OrderSummaryFragment)
                instantiate(getActivity(), OrderSummaryFragment.class.getName(), bundle));
    }

    /**
     * Chooses the email for the details lookup. Guests get the cached order's email, signed-in
     * users get their profile email ("" when null), and a non-empty eMailId replaces either one.
     */
    private void orderDetailsServiceCall() {
        String userProfile = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        OrderDetailsEmail orderDetailsEmail = new OrderDetailsEmail();
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(userProfile)) {
            CreateOrders order = CacheUtils.getOrderCache(getContext());
            if (order.getUserInfo() != null) {
                orderDetailsEmail.setEmailId(order.getUserInfo().getEmail());
            }
        } else {
            UserProfileModel profileModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.
                    convertJsonToClass(userProfile, UserProfileModel.class);
            if (profileModel != null && profileModel.getUserInfo() != null) {
                UserInfoModel userInfo = profileModel.getUserInfo();
                String email = "";
                if (userInfo.getEmail() != null) {
                    email = userInfo.getEmail();
                }
                orderDetailsEmail.setEmailId(email);
                Log.d(TAG, "Alex orderID: " + orderID + ", eMailId: " + email);
            }
        }
        try {
            // The email of the last order takes precedence
            if (eMailId != null && !eMailId.isEmpty()) {
                orderDetailsEmail.setEmailId(eMailId);
            }
            // If starting the request throws, the dialog is dismissed and the error is logged. No
            // service-off dialog is shown in that case, so the screen stays unfilled.
            showLoadingProgressDialog(getActivity());
            orderService.getOrderDetails(getActivity(), orderID, orderDetailsEmail, orderDetailsCallBack);
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION:
                // Registration happens only when the first permission in the result is granted and
                // notifications are enabled. An empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled()) {
                    Log.d(TAG, "onRequestPermissionsResult ACCESS_BACKGROUND_LOCATION Granted");
                    registerGeofenceforThisRestaurant();
                } else {
                    //Permission denied
                    Log.d(TAG, "onRequestPermissionsResult ACCESS_BACKGROUND_LOCATION not Granted");
                }
                break;
            default:
                Log.d(TAG, "UnKnown requestCode");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the navigate-home flag and pops every screen in the tab except home.
     */
    private void setGoToHomePage() {
        PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(getActivity(), false);
        getTabFragmentManager().clearAllStackExceptHome();
    }

    /**
     * Requests the map only while the fragment is attached and the child map fragment is added.
     * The result arrives in onMapReady.
     */
    private void getMapAsync() {
        if (!isAdded()) {
            return;
        }
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.confirm_dialog_map));
        if (mapFragment.isAdded()) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            mMap = googleMap;
            // All gestures are turned off, so the map is a static preview of the restaurant's
            // location.
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setScrollGesturesEnabled(false);
            setLatLang(new LatLng(restaurantDetail.getLatitude(),
                    restaurantDetail.getLongitude()));
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Centers the camera at zoom level 15 and adds one marker built from the pinned-map drawable.
     * It also sets up the wrapper layout with 45 dp converted to pixels and attaches an info
     * window adapter for the restaurant.
     */
    private void setLatLang(LatLng latLng) {
        if (null != mMap) {
            // For zooming automatically to the location of the marker
            float zoomLevel = 15;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.drawable.icon_pinned_map)));
            mMapLayout.init(mMap, CommonUtils.getPixelsFromDp(getActivity(),
                    45.0F));
            CustomInfoWindowAdapter infoWindowAdapter =
                    new CustomInfoWindowAdapter(getActivity(), mMapLayout, null, restaurantDetail);
            mMap.setInfoWindowAdapter(infoWindowAdapter);
            mMap.addMarker(markerOptions);
        }
    }

    /**
     * Renders the marker layout into a bitmap. The layout is measured with UNSPECIFIED so it takes
     * its natural size, laid out at that size, and drawn background first. Any exception returns
     * null.
     */
    private Bitmap getMarkerBitmapFromView(int markerImage) {
        Bitmap bitmap = null;
        try {
            View markerView = ((LayoutInflater) getActivity()
                    .getSystemService(getActivity().LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.map_icon, null);

            final TextView pointCount = markerView
                    .findViewById(R.id.TextView_count);
            // The count text is emptied, so only the pin image appears in the marker.
            pointCount.setText("");

            final ImageView markerImageView = markerView
                    .findViewById(R.id.ImageView_mapicon);
            markerImageView.setImageResource(markerImage);

            markerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerView.buildDrawingCache();
            bitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(),
                    markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
            Drawable drawable = markerView.getBackground();
            if (drawable != null)
                drawable.draw(canvas);
            markerView.draw(canvas);

        } catch (Exception e) {
            LOG.e("RestaurantAdapter", "BASE_EXCEPTION:", e);
        }
        return bitmap;
    }

    /**
     * Handles the curbside instruction text. An HTML body yields the text inside its body tag, and
     * a JSON error, a non-200 status or a failure falls back to showTextFromApp. Each branch
     * dismisses the dialog opened in populateScreen.
     */
    private RetrofitCallBack<String> responseCallBackText = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == 200) {
                // The request URL is passed to AEPUtils.appendToURL before the body is examined.
                AEPUtils.appendToURL(response.raw().request().url().toString());
                JSONObject jsonObject = null;
                try {
                    // A body that is not JSON, such as HTML, throws here and leaves jsonObject
                    // null, which sends it to the body-tag match below.
                    jsonObject = new JSONObject(response.body());
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);
                }
                if (jsonObject != null && jsonObject.has("error")) {
                    showTextFromApp();
                    dismissProgressDialog();
                } else {
                    // The match is non-greedy and DOTALL, so it takes the text up to the first
                    // closing body tag across line breaks. For example, "<body> Park in spot 3
                    // </body>" becomes "Park in spot 3".
                    Pattern pattern = Pattern.compile("<body>(.+?)</body>", Pattern.DOTALL);
                    Matcher matcher = pattern.matcher(response.body());
                    // Fall back to the app text when the response has no body content
                    if (matcher.find()) {
                        phoneNumber.setText(matcher.group(1).trim());
                        phoneNumber.setVisibility(View.VISIBLE);
                    } else {
                        showTextFromApp();
                    }
                    dismissProgressDialog();
                }
            } else {
                showTextFromApp();
                dismissProgressDialog();
            }

        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            showTextFromApp();
            dismissProgressDialog();
        }
    };

    /**
     * Picks local instruction text: the to-go counter text when the restaurant is not car pickup,
     * pickup info exists and no car type is set. Every other case, including a null
     * restaurantDetail, shows the curbside text.
     */
    private void showTextFromApp() {
        if (!isAdded()) {
            return;
        }
        if (restaurantDetail != null && !restaurantDetail.isCarPickup()
                && orderDetailsData.getPickUpInfo() != null &&
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getCarType())) {
            pickupPhoneNumber = getResources().getString(R.string.togo_counter);
        } else {
            pickupPhoneNumber = getResources().getString(R.string.car_side_restaurant);
        }
        phoneNumber.setText(pickupPhoneNumber);
        phoneNumber.setVisibility(View.VISIBLE);
    }

    /**
     * Sets "talrino.recommendations.inorder" to "1" if any item in the cached cart was a
     * recommended product, and stops at the first match. It reads the order detail cache, so it
     * only finds items while clearCache has not yet run.
     */
    private void analyticAppendRecommendedProductIdInCart(Map<String, Object> contextData) {
        OrdersModel orderDetailCache = CacheUtils.getOrderDetailCache(getActivity());
        if (orderDetailCache != null) {
            // The cart is read from the cached order detail, not from orderDetailsData, so the ids
            // checked are the cart's menu item ids.
            CreateOrderModel cartModel = orderDetailCache.getOrders();
            if (cartModel != null) {

                List<MenuItemModel> cartItemList = cartModel.getItems();
                if (cartItemList != null) {
                    for (MenuItemModel model : cartItemList) {
                        // Each cart item id is checked against the stored recommendation ids for
                        // this context.
                        if (SmartRecommendationAnalytics.isRecommendedProductIdInCart(getContext(), model.getId())) {
                            contextData.put("talrino.recommendations.inorder", "1");
                            break;
                        }
                    }
                }

            }
        }
    }
}
