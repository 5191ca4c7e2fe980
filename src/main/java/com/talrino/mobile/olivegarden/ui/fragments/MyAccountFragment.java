/*
 * Shows the signed-in user's account screen and lets the user choose a preferred restaurant by zip
 * code. On view creation it loads the profile through the account service. The profile callback
 * stores the profile JSON in preferences and fills the name, email, favorite, payment-count and
 * preferred-restaurant views from that cache. It then fetches recent orders to show the items of
 * the newest menu or to-go order. A zip search runs geocode, restaurant list, save as preferred,
 * profile reload (flagged by isFromSetPreferredRestaurant), restaurant details, and display,
 * sharing the restaurant text fields between these steps.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantFinderResult;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantMobileSiteModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.AccountService;
import com.talrino.mobile.olivegarden.network.services.FavoriteService;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Responsible for
 * showing all the information about the logged in user including email
 * address, favorite menu, preferred restaurant, available gift cards, order
 * history and button to navigate to other screens
 */
public class MyAccountFragment extends OGBaseTabFragment implements View.OnClickListener {

    /**
     * Log tag, and also the tag passed to the base class showServiceOffDialog when a response is
     * unsuccessful.
     */
    private static final String TAG = "MyAccount";
    /**
     * Compared against response.code() in orderListCallBack, so only an exact 200 counts there,
     * while the other callbacks use isSuccessful().
     */
    public static final int SUCCESS_RESPONSE = 200;
    /**
     * Offset and page size go to the restaurant search as strings; only the first result left
     * after coming-soon restaurants are removed is used.
     */
    public static final String OFFSET_LOCATION = "0";
    public static final String PAGE_SIZE_LOCATION = "5";
    public static final String ERROR = "error";
    public static final String ORDERS = "orders";
    /**
     * getOrderDetails accepts only these two order types, compared case-insensitively.
     */
    public static final String ORDER_TYPE_MENU = "menu";
    public static final String ORDER_TYPE_TO_GO = "toGo";
    /**
     * Geocoder country codes, compared case-insensitively; a zip resolving to any other country is
     * rejected in getPreferredLocation.
     */
    public static final String US_COUNTRY_CODE = "us";
    public static final String CANADA_COUNTRY_CODE = "ca";
    /**
     * Bundle key set to true whenever this screen opens the restaurant finder or favorites screen.
     */
    public static final String KEY_FROM_MY_ACCOUNT = "FROM_MY_ACCOUNT";
    public static final String KEY_ZIP_CODE = "ZIP_CODE";
    public static final String KEY_FAVORITE_MENU = "FAVORITE_MENU";
    private CustomTextView userName, emailAddress, addressText, restaurantNameText, addressDetailText,
            orderInfo, favInfo, paymentOptionsInfo, zipCodeErrorMessage, zipCodeLine;
    private RelativeLayout editAccountButton, prefferedLocationLayout;
    private LinearLayout orderLayout, favLayout, newsSpecialsLayout, paymentOptionsLayout,
            findPrefferedLocationLayout;
    private RoundedImageView profileAccount, frameLayout;
    /**
     * isUSZipcode records whether the last accepted zip was in the US; hasZipcodeValid turns true
     * once a restaurant is found or shown, and false for a zip outside the two accepted countries.
     */
    private boolean isUSZipcode = false, hasZipcodeValid = false;
    /**
     * Restaurant display values, written either by locationsListCallBack from a search result or
     * by showPreferredLocation from the cached preferred restaurant. They are read by
     * showPrefferedLocation and navigateToFindRestaurant.
     */
    private String city, state, postalCode, restaurantNameData, restaurantAddressData;
    private Context context;
    private SearchResultRestaurant mSearchResultRestaurant;
    private AccountService accountService = AccountService.getInstance();
    /**
     * Latest parsed profile, replaced after each profile load and in editPreferredLocation; null
     * until the first load succeeds, which the grid and favorite methods check for.
     */
    private UserProfileModel profileModel;
    /**
     * Rebuilt from the profile's gift cards on each grid refresh; only its size is used, as the
     * gift-card count.
     */
    private List<GiftCardListModel> displayGiftCardList = null;
    private int giftvalue = 0;
    private ImageView zipCodeErrorIcon, preferredLocationEditButton;
    private EditText zipCodeEditText;
    private TextInputLayout zipCodeInputLayout;
    private LocationService locationService;
    private OrderService orderService;
    private boolean isFetchingByZipCode;
    /**
     * Set when a restaurant picked by a zip code search has just been saved. It makes
     * getProfileCallBack fetch restaurant details instead of redrawing the whole screen.
     * getProfileCallBack clears it again when the reload returns.
     */
    private boolean isFromSetPreferredRestaurant = false;

