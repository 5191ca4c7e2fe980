/*
 * Builds Adobe Analytics context-data maps for the app's screens and taps and hands them to
 * AEPUtils to send. Most of the class is string constants: "talrino.og." context-data keys
 * (TAG_*), page names made of sections joined by "|" (PAGE_*), and texts sent as link, modal,
 * action or state names. Each tracking method fills a new or caller-supplied HashMap. It may add
 * the shared visitor fields from getCommonValues, then ends in setActionAnalyticWithParam for
 * actions or setStateAnalytic for page states; both run the map through
 * AEPUtils.convertObjectMapToStringMap first. Location, timed-action and lifetime-value calls go
 * to AEPUtils directly, and the class holds no mutable state, so the visitor fields are read again
 * from PreferenceManager and CommonUtils.isLocationEnabled on every call.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.utils;

import android.content.Context;
import android.location.Location;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.smart_recommendation.utils.AEPUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Talrino analytic util class. It has final static string and few methods to update Talrino Adobe analytic.
 */
public class TalrinoAnalyticUtils {
    /**
     * Push notification keys: trackActionCurbSideNotificationModalClick writes the open flag as
     * the Integer 1 and the name as a fixed notification text.
     */
    public static final String    TAG_PUSH_NOTIFICATION_NAME                       = "talrino.og.push.name";
    public static final String    TAG_PUSH_NOTIFICATION_OPEN                       = "talrino.og.push.open";
    /**
     * The key text "talrino.og.modal.modalname" differs from TAG_Traffic_Modal_Name
     * ("talrino.og.traffic.modalname"). setErrorAnalytic, setModalAnalytic,
     * trackActionShowingPlayStoreReviewModal and trackActionShowingCVVModal write this key, while
     * the other modal methods write the traffic key, so the two reach Adobe as separate entries.
     */
    public static final String    TAG_Modal_Name                                   = "talrino.og.modal.modalname";
    /**
     * Page-name key. setTrackingForState writes the page name here and also passes it as the state
     * name, so the same text appears twice in one state hit.
     */
    public static final String    TAG_Traffic_Pagename                             = "talrino.og.traffic.pagename";
    /**
     * Error flag and error text keys. The flag is put as the Integer 1 by setErrorAnalytic and
     * setInlineErrorAnalytic, but as the String oneNumber ("1") by callTrackErrorCVVModal. Both
     * kinds of value go through AEPUtils.convertObjectMapToStringMap before sending.
     */
    public static final String    TAG_Error_Occured                                = "talrino.og.erroroccured";
    public static final String    TAG_Error                                        = "talrino.og.error";
    /**
     * Modal displayed and modal closed flags; the methods below set them to oneNumber ("1") only,
     * never to any other value.
     */
    public static final String    TAG_Traffic_ModalDisplayed                       = "talrino.og.traffic.modaldisplayed";
    public static final String    TAG_Traffic_ModalClosed                          = "talrino.og.traffic.modalclosed";
    public static final String    TAG_Language_Update                              = "talrino.og.traffic.languageupdated";
    public static final String    TAG_Traffic_Security_Question_Update             = "talrino.og.traffic.securityquestionupdated";
    public static final String    TAG_Profile_Updated                              = "talrino.og.traffic.profileupdated";
    public static final String    TAG_PASS_CHANGED                                 = "talrino.og.traffic.passwordchanged";

    /**
     * Holds exactly the same string as TAG_Traffic_LinkName, so either constant addresses one map
     * entry. If both were put into the same map, the later put would replace the earlier value.
     */
    public static final String    TAG_Link_Name                                    = "talrino.og.traffic.linkName";
    public static final String    TAG_Set_Preferred_Location                       = "talrino.og.location.preferredLocation";
    /**
     * Filled by getCommonValues with a restaurant name read from stored JSON. For a logged-in user
     * with no stored preferred restaurant, the preferred key holds STATE_PREFERRED_NOTSET instead.
     */
    public static final String    TAG_Location_Prefflocation                       = "talrino.og.location.prefflocation";
    public static final String    TAG_Location_Closestlocation                     = "talrino.og.location.closestlocation";
    public static final String    TAG_Email_OptIn                                  = "talrino.og.account.emailoptin";
    public static final String    TAG_Email_Updated                                = "talrino.og.traffic.emailupdated";
    public static final String    TAG_Global_OptIn_Brands                          = "talrino.og.traffic.globalOptInBrands";
    public static final String    TAG_Global_OptIn_All                             = "talrino.og.traffic.globalOptIn";
    public static final String    TAG_OptIn_Channel                                = "talrino.og.traffic.optInChannel";

    /**
     * Filled by getCommonValues with STATE_LOCATIONSTATUS_ON or STATE_LOCATIONSTATUS_OFF,
     * according to CommonUtils.isLocationEnabled at the moment of the call.
     */
    public static final String    TAG_Location_Locservices                         = "talrino.og.location.locservices";
    public static final String    TAG_Experience_Level                             = "talrino.og.traffic.experiencelevel";
    public static final String    TAG_OrderToGo_Add_Checkout                       = "talrino.og.orderToGo.addCheckout";
    public static final String    TAG_OrderToGo_FavoriteMeal                       = "talrino.og.orderToGo.favoritemeal";
    public static final String    TAG_SomeOne_else_pickup                          = "talrino.og.traffic.guestpickup";
    public static final String    TAG_OrderToGo_Productview                        = "talrino.og.orderTOGO.ProductView";
    public static final String    TAG_Order_Products                               = "talrino.og.products";
    public static final String    TAG_Share_Order                                  = "talrino.og.shareorder";
    public static final String    TAG_REORDER_TOGO                                 = "talrino.og.orderTOGO.TOGOreorder";
    public static final String    TAG_Togo_Start_Order                             = "talrino.og.orderTOGO.startyourorder";
    public static final String    TAG_Mobilepay_Payment                            = "talrino.og.payment.mobilePay";
    public static final String    TAG_Change_Location                              = "talrino.og.location.changelocation";
    /**
     * Written by callTrackActionDefaultPickupTime, which sends this as the only key and uses the
     * page name as the action name.
     */
    public static final String    TAG_DEFAULT_PICKUP_TIME                          = "talrino.og.ordertogo.defaultpickup";

    //COMPLIANCE
    public static final String    TAG_Traffic_LinkName                             = "talrino.og.traffic.linkName";
    /**
     * Link click flag; every tap-tracking method below sets it to oneNumber ("1").
     */
    public static final String    TAG_Traffic_LinkClick                            = "talrino.og.traffic.linkClick";

    //ACCOUNT
    public static final String    TAG_Eclub_Signup                                 = "talrino.og.account.eClubSignUp";
    public static final String    TAG_Profile_Id                                   = "talrino.og.account.profileid";
    public static final String    TAG_Forgot_Pass                                  = "talrino.og.account.forgotPassword";
    public static final String    TAG_Create_Account_Completed                     = "talrino.og.account.signUp";
    public static final String    TAG_Reset_Pass                                   = "talrino.og.account.resetPassword";

    //CART
    public static final String    TAG_Cart_Add                                     = "talrino.og.cart.cartadd";
    public static final String    TAG_Cart_Remove                                  = "talrino.og.cart.cartremove";
    public static final String    TAG_Cart_View                                    = "talrino.og.cart.cartview";
    public static final String    TAG_Cart_Cartcheckout                            = "talrino.og.cart.cartcheckout";
    /**
     * The "&&" prefix is the Adobe Analytics form for setting the reserved products variable
     * through context data, rather than a "talrino.og" custom key.
     */
    public static final String    TAG_Cart_Products                                = "&&products";

