/*
 * Flattens a reservation and its restaurant into one object that list rows and detail screens read
 * through getters. The date is kept twice, as dayReservation and timeReservation text and as a
 * Date. Each setter changes only its own field, so callers must keep these in step. Several fields
 * can be set but have no getter here: confirmationCode, restaurantNumber, latitude and longitude.
 */
package com.talrino.mobile.olivegarden.mobilepay_reservation.reservation.model;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;

import java.io.Serializable;
import java.util.Date;

/**
 * One reservation as listed, shared and edited on screen: the booking and guest details plus the
 * restaurant it is at. Passed between screens as a Serializable extra.
 */
public class ReservationAdapterListModel implements Serializable {

    /**
     * confirmationNumber is the only booking key with a getter here.
     */
    private String confirmationNumber;
    /**
     * Set-only; it sits beside confirmationNumber, which has both a getter and a setter.
     */
    private String confirmationCode;
    private String dayReservation;
    private String timeReservation;
    /**
     * getDateTime returns this same Date instance, so mutating it changes the stored time while
     * the text fields stay as they were.
     */
    private Date dateTime;
    /**
     * The guest count is kept as text here, while ReservationPayloadModel and
     * ReservationProfileModel.Reservation use int, so copying between them needs a conversion.
     */
    private String numberOfGuests;
    /**
     * Guest first and last name, email and phone mirror the fields of GuestInfoModel, but they are
     * held directly on this object rather than as a nested GuestInfoModel.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNo;
    private String specialInstructions;
    private String restaurantId;
    private String restaurantNumber;
    private String restaurantName;
    private String phoneNumberRestaurant;
    /**
     * The address is kept as five separate strings with no combined form here, so any display
     * joins them itself; addrLineTwo stays null if never set.
     */
    private String addrLineOne;
    private String addrLineTwo;
    private String city;
    private String state;
    private String zipCode;
    /**
     * Coordinates are doubles that default to 0.0 and cannot be read back through this class.
     */
    private double latitude;
    private double longitude;
    /**
     * Because the object is passed as a Serializable extra, a non-null restaurantDetail is
     * serialized along with it. That requires RestaurantDetail to be Serializable too; otherwise
     * writing fails with NotSerializableException.
     */
    private RestaurantDetail restaurantDetail;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public String getDayReservation() {
        return dayReservation;
    }

    public void setDayReservation(String dayReservation) {
        this.dayReservation = dayReservation;
    }

    public String getTimeReservation() {
        return timeReservation;
    }

    public void setTimeReservation(String timeReservation) {
        this.timeReservation = timeReservation;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getNumberOfGuests() {
        return numberOfGuests;
    }

    public void setNumberOfGuests(String numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRestaurantNumber(String restaurantNumber) {
        this.restaurantNumber = restaurantNumber;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getPhoneNumberRestaurant() {
        return phoneNumberRestaurant;
    }

    public void setPhoneNumberRestaurant(String phoneNumberRestaurant) {
        this.phoneNumberRestaurant = phoneNumberRestaurant;
    }

    public String getAddrLineOne() {
        return addrLineOne;
    }

    public void setAddrLineOne(String addrLineOne) {
        this.addrLineOne = addrLineOne;
    }

    public String getAddrLineTwo() {
        return addrLineTwo;
    }

    public void setAddrLineTwo(String addrLineTwo) {
        this.addrLineTwo = addrLineTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public RestaurantDetail getRestaurantDetail() {
        return restaurantDetail;
    }

    public void setRestaurantDetail(RestaurantDetail restaurantDetail) {
        this.restaurantDetail = restaurantDetail;
    }
}
