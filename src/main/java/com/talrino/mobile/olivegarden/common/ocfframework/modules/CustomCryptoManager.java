/*
 * Decides, per backend service, whether the outgoing request body and the incoming response body
 * go through encryption. Both static checks take a SERVICE_CODE constant and answer from a fixed
 * switch, so callers must ask each question separately: a service can need an encrypted request
 * while its response comes back plain. Every code listed as having an encrypted response also
 * appears in the request list, but not the other way round. Codes absent from a list, including
 * any constant added to the enum later, fall to the default branch and count as unencrypted.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.modules;

public class CustomCryptoManager {

    /**
     * Check if the request is to be encrypted.
     *
     * @param service_code enum value of the service
     * @return true - if should be encrypted else false
     */
    public static boolean isRequestEncrypted(SERVICE_CODE service_code) {
        // Matching is by constant name, so reordering the enum does not change the answer; a null
        // argument makes the switch throw NullPointerException before any case is tested.
        switch (service_code) {
            // Stacked case labels all fall through to the single return below; for example
            // SERVICE_FORGOT_PASSWORD and SERVICE_REORDER get true here but false from
            // isResponseEncrypted, because only their requests are protected.
            case SERVICE_SIGN_IN:
            case SERVICE_SIGN_OUT:
            case SERVICE_REGISTER:
            case SERVICE_FORGOT_PASSWORD:
            case SERVICE_RESET_PASSWORD:
            case SERVICE_RESET_BY_SEC_QUEST:
            case SERVICE_LINK_SOCIAL_ACCOUNT:
            case SERVICE_UPDATE_PROFILE:
            case SERVICE_VALIDATE_CHALLENGE_ANSWER:
            case SERVICE_MANAGE_ORDER:
            case SERVICE_SUBMIT_ORDER:
            case SERVICE_GET_ORDER_DETAILS:
            case SERVICE_REORDER:
            case SERVICE_PAYMENT_SESSION_TOKEN:
            case SERVICE_PAYMENT_TRANS_STATUS:
            case SERVICE_SEARCH_WEB_AHEAD:
            case SERVICE_ECLUB:
            case SERVICE_UPDATE_WEB_AHEAD:
            case SERVICE_CANCEL_WEB_AHEAD:
            case SERVICE_GET_WEB_AHEAD:
            case SERVICE_SUBMIT_WEB_AHEAD:
            case SERVICE_GET_WEB_AHEAD_AVAILABILITY:
            case SERVICE_GIFT_CARD_BALANCE:
            case SERVICE_VERIFY_GUEST:
            case SERVICE_UPDATE_PREFERENCES:
            case SERVICE_SEARCH_RESERVATION:
            case SERVICE_CHECK_RESERVATION:
            case SERVICE_CREATE_RESERVATION:
            case SERVICE_CONFIRM_RESERVATION:
            case SERVICE_UPDATE_RESERVATION:
            case SERVICE_CANCEL_RESERVATION:
            case SERVICE_LOOK_UP_RESERVATION:
            case SERVICE_SUBMIT_PRIVATE_DINING:
            case SERVICE_NOTIFICATION_RESERVATION:
            case SERVICE_SUBMIT_MULTI_CITY_EVENT:
            case SERVICE_GET_COMMENT:
            case SERVICE_POST_COMMENT:
            case SERVICE_LOCKER_FOR_OWNER:
            case SERVICE_ADD_WINE_TO_LOCKER:
            case SERVICE_EDIT_LOCKER:
            case SERVICE_SEND_GIFT_LOCKER:
            case SERVICE_INVITE_LOCKER_OWNER:
            case SERVICE_REMOVE_LOCKER_OWNER:
            case SERVICE_GET_LOCKER_HISTORY:
            case SERVICE_ACCEPT_INVITATION_LOCKER:
            case SERVICE_ACCEPT_WINE_GIFT:
            case SERVICE_GET_GIFT_NOTIFICATION:
            case SERVICE_GET_REDEEM_GIFT:
            case SERVICE_RELINK_FB_ACCOUNT:
            case SERVICE_SUBSCRIBE:
            case SERVICE_GET_PAYMENT_DETAILS:
            case SERVICE_PAYMENT_CARD_VALIDATION:
            case SERVICE_PAYMENT_UPDATE_CHECK:
            case SERVICE_ADD_GIFT_CARD:
                // Returning from inside the switch means no break statements are needed, and the
                // order of the labels has no effect on the result.
                return true;
            // Reached by every code not listed above, such as SERVICE_GET_PROFILE or
            // SERVICE_FIND_RESTAURANT, so a new service sends plain requests until its constant is
            // added to the list.
            default:
                return false;
        }
    }

    /**
     * Check if the response is encrypted.
     *
     * @param service_code enum value of the service
     * @return true - if encrypted else false
     */
    public static boolean isResponseEncrypted(SERVICE_CODE service_code) {
        // This list is shorter than the request list: the locker, comment, reservation check,
        // cancel and lookup services return true from isRequestEncrypted but false here.
        switch (service_code) {
            case SERVICE_SIGN_IN:
            case SERVICE_SIGN_OUT:
            case SERVICE_REGISTER:
            case SERVICE_SEARCH_RESERVATION:
            case SERVICE_RESET_PASSWORD:
            case SERVICE_RESET_BY_SEC_QUEST:
            case SERVICE_LINK_SOCIAL_ACCOUNT:
            case SERVICE_UPDATE_PROFILE:
            case SERVICE_VALIDATE_CHALLENGE_ANSWER:
            case SERVICE_MANAGE_ORDER:
            case SERVICE_SUBMIT_ORDER:
            case SERVICE_GET_ORDER_DETAILS:
            case SERVICE_PAYMENT_SESSION_TOKEN:
            case SERVICE_PAYMENT_TRANS_STATUS:
            case SERVICE_SEARCH_WEB_AHEAD:
            case SERVICE_ECLUB:
            case SERVICE_UPDATE_WEB_AHEAD:
            case SERVICE_CANCEL_WEB_AHEAD:
            case SERVICE_GET_WEB_AHEAD:
            case SERVICE_SUBMIT_WEB_AHEAD:
            case SERVICE_GET_WEB_AHEAD_AVAILABILITY:
            case SERVICE_GIFT_CARD_BALANCE:
            case SERVICE_CREATE_RESERVATION:
            case SERVICE_CONFIRM_RESERVATION:
            case SERVICE_UPDATE_RESERVATION:
            case SERVICE_RELINK_FB_ACCOUNT:
            case SERVICE_SUBSCRIBE:
            case SERVICE_GET_PAYMENT_DETAILS:
            case SERVICE_PAYMENT_CARD_VALIDATION:
            case SERVICE_PAYMENT_UPDATE_CHECK:
            case SERVICE_ADD_GIFT_CARD:
                return true;
            // Any code not named above, including request-only ones like SERVICE_VERIFY_GUEST,
            // reports a plain response.
            default:
                return false;
        }
    }

    /**
     * Identifies each backend call for the two lookups above; only constants named in a switch
     * case can return true, and the rest, such as SERVICE_GUID or SERVICE_LOCK_CHECK, get false
     * from both.
     */
    public enum SERVICE_CODE {
        SERVICE_SIGN_IN,
        SERVICE_SIGN_OUT,
        SERVICE_REGISTER,
        SERVICE_RELINK_FB_ACCOUNT,
        SERVICE_FORGOT_PASSWORD,
        SERVICE_RESET_PASSWORD,
        SERVICE_RESET_BY_SEC_QUEST,
        SERVICE_LINK_SOCIAL_ACCOUNT,
        SERVICE_VALIDATE_CHALLENGE_ANSWER,
        SERVICE_FIND_RESTAURANT,
        SERVICE_RESTAURANT_DETAILS,
        SERVICE_FAVORITE_RESTAURANT,
        SERVICE_MENU_CATEGORIES,
        SERVICE_MENU_SUBCATEGORIES,
        SERVICE_MENU_DETAILS,
        SERVICE_MENU_GET_AVAILABILITY,
        SERVICE_GET_GIFT_CARDS,
        SERVICE_GIFT_CARD_BALANCE,
        SERVICE_GIFT_CARD_TRANS_HISTORY,
        SERVICE_GET_PROFILE,
        SERVICE_UPDATE_PROFILE,
        SERVICE_UPDATE_PROFILE_EXPRESS,
        SERVICE_ORDER_LIST,
        SERVICE_GET_ORDER_DETAILS,
        SERVICE_SUBSCRIBE,
        SERVICE_SEARCH_WEB_AHEAD,
        SERVICE_ECLUB,
        SERVICE_GUID,
        SERVICE_UPDATE_WEB_AHEAD,
        SERVICE_CANCEL_WEB_AHEAD,
        SERVICE_GET_WEB_AHEAD,
        SERVICE_SUBMIT_WEB_AHEAD,
        SERVICE_GET_WEB_AHEAD_AVAILABILITY,
        SERVICE_SEARCH_RESERVATION,
        SERVICE_CREATE_RESERVATION,
        SERVICE_UPDATE_RESERVATION,
        SERVICE_CANCEL_RESERVATION,
        SERVICE_GET_RESERVATION,
        SERVICE_LOCK_RESERVATION,
        SERVICE_SUBMIT_RESERVATION,
        SERVICE_REQ_PRIVATE_RESERVATION,
        SERVICE_CHECK_RESERVATION,
        SERVICE_CONFIRM_RESERVATION,
        SERVICE_LOOK_UP_RESERVATION,
        SERVICE_NOTIFICATION_RESERVATION,
        SERVICE_GET_WINE,
        SERVICE_GET_LOCKER_DETAILS,
        SERVICE_GET_LOCKER_LOCATION,
        SERVICE_SUBMIT_PRIVATE_DINING,
        SERVICE_SUBMIT_MULTI_CITY_EVENT,
        SERVICE_MANAGE_ORDER,
        SERVICE_SUBMIT_ORDER,
        SERVICE_SEARCH_ORDER_BY,
        SERVICE_REORDER,
        SERVICE_FAQ,
        SERVICE_LEGAL,
        SERVICE_PRIVACY,
        SERVICE_SITE_SETTINGS,
        SERVICE_PROMOTION,
        SERVICE_PAYMENT_SESSION_TOKEN,
        SERVICE_PAYMENT_TRANS_STATUS,
        SERVICE_VERIFY_GUEST,
        SERVICE_SITE_CONFIG,
        SERVICE_WINE_LOCKER,
        SERVICE_STATE_LIST,
        SERVICE_UPDATE_PREFERENCES,
        SERVICE_EVENTS,
        SERVICE_GET_COMMENT,
        SERVICE_POST_COMMENT,
        SERVICE_LOCKER_FOR_OWNER,
        SERVICE_ADD_WINE_TO_LOCKER,
        SERVICE_EDIT_LOCKER,
        SERVICE_SEND_GIFT_LOCKER,
        SERVICE_INVITE_LOCKER_OWNER,
        SERVICE_REMOVE_LOCKER_OWNER,
        SERVICE_GET_LOCKER_HISTORY,
        SERVICE_ACCEPT_INVITATION_LOCKER,
        SERVICE_ACCEPT_WINE_GIFT,
        SERVICE_GET_GIFT_NOTIFICATION,
        SERVICE_GET_REDEEM_GIFT,
        SERVICE_GET_COUPON,
        SERVICE_GET_RESTAURANT_CATERING,
        SERVICE_GET_PAYMENT_DETAILS,
        SERVICE_PAYMENT_CARD_VALIDATION,
        SERVICE_PAYMENT_UPDATE_CHECK,
        SERVICE_MOBILE_PAY_APPLY_COUPON,
        SERVICE_ORDER_TIMINGS,
        SERVICE_SEND_EMAIL_TEMPLATE,
        SERVICE_FEEDBACK,
        SERVICE_ADD_GIFT_CARD,
        SERVICE_LOCK_CHECK;
    }
}