     /**
      * Handles the restaurant search started by a zip code. On a non-empty result it keeps the
      * first restaurant's name and address for later display and saves that restaurant as
      * preferred. On this path the progress dialog stays open, because the save and reload
      * callbacks that follow dismiss it.
      */
     private RetrofitCallBack<RestaurantFinderResult> locationsListCallBack = new RetrofitCallBack<RestaurantFinderResult>() {
        @Override
        public void onResponse(Call<RestaurantFinderResult> call, Response<RestaurantFinderResult> response) {
            if (response.isSuccessful()) {
                // The response cookie is saved before parsing, so it is kept even if the body
                // turns out to be unusable.
                saveCookie(getActivity(), response);
                try {
                    // A null body or a null restaurant list throws here and ends in the catch
                    // below, which shows the same not-found dialog as an empty list.
                    List<SearchResultRestaurant> list = CommonUtils.removeComingSoonRestaurant(response.body().getRestaurants());
                    if (list.size() > 0) {
                        SearchResultRestaurant result = list.get(0);
                        RestaurantAddress restaurantAddress = result.getAddress();
                        String prefRestaurantid = result.getId();
                        restaurantNameData = result.getName();
                        restaurantAddressData = restaurantAddress.getLineOne();
                        city = restaurantAddress.getCity();
                        state = restaurantAddress.getState();
                        // Stored formatted, because this is the form later shown under the address
                        // and passed to the restaurant finder.
                        postalCode = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.displayFormattedZipCode(restaurantAddress.getZipCode());
                        hasZipcodeValid = true;
                        setPreferredRestaurant(prefRestaurantid);
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showNotFoundLocation(getActivity());
                    }
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                    dismissProgressDialog();
                    CommonUtils.showNotFoundLocation(getActivity());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showNotFoundLocation(getActivity());
            }
            // Reached on every response path, including the parse failure caught above.
            isFetchingByZipCode = false;
        }

        @Override
        public void onFailure(Call<RestaurantFinderResult> call, Throwable t) {
            LOG.e(TAG, "Error: ", t);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
            if (isFetchingByZipCode) {
                isFetchingByZipCode = false;
            }
        }
    };

    /**
     * Handles saving the chosen restaurant as preferred. An unusable body, an "error" key or a
     * thrown exception each end with the dialog dismissed and a service-off dialog. Otherwise it
     * reloads the profile so the saved preferred restaurant can be read back from it.
     */
    RetrofitCallBack<String> addPreferredRestaurantCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The fragment may be detached when the reply arrives, and then getActivity() would be
            // null for the dialog and preference calls below.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                // If server response with success code
                JSONObject message = getJsonObjectFromResponse(MyAccountFragment.class, response);
                if (message == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    if (message.has(ERROR)) {
                        dismissProgressDialog();
                        ErrorModel errorMessage = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils
                                .convertJsonToClass(message.toString(), ErrorModel.class);
                        // Uses the server's own error message when the error model parses and
                        // carries one, otherwise the generic dialog.
                        if (errorMessage != null && errorMessage.getError() != null) {
                            CommonUtils.showServiceOffDialog(getActivity(), errorMessage.getError().getMessage());
                        } else {
                            CommonUtils.showServiceOffDialog(getActivity());
                        }
                    } else {
                        // The user id comes from the cached profile JSON; if that cache is missing
                        // or unparsable, the exception lands in the catch below.
                        String data = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                        profileModel = CommonUtils.convertJsonToClass(data, UserProfileModel.class);
                        UserId userId = new UserId(profileModel.getUserId());
                        // Set before the call, as a failure can reach getProfileCallBack at once.
                        isFromSetPreferredRestaurant = true;
                        accountService.getProfileDetails(getActivity(), userId, getProfileCallBack);
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    // Cleared so that a later ordinary profile load redraws the screen instead of
                    // fetching restaurant details.
                    isFromSetPreferredRestaurant = false;
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } else {
                dismissProgressDialog();
                showServiceOffDialog(TAG, response);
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
     * Shared by the first profile load and the reload after a preferred restaurant is saved;
     * isFromSetPreferredRestaurant decides which of the two continuations runs. Every failure path
     * clears the saved app cookie before showing the service-off dialog.
     */
    private RetrofitCallBack<String> getProfileCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // The flag is read and cleared at once, so each reload uses it exactly one time
            // whatever the outcome.
            boolean fromSetPreferredRestaurant = isFromSetPreferredRestaurant;
            isFromSetPreferredRestaurant = false;
            if (response.isSuccessful()) {
                JSONObject message = getJsonObjectFromResponse(MyAccountFragment.class, response);
                if (message == null) {
                    dismissProgressDialog();
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    if (message.has(ERROR)) {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    } else if (message.has("userId")) {
                        saveCookie(getActivity(), response);
                        // The profile is written to preferences and then parsed back from there,
                        // so the views and the model come from the same cached text that
                        // setDataProfile reads later.
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), message.toString());
                        String profileObject = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
                        profileModel = CommonUtils.convertJsonToClass(profileObject, UserProfileModel.class);
                        if(fromSetPreferredRestaurant) {
                            // Chained path: the progress dialog stays up until the
                            // restaurant-details call returns.
                            callGetRestaurantDetails();
                        } else {
                            setDataProfile();
                            setCartLayout(true);
                            dismissProgressDialog();
                            // Orders are only requested with a network available; otherwise the
                            // orders line keeps whatever it showed before.
                            if(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNetworkAvailable(getActivity())) {
                                setMyAccountOrderGridDataInformation();
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
                dismissProgressDialog();
                showServiceOffDialog(TAG, response);
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
            isFromSetPreferredRestaurant = false;
            PreferenceManager.SAVED_APP_COOKIE.setStringValue(getActivity(), "");
            CommonUtils.showServiceOffDialog(getContext());
        }
    };

    /**
     * Handles the recent-orders request. It parses the body as JSON, caches it with a timestamp
     * and sorts the orders newest first. It then passes them to getOrderDetails to fill the orders
     * summary line.
     */
    private RetrofitCallBack<String> orderListCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == SUCCESS_RESPONSE) {
                JSONObject message = null;
                try {
                    // The body is tried as plain JSON first; a JSONException falls back to
                    // decrypting it with CommonUtils.decryptMessage and parsing the result.
                    message = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException ex) {
                    LOG.e(TAG, "Error: ", ex);
                    try {
                        message = new JSONObject(com.talrino.mobile.olivegarden.utils.ui.CommonUtils.
                                decryptMessage(response.body(), getActivity()));
                    } catch (Exception e) {
                        LOG.e(TAG, "Error: ", e);
                    }
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                    CommonUtils.showServiceOffDialog(getActivity());
                }
                // Still null when both the plain and the decrypted parse failed.
                if (message == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }
                try {
                    // An "error" reply only closes the dialog, so the orders line keeps its
                    // previous text.
                    if (message.has(ERROR)) {
                        dismissProgressDialog();
                    } else if (message.has(ORDERS)) {
                        saveCookie(getActivity(), response);
                        // The fetch time and raw JSON are cached under the order-history
                        // preference keys.
                        PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(), Calendar.getInstance().getTimeInMillis());
                        PreferenceManager.ORDER_HISTORY_LIST.setStringValue(getContext(), message.toString());
                        Orders ordersModel = CommonUtils.convertJsonToClass(message.toString(), Orders.class);
                        if (ordersModel != null) {
                            dismissProgressDialog();
                            // Sorts in place, newest first: the second order's submitted time
                            // stamp is compared to the first's, both as decimal strings.
                            Collections.sort(ordersModel.getOrders(), new Comparator<Order>() {
                                @Override
                                public int compare(Order orderOne, Order orderTwo) {
                                    return Long.toString(orderTwo.getSubmittedDateTimeStamp()).compareTo(Long.toString(orderOne.getSubmittedDateTimeStamp()));
                                }
                            });
                            final List<Order> orderList = ordersModel.getOrders();
                            getOrderDetails(orderList);
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showServiceOffDialog(getContext());
                        }
                    }
                } catch (Exception e) {
                    LOG.e(TAG, "Error: ", e);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        // On a network failure only the dialog is closed; no message is shown and the orders line
        // is left as it was.
        @Override
        public void onFailure(Call<String> call, Throwable t) {
            dismissProgressDialog();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binds every view once per view creation; the callbacks and tab-resume code rely on these
        // fields being set.
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);

        userName = (CustomTextView) view.findViewById(R.id.my_acc_user_name);
        emailAddress = (CustomTextView) view.findViewById(R.id.my_acc_email_address);
        editAccountButton = (RelativeLayout) view.findViewById(R.id.profile_section);
        preferredLocationEditButton = (ImageView) view.findViewById(R.id.preferred_loc_edit);
        profileAccount = (RoundedImageView) view.findViewById(R.id.photo_profile);
        orderLayout = (LinearLayout) view.findViewById(R.id.ordersMyAccount);
        favLayout = (LinearLayout) view.findViewById(R.id.myFavoriteMyAccount);
        newsSpecialsLayout = (LinearLayout) view.findViewById(R.id.newsAndSpecialsMyAccount);
        paymentOptionsLayout = (LinearLayout) view.findViewById(R.id.paymentMyAccount);
        orderInfo = (CustomTextView) view.findViewById(R.id.grid_view_info_order);
        favInfo = (CustomTextView) view.findViewById(R.id.grid_view_info_favorite);
        paymentOptionsInfo = (CustomTextView) view.findViewById(R.id.grid_view_info_payment);
        addressText = (CustomTextView) view.findViewById(R.id.address_line_info_account);
        addressDetailText = (CustomTextView) view.findViewById(R.id.address_detail_info_account);
        restaurantNameText = (CustomTextView) view.findViewById(R.id.restaurant_name_info_account);

        prefferedLocationLayout = view.findViewById(R.id.preferred_loc_account);
        findPrefferedLocationLayout = view.findViewById(R.id.find_preffered_loc_layout);
        zipCodeInputLayout = view.findViewById(R.id.zipCodeInputLayoutAccount);
        zipCodeErrorIcon = view.findViewById(R.id.my_account_zip_warning_icon);
        zipCodeEditText = view.findViewById(R.id.my_account_zip_code);
        zipCodeErrorMessage = view.findViewById(R.id.my_account_zip_error_message);
        zipCodeLine = view.findViewById(R.id.my_account_zip_line);
        frameLayout = (RoundedImageView) view.findViewById(R.id.frame_profile_picture);

        locationService = LocationService.getInstance();
        orderService = OrderService.getInstance();

        // Starts a zip search only on the keyboard's search action and only if validateZipCode
        // accepts the text. It returns false so the editor's default action handling still runs.
        zipCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (validateZipCode(zipCodeEditText.getText().toString(), zipCodeLine, zipCodeErrorMessage, zipCodeErrorIcon)) {
                        getPreferredLocation(zipCodeEditText.getText().toString());
                    }
                }
                return false;
            }
        });

