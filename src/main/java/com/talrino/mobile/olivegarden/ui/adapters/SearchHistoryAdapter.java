/*
 * Shows a list of earlier search strings, one row per string in list order, reading the caller's
 * list directly. Rows are recycled when given. Each bind sets the row's text and a fixed dark text
 * colour.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

    ArrayList<String> previousSearch;

    public SearchHistoryAdapter(ArrayList<String> previousSearch){
      this.previousSearch = previousSearch;
    }


    @Override
    public int getCount() {
        return previousSearch.size();
    }

    @Override
    public Object getItem(int position) {
        return previousSearch.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with a null root means the row's own layout parameters are not applied
            // against the parent.
            view = inflater.inflate(R.layout.search_history_row, null);
        }
        TextView textView = (TextView) view.findViewById(R.id.TextView_result);
        textView.setText(previousSearch.get(position));
        String nameColor = "#171717";
        // The colour is parsed from its hex string again on every bind.
        textView.setTextColor(Color.parseColor(nameColor));

        return view;
    }
}
