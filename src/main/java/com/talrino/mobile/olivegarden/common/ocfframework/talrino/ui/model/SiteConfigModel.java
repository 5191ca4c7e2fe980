/*
 * Holds site-wide settings in one flat object: catalogue ids, hours and messages, payment and
 * fraud flags, reservation and wait-list values, geofence and smartRec settings, plus four small
 * nested types. No method here sets a field, so after construction the object changes only through
 * the lists its getters return, which are the held lists themselves. Unset fields keep Java
 * defaults: 0 or 0.0 for numbers, false for booleans, null for strings, lists and nested objects.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;
import java.util.List;

/**
 * Site-wide settings, read from the site settings service and, when that fails, from the bundled
 * siteConfig.json (siteConfigSpanish.json in Spanish). Restaurant-level values in RestaurantDetail
 * override several of these.
 */
public class SiteConfigModel implements Serializable {

    /**
     * Int counts and limits like this one read 0 when unset, which looks the same as a configured
     * zero.
     */
    private int numItemsCart;
    private String allCategoryId;
    private String lunchCategoryId;
    /**
     * Returned as is by getProfanityWords; null when unset, so a caller has to check before
     * iterating.
     */
    private List<String> profanityWords;
    /**
     * These three mirror RestaurantDetail's lists of the same names and types; RestaurantDetail
     * can replace closedDays and specialHourInfo through setters, this class cannot.
     */
    private List<String> closedDays;
    private List<RestaurantHourInfo> specialHourInfo;
    private List<RestaurantHourInfo> messagesInfo;
    /**
     * For Java serialization of the whole model to work, every object in these lists, like every
     * field value, has to be serializable at run time, or writeObject throws
     * NotSerializableException.
     */
    private List<SiteMetaInfoModel> siteMetaInfo;
    private List<QuestionInfo> questionInfo;
    private Keys keys;
    private AppUpdate appUpdate;
    /**
     * The same message and URL pair exists on RestaurantDetail, with the same types.
     */
    private String appSystemAlertMessage;
    private AppSystemAlertURL appSystemAlertURL;
    private String ccpaDoNotSellUrl;
    private boolean enableCCPAForApps;
    private int limitFeedbackTime;
    private int numGiftCardsInProfile;
    /**
     * Text, unlike the int radius fields below, so a caller needing a number has to parse it;
     * Integer.parseInt(null) throws NumberFormatException.
     */
    private String maxSearchRadius;
    /**
     * baseLeadTime and cateringBaseLeadTime sit beside RestaurantDetail's restBaseLeadTime and
     * cateringBaseLeadTime, all int and 0 when unset.
     */
    private int baseLeadTime;
    private int cateringBaseLeadTime;
    private int offsetFutureOrders;
    private int togoTimeInterval;
    private int lunchHourExtensionTime;
    /**
     * Both amounts are double and 0.0 when unset, so a check such as total >=
     * getOrderThresholdAmt() passes for any nonnegative total.
     */
    private double orderThresholdAmt;
    private double catPickupOrderThresholdAmt;
    private String togoPickupPaymentMethod;
    private String cateringPickupPaymentMethod;
    /**
     * Primitive here, so unset reads false, while RestaurantDetail's enableOrderCapacity is a
     * Boolean and reads null.
     */
    private boolean enableOrderCapacity;
    private boolean complimentaryItemsEnabled;
    private boolean enableItemInstrsApprvlRule;
    private boolean enableSplInstrsApprvlRule;
    /**
     * Lists of UtensilsEnabled and CondimentInfo, null when unset like every list in this class.
     */
    private List<UtensilsEnabled> utensilsEnabled;
    private List<CondimentInfo> condimentInfo;
    private CarryoutBagDetails carryoutBagDetails;
    private boolean includeTaxForTip;
    private boolean includeDeliveryFeeForTip;
    /**
     * The boolean flags from here to webPayEnabled are primitive and read false when unset.
     */
    private boolean appRsaEnabled;
    private boolean enableCVVAuthentication;
    private boolean paypalAppToGoEnabled;
    private boolean paypalAppMobilePayEnabled;
    private boolean appGooglePay;
    private boolean mPayAppGooglePay;
    /**
     * The one int among these flags; 0 when unset.
     */
    private int googlePayThresholdDays;
    private GooglePayConfig googlePayConfig;
    private boolean fraudProtectAppEnabled;
    private boolean fraudProtectEnforceAppEnabled;
    private boolean fraudProtectAppGooglePayEnabled;
    private boolean fraudProtectMpayAppEnabled;
    private boolean fraudProtectEnforceMpayAppEnabled;
    /**
     * The getter is isAppPayEnabled, while RestaurantDetail reads its counterpart through
     * getIsAppPayEnabled.
     */
    private boolean appPayEnabled;
    private boolean webPayEnabled;
    /**
     * Same name and int type as RestaurantDetail's mPayMaxThreshold; mPayAttemptsThreshold below
     * has no counterpart there.
     */
    private int mPayMaxThreshold;
    private int mPayAttemptsThreshold;
    /**
     * Nested MobilePay object, null when unset, so reading its flags needs a null check first.
     */
    private MobilePay mobilePay;
    private boolean reservationEnabled;
    private String reservationDefaultTime;
    /**
     * Five separate strings rather than a list, so code visiting all of them calls each of the
     * five getters.
     */
    private String dineDefaultTime;
    private String dineDefaultTime2;
    private String dineDefaultTime3;
    private String dineDefaultTime4;
    private String dineDefaultTime5;
    private String lunchDefaultTime;
    private String lunchUnavailableDefaultTime;
    /**
     * A single indicator string and a list of them are both held; neither is derived from the
     * other here.
     */
    private String reservationIndicator;
    private List<String> reservationIndicatorList;
    /**
     * Primitive boolean here, but a Boolean in RestaurantDetail and SearchResultRestaurant, so
     * only this copy is never null.
     */
    private boolean enableWebAheadForApp;
    private boolean enableJoinWaitListforNoWait;
    private int defaultWaitTimePartySize;
    /**
     * Text like maxSearchRadius, while restrictWaitlistThreshold and waitlistRadius below are int.
     */
    private String estimatedWaitTimeThreshold;
    private String estimatedThresholdText;
    private int restrictWaitlistThreshold;
    private int waitlistRadius;
    /**
     * Primitive flag paired with a String time; in RestaurantDetail the same flag is a Boolean.
     */
    private boolean waitlistAutoRemoveEnabled;
    private String waitlistAutoRemoveTime;
    /**
     * The four webahead promo fields repeat RestaurantDetail's, except that the flag is primitive
     * here and boxed there.
     */
    private boolean enableWebaheadPromo;
    private int webAheadPromoThreshold;
    private String webAheadPromoMessage;
    private String webaheadPromoHomeMessage;
    /**
     * enableGeoFence and geoFenceLocationRadius also exist in RestaurantDetail with the same
     * types; the alert threshold below exists only here.
     */
    private boolean enableGeoFence;
    private int geoFenceLocationRadius;
    private int estimatedGeoFenceAlertThreshold;
    private boolean enableABTestForApp;
    private List<String> mappABTestupsellProducts;
    /**
     * Four enable flags are followed by four int thresholds; their names do not pair one to one,
     * so match them by the names as they stand.
     */
    private boolean enableMenuGridSmartRec;
    private boolean enableMenuItemsSmartRec;
    private boolean enableMenuDetailsSmartRec;
    private boolean enableShoppingCartSmartRec;
    private int menuGridSmartRecAppThreshold;
    private int menuBrowseSmartRecAppThreshold;
    private int productDetailsSmartRecAppThreshold;
    private int shoppingCartSmartRecAppThreshold;
    /**
     * The remaining strings, down to smartRecMenuGridEmptyText2, have getters only and are null
     * when unset.
     */
    private String productDetailsSmartDescription;
    private String addExtrasInfo;
    private String smartRecMenuListToolTip;
    private String smartRecTabModalTitle;
    private String smartRecTabModalDescription;
    private String smartRecTabModalLabel;
    private String smartRecHiText;
    private String smartRecThereText;
    private String smartRecGotItText;
    private String smartRecMenuGridOrderHistoryText;
    private String smartRecMenuGridEmptyText1;
    private String smartRecMenuGridEmptyText2;