    //Location
    public static final String    TAG_Location_Search                              = "talrino.og.location.search";
    public static final String    TAG_Result_Counts                                = "talrino.og.location.resultCounts";
    public static final String    TAG_Search_Location                              = "talrino.og.searchlocation";


    //No Search
    public static final String    TAG_No_Search_Results                            = "talrino.og.location.noSearchesResults";
    public static final String    TAG_Search_Type                                  = "talrino.og.location.searchType";
    public static final String    TAG_Location_Search_Zip                          = "talrino.og.location.zip";
    public static final String    TAG_Location_Search_City                         = "talrino.og.location.city";
    public static final String    TAG_POI_Lat                                      = "talrino.og.location.searchpoilat";
    public static final String    TAG_POI_Long                                     = "talrino.og.location.searchpoilong";

    //Login
    public static final String    TAG_Login_Start                                  = "talrino.og.account.loginStart";
    public static final String    TAG_Login_Success                                = "talrino.og.account.loginSuccess";

    public static final String    TAG_Biometric_Enable                             = "talrino.og.account.signUpBiometrics";
    public static final String    TAG_Sign_Up_Type                                 = "talrino.og.account.signUpType";

    /**
     * getCommonValues writes the stored PREF_USERID under the atgid key only for a logged-in user
     * whose id is non-null. It always writes LOGGED_IN or LOGGED_OUT under the logged-in-status
     * key.
     */
    public static final String    TAG_Account_Atgid                                = "talrino.og.account.atgid";
    public static final String    TAG_Account_Loggedinstatus                       = "talrino.og.account.loggedinstatus";
    /**
     * Although the key path is under orderConfirmation, the improve-your-experience,
     * location-permission and curbside notification methods also write the restaurant id here.
     */
    public static final String    TAG_Restaurant_Id                                = "talrino.og.orderConfirmation.restaurantid";

    //ORDER CONFIRMATION
    public static final String    TAG_ORDER_CONFIRMATION_TOGO_ID                   = "talrino.og.orderConfirmation.togoID";
    public static final String    TAG_Order_Con_Order_Type                         = "talrino.og.orderConfirmation.orderType";
    public static final String    TAG_Order_Con_Order_Id                           = "talrino.og.orderConfirmation.orderID";
    public static final String    TAG_Order_Con_Num_Of_Items                       = "talrino.og.orderConfirmation.itemNumber";
    public static final String    TAG_Order_Con_Total_Amount                       = "talrino.og.orderConfirmation.totalamount";
    public static final String    TAG_Order_Con_Tip_Amount                         = "talrino.og.orderConfirmation.tipAmount";
    public static final String    TAG_Order_Con_IsTipAdded                         = "talrino.og.orderConfirmation.isTipAdded";
    public static final String    TAG_Order_Con_Sales_Tax                          = "talrino.og.orderConfirmation.salesTax";
    public static final String    TAG_Order_Con_Payment_Type                       = "talrino.og.orderConfirmation.toGoPaymentType";
    public static final String    TAG_Order_Con_Credit_Card_Type                   = "talrino.og.orderConfirmation.creditCardType";
    /**
     * These amount keys spell the path segment as "orderconfirmation" in lower case, unlike the
     * keys just above; every key string is sent exactly as written.
     */
    public static final String    TAG_Order_Con_Credit_Card_Amount                 = "talrino.og.orderconfirmation.creditcardamount";
    public static final String    TAG_Order_Con_Gift_Card_Amount                   = "talrino.og.orderconfirmation.giftcardamount";
    public static final String    TAG_Order_Con_Paypal_Amount                      = "talrino.og.orderconfirmation.paypalamount";
    public static final String    TAG_Order_Con_Gpay_Amount                        = "talrino.og.orderconfirmation.googlepayamount";
    public static final String    TAG_Purchase                                     = "talrino.og.order.purchase";
    public static final String    TAG_Order_Productview                            = "talrino.og.productview";
    public static final String    TAG_Order_Togo_Status                            = "talrino.og.orderTOGO.currentStatus";

    public static final String    TAG_Order_Item                                   = "talrino.og.orderToGo.item";
    public static final String    TAG_Stored_Payment                               = "talrino.og.payment.storedpayment";
    public static final String    TAG_Split_Payment                                = "talrino.og.payment.splitpayment";
    public static final String    TAG_Mobilepay_OrderCnf_MobilePayType             = "talrino.og.orderConfirmation.mobilePayType";
    public static final String    TAG_Mobilepay_OrderCnf_Purchase                  = "talrino.og.orderConfirmation.purchase";
    //Rate Visit
    public static final String    TAG_Rate_Visit_Experience                        = "talrino.og.traffic.rateexperience";
    //LOCATION PERMISSION
    public static final String    TAG_LOCATION_LOCPERMISSION                       = "talrino.og.location.locpermission";
    public static final String    TAG_LOCATION_ID                                  = "talrino.og.orderConfirmation.locationid";
    //REORDER
    public static final String    TAG_Loyalty_Restaurant                           = "talrino.og.orderToGo.loyaltyrestaurant";
    public static final String    TAG_Loyalty_Info                                 = "talrino.og.orderToGo.loyaltyInfo";
    //Event
    public static final String    TAG_Traffic_Channel                              = "talrino.og.traffic.channel";
    /**
     * Country and language keys are filled by getCommonValues with COUNTRY and LANGUAGE; the
     * channel key is filled by setTrackingForState and trackActionFooter from their caller's
     * argument.
     */
    public static final String    TAG_Traffic_Country                              = "talrino.og.traffic.country";
    public static final String    TAG_Traffic_Language                             = "talrino.og.traffic.language";

    public static final String    TAG_Traffic_UpdateCreditCard                     = "talrino.og.traffic.updatecreditcard";
    public static final String    TAG_Traffic_RemoveCreditCard                     = "talrino.og.payment.removeCreditCard";
    public static final String    TAG_CreditCard_Initiated                         = "talrino.og.payment.addCreditCardInitiated";
    public static final String    TAG_GiftCard_Initiated                           = "talrino.og.payment.giftCardInititated";
    public static final String    TAG_Credit_Card_Added                            = "talrino.og.payment.creditCardAdded";
    public static final String    TAG_Traffic_GiftCardSuccess                      = "talrino.og.payment.giftCardSuccess";

