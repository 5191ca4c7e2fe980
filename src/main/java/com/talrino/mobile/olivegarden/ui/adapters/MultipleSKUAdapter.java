/*
 * Binds each ComplexOptionsList option into a ListView row and marks a row with a green border and
 * check icon when its option id appears in the adapter's own selection list. getView reuses or
 * inflates a row, resets it to the unselected look, then mappingDataToView fills the name (or a
 * portion label from setPortionSizeUI), the price, the calories and an unavailable overlay. It
 * finds these by matching the option id, ignoring case, against the price, nutrition and
 * unavailable-SKU lists. The unavailable-SKU data and the restaurant are parsed from stored
 * preference JSON once, in the constructor. setSelectedData replaces the selection with one option
 * and redraws every row.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.ComplexOptionsList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.NutritionFact;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.Price;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Adapter for showing multiple option menu list
 */
public class MultipleSKUAdapter extends BaseAdapter {

  /**
   * Declaration of call backs for on checked changed
   */
  @FunctionalInterface
  public interface OnCheckedChangedListener {
    /**
     * Receives the row position and the new checked state.
     */
    void onCheckedChangedButton(int position, boolean isChecked);
  }

  private Context mContext;
  private List<ComplexOptionsList> mComplexOptionList;
  private List<Price> mPrices;
  private List<NutritionFact> mNutritionFacts;
  private boolean mHasPortionSize;
  private int selectedPosition;
  private MenuItemUnAvailability menuItemUnAvailability;
  private RestaurantDetail mRestaurantDetail;
  /**
   * Owned by the adapter. The constructor copies the caller's entries into it, so setSelectedData
   * clearing it never touches the caller's list.
   */
  private List<ComplexOptionsList> selectedComplexOptionsLists = new ArrayList<>();
  private OnCheckedChangedListener onCheckedChangedListener;