    public int getNumItemsCart() {
        return numItemsCart;
    }

    public String getAllCategoryId() {
        return allCategoryId;
    }

    public String getLunchCategoryId() {
        return lunchCategoryId;
    }

    /**
     * Hands back the held list, so a caller adding or removing words changes them for every reader
     * of this model.
     */
    public List<String> getProfanityWords() {
        return profanityWords;
    }

    public List<String> getClosedDays() {
        return closedDays;
    }

    public List<RestaurantHourInfo> getSpecialHourInfo() {
        return specialHourInfo;
    }

    public List<RestaurantHourInfo> getMessagesInfo() {
        return messagesInfo;
    }

    public List<SiteMetaInfoModel> getSiteMetaInfo() {
        return siteMetaInfo;
    }

    public List<QuestionInfo> getQuestionInfo() {
        return questionInfo;
    }

    public Keys getKeys() {
        return keys;
    }

    public AppUpdate getAppUpdate() {
        return appUpdate;
    }

    public String getAppSystemAlertMessage() {
        return appSystemAlertMessage;
    }

    public AppSystemAlertURL getAppSystemAlertURL() {
        return appSystemAlertURL;
    }

    public String getCcpaDoNotSellUrl() {
        return ccpaDoNotSellUrl;
    }

    public boolean isEnableCCPAForApps() {
        return enableCCPAForApps;
    }