    public static final String    TAG_Traffic_Experience                           = "talrino.og.traffic.experience";
    /**
     * Traffic-level modal name key, used by the waitlist, system alert, improve-your-experience
     * and WWYW modal methods; compare TAG_Modal_Name above.
     */
    public static final String    TAG_Traffic_Modal_Name                           = "talrino.og.traffic.modalname";
    public static final String    TAG_ORDER_TO_GO_FLOW                             = "talrino.og.togoFlow.orderType";
    public static final String    TAG_Capman_Enable                                = "talrino.og.orderToGo.capacitymgmt";
    public static final String    TAG_Capman_Time_Not_Available                    = "talrino.og.orderToGo.timenotavailable";
    /**
     * Unlike the keys around them, these two values carry no "talrino.og." prefix.
     */
    public static final String    TAG_Time_Purchase_Join_Wait_List                 = "JoinAWaitlist";
    public static final String    TAG_Time_Purchase                                = "TimeUntilPurchase";
    public static final String    TAG_Click_To_Call                                = "talrino.og.clicktocall";
    /**
     * getCommonValues sets the brand name key to BRAND_NAME on every map it fills.
     */
    public static final String    TAG_Traffic_BrandName                            = "talrino.og.traffic.brandname";
    public static final String    TAG_Add_To_Cart_Location                         = "talrino.og.orderToGo.addToCartLocation";
    public static final String    TAG_ToGo_Order_Date                              = "talrino.og.cart.toGoOrderDate";
    public static final String    TAG_ToGo_Number_Of_Items                         = "talrino.og.orderConfirmation.numberOfItems";
    public static final String    TAG_ToGo_PickUp_Time                             = "talrino.og.cart.toGoPickUpTime";
    public static final String    TAG_Menu_Type                                    = "talrino.og.orderToGo.menuType";
    public static final String    TAG_Menu_Type_SubCatagory                        = "talrino.og.orderToGo.menuTypeSubcategory";
    public static final String    TAG_CarSide_PickUp                               = "talrino.og.carsideactivestatus";
    public static final String    TAG_Order_Con_ToGo_Zip                           = "talrino.og.orderConfirmation.togoZip";
    public static final String    TAG_Menu_Search_Number                           = "talrino.og.orderToGo.NumberofmenuSearch";
    public static final String    TAG_Menu_Search                                   = "talrino.og.orderToGo.menuSearch";
    public static final String    TAG_Menu_Search_No_Result                        = "talrino.og.orderToGo.menuSearchNoResults";
    public static final String    TAG_Menu_Search_Keywords                         = "talrino.og.orderToGo.menuSearchKeyword";
    public static final String    TAG_Order_Con_Coupon_Code                        = "talrino.og.orderConfirmation.couponCode";
    public static final String    TAG_Order_Con_Coupon_Amount                      = "talrino.og.orderConfirmation.CouponAmount";
    public static final String    TAG_Waitlist_Current_Status                      = "talrino.og.waitlist.currentStatus";
    public static final String    TAG_Payment_AddCoupon                            = "talrino.og.payment.addCoupon";
    public static final String    TAG_Special_Instructions                         = "talrino.og.specialInstruction";
    //Waitlist
    public static final String    TAG_WaitList_Status                              = "talrino.og.waitlist.waitListStatus";
    public static final String    TAG_WaitList_Number_Of_Guest                     = "talrino.og.waitlist.NoOfGuest";
    public static final String    TAG_WaitList_Update_Number_Of_Guest              = "talrino.og.waitlist.updateNoOfGuests";
    public static final String    TAG_WaitList_Time                                = "talrino.og.waitlist.waitListTime";
    public static final String    TAG_WaitList_Update_Type                         = "talrino.og.waitlist.waitListUpdateType";
    public static final String    TAG_WaitList_Started                             = "talrino.og.waitlist.waitliststart";
    public static final String    TAG_WaitList_Completed                           = "talrino.og.waitlist.waitListConfirm";
    public static final String    TAG_WaitList_Cancel                              = "talrino.og.waitlist.waitListCancel";
    public static final String    TAG_WaitList_Id                                  = "talrino.og.waitlist.waitlistID";
    public static final String    TAG_WaitList_Date_And_Time                       = "talrino.og.waitlist.dateandtime";
    public static final String    TAG_WaitList_Change_Location                     = "talrino.og.waitlist.waitlistchangelocation";
    //Reservation
    public static final String    TAG_RESERVATION_START                            = "talrino.og.reservation.start";
    /**
     * TAG_RESERVATION_SHARE is set only by reservationConfirmationModalAnalyticAction, and only
     * when its link name equals SHARE ignoring case.
     */
    public static final String    TAG_RESERVATION_SUBMIT                           = "talrino.og.reservation.submit";
    public static final String    TAG_RESERVATION_COMPLETE                         = "talrino.og.reservation.complete";
    public static final String    TAG_RESERVATION_CANCEL                           = "talrino.og.reservation.cancel";
    public static final String    TAG_RESERVATION_SELECTED_TIME                    = "talrino.og.reservation.selectedTime";
    public static final String    TAG_RESERVATION_PREFERRED_TIME                   = "talrino.og.reservation.preferredTime";
    public static final String    TAG_RESERVATION_GUESTS                           = "talrino.og.reservation.guests";
    public static final String    TAG_RESERVATION_DAYOFWEEK                        = "talrino.og.reservation.dayOfWeek";
    public static final String    TAG_RESERVATION_DATE                             = "talrino.og.reservation.date";
    public static final String    TAG_RESERVATION_LOCATION                         = "talrino.og.reservation.location";
    public static final String    TAG_RESERVATION_SPECIAL_REQUEST                  = "talrino.og.reservation.specialRequest";
    public static final String    TAG_RESERVATION_SHARE                            = "talrino.og.reservation.share";

    //Group Number
    public static final String    oneNumber                                        = "1";

    //Gift Card
    public static final String    TAG_GIFTCARD_REMOVED                             = "talrino.og.payment.giftCardRemoved";

    /**
     * Channel texts built from "More Options" followed by " : " and a section name; CH_MY_ACCOUNT
     * is CH_MORE_OPTIONS + " : My Account". The base text is the same string as MOREOPTIONS and
     * MORE_OPTIONS.
     */
    public static final String    CH_MORE_OPTIONS                                  = "More Options";
    public static final String    CH_MY_ACCOUNT                                    = "More Options : My Account";
    public static final String    CH_SETTINGS_MENU                                 = "More Options : Settings";

    //Menu Category Modal
    public static final String    MENU_CATEGORY_UNAVAILABLE_MODAL                  = "This item is currently unavailable";

    public static final String    APPLYGIFTCARD                                    = "apply gift card";
    public static final String    OPTINCHANNEL                                     = "OG App";


    /**
     * getCommonValues writes BRAND_NAME, COUNTRY, LANGUAGE and EXPERIENCE into every map it fills,
     * so these values appear on every state hit and on each action that calls it. The language key
     * always gets LANGUAGE there.
     */
    public static final String    BRAND_NAME                                       = "og";
    public static final String    COUNTRY                                          = "us";
    public static final String    EXPERIENCE                                       = "app";
    public static final String    LANGUAGE                                         = "en";
    public static final String    LANGUAGE_ES                                      = "es";


    public static final String    CATERINGPICKUP                                   = "catering pickup";


    /**
     * Used by trackActionCCPA both as the link name value and as the action name, so the same text
     * identifies the hit in both places.
     */
    private static final String   CCPA                                             = "Do Not Sell Data Request";


    public static final String    ONE_CART_ITEM_REMOVED                            = "one item remove";
    public static final String    ALL_CART_ITEM_REMOVED                            = "all cart item removed";
    public static final String    ADD_AS_FAVORITE                                  = "favorites";
    public static final String    QUICK_REORDER                                    = "Quick Reorder";
    public static final String    BACK_TO_HOME                                     = "Back to Home";
    /**
     * Action names passed as the first argument of setActionAnalyticWithParam. Many methods share
     * MODAL_NAME or LINK_NAME as their action name and differ only in the map they send, so the
     * map keys are what tells those hits apart.
     */
    public static final String    ERROR_TRACKING                                     = "Error Tracking";
    public static final String    MODAL_TRACKING                                     = "Modal Tracking";
    public static final String    MODAL_NAME                                     = "Modal Name";
    public static final String    LINK_NAME                                     = "Link Name";

    /**
     * SHARE is compared ignoring case, so "share", "Share" and SHARE_LW all match in
     * reservationConfirmationModalAnalyticAction.
     */
    public static final String SEARCH = "Search";
    public static final String SHARE = "Share";


