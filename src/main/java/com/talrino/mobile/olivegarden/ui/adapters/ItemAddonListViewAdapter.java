/*
 * Renders add-on items as rows of an image, a title and a name, taking both texts from the
 * AddOnItem at each position. Row views are created only when no recycled view is offered, and
 * their children are cached in a holder so later binds only set values.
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
import com.talrino.mobile.olivegarden.ui.model.AddOnItem;

import java.util.List;

/**
 * Item add on list view adapter.
 */
public class ItemAddonListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<AddOnItem>  addOnItems;


    public ItemAddonListViewAdapter(Context context,  List<AddOnItem>  addOnItemList) {
        this.mContext = context;
        this.addOnItems = addOnItemList;
    }

    @Override
    public int getCount() {

        // Reads the list given to the constructor, which must be non-null.
        return  addOnItems.size();
    }

    @Override
    public Object getItem(int position) {
        return  addOnItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Positions serve as ids.
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        addOnItemsViewHolder listOptionsHolder;

        if(convertView == null){
            listOptionsHolder = new addOnItemsViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflating against viewGroup with attachToRoot false gives the row the parent's
            // layout params without adding it; the list adds it itself.
            convertView = inflater.inflate(R.layout.list_item_add_on,viewGroup, false);
            listOptionsHolder.listImageView = (ImageView) convertView.findViewById(R.id.list_add_on_item_image);
            listOptionsHolder.listItemTitle = (TextView) convertView.findViewById(R.id.list_add_on_item_title);
            listOptionsHolder.listName = (TextView) convertView.findViewById(R.id.add_on_item_name);
            convertView.setTag(listOptionsHolder);

        }else {
            listOptionsHolder = (addOnItemsViewHolder)convertView.getTag();
        }

        //Set Image Menu
        listOptionsHolder.listImageView.setImageResource(R.drawable.image_menu_chicken);

        //Set the Menu Title
        listOptionsHolder.listItemTitle.setText(addOnItems.get(position).getItemTitle());

        //Set the Menu Name
        listOptionsHolder.listName.setText(addOnItems.get(position).getName());



        return convertView;
    }



    private class addOnItemsViewHolder {
        private ImageView listImageView;
        private TextView listItemTitle;
        private TextView listName;

    }
}