    public int getLimitFeedbackTime() {
        return limitFeedbackTime;
    }

    public int getNumGiftCardsInProfile() {
        return numGiftCardsInProfile;
    }

    /**
     * Returns the raw string; no parsing or default happens here.
     */
    public String getMaxSearchRadius() {
        return maxSearchRadius;
    }

    public int getBaseLeadTime() {
        return baseLeadTime;
    }

    public int getCateringBaseLeadTime() {
        return cateringBaseLeadTime;
    }

    public int getOffsetFutureOrders() {
        return offsetFutureOrders;
    }

    public int getTogoTimeInterval() {
        return togoTimeInterval;
    }

    public int getLunchHourExtensionTime() {
        return lunchHourExtensionTime;
    }

    public double getOrderThresholdAmt() {
        return orderThresholdAmt;
    }

    public double getCatPickupOrderThresholdAmt() {
        return catPickupOrderThresholdAmt;
    }

    public String getTogoPickupPaymentMethod() {
        return togoPickupPaymentMethod;
    }

    public String getCateringPickupPaymentMethod() {
        return cateringPickupPaymentMethod;
    }

    public boolean isEnableOrderCapacity() {
        return enableOrderCapacity;
    }

    public boolean isComplimentaryItemsEnabled() {
        return complimentaryItemsEnabled;
    }

    public boolean isEnableItemInstrsApprvlRule() {
        return enableItemInstrsApprvlRule;
    }

    public boolean isEnableSplInstrsApprvlRule() {
        return enableSplInstrsApprvlRule;
    }

    public List<UtensilsEnabled> getUtensilsEnabled() {
        return utensilsEnabled;
    }

    public List<CondimentInfo> getCondimentInfo() {
        return condimentInfo;
    }

    public CarryoutBagDetails getCarryoutBagDetails() {
        return carryoutBagDetails;
    }

    public boolean isIncludeTaxForTip() {
        return includeTaxForTip;
    }

    public boolean isIncludeDeliveryFeeForTip() {
        return includeDeliveryFeeForTip;
    }

    public boolean isAppRsaEnabled() {
        return appRsaEnabled;
    }

    public boolean isEnableCVVAuthentication() {
        return enableCVVAuthentication;
    }

    public boolean isPaypalAppToGoEnabled() {
        return paypalAppToGoEnabled;
    }

    public boolean isPaypalAppMobilePayEnabled() {
        return paypalAppMobilePayEnabled;
    }

