/*
 * Lists the user's past orders, newest first, and opens OrderDetailFragment for a tapped one. On
 * each tab resume it either fetches the list, when a network is available and the cached list has
 * expired, or reads cached JSON from preferences. Both paths pass every order's details to
 * getOrderDetail, which counts them with orderListSize and serviceRecursiveCount and builds the
 * adapter when the last one arrives. orderListCallBack parses the reply, including an encrypted
 * form. The header's reorder button routes to ordering, a static menu or a popup, depending on the
 * selected restaurant's flags.
 */
package com.talrino.mobile.olivegarden.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.dialog.TalrinoDialog;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Order;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OrderDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Orders;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils.TalrinoAnalyticUtils;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.talrino.mobile.olivegarden.ui.adapters.OrderHistoryAdapter;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderHistoryFragment extends OGBaseTabFragment {

    public static final String TAG = "OrderHistoryFragment";
    public static final String ORDERS = "orders";
    public static final String ORDERDETAILS = "orderDetails";
    public static final int SUCCESS_RESPONSE = 200;
    /**
     * Parsed order list shared by the network and cache paths, the adapter and the reorder button;
     * it keeps its last value across resumes.
     */
    Orders mOrders;
    String orderId;
    TextView noOrdersTView;
    RecyclerView orderHistoryListView;
    OrderService orderService;
    /**
     * orderListSize is the number of orders expected in a pass, and serviceRecursiveCount counts
     * the details already stored; both are reset before each pass.
     */
    int orderListSize, serviceRecursiveCount = 0;
    View view;
    /**
     * Keyed by order ID. Entries are added here but never removed, so a later pass adds to or
     * overwrites the entries from earlier passes.
     */
    HashMap<String, OrderDetails> orderDetailsHashMap;
    private RestaurantDetail mRestaurantDetail;

    public static final String ERROR = "error";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_history, container, false);
        noOrdersTView = view.findViewById(R.id.noOrdersTView);
        orderHistoryListView = view.findViewById(R.id.order_history_listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        orderHistoryListView.setLayoutManager(linearLayoutManager);
        orderHistoryListView.setItemAnimator(new DefaultItemAnimator());

        // Set analytics
        TalrinoAnalyticUtils.setTrackingForState(getActivity(), "More Options | My Account : Order History", "More Options : My Account");
        return view;
    }

    private void setAdapterView() {
        // Shows the empty text when there is no list, the list is empty, or no details have been
        // stored. mOrders.getOrders() must not be null here.
        if (mOrders == null || (mOrders.getOrders().size() <= 0) || (orderDetailsHashMap == null || orderDetailsHashMap.isEmpty())){
            // show empty screen
            orderHistoryListView.setVisibility(View.GONE);
            noOrdersTView.setVisibility(View.VISIBLE);
        }
        else {
            OrderHistoryAdapter orderHistoryAdapter = new OrderHistoryAdapter(getActivity());
            orderHistoryListView.setVisibility(View.VISIBLE);
            noOrdersTView.setVisibility(View.GONE);

            // newest orders first
            Collections.sort(mOrders.getOrders(), new Comparator<Order>() {
                @Override
                public int compare(Order o1, Order o2) {
                    // Compares the timestamps as decimal strings with o2 first, giving descending
                    // string order.
                    return Long.toString(o2.getSubmittedDateTimeStamp()).compareTo(Long.toString(o1.getSubmittedDateTimeStamp()));
                }
            });
            // The adapter gets the sorted orders plus the detail map, and reports back the tapped
            // order together with its details.
            orderHistoryAdapter.setOrderList(mOrders.getOrders(), orderDetailsHashMap, (order, orderDetails) -> {
                OnTapOrderHistoryItem(order, orderDetails);
            });
            orderHistoryListView.setAdapter(orderHistoryAdapter);
        }
    }

    /**
     * Passes both objects under the keys OrderDetailFragment reads, then adds it to the current
     * tab's fragments.
     */
    private void OnTapOrderHistoryItem(Order order, OrderDetails orderDetails) {
        Bundle orderBundle = new Bundle();
        orderBundle.putSerializable(ORDERS, order);
        orderBundle.putSerializable(ORDERDETAILS, orderDetails);

        OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
        orderDetailFragment.setArguments(orderBundle);

        getTabFragmentManager().addFragmentInCurrentTab(orderDetailFragment);
    }

    /**
     * Called once per order. With three orders, the first call sees 0+1≠3 and sets the count to 1,
     * and the second sets it to 2. The third sees 2+1=3, builds the adapter and closes the dialog.
     * A null details object closes the dialog and shows the service-off dialog without counting,
     * so that pass never reaches the adapter.
     */
    private void getOrderDetail(OrderDetails orderDetailsData){
        if (orderDetailsData != null) {
            if (orderDetailsHashMap == null)
                orderDetailsHashMap = new HashMap<>();
            orderDetailsHashMap.put(orderDetailsData.getOrderId(), orderDetailsData);
            if (serviceRecursiveCount+1 == orderListSize) {
                setAdapterView();
                dismissProgressDialog();
            }else
                serviceRecursiveCount++;
        } else {
            dismissProgressDialog();
            CommonUtils.showServiceOffDialog(getContext());
        }
    }

    /**
     * Handles the order-list request made in onTabResumed. Any status other than 200 closes the
     * dialog and shows the service-off dialog.
     */
    private RetrofitCallBack<String> orderListCallBack = new RetrofitCallBack<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if (response.code() == SUCCESS_RESPONSE) {
                // Check for old encrypted user order list response
                JSONObject jsonObject = null;
                try {
                    // A plain JSON body closes the dialog here. Otherwise the JSONException path
                    // treats the body as encrypted, decrypts it with CommonUtils.decryptMessage
                    // and parses again.
                    jsonObject = new JSONObject(response.body());
                    dismissProgressDialog();
                } catch (JSONException e) {
                    LOG.e(TAG, "Error: ", e);

                    try {
                        jsonObject = new JSONObject(CommonUtils.decryptMessage(response.body(), getActivity()));
                    } catch (Exception ex) {
                        LOG.e(TAG, "Error: ", ex);
                    }
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                    CommonUtils.showServiceOffDialog(getActivity());
                }

                // Reached when neither plain nor decrypted parsing produced an object.
                if (jsonObject == null) {
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getActivity());
                    return;
                }

                try {
                    // An "error" key shows whatever mOrders already holds, which is the empty
                    // screen if nothing was loaded. A body with neither key changes nothing on
                    // screen.
                    if (jsonObject.has(ERROR)) {
                        dismissProgressDialog();
                        setAdapterView();
                    } else if (jsonObject.has(ORDERS)) {
                        //get and save cookie
                        saveCookie(getActivity(), response);
                        // Records the fetch time in milliseconds since the epoch.
                        PreferenceManager.ORDER_LIST_TIMESTAMP.setLongValue(getActivity(), Calendar.getInstance().getTimeInMillis());

                        // Converts from the parsed object's text, so decrypted bodies go through
                        // the same conversion.
                        mOrders = CommonUtils.convertJsonToClass(jsonObject.toString(), Orders.class);

                        if (mOrders != null) {
                            dismissProgressDialog();
                            // Same counting pass as the cached path in onTabResumed. Zero orders
                            // shows the empty screen straight away, since getOrderDetail never
                            // runs.
                            orderListSize = mOrders.getOrders().size();
                            serviceRecursiveCount = 0;
                            if (orderListSize == 0) setAdapterView();
                            for (int i = 0; i < orderListSize; i++) {
                                getOrderDetail(mOrders.getOrders().get(i).getOrderDetails());
                            }
                        } else {
                            dismissProgressDialog();
                            setAdapterView();
                        }
                    }
                } catch (Exception ex) {
                    LOG.e(TAG, "Error: ", ex);
                    dismissProgressDialog();
                    CommonUtils.showServiceOffDialog(getContext());
                }
            } else {
                dismissProgressDialog();
                CommonUtils.showServiceOffDialog(getContext());
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            // A transport failure only closes the dialog and leaves the screen as it was.
            dismissProgressDialog();
        }
    };

    /**
     * Rebuilds the header and footer each time the tab becomes active, then reloads the list. The
     * selected restaurant is read first, so the reorder handler sees its current flags.
     */
    @Override
    public void onTabResumed() {
        super.onTabResumed();

        // Set the header title
        setHeaderContent(true, getResources().getString(R.string.order_history), true, false);

        // Get the selected restaurant
        mRestaurantDetail = com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.convertJsonToClass(com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils.getHierarchicalRestaurant(getActivity()), RestaurantDetail.class);

        setTextLayout(true, getString(R.string.reorder_text), ContextCompat.getColor(getActivity(), R.color.green_color_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setAnalyticsReOrder();

                // With at least one order it goes straight to reordering; otherwise it asks first
                // through showEmptyOrderModal.
                if (mOrders != null && mOrders.getOrders() != null && mOrders.getOrders().size() > 0) {
                    handleFranchiseLocation(true);
                } else {
                    showEmptyOrderModal();
                }
            }
        });
        // Hide the cart layout
        setCartLayout(false);
        showFooterMenu();
        if(CommonUtils.isNetworkAvailable(getActivity())){
            if(CommonUtils.isOrderListExpired(getActivity())){
                // Only this branch goes to the network, and the reply arrives in
                // orderListCallBack.
                getOrderHistoryList(orderListCallBack, TAG, "-365", 10);
            }else{
                // A fresh cache is read from ORDER_HISTORY_LIST instead, and a null parse result
                // goes straight to the empty screen.
                String listOrder = PreferenceManager.ORDER_HISTORY_LIST.getStringValue(getContext());
                mOrders = CommonUtils.convertJsonToClass(getContext(), listOrder, Orders.class);
                if (mOrders != null) {
                    orderListSize = mOrders.getOrders().size();
                    serviceRecursiveCount = 0;
                    if (orderListSize == 0) setAdapterView();
                    for (int i = 0; i < orderListSize; i++) {
                        getOrderDetail(mOrders.getOrders().get(i).getOrderDetails());
                    }
                } else setAdapterView();
            }
        }else{
            // Offline, the cached list is used whatever its age.
            String listOrder = PreferenceManager.ORDER_HISTORY_LIST.getStringValue(getContext());
            mOrders = CommonUtils.convertJsonToClass(getContext(), listOrder, Orders.class);
            if (mOrders != null) {
                orderListSize = mOrders.getOrders().size();
                serviceRecursiveCount = 0;
                if (orderListSize == 0) setAdapterView();
                for (int i = 0; i < orderListSize; i++) {
                    getOrderDetail(mOrders.getOrders().get(i).getOrderDetails());
                }
            } else setAdapterView();
        }
    }

    /**
     * Does nothing when no restaurant is selected. Without a static menu link, a restaurant with
     * to-go ordering goes to the reorder screen when there is order history, and to the menu
     * categories otherwise. One with only in-restaurant to-go gets a popup with its phone number,
     * and any other restaurant gets a not-available dialog.
     */
    private void handleFranchiseLocation(boolean isThereOrderHistory) {
        if(mRestaurantDetail != null){
            if(CommonUtils.isEmptyTextOrNull(mRestaurantDetail.getRestStaticMenuLink())) {
                if(mRestaurantDetail.isOrderToGo()) {
                    if(isThereOrderHistory)
                        selectOrderTabReorder();
                   else
                        selectOrderTabMenuCategory();
                }else if(mRestaurantDetail.isInRestaurantTogo()){
                    CommonUtils.showUnavailableOrderToGoPopup(getActivity(), this, mRestaurantDetail.getPhoneNumber());
                }else{
                    CommonUtils.showDialogNotAvailableOrderTogo(getContext(), getResources().getString(R.string.currently_not_available_to_go_message));
                }
            }
            else {
                // open the static menu; PDFs go through the Google Docs viewer
                String url = CommonUtils.getStaticMenuUrl(mRestaurantDetail.getRestStaticMenuLink());
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // Starts the viewer only when some installed app can handle the URL, since
                // startActivity would otherwise throw ActivityNotFoundException.
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Report Analytics reorder on button click
     */
    private void setAnalyticsReOrder() {
        HashMap<String, Object> dataMap = new HashMap<>();
        // All three values are sent as strings, including the click flag.
        dataMap.put("talrino.og.traffic.linkName", "reorder");
        dataMap.put("talrino.og.traffic.pagename", "Order History");
        dataMap.put("talrino.og.traffic.linkClick", "1");
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Order History", dataMap);
    }

    /**
     * Shown when the reorder button finds no orders. OK dismisses and calls
     * handleFranchiseLocation with no order history, which chooses menu categories instead of
     * reorder when to-go ordering is on. Cancel only dismisses.
     */
    private void showEmptyOrderModal() {
        TalrinoDialog errorDialog = new TalrinoDialog(getActivity());
        errorDialog.createDialog(getResources().getString(R.string.you_have_no_previous_order), "", getResources().getString(R.string.ok),
                getResources().getString(R.string.cancel_btn));
        errorDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                handleFranchiseLocation(false);
            }
        });

        errorDialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }
}