    //Pages
    public static final String    PAGE_ORDERSUMMARY                                = "order to go|order confirmation|order summary";
    /**
     * Page names are sections joined by "|". For example, PAGE_PICKUPINFORMATION equals ORDERTOGO
     * + "|" + CHECKOUT + "|" + PICUP_INFORMATION, which is "order to go|checkout|pick up
     * information". Some values keep a space after "|" or mixed case, as in "find location|
     * restaurant details". They are sent as written, so editing one changes the page name that
     * gets reported.
     */
    public static final String    PAGE_CREATE_ACCOUNT                              = "login|create account details";
    public static final String    PAGE_SIGNUP_ECLUB                                = "login|eclub sign up";
    public static final String    PAGE_LOGIN                                       = "login|login landing page";
    public static final String    PAGE_FIND_LOCATION                               = "find location| restaurant details";
    public static final String    PAGE_MENU                                        = "order to go|menu";
    public static final String    PAGE_MENU_SEARCH                                 = "order to go|menu search results";
    public static final String    PAGE_MENU_SEARCH_NORESULT                        = "order to go|menu search - no results";
    public static final String    PAGE_SHOPPING_CART                               = "order to go|cart";
    public static final String    PAGE_PICKUPINFORMATION                           = "order to go|checkout|pick up information";
    public static final String    PAGE_VEHICLETYPE                                 = "order to go|checkout|pick up information|vehicle type";
    public static final String    PAGE_VEHICLECOLOR                                = "order to go|checkout|pick up information|vehicle color";
    public static final String    PAGE_PICKUP_DATE_TIME                            = "order to go|checkout|pickup Date and time";
    public static final String    PAGE_CONFIRM_LOCATION                            = "order to go|cart|confirm pick up details";
    public static final String    PAGE_REORDER                                     = "order to go|reorder";
    public static final String    PAGE_MAKE_A_RESERVATION                          = "reservations";

    public static final String    PAGE_ADDGIFTCARD                                 = "payment|add gift card";
    public static final String    PAGE_SCANCREDITCARD                              = "payment|scan credit card";

    public static final String    PAGE_ADDCREDITCARD                               = "payment|add credit card";
    public static final String    PAGE_RESTAURANTLOCATIONS                         = "location services|choose location";

    public static final String    PAGE_FAVORITES                                   = "my account|favorites";

    /**
     * These More Options page names mix " | " and " : " separators and capitals; they are distinct
     * strings from the lower-case "more options|settings|…" pages below.
     */
    public static final String    PAGE_MORE_OPTIONS_MY_ACCOUNT                     = "More Options | My Account : My Account Screen";
    public static final String    PAGE_MORE_OPTIONS_SCREEN                         = "More Options|More Options Screen";
    //MORE OPTIONS
    public static final String    PAGE_MORE_OPTIONS_SETTINGS                       = "more options|settings| update security question";
    public static final String    PAGE_MORE_OPTIONS_SETTINGS_EDIT_EMAIL            = "more options|settings| edit email";
    public static final String    PAGE_MORE_OPTIONS_SETTINGS_EDIT_INFO             = "More Options|Settings| Edit Personal Information";
    public static final String    PAGE_MORE_OPTIONS_SETTINGS_CHANGE_PASS           = "more options|settings| change password";
    public static final String    PAGE_MORE_OPTIONS_SETTINGS_LANDING               = "More Options|Settings";

    //Touch Id
    public static final String    PAGE_TOUCHID                                     = "login|touch id enable";
    public static final String    PAGE_FORGOT_PASS                                 = "login|forgot password details";
    public static final String    PAGE_RESET_PASS                                  = "login|reset password details";
    public static final String    PAGE_CONFIRM_RESET_PASS                          = "login|reset password confirmation";
    public static final String    PAGE_LOGIN_ACCOUNT                               = "login|link account login";
    public static final String    PAGE_ORDER_CONFIRMATION                          = "order to go|order confirmation";
    public static final String    PAGE_PAYMENTSETTING_CREDITCARDS                  = "More Options | my account|payment settings|credit cards";
    public static final String    PAGE_PAYMENTSETTING_GIFTCARDS                    = "More Options | my account|payment settings|gift cards";
    public static final String    PAGE_EDIT_CREDIT_CARD                            = "More Options | my account|payment settings|edit credit card";
    public static final String    PAGE_ORDERHISTORY                                = "More Options | My Account : Order History";

    /**
     * Channel text for the payment settings pages; it equals MYACCOUNT + "|" + PAYMENTSETTINGS.
     */
    public static final String    CHANNEL_MYACCOUNT_PAYMENTSETTING                 = "my account|payment settings";
    public static final String    MOREOPTIONS                                      = "More Options";


    public static final String    FIND_LANDING                                     = "find location landing";
    public static final String    FIND_RESULTS                                     = "location search results";
    public static final String    FIND_NO_RESULTS                                  = "No search results";

    public static final String    HOME                                             = "home";
    public static final String    MENU                                             = "menu";
    public static final String    MORE                                             = "more";
    public static final String    LOCATION                                         = "location";
    public static final String    CHOOSE_LOCATION                                  = "choose location";
    public static final String    FIND                                             = "find location";

    public static final String    LINK_ACCOUNT                                     = "Link Account";
    public static final String    SIGN_UP                                          = "sign up";
    public static final String    LOGIN                                            = "login";
    public static final String    FAVORITES                                        = "favorites";


    public static final String    MYACCCOUNT                                       = "My Account";
    public static final String    MYACCOUNT                                        = "my account";
    public static final String    MOREOPTIONSLOW                                   = "more options";
    public static final String    EDIT_LW                                          = "edit";
    public static final String    DECLINE_UPSELL                                   = "decline upsell";
    public static final String    ACCEPT_UPSELL                                    = "accept upsell";

    public static final String    ORDERTOGO                                        = "order to go";
    public static final String    PAYMENT                                          = "payment";
    public static final String    LOCATION_SERVICE                                 = "location services";
    public static final String    CHANGE_PASS                                      = "change password";
    /**
     * The two values getCommonValues writes under TAG_Account_Loggedinstatus, chosen from
     * PreferenceManager.IS_USER_LOGGED_IN.
     */
    public static final String    LOGGED_IN                                        = "loggedin";
    public static final String    LOGGED_OUT                                       = "loggedout";

    public static final String    TOUCHID                                          = "touch id";
    public static final String    CONFIRM_RESET_PASS                               = "reset password confirmation";


    public static final String    ENABLE                                           = "enable";
    public static final String    DO_NOT_ENABLE                                    = "do not enable";

    public static final String    MAKE_A_RESERVATION                               = "make a reservation";
    public static final String    EDIT_RESERVATION                                 = "edit reservation";

    public static final String    RESERVATIONS                                     = "reservations";
    public static final String    UPCOMING_RESERVATION                             = "upcoming reservation";

