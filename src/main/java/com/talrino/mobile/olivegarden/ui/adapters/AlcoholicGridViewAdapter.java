/*
 * Grid adapter that always reports ten cells and inflates the alcoholic menu item layout for each;
 * an item and its id are both just the position.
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

public class AlcoholicGridViewAdapter extends BaseAdapter {

    private Context mContext;

    public AlcoholicGridViewAdapter(Context c) {
        mContext = c;
    }

    public int getCount() {

        // Fixed count: the grid shows ten cells whatever data exists.
        return 10;

    }

    public Object getItem(int position) {
        // No model object is kept; the position itself is returned as the item.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }



    // Holds the views of one grid item
    private class MenuAlcoholicGridViewHolder {
        private ImageView menuImageView;
        private TextView menuTitle;
        private TextView menuPrice;
        private TextView menuCalories;
    }

    /**
     * A new cell view is inflated on every call and returned with its layout's contents unchanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuAlcoholicGridViewHolder viewHolder = new MenuAlcoholicGridViewHolder();
        // The parent is passed only to get correct layout params; attachToRoot is false because
        // the grid adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_menu_alcoholic, parent, false);

        viewHolder.menuImageView = (ImageView) view.findViewById(R.id.grid_view_logo_alcoholic);
        viewHolder.menuTitle = (TextView) view.findViewById(R.id.grid_menu_title_alcoholic);
        viewHolder.menuPrice = (TextView) view.findViewById(R.id.grid_menu_price_alcoholic);
        viewHolder.menuCalories = (TextView) view.findViewById(R.id.grid_menu_calories_alcoholic);



        return view;

    }
}
