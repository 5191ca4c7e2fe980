/*
 * Fills a grid with fixed cells, pairing each icon in mGridListIcon with the info text at the same
 * index. The cell count comes from the icon array.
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

/**
 * Adapter to populate items for GridView in MyProfile Section
 */
public class MyAccountGridViewAdapter extends BaseAdapter {

  private Context mContext;
  /**
   * Must have at least as many entries as mGridListIcon, because getView indexes both arrays with
   * the same position.
   */
  private String[] mGridListInfo = {"Recent Order: Chicken Cordon Bleu", "Recently Added: Shrimp Scampi", "Check for latest news", "3 Cards"};

  private int mGridListIcon[] = {
          R.drawable.order_empty,
          R.drawable.icon_preferred_loc_filled,
          R.drawable.icon_curbside,
          R.drawable.icon_edit_loc
  };

  public MyAccountGridViewAdapter(Context context) {
    mContext = context;
  }

  @Override
  public int getCount() {
    return mGridListIcon.length;
  }

  @Override
  public Object getItem(int position) {
    // Returns the drawable resource id for the cell, boxed as an Integer.
    return mGridListIcon[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    AccountGridViewHolder accountGridViewHolder = new AccountGridViewHolder();
    // convertView is not reused, so each call inflates a new cell and a new holder.
    View myAccountGridView = LayoutInflater.from(mContext).inflate(R.layout.my_account_grid_view_adapter, parent, false);
    accountGridViewHolder.titleGridView = (TextView) myAccountGridView.findViewById(R.id.grid_view_title);
    accountGridViewHolder.logoGridView = (ImageView) myAccountGridView.findViewById(R.id.grid_view_logo);
    accountGridViewHolder.infoGridView = (TextView) myAccountGridView.findViewById(R.id.grid_view_info);
    accountGridViewHolder.logoGridView.setImageResource(mGridListIcon[position]);
    accountGridViewHolder.infoGridView.setText(mGridListInfo[position]);


    return myAccountGridView;
  }

  private class AccountGridViewHolder {
    private TextView titleGridView;
    private ImageView logoGridView;
    private TextView infoGridView;
  }
}
