/*
 * Cart contents and order details: identity, catering flag, user, pickup, coupons, utensils,
 * payment summary and payment information, and the array of items. Accessors pass fields straight
 * through, and toString renders every field.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.util.Arrays;

public class CartModel {
    private boolean catering;
    private String nameOrder;
    private String id;
    private String ice;
    private UserInfoModel userInfo;
    private CouponModel coupons;
    private PickupInfoModel pickUpInfo;

    public boolean isCatering() {
        return catering;
    }

    /**
     * The setter is named setIsCatering while the getter is isCatering; both use the catering
     * field.
     */
    public void setIsCatering(boolean catering) {
        this.catering = catering;
    }

    public PickupInfoModel getPickUpInfo() {
        return pickUpInfo;
    }

    public void setPickUpInfo(PickupInfoModel pickUpInfo) {
        this.pickUpInfo = pickUpInfo;
    }

    /**
     * These four fields are declared after the pickup accessors but behave like the rest, since
     * field placement has no effect.
     */
    private UtensilsModel utensilsModel;
    private PaymentSummaryModel paymentSummary;
    private CartItemModel item[];
    private PaymentModel paymentInformation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CouponModel getCoupons() {
        return coupons;
    }

    public void setCoupons(CouponModel coupons) {
        this.coupons = coupons;
    }

    public String getNameOrder() {
        return nameOrder;
    }

    public void setNameOrder(String nameOrder) {
        this.nameOrder = nameOrder;
    }

    public String getIce() {
        return ice;
    }

    public void setIce(String ice) {
        this.ice = ice;
    }

    /**
     * Returns the array itself, so writing to an element changes the cart. If no array is set, it
     * returns null.
     */
    public CartItemModel[] getItem() {
        return item;
    }

    public void setItem(CartItemModel[] item) {
        this.item = item;
    }

    public PaymentModel getPaymentInformation() {
        return paymentInformation;
    }

    public void setPaymentInformation(PaymentModel paymentInformation) {
        this.paymentInformation = paymentInformation;
    }

    /**
     * The Summery spelling applies only to the accessor names. The field is paymentSummary, and
     * toString prints it under that name.
     */
    public PaymentSummaryModel getPaymentSummery() {
        return paymentSummary;
    }

    public void setPaymentSummery(PaymentSummaryModel paymentSummary) {
        this.paymentSummary = paymentSummary;
    }

    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    public UtensilsModel getUtensilsModel() {
        return utensilsModel;
    }

    public void setUtensilsModel(UtensilsModel utensilsModel) {
        this.utensilsModel = utensilsModel;
    }

    /**
     * Nested models appear through their own toString. Arrays.toString prints the items as a
     * bracketed list, such as item=[a, b] for two items, or item=null when no array is set. The
     * catering flag is labelled isCatering.
     */
    @Override
    public String toString() {
        return "CartModel{" +
                "isCatering=" + catering +
                ", nameOrder='" + nameOrder + '\'' +
                ", id='" + id + '\'' +
                ", ice='" + ice + '\'' +
                ", userInfo=" + userInfo +
                ", pickUpInfo=" + pickUpInfo +
                ", coupons=" + coupons +
                ", utensilsModel=" + utensilsModel +
                ", paymentSummary=" + paymentSummary +
                ", item=" + Arrays.toString(item) +
                ", paymentInformation=" + paymentInformation +
                '}';
    }
}