    public static final String    SAVE                                             = "save";
    public static final String    SCAN_CREDIT_CARD                                 = "scan credit card";
    public static final String    OFFLINE_MODAL                                    = "Offline Mode";
    public static final String    FIND_ANOTHER_LOCATION                            = "Find Another Location";
    public static final String    UPDATE_MODAL                                     = "Update Available";
    public static final String    UPSELL_PROMPT                                    = "upsell prompt";
    public static final String    MENU_SEARCH                                      = "menu search";
    public static final String    MOBILE_PAY                                       = "mobile pay";
    public static final String    LOGIN_BUTTON                                     = "Log In";
    public static final String    FORM_VALIDATION_ERROR                            = "form validation error";
    public static final String    CREATE_ACCOUNT                                   = "create account";
    public static final String    CREATE_ACCOUNT_DETAILS                           = "create account details";
    public static final String    RESERVE_A_TABLE                                  = "reserve a table";
    public static final String    RESULTS                                          = "results";
    public static final String    PAY_CHECK                                        = "pay your check";
    public static final String    PAGE_MOBILEPAY_LANDING                           = "mobile pay|pay your check";
    public static final String    PAGE_MOBILEPAY_ONBOARD                           = "mobile pay|welcome";
    public static final String    PAGE_MOBILEPAY_PAYMENT                           = "mobile pay|pay your check|payment";
    public static final String    PAGE_MOBILEPAY_SCAN                              = "mobile pay|pay your check|scan qr code";
    public static final String    PAGE_MOBILEPAY_CONFIRMATION                      = "mobile pay|pay your check|order confirmation";

    public static final String    WAIT_FOR_PICKUP                                  = "Wait For Pick up";
    public static final String    NO                                               = "no";


    public static final String       PAYMENTSETTINGS            = "payment settings";

    //Dynamic
    public static final String    SPLASH_SCREEN                                    = "splash screen";
    public static final String    LOGIN_LANDING                                    = "login landing page";
    public static final String    ACCOUNT_LOGIN                                    = "link account login";
    public static final String    FORGOT_PASS                                      = "forgot password details";
    public static final String    FORGOT_PASS_EVENT                                = "forgot password";
    public static final String    RESET_PASS                                       = "reset password details";
    public static final String    ECLUB_SIGNUP                                     = "eclub sign up";
    public static final String    SIGNUP_ECLUB                                     = "sign up eclub";
    public static final String    SIGNUP                                           = "Signup";
    public static final String    RESTAURANT_DETAILS                               = "restaurant details";
    public static final String    UPDATE_SECURITY_QUESTION                         = "update security question";
    public static final String    MORE_OPTIONS_SCREEN                              = "More Options Screen";
    public static final String    MY_ACCOUNT_SCREEN                                = "My Account Screen";


    public static final String    ADD_CREDIT_CARD                                  = "add credit card";
    public static final String    ADD_GIFT_CARD                                    = "add gift card";

    public static final String    ADD_TO_CART                                      = "add to card";
    public static final String    ADD_CART_ITEM                                    = "add to cart";
    public static final String    ADD_ALL_TO_CART                                  = "Add All To Cart";
    public static final String    CART                                             = "cart";
    public static final String    CHECKOUT                                         = "checkout";
    public static final String    REORDER                                          = "reorder";
    public static final String    ORDERSUMMARY                                     = "order summary";
    public static final String    SHARE_ORDER_DETAILS                              = "share order details";
    public static final String    VEHICLE_TYPE                                     = "vehicle type";
    public static final String    VEHICLE_COLOR                                    = "vehicle color";
    public static final String    WELCOME                                          = "welcome";
    public static final String    AND                                              = " and ";

    public static final String    LINK_MAKE_A_RESERVATION                          = "Make a Reservation";
    public static final String    JOIN_WAIT_LIST_BUTTON                            = "Join Waitlist";
    public static final String    CANCEL_RESERVATION                               = "Cancel Reservation";

    public static final String    TOUCH_ID_ENABLE                                  = "touch id enable";


    /**
     * trackActionFooter sends its hits under the BOTTOM_NAVIGATION action name. Each footer value
     * below is "footer | " followed by HOME, MENU, MORE or LOCATION.
     */
    public static final String    BOTTOM_NAVIGATION                                = "Bottom Navigation";
    public static final String    BOTTOM_NAVIGATION_HOME                           = "footer | home";
    public static final String    BOTTOM_NAVIGATION_MENU                           = "footer | menu";
    public static final String    BOTTOM_NAVIGATION_MORE                           = "footer | more";
    public static final String    BOTTOM_NAVIGATION_LOCATION                       = "footer | location";

    public static final String    PICUP_INFORMATION                                = "pick up information";
    public static final String    PICKUP_DATE_TIME                                 = "pickup Date and time";
    public static final String    CONFIRM_PICKUP                                   = "confirm pick up details";
    public static final String    ORDER_HISTORY                                    = "Order History";
    public static final String    EDIT_PERSONAL_INFORMATION                        = "Edit Personal Information";
    public static final String    SEND                                             = "Send";
    public static final String    EDIT                                             = "Edit";
    public static final String    CONFIRM                                          = "Confirm";
    public static final String    SUBMIT                                           = "Submit";
    /**
     * The constant names differ from the texts they hold: ALLOW is "Ok" and DENY is "Don't allow".
     */
    public static final String    ALLOW                                            = "Ok";
    public static final String    DENY                                             = "Don't allow";
    public static final String    ORDERCONFIRMATION                                = "order confirmation";

    public static final String    ORDER_TOGO_BUTTON                                = "Order To Go";
    public static final String    CANCEL_LW                                        = "cancel";
    public static final String    SHARE_LW                                         = "share";
    public static final String    YES                                              = "yes";
    public static final String    ADD_TO_CART_AND_CHECKOUT                         = "add to cart and checkout";
    public static final String    TURN_ON_LOCATION                                 = "enable or choose location";
    public static final String    NOTNOW                                           = "not now";
    public static final String    SETTINGS                                         = "Settings";
    public static final String    SETTINGSLOW                                      = "settings";
    public static final String    NO_RESULTS                                       = "no results";
    public static final String    EDIT_EMAIL                                       = "edit email";
    public static final String    CREDITCARDS                                      = "credit cards";
    public static final String    GIFTCARDS                                        = "gift cards";
    public static final String    EDITCREDITCARD                                   = "edit credit card";
    public static final String    applyCpn                                         = "apply coupon";
    public static final String    SAVE_YOUR_PORTION                                = "save choose your portion";
    public static final String    FIND_LOCATIONS                                   = "find locations";
    public static final String    MENU_UNAVAILABLE_MODAL                           = "Our Apologies";

    public static final String    WAITLIST                                         = "waitlist";
    public static final String    DECLINE_WINE_WHILE_YOU_WAIT                      = "decline wine while you wait";
    /**
     * WINE_WHILE_YOU_WAIT is the modal name sent by callTrackActionShowWWYW, and
     * DECLINE_WINE_WHILE_YOU_WAIT is the link name sent by callTrackActionHideWWYW.
     */
    public static final String    DECLINE_SMART_UPSELL                             = "declines upsell";
    public static final String    ACCEPT_SMART_UPSELL                              = "confirms upsell";
    public static final String    WINE_WHILE_YOU_WAIT                              = "wine while you wait";

    public static final String    EMAIL                                            = "Email";
    public static final String    FACEBOOK                                         = "Facebook";
    public static final String    GOOGLE                                           = "Google";

    public static final String    WAITLIST_UPDATE                                  = "update waitlist";


    public static final String    SMARTER_UPSELL                                   = "smarter upsell";
    public static final String    SAVE_INSTRUCTION                                 = "save instruction";

    public static final String    SAVE_GUEST                                       = "save guest name";
    public static final String    SCAN_QR_CODE                                     = "scan qr code";
    public static final String    SIGNIN                                           = "sign in";

    public static final String    PAYATRESTAURANT                                  = "pay at restaurant";
    public static final String    RATE_VISIT                                       = "rate your visit";

    public static final String    CARSIDEPICKUP                                    = "car side pick";
    public static final String    MORE_OPTIONS                                     = "More Options";
    public static final String    orderToGoPaymnet                                 = "order to go|payment";

