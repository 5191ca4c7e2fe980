/*
 * Reads the user's favorite restaurant, which is stored as JSON in preferences, and turns it back
 * into a SearchResultRestaurant. It also holds a shared static list of favorite restaurant ids.
 */
package com.talrino.mobile.olivegarden.utils;

import android.content.Context;

import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.SearchResultRestaurant;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to fetch favourite restaurant details
 *
 */
public class MainContentFragmentUtils {
    /**
     * One list shared by all callers. Nothing in this class adds to it, so its contents come only
     * from callers changing the list returned by the getter.
     */
    private static List<String> favRestaurantIds = new ArrayList<>();

    public static List<String> getFavRestaurantIds() {
        return favRestaurantIds;
    }

    /**
     * A null JSON string returns the default restaurant as it is. Any other string is handed to
     * CommonUtils.convertJsonToClass.
     */
    public static SearchResultRestaurant getFavoriteRestaurantData(String favJsonString, SearchResultRestaurant defaultRestaurant) {
        SearchResultRestaurant restaurantData = null;
        if (favJsonString != null) {
            restaurantData = CommonUtils.convertJsonToClass(favJsonString, SearchResultRestaurant.class);
        } else {
            restaurantData = defaultRestaurant;
        }
        return restaurantData;
    }

    /**
     * Passes null as the default, so a user with no stored favorite gets null.
     */
    public static SearchResultRestaurant getFavoriteRestaurant(Context context) {
        String favJsonString = PreferenceManager.FAVORITE_RESTAURANT_OBJECT.getStringValue(context);
        return getFavoriteRestaurantData(favJsonString, null);
    }
}
