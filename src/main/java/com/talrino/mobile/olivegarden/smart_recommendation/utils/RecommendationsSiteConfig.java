/*
 * Resolves smart-recommendation settings for the menu grid, menu browser, product details and
 * shopping cart screens from the SiteConfigModel, falling back to built-in values. Every getter
 * fetches the site config anew through CommonUtils.getSiteConfig, so results follow the config
 * current at call time. Thresholds use the remote value only when it is above zero, and enable
 * flags are false without a config. Display texts use the remote string only when it is non-null
 * and non-empty, otherwise a string resource or, for two greeting pieces, an empty string.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SiteConfigModel;

public final class RecommendationsSiteConfig {

    private RecommendationsSiteConfig() {}

    /**
     * Fallback thresholds for each screen, used when the config is missing or its value is zero or
     * negative.
     */
    public static final int DEFAULT_MENU_GRID_SMART_RECOMMENDATIONS_THRESHOLD = 6;
    public static final int DEFAULT_MENU_BROWSER_SMART_RECOMMENDATIONS_THRESHOLD = 2;
    public static final int DEFAULT_PRODUCT_DETAILS_SMART_RECOMMENDATIONS_THRESHOLD = 4;
    public static final int DEFAULT_SHOPPING_CART_SMART_RECOMMENDATIONS_THRESHOLD = 3;

    /**
     * A remote value of 0 counts as unset, so 0 or -3 give 6, while 8 gives 8.
     */
    public static int getMenuGridSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getMenuGridSmartRecAppThreshold() > 0 ?
                siteConfig.getMenuGridSmartRecAppThreshold() :
                DEFAULT_MENU_GRID_SMART_RECOMMENDATIONS_THRESHOLD;
    }

    /**
     * A missing config disables the feature rather than enabling it.
     */
    public static boolean isEnableMenuGridSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.isEnableMenuGridSmartRec();
    }

    public static int getMenuBrowserSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getMenuBrowseSmartRecAppThreshold() > 0 ?
                siteConfig.getMenuBrowseSmartRecAppThreshold() :
                DEFAULT_MENU_BROWSER_SMART_RECOMMENDATIONS_THRESHOLD;
    }

    /**
     * Backed by the config's menu-items flag; false without a config.
     */
    public static boolean isEnableMenuBrowserSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.isEnableMenuItemsSmartRec();
    }

    public static int getProductDetailsSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getProductDetailsSmartRecAppThreshold() > 0 ?
                siteConfig.getProductDetailsSmartRecAppThreshold() :
                DEFAULT_PRODUCT_DETAILS_SMART_RECOMMENDATIONS_THRESHOLD;
    }

    /**
     * Backed by the config's menu-details flag; false without a config.
     */
    public static boolean isEnableMenuDetailsSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.isEnableMenuDetailsSmartRec();
    }

    /**
     * Same rule as the other thresholds: a config value of 2 is used, and a value of 0 falls back
     * to 3.
     */
    public static int getShoppingCartSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getShoppingCartSmartRecAppThreshold() > 0 ?
                siteConfig.getShoppingCartSmartRecAppThreshold() :
                DEFAULT_SHOPPING_CART_SMART_RECOMMENDATIONS_THRESHOLD;
    }

    public static boolean isEnableShoppingCartSmartRecommendationsThreshold(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.isEnableShoppingCartSmartRec();
    }

    /**
     * Empty strings count as unset, so a blank remote tooltip shows the
     * sr_you_might_like_description resource instead.
     */
    public static String getRecMenuListToolTip(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecMenuListToolTip() != null &&
                !siteConfig.getSmartRecMenuListToolTip().isEmpty() ?
                siteConfig.getSmartRecMenuListToolTip() :
                context.getString(R.string.sr_you_might_like_description);
    }

    /**
     * The title, description and label of the tab popup each fall back independently, so a config
     * can override just one of them.
     */
    public static String getSmartRecTabPopUpTitle(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecTabModalTitle() != null &&
                !siteConfig.getSmartRecTabModalTitle().isEmpty() ?
                siteConfig.getSmartRecTabModalTitle() :
                context.getString(R.string.sr_recommendation_tab_intro_header_placeholder2);
    }

    public static String getSmartRecTabPopUpDescription(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecTabModalDescription() != null &&
                !siteConfig.getSmartRecTabModalDescription().isEmpty() ?
                siteConfig.getSmartRecTabModalDescription() :
                context.getString(R.string.sr_recommendation_tab_intro_description);
    }

    public static String getSmartRecTabModalLabel(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecTabModalLabel() != null &&
                !siteConfig.getSmartRecTabModalLabel().isEmpty() ?
                siteConfig.getSmartRecTabModalLabel() :
                context.getString(R.string.sr_recommendation_tab_title);
    }

    /**
     * Joins the two remote empty-state texts with a newline, a space and a newline, treating nulls
     * as empty. The resource text is used only when the joined result is blank after trimming:
     * both null gives "\n \n", which trims to nothing, so the resource wins, while "A" with null
     * gives "A\n \n".
     */
    public static String getSmartRecMenuGridNoRecord(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        if (siteConfig != null) {
            final String formatText = (siteConfig.getSmartRecMenuGridEmptyText1() != null ?
                    siteConfig.getSmartRecMenuGridEmptyText1() : "") + "\n \n"
                    + (siteConfig.getSmartRecMenuGridEmptyText2() != null ?
                    siteConfig.getSmartRecMenuGridEmptyText2() : "");
            if (formatText.trim().length() > 0) {
                return formatText;
            }
        }
        return context.getString(R.string.sr_recommendation_tab_no_record);
    }

    /**
     * Order-history hint, falling back to the sr_recommendation_tab_hint resource.
     */
    public static String getSmartRecMenuGridOrderHistoryText(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecMenuGridOrderHistoryText() != null &&
                !siteConfig.getSmartRecMenuGridOrderHistoryText().isEmpty() ?
                siteConfig.getSmartRecMenuGridOrderHistoryText() :
                context.getString(R.string.sr_recommendation_tab_hint);
    }

    public static String getProductDetailsSmartDescription(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getProductDetailsSmartDescription() != null &&
                !siteConfig.getProductDetailsSmartDescription().isEmpty() ?
                siteConfig.getProductDetailsSmartDescription() :
                context.getString(R.string.sr_great_pairings_title);
    }

    /**
     * The shopping cart popup heading comes from the add-extras setting.
     */
    public static String getAddExtrasInfo(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getAddExtrasInfo() != null &&
                !siteConfig.getAddExtrasInfo().isEmpty() ?
                siteConfig.getAddExtrasInfo() :
                context.getString(R.string.sr_shopping_cart_popup_title);
    }

    /**
     * Unlike the other texts, the greeting pieces have no resource fallback and return an empty
     * string when unset, so callers get blank output in that case.
     */
    public static String getSmartRecHiText(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecHiText() != null &&
                !siteConfig.getSmartRecHiText().isEmpty() ?
                siteConfig.getSmartRecHiText() : "";
    }

    /**
     * Same empty-string fallback as getSmartRecHiText.
     */
    public static String getSmartRecThereText(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecThereText() != null &&
                !siteConfig.getSmartRecThereText().isEmpty() ?
                siteConfig.getSmartRecThereText() : "";
    }

    /**
     * Falls back to the sr_got_it resource.
     */
    public static String getSmartRecGotItText(final Context context) {
        final SiteConfigModel siteConfig = CommonUtils.getSiteConfig(context);
        return siteConfig != null && siteConfig.getSmartRecGotItText() != null &&
                !siteConfig.getSmartRecGotItText().isEmpty() ?
                siteConfig.getSmartRecGotItText() :
                context.getString(R.string.sr_got_it);
    }
}
