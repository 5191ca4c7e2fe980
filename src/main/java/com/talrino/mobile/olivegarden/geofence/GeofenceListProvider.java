package com.talrino.mobile.olivegarden.geofence;

import android.content.Context;
import android.util.Log;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.geofence.pojos.OrderPickUpGeofence;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * This class saves the Geofence List in local storage
 */
public class GeofenceListProvider {

    //region **** Private Data Members ****

    private final String TAG = "GeofenceListProvider";
    /**
     * Keyed by order id, so an order has at most one entry and a later add for the same id
     * replaces the earlier one.
     */
    private HashMap<String, OrderPickUpGeofence> mGeofenceSet;
    private static Context mContext;
    //endregion


    //region **** Constructors ****

    public GeofenceListProvider(Context context) {
        mContext = context;
        // Starts empty so the map is usable when nothing is stored. The restore below only
        // replaces it when the stored JSON parses to a non-null map.
        mGeofenceSet = new HashMap<>();
        Log.d(TAG, "Constructor called");
        restoreListFromPreference();
    }
    //endregion


    //region **** Public Methods ****

    /**
     * Saves Geofence in shared preference
     * @param lat -  Lattitude of geofence
     * @param lang - Longitude of geofence
     * @param radius - Geofence radius in meters
     * @param orderId - OrderId of geofence
     * @param orderDateTime - pickup time in milliseconds
     * @param shouldShowNotification - whether a notification should be shown for the order
     * @param curbSideToken - CurbSide Token available in Geofence object
     */
    public void addGeofenceToList(double lat, double lang, int radius, String orderId, long orderDateTime, boolean shouldShowNotification, String curbSideToken) {

        OrderPickUpGeofence orderPickUpGeofence =
                new OrderPickUpGeofence(
                        lat, lang, radius, orderId, orderDateTime, shouldShowNotification, curbSideToken, false, false);
        // A new object is stored with both flags false, so re-adding a known order resets its
        // notification-shown and entered-radius state.
        mGeofenceSet.put(orderId, orderPickUpGeofence);
        Log.d(TAG, "addGeofenceToList Size " + mGeofenceSet.size() + " after adding order: " + orderId);
        // Every change writes the whole map back at once, so storage matches the in-memory map
        // after each call.
        writeGeofenceListToPreference();
    }

    /**
     * Checks if the notification was shown to the user for the order
     * @param orderId - Order Id to check
     * @return true if notification shown or the order is unknown, otherwise false
     */
    public boolean isNotificationShownForTheOrder(String orderId) {
        // An order missing from the map counts as already notified, so callers treat unknown
        // orders as needing no notification.
        if (mGeofenceSet.get(orderId) == null) {
            return true;
        }

        return mGeofenceSet.get(orderId).isIsNotificationShown();
    }

    /**
     * Check if user entered inside geofence for the order
     * @param orderId - Order Id to check
     * @return true if entered otherwise false
     */
    public boolean isUserEnteredRadiusForTheOrder(String orderId) {
        OrderPickUpGeofence orderPickUpGeofence = mGeofenceSet.get(orderId);
        return orderPickUpGeofence != null && orderPickUpGeofence.isUserEnteredRadius();
    }

    /**
     * Set if notification shown for the order
     * @param orderId - Order Id to update
     */
    public void setNotificationShownForTheOrder(String orderId) {
        Log.d(TAG, "setNotificationShownForTheOrder");
        if (mGeofenceSet.containsKey(orderId)) {
            if (mGeofenceSet.get(orderId) != null) {
                Log.d(TAG, "setNotificationShownForTheOrder " + orderId);
                OrderPickUpGeofence orderPickUpGeofence = mGeofenceSet.get(orderId);
                orderPickUpGeofence.setIsNotificationShown(true);
                // This puts back the same object already held. The write that follows is what
                // records the flag in storage.
                mGeofenceSet.put(orderId, orderPickUpGeofence);
                writeGeofenceListToPreference();
            }
        }
    }

    /**
     * Set if user entered inside geofence for the order
     * @param orderId - Order Id to update
     */
    public void setUserEnteredRadiusForTheOrder(String orderId) {
        Log.d(TAG, "setUserEnteredRadiusForTheOrder");
        if (mGeofenceSet.containsKey(orderId)) {
            if (mGeofenceSet.get(orderId) != null) {
                Log.d(TAG, "setUserEnteredRadiusForTheOrder " + orderId);
                OrderPickUpGeofence orderPickUpGeofence = mGeofenceSet.get(orderId);
                orderPickUpGeofence.setUserEnteredRadius(true);
                mGeofenceSet.put(orderId, orderPickUpGeofence);
                writeGeofenceListToPreference();
            }
        }
    }

