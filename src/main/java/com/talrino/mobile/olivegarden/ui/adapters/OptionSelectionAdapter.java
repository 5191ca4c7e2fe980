/*
 * Shows the configurable options of one menu item in a list and keeps the user's picks in
 * mSelectedOptionList, which callers read through getSelectedOptionList. The mode is fixed when
 * the adapter is built. In multi-select mode each row has a switch, and for "no"-type options the
 * switch meaning is inverted. In single-select mode the chosen row gets a green border and check
 * icon, and a row with sub-option groups can expand a nested MenuOptionsAdapter list whose
 * callbacks come back to this class. Only one row is expanded at a time, tracked by
 * expandedPosition, and rows are greyed out using availability data read from preferences when the
 * adapter is built.
 */
package com.talrino.mobile.olivegarden.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talrino.mobile.olivegarden.R;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.CommonUtils;
import com.talrino.mobile.olivegarden.common.ocfframework.common.utils.PreferenceManager;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MenuItemUnAvailability;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.MoreOptionsMenu;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.OptionsMenuList;
import com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model.RestaurantDetail;
import com.talrino.mobile.olivegarden.ui.view.NestedListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements both MenuOptionsAdapter callbacks, so each nested sub-option list built in
 * setMoreOptionSelection reports changes back to this adapter and its row holder.
 */