  /**
   * <p>
   * constructor for current adapter
   *
   * @param context                       context to be set
   * @param complexOption                 list of complex options list object
   * @param selectedComplexOptionsList    list of selected options object holders
   * @param prices                        list of prices
   * @param nutritionFacts                list of nutrition facts to be parsed
   * @param hasPortionSize                has portion size on the part of the view
   */
  public MultipleSKUAdapter(Context context, List<ComplexOptionsList> complexOption,
                            List<ComplexOptionsList> selectedComplexOptionsList,
                            List<Price> prices, List<NutritionFact> nutritionFacts,
                            boolean hasPortionSize) {
    mContext = context;
    mComplexOptionList = complexOption;
    mPrices = prices;
    mNutritionFacts = nutritionFacts;
    // A null or empty selection leaves every row unmarked until setSelectedData is called.
    if (selectedComplexOptionsList != null && !selectedComplexOptionsList.isEmpty()) {
      selectedComplexOptionsLists.addAll(selectedComplexOptionsList);
    }
    mHasPortionSize = hasPortionSize;
    // Both preference values are parsed only here, so later preference changes are not seen by
    // this adapter. mappingDataToView reads mRestaurantDetail without a null check, so
    // CURRENT_RESTAURANT must hold restaurant JSON before rows are drawn.
    menuItemUnAvailability = CommonUtils.convertJsonToClass(PreferenceManager.MENU_NOT_AVAILABLE.
            getStringValue(mContext), MenuItemUnAvailability.class);
    mRestaurantDetail = CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.getStringValue(mContext), RestaurantDetail.class);
  }

  @Override
  public int getCount() {
    // The row count follows the option list passed to the constructor, so that list must be
    // non-null.
    return mComplexOptionList.size();
  }

  @Override
  public Object getItem(int position) {
    return mComplexOptionList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(final int position, View menuView, ViewGroup parent) {
    ComplexOptionsList complexOptionMenu = (ComplexOptionsList) getItem(position);
    ComplexOptionListViewHolder holder;
    // A row is inflated only when no recycled view is offered. The holder is kept in the view's
    // tag, so the findViewById lookups run once per row view rather than on every bind.
    if (menuView == null) {
      menuView = LayoutInflater.from(mContext).inflate(R.layout.option_selection_list_item, parent, false);
      holder = new ComplexOptionListViewHolder();
      holder.optionSelectionLayout = (FrameLayout) menuView.findViewById(R.id.option_selection_layout);
      holder.optionRowLayout = (LinearLayout) menuView.findViewById(R.id.menu_option_selection_layout);
      holder.greyoutMenuLayout = menuView.findViewById(R.id.view_grey_out_menu);
      holder.menuImage = (ImageView) menuView.findViewById(R.id.select_menu_image_preview);
      holder.checkedIcon = (ImageView) menuView.findViewById(R.id.check_icon);
      holder.categoryName = (TextView) menuView.findViewById(R.id.menu_name);
      holder.price = (TextView) menuView.findViewById(R.id.menu_price);
      holder.description = (TextView) menuView.findViewById(R.id.menu_description);
      holder.calories = (TextView) menuView.findViewById(R.id.menu_calories);
      holder.menuNotAvailableTextView = (TextView) menuView.findViewById(R.id.menu_not_available);
      holder.availableTimeInfo = (TextView) menuView.findViewById(R.id.available_time);

      holder.switchMenuOption = (SwitchCompat) menuView.findViewById(R.id.menu_option_switch);
      holder.customizeLayout = (FrameLayout) menuView.findViewById(R.id.customize_layout);
      holder.customizeArrow = (ImageView) menuView.findViewById(R.id.customize_arrow);
      holder.customizeExpandedLayout = (LinearLayout) menuView.findViewById(R.id.customize_expand_layout);
      holder.customizeMenuSelectionList = (ListView) menuView.findViewById(R.id.menu_customize_selection_list);
      holder.addOrRemoveAllButton = (TextView) menuView.findViewById(R.id.more_option_button_add_and_remove_all);
      holder.moreOptionMenu = new ArrayList<>();


      holder.checkedIcon.setTag(holder);
      menuView.setTag(holder);
    } else {
      holder = (ComplexOptionListViewHolder) menuView.getTag();
    }
    // Recycled rows may still carry the previous row's green border or check icon, so the plain
    // grey look is restored before the selection check.
    holder.menuImage.setVisibility(View.GONE);
    holder.optionSelectionLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_grey));
    holder.checkedIcon.setVisibility(View.INVISIBLE);
    holder.switchMenuOption.setVisibility(View.INVISIBLE);

    if (selectedComplexOptionsLists != null && !selectedComplexOptionsLists.isEmpty()) {
      for (int i = 0; i < selectedComplexOptionsLists.size(); i++) {
        // Ids are compared ignoring case, so a selected "ABC" marks a row whose id is "abc". The
        // first match ends the search, and every selected entry needs a non-null option id.
        if (selectedComplexOptionsLists.get(i).getOptionId().equalsIgnoreCase(complexOptionMenu.getOptionId())) {
          holder.optionSelectionLayout.setBackground(mContext.getResources().getDrawable(R.drawable.border_green));
          holder.checkedIcon.setVisibility(View.VISIBLE);
          break;
        }
      }
    }
    mappingDataToView(holder, complexOptionMenu, menuView, position);

    return menuView;
  }

  private void mappingDataToView(final ComplexOptionListViewHolder holder, ComplexOptionsList complexOptionMenu, View menuView, final int position) {
    // Hidden first because a recycled row may still show another option's overlay; the branches
    // below turn it back on where needed.
    holder.menuNotAvailableTextView.setVisibility(View.GONE);
    holder.greyoutMenuLayout.setVisibility(View.GONE);
    if (mHasPortionSize) {
      setPortionSizeUI(holder, complexOptionMenu);
    } else {
      holder.categoryName.setText(complexOptionMenu.getDisplayName());
    }
    // The price stays hidden unless a Price with the same SKU id is found. A match also writes the
    // price back onto the option model and shows it with two decimals, so 12.5 becomes "$12.50".
    holder.price.setVisibility(View.GONE);
    if (mPrices != null) {
      for (Price price : mPrices) {
        if (price.getSkuId() != null && price.getSkuId().equalsIgnoreCase(complexOptionMenu.getOptionId())) {
          complexOptionMenu.setPrice(price.getPrice());
          holder.price.setText(String.format("$%.2f", Double.valueOf(price.getPrice())));
          holder.price.setVisibility(View.VISIBLE);
          break;
        }
      }
    }
    // Only the first nutrition fact with the same SKU is used; blank or null calories keep the
    // field hidden. For example, "250" is shown followed by the cal_text string.
    holder.calories.setVisibility(View.GONE);
    if (mNutritionFacts != null) {
      for (NutritionFact nutritionFact : mNutritionFacts) {
        if (nutritionFact.getSku().equalsIgnoreCase(complexOptionMenu.getOptionId())) {
          if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(nutritionFact.getCalories())) {
            holder.calories.setText(nutritionFact.getCalories() + mContext.getResources().getString(R.string.cal_text));
            holder.calories.setVisibility(View.VISIBLE);
          } else {
            holder.calories.setVisibility(View.GONE);
          }
          break;
        }
      }
    }

    // The spoken description repeats the display name, then the talk_menu_option_control text
    // formatted with that name.
    menuView.setContentDescription(complexOptionMenu.getDisplayName() + ", " +
            String.format(mContext.getString(R.string.talk_menu_option_control), complexOptionMenu.getDisplayName()));
    // The alcohol check takes precedence over the unavailable-SKU check. It greys the row but
    // leaves optionSelectionLayout clickable and enabled.
    if (complexOptionMenu.isAlcohol() && !mRestaurantDetail.isAlcoholAllowedForToGo()) {
      holder.menuNotAvailableTextView.setVisibility(View.VISIBLE);
      holder.menuNotAvailableTextView.setText(mContext.getString(R.string.alcohol_not_available));
      holder.greyoutMenuLayout.setVisibility(View.VISIBLE);
      holder.optionSelectionLayout.setClickable(true);
      holder.optionSelectionLayout.setEnabled(true);
    } else if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)) {
      // Every entry is scanned with no break, and each match applies the same out-of-stock overlay
      // and disables the row layout and the switch's clicks. A non-null unavailability object with
      // no match leaves the overlay hidden from the reset above.
      List<String> skus86ed = menuItemUnAvailability.getSkus86ed();
      for (int skuIndex = 0; skuIndex < skus86ed.size(); skuIndex++) {
        if (skus86ed.get(skuIndex).equalsIgnoreCase(complexOptionMenu.getOptionId())) {
          holder.menuNotAvailableTextView.setVisibility(View.VISIBLE);
          holder.menuNotAvailableTextView.setText(mContext.getString(R.string.out_of_stock_txt));
          holder.greyoutMenuLayout.setVisibility(View.VISIBLE);
          holder.optionSelectionLayout.setClickable(true);
          holder.optionSelectionLayout.setEnabled(true);
          holder.switchMenuOption.setClickable(false);
          holder.optionRowLayout.setClickable(false);
          holder.optionRowLayout.setEnabled(false);
        }
      }
    } else {
      // Reached only when no unavailability data was parsed.
      holder.menuNotAvailableTextView.setVisibility(View.GONE);
      holder.greyoutMenuLayout.setVisibility(View.GONE);
      holder.optionRowLayout.setClickable(false);
    }
  }

  /**
   * Replace the selection with the given option and refresh the list
   *
   * @param complexOptionsList option to be selected
   */
  public void setSelectedData(ComplexOptionsList complexOptionsList) {
    // Selection is single: the list is cleared before the new option is added.
    // notifyDataSetChanged then rebinds all rows, so the mark moves from the old row to the new
    // one.
    selectedComplexOptionsLists.clear();
    selectedComplexOptionsLists.add(complexOptionsList);
    notifyDataSetChanged();
  }

  /**
   * Set up portion size in view
   *
   * @param holder             holder of current view
   * @param complexOptionsList option whose portion size is shown
   */
  private void setPortionSizeUI(final ComplexOptionListViewHolder holder, ComplexOptionsList complexOptionsList) {
    // Unlike mRestaurantDetail, the restaurant is parsed again from preferences on every call.
    RestaurantDetail mCurrentRestaurantDetail = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(PreferenceManager.CURRENT_RESTAURANT.
            getStringValue(mContext), RestaurantDetail.class);

    // If no pick-up date can be built from the stored date and time, the calendar stays at the
    // device's current time. Otherwise it is a calendar in the restaurant's time zone set to the
    // chosen instant.
    Date selectedDate = DateUtils.convertOrderToGoPickupDate(PreferenceManager.DATE_PICK.
            getStringValue(mContext), PreferenceManager.TIME_PICK.getStringValue(mContext), mCurrentRestaurantDetail);
    Calendar calendarSelectedDate = Calendar.getInstance();
    if (selectedDate != null) {
      calendarSelectedDate = DateUtils.instanceCalendarByTimeZone(mCurrentRestaurantDetail);
      calendarSelectedDate.setTimeInMillis(selectedDate.getTime());
    }
    // The close time of the chosen day is read from the map under "close" and cast to String; only
    // portion code 1 uses it.
    String closeHours = (String) com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getOpenAndCloseHours("L",
            calendarSelectedDate, mCurrentRestaurantDetail).get("close");

    // Portion codes are 1, 2 and 3. Any other value leaves categoryName as it was, which can be
    // text from a recycled row. Only code 1 shows availableTimeInfo.
    holder.availableTimeInfo.setVisibility(View.GONE);
    switch (complexOptionsList.getPortionSize()) {
      case 1:
        holder.categoryName.setText(R.string.lunch_portion_text);
        holder.availableTimeInfo.setVisibility(View.VISIBLE);
        // The close time is converted from the "hh:mm:ss" pattern to the "ha" pattern and inserted
        // into the available_text string.
        holder.availableTimeInfo.setText(mContext.getResources().getString(R.string.available_text, com.talrino.mobile.olivegarden.utils.ui.CommonUtils.uiTimeFormatter(closeHours, "hh:mm:ss", "ha", mCurrentRestaurantDetail)));
        break;
      case 2:
        holder.categoryName.setText(R.string.dine_portion_text);
        break;
      case 3:
        holder.categoryName.setText("Default Portion");
        break;
      default:
        break;
    }
  }

  /**
   * Get the position of the selected item
   *
   * @return selected position
   */
  public int getPosistion() {
    // Returns the value last given to setSelectedPosition, or 0 if it was never set; getView does
    // not read it.
    return selectedPosition;
  }

  /**
   * set the position of selected item
   */
  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  /**
   * get selected complex list of options
   *
   * @return selected options
   */
  public List<ComplexOptionsList> getSelectedOptionList() {
    // Returns the adapter's live list, so changes made by the caller show in row marking on the
    // next redraw.
    return selectedComplexOptionsLists;
  }

  /**
   * Set the listener for checked changes
   */
  public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
    this.onCheckedChangedListener = listener;
  }

  /**
   * Caches the views of one inflated row so rebinding skips the view lookups.
   */
  private static class ComplexOptionListViewHolder {
    private FrameLayout optionSelectionLayout;
    private LinearLayout optionRowLayout;
    private View greyoutMenuLayout;
    private ImageView menuImage;
    private TextView categoryName;
    private TextView price;
    private TextView description;
    private TextView menuNotAvailableTextView;
    private ImageView checkedIcon;
    private TextView calories;
    private TextView availableTimeInfo;

    private ImageView customizeArrow;
    private FrameLayout customizeLayout;
    private LinearLayout customizeExpandedLayout;
    private ListView customizeMenuSelectionList;
    private TextView addOrRemoveAllButton;
    private MoreOptionsMenuAdapter mAdapter;
    private List<OptionsMenuList> moreOptionMenu;

    private SwitchCompat switchMenuOption;
    private boolean switchChecked;
  }
}
