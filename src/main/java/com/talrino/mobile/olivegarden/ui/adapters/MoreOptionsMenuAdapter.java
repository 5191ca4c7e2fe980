/*
 * Shows one level of nested menu options as list rows, working either as a multi-select list of
 * switches or as a single-select list with a check icon. Each row's option is looked up in a
 * selection list taken from the caller's data at the parent position, and every user action edits
 * that list in place before reporting it through the two listener interfaces. Single-select rows
 * that carry further options host a MenuOptionsAdapter for the next level, which is expanded only
 * for the selected row. Options whose id is on the unavailable list read from preferences are
 * greyed out and removed from the selection. setOnCheckedMoreOptionChangedListener has to be
 * called before the user touches any row, because the row handlers call the listeners without null
 * checks.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.ui.view.CustomTextView;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneArray;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.getValidMoreOptions;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull;
import static com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setSwitchTrackColor;

/**
 * More Options Menu Adapter : For nested option lists
 */
class MoreOptionsMenuAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Options shown by this adapter, one per row; getCount, getItem and the "all selected" test
     * all use this list.
     */
    private List<MoreOptionsMenu> mMoreOptionList;
    private int mParentPosition;
    private boolean mMultiSelect;
    /**
     * The selection for this level, taken from the caller's selection at parentPosition; add,
     * remove, clear and replace calls all edit this list in place rather than swapping in a new
     * one.
     */
    private List<MoreOptionsMenu> mSelectedMoreOptionList;
    private boolean firstTime;
    private boolean isNeedShowMenuImage = false;
    private boolean isCheckBox = false;
    /**
     * Holds the value for the row currently being bound: true when that row's option type is "no"
     * (ignoring case), which reverses the meaning of its switch.
     */
    private boolean isOptionTypeNo;
    // Listener for the Adapter callback.
    private OnSelectedChangedListener onSelectedChangedListener;
    private OnCheckedMoreOptionChangedListener onCheckedMoreOptionChangedListener;
    private OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder;
    /**
     * The parent passed to the most recent getView call; addOrRemoveButton walks its child rows,
     * so getView has to have run at least once before that method is used.
     */
    private ViewGroup viewGroup;
    /**
     * Parsed once in the constructor from the MENU_NOT_AVAILABLE preference; its id list drives
     * both the removal of selected options and the grey-out of rows.
     */
    private MenuItemUnAvailability menuItemUnAvailability;

    // Holds a reference to the selected card,
    // so that the previous card's check icon can be hidden.
    private MoreOptionListViewHolder mSelectedHolder;
    private MenuOptionsAdapter.MenuOptionsAdapterHolder menuOptionsAdapterHolder;
    /**
     * Depth of this adapter's rows, one more than the level passed in; it is handed on to nested
     * adapters and picks the background shade.
     */
    private final int optionMenuLevel;

    /**
     * The selection list is read with get(parentPosition), so selectedOptionsMenuLevel2 must have
     * an entry at that index or construction fails.
     */
    public MoreOptionsMenuAdapter(final Context context, final List<MoreOptionsMenu> moreOptionList, final int parentPosition,
                                  List<OptionsMenuList> selectedOptionsMenuLevel2, final boolean firstTimeLoadMenu,
                                  final boolean multiSelect, boolean isNeedImage, boolean isCheckBox, int menuLevel) {
        mContext = context;
        mMoreOptionList = moreOptionList;
        mParentPosition = parentPosition;
        mSelectedMoreOptionList = selectedOptionsMenuLevel2.get(parentPosition).getOptions();
        firstTime = firstTimeLoadMenu;
        mMultiSelect = multiSelect;
        optionMenuLevel = menuLevel + 1;
        this.isNeedShowMenuImage = isNeedImage;
        this.isCheckBox = isCheckBox;
        menuItemUnAvailability = CommonUtils.convertJsonToClass(
                PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext)
                , MenuItemUnAvailability.class);
    }

    @Override
    public int getCount() {
        return mMoreOptionList.size();
    }

    @Override
    public Object getItem(final int i) {
        return mMoreOptionList.get(i);
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int position, View rowView, final ViewGroup viewGroupList) {
        MoreOptionListViewHolder holder;
        viewGroup = viewGroupList;

        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            rowView = inflater.inflate(R.layout.more_option_selection_list_item, viewGroupList, false);

            // Cache row views
            holder = new MoreOptionListViewHolder();
            holder.optionSelectionLayout = rowView.findViewById(R.id.more_option_selection_layout);
            holder.moreOptionRow = rowView.findViewById(R.id.more_option_row);
            holder.greyOutView = rowView.findViewById(R.id.view_grey_out_row);
            holder.menuNotAvailableTxt = rowView.findViewById(R.id.menu_not_available_text);
            holder.itemNotAvailableTxt = rowView.findViewById(R.id.out_of_stock_txt);
            holder.menuImage = rowView.findViewById(R.id.menu_image_preview);
            holder.optionMenuName = rowView.findViewById(R.id.menu_name);
            holder.prices = rowView.findViewById(R.id.price);
            holder.calories = rowView.findViewById(R.id.menu_calories);
            holder.caloriesMultipleSlct = rowView.findViewById(R.id.menu_calories_multiple_slct);
            holder.switchMenuOption = rowView.findViewById(R.id.menu_option_switch);
            holder.checkedIcon = rowView.findViewById(R.id.check_icon);
            holder.mMoreListLayout = rowView.findViewById(R.id.menu_list_next_level_layout);
            holder.mMoreList = rowView.findViewById(R.id.menu_list_next_level);

            // Tag row item view
            rowView.setTag(holder);

        } else {
            holder = (MoreOptionListViewHolder) rowView.getTag();
        }

        // Store menu in viewholder
        holder.moreOptionMenu = (MoreOptionsMenu) getItem(position);

        if (holder.moreOptionMenu != null) {
            // When the row's option is null the flag keeps the previous row's value.
            isOptionTypeNo = "no".equalsIgnoreCase(holder.moreOptionMenu.getOptionType());
        }

        setMenuLv3PlusView(holder);
        // Check if list is multi select or single select
        if (mMultiSelect) {

            holder.checkedIcon.setVisibility(View.INVISIBLE);
            holder.switchMenuOption.setVisibility(View.VISIBLE);
            // The old handler is removed first so that restoring the switch state below does not
            // fire it and change the selection list while the row is only being redrawn.
            holder.switchMenuOption.setOnCheckedChangeListener(null);
            setChecked(false, holder.switchMenuOption);
            if (!isNeedShowMenuImage && isCheckBox) {
                holder.menuImage.setVisibility(View.GONE);
            } else {
                holder.menuImage.setVisibility(View.VISIBLE);
            }
            // Set previously selected menu option state
            if (mSelectedMoreOptionList != null) {
                // The default state is on for a "no" type option and off otherwise; finding the
                // option in the selection reverses it. For example, a "no" option missing from the
                // selection shows switched on, and a regular option that is present also shows
                // switched on.
                setChecked(isOptionTypeNo, holder.switchMenuOption);
                for (int i = 0; i < mSelectedMoreOptionList.size(); i++) {
                    if (mSelectedMoreOptionList.get(i).getOptionId().equalsIgnoreCase(holder.moreOptionMenu.getOptionId())) {
                        if (isOptionTypeNo) {
                            setChecked(false, holder.switchMenuOption);
                        } else {
                            setChecked(true, holder.switchMenuOption);
                        }
                        break;
                    }
                }
            }
            // Set toggle change listener to toggle button
            holder.switchMenuOption.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> {
                        setSwitchTrackColor(isChecked, holder.switchMenuOption, mContext);
                        // A switch that is on adds a regular option to the selection and removes a
                        // "no" option; a switch that is off does the opposite. A greyed-out option
                        // is removed whatever the switch state, and mappingDataToView turns such
                        // switches off, which runs this handler.
                        holder.switchChecked = isChecked;

                        // Check if menu option is available or not
                        if (!holder.moreOptionMenu.isGreyOut()) {
                            if (!holder.switchChecked) {
                                if ("no".equalsIgnoreCase(holder.moreOptionMenu.getOptionType())) {
                                    addItem(holder);
                                } else {
                                    removeItem(holder);
                                }
                            } else {
                                if ("no".equalsIgnoreCase(holder.moreOptionMenu.getOptionType())) {
                                    removeItem(holder);
                                } else {
                                    addItem(holder);
                                }
                            }
                        } else {
                            //If item is not available remove item
                            removeItem(holder);
                        }
                        // Check if empty or not and set radio button state
                        if ("no".equalsIgnoreCase(holder.moreOptionMenu.getOptionType())) {
                            // For "no" options the reported flag is true when nothing is selected.
                            // For regular options it is true only when every option is selected;
                            // with 3 options and 3 selections it is true, with 2 it is false.
                            if (mSelectedMoreOptionList.isEmpty()) {
                                onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition, true,
                                        optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                            } else {
                                onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition, false,
                                        optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                            }
                        } else {
                            if (mMoreOptionList.size() == mSelectedMoreOptionList.size()) {
                                onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition, true,
                                        optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                            } else {
                                onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(mParentPosition, false,
                                        optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
                            }
                        }
                    });

        } else {

            holder.menuImage.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.INVISIBLE);
            holder.switchMenuOption.setVisibility(View.INVISIBLE);
            // The expansion state and nested adapter are reset on every bind, because a recycled
            // holder may still carry the values from another position.
            holder.expanded = false;
            holder.menuOptionsAdapter = null;
            holder.mMoreListLayout.setVisibility(View.GONE);
            // Get all previously selected menu option if any
            if (mSelectedMoreOptionList != null && !mSelectedMoreOptionList.isEmpty()) {
                // Unavailable option ids are removed from the selection, ignoring case, before
                // matching, so an option that became unavailable is neither marked nor expanded.
                if (!isNull(menuItemUnAvailability)) {
                    List<String> skus86ed = menuItemUnAvailability.getSkus86ed();
                    for (int i = 0; i < skus86ed.size(); i++) {
                        String s = skus86ed.get(i);
                        mSelectedMoreOptionList.removeIf(menu -> menu != null && menu.getOptionId() != null
                                && menu.getOptionId().equalsIgnoreCase(s));
                    }
                }
                // Mark the previously selected option
                for (int i = 0; i < mSelectedMoreOptionList.size(); i++) {
                    // Only the first match is marked, and its holder is remembered so that a later
                    // click can hide this check icon.
                    if (mSelectedMoreOptionList.get(i).getOptionId().equalsIgnoreCase(holder.moreOptionMenu.getOptionId())) {
                        // Show check icon and expand its nested options
                        holder.checkedIcon.setVisibility(View.VISIBLE);
                        mSelectedHolder = holder;
                        holder.expanded = true;
                        break;
                    }
                }
            }

            // Set onClick listener
            holder.moreOptionRow.setOnClickListener(v -> {
                        // Get selected option
                        onSelectedChangedListener.onSelectedChangedButton(mParentPosition, optionSelectionHolder, mSelectedMoreOptionList);

                        // An option without nested options moves the check icon straight from the
                        // previous holder to this one and replaces the selection with a copy of
                        // it. An option with nested options goes through setSelectedData, whose
                        // refresh rebinds the rows so that this row shows as expanded.
                        if (holder.moreOptionMenu.getMoreOptions() == null) {
                            // Hide check icon of previously selected card
                            if (mSelectedHolder != null) {
                                mSelectedHolder.checkedIcon.setVisibility(View.INVISIBLE);
                            }
                            // Show check icon on current selected card
                            holder.checkedIcon.setVisibility(View.VISIBLE);
                            mSelectedHolder = holder;
                            setNonMultiSelectOption(holder.moreOptionMenu);
                        } else {
                            setSelectedData(holder.moreOptionMenu);
                        }
                    }
            );

            //If adapter is null, populate with List
            if (holder.menuOptionsAdapter == null
                    && (holder.moreOptionMenu.getMoreOptions() != null && !holder.moreOptionMenu.getMoreOptions().isEmpty())) {

                int levelThreeVisibility = holder.expanded ? View.VISIBLE : View.GONE;
                holder.mMoreListLayout.setVisibility(levelThreeVisibility);
                // The nested adapter's preselection comes from the first selected entry's own
                // nested lists; single-select keeps at most one entry, so that entry is the
                // selected row.
                List<OptionsMenuList> selectedOptions = getValidSelectedOptions(mSelectedMoreOptionList);
                List<OptionsMenuList> moreOptions = getValidMoreOptions(holder.moreOptionMenu.getMoreOptions());

                holder.menuOptionsAdapter = new MenuOptionsAdapter(mContext, moreOptions, position,
                        holder.moreOptionMenu, selectedOptions, true, false, optionMenuLevel);
                holder.mMoreList.setAdapter(holder.menuOptionsAdapter);

            }
        }

        //Mapping data to view
        mappingDataToView(holder, holder.moreOptionMenu, rowView, position);


        // Return complete re-use view
        return rowView;

    }

    /**
     * add or remove button and update button UI
     *
     * @param checkedAll     isSelectedAll button checked or unchecked. If true it mean all button checked or false mean uncheck all
     * @param isOptionTypeNo whether the option type is no (not used)
     */
    public void addOrRemoveButton(final boolean checkedAll, boolean isOptionTypeNo) {
        // Setting each visible switch to the opposite of checkedAll fires that row's handler, so
        // the selection list is updated row by row instead of here. Only the rows currently
        // attached to the parent are covered, and each child is expected to be a LinearLayout.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            LinearLayout moreOptionRow = (LinearLayout) viewGroup.getChildAt(i);
            SwitchCompat switchButton = moreOptionRow.findViewById(R.id.menu_option_switch);
            switchButton.setChecked(!checkedAll);
        }
    }

    /**
     * Applies the gray background and regular font on alternating nested levels
     *
     * @param holder view holder
     */
    private void setMenuLv3PlusView(MoreOptionListViewHolder holder) {
        // Applies the level styling; a row that does not qualify keeps whatever background and
        // font its view already has.
        if (isNeedToGrayBackground(optionMenuLevel)) {
            holder.optionSelectionLayout.setBackground(
                    ContextCompat.getDrawable(mContext, R.drawable.bg_gray_no_radius_transparent));
            holder.optionMenuName.setCustomFont(mContext, "lato_regular.ttf");
        }
    }

    private boolean isNeedToGrayBackground(int optionMenuLevel) {
        // Gives the gray background to levels in pairs: levels 0 and 1 divide to 0, which is even,
        // so they are gray; levels 2 and 3 divide to 1 and are not; levels 4 and 5 are gray again.
        return (optionMenuLevel / 2) % 2 == 0;
    }

    private void setNonMultiSelectOption(MoreOptionsMenu moreOptionMenu) {
        // A copy is stored so that later edits to the selected entry do not reach the option
        // object shown in the list.
        MoreOptionsMenu menu = cloneObject(moreOptionMenu, MoreOptionsMenu.class);
        mSelectedMoreOptionList.clear();
        mSelectedMoreOptionList.add(menu);
    }

    private List<OptionsMenuList> getValidSelectedOptions(List<MoreOptionsMenu> selectedMoreOptionList) {
        if (selectedMoreOptionList != null && !selectedMoreOptionList.isEmpty()) {
            // Returns the first selected entry's nested lists, or a new empty list when nothing is
            // selected.
            return selectedMoreOptionList.get(0).getMoreOptions();
        }
        return new ArrayList<>();
    }

    /**
     * check on off check button based on the state
     *
     * @param rightSwitch       switch button
     * @param isCheckedNoAccess checked or uncheck
     */
    private void setChecked(boolean isCheckedNoAccess, SwitchCompat rightSwitch) {
        // Updates the track colour together with the checked state so the two stay in step; if a
        // handler is attached, it fires as well.
        rightSwitch.setChecked(isCheckedNoAccess);
        setSwitchTrackColor(isCheckedNoAccess, rightSwitch, mContext);
    }

    /**
     * add sub options to list
     *
     * @param itemViewHolder view holder
     */
    private void addItem(final MoreOptionListViewHolder itemViewHolder) {
        // Add to new list
        MoreOptionsMenu menu = cloneObject(itemViewHolder.moreOptionMenu, MoreOptionsMenu.class);
        mSelectedMoreOptionList.add(menu);
    }

    /**
     * remove item from list
     *
     * @param itemViewHolder view holder
     */
    private void removeItem(final MoreOptionListViewHolder itemViewHolder) {
        // Matching uses the selected id rather than the option id, ignores case, and removes only
        // the first match; an option that is not in the list leaves it unchanged.
        for (int i = 0; i < mSelectedMoreOptionList.size(); i++) {
            if (mSelectedMoreOptionList.get(i).getSelectedId().equalsIgnoreCase(itemViewHolder.moreOptionMenu.getSelectedId())) {
                mSelectedMoreOptionList.remove(i);
                break;
            }
        }
    }

    /**
     * mapping data to view
     * See if item Available
     *
     * @param holder Holder View
     * @param menu   Menu item
     */
    private void mappingDataToView(final MoreOptionListViewHolder holder, MoreOptionsMenu menu, View rowView, int position) {

        String optionName = menu.getDescription();

        // Single-select rows show calories in parentheses after the name, for example " (250"
        // followed by the calorie suffix string and ")", while multi-select rows show the bare
        // value in a separate view. Neither view is hidden again when calories are empty.
        if (!mMultiSelect) {
            // Set calories information if available and make condition to hide space when calories empty
            if (!isEmptyTextOrNull(menu.getCalories())) {
                String calories = " (" + menu.getCalories()
                        + mContext.getResources().getString(R.string.cal_text) + ")";
                holder.calories.setVisibility(View.VISIBLE);
                holder.caloriesMultipleSlct.setVisibility(View.GONE);
                holder.calories.setText(calories);
            }
        } else {
            // Set calories information if available and make condition to hide space when calories empty
            if (!isEmptyTextOrNull(menu.getCalories())) {
                String calories = menu.getCalories()
                        + mContext.getResources().getString(R.string.cal_text);
                holder.caloriesMultipleSlct.setVisibility(View.VISIBLE);
                holder.calories.setVisibility(View.GONE);
                holder.caloriesMultipleSlct.setText(calories);
            }
        }

        // Set price and make condition to hide space when price is empty
        if (!isEmptyTextOrNull(String.valueOf(menu.getPrice())) && menu.getPrice() > 0) {
            String price = "+ $" + menu.getPrice();
            holder.prices.setVisibility(View.VISIBLE);
            holder.prices.setText(price);
        }

        // A description equal to "No Ice", ignoring case, is displayed as "Ice"; every other
        // description is shown as it is.
        if (optionName.equalsIgnoreCase("No Ice")) {
            holder.optionMenuName.setText("Ice");
        } else {
            holder.optionMenuName.setText(optionName);
        }
        //Talk back announcing
        rowView.setContentDescription(menu.getName() + ", " + String.format(mContext.getString(R.string.talk_menu_navigating), menu.getName()));
        //Load image/thumbnail
        if (!isEmptyTextOrNull(menu.getMobileAppSmallImage())) {
            // The small app image is preferred, with the SKU thumbnail as the fallback; with
            // neither, the image view keeps whatever a recycled row last loaded.
            Picasso.with(mContext).load(menu.getMobileAppSmallImage())
                    .placeholder(R.drawable.default_images_grid_menu)
                    .into(holder.menuImage);
        } else if (!isEmptyTextOrNull(menu.getSkuThumbNailImageUrl())) {
            Picasso.with(mContext).load(menu.getSkuThumbNailImageUrl())
                    .placeholder(R.drawable.default_images_grid_menu)
                    .into(holder.menuImage);
        }

        // The grey-out views and the enabled state are reset first because rows are recycled; only
        // a match below turns them back on.
        holder.greyOutView.setVisibility(View.GONE);
        holder.itemNotAvailableTxt.setVisibility(View.GONE);
        holder.menuNotAvailableTxt.setVisibility(View.GONE);
        holder.moreOptionRow.setEnabled(true);
        if (!isNull(menuItemUnAvailability)) {
            List<String> skus86ed = menuItemUnAvailability.getSkus86ed();
            for (int i = 0; i < skus86ed.size(); i++) {
                if (skus86ed.get(i).equalsIgnoreCase(menu.getOptionId())) {
                    // The grey-out flag is written into the option object itself, so the switch
                    // handler sees it later and removes the option from the selection. Unavailable
                    // single-select rows show the out-of-stock text, and multi-select rows show
                    // the not-available text.
                    holder.moreOptionMenu.setGreyOut(true);
                    holder.greyOutView.setVisibility(View.VISIBLE);
                    if (!mMultiSelect) {
                        holder.itemNotAvailableTxt.setVisibility(View.VISIBLE);
                    } else {
                        holder.menuNotAvailableTxt.setVisibility(View.VISIBLE);
                    }
                    // Turning the switch off fires the row's handler in multi-select mode, which
                    // removes the greyed option from the selection and reports the new state.
                    setChecked(false, holder.switchMenuOption);
                    holder.moreOptionRow.setClickable(false);
                    holder.moreOptionRow.setEnabled(false);
                }
            }
        }

    }

    /**
     * View Holder class for menu option item
     */
    private static class MoreOptionListViewHolder {
        private LinearLayout optionSelectionLayout;
        private LinearLayout moreOptionRow;
        private View greyOutView;
        private CustomTextView menuNotAvailableTxt;
        private CustomTextView itemNotAvailableTxt;
        private ImageView menuImage;
        private CustomTextView optionMenuName;
        private CustomTextView prices;
        private CustomTextView calories;
        private CustomTextView caloriesMultipleSlct;
        private SwitchCompat switchMenuOption;
        private ImageView checkedIcon;
        private MoreOptionsMenu moreOptionMenu;
        private LinearLayout mMoreListLayout;
        private NestedListView mMoreList;
        /**
         * Nested adapter for the next level; it is null whenever the bound option has no nested
         * options.
         */
        MenuOptionsAdapter menuOptionsAdapter;
        /**
         * True when this row's option is the current single-select choice; it decides whether the
         * nested list is shown.
         */
        private boolean expanded = false;
        /**
         * Last state reported by the switch handler; it is written there and then read straight
         * back.
         */
        private boolean switchChecked;
    }


    /**
     * After clicking checkbox again call the option is add or remove method
     */
    void addOrRemoveMoreOptionButton(final boolean checkedAll) {

        // Selecting all fills the list with copies of every option; otherwise the list is emptied.
        // In both cases the listener is told the requested state and the rows are redrawn from the
        // new list.
        if (checkedAll) {
            mSelectedMoreOptionList.clear();
            addAllSelectedData(mMoreOptionList);
        } else {
            mSelectedMoreOptionList.clear();
        }

        onCheckedMoreOptionChangedListener.onCheckedMoreOptionChangedButton(
                mParentPosition, checkedAll, optionSelectionHolder, mSelectedMoreOptionList, menuOptionsAdapterHolder);
        firstTime = false;
        notifyDataSetChanged();

    }

    public void addAllSelectedData(final List<MoreOptionsMenu> moreOptionsListMenu) {
        // Replaces the selection with copies of the given options, so later edits to the selection
        // do not reach the displayed models, and then refreshes the rows.
        mSelectedMoreOptionList.clear();
        List<MoreOptionsMenu> optionsMenus = cloneArray(moreOptionsListMenu, MoreOptionsMenu.class);
        mSelectedMoreOptionList.addAll(optionsMenus);
        notifyDataSetChanged();
    }

    public void setSelectedData(MoreOptionsMenu selectedData) {
        // Replaces the selection with one copy of the chosen option whose nested lists have been
        // trimmed to their defaults, then refreshes so that getView expands this row and builds
        // its nested adapter from that copy.
        mSelectedMoreOptionList.clear();
        MoreOptionsMenu menu = cloneObject(selectedData, MoreOptionsMenu.class);
        List<OptionsMenuList> validMoreOptions = getValidMoreOptions(menu.getMoreOptions());
        menu.setMoreOptions(normalizeOptionsforLevel3Plus(validMoreOptions));
        mSelectedMoreOptionList.add(menu);
        notifyDataSetChanged();
    }

    /**
     * normalize multiple nested options to unique option at levels 3 and above
     *
     * @param validMoreOptions option lists to normalize
     * @return the same lists, single-select ones keeping only their first option, multi-select ones emptied
     */
    private List<OptionsMenuList> normalizeOptionsforLevel3Plus(List<OptionsMenuList> validMoreOptions) {
        // Edits the given lists in place and returns the same list. Each single-select list keeps
        // only a copy of its first option, so it must contain at least one option, and each
        // multi-select list is given a new empty list; for example, a single-select list of three
        // sauces keeps only the first sauce.
        for (OptionsMenuList option : validMoreOptions) {
            if (!option.isMultiSelect()) {
                MoreOptionsMenu optionsMenu = cloneObject(option.getOptions().get(0), MoreOptionsMenu.class);
                option.getOptions().clear();
                option.getOptions().add(optionsMenu);
            } else {
                option.setOptions(new ArrayList<>());
            }
        }
        return validMoreOptions;
    }

    /**
     * set listener to check whether onclicked card or checkbox
     *
     * @param onCheckedMoreOptionChangedListener check more option changed on and off
     * @param onSelectedChangedListener          Selected changed listener
     */
    public void setOnCheckedMoreOptionChangedListener(
            final OnCheckedMoreOptionChangedListener onCheckedMoreOptionChangedListener, OnSelectedChangedListener onSelectedChangedListener,
            OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder,
            MenuOptionsAdapter.MenuOptionsAdapterHolder menuOptionsAdapterHolder) {
        // All four values are stored together because the row handlers pass the two holders back
        // through the listeners along with the parent position.
        this.onCheckedMoreOptionChangedListener = onCheckedMoreOptionChangedListener;
        this.onSelectedChangedListener = onSelectedChangedListener;
        this.optionSelectionHolder = optionSelectionHolder;
        this.menuOptionsAdapterHolder = menuOptionsAdapterHolder;
    }

    /**
     * Callback interface for when more option changed listener
     */
    @FunctionalInterface
    public interface OnCheckedMoreOptionChangedListener {
        /**
         * Callback method to be invoked
         *
         * @param parentPosition the child position
         * @param isChecked      The new switch button state
         */
        void onCheckedMoreOptionChangedButton(final int parentPosition, final boolean isChecked,
                                              final OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder,
                                              List<MoreOptionsMenu> selectedOption,
                                              MenuOptionsAdapter.MenuOptionsAdapterHolder menuOptionsAdapterHolder);
    }

    /**
     * Callback interface for when selected changed listener
     */
    @FunctionalInterface
    public interface OnSelectedChangedListener {
        /**
         * Callback method to be invoked
         *
         * @param parentPosition the child position
         * @param selectedOption the selected More Option
         */
        void onSelectedChangedButton(final int parentPosition, final OptionSelectionAdapter.OptionListViewHolder optionSelectionHolder, List<MoreOptionsMenu> selectedOption);
    }
}
