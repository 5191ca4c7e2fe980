/*
 * Serializable bean that collects what an order needs: restaurant, order type, pickup or delivery
 * date and time, names, instructions, car details, coupon code, user and catering info, menu
 * lines, gift cards, and counts of tableware and ice. Most members are plain accessors.
 * updatePickUpItem is the one method with logic; it merges a menu line into menus by id so the
 * same item is not listed twice. Flags default to false, pickUpName to an empty string, and every
 * other reference field to null.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateOrders implements Serializable {
    /**
     * carSideEnabled is a String, not a boolean, so whatever text is set is passed through
     * unchanged.
     */
    private String restaurantId, orderType, carSideEnabled, carType, carColor;
    /**
     * pickUpName starts as an empty string rather than null, so getPickUpName returns a non-null
     * value until setPickUpName(null) is called. The other strings on this declaration start as
     * null.
     */
    private String deliveryDate, deliveryTime, pickupTime, pickupDate, orderName, pickUpName = "",
            instructions, deliveryInstruction;
    private String couponCode;
    private String condimentsList;
    private UserInfo userInfo;
    private List<OrderMenuItem> menus;
    private List<GiftCard> giftCards;
    private CateringInfo cateringInfo;
    /**
     * Each include flag (silverware, plate, bowl, cup, ice) has its own quantity field. Nothing in
     * this class ties a quantity to its flag, so a count can be non-zero while its flag is false.
     */
    private boolean includeSilverware;
    private int silverwareQty;
    private boolean ignoreAddressValidation;
    private boolean breadIncluded;
    private boolean isReOrderFlow;
    /**
     * Defaults to false explicitly, as does menuPeriodCheck. Fields without an initializer get the
     * same default.
     */
    private boolean isRemoveCouponFromOrder = false;
    private boolean includePlate;
    private int plateQty;
    private boolean includeBowl;
    private int bowlQty;
    private boolean includeCup;
    private int cupQty;
    private boolean includeIce;
    private int iceQty;
    private boolean menuPeriodCheck = false;
    private String pageName;

    public boolean isReOrderFlow() {
        return isReOrderFlow;
    }

    public void setReOrderFlow(boolean reOrderFlow) {
        isReOrderFlow = reOrderFlow;
    }

    public boolean isBreadIncluded() {
        return breadIncluded;
    }

    public void setBreadIncluded(boolean breadIncluded) {
        this.breadIncluded = breadIncluded;
    }

    public String getCondimentsList() {
        return condimentsList;
    }

    public void setCondimentsList(String condimentsList) {
        this.condimentsList = condimentsList;
    }

    public boolean isIgnoreAddressValidation() {
        return ignoreAddressValidation;
    }

    public void setIgnoreAddressValidation(boolean ignoreAddressValidation) {
        this.ignoreAddressValidation = ignoreAddressValidation;
    }

    /**
     * Merges menuItem into menus. If a line with the same id already exists, compared ignoring
     * case, its quantity and price are increased by menuItem's; otherwise menuItem is appended.
     * For example, an existing line with id "A1", quantity 2 and price 10, merged with an item
     * "a1", quantity 1, price 5, becomes quantity 3 and price 15, and menuItem itself is not
     * added.
     */
    public void updatePickUpItem(OrderMenuItem menuItem) {

        boolean isAvailableID = false;

        // A null or empty list takes the else branch, which installs a new ArrayList holding only
        // menuItem. An empty list passed in through setMenus is therefore replaced rather than
        // added to.
        if (getMenus() != null && !getMenus().isEmpty()) {

            for (int i = 0; i < getMenus().size(); i++) {
                // menuItem.getId() is dereferenced, so menuItem and its id must be non-null. A
                // list entry with a null id simply fails to match, because equalsIgnoreCase(null)
                // returns false.
                if (menuItem.getId().equalsIgnoreCase(getMenus().get(i).getId())) {

                    // Prices are added rather than recomputed from a unit price, so the stored
                    // price is the running total of every item merged into this line.
                    getMenus().get(i).setQuantity(menuItem.getQuantity() + getMenus().get(i).getQuantity());
                    getMenus().get(i).setPrice(menuItem.getPrice() + getMenus().get(i).getPrice());
                    isAvailableID = true;
                    // Stops at the first match. If the list already holds two lines with the same
                    // id, only the earlier one grows.
                    break;
                }
            }
            if (!isAvailableID) {
                // Appends to the list object held in menus, so the list given to setMenus is
                // modified in place and must support add.
                getMenus().add(menuItem);
            }

        } else {

            List<OrderMenuItem> list = new ArrayList<>();
            list.add(menuItem);
            setMenus(list);
        }
    }


    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getSilverwareQty() {
        return silverwareQty;
    }

    public void setSilverwareQty(int silverwareQty) {
        this.silverwareQty = silverwareQty;
    }

    /**
     * isIncludeSilverware and getIncludeSilverware both return includeSilverware.
     */
    public boolean isIncludeSilverware() {
        return includeSilverware;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getPickUpName() {
        return pickUpName;
    }

    public void setPickUpName(String pickUpName) {
        this.pickUpName = pickUpName;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Returns the live list. Changes made through it, including those by updatePickUpItem, are
     * visible to every holder of the reference.
     */
    public List<OrderMenuItem> getMenus() {
        return menus;
    }

    public void setMenus(List<OrderMenuItem> menus) {
        this.menus = menus;
    }

    public List<GiftCard> getGiftCards() {
        return giftCards;
    }

    public void setGiftCards(List<GiftCard> giftCards) {
        this.giftCards = giftCards;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getCarSideEnabled() {
        return carSideEnabled;
    }

    public void setCarSideEnabled(String carSideEnabled) {
        this.carSideEnabled = carSideEnabled;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public CateringInfo getCateringInfo() {
        return cateringInfo;
    }

    public void setCateringInfo(CateringInfo cateringInfo) {
        this.cateringInfo = cateringInfo;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public boolean getIncludeSilverware() {
        return includeSilverware;
    }

    public void setIncludeSilverware(boolean includeSilverware) {
        this.includeSilverware = includeSilverware;
    }

    public String getDeliveryInstruction() {
        return deliveryInstruction;
    }

    public void setDeliveryInstruction(String deliveryInstruction) {
        this.deliveryInstruction = deliveryInstruction;
    }

    public boolean isRemoveCouponFromOrder() {
        return isRemoveCouponFromOrder;
    }

    public void setRemoveCouponFromOrder(boolean isRemoveCouponFromOrder) {
        this.isRemoveCouponFromOrder = isRemoveCouponFromOrder;
    }

    public boolean isIncludePlate() {
        return includePlate;
    }

    public void setIncludePlate(boolean includePlate) {
        this.includePlate = includePlate;
    }

    public int getPlateQty() {
        return plateQty;
    }

    public void setPlateQty(int plateQty) {
        this.plateQty = plateQty;
    }

    public boolean isIncludeBowl() {
        return includeBowl;
    }

    public void setIncludeBowl(boolean includeBowl) {
        this.includeBowl = includeBowl;
    }

    public int getBowlQty() {
        return bowlQty;
    }

    public void setBowlQty(int bowlQty) {
        this.bowlQty = bowlQty;
    }

    public boolean isIncludeCup() {
        return includeCup;
    }

    public void setIncludeCup(boolean includeCup) {
        this.includeCup = includeCup;
    }

    public int getCupQty() {
        return cupQty;
    }

    public void setCupQty(int cupQty) {
        this.cupQty = cupQty;
    }

    public boolean isIncludeIce() {
        return includeIce;
    }

    public void setIncludeIce(boolean includeIce) {
        this.includeIce = includeIce;
    }

    public int getIceQty() {
        return iceQty;
    }

    public void setIceQty(int iceQty) {
        this.iceQty = iceQty;
    }

    public boolean isMenuPeriodCheck() {
        return menuPeriodCheck;
    }

    public void setMenuPeriodCheck(boolean menuPeriodCheck) {
        this.menuPeriodCheck = menuPeriodCheck;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
}
