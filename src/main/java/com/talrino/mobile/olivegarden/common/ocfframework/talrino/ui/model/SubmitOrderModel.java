/*
 * Collects everything needed to submit an order: customer and loyalty details, pickup or delivery
 * scheduling, car details, catering info, coupon and payment data, gift cards, the ordered items
 * and counts of extras such as silverware, plates, bowls, cups and ice. Nearly every member is a
 * getter and setter over one field. updatePickUpItem is the only method with logic: it merges an
 * item into menus by id, so repeated adds of the same item grow one entry instead of creating
 * another. Callers fill the fields through setters before passing the model on, and nothing in
 * this class checks their values.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.util.ArrayList;
import java.util.List;

public class SubmitOrderModel {

    private String orderId;
    private String loyaltyPhoneNumber;
    private UserInfo userInfo;
    private String instructions;
    private String pickupTime;
    private String pickupDate;
    /**
     * Starts as an empty string rather than null, so getPickUpName returns "" until setPickUpName
     * is called.
     */
    private String pickUpName = "";
    private List<GiftCard> giftCards;
    /**
     * Ordered items. The list is null until setMenus or updatePickUpItem first runs, and entries
     * added through updatePickUpItem are merged by id, compared without regard to case.
     */
    private List<OrderMenuItem> menus;
    /**
     * Each quantity field stands beside a matching include flag; the two are set independently and
     * nothing here keeps them consistent.
     */
    private int silverwareQty;
    private boolean includeSilverware;
    private String restaurantId;
    private String orderType;
    private String deliveryInstruction;
    private String carSideEnabled;
    private String carType;
    private String carColor;
    private String deliveryDate;
    private String deliveryTime;
    private String orderName;
    private CateringInfo cateringInfo;
    private String couponCode;
    /**
     * Defaults to false, so the coupon stays on the order unless setRemoveCouponFromOrder(true) is
     * called.
     */
    private boolean isRemoveCouponFromOrder = false;
    private boolean isReOrderFlow;
    private String paymentOption;
    private List<PaymentDetails> paymentDetails;
    private String paymentAlreadyProcessed;
    private boolean includePlate;
    private int plateQty;
    private boolean includeBowl;
    private int bowlQty;
    private boolean includeCup;
    private int cupQty;
    private boolean includeIce;
    private int iceQty;
    /**
     * Set to false explicitly; the plain boolean fields around it also start false under Java's
     * default values.
     */
    private boolean menuPeriodCheck = false;
    private boolean breadIncluded;
    private String condimentsList;
    private boolean ignoreAddressValidation;
    private String pageName;
    private String actionType;

    public String getPaymentAlreadyProcessed() {
        return paymentAlreadyProcessed;
    }

    public void setPaymentAlreadyProcessed(String paymentAlreadyProcessed) {
        this.paymentAlreadyProcessed = paymentAlreadyProcessed;
    }

    public String getLoyaltyPhoneNumber() {
        return loyaltyPhoneNumber;
    }

    public void setLoyaltyPhoneNumber(String loyaltyPhoneNumber) {
        this.loyaltyPhoneNumber = loyaltyPhoneNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public List<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(List<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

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
     * Adds menu to menus, or folds it into an existing entry with the same id. When the list is
     * null or empty, a new ArrayList replaces it. Otherwise the loop stops at the first id match
     * and adds the incoming quantity and price onto that entry, changing it in place; the incoming
     * object is then not kept. When no id matches, the incoming object itself is appended, not a
     * copy of it.
     */
    public void updatePickUpItem(OrderMenuItem menu) {
        // An empty list is handled like null: a fresh list replaces it, so a caller still holding
        // the list passed to setMenus no longer sees later additions.
        if (menus == null || menus.isEmpty()) {
            menus = new ArrayList<>();
            menus.add(menu);
        } else {
            boolean isItemAvailable = false;
            for (int i = 0; i < menus.size(); i++) {
                // getId is called on the incoming item, so it must have a non-null id once the
                // list has entries. A stored entry with a null id never matches, because
                // equalsIgnoreCase(null) returns false.
                if (menu.getId().equalsIgnoreCase(menus.get(i).getId())) {
                    // Example: an entry with id "p7" and quantity 2 that receives an item with id
                    // "P7" and quantity 1 ends with quantity 3. On the next line the incoming
                    // price is combined with the stored entry's price in the same way.
                    menus.get(i).setQuantity(menu.getQuantity() + menus.get(i).getQuantity());
                    menus.get(i).setPrice(menu.getPrice() + menus.get(i).getPrice());
                    isItemAvailable = true;
                    // Stops after the first match, so if setMenus put two entries with the same id
                    // in the list, only the earlier one is updated.
                    break;
                }
            }
            // Reached only when no id matched, so a new id becomes its own entry at the end of the
            // list, keeping insertion order.
            if (!isItemAvailable) {
                menus.add(menu);
            }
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

    /**
     * Returns the held list itself, so changes a caller makes to it are seen by later
     * updatePickUpItem merges.
     */
    public List<OrderMenuItem> getMenus() {
        return menus;
    }

    /**
     * Stores the given reference directly; later updatePickUpItem calls change that same list
     * unless it is null or empty, in which case they replace it.
     */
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

    /**
     * Reads the same field as isIncludeSilverware above; both accessors return includeSilverware.
     */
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

    public void setRemoveCouponFromOrder(boolean removeCouponFromOrder) {
        isRemoveCouponFromOrder = removeCouponFromOrder;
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

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
}
