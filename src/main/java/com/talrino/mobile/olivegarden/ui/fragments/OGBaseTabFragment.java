/*
 * Shared base for tab fragments that drives the host activity's header, footer, cart badge,
 * progress overlay and added-to-cart banner. It also supplies helpers for profile JSON kept in
 * preferences, order request user info, error dialogs, birthday picking, permissions and profile
 * photo processing. Most methods look up views in the hosting activity by id, so they rely on
 * mActivity, which is cached in onViewCreated and restored in setFavoriteIcon, and on that layout
 * containing those ids. onTabResumed resets the chrome whenever a tab shows, and through
 * setHomeHeader it caches the banner views and the Handler that the banner animation later needs.
 * A Realm instance opened in onCreate and closed in onDestroy backs the save and remove helpers,
 * each of which runs its own transaction. Image selection flows from chooseImage through
 * handleImageRequest to processImage, which decodes, rotates, crops and writes a JPEG.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.OliveGardenApplication;
import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.fragment.BaseTabFragment;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CreateOrders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ErrorModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.GiftCardListModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NameUserModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PhoneNumberModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.PreferredRestaurantModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserId;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoFavoriteMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.modules.SimpleCrypto;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.activity.MainActivity;
import com.talrino.mobile.olivegarden.ui.interfaces.OGTabId;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.RoundedImageView;
import com.talrino.mobile.olivegarden.ui.view.SpinnerPickerDialog;
import com.talrino.mobile.olivegarden.utils.DateUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.OrderUtils;
import com.talrino.mobile.olivegarden.utils.SimpleDateFormatterUS;
import com.talrino.mobile.olivegarden.utils.ValidationUtils;
import com.talrino.mobile.olivegarden.utils.safetynet.SafetyNetHelper;
import com.talrino.mobile.olivegarden.utils.ui.CacheUtils;
import com.talrino.mobile.olivegarden.utils.ui.CardAcknowledgementUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.PicassoUtil;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmObject;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Base Fragment of TalrinoSDK with common things that should be used in Fragments.
 * This will have OG specific codes.
 */
public class OGBaseTabFragment extends BaseTabFragment {

    /**
     * Per-fragment Realm handle, opened in onCreate and closed in onDestroy. It stays null if
     * opening failed, so subclasses should only use the realm helpers between those two callbacks.
     */
    protected Realm realm;
    /**
     * Public timing and request-code constants shared with subclasses. RES_IMAGE is the request
     * code that chooseImage uses for the gallery picker.
     */
    public static final int SPLASH_TIME_OUT = 1000;
    public static final int LOAD_IMAGE_SUCCESS_RESULT = 1;
    public static final int RES_IMAGE = 100;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1034;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1035;
    /**
     * Age in years subtracted from today to build the latest birthday the date picker is given, so
     * a sign-up user is at least this old.
     */
    private static final int MIN_YEAR_FOR_SIGN_UP = 13;
    /**
     * Pattern used by getPopulatedDate; the saved DATE_PICK preference has this shape, for example
     * month, day and four-digit year separated by slashes.
     */
    private static final String DATE_FORMATTING = "MM/dd/yyyy";
    private static final String AM_TIME_ZONE = "AM";
    private static final String PM_TIME_ZONE = "PM";
    /**
     * Title length above which setHeaderTitleSize switches to SMALL_TITLE_SIZE; the ellipsis limit
     * is the separate, larger value on the next line.
     */
    private static final int LIMITS_OF_LETTERS = 14;
    private static final int LIMITS_OF_LETTERS_TO_SHOW_ELLIPSES = 19;
    private static final int MEDIUM_TITLE_SIZE = 18;
    private static final int SMALL_TITLE_SIZE = 13;
    /**
     * Must be assigned by a subclass before loginWithGoogle is called, which reads it without a
     * null check; results come back with request code RC_SIGN_IN.
     */
    protected GoogleSignInClient mGoogleSignInClient;
    /**
     * Last preferred-location icon found by setFavoriteIcon, kept so subclasses can attach
     * listeners or change its image later.
     */
    protected ImageView preferredIcon;
    protected static final int RC_SIGN_IN = 9001;
    public static final String AN_FILE_NOT_FOUND_EXCEPTION_WAS_THROWN = "an file not found exception was thrown";
    public static final String AN_IO_EXCEPTION_WAS_THROWN = "an io exception was thrown";
    /**
     * Error codes from order service responses that handleUnavailableItems recognises; the
     * comparisons are case-insensitive.
     */
    public static final String ERROR_CODE_LOCATION_CHANGE = "itemNotAvailable";
    public static final String ERROR_CODE_PICKUP_TIME = "itemMenuPeriodSwitch";
    public static final String ERROR_CODE_ORDER_SERVICE_601 = "OrderService-601";
    public static final String ERROR_CODE_NOT_ALLOW_ALCOHOL = "restNtAllowingAlcoholSep";
    /**
     * Read by the back and close listeners: while true, a tap only hides the keyboard instead of
     * navigating back. Subclasses are expected to keep it in step with the keyboard.
     */
    boolean isKeyBoardOpen = false;
    /**
     * Banner container and its text view, found in setHomeHeader; they stay null until that has
     * run, and doImageAnimationAddedChart returns early while the container is null.
     */
    private ViewGroup transitionsContainerImageTop;
    private TextView cartAddedTv;
    /**
     * Created in setHomeHeader and used to schedule the banner hide, so doImageAnimationAddedChart
     * must not run before setHomeHeader.
     */
    private Handler mHandler;
    /**
     * Host activity cached in onViewCreated; nearly every header and footer helper dereferences it
     * directly.
     */
    private Activity mActivity;
    /**
     * Full-screen progress overlay in the activity layout, looked up again on every tab resume so
     * it follows the current activity.
     */
    private View progressDialogLayout;
    /**
     * In-memory guard so checkCardAcknowledgement opens the payment dialog at most once per
     * fragment instance, alongside the persisted flag.
     */
    private boolean isCardMandateShowed;

    /**
     * Opens the default Realm. deleteRealmIfMigrationNeeded makes a schema change wipe the local
     * database instead of needing a migration. Any failure is swallowed and leaves realm null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            RealmConfiguration configuration = new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
            realm = Realm.getInstance(configuration);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the Realm before the superclass teardown, skipping it when opening failed or the
     * instance is already closed.
     */
    @Override
    public void onDestroy() {
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    /**
     * Caches the host activity and the shared progress overlay once the view exists, because
     * header, footer and progress helpers read those fields rather than calling getActivity each
     * time.
     */
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        if (mActivity != null) {
            progressDialogLayout = ((Activity) Objects.requireNonNull(mActivity)).findViewById(R.id.progressDialogLayout);
        }
    }

    /**
     * Resets the header, footer and keyboard state when the tab is resumed.
     */
    @Override
    public void onTabResumed() {
        // Runs each time the tab becomes visible: device integrity check, close listener, a hidden
        // header with the cached banner views, a visible footer, a closed keyboard and transparent
        // header and footer backgrounds. Subclasses that want a header or cart must set it after
        // calling super.
        super.onTabResumed();
        SafetyNetHelper.checkDeviceIntegrity(getActivity());
        setCloseButtonListener();
        setHomeHeader();
        showFooterMenu();
        hideSoftKeyboard();
        changeFooterMenuColor(R.color.transparent);
        changeHeaderMenuColor(R.color.transparent);
        // Refreshes the overlay reference on each resume in case the activity view hierarchy was
        // recreated since onViewCreated.
        progressDialogLayout = mActivity.findViewById(R.id.progressDialogLayout);
        OliveGardenApplication.getInstance().checkSiteSettingExpiration();
    }

    /**
     * A method to set Header Content
     */
    protected void setHomeHeader() {
        // Hides the header entirely and then caches the added-to-cart banner views and a new
        // Handler bound to the calling thread, which is the main thread when called from
        // onTabResumed.
        setHeaderContent(false, null, false, false);
        transitionsContainerImageTop = mActivity.findViewById(R.id.added_chart_content_alert);
        cartAddedTv = mActivity.findViewById(R.id.cartAddedTv);
        mHandler = new Handler();
    }

