/*
 * Keeps up to five recent search strings as one JSON array in a private SharedPreferences file,
 * written and read with Gson. Adding skips duplicates and drops the oldest entry when five are
 * already stored. Reading returns null when no context is given or nothing has been saved.
 */
package com.talrino.mobile.olivegarden.utils.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchResults {

    public static final String PREFS_NAME = "SEARCHDETAILS";
    public static final String SEARCHRESULT = "Search_result";

    public SearchResults() {
        super();
    }

    public void saveFavorites(Context context, List<String> favorites) {
        SharedPreferences settings;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        // The whole list is written as one JSON string, replacing any earlier value; apply saves
        // it in the background.
        String searchItems = gson.toJson(favorites);

        editor.putString(SEARCHRESULT, searchItems);

        editor.apply();
    }

    public void addSearchResults(Context context, String search) {
        List<String> searchItem = getSearchResults(context);
        if (searchItem == null)
            searchItem = new ArrayList<>();
        // A repeated search is neither added again nor moved to the end.
        if (!searchItem.contains(search)) {
            // When the list is full, index 0 (the oldest) is dropped, so the newest search is
            // always last.
            if (searchItem.size() == 5) {
                searchItem.remove(0);
            }
            searchItem.add(search);
            saveFavorites(context, searchItem);
        }
    }

    public void removeFavorite(Context context, String product) {
        ArrayList<String> favorites = getSearchResults(context);
        if (favorites != null) {
            // Removes the first equal entry only, and saves the list even when nothing was
            // removed.
            favorites.remove(product);
            saveFavorites(context, favorites);
        }
    }

    public ArrayList<String> getSearchResults(Context context) {
        SharedPreferences settings;
        ArrayList<String> favorites = null;

        if (context != null) {
            settings = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);

            if (settings.contains(SEARCHRESULT)) {
                String jsonFavorites = settings.getString(SEARCHRESULT, null);
                Gson gson = new Gson();
                String[] searchItems = gson.fromJson(jsonFavorites,
                        String[].class);

                // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that
                // callers can add to and remove from.
                List<String> searchItem = Arrays.asList(searchItems);

                favorites = new ArrayList<String>(searchItem);
            }
        }

        return favorites;
    }
}