public class OptionSelectionAdapter extends BaseAdapter implements MenuOptionsAdapter.OnCheckedMoreOptionChangedListener,
        MenuOptionsAdapter.OnSelectedChangedListener {

    /**
     * Starts as the adapter's own empty list. When the caller passes a non-empty list, that same
     * list object is used, so every add, remove and clear below changes the caller's list.
     */
    private List<MoreOptionsMenu> mSelectedOptionList = new ArrayList<>();
    private List<MoreOptionsMenu> mOptionList; // configurable option data
    private boolean mMultiSelect; // flag for multiple selection;
    private Context mContext;
    /**
     * Holds -1 until a row is selected. It is set when a single-select row matches the selection
     * during binding and by every sub-option callback, and getPosistion returns it.
     */
    private int selectedPosition = -1;
    private String mOptionName = "";
    /**
     * Holds the position of the single expanded row, or -1 when none is. getView expands a row
     * only when both its holder flag and this value agree.
     */
    private int expandedPosition = -1;
    private RestaurantDetail restaurantDetail;
    private MenuItemUnAvailability menuItemUnAvailability;
    /**
     * Holds the parent from the latest getView call and stays null until the first bind.
     * hideAllExpandedLayout walks its children.
     */
    private ViewGroup parentView;

    /**
     * Called only from the multi-select switch path, so it must be set before any switch is
     * toggled.
     */
    private OnCheckedChangedListener onCheckedChangedListener;

    /**
     * Creates the adapter.
     *
     * @param context           current activity context for inflation
     * @param list              Configurable option data
     * @param isMultipleAllowed flag for multiple selection
     */
    public OptionSelectionAdapter(Context context, List<MoreOptionsMenu> list,
                                  List<MoreOptionsMenu> selectedOptions, boolean isMultipleAllowed, String name) {
        this.mContext = context;
        this.mOptionList = list;
        this.mOptionName = name;
        this.mMultiSelect = isMultipleAllowed;
        // A null or empty argument keeps the fresh internal list, so selections then stay private
        // to this adapter.
        if (selectedOptions != null && !selectedOptions.isEmpty()) {
            this.mSelectedOptionList = selectedOptions;
        }
        // Parsed once from stored JSON. mappingDataToView reads its to-go alcohol flag for each
        // alcohol option, so it must parse whenever such options are shown.
        this.restaurantDetail = CommonUtils.convertJsonToClass(
                PreferenceManager.CURRENT_RESTAURANT.getStringValue(context), RestaurantDetail.class);

        // May be null. mappingDataToView checks for null before using its list of unavailable
        // SKUs.
        this.menuItemUnAvailability = CommonUtils.convertJsonToClass(
                PreferenceManager.MENU_NOT_AVAILABLE.getStringValue(mContext), MenuItemUnAvailability.class);
    }

    @Override
    public Object getItem(int position) {
        return mOptionList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The row position serves as the stable id.
        return id;
    }

    @Override
    public int getCount() {
        return mOptionList.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Stores the parent so hideAllExpandedLayout can later find the rows that are on screen.
        this.parentView = parent;
        OptionListViewHolder vh;
        if (convertView == null) {
            // inflate list view item
            convertView = LayoutInflater.from(mContext).inflate(R.layout.option_selection_list_item,
                    parent, false);

            // intializing view holder
            vh = new OptionListViewHolder();
            vh.optionRowLayout = convertView.findViewById(R.id.menu_option_selection_layout);
            vh.optionSelectionLayout = convertView.findViewById(R.id.option_selection_layout);
            vh.menuImage = convertView.findViewById(R.id.select_menu_image_preview);
            vh.checkedIcon = convertView.findViewById(R.id.check_icon);
            vh.categoryName = convertView.findViewById(R.id.menu_name);
            vh.menuNotAvailableTextView = convertView.findViewById(R.id.menu_not_available);
            vh.greyoutMenuLayout = convertView.findViewById(R.id.view_grey_out_menu);
            vh.price = convertView.findViewById(R.id.menu_price);
            vh.description = convertView.findViewById(R.id.menu_description);
            vh.calories = convertView.findViewById(R.id.menu_calories);
            vh.availableTimeInfo = convertView.findViewById(R.id.available_time);
            vh.switchMenuOption = convertView.findViewById(R.id.menu_option_switch);
            vh.customizeLayout = convertView.findViewById(R.id.customize_layout);
            vh.customizeArrow = convertView.findViewById(R.id.customize_arrow);
            vh.addRemoveButtonLayout = convertView.findViewById(R.id.add_remove_layout);
            vh.customizeExpandedLayout = convertView.findViewById(R.id.customize_expand_layout);
            vh.customizeMenuSelectionList = convertView.findViewById(R.id.menu_customize_selection_list);
            vh.addOrRemoveAllButton = convertView.findViewById(R.id.more_option_button_add_and_remove_all);
            vh.moreOptionMenu = new ArrayList<>();

            // Tagging these child views with the holder lets hideAllExpandedLayout get each
            // visible row's holder back from its option_selection_layout child.
            vh.checkedIcon.setTag(vh);
            vh.optionSelectionLayout.setTag(vh);
            vh.customizeExpandedLayout.setTag(vh);
            vh.customizeMenuSelectionList.setTag(vh);
            vh.customizeArrow.setTag(vh);

            convertView.setTag(vh);
        } else {
            // A recycled row reuses its holder, so every field below must be reset for the new
            // position.
            vh = (OptionListViewHolder) convertView.getTag();
            vh.optionSelectionLayout.getTag();
            vh.customizeExpandedLayout.getTag();
            vh.customizeMenuSelectionList.getTag();
            vh.customizeArrow.getTag();
        }

        // Rebound on every call because a recycled holder may still point at another row's item.
        vh.category = (MoreOptionsMenu) getItem(position);
        if (mMultiSelect) {
            vh.optionSelectionLayout
                    .setBackground(mContext.getResources().getDrawable(R.color.transparent));
            vh.checkedIcon.setVisibility(View.INVISIBLE);
            vh.switchMenuOption.setVisibility(View.VISIBLE);

            // Resolution : When we check/uncheck the switch button using setChecked() method,
            // it call onCheckedChanged every time.
            // so we solve the problem by removing the listener
            // check here for given item of configurable option select it or not.
            vh.switchMenuOption.setOnCheckedChangeListener(null);

            // A "no"-type option, or one whose description contains "Confirm" (case-sensitive),
            // inverts the switch: on means not selected. For example, a "no"-type option missing
            // from the selection shows as on, and once it is selected it shows as off.
            boolean isOptionTypeNo = "no".equalsIgnoreCase(vh.category.getOptionType());
            if (vh.category.getDescription().contains("Confirm")) {
                isOptionTypeNo = true;
            }
            // Runs while the switch listener is detached, so setting the initial state does not
            // change the selection.
            setSelectedCheckedView(isOptionTypeNo, vh);
            // The listener is replaced on every bind, so it always acts on this position and this
            // item.
            OptionListViewHolder viewHolder = vh;
            final boolean finalIsOptionTypeNo = isOptionTypeNo;

            vh.switchMenuOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The listener receives the new switch state and passes it on with the
                    // inversion flag captured when the row was bound.
                    onCheckedChangeMenuOption(viewHolder, b, finalIsOptionTypeNo, position, viewHolder.category);
                }
            });
        } else {
            // Single-select mode: the border and check icon show the selection, not the switch.
            vh.optionSelectionLayout
                    .setBackground(mContext.getResources().getDrawable(R.drawable.border_grey));
            vh.checkedIcon.setVisibility(View.INVISIBLE);
            vh.switchMenuOption.setVisibility(View.INVISIBLE);
            // Reset on each bind so a recycled holder does not carry another row's chosen
            // sub-options.
            vh.selectedOptionMenu = new ArrayList<>();
            MoreOptionsMenu clone = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.cloneObject(vh.category,
                    MoreOptionsMenu.class);

            // Sub-option groups come from the cloneObject result, which also goes to the nested
            // adapter as its base item.
            vh.moreOptionMenu = clone.getMoreOptions();
            final MoreOptionsMenu moreOption = clone;

            // Stays true when this row is not in the selection. It is passed to MenuOptionsAdapter
            // as its isClone argument.
            boolean firstTimeEntry = true;
            if (mSelectedOptionList != null && !mSelectedOptionList.isEmpty()) {
                for (int i = 0; i < mSelectedOptionList.size(); i++) {
                    // Matches on optionId ignoring case, skips entries with a null id, and stops
                    // at the first match.
                    if (mSelectedOptionList.get(i).getOptionId() != null && mSelectedOptionList.get(i).getOptionId().equalsIgnoreCase(vh.category.getOptionId())) {
                        vh.optionSelectionLayout
                                .setBackground(
                                        mContext.getResources().getDrawable(R.drawable.border_green));
                        vh.checkedIcon.setVisibility(View.VISIBLE);
                        this.selectedPosition = position;
                        firstTimeEntry = false;
                        // Loads the stored sub-option choices into the holder so the nested list
                        // shows them as chosen. An empty stored list leaves the holder list empty.
                        if (!mSelectedOptionList.get(i).getMoreOptions().isEmpty()) {
                            vh.selectedOptionMenu.clear();
                            vh.selectedOptionMenu.addAll(mSelectedOptionList.get(i).getMoreOptions());
                        }
                        break;
                    }
                }
            }

            if (vh.moreOptionMenu != null && !vh.moreOptionMenu.isEmpty()) {

                // The flag comes only from the first option of the first group. A missing or empty
                // first group gives "" and so false.
                boolean isOptionTypeNo = "no".equalsIgnoreCase(vh.moreOptionMenu.get(0).getOptions() != null && !vh.moreOptionMenu.get(0).getOptions().isEmpty() ?
                        vh.moreOptionMenu.get(0).getOptions().get(0).getOptionType() : "");
                vh.customizeLayout.setVisibility(View.VISIBLE);
                // Creates vh.mAdapter, so the click handlers below can use viewHolder.mAdapter
                // safely.
                setMoreOptionSelection(position, vh, moreOption, vh.selectedOptionMenu, firstTimeEntry);
                OptionListViewHolder viewHolder = vh;
                // Tapping the header first selects this row with default or earlier sub-options,
                // which replaces the whole selection. It then collapses the row if it is the
                // expanded one, or otherwise expands it.
                vh.customizeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSubOptionSelectedPosition(position, viewHolder);
                        if (viewHolder.expanded && position == expandedPosition) {
                            viewHolder.customizeExpandedLayout.setVisibility(View.GONE);
                            viewHolder.customizeArrow.setImageResource(R.drawable.icon_chevron_down);
                            viewHolder.expanded = false;
                            expandedPosition = -1;
                        } else {
                            // Resets the other visible rows, then notifyDataSetChanged rebinds all
                            // rows, so only this position stays expanded through the check near
                            // the end of getView.
                            hideAllExpandedLayout();
                            viewHolder.customizeExpandedLayout.setVisibility(View.VISIBLE);
                            viewHolder.customizeArrow.setImageResource(R.drawable.chevron_up_icon);
                            viewHolder.expanded = true;
                            expandedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                });

                // The action depends on the button's current label, which setAddAllView and
                // setRemoveAllView set. For a "no"-type group the flag is inverted: tapping "Add
                // all" passes false, and the label then changes to "Remove all".
                vh.addOrRemoveAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (viewHolder.addOrRemoveAllButton.getText().toString().equalsIgnoreCase(mContext.getResources().getString(R.string.add_all))) {
                            if (isOptionTypeNo) {
                                viewHolder.mAdapter.addOrRemoveMoreOptionButton(false);
                            } else {
                                viewHolder.mAdapter.addOrRemoveMoreOptionButton(true);
                            }
                            setRemoveAllView(viewHolder);
                        } else {
                            if (isOptionTypeNo) {
                                viewHolder.mAdapter.addOrRemoveMoreOptionButton(true);
                            } else {
                                viewHolder.mAdapter.addOrRemoveMoreOptionButton(false);
                            }
                            setAddAllView(viewHolder);
                        }
                    }
                });
            } else {
                // A row with no sub-option groups hides its customize controls.
                vh.customizeLayout.setVisibility(View.GONE);
                vh.customizeExpandedLayout.setVisibility(View.GONE);
            }
        }

        // Brings the holder back to the adapter-wide expansion state. This keeps a recycled holder
        // marked expanded from showing its panel at another position.
        if (vh.expanded && expandedPosition == position) {
            vh.customizeExpandedLayout.setVisibility(View.VISIBLE);
            vh.customizeArrow.setImageResource(R.drawable.chevron_up_icon);
        } else {
            vh.customizeExpandedLayout.setVisibility(View.GONE);
            vh.customizeArrow.setImageResource(R.drawable.icon_chevron_down);
        }
        mappingDataToView(vh, vh.category, convertView);
        return convertView;
    }

    /**
     * Recolours the switch track and records the state, then updates the selection. On a "no"
     * item, turning the switch off adds and turning it on removes; a normal item works the other
     * way. A greyed-out item is always removed. The listener then gets isSelectedAll: for "no"
     * items it is true when the selection is empty, and otherwise when the selection holds as many
     * entries as there are options (3 of 3 gives true).
     */
    private void onCheckedChangeMenuOption(OptionListViewHolder holder, boolean isChecked, boolean isNo, int position, MoreOptionsMenu category) {
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setSwitchTrackColor(isChecked, holder.switchMenuOption,
                mContext);
        holder.switchChecked = isChecked;
        if (!category.isGreyOut()) {
            if (!holder.switchChecked) {
                if (isNo) {
                    addItem(holder, position);
                } else {
                    removeItem(holder);
                }
            } else {
                if (isNo) {
                    removeItem(holder);
                } else {
                    addItem(holder, position);
                }
            }
        } else {
            removeItem(holder);
        }

        if (isNo) {
            if (mSelectedOptionList.isEmpty()) {
                onCheckedChangedListener.onCheckedChangedButton(position, true);
            } else {
                onCheckedChangedListener.onCheckedChangedButton(position, false);
            }
        } else {
            if (mOptionList.size() == mSelectedOptionList.size()) {
                onCheckedChangedListener.onCheckedChangedButton(position, true);
            } else {
                onCheckedChangedListener.onCheckedChangedButton(position, false);
            }
        }
    }

    /**
     * setSelectedCheckedView method is used to set checked selected.
     *
     * @param isOptionTypeNo is a boolean value.
     * @param vh             is an OptionListViewHolder.
     */
    private void setSelectedCheckedView(boolean isOptionTypeNo, OptionListViewHolder vh) {
        // Clears any state left by the previous row bound to this recycled switch before applying
        // this row's state.
        setChecked(false, vh.switchMenuOption);
        if (mSelectedOptionList != null) {
            // Sets the default for a row not in the selection: on for "no"-type and off for
            // normal. A match below then overrides it.
            setChecked(isOptionTypeNo, vh.switchMenuOption);
            for (int i = 0; i < mSelectedOptionList.size(); i++) {
                // Unlike the single-select match, every entry here needs a non-null optionId.
                if (mSelectedOptionList.get(i).getOptionId().equalsIgnoreCase(vh.category.getOptionId())) {
                    String optionType = mSelectedOptionList.get(i).getOptionType();
                    if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionType)
                            && optionType.equalsIgnoreCase("No"))
                        setChecked(false, vh.switchMenuOption);
                    else
                        setChecked(true, vh.switchMenuOption);
                    // Stops at the first matching entry, so duplicates later in the list are
                    // ignored.
                    return;
                }
            }
        }
    }

    /**
     * Keeps the checked state and track colour in step. If a listener is attached and the state
     * actually changes, Android calls it.
     */
    private void setChecked(boolean checked, SwitchCompat switchCompat) {
        switchCompat.setChecked(checked);
        com.talrino.mobile.olivegarden.utils.ui.CommonUtils.setSwitchTrackColor(checked, switchCompat, mContext);
    }

    /**
     * addItem method adds the holder's option to the selected list and
     * expands its sub options if it has any.
     *
     * @param vh  is an OptionListViewHolder.
     * @param pos is the position of the item.
     */
    private void addItem(OptionListViewHolder vh, int pos) {
        // open submenu option while toggle switch button on
        if (vh.moreOptionMenu != null && !vh.moreOptionMenu.isEmpty()) {
            vh.customizeExpandedLayout.setVisibility(View.VISIBLE);
            vh.customizeArrow.setImageResource(R.drawable.chevron_up_icon);
            vh.expanded = true;
            expandedPosition = pos;
        } else {
            vh.category.setMoreOptions(vh.moreOptionMenu); // default option select.
        }
        // The item is appended with no duplicate check. In this path vh.category is the object
        // from mOptionList, because getItem returns the list element.
        mSelectedOptionList.add(vh.category);
    }

    /**
     * Matches on getSelectedId ignoring case and removes only the first match. Every compared
     * entry needs a non-null selected id.
     */
    private void removeItem(OptionListViewHolder vh) {
        // go through the selected object to find given object
        for (int i = 0; i < mSelectedOptionList.size(); i++) {
            if (mSelectedOptionList.get(i).getSelectedId().equalsIgnoreCase(vh.category.getSelectedId())) {
                mSelectedOptionList.remove(i);
                break;
            }
        }
    }

    /**
     * setMoreOptionSelection method is used to handle options
     *
     * @param position    is an int value.
     * @param vh          is an OptionListViewHolder.
     * @param moreOption  is an MoreOptionsMenu object.
     * @param isClone     is a boolean value.
     */
    private void setMoreOptionSelection(final int position, OptionListViewHolder vh,
                                        MoreOptionsMenu moreOption,
                                        List<OptionsMenuList> selectedSubOption,
                                        boolean isClone) {
        // True when the item has exactly one sub-option group. It is passed to the nested adapter.
        boolean isSingleOption = vh.moreOptionMenu.size() == 1;
        // A new nested adapter is built on every bind. It gets the groups, the row position, the
        // base item and the current sub-choices.
        vh.mAdapter = new MenuOptionsAdapter(mContext, vh.moreOptionMenu, position, moreOption,
                selectedSubOption, isClone, isSingleOption, 0);

        // check for multi selected add all or remove all
        vh.addRemoveButtonLayout.setVisibility(View.GONE);
        // Shows the Add all / Remove all control only if some group is multi-select with more than
        // one option.
        for (OptionsMenuList obj : vh.moreOptionMenu) {
            if (obj.isMultiSelect() && obj.getOptions().size() > 1) {
                vh.addRemoveButtonLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        // The label is set group by group, so the last multi-select group wins. Because i walks
        // selectedSubOption but also indexes moreOptionMenu, moreOptionMenu must have at least as
        // many groups. For a "no"-type group, an empty choice shows "Remove all". For a normal
        // group with 4 options, 4 chosen shows "Remove all" and 3 chosen shows "Add all".
        if (!selectedSubOption.isEmpty()) {
            for (int i = 0; i < selectedSubOption.size(); i++) {
                if (vh.moreOptionMenu.get(i).isMultiSelect()) {
                    if (!vh.moreOptionMenu.get(i).getOptions().isEmpty()) {
                        if ("no".equalsIgnoreCase(vh.moreOptionMenu.get(i).getOptions().get(0).getOptionType())) {
                            if (selectedSubOption.get(i).getOptions().isEmpty()) {
                                setRemoveAllView(vh);
                            } else {
                                setAddAllView(vh);
                            }
                        } else {
                            if (selectedSubOption.get(i).getOptions().size() == vh.moreOptionMenu.get(i).getOptions().size()) {
                                setRemoveAllView(vh);
                            } else {
                                setAddAllView(vh);
                            }
                        }
                    } else {
                        setRemoveAllView(vh);
                    }
                }
            }
        }
        // Registers this adapter as both callbacks, together with the holder, before the list is
        // attached.
        vh.mAdapter.setOnCheckedMoreOptionChangedListener(this, this, vh);
        vh.customizeMenuSelectionList.setAdapter(vh.mAdapter);
    }

    private void mappingDataToView(OptionListViewHolder vh, MoreOptionsMenu optionalMenu, View convertView) {
        // initializing
        vh.menuNotAvailableTextView.setVisibility(View.GONE);
        vh.greyoutMenuLayout.setVisibility(View.GONE);
        vh.switchMenuOption.setClickable(true);

        // set category name and price
        String name = optionalMenu.getDescription();
        // An option described "No Ice" shows as "Ice". Its inverted switch then reads as ice on or
        // off.
        if (name.equalsIgnoreCase("No Ice")) {
            vh.categoryName.setText("Ice");
        } else {
            vh.categoryName.setText(name);
        }

        // The sign is split from the amount so the dollar sign stays next to the digits. For
        // example, -1.5 shows "-$1.50" and 2 shows "+$2.00". Locale.US keeps a dot as the decimal
        // mark, and a zero price is hidden.
        double price = optionalMenu.getPrice();
        String check = "+";

        if (optionalMenu.getPrice() < 0) {
            price = Math.abs(optionalMenu.getPrice());
            check = "-";
        }

        vh.price.setText(String.format("%s%s", check, String.format(Locale.US, "$%.2f", price)));
        if (optionalMenu.getPrice() != 0) {
            vh.price.setVisibility(View.VISIBLE);
        } else {
            vh.price.setVisibility(View.GONE);
        }

        // set description
        if (!optionalMenu.getDescription().isEmpty() && mOptionName != null) {
            // For the "Temperatures" group the name line shows getName and the description shows
            // the part after " - ". For example, "Steak - Medium rare" shows "Medium rare". If
            // splitting does not give exactly two parts, the name and the separators are removed
            // from the description instead.
            if (mOptionName.equalsIgnoreCase("Temperatures")) {
                vh.description.setVisibility(View.VISIBLE);
                String[] splitDescription = optionalMenu.getDescription().split(" - ");
                vh.categoryName.setText(optionalMenu.getName());
                if (splitDescription.length == 2) {
                    vh.description.setText(splitDescription[1]);
                } else {
                    vh.description.setText(optionalMenu.getDescription()
                            .replace(optionalMenu.getName(), "").replace(" - ", ""));
                }
            }
        }

        // image loading using Picasso Library
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionalMenu.getMobileAppSmallImage())) {
            // Uses the small mobile image first, then the SKU thumbnail. Otherwise it cancels any
            // pending request for this recycled ImageView so an old image cannot land on it, then
            // shows the default image.
            Picasso.with(mContext)
                    .load(optionalMenu.getMobileAppSmallImage())
                    .placeholder(R.drawable.default_images_grid_menu)
                    .into(vh.menuImage);
        } else if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionalMenu.getSkuThumbNailImageUrl())) {
            Picasso.with(mContext)
                    .load(optionalMenu.getSkuThumbNailImageUrl())
                    .placeholder(R.drawable.default_images_grid_menu)
                    .into(vh.menuImage);
        } else {
            Picasso.with(mContext).cancelRequest(vh.menuImage);
            vh.menuImage.setImageResource(R.drawable.default_images_grid_menu);
        }

        // set calories
        if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isEmptyTextOrNull(optionalMenu.getCalories())) {
            // Shows the calories value followed by the localized calories suffix.
            vh.calories.setText(String.valueOf(String.format("%s%s", optionalMenu.getCalories(), mContext.getResources().getString(R.string.cal_text))));
            vh.calories.setVisibility(View.VISIBLE);
        } else {
            vh.calories.setText("");
            vh.calories.setVisibility(View.GONE);
        }

        // set alcohol option
        if (optionalMenu.isAlcohol() && !restaurantDetail.isAlcoholAllowedForToGo()) {
            // Reached when the option contains alcohol and the restaurant does not allow alcohol
            // to go. The row gets an overlay and message but its switch stays clickable.
            vh.menuNotAvailableTextView.setVisibility(View.VISIBLE);
            vh.menuNotAvailableTextView.setText(mContext.getString(R.string.alcohol_not_available));
            vh.greyoutMenuLayout.setVisibility(View.VISIBLE);
            vh.optionSelectionLayout.setClickable(true);
            vh.optionSelectionLayout.setEnabled(true);
        }

        // 86ed check
        else if (!com.talrino.mobile.olivegarden.utils.ui.CommonUtils.isNull(menuItemUnAvailability)) {
            // Compares each unavailable SKU with the optionId, ignoring case. A match greys the
            // row, disables its switch, marks the item greyed so onCheckedChangeMenuOption removes
            // it rather than adds it, and unchecks it. In multi-select mode the listener is
            // already attached, so this uncheck, if it changes the state, runs the removal at
            // once.
            List<String> skus86ed = menuItemUnAvailability.getSkus86ed();
            for (int i = 0; i < skus86ed.size(); i++) {
                if (skus86ed.get(i).equalsIgnoreCase(optionalMenu.getOptionId())) {
                    vh.menuNotAvailableTextView.setVisibility(View.VISIBLE);
                    vh.menuNotAvailableTextView
                            .setText(mContext.getString(R.string.out_of_stock_txt));
                    vh.greyoutMenuLayout.setVisibility(View.VISIBLE);
                    vh.optionSelectionLayout.setClickable(true);
                    vh.optionSelectionLayout.setEnabled(true);
                    vh.switchMenuOption.setClickable(false);
                    vh.optionRowLayout.setClickable(false);
                    vh.optionRowLayout.setEnabled(false);
                    vh.category.setGreyOut(true);
                    setChecked(false, vh.switchMenuOption);
                }
            }
        } else {
            // Runs only when no availability data was loaded.
            vh.menuNotAvailableTextView.setVisibility(View.GONE);
            vh.greyoutMenuLayout.setVisibility(View.GONE);
            vh.optionRowLayout.setClickable(false);
        }
        // Content Description
        convertView
                .setContentDescription(optionalMenu.getName().replace(".", "") + " selected");

        // Fills the accessibility label for the customize control from a format string with the
        // option name.
        vh.customizeLayout.setContentDescription(String.format(mContext.getString(R.string.talk_customize_dropdown_menu), optionalMenu.getName(), optionalMenu.getName()));
    }

    /**
     * getSelectedOptionList method is for getter method get the selected list of
     * object
     *
     * @return selected list of object
     */
    public List<MoreOptionsMenu> getSelectedOptionList() {
        // Returns the live list, so later changes by the adapter show up in the caller's
        // reference.
        return mSelectedOptionList;
    }

    /**
     * With true, the selection becomes every option object in mOptionList. With false it is
     * emptied. Both rebind all rows.
     */
    public void addOrRemoveButton(boolean addOrRemove) {
        if (addOrRemove) {
            mSelectedOptionList.clear();
            mSelectedOptionList.addAll(mOptionList);
        } else {
            mSelectedOptionList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole selection with one item, which gives single-select behaviour, and rebinds
     * so borders and check icons refresh.
     */
    public void setSelectedData(MoreOptionsMenu option) {
        mSelectedOptionList.clear();
        mSelectedOptionList.add(option);
        notifyDataSetChanged();
    }


    /**
     * Called when a single-select sub option of an item changes.
     *
     * @param holder
     * @param mSelectedOptionList
     */
    @Override
    public void onSelectedChangedButton(int position, OptionListViewHolder holder,
                                        List<OptionsMenuList> mSelectedOptionList,
                                        MoreOptionsMenu mMoreOptionsMenu) {
        // Records the row, then builds a JSON copy of the item. Passing false means an empty
        // sub-choice list keeps the copy's original groups. The copy then becomes the only
        // selection.
        setSelectedPosition(position, holder);
        MoreOptionsMenu dataObject = getCloneOfMoreOptionObject(mMoreOptionsMenu, mSelectedOptionList, false);
        setSelectedData(dataObject);
    }

    /**
     * Called when a multi-select sub option of an item is checked or unchecked.
     *
     * @param holder
     * @param mSelectedOptionList
     */
    @Override
    public void onCheckedMoreOptionChangedButton(int position, OptionListViewHolder holder,
                                                 List<OptionsMenuList> mSelectedOptionList,
                                                 MoreOptionsMenu mMoreOptionsMenu) {
        // Passing true replaces the copy's groups even when the checked list is empty, so
        // unchecking every sub-option is stored as an empty choice.
        setSelectedPosition(position, holder);
        MoreOptionsMenu dataObject = getCloneOfMoreOptionObject(mMoreOptionsMenu, mSelectedOptionList, true);
        setSelectedData(dataObject);
    }

    public int getPosistion() {
        // Returns -1 until a row has been selected.
        return selectedPosition;
    }

    /**
     * Records the row and, if it has sub-option groups, expands its panel at once. There is no
     * rebind here, so callers that need other rows refreshed must call notifyDataSetChanged.
     */
    public void setSelectedPosition(int position, OptionListViewHolder holder) {
        this.selectedPosition = position;

        if (holder != null && holder.moreOptionMenu != null && !holder.moreOptionMenu.isEmpty()) {
            holder.customizeExpandedLayout.setVisibility(View.VISIBLE);
            holder.customizeArrow.setImageResource(R.drawable.chevron_up_icon);
            holder.expanded = true;
            expandedPosition = position;
        }
    }

    /**
     * Walks only the rows currently on screen and recovers each holder from the tag on
     * option_selection_layout. It clears their expanded flag and arrow but does not hide their
     * panels, which relies on the caller's notifyDataSetChanged. It needs a prior getView so
     * parentView is set.
     */
    public void hideAllExpandedLayout() {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            FrameLayout view = parentView.getChildAt(i).findViewById(R.id.option_selection_layout);
            if (view != null) {
                OptionListViewHolder viewHolder = (OptionListViewHolder) view.getTag();
                viewHolder.customizeArrow.setImageResource(R.drawable.icon_chevron_right);
                viewHolder.expanded = false;
            }
        }
        expandedPosition = -1;
    }

    /**
     * Makes a JSON copy of the row and fills each group's choices. If the holder already has
     * sub-choices, they replace the groups as a whole. Otherwise defaults apply: a single-select
     * group takes its first option, and a multi-select or empty group takes every option unless it
     * is "no"-type, which takes none. For example, single [A, B] gives [A], multi "yes" [x, y, z]
     * gives all three, and multi "no" gives []. The copy is then selected if the nested adapter
     * exists, and the raw row otherwise.
     */
    public void setSubOptionSelectedPosition(int position, OptionListViewHolder holder) {
        //retrieve menu option for finding multi select and select default option select if no options selected
        String selctdMenuItemJson = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertClassToJson(mOptionList.get(position));
        MoreOptionsMenu selectedMenuItemObject = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(mContext,
                selctdMenuItemJson, MoreOptionsMenu.class);

        if (mOptionList != null) {
            // Only rows that have at least one sub-option group get defaults. The rest go straight
            // to selection below.
            if (!mOptionList.isEmpty() && mOptionList.size() > position && mOptionList.get(position).getMoreOptions() != null && mOptionList.get(position).getMoreOptions().size() > 0) {
                List<OptionsMenuList> optionsMenuLists =
                        mOptionList.get(position).getMoreOptions();
                for (int i = 0; i < selectedMenuItemObject.getMoreOptions().size(); i++) {
                    List<MoreOptionsMenu> selectedOptions = new ArrayList<>();
                    if (!holder.selectedOptionMenu.isEmpty()) {
                        selectedMenuItemObject.setMoreOptions(holder.selectedOptionMenu);
                    } else {
                        List<MoreOptionsMenu> options = optionsMenuLists.get(i).getOptions();


                        if (optionsMenuLists.get(i).isMultiSelect() || !(options != null && !options.isEmpty())) {
                            boolean isOptionTypeNo = "no".equalsIgnoreCase(options != null && !options.isEmpty() ? options.get(0).getOptionType() : "");
                            if (!isOptionTypeNo && options != null) {
                                selectedOptions.addAll(mOptionList.get(position).getMoreOptions().get(i).getOptions());
                            }
                        } else {
                            selectedOptions.add(options.get(0));
                        }
                        holder.selectedOptionMenu.clear();
                        selectedMenuItemObject.getMoreOptions().get(i).setOptions(selectedOptions);
                    }
                }
            }
            // The holder's nested adapter is set only for rows that have sub-option groups.
            if (holder.mAdapter != null) {
                setSelectedData(selectedMenuItemObject);
            } else {
                setSelectedData(mOptionList.get(position));
            }

        }
    }

    /**
     * Must be called before any multi-select switch changes, because onCheckedChangeMenuOption
     * calls it with no null check.
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener onCheckedChangedListener) {
        this.onCheckedChangedListener = onCheckedChangedListener;
    }

    /**
     * Receives the toggled row and whether the selection is complete: empty for "no"-type options,
     * or one entry per option otherwise.
     */
    @FunctionalInterface
    public interface OnCheckedChangedListener {
        void onCheckedChangedButton(int position, boolean isSelectedAll);
    }

    /**
     * The "Add all" click handler reads this text to choose its action, so these two methods are
     * the only places that change the label.
     */
    private void setRemoveAllView(OptionListViewHolder viewHolder) {
        viewHolder.addOrRemoveAllButton.setText(mContext.getResources().getString(R.string.remove_all));
        viewHolder.addOrRemoveAllButton.setTextColor(mContext.getResources().getColor(R.color.redline_error_background));
    }

    private void setAddAllView(OptionListViewHolder viewHolder) {
        viewHolder.addOrRemoveAllButton.setText(mContext.getResources().getString(R.string.add_all));
        viewHolder.addOrRemoveAllButton.setTextColor(mContext.getResources().getColor(R.color.green_color_text));
    }

    /**
     * getCloneOfMoreOptionObject method is used to get the clone of menu item
     *
     * @param moreOptionsMenu     is a MoreOptionsMenu object
     * @param selectedMoreOptionList is an OptionsMenuList list
     * @param isMultipleAllowed      is a boolean value
     * @return MoreOptionsMenu object
     */
    private MoreOptionsMenu getCloneOfMoreOptionObject(MoreOptionsMenu moreOptionsMenu, List<OptionsMenuList> selectedMoreOptionList, boolean isMultipleAllowed) {
        // Copies the item through a JSON round trip so the stored selection does not share state
        // with the row being shown. Its groups are replaced by the given choices when the list is
        // non-empty or multiple choices are allowed. For example, an empty list with false keeps
        // the original groups.
        String selctdMenuItemJson = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertClassToJson(moreOptionsMenu);
        MoreOptionsMenu menuObject = com.talrino.mobile.olivegarden.utils.ui.CommonUtils.convertJsonToClass(mContext,
                selctdMenuItemJson, MoreOptionsMenu.class);
        if (menuObject != null && menuObject.getMoreOptions() != null && (selectedMoreOptionList.size() != 0 || isMultipleAllowed)) {
            menuObject.setMoreOptions(selectedMoreOptionList);
        }
        return menuObject;
    }

    /**
     * static class to initialize the controls
     */
    public static class OptionListViewHolder {
        private LinearLayout optionRowLayout;
        private FrameLayout optionSelectionLayout;
        private ImageView menuImage;
        private TextView categoryName;
        private TextView menuNotAvailableTextView;
        private View greyoutMenuLayout;
        private ImageView checkedIcon;
        /**
         * Points at the item currently bound to the row and is replaced on every getView.
         */
        private MoreOptionsMenu category;
        private TextView price;
        private TextView description;
        private TextView calories;
        private TextView availableTimeInfo;
        private SwitchCompat switchMenuOption;
        private FrameLayout customizeLayout;
        private ImageView customizeArrow;
        private LinearLayout addRemoveButtonLayout;
        private LinearLayout customizeExpandedLayout;
        private NestedListView customizeMenuSelectionList;
        /**
         * Holds the row's sub-option groups. In single-select mode it comes from the cloned item.
         * Otherwise it stays as the list created at inflation.
         */
        private List<OptionsMenuList> moreOptionMenu;
        /**
         * Holds the sub-choices loaded from the stored selection during binding.
         * setSubOptionSelectedPosition uses them in place of defaults when they are non-empty.
         */
        private List<OptionsMenuList> selectedOptionMenu;
        /**
         * Holds the nested adapter created in setMoreOptionSelection. The Add all / Remove all
         * handler calls it.
         */
        private MenuOptionsAdapter mAdapter;
        private boolean switchChecked; // switch button checked or not
        /**
         * Is true only while this holder's panel is open. getView also checks expandedPosition
         * before trusting it.
         */
        private boolean expanded = false;
        /**
         * Its label decides whether a tap adds or removes all sub-options.
         */
        private TextView addOrRemoveAllButton;
    }
}