    /**
     * Set header back button click listener
     */
    protected void setBackButtonListener() {
        // While the keyboard is flagged open, the first tap only closes it and a second tap goes
        // back, so a tap never dismisses the screen under a visible keyboard.
        mActivity.findViewById(R.id.previous_screen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKeyBoardOpen){
                    hideSoftKeyboard();
                }else{
                    mActivity.onBackPressed();
                }
            }
        });
    }

    /**
     * Turn off Header back button click listener
     */
    protected void setBackButtonListenerOff() {
        // Passing null removes any listener set by setBackButtonListener, so taps on the back view
        // do nothing.
        mActivity.findViewById(R.id.previous_screen).setOnClickListener(null);
    }

    /**
     * Set header close button click listener
     */
    protected void setCloseButtonListener() {
        // Same keyboard-first behaviour as the back button, applied to the overlay close button.
        mActivity.findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKeyBoardOpen){
                    hideSoftKeyboard();
                }else{
                    mActivity.onBackPressed();
                }
            }
        });
    }

    /**
     * Turn off Header close button click listener
     */
    protected void setCloseButtonListenerOff() {
        mActivity.findViewById(R.id.closeButton).setOnClickListener(null);
    }


    /**
     * Set the common header with or without title
     *
     * @param isShowHeader  does header need to be shown or not
     * @param title         title text
     * @param isBackVisible does the back button need to be shown or not
     * @param isOverlay     is overall mode or not
     */
    protected void setHeaderContent(boolean isShowHeader, String title, boolean isBackVisible,
                                    boolean isOverlay) {
        // Skipped while the fragment is detached or the activity is finishing, because the header
        // views would belong to a dying window.
        if (mActivity != null && !mActivity.isFinishing() && isAdded()) {

            // All eight header views must exist; if any is missing, for example on an activity
            // layout without the header, the method returns without changing visibility.
            if (mActivity.findViewById(R.id.header_container) == null ||
                    mActivity.findViewById(R.id.previous_screen) == null ||
                    mActivity.findViewById(R.id.closeButton) == null ||
                    mActivity.findViewById(R.id.header_home_title) == null ||
                    mActivity.findViewById(R.id.header_cart_layout) == null ||
                    mActivity.findViewById(R.id.header_text_layout) == null ||
                    mActivity.findViewById(R.id.header_preferred_layout) == null ||
                    mActivity.findViewById(R.id.header_share_layout) == null) {
                return;
            }

            if (isShowHeader) {
                mActivity.findViewById(R.id.header_container).setVisibility(View.VISIBLE);
                if (isBackVisible) {
                    mActivity.findViewById(R.id.previous_screen).setVisibility(View.VISIBLE);
                    // Sends a focus accessibility event so screen readers announce the back button
                    // when a header with it appears.
                    mActivity.findViewById(R.id.previous_screen).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                } else {
                    mActivity.findViewById(R.id.previous_screen).setVisibility(View.GONE);
                }
                if (isOverlay) {
                    mActivity.findViewById(R.id.closeButton).setVisibility(View.VISIBLE);
                    mActivity.findViewById(R.id.closeButton).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                } else {
                    mActivity.findViewById(R.id.closeButton).setVisibility(View.GONE);
                }

                // Every right-hand header element is hidden on each call, so callers must enable
                // the cart, text, favorite or share layout afterwards, not before.
                mActivity.findViewById(R.id.header_home_title).setVisibility(View.GONE);
                mActivity.findViewById(R.id.header_cart_layout).setVisibility(View.GONE);
                mActivity.findViewById(R.id.header_text_layout).setVisibility(View.GONE);
                mActivity.findViewById(R.id.header_preferred_layout).setVisibility(View.GONE);
                mActivity.findViewById(R.id.header_share_layout).setVisibility(View.GONE);

                TextView headerTitle = mActivity.findViewById(R.id.header_home_title);
                if (title != null && !title.isEmpty()) {
                    mActivity.findViewById(R.id.header_home_title).setVisibility(View.VISIBLE);
                    headerTitle.setText(title);
                    // The spoken label is the lowercased title, so screen readers do not spell an
                    // all-caps title letter by letter.
                    headerTitle.setContentDescription(title.toLowerCase());
                } else {
                    // An empty or null title clears the old text; the title view stays hidden
                    // because it was set to GONE just above.
                    headerTitle.setText("");
                }
            } else {
                mActivity.findViewById(R.id.header_container).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the pickup day in the restaurant's UTC time zone, so the date matches the
     * restaurant's calendar even when the device is elsewhere. With isSave the raw slashed string
     * is stored in DATE_PICK, which isAvailableTimeToOrder later reads; the returned value is the
     * display form from CommonUtils.
     */
    protected String getPopulatedDate(Activity activity, Calendar pickUpTime, RestaurantDetail restaurantDetailData, boolean isSave) {
        SimpleDateFormatterUS formatter = new SimpleDateFormatterUS(DATE_FORMATTING);
        formatter.setTimeZone(TimeZone.getTimeZone(restaurantDetailData.getTimeZoneInUTC()));
        String formattedDate = formatter.format(pickUpTime.getTime());

        if (isSave) {
            PreferenceManager.DATE_PICK.setStringValue(activity, formattedDate);
        }

        if (!TextUtils.isEmpty(formattedDate)) {
            return CommonUtils.getSelectedDateFormat(formattedDate, activity);
        } else {
            return "";
        }
    }

    /**
     * Builds a 12-hour label from the calendar's own fields. Examples: 9:05 gives 09:05 AM,
     * trimmed to 9:05 AM; 13:30 gives hour 1 and 1:30 PM; 0:00 becomes 12:00 AM; 12:15 keeps hour
     * 12 and reads 12:15 PM.
     */
    protected String getPopulatedTime(Activity activity, Calendar pickUpTime, boolean isSave) {
        int hour = pickUpTime.get(Calendar.HOUR_OF_DAY);
        int min = pickUpTime.get(Calendar.MINUTE);
        String timeSet = "";
        // AM_PM is 0 for hours 0 to 11 and 1 for 12 to 23, which picks the suffix independently of
        // the hour rewrite below.
        if (pickUpTime.get(Calendar.AM_PM) == 0) {
            timeSet = AM_TIME_ZONE;
        } else {
            timeSet = PM_TIME_ZONE;
        }


        // Midnight becomes 12 and afternoon hours drop by 12; noon stays 12, which already suits a
        // 12-hour clock.
        if (hour == 0) {
            hour = 12;
        } else if (hour > 12) {
            hour -= 12;
        }

        // Both parts are padded to two digits, then only a leading zero of the whole string is
        // removed, so minutes keep their zero, for example 7:03 AM.
        String hours = String.valueOf(hour).length() > 1 ? String.valueOf(hour) : "0" + String.valueOf(hour);
        String minutes = String.valueOf(min).length() > 1 ? String.valueOf(min) : "0" + String.valueOf(min);
        String formattedTime = hours + ":" + minutes + " " + timeSet;
        if (formattedTime.startsWith("0")) {
            formattedTime = formattedTime.substring(1);
        }
        if (isSave) {
            // Saved form is the trimmed label such as 1:30 PM, which isAvailableTimeToOrder reads
            // back from TIME_PICK.
            PreferenceManager.TIME_PICK.setStringValue(activity, formattedTime);
        }
        return formattedTime;
    }

    /**
     * Builds the catering-switch message from the current pickup and the catering pickup, each as
     * date plus time, joined with the resource separators. It passes isSave false, so the stored
     * pickup preferences stay unchanged.
     */
    protected String getChangePickupTimeMessage(Calendar pickUpTime, Calendar cateringPickUpTime, RestaurantDetail restaurantDetailData) {
        String result = getResources().getString(R.string.change_to_catering_pickup_dialog)
                + getPopulatedDate(getActivity(), pickUpTime, restaurantDetailData, false)
                + getResources().getString(R.string.change_to_catering_pickup_dialog_time)
                + getPopulatedTime(getActivity(), pickUpTime, false)
                + getResources().getString(R.string.change_to_catering_pickup_dialog_separator)
                + getPopulatedDate(getActivity(), cateringPickUpTime, restaurantDetailData, false)
                + getResources().getString(R.string.change_to_catering_pickup_dialog_time)
                + getPopulatedTime(getActivity(), cateringPickUpTime, false);
        return result;
    }

    /**
     * Set right side cart Layout show or hide
     */
    protected void setCartLayout(boolean isShow) {
        if (isShow) {
            // The hierarchical restaurant JSON is parsed once here and captured by the click
            // listener, so later changes to that preference affect taps only after setCartLayout
            // runs again.
            final RestaurantDetail restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getHierarchicalRestaurant(getActivity()), RestaurantDetail.class);
            mActivity.findViewById(R.id.header_cart_layout).setVisibility(View.VISIBLE);
            mActivity.findViewById(R.id.header_cart_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null restaurant makes the tap do nothing. A restaurant without a static
                    // menu link opens the bag when to-go ordering is on and shows the
                    // not-available dialog otherwise.
                    if (restaurantDetail != null) {
                        if (CommonUtils.isEmptyTextOrNull(restaurantDetail.getRestStaticMenuLink())) {
                            if (restaurantDetail.isOrderToGo()) {
                                onClickShoppingBag();
                            } else {
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showDialogNotAvailableOrderTogo(getActivity(),
                                        getResources().getString(R.string.currently_not_available_to_go_message));
                            }
                        } else {
                            // A restaurant with a static menu link opens that URL in an external
                            // viewer instead of the in-app bag; nothing happens when no installed
                            // app can handle it.
                            String url = CommonUtils.getStaticMenuUrl(restaurantDetail.getRestStaticMenuLink());
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            if (intent.resolveActivity(
                                    getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            // Refreshes the badge right away so the freshly shown cart matches the stored count.
            updateCartView();
        } else {
            mActivity.findViewById(R.id.header_cart_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Set click listener when clicks shopping bag icon.
     */
    private void onClickShoppingBag() {

        // A non-empty cart pushes the shopping cart screen onto the current tab; an empty cart
        // instead offers to start a new to-go order.
        if (CacheUtils.getCartCount(getContext()) > 0) {
            Bundle bundle = new Bundle();
            BaseTabFragment shoppingCartFragment = (BaseTabFragment) instantiate(mActivity, ShoppingCartFragment.class.getName(), bundle);
            getTabFragmentManager().addFragmentInCurrentTab((ShoppingCartFragment) shoppingCartFragment);
        } else {
            final TalrinoDialog dialog = new TalrinoDialog(mActivity);
            dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("keys.KEY_IS_FROM_MENULIST", true);
                    // From a tab whose tag names neither the order tab nor the menu category
                    // screen, the positive button selects the tab at index 2 of the activity tab
                    // layout. From an order tab it reselects OGTabId.ORDER; from the menu category
                    // screen it only dismisses.
                    if (isAdded()
                            && getTabFragmentManager() != null
                            && getCurrentSelectedTabFragmentTag() != null
                            && !(getCurrentSelectedTabFragmentTag().contains("ORDER")
                            || getCurrentSelectedTabFragmentTag().contains("MenuCategoryFragment"))) {
                        ((MainActivity) getActivity()).getmTabLayout().getTabAt(2).select();
                    } else if (getCurrentSelectedTabFragmentTag() != null && getCurrentSelectedTabFragmentTag().contains("ORDER")) {
                        getTabFragmentManager().selectTab(OGTabId.ORDER, true);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.createDialog(getResources().getString(R.string.cart_dialog_title), getResources().getString(R.string.new_togo_order),
                    getResources().getString(R.string.cart_dialog_postive_label), getResources().getString(R.string.cart_dialog_negative_label));
            // Shown only when not already visible, so repeated taps do not stack identical
            // dialogs.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Updates the ShoppingBag icon in header.
     */
    public void updateCartView() {
        // The icon always resets to the empty-bag drawable; the number badge is visible only for a
        // positive count, for example a count of 3 shows "3" and 0 hides it.
        int cartCount = CacheUtils.getCartCount(getContext());
        ImageView cartIcon = mActivity.findViewById(R.id.iv_header_cart_icon);

        cartIcon.setContentDescription(getString(R.string.talk_shopping_bag));

        cartIcon.setImageResource(R.drawable.order_empty);
        if (cartCount > 0) {
            TextView cartCountView = mActivity.findViewById(R.id.cart_count);
            cartCountView.setVisibility(View.VISIBLE);
            cartCountView.setText(String.valueOf(cartCount));
        } else {
            mActivity.findViewById(R.id.cart_count).setVisibility(View.GONE);
        }
    }

    /**
     * Set right side text Layout show or hide
     */
    protected TextView setTextLayout(boolean isShow, String text, int color, OnClickListener onClickListener) {
        // Returns the header text view when it is shown, so callers can style it further, and null
        // when hidden.
        if (isShow) {
            mActivity.findViewById(R.id.header_text_layout).setVisibility(View.VISIBLE);
            TextView textView = mActivity.findViewById(R.id.header_text);
            textView.setOnClickListener(onClickListener);
            textView.setText(text);
            // Spoken label is the text followed by the payment phrase formatted with the same
            // text.
            textView.setContentDescription(text + ", " + String.format(mActivity.getString(R.string.talk_payment), text));


            // A color of 0 keeps the view's current text color instead of applying a color.
            if (color != 0) {
                textView.setTextColor(color);
            }
            return textView;
        } else {
            mActivity.findViewById(R.id.header_text_layout).setVisibility(View.GONE);
        }
        return null;
    }

    /**
     * Set right side share Layout show or hide
     */
    protected void shareIcon(boolean isShow, OnClickListener onClickListener) {
        // Shows or hides the share layout; when shown, the same listener goes on both the layout
        // and the icon so a tap on either triggers it.
        LinearLayout linearLayout = mActivity.findViewById(R.id.header_share_layout);
        ImageView imageView = mActivity.findViewById(R.id.header_share_icon);
        if (isShow) {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(onClickListener);
            imageView.setOnClickListener(onClickListener);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set Preferred Layout show or hide
     *
     * @param isShow        does header need to be shown or not
     * @param isPreferred   selected image or unselected preferred image
     * @param isFromMenu    is from Menu
     */
    protected void setFavoriteIcon(boolean isShow,
                                   boolean isPreferred,
                                   boolean isFromMenu) {
        // Restores the activity reference if it has not been cached yet, returning when the
        // fragment has no activity at all.
        if (mActivity == null) {
            if (getActivity() == null) {
                return;
            }
            mActivity = getActivity();
        }
        if ((getActivity() != null && mActivity != null && isAdded())) {
            if (isShow) {
                preferredIcon = mActivity.findViewById(R.id.iv_header_preferred_icon);
                LinearLayout linearLayout = mActivity.findViewById(R.id.header_preferred_layout);
                // Returns silently when the current activity layout lacks the preferred views.
                if (preferredIcon == null || linearLayout == null) {
                    return;
                }
                linearLayout.setVisibility(View.VISIBLE);
                // A filled icon marks the preferred restaurant and is tappable only when opened
                // from the menu; the outline heart is always tappable so the user can mark it.
                if (isPreferred) {
                    preferredIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_preferred_loc_filled));
                    preferredIcon.setClickable(isFromMenu);
                } else {
                    preferredIcon.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.icon_heart));
                    preferredIcon.setClickable(true);
                }
            } else {
                mActivity.findViewById(R.id.header_preferred_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set SHARE Icon ON
     *
     * @param isShow does header need to be shown or not
     */
    protected void setShareIcon(boolean isShow) {
        // Toggles only visibility; listeners are attached through shareIcon.
        if (isShow) {
            mActivity.findViewById(R.id.header_share_layout).setVisibility(View.VISIBLE);
        } else {
            mActivity.findViewById(R.id.header_share_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Change header title size
     *
     * @param title  title of header
     * @param isSize whether long titles are shortened and shown smaller
     */
    protected void setHeaderTitleSize(String title, boolean isSize) {
        // With isSize the title is ellipsized at LIMITS_OF_LETTERS_TO_SHOW_ELLIPSES letters, and
        // the text size depends on the original length: a 16-letter title gets 13sp while a
        // 10-letter title gets 18sp. Without it the full title shows at 18sp.
        TextView headerTitle = mActivity.findViewById(R.id.header_home_title);
        if (isSize) {
            String ellipsesText = CommonUtils.getEllipsesText(title, LIMITS_OF_LETTERS_TO_SHOW_ELLIPSES);
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, title.length() > LIMITS_OF_LETTERS ? SMALL_TITLE_SIZE : MEDIUM_TITLE_SIZE);
            headerTitle.setText(ellipsesText);
        } else {
            headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, MEDIUM_TITLE_SIZE);
            headerTitle.setText(title);
        }
    }

    /**
     * Hide Footer Menu
     */
    protected void hideFooterMenu() {
        // Hides the bottom tab bar of the activity; showFooterMenu is the counterpart, and
        // onTabResumed always makes it visible again.
        mActivity.findViewById(R.id.tab_layout).setVisibility(View.GONE);
    }

    /**
     * Show Footer Menu
     */
    protected void showFooterMenu() {
        mActivity.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Change Footer Menu Color
     */
    protected void changeFooterMenuColor(int colorResource) {
        // Menu, item listing, location prompt and restaurant finder screens get a white bottom-bar
        // background; every other screen gets a transparent one. Nothing changes when no tab
        // fragment is selected.
        if (getCurrentSelectedTabFragment() != null) {
            if (getCurrentSelectedTabFragment().getClass().getName().equals(MenuCategoryFragment.class.getName())
                    || getCurrentSelectedTabFragment().getClass().getName().equals(MenuItemListingFragment.class.getName())
                    || getCurrentSelectedTabFragment().getClass().getName().equals(TurnOnLocationFragment.class.getName())
                    || getCurrentSelectedTabFragment().getClass().getName().equals(RestaurantFinderFragment.class.getName())) {
                mActivity.findViewById(R.id.tab_layout).setBackground(getResources().getDrawable(R.drawable.background_bottom_menu_white));
            } else {
                mActivity.findViewById(R.id.tab_layout).setBackground(getResources().getDrawable(R.color.transparent_background));
            }
        }
    }

    /**
     * Change Header Menu Color
     */
    protected void changeHeaderMenuColor(int colorResource) {
        // colorResource is a resource id, resolved here to an actual color before it is applied to
        // the header container.
        mActivity.findViewById(R.id.header_container).setBackgroundColor(getResources().getColor(colorResource));
    }


    /**
     * Hide the soft keyboard
     */
    protected void hideSoftKeyboard() {
        // Needs the fragment's own view for a window token; before the view exists or after it is
        // gone, the call does nothing.
        if (getView() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Show progress dialog with "loading" message.
     *
     * @param context application context
     */
    @Override
    public void showLoadingProgressDialog(Context context) {
        // Shows the shared overlay with its progress circle and records the state in
        // IS_SHOW_PROGRESS_DIALOG so other code can tell that a load is in progress.
        controlLoadingProgress(View.VISIBLE, new int[]{R.id.progressCircle});
        PreferenceManager.IS_SHOW_PROGRESS_DIALOG.setBooleanValue(mActivity, true);
    }

    @Override
    public void dismissProgressDialog() {
        // Mirrors showLoadingProgressDialog: hides the overlay and circle and clears the stored
        // flag.
        controlLoadingProgress(View.GONE, new int[]{R.id.progressCircle});
        PreferenceManager.IS_SHOW_PROGRESS_DIALOG.setBooleanValue(mActivity, false);
    }

    /**
     * Posts to the UI thread so callers on background threads can use it. Nothing happens while
     * the fragment is detached.
     */
    public void controlLoadingProgress(final int progressVisibility, final int[] idArray) {
        final Activity activity = getActivity();
        if (activity != null && isAdded()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialogLayout == null) {
                        progressDialogLayout = getActivity().findViewById(R.id.progressDialogLayout);
                    } else {
                        progressDialogLayout.setVisibility(progressVisibility);
                        // Each listed child inside the overlay gets the same visibility as the
                        // overlay itself.
                        for (int id : idArray) {
                            progressDialogLayout.findViewById(id).setVisibility(progressVisibility);
                        }
                    }
                }
            });
        }
    }

    public void loginWithFacebook() {
        // Logs out first so each attempt starts a fresh login instead of reusing a cached session,
        // then requests profile, friends, email and birthday read permissions with this fragment
        // as the result target.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(OGBaseTabFragment.this,
                    Arrays.asList("public_profile", "user_friends", "email", "user_birthday"));

    }

    /**
     * Result returns to onActivityResult with request code RC_SIGN_IN.
     */
    public void loginWithGoogle() {
        // Start Google Sign In
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Shows the alert dialog with given title and message
     *
     * @param title   dialog title
     * @param message dialog message
     */
    public void showAlert(String title , String message, final String errorCodeForAnalytics) {
        // Analytics logs title and message when no code is given; with a code, it logs the code
        // with whichever of message or title is present. A title, message and code all set log
        // nothing, and so does a code with neither text.
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && TextUtils.isEmpty(errorCodeForAnalytics)){
            TalrinoAnalyticUtils.setErrorAnalytic(title,message);
        }else if(TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && !TextUtils.isEmpty(errorCodeForAnalytics)){
            TalrinoAnalyticUtils.setErrorAnalytic(errorCodeForAnalytics, message);
        }else if(!TextUtils.isEmpty(title) && TextUtils.isEmpty(message) && !TextUtils.isEmpty(errorCodeForAnalytics)){
            TalrinoAnalyticUtils.setErrorAnalytic(errorCodeForAnalytics, title);
        }
        // One OK button only, and outside touches do not cancel, so the user must acknowledge the
        // alert.
        final TalrinoDialog talrinoDialog = new TalrinoDialog(mActivity);
        talrinoDialog.createDialog(title, message, getResources()
                .getString(R.string.ok_button), null);
         talrinoDialog.setSpannableMessage(null, R.color.popup_btn_light_blue);
        talrinoDialog.setCanceledOnTouchOutside(false);

        talrinoDialog.setOnPositiveButtonClickListener
                (new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        talrinoDialog.dismiss();

                    }
                });

        if (!talrinoDialog.isShowing()) {
            talrinoDialog.show();
        }
    }

    /**
     * Check if GPS is enabled in the device
     *
     * @return true/false
     */
    public boolean isGPSEnabled() {
        // True when either the GPS or the network location provider is on, so network-only
        // location counts. A missing activity, missing service or any exception returns false.
        boolean isGPSEnabled = false;
        try {
            if (mActivity != null) {
                LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (Exception e) {
            LOG.e("OGBASETAB", "Error: " + e);
        }
        return isGPSEnabled;
    }

    /**
     * Delegates to ValidationUtils so every screen checks passwords the same way.
     */
    protected boolean validatePassword(String password) {
        return ValidationUtils.validatePassword(password);
    }

    /**
     * Returns the first preferred restaurant whose site id matches one of the two site ids,
     * ignoring case, or null when the list is null or nothing matches.
     */
    protected PreferredRestaurantModel getPreferredRestaurant(UserInfoModel userInfoModel) {
        if (userInfoModel.getPreferredRestaurant() != null) {
            for (PreferredRestaurantModel preferredRestaurant : userInfoModel.getPreferredRestaurant()) {
                if (("oliveGardenMobileSite".equalsIgnoreCase(preferredRestaurant.getSiteId()) || "oliveGardenSite".equalsIgnoreCase(preferredRestaurant.getSiteId()))) {
                    return preferredRestaurant;
                }
            }
        }
        return null;
    }

    protected void showServiceOffDialog(String TAG, Response<String> response) {
        try {
            // When the response has an error body, its raw text goes to the string overload for
            // parsing; if reading or parsing throws, the dialog shows the HTTP status message
            // instead.
            if (response.errorBody() != null) {
                showServiceOffDialog(response.errorBody().string());
            } else {
                ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);
                if (errorModel != null) {
                    showServiceOffDialog(errorModel.getError().getMessage());
                } else {
                    CommonUtils.showServiceOffDialog(mActivity);
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
            CommonUtils.showServiceOffDialog(mActivity, response.message());
        }
    }

    /**
     * Parses the server error JSON and shows its message. An unparsable or null error falls back
     * to the generic service-off dialog.
     */
    protected void showServiceOffDialog(String error) {
        if (error != null) {
            ErrorModel errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(error, ErrorModel.class);
            if (errorModel != null && errorModel.getError() != null) {
                String errorMessage = errorModel.getError().getMessage();
                // An invalid or expired coupon message also removes the stored coupon code before
                // the dialog, so the next order does not resend it.
                if ("Invalid Coupon Code".equalsIgnoreCase(errorMessage) || "Coupon Expired".equalsIgnoreCase(errorMessage)) {
                    CacheUtils.removeCouponCode(mActivity);
                }
                CommonUtils.showServiceOffDialog(mActivity, errorMessage);
            } else {
                CommonUtils.showServiceOffDialog(mActivity);
            }
        } else {
            CommonUtils.showServiceOffDialog(mActivity);
        }
    }

    /**
     * Save login preferences.
     */
    protected void setLoginPreferences(String userId, String email, String UID, String ep, String TAG, boolean isFromSocial) {
        // Stores the login timestamp, user id and encrypted email. A social login stores its
        // encrypted UID both as SUID and as the fingerprint credential; a password login stores
        // the encrypted ep as EP and as the fingerprint credential.
        Date dt = new Date();
        try {
            PreferenceManager.LOGIN_SESSION_TIME.setLongValue(mActivity, dt.getTime());
            PreferenceManager.PREF_USERID.setStringValue(mActivity, userId);
            PreferenceManager.USER_EMAIL.setStringValue(getContext(), encryptString(TAG, email));
            if (isFromSocial) {
                PreferenceManager.SUID.setStringValue(mActivity, encryptString(TAG, UID));
                PreferenceManager.FINGERPRINT_USER.setStringValue(mActivity, encryptString(TAG, UID));
            } else {
                PreferenceManager.EP.setStringValue(mActivity, encryptString(TAG, ep));
                PreferenceManager.FINGERPRINT_USER.setStringValue(mActivity, encryptString(TAG, ep));
            }
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Encrypts with SimpleCrypto and the activity context. On any failure it logs and returns an
     * empty string, which the caller stores in place of the value.
     */
    private String encryptString(String TAG, String value) {
        String encryptedValue = "";
        try {
            encryptedValue = SimpleCrypto.getInstance().encrypt(mActivity, "ENCRYPTION_KEY_PLACEHOLDER", value);
        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return encryptedValue;
    }


    /* Date Picker */
    private EditText mDateEditText;

    public void showDatePicker(EditText birthDayEditText) {
        mDateEditText = birthDayEditText;
        // TYPE_NULL stops the soft keyboard from typing into the field, so the picker is the only
        // way to enter a date.
        birthDayEditText.setInputType(InputType.TYPE_NULL);
        birthDayEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both gaining focus and tapping open the picker, so the first tap on an unfocused
                // field and later taps on a focused one both work.
                if (hasFocus) {
                    getDatePicker();
                    hideKeyboard(v);
                }
            }
        });
        birthDayEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getDatePicker();
                hideKeyboard(view);
            }
        });
    }

    public void getDatePicker() {
        // Today minus MIN_YEAR_FOR_SIGN_UP years is handed to the dialog as its maximum date, and
        // the field's current date, if any, as its starting date.
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.add(Calendar.YEAR, -MIN_YEAR_FOR_SIGN_UP);
        Calendar settledCalendar = getSettledCalendar();
        final SpinnerPickerDialog spinnerPickerDialog = new SpinnerPickerDialog();
        spinnerPickerDialog.setContext(mActivity);
        spinnerPickerDialog.setDialogBackground(ContextCompat.getDrawable(mActivity, R.drawable.background_white_radius_4dp));
        spinnerPickerDialog.setCalendar(settledCalendar);
        spinnerPickerDialog.setMaxCalendar(minCalendar);
        spinnerPickerDialog.setAllColor(ContextCompat.getColor(mActivity, R.color.green_color_text));
        spinnerPickerDialog.setmTextColor(Color.BLACK);
        spinnerPickerDialog.setArrowButton(ContextCompat.getDrawable(mActivity, R.drawable.tooltip_arrow_down));
        spinnerPickerDialog.setOnDialogListener(new SpinnerPickerDialog.OnDialogListener() {
            @Override
            public void onSetDate(int month, int day, int year) {
                // Month arrives zero-based and is shifted by one: month 0, day 5, year 2000 writes
                // 01/05/2000, the same MM/dd/yyyy shape that getSettledCalendar parses.
                String date = getTwoDigit(month + 1) + "/" +
                        getTwoDigit(day) + "/" + year;
                mDateEditText.setText(date);
                spinnerPickerDialog.dismiss();
            }

            @Override
            public void onCancel() {
                spinnerPickerDialog.dismiss();
            }

            @Override
            public void onDismiss() {
                // Clearing focus on dismiss lets the next focus on the field fire the listener and
                // reopen the picker.
                mDateEditText.clearFocus();
            }
        });
        spinnerPickerDialog.show(getFragmentManager(), "");
    }

    /**
     * Turns the field's text back into a Calendar so the picker opens on the date already chosen.
     * For example 03/15/1990 gives month index 2, day 15, year 1990, keeping the current time of
     * day. Empty or invalid text returns null.
     */
    private Calendar getSettledCalendar() {
        if (!CommonUtils.isEmptyTextOrNull(mDateEditText.getText().toString()) &&
                ValidationUtils.validateDate(mDateEditText.getText().toString())) {
            String[] stringsDate = mDateEditText.getText().toString().split("/");
            if (stringsDate.length > 0) {
                int month = Integer.parseInt(stringsDate[0]) - 1;
                int day = Integer.parseInt(stringsDate[1]);
                int year = Integer.parseInt(stringsDate[2]);

                Calendar settledCalendar = Calendar.getInstance();
                settledCalendar.set(year, month, day);
                return settledCalendar;

            } else return null;
        } else return null;
    }

    private String getTwoDigit(int value) {
        String stringValue = String.valueOf(value);
        if (stringValue.length() < 2) {
            stringValue = "0" + stringValue;
        }
        return stringValue;
    }

    /**
     * Asks the content resolver for the media DATA column. If the provider exposes it, its value
     * is returned; otherwise the cursor is closed and the URI's own path is returned. A null URI
     * returns null.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri.getPath();
    }

    /**
     * Copies the content behind a URI that has an authority into the app's external cache and
     * returns that copy's path. Without an authority, or when opening or copying fails, it returns
     * null. The input stream is closed in every case.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        InputStream inputStream = null;
        String filePath = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = mActivity.getContentResolver().openInputStream(uri);
                File temporalFile = createTemporalFileFrom(inputStream);
                if (temporalFile != null) {
                    filePath = temporalFile.getPath();
                }
            } catch (FileNotFoundException e) {
                Log.e("ERROR", "an file not found exception was thrown", e);
            } catch (IOException e) {
                Log.e("ERROR", "an io exception was thrown", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e("ERROR", "an io exception was thrown", e);
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Streams the content in 8 KB chunks into the cache file. A null stream yields null and no
     * file is created.
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];
            targetFile = createTemporalFile();
            try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e("ERROR", "an io exception was thrown", e);
                }
            }
        }
        return targetFile;
    }

    /**
     * Fixed name in the external cache, so each copy overwrites the previous one and only the
     * latest temporary image is kept.
     */
    private File createTemporalFile() {
        return new File(Objects.requireNonNull(mActivity).getExternalCacheDir(), "tempFile.png");
    }

    /**
     * First undoes the EXIF rotation recorded in the file at imagePath; if that file cannot be
     * read, the bitmap is used as decoded. It then scales to cover the target and centers it,
     * cropping the overflow.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth, String imagePath) {
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    source = rotateImage(source, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    source = rotateImage(source, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    source = rotateImage(source, 270);
                    break;
            }
        } catch (IOException e) {
            Log.e("ERROR", "an io exception was thrown", e);
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // The larger factor makes the image cover both dimensions. For 2000x1500 into 600x600, x
        // is 0.3 and y is 0.4, so 0.4 wins and the scaled size is 800x600.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Offsets are negative when the scaled image is larger: in the 800x600 example left is
        // -100 and top is 0, so 100 pixels are cut from each side.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }


    /**
     * Returns a new bitmap rotated clockwise by the given degrees, with filtering on for smoother
     * edges; the source bitmap is left as it is.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a quality-90 JPEG under the app's private files directory, in an
     * olivegarden subfolder. The name is profile_pic plus a yyyyMMdd_HHmmss timestamp plus the
     * email, so each save gets a new file. The path is returned even when writing failed.
     */
    public String createImageFile(Bitmap bmp, String email) {
        FileOutputStream fos = null;
        @SuppressLint("SimpleDateFormat") String name = "profile_pic" + new SimpleDateFormatterUS("yyyyMMdd_HHmmss").format(new Date()) + email + ".jpg";
        File imageFolder = new File(getActivity().getFilesDir() + "/olivegarden");
        if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }
        File imageFile = new File(imageFolder.getAbsolutePath(), name);
        try {

            fos = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            Log.e("ERROR", "an file not found exception was thrown", e);
        } catch (IOException e) {
            Log.e("ERROR", "an io exception was thrown", e);
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Renames a file inside the olivegarden folder of external storage to a new timestamped
     * profile name and returns the new full path whether or not the rename succeeded; the outcome
     * is only logged.
     */
    public String renameImagesFile(String filePath, String email) {
        @SuppressLint("SimpleDateFormat") String newImageName = "profile_pic" + new SimpleDateFormatterUS("yyyyMMdd_HHmmss").format(new Date()) + email + ".jpg";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/olivegarden/";
        File from = new File(path, filePath);
        File to = new File(path, newImageName);
        boolean isFileRenamed = from.renameTo(to);
        Log.d("isFileRenamed", String.valueOf(isFileRenamed));
        return path + newImageName;
    }

    /**
     * Parses the profile JSON saved in preferences, returning null when none is stored. Several
     * helpers below build on it.
     */
    public UserProfileModel getUserProfileData() {
        String userResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        UserProfileModel userProfileModel = null;
        if (userResponse != null) {
            userProfileModel = CommonUtils.convertJsonToClass(userResponse, UserProfileModel.class);
        }
        return userProfileModel;
    }

    /**
     * Finds the first favorite whose menu id equals the given menu's id, or null when nothing
     * matches.
     */
    public UserInfoFavoriteMenu getFavoriteId(MenuDetails menuData) {
        List<UserInfoFavoriteMenu> userInfoFavoriteMenuList = getFavoriteMenuList();
        if (userInfoFavoriteMenuList != null) {
            for (int index = 0; index < userInfoFavoriteMenuList.size(); index++) {
                if (menuData.getId().equals(userInfoFavoriteMenuList.get(index).getMenuId())) {
                    return userInfoFavoriteMenuList.get(index);
                }
            }
        }
        return null;
    }

    public void setProfilePicture(RoundedImageView profilePic, RoundedImageView profileImgFrame, boolean isFromEditProfile, boolean isFromHome, boolean isFromMoreMenu) {

        UserProfileModel userProfileData = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(mActivity), UserProfileModel.class);
        if (userProfileData != null && userProfileData.getUserInfo() != null) {
            // The stored path key includes the user's email, so each account keeps its own picture
            // path.
            String imagePath = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(mActivity, PreferenceManager.SAVED_PROFILE_PIC_PATH + "/" + userProfileData.getUserInfo().getEmail());
            if (imagePath != null) {
                // Paths beginning with http are handed to PicassoUtil for a remote load; any other
                // value is treated as a local file, and the frame view is shown only in that case.
                if (imagePath.startsWith("http"))
                    PicassoUtil.getInstance().loadImage(getActivity(), profilePic, imagePath);
                else {
                    profilePic.setImageURI(Uri.fromFile(new File(imagePath)));
                    if (profileImgFrame != null) {
                        profileImgFrame.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Without a saved picture, edit profile shows the unavailable-avatar drawable and
                // every other caller shows the sign-in icon; the frame is hidden. No profile at
                // all leaves the views unchanged.
                if (isFromEditProfile) {
                    profilePic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_avatar_unavailable));
                } else if (isFromHome) {
                    profilePic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_sign_in));
                } else if (isFromMoreMenu) {
                    profilePic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_sign_in));
                } else {
                    profilePic.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_sign_in));
                }
                if (profileImgFrame != null) {
                    profileImgFrame.setVisibility(View.GONE);
                }
            }
        }
    }

    /**************************************/
    /* Animation Added Chart Alert Dialog */
    /************************************/
    public void showAddedChartContent() {
        // Waits one second, then animates only if the fragment is still attached, so a banner
        // queued just before leaving the screen does not touch a detached fragment.
        Runnable mRunnableWait = new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && mActivity != null) {
                    doImageAnimationAddedChart();
                }
            }
        };
        new Handler().postDelayed(mRunnableWait, 1000);
    }

    public void doImageAnimationAddedChart() {
        // Does nothing until setHomeHeader has found the banner container.
        if (transitionsContainerImageTop == null)
            return;
        // Slides the banner in from the top over 600 ms and schedules mAddedChartRunnable three
        // seconds later to slide it back out.
        TransitionSet set = new TransitionSet()
                .addTransition(new Slide(Gravity.TOP))
                .setDuration(600);

        TransitionManager.beginDelayedTransition(transitionsContainerImageTop, set);
        transitionsContainerImageTop.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mAddedChartRunnable, 3000);
    }

    /**
     * Slides the banner out upward over 600 ms, ending with it GONE so it takes no layout space.
     */
    private Runnable mAddedChartRunnable = new Runnable() {
        @Override
        public void run() {
            TransitionSet set = new TransitionSet().addTransition(new Slide(Gravity.TOP)).setDuration(600);
            TransitionManager.beginDelayedTransition(transitionsContainerImageTop, set);
            transitionsContainerImageTop.setVisibility(View.INVISIBLE);
            transitionsContainerImageTop.setVisibility(View.GONE);
        }

    };

    /**
     * Delayed wrappers for the two banner slides, posted on a new Handler for the calling thread;
     * the fragment may have been detached by the time they run.
     */
    protected void slideDownBannerWithDelay(final ViewGroup viewGroup, long timeDelay) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                slideDownBanner(viewGroup);
            }
        }, timeDelay);
    }

    protected void slideUpBannerWithDelay(final ViewGroup viewGroup, long timeDelay) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                slideUpBanner(viewGroup);
            }
        }, timeDelay);
    }

    /**
     * Starts the slide-down animation and makes the view visible; slideUpBanner mirrors it and
     * ends with the view GONE.
     */
    protected void slideDownBanner(ViewGroup view) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_down);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    protected void slideUpBanner(ViewGroup view) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_up);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    public boolean validateZipCode(String zipCodeValue, CustomTextView line,
                                   CustomTextView errorMessage, ImageView errorImage) {
        // Five or more characters pass, for example 12345 or 12345-6789. One to four characters
        // show the invalid message, and empty or null shows the empty message. Each error case
        // also logs an inline-error analytics event.
        if (!TextUtils.isEmpty(zipCodeValue) && zipCodeValue.length() >= 5) {
            line.setBackgroundColor(getResources().getColor(R.color.text_black));
            errorMessage.setVisibility(View.GONE);
            errorImage.setVisibility(View.GONE);
            return true;
        } else if (!TextUtils.isEmpty(zipCodeValue) && zipCodeValue.length() > 0 && zipCodeValue.length() < 5) {
            line.setBackgroundColor(getResources().getColor(R.color.error_color));
            errorMessage.setText(R.string.zip_code_invalid_error_message);
            errorMessage.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(R.string.zip_code_invalid_error_message));
            return false;
        } else {
            errorMessage.setText(R.string.zip_code_empty_error_message);
            line.setBackgroundColor(getResources().getColor(R.color.error_color));
            errorMessage.setVisibility(View.VISIBLE);
            errorImage.setVisibility(View.VISIBLE);
            TalrinoAnalyticUtils.setInlineErrorAnalytic(getString(R.string.zip_code_empty_error_message));
            return false;
        }
    }

    /**
     * Returns only favorites whose site id contains the site_id_comp string. It never returns
     * null; an exception while filtering is logged and returns the items collected so far.
     */
    public List<UserInfoFavoriteMenu> getFavoriteMenuList() {

        List<UserInfoFavoriteMenu> userInfoFavoriteMenuList = new ArrayList<>();
        UserProfileModel userProfileModel = getUserProfileData();
        if (userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getFavoriteMenus() != null) {
            try {
                for (int index = 0; index < userProfileModel.getUserInfo().getFavoriteMenus().size(); index++) {
                    if (userProfileModel.getUserInfo().getFavoriteMenus().get(index).getSiteId().contains(getString(R.string.site_id_comp))) {
                        userInfoFavoriteMenuList.add(userProfileModel.getUserInfo().getFavoriteMenus().get(index));
                    }
                }
            } catch (Exception e) {
                LOG.e("OGBase", "Error: " + e);
            }
        }
        return userInfoFavoriteMenuList;
    }

    /**
     * Returns the phone whose id matches the default phone id, ignoring case. When there is no
     * profile or no match, it returns a new empty PhoneModel instead of null.
     */
    public PhoneModel getDefaultPhoneNumber() {
        PhoneModel phoneModelReturn = null;
        UserProfileModel userProfileModel = getUserProfileData();
        if (userProfileModel != null && userProfileModel.getUserInfo() != null) {

            UserInfoModel userInfo = userProfileModel.getUserInfo();
            String defaultPhoneId = userInfo.getDefaultPhoneId();
            for (PhoneModel phoneModel : userInfo.getPhones()) {
                if (phoneModel.getPhoneId().equalsIgnoreCase(defaultPhoneId)) {
                    phoneModelReturn = phoneModel;
                    return phoneModelReturn;
                }
            }
        }
        phoneModelReturn = new PhoneModel();
        return phoneModelReturn;
    }

    public void callIntent(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; the URI scheme prefix comes from a string resource.
        Uri number = Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + phoneNumber);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    public boolean isUserLoggedIn() {
        // Reads the stored login flag; it does not check the session time saved by
        // setLoginPreferences.
        return PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(mActivity);
    }

    public void setCartAddedTextViewText(String tvText) {
        // Empty or null text keeps the previous banner text. cartAddedTv must already be set by
        // setHomeHeader.
        if (!CommonUtils.isEmptyTextOrNull(tvText)) {
            cartAddedTv.setText(tvText);
        }
    }

    /**
     * Fills the order's user info from the stored profile when the user is logged in. Guests get
     * fixed guest name, email and phone values.
     */
    protected CreateOrders setUserInfoToPostBody(CreateOrders createOrderRequestWithUserInfo, boolean setDummyData) {
        NameUserModel nameUser = new NameUserModel();
        PhoneNumberModel phoneNumberModel = new PhoneNumberModel();
        UserInfo userInfoPost = new UserInfo();

        UserProfileModel userProfileData = null;
        if (PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(getActivity())) {
            String userResponse = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
            if (userResponse != null) {
                userProfileData = CommonUtils.convertJsonToClass(userResponse, UserProfileModel.class);
            }
        }
        if (userProfileData != null && userProfileData.getUserInfo() != null) {
            nameUser.setFirstName(userProfileData.getUserInfo().getName().getFirstname());
            nameUser.setLastName(userProfileData.getUserInfo().getName().getLastname());
            userInfoPost.setEmail(userProfileData.getUserInfo().getEmail());

            /***************************************************/
            /***         Set User default phone number    *****/
            /*************************************************/
            PhoneModel phoneModel = getDefaultPhoneNumber();
            // A stored phone is formatted and its type kept, defaulting to Mobile when the type is
            // empty. A logged-in user without a phone number gets the placeholder phone only when
            // setDummyData is true; otherwise the phone model stays empty.
            if (phoneModel != null && phoneModel.getPhoneNumber() != null) {
                try {
                    phoneNumberModel.setPhoneNumber(CommonUtils.formatPhoneNumber(phoneModel.getPhoneNumber()));
                    if (phoneModel.getType() != null && !phoneModel.getType().isEmpty()) {
                        phoneNumberModel.setType(phoneModel.getType());
                    } else {
                        phoneNumberModel.setType("Mobile");
                    }
                } catch (NullPointerException npe) {
                    Log.e("ERROR", "a null pointer exception was thrown", npe);
                }
            } else {
                if(setDummyData){
                    phoneNumberModel.setPhoneNumber("(555)555-5555");
                    phoneNumberModel.setType("Primary");
                }
            }
        } else {
            nameUser.setFirstName("Guest");
            nameUser.setLastName("User");
            userInfoPost.setEmail("guest@user.com");
            phoneNumberModel.setPhoneNumber("(555)555-5555");
            phoneNumberModel.setType("Primary");
        }
        userInfoPost.setPhone(phoneNumberModel);
        userInfoPost.setName(nameUser);
        createOrderRequestWithUserInfo.setUserInfo(userInfoPost);
        return createOrderRequestWithUserInfo;
    }

    /**
     * insertOrUpdate replaces an existing row with the same primary key instead of adding a
     * duplicate. Each helper opens and commits its own transaction, so they must not run inside
     * another open transaction.
     */
    protected void saveToRealm(RealmModel realmObject) {
        realm.beginTransaction();
        realm.insertOrUpdate(realmObject);
        realm.commitTransaction();
    }

    /**
     * The object must be managed by this Realm, since deleteFromRealm works on the stored row.
     */
    protected void removeFromRealm(RealmModel realmObject) {
        realm.beginTransaction();
        RealmObject.deleteFromRealm(realmObject);
        realm.commitTransaction();
    }

    /**
     * Deletes every object of every type in this Realm in one transaction.
     */
    protected void removeAllFromRealm() {
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    protected void onClickBrowseMenu() {
        // A chosen restaurant opens the menu directly. Otherwise location on leads to the
        // restaurant finder and location off to the screen asking to turn it on.
        if (PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity())) {
            goToMenuFragment(false);
        } else {
            if (isGPSEnabled()) {
                goToRestaurantFinderFragment();
            } else {
                turnOnLocationFragment();
            }
        }
    }

    protected void goToMenuFragment(boolean isReorderTab) {
        Bundle bundle = new Bundle();
        // Sets the reorder-tab flag on the application before the menu screen is created, and
        // passes the current restaurant id from preferences.
        OliveGardenApplication.getInstance().setReorderTabSelected(isReorderTab);
        bundle.putString("keys.KEY_RESTAURANT_ID", PreferenceManager.CURRENT_RESTAURANT_ID.getStringValue(getActivity()));
        BaseTabFragment menuCategoryFragment = (BaseTabFragment) instantiate(getActivity(), MenuCategoryFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) menuCategoryFragment);
    }

    protected void turnOnLocationFragment() {
        Bundle bundle = new Bundle();
        // Flags the location screen as opened from the more page.
        bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
        BaseTabFragment turnOnLocationFragment = (BaseTabFragment) instantiate(getActivity(), TurnOnLocationFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab((TurnOnLocationFragment) turnOnLocationFragment);
    }

    protected void goToRestaurantFinderFragment() {
        Bundle bundle = new Bundle();
        // Opens the finder without its own header, flagged as opened from the more page.
        bundle.putBoolean("keys.IS_SHOW_HEADER", false);
        bundle.putBoolean("keys.KEY_IS_FROM_MORE_PAGE", true);
        BaseTabFragment restaurantFinderFragment = (BaseTabFragment) instantiate(getActivity(), RestaurantFinderFragment.class.getName(), bundle);
        getTabFragmentManager().addFragmentInCurrentTab((RestaurantFinderFragment) restaurantFinderFragment);
    }

    /**
     * Checks the saved pickup date and time from getPopulatedDate and getPopulatedTime against the
     * base lead time, computed from the restaurant-zone clock, the stored order type and
     * minimumOrderLeadTime. Returns false when that pickup is no longer orderable.
     */
    protected boolean isAvailableTimeToOrder(final RestaurantDetail restaurantDetail, long minimumOrderLeadTime) {
        String datePick = PreferenceManager.DATE_PICK.getStringValue(getActivity());
        String timePick = PreferenceManager.TIME_PICK.getStringValue(getActivity());

        Calendar localcurrentCalendar = DateUtils.instanceCalendarByTimeZone(restaurantDetail);
        int leadTimeCalendar = CommonUtils.getBaseLeadTime(getActivity(), localcurrentCalendar, PreferenceManager.ORDER_TYPE.getIntegerValue(getActivity()), minimumOrderLeadTime);

        if (!CommonUtils.isAvailableToOrders(leadTimeCalendar, datePick, timePick, restaurantDetail)) {
            return false;
        }
        return true;
    }

    protected void getOrderHistoryList(RetrofitCallBack<String> orderCallBack, String TAG, String lrgrStpExpiredDays, int changedValue) {
        String userEmailId = PreferenceManager.PREF_USERID.getStringValue(getActivity());
        UserId userId = new UserId(userEmailId);
        OrderService orderService = OrderService.getInstance();
        try {
            // Shows progress before the request. This method dismisses it only when starting the
            // request throws, so the callback must dismiss it on success and failure.
            showLoadingProgressDialog(getActivity());
               orderService.getAllRecentMenuOrders(getActivity(), userId, 0, changedValue,
                    "4", orderCallBack, lrgrStpExpiredDays);
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }

    /**
     * Returns the stored profile's user id only when the given email matches the profile email,
     * ignoring case; otherwise an empty string.
     */
    protected String getUserIdFromActiveUserEmail(String email) {
        String userId = "";
        UserProfileModel userProfileModel = getUserProfileData();
        if (userProfileModel != null && userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getEmail() != null && email.equalsIgnoreCase(userProfileModel.getUserInfo().getEmail())) {
            userId = userProfileModel.getUserId();
        }

        return userId;
    }

    /**
     * Uses the logged-in user's id when the email belongs to the stored profile; otherwise a fresh
     * random UUID, so guest calls get a new id each time.
     */
    protected String getGuid(String email) {
        String guid = getUserIdFromActiveUserEmail(email);
        if (CommonUtils.isEmptyTextOrNull(guid)) {
            guid = UUID.randomUUID().toString();
        }
        return guid;
    }

    /**
     * True exactly when getGuid would generate a random UUID, that is, when the email does not
     * belong to the stored profile.
     */
    protected boolean isTransactional(String email) {
        boolean isTransactional = false;
        String guid = getUserIdFromActiveUserEmail(email);
        if (CommonUtils.isEmptyTextOrNull(guid)) {
            isTransactional = true;
        }
        return isTransactional;
    }

    protected void setChangedRestaurantDataPreferences(String restaurantDetail, String restaurantId) {
        // Marks that a restaurant is chosen and stores its JSON and id, which onClickBrowseMenu
        // then checks.
        PreferenceManager.IS_HAVE_RESTAURANT.setBooleanValue(getActivity(), true);
        PreferenceManager.PREFERRED_RESTAURANT.setStringValue(getActivity(), restaurantDetail);
        PreferenceManager.PREFERRED_RESTAURANT_ID.setStringValue(getActivity(), restaurantId);
    }

    /**
     * Extracts unavailable item ids from an order error and marks them greyed out. Only four codes
     * with a non-empty stackTrace are handled; any failure is logged, and the ids collected so far
     * are returned, often an empty list.
     */
    protected ArrayList<String> handleUnavailableItems(String TAG, String error) {
        ArrayList<String> itemIds = new ArrayList<>();
        try {
            ErrorModel errorModel;
            errorModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(error, ErrorModel.class);
            String errorCode = null;
            if (errorModel != null) {
                errorCode = errorModel.getError().getCode();
            }
            String errorDetails = null;

            if (errorModel != null) {
                errorDetails = errorModel.getError().getStackTrace();
            }

            if ((ERROR_CODE_LOCATION_CHANGE.equalsIgnoreCase(errorCode) || ERROR_CODE_ORDER_SERVICE_601.equalsIgnoreCase(errorCode) ||
                    ERROR_CODE_PICKUP_TIME.equalsIgnoreCase(errorCode) || "otherExceptions".equalsIgnoreCase(errorCode)) &&
                    !CommonUtils.isEmptyTextOrNull(errorDetails)) {

                // stackTrace carries URL-encoded JSON, decoded as UTF-8 before it is parsed for
                // the errorResponse object.
                String errorForDecoding = URLDecoder.decode(errorDetails, "UTF-8");

                JSONObject errorResponse = new JSONObject(errorForDecoding).getJSONObject("errorResponse");

                if (errorResponse.has("faultCatalogRefId")) {
                    JSONArray faultCatalogRefId = errorResponse.getJSONArray("faultCatalogRefId");
                    if (faultCatalogRefId != null && faultCatalogRefId.length() > 0) {
                        for (int index = 0; index < faultCatalogRefId.length(); index++) {
                            itemIds.add(faultCatalogRefId.get(index).toString());
                        }
                        // A menu-period switch greys items out by time; the other handled codes
                        // use the general grey-out.
                        if (ERROR_CODE_PICKUP_TIME.equalsIgnoreCase(errorCode)) {
                            OrderUtils.setIsGreyOutByTime(itemIds, getActivity());
                        } else {
                            OrderUtils.setIsGreyOut(itemIds, getActivity());
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOG.e(TAG, "Error: ", e);
        }
        return itemIds;
    }

    protected void selectOrderTabMenuCategory() {
        selectOrderTab(false);
    }

    protected void selectOrderTabReorder() {
        // Sets the reorder flag before switching to the tab at index 2 of the activity tab layout.
        PreferenceManager.FROM_REORDER.setBooleanValue(getActivity(), true);
        ((MainActivity) getActivity()).getmTabLayout().getTabAt(2).select();
    }

    /**
     * Pushes the menu category screen with no arguments after recording whether the reorder view
     * should show.
     */
    protected void selectOrderTab(boolean isShowReOrder) {
        OliveGardenApplication.getInstance().setReorderTabSelected(isShowReOrder);
        BaseTabFragment menuCategoryFragment = (BaseTabFragment) instantiate(getContext(), MenuCategoryFragment.class.getName());
        getTabFragmentManager().addFragmentInCurrentTab((MenuCategoryFragment) menuCategoryFragment);
    }
    /***************************************************/
    /***         Set Gift Card already Exist or not   *****/
    /***                                             ******/
    /*************************************************/

    protected boolean isGiftCardAlreadyExist(String cardNumberData) {
        // Matches the entered number, which must already lack spaces, against stored card numbers
        // with spaces removed, ignoring case. A stored 1234 5678 matches an input of 12345678.
        UserProfileModel userProfileData = getUserProfileData();
        if (userProfileData != null && userProfileData.getUserInfo() != null && userProfileData.getUserInfo().getGiftCards() != null && !userProfileData.getUserInfo().getGiftCards().isEmpty()) {
            List<GiftCardListModel> giftCardList = userProfileData.getUserInfo().getGiftCards();
            for (GiftCardListModel giftCardListModel : giftCardList) {
                if (cardNumberData.equalsIgnoreCase(giftCardListModel.getGiftCardNumber().replace(" ", ""))) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void checkCardAcknowledgement() {
        // The payment-settings dialog opens at most once: both the instance flag and the persisted
        // flag must be unset and a card must be unaccepted. The persisted flag is set before the
        // dialog shows, so later sessions skip it too.
        boolean isCardMandateDialogShowed = PreferenceManager.IS_CARD_MANDATE_DIALOG_SHOWED.getBooleanValue(getActivity());
        if (!isCardMandateShowed && !isCardMandateDialogShowed && CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            isCardMandateShowed = true;

            PreferenceManager.IS_CARD_MANDATE_DIALOG_SHOWED.setBooleanValue(getActivity(), true);
            Bundle bundle = new Bundle();
            bundle.putBoolean("cardMandate", true);
            PaymentSettingsFragment paymentSettingsFragment = (PaymentSettingsFragment) instantiate(getActivity(),
                    PaymentSettingsFragment.class.getName(), bundle);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity(), getTabFragmentManager(), paymentSettingsFragment);
        }
    }

    protected void forceCheckCardAcknowledgement() {
        // Ignores both once-only flags and shows the payment settings dialog whenever a card is
        // still unaccepted.
        if (CardAcknowledgementUtils.hasNotAcceptedCard(getActivity())) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("cardMandate", true);
            PaymentSettingsFragment paymentSettingsFragment = (PaymentSettingsFragment) instantiate(getActivity(),
                    PaymentSettingsFragment.class.getName(), bundle);
            CardAcknowledgementUtils.showPaymentSettingsDialog(getActivity(), getTabFragmentManager(), paymentSettingsFragment);
        }
    }

    /**
     * This method validates the given permissions, and request for them if not
     * allowed.
     *
     * @param shouldRequest if it should request for the permissions not allowed
     * @param requestCode   code of the request
     * @return boolean true if all of the permissions are granted, otherwise return false.
     * @throws RuntimeException if a request is needed and requestCode is -1
     */
    public boolean isPermissionsAllowed(boolean shouldRequest, int requestCode) {
        // Checks both storage permissions and stops at the first denied one. Below Android 6.0 it
        // treats them as granted.
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        boolean isPermissionsAllowed = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                isPermissionsAllowed = ContextCompat.checkSelfPermission(getActivity(), permission)
                        == PackageManager.PERMISSION_GRANTED;
                if (!isPermissionsAllowed) {
                    break;
                }
            }
        }
        if (!isPermissionsAllowed && shouldRequest) {
            // When a request is wanted, a requestCode of -1 throws instead of requesting, so
            // callers must always pass a real code.
            if (requestCode != -1) {
                requestRequiredPermissions(permissions, requestCode);
            } else {
                throw new RuntimeException("Send request code in third parameter");
            }
        }
        return isPermissionsAllowed;
    }

    /**
     * Requests for the give permission
     *
     * @param requiredPermissions array of Manifest.permission's
     * @param requestCode         code of the request
     */
    private void requestRequiredPermissions(String[] requiredPermissions, int requestCode) {
        // Requests only the permissions still denied, so the system dialog does not ask again for
        // ones already granted.
        List<String> permissionsToBeRequested = new ArrayList<String>();
        for (int i = 0; i < requiredPermissions.length; i++) {
            String permission = requiredPermissions[i];
            if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_DENIED) {
                permissionsToBeRequested.add(permission);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] stringArray = new String[permissionsToBeRequested.size()];
            permissionsToBeRequested.toArray(stringArray);
            requestPermissions(stringArray, requestCode);
        }
    }

    /**
     * Given the grantResult array, returns if all of them are granted, if not, returns false.
     *
     * @param grantResult result given by onRequestPermissionsResult override
     * @return true if all permissions are granted by user
     */
    public boolean isAllPermissionsGranted(int[] grantResult) {
        // An empty result array, as happens when a request is cancelled, returns true because no
        // entry is denied.
        boolean isPermissionsAllowed = true;
        for (int result : grantResult) {
            isPermissionsAllowed = result == PackageManager.PERMISSION_GRANTED;
            if (!isPermissionsAllowed) {
                break;
            }
        }
        return isPermissionsAllowed;
    }

    /**
     * Launch a picker to pick an image from the Gallery
     */
    public void chooseImage() {
        // The chosen image returns to onActivityResult with request code RES_IMAGE, and
        // handleImageRequest then processes the data.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, RES_IMAGE);
    }

    public File handleImageRequest(Intent data, String email, RoundedImageView profileImage) {
        // data must not be null; the chosen image URI is processed and shown in profileImage.
        Uri selectedImage = data.getData();
        return processImage(selectedImage, email, profileImage);
    }

    private File processImage(Uri selectedImage, String email, RoundedImageView ProfileImage) {
        File file = null;
        String filePath = null;
        Bitmap bmp;
        try {
            // The media DATA path when the provider has one; a null DATA value falls back to the
            // URI's own path, as ExifInterface refuses a null path.
            filePath = getPath(selectedImage);
            if (filePath == null) {
                filePath = selectedImage.getPath();
            }
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 2;
            bmp = getBitmapFromUri(selectedImage, bmOptions);
            // Because of inSampleSize 2, a 4000x3000 image arrives here as about 2000x1500, and
            // the crop then makes it exactly 600x600. EXIF is read from the path resolved for the
            // URI, so when that path cannot be opened the image is not rotated.
            bmp = scaleCenterCrop(bmp, 600, 600, filePath);
            // The cropped bitmap is saved as a new JPEG named with the email, and that file is
            // what the method returns.
            filePath = createImageFile(bmp, email);
            file = new File(filePath);
        } catch (Exception e) {
            Log.e("ERROR", "an io exception was thrown", e);
        }
        // A fresh identity matrix resets any transform left on the image view; on failure the view
        // keeps its old image and the method returns null.
        Matrix matrix = new Matrix();
        if (file != null) {
            ProfileImage.setImageURI(Uri.fromFile(file));
        }
        ProfileImage.setImageMatrix(matrix);
        return file;
    }

    /**
     * Decodes straight from a read-only file descriptor so content URIs work without a file path.
     * Options such as inSampleSize are applied when given, and any failure returns null.
     */
    private Bitmap getBitmapFromUri(Uri uri, BitmapFactory.Options options) {
        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().
                    openFileDescriptor(uri, "r");

            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            if (options != null) {
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            } else {
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            }
            parcelFileDescriptor.close();

        } catch (Exception e) {
            return null;
        }
        return image;
    }
}
