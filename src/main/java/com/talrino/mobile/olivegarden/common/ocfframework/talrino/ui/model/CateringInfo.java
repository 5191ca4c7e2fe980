/*
 * Serializable catering order details: delivery address and contact, instructions, occasion,
 * whether chafing dishes are included, and a timestamp. Fields are plain values with direct
 * accessors and no checks.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

public class CateringInfo implements Serializable {

    /**
     * Serializing this object also writes the DeliveryAddress and the DeliveryContactModel, so
     * both must be serializable.
     */
    private DeliveryAddress deliveryAddress;
    private String deliveryInstruction;
    private String ocasion;
    private DeliveryContactModel deliveryContact;
    private boolean chafingDishesIncluded;
    /**
     * timestamp is 0 until setTimestamp runs, and this class does not say what clock or unit it
     * uses.
     */
    private long timestamp;

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getDeliveryInstruction() {
        return deliveryInstruction;
    }

    public void setDeliveryInstruction(String deliveryInstruction) {
        this.deliveryInstruction = deliveryInstruction;
    }

    public String getOcasion() {
        return ocasion;
    }

    public void setOcasion(String ocasion) {
        this.ocasion = ocasion;
    }

    public boolean isChafingDishesIncluded() {
        return chafingDishesIncluded;
    }

    /**
     * This setter has an Is prefix, unlike the isChafingDishesIncluded getter, but both use the
     * same field.
     */
    public void setIsChafingDishesIncluded(boolean chafingDishesIncluded) {
        this.chafingDishesIncluded = chafingDishesIncluded;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public DeliveryContactModel getDeliveryContact() {
        return deliveryContact;
    }

    public void setDeliveryContact(DeliveryContactModel deliveryContact) {
        this.deliveryContact = deliveryContact;
    }
}
