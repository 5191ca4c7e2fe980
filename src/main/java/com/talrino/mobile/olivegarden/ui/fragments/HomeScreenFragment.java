/*
 * Runs the home tab. Each time the tab resumes it shows a loading dialog and refreshes the stored
 * restaurant details if they are more than five minutes old. It then rebuilds the screen from
 * shared preferences: the guest or signed-in header, an active to-go order or wait-list banner,
 * the estimated wait time, the reservation and mobile pay buttons, and any system alert. Retrofit
 * callbacks held in fields feed network results back into the same view-building methods, and most
 * paths end by closing the progress dialog. The restaurantDetail field and PreferenceManager keys
 * are the state these methods share, so the order in which they are set decides what the screen
 * shows.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.RestaurantHourUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.WeeklyHoursUtil;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.config.Permissions;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppSystemAlertURL;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CancelWebAHead;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Envelope;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GuestInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadQuote;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WAHeadSearchModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WorkHour;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.geofence.GeofenceUtils;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.WebAheadService;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenuPayload;
import com.talrino.mobile.olivegarden.smart_recommendation.network.services.SmartRecommendationService;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.fragments.TodayBestSellerFragment;
import com.talrino.mobile.olivegarden.smart_recommendation.ui.model.TodayBestSellerMenuItem;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.WinePromoUtils;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.EasyDialog;
import com.google.gson.Gson;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;
import com.transitionseverywhere.extra.Scale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The fragment is the click listener for every home button and the feedback dialog's success
 * callback, so onClick and onSuccessFeedback both feed back into this fragment's view state.
 */
public class HomeScreenFragment extends OGBaseTabFragment implements View.OnClickListener, FeedbackFragment.OnSuccessFeedbackCallback {

    /**
     * Ids passed to showDialog. The positive button switches on them to call the restaurant, open
     * the wait-list location finder, or open the store rating page.
     */
    private static final int ORDER_TO_GO = 1;
    private static final int JOIN_WAIT_LIST = 2;
    private static final int RATE_THE_APP = 3;
    /**
     * Delay in milliseconds before the entry animation and the thanks header run. Both are posted
     * on a Handler rather than run directly.
     */
    public static final int SPLASH_TIME_OUT = 500;
    /**
     * Request code for the background location request. Its result always clears the tab stack
     * back to home, whether or not the permission was granted.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION = 112;
    /**
     * Used by both first-launch permission prompts. A grant under this code chains the coarse and
     * background location requests.
     */
    public static final int REQUEST_CODE_FINE_LOCATION = 10;

    public static final int REQUEST_CODE_COARSE_LOCATION = 20;

    private static final String TAG = "HomeScreenFragment";

    private static final String LOYALTY_PHONE_NUMBER = "loyaltyPhoneNumber";
    /**
     * Package-private scratch fields. Only the join-waitlist branch of onClick fills them before
     * passing them to showDialog.
     */
    String title;
    String message;
    String negativeButton;
    String positiveButton;
    // Flag for save showedDialog. If false then re-call API checkPreferredRestaurant()
    private boolean showedDialog = false;

    /**
     * The current restaurant, parsed from the stored hierarchical restaurant JSON. It is null when
     * nothing is stored or the JSON cannot be parsed, and most view decisions branch on that.
     * getRestaurantLocation re-reads it from preferences, which overwrites any value set
     * elsewhere.
     */
    private RestaurantDetail restaurantDetail;

    //Views
    private LinearLayout welcomeSection;
    private LinearLayout restaurantLocationSection;
    private RoundedImageView profileImage;
    private TextView welcomeText;
    private TextView restaurantLocation;

    private LinearLayout orderToGoButton;
    private LinearLayout makeReservationBtn;
    private LinearLayout joinWaitListButton;
    private LinearLayout mobilePayButton;
    private LinearLayout signInButton;
    private LinearLayout rateVisit;
    private View dummyView;
    private ViewGroup transitionsContainerImageLeft;
    private ViewGroup transitionsContainerImageRight;
    private ViewGroup transitionsContainerOGIcon;
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView ogIcon;
    private RoundedImageView frameLayout;
    private LinearLayout orderToGoWarning;
    private TextView estimatedWaitTimeStatus;
    private LinearLayout waitListWarningLayout;
    private LinearLayout wineWhileYouWaitLayout;
    private TextView wineWhileYouWaitText;
    private TextView waitListPosition;
    private LinearLayout thanksRateLayoutContainer;
    private LinearLayout restaurantNameSection;
    private ImageView tooltipInfoNoWait;
    /**
     * Set when fine location is denied. The next resume then skips one home state tracking call
     * and clears the flag.
     */
    private boolean analytics_nw_dialog = false;
    /**
     * Last language preference value this fragment rendered with. continueResumeUIThread compares
     * it with the stored value and re-creates the view when they differ.
     */
    private int language;

    /**
     * Active order details copied from the application object's active order and also serialized
     * into ORDER_DETAILS_HOME by getOrderDetail.
     */
    OrderDetails orderDetailsData = new OrderDetails();
    /**
     * One-shot flag. Several restaurant-loading paths set it, and checkWaitListAvailability's
     * closed-wait-list branch consumes it to close the progress dialog.
     */
    private boolean shouldDismissProgressDialog = false;
    /**
     * Posts the delayed hiding of the thanks-for-feedback header, 3000 ms after it slides in.
     */
    private Handler mFeedbackHandler;
    private LinearLayout systemAlertBanner;
    private TextView systemAlertTitle;
    private TextView systemAlertMessage;
    private TextView systemAlertViewDetails;
    private ImageView systemAlertCloseButton;
    /**
     * Set just before the full-details request that follows a nearest-restaurant lookup.
     * restaurantDetailsCallBack then saves the response as the current, nearest and analytics
     * restaurant instead of only reading it.
     */
    private boolean afterCheckNearest = false;

    /**
     * Views are bound before the handlers are created and before the listeners are set, because
     * setListener dereferences every bound view. mWaitListHandler must exist before onTabPaused
     * removes callbacks from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        mFeedbackHandler = new Handler();
        mWaitListHandler = new Handler();
        setListener();

        // Binds the best-seller button inside its transition container and starts the container as
        // GONE.
        smartRecommendationInitialization(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Captures the language preference once the view exists, as the baseline for the language
        // check in continueResumeUIThread.
        language = PreferenceManager.LANGUAGE.getIntegerValue(getActivity());
    }

    /**
     * Looks up every view once and keeps it in a field. leftImage, rightImage and ogIcon are found
     * inside their own transition containers, because doImageAnimation animates those containers.
     */
    private void initView(View view) {
        welcomeSection = view.findViewById(R.id.welcome_section);
        restaurantLocationSection = view.findViewById(R.id.restaurant_location_section);
        profileImage = view.findViewById(R.id.home_photo_profile);
        welcomeText = view.findViewById(R.id.welcome_information);
        restaurantLocation = view.findViewById(R.id.restaurant_location_text);
        restaurantNameSection = view.findViewById(R.id.restaurant_name_section);
        orderToGoButton = view.findViewById(R.id.home_order_to_go_button);
        joinWaitListButton = view.findViewById(R.id.home_join_wait_list_button);
        makeReservationBtn = view.findViewById(R.id.home_make_a_reservation_button);
        mobilePayButton = view.findViewById(R.id.home_mobilepay_button);
        signInButton = view.findViewById(R.id.home_sign_in_button);
        rateVisit = view.findViewById(R.id.home_rate_button);
        dummyView = view.findViewById(R.id.dummy_view);
        transitionsContainerImageLeft = view.findViewById(R.id.transitions_container_left);
        transitionsContainerImageRight = view.findViewById(R.id.transitions_container_right);
        transitionsContainerOGIcon = view.findViewById(R.id.transitions_container_og_icon);
        leftImage = transitionsContainerImageLeft.findViewById(R.id.left_image);
        rightImage = transitionsContainerImageRight.findViewById(R.id.right_image);
        ogIcon = transitionsContainerOGIcon.findViewById(R.id.og_logo);
        frameLayout = view.findViewById(R.id.border_photo);

        orderToGoWarning = view.findViewById(R.id.order_to_go_warning_section);
        estimatedWaitTimeStatus = view.findViewById(R.id.wait_est_time);
        waitListWarningLayout = view.findViewById(R.id.wait_list_warning_section);
        wineWhileYouWaitLayout = view.findViewById(R.id.wine_while_you_wait_layout);
        wineWhileYouWaitText = view.findViewById(R.id.wine_while_you_wait_text);
        waitListPosition = view.findViewById(R.id.number_of_wait_list);
        thanksRateLayoutContainer = view.findViewById(R.id.thank_feedback);
        tooltipInfoNoWait = view.findViewById(R.id.img_tip_info);

        // Content descriptions for TalkBack join a fixed English label to a localized hint string.
        orderToGoButton.setContentDescription("Order To Go, " + getString(R.string.talk_order_to_go));
        joinWaitListButton.setContentDescription("Join Waitlist, " + getString(R.string.talk_join_wait_list));
        signInButton.setContentDescription("login, " + getString(R.string.talk_login));

        systemAlertBanner = view.findViewById(R.id.system_alert_banner);
        systemAlertTitle = view.findViewById(R.id.system_alert_title);
        systemAlertMessage = view.findViewById(R.id.system_alert_message);
        systemAlertViewDetails = view.findViewById(R.id.system_alert_view_details);
        systemAlertCloseButton = view.findViewById(R.id.system_alert_close_button);
    }

    /**
     * Most buttons route to the single onClick switch on this fragment. The logo has its own
     * listener object instead.
     */
    private void setListener() {
        orderToGoButton.setOnClickListener(this);
        joinWaitListButton.setOnClickListener(this);
        mobilePayButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        rateVisit.setOnClickListener(this);
        waitListWarningLayout.setOnClickListener(this);
        orderToGoWarning.setOnClickListener(this);
        restaurantNameSection.setOnClickListener(this);
        tooltipInfoNoWait.setOnClickListener(this);
        makeReservationBtn.setOnClickListener(this);
        // Five taps on the logo open the environment console where it is offered.
        ogIcon.setOnClickListener(new HomeScreenFragmentClickListener(this));
    }

    /**
     * The work is posted SPLASH_TIME_OUT ms later so the animation runs after layout. The guard
     * inside the runnable covers the fragment being detached in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        Runnable r = new Runnable() {
            public void run() {
                // The guest may have left the screen within SPLASH_TIME_OUT.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                doImageAnimation();
                // Checks the user session using the activity and the tab fragment manager.
                CommonUtils.checkUserSession(getActivity(), getTabFragmentManager());
                // Writes the English language value into the preference. continueResumeUIThread
                // compares the language field with this preference, so a different earlier value
                // causes one detach/attach rebuild.
                PreferenceManager.LANGUAGE.setIntegerValue(getActivity(), Permissions.LANGUAGE_ENGLISH.getValue());
            }
        };
        // new Handler() binds to the calling thread's looper, which is the main thread in
        // onResume, so the runnable touches views on the UI thread.
        new Handler().postDelayed(r, SPLASH_TIME_OUT);
    }

    /**
     * Each beginDelayedTransition call must come before its visibility change so the change is
     * animated. The left image slides from the left, the right image from the right, and the logo
     * fades in. All three scale from 0.7 over 600 ms.
     */
    private void doImageAnimation() {
        TransitionSet s1 = new TransitionSet().addTransition(new Slide(Gravity.LEFT)).setDuration(600).addTransition(new Scale(0.7f));
        TransitionSet s2 = new TransitionSet().addTransition(new Slide(Gravity.RIGHT)).setDuration(600).addTransition(new Scale(0.7f));
        TransitionSet s3 = new TransitionSet().addTransition(new Fade()).setDuration(600).addTransition(new Scale(0.7f)).setInterpolator(new LinearOutSlowInInterpolator());

        TransitionManager.beginDelayedTransition(transitionsContainerImageLeft, s1);
        TransitionManager.beginDelayedTransition(transitionsContainerImageRight, s2);
        TransitionManager.beginDelayedTransition(transitionsContainerOGIcon, s3);
        leftImage.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.VISIBLE);
        ogIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Opens PaymentInfoFragment in the current tab with a phone number argument under the
     * LOYALTY_PHONE_NUMBER key.
     */
    private void navigateToPaymentPage() {
        Bundle bundle = new Bundle();
        bundle.putString(LOYALTY_PHONE_NUMBER, "123456789");
        getTabFragmentManager().addFragmentInCurrentTab(
                (PaymentInfoFragment) Fragment.instantiate(getActivity(), PaymentInfoFragment.class.getName(), bundle));
    }