    /**
     * Clears orders whose pickup time is more than two days in the past
     */
    public void clearOldGeofenceOrders() {
        Log.d(TAG, "clearOldGeofenceOrders");
        // Removes an entry only once now is more than two days past its pickup time. For example,
        // with pickup at 0, now = 172,800,001 ms removes it and 172,800,000 ms keeps it. Entries
        // with a null value are always kept.
        mGeofenceSet.entrySet().removeIf(o -> {
            if (o.getValue() == null)
                return false;
            else
                return System.currentTimeMillis() - 86400000L > o.getValue().getOrderDateTime() + 86400000L;
        });
        writeGeofenceListToPreference();
    }

    /**
     * Clears if order's pickup time is past from current time
     */
    public void clearExpiredGeofenceOrders() {
        Log.d(TAG, "clearExpiredGeofenceOrders");
        // The expiry rule itself lives in CommonUtils. Null values are kept, as in
        // clearOldGeofenceOrders.
        mGeofenceSet.entrySet().removeIf(o -> {
            if (o.getValue() == null)
                return false;
            else
                return CommonUtils.isPickupDateExpired(o.getValue().getOrderDateTime());
        });
        writeGeofenceListToPreference();
    }

    /**
     * Clears Geofence from Geofence List
     */
    public void clearGeofenceList() {
        Log.d(TAG, "clearGeofenceFromList");
        mGeofenceSet.clear();
        writeGeofenceListToPreference();
    }
    
    /**
     * removes order from saved Geofence List
     * @param orderId - Order Id to remove
     */
    public void removeGeofenceFromList(String orderId) {
        mGeofenceSet.remove(orderId);
        Log.d(TAG, "removeGeofenceFromList Size: " + mGeofenceSet.size() + " after removing order: " + orderId);
        writeGeofenceListToPreference();
    }

    /**
     *  gets the Geofence list as a JSON string
     * @return String
     */

    public String getListAsString() {
        Log.d(TAG, "getListAsString");
        return new Gson().toJson(mGeofenceSet);
    }

    /**
     * writes Geofence List in shared preference
     *
     */
    public void writeGeofenceListToPreference() {
        Log.d(TAG, "writeGeofenceListToPreference: " + getListAsString());
        // The whole map is serialized on each write, not just the changed entry.
        PreferenceManager.GEOFENCE_ORDER.setStringValue(mContext, new Gson().toJson(mGeofenceSet));
    }

    /**
     * sets Geofence List from shared preference
     *
     */
    public void setGeofenceListFromPreference(HashMap<String, OrderPickUpGeofence> geofenceList) {
        Log.d(TAG, "setGeofenceListFromPreference");
        // A null argument leaves the current map untouched. A non-null one becomes the live map
        // itself.
        if (geofenceList != null)
            mGeofenceSet = geofenceList;
    }

    /**
     * check's if Geofence list contains order
     * @param orderKey order key to check
     * @return true if contains else false
     */
    public boolean contains (String orderKey) {
        return mGeofenceSet.containsKey(orderKey);
    }
    //endregion


    //region **** Private Methods ****

    /**
     * gets Geofence list from shared preference
     *
     */

    private void restoreListFromPreference() {
        Log.d(TAG, "restoreListFromPreference");
        Gson gson = new Gson();
        String jsonString = PreferenceManager.GEOFENCE_ORDER.getStringValue(mContext);
        java.lang.reflect.Type type = new TypeToken<HashMap<String, OrderPickUpGeofence>>() {}.getType();
        // The TypeToken keeps the generic type, so Gson builds OrderPickUpGeofence values rather
        // than generic maps.
        HashMap<String, OrderPickUpGeofence> tmpGeofenceList = gson.fromJson(jsonString, type);
        setGeofenceListFromPreference(tmpGeofenceList);
    }

    public void registerGeofencesFromList(){
        Log.d(TAG, "registerGeofencesFromList : " + getListAsString());
        for (Map.Entry<String, OrderPickUpGeofence> set : mGeofenceSet.entrySet()) {
            OrderPickUpGeofence orderPickUpGeofence = set.getValue();
            // Only orders still awaiting a notification are registered again. Notified orders stay
            // in the list but are not monitored.
            if (!orderPickUpGeofence.isIsNotificationShown()) {
                GeofenceTrackManager.getInstance(mContext).handeleGeofenceMonitoring(
                        orderPickUpGeofence.getmCurbSideToken(),
                        orderPickUpGeofence.getLat(),
                        orderPickUpGeofence.getLang(),
                        orderPickUpGeofence.getmRadius(),
                        orderPickUpGeofence.getOrderId(),
                        orderPickUpGeofence.shouldShowNotification(),
                        orderPickUpGeofence.getOrderDateTime(),
                        false);
            }
        }
    }
    //endregion


    //region **** Getters ****

    public HashMap<String, OrderPickUpGeofence> getmGeofenceSet() {
        // Returns the live map. Changes made through it reach storage only when a write method
        // runs.
        return mGeofenceSet;
    }
}
