/*
 * Holds one pickup time slot that Gson fills from the JSON keys lowInventory, startTime and
 * endTime. It also provides a comparator that orders slots by start time. The sort key is
 * recomputed from the startTime string through PickupTimeUtil on every comparison.
 */
package com.talrino.mobile.olivegarden.network.model;

import com.talrino.mobile.olivegarden.utils.ui.PickupTimeUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

/**
 *Model class to get the lowinventory, starttime and endtime
 */
public class AvailableSlotsItem {

    @SerializedName("lowInventory")
    private boolean lowInventory;

    @Override
    public String toString() {
        return
                "AvailableSlotsItem{" +
                        "lowInventory = '" + lowInventory + '\'' +
                        ",startTime = '" + startTime + '\'' +
                        ",endTime = '" + endTime + '\'' +
                        "}";
    }

    @SerializedName("startTime")
    private String startTime;

    /**
     * Converts the startTime string through PickupTimeUtil on each call, so the result always
     * follows the latest setStartTime value.
     */
    public int getStartTimeInt() {
        return PickupTimeUtil.getPickupTimeInt(startTime);
    }

    public void setStartTimeInt(int startTimeInt) {
        this.startTimeInt = startTimeInt;
    }

    private int startTimeInt;

    @SerializedName("endTime")
    private String endTime;

    public void setLowInventory(boolean lowInventory){
        this.lowInventory = lowInventory;
    }

    public boolean isLowInventory(){
        return lowInventory;
    }

    public void setStartTime(String startTime){
        this.startTime = startTime;
    }

    public String getStartTime(){
        return startTime;
    }

    public void setEndTime(String endTime){
        this.endTime = endTime;
    }

    public String getEndTime(){
        return endTime;
    }

    /**
     * Sorts in ascending order of getStartTimeInt. A negative result puts the first item earlier;
     * for example, values 5 and 8 give 5 - 8 = -3. Equal start times compare as 0, so a stable
     * sort keeps those slots in their input order.
     */
    public static final Comparator<AvailableSlotsItem> timeSlotComparator = new Comparator<AvailableSlotsItem>() {
        @Override
        public int compare(AvailableSlotsItem firstItem, AvailableSlotsItem secondItem) {
            return firstItem.getStartTimeInt() - secondItem.getStartTimeInt();
        }
    };

}