    /**
     * Dispatches on the clicked view's id. Every view registered in setListener and the
     * best-seller button land here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_order_to_go_button:
                setTrackAction("Order To Go");

                // Three cases. A known restaurant without a static menu link goes through the
                // view-menu and order-to-go checks. A known restaurant with a link opens the link
                // in a browser. No restaurant means a location check. For example, a restaurant
                // with a non-empty static menu link takes the browser branch even when isOrderToGo
                // is true.
                if (restaurantDetail != null && CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                    if (restaurantDetail.isEnableViewMenu()) {
                        // Both flags must be true to switch to tab index 2. Each failure shows a
                        // different not-available message.
                        if (restaurantDetail.isOrderToGo()) {
                            ((MainActivity) getActivity()).getmTabLayout().getTabAt(2).select();
                        } else {
                            CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                                    getResources().getString(R.string.currently_not_available_to_go_message));
                        }
                    } else {
                        CommonUtils.showDialogNotAvailableOrderTogo(getContext(),
                                getResources().getString(R.string.not_available_order_to_go_message));
                    }
                } else if (restaurantDetail != null && !CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {

                    // The stored link is turned into a full URL by getStaticMenuUrl before
                    // parsing.
                    String mUrlString = CommonUtils.getStaticMenuUrl(restaurantDetail.getRestStaticMenuLink());
                    Uri uri = Uri.parse(mUrlString);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

                    // resolveActivity returns null when no app handles the URL, and then nothing
                    // happens instead of startActivity throwing ActivityNotFoundException.
                    if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(browserIntent);
                    }
                } else {
                    // This CommonUtils is the framework-package class, not the imported ui.utils
                    // CommonUtils. Both location services and GPS must be on to open the order
                    // tab; otherwise the turn-on-location screen is pushed.
                    if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                            .isLocationEnabled(getContext()) && isGPSEnabled()) {
                        ((MainActivity) getActivity()).getmTabLayout().getTabAt(2).select();
                    } else {
                        getTabFragmentManager().
                                addFragmentInCurrentTab((TurnOnLocationFragment) Fragment.instantiate(
                                        getContext(), TurnOnLocationFragment.class.getName(), null));
                    }
                }
                break;

            case R.id.home_join_wait_list_button:
                // The not-available dialog appears only for a known restaurant that fails the
                // availability check. With no restaurant the finder opens directly.
                if (restaurantDetail != null && !CommonUtils.isAvailableToJoinWaitList(getActivity(), restaurantDetail.isEnableWebAheadForApp())) {
                    // The padding spaces around the button labels are part of the label text
                    // passed to the dialog.
                    positiveButton = "  " + getResources().getString(R.string.find_restaurant_button_modal);
                    negativeButton = getResources().getString(R.string.cancel_text) + "  ";
                    title = getResources().getString(R.string.join_waitlist_not_available);
                    message = getResources().getString(R.string.join_waitlist_modal_description);

                    showDialog(JOIN_WAIT_LIST, title, message, positiveButton, negativeButton);
                } else {
                    goToJoinWaitListFindLocationFragment();
                }
                setTrackAction("Join Waitlist");
                break;

            case R.id.home_make_a_reservation_button:
                setTrackAction("Make a Reservation");
                // Passing false marks the reservation screen as not opened from the
                // approved-reservation list.
                gotoReservationFragment(false);
                break;

            case R.id.home_mobilepay_button:
                // Pushes the mobile pay landing screen without arguments. The button is only
                // visible when continueResumeUIThread found app pay enabled.
                getTabFragmentManager().addFragmentInCurrentTab(
                        (MobilePayLandingScreenFragment) Fragment.instantiate(getContext(), MobilePayLandingScreenFragment.class.getName()));

                break;

            case R.id.home_sign_in_button:
                onClickLogin();
                setTrackAction("Log In");
                break;

            case R.id.home_rate_button:
                feedbackOverlay();
                analyticRateVisit();
                break;

            case R.id.order_to_go_warning_section:
                getTabFragmentManager().addFragmentInCurrentTab(
                        (OrderConfirmationFragment) Fragment.instantiate(getActivity(), OrderConfirmationFragment.class.getName()));
                break;

            case R.id.wait_list_warning_section:
                navigateToWaitListConfirmation();
                break;

            // Passes the restaurant id and the address country to the details screen. The keys are
            // plain string literals, so they must match what RestaurantDetailsFragment reads.
            case R.id.restaurant_name_section:
                // Fresh bundle for this navigation only.
                Bundle bundle = new Bundle();
                bundle.putString("keys.KEY_RESTAURANT_ID", restaurantDetail.getId());
                bundle.putString("key.country", restaurantDetail.getAddress().getCountry());
                getTabFragmentManager()
                        .addFragmentInCurrentTab((RestaurantDetailsFragment) RestaurantDetailsFragment
                                .instantiate(getContext(), RestaurantDetailsFragment.class.getName(), bundle));
                break;

            // The tooltip is attached to the tapped icon. Touching outside dismisses it, and the
            // margins and outside color are fixed literals.
            case R.id.img_tip_info:
                // tooltip explaining the "no wait" status
                new EasyDialog(getContext())
                        .setLayoutResourceId(R.layout.layout_tip_no_wait)
                        .setBackgroundColor(Color.WHITE)
                        .setLocationByAttachedView(v)
                        .setGravity(0)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(180, 100)
                        .setOutsideColor(Color.parseColor("#0D1E1E1E"))
                        .show();
                break;

            // The best-seller button gets this listener in smartRecommendationInitialization
            // rather than setListener.
            case R.id.today_best_seller_button:
                onTodayBestSellerClicked();
                break;

            default:
                break;
        }
    }

    /**
     * Passes the current restaurantDetail, which may be null, plus the flag telling
     * ReservationFragment whether it was opened from the approved list.
     */
    private void gotoReservationFragment(boolean isFromApprovedList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
        bundle.putBoolean("keys.KEY_EDIT_FROM_RESERVATION_LIST", isFromApprovedList);
        getTabFragmentManager()
                .addFragmentInCurrentTab((ReservationFragment) Fragment
                        .instantiate(getContext(), ReservationFragment.class.getName(), bundle));
    }

