/*
 * Shows the details of one placed order, fetched from OrderService and laid out in labelled rows.
 * onCreateView binds the views and reads the order id and email from the fragment arguments. Each
 * onTabResumed call sets up the header and analytics, starts the fetch when a network is
 * available, and sets which bread, condiment and special-instruction rows are visible from the
 * stored site and restaurant settings. The response callback parses the body into orderDetailsData
 * and hands it to setOrderSummaryData, which fills every row. setOrderSummaryData relies on
 * getRestaurantAddress reloading restaurantDetail from preferences before the payment and
 * car-pickup rows read it.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.CondimentInfo;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetailsEmail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserInfoModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UserProfileModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.UtensilsEnabled;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.view.OrderMenuListWidget;
import com.talrino.mobile.olivegarden.ui.view.PaymentDetailsWidget;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.VehicleUtils;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderSummaryFragment extends OGBaseTabFragment {
    public static final String TAG = OrderSummaryFragment.class.getSimpleName();
    /**
     * Compared case-insensitively with the saved car colour; a match is replaced by SILVERGRAY
     * before the colour lookup and the display text are set.
     */
    private static final String GRAY = "Gray";
    private static final String SILVERGRAY = "Grey";
    private TextView orderConfirmationIdTextView;
    private TextView pickUpTimeFieldTextView;
    private TextView pickUpLocationTextView;
    private Bundle bundle;
    private String orderID;
    private String emailID;
    private TextView carSidePickupField;
    private TextView importantTextView;
    private ImageView vehicleIconImage;
    private TextView vehicleTypeTextView;
    private ImageView vehicleColorImage;
    private TextView vehicleColorTextView;
    private LinearLayout vehicleLayout;
    private LinearLayout carSidePickupLayout;
    private TextView silverwareInfoLabel;
    private TextView complimentary_info;
    private LinearLayout complimentary_layout;
    private TextView pickUpNameField;
    private TextView specialInstructionField;
    private TextView breadInfoTextView;
    private LinearLayout breadInfoLayout;
    private View rootView;
    private ImageView paymentLogoImage;
    private PaymentDetailsWidget paymentDetailsWidget;
    /**
     * Set only by the order-details callback and read by setOrderSummaryData and setMenuList; null
     * until a response parses.
     */
    private OrderDetails orderDetailsData;
    /**
     * Loaded from the CURRENT_RESTAURANT preference, both in onTabResumed and again inside
     * getRestaurantAddress, which runs before the payment and car-pickup rows use it.
     */
    private RestaurantDetail restaurantDetail;
    private OrderMenuListWidget orderMenuListWidget;
    private OrderService orderService;
    private SiteConfigModel mSiteConfig;
    private TextView silverware_info_required;
    private TextView condimentsInfoTextView;
    private LinearLayout condimentsInfoLayout;
    /**
     * Handles the order-details response on the fragment's behalf. Every path that ends the
     * request either dismisses the progress dialog or leaves it to a later step that does.
     */
    private RetrofitCallBack<String> orderDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            // A response that arrives after the fragment has detached is dropped, because
            // getString, getContext and the views would not be usable.
            if (getActivity() != null && isAdded()) {
                // Any status other than 200 goes straight to the service-off dialog in the outer
                // else branch.
                if (response.code() == 200) {
                    JSONObject json = null;
                    try {
                        // The body is first read as plain JSON, and the dialog is dismissed only
                        // when that works.
                        json = new JSONObject(response.body());
                        dismissProgressDialog();
                    } catch (JSONException e) {
                        LOG.e(TAG, "Error: ", e);
                        try {
                            // If the body is not valid JSON, it is passed through
                            // CommonUtils.decryptMessage and parsed again. When that also fails,
                            // json stays null and the null check below handles it.
                            json = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                        } catch (Exception ex) {
                            LOG.e(TAG, "Error: ", ex);
                        }
                    } catch (Exception e) {
                        // Any other failure shows the service-off dialog. json is still null here,
                        // so the check below runs as well.
                        LOG.e(TAG, "Error: ", e);
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                    if (json == null) {
                        dismissProgressDialog();
                        com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getActivity());
                        return;
                    }

                    try {
                        // A body carrying an "error" key counts as a failed lookup, even though
                        // the status was 200.
                        if (json.has("error")) {
                            dismissProgressDialog();
                            com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                        } else {
                            // The response cookies are saved before the body is mapped, so they
                            // are kept even if the mapping fails.
                            saveCookie(getActivity(), response);
                            orderDetailsData = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(json.toString(), OrderDetails.class);
                            if (orderDetailsData != null) {
                                LOG.e(TAG, CommonUtils.convertClassToJson(orderDetailsData));
                                dismissProgressDialog();
                                // The dialog is closed before rendering, so an exception thrown
                                // while filling the views still leaves no spinner behind.
                                setOrderSummaryData();
                            } else {
                                dismissProgressDialog();
                                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
                            }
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
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            if (getActivity() != null && isAdded()) {
                dismissProgressDialog();
                com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.showServiceOffDialog(getContext());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only binds views and reads the arguments here. The network fetch starts from
        // onTabResumed, so it runs again each time the tab resumes.
        rootView = inflater.inflate(R.layout.fragment_order_summary, container, false);
        orderConfirmationIdTextView = rootView.findViewById(R.id.order_confirmation_number);
        pickUpTimeFieldTextView = rootView.findViewById(R.id.pickup_time_value);
        pickUpLocationTextView = rootView.findViewById(R.id.pickup_location_value);
        carSidePickupField = rootView.findViewById(R.id.car_side_pickup_field);
        importantTextView = rootView.findViewById(R.id.important_text);
        vehicleLayout = rootView.findViewById(R.id.vehicle_layout);
        carSidePickupLayout = rootView.findViewById(R.id.carSidePickup_layout);
        orderMenuListWidget = rootView.findViewById(R.id.orderMenuListWidget);
        complimentary_layout = rootView.findViewById(R.id.complimentary_layout);
        vehicleIconImage = rootView.findViewById(R.id.img_vehicle_type_icon);
        vehicleTypeTextView = rootView.findViewById(R.id.vehicle_type);
        vehicleColorImage = rootView.findViewById(R.id.img_vehicle_color);
        vehicleColorTextView = rootView.findViewById(R.id.vehicle_color);
        silverwareInfoLabel = rootView.findViewById(R.id.silverware_info_label);
        complimentary_info = rootView.findViewById(R.id.complimentary_info);
        pickUpNameField = rootView.findViewById(R.id.pick_up_name_field);
        specialInstructionField = rootView.findViewById(R.id.special_instruction_field);
        paymentDetailsWidget = rootView.findViewById(R.id.paymentDetailsWidget);
        breadInfoLayout = rootView.findViewById(R.id.bread_info_layout);
        breadInfoTextView = rootView.findViewById(R.id.bread_info_label);
        condimentsInfoLayout = rootView.findViewById(R.id.condiments_info_layout);
        condimentsInfoTextView = rootView.findViewById(R.id.condiments_info_label);
        orderService = OrderService.getInstance();
        // Must come after importantTextView is bound above, because it writes to that view.
        setImportantTextColor();
        // This no-argument private method is a separate overload from
        // Fragment.setArguments(Bundle). It reads the arguments rather than setting them.
        setArguments();//used for getting orderID and emailID
        return rootView;
    }

    /**
     * Reports the page state to analytics, with a capacity-management flag of "yes" or "no" taken
     * from CommonUtils.isCapmanEnable.
     */
    private void trackingState() {
        HashMap<String, Object> map = new HashMap<>();
        String capManValue = CommonUtils.isCapmanEnable(getActivity()) ? "yes" : "no";
        map.put("talrino.og.orderToGo.capacitymgmt", capManValue);
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "order to go|order confirmation|order summary", "order to go", map);

    }

    /**
     * Colours the start of the notice text in error_color. The span covers characters 0 to 9, or 0
     * to 10 when the app language is Spanish, because the end index is exclusive.
     */
    private void setImportantTextColor() {
        SpannableString spannableString = new SpannableString(getString(R.string.order_summary_important_text));
        int wordEnd = 10;
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getCurrentLanguage(getActivity())
                == com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.LanguageType.SPANISH) {
            wordEnd = 11;
        }
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.error_color)), 0, wordEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        importantTextView.setText(spannableString);
    }

    /**
     * Picks the email for the lookup. If a user profile is stored, its email is used, or an empty
     * string when that email is null; otherwise the emailID argument is used.
     */
    private void callOrderDetailsWebservice() {
        String userObj = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        OrderDetailsEmail orderDetailsEmail = new OrderDetailsEmail();

        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(userObj)) {
            orderDetailsEmail.setEmailId(emailID);
        } else {
            // With a stored profile whose user info is null, no email is set at all, and the
            // request goes out with whatever default OrderDetailsEmail holds.
            UserInfoModel userInfoModel = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(userObj, UserProfileModel.class).getUserInfo();
            if (userInfoModel != null) {
                orderDetailsEmail.setEmailId(userInfoModel.getEmail() != null ? userInfoModel.getEmail() : "");
            }
        }
        try {
            // The dialog is shown before the call. The callback dismisses it, and the catch below
            // dismisses it only if getOrderDetails throws before queuing the request.
            showLoadingProgressDialog(getActivity());
            orderService.getOrderDetails(getActivity(), orderID, orderDetailsEmail, orderDetailsCallBack);
        } catch (Exception e) {
            dismissProgressDialog();
            LOG.e(TAG, "Error: ", e);
        }
    }


    /**
     * The order id and email come from argument keys spelled literally as "keys.KEY_ORDER_ID" and
     * "keys.KEY_EMAIL_ID", so the caller must use exactly these strings. With no arguments both
     * fields stay null.
     */
    private void setArguments() {
        bundle = getArguments();

        if (bundle != null) {
            orderID = bundle.getString("keys.KEY_ORDER_ID");
            emailID = bundle.getString("keys.KEY_EMAIL_ID");
            // Shows the confirmation number at once, before the details arrive.
            orderConfirmationIdTextView.setText(orderID);
        }
    }

    /**
     * Setting values received from web service to respective text views and image views
     * updating based on pickup
     */
    private void setOrderSummaryData() {
        orderConfirmationIdTextView.setText(orderID);
        if (orderDetailsData != null) {
            // getPickUpInfo is dereferenced without a check, so this method expects the response
            // to include pickup info.
            String pickUpTime = CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "MMMM dd', ' yyyy 'at' h:mm aa");
            if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(pickUpTime)) {
                // The first character is upper-cased so that a lowercase month name from the
                // formatter starts with a capital. An empty or null result leaves the view
                // unchanged.
                pickUpTime = Character.toUpperCase(pickUpTime.charAt(0)) + pickUpTime.substring(1);
                pickUpTimeFieldTextView.setText(pickUpTime);
            }
            // getRestaurantAddress also reloads restaurantDetail. That must happen before the
            // payment widget and the isCarPickup check below read it.
            pickUpLocationTextView.setText(getRestaurantAddress());
            String currentFragment = "OrderSummaryFragment";
            paymentDetailsWidget.init(getActivity())
                    .setLoggedIn(isUserLoggedIn())
                    .setPaymentDetails(orderDetailsData, restaurantDetail, currentFragment);
            if (isAdded()) {
                // The car-pickup row is shown only for restaurants with car pickup. It reads "No"
                // in red when both car type and colour are empty, and "Yes" in green with the
                // vehicle details when either one is set.
                if (restaurantDetail.isCarPickup()) {
                    carSidePickupLayout.setVisibility(View.VISIBLE);
                    String carType = orderDetailsData.getPickUpInfo().getCarType();
                    String carColor = orderDetailsData.getPickUpInfo().getCarColor();
                    String yesOrNo;
                    int color;

                    if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(carType)
                            && com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(carColor)) {
                        yesOrNo = getString(R.string.no_button);
                        color = getContext().getResources().getColor(R.color.red_text);
                        vehicleLayout.setVisibility(View.GONE);
                    } else {
                        yesOrNo = getString(R.string.yes_button);
                        color = getContext().getResources().getColor(R.color.green_color_text);
                        vehicleLayout.setVisibility(View.VISIBLE);
                        int[] vehicleIcons = VehicleUtils.getVehicleIconsList();
                        int position = VehicleUtils.getVehicleTypePositionByType(carType);
                        // The position returned for the car type indexes straight into the icon
                        // array, so the two VehicleUtils tables must line up.
                        int vehicleIcon = vehicleIcons[position];
                        vehicleIconImage.setImageResource(vehicleIcon);
                        vehicleTypeTextView.setText(carType);

                        // For example, a saved colour of "gray" becomes "Grey". That value is used
                        // both for the colour-swatch lookup and for the text shown.
                        if (GRAY.equalsIgnoreCase(carColor)) {
                            carColor = SILVERGRAY;
                        }
                        int colorPosition = VehicleUtils.getVehicleColorPositionByColor(carColor);
                        int[] vehicleColors = VehicleUtils.getVehicleColorValues();
                        int vehicleColor = vehicleColors[colorPosition];
                        vehicleColorImage.setImageResource(vehicleColor);
                        vehicleColorTextView.setText(carColor);
                    }

                    setValueOfOrderDetails(getResources().getString(R.string.car_side_pickup), yesOrNo, carSidePickupField, true, color);
                } else {
                    vehicleLayout.setVisibility(View.GONE);
                    carSidePickupLayout.setVisibility(View.GONE);
                }
                String yesOrNo;
                int color;
                color = getContext().getResources().getColor(R.color.red_text);
                // Silverware starts red and turns green only when the yes string is chosen. The
                // comparison is case-insensitive against the same resource.
                yesOrNo = orderDetailsData.getPickUpInfo().isIncludeSilverware() ?
                        getString(R.string.yes_button) : getString(R.string.no_button);
                if (getString(R.string.yes_button).equalsIgnoreCase(yesOrNo)) {
                    color = getContext().getResources().getColor(R.color.green_color_text);
                }
                setValueOfOrderDetails(getResources().getString(R.string.silverware_info_label), yesOrNo, silverwareInfoLabel, true, color);
                // An empty pickup name shows the n_a string, and empty instructions show none_oc.
                // Both rows are plain text with no colour span.
                String userName = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getPickUpInfo().getPickUpName()) ?
                        getString(R.string.n_a) : orderDetailsData.getPickUpInfo().getPickUpName();
                setValueOfOrderDetails(getResources().getString(R.string.to_be_picked_up_by), userName, pickUpNameField);
                String textInput = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getInstructionText()) ?
                        getString(R.string.none_oc) : orderDetailsData.getSpecialInstruction().getInstructionText();
                setValueOfOrderDetails(getResources().getString(R.string.special_instructions_colon), textInput, specialInstructionField);

                String breadInfoValue;
                color = getContext().getResources().getColor(R.color.red_text);
                // Bread reads Yes only when the value is non-empty and does not contain "No", a
                // case-sensitive check. For example, "No bread" and "Nothing" give No, while "2
                // loaves" gives Yes.
                breadInfoValue = !com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getBread()) && !orderDetailsData.getSpecialInstruction().getBread().contains("No") ?
                        getString(R.string.yes_button) : getString(R.string.no_button);
                if (getString(R.string.yes_button).equalsIgnoreCase(breadInfoValue)) {
                    color = getContext().getResources().getColor(R.color.green_color_text);
                }
                setValueOfOrderDetails(getResources().getString(R.string.bread_info_label), breadInfoValue, breadInfoTextView, true, color);
                // Condiments setup
                String condimentsInfoValue;
                color = getContext().getResources().getColor(R.color.green_color_text);
                // The condiments row shows the raw condiments text when present. Only the fallback
                // no string, matched case-insensitively, switches the colour from green to red.
                condimentsInfoValue = !com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getCondiments()) ?
                        orderDetailsData.getSpecialInstruction().getCondiments() : getString(R.string.no_button);
                if (getString(R.string.no_button).equalsIgnoreCase(condimentsInfoValue)) {
                    color = getContext().getResources().getColor(R.color.red_text);
                }
                setValueOfOrderDetails(getResources().getString(R.string.condiments_info_label), condimentsInfoValue, condimentsInfoTextView, true, color);
                // Complimentary items requested with the order
                String complimentary_value = "";
                if(!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getCups())) {
                    complimentary_value += getString(R.string.cups);
                }
                if(!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getBowls())) {
                    if(!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentary_value))
                        complimentary_value += ", " + getString(R.string.bowls);
                    else
                        complimentary_value += getString(R.string.bowls);
                }
                if(!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getIce())) {
                    if(!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentary_value))
                        complimentary_value += ", " + getString(R.string.ice);
                    else
                        complimentary_value += getString(R.string.ice);
                }
                if(!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(orderDetailsData.getSpecialInstruction().getPlates())) {
                    if(!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentary_value))
                        complimentary_value += ", " + getString(R.string.plates);
                    else
                        complimentary_value += getString(R.string.plates);
                }
                boolean isCateringItemAvilable = false;
                // Looks for any item flagged as a catering item and stops at the first one. An
                // order flagged catering shows the complimentary row even when no item is flagged.
                for(OrderItemModel orderItemModel : orderDetailsData.getItems()){
                    if(orderItemModel.getIsCateringItem()){
                        isCateringItemAvilable = true;
                        break;
                    }
                }
                if(!orderDetailsData.isCatering() && !isCateringItemAvilable){
                    complimentary_layout.setVisibility(View.GONE);
                } else {
                    // Complimentary info setup
                    complimentary_layout.setVisibility(View.VISIBLE);
                    String complimentaryInfoValue = complimentary_value;
                    if (!com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isEmptyTextOrNull(complimentaryInfoValue)) {
                        String complimentary_info_label = getString(R.string.complimentary_info_label);
                        // Builds font-tag markup: the label in black_90, then a space, then the
                        // item list in green. The colour ints from getColor are inserted in
                        // decimal form.
                        String complimentary_info_color = "<font color=" + getResources().getColor(R.color.black_90) + ">";
                        complimentary_info_label += "</font> ";
                        String complimentary_info_value_color = "<font color=" + getResources().getColor(R.color.green_color_text) + ">";
                        String complimentaryInfoValueTextToSet = complimentary_info_color + complimentary_info_label + complimentary_info_value_color + complimentaryInfoValue + "</font>";
                        complimentary_info.setText(Html.fromHtml(complimentaryInfoValueTextToSet));
                    } else {
                        // With nothing requested, the row reads the label followed by none_oc as
                        // plain text, without colour markup.
                        Object[] args = {getString(R.string.complimentary_info_label), getString(R.string.none_oc)};
                        String complimentaryInfoNoneLabel = String.format("%s %s", args);
                        complimentary_info.setText(complimentaryInfoNoneLabel);
                    }
                }
                // Called only when the fragment is still added, after every text row is filled.
                setMenuList();
            }
        }
    }

    private void setMenuList() {
        if(orderDetailsData.getItems() != null && orderDetailsData.getItems().size() > 0) {
            //To remove Carry out bag items
            orderDetailsData.getItems().removeIf(model -> model.isCarryOutBagItem());
            orderMenuListWidget.init(getActivity()).setMenus(orderDetailsData.getItems());
        }
    }

    /**
     * Returns the text color for a yes/no value
     *
     * @param context context
     * @param yesno   yes/no
     */
    private int getTextColor(Context context, String yesno) {
        // Returns green for the yes string and error_color for the no string, ignoring case. Any
        // other value falls back to green. The context parameter is not used; getContext() is used
        // instead.
        int color = ContextCompat.getColor(getContext(), R.color.green_color_text);
        if (yesno.equalsIgnoreCase(getString(R.string.yes_button))) {
            color = ContextCompat.getColor(getContext(), R.color.green_color_text);
        } else if (yesno.equalsIgnoreCase(getString(R.string.no_button))) {
            color = ContextCompat.getColor(getContext(), R.color.error_color);
        }
        return color;
    }

    //loads the current restaurant and returns its address
    protected String getRestaurantAddress() {
        // Besides returning the address, this replaces the restaurantDetail field, which
        // setOrderSummaryData depends on.
        String restaurantString = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(restaurantString, RestaurantDetail.class);
        return com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getRestaurantAddress(restaurantDetail);
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        trackingState();
        setHeaderContent(true, getResources().getString(R.string.ordersummary), true, false);
        setCartLayout(false);
        hideFooterMenu();
        // Only fetch the order details when network is available
        if (com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            callOrderDetailsWebservice();
        }
        // These visibility settings are applied right away, while the order data arrives later in
        // the callback. setOrderSummaryData fills these rows' text but never changes their
        // visibility.
        mSiteConfig = CommonUtils.convertJsonToClass(PreferenceManager.SITE_SETTINGS.getStringValue(getActivity()), SiteConfigModel.class);
        String restaurantString = PreferenceManager.CURRENT_RESTAURANT.getStringValue(getActivity());
        restaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(restaurantString, RestaurantDetail.class);
        // Bread and condiment rows need complimentary items enabled at site and restaurant level,
        // a "BC" utensil code in the site config and condiment info
        boolean isSiteComplimentaryLevelOn = mSiteConfig.isComplimentaryItemsEnabled();
        // A missing restaurant counts as complimentary items being disabled, so the bread and
        // condiment rows stay hidden.
        boolean restComplimentaryLevelOn = restaurantDetail != null && restaurantDetail.isComplimentaryItemsEnabled();
        List<UtensilsEnabled> utensilsEnabledList = mSiteConfig.getUtensilsEnabled();
        List<CondimentInfo> condiments = mSiteConfig.getCondimentInfo();
        boolean isUtensilsOn = false;
        if (isSiteComplimentaryLevelOn && restComplimentaryLevelOn) {
            //check site config level value present or not and it is >0
            if (!CommonUtils.isNull(utensilsEnabledList) && utensilsEnabledList.size() > 0) {
                for (int index = 0; index < utensilsEnabledList.size(); index++) {
                    String utensils = utensilsEnabledList.get(index).getUtensilCode();
                    // Stops at the first utensil whose code is "BC", ignoring case. The rows are
                    // turned on only if the condiment list is also non-empty, so a "BC" entry with
                    // no condiments still hides them.
                    if (utensils.equalsIgnoreCase("BC")) {
                        if (!CommonUtils.isNull(condiments) && condiments.size() > 0)
                            isUtensilsOn = true;
                        break;
                    }
                }
            }
        }

        if (isUtensilsOn) {
            breadInfoLayout.setVisibility(View.VISIBLE);
            condimentsInfoLayout.setVisibility(View.VISIBLE);
        } else {
            breadInfoLayout.setVisibility(View.GONE);
            condimentsInfoLayout.setVisibility(View.GONE);
        }
        // The special-instructions row is shown only when the site config enables the
        // special-instructions approval rule.
        if (mSiteConfig.isEnableSplInstrsApprvlRule()) {
            specialInstructionField.setVisibility(View.VISIBLE);
        } else {
            specialInstructionField.setVisibility(View.GONE);
        }

    }

    /**
     * Plain-text version of the labelled row: the name, a space, then the value, with no colour.
     */
    private void setValueOfOrderDetails(String attributeNameText, String attributeValue, TextView textView) {
        setValueOfOrderDetails(attributeNameText, attributeValue, textView, false, 0);
    }

    /**
     * Builds "name value" and, when byColor is set, colours the text from the end of the name to
     * the end of the string. The span therefore covers the separating space and the value. For
     * example, the name "Bread:" (6 characters) with "Yes" gives "Bread: Yes" and a span from 6 to
     * 10.
     */
    private void setValueOfOrderDetails(String attributeNameText, String attributeValue, TextView labelTextView, boolean byColor,
                                        int color) {
        String attributeNameValue = attributeNameText + " " + attributeValue;
        Spannable spannable = new SpannableString(attributeNameValue);
        if (byColor) {
            // In the coloured case, nothing is written if the fragment has detached. The
            // plain-text branch has no such check.
            if (!isAdded()) {
                return;
            }

            spannable.setSpan(new ForegroundColorSpan(color), attributeNameText.length(), attributeNameValue
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelTextView.setText(spannable);
        } else {
            labelTextView.setText(String.valueOf(attributeNameValue));
        }
    }
}