    //Waitlist
    public static final String    WAITLIST_EDIT_CANCEL                             = "Edit/Cancel";
    public static final String    WAITLIST_CHANGE_LOCATION                         = "Change Location";

    public static final String    WAITLIST_CONTINUE_ACTION                         = "Continue";
    /**
     * callTrackActionWaitListCall uses this text both as the link name and as the action name.
     */
    public static final String    WAITLIST_CALL_RESTAURANT                         = "call to the restaurant";
    public static final String    WAITLIST_CANCEL_VISIT                            = "cancel visit";

    public static final String    PREFFERED_RESTAURANT_MODAL                       = "Do you want to order from your preferred restaurant?";
    public static final String    WAITLIST_CANCEL_VISIT_MODAL                      = "cancel visit modal";
    public static final String    NO_THANKS                                        = "No Thanks";

    public static final String    FOOTER                                           = "footer";
    /**
     * Values written by getCommonValues: "on" or "off" for location services, and "not set" as the
     * preferred location of a logged-in user with no stored preferred restaurant.
     */
    public static final String    STATE_LOCATIONSTATUS_ON                          = "on";
    public static final String    STATE_LOCATIONSTATUS_OFF                         = "off";

    public static final String    STATE_PREFERRED_NOTSET                           = "not set";

    public static final String    WAITLIST_JOIN_ACTION                             = "Join";
    public static final String    WAITLIST_RETURN_HOME                             = "Return Home";
    /**
     * Three labels for an update to the waitlist guest count: increased, decreased or unchanged.
     */
    public static final String    WAITLIST_GUEST_INCREASE                          = "Guests Increased";
    public static final String    WAITLIST_GUEST_DECREASE                          = "Guests Decreased";
    public static final String    WAITLIST_GUEST_NO_CHANGE                         = "No Changes";

    //Waitlist page tracking
    private static final String   WAITLIST_SELECT_RESTAURANT                       = "select restaurant map";
    private static final String   WAITLIST_JOIN                                    = "join waitlist";
    private static final String   WAITLIST_SELECT_GUEST                            = "select guest";
    private static final String   WAITLIST_SELECT_GUEST_INFO                       = "enter guest information";
    private static final String   WAITLIST_CONFIRMATION                            = "waitlist confirmation";
    private static final String   WAITLIST_CANCEL                                  = "cancel waitlist confirmation";
    private static final String   WAITLIST_EDIT                                    = "edit waitlist";
    /**
     * Same text as ORDERCONFIRMATION.
     */
    public static final String    ORDER_CONFIRMATION                               = "order confirmation";

    /**
     * Each waitlist page name is WAITLIST plus "|" plus one of the private waitlist texts above.
     * PAGE_WAITLIST_CANCEL nests one level deeper: WAITLIST + "|" + WAITLIST_JOIN + "|" +
     * WAITLIST_CANCEL gives "waitlist|join waitlist|cancel waitlist confirmation".
     */
    public static final String    PAGE_WAITLIST_SELECT_RESTAURANT                  = "waitlist|select restaurant map";
    public static final String    PAGE_WAITLIST_SELECT_GUEST                       = "waitlist|select guest";
    public static final String    PAGE_WAITLIST_SELECT_GUEST_INFO                  = "waitlist|enter guest information";
    public static final String    PAGE_WAITLIST_CONFIRMATION                       = "waitlist|waitlist confirmation";
    public static final String    PAGE_WAITLIST_CANCEL                             = "waitlist|join waitlist|cancel waitlist confirmation";
    public static final String    PAGE_WAITLIST_EDIT                               = "waitlist|edit waitlist";