    public boolean isAppGooglePay() {
        return appGooglePay;
    }

    public boolean ismPayAppGooglePay() {
        return mPayAppGooglePay;
    }

    public int getGooglePayThresholdDays() {
        return googlePayThresholdDays;
    }

    public GooglePayConfig getGooglePayConfig() {
        return googlePayConfig;
    }

    public boolean isFraudProtectAppEnabled() {
        return fraudProtectAppEnabled;
    }

    public boolean isFraudProtectEnforceAppEnabled() {
        return fraudProtectEnforceAppEnabled;
    }

    public boolean isFraudProtectAppGooglePayEnabled() {
        return fraudProtectAppGooglePayEnabled;
    }

    public boolean isFraudProtectMpayAppEnabled() {
        return fraudProtectMpayAppEnabled;
    }

    public boolean isFraudProtectEnforceMpayAppEnabled() {
        return fraudProtectEnforceMpayAppEnabled;
    }

    public boolean isAppPayEnabled() {
        return appPayEnabled;
    }

    public boolean isWebPayEnabled() {
        return webPayEnabled;
    }

    public int getmPayMaxThreshold() {
        return mPayMaxThreshold;
    }

    public int getmPayAttemptsThreshold() {
        return mPayAttemptsThreshold;
    }

    public MobilePay getMobilePay() {
        return mobilePay;
    }

    public boolean isReservationEnabled() {
        return reservationEnabled;
    }

    public String getReservationDefaultTime() {
        return reservationDefaultTime;
    }

    public String getDineDefaultTime() {
        return dineDefaultTime;
    }

    public String getDineDefaultTime2() {
        return dineDefaultTime2;
    }

    public String getDineDefaultTime3() {
        return dineDefaultTime3;
    }

    public String getDineDefaultTime4() {
        return dineDefaultTime4;
    }

    public String getDineDefaultTime5() {
        return dineDefaultTime5;
    }

    public String getLunchDefaultTime() {
        return lunchDefaultTime;
    }

    public String getLunchUnavailableDefaultTime() {
        return lunchUnavailableDefaultTime;
    }

    public String getReservationIndicator() {
        return reservationIndicator;
    }

    public List<String> getReservationIndicatorList() {
        return reservationIndicatorList;
    }

    /**
     * Never null, unlike the Boolean getter of the same name in RestaurantDetail and
     * SearchResultRestaurant.
     */
    public boolean isEnableWebAheadForApp() {
        return enableWebAheadForApp;
    }

    public boolean isEnableJoinWaitListforNoWait() {
        return enableJoinWaitListforNoWait;
    }

    public int getDefaultWaitTimePartySize() {
        return defaultWaitTimePartySize;
    }

    public String getEstimatedWaitTimeThreshold() {
        return estimatedWaitTimeThreshold;
    }

    public String getEstimatedThresholdText() {
        return estimatedThresholdText;
    }

    public int getRestrictWaitlistThreshold() {
        return restrictWaitlistThreshold;
    }

    public int getWaitlistRadius() {
        return waitlistRadius;
    }

    public boolean isWaitlistAutoRemoveEnabled() {
        return waitlistAutoRemoveEnabled;
    }

    public String getWaitlistAutoRemoveTime() {
        return waitlistAutoRemoveTime;
    }

    /**
     * Is-prefixed here for a primitive, while RestaurantDetail exposes its boxed flag as
     * getEnableWebaheadPromo.
     */
    public boolean isEnableWebaheadPromo() {
        return enableWebaheadPromo;
    }

    public int getWebAheadPromoThreshold() {
        return webAheadPromoThreshold;
    }

    public String getWebAheadPromoMessage() {
        return webAheadPromoMessage;
    }

    public String getWebaheadPromoHomeMessage() {
        return webaheadPromoHomeMessage;
    }

    public boolean isEnableGeoFence() {
        return enableGeoFence;
    }

    public int getGeoFenceLocationRadius() {
        return geoFenceLocationRadius;
    }

