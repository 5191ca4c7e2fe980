/*
 * Decides whether the wine-while-you-wait promo shows for a waitlist entry, and which message it
 * uses. A restaurant's own enable flag, when non-null, overrides the site config for both the
 * decision and the message. Only when the restaurant or its flag is null do the site config's
 * flag, threshold and message apply. The promo is on when it is enabled and its threshold is at
 * most the quote's high wait time.
 */
package com.talrino.mobile.olivegarden.utils;

import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.WaitList;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;

/**
 * Purpose      - This class is contains all wine while you wait utility methods.
 */

public class WinePromoUtils {
    public static boolean isWineWhileYouWaitEnable(SiteConfigModel siteConfigModel, RestaurantDetail jwlRestaurant, WaitList waitList) {
        // Without a quote or high time this is 0, so only a threshold of 0 or less can pass.
        int highTime = getHighTime(waitList);
        return (isRestaurantWineWhileYouWaitEnable(jwlRestaurant) == null
                ? isSiteConfigWineWhileYouWaitEnable(siteConfigModel, highTime) :
                isRestaurantWineWhileYouWaitEnable(jwlRestaurant, highTime));
    }

    private static boolean isSiteConfigWineWhileYouWaitEnable(SiteConfigModel siteConfigModel, int highTime) {
        // Example: threshold 15 with high time "20" gives 15 <= 20, so the promo shows.
        return siteConfigModel != null && siteConfigModel.isEnableWebaheadPromo() && siteConfigModel.getWebAheadPromoThreshold() <= highTime;
    }

    private static Boolean isRestaurantWineWhileYouWaitEnable(RestaurantDetail jwlRestaurant) {
        // A null result means the restaurant has no setting, which sends callers to the site
        // config.
        return (jwlRestaurant != null ? jwlRestaurant.getEnableWebaheadPromo() : null);
    }

    private static boolean isRestaurantWineWhileYouWaitEnable(RestaurantDetail jwlRestaurant, int highTime) {
        return jwlRestaurant.getEnableWebaheadPromo() && jwlRestaurant.getWebAheadPromoThreshold() <= highTime;
    }

    public static String getWineWhileYouWaitMessage(SiteConfigModel siteConfigModel, RestaurantDetail jwlRestaurant) {
        // The message follows the same source choice as the enable check, even when the
        // restaurant's message is null.
        return (isRestaurantWineWhileYouWaitEnable(jwlRestaurant) == null
                ? getSiteConfigWineWhileYouWaitMessage(siteConfigModel) :
                getRestaurantWineWhileYouWaitMessage(jwlRestaurant));
    }

    private static String getRestaurantWineWhileYouWaitMessage(RestaurantDetail jwlRestaurant) {
        return jwlRestaurant.getWebAheadPromoMessage();
    }

    private static String getSiteConfigWineWhileYouWaitMessage(SiteConfigModel siteConfigModel) {
        return (siteConfigModel != null ? siteConfigModel.getWebAheadPromoMessage() : null);
    }

    private static int getHighTime(WaitList waitList) {
        if (waitList != null && waitList.getQuote() != null && waitList.getQuote().getHighTime() != null)
            return CommonUtils.stringToInteger(waitList.getQuote().getHighTime());

        return 0;
    }
}