    /**
     * Sends an ERROR_TRACKING action. The error flag is always present as the Integer 1. The modal
     * name is added only when CommonUtils.isEmptyTextOrNull does not report it empty.
     */
    public static void setErrorAnalytic(String modalName, String error) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(TAG_Error_Occured, 1);
        if(!CommonUtils.isEmptyTextOrNull(modalName)) {
            hashMap.put(TAG_Modal_Name, modalName);
        }
        // The error text also needs a non-empty modal name, so for a modal name that is reported
        // empty, any error text is dropped and the map carries only the flag.
        if(!CommonUtils.isEmptyTextOrNull(error) && !CommonUtils.isEmptyTextOrNull(modalName)) {
            hashMap.put(TAG_Error, error);
        }
        setActionAnalyticWithParam(ERROR_TRACKING,hashMap);
    }

    /**
     * Sends a MODAL_TRACKING action with the same rules as setErrorAnalytic but without the error
     * flag. The message goes under the TAG_Error key, and only when the modal name is non-empty
     * too; for an empty modal name the map is sent empty.
     */
    public static void setModalAnalytic(String modalName, String message) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if(!CommonUtils.isEmptyTextOrNull(modalName)) {
            hashMap.put(TAG_Modal_Name, modalName);
        }
        if(!CommonUtils.isEmptyTextOrNull(message) && !CommonUtils.isEmptyTextOrNull(modalName)) {
            hashMap.put(TAG_Error, message);
        }
        setActionAnalyticWithParam(MODAL_TRACKING,hashMap);
    }

    /**
     * Unlike setErrorAnalytic, the error text is put without any check, so a null error becomes a
     * null value in the HashMap, which HashMap allows. That map is then passed to the conversion
     * step as is.
     */
    public static void setInlineErrorAnalytic(String error) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(TAG_Error_Occured, 1);
        hashMap.put(TAG_Error, error);
        setActionAnalyticWithParam(ERROR_TRACKING,hashMap);
    }

    /**
     * Builds no map; it forwards the Location to AEPUtils.trackLocation with null as the second
     * argument.
     */
    public static void setTrackingLocationAnalytic(final Location location) {
        AEPUtils.trackLocation(location, null);
    }

    /**
     * Exit for every action hit in this class: the Object-valued map is converted with
     * AEPUtils.convertObjectMapToStringMap, then sent with the action name. Callers may therefore
     * mix Integer and String values in their maps.
     */
    public static void setActionAnalyticWithParam(String actionName, Map<String, Object> addObjectData) {
        AEPUtils.trackAction(actionName, AEPUtils.convertObjectMapToStringMap(addObjectData));
    }

    /**
     * Exit for page-state hits. The pageName argument becomes the state name, and the converted
     * map goes with it as context data.
     */
    public static void setStateAnalytic(String pageName, HashMap<String, Object> stateMap) {
        AEPUtils.trackState(pageName, AEPUtils.convertObjectMapToStringMap(stateMap));
    }

    /**
     * Opens a timed action with the converted map as its starting data. To close it, pass the same
     * timedActionName to setTrackingEndPurchaseAnalytic.
     */
    public static void setTrackingStartPurchaseAnalytic(String timedActionName, HashMap<String, Object> stateMap) {
        AEPUtils.trackTimedActionStart(timedActionName, AEPUtils.convertObjectMapToStringMap(stateMap));
    }

    /**
     * Closes the timed action by name through AEPUtils.trackTimedActionEnd. Use the name given to
     * setTrackingStartPurchaseAnalytic.
     */
    public static void setTrackingEndPurchaseAnalytic(String timedActionName, HashMap<String, Object> stateMap) {
        AEPUtils.trackTimedActionEnd(timedActionName);
    }

    /**
     * Rounds up to two decimals before sending. For example, 12.341 becomes 12.35, 12.3 becomes
     * 12.30, and -3.456 becomes -3.45, since CEILING rounds toward positive infinity. A null
     * totalValue throws NullPointerException at setScale.
     */
    public static void setVisitorLifetimeValueTracking(BigDecimal totalValue, HashMap<String, Object> stateMap) {
        AEPUtils.trackLifetimeValueIncrease(totalValue.setScale(2, RoundingMode.CEILING), AEPUtils.convertObjectMapToStringMap(stateMap));
    }

    /**
     * BigDecimal.valueOf(double) goes through Double.toString and applies no rounding, unlike the
     * BigDecimal overload. For example, 19.99 is sent as 19.99 and 19.5 as 19.5 rather than 19.50.
     * NaN or an infinite value throws NumberFormatException.
     */
    public static void setLifetimeValueIncrease(double totalValue, HashMap<String, Object> stateMap) {
        AEPUtils.trackLifetimeValueIncrease(BigDecimal.valueOf(totalValue), AEPUtils.convertObjectMapToStringMap(stateMap));
    }

    /**
     * This method sets the state analytics
     */
    public static void setTrackingForState(Context context,final String pageName, final String channelName){
        // Starts from an empty map, so the hit holds only page name, channel and the fields
        // getCommonValues adds. The page name is used again as the state name.
        HashMap<String, Object> stateMap = new HashMap<>();
        stateMap.put(TAG_Traffic_Pagename, pageName);
        stateMap.put(TAG_Traffic_Channel, channelName);
        getCommonValues(stateMap,context);
        setStateAnalytic(pageName, stateMap);
    }

    /**
     * This method sets the state analytics
     */
    public static void setTrackingForState(Context context, final String pageName, final String channelName, HashMap<String,Object> stateMap){
        // The caller's map is filled in place, so once this returns it also holds page name,
        // channel and the common fields. A null map is swapped for a new one. Caller entries under
        // the same keys are replaced: page and channel first, then getCommonValues overwrites its
        // own keys, such as TAG_Account_Loggedinstatus.
        if (stateMap == null) {
            stateMap = new HashMap<>();
        }
        stateMap.put(TAG_Traffic_Pagename, pageName);
        stateMap.put(TAG_Traffic_Channel, channelName);
        getCommonValues(stateMap,context);
        setStateAnalytic(pageName, stateMap);
    }

    /**
     * This method is common and used in most of the states
     */
    private static void getCommonValues(HashMap<String, Object> stateMap,Context context) {
        // Despite the get prefix, this returns nothing and writes visitor fields into stateMap.
        // Both restaurant strings are stored JSON that is parsed into RestaurantDetail on each
        // call with CommonUtils.convertJsonToClass.
        String preferedLocationString = PreferenceManager.PREFERRED_RESTAURANT.getStringValue(context);
        String nearestRestaurantString = PreferenceManager.NEAREST_RESTAURANT_FOR_STATIC_ANALYTICS.getStringValue(context);
        RestaurantDetail restaurantDetail;
        String loggedInStatus;
        String locationService;
        boolean isUserLoggedIn = PreferenceManager.IS_USER_LOGGED_IN.getBooleanValue(context);
        // Only the logged-in branch writes the profile id and the preferred location.
        if (isUserLoggedIn) {
            loggedInStatus = LOGGED_IN;
            String profileId = PreferenceManager.PREF_USERID.getStringValue(context);
            if (profileId != null) {
                stateMap.put(TAG_Account_Atgid, profileId);
            }
            // Only a null preferred string yields "not set". A non-null string that
            // CommonUtils.convertJsonToClass turns into null writes no preferred-location key at
            // all. A parsed restaurant writes its getName() value.
            if (preferedLocationString != null) {
                restaurantDetail = CommonUtils.convertJsonToClass(preferedLocationString, RestaurantDetail.class);
                if (restaurantDetail != null) {
                    stateMap.put(TAG_Location_Prefflocation, restaurantDetail.getName());
                }
            } else {
                stateMap.put(TAG_Location_Prefflocation, STATE_PREFERRED_NOTSET);
            }
            // A logged-in user gets the closest location only while location is enabled. The
            // logged-out branch below writes it whether or not location is on.
            if (nearestRestaurantString != null && CommonUtils.isLocationEnabled(context)) {
                restaurantDetail = CommonUtils.convertJsonToClass(nearestRestaurantString, RestaurantDetail.class);
                if (restaurantDetail != null) {
                    stateMap.put(TAG_Location_Closestlocation, restaurantDetail.getName());
                }
            }
        } else {
            loggedInStatus = LOGGED_OUT;
            // A logged-out map gets at most the closest restaurant name; no profile id or
            // preferred-location key is written.
            if (nearestRestaurantString != null) {
                restaurantDetail = CommonUtils.convertJsonToClass(nearestRestaurantString, RestaurantDetail.class);
                if (restaurantDetail != null) {
                    stateMap.put(TAG_Location_Closestlocation, restaurantDetail.getName());

                }
            }
        }
        // CommonUtils.isLocationEnabled is asked again here for the on/off value, separately from
        // the logged-in check above.
        boolean locationEnabled = CommonUtils.isLocationEnabled(context);
        if (locationEnabled) {
            locationService = STATE_LOCATIONSTATUS_ON;
        } else {
            locationService = STATE_LOCATIONSTATUS_OFF;
        }
        // These keys and the four traffic constants below are written on every call, whatever the
        // login state.
        stateMap.put(TAG_Account_Loggedinstatus, loggedInStatus);
        stateMap.put(TAG_Location_Locservices, locationService);
        //adding the common traffic parameters
        stateMap.put(TAG_Traffic_BrandName, BRAND_NAME);
        stateMap.put(TAG_Traffic_Country, COUNTRY);
        stateMap.put(TAG_Traffic_Language, LANGUAGE);
        stateMap.put(TAG_Traffic_Experience, EXPERIENCE);
    }
    //COMPLIANCE
    public static void trackActionCCPA(String pageName) {
        // Sends the CCPA text as link name and action name, along with the page name and the click
        // flag oneNumber ("1"). No common visitor fields are added.
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_LinkName, CCPA);
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(CCPA, map);
    }
    /**
     * Records the display of the auto-remove-waitlist modal, using the traffic modal name key and
     * the modal displayed flag, under the MODAL_NAME action.
     */
    public static void trackActionAutoRemoveWaitListModal(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Traffic_Modal_Name, "auto remove waitlist");
        map.put(TAG_Traffic_ModalDisplayed, oneNumber);
        setActionAnalyticWithParam(MODAL_NAME, map);
    }
    /**
     * Records the rejoin tap with the link name and the click flag only. Compare
     * trackActionCancelRejoinWaitList, which also sets the modal closed flag.
     */
    public static void trackActionRejoinWaitList(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Link_Name, "rejoin waitlist");
        map.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, map);
    }
    /**
     * Sets both the link click and modal closed flags in the same LINK_NAME hit.
     */
    public static void trackActionCancelRejoinWaitList(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Link_Name, "cancel waitlist");
        map.put(TAG_Traffic_LinkClick, oneNumber);
        map.put(TAG_Traffic_ModalClosed, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, map);
    }
    /**
     * Error flag here is the String "1", not the Integer 1 used by setInlineErrorAnalytic. No
     * modal name key is sent, and the message is put unchecked.
     */
    public static void callTrackErrorCVVModal(String errorMessage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Error_Occured, oneNumber);
        map.put(TAG_Error, errorMessage);
        setActionAnalyticWithParam(ERROR_TRACKING, map);
    }
    /**
     * Sends a RESERVATIONS action with the given text as link name. A share tap adds the
     * TAG_RESERVATION_SHARE flag.
     */
    public static void reservationConfirmationModalAnalyticAction(String modelName, String pagename) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_LinkName, modelName);
        map.put(TAG_Traffic_Pagename, pagename);
        map.put(TAG_Traffic_LinkClick, oneNumber);
        // Because equalsIgnoreCase is called on the constant, a null modelName simply does not
        // match and throws nothing.
        if (SHARE.equalsIgnoreCase(modelName)) {
            map.put(TAG_RESERVATION_SHARE, oneNumber);
        }
        setActionAnalyticWithParam(RESERVATIONS, map);
    }
    /**
     * The membership_status argument goes under the channel key. getCommonValues then adds visitor
     * fields that do not clash with the four keys put here.
     */
    public static void trackActionFooter(Context context, String selectedItem, String pageName, String membership_status) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_LinkName, selectedItem);
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Traffic_LinkClick, oneNumber);
        map.put(TAG_Traffic_Channel, membership_status);
        getCommonValues(map,context);
        setActionAnalyticWithParam(BOTTOM_NAVIGATION, map);
    }
    /**
     * Records the display of the improve-your-pickup-experience modal, with the restaurant id and
     * the common visitor fields, under MODAL_NAME.
     */
    public static void trackActionImproveYourExperianceModal(Context context,String restaurantId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Modal_Name, "improve your pickup experience");
        map.put(TAG_Traffic_ModalDisplayed, oneNumber);
        map.put(TAG_Restaurant_Id, restaurantId);
        getCommonValues(map,context);
        setActionAnalyticWithParam(MODAL_NAME, map);
    }

    /**
     * The "no thanks" and "settings" taps on that modal are told apart only by their link name
     * text; both send the click flag, restaurant id and common fields under LINK_NAME.
     */
    public static void improveYourExperianceModalAnalyticActionNoThanks(Context context,String restaurantId) {
        HashMap<String, Object> map = new HashMap<>();

        map.put(TAG_Link_Name, "modal - improve your pickup experience - no thanks");
        map.put(TAG_Traffic_LinkClick, oneNumber);
        map.put(TAG_Restaurant_Id, restaurantId);
        getCommonValues(map,context);
        setActionAnalyticWithParam(LINK_NAME, map);
    }

    public static void improveYourExperianceModalAnalyticActionSettings(Context context,String restaurantId) {
        HashMap<String, Object> map = new HashMap<>();

        map.put(TAG_Link_Name, "modal - improve your pickup experience - settings");
        map.put(TAG_Traffic_LinkClick, oneNumber);
        map.put(TAG_Restaurant_Id, restaurantId);
        getCommonValues(map,context);
        setActionAnalyticWithParam(LINK_NAME, map);
    }

    /**
     * Sent under the MODAL_NAME action with the permission status, the restaurant id and the
     * common fields, but no modal name key and no displayed flag.
     */
    public static void trackActionLocPermission(Context context,String permissionStatus, String restaurantId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_LOCATION_LOCPERMISSION, permissionStatus);
        map.put(TAG_Restaurant_Id, restaurantId);
        getCommonValues(map,context);
        setActionAnalyticWithParam(MODAL_NAME, map);
    }
    /**
     * The push-open flag is the Integer 1 here. The hit goes out under the LINK_NAME action even
     * though it carries no link name key.
     */
    public static void trackActionCurbSideNotificationModalClick(Context context,String restaurantId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_PUSH_NOTIFICATION_OPEN, 1);
        map.put(TAG_PUSH_NOTIFICATION_NAME, "check-in for your pick-up order");
        map.put(TAG_Restaurant_Id, restaurantId);
        getCommonValues(map,context);
        setActionAnalyticWithParam(LINK_NAME, map);
    }

    /**
     * Call to restaurant action tacking.
     *
     * @param page_name the page name
     */
    public static void callTrackActionWaitListCall(String page_name) {
        // Sets both the generic link click flag and the click-to-call flag, so the call tap counts
        // under both.
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, page_name);
        map.put(TAG_Traffic_LinkName, WAITLIST_CALL_RESTAURANT);
        map.put(TAG_Traffic_LinkClick, oneNumber);
        map.put(TAG_Click_To_Call, oneNumber);
        setActionAnalyticWithParam(WAITLIST_CALL_RESTAURANT, map);
    }

    /**
     * "adobeVersion" has no "talrino.og" prefix. Its value comes from AEPUtils.getVersion.
     */
    public static void callTrackActionAppLaunch() {
        // Uses a literal action name rather than one of the constants above.
        HashMap<String, Object> map = new HashMap<>();
        map.put("adobeVersion", AEPUtils.getVersion());
        setActionAnalyticWithParam("App Launch", map);
    }

    /**
     * Page is always HOME. The action name is the same text as the modal name, "system alert", and
     * no displayed flag is set.
     */
    public static void trackActionShowingAppSystemAlert() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, HOME);
        map.put(TAG_Traffic_Modal_Name, "system alert");
        setActionAnalyticWithParam("system alert", map);
    }

    /**
     * The decline tap sends link name and click flag, with an action name equal to that link name.
     */
    public static void trackActionCloseAppSystemAlert(){
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, HOME);
        map.put(TAG_Link_Name, "decline system alert");
        map.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam("decline system alert", map);
    }

    /**
     * Writes TAG_Modal_Name rather than TAG_Traffic_Modal_Name, and page HOME, with no displayed
     * flag.
     */
    public static void trackActionShowingPlayStoreReviewModal() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, HOME);
        map.put(TAG_Modal_Name, "Rate Us In the Play Store");
        setActionAnalyticWithParam(MODAL_NAME, map);
    }

    /**
     * Call action tack WWYW
     */
    public static void callTrackActionShowWWYW() {
        // Sends only the modal name: no page name and no displayed flag.
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Modal_Name, WINE_WHILE_YOU_WAIT);
        setActionAnalyticWithParam(MODAL_NAME, map);
    }

    /**
     * Call action tack WWYW
     */
    public static void callTrackActionHideWWYW() {
        // Sends only the link name, without the click flag that most link hits in this class
        // carry.
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Link_Name, DECLINE_WINE_WHILE_YOU_WAIT);
        setActionAnalyticWithParam(LINK_NAME, map);
    }

    /**
     * Call action tack Default Pick Up Time
     */
    public static void callTrackActionDefaultPickupTime(String pageName, String defaultPickUpTime) {
        // The caller's page name becomes the action name, and the map carries the default pickup
        // time as its only key.
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_DEFAULT_PICKUP_TIME, defaultPickUpTime);
        setActionAnalyticWithParam(pageName, map);
    }

    /**
     * Records the CVV modal on the given page using TAG_Modal_Name.
     */
    public static void trackActionShowingCVVModal(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Modal_Name, "enter cvv");
        setActionAnalyticWithParam(MODAL_NAME, map);
    }

    /**
     * The CVV modal's two taps, "change payment" here and "pay" below, send the same keys and
     * action name and differ only in the link name text.
     */
    public static void callTrackChangePaymentCVVModal(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Traffic_LinkName, "change payment");
        map.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, map);
    }
    /**
     * Same shape as callTrackChangePaymentCVVModal, with "pay" as the link name.
     */
    public static void callTrackPayCVVModal(String pageName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TAG_Traffic_Pagename, pageName);
        map.put(TAG_Traffic_LinkName, "pay");
        map.put(TAG_Traffic_LinkClick, oneNumber);
        setActionAnalyticWithParam(LINK_NAME, map);
    }
}
