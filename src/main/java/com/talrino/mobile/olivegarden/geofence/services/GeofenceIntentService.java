/*
 * Background worker that handles four kinds of intents: boot or package replacement, register and
 * unregister requests for one order, and any other intent, which is read as a geofence transition
 * event. Entering a geofence, or a register request for an order whose user is already inside the
 * radius, leads to checkOrderStatus. That method checks the pickup time window, stops tracking the
 * order, marks it as notified and then asks OrderService for the order status. The response
 * callback posts the parking-spot notification only if the guest has not checked in and the order
 * is still open. Per-order state is read and written through the GeofenceTrackManager singleton.
 */
package com.talrino.mobile.olivegarden.geofence.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.callback.RetrofitCallBack;
import com.talrino.mobile.olivegarden.common.ocfframework.common.exception.BaseException;
import com.talrino.mobile.olivegarden.geofence.GeofenceNotification;
import com.talrino.mobile.olivegarden.geofence.GeofenceTrackManager;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderPickUpGeofence;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderStatusSummaryPojo;
import com.talrino.mobile.olivegarden.network.services.OrderService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class GeofenceIntentService extends JobIntentService {
    private final String TAG = GeofenceIntentService.class.getSimpleName();
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";
    public static final String ACTION_REGISTER_GEOFENCE = "talrino.intent.action.REGISTER_GEOFENCE";
    public static final String ACTION_UNREGISTER_GEOFENCE = "talrino.intent.action.UNREGISTER_GEOFENCE";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d(TAG, "onHandleWork action: " +intent.getAction());
        // After a device boot or an app update, every stored geofence is registered again from the
        // saved list.
        if (intent != null && intent.getAction()!= null &&(ACTION_BOOT_COMPLETED.contains(intent.getAction())
                || ACTION_MY_PACKAGE_REPLACED.contains(intent.getAction()))) {
            GeofenceTrackManager.getInstance(this).registerGeofencesFromList();
        }else if (intent!= null && intent.getAction()!= null && intent.getAction().equalsIgnoreCase(ACTION_REGISTER_GEOFENCE) &&
                !GeofenceTrackManager.getInstance(this).isNotificationShownForTheOrder(intent.getStringExtra(OrderPickUpGeofence.ORDER_ID))){

            Log.d(TAG, "CURB_SIDE_TOKEN: " +intent.getStringExtra(OrderPickUpGeofence.CURB_SIDE_TOKEN) +
                            " LATITUDE: " +intent.getDoubleExtra(OrderPickUpGeofence.LATITUDE, -1) + " LONGITUDE: " +intent.getDoubleExtra(OrderPickUpGeofence.LONGITUDE, -1) + " RADIUS: " +intent.getIntExtra(OrderPickUpGeofence.RADIUS, -1)  + " ORDER_ID: " +intent.getStringExtra(OrderPickUpGeofence.ORDER_ID) +
                    " SHOW_NOTIFICATION: " +intent.getBooleanExtra(OrderPickUpGeofence.SHOW_NOTIFICATION, true));
            // Here a register request checks the status at once only when the user is already
            // recorded inside the radius; otherwise this branch does nothing beyond the log.
            if(GeofenceTrackManager.getInstance(this).isUserEnteredRadiusForTheOrder(intent.getStringExtra(OrderPickUpGeofence.ORDER_ID))) {
                checkOrderStatus(intent);
            }

        } else if (intent!= null && intent.getAction()!= null && intent.getAction().equalsIgnoreCase(ACTION_UNREGISTER_GEOFENCE)) {
            GeofenceTrackManager.getInstance(this).removeGeofenceFromTracking(intent.getStringExtra(OrderPickUpGeofence.ORDER_ID));
        } else {
            // Any intent not matched above is parsed as a geofence transition, and a null result
            // is only logged.
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
            if (geofencingEvent != null) {
                if (geofencingEvent.hasError()) {
                    String errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
                    Log.e(TAG, errorMessage);
                    return;
                }

                // Any transition other than enter is treated as an exit
                if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    // checkOrderStatus reads the order extras from this same intent, so the
                    // transition intent must carry them.
                    checkOrderStatus(intent);
                }else {
                    Log.d(TAG, "Exiting Geofence : " + intent.getStringExtra(OrderPickUpGeofence.CURB_SIDE_TOKEN));
                    // Leaving a geofence does not touch this order directly; GeofenceTrackManager
                    // is asked to clear its old orders.
                    GeofenceTrackManager.getInstance(this).clearOldGeofenceOrders();
                }
            } else {
                Log.d(TAG, "geofencingEvent is null");
            }
        }
    }

    /**
     * Shared by the enter-transition path and the register-request path. It records entry, then
     * continues only when the order is not yet notified and the time window is open.
     */
    public void checkOrderStatus(Intent intent) {
        Log.d(TAG, "Entering Geofence : " + intent.getStringExtra(OrderPickUpGeofence.CURB_SIDE_TOKEN));
        Log.d(TAG, "Geofence Order ID : " + intent.getStringExtra(OrderPickUpGeofence.ORDER_ID));
        Log.d(TAG, "Geofence Pick Up Time: " + intent.getLongExtra(OrderPickUpGeofence.ORDER_DATETIME, -1));
        Log.d(TAG, "Geofence Site Config Threshold: " + intent.getIntExtra(OrderPickUpGeofence.SITECONFIG_THRESHOLD, -1));
        // Entry is recorded before the time check, so a later register request for this order
        // takes the checkOrderStatus path even if the window was not yet open.
        GeofenceTrackManager.getInstance(this).setUserEnteredRadiusForTheOrder(intent.getStringExtra(OrderPickUpGeofence.ORDER_ID));
        long threshHoldDatetIME = intent.getLongExtra(OrderPickUpGeofence.ORDER_DATETIME, -1);
        int siteConfigThreshold = intent.getIntExtra(OrderPickUpGeofence.SITECONFIG_THRESHOLD, -1);
        long geofenceEnteredTime = System.currentTimeMillis();
        String order_id = intent.getStringExtra(OrderPickUpGeofence.ORDER_ID);

        // The window opens siteConfigThreshold minutes before the pickup time and has no upper
        // bound. Example: pickup at P with a threshold of 15 gives P - 900000 ms, so entering 10
        // minutes early passes and entering 20 minutes early does not. A missing time or threshold
        // extra (-1) skips the check entirely.
        if (!GeofenceTrackManager.getInstance(this).isNotificationShownForTheOrder(order_id)
                && threshHoldDatetIME != -1 && siteConfigThreshold != -1 &&
                geofenceEnteredTime > (threshHoldDatetIME - (siteConfigThreshold * 1000 * 60))) {
            Log.d(TAG, "Geofence Checking Order Status ");
            // Tracking stops and the order is marked notified before the network call, so a failed
            // status request does not bring the order back for another try.
            GeofenceTrackManager.getInstance(this).stopTrackingGeofence(intent.getStringExtra(OrderPickUpGeofence.ORDER_ID));
            // Mark the order so the notification is not shown twice
            GeofenceTrackManager.getInstance(this).setNotificationShownForTheOrder(intent.getStringExtra(OrderPickUpGeofence.ORDER_ID));
            // A missing SHOW_NOTIFICATION extra defaults to true.
            getOrderStatus(this, intent.getStringExtra(OrderPickUpGeofence.CURB_SIDE_TOKEN), intent.getStringExtra(OrderPickUpGeofence.ORDER_ID), intent.getBooleanExtra(OrderPickUpGeofence.SHOW_NOTIFICATION, true));
        }
    }

    /**
     * Fetches the pick-up order status and shows the parking spot notification
     * while the guest has not checked in and the check is still open
     */
    private synchronized void getOrderStatus(Context context, String orderToken, String orderId, boolean shouldShowNotification) {
        Log.d(TAG, "getOrderStatus: " +"curbSideToken: "+orderToken + ", orderId: "+ orderId + ", shouldShowNotification: " + shouldShowNotification);
        try {
            // The request time is the current instant in UTC with a literal Z suffix, so it does
            // not depend on the device time zone.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The curbside token is passed in both of its parameter positions.
            OrderService.getInstance().getOderPickUpStatus(this, orderToken, "DP",
                    orderToken, utcFormat.format(new Date()), new RetrofitCallBack<OrderStatusSummaryPojo>() {

                @Override
                public void onResponse(Call<OrderStatusSummaryPojo> call, Response<OrderStatusSummaryPojo> response) {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "checkPickUpOrderStatusCallBack Successfully");
                        OrderStatusSummaryPojo orderSummary = response.body();
                        Log.d(TAG, "checkCheckoutOrderStatusCallBack Sucessfull isOrderReadyForPickUp : " + response.body().orderSummary.orderStatus);
                        // All four conditions must hold. A response whose order is already checked
                        // in or closed is only logged, and a false shouldShowNotification
                        // suppresses the notification even for an open order.
                        if(orderSummary.orderSummary.guestCheckInTime == null && !orderSummary.orderSummary.isGuestCheckedIn && isCheckOpen(orderSummary) && shouldShowNotification) {
                            GeofenceNotification.showNotification(getApplicationContext(), getString(R.string.confirm_parking_spot),
                                    getString(R.string.confirm_parking_spot_disc, response.body().orderSummary.guestName.firstName), orderToken, orderId);
                        }
                        Log.d(TAG, "checkCheckoutOrderStatusCallBack orderStatus " +orderSummary.orderSummary.orderStatus);
                    } else {
                        Log.d(TAG, "checkCheckoutOrderStatusCallBack response.unSuccessful()");
                    }
                }

                @Override
                public void onFailure(Call<OrderStatusSummaryPojo> call, Throwable t) {
                    Log.d(TAG, "checkPickUpOrderStatusCallBack onFailure");
                }
            });
        } catch (BaseException e) {
            e.printStackTrace();
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Method to check whether the order is neither closed nor cancelled
     * @param orderSummary
     * @return boolean value
     */
    private boolean isCheckOpen(OrderStatusSummaryPojo orderSummary) {

        // The comparison ignores case, and any status other than these four, including an unknown
        // one, counts as open.
        return !orderSummary.orderSummary.orderStatus.equalsIgnoreCase("CLOSED") && !orderSummary.orderSummary.orderStatus.equalsIgnoreCase("CANCEL")
                && !orderSummary.orderSummary.orderStatus.equalsIgnoreCase("CHECK_CLOSED") && !orderSummary.orderSummary.orderStatus.equalsIgnoreCase("CHECK_CANCELLED");
    }
}
