/*
 * Formats menu text, prices and calorie labels for display, and keeps smart-recommendation results
 * as JSON strings in preferences. Descriptions are URL-decoded and stripped of HTML, and prices
 * become two-decimal dollar strings. Calorie text comes from the NutritionFact whose SKU matches a
 * menu item, with optional extra calories added. Recommendation results are stored two ways: one
 * serialized RecommendationMenu under SR_MENU_RECOMMENDATION_LIST, and a map from a key to
 * serialized RecommendationMenu JSON under SR_MENU_LISTING_RECOMMENDATION_LIST, each with its own
 * read and clear methods.
 */
package com.talrino.mobile.olivegarden.smart_recommendation.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuDetails;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrient;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Nutrition;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.smart_recommendation.network.model.RecommendationMenu;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public final class FormatUtils {

    /**
     * Static-only holder; the private constructor blocks instantiation.
     */
    private FormatUtils() {}

    /**
     * Null or empty input is returned unchanged; otherwise the text is percent-decoded as UTF-8,
     * then parsed as HTML keeping only the text, so "%3Cb%3EPasta%3C%2Fb%3E" becomes "Pasta".
     */
    @Nullable
    public static String formatDescription(final String description) {
        String desc = description;
        if (desc != null && !desc.isEmpty()) {
            Spanned formatted;
            try {
                // URLDecoder also turns '+' into a space; a malformed percent sequence such as a
                // lone '%' throws IllegalArgumentException and lands in the fallback below.
                formatted = Html.fromHtml(URLDecoder.decode(desc, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // The fallback parses the raw string as HTML without decoding, so markup is still
                // removed.
                formatted = Html.fromHtml(desc);
                Log.e("ERROR", "a unsupported encoding exception was thrown", e);
            }
            // String.valueOf on the Spanned drops the styling and keeps the plain characters.
            desc = (formatted != null ? String.valueOf(formatted) : null);
        }
        return desc;
    }

    /**
     * The default locale sets the decimal separator, so 7.5 gives "$7.50" in most locales and
     * "$7,50" in locales that use commas; the dollar sign is fixed.
     */
    @NonNull
    public static String formatPrice(final double price) {
        return String.format(Locale.getDefault(), "$%.2f", price);
    }

    /**
     * Null or empty gives "$0.00". Two or more prices give the starting_at string plus the lowest
     * price. A single price shows as-is only when above 0.0001; otherwise the result is an empty
     * string.
     */
    @NonNull
    public static String getPriceFromList(@Nullable final List<Double> prices,
                                          @NonNull final Context context) {
        if (prices == null || prices.isEmpty()) {
            return formatPrice(0.0);
        } else if (prices.size() > 1) {
            // The min is always present because the list has at least two entries here; for
            // [12.99, 9.5] the label ends in "$9.50".
            double min = prices.stream()
                    .mapToDouble(Double::doubleValue).min().getAsDouble();
            return context.getResources().getString(R.string.starting_at) + " " + formatPrice(min);
        } else if (prices.size() == 1 && prices.get(0) > 0 && prices.get(0) > 0.0001) {
            return formatPrice(prices.get(0));
        } else {
            return "";
        }
    }

    /**
     * Same as the three-argument form with no extra calories.
     */
    public static void setCaloriesText(final TextView tvCalories,
                                       final MenuDetails detail) {
        setCaloriesText(tvCalories, detail, 0);
    }

    /**
     * Does nothing for a null view or detail; with no nutrition facts the view is hidden but keeps
     * its layout space.
     */
    public static void setCaloriesText(final TextView tvCalories,
                                       final MenuDetails detail,
                                       int addCalories) {
        if (tvCalories == null || detail == null) {
            return;
        }
        final List<NutritionFact> nutritionFacts = detail.getNutritionFacts();
        if (nutritionFacts == null || nutritionFacts.isEmpty()) {
            tvCalories.setVisibility(View.INVISIBLE);
            return;
        }
        // Only the first fact whose SKU equals the detail's catalog ref id, ignoring case, is
        // turned into text; addCalories goes into that one computation.
        final String calories = nutritionFacts.stream().filter(Objects::nonNull)
                .filter(nf -> nf.getSku() != null &&
                        nf.getSku().equalsIgnoreCase(detail.getCatalogRefId()))
                .map(nf -> getCalories(tvCalories.getContext(), nf, addCalories))
                .findFirst()
                .orElse(null);
        // INVISIBLE rather than GONE keeps the surrounding layout from shifting when no matching
        // text is found.
        tvCalories.setVisibility(calories != null ? View.VISIBLE : View.INVISIBLE);
        tvCalories.setText(calories);
    }

    /**
     * Appends the cal_text string directly after the number, so 450 is followed by that string
     * with no separator added.
     */
    private static String formatCalories(@NonNull final Context context, final int calories) {
        return String.format("%s%s", calories, context.getString(R.string.cal_text));
    }

    /**
     * Priority order: a dynamic fact uses the calorie string plus addCalories, else the FDA
     * message. Otherwise a nutrient sum across several nutrition entries wins, then the calorie
     * string plus addCalories, then the FDA message.
     */
    private static String getCalories(@NonNull final Context context,
                                      @Nullable final NutritionFact nutritionFact,
                                      int addCalories) {
        if (nutritionFact == null) {
            return null;
        }
        final String nutrition = nutritionFact.getCalories();
        if (nutrition != null && !nutrition.isEmpty()) {
            // The calorie string must be a plain integer: Integer.parseInt throws
            // NumberFormatException for text such as "450.5", and nothing here catches it. For
            // "300" with addCalories 50, the running total is 350.
            addCalories += Integer.parseInt(nutrition);
        }
        final String nutritionalFDAMessage = nutritionFact.getNutritionalFDAMessage();
        final List<Nutrition> nutri = nutritionFact.getNutritions();
        if (nutritionFact.getNutritionDynamic()) { //show dynamic calories, if any
            return nutrition != null && !nutrition.isEmpty() ?
                    formatCalories(context, addCalories) : nutritionalFDAMessage;
        }
        if (nutri != null && !nutri.isEmpty() &&
                nutritionalFDAMessage != null && nutritionalFDAMessage.isEmpty()) {
            return nutritionalFDAMessage;
        }
        // A nutrient sum, when found, replaces the calorie string and ignores addCalories.
        final String caloriesNutritions = getCalories(context, nutritionFact.getNutritions());
        return (caloriesNutritions != null ? caloriesNutritions :
                (nutrition != null && !nutrition.isEmpty()) ?
                        formatCalories(context, addCalories) :
                        nutritionFact.getNutritionalFDAMessage());
    }

    // Sums the "cal" nutrients; only used when there is more than one nutrition entry
    @Nullable
    private static String getCalories(@NonNull final Context context, @Nullable final List<Nutrition> nutritions) {
        // One nutrition entry or none yields null, so the caller falls back to the fact's own
        // calorie string.
        if (nutritions == null || nutritions.size() <= 1) {
            return null;
        }
        // -1 marks that no "cal" nutrient was seen, so a list without calorie nutrients returns
        // null, while one whose calories add up to 0 still returns a 0 label.
        int calories = -1;
        for (final Nutrition nutrition : nutritions) {
            final List<Nutrient> nutrients = nutrition.getNutrients();
            for (final Nutrient nutrient : nutrients) {
                if (nutrient.getMetric().equalsIgnoreCase("cal")) {
                    if (calories < 0) {
                        calories = 0;
                    }
                    // The cast truncates each value, so 120.7 adds 120.
                    calories += (int)nutrient.getValue();
                }
            }
        }
        return calories >= 0 ? formatCalories(context, calories) : null;
    }

    /**
     * Stores the whole recommendation as one JSON string, replacing any earlier one;
     * getRecommendationMenuList reads it back.
     */
    public static void setMenuRecommendationTab(final Context context,
                                         final RecommendationMenu menuRecommendation) {
        final String json = CommonUtils.convertClassToJson(menuRecommendation);
        PreferenceManager.SR_MENU_RECOMMENDATION_LIST.setStringValue(context, json);
    }

    /**
     * Returns null when the stored JSON does not convert or has no success response; otherwise
     * returns the entity list from its content.
     */
    public static List<RecommendationMenu.Entity> getRecommendationMenuList(final Context context) {
        RecommendationMenu menuInfo = null;
        final String json = PreferenceManager.SR_MENU_RECOMMENDATION_LIST.getStringValue(context);
        menuInfo = CommonUtils.convertJsonToClass(context, json, RecommendationMenu.class);

        if (menuInfo == null) {
            return null;
        } else {
            RecommendationMenu.Response menuResponse = menuInfo.getSuccessResponse();
            if (menuResponse == null) {
                return null;
            }
            return menuResponse.getContent().getRecEntitiesResults();
        }
    }

    /**
     * Writing an empty string is how the stored recommendation is removed.
     */
    public static void clearMenuRecommendationTab(final Context context) {
        PreferenceManager.SR_MENU_RECOMMENDATION_LIST.setStringValue(context, "");
    }

    /**
     * Reads the stored key-to-JSON map, adds or replaces the entry for keyPrjID, and writes the
     * whole map back as one JSON object string. Storing under "a" then "b" keeps both, and storing
     * "a" again overwrites its value.
     */
    public static void setMenuListingMap(final Context context, final String keyPrjID,
                                         final String createRecommendationString) {
        final Map<String, String> classList = new HashMap<>();
        String mapList = PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.getStringValue(context);
        // An empty or missing stored value starts a new map instead of parsing.
        if (mapList != null && mapList.length() > 0) {
            final Gson gson = new Gson();
            Type mapType = TypeToken.getParameterized(HashMap.class, String.class, String.class).getType();
            classList.putAll((HashMap<? extends String, ? extends String>) gson
                    .fromJson(mapList, mapType));
        }
        classList.put(keyPrjID, createRecommendationString);

        final JSONObject json = new JSONObject(classList);
        mapList = json.toString();
        PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.setStringValue(context, "");
        PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.setStringValue(context, mapList);
    }

    /**
     * Returns the entity list stored for keyPrjID, ignoring case, or null when there is no stored
     * map, no match, or no success response in the matched JSON.
     */
    public static List<RecommendationMenu.Entity> getMenuListingByCategory(final Context context,
                                                                            final String keyPrjID) {
        final String locationListMap =
                PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.getStringValue(context);
        if (locationListMap.length() > 0) {
            final Gson gson = new Gson();
            RecommendationMenu menuInfo = null;
            Type mapType = TypeToken.getParameterized(HashMap.class, String.class, String.class).getType();
            final HashMap<String, String> map = gson.fromJson(locationListMap, mapType);
            // Every key is compared instead of using get, so keys that differ only in case still
            // match; the first match with a success response is returned.
            for (final String menuListing : map.keySet()) {
                if (menuListing.toLowerCase().equalsIgnoreCase(keyPrjID.toLowerCase())) {
                    String json = map.get(menuListing);
                    menuInfo = CommonUtils.convertJsonToClass(context, json, RecommendationMenu.class);
                    if (menuInfo != null) {
                        RecommendationMenu.Response menuResponse = menuInfo.getSuccessResponse();
                        if (menuResponse != null) {
                            return menuResponse.getContent().getRecEntitiesResults();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Empties the whole key-to-JSON map, not a single entry.
     */
    public static void clearMenuListingRecommendation(final Context context) {
        PreferenceManager.SR_MENU_LISTING_RECOMMENDATION_LIST.setStringValue(context, "");
    }
}
