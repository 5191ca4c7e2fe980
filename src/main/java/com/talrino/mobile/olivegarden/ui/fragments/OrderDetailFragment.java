/*
 * Shows one past order: its ID, restaurant name and address, pickup time, item list and payment
 * summary. The arguments supply an Order and an OrderDetails, and setOrderDetails fills the views
 * from them at once. It then asks LocationService for the restaurant's details, and
 * restaurantDetailsCallBack replaces the name and address and builds the payment widget when the
 * reply comes. The loading dialog opened before the request is closed by the callback while the
 * fragment is attached, or by the catch if the request throws.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderItemModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantAddress;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.network.services.LocationService;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.OrderMenuListWidget;
import com.talrino.mobile.olivegarden.ui.view.PaymentDetailsWidget;
import com.talrino.mobile.olivegarden.utils.CalenderUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import retrofit2.Call;
import retrofit2.Response;

public class OrderDetailFragment extends OGBaseTabFragment {
    public static final String TAG = "OrderDetailFragment";
    /**
     * Summary row passed under the "orders" argument key; only its order ID is read here.
     */
    private Order order;
    /**
     * Full order data passed under "orderDetails". It supplies the pickup info, restaurant ID,
     * items and payment figures, and is the fallback source for the restaurant name and address.
     */
    private OrderDetails orderDetailsData;
    private OrderMenuListWidget orderMenuListWidget;
    private CustomTextView orderId, restaurantLocationName, restaurantLocationAddress, pickupDateTime;
    private View view;
    private PaymentDetailsWidget paymentDetailsWidget;
    /**
     * Null unless a successful reply has been parsed by the callback. It is also passed as it
     * stands to the payment widget when the request throws or the reply status is unsuccessful.
     */
    private RestaurantDetail restaurantDetail;
    private LinearLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_details, container, false);
        rootLayout = view.findViewById(R.id.rootLayout);
        orderId = view.findViewById(R.id.orderId);
        restaurantLocationName = view.findViewById(R.id.restaurantLocationName);
        restaurantLocationAddress = view.findViewById(R.id.restaurantLocationAddress);
        pickupDateTime = view.findViewById(R.id.pickupDateTime);
        orderMenuListWidget = view.findViewById(R.id.orderMenuListWidget);
        paymentDetailsWidget = view.findViewById(R.id.paymentDetailsWidget);
        // Both keys match the ORDERS and ORDERDETAILS constants that OrderHistoryFragment uses
        // when it opens this screen. getArguments() must be set, or this line throws a
        // NullPointerException.
        order = (Order) getArguments().getSerializable("orders");
        orderDetailsData = (OrderDetails) getArguments().getSerializable("orderDetails");

        // Runs only after every view is bound, because setOrderDetails writes into all of them.
        setOrderDetails();
        return view;
    }

    @Override
    public void onTabResumed() {
        super.onTabResumed();
        // Titles the header with the order details string; the boolean flags are passed straight
        // through to the base class.
        setHeaderContent(true, getResources().getString(R.string.order_details), false, true);
        setCloseButtonListener();
        setCartLayout(false);
        hideFooterMenu();
    }

    /**
     * The name and address from the order details are written after the request starts. They show
     * while it is pending, and a successful reply then overwrites them with the fetched values.
     */
    private void setOrderDetails() {
        rootLayout.setVisibility(View.VISIBLE);
        orderId.setText(order.getOrderId());

        try {
            LocationService orderService = LocationService.getInstance();
            // The progress dialog is dismissed in restaurantDetailsCallBack, or in the catch
            // below if the request throws.
            showLoadingProgressDialog(getActivity());
            // getPickUpInfo() must not be null. The callback field is already set, because field
            // initializers run when the fragment is constructed, before onCreateView.
            orderService.getRestaurantDetails(getContext(), orderDetailsData.getPickUpInfo().getRestaurantId(),
                    restaurantDetailsCallBack);
        } catch (BaseException e) {
            LOG.e(TAG, "Error: ", e);
            // With no restaurant data, the payment widget is still built from the order details
            // alone, so the summary appears even when the request cannot start.
            paymentDetailsWidget.init(getActivity())
                    .setLoggedIn(isUserLoggedIn())
                    .setPaymentDetails(orderDetailsData, restaurantDetail, "OrderDetailFragment");
            dismissProgressDialog();
        }

        restaurantLocationName.setText(orderDetailsData.getRestaurantName());
        // With no stored address, the address view keeps its layout text until the callback sets
        // one.
        if(orderDetailsData.getRestaurantAddress() != null){
            restaurantLocationAddress.setText(getRestaurantAddress(orderDetailsData.getRestaurantAddress()));
        }

        // The pattern gives month/day/year, a literal dash, then 12-hour time with an AM/PM
        // marker.
        pickupDateTime.setText(CalenderUtils.getDisplayTimefromTimeStamp(orderDetailsData.getPickUpInfo().getTimestamp(), "MM/dd/yyyy '-' h:mm aa"));
        setMenuList();
    }

    private void setMenuList() {

        // A null or empty list leaves the widget uninitialised.
        if (orderDetailsData.getItems() != null && orderDetailsData.getItems().size() > 0) {
            // removeIf changes the list that getItems() returned rather than a copy. If only bag
            // items were present, the widget receives an empty list.
            orderDetailsData.getItems().removeIf(OrderItemModel::isCarryOutBagItem);
            // initialize order menu list view with order data source
            orderMenuListWidget.init(getActivity()).setMenus(orderDetailsData.getItems());
        }
    }

    /**
     * One instance serves the request. Both methods first check getActivity() and isAdded()
     * because the reply can arrive after the fragment is detached; in that case nothing is
     * touched, including the dialog.
     */
    RetrofitCallBack<String> restaurantDetailsCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (getActivity() != null && isAdded()) {
                if (response.isSuccessful()) {
                    // A null conversion result shows the service-off dialog and returns without
                    // building the payment widget.
                    restaurantDetail = CommonUtils.convertJsonToRestaurantDetail(getActivity(), response.body());

                    if (restaurantDetail == null) {
                        CommonUtils.showServiceOffDialog(getContext());
                        dismissProgressDialog();
                        return;
                    }

                    // Same layout as getRestaurantAddress: "12 Main St", "Springfield" and "IL"
                    // give "12 Main St\nSpringfield, IL " followed by the formatted zip.
                    String zipCode = CommonUtils.displayFormattedZipCode(restaurantDetail.getAddress().getZipCode());
                    String address = restaurantDetail.getAddress().getLineOne() + "\n"
                            + restaurantDetail.getAddress().getCity() + ", "
                            + restaurantDetail.getAddress().getState() + " " + zipCode;
                    restaurantLocationAddress.setText(address);
                    restaurantLocationName.setText(restaurantDetail.getName());
                }
                // Reached both for a parsed reply and for an unsuccessful status. In the latter
                // case the views keep the order-details values.
                paymentDetailsWidget.init(getActivity())
                        .setLoggedIn(isUserLoggedIn())
                        .setPaymentDetails(orderDetailsData, restaurantDetail, "OrderDetailFragment");
                dismissProgressDialog();
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A transport failure shows the service-off dialog but leaves the order-details name
            // and address on screen.
            if (getActivity() != null && isAdded()) {
                CommonUtils.showServiceOffDialog(getContext());
                dismissProgressDialog();
            }
        }
    };

    /**
     * Formats the address stored with the order. Parts are concatenated as they are, so a null
     * part appears as the text "null".
     */
    private String getRestaurantAddress(RestaurantAddress restaurantAddress) {
        String zipCode = CommonUtils.displayFormattedZipCode(restaurantAddress.getZipCode());

        return restaurantAddress.getLineOne() + "\n" + restaurantAddress.getCity() +
                ", " + restaurantAddress.getState() +
                " " + zipCode;
    }
}