        setListeners();

        // Records the screen view for analytics once per view creation.
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options | My Account : My Account Screen"
                , "More Options : My Account");

        return view;
    }

    /**
     * Each view registered here has a matching case in onClick; a new clickable view needs both.
     */
    private void setListeners() {
        editAccountButton.setOnClickListener(this);
        preferredLocationEditButton.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        paymentOptionsLayout.setOnClickListener(this);
        newsSpecialsLayout.setOnClickListener(this);
    }

    /**
     * Redraws the header, favorite, payment and preferred-location views from cached data only. No
     * network call is made here; it runs after each profile load and on every tab resume.
     */
    private void setDataProfile() {
        String accountNameStr = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getUserName(getActivity());
        userName.setText(accountNameStr);
        if (getUserProfileData() != null && getUserProfileData().getUserInfo() != null) {
            emailAddress.setText(getUserProfileData().getUserInfo().getEmail());
        }
        setProfilePicture(profileAccount, frameLayout, false, false, false);
        setMyAccountGridDataInformation();
        setPreferredLocation();
    }

    /**
     * The dialog is shown before the profile request, and getProfileCallBack closes it on every
     * path except a reply that has neither an error nor a userId.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLoadingProgressDialog(getActivity());
        getUserProfileFromService();
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        setHeaderContent(true, getResources().getString(R.string.my_account_title_page_title), true, false);
        setCartLayout(true);
        setDataProfile();
    }

    @Override
    public void onClick(View view) {
        // Analytics actions are sent for the four grid entries only; the location edit and profile
        // section navigate without tracking.
        switch (view.getId()) {
            case R.id.myFavoriteMyAccount:
                myAccountAnalyticTrackAction(getResources().getString(R.string.favorite_title_my_account));
                goToFavoritePage();
                break;
            case R.id.newsAndSpecialsMyAccount:
                myAccountAnalyticTrackAction(getResources().getString(R.string.news_and_specials_title_my_account));
                goToWebViewPage();
                break;
            case R.id.ordersMyAccount:
                myAccountAnalyticTrackAction(getResources().getString(R.string.orders_title_my_account));
                goToOrderHistory();
                break;
            case R.id.paymentMyAccount:
                myAccountAnalyticTrackAction(getResources().getString(R.string.payment_title_my_account));
                goToPaymentSettingPage();
                break;
            case R.id.preferred_loc_edit:
                editPreferredLocation();
                break;
            case R.id.profile_section:
                goToEditProfileInfoPage();
                break;
        }
    }

    /**
     * Pushes the order history screen onto the current tab's stack, so back returns here.
     */
    private void goToOrderHistory() {
        OrderHistoryFragment orderHistoryFragment = (OrderHistoryFragment) instantiate(getActivity(), OrderHistoryFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(orderHistoryFragment);
    }

    private void goToPaymentSettingPage() {
        PaymentSettingsFragment paymentSettingsFragment = (PaymentSettingsFragment) instantiate(getActivity(), PaymentSettingsFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(paymentSettingsFragment);
    }

    private void goToEditProfileInfoPage() {
        EditProfileInformationsFragment editProfileInformationsFragment = (EditProfileInformationsFragment) instantiate(getActivity(), EditProfileInformationsFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab(editProfileInformationsFragment);
    }

    /**
     * Opens the news and specials screen with an empty bundle.
     */
    private void goToWebViewPage() {
        Bundle bundle = new Bundle();
        SpecialNewsFragment favoriteMenuFragment = (SpecialNewsFragment) instantiate(getActivity(), SpecialNewsFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(favoriteMenuFragment);
    }

    /**
     * If the preferred restaurant carries either of the two site ids checked here, the full
     * restaurant finder opens; otherwise the inline zip entry replaces the location card with its
     * error views hidden. With no profile loaded, a tap does nothing.
     */
    private void editPreferredLocation() {
        profileModel = getUserProfileData();
        if (profileModel != null && profileModel.getUserInfo() != null) {
            PreferredRestaurantModel preferredRestModel = getPreferredRestaurant(profileModel.getUserInfo());
            if (preferredRestModel != null && ("oliveGardenMobileSite".equalsIgnoreCase(preferredRestModel.getSiteId())
                            || "oliveGardenSite".equalsIgnoreCase(preferredRestModel.getSiteId()))) {
                navigateToFindRestaurant();
            } else {
                prefferedLocationLayout.setVisibility(View.GONE);
                findPrefferedLocationLayout.setVisibility(View.VISIBLE);
                zipCodeErrorIcon.setVisibility(View.GONE);
                zipCodeErrorMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests orders only when a profile with user info is loaded, using that profile's user id.
     */
    private void setMyAccountOrderGridDataInformation() {
        if (profileModel != null && profileModel.getUserInfo() != null) {
            callOrderService(profileModel.getUserId());
        }
    }

    /**
     * Fills the favorite and payment lines from profileModel and does nothing while it is null.
     * The favorite line shows the last entry of the favorite menu list. The payment line counts
     * stored cards plus gift cards.
     */
    private void setMyAccountGridDataInformation() {
        if (profileModel != null && profileModel.getUserInfo() != null) {
            //for fav information
            if (com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isHaveFavoriteMenuForRestaurant(profileModel.getUserInfo().getFavoriteMenus(),
                    "oliveGardenMobileSite")) {
                // Last index of the list, for example 3 favorites give index 2.
                int i = profileModel.getUserInfo().getFavoriteMenus().size() - 1;
                String menuName = ((UserInfoFavoriteMenu) profileModel.getUserInfo().getFavoriteMenus().get(i)).getDisplayName();
                favInfo.setText(String.format(getActivity().getResources().getString(R.string.fav_info_my_account),
                        menuName));
                favInfo.setVisibility(View.VISIBLE);
            } else {
                favInfo.setVisibility(View.GONE);
            }



            //for gift card information
            if (profileModel.getUserInfo().getGiftCards() != null &&
                    profileModel.getUserInfo().getGiftCards().size() > 0) {
                displayGiftCardList = new ArrayList<>();
                for (int i = 0; i < profileModel.getUserInfo().getGiftCards().size(); i++) {
                    GiftCardListModel giftCards = profileModel.getUserInfo().getGiftCards().get(i);
                    displayGiftCardList.add(giftCards);
                }

                // Gift cards present: the count is the gift cards plus the stored cards, for
                // example 1 gift card and 2 cards make 3.
                setCardCount(displayGiftCardList.size());
            } else if (profileModel.getUserInfo().getCardsList() != null && profileModel.getUserInfo().
                    getCardsList().size() > 0) {
                // No gift cards but at least one stored card: only the stored cards are counted.
                setCardCount();
            } else {
                paymentOptionsInfo.setText(R.string.no_payment_card);
            }
        }
    }

    /**
     * Geocodes the zip with CommonUtils.getGeoAddressList and uses only the first address. A US or
     * Canadian code starts a restaurant search at that point's coordinates. Any other country
     * shows the invalid-zip error inline, and no address shows the not-found dialog.
     */
    private void getPreferredLocation(final String zipCode) {
        showLoadingProgressDialog(getActivity());
        List<Address> geoAddressList = CommonUtils.getGeoAddressList(getActivity(), zipCode);
        if (geoAddressList != null && !geoAddressList.isEmpty()) {
            try {
                String countryCode = geoAddressList.get(0).getCountryCode();
                // A null country code throws here and reaches the catch, which only logs and
                // closes the dialog, with no message shown.
                if (countryCode.equalsIgnoreCase(US_COUNTRY_CODE) || countryCode.equalsIgnoreCase(CANADA_COUNTRY_CODE)) {
                    myAccountAnalyticTrackAction("Search");
                    // Canada is accepted too but leaves isUSZipcode false.
                    isUSZipcode = countryCode.equalsIgnoreCase(US_COUNTRY_CODE);
                    locationService.getRestaurantsListByLatLong(getActivity(),
                            String.valueOf(geoAddressList.get(0).getLatitude()),
                            String.valueOf(geoAddressList.get(0).getLongitude()),
                            OFFSET_LOCATION, PAGE_SIZE_LOCATION, locationsListCallBack);
                    hideKeyboard(zipCodeEditText);
                } else {
                    dismissProgressDialog();
                    zipCodeErrorMessage.setText(R.string.zip_code_invalid_error_message);
                    zipCodeLine.setBackgroundColor(getResources().getColor(R.color.error_color));
                    zipCodeErrorMessage.setVisibility(View.VISIBLE);
                    zipCodeErrorIcon.setVisibility(View.VISIBLE);
                    // The saved-location card is hidden while the invalid-zip error is showing.
                    prefferedLocationLayout.setVisibility(View.GONE);
                    hasZipcodeValid = false;
                }
            } catch (Exception ex) {
                dismissProgressDialog();
                LOG.e(TAG, "Error: ", ex);
            }
        } else {
            CommonUtils.showNotFoundLocation(getActivity());
            hideKeyboard(zipCodeEditText);
            dismissProgressDialog();
        }
    }

    /**
     * Asks the favorite service to add this restaurant as preferred; the reply continues in
     * addPreferredRestaurantCallBack. A BaseException thrown before the request is sent closes the
     * dialog and shows the service-off dialog.
     */
    private void setPreferredRestaurant(String prefRestaurantid) {
        FavoriteService favoriteService = FavoriteService.getInstance();
        try {
            favoriteService.setPreferredRestaurant(getContext(), prefRestaurantid, "add", addPreferredRestaurantCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Reads the preferred restaurant id from the just-reloaded profile, falling back to an empty
     * string when none is set. It fetches that restaurant's details and on success makes the
     * restaurant preferred, nearest and current in preferences.
     */
    private void callGetRestaurantDetails() {
        PreferredRestaurantModel preferredRestaurant = getPreferredRestaurant(profileModel.getUserInfo());
        RestaurantMobileSiteModel restInfo = null;
        if (preferredRestaurant != null) {
            restInfo = preferredRestaurant.getPreferredRestaurant();
        }

        String restaurantIdentifier = "";
        if (!(restInfo == null || restInfo.getRestaurantIdentifier() == null)) {
            restaurantIdentifier = restInfo.getRestaurantIdentifier();
        }

        try {
            String preferredRestId = restaurantIdentifier;
            LocationService locationService = LocationService.getInstance();
            locationService.getRestaurantDetails(getContext(), restaurantIdentifier, new RetrofitCallBack<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The dialog opened by the zip search is closed here, at the end of the whole
                    // chain, whatever the outcome.
                    dismissProgressDialog();
                    if (response.isSuccessful()) {
                        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
                        // The same response body is stored as the preferred, nearest and current
                        // restaurant, and the id as both preferred and current id.
                        PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), response.body());
                        PreferenceManager.NEAREST_RESTAURANT.setStringValue(getActivity(), response.body());
                        PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), preferredRestId);
                        PreferenceManager.CURRENT_RESTAURANT_ID.setStringValue(getActivity(), preferredRestId);
                        PreferenceManager.CURRENT_RESTAURANT.setStringValue(getActivity(), response.body());
                        // The card is drawn from the search-result fields, not from the details
                        // just fetched.
                        showPrefferedLocation();
                    } else {
                        showServiceOffDialog(TAG, response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LOG.e(TAG, "Error: ", t);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            });
        } catch (Exception ex) {
            LOG.e(TAG, "Error: ", ex);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Shows the location card from the values kept by locationsListCallBack, for example city
     * Austin, state TX and postal code 78701 give "Austin, TX 78701" as the second address line.
     */
    private void showPrefferedLocation() {
        findPrefferedLocationLayout.setVisibility(View.GONE);
        prefferedLocationLayout.setVisibility(View.VISIBLE);
        restaurantNameText.setText(restaurantNameData);
        addressText.setText(restaurantAddressData);
        addressDetailText.setText(city + ", " + state + " " + postalCode);
        hasZipcodeValid = true;
        isFromSetPreferredRestaurant = false;
    }

    /**
     * Reads the cached preferred restaurant. It is shown when it has no close date or when the
     * close date is still in the future; otherwise, or when nothing is cached, the zip entry is
     * shown instead.
     */
    private void setPreferredLocation() {
        if (PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity()) != null) {
            RestaurantDetail preferredRestaurnt = CommonUtils.convertJsonToClass(
                    PreferenceManager.PREFERRED_RESTAURANT.getStringValue(getActivity()), RestaurantDetail.class);
            if (preferredRestaurnt.getCloseDate() != null) {
                // Both times go through Timestamp and Date with the same milliseconds, so this is
                // a plain millisecond comparison with the current time.
                Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
                Date currentDate = new Date(currentTimestamp.getTime());
                Timestamp prefResCloseTimestamp = new Timestamp(preferredRestaurnt.getCloseDate().getTime());
                Date prefResCloseDate = new Date(prefResCloseTimestamp.getTime());

                // before() is strict, so a close date equal to the current millisecond already
                // hides the restaurant.
                if (currentDate.before(prefResCloseDate)) {
                    showPreferredLocation(preferredRestaurnt);
                } else {
                    hidePreferredLocation();
                }
            } else {
                showPreferredLocation(preferredRestaurnt);
            }
        } else {
            hidePreferredLocation();
        }
    }

    /**
     * Fills the card's text from the cached restaurant without changing which layout is visible.
     * It also updates postalCode and restaurantNameData, which the restaurant finder receives as
     * its prefilled values.
     */
    private void showPreferredLocation(RestaurantDetail preferredRestaurnt) {
        RestaurantAddress prefAddress = preferredRestaurnt.getAddress();
        postalCode = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.displayFormattedZipCode(prefAddress.getZipCode());
        restaurantNameText.setText(preferredRestaurnt.getName());
        addressText.setText(prefAddress.getLineOne());
        addressDetailText.setText(prefAddress.getCity() + ", " + prefAddress.getState() + " "
                + postalCode);
        restaurantNameData = preferredRestaurnt.getName();
    }

    /**
     * Swaps the location card for the zip entry and clears any earlier zip error.
     */
    private void hidePreferredLocation() {
        prefferedLocationLayout.setVisibility(View.GONE);
        findPrefferedLocationLayout.setVisibility(View.VISIBLE);
        zipCodeErrorIcon.setVisibility(View.GONE);
        zipCodeErrorMessage.setVisibility(View.GONE);
    }

    /**
     * Shows the progress dialog and requests the user's recent orders; orderListCallBack closes
     * the dialog. A synchronous exception closes it here and is only logged.
     */
    private void callOrderService(String userId) {
        UserId userId1 = new UserId(userId);
        try {
            showLoadingProgressDialog(getActivity());
            orderService.getAllRecentMenuOrders(getActivity(), userId1, 0, 10,
                    "4", orderListCallBack, "-365");
        } catch (Exception ex) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", ex);
        }
    }

    /**
     * Opens the restaurant finder with its header hidden, prefilled with the current postal code
     * and restaurant name, either of which may still be null if no restaurant has been shown yet.
     */
    public void navigateToFindRestaurant() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ZIP_CODE, postalCode);
        bundle.putString("keys.PREPOPULATED_EDIT_RESTAURANT_NAME", restaurantNameData);
        bundle.putBoolean(KEY_FROM_MY_ACCOUNT, true);
        bundle.putBoolean("keys.IS_SHOW_HEADER", false);
        RestaurantFinderFragment orderDetails = (RestaurantFinderFragment) instantiate(getActivity(),
                RestaurantFinderFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab(orderDetails);
    }

    /**
     * Walks the orders, already sorted newest first, and stops at the first one whose type is menu
     * or to-go, whether or not it has details. Its item names fill the orders line. When that
     * order has no details, the service-off dialog is shown instead and the line is left
     * unchanged.
     */
    private void getOrderDetails(List<Order> orderList) {
        String orderType = "";
        for (int i = 0; i < orderList.size(); i++) {
            orderType = orderList.get(i).getOrderType();
            if (orderType.equalsIgnoreCase(ORDER_TYPE_MENU) || orderType.equalsIgnoreCase(ORDER_TYPE_TO_GO)) {
                OrderDetailsEmail emailId = new OrderDetailsEmail();
                emailId.setEmailId(orderList.get(i).getEmailId());
                String orderID = orderList.get(i).getOrderId();
                try {
                    showLoadingProgressDialog(getActivity());

                    OrderDetails orderDetails = orderList.get(i).getOrderDetails();
                    if (orderDetails != null) {
                        dismissProgressDialog();
                        setOrderHistory(orderDetails.getItems());
                        break;
                    } else {
                        dismissProgressDialog();
                        CommonUtils.showServiceOffDialog(getContext());
                    }
                } catch (Exception ex) {
                    dismissProgressDialog();
                    LOG.e(TAG, "Error: ", ex);
                }
                break;
            }
        }
    }

    /**
     * Removes carry-out bag items from the given list in place, then builds the orders line: two
     * or more names are joined with commas, for example "Soup, Salad". One item gives its name
     * alone. No items hide the line, though its text is still set with an empty name.
     */
    public void setOrderHistory(List<OrderItemModel> orderItemList) {
        StringBuilder sb = new StringBuilder();
        String orderInfoText = "";
        orderItemList.removeIf(OrderItemModel::isCarryOutBagItem);
        if (orderItemList.size() > 1) {
            for (int i = 0; i < orderItemList.size(); i++) {
                sb.append(orderItemList.get(i).getName());
                sb.append(", ");
            }
            // drop the trailing ", " separator
            sb.setLength(sb.length() - 2);
            orderInfoText = sb.toString();
            orderInfo.setVisibility(View.VISIBLE);
        } else if (orderItemList.size() == 1) {
            orderInfoText = orderItemList.get(0).getName();
            orderInfo.setVisibility(View.VISIBLE);
        } else {
            orderInfo.setVisibility(View.GONE);
        }
        orderInfo.setText(String.format(getActivity().getResources().getString(R.string.order_info_my_account),
                orderInfoText));
    }

    /**
     * Passes the whole profile to the favorites screen; with no profile loaded the tap does
     * nothing.
     */
    private void goToFavoritePage() {
        if (profileModel != null && profileModel.getUserInfo() != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_FAVORITE_MENU, profileModel);
            bundle.putBoolean(KEY_FROM_MY_ACCOUNT, true);
            FavoriteMenuFragment favoriteMenuFragment = (FavoriteMenuFragment) instantiate(getActivity(), FavoriteMenuFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab(favoriteMenuFragment);
        }
    }

    /**
     * Counts stored cards only, with no gift cards added.
     */
    private void setCardCount() {
        setCardCount(null);
    }

    /**
     * Adds the stored card count to the given gift-card count, treating null as 0, for example 0
     * cards and 1 gift card give 1 and the singular text. Text is only set while the fragment is
     * attached, since it needs the activity's resources.
     */
    private void setCardCount(Integer validGiftCardCount) {
        int count = profileModel.getUserInfo() != null &&
                profileModel.getUserInfo().getCardsList() != null ? profileModel.getUserInfo().getCardsList().size() : 0;
        count += validGiftCardCount != null ? validGiftCardCount : 0;
        String countStr = String.valueOf(count);
        if (isAdded()) {
            if (count > 1) {
                paymentOptionsInfo.setText(String.format(getActivity().getResources().getString(R.string.payment_info_my_account), countStr));
            } else if (count == 1) {
                paymentOptionsInfo.setText(getActivity().getResources().getString(R.string.payment_info_card_my_account, countStr));
            } else {
                paymentOptionsInfo.setText(R.string.no_payment_card);
            }
        }
    }

    /**
     * Sends a link-click analytics action for this screen; the "Search" link also marks that a
     * preferred location search was made.
     */
    private void myAccountAnalyticTrackAction(String LINK_NAME) {
        HashMap<String, Object> mapData = new HashMap<>();
        mapData.put("talrino.og.traffic.pagename", "More Options | My Account : My Account Screen");
        mapData.put("talrino.og.traffic.linkName", LINK_NAME);
        mapData.put("talrino.og.traffic.linkClick", "1");
        if (LINK_NAME.equalsIgnoreCase("Search")) {
            mapData.put("talrino.og.location.preferredLocation", "1");
        }
        TalrinoAnalyticUtils.setActionAnalyticWithParam(LINK_NAME, mapData);
    }

    /**
     * Loads the profile for the user id kept in preferences; getProfileCallBack handles the reply.
     * A BaseException thrown before the request is sent closes the dialog and shows the
     * service-off dialog.
     */
    private void getUserProfileFromService() {
        String userId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        UserId userId1 = new UserId(userId);
        try {
            accountService.getProfileDetails(getActivity(), userId1, getProfileCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }
}
