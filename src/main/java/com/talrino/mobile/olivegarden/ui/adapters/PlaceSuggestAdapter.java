/*
 * Supplies autocomplete suggestions for a text field by querying the Places autocomplete web
 * service and then appending saved searches. The filter's performFiltering calls autocomplete off
 * the main thread; autocomplete builds the request URL, reads the JSON reply and collects each
 * prediction's description. publishResults stores that list, appends an empty separator entry plus
 * the stored search results, and refreshes. getView draws normal entries as text and the empty
 * entry as a divider. autocomplete is static and reads its API key through the static context
 * assigned by the most recent constructor call.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.LOG;
import com.talrino.mobile.olivegarden.utils.Constants;
import com.talrino.mobile.olivegarden.utils.ui.CommonUtils;
import com.talrino.mobile.olivegarden.utils.ui.SearchResults;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSuggestAdapter extends ArrayAdapter<String> implements Filterable {
    private static final String TAG = "PlaceSuggestAdapter";
    /**
     * Stays null until the first published result, and getCount reports 0 until then.
     */
    private ArrayList<String> resultList;
    private static Context mContext;

    private static final String PREDICTIONS = "predictions";
    private static final String UTF = "utf8";
    private static final String TYPES = "&types=";

    /*
     * Google Places Specific Data
     */
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";
    private static final String LOCATION_SPECIFIC = "&components=country:US|country:CA";
    private static final String STATIC_QUERY = "?key=";
    private static final String INPUT = "&input=";

    private SearchResults sharedPreference;
    private int layoutResourceId;

    /**
     * The activity goes to ArrayAdapter and backs getContext(). The second context is written into
     * a static field that all instances share and that autocomplete uses.
     */
    public PlaceSuggestAdapter(FragmentActivity context, int resource, Context mContext) {
        super(context, resource);
        this.mContext = mContext;
        sharedPreference = new SearchResults();
        layoutResourceId = resource;
    }

    @Override
    public int getCount() {
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // A position outside the list, or a null list, yields an empty string instead of an
        // exception.
        try {
            return resultList.get(position);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
        }
        View divider = convertView.findViewById(R.id.divider);

        TextView view = convertView.findViewById(R.id.search_result);
        view.setText(getItem(position));
        // An empty entry is the separator between suggestions and saved searches, so it shows only
        // the divider.
        if ("".equalsIgnoreCase(resultList.get(position))) {
            view.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                try {
                    ArrayList<String> results = new ArrayList<>();
                    // A null or empty constraint publishes an empty list without any network
                    // request.
                    if (constraint != null && constraint.length() > 0) {
                        results = autocomplete(constraint.toString());
                    }
                    filterResults.values = results;
                    filterResults.count = results.size();
                }catch (Exception e){
                    LOG.e(TAG, "Error: ", e);
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, final FilterResults results) {
               try {
                   // The list returned by performFiltering is kept as-is, and the separator and
                   // saved searches are appended to it below.
                   resultList = (ArrayList<String>) results.values;
                   if (resultList.size() > 0) {
                       notifyDataSetChanged();
                   } else {
                       notifyDataSetInvalidated();
                   }

                   // Empty entry separates the suggestions from the saved search results
                   resultList.add("");

                   if (sharedPreference != null && sharedPreference.getSearchResults(getContext()) != null) {
                       resultList.addAll(sharedPreference.getSearchResults(getContext()));
                   }
                   notifyDataSetChanged();
               }catch (Exception e){
                   LOG.e(TAG, "Error: ", e);
               }
            }
        };
    }

    public static ArrayList<String> autocomplete(String input) {
        ArrayList<String> resultList = new ArrayList<>();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);

            // The query string is built in a fixed order: key, country components, encoded input,
            // then types.
            sb.append(STATIC_QUERY + CommonUtils.getGoogleApiKey(mContext));
            sb.append(LOCATION_SPECIFIC);
            sb.append(INPUT + URLEncoder.encode(input, UTF));

            // Input that contains any digit asks for regions, and other input asks for cities. For
            // example, "10001" gets (regions) and "Orlando" gets (cities).
            if (input.matches(".*\\d+.*")) {
                sb.append(TYPES + "(regions)");
            } else {
                sb.append(TYPES + "(cities)");
            }

            URL url = new URL(Constants.followEndpoint(sb.toString()));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            int read;
            char[] buff = new char[1024];
            // Reads the response in 1024-character chunks until the end of the stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            LOG.e(TAG, "Error: ", e);
            return resultList;
        } catch (IOException e) {
            LOG.e(TAG, "Error: ", e);
            return resultList;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray(PREDICTIONS);

            // Extract the result from all the predictions from the prediction list
            resultList = new ArrayList<>(predsJsonArray.length());
            // If parsing fails partway, the descriptions added so far are still returned, because
            // the JSONException is only logged.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                System.out.println(predsJsonArray.getJSONObject(i).getString(DESCRIPTION));
                resultList.add(predsJsonArray.getJSONObject(i).getString(DESCRIPTION));
            }
        } catch (JSONException e) {
            LOG.e(TAG, "Error: ", e);
        }

        return resultList;
    }

    /**
     * Each prediction's display text is read from this JSON key.
     */
    private static final String DESCRIPTION = "description";
}
