/*
 * Shows party sizes 1 to numberOfGuests as rows and highlights the row at rowIndex. A click moves
 * rowIndex to the tapped row, notifies the listener and rebinds every row. Binding the highlighted
 * row stores its party size in UPDATED_PARTY_COUNT in edit mode, or in PARTY_COUNT otherwise. The
 * preference is therefore written at bind time: the starting position given to the constructor is
 * stored as soon as its row is bound, and again on every later rebind.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;

/**
 * RecyclerView Adapter for showing the party size of an entity
 */
public class NumberOfGuestsRecyclerViewAdapter extends RecyclerView.Adapter<NumberOfGuestsRecyclerViewAdapter.GuestsViewHolder> {

  private int mNumberOfGuests;
  private Context context;
  private CustomItemClickListener listener;
  /**
   * Zero-based index of the highlighted row, and the party size is rowIndex + 1. A starting
   * position of 3 highlights "4"; a position outside 0..count-1 highlights no row and stores
   * nothing.
   */
  private int rowIndex;
  private boolean editMode;

  public NumberOfGuestsRecyclerViewAdapter(int numberOfGuests, Context context, int position, boolean isEditMode, CustomItemClickListener listener) {
    mNumberOfGuests = numberOfGuests;
    this.context = context;
    this.listener = listener;
    this.rowIndex = position;
    this.editMode = isEditMode;
  }

  @Override
  public GuestsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_number_of_guests, parent, false);
    return new GuestsViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final GuestsViewHolder holder, int position) {
    // Position 0 shows "1", so the numbers shown run from 1 to the item count.
    holder.numberOfPeople.setText(Integer.toString(position + 1));
    // The title part comes from whatever text the layout put in titleText.
    holder.itemLayout.setContentDescription(holder.titleText.getText() + ", " + holder.numberOfPeople.getText() + ", Double tap on the number to select party size");
    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The holder's adapter position at click time is used rather than the bound position,
        // which may be stale. The listener must be non-null.
        rowIndex = holder.getAdapterPosition();
        listener.onItemClick(view, holder.getAdapterPosition());
        // A full refresh is needed so the previously highlighted row is rebound with the
        // unselected look.
        notifyDataSetChanged();
      }
    });
    if (rowIndex == position) {
      if (editMode) {
        PreferenceManager.UPDATED_PARTY_COUNT.setStringValue(context, String.valueOf(rowIndex + 1));
      } else {
        PreferenceManager.PARTY_COUNT.setStringValue(context, String.valueOf(rowIndex + 1));
      }
      onItemClickSelected(holder);
    } else {
      onItemClickUnSelected(holder);
    }
  }

  @Override
  public int getItemCount() {
    // Zero guests gives an empty list.
    return mNumberOfGuests;
  }

  /**
   * Every property set here is also set in onItemClickUnSelected, so a recycled holder never keeps
   * part of the other look.
   */
  private void onItemClickSelected(GuestsViewHolder holder) {
    holder.titleText.setTextColor(context.getResources().getColor(R.color.green_color_text));
    holder.numberOfPeople.setTextColor(context.getResources().getColor(R.color.white));
    holder.numberOfPeopleLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_green_gradient_corner));
    holder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
    // Both branches load the same drawable; only the loading call differs by API level.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.border_green));
    } else {
      holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.border_green));
    }
  }

  /**
   * Reverses the selected look: white title on a black gradient, black number on a transparent
   * background and a grey border.
   */
  private void onItemClickUnSelected(GuestsViewHolder holder) {
    holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
    holder.numberOfPeople.setTextColor(context.getResources().getColor(R.color.black));
    holder.numberOfPeopleLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
    holder.titleLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_black_gradient_corner));
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.border_grey));
    } else {
      holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.border_grey));
    }
  }

  /**
   * A view holder to show the complete item which is selected in the recycler view
   */
  class GuestsViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private TextView numberOfPeople;
    private LinearLayout itemLayout;
    private LinearLayout numberOfPeopleLayout;
    private LinearLayout titleLayout;

    /**
     * constructor for current view holder
     *
     * @param itemView view to be set
     */
    private GuestsViewHolder(final View itemView) {
      super(itemView);
      titleText = (TextView) itemView.findViewById(R.id.title_view);
      numberOfPeople = (TextView) itemView.findViewById(R.id.waitlist_number_of_people_list);
      itemLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
      numberOfPeopleLayout = (LinearLayout) itemView.findViewById(R.id.waitlist_number_of_people_layout);
      titleLayout = (LinearLayout) itemView.findViewById(R.id.title_layout);
    }
  }

  /**
   * Interface for CustomItemClickListener to be used
   * to find the position of the selected entity in the RecyclerView
   */
  public interface CustomItemClickListener {
    void onItemClick(View v, int position);
  }
}
