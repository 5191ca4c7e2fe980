/*
 * Holds shared keys and fixed display settings for recommendation features: bundle and flag keys,
 * tooltip and popup close delays, font settings, and colors that chain from one primary color.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.graphics.Color;
import android.graphics.Typeface;

@SuppressWarnings("unused")
public final class SmartRecommendationConstants {

    public static final String FROM_RECOMMENDATION = "FROM_RECOMMENDATION";
    public static final String FROM_SHOPPING_CART_RECOMMENDATION = "FROM_SHOPPING_CART_RECOMMENDATION";
    public static final String HIDE_PAIRING_AND_RECOMMENDATION = "HIDE_PAIRING_AND_RECOMMENDATION";

    /**
     * Feature switches fixed at compile time; code branching on them sees only these values.
     */
    public static final boolean YOU_MIGHT_LIKE_TOOLTIP_OUTLINE = false;
    public static final long YOU_MIGHT_LIKE_TOOLTIP_CLOSE_TIME = 5000;
    public static final long RECOMMENDATION_POPUP_CLOSE_TIME = 5000;
    public static final String YOU_MIGHT_LIKE_TOOLTIP_TEXT_CUSTOM_FONT = "lato_bold";
    public static final Typeface YOU_MIGHT_LIKE_TOOLTIP_TEXT_TYPEFACE = Typeface.DEFAULT_BOLD;
    public static final int COLOR_PRIMARY = Color.parseColor("#a3b627");
    public static final int YOU_MIGHT_LIKE_TOOLTIP_TEXT_COLOR = Color.BLACK;
    /**
     * Fill, tooltip stroke and popup stroke all derive from COLOR_PRIMARY, so changing it recolors
     * all three.
     */
    public static final int YOU_MIGHT_LIKE_TOOLTIP_FILL_COLOR = COLOR_PRIMARY;
    public static final int YOU_MIGHT_LIKE_TOOLTIP_STOKE_COLOR = YOU_MIGHT_LIKE_TOOLTIP_FILL_COLOR;
    public static final int RECOMMENDATION_POPUP_STOKE_COLOR = YOU_MIGHT_LIKE_TOOLTIP_STOKE_COLOR;

    public static final String KEY_TODAY_BEST_SELLER_MENU_ID = "keys.KEY_TODAY_BEST_SELLER_MENU_ID";
    /**
     * Not final, so this is mutable static state shared by every caller in the process; it starts
     * as true each time the class is loaded.
     */
    public static boolean IsFirstShoppingRecommendationCart = true;

    public static final boolean TODAY_BEST_SELLER_POPUP_ENABLED = false;

    private SmartRecommendationConstants() {
    }
}