    /**
     * The flag is read elsewhere. checkRatingApp clears it after the create-account rating prompt
     * is shown.
     */
    private void onClickLogin() {
        PreferenceManager.CREATE_ACCOUNT_FROM_HOME.setBooleanValue(getActivity(), true);
        getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getActivity(), LoginFragment.class.getName()));
    }

    /**
     * The first name fills the placeholder of the welcome-back string resource.
     */
    private void getWelcomeInformation() {
        String userFirstName = CommonUtils.getUserFirstName(getActivity());
        welcomeText.setText(getResources().getString(R.string.welcome_back_text, userFirstName));
    }

    /**
     * The common end point for the restaurant flows. It re-parses the stored hierarchical
     * restaurant into restaurantDetail, updates the name section, then decides between the
     * wait-list banner and the wait-time line.
     */
    private void getRestaurantLocation() {
        String hierarchicalRestaurant = CommonUtils.getHierarchicalRestaurant(getActivity());
        restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), hierarchicalRestaurant);
        setRestaurantLocation();
        // The stored transaction type tells checkOnWaitList whether the guest is on a wait list.
        checkOnWaitList(PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity()));
    }

    /**
     * INVISIBLE rather than GONE keeps the section's space in the layout when no restaurant is
     * known.
     */
    private void setRestaurantLocation() {
        if (restaurantDetail != null) {
            restaurantLocationSection.setVisibility(View.VISIBLE);
            restaurantLocation.setText(restaurantDetail.getName());
            String talkBack = restaurantDetail.getName() + ", " + getString(R.string.talk_restaurant_details_navigation);
            restaurantLocation.setContentDescription(talkBack);
        } else {
            restaurantLocationSection.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the feedback dialog for the stored order id. Success comes back to onSuccessFeedback
     * because this fragment is registered as its listener.
     */
    private void feedbackOverlay() {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        feedbackFragment.setOrderId(PreferenceManager.ORDER_ID.getStringValue(getActivity()));
        feedbackFragment.setOnDialogListener(this);
        // Shown with an empty tag through the fragment manager returned by getFragmentManager.
        feedbackFragment.show(getFragmentManager(), "");
    }

    /**
     * Get closest restaurant for a guest user
     */
    private void checkNearestRestaurant() {
        // Every path that cannot start the lookup (GPS off, no current fix, or an exception while
        // starting it) marks the wait time Unavailable and falls back to the stored restaurant.
        if (isGPSEnabled()) {
            // GPSUtils supplies the last known fix. It may be null right after GPS is switched on.
            Location currentLocation = GPSUtils.getInstance(getContext()).getCurrentLocation();
            if (currentLocation != null) {
                try {
                    // While the app is handling a deep link no lookup is made, and only the
                    // progress dialog is closed.
                    if (!OliveGardenApplication.getInstance().isDeepLink()) {
                        ((OliveGardenApplication) getActivity().getApplication()).getClosestRestaurantUsingLatLng(closestRestaurantCallBack,
                                String.valueOf(currentLocation.getLatitude()),
                                String.valueOf(currentLocation.getLongitude()));
                    } else {
                        dismissProgressDialog();
                    }
                } catch (Exception exception) {
                    setWaitListStatusToView("Unavailable");
                    mappingUIFromLatestRestaurant();
                    Log.e("ERROR", "an exception was thrown", exception);
                }
            } else {
                setWaitListStatusToView("Unavailable");
                mappingUIFromLatestRestaurant();
            }
        } else {
            setWaitListStatusToView("Unavailable");
            mappingUIFromLatestRestaurant();
        }
    }

    /**
     * Uses the stored restaurant when the IS_HAVE_RESTAURANT flag is set. Otherwise it closes the
     * dialog and hides the location section.
     */
    private void mappingUIFromLatestRestaurant() {
        boolean isHaveRestaurant = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity());
        if (isHaveRestaurant) {
            getRestaurantLocation();
        } else {
            dismissProgressDialog();
            // The null check covers calls that arrive before initView has bound the views.
            if (restaurantLocationSection != null) {
                restaurantLocationSection.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Both flags are one-shot and cleared before the dialog is requested. Account creation wins
     * over the eClub join, so at most one prompt is requested per call. showRattingAppDialog can
     * still suppress it through its seven-day interval.
     */
    private void checkRatingApp() {
        boolean showRatingCreateAccount = PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.getBooleanValue(getActivity());
        boolean showRatingJoinEclub = PreferenceManager.JOIN_ECLUB_SUCCESS_SHOW_RATE_APP.getBooleanValue(getActivity());
        if (showRatingCreateAccount) {
            PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), false);
            showRattingAppDialog();
            PreferenceManager.CREATE_ACCOUNT_FROM_HOME.setBooleanValue(getActivity(), false);
        } else if (showRatingJoinEclub) {
            PreferenceManager.JOIN_ECLUB_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), false);
            showRattingAppDialog();
        }
    }

    /**
     * Entry point each time the home tab becomes visible. The progress dialog shown here is closed
     * by whichever branch ends the refresh chain.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();
        showLoadingProgressDialog(getActivity());
        refreshRestaurantDetail(getActivity());
        // Clears the reorder flag on every return to home.
        PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), false);
    }

    /**
     * Sets restaurantDetail from the stored JSON first, so the rest of the chain has a value even
     * without a network call. It refetches only when stored JSON exists and the timestamp has
     * expired. Every branch, including failures and exceptions, ends in continueResumeUIThread so
     * the screen is always rebuilt.
     */
    public void refreshRestaurantDetail(final Context context) {
        String hierarchicalRestaurant = CommonUtils.getHierarchicalRestaurant(context);
        // Parses with getActivity() while the stored JSON was read with the context parameter.
        restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), hierarchicalRestaurant);

        // Example: details saved at 10:00 and checked at 10:04 are not expired, so this goes
        // straight to continueResumeUIThread with no request.
        if (!CommonUtils.isEmptyTextOrNull(hierarchicalRestaurant) && isRestaurantDetailsExpired(context)) {
            // This local shadows the field. Only its id is used, to request fresh details.
            RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(context, hierarchicalRestaurant);
            if (restaurantDetail != null) {
                try {
                    LocationService.getInstance().getRestaurantDetails(
                            context, restaurantDetail.getId(), new RetrofitCallBack<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (getActivity() != null && isAdded()) {
                                        if (response.isSuccessful()) {
                                            // Stores the fresh body through
                                            // setStickyClosedRestaurant. The restaurantDetail
                                            // field keeps the earlier parse until
                                            // getRestaurantLocation re-reads preferences.
                                            CommonUtils.setStickyClosedRestaurant(context, response.body());
                                        }
                                        // The timestamp is written even for an unsuccessful HTTP
                                        // status, so the next refetch waits another five minutes.
                                        // onFailure does not write it.
                                        PreferenceManager.RESTAURANT_DETAILS_TIMESTAMP
                                                .setLongValue(context, Calendar.getInstance().getTimeInMillis());
                                        continueResumeUIThread();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable throwable) {
                                    // No isAdded guard here. continueResumeUIThread checks
                                    // getActivity and isAdded itself.
                                    continueResumeUIThread();
                                }
                            });
                } catch (BaseException e) {
                    Log.e(TAG, "Error: ", e);
                    continueResumeUIThread();
                }
            } else {
                continueResumeUIThread();
            }
        } else {
            continueResumeUIThread();
        }
    }

    /**
     * Zero means never fetched and counts as expired. Otherwise details expire 1000*60*5 = 300000
     * ms after the saved time. For example, saved at t and checked at t+300000, it returns true.
     */
    public boolean isRestaurantDetailsExpired(Context context) {
        Long currentTimestamp = Calendar.getInstance().getTimeInMillis();
        Long expiryTimeStamp = PreferenceManager.RESTAURANT_DETAILS_TIMESTAMP.getLongValue(context);
        if (expiryTimeStamp == 0 || (currentTimestamp - expiryTimeStamp) >= (1000 * 60 * 5)) {
            return true;
        }
        return false;
    }

    /**
     * Order matters here. setDefaultView resets the action buttons first. Later steps only show or
     * hide particular sections on top: reservation and mobile pay, the guest or signed-in flow
     * with order and wait-list banners, analytics, permissions, and finally the system alert.
     */
    private void continueResumeUIThread() {
        if (getActivity() != null && isAdded()) {
            // Read before the reset so that returning from an unfinished rejoin is detected.
            boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());
            // isFromRejoin is set when the rejoin screen is opened from the auto-remove dialog.
            // Coming back without being on the wait list clears the leftover wait-list data once.
            if (isFromRejoin && !isOnWaitList) {
                isFromRejoin = false;
                CommonUtils.resetWaitListData(getActivity());
            }
            // Baseline visibility before the order and wait-list logic adjusts it.
            setDefaultView();

            boolean isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
            boolean isAfterLogin = PreferenceManager.IS_AFTER_LOGIN.getBooleanValue(getActivity());
            String isOrderToGo = PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity());

            //analytic
            HashMap<String, Object> contextData = new HashMap<>();
            // Hides the activity's previous-screen button, which is looked up on the activity's
            // view rather than this fragment's.
            getActivity().findViewById(R.id.previous_screen).setVisibility(View.GONE);
            setBackButtonListener();

            showHideMakeReservationBtn();

            SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());
            // Mobile pay shows only when a restaurant is known and both the site config and the
            // restaurant enable app pay.
            if (restaurantDetail != null && siteConfigModel.isAppPayEnabled() && restaurantDetail.getIsAppPayEnabled()) {
                mobilePayButton.setVisibility(View.VISIBLE);
            } else {
                mobilePayButton.setVisibility(View.GONE);
            }

            // Starts the branch that may issue network requests and call getRestaurantLocation
            // several times.
            setLoginOrGuestView();

            // A changed language preference detaches and reattaches this fragment to rebuild its
            // views. The language field is updated first so the rebuild does not trigger another
            // one.
            if (language != PreferenceManager.LANGUAGE.getIntegerValue(getActivity())) {
                if (getFragmentManager() != null) {
                    // The stored value becomes the new baseline before the transaction is
                    // committed.
                    language = PreferenceManager.LANGUAGE.getIntegerValue(getActivity());
                    getFragmentManager()
                            .beginTransaction()
                            .detach(this)
                            .attach(this)
                            .commit();
                }
            }

            //analytic
            setAnalitycDataHome(contextData, isAfterLogin, isUserLoggedin);

            // Home state is tracked here only when the user is not just logged in and no
            // transaction is stored. A pending denial flag skips one tracking call and is cleared.
            if (!isAfterLogin && isOrderToGo.equalsIgnoreCase("")) {
                if (!analytics_nw_dialog) {
                    setTrackState(isOrderToGo);
                } else {
                    analytics_nw_dialog = false;
                }
            }

            // The first-launch permission prompt is attempted only while a network connection is
            // available.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                checkRequiredPermission();
            }

            // Runs last, after restaurantDetail has been reloaded, so a restaurant-level alert can
            // take precedence over the site-level one.
            checkSystemAlertRestaurant();
        }
    }

    /**
     * Defaults to showing Join Waitlist and hiding Make a Reservation. They swap only when the
     * site config and a known restaurant both enable reservations. For example, site enabled but
     * restaurant disabled keeps Join Waitlist.
     */
    private void showHideMakeReservationBtn() {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(getActivity());

        makeReservationBtn.setVisibility(View.GONE);
        joinWaitListButton.setVisibility(View.VISIBLE);

        // restaurantDetail is null-checked, but the site config is used directly.
        if (siteConfigModel.isReservationEnabled() && restaurantDetail != null && restaurantDetail.isReservationEnabled()) {
            makeReservationBtn.setVisibility(View.VISIBLE);
            joinWaitListButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the login-success state only right after login and while the preferred-location dialog
     * has not been shown. The sign-up type is added only when both login type and method are
     * stored.
     */
    private void setAnalitycDataHome(HashMap<String, Object> contextData, boolean isAfterLogin, boolean loginStatus) {
        if (isAfterLogin && loginStatus && !showedDialog) {
            contextData.put("talrino.og.account.loginSuccess", "1");
            contextData.put("talrino.og.account.profileid", PreferenceManager.PREF_USERID.getStringValue(getActivity()));
            if (getSignUpTypeNotEmpty()) {
                contextData.put("talrino.og.account.signUpType", PreferenceManager.LOGIN_TYPE.getStringValue(getActivity()));
            }
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "home", "home", contextData);
        }
    }

    /**
     * Needs both the login type and the login method, although only the type is sent. It returns
     * false when detached.
     */
    private boolean getSignUpTypeNotEmpty() {
        if (getActivity() != null) {
            String loginType = PreferenceManager.LOGIN_TYPE.getStringValue(getActivity());
            String loginMethod = PreferenceManager.LOGIN_METHOD.getStringValue(getActivity());
            // isEmptyTextOrNull treats null and empty strings alike.
            if (!CommonUtils.isEmptyTextOrNull(loginType) && !CommonUtils.isEmptyTextOrNull(loginMethod)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback run once the order check has finished deciding. It lets checkPreferenceLocation
     * choose between the preferred-restaurant prompt and the stored restaurant.
     */
    private interface HomeScreenFragmentInterface {
        void onCheckedRestaurant();
    }

    /**
     * Three cases. A signed-in user goes through checkPreferenceLocation. A guest with no
     * restaurant who is not on a wait list gets a nearest-restaurant lookup. Any other guest uses
     * the stored restaurant.
     */
    private void setLoginOrGuestView() {
        boolean isUserLoggedin = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity());
        boolean isAfterLogin = PreferenceManager.IS_AFTER_LOGIN.getBooleanValue(getActivity());
        boolean isHaveRestaurant = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity());
        boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());

        // The rating prompt check runs on every rebuild, before the view branches.
        checkRatingApp();

        // The profile header, welcome text and photo are set inside checkPreferenceLocation.
        if (isUserLoggedin) { // for User login
            checkPreferenceLocation();
        } else { // if is guest detect restaurant
            // The active-order check runs before the nearest lookup, so its order banner is in
            // place before the wait time resolves.
            if (!isHaveRestaurant && !isOnWaitList) {
                checkIsHaveActiveOrder();
                checkNearestRestaurant();
                showHideProfileSection(View.INVISIBLE);
            } else {
                // Lets the closed-wait-list branch of checkWaitListAvailability close the progress
                // dialog once.
                shouldDismissProgressDialog = true;
                checkIsHaveActiveOrder();
                getRestaurantLocation();
                // rateVisit was made visible by afterOrderHandler earlier in this call. In that
                // case the sign-in button is hidden and the header is left blank instead of
                // showing sign-in.
                if (rateVisit.getVisibility() == View.VISIBLE) {
                    signInButton.setVisibility(View.GONE);
                    dummyView.setVisibility(View.INVISIBLE);
                    welcomeSection.setVisibility(View.INVISIBLE);
                } else {
                    showHideProfileSection(View.INVISIBLE);
                }
            }
        }

        // A visible rate-your-visit button always hides the wait-time line and its tooltip.
        if (rateVisit.getVisibility() == View.VISIBLE) {
            estimatedWaitTimeStatus.setVisibility(View.GONE);
            tooltipInfoNoWait.setVisibility(View.GONE);
        }
    }

    /**
     * The wait-list and after-login flags are read before the order check, and the callback uses
     * those captured values.
     */
    private void checkPreferenceLocation() {
        boolean isOnWaitList = PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity());
        boolean isAfterLogin = PreferenceManager.IS_AFTER_LOGIN.getBooleanValue(getActivity());
        checkCardAcknowledgement();
        // The callback is invoked synchronously at the end of checkIsHaveActiveOrderLoginUser, so
        // the restaurant decision does not wait for any order history response.
        checkIsHaveActiveOrderLoginUser(new HomeScreenFragmentInterface() {
            @Override
            public void onCheckedRestaurant() {
                // Prompts for the preferred restaurant only right after login, when not on a wait
                // list, when the prompt has not already been shown, and when no preferred
                // restaurant has been set yet.
                if (!isOnWaitList && isAfterLogin && !showedDialog
                        && !PreferenceManager.SET_PREFERRED_RESTAURANT.getBooleanValue(getActivity())) {
                    checkPreferredRestaurant();
                } else {
                    getRestaurantLocation();
                }
            }
        });

        // The signed-in header is shown whichever restaurant branch ran.
        showHideProfileSection(View.VISIBLE);
        getWelcomeInformation();
        setProfilePicture(profileImage, frameLayout, false, true, false);
    }

    /**
     * Fetches the order history when the cached list has expired and no fetch is pending.
     * Otherwise it replays the cached order details. Either way the callback runs at the end.
     */
    private void checkIsHaveActiveOrderLoginUser(HomeScreenFragmentInterface callBack) {
        // isCallOrderList stops a second request while one is in flight. orderListCallBack clears
        // it.
        if (CommonUtils.isOrderListExpired(getActivity()) && !isCallOrderList) {
            isCallOrderList = true;
            // The order history request is passed the order callback, the log tag and the two
            // fixed arguments shown.
            getOrderHistoryList(orderListCallBack, TAG, "-365", 5);
        } else {
            // The cached path applies only to a to-go transaction with pickup information. The
            // pickup timestamp becomes the date given to afterOrderHandler.
            String isOrderToGo = PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity());
            String orderDetailsString = PreferenceManager.ORDER_DETAILS_HOME.getStringValue(getActivity());
            OrderDetails orderDetails = CommonUtils.convertJsonToClass(orderDetailsString, OrderDetails.class);
            // The string is checked for emptiness before the parsed object's pickup info is used.
            if (!CommonUtils.isEmptyTextOrNull(orderDetailsString) && orderDetails.getPickUpInfo() != null &&
                    isOrderToGo.equalsIgnoreCase("keys.TRANSACTION_ORDER")) {
                Date dateLocal = new Date(orderDetails.getPickUpInfo().getTimestamp());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateLocal);
                afterOrderHandler("keys.TRANSACTION_ORDER", calendar.getTime());
            }
            // Set on the cached path so the wait-time logic can close the progress dialog.
            shouldDismissProgressDialog = true;
        }
        // Runs after either branch, including just after an asynchronous order request has
        // started.
        callBack.onCheckedRestaurant();
    }

    /**
     * Guest version of the order check. It uses the cached last order and converts its pickup date
     * and time with the current restaurant before applying the order banner logic.
     */
    private void checkIsHaveActiveOrder() {
        String isOrderToGo = PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(PreferenceManager.ORDER_ID.getStringValue(getActivity())) &&
                "keys.TRANSACTION_ORDER".equalsIgnoreCase(isOrderToGo)) {
            CreateOrders lastOrder = CacheUtils.getLastOrderForReorder(getContext());
            // restaurantDetail here is whatever refreshRestaurantDetail parsed from preferences.
            Date pickupDate = DateUtils.convertOrderToGoPickupDate(lastOrder.getPickupDate(), lastOrder.getPickupTime(), restaurantDetail);
            afterOrderHandler("keys.TRANSACTION_ORDER", pickupDate);
        }
    }

    /**
     * Fetches the order's restaurant and registers a geofence for curbside pickup when that
     * restaurant allows car pickup and geofencing. synchronized only covers starting the request,
     * because the response arrives later on its callback.
     */
    private synchronized void getRestaurentDetailsNRegisterGeofence(final String orderId, final long orderPickUpDateTime, final String curbSidePickUpToken, String restaurantId) {
        Log.d("DebugTrace", "Entry orderId: " + orderId);
        // requireContext throws if the fragment is detached when this starts.
        try {
            LocationService.getInstance().getRestaurantDetails(
                    requireContext(), restaurantId, new RetrofitCallBack<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (getActivity() != null && isAdded()) {
                                final RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(requireContext(), response.body());
                                // Both restaurant flags must be true before the geofence is
                                // registered.
                                if (restaurantDetail != null && restaurantDetail.isCarPickup() && restaurantDetail.isEnableGeoFence()) {
                                    // The radius comes from the restaurant when above zero,
                                    // otherwise from the site config. For example, a restaurant
                                    // radius of 0 and a site radius of 150 registers 150.
                                    GeofenceTrackManager.getInstance(requireActivity()).notifyWhenEnterRestaurant(
                                            curbSidePickUpToken, restaurantDetail.getLatitude(), restaurantDetail.getLongitude(),
                                            restaurantDetail.getGeoFenceLocationRadius() > 0 ? restaurantDetail.getGeoFenceLocationRadius() : com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).getGeoFenceLocationRadius(), orderId,
                                            restaurantDetail.isGeoFencePushNotificationEnabled(), orderPickUpDateTime);
                                }
                                Log.d("DebugTrace", "Exit orderId: " + orderId);
                            }
                        }


                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            Log.d(TAG, throwable.toString());
                        }
                    });
        } catch (BaseException e) {
            Log.e(TAG, "Error: ", e);
        }
    }

    /**
     * Copies the application's active order into orderDetailsData and the ORDER_DETAILS_HOME
     * preference. It runs the order banner logic when the pickup has a restaurant id and a to-go
     * order is stored, and always closes the progress dialog.
     */
    private void getOrderDetail() {
        orderDetailsData = OliveGardenApplication.getInstance().getActiveOrder().getOrderDetails();
        PreferenceManager.ORDER_DETAILS_HOME.setStringValue(getActivity(), CommonUtils.convertClassToJson(orderDetailsData));
        // The preference is written before the null checks, so null order details are stored as
        // their serialized form.
        if (orderDetailsData != null && orderDetailsData.getPickUpInfo() != null &&
                !CommonUtils.isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getRestaurantId())) {
            String isOrderToGo = PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity());
            // Requires a stored order id and the to-go transaction type, the same test
            // afterOrderHandler repeats.
            if (!CommonUtils.isEmptyTextOrNull(PreferenceManager.ORDER_ID.getStringValue(getActivity())) &&
                    isOrderToGo.equalsIgnoreCase("keys.TRANSACTION_ORDER")) {
                if (orderDetailsData != null && orderDetailsData.getPickUpInfo() != null) {
                    Date dateLocal = new Date(orderDetailsData.getPickUpInfo().getTimestamp());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(dateLocal);
                    afterOrderHandler("keys.TRANSACTION_ORDER", calendar.getTime());
                }
            }
        }
        // This is the end of the order-history chain, so the dialog is closed here.
        dismissProgressDialog();
    }

    // shows either the welcome section or the sign in button
    private void showHideProfileSection(int visibility) {
        welcomeSection.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            signInButton.setVisibility(View.GONE);
            dummyView.setVisibility(View.GONE);
        } else {
            signInButton.setVisibility(View.VISIBLE);
            dummyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The negative button only dismisses. The positive button runs the action chosen by id and
     * then dismisses. An unknown id just dismisses.
     */
    private void showDialog(final int id, String title, String message,
                            String positiveButton, String negativeButton) {
        final TalrinoDialog dialogs = new TalrinoDialog(getActivity());
        // Listeners are attached before createDialog builds the dialog.
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ORDER_TO_GO reads restaurantDetail's phone number when clicked, not when the
                // dialog was created.
                switch (id) {
                    case ORDER_TO_GO:
                        // call restaurant
                        callIntent(restaurantDetail.getPhoneNumber());
                        break;
                    case JOIN_WAIT_LIST:
                        // find restaurant
                        goToJoinWaitListFindLocationFragment();
                        break;
                    case RATE_THE_APP:
                        // show google playstore rate app page
                        goToPlayStore();
                        break;
                    default:
                        break;
                }
                dialogs.dismiss();
            }
        });
        dialogs.createDialog(title, message, positiveButton, negativeButton);
        dialogs.show();
    }

    /**
     * Opens the location finder either when a restaurant is stored and both location services and
     * GPS are on, or when GPS is on and location permission is granted. Otherwise it shows the
     * turn-on-location screen flagged as coming from the more page.
     */
    private void goToJoinWaitListFindLocationFragment() {
        // The first test uses the framework CommonUtils for location services. The second uses the
        // ui CommonUtils for the permission.
        if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity()) &&
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                        .isLocationEnabled(getContext()) && isGPSEnabled()) {
            getTabFragmentManager()
                    .addFragmentInCurrentTab((JoinWaitListFindLocationFragment) Fragment
                            .instantiate(getContext(), JoinWaitListFindLocationFragment.class.getName()));
        } else if (isGPSEnabled() && CommonUtils.isLocationPermissionGranted(getContext())) {
            // Same destination as the first branch, reached through the permission test instead of
            // a stored restaurant.
            getTabFragmentManager()
                    .addFragmentInCurrentTab((JoinWaitListFindLocationFragment) Fragment
                            .instantiate(getContext(), JoinWaitListFindLocationFragment.class.getName()));
        } else {
            // Both flags tell TurnOnLocationFragment which flow it was opened from.
            Bundle bundle = new Bundle();
            bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
            bundle.putBoolean("keys.KEY_WAITLIST_SELECT_LOCATION_FROM_MORE_PAGE", true);
            getTabFragmentManager().addFragmentInCurrentTab(
                    (TurnOnLocationFragment) Fragment.instantiate(getContext(),
                            TurnOnLocationFragment.class.getName(), bundle));
        }
    }

    /**
     * Remembers that the join screen was opened as a rejoin. continueResumeUIThread checks it when
     * home resumes.
     */
    private boolean isFromRejoin;

    /**
     * Passes the current restaurant and the rejoin flag to the join screen after recording the
     * flag on this fragment.
     */
    private void gotoJoinWaitListFragment(boolean isFromRejoin) {
        this.isFromRejoin = isFromRejoin;
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL", restaurantDetail);
        bundle.putBoolean("keys.REJOIN_WAITLIST", isFromRejoin);
        getTabFragmentManager()
                .addFragmentInCurrentTab((JoinWaitListFragment) Fragment
                        .instantiate(getContext(),
                                JoinWaitListFragment.class.getName(), bundle));
    }

    /**
     * Tries the store app's market URI first. When no app handles it, ActivityNotFoundException is
     * caught and the web page of the same listing is opened instead.
     */
    private void goToPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.talrino.mobile.olivegarden")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=com.talrino.mobile.olivegarden")));
        }
    }

    /**
     * Clearing the order id and transaction type stops afterOrderHandler from showing the rate
     * button again. The screen then shows the thanks header and rebuilds the guest or signed-in
     * view.
     */
    @Override
    public void onSuccessFeedback(boolean showRattingAppDialog) {
        PreferenceManager.ORDER_ID.setStringValue(getActivity(), "");
        PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(), "");
        // Hidden before setLoginOrGuestView runs, so that method's rate-visible branches are not
        // taken.
        rateVisit.setVisibility(View.GONE);
        showThanksRateHeader();
        setLoginOrGuestView();
        if (showRattingAppDialog) {
            showRattingAppDialog();
        }
    }

    /**
     * The stored time is when the prompt was last shown. Example: a value of 0 always passes the
     * interval test, while a value from three days ago fails it. The rating switch must also be
     * on.
     */
    private void showRattingAppDialog() {
        long rateAppInterval = PreferenceManager.RATE_APP_INTERVAL.getLongValue(getActivity());

        // Show only once for every 7 days
        if (PreferenceManager.ENABLE_RATING_SWITCH.getBooleanValue(getContext())
                && rateAppInterval < System.currentTimeMillis() - AlarmManager.INTERVAL_DAY * 7) {

            TalrinoAnalyticUtils.trackActionShowingPlayStoreReviewModal();

            showDialog(RATE_THE_APP, getResources().getString(R.string.rate_us_in_play_store)
                    , getResources().getString(R.string.rate_us_in_play_store_desc),
                    getResources().getString(R.string.yes_button),
                    getResources().getString(R.string.no_button));

            // Recorded when the dialog is shown, not when it is answered, so dismissing it still
            // starts the seven-day wait.
            PreferenceManager.RATE_APP_INTERVAL.setLongValue(getActivity(), System.currentTimeMillis());
        }
    }

    /**
     * Prompts only when both ids are present and differ, ignoring case. Otherwise it refreshes the
     * sticky data from the current restaurant, reloads it, and checks the rating prompt.
     */
    public void checkPreferredRestaurant() {
        String currentRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity());
        String preferredRestaurantId = PreferenceManager.PREFERRED_RESTAURANT_ID.getStringValue(getActivity());

        // Example: current id "12" and preferred id "34" show the prompt. An empty preferred id
        // skips it.
        if (!CommonUtils.isEmptyTextOrNull(currentRestaurantId) && !CommonUtils.isEmptyTextOrNull(preferredRestaurantId)
                && !preferredRestaurantId.equalsIgnoreCase(currentRestaurantId)) {
            showDialogPreferredLocation(preferredRestaurantId);
        } else {
            // Stores the current restaurant JSON through setStickyClosedRestaurant before
            // getRestaurantLocation reads the hierarchical restaurant.
            CommonUtils.setStickyClosedRestaurant(getActivity(), PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()));
            getRestaurantLocation();
            checkRatingApp();
        }
    }

    /**
     * Sets showedDialog first so rebuilds during the dialog do not prompt again. The dialog cannot
     * be cancelled by touching outside it.
     */
    public void showDialogPreferredLocation(final String preferredRestaurantId) {
        showedDialog = true;

        ////analytic
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.modal.modalname", "Do you want to order from your preferred restaurant?");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Modal Tracking", contextData);

        final TalrinoDialog dialog = new TalrinoDialog(getActivity());
        // Back is handled by its own key listener below, not by cancellation.
        dialog.setCancelAble(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes copies the preferred restaurant JSON into the current and nearest slots,
                // switches the id, and marks the preferred restaurant as set. Clearing
                // IS_AFTER_LOGIN keeps later resumes from prompting again.
                PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), false);
                PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), preferredRestaurantId);
                PreferenceManager.SET_PREFERRED_RESTAURANT.setBooleanValue(getActivity(), true);

                // The stored JSON, not the id, is what getRestaurantLocation parses, so both must
                // be updated.
                PreferenceManager.CURRENT_RESTAURANT.
                        setStringValue(getActivity(), PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity()));

                PreferenceManager.NEAREST_RESTAURANT.
                        setStringValue(getActivity(), PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity()));
                CommonUtils.setStickyClosedRestaurant(getActivity(), PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity()));
                getRestaurantLocation();
                // Reruns the whole rebuild so buttons and wait time reflect the newly chosen
                // restaurant.
                continueResumeUIThread();
                showedDialog = false;
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No keeps the current restaurant. The preferred flag is unset only when no
                // current restaurant id exists.
                PreferenceManager.IS_AFTER_LOGIN.setBooleanValue(getActivity(), false);

                // TextUtils.isEmpty is true for null or an empty string.
                if (TextUtils.isEmpty(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()))) {
                    PreferenceManager.SET_PREFERRED_RESTAURANT.setBooleanValue(getActivity(), false);
                }
                showedDialog = false;
                dialog.dismiss();
                CommonUtils.setStickyClosedRestaurant(getActivity(), PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity()));
                getRestaurantLocation();
                checkRatingApp();
            }
        });

        // Back only adjusts the preferred flag and dismisses. IS_AFTER_LOGIN is not cleared and
        // showedDialog stays true, which keeps this fragment instance from prompting again.
        dialog.setOnBackButtonClickListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (TextUtils.isEmpty(PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()))) {
                        PreferenceManager.SET_PREFERRED_RESTAURANT.setBooleanValue(getActivity(), false);
                    }

                    dialog.dismiss();
                    // Returning true consumes the back key so the dialog does not handle it again.
                    return true;
                }
                return false;
            }
        });
        dialog.createDialog(getResources().getString(R.string.dialog_preferred_title),
                getResources().getString(R.string.dialog_preferred_message),
                getResources().getString(R.string.yes_uppercase_button),
                getResources().getString(R.string.no_uppercase_button));
        dialog.show();
    }

    /**
     * Public entry for an order-to-go action. A restaurant without to-go shows a popup with its
     * phone number. No restaurant leads to the finder when GPS is on, otherwise the
     * turn-on-location screen.
     */
    public void onClickOrderToGo() {
        if (restaurantDetail != null) {
            if (!restaurantDetail.isOrderToGo()) {
                CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, restaurantDetail.getPhoneNumber());
            } else {
                selectOrderTabMenuCategory();
            }
        } else {
            if (isGPSEnabled()) {
                goToRestaurantFinderFragment();
            } else {
                turnOnLocationFragment();
            }
        }
    }

    /**
     * Applies only with a stored order id and the to-go type. After pickup it restores the buttons
     * and offers rate-your-visit until a feedback window ends. Before pickup on the same day it
     * shows the order banner and hides the action buttons.
     */
    public void afterOrderHandler(String isOrderToGo, Date datePickup) {
        if (!CommonUtils.isEmptyTextOrNull(PreferenceManager.ORDER_ID.getStringValue(getActivity())) &&
                isOrderToGo.equalsIgnoreCase("keys.TRANSACTION_ORDER")) {
            Calendar calendar = Calendar.getInstance();
            Date dateNow = calendar.getTime();
            // compareTo >= 0 means now is at or after the pickup time.
            if (datePickup != null && dateNow.compareTo(datePickup) >= 0) {
                // A wait-list transaction type is kept so it is not erased by an order that has
                // already been picked up.
                if (!"keys.TRANSACTION_WAIT_LIST"
                        .equalsIgnoreCase(PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity()))) {
                    PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getContext(), "");
                }
                // Pickup is done, so the to-go warning gives way to the normal Order To Go button.
                orderToGoWarning.setVisibility(View.GONE);
                orderToGoButton.setVisibility(View.VISIBLE);
                showHideMakeReservationBtn();
                // Rate-your-visit shows until the window computed below has passed.
                rateVisit.setVisibility(View.VISIBLE);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(datePickup);
                SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext());
                // The window is limitFeedbackTime hours after pickup when configured above zero.
                // Example: pickup at 18:00 with a limit of 4 keeps the rate button until 22:00,
                // after which the order id and cached details are cleared.
                if (siteConfig != null && siteConfig.getLimitFeedbackTime() > 0) {
                    calendar2.add(Calendar.HOUR_OF_DAY, siteConfig.getLimitFeedbackTime());
                } else {
                    calendar2.add(Calendar.DAY_OF_YEAR, 1); // after next day the rate your visit is over
                }
                Date datePickupPlus2Days = calendar2.getTime();
                // Once past the window, the order is forgotten, so the next rebuild shows no order
                // state.
                if (datePickupPlus2Days != null && dateNow.compareTo(datePickupPlus2Days) >= 0) {
                    PreferenceManager.ORDER_ID.setStringValue(getActivity(), "");
                    rateVisit.setVisibility(View.GONE);
                    PreferenceManager.ORDER_DETAILS_HOME.setStringValue(getActivity(), null);
                }
            } else {
                // Future pickup: the banner replaces the action buttons and the wait-time line.
                if (isSameDay(calendar, datePickup)) {
                    orderToGoWarning.setVisibility(View.VISIBLE);
                    estimatedWaitTimeStatus.setVisibility(View.GONE); // hide wait time status
                    tooltipInfoNoWait.setVisibility(View.GONE);
                    rateVisit.setVisibility(View.GONE);
                    orderToGoButton.setVisibility(View.GONE);
                    joinWaitListButton.setVisibility(View.GONE);
                    makeReservationBtn.setVisibility(View.GONE);
                    mobilePayButton.setVisibility(View.GONE);
                }
            }
            // Hides the wait-list banner whenever an active to-go order id is handled.
            // checkOnWaitList can show it again later in the chain.
            waitListWarningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a null pickup date.
     */
    private boolean isSameDay(Calendar currentC, Date pickUp) {
        if (pickUp != null) {
            Calendar pickUpC = Calendar.getInstance();
            pickUpC.setTime(pickUp);
            if (currentC.get(Calendar.DAY_OF_MONTH) == pickUpC.get(Calendar.DAY_OF_MONTH)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On a wait list with the wait-list transaction type, the banner replaces every action button
     * and the details are fetched when online. Otherwise the wait time is shown unless a to-go
     * warning is already up.
     */
    private void checkOnWaitList(String isWaitList) {
        // Both the ON_WAIT_LIST flag and the transaction type must agree before the banner is
        // shown.
        if (PreferenceManager.ON_WAIT_LIST.getBooleanValue(getActivity())
                && isWaitList.equalsIgnoreCase("keys.TRANSACTION_WAIT_LIST")) {
            waitListWarningLayout.setVisibility(View.VISIBLE);
            orderToGoWarning.setVisibility(View.GONE);
            rateVisit.setVisibility(View.GONE);
            joinWaitListButton.setVisibility(View.GONE);
            orderToGoButton.setVisibility(View.GONE);
            estimatedWaitTimeStatus.setVisibility(View.GONE);
            tooltipInfoNoWait.setVisibility(View.GONE);
            makeReservationBtn.setVisibility(View.GONE);
            mobilePayButton.setVisibility(View.GONE);

            if (CommonUtils.isNetworkAvailable(getActivity())) {
                requestWaitListDetails();
            }

        } else {
            // A visible to-go warning means a same-day pickup is pending, so the wait time is
            // skipped and only the dialog is closed.
            if (orderToGoWarning.getVisibility() != View.VISIBLE) {
                //show estimate wait time
                checkWaitListAvailability();
            } else {
                dismissProgressDialog();
            }
            // State is tracked only when some transaction type is stored.
            if (!CommonUtils.isEmptyTextOrNull(isWaitList)) {
                setTrackState(PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity()));
            }
        }
    }

    /**
     * display the position on the waitlist
     */
    private void setWaitlistStatus(WaitList waitListDetails) {
        // A null result leaves the banner as it was.
        if (waitListDetails != null) {
            String waitlistPos = getWaitListPosString(waitListDetails);
            waitListPosition.setText(waitlistPos);
            waitListPosition.setVisibility(View.VISIBLE);
            // The promo line is decided from the same details object used for the position text.
            setWineWhileYouWaitLayout(waitListDetails);
            setTrackState(PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity()));
        }
    }

    /**
     * WinePromoUtils decides eligibility from the site config, the wait-list restaurant and the
     * details. The restaurant's message wins over the site config's, and the layout is hidden when
     * neither has text.
     */
    private void setWineWhileYouWaitLayout(WaitList waitListDetails) {
        // Uses the wait-list restaurant from CommonUtils rather than restaurantDetail for the
        // eligibility test.
        if (WinePromoUtils.isWineWhileYouWaitEnable(CommonUtils.getSiteConfig(getActivity()),
                CommonUtils.getJWLRestaurant(getActivity()), waitListDetails)) {
            wineWhileYouWaitLayout.setVisibility(View.VISIBLE);
            SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext());
            // restaurantDetail is still the current restaurant here and may differ from the
            // wait-list one.
            if (restaurantDetail != null && !TextUtils.isEmpty(restaurantDetail.getWebaheadPromoHomeMessage())) {
                wineWhileYouWaitText.setText(restaurantDetail.getWebaheadPromoHomeMessage());
            } else if (siteConfig != null && !TextUtils.isEmpty(siteConfig.getWebaheadPromoHomeMessage())) {
                wineWhileYouWaitText.setText(siteConfig.getWebaheadPromoHomeMessage());
            } else {
                wineWhileYouWaitLayout.setVisibility(View.GONE);
            }
        } else {
            wineWhileYouWaitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This method prepare text for string
     *
     * @param waitListDetails data model
     */
    private String getWaitListPosString(WaitList waitListDetails) {
        // Position 1 uses the next-in-line string. Any other value, 0 included, uses the numbered
        // string. Example: 3 becomes "3" followed by whatever getSuffixNumber returns for 3.
        int placeInWaitList = waitListDetails.getPlaceInWaitingList();
        String suffix = CommonUtils.getSuffixNumber(placeInWaitList);

        String waitListPosString = getResources().getString(R.string.waitlist_next_in_line_info);
        // Only exactly 1 gets the next-in-line wording.
        if (placeInWaitList != 1) {
            waitListPosString = getResources().getString(R.string.on_wait_list,
                    placeInWaitList + suffix);
        }
        return waitListPosString;
    }

    /**
     * Uses the wait-list restaurant JSON, which is stored separately from the current restaurant,
     * so the confirmation screen shows the restaurant actually joined.
     */
    private void navigateToWaitListConfirmation() {
        String waitListDetailStr = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());

        Bundle bundle = new Bundle();
        // The parse may return null, and that null is what the bundle carries.
        bundle.putSerializable("keys.KEY_RESTAURANT_DETAIL",
                CommonUtils.convertJsonToRestaurantDetail(getActivity(), waitListDetailStr));
        getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListConfirmationFragment) Fragment
                .instantiate(getContext(), JoinWaitListConfirmationFragment.class.getName(), bundle));
    }

    /***** waitlist status *****/
    private boolean waitListOpen = false;

    /**
     * Counter field with no use in the methods shown here.
     */
    private int count = 0;

    /**
     * True while an order history request started by checkIsHaveActiveOrderLoginUser is pending.
     */
    private boolean isCallOrderList;

    private boolean isCardMandateShowed;

    /**
     * Check the wait time status and display it
     */
    private void checkWaitListAvailability() {
        // Sets the wait-time line for the current restaurant. A closed wait list yields a local
        // status text without any request. An open wait list requests the availability quote. Any
        // exception ends as Unavailable.
        try {
            // When wait lists are not available for this restaurant the line and tooltip are
            // hidden rather than marked Unavailable.
            if (restaurantDetail != null
                    ? CommonUtils.isAvailableToJoinWaitList(getActivity(), restaurantDetail.isEnableWebAheadForApp())
                    : false) {

                // Takes the weekly "OP" hours. If any entry lacks an open time, the whole list is
                // replaced by the restaurant's own work hours.
                List<WorkHour> workHours = WeeklyHoursUtil.getInstance().getWeeklyHours(restaurantDetail.getWeeklyHours(), "OP");
                // Example: seven entries with one null open time means workHours becomes
                // getWorkHours() for every day.
                for (WorkHour workHour : workHours) {
                    if (workHour.getOpen() == null) {
                        workHours = restaurantDetail.getWorkHours();
                        break;
                    }
                }

                // A null or empty hours list ends as Unavailable.
                if (workHours != null && workHours.size() > 0) {
                    // Open, close, wait list open, wait list close times
                    Calendar instancedCal = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
                    // waitListOpen is stored in the field because getWaitListStatus later requires
                    // it to be true before showing a quote.
                    waitListOpen = CommonUtils.isWaitlistTime(restaurantDetail, instancedCal);
                    // Closed wait list. The status is built from the wait-list and store hours in
                    // the restaurant's time zone, with times converted from "HH:mm:ss" to "h:mm
                    // a".
                    if (!waitListOpen) {
                        Map<String, String> map = CommonUtils.getOpenAndCloseHours
                                ("WL", instancedCal, restaurantDetail);
                        String waitListOpenTime = map.get("open");
                        String waitListCloseTime = map.get("close");
                        map = CommonUtils.getOpenAndCloseHours("OP", instancedCal,
                                restaurantDetail);
                        String openHoursOpen = map.get("open");
                        String openHoursClose = map.get("close");

                        // Not yet past the store's open hour means the restaurant opens later
                        // today.
                        boolean opensLater = !CommonUtils.isAfterOpenHour(instancedCal, openHoursOpen);
                        boolean hasStoreClosed = CommonUtils.isAfterCloseHour(instancedCal, openHoursClose);
                        boolean hasWaitListClosed = CommonUtils.isAfterCloseHour(instancedCal, waitListCloseTime);

                        String restaurantWaitListStatus;

                        // Example: at 09:00 with a wait-list open time of 11:00:00, the text uses
                        // 11:00 AM.
                        if (opensLater) {
                            restaurantWaitListStatus = getString(R.string.waitlist_status_opens_at,
                                    CommonUtils.uiTimeFormatter(waitListOpenTime,
                                            "HH:mm:ss",
                                            "h:mm a", restaurantDetail));
                        } else {
                            // Example: at 21:30 with the wait list closed at 21:00 and the store
                            // closing at 22:00:00, this branch shows "closing at" with 10:00 PM,
                            // the store's closing time.
                            if (hasWaitListClosed && !hasStoreClosed) {
                                restaurantWaitListStatus = getString(R.string.waitlist_status_closing_at,
                                        CommonUtils.uiTimeFormatter(openHoursClose,
                                                "HH:mm:ss",
                                                "h:mm a", restaurantDetail));
                            } else if (hasStoreClosed) {
                                restaurantWaitListStatus = getString(R.string.waitlist_status_closed);
                            } else {
                                restaurantWaitListStatus = getString(R.string.waitlist_status_opens_at,
                                        CommonUtils.uiTimeFormatter(waitListOpenTime,
                                                "HH:mm:ss",
                                                "h:mm a", restaurantDetail));
                            }
                        }

                        setWaitListStatusToView(restaurantWaitListStatus);

                        // Consumes the one-shot flag so only the first such pass closes the
                        // dialog.
                        if (shouldDismissProgressDialog) {
                            shouldDismissProgressDialog = false;
                            dismissProgressDialog();
                        }
                        // Skips the availability request because the wait list is closed.
                        return;
                    }

                    // Requesting the waitlist status
                    try {
                        // Avoids stacking a second progress dialog when one is already flagged as
                        // showing.
                        if (!PreferenceManager.IS_SHOW_PROGRESS_DIALOG.getBooleanValue(getActivity())) {
                            showLoadingProgressDialog(getActivity());
                        }
                        // Site id preference order: corporation id, then location number, then the
                        // literal "TOG".
                        String siteId = "TOG";
                        if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getCorporationId())) {
                            siteId = restaurantDetail.getCorporationId();
                        } else if (!CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber())) {
                            siteId = restaurantDetail.getLocationNumber();
                        }
                        // The XML reply goes to webAheadCallBack, which passes it to
                        // getWaitListStatus.
                        WebAheadService.getInstance().getWebAheadAvailabilityV2(getContext(), 0,
                                restaurantDetail.getRestaurantNumber(), siteId, webAheadCallBack);
                    } catch (Exception e) {
                        dismissProgressDialog();
                        LOG.e(TAG, "Error: ", e);
                    }
                } else {
                    // No usable hours, so nothing is requested.
                    dismissProgressDialog();
                    setWaitListStatusToView("Unavailable");
                }
            } else {
                // Not available to join: the line is simply hidden.
                dismissProgressDialog();
                estimatedWaitTimeStatus.setVisibility(View.GONE);
                tooltipInfoNoWait.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Runtime errors, for example from the hours or time helpers, end with the dialog
            // closed and Unavailable shown.
            dismissProgressDialog();
            setWaitListStatusToView("Unavailable");
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Handles the nearest-restaurant lookup. A parsed result triggers a full-details request
     * handled by restaurantDetailsCallBack. Any other outcome closes the dialog, marks the wait
     * time Unavailable, and falls back to the stored restaurant.
     */
    RetrofitCallBack<String> closestRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // Drops the response if the fragment has been detached.
            if (getActivity() != null && isAdded()) {
                if (response.isSuccessful()) {
                    RestaurantDetail restaurantDetails = CommonUtils.
                            convertJsonToRestaurantDetail(getActivity(), response.body());
                    // The nearest-restaurant reply is only used for its id. Full details come from
                    // the second request.
                    if (restaurantDetails != null) {
                        try {
                            // Set before the request so restaurantDetailsCallBack knows to save
                            // the reply.
                            afterCheckNearest = true;
                            LocationService.getInstance().getRestaurantDetails(
                                    getContext(), restaurantDetails.getId(), restaurantDetailsCallBack);
                        } catch (BaseException e) {
                            LOG.e(TAG, "Error: ", e);
                        }
                    } else {
                        // Unparseable body: same fallback as an HTTP error.
                        dismissProgressDialog();
                        setWaitListStatusToView("Unavailable");
                        mappingUIFromLatestRestaurant();
                    }
                } else {
                    dismissProgressDialog();
                    setWaitListStatusToView("Unavailable");
                    mappingUIFromLatestRestaurant();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            // Only isAdded is checked here. The fallback reads preferences through getActivity.
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            setWaitListStatusToView("Unavailable");
            mappingUIFromLatestRestaurant();
        }
    };

    // get detail regular restaurants
    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // For guests, restaurantDetail is replaced by the parsed reply even when it is null.
            // Signed-in users keep their own field. After a nearest lookup the raw body is saved
            // as the current, nearest and analytics restaurant.
            if (getActivity() != null && isAdded()) {
                if (response.isSuccessful()) {
                    RestaurantDetail restaurantDetails = CommonUtils.
                            convertJsonToRestaurantDetail(getActivity(), response.body());
                    // Signed-in users' restaurantDetail is left to the preferred-restaurant flow.
                    if (!isUserLoggedIn()) {
                        restaurantDetail = restaurantDetails;
                    }
                    // A null parse closes the dialog and stops, without saving anything.
                    if (restaurantDetails == null) {
                        dismissProgressDialog();
                        return;
                    }

                    // The raw JSON body is saved, not a re-serialized object, so later parses see
                    // exactly what the server sent.
                    if (afterCheckNearest) {
                        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                        PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), response.body());
                        PreferenceManager.NEAREST_RESTAURANT.setStringValue(getActivity(), response.body());
                        PreferenceManager.NEAREST_RESTAURANT_FOR_STATIC_ANALYTICS.setStringValue(getActivity(), response.body());
                        // Set before getRestaurantLocation so a closed wait list closes the dialog
                        // in checkWaitListAvailability.
                        shouldDismissProgressDialog = true;
                        CommonUtils.setStickyClosedRestaurant(getActivity(), response.body());
                        // Re-reads restaurantDetail from preferences, then updates the name and
                        // the wait-list state.
                        getRestaurantLocation();
                    }
                    dismissProgressDialog();
                } else {
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
        }
    };

    /**
     * Handles the wait-list details poll. Active statuses show the position and schedule the next
     * poll. Completed clears the wait-list data and rebuilds the screen. An error field, any other
     * status, a non-200 code or a failure goes to the auto-remove check.
     */
    private RetrofitCallBack<String> getWebAHeadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                // Only HTTP 200 is parsed. Other codes are treated like a missing record.
                if (response.code() == 200) {
                    JSONObject responseObject = getJsonObjectFromResponse(HomeScreenFragment.class, response);
                    if (responseObject == null) {
                        dismissProgressDialog();
                        return;
                    }
                    // The error key comes from a string resource, so it must match the server's
                    // field name.
                    if (responseObject.has(getString(R.string.error))) {
                        checkAutoRemoveWaitListEnable();
                    } else {
                        // optString returns an empty string when the field is absent, so no status
                        // goes to the final else.
                        String waitListStatus = responseObject.optString("status");
                        if (waitListStatus.equalsIgnoreCase("NotYetArrived")
                                || waitListStatus.equalsIgnoreCase("Waiting")
                                || waitListStatus.equalsIgnoreCase("PartiallyArrived")
                                || waitListStatus.equalsIgnoreCase("Notified")) {
                            // Gson maps the whole JSON object onto WaitList, including the
                            // position used by getWaitListPosString.
                            WaitList waitListDetails = new Gson().fromJson(responseObject.toString(), WaitList.class);
                            setWaitlistStatus(waitListDetails);
                            //refresh waitlist status every 3 minutes
                            mWaitListHandler.postDelayed(mWaitListRunnable, 1000 * 60 * 3);

                            //check if the waitlist is still for the current date
                            checkWaitlistStillAvailable();

                        } else if (waitListStatus.equalsIgnoreCase("Completed")) {
                            // Completed: the wait-list data is reset before
                            // refreshRestaurantDetail rebuilds the screen, so the banner does not
                            // return.
                            checkNoRecordsData();
                            // Runs the full resume chain again, which may issue its own requests.
                            refreshRestaurantDetail(getActivity());

                        } else {
                            // Statuses outside the active set and Completed are handled like a
                            // missing record.
                            checkAutoRemoveWaitListEnable();
                        }
                    }
                } else {
                    checkAutoRemoveWaitListEnable();
                }
                // Closes the dialog on every path of a response received while attached.
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            checkAutoRemoveWaitListEnable();
            dismissProgressDialog();
        }
    };

    /**
     * Handles the order history. A 200 reply records the fetch time and clears the pending flag.
     * The transaction is marked as an order unless a wait list is stored. The first submitted
     * order in newest-first order becomes active, and submitted orders may get geofences.
     */
    private RetrofitCallBack<String> orderListCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                // Other codes only clear the pending flag and close the dialog.
                if (response.code() == 200) {
                    JSONObject responseObject = getJsonObjectFromResponse(HomeScreenFragment.class, response);
                    if (responseObject == null) {
                        dismissProgressDialog();
                        return;
                    }
                    // Cleared only once a parseable body exists. The later exception and non-200
                    // paths clear it too.
                    isCallOrderList = false;
                    // The fresh timestamp makes CommonUtils.isOrderListExpired false until it
                    // lapses again.
                    PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(), Calendar.getInstance().getTimeInMillis());
                    try {
                        if (responseObject.has("error")) {
                            dismissProgressDialog();
                            return;
                        }
                        if (responseObject.has("orders")) {
                            String isWaitList = PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.getStringValue(getActivity());
                            // A stored wait-list type is kept so an order history reply does not
                            // overwrite the wait-list state.
                            if (!"keys.TRANSACTION_WAIT_LIST".equalsIgnoreCase(isWaitList)) {
                                PreferenceManager.TYPE_OF_SUCCESS_TRANSACTION.setStringValue(getActivity(), "keys.TRANSACTION_ORDER");
                            }
                            SiteConfigModel siteConfigModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(requireActivity());
                            siteConfigModel.getEstimatedGeoFenceAlertThreshold();
                            // A null parse or an empty list closes the dialog and keeps any
                            // earlier active order.
                            Orders orderDetails = CommonUtils.convertJsonToClass(responseObject.toString(), Orders.class);
                            if (orderDetails == null || orderDetails.getOrders().isEmpty()) {
                                dismissProgressDialog();
                                return;
                            }
                            // Comparing o2 before o1 sorts newest first by submitted timestamp.
                            Collections.sort(orderDetails.getOrders(), new Comparator<Order>() {
                                @Override
                                public int compare(Order o1, Order o2) {
                                    return Long.toString(o2.getSubmittedDateTimeStamp()).
                                            compareTo(Long.toString(o1.getSubmittedDateTimeStamp()));
                                }
                            });
                            // Stays null when no order in the list is submitted.
                            Order activeOrder = null;
                            for (Order order : orderDetails.getOrders()) {
                                Log.d("DebugTrace", "OrderId: " + order.getOrderId() + " Status: " + order.getStatus());
                                // A null status is skipped.
                                if (order.getStatus() != null && order.getStatus().toLowerCase().equalsIgnoreCase("submitted")) {
                                    // A submitted order gets a geofence only when the site enables
                                    // geofencing, the order id is not already tracked, and its
                                    // pickup time has not passed.
                                    if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getSiteConfig(getContext()).isEnableGeoFence()
                                            && !GeofenceTrackManager.getInstance(requireActivity()).geofenceListProviderContains(order.getOrderId())
                                            && !CommonUtils.isPickupDateExpired(order.getOrderDetails().getPickUpInfo().getTimestamp())) {
                                        getRestaurentDetailsNRegisterGeofence(order.getOrderId(), order.getOrderDetails().getPickUpInfo().getTimestamp(), order.getOrderDetails().getCurbSidePickUpToken(), order.getRestaurant().getId());
                                    }
                                    // Because of the sort, the first submitted order found is the
                                    // newest one.
                                    if (activeOrder == null) {
                                        activeOrder = order;
                                    }
                                }
                            }
                            // With no submitted order, the application's earlier active order is
                            // left in place and is still used below.
                            if (activeOrder != null) {
                                OliveGardenApplication.getInstance().setActiveOrder(activeOrder);
                            }

                            // The stored order id then drives afterOrderHandler through
                            // getOrderDetail.
                            if (OliveGardenApplication.getInstance().getActiveOrder() != null) {
                                PreferenceManager.ORDER_ID.setStringValue(getActivity(),
                                        OliveGardenApplication.getInstance().getActiveOrder().getOrderId());

                                getOrderDetail();
                            } else {
                                dismissProgressDialog();
                            }
                        }
                    } catch (Exception e) {
                        isCallOrderList = false;
                        LOG.e(TAG, "Error: ", e);
                        dismissProgressDialog();
                    }
                } else {
                    isCallOrderList = false;
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            // A failure also records the fetch time, so no retry happens until the list expires
            // again.
            PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(), Calendar.getInstance().getTimeInMillis());
            isCallOrderList = false;
            dismissProgressDialog();
        }
    };

    /**
     * Passes the availability XML on to getWaitListStatus. A missing body or a failure marks the
     * wait time Unavailable.
     */
    private RetrofitCallBack<String> webAheadCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                // A non-null body is passed on even for non-2xx responses.
                if (response.body() != null) {
                    getWaitListStatus(response.body());
                } else {
                    dismissProgressDialog();
                    setWaitListStatusToView("Unavailable");
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable throwable) {
            if (!isAdded()) {
                return;
            }
            dismissProgressDialog();
            setWaitListStatusToView("Unavailable");
        }
    };

    /**
     * Convert the XML response into an object
     * and display the relevant details
     *
     * @param waitListStatus XML response
     */
    private void getWaitListStatus(String waitListStatus) {
        // Parses the SOAP-style XML into an envelope, then takes the status and the quote for the
        // site's default party size. Text is shown only when waitListOpen is true, a quote exists
        // and the status is "available".
        String webAheadStatus;
        WAHeadQuote mwaHeadQuote;
        SiteConfigModel model = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .getSiteConfig(getContext());

        //Convert xml to model
        final Envelope envelope = CommonUtils.convertXMLToClass(waitListStatus, Envelope.class);

        // Setup waithead status
        webAheadStatus = CommonUtils.getWebAheadStatus(envelope);

        // Setup the quote details
        mwaHeadQuote = CommonUtils.getWaHeadQuote(envelope, model.getDefaultWaitTimePartySize());

        /*Add the information to wahead search model*/
        WAHeadSearchModel waHeadSearchModel = new WAHeadSearchModel();
        // The search model only carries the status and quote into the checks below.
        waHeadSearchModel.setStatus(webAheadStatus);
        waHeadSearchModel.setmWaHeadQuote(mwaHeadQuote);

        // waitListOpen was set by checkWaitListAvailability before the request was sent.
        if (waitListOpen && waHeadSearchModel.getmWaHeadQuote() != null
                && webAheadStatus != null && webAheadStatus.equalsIgnoreCase("available")) {

            // Quote times arrive as strings and are compared as text before being parsed.
            String timeHigh = waHeadSearchModel.getmWaHeadQuote().getHighTime();
            String timeLow = waHeadSearchModel.getmWaHeadQuote().getLowTime();

            // Zero wait: high is "0" and equals low. Example: low "0" and high "0" give the
            // no-wait text with the default party count.
            if (!CommonUtils.isEmptyTextOrNull(timeHigh)
                    && "0".equalsIgnoreCase(timeHigh)
                    && timeHigh.equalsIgnoreCase(timeLow)) {
                setWaitListStatusToView(getResources().getString(R.string.waitlist_status_no_wait,
                        "Currently No Wait",
                        String.valueOf(CommonUtils.getDefaultPartyCount(model.getDefaultWaitTimePartySize()))));
            } else if (!CommonUtils.isEmptyTextOrNull(timeHigh) && !CommonUtils.isEmptyTextOrNull(timeLow)) {
                // 300 is used when the site config gives no threshold. A configured value must
                // parse as an integer.
                int threshold = 300;
                // Empty or null config text keeps the default.
                if (!CommonUtils.isEmptyTextOrNull(model.getEstimatedWaitTimeThreshold())) {
                    threshold = Integer.parseInt(model.getEstimatedWaitTimeThreshold());
                }
                // Range text for the normal case. Example: low "15" and high "25" give "15-25
                // Mins".
                String message = getResources().getString(R.string.waitlist_status_est_time,
                        timeLow + "-" + timeHigh +" Mins",
                        String.valueOf(CommonUtils.getDefaultPartyCount(model.getDefaultWaitTimePartySize())));

                // Either bound above the threshold shows the configured threshold text, or the
                // fixed fallback when none is set. Example: low "20" and high "400" with threshold
                // 300 takes this branch.
                if (!(Integer.parseInt(timeLow) <= threshold) || !(Integer.parseInt(timeHigh) <= threshold)) {
                    // time above the threshold shows the "call restaurant" label
                    setWaitListStatusToView(CommonUtils.isEmptyTextOrNull(model.getEstimatedThresholdText())
                            ? "Estimated Wait:Call Restaurant"
                            : model.getEstimatedThresholdText());
                } else if (timeHigh.equalsIgnoreCase(timeLow)) {
                    // Equal bounds show a single value. Example: low "10" and high "10" give "10
                    // Mins ".
                    setWaitListStatusToView(getResources().getString(R.string.waitlist_status_est_time,
                            timeLow + " Mins "
                            , String.valueOf(CommonUtils.getDefaultPartyCount(model.getDefaultWaitTimePartySize()))));
                } else {
                    setWaitListStatusToView(message);
                }
            } else {
                // A missing low or high time counts as unavailable.
                setWaitListStatusToView("Unavailable");
            }
        } else {
            setWaitListStatusToView("Unavailable");
        }
        // Every path through this method ends with the dialog closed.
        dismissProgressDialog();
    }

    /**
     * A non-empty status derived from the weekly hours overrides the passed status. The line is
     * hidden for "Party of" text when the restaurant disables wait times. A closed day forces the
     * closed text, and "Unavailable" hides the line and tooltip.
     */
    private void setWaitListStatusToView(String status) {
        boolean isNotAvailable = false;
        boolean isRestaurantClosedOnThisDay = false;
        // Without a restaurant only the Unavailable check below applies, and the text is left
        // unchanged.
        if (restaurantDetail != null) {
            // Today is formatted for the restaurant so it can be matched against the closed-day
            // list.
            String dateShow = DateUtils.formatSimpleDate(Calendar.getInstance().getTimeInMillis(), restaurantDetail);
            // The merged closed-day list comes from RestaurantHourUtil.
            List<String> listClosedDays = RestaurantHourUtil.getInstance(getActivity()).getMergedClosedDays(getActivity());
            estimatedWaitTimeStatus.setVisibility(View.VISIBLE);
            // The line is made visible first. Later checks may hide it again.
            isRestaurantClosedOnThisDay = listClosedDays.contains(dateShow);
            // A status derived from the weekly hours, when non-empty, takes priority over the
            // quote-based text.
            String waitListStatus = CommonUtils.getWaitListStatusFromWeeklyHours(getContext(), restaurantDetail
                    .getWeeklyHours(), restaurantDetail.getTimeZoneInUTC(), getClass().getSimpleName());

            // Example: a quote of "15-25 Mins" is replaced when the weekly-hours helper returns a
            // non-empty status for today.
            if (!CommonUtils.isEmptyTextOrNull(waitListStatus)) {
                status = waitListStatus;
            }

            // Quote texts contain "Party of"; they are hidden when the restaurant disables showing
            // wait times.
            if (status.contains("Party of") && !restaurantDetail.isDisplayWaitListTimeEnabled()) {
                estimatedWaitTimeStatus.setVisibility(View.GONE);
            }

            estimatedWaitTimeStatus.setText(status);
            tooltipInfoNoWait.setVisibility(View.GONE);

            // The tooltip appears only for the no-wait text and only when wait times are
            // displayed.
            if (status.contains("Currently No Wait") && restaurantDetail.isDisplayWaitListTimeEnabled()) {
                tooltipInfoNoWait.setVisibility(View.VISIBLE);
            }
        }
        // Case-insensitive, so the literal passed by the callers matches.
        if ("Unavailable".equalsIgnoreCase(status)) {
            isNotAvailable = true;
        }
        // A closed day overrides the text while leaving the line visible.
        if (isRestaurantClosedOnThisDay) {
            estimatedWaitTimeStatus.setText(getString(R.string.waitlist_status_closed));
        } else if (isNotAvailable) {
            estimatedWaitTimeStatus.setVisibility(View.GONE);
            tooltipInfoNoWait.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only on the first launch, and the flag is cleared before any prompt, so the prompt
     * appears once even if dismissed. Without fine location an explanation dialog leads to the
     * request. With permission but location off, the enable-location dialog is shown.
     */
    private void checkRequiredPermission() {
        // Cleared at once, so a later resume never reaches these prompts.
        if (PreferenceManager.FIRST_LAUNCH.getBooleanValue(getContext())) {
            PreferenceManager.FIRST_LAUNCH.setBooleanValue(getContext(), false);
            boolean isFineLocationGranted = CommonUtils.isLocationPermissionGranted(getActivity());
            boolean isGpsEnabled = isGPSEnabled();
            boolean isLocationEnabled = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                    .isLocationEnabled(getActivity());

            // The no-thanks button dismisses and shows instructions for enabling the permission
            // manually.
            if (!isFineLocationGranted) {
                // At API level 29 and below, fine and background location are requested together.
                // Above it, only fine location is requested here, and the background request
                // follows a grant in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT <= 29) {
                    GeofenceUtils.showAlertDialog(getActivity(), getString(R.string.request_locationg_background_permission_home_title),
                            getString(R.string.request_locationg_background_permission_home), getString(R.string.settings),
                            (dialog, which) -> requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"}, REQUEST_CODE_FINE_LOCATION),
                            getString(R.string.no_thanks), (dialog, which) -> {
                                dialog.dismiss();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.enable_location_permission_instruction));
                            });
                } else {
                    // Same dialog text, but only fine location is requested.
                    GeofenceUtils.showAlertDialog(getActivity(), getString(R.string.request_locationg_background_permission_home_title),
                            getString(R.string.request_locationg_background_permission_home), getString(R.string.settings),
                            (dialog, which) -> requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, REQUEST_CODE_FINE_LOCATION),
                            getString(R.string.no_thanks), (dialog, which) -> {
                                dialog.dismiss();
                                CommonUtils.showServiceOffDialog(getActivity(), getString(R.string.enable_location_permission_instruction));
                            });
                }
            } else if (!isGpsEnabled || !isLocationEnabled) {
                // Permission granted but GPS or location services off.
                CommonUtils.showEnabledLocationService(getActivity());
            }
        }
    }

    /**
     * Only the first grant result is examined. An empty result array counts as not allowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check.
        boolean isAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        Log.d("debugtrace", "onRequestPermissionsResult");
        switch (requestCode) {
            // The restaurant is called only after the phone permission is granted.
            case Constants.MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (isAllowed) {
                    callIntent(restaurantDetail.getPhoneNumber());
                }
                break;

            // Whatever the outcome, the tab stack is cleared back to home and the home tab
            // reselected.
            case PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION:

                // Clears every stack except home before selecting it.
                getTabFragmentManager().clearAllStackExceptHome();
                getTabFragmentManager().selectTab(OGTabId.HOME, true);
                if (isAllowed) {
                    Log.d("debugtrace", "onRequestPermissionsResult using all");
                }
                break;
            // A grant requests coarse location only if the helper still reports no permission,
            // then always requests background location. A denial sets the analytics skip flag.
            case REQUEST_CODE_FINE_LOCATION:
                if (isAllowed) {
                    // Coarse is requested only when the fine-permission helper still reports no
                    // permission after the grant.
                    if (!CommonUtils.isLocationPermissionGranted(getActivity())) {
                        requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_CODE_COARSE_LOCATION);
                    }
                    analytics_nw_dialog = false;
                    // The background request is made after the fine grant. Its result lands in the
                    // PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION case.
                    requestPermissions(new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION);
                    Log.d("debugtrace", "onRequestPermissionsResult using");
                } else {
                    // Only an explicit denial in the first result sets the flag. An empty result
                    // does not.
                    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                        //analytic
                        analytics_nw_dialog = true;
                        Log.d("debugtrace", "onRequestPermissionsResult deny");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Baseline: Order To Go shown, reservation and wait-list buttons per config, and the order
     * warning, rate button, wait-list banner and wine promo hidden. The order and wait-list logic
     * then builds on this.
     */
    private void setDefaultView() {
        orderToGoWarning.setVisibility(View.GONE);
        showHideMakeReservationBtn();
        orderToGoButton.setVisibility(View.VISIBLE);
        rateVisit.setVisibility(View.GONE);
        waitListWarningLayout.setVisibility(View.GONE);
        wineWhileYouWaitLayout.setVisibility(View.GONE);
    }

    /**
     * Kept so that repeated checks reuse one dialog instead of stacking several. Both buttons set
     * it back to null.
     */
    private TalrinoDialog autoRemoveWaitListDialogs;

    /**
     * Uses the wait-list restaurant to decide. When auto-remove is enabled the modal is shown;
     * otherwise the wait-list data is reset silently.
     */
    private void checkAutoRemoveWaitListEnable() {
        final String waitList = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
        RestaurantDetail model = CommonUtils.convertJsonToRestaurantDetail(getActivity(), waitList);
        String jointWaitListDate = DateUtils.formatSimpleDate(PreferenceManager.DATE_JOIN_WAITLIST.getLongValue(getActivity()), model);
        String currentDate = DateUtils.formatSimpleDate(Calendar.getInstance().getTimeInMillis(), model);
        boolean isSameDate = jointWaitListDate.equalsIgnoreCase(currentDate);
        // Example: with auto-remove disabled, a missing wait-list record leads straight to
        // checkNoRecordsData.
        if (CommonUtils.isWaitlistAutoRemoveEnabled(getContext(), model)) {
            showAutoRemoveWaitListModal();
        } else {
            checkNoRecordsData();
        }
    }

    /**
     * Compares the join date and today, both formatted for the wait-list restaurant. A different
     * day clears the wait-list data.
     */
    private void checkWaitlistStillAvailable() {
        final String waitList = PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity());
        RestaurantDetail model = CommonUtils.convertJsonToRestaurantDetail(getActivity(), waitList);
        String jointWaitListDate = DateUtils.formatSimpleDate(PreferenceManager.DATE_JOIN_WAITLIST.getLongValue(getActivity()), model);
        String currentDate = DateUtils.formatSimpleDate(Calendar.getInstance().getTimeInMillis(), model);
        boolean isSameDate = jointWaitListDate.equalsIgnoreCase(currentDate);
        // Equal dates keep the wait list, so this only clears data from an earlier day.
        if (!isSameDate) {
            checkNoRecordsData();
        }
    }

    /**
     * Clears ON_WAIT_LIST before the dialog shows, so a rebuild during the dialog no longer treats
     * the guest as waiting. The same dialog object is reused when one already exists.
     */
    private void showAutoRemoveWaitListModal() {
        final String title = getString(R.string.auto_remove_waitlist_pop_up_title);
        final String message = getString(R.string.auto_remove_waitlist_pop_up_message);
        final String positiveButton = getString(R.string.rejoin_wait_list);
        final String negativeButton = getString(R.string.cancel_text);
        // Written before the dialog is built, so the flag is off whichever button is chosen.
        PreferenceManager.ON_WAIT_LIST.setBooleanValue(getActivity(), false);
        // Listeners are attached only when the dialog is first built.
        if (autoRemoveWaitListDialogs == null) {
            autoRemoveWaitListDialogs = new TalrinoDialog(getActivity());
            autoRemoveWaitListDialogs.createDialog(title, message, positiveButton, negativeButton);
            autoRemoveWaitListDialogs.setCancelAble(false);

            // The negative (cancel) button may show the rating prompt, clears the wait-list data,
            // and recomputes the wait time for the current restaurant.
            autoRemoveWaitListDialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    TalrinoAnalyticUtils.trackActionRejoinWaitList("home");
                    showRattingAppDialog();
                    autoRemoveWaitListDialogs.dismiss();
                    autoRemoveWaitListDialogs = null;
                    checkNoRecordsData();
                    checkWaitListAvailability();
                }
            });
            // The positive button sets the create-account rating flag so the next rebuild runs the
            // rating check, then opens the join screen as a rejoin.
            autoRemoveWaitListDialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    TalrinoAnalyticUtils.trackActionCancelRejoinWaitList("home");
                    // checkRatingApp reads this flag on the next rebuild.
                    PreferenceManager.CREATE_ACCOUNT_SUCCESS_SHOW_RATE_APP.setBooleanValue(getActivity(), true);
                    autoRemoveWaitListDialogs.dismiss();
                    autoRemoveWaitListDialogs = null;
                    gotoJoinWaitListFragment(true);
                }
            });

        }
        // Applied again on every show, including when the dialog is reused.
        autoRemoveWaitListDialogs.setCancelAble(false);
        TalrinoAnalyticUtils.trackActionAutoRemoveWaitListModal("home");
        autoRemoveWaitListDialogs.show();
    }

    /**
     * Clears the stored wait-list data and resets the buttons to the default view.
     */
    private void checkNoRecordsData() {
        CommonUtils.resetWaitListData(getActivity());
        setDefaultView();
    }

    // analytic
    public void analyticRateVisit() {
        // Sends the link name and page name under the action name shown.
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.linkName", "rate your visit");
        contextData.put("talrino.og.traffic.pagename", "home");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("login|login landing page", contextData);
    }

    /**
     * Every home button action is tracked under the "home" action with a link-click marker.
     */
    public void setTrackAction(String linkName) {
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("talrino.og.traffic.linkName", linkName);
        contextData.put("talrino.og.traffic.pagename", "home");
        contextData.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("home", contextData);
    }

    /**
     * An empty type sends a plain home state. The order type sends a waiting-for-pickup status.
     * Any other value sends the position text currently shown in the wait-list banner.
     */
    public void setTrackState(String isWatingList) {

        HashMap<String, Object> contextData = new HashMap<>();
        // The type is not null-checked. Callers pass preference strings or the empty string.
        if (!isWatingList.equalsIgnoreCase("")) {
            if (isWatingList.equalsIgnoreCase("keys.TRANSACTION_ORDER")) {
                contextData.put("talrino.og.orderTOGO.currentStatus", "Wait For Pick up");
            } else {
                contextData.put("talrino.og.waitlist.currentStatus", waitListPosition.getText().toString());
            }
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "home", "home", contextData);

        } else {
            TalrinoAnalyticUtils.setTrackingForState(getActivity(), "home", "home");
        }
    }


    /**
     * The thanks header is posted SPLASH_TIME_OUT ms later on a new Handler, like the entry
     * animation.
     */
    public void showThanksRateHeader() {
        Runnable r = new Runnable() {
            public void run() {
                doImageAnimationThanksFeedback();
            }
        };
        new Handler().postDelayed(r, SPLASH_TIME_OUT);
    }

    /**
     * Hides the system alert while the thanks header slides in from the bottom. 3000 ms later it
     * slides out upward and the alert check runs again.
     */
    public void doImageAnimationThanksFeedback() {
        // The banner is hidden so the two headers do not show together.
        systemAlertBanner.setVisibility(View.GONE);
        TransitionSet s1 = new TransitionSet().addTransition(new Slide(Gravity.BOTTOM)).setDuration(600);
        thanksRateLayoutContainer.setVisibility(View.VISIBLE);
        TransitionManager.beginDelayedTransition(thanksRateLayoutContainer, s1);

        // Uses mFeedbackHandler, created in onCreateView.
        mFeedbackHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TransitionSet s1 = new TransitionSet().addTransition(new Slide(Gravity.TOP)).setDuration(600);
                TransitionManager.beginDelayedTransition(thanksRateLayoutContainer, s1);
                thanksRateLayoutContainer.setVisibility(View.GONE);
                checkSystemAlertRestaurant();
            }
        }, 3000);
    }

    //get waitlist details to check if they are an actual person in the waitlist
    private Handler mWaitListHandler;

    /**
     * Stops the three-minute wait-list poll when the tab is left. onTabResumed restarts the flow
     * that schedules it.
     */
    @Override
    public void onTabPaused() {
        super.onTabPaused();
        // Removes only pending runs of mWaitListRunnable.
        mWaitListHandler.removeCallbacks(mWaitListRunnable);
    }

    /**
     * One poll. The details callback reschedules it only for active statuses, so polling stops on
     * its own otherwise.
     */
    private Runnable mWaitListRunnable = new Runnable() {
        @Override
        public void run() {
            // When offline the poll is skipped and not rescheduled.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                requestWaitListDetails();
            }
        }
    };

    /**
     * Check the status of waitlist and change status when user is actually added to waitlist
     */
    //get waitlist status
    private void requestWaitListDetails() {
        // Uses the wait-list restaurant and its guest info. A join date from another day clears
        // the data without a request, while a stored time of 0 is treated as today and still
        // requests.
        RestaurantDetail restaurantDetail = CommonUtils
                .convertJsonToRestaurantDetail(getActivity(), PreferenceManager.WAITLIST_RESTAURANT_DETAIL.getStringValue(getActivity()));
        GuestInfo guestInfo = CommonUtils.getWaitListGuestInfo(getActivity());

        // The email is empty when no guest info is stored.
        String email = (guestInfo != null) ? guestInfo.getEmail() : "";

        // Without a stored wait-list restaurant only the dialog is closed.
        if (restaurantDetail != null) {
            // SimpleDateFormat uses the device's default time zone here, unlike the
            // restaurant-zoned helpers elsewhere.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String currentDateString = sdf.format(new Date());

            long timeStampMiliseconds = PreferenceManager.DATE_JOIN_WAITLIST.getLongValue(getActivity());
            Date dateTimeStampMiliseconds = new Date();
            dateTimeStampMiliseconds.setTime(timeStampMiliseconds);
            String dateTimeStampMilisecondsString = sdf.format(dateTimeStampMiliseconds);
            //if the date for the waitlist is not the current date
            if (!currentDateString.equalsIgnoreCase(dateTimeStampMilisecondsString) && timeStampMiliseconds != 0) {
                // Example: a join timestamp from the previous day gives a different dd-MM-yyyy
                // string, so the data is reset.
                checkNoRecordsData();
            } else {
                try {
                    if (!PreferenceManager.IS_SHOW_PROGRESS_DIALOG.getBooleanValue(getActivity())) {
                        showLoadingProgressDialog(getActivity());
                    }
                    // The request body carries the guest email and the same-business-day flag.
                    CancelWebAHead body = new CancelWebAHead();
                    body.setEmail(email);
                    // Asks for entries of every status on the same business day.
                    body.setIncludeAllStatusForSameBusinessDay(true);
                    String waitlistId = PreferenceManager.VISIT_ID.getStringValue(getContext());
                    // Same site id order as checkWaitListAvailability: corporation id, location
                    // number, then "TOG".
                    String siteId = "TOG";
                    if(!CommonUtils.isEmptyTextOrNull(restaurantDetail.getCorporationId())) {
                        siteId = restaurantDetail.getCorporationId();
                    }else if(!CommonUtils.isEmptyTextOrNull(restaurantDetail.getLocationNumber())) {
                        siteId = restaurantDetail.getLocationNumber();
                    }
                    // The visit id stored at join time identifies the wait-list entry.
                    WebAheadService.getInstance().getWebAheadDetails(getContext(), body,
                            waitlistId, restaurantDetail.getRestaurantNumber(), siteId, getWebAHeadCallBack);
                } catch (BaseException e) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", e);
                }
            }

        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Closing the banner sets a flag on the application object, so the banner stays hidden for the
     * rest of the process. Otherwise the restaurant's alert wins over the site's, and with neither
     * the banner is hidden.
     */
    private void checkSystemAlertRestaurant() {
        // The listener is set again on each call, replacing the previous one.
        systemAlertCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OliveGardenApplication.getInstance().setClosedSystemAlert(true);
                hideSystemAlertBanner();
            }
        });

        SiteConfigModel siteConfig = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                .getSiteConfig(getContext());

        // Checked first, so a closed alert stays hidden even when a new message exists.
        if (OliveGardenApplication.getInstance().getClosedSystemAlert()) {
            systemAlertBanner.setVisibility(View.GONE);
        } else {
            // Restaurant-level text takes priority over the site config's.
            if (restaurantDetail != null && !TextUtils.isEmpty(restaurantDetail.getAppSystemAlertMessage())) {
                showSystemAlertBanner(restaurantDetail.getAppSystemAlertMessage(),
                        restaurantDetail.getAppSystemAlertURL());
            } else if (siteConfig != null && !TextUtils.isEmpty(siteConfig.getAppSystemAlertMessage())) {
                showSystemAlertBanner(siteConfig.getAppSystemAlertMessage(),
                        siteConfig.getAppSystemAlertURL());
            } else {
                systemAlertBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the banner and fills the title from the first <h1> and the message from the first <p>.
     * If either is missing, or anything else throws, the tags are stripped and the whole text
     * becomes the title with the message hidden.
     */
    private void showSystemAlertBanner(String systemAlertMesssageStr, final AppSystemAlertURL appSystemAlertUrl) {
        TalrinoAnalyticUtils.trackActionShowingAppSystemAlert();

        // Slides the banner down after a 125 ms delay, while the fields are filled.
        slideDownBannerWithDelay(systemAlertBanner, 125L);

        try {
            systemAlertTitle.setVisibility(View.VISIBLE);
            systemAlertMessage.setVisibility(View.VISIBLE);

            // A details link is shown only when the URL object has a name.
            if (!TextUtils.isEmpty(appSystemAlertUrl.getName())) {
                systemAlertViewDetails.setText(appSystemAlertUrl.getName());
                systemAlertViewDetails.setVisibility(View.VISIBLE);
            } else {
                systemAlertViewDetails.setVisibility(View.GONE);
            }

            // The click opens the alert's URL through the activity's deep-link handler.
            systemAlertViewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)getActivity()).handleDeepLinkNavigation(appSystemAlertUrl.getUrl());
                }
            });

            // DOTALL lets the tag content span lines, and the reluctant +? stops at the first
            // closing tag.
            Pattern titlePattern = Pattern.compile("<h1>(.+?)</h1>", Pattern.DOTALL);
            Pattern messagePattern = Pattern.compile("<p>(.+?)</p>", Pattern.DOTALL);

            Matcher titleMatcher = titlePattern.matcher(systemAlertMesssageStr);
            Matcher messageMatcher = messagePattern.matcher(systemAlertMesssageStr);

            // find() results are not checked. A missing tag makes group() throw
            // IllegalStateException, which the catch handles.
            titleMatcher.find();
            messageMatcher.find();

            // Example: "<h1>Notice</h1><p>Closed early</p>" gives the title "Notice" and the
            // message "Closed early".
            String title = titleMatcher.group(1);
            String messsage = messageMatcher.group(1);

            systemAlertTitle.setText(title.trim());
            systemAlertMessage.setText(messsage.trim());

            systemAlertViewDetails.setMovementMethod(LinkMovementMethod.getInstance());


        } catch (Exception e) {
            // Fallback example: plain "Closed early" becomes the title, and the message line is
            // hidden.
            systemAlertTitle.setText(systemAlertMesssageStr.replace("<h1>", "").
                    replace("</h1>", "").replace("</p>", "").replace("<p>", "").trim());
            systemAlertMessage.setVisibility(View.GONE);
        }

    }

    /**
     * Tracks the close and slides the banner up. The closed flag is set by the caller.
     */
    private void hideSystemAlertBanner() {
        TalrinoAnalyticUtils.trackActionCloseAppSystemAlert();

        slideUpBanner(systemAlertBanner);
    }

    //TODAY BEST SELLER SMART RECOMMENDATION
    private ViewGroup transitionsContainerTodayBestSellerButton;
    private View todayBestSellerButton;

    /**
     * Binds the best-seller button inside its transition container and routes it to onClick. The
     * container starts hidden.
     */
    private void smartRecommendationInitialization(View view) {

        //Today best seller
        transitionsContainerTodayBestSellerButton = view.findViewById(R.id.transitions_container_today_best_seller_button);
        // The button is found inside the container that the fade transition targets.
        todayBestSellerButton = transitionsContainerTodayBestSellerButton.findViewById(R.id.today_best_seller_button);
        todayBestSellerButton.setOnClickListener(this);
        // GONE at creation. onTodayBestSellerRecommendDetails later changes only the button's
        // visibility.
        transitionsContainerTodayBestSellerButton.setVisibility(View.GONE);
    }

    /**
     * Requests three recommendations for the current restaurant id. Errors raised when starting
     * the request are only logged.
     */
    private void getTodayBestSeller() {
        try {
            String restaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getContext());
            RecommendationMenuPayload payload = new RecommendationMenuPayload();
            payload.setRestaurantId(restaurantId);
            // The count sent with the request payload.
            payload.setNumberOfRecommendations(3);
            SmartRecommendationService.getInstance().getTodayBestSeller(getContext(), payload, todayBestSellerBackCallBack);
        } catch (BaseException exception) {
            Log.e("ERROR", "an exception was thrown", exception);
        }
    }

    /**
     * Any missing level (unsuccessful response, null body, null success response, or null content)
     * ends as a null list, which hides the button.
     */
    private final RetrofitCallBack<RecommendationMenu> todayBestSellerBackCallBack = new RetrofitCallBack<RecommendationMenu>() {
        @Override
        public void onResponse(Call<RecommendationMenu> call, Response<RecommendationMenu> response) {
            // Closed first, whatever the response holds.
            dismissProgressDialog();

            // Each level is null-checked before the next one is read.
            if (response.isSuccessful()) {
                RecommendationMenu body = response.body();

                if (body != null) {
                    RecommendationMenu.Response recommendationResponse = body.getSuccessResponse();

                    if (recommendationResponse != null) {
                        RecommendationMenu.Content content = recommendationResponse.getContent();

                        if (content != null) {
                            onTodayBestSellerRecommendDetails(content.getRecEntitiesResults());
                            return;
                        }
                    }
                }
            }
            // Reached by every path that did not return with content.
            onTodayBestSellerRecommendDetails(null);
        }

        @Override
        public void onFailure(Call<RecommendationMenu> call, Throwable throwable) {
            onTodayBestSellerRecommendDetails(null);
            dismissProgressDialog();
        }
    };

    /**
     * Final and reused. Each response clears and refills it, and the same list object is passed to
     * the best-seller screen.
     */
    private final List<TodayBestSellerMenuItem> todayBestSellerMenuItems = new ArrayList<>();

    /**
     * Maps each entity to a menu item with its favorite state. The button fades in when there is
     * at least one item and is hidden for a null or empty list.
     */
    private void onTodayBestSellerRecommendDetails(final List<RecommendationMenu.Entity> recommendDetails) {
        // Cleared first, so an empty or failed response leaves no stale items.
        todayBestSellerMenuItems.clear();

        if (recommendDetails != null && !recommendDetails.isEmpty()) {

            for (RecommendationMenu.Entity entity : recommendDetails) {
                // Two fields are filled with empty strings, and the favorite flag reflects the
                // favorites at mapping time.
                final TodayBestSellerMenuItem todayBestSellerMenuItem =
                        new TodayBestSellerMenuItem(entity.getId(), entity.getName(), "",
                                entity.getPlu(), entity.getPriceList(), entity.getImageUrl(), "",
                                isFavorite(entity.getId()));

                todayBestSellerMenuItems.add(todayBestSellerMenuItem);
            }

            // Fade plus a 0.7 scale over 600 ms on the container, matching the logo animation.
            TransitionSet transition = new TransitionSet().addTransition(new Fade()).setDuration(600).addTransition(new Scale(0.7f))
                    .setInterpolator(new LinearOutSlowInInterpolator());
            TransitionManager.beginDelayedTransition(transitionsContainerTodayBestSellerButton, transition);

            // Only the button's visibility changes here.
            this.todayBestSellerButton.setVisibility(View.VISIBLE);

        } else {
            this.todayBestSellerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes each item's favorite flag at click time, because favorites may have changed since
     * the list was built.
     */
    private void onTodayBestSellerClicked() {

        // Updates the shared items in place before they are passed on.
        for (TodayBestSellerMenuItem todayBestSellerMenuItem : todayBestSellerMenuItems) {
            todayBestSellerMenuItem.setFavorite(isFavorite(todayBestSellerMenuItem.getId()));
        }

        // Passes the same list object held in todayBestSellerMenuItems.
        getTabFragmentManager().addFragmentInCurrentTab(TodayBestSellerFragment.initiate(todayBestSellerMenuItems));
    }

    /**
     * True when a favorite with this menu id exists.
     */
    private boolean isFavorite(final String menuId) {
        return getUserInfoFavoriteMenu(menuId) != null;
    }

    /**
     * Linear scan of the favorite list that returns the first entry whose menu id equals the given
     * id, compared case-sensitively, or null when none matches.
     */
    private UserInfoFavoriteMenu getUserInfoFavoriteMenu(final String menuId) {
        List<UserInfoFavoriteMenu> list = getFavoriteMenuList();

        for (UserInfoFavoriteMenu s : list) {
            // equals is called on each entry's menu id, so the argument may be null without
            // throwing.
            if (s.getMenuId().equals(menuId)) {
                return s;
            }
        }
        return null;
    }

//END TODAY BEST SELLER SMART RECOMMENDATION
}