    public int getEstimatedGeoFenceAlertThreshold() {
        return estimatedGeoFenceAlertThreshold;
    }

    public boolean isEnableABTestForApp() {
        return enableABTestForApp;
    }

    public List<String> getMappABTestupsellProducts() {
        return mappABTestupsellProducts;
    }

    public boolean isEnableMenuGridSmartRec() {
        return enableMenuGridSmartRec;
    }

    public boolean isEnableMenuItemsSmartRec() {
        return enableMenuItemsSmartRec;
    }

    public boolean isEnableMenuDetailsSmartRec() {
        return enableMenuDetailsSmartRec;
    }

    public boolean isEnableShoppingCartSmartRec() {
        return enableShoppingCartSmartRec;
    }

    public int getMenuGridSmartRecAppThreshold() {
        return menuGridSmartRecAppThreshold;
    }

    public int getMenuBrowseSmartRecAppThreshold() {
        return menuBrowseSmartRecAppThreshold;
    }

    public int getProductDetailsSmartRecAppThreshold() {
        return productDetailsSmartRecAppThreshold;
    }

    public int getShoppingCartSmartRecAppThreshold() {
        return shoppingCartSmartRecAppThreshold;
    }

    public String getProductDetailsSmartDescription() {
        return productDetailsSmartDescription;
    }

    public String getAddExtrasInfo() {
        return addExtrasInfo;
    }

    public String getSmartRecMenuListToolTip() {
        return smartRecMenuListToolTip;
    }

    public String getSmartRecTabModalTitle() {
        return smartRecTabModalTitle;
    }

    public String getSmartRecTabModalDescription() {
        return smartRecTabModalDescription;
    }

    public String getSmartRecTabModalLabel() {
        return smartRecTabModalLabel;
    }

    public String getSmartRecHiText() {
        return smartRecHiText;
    }

    public String getSmartRecThereText() {
        return smartRecThereText;
    }

    public String getSmartRecGotItText() {
        return smartRecGotItText;
    }

    public String getSmartRecMenuGridOrderHistoryText() {
        return smartRecMenuGridOrderHistoryText;
    }

    public String getSmartRecMenuGridEmptyText1() {
        return smartRecMenuGridEmptyText1;
    }

    public String getSmartRecMenuGridEmptyText2() {
        return smartRecMenuGridEmptyText2;
    }

    /**
     * A security question; translations holds its Spanish text.
     */
    public static class QuestionInfo implements Serializable {

        /**
         * challengeQuestionId, challengeQuestion and translations all stay null until filled from
         * outside; no getter here substitutes a default.
         */
        private String challengeQuestionId;
        private String challengeQuestion;
        private Translations translations;

        public String getChallengeQuestionId() {
            return challengeQuestionId;
        }

        public String getChallengeQuestion() {
            return challengeQuestion;
        }

        /**
         * Null when unset; callers have to check it before calling getEs_US.
         */
        public Translations getTranslations() {
            return translations;
        }
    }

    /**
     * Links back to QuestionInfo through es_US, so a question can hold another question that could
     * hold its own translations; Java serialization writes such a chain, and any loop in it, by
     * reference.
     */
    public static class Translations implements Serializable {

        private QuestionInfo es_US;

        /**
         * Returns the nested QuestionInfo itself, null when unset.
         */
        public QuestionInfo getEs_US() {
            return es_US;
        }
    }

    /**
     * Two primitive flags that read false when unset; the MobilePay itself is null unless set.
     */
    public static class MobilePay implements Serializable {

        private boolean enabledForAuthenticated;
        private boolean disableMobilePayForChargeBackGuest;

        public boolean isEnabledForAuthenticated() {
            return enabledForAuthenticated;
        }

        public boolean isDisableMobilePayForChargeBackGuest() {
            return disableMobilePayForChargeBackGuest;
        }
    }

    /**
     * Wraps a single GoogleApi value, null when unset; getGoogleApi returns it as is.
     */
    public static class Keys implements Serializable {

        private GoogleApi googleApi;

        public GoogleApi getGoogleApi() {
            return googleApi;
        }
    }
}
