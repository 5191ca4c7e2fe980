/*
 * Hosts the app's four bottom tabs (home, find, order, more) and routes outside input into them:
 * deep and campaign links from the launch intent, a curbside punch-out token, a "relogin"
 * broadcast, PayPal browser-switch results on resume, and Google Pay activity results. Deep links
 * are matched by substrings of the whole URI in a fixed order. Menu, menu-listing and reorder
 * links first need a saved restaurant; without one, the flow asks for fine location, looks up the
 * nearest restaurant, and otherwise falls back to the restaurant finder. The fields uriDeeplink,
 * categoryId and menuId carry the link's data across those asynchronous permission and network
 * steps. Each resume sends one critical-status check, whose reply chooses between a blocking
 * critical dialog, an update prompt and a login-session check.
 */
package com.talrino.mobile.olivegarden.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braintreepayments.api.BraintreeError;
import com.braintreepayments.api.BrowserSwitchResult;
import com.braintreepayments.api.ErrorWithResponse;
import com.braintreepayments.api.UserCanceledException;
import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.ui.interfaces.ITabId;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.GPSUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.activities.BaseTabActivity;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.AppCriticalStatusResponseModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.SiteSettingsService;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.FormatUtils;
import com.talrino.mobile.olivegarden.smartpay.paypal.PayPalService;
import com.talrino.mobile.olivegarden.ui.fragments.EClubFragment;
import com.talrino.mobile.olivegarden.ui.fragments.EClubGlobalOptInFragment;
import com.talrino.mobile.olivegarden.ui.fragments.GiftCardFragment;
import com.talrino.mobile.olivegarden.ui.fragments.HomeScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.JoinWaitListFindLocationFragment;
import com.talrino.mobile.olivegarden.ui.fragments.LoginFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuCategoryFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MenuItemDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MobilePayLandingScreenFragment;
import com.talrino.mobile.olivegarden.ui.fragments.MoreContentFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OGBaseTabFragment;
import com.talrino.mobile.olivegarden.ui.fragments.OrderContainer;
import com.talrino.mobile.olivegarden.ui.fragments.PaymentInfoFragment;
import com.talrino.mobile.olivegarden.ui.fragments.ResetPasswordFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantDetailsFragment;
import com.talrino.mobile.olivegarden.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsDetailFragment;
import com.talrino.mobile.olivegarden.ui.fragments.SpecialNewsFragment;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.CustomTabLayout;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.DialogUtil;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the tab hooks that BaseTabActivity declares: layout id, UI setup, tab list, root
 * fragment per tab, tab lookup by name and default tab. The tab visuals are kept in step by the
 * listener added in initUi, and onClick is left empty.
 */
