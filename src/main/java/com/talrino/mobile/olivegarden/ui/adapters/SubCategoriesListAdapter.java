/*
 * Supplies exactly ten list rows, each a freshly inflated sub-category layout, with item and id
 * both equal to the row position. getView looks up the row's image and text views into a holder
 * but sets no content, so every row shows the layout as defined.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrino.mobile.olivegarden.R;

public class SubCategoriesListAdapter extends BaseAdapter {
    private Context mContext;

    public SubCategoriesListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count is fixed at ten and is not tied to any data.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubCategoriesListHolder holder = new SubCategoriesListHolder();
        // A new view is inflated on every call and the passed-in convertView is replaced, so rows
        // are never recycled.
        convertView = LayoutInflater.from(mContext).
                inflate(R.layout.fragment_sub_categories_list_adapter, parent, false);
        holder.subCategoriesListImages = (ImageView) convertView.findViewById(R.id.imgSubCategoriesList);
        holder.subCategoriesListText = (TextView) convertView.findViewById(R.id.subCategoriesListText);
        return convertView;
    }

    private class SubCategoriesListHolder {
        private ImageView subCategoriesListImages;
        private TextView subCategoriesListText;
    }
}