public class MainActivity extends BaseTabActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

    /**
     * Screen size in pixels, kept static so other classes can read it through getHeight and
     * getWidth without a reference to this activity. initUi fills it from the display metrics.
     */
    private static int height;
    private static int width;
    private CustomTabLayout mTabLayout;
    /**
     * True from onPause until the next onResume. The critical-status callback checks it so that no
     * critical dialog or update prompt is shown while the activity is in the background.
     */
    private boolean isAppPaused;
    /**
     * Request code for the Google Pay load-payment-data activity. onActivityResult forwards only
     * results with this code to PaymentInfoFragment.
     */
    public static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
    /**
     * Latest Firebase messaging token, written from the success listener in
     * controlPushNotification.
     */
    private String token;
    /**
     * Deep-link URI saved by the menu, menu-listing and reorder handlers before any permission
     * prompt or nearest-restaurant lookup, so the later callbacks can still tell which screen was
     * asked for. Each path into startCheckingRestaurantLocationDeeplink sets it first, which keeps
     * the contains() calls in those callbacks off a null value.
     */
    private String uriDeeplink;
    private Map<String, String> locationLatLng = new HashMap<>();
    /**
     * Request codes for the two location permission prompts; only the fine-location code has a
     * case in onRequestPermissionsResult.
     */
    public static final int PERMISSIONS_REQUEST_FINE_LOCATION = 55;
    public static final int PERMISSIONS_REQUEST_COARSE_LOCATION = 56;
    /**
     * Set to true when the fine-location prompt is shown and reset once its result arrives.
     */
    private boolean requestPermissionDialogShowed = false;
    /**
     * Category and menu item ids parsed from the last menu deep link. They start as empty strings,
     * and the query-parameter lookups can replace them with null when the parameter is absent.
     */
    private String categoryId = "";
    private String menuId = "";
    /**
     * Shared PayPal/Braintree service. On resume its clients deliver browser-switch results, and
     * onError updates its authorization flag.
     */
    private PayPalService mPayPalService;
    /**
     * Static flag that onError reads to decide whether a non-Braintree error still gets a PayPal
     * dialog. The browser-switch result handler clears it once device data has been collected.
     */
    public static boolean mPaypalIsInProgress;
    private String TAG = MainActivity.class.getSimpleName();

    //To prevent possible navigation error as the zoomy dialog is showing
    private boolean isZoomyActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initializes the Firebase Analytics and Facebook SDKs before the tracking calls further
        // down in this method.
        FirebaseAnalytics.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Resets the shopping-cart preference flag to false every time the activity is created.
        PreferenceManager.PREFERENCE_SHOPPING_CART.setBooleanValue(this, false);

        controlPushNotification();
        // Reads the current location from GPSUtils and records it along with the app-launch
        // tracking action.
        Location location = GPSUtils.getInstance(this).getCurrentLocation();
        TalrinoAnalyticUtils.callTrackActionAppLaunch();
        TalrinoAnalyticUtils.setTrackingLocationAnalytic(location);

        // Braintree Initialization
        mPayPalService = PayPalService.getInstance();
        // The Braintree setup runs before handleIntent and before onResume, and onResume uses the
        // service's Braintree client to deliver PayPal browser-switch results.
        initializeBraintreeFragment();
        // Deep links are handled only on a fresh start. When the activity is recreated with saved
        // state, the same launch intent is not processed again, so the link does not push its
        // screen a second time. Later links arrive through onNewIntent.
        if (savedInstanceState == null) {
            handleIntent();
        }
        // Listens for the in-app "relogin" action. On API 33 and later the receiver is registered
        // as not exported, so only broadcasts from this app reach it. onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("relogin");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }

        // On each creation, asks the application object to refresh site settings and check the app
        // version, then clears the stored menu recommendation data.
        OliveGardenApplication.getInstance().callSiteSetting();
        OliveGardenApplication.getInstance().checkAppVersion();
        FormatUtils.clearMenuRecommendationTab(this);
        FormatUtils.clearMenuListingRecommendation(this);
    }

    public void initializeBraintreeFragment() {
        // Binds the PayPal service's Braintree setup to this activity instance.
        mPayPalService.brainTreeFragmentInitialization(MainActivity.this);
    }

    private void controlPushNotification() {
        // Fetches the messaging token asynchronously. The listener runs only on success, so a
        // failed fetch changes neither the stored token nor the push identifier.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                token = s;
                PreferenceManager.NOTIFICATION_TOKEN.setStringValue(getApplicationContext(), token);
                boolean isNotificationEnabled = PreferenceManager.IS_PUSH_NOTIFICATIONS_ENABLED.getBooleanValue(getApplicationContext());

                //adobe push identifier
                AEPUtils.setPushIdentifier(null);
                // The push identifier is first cleared and then set to the token only when push
                // notifications are enabled. A disabled setting therefore leaves it null, while
                // the token itself is stored either way.
                if (isNotificationEnabled) {
                    AEPUtils.setPushIdentifier(token);
                }
            }
        });
    }

    /**
     * Handles the "relogin" broadcast registered in onCreate: logs the user out through
     * CommonUtils, then pushes a LoginFragment onto whichever tab is current.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("relogin")) {
                CommonUtils.logout(getApplicationContext(), getTabFragmentManager());
                getTabFragmentManager().addFragmentInCurrentTab((LoginFragment) Fragment.instantiate(getApplicationContext(), LoginFragment.class.getName()));
            }
        }
    };

    /**
     * Same view as getTabLayout but typed as CustomTabLayout, so callers can use its with(tab)
     * builder. showReorderScreen uses it to select the tab at index 2.
     */
    public CustomTabLayout getmTabLayout() {
        return mTabLayout;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so handleIntent, which reads getIntent(), sees the
        // new link rather than the launch intent.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    @Override
    protected void initUi(Context context) {
        // initTabs dereferences mTabLayout, so this assignment has to happen before tabs are
        // built.
        mTabLayout = findViewById(R.id.tab_layout);
        // Stores the running version name in preferences every time the UI is set up.
        PreferenceManager.APP_VERSION.setStringValue(getApplicationContext(), CommonUtils.getCurrentAppVersion(this));

        // setting screen width and height
        DisplayMetrics displyaMetsics = getResources().getDisplayMetrics();
        setHeight(displyaMetsics.heightPixels);
        setWidth(displyaMetsics.widthPixels);

        // Pan mode keeps the layout size fixed and shifts the window so the focused field stays
        // visible above the soft keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The close button behaves exactly like the back key, including the zoom and home-page
        // checks in onBackPressed.
        View closeButton = findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps the custom tab visuals in sync: the newly selected tab is styled as selected and
        // the previous one as unselected. Reselecting a tab does nothing.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabLayout.with(tab).selected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mTabLayout.with(tab).unSelected();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public static int getHeight() {
        return height;
    }

    public static int getWidth() {
        return width;
    }

    /**
     * The static setters overwrite the shared values, so the last activity to run initUi decides
     * what every reader sees.
     */
    public static void setHeight(int height) {
        MainActivity.height = height;
    }

    public static void setWidth(int width) {
        MainActivity.width = width;
    }

    @Override
    protected ITabId[] initTabs() {
        // Tabs are added in the order home, find, order, more, so index 2 is ORDER.
        // showReorderScreen relies on that index, and getTabs returns the ids in the same order.
        TabLayout.Tab homeTab = mTabLayout.newTab().setTag(OGTabId.HOME);
        TabLayout.Tab findTab = mTabLayout.newTab().setTag(OGTabId.FIND);
        TabLayout.Tab orderTab = mTabLayout.newTab().setTag(OGTabId.ORDER);
        TabLayout.Tab moreTab = mTabLayout.newTab().setTag(OGTabId.MORE);
        mTabLayout.addTab(homeTab);
        mTabLayout.addTab(findTab);
        mTabLayout.addTab(orderTab);
        mTabLayout.addTab(moreTab);

        // Styles each tab through the custom layout's builder: no badge, the id's unique name as
        // its title, and its own icon.
        mTabLayout.with(homeTab).badge(false).title(OGTabId.HOME.getUniqueTabIdName()).icon(R.drawable.tab_home).build();
        mTabLayout.with(findTab).badge(false).title(OGTabId.FIND.getUniqueTabIdName()).icon(R.drawable.tab_find).build();
        mTabLayout.with(orderTab).badge(false).title(OGTabId.ORDER.getUniqueTabIdName()).icon(R.drawable.tab_order).build();
        mTabLayout.with(moreTab).badge(false).title(OGTabId.MORE.getUniqueTabIdName()).icon(R.drawable.tab_more).build();

        return getTabs();
    }

    @Override
    public OGBaseTabFragment getRootFragmentForTab(ITabId id) {

        // Matches by unique tab-id name rather than by identity, so any ITabId with the same name
        // maps to the same root screen. Each known tab's root receives mTabArguments; an unmatched
        // id falls back to a home screen created without those arguments.
        if (OGTabId.HOME.getUniqueTabIdName().equals(id.getUniqueTabIdName())) {
            return (OGBaseTabFragment) Fragment.instantiate(this, HomeScreenFragment.class.getName(), mTabArguments);
        }

        if (OGTabId.FIND.getUniqueTabIdName().equals(id.getUniqueTabIdName())) {
            return (OGBaseTabFragment) Fragment.instantiate(this, RestaurantFinderFragment.class.getName(), mTabArguments);
        }

        if (OGTabId.ORDER.getUniqueTabIdName().equals(id.getUniqueTabIdName())) {
            return (OGBaseTabFragment) Fragment.instantiate(this, OrderContainer.class.getName(), mTabArguments);
        }

        if (OGTabId.MORE.getUniqueTabIdName().equals(id.getUniqueTabIdName())) {

            return (OGBaseTabFragment) Fragment.instantiate(this, MoreContentFragment.class.getName(), mTabArguments);
        }
        return (OGBaseTabFragment) Fragment.instantiate(this, HomeScreenFragment.class.getName());
    }

    @Override
    public ITabId getTabIdByUniqueTabIdName(String id, ITabId defaultTab) {
        // A null name yields the caller's default. Any other string goes through OGTabId.valueOf,
        // which throws IllegalArgumentException for a name that is not an OGTabId constant.
        if (id != null) {
            return OGTabId.valueOf(id);
        }
        return defaultTab;
    }

    @Override
    public ITabId getDefaultTabId() {
        return OGTabId.HOME;
    }

    public ITabId[] getTabs() {
        // Returns a new array on each call, in the same order the tabs were added in initTabs.
        return new OGTabId[]{OGTabId.HOME, OGTabId.FIND, OGTabId.ORDER, OGTabId.MORE};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics lifecycle session; onPause pauses it.
        AEPUtils.lifecycleStart(this);

        isAppPaused = false;
        // Adobe Advertising Identifier
        AEPUtils.submitAdvertisingIdentifierTask(() -> {
            Context appContext = getApplicationContext();
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                if (adInfo != null) {
                    return adInfo.getId();
                }
            } catch (Exception e) {
                Log.e("Error", e.getLocalizedMessage());
            }
            return null;
        });
        // Marks the user as no longer first-time on every resume.
        PreferenceManager.FIRST_TIME_USER.setBooleanValue(this, "first_time", false);

        // Check Critical Mode
        if (!isAppCriticalStatusChecked) {
            try {
                // The flag is set before the request, so further resumes skip the call until the
                // callback or onPause resets it. If starting the request throws a BaseException,
                // the error is logged and the flag stays set until the next pause.
                isAppCriticalStatusChecked = true;
                SiteSettingsService.getInstance().getAppCriticalStatus(this, "https://media.restaurant.example/en_us/json/appUpdateNotificationOG.json", appCriticalStatusCallBack);
            } catch (BaseException e) {
                LOG.e(toString(), "Error: " + e);
            }
        }

        // Called on every resume because returning from the browser flow resumes this activity.
        // When no switch is pending, the delivered result is null and nothing happens.
        handlePayPalBrowserResult();
    }

    /**
     * This method is used to handle the PayPal browser switch result
     */
    private void handlePayPalBrowserResult() {
        BrowserSwitchResult result = mPayPalService.getBraintreeClient().deliverBrowserSwitchResult(this);
        if (result != null) {
            // The PayPal client turns the browser result into a nonce or an error. Device data is
            // collected asynchronously, and the error check below runs as soon as that collection
            // has been requested, without waiting for it.
            mPayPalService.getPayPalClient().onBrowserSwitchResult(result, (payPalAccountNonce, error) -> {
                mPayPalService.getDataCollector().collectDeviceData(this, (deviceData, dcnError) -> {
                    String correlationId = "";
                    // The in-progress flag is cleared when device data arrives, whether or not a
                    // nonce came back.
                    mPaypalIsInProgress = false;
                    if (payPalAccountNonce != null) {
                        String nonce = payPalAccountNonce.getString();
                        try {
                            // Extracts correlation_id from the device-data JSON. If parsing fails
                            // or the key is missing, the exception is logged and an empty
                            // correlation id is stored.
                            JSONObject deviceDataJSON = new JSONObject(deviceData);
                            correlationId = deviceDataJSON.getString("correlation_id");
                        } catch (Exception exp) {
                            Log.e("ERROR", "an exception was thrown", exp);
                        }
                        mPayPalService.setDeviceData(correlationId);
                        // The nonce, payer id and account reach the payment screen only if
                        // PaymentInfoFragment is the current tab fragment when device data
                        // arrives; otherwise nothing receives them.
                        Fragment currentTab = getTabFragmentManager().getCurrentTabFragment();
                        if (currentTab instanceof PaymentInfoFragment) {
                            ((PaymentInfoFragment) currentTab).handlePaypalResponse(payPalAccountNonce.getPayerId(), nonce, "OG", payPalAccountNonce);
                        }
                    }
                });

                if (error != null) {
                    // Compares the exact class, so subclasses of UserCanceledException do not
                    // match. Only a user cancel closes the payment screen's progress dialog and
                    // shows the cancel message; other errors get no handling in this callback.
                    if (error.getClass() == UserCanceledException.class) {
                        dismissProgressDialogInPaymentInfoFragment();
                        DialogUtil.showDialog(this, getResources().getString(R.string.error_title_paypal), getResources().getString(R.string.cancel_payment), getSupportFragmentManager());
                    }
                }
            });
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
        // Resetting the check flag lets the next onResume request the critical status again, and
        // any critical dialog already on screen is dismissed.
        isAppPaused = true;
        isAppCriticalStatusChecked = false;
        CommonUtils.dismissAppCriticalDialog();
    }

    private void handleIntent() {
        // A link needs both an action and data, and it takes priority over the punch-out token;
        // when neither is present, nothing happens.
        String action = getIntent().getStringExtra("keys.APP_LINK_ACTION");
        String data = getIntent().getStringExtra("keys.APP_LINK_DATA");
        String punchoutUrl = getIntent().getStringExtra("PUNCHOUT_URL");

        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(action)) {
            Uri uri = Uri.parse(data);

            // Only VIEW actions are routed. The link is first sent to a screen, then a
            // marketing-launch analytics event is recorded with its last path segment, campaign
            // code and channel.
            if (Intent.ACTION_VIEW.equals(action) && uri != null) {

                handleDeepLinkNavigation(uri.toString());
                String site_path = uri.getLastPathSegment();
                String trackingCode = "";
                String trkcode = "";
                if (!TextUtils.isEmpty(uri.getQuery())) {
                    // extract the campaign tracking code from the cmpid query parameter
                    String[] paramsArray = uri.getQuery().split("\\?");
                    // getQuery() holds everything after the first '?', so splitting on '?' again
                    // also covers links with a second '?'. For the query "cmpid=br:og_ch:eml&x=1",
                    // the '&' split gives "cmpid=br:og_ch:eml", and its '=' split yields
                    // trackingCode "br:og_ch:eml" and channel "Email". If several pieces contain
                    // cmpid, the last one wins; "cmpid=" with no value leaves both empty.
                    for (String params : paramsArray) {

                        if (params.contains("cmpid")) {
                            String[] arrayParams = params.split("&");

                            for (String param : arrayParams) {

                                if (param.contains("cmpid")) {
                                    String[] cmpid = param.split("=");
                                    if (cmpid.length > 1) {
                                        trackingCode = cmpid[1];
                                        trkcode = rChannelName(trackingCode);
                                    }
                                }
                            }
                        }
                    }


                }

                // Empty strings are sent when the link carried no campaign code.
                HashMap<String, Object> specialData = new HashMap<>();
                specialData.put("talrino.og.traffic.trackingCode", trackingCode);
                specialData.put("talrino.og.traffic.channelname", trkcode);
                specialData.put("talrino.og.traffic.deepLinkURL", site_path);

                TalrinoAnalyticUtils.setActionAnalyticWithParam("marketing link launch", specialData);
            }
        } else if (!TextUtils.isEmpty(punchoutUrl)) {

            // Punch-out path: logs the curbside modal click against the saved restaurant id, then
            // opens the curbside check-in page in an external VIEW handler with the token appended
            // as the tkn parameter.
            TalrinoAnalyticUtils.trackActionCurbSideNotificationModalClick(this, PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(this));

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.restaurant.example/customer-service/curbside-checkin?src=geodetect&cmpid=br:og_ch:SMSN_ca:GeoDetect&tkn=" + punchoutUrl));
            startActivity(intent);


        }
    }

    /**
     * Maps a campaign code to a channel label by substring, testing in the fixed order below, so
     * the first match wins: "br:og_ch:eml_dis" gives "Email", not "Display". "pdsoc" also contains
     * "soc", which is why the Organic Social test excludes it; "x_pdsoc" therefore falls through
     * to "Paid Social". A code that matches nothing gives an empty string.
     */
    private String rChannelName(String trackingCode) {

        if (trackingCode.contains("eml") || trackingCode.contains("email"))
            return "Email";
        else {
            if (trackingCode.contains("dis"))
                return "Display";
            else {
                if (trackingCode.contains("ppc"))
                    return "PPC";
                else {
                    if (trackingCode.contains("soc") && !trackingCode.contains("pdsoc"))
                        return "Organic Social";
                    else {
                        if (trackingCode.contains("intl"))
                            return "Internal";
                        else {
                            if (trackingCode.contains("olv"))
                                return "Online Video";
                            else {
                                if (trackingCode.contains("other"))
                                    return "Other";
                                else {
                                    if (trackingCode.contains("pdsoc"))
                                        return "Paid Social";
                                    else {
                                        if (trackingCode.contains("event"))
                                            return "Event";
                                        else {
                                            if (trackingCode.contains("inrest"))
                                                return "In Restaurant";
                                            else
                                                return "";

                                        }

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

    }

    /**
     * Matches keywords anywhere in the full URI string, host and query included, and only the
     * first matching branch runs. The order matters: "home" is tested first, "reorder" before
     * "order-online", "menu-listing" before the bare "menu", and "specials/" or contentName before
     * the bare "specials". So ".../menu-listing?catID=5" opens the menu browser, not an item
     * detail. A link that matches no keyword changes nothing.
     */
    public void handleDeepLinkNavigation(String uriString) {
        if (uriString.contains("home"))
            getTabFragmentManager().clearAllStackExceptHome();
        else if (uriString.contains("resetpassword") || uriString.contains("reset-password")) {
            String fpToken = parseFPToken(uriString);
            String fpuid = parseFPUID(uriString);
            startResetPasswordDeepLinking(fpToken, fpuid);
        } else if (uriString.contains("specials/") || uriString.contains("contentName")) {
            startSpecialDetailDeepLinking(parseSpecialDetails(uriString));
        } else if (uriString.contains("location-search")) {
            startLocationSearchDeepLinking();
        } else if (uriString.contains("locations")) {
            // Uses the last path segment as the restaurant number; a link without one opens no
            // screen.
            String restaurantNumber = parseRestaurantNumber(uriString);
            if (!TextUtils.isEmpty(restaurantNumber)) {
                startLocationDetailDeepLinking(restaurantNumber);
            }
        } else if (uriString.contains("reorder")) {
            showReorderScreen(uriString);
        } else if (uriString.contains("order-online") || uriString.contains("menu-listing")) {
            showMenuScreen(uriString);
        } else if (uriString.contains("menu")) {
            showMenuDetailScreen(uriString);
        } else if (uriString.contains("specials")) {
            startSpecialsDeepLinking();
        } else if (uriString.contains("pay")) {
            startMobilepayDeeplLinking(uriString);
        } else if (uriString.contains("gift-cards")) {
            startGiftCardDeepLinking();
        } else if (uriString.contains("eclub")) {
            startEclubDeepLinking();
        } else if (uriString.contains("waitlist")) {
            startWaitlistDeepLinking();
        }
    }

    private void showReorderScreen(String uriString) {

        // With a saved restaurant, this flags the reorder origin and selects the ORDER tab by
        // index. Otherwise it starts the location flow, with the link kept in uriDeeplink for the
        // later callbacks.
        uriDeeplink = uriString;
        OliveGardenApplication.getInstance().setDeeplink(true);
        OliveGardenApplication.getInstance().setReorderTabSelected(true);
        if (!CommonUtils.isEmptyTextOrNull(PreferenceManager.CURRENT_RESTAURANT.getStringValue(this))) {
            PreferenceManager.FROM_REORDER.setBooleanValue(this, true);
            getmTabLayout().getTabAt(2).select();
        } else {
            startCheckingRestaurantLocationDeeplink();
        }
    }

    private void showMenuScreen(String uriString) {
        OliveGardenApplication.getInstance().setDeeplink(true);
        String currentRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(this);

        // Saves the link and its catID (null if absent). The menu browser opens directly when a
        // restaurant is stored; otherwise the location flow settles the restaurant first.
        uriDeeplink = uriString;
        categoryId = parseCategoryId(uriString);
        if (!CommonUtils.isEmptyTextOrNull(currentRestaurant)) {
            startBrowseMenuDeepLinking();
        } else {
            startCheckingRestaurantLocationDeeplink();
        }
    }

    private void showMenuDetailScreen(String uriString) {

        // Saves the link and the item id, then opens item details directly when a restaurant is
        // stored; otherwise the location flow settles the restaurant first.
        uriDeeplink = uriString;
        menuId = parseMenuId(uriString);
        String currentRestaurant = PreferenceManager.CURRENT_RESTAURANT.getStringValue(this);

        if (!CommonUtils.isEmptyTextOrNull(currentRestaurant)) {
            startMenuDetailsDeepLinking();
        } else {
            startCheckingRestaurantLocationDeeplink();
        }
    }

    /**
     * Each of these parsers runs the string through Uri.parse again and returns null when the
     * named query parameter is absent.
     */
    private String parseFPToken(String uriString) {
        Uri uri = Uri.parse(uriString);
        return uri.getQueryParameter("fptoken");
    }

    private String parseFPUID(String uriString) {
        Uri uri = Uri.parse(uriString);
        return uri.getQueryParameter("uid");
    }

    private String parseCategoryId(String uriString) {
        Uri uri = Uri.parse(uriString);
        return uri.getQueryParameter("catID");
    }

    private String parseMenuId(String uriString) {
        // Uses the prodID query parameter when the string contains prodID; otherwise the item id
        // is the last path segment, so ".../menu/abc-def" gives "abc-def".
        if (uriString.contains("prodID")) {
            Uri uri = Uri.parse(uriString);
            return uri.getQueryParameter("prodID");
        } else {
            return getLastPathSegment(uriString);
        }
    }

    private String parseRestaurantNumber(String uriString) {
        return getLastPathSegment(uriString);
    }

    private String parseSpecialDetails(String uriString) {
        // When the contentName parameter is missing, the result is null. Links without contentName
        // use the URI's own last segment, so ".../specials/abc-def" gives "abc-def".
        if (uriString.contains("contentName")) {
            Uri uri = Uri.parse(uriString);
            // The value is the page's path, e.g. "specials/abc-def"; its last segment is the offer.
            String contentName = uri.getQueryParameter("contentName");
            return contentName == null ? null : getLastPathSegment(contentName);
        } else {
            return getLastPathSegment(uriString);
        }
    }

    private String getLastPathSegment(String uriString) {
        Uri uri = Uri.parse(uriString);
        // Returns null when the path has no segments.
        return uri.getLastPathSegment();
    }

    private void startResetPasswordDeepLinking(String fptoken, String fpuid) {
        // Passes the forgot-password token and user id, either of which may be null, to a
        // ResetPasswordFragment placed on top of the current tab.
        Bundle bundle = new Bundle();
        bundle.putSerializable("keys.FORGOT_PASSWORD_TOKEN", fptoken);
        bundle.putSerializable("keys.KEY_UID", fpuid);
        getTabFragmentManager().addFragmentInCurrentTab((ResetPasswordFragment) Fragment.instantiate(getApplicationContext(), ResetPasswordFragment.class.getName(), bundle));
    }

    private void startSpecialsDeepLinking() {
        Bundle bundle = new Bundle();
        // Like the other push helpers here, this stacks its screen on whichever tab is current
        // instead of switching tabs.
        getTabFragmentManager().addFragmentInCurrentTab((SpecialNewsFragment) Fragment.instantiate(this, SpecialNewsFragment.class.getName(), bundle));
    }

    private void startSpecialDetailDeepLinking(String offer) {
        Bundle bundle = new Bundle();
        // The offer slug is passed both as-is and as a title converted from its dash-separated
        // words.
        bundle.putString("offer", offer);
        bundle.putString("offerTitle", CommonUtils.convertDashSeparatedStringToWord(offer));
        getTabFragmentManager().addFragmentInCurrentTab((SpecialNewsDetailFragment) Fragment.instantiate(this, SpecialNewsDetailFragment.class.getName(), bundle));
    }

    private void startLocationSearchDeepLinking() {
        // Switches to the FIND tab instead of stacking a screen on the current tab.
        getTabFragmentManager().selectTab(OGTabId.FIND, true);
    }

    private void startLocationDetailDeepLinking(String restaurantNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_NUMBER", restaurantNumber);
        getTabFragmentManager().addFragmentInCurrentTab((RestaurantDetailsFragment) Fragment.instantiate(this, RestaurantDetailsFragment.class.getName(), bundle));
    }

    private void startGiftCardDeepLinking() {
        getTabFragmentManager().addFragmentInCurrentTab((GiftCardFragment) Fragment.instantiate(this, GiftCardFragment.class.getName()));
    }

    private void startEclubDeepLinking() {
        getTabFragmentManager().addFragmentInCurrentTab((EClubFragment) Fragment.instantiate(this, EClubFragment.class.getName()));
    }

    private void startWaitlistDeepLinking() {
        getTabFragmentManager().addFragmentInCurrentTab((JoinWaitListFindLocationFragment) Fragment.instantiate(this, JoinWaitListFindLocationFragment.class.getName()));
    }

    private void selectOrderTabMenuCategory() {
        selectOrderTab(false);
    }

    private void selectOrderTabReorder() {
        selectOrderTab(true);
    }

    private void selectOrderTab(boolean isReorderPage) {
        //set flag whether it will go to the reorder screen
        OliveGardenApplication.getInstance().setReorderTabSelected(isReorderPage);
        Fragment currentOrderTabFragment = getTabFragmentManager().getFragmentInTab(OGTabId.ORDER);
        boolean isRootFragment = true;
        if (null != currentOrderTabFragment && currentOrderTabFragment instanceof MenuCategoryFragment) {
            isRootFragment = false;
        }
        getTabFragmentManager().selectTab(OGTabId.ORDER, isRootFragment);
    }

    private void startBrowseMenuDeepLinking() {
        OliveGardenApplication.getInstance().setDeeplink(true);
        // Stores the catID on the application object, then opens the ORDER tab with the reorder
        // flag off.
        OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(categoryId);
        selectOrderTabMenuCategory();
    }

    private void startLocationSearchOrderDeepLinking() {
        // Fallback when no nearest restaurant is found: runs the same menu browse flow without
        // setting a restaurant here.
        startBrowseMenuDeepLinking();
    }

    private void startMenuDetailsDeepLinking() {
        // Opens item details for the saved restaurant id and the parsed menuId. The target
        // fragment is the first visible fragment (null when none is visible), with
        // SHOW_TOAST_ADDED_CODE as the request code.
        String currentRestaurantId = PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(this);

        Bundle bundle = new Bundle();
        bundle.putString("keys.KEY_RESTAURANT_ID", currentRestaurantId);
        bundle.putString("keys.KEY_MENU_ID", menuId);
        MenuItemDetailsFragment menuItemDetailsFragment = (MenuItemDetailsFragment) Fragment.instantiate(this, MenuItemDetailsFragment.class.getName(), bundle);
        menuItemDetailsFragment.setTargetFragment(getVisibleFragment(), Constants.SHOW_TOAST_ADDED_CODE);
        getTabFragmentManager().addFragmentInCurrentTab(menuItemDetailsFragment);
    }

    private void startMobilepayDeeplLinking(String data) {
        // Stores the whole link string in preferences for the mobile-pay landing screen and marks
        // the flow as coming from a universal link.
        PreferenceManager.PAYMENT_CODE_FROM_LINK.setStringValue(this.getApplication(), data);
        Bundle bundle = new Bundle();
        bundle.putBoolean("keys.KEY_IS_UNIVERSAL_LINK_FLOW", true);
        getTabFragmentManager().addFragmentInCurrentTab((MobilePayLandingScreenFragment) Fragment.instantiate(this, MobilePayLandingScreenFragment.class.getName(), bundle));
    }

    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns the first visible fragment in the support manager's list order, or null if none
        // is visible.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing zero for both animation resources turns off the transition animation.
        overridePendingTransition(0, 0);
    }

    public boolean isZoomyActive() {
        return isZoomyActive;
    }

    public void setZoomyActive(boolean zoomyActive) {
        isZoomyActive = zoomyActive;
    }

    @Override
    public void onBackPressed() {

        // While the zoom dialog is active, the back press is swallowed entirely. Otherwise, the
        // one-shot home flag (reset here) or an open EClubGlobalOptInFragment sends the user back
        // to the home stack instead of the normal back behavior.
        if (isZoomyActive()) {
            return;
        }

        Fragment currentFragment = getTabFragmentManager().getCurrentTabFragment();

        if (PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.getBooleanValue(this) || currentFragment instanceof EClubGlobalOptInFragment) {
            PreferenceManager.SHOULD_NAVIGATE_TO_HOME_PAGE.setBooleanValue(this, false);
            getTabFragmentManager().clearAllStackExceptHome();

        } else {
            super.onBackPressed();
        }
    }

    private void startCheckingRestaurantLocationDeeplink() {
        // Without network, the link is dropped and the screen does not change. Without location
        // permission, the fine-location prompt is shown and onRequestPermissionsResult continues
        // the flow; with permission, the nearest restaurant is looked up right away.
        if (CommonUtils.isNetworkAvailable(getBaseContext())) {
            if (!CommonUtils.isLocationPermissionGranted(this.getApplicationContext())) {
                requestPermissionDialogShowed = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_FINE_LOCATION);
            } else {
                checkNearestRestaurant();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On a grant, coarse access is requested only if the permission check still fails, and the
        // lookup runs at once without waiting for that answer. The coarse-location result has no
        // case and is ignored. A denial or cancel opens the restaurant finder instead.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!CommonUtils.isLocationPermissionGranted(this.getBaseContext())) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                PERMISSIONS_REQUEST_COARSE_LOCATION);
                    }
                    checkNearestRestaurant();
                } else {
                    handleNoLocationDeepLink();
                }
                requestPermissionDialogShowed = false;
                return;
        }
    }

    private void checkNearestRestaurant() {
        Location location = GPSUtils.getInstance(this.getApplicationContext()).getCurrentLocation();
        // Falls back to the restaurant finder when location providers are off, location is
        // disabled, or no fix is available. Otherwise it requests the closest restaurant by
        // latitude and longitude, with the reply going to closestRestaurantDeeplinkCallBack; an
        // exception while starting that request is only logged.
        if (!this.isGPSEnabled() || !CommonUtils.isLocationEnabled(this.getApplicationContext())) {
            handleNoLocationDeepLink();
        } else if (null != location) {
            try {
                ((OliveGardenApplication) this.getBaseContext().getApplicationContext())
                        .getClosestRestaurantUsingLatLng(this.closestRestaurantDeeplinkCallBack, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
            } catch (Exception exp) {
                Log.e("ERROR", "an exception was thrown", exp);
            }
        } else {
            handleNoLocationDeepLink();
        }
    }

    /**
     * For a parsable restaurant, the raw JSON body, a has-restaurant flag and the id are stored,
     * then uriDeeplink picks the screen: order-online or menu-listing opens the menu browser, and
     * anything else opens item details. Unsuccessful responses, unparsable bodies and network
     * failures all fall back to the menu browse flow without a restaurant.
     */
    RetrofitCallBack<String> closestRestaurantDeeplinkCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {
                RestaurantDetail restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(
                        MainActivity.this.getApplicationContext(), response.body());
                if (null != restaurantDetail) {
                    PreferenceManager.CURRENT_RESTAURANT.setStringValue(getBaseContext(), response.body());
                    PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getBaseContext(), true);
                    PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getBaseContext(), restaurantDetail.getId());
                    if (uriDeeplink.contains("order-online") || uriDeeplink.contains("menu-listing")) {
                        startBrowseMenuDeepLinking();
                    } else {
                        startMenuDetailsDeepLinking();
                    }
                } else {
                    startLocationSearchOrderDeepLinking();
                }
            } else {
                startLocationSearchOrderDeepLinking();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            startLocationSearchOrderDeepLinking();
        }
    };

    private void handleNoLocationDeepLink() {
        // Opens the restaurant finder in the current tab with its header hidden. For browse and
        // reorder links the catID goes to the application object and the browse flag is set; for
        // other links the menuId is handed over instead.
        OliveGardenApplication.getInstance().setDeeplink(true);
        Bundle bundle = new Bundle();
        if (uriDeeplink.contains("order-online") || uriDeeplink.contains("menu-listing") || uriDeeplink.contains("reorder")) {
            OliveGardenApplication.getInstance().setCategoryIdFromDeepLink(categoryId);
            bundle.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_DEEPLINK", true);
        } else {
            OliveGardenApplication.getInstance().setMenuIdFromDeepLink(menuId);
        }
        bundle.putBoolean("FROM_BROWSE_MENUSELECT_RESTAURANT_", true);
        bundle.putBoolean("keys.IS_SHOW_HEADER", false);
        getTabFragmentManager().addFragmentInCurrentTab(
                (RestaurantFinderFragment) Fragment.instantiate(getApplicationContext(), RestaurantFinderFragment.class.getName(), bundle));
    }

    public boolean isGPSEnabled() {
        // True if either the GPS or the network provider is enabled; a missing service or any
        // exception yields false.
        boolean isEnabled = false;
        try {
            if (this.getBaseContext() != null) {
                LocationManager lm = (LocationManager) this.getBaseContext().getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    isEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (Exception e) {
            LOG.e("OGBASETAB", "Error: " + e);
        }
        return isEnabled;
    }

    private void checkLoginSession() {
        // Runs a re-login only for a logged-in user whose session limit has been reached, logging
        // any failure. The critical-status callback calls it after both a failed request and a
        // non-critical reply.
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(this)) {
            if (AccountService.getInstance().isLoginSessionLimitReached(this)) {
                try {
                    AccountService.getInstance().doReLoginProcess(this, null, null, null);
                } catch (Exception e) {
                    LOG.e("OGBASETAB", "Error: " + e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the receiver registration in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    public void onError(Exception error) {
        // run() is called directly, so the progress dialog is closed synchronously on the calling
        // thread, before any dialog below is shown.
        new Runnable() {
            @Override
            public void run() {
                MainActivity.this.dismissProgressDialogInPaymentInfoFragment();
            }
        }.run();
        // For ErrorWithResponse, a creditCard error produces a dialog only when it holds an
        // expirationMonth entry, and a response without creditCard errors shows the
        // server-not-found dialog. Any other error shows that dialog only while a PayPal flow is
        // marked in progress.
        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
            if (cardErrors != null) {
                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                if (expirationMonthError != null) {
                    setErrorMessage(expirationMonthError.getMessage());
                }
            } else {
                DialogUtil.showDialog(this
                        , getResources().getString(R.string.error_title_paypal)
                        , getResources().getString(R.string.paypal_server_not_found_error)
                        , getSupportFragmentManager());
            }
        } else if (MainActivity.mPaypalIsInProgress) {
            DialogUtil.showDialog(this
                    , getResources().getString(R.string.error_title_paypal)
                    , getResources().getString(R.string.paypal_server_not_found_error)
                    , getSupportFragmentManager());
        }

        // Next the message and cause are inspected: an Unauthorized cause clears the PayPal
        // authorization flag, and the configuration-retry-limit message is only logged. A cause
        // whose message is null throws NullPointerException, which the catch logs.
        try {
            if (error != null && error.getMessage() != null) {
                if (error.getCause() != null && error.getCause().getMessage().equalsIgnoreCase("Unauthorized")) {
                    mPayPalService.setmAuthorized(false);//update pre- authorization status to false in case of unauthorized exception from braintree
                } else {
                    if (error.getMessage().equalsIgnoreCase(("Configuration retry limit has been exceeded. Create a new BraintreeFragment and try again."))) {
                        Log.e(TAG, error.getMessage());  //not a crash need to proceed with it. For now just log the error
                    }
                }
            } else {
                Log.e(TAG, "null object for error from braintree");
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setErrorMessage(String message) {
        DialogUtil.showDialog(this, getResources().getString(R.string.error_title), message, getSupportFragmentManager());
    }

    /**
     * This method is used to dismissProgressDialog
     */
    public void dismissProgressDialogInPaymentInfoFragment() {
        Fragment currentTabFragment = getTabFragmentManager().getCurrentTabFragment();
        // Does nothing unless the current tab fragment is a PaymentInfoFragment.
        if (currentTabFragment instanceof PaymentInfoFragment) {
            ((PaymentInfoFragment) currentTabFragment).dismissProgressDialog();
        }
    }

    /**
     * This method is used to get return response from google pay SDK
     *
     * @param requestCode request code of the finished activity
     * @param resultCode  result code of the finished activity
     * @param data        result data of the finished activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                // The result goes to the current tab only when it is a PaymentInfoFragment;
                // otherwise nothing receives it.
                Fragment currentTab = getTabFragmentManager().getCurrentTabFragment();
                if (currentTab instanceof PaymentInfoFragment) {
                    ((PaymentInfoFragment) currentTab).handleGooglePayResponse(resultCode, data);
                }
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_main;
    }

    //Critical Mode
    private boolean isAppCriticalStatusChecked;
    /**
     * The flag is cleared first so the next resume can ask again. A critical run mode shows the
     * blocking dialog and skips the session check. Otherwise, update info comes from the response
     * when usable, or else from the cached site settings, which are also used when the activity is
     * paused or the response failed; the login session is checked afterwards. A network failure
     * only checks the session.
     */
    RetrofitCallBack<AppCriticalStatusResponseModel> appCriticalStatusCallBack = new RetrofitCallBack<AppCriticalStatusResponseModel>() {
        @Override
        public void onResponse(Call<AppCriticalStatusResponseModel> call, Response<AppCriticalStatusResponseModel> response) {
            isAppCriticalStatusChecked = false;
            if (MainActivity.this != null && !isAppPaused && response.isSuccessful() && response.body() != null && "critical".equalsIgnoreCase(response.body().getAppRunMode())) {
                CommonUtils.showAppCriticalDialog(MainActivity.this, response.body().getAppcriticalModeMessage(), response.body().getAppcriticalModeCTA());
            } else {
                if (MainActivity.this != null && !isAppPaused && response.isSuccessful() && response.body() != null && response.body().getAppUpdate() != null) {
                    OliveGardenApplication.getInstance().checkAppUpdateStatus(MainActivity.this, response.body().getAppUpdate());
                } else {
                    SiteConfigModel siteConfigModel = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(MainActivity.this), SiteConfigModel.class);
                    if (siteConfigModel != null) {
                        OliveGardenApplication.getInstance().checkAppUpdateStatus(MainActivity.this, siteConfigModel.getAppUpdate());
                    }
                }
                checkLoginSession();
            }
        }

        @Override
        public void onFailure(Call<AppCriticalStatusResponseModel> call, Throwable t) {
            isAppCriticalStatusChecked = false;
            checkLoginSession();
        }
    };
}
